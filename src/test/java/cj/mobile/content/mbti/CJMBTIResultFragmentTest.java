/*
 * Hosts CJMBTIResultFragment in a bare FragmentActivity with the stub content server running. It
 * then checks the views the fragment fills for a valid answer string and for an invalid one, and
 * that a lifecycle restart leaves a single ad.
 */
package cj.mobile.content.mbti;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cj.mobile.ContentServerProcess;
import cn.ly.lyad.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CJMBTIResultFragmentTest {
    @Before
    public void startServer() throws Exception {
        // Only the first call in the JVM starts the server; each call re-installs trust and
        // routing.
        ContentServerProcess.start();
    }

    ActivityController<FragmentActivity> host;

    CJMBTIResultFragment show(String answer) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CJMBTIResultFragment f = new CJMBTIResultFragment().setup(host.get(), answer, "ad1");
        // commitNow attaches the fragment synchronously, so its views exist when show returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void showsResultForAnswersAndNativeAd() throws Exception {
        CJMBTIResultFragment f = show("EENNFFJJI");
        // Waits until four characteristic rows and one ad view have arrived.
        ContentServerProcess.await(() -> f.characteristicContainer.getChildCount() == 4 && f.expressContainer.getChildCount() == 1);
        assertEquals("ENFJ", f.alphabetView.getText().toString());
        assertEquals("主人公", f.occupationView.getText().toString());
        assertTrue(f.summarizeView.getText().toString().startsWith("    主人公（ENFJ）"));
        assertEquals(4, f.descView.getText().toString().split("\n").length);
        TextView title = f.characteristicContainer.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("外向（E）", title.getText().toString());
        assertEquals("广告", ((TextView) f.expressContainer.getChildAt(0)).getText().toString());
        // Cycling the host through stop and start must not add a second ad view.
        host.stop().restart().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, f.expressContainer.getChildCount());
    }

    @Test
    public void invalidAnswerShowsNoResult() throws Exception {
        CJMBTIResultFragment f = show("123");
        // Real time for any background work to finish before the main looper is drained; an
        // invalid answer leaves every view empty.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, f.characteristicContainer.getChildCount());
        assertEquals("", f.alphabetView.getText().toString());
    }
}
