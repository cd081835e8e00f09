package response;

/** 小程序返回 App 时带回的数据（extMsg）。 */
public interface ResponseCallback {

    void onResponse(String response);
}
