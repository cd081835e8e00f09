package news;

public interface NewsClickListener {
    void onNewsClick(NewsItem data);

    /** 用户滑动新闻列表 */
    void onNewsBack();

    void onWidthChanged(int width);
}
