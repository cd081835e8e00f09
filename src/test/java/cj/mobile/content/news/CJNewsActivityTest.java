/*
 * Launches CJNewsActivity with the stub content server serving the hosts, and counts rewards
 * through RewardManager.listener. It checks the tab list and each tab's news rows with one ad, and
 * the reward countdown carried from the list into NewsDetailsActivity and back. It also checks
 * that destroyed screens leave no pending tick and that an unreachable server leaves the list
 * empty.
 */
package cj.mobile.content.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cj.mobile.ContentServerProcess;
import com.pridedor.userplatform.wxapi.Devices;
import cn.ly.lyad.R;
import reward.RewardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // tall enough for the first rows up to the ad
public class CJNewsActivityTest {
    /**
     * Reward count for this test; JUnit builds a fresh instance per test, so it starts at 0.
     */
    int rewards;

    @Before
    public void setUp() throws Exception {
        ContentServerProcess.start();
        RewardManager.listener = data -> rewards++;
    }

    /**
     * downTime is in seconds, so 12 becomes a downTimeMillis of 12000; readCount 1 is the "0/1篇"
     * target.
     */
    CJNewsActivity launch(int downTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CJNewsActivity.class)
                .putExtra("rewardId", "rw1").putExtra("nativeExpressId", "n1").putExtra("downTime", downTime)
                .putExtra("readCount", 1).putExtra("title", "资讯");
        return Robolectric.buildActivity(CJNewsActivity.class, intent).setup().get();
    }

    static void idle(long ms) {
        // Advances the main looper's clock; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(NewsTypeFragment f, int position) {
        // The row must be laid out, or the view holder is null.
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTabsAndEachTypesNewsWithOneAd() throws Exception {
        CJNewsActivity a = launch(60);
        assertEquals("资讯", a.titleView.getText().toString());
        assertEquals(10, a.typeAdapter.getItemCount());
        NewsTypeFragment top = (NewsTypeFragment) a.typeFragments.get(0);
        // Waits for seven items, one of them the ad, and at least four rows on screen.
        ContentServerProcess.await(() -> top.newsList.size() == 7 && top.recyclerView.getChildCount() >= 4);
        assertEquals("城市公园周末开放夜间灯光展", ((TextView) row(top, 0).findViewById(R.id.tv_title)).getText().toString());
        // Row 0's layout has no single-picture view at all.
        assertNull(row(top, 0).findViewById(R.id.iv_one));
        ImageView picture = row(top, 1).findViewById(R.id.iv_one);
        assertEquals(View.VISIBLE, picture.getVisibility());
        ContentServerProcess.await(() -> picture.getDrawable() != null); // https://service.example/img/64b5f6.png
        assertEquals("https://service.example/page?id=top-2", top.newsList.get(1).url);
        assertEquals(View.VISIBLE, row(top, 2).findViewById(R.id.iv_three).getVisibility());
        assertTrue(top.newsList.get(3).isAd);
        assertEquals(View.VISIBLE, row(top, 3).findViewById(R.id.fl_ad).getVisibility());

        // Clicking tab 2 shows its fragment, which loads its own list, and hides the first.
        a.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        NewsTypeFragment yule = (NewsTypeFragment) a.typeFragments.get(2);
        ContentServerProcess.await(() -> yule.newsList.size() == 7);
        assertTrue(top.isHidden());
        assertEquals("新片定档暑期 主演阵容公布", yule.newsList.get(0).title);
    }

    @Test
    public void rewardCountdownRunsAcrossListAndDetailsAndFiresOnce() throws Exception {
        CJNewsActivity a = launch(12);
        NewsTypeFragment top = (NewsTypeFragment) a.typeFragments.get(0);
        ContentServerProcess.await(() -> top.newsList.size() == 7 && top.recyclerView.getChildCount() >= 4);
        idle(2000);
        assertEquals(12000, a.downTimeMillis); // holds while the user does not scroll
        // Scrolling is what starts the countdown moving.
        top.recyclerView.scrollBy(0, 60);
        idle(6000);
        assertEquals(7000, a.downTimeMillis);
        assertTrue(a.rewardView.getText().toString().contains("0/1篇"));

        row(top, 0).findViewById(R.id.fl_news).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        // Opening a row passes the remaining time to the details screen as downTimeNow.
        assertEquals(7000, details.getIntExtra("downTimeNow", 0));
        NewsDetailsActivity d = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
        // The news HTML is loaded with a base URL rather than fetched.
        assertTrue(shadowOf(d.webView).getLastLoadDataWithBaseURL().data.contains("城市公园"));
        idle(6000);
        assertEquals(2000, d.downTimeMillis);
        assertEquals(0, rewards);
        d.webView.scrollTo(0, 100); // bottom of the page opens another window
        idle(3000);
        // Three more seconds bring exactly one reward, and the details reward label is hidden.
        assertEquals(1, rewards);
        assertEquals(View.GONE, d.rewardView.getVisibility());

        d.back(null);
        // Result code 100 is forwarded to the list, which then hides its own reward label,
        // disables rewards and fires nothing more.
        assertEquals(100, shadowOf(d).getResultCode());
        shadowOf(a).receiveResult(details, 100, shadowOf(d).getResultIntent());
        idle(2000);
        assertEquals(1, rewards);
        assertEquals(View.GONE, a.rewardView.getVisibility());
        assertFalse(a.rewardEnabled);
    }

    @Test
    public void closedScreensStopTheirCountdowns() {
        // The list needs no extras; details gets isReward and inline html.
        ActivityController<CJNewsActivity> list = Robolectric.buildActivity(CJNewsActivity.class).setup();
        ActivityController<NewsDetailsActivity> details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("isReward", true).putExtra("html_data", "<p>a</p>")).setup();
        list.destroy();
        details.destroy();
        // Message code 1 is checked on both timer handlers; none may remain queued after destroy.
        assertFalse(list.get().timerHandler.hasMessages(1) || details.get().timerHandler.hasMessages(1));
    }

    @Test
    public void unreachableServerLeavesListEmpty() throws Exception {
        // Points service.example at a closed port. setUp's start() routes the hosts back for every
        // test, so this does not carry over.
        Devices.route("service.example", Devices.closedPort());
        CJNewsActivity a = launch(60);
        // Real time for the failed connection, then a short idle to deliver any result to the main
        // thread.
        Thread.sleep(1000);
        idle(100);
        assertTrue(((NewsTypeFragment) a.typeFragments.get(0)).newsList.isEmpty());
    }
}
