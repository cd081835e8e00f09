package news;

import android.app.Activity;

import web.ContentWebViewClient;

/**
 * 新闻详情页：与内容页相同，http(s) 链接在页内打开，其它协议交给能打开它的应用。
 */
public class NewsWebViewClient extends ContentWebViewClient {

    public NewsWebViewClient(Activity activity) {
        super(activity);
    }
}
