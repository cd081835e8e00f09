/*
 * Plain mutable holder that BaseRequest fills and returns to callers.
 */
package com.pribefen.android.libs.net;

/**
 * HTTP 响应：状态码（网络失败时为 -1）和响应内容（失败时为错误信息）。
 */
public class BaseResponse {
    public int code = -1;
    public String body;
}
