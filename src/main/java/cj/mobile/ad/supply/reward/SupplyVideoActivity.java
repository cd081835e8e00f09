/*
 * Plays a supply reward video ad and drives its reward, skip and close rules from a 50 ms
 * countdown loop. onCreate reads the AdBean and request id from the intent, looks up the
 * AdDispatcher registered for that request, wires the buttons, starts the video through a
 * VideoProxy URL and reports the show. Each countdown tick grants the reward once playback passes
 * 15 seconds, enables the skip label once the bean's skip delay has passed and reveals the close
 * button; completion grants the reward for videos that end before 15 seconds. onPause and onResume
 * save and restore the playback position and stop and restart the loop.
 */
package cj.mobile.ad.supply.reward;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ly.lyad.R;

import cj.mobile.data.AdBean;


import core.ReportTask;
import core.AdDispatcher;

import registry.AdClickUtils;
import registry.AdRegistry;

import common.AdHandler;

import callback.RewardVideoListener;

import report.AdReporter;

import video.VideoProxy;
import video.VideoProxyFactory;

import java.util.HashMap;
import java.util.Map;

public class SupplyVideoActivity extends Activity{

    public VideoView videoView;
    public ImageView closeButton;
    public ImageView voiceButton;
    public TextView timeText;
    public TextView detailButton;
    /**
     * Milliseconds left until playback reaches the 15000 ms reward point; the countdown sets it to
     * 15000 minus the position, so it goes negative after that point.
     */
    public int remainingMs = 15000;//毫秒
    public AdBean bean;
    public String requestId;
    public Activity hostActivity;
    public String posId;
    public AdHandler adHandler;
    /**
     * Set once the countdown grants the reward, so later ticks do not call onReward again.
     */
    public  boolean rewardGiven;
    /**
     * Seconds left in the video as shown in the time label; onPrepared briefly stores the duration
     * in milliseconds here before the countdown overwrites it.
     */
    public  int remainingSec = 0;
    /**
     * Milliseconds until skipping is allowed: skipSeconds times 1000 minus the position; skipping
     * opens once it is negative.
     */
    public int skipWaitMs = 0;
    /**
     * True while the skip dialog holds playback paused; onResume then seeks back without
     * restarting.
     */
    public boolean paused;
    /**
     * Null until the first onPrepared call, which is how that callback and onPause/onResume tell
     * whether playback has begun.
     */
    public MediaPlayer mediaPlayer;
    public boolean soundOn = true;
    /**
     * Position saved by onPause for onResume; -1 until the first pause with a prepared player.
     */
    public int pausePosition = -1;
    public VideoProxy videoProxy;

    /**
     * Static setters used by the skip listeners; each returns the value it stored.
     */
    public static boolean setPaused(SupplyVideoActivity activity, boolean paused) {
        activity.paused = paused;
        return paused;
    }

    public static boolean setRewardGiven(SupplyVideoActivity activity, boolean rewardGiven) {
        activity.rewardGiven = rewardGiven;
        return rewardGiven;
    }

    /**
     * Sends a tracking event through AdReporter with the request id, position id and the bean's
     * uid; userID and extend go out empty.
     */
    public final void reportEvent(String eventUrl){
        Map<String, String> params = new HashMap<>();
        params.put("requestId", requestId);
        params.put("advId", posId);
        params.put("userID","");
        params.put("uid", bean.uid);
        params.put("extend","");
        AdReporter.report(this,eventUrl,params);
    }

    /**
     * Both mute and unmute touch mediaPlayer, which is set only once the video is prepared;
     * onPrepared is also what makes the voice button visible.
     */
    public void mute() {
        soundOn = false;
        voiceButton.setImageResource(R.mipmap.ly_mute);
        mediaPlayer.setVolume(0, 0);
    }
    public void unmute() {
        soundOn = true;
        voiceButton.setImageResource(R.mipmap.ly_voiced);
        mediaPlayer.setVolume(1f, 1f);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_sup_video_activity);
        hostActivity = this;
        // skipWaitMs is seeded from the bean here; the first countdown tick recomputes it from the
        // position.
        bean = (AdBean) getIntent().getSerializableExtra("bean");
        skipWaitMs = bean.skipSeconds*1000;
        requestId = getIntent().getStringExtra("requestId");
        posId =  getIntent().getStringExtra("cjPosId");

        Map<String, AdHandler> handlerMap = AdRegistry.handlers;
        if(handlerMap!=null){
            adHandler = handlerMap.get(requestId);
        }
        // Without a handler for this request id the activity closes at once, before any views are
        // wired.
        if(adHandler == null){
            finish();
            return;
        }
        videoView = findViewById(R.id.video);
        closeButton = findViewById(R.id.iv_close);
        voiceButton = findViewById(R.id.iv_voice); // 声音按钮
        timeText = findViewById(R.id.tv_time);
        detailButton = findViewById(R.id.tv_btn);

