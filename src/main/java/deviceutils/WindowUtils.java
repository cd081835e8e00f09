package deviceutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.gyf.immersionbar.ImmersionBar;

public class WindowUtils {

    /** Headless activities: a see-through window that leaves the page beneath visible. */
    public static void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
    }

    /** Status bar height in px. */
    public static int getStatusBarHeight(Activity activity) {
        return ImmersionBar.getStatusBarHeight(activity);
    }

    /** Navigation bar height in px (0 when there is none). */
    public static int getNavigationBarHeight(Activity activity) {
        return ImmersionBar.getNavigationBarHeight(activity);
    }
}
