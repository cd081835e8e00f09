/*
 * On a click it reads back its own text from the TextView it is attached to, looks that text up in
 * linkMap, and opens BrowserActivity with the url extra; a missing or empty url does nothing.
 */
package dialogsupport;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pridedor.zhuli.BrowserActivity;

import java.util.Map;

/**
 * A link in a dialog text: opens the url kept for its text in BrowserActivity.
 */
public class LinkSpan extends ClickableSpan {

    public Context context;

    public Map<String, String> linkMap;

    public LinkSpan(Context context, Map<String, String> linkMap) {
        this.context = context;
        this.linkMap = linkMap;
    }

    @Override
    public void onClick(View widget) {
        // The clicked widget must be a TextView with Spanned text, since the span finds its own
        // range through getSpanStart and getSpanEnd.
        Spanned text = (Spanned) ((TextView) widget).getText();
        String linkText = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString();
        // Links are keyed by the exact visible text, so two spans with the same text open the same
        // url.
        String url = linkMap.get(linkText);
        if (url == null || url.isEmpty()) return;
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
