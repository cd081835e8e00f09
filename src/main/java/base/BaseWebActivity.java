package base;

import android.app.Activity;

/**
 * Base of the web activities.
 */
public class BaseWebActivity extends Activity {

    /** The page's title arrived (BaseWebChromeClient). */
    public void updateTitle(String title) {
    }

    /** Back on the last web page. */
    public void onLastPageBack() {
        finish();
    }
}
