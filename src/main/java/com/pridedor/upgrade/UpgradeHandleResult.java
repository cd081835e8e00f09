package com.pridedor.upgrade;

import com.google.gson.Gson;

/**
 * Answer of the upgrade bridge: code 0 success, 1 error; msg says which.
 */
public class UpgradeHandleResult<T> {
    public int code;
    public String msg = "";
    public T data;

    public UpgradeHandleResult() {
    }

    public UpgradeHandleResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
