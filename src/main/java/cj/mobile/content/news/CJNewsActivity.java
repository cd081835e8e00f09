/*
 * Hosts a news reader with ten category tabs and a reading task: the user must spend a set reading
 * time and open a set number of distinct articles to earn a reward. onCreate fills parallel lists
 * of tab names, codes and NewsTypeFragment instances, and tab clicks reach showTypeFragment
 * through NewsTypeAdapter. An article click stops the main-looper countdown in timerHandler and
 * starts NewsDetailsActivity with the current progress. That screen returns the remaining time
 * with result code 100 so the countdown can resume here. Message id 1 drives every tick of the
 * countdown.
 */
package cj.mobile.content.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ly.lyad.R;

import reward.RewardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import news.NewsClickListener;
import news.NewsItem;
import news.NewsTypeListener;

public class CJNewsActivity extends FragmentActivity {
    /**
     * typeNames, typeFragments and typeCodes are parallel lists: one index names a tab, its code
     * and its fragment, and that index is also the fragment tag used in showTypeFragment.
     */
    public List typeNames;
    public ArrayList typeFragments = new ArrayList();
    public List typeCodes;

    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView rewardView;
    public NewsTypeAdapter typeAdapter;

    /**
     * When false, handleMessage returns without rescheduling, so the loop stays stopped until
     * something posts message 1 again.
     */
    public boolean timerRunning = true;
    /**
     * Milliseconds of reading time still required; onCreate overwrites this from the "downTime"
     * extra, which is in seconds.
     */
    public int downTimeMillis = 1 * 60 * 1000;//单位：毫秒
    public int readCount = 3;//阅读数量
    /**
     * Milliseconds left in the current stay window; time is only spent while this is positive. It
     * starts at 0, so nothing counts down until onNewsBack opens a window.
     */
    public int pauseCountdown = 0;//停留倒计时
    public boolean rewardEnabled = true;

