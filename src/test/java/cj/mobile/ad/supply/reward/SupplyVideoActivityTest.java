/*
 * Runs SupplyVideoActivity under Robolectric with an AdBean and a dispatcher registered for
 * request id "r1", whose listener is a proxy recording callback names. launch wires a stub 30 s
 * media source and fires the video view's prepared listener by hand. playTo seeks and advances the
 * main looper so the activity's timer ticks. The tests check the countdown, a single reward,
 * close, the skip dialog, mute and click handling, and an unregistered request id.
 */
package cj.mobile.ad.supply.reward;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callback.RewardVideoListener;
import cj.mobile.data.AdBean;
import cn.ly.lyad.R;
import core.AdDispatcher;
import registry.AdRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupplyVideoActivityTest {
    static final String VIDEO = "https://cdn.example/v.mp4";
    /**
     * Every listener call's method name in call order, duplicates kept, so frequency counts how
     * often a callback fired.
     */
    List<String> events = new ArrayList<>();
    /**
     * The player handed to the prepared listener; volume and playing-state assertions read this
     * instance.
     */
    MediaPlayer player;

    @Before
    public void register() {
        RewardVideoListener listener = (RewardVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RewardVideoListener.class}, (p, m, a) -> {
                    events.add(m.getName());
                    return null;
                });
        // Only requests with id "r1" find this dispatcher; "unknown" finds none.
        AdRegistry.handlers.put("r1", new AdDispatcher(RuntimeEnvironment.getApplication(), "pos1", "r1", listener));
    }

    SupplyVideoActivity launch(String requestId) throws Exception {
        AdBean bean = new AdBean();
        bean.uid = "u1";
        bean.skipSeconds = 5;
        bean.platform = 1;
        bean.link = "https://landing.example/item";
        bean.videoUrl = VIDEO;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyVideoActivity.class)
                .putExtra("bean", bean).putExtra("requestId", requestId).putExtra("cjPosId", "pos1");
        // setup() runs create, start and resume; an activity that finished on the way is returned
        // before any media wiring.
        SupplyVideoActivity a = Robolectric.buildActivity(SupplyVideoActivity.class, intent).setup().get();
        if (a.isFinishing()) {
            return a;
        }
        // Registers a 30000 ms duration and 0 ms preparation delay, so prepare() on this URL
        // succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 0));
        player = new MediaPlayer();
        player.setDataSource(VIDEO);
        player.prepare();
        player.start();
        shadowOf(a.videoView).setDuration(30000);
        // The prepared listener is invoked directly with the test's player.
        shadowOf(a.videoView).getOnPreparedListener().onPrepared(player);
        return a;
    }

    void playTo(SupplyVideoActivity a, int ms) {
        a.videoView.seekTo(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250)); // the first tick comes 1 s after onResume
    }

    @Test
    public void playsCountsDownRewardsOnceAndCloses() throws Exception {
        SupplyVideoActivity a = launch("r1");
        assertEquals(VIDEO, shadowOf(a.videoView).getVideoPath());
        assertTrue(events.containsAll(List.of("onShow", "onVideoStart")));
        playTo(a, 4000);
        assertEquals("27", a.timeText.getText().toString());
        assertEquals(View.GONE, a.closeButton.getVisibility());
        playTo(a, 15000);
        // A second tick past 15 s; a count of one shows the reward is not repeated.
        playTo(a, 16000);
        assertEquals(1, Collections.frequency(events, "onReward"));
        assertFalse(Thread.currentThread().isInterrupted());
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
        a.closeButton.performClick();
        assertTrue(events.contains("onClose"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoEndingBeforeRewardTimeShowsClose() throws Exception {
        SupplyVideoActivity a = launch("r1");
        playTo(a, 8000);
        // Completion at 8 s, before any reward, still reveals the close button.
        shadowOf(a.videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
    }

    @Test
    public void skipDialogContinuesOrCloses() throws Exception {
        SupplyVideoActivity a = launch("r1");
        // 6 s is past skipSeconds of 5, so the label has turned into the skip prompt.
        playTo(a, 6000);
        assertTrue(a.timeText.getText().toString().startsWith("跳过广告"));
        a.timeText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("10秒"));
        // Opening the dialog paused the player.
        assertFalse(player.isPlaying());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // dialog buttons answer through a message
        assertTrue(player.isPlaying());
        // Continue resumes playback and clears paused without closing.
        assertFalse(a.paused);
        assertFalse(a.isFinishing());

        a.timeText.performClick();
        // Cancel closes the ad with onClose and no reward.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onClose"));
        assertFalse(events.contains("onReward"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mutesUnmutesAndClickOpensLink() throws Exception {
        SupplyVideoActivity a = launch("r1");
        a.voiceButton.performClick();
        // Mute drives the player's volume to 0 and swaps the icon; a second click restores 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.mipmap.ly_mute, shadowOf(a.voiceButton.getDrawable()).getCreatedFromResId());
        a.voiceButton.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.mipmap.ly_voiced, shadowOf(a.voiceButton.getDrawable()).getCreatedFromResId());

        // The click area reports onClick and opens bean.link with ACTION_VIEW.
        a.findViewById(R.id.v_click).performClick();
        assertTrue(events.contains("onClick"));
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://landing.example/item", viewer.getDataString());
    }

    @Test
    public void endsWithoutDispatcher() throws Exception {
        // With no dispatcher for this id, the activity finishes during setup and the "r1" listener
        // hears nothing.
        assertTrue(launch("unknown").isFinishing());
        assertTrue(events.isEmpty());
    }
}
