/*
 * Runs the app under Robolectric and idles the main looper before every capture, so work the
 * activities post has run before their views are read. The test reuses the Intent the splash
 * screen actually started, so the web view screen gets the same extras, such as "url". It then
 * checks that screen twice: once right after setup, and once after the looper clock has moved on.
 */
package com.pridedor.zhuli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridedor.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would (MainApplication, then the launcher SplashActivity) and walks
 * its first screens: privacy dialog, accept, web view. Prints what each screen shows and saves a
 * PNG of it into $SCREENS_DIR (default target/screens). Run: /work/runtests.sh com.pridedor.zhuli.StartAppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppRun {

    private static final String DIR = System.getenv().getOrDefault("SCREENS_DIR", "target/screens");

    /**
     * Walks the tree depth first. A view that is not VISIBLE returns before the recursion, so its
     * whole subtree is left out. Buttons are TextViews too, so their labels are printed.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("    text: ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void show(String name, Activity activity, String extra) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
        texts(root, out);
        if (extra != null) out.append(extra).append('\n');
        try {
            // createBitmap throws on a zero width or height, so a decor view that has not been
            // laid out gives a 1x1 image instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(DIR, name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            out.append("    screenshot: ").append(file.getAbsolutePath()).append('\n');
        } catch (Throwable e) {
            out.append("    (no screenshot: ").append(e).append(")\n");
        }
        System.out.print(out);
    }

    @Test
    public void run() {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("1-splash-privacy-dialog", splash, null);

        // The accept button is found by its localized label, so the test follows the string
        // resource rather than a view id.
        AppStartTest.findText(splash.getWindow().getDecorView(), splash.getString(R.string.privacy_accept_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is null if no activity was started, and then the next line fails the test with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("accepted; next screen: " + next.getComponent().getClassName() + " url=" + next.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        show("2-webview-launch-image", web, "    loaded: " + shadowOf(web.webView).getLastLoadedUrl()
                + "\n    launch image shown: " + (web.splashView != null));
        // Moves the main looper clock three seconds ahead, so callbacks delayed up to that long
        // run. Comparing the launch-image flag before and after shows whether it was cleared in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show("3-webview-program", web, "    loaded: " + shadowOf(web.webView).getLastLoadedUrl()
                + "\n    launch image shown: " + (web.splashView != null)
                + "\n    (Robolectric's WebView does not render pages; the page is the bundled program)");
    }
}
