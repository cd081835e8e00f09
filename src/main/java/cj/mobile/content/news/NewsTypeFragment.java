/*
 * Shows one news category in a list. init must run before the view is created, because
 * onCreateView reads the activity, type, ad id and listener it stores. onCreateView builds the
 * list and adapter, then requests the category's news. newsHandler receives the response JSON
 * string in msg.obj on the main thread and parses it into items appended to newsList. Once the
 * adapter is refreshed, loadAd requests one native express ad and inserts it into the same list.
 */
package cj.mobile.content.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ad.AdLoader;

import cn.ly.lyad.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.AdListener;

import net.ContentRequest;

import news.NewsClickListener;
import news.NewsItem;

/**
 * 一个新闻类型的列表：从内容服务器取该类型的新闻，数据到达后在其中插入一条信息流广告。
 */
public class NewsTypeFragment extends Fragment {
    /** 广告插在第几条新闻之后 */
    public static final int AD_POSITION = 3;

    public Activity activity;
    public String type;
    public String nativeExpressId;
    public NewsClickListener clickListener;
    public RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so items are added in place and the adapter is notified;
     * the list is not replaced.
     */
    public List<NewsItem> newsList = new ArrayList<>();
    public NewsRecycerAdapter adapter;
    public AdLoader adLoader = new AdLoader();

    /**
     * Bound to the main looper, so the list and adapter are touched on the UI thread whichever
     * thread sends the message.
     */
    public Handler newsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // The expected shape is an object whose result object holds a data array. Any
                // missing level throws JSONException.
                JSONArray data = new JSONObject((String) msg.obj).getJSONObject("result").getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    NewsItem item = new NewsItem();
                    item.id = json.optString("id");
                    item.title = json.optString("title");
                    item.author = json.optString("author");
                    item.time = json.optString("time");
                    item.url = json.optString("url");
                    item.htmlData = json.optString("html");
                    List<String> images = new ArrayList<>();
                    JSONArray imageArray = json.optJSONArray("images");
                    // A missing images array gives an empty list, not null.
                    for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
                        images.add(imageArray.optString(j));
                    }
                    item.images = images;
                    newsList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the method returns before notifying the adapter or loading the
                // ad.
                return;
            }
            adapter.notifyDataSetChanged();
            // The ad is requested only after the news items are in the list, so its insertion
            // index counts real items. Each parsed response requests one more ad.
            loadAd();
        }
    };

    /**
     * Returns this so creation and setup can be chained in one expression.
     */
    public NewsTypeFragment init(Activity activity, String type, String nativeExpressId, NewsClickListener clickListener) {
        this.activity = activity;
        this.type = type;
        this.nativeExpressId = nativeExpressId;
        this.clickListener = clickListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_fragment_news_type, container, false);
        recyclerView = view.findViewById(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NewsRecycerAdapter(activity, newsList, clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // 布局变化时也会以 dy == 0 回调，只有真正的滑动才算浏览
                if (dy != 0) {
                    clickListener.onNewsBack();
                }
            }
        });
        // Requested only after the adapter exists, because the handler notifies it.
        ContentRequest.request("https://service.example/news?type=" + type, newsHandler);
        return view;
    }

    public void loadAd() {
        // Width is the list's current pixel width, which is 0 if it has not been laid out yet.
        // Height is passed as 0.
        adLoader.load(activity, recyclerView.getWidth(), 0, nativeExpressId, new AdListener() {
            @Override
            public void onReady(View view) {
                NewsItem item = new NewsItem();
                item.isAd = true;
                item.adView = view;
                // With 10 news items the ad goes to index 3, after the third item. With 2 items,
                // Math.min clamps it to index 2, the end of the list.
                int position = Math.min(AD_POSITION, newsList.size());
                newsList.add(position, item);
                adapter.notifyItemInserted(position);
            }
        });
    }
}
