package response;

/** 保存当前打开小程序的回调，WXEntryActivity 收到小程序回应时把 extMsg 交给它。 */
public class MiniProgramLauncher {

    public static ResponseCallback callback;

    public static void setCallback(ResponseCallback responseCallback) {
        callback = responseCallback;
    }

    public static void onResponse(String extMsg) {
        if (callback != null) {
            callback.onResponse(extMsg);
        }
    }
}
