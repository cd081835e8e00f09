/*
 * Handler bound to the main looper, so handleMessage runs on the UI thread whatever thread sends
 * the message. Every message is handled the same way: msg.obj must be a String or null and is
 * passed with the held fragment to the static handleResult.
 */
package data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cj.mobile.content.mbti.CJMBTIResultFragment;

/**
 * 把 MBTI 结果接口返回的内容（msg.obj）交给结果页解析。
 */
public class MbtiResultHandler extends Handler {
    public final CJMBTIResultFragment fragment;

    public MbtiResultHandler(CJMBTIResultFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        CJMBTIResultFragment.handleResult(fragment, (String) msg.obj);
    }
}