    /**
     * Keyed by news id, so opening the same article twice counts once; only size() is ever read.
     */
    public Map clickedNews = new HashMap();
    public Activity hostActivity;
    public String interstitialId;
    public String nativeExpressId;

    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!timerRunning) {
                return;
            }
            // Idle state: time remains but no stay window is open, so the text is refreshed and
            // checked again after 1 s without spending any time.
            if (downTimeMillis > 0 && pauseCountdown <= 0) {
                String rewardText = "继续浏览" + (downTimeMillis / 1000) + "秒并且阅读" + readCount + "篇新闻即可获得奖励，" +
                        clickedNews.size() + "/" + readCount + "篇";
                rewardView.setText(rewardText);
                sendEmptyMessageDelayed(1, 1000);
            } else if (downTimeMillis <= 0 && clickedNews.size() >= readCount) {
                RewardManager.listener.onReward("");


                rewardView.setVisibility(View.GONE);
                rewardEnabled = false;
                Toast.makeText(hostActivity, "任务完成", Toast.LENGTH_SHORT).show();
            } else {
                // Counting state, or time is up but articles are still missing. Each 50 ms tick
                // takes 50 from both counters, so a 5000 ms window lasts 100 ticks and takes 60000
                // down to 55000. downTimeMillis stops at zero or below while pauseCountdown keeps
                // falling.
                if (downTimeMillis > 0) {
                    downTimeMillis -= 50;
                }
                pauseCountdown -= 50;
                String rewardText = "继续浏览" + (downTimeMillis / 1000) + "秒并且阅读" + readCount + "篇新闻即可获得奖励，" +
                        clickedNews.size() + "/" + readCount + "篇";
                rewardView.setText(rewardText);
                sendEmptyMessageDelayed(1, 50);
            }
        }
    };

    /**
     * 展示类型布局
     */
    public void showTypeFragment(int index) {
        // Hides every fragment the manager holds in one transaction before the chosen one is added
        // or shown, so only one category is visible at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();

        // The first selection of a tab adds its fragment to R.id.fl_news; later selections reuse
        // the added instance.
        if (!((NewsTypeFragment) typeFragments.get(index)).isAdded()) {
            // Tagged with its index so the else branch can find it again by index + "".
            getSupportFragmentManager().beginTransaction().add(R.id.fl_news,
                    (Fragment) typeFragments.get(index), index + "").commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(index + "");
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.show(fragment);
            beginTransaction.commit();
        }
    }

    public NewsClickListener newsClickListener = new NewsClickListener() {
        @Override
        public void onNewsClick(final NewsItem data) {
            // Stops the loop while the article is open; the detail screen runs its own countdown
            // from the values passed below.
            timerHandler.removeMessages(1);
            timerRunning = false;
            // Recorded before clickCountNow is read, so the count sent already includes this
            // article.
            clickedNews.put(data.id, "1");
            Intent intent = new Intent(hostActivity, NewsDetailsActivity.class);
            intent.putExtra("html_data", data.htmlData);
            intent.putExtra("url", data.url);
            intent.putExtra("interstitialId", interstitialId);
            intent.putExtra("downTimeNow", downTimeMillis);
            intent.putExtra("clickCountNow", clickedNews.size());
            intent.putExtra("readCount", readCount);
            intent.putExtra("isReward", rewardEnabled);
            // onActivityResult checks only the result code, not this request code.
            startActivityForResult(intent, 1000);
        }

        @Override
        public void onNewsBack() {
            // Opens a 5000 ms stay window; the next tick of a running loop picks it up and spends
            // 5 s of reading time.
            pauseCountdown = 5000;
        }

        @Override
        public void onWidthChanged(final int width) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_news);
        hostActivity = this;
        //激励广告id
        String rewardId = getIntent().getStringExtra("rewardId");
        //信息流id
        nativeExpressId = getIntent().getStringExtra("nativeExpressId");
        //插屏id
        interstitialId = getIntent().getStringExtra("interstitialId");
        //需要阅读的时间
        int time = getIntent().getIntExtra("downTime", 60);
        // The extra is in seconds, so the default 60 becomes 60000 ms.
        downTimeMillis = time * 1000;
        //需要阅读的文章数量
        readCount = getIntent().getIntExtra("readCount", 3);
        //title名称
        String titleStr = getIntent().getStringExtra("title");
        recyclerView = this.findViewById(R.id.rv);
        titleView = this.findViewById(R.id.tv_title);
        rewardView = this.findViewById(R.id.tv_reward);
        titleView.setText(titleStr);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        typeNames = new ArrayList();
        typeCodes = new ArrayList();
        typeNames.add("推荐");
        typeCodes.add("top");
        NewsTypeFragment fragmentTop = new NewsTypeFragment().init(hostActivity, "top", nativeExpressId,
                newsClickListener);
        typeFragments.add(fragmentTop);

        typeNames.add("财经");
        typeCodes.add("caijing");
        NewsTypeFragment fragmentCaijing = new NewsTypeFragment().init(hostActivity,
                "caijing", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentCaijing);

        typeNames.add("娱乐");
        typeCodes.add("yule");
        NewsTypeFragment fragmentYule = new NewsTypeFragment().init(hostActivity, "yule",
                nativeExpressId, newsClickListener);
        typeFragments.add(fragmentYule);

        typeNames.add("科技");
        typeCodes.add("keji");
        NewsTypeFragment fragmentKeji = new NewsTypeFragment().init(hostActivity, "keji",
                nativeExpressId, newsClickListener);
        typeFragments.add(fragmentKeji);

        typeNames.add("军事");
        typeCodes.add("junshi");
        NewsTypeFragment fragmentJunshi = new NewsTypeFragment().init(hostActivity,
                "junshi", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentJunshi);

        typeNames.add("体育");
        typeCodes.add("tiyu");
        NewsTypeFragment fragmentTiyu = new NewsTypeFragment().init(hostActivity, "tiyu",
                nativeExpressId, newsClickListener);
        typeFragments.add(fragmentTiyu);

        typeNames.add("社会");
        typeCodes.add("shehui");
        NewsTypeFragment fragmentShehui = new NewsTypeFragment().init(hostActivity,
                "shehui", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentShehui);

        typeNames.add("国内");
        typeCodes.add("guonei");
        NewsTypeFragment fragmentGuonei = new NewsTypeFragment().init(hostActivity,
                "guonei", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentGuonei);

        typeNames.add("国际");
        typeCodes.add("guoji");
        NewsTypeFragment fragmentGuoji = new NewsTypeFragment().init(hostActivity,
                "guoji", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentGuoji);

        typeNames.add("时尚");
        typeCodes.add("shishang");
        NewsTypeFragment fragmentShishang = new NewsTypeFragment().init(hostActivity,
                "shishang", nativeExpressId, newsClickListener);
        typeFragments.add(fragmentShishang);

        // A tab click highlights the tab and switches to the fragment with the same index.
        NewsTypeListener typeClickListener = new NewsTypeListener() {
            @Override
            public void onItemClick(int index) {
                typeAdapter.setSelectedIndex(index);
                showTypeFragment(index);
            }
        };
        typeAdapter = new NewsTypeAdapter(this, typeNames, typeClickListener);

        // 在Activity的onCreate或Fragment的初始化方法中调用
        if (rewardEnabled) {
            rewardView.setVisibility(View.VISIBLE);
            timerHandler.sendEmptyMessageDelayed(1, 50);
        }

        recyclerView.setAdapter(typeAdapter);
        // Index 0 is the first tab, which matches the adapter's default selectedIndex of 0.
        showTypeFragment(0);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for any result; the loop itself only restarts below, on result 100.
        timerRunning = true;
        // 100 is the code that NewsDetailsActivity.back sets. Any other result leaves the loop
        // stopped and data unread.
        if (resultCode == 100) {
            downTimeMillis = data.getIntExtra("downTimeNow", 0);
            rewardEnabled = data.getBooleanExtra("isReward", true);
            // If the detail screen completed the task, it already granted the reward, so the
            // banner is hidden and the loop is not restarted. Otherwise counting resumes with the
            // remaining time.
            if (downTimeMillis <= 0 && clickedNews.size() >= readCount) {
                rewardView.setVisibility(View.GONE);
            } else {
                timerHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks so the handler does not touch views after the activity is destroyed.
        timerHandler.removeMessages(1);
        super.onDestroy();
    }
}
