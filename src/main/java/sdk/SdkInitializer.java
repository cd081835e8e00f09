package sdk;

import android.app.Application;

import com.pridedor.zhuli.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * SDK set-up that needs the privacy agreement: registers the app with WeChat (the WeChat entry
 * activities answer for this app id).
 */
public class SdkInitializer {

    public static IWXAPI wxApi;

    public static synchronized void init(Application application) {
        if (wxApi != null) return;
        String appId = application.getString(R.string.wx_app_id);
        wxApi = WXAPIFactory.createWXAPI(application, appId, true);
        wxApi.registerApp(appId);
    }
}
