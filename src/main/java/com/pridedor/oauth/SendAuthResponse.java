/*
 * Login result handed back to the page; code stays 0 until set, and toString serialises every
 * field with Gson, so data appears as whatever JSON its type maps to.
 */
package com.pridedor.oauth;

import com.google.gson.Gson;

/** 登录结果：provider、code、message、data；toString() 为其 JSON。 */
public class SendAuthResponse<T> {

    public String provider;
    public int code;
    public String message;
    public T data;

    public SendAuthResponse(String provider) {
        this.provider = provider;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
