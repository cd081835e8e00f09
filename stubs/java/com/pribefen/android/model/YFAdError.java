// Stand-in for the YF ad SDK's YFAdError (com.pribefen.android.model, not served by any registry):
// the code and message a failed load reports.
package com.pribefen.android.model;

public class YFAdError {
    public int code;
    public String msg;

    public YFAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