        findViewById(R.id.v_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The v_click view and the detail button do the same three things: open the ad's
                // target, report a click and tell the dispatcher.
                AdClickUtils.handleClick(hostActivity,bean);
                reportEvent("https://api.adserver.example/api/report/click");
                ((AdDispatcher) adHandler).onClick(bean.platform,bean.link);
            }
        });
        //添加点击监听关闭事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only notifies the listener and finishes; it grants no reward.
                RewardVideoListener listener = ((AdDispatcher) adHandler).listener;
                if (listener != null) {
                    listener.onClose();
                }
                finish();
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdClickUtils.handleClick(hostActivity,bean);
                reportEvent("https://api.adserver.example/api/report/click");
                ((AdDispatcher) adHandler).onClick(bean.platform,bean.link);
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn) {
                    mute();
                } else {
                    unmute();
                }
            }
        });

        // The video plays from the URL the proxy returns for bean.videoUrl rather than the raw
        // URL.
        videoProxy = VideoProxyFactory.get(this.getApplicationContext());
        videoView.setVideoPath(videoProxy.getProxyUrl(bean.videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            /**
             * 视频资源准备完成后启动视频
             */
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Only the first prepare shows the timer and voice button, starts playback and
                // fires onVideoStart; later prepares just replace the stored player.
                if(SupplyVideoActivity.this.mediaPlayer==null) {
                    timeText.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.VISIBLE);
                    remainingSec = mediaPlayer.getDuration();
                    videoView.requestFocus();
                    videoView.start();
                    // remainingSec holds milliseconds here, so a 30000 ms video shows 30000/1000+1
                    // = 31.
                    timeText.setText("" + ((remainingSec / 1000)+1));

                    RewardVideoListener listener = ((AdDispatcher) adHandler).listener;
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }
                SupplyVideoActivity.this.mediaPlayer=mediaPlayer;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                voiceButton.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                // Stops the countdown so it no longer overwrites the visibility set above.
                uiHandler.removeCallbacks(countdownTask);
                // Covers videos that end before the 15 s point, e.g. a 10 s video leaves
                // remainingMs near 5000; for longer ones the countdown already granted the reward.
                if(remainingMs>0){
                    ((AdDispatcher) adHandler).onReward();
                }
                RewardVideoListener listener = ((AdDispatcher) adHandler).listener;
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });
        // The loop starts before the video is prepared; until then the position reads 0, so
        // remainingMs stays 15000.
        uiHandler.post(countdownTask);

        // The time label doubles as the skip control; the countdown enables it only after the skip
        // delay.
        timeText.setOnClickListener(new SkipClickListener(this));

        AdDispatcher dispatcher = (AdDispatcher) adHandler;
        AdReporter.reportShow(dispatcher.context,dispatcher.positionId,"sup","sup",0,0,dispatcher.config.reportUrl,dispatcher.requestId);
        RewardVideoListener listener = dispatcher.listener;
        if(listener!=null) {
            listener.onShow();
        }

        // The report thread starts only when reporting is enabled and the report URL is non-empty.
        if(dispatcher.config.reportEnabled){
            String reportUrl = dispatcher.config.reportUrl;
            if(reportUrl!=null&&!reportUrl.equals("")){
                new Thread(new ReportTask(dispatcher)).start();
            }
        }
        reportEvent("https://api.adserver.example/api/report/show");
    }


    public Handler uiHandler = new Handler();
    public Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
          // Worked tick: at position 12000 with skipSeconds 5 and a 30000 ms video, remainingMs is
          // 3000, skipWaitMs -7000 and remainingSec 18+1 = 19, so the enabled label shows the skip
          // text with 19.
          remainingMs = 15000-videoView.getCurrentPosition();
          skipWaitMs = bean.skipSeconds*1000-videoView.getCurrentPosition();//是否可以skip
          remainingSec = (videoView.getDuration() - videoView.getCurrentPosition())/1000+1;
          // The detail button appears only after 3 s of playback and only for platforms
          // AdClickUtils allows.
          if(videoView.getCurrentPosition()>3000&&AdClickUtils.showsButton(bean.platform)){
                detailButton.setVisibility(View.VISIBLE);
            }else{
                detailButton.setVisibility(View.GONE);
            }
            // Past 15 s: reward once, show close and disable the label so skipping is no longer
            // offered.
            if(remainingMs<=0){
                if(!rewardGiven){
                    ((AdDispatcher) adHandler).onReward();
                    rewardGiven = true;
                }
                closeButton.setVisibility(View.VISIBLE);
                timeText.setText(String.valueOf(remainingSec));
                timeText.setEnabled(false);
            }else{
                closeButton.setVisibility(View.GONE);
                if(skipWaitMs<0){
                    timeText.setText("跳过广告 " + remainingSec);
                    timeText.setEnabled(true);
                }else{
                    timeText.setText(String.valueOf(remainingSec));
                    timeText.setEnabled(false);
                }
            }

            // Reschedules itself every 50 ms until completion or onPause removes it.
            uiHandler.postDelayed(countdownTask, 50);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {return false; }

    @Override
    public void onPause() {
        if(mediaPlayer!=null) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        uiHandler.removeCallbacks(countdownTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mediaPlayer != null) {
            videoView.seekTo(pausePosition);
            // Stays paused while the skip dialog is still open.
            if(!paused) {
                videoView.start();
            }
        }
        uiHandler.removeCallbacks(countdownTask);
        // Removing first keeps the loop from being scheduled twice; it restarts after one second.
        uiHandler.postDelayed(countdownTask, 1000);
    }
}
