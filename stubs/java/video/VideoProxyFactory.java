// Stand-in for the CJ ad SDK's video cache proxy factory (not served by any registry): one proxy
// for the app.
package video;

import android.content.Context;

public class VideoProxyFactory {
    public static VideoProxy proxy;

    public static VideoProxy get(Context context) {
        if (proxy == null) {
            proxy = new VideoProxy();
        }
        return proxy;
    }
}
