/*
 * Serves two page requests for the host activity. Each received title is handed straight to the
 * activity. A file chooser request launches a system content picker, and the page's callback waits
 * in filePathCallback. The activity must pass its onActivityResult data to handleActivityResult so
 * that callback gets an answer.
 */
package base;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page title to the activity and serves the page's file chooser (request code 100).
 */
public class BaseWebChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER_REQUEST_CODE = 100;

    public BaseWebActivity activity;

    public ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(BaseWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.updateTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Only one chooser can be pending. An earlier page callback is answered with null first,
        // so that request is not left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = params.getAcceptTypes();
        // Only the first accepted type is used. A missing or empty first type falls back to any
        // type.
        intent.setType(types != null && types.length > 0 && !types[0].isEmpty() ? types[0] : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no pending chooser, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) return;
        Uri[] result = null;
        // A cancel or missing data leaves result null, which tells the page nothing was picked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // ClipData is checked first because multiple selections arrive there; a single pick
            // may come only through getData.
            if (clip != null) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(result);
        // Cleared so a later result with the same code is not delivered twice.
        filePathCallback = null;
    }
}
