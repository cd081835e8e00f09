package utils;

import android.app.Activity;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

/**
 * The status bar is transparent over the web activities: the content starts below it.
 */
public class StatusBarSetup {

    public static void apply(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        content.setPadding(0, ImmersionBar.getStatusBarHeight(activity), 0, 0);
    }
}
