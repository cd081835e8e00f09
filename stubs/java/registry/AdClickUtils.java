// Stand-in for the CJ ad SDK's ad utilities (not served by any registry): a click opens the ad's
// link in a viewer; the detail button is shown on every platform.
package registry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cj.mobile.data.AdBean;

public class AdClickUtils {
    public static void handleClick(Activity activity, AdBean bean) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.link)));
    }

    public static boolean showsButton(int platform) {
        return true;
    }
}
