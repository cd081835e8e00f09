/*
 * Callback pair that routes a BaseResponse to a success path or an error path.
 */
package com.pribefen.android.libs.net;

public interface NetCallBack<T> {
    /** 状态码 200 */
    void onSuccess(BaseResponse response);

    /** 其它状态码或网络失败 */
    void onError(BaseResponse response);
}
