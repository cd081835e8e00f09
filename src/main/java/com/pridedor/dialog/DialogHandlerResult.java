package com.pridedor.dialog;

import com.google.gson.Gson;

/**
 * Event a dialog reports to the page: type (show, confirm, cancel, dismiss) and optional data.
 */
public class DialogHandlerResult<T> {
    public String type;
    public T data;

    public DialogHandlerResult(String type) {
        this.type = type;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
