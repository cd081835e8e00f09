package news;

import android.view.View;

import java.util.List;

/**
 * 新闻列表的一项：一条新闻，或 isAd 为 true 时的一个信息流广告（adView）。
 */
public class NewsItem {
    public String id;
    public String title;
    public String author;
    public String time;
    public String url;
    public String htmlData;
    public List images;
    public boolean isAd;
    public View adView;
}
