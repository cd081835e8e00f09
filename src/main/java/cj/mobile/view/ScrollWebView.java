/*
 * WebView that reports every scroll offset to a ScrollListener. Calls onScrollBottom instead of
 * onScroll once the visible area reaches the end of the content.
 */
package cj.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import scroll.ScrollListener;

/**
 * 报告滚动位置的 WebView，滚到底部时调用 onScrollBottom。
 */
public class ScrollWebView extends WebView {
    public ScrollListener scrollListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // 内容高度（换算成像素）不超过 滚动位置 + 可见高度 时即到底部
        if (getContentHeight() * getResources().getDisplayMetrics().density <= t + getHeight() + 1) {
            // Content 1000 CSS px at density 2 is 2000 px. With t 1200 and view height 800, 2000
            // <= 2001, so bottom is reported. The +1 absorbs rounding.
            scrollListener.onScrollBottom(t);
        } else {
            scrollListener.onScroll(t);
        }
    }
}
