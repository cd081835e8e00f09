/*
 * Shows one article in a ScrollWebView, loaded either from inline HTML or from a URL. It continues
 * the reading countdown that CJNewsActivity passes in through intent extras. A main-looper handler
 * spends time in 50 ms ticks only while a 5000 ms stay window is open, and scrolling to the bottom
 * renews that window. The handler grants the reward once time is up and enough articles are
 * counted. back(View) returns the remaining time and reward flag with result code 100.
 */
package cj.mobile.content.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import ad.AdHelper;

import cj.mobile.view.ScrollWebView;

import cn.ly.lyad.R;

import reward.RewardManager;

import news.AdCallback;
import news.NewsWebViewClient;

import scroll.ScrollListener;

public class NewsDetailsActivity extends Activity {

    public ScrollWebView webView;
    public String htmlData;
    public Activity hostActivity;
    public String url;
    public String interstitialId;
    public int downTimeMillis;//单位：毫秒
    public TextView rewardView;
    /**
     * Starts at 5000, so an opened article counts 5 s before the user has to scroll to the bottom
     * to renew the window.
     */
    public int pauseCountdown = 5000;//停留倒计时
    public int clickCount;
    public boolean rewardEnabled = false;
    public int readCount = 3;//阅读数量
    public AdHelper adHelper = new AdHelper();

    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unlike the list screen, the idle check here repeats every 50 ms, so a renewed window
            // starts counting within one tick.
            if (downTimeMillis > 0 && pauseCountdown <= 0) {
                String rewardText = "继续浏览" + (downTimeMillis / 1000) + "秒并且阅读" + readCount + "篇新闻即可获得奖励，" +
                        clickCount + "/" + readCount + "篇";
                rewardView.setText(rewardText);
                sendEmptyMessageDelayed(1, 50);
            } else if (downTimeMillis <= 0 && clickCount >= readCount) {
                RewardManager.listener.onReward("");

                rewardView.setVisibility(View.GONE);

                rewardEnabled = false;
                Toast.makeText(hostActivity, "任务完成", Toast.LENGTH_SHORT).show();
            } else {
                if (downTimeMillis > 0) {
                    downTimeMillis -= 50;
                }
                // Each tick takes 50 ms from both counters: a 5000 ms window lasts 100 ticks and
                // reduces downTimeMillis by 5000.
                pauseCountdown -= 50;
                String rewardText = "继续浏览" + (downTimeMillis / 1000) + "秒并且阅读" + readCount + "篇新闻即可获得奖励，" +
                        clickCount + "/" + readCount + "篇";
                rewardView.setText(rewardText);
                sendEmptyMessageDelayed(1, 50);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_news_details);
        hostActivity = this;
        htmlData = getIntent().getStringExtra("html_data");
        url = getIntent().getStringExtra("url");
        interstitialId = getIntent().getStringExtra("interstitialId");
        // Already in milliseconds, unlike the seconds extra read by the list screen.
        downTimeMillis = getIntent().getIntExtra("downTimeNow", 60 * 1000);
        clickCount = getIntent().getIntExtra("clickCountNow", 0);
        readCount = getIntent().getIntExtra("readCount", 3);
        // When false, the countdown never starts and the banner keeps its layout visibility.
        rewardEnabled = getIntent().getBooleanExtra("isReward", false);
        webView = this.findViewById(R.id.web);
        rewardView = this.findViewById(R.id.tv_reward);
        // 使用js
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //去掉缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 表示支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        //允许加载http和https混合的页面
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setDownloadListener(new ViewDownloadListener());
        webView.setWebViewClient(new NewsWebViewClient(this));
        // Inline HTML, when present and non-empty, takes precedence over the URL.
        if (htmlData != null && !htmlData.equals("")) {
            // With a null base URL, protocol-relative sources such as src="//..." have no scheme
            // to inherit, so they are rewritten to http.
            webView.loadDataWithBaseURL(null, htmlData.replaceAll("src=\"//", "src=\"http://"), "text/html", "utf-8", null);
        } else {
            String url = this.url;
            if (url.indexOf("http") != 0) {
                url = "https://" + url;
            }
            webView.loadUrl(url);
        }

        adHelper.loadInterstitial(hostActivity, interstitialId, new AdCallback(this));

        webView.setScrollListener(new ScrollListener() {
            @Override
            public void onScroll(int scrollY) {

            }

            @Override
            public void onScrollBottom(int scrollY) {
                // Reaching the bottom opens a new 5000 ms stay window.
                pauseCountdown = 5000;
            }
        });

        if (rewardEnabled) {
            rewardView.setVisibility(View.VISIBLE);
            timerHandler.sendEmptyMessageDelayed(1, 50);
        }
    }

    public class ViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Hands the download URL to whichever app handles ACTION_VIEW instead of downloading
            // inside the WebView.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void back(View view) {
        // Stops ticks first so the downTimeMillis returned is final.
        timerHandler.removeMessages(1);
        Intent intent = new Intent();
        intent.putExtra("downTimeNow", downTimeMillis);
        intent.putExtra("isReward", rewardEnabled);
        // CJNewsActivity checks for result code 100 before it reads these extras.
        setResult(100, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, Back included, so back(View) is the exit that delivers the result.
        return true;
    }

    @Override
    public void onDestroy() {
        timerHandler.removeMessages(1);
        super.onDestroy();
    }
}
