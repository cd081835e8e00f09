/*
 * Result holder of code, message and data, defaulting to 0, empty and null, which toString renders
 * as JSON.
 */
package com.pridedor.location;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.GsonUtils;

@Keep
public class LocationResponse {
    public int code;
    public String msg;
    public Object data;

    public LocationResponse() {
        this.code = 0;
        this.msg = "";
        this.data = null;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
