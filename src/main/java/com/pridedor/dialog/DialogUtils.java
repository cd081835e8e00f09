/*
 * Bridges web page calls to DialogX dialogs. The bridge methods read options from a JSONObject,
 * fill a DialogConfig or TipOptions, and show a confirm, wait, input or tip dialog. Each returns a
 * string key made of a type prefix plus the dialog's own key, and stores the caller's
 * ResultCallback under that key in callbacks. KeyedLifecycleCallback is attached to each built
 * dialog: it registers the dialog in dialogs when shown and, on dismissal, removes it and
 * completes the callback with "dismiss". Button presses report "confirm" or "cancel" through
 * onProgress in between, and close() takes a key back to dismiss the matching dialog on the UI
 * thread.
 */
package com.pridedor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.JsonUtils;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;

import dialogsupport.DialogConfig;
import dialogsupport.LinkSpan;
import dialogsupport.TipOptions;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DialogUtils {
    /**
     * Held weakly so this static field does not keep a finished Activity alive. It starts as an
     * empty reference, so get() yields null before getInstance runs, and getInstance replaces it
     * on every call.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * Single shared bridge object, created lazily by getInstance.
     */
    public static DialogUtils instance;
    /**
     * Shown dialogs keyed by prefix plus dialogKey(), e.g. "confirm#K". Entries are added in
     * KeyedLifecycleCallback.onShow and removed in onDismiss or dismissByKey. synchronizedMap
     * locks each single call, not a containsKey-then-get pair.
     */
    public static final Map<String, BaseDialog> dialogs = Collections.synchronizedMap(new HashMap<>());
    /**
     * Result callbacks from the bridge methods, under the same keys as dialogs. An entry lives
     * from just after the dialog is shown until dismissal completes it.
     */
    public static final Map<String, ResultCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    static {
        activityRef = new WeakReference<>(null);
    }

    public static Map<String, BaseDialog> getDialogs() {
        return dialogs;
    }

    public static Map<String, ResultCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Does nothing for a key absent from dialogs, such as a dialog whose onShow has not run yet or
     * one already dismissed. The prefix picks the cast and dismiss method. For these four types,
     * map and callback cleanup happens afterwards in KeyedLifecycleCallback.onDismiss, not here.
     */
    public static void dismissByKey(String key) {
        if (getDialogs().containsKey(key)) {
            BaseDialog baseDialog = getDialogs().get(key);
            if (key.startsWith("confirm#")) {
                dismissMessageDialog((MessageDialog) baseDialog);
            } else if (key.startsWith("prompt#")) {
                dismissInputDialog((InputDialog) baseDialog);
            } else if (key.startsWith("loading#")) {
                dismissWaitDialog((WaitDialog) baseDialog);
            } else if (key.startsWith("tip#")) {
                dismissTip((PopTip) baseDialog);
            } else {
                // A key with any other prefix has no lifecycle callback to clean up after it, so
                // the entry is removed and the callback completed with "dismiss" right here.
                getDialogs().remove(key);
                if (getCallbacks().containsKey(key)) {
                    ResultCallback callback = getCallbacks().get(key);
                    if (callback != null) {
                        callback.onComplete(new DialogHandlerResult<>("dismiss").toJson());
                        getCallbacks().remove(key);
                    }
                }
            }
        }
    }

    public static void dismissInputDialog(InputDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissMessageDialog(MessageDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissTip(PopTip dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissWaitDialog(WaitDialog dialog) {
        if (dialog != null) {
            // WaitDialog is dismissed through its static method
            WaitDialog.dismiss();
        }
    }

    /**
     * Builds but does not show the prompt. Title, message and okText go to the constructor;
     * styling and listeners are set on the instance.
     */
    public static InputDialog buildInputDialog(DialogConfig dlg) {
        InputDialog dialog = new InputDialog(dlg.title, dlg.message, dlg.okText);
        // Same title size and ok/cancel text colors as buildMessageDialog, so prompts and confirms
        // look alike.
        TextInfo titleTextInfo = new TextInfo();
        titleTextInfo.setBold(false);
        titleTextInfo.setFontSize(18);
        dialog.setTitleTextInfo(titleTextInfo);
        TextInfo okButtonTextInfo = new TextInfo();
        okButtonTextInfo.setFontColor(Color.parseColor("#409EFF"));
        dialog.setOkTextInfo(okButtonTextInfo);
        TextInfo cancelButtonTextInfo = new TextInfo();
        cancelButtonTextInfo.setFontColor(Color.parseColor("#909399"));
        dialog.setCancelTextInfo(cancelButtonTextInfo);
        dialog.setOkButton(dlg.okText, dlg.okListener);

        dialog.setInputText(dlg.inputText);

        // The "prompt#" prefix must match the one showPrompt prepends, or dismissByKey and the
        // callback lookup would miss this dialog.
        dialog.setDialogLifecycleCallback(new KeyedLifecycleCallback<>("prompt#"));
        // okInputListener receives the typed text; prompt() fills it and cancelInputListener. The
        // cancel button exists only when hasCancel is true.
        dialog.setOkButton(dlg.okText, dlg.okInputListener);
        if (dlg.hasCancel) {
            dialog.setCancelButton(dlg.cancelText, dlg.cancelInputListener);
        }
        return dialog;
    }

    /**
     * Builds but does not show. When htmlMessage is set, the message is parsed as HTML and its
     * links are rewritten as below; otherwise the plain string is used.
     */
    public static MessageDialog buildMessageDialog(DialogConfig dlg) {
        MessageDialog dialog = MessageDialog.build();

        // The "confirm#" prefix must match the one showConfirm prepends.
        dialog.setDialogLifecycleCallback(new KeyedLifecycleCallback<>("confirm#"));
        dialog.setCancelable(dlg.cancelable);
        dialog.setTitle(dlg.title);
        CharSequence message = dlg.message;
        if (dlg.htmlMessage) {
            Spanned parsedMessage = Html.fromHtml(dlg.message, Html.FROM_HTML_MODE_LEGACY);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(parsedMessage);
            // Filled with link text to URL and shared by every LinkSpan made in this loop, so each
            // span sees all links. Repeated link text keeps only the last URL.
            Map<String, String> linkMap = new HashMap<>();

            // Spans are collected before the loop, so removing and adding spans inside it does not
            // change the array being walked.
            URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = spannableStringBuilder.getSpanStart(span);
                int end = spannableStringBuilder.getSpanEnd(span);
                String original = spannableStringBuilder.subSequence(start, end).toString();
                linkMap.put(original, span.getURL());

                // Each URLSpan is swapped for a LinkSpan bound to the owner activity plus a blue
                // color span over the same range. For example, <a href='u'>Docs</a> maps "Docs" to
                // u.
                spannableStringBuilder.removeSpan(span);
                spannableStringBuilder.setSpan(new LinkSpan(dlg.owner, linkMap), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            message = spannableStringBuilder;
        }
        dialog.setMessage(message);
        dialog.setCancelable(dlg.cancelable);
        TextInfo titleTextInfo = new TextInfo();
        titleTextInfo.setBold(false);
        titleTextInfo.setFontSize(18);
        dialog.setTitleTextInfo(titleTextInfo);
        TextInfo okButtonTextInfo = new TextInfo();
        okButtonTextInfo.setFontColor(Color.parseColor("#409EFF"));
        dialog.setOkTextInfo(okButtonTextInfo);
        TextInfo cancelButtonTextInfo = new TextInfo();
        cancelButtonTextInfo.setFontColor(Color.parseColor("#909399"));
        dialog.setCancelTextInfo(cancelButtonTextInfo);
        dialog.setOkButton(dlg.okText, dlg.okListener);
        if (dlg.hasCancel) {
            dialog.setCancelButton(dlg.cancelText, dlg.cancelListener);
        }
        return dialog;
    }

    /**
     * Only title and message are set. Every other field, including owner and the button texts,
     * keeps DialogConfig's defaults.
     */
    public static MessageDialog buildSimpleMessageDialog(String title, String message) {
        DialogConfig config = new DialogConfig();
        config.title = title;
        config.message = message;
        return buildMessageDialog(config);
    }

    /**
     * A wait dialog has no buttons, so it ends only through dismissByKey or another WaitDialog
     * dismissal.
     */
    public static WaitDialog buildWaitDialog(DialogConfig dlg) {
        WaitDialog dialog = WaitDialog.build();
        dialog.setDialogLifecycleCallback(new KeyedLifecycleCallback<>("loading#"));
        dialog.setMessageContent(dlg.message);
        return dialog;
    }

    /**
     * Synchronized so concurrent first calls create a single instance. The activity reference is
     * replaced on every call, even when the instance already exists.
     */
    public static synchronized DialogUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new DialogUtils();
        }
        activityRef = new WeakReference<>(activity);
        return instance;
    }

    /**
     * Shows on dlg.owner and returns "confirm#" plus the dialog key. KeyedLifecycleCallback
     * computes the same string, so the page, dialogs and callbacks share one key.
     */
    public static String showConfirm(DialogConfig dlg) {
        MessageDialog dialog = buildMessageDialog(dlg);
        dialog.show(dlg.owner);
        return "confirm#" + dialog.dialogKey();
    }

    /**
     * Returns "loading#" plus the dialog key, matching the prefix set in buildWaitDialog.
     */
    public static String showLoading(DialogConfig dlg) {
        WaitDialog dialog = buildWaitDialog(dlg);
        dialog.show(dlg.owner);
        return "loading#" + dialog.dialogKey();
    }


    /**
     * Returns "prompt#" plus the dialog key, matching the prefix set in buildInputDialog.
     */
    public static String showPrompt(DialogConfig dlg) {
        InputDialog dialog = buildInputDialog(dlg);
        dialog.show(dlg.owner);
        return "prompt#" + dialog.dialogKey();
    }

    /**
     * A button is added only for non-null, non-empty text, and then options.buttonListener must be set.
     * toast() sets no button text, so its tips never get one.
     */
    public static String showTip(TipOptions options) {
        PopTip tip = PopTip.build();
        tip.setDialogLifecycleCallback(new KeyedLifecycleCallback<>("tip#"));
        tip.setMessage(options.message);
        // Receives the duration straight from options; toast() defaults it to 2000.
        tip.autoDismiss(options.duration);
        if (options.buttonText != null && !options.buttonText.isEmpty()) {
            tip.setButton(options.buttonText, new OnDialogButtonClickListener<PopTip>() {
                @Override
                public boolean onClick(PopTip dialog, View v) {
                    return options.buttonListener.onClick(dialog, v);
                }
            });
        }
        // A click on the tip body is forwarded only when a listener is set.
        if (options.popTipClickListener != null) {
            tip.setOnPopTipClickListener(new OnDialogButtonClickListener<PopTip>() {
                @Override
                public boolean onClick(PopTip dialog, View v) {
                    return options.popTipClickListener.onClick(dialog, v);
                }
            });
        }
        // Unlike the other show methods, the tip is shown without an owner activity.
        tip.show();
        return "tip#" + tip.dialogKey();
    }

    /**
     * Bridge entry for a one-button alert. It reads title, message, confirmButtonText and
     * autoDismiss with defaults, shows a confirm dialog on the current web view activity, and
     * returns the key it stored the callback under.
     */
    @JavascriptInterface
    @Keep
    public String alert(Object args, ResultCallback callback) {
        JSONObject obj = (JSONObject) args;
        String title = JsonUtils.getString(obj, "title", "提示");
        String message = JsonUtils.getString(obj, "message", "");
        String confirmButtonText = JsonUtils.getString(obj, "confirmButtonText", "确认");
        boolean autoDismiss = JsonUtils.getBoolean(obj, "autoDismiss", true);
        DialogConfig config = new DialogConfig();
        config.owner = MainApplication.getCurrentWebViewActivity();
        config.title = title;
        config.message = message;
        config.okText = confirmButtonText;
        config.okListener = new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View v) {
                // A press reports "confirm" via onProgress. The final onComplete with "dismiss"
                // comes later from onDismiss.
                callback.onProgress(new DialogHandlerResult<>("confirm").toJson());
                // returning true keeps the dialog open
                return !autoDismiss;
            }
        };
        // The callback is stored only after show returns and the key is known.
        String key = showConfirm(config);
        getCallbacks().put(key, callback);
        return key;
    }

    /**
     * Casts the key to String and dismisses on the current web view activity's UI thread. With no
     * such activity, the request is dropped.
     */
    @JavascriptInterface
    @Keep
    public void close(Object key) {
        Activity activity = MainApplication.getCurrentWebViewActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissByKey((String) key);
                }
            });
        }
    }

    /**
     * Like alert but with a cancel button. Both buttons report through onProgress and follow the
     * same autoDismiss rule. With autoDismiss false, the dialog stays until close is called with
     * its key.
     */
    @JavascriptInterface
    @Keep
    public String confirm(Object args, ResultCallback callback) {
        JSONObject obj = (JSONObject) args;
        String title = JsonUtils.getString(obj, "title", "提示");
        String message = JsonUtils.getString(obj, "message", "");
        String confirmButtonText = JsonUtils.getString(obj, "confirmButtonText", "确认");
        String cancelButtonText = JsonUtils.getString(obj, "cancelButtonText", "取消");
        boolean autoDismiss = JsonUtils.getBoolean(obj, "autoDismiss", true);
        DialogConfig config = new DialogConfig();
        config.owner = MainApplication.getCurrentWebViewActivity();
        config.title = title;
        config.message = message;
        config.okText = confirmButtonText;
        config.cancelText = cancelButtonText;
        config.hasCancel = true;
        config.okListener = new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View v) {
                callback.onProgress(new DialogHandlerResult<>("confirm").toJson());
                return !autoDismiss;
            }
        };
        config.cancelListener = new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog dialog, View v) {
                callback.onProgress(new DialogHandlerResult<>("cancel").toJson());
                return !autoDismiss;
            }
        };
        String key = showConfirm(config);
        getCallbacks().put(key, callback);
        return key;
    }

    /**
     * Shows a wait dialog with no buttons; the page ends it by passing the returned key to close.
     */
    @JavascriptInterface
    @Keep
    public String loading(Object args, ResultCallback callback) {
        JSONObject obj = (JSONObject) args;
        String message = JsonUtils.getString(obj, "message", "");
        DialogConfig config = new DialogConfig();
        config.owner = MainApplication.getCurrentWebViewActivity();
        config.message = message;
        String key = showLoading(config);
        getCallbacks().put(key, callback);
        return key;
    }

    @JavascriptInterface
    @Keep
    public String prompt(Object args, ResultCallback callback) {
        JSONObject obj = (JSONObject) args;
        String title = JsonUtils.getString(obj, "title", "提示");
        String message = JsonUtils.getString(obj, "message", "");
        String confirmButtonText = JsonUtils.getString(obj, "confirmButtonText", "确认");
        String cancelButtonText = JsonUtils.getString(obj, "cancelButtonText", "取消");
        String inputContent = JsonUtils.getString(obj, "inputContent", "");
        String placeholder = JsonUtils.getString(obj, "placeholder", "");
        // cancelable does not set dialog cancelability here. It becomes hasCancel, which decides
        // whether a cancel button is shown.
        boolean cancelable = JsonUtils.getBoolean(obj, "cancelable", true);
        boolean autoDismiss = JsonUtils.getBoolean(obj, "autoDismiss", true);
        DialogConfig config = new DialogConfig();
        config.owner = MainApplication.getCurrentWebViewActivity();
        config.title = title;
        config.message = message;
        config.okText = confirmButtonText;
        config.cancelText = cancelButtonText;
        config.inputText = inputContent;
        config.placeholder = placeholder;
        config.hasCancel = cancelable;
        config.okInputListener = new OnInputDialogButtonClickListener<InputDialog>() {
            @Override
            public boolean onClick(InputDialog dialog, View v, String inputStr) {
                // Both buttons send the current input under "value", so a cancel still reports
                // what was typed.
                DialogHandlerResult<Map<String, String>> result = new DialogHandlerResult<>("confirm");
                Map<String, String> data = new HashMap<>();
                data.put("value", inputStr);
                result.data = data;
                callback.onProgress(result.toJson());
                return !autoDismiss;
            }
        };
        config.cancelInputListener = new OnInputDialogButtonClickListener<InputDialog>() {
            @Override
            public boolean onClick(InputDialog dialog, View v, String inputStr) {
                DialogHandlerResult<Map<String, String>> result = new DialogHandlerResult<>("cancel");
                Map<String, String> data = new HashMap<>();
                data.put("value", inputStr);
                result.data = data;
                callback.onProgress(result.toJson());
                return !autoDismiss;
            }
        };
        String key = showPrompt(config);
        getCallbacks().put(key, callback);
        return key;
    }

    @JavascriptInterface
    @Keep
    public String toast(Object args, ResultCallback callback) {
        JSONObject obj = (JSONObject) args;
        String message = JsonUtils.getString(obj, "message", "");
        int duration = JsonUtils.getInt(obj, "duration", 2000);

        TipOptions options = new TipOptions();
        options.context = MainApplication.getCurrentWebViewActivity();
        options.message = message;
        options.duration = duration;
        String key = showTip(options);
        getCallbacks().put(key, callback);
        return key;
    }


    /**
     * Registers the dialog under its prefix plus dialog key while shown and
     * reports show/dismiss events to the callback stored under the same key.
     */
    public static class KeyedLifecycleCallback<T extends BaseDialog> extends DialogLifecycleCallback<T> {
        /**
         * Prepended to dialogKey() to rebuild the key the show method returned.
         */
        public final String prefix;
        /**
         * Optional inner callback, invoked first on show and on dismiss when set.
         */
        public DialogLifecycleCallback<T> delegate;

        public KeyedLifecycleCallback(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Removes the dialog from dialogs. When a callback is stored, it is completed with
         * "dismiss" and removed, so each callback completes at most once from here.
         */
        @Override
        public void onDismiss(T dialog) {
            if (delegate != null) {
                delegate.onDismiss(dialog);
            }
            String fullKey = prefix + dialog.dialogKey();
            getDialogs().remove(fullKey);
            if (getCallbacks().containsKey(fullKey)) {
                ResultCallback callback = getCallbacks().get(fullKey);
                if (callback != null) {
                    DialogHandlerResult<String> result = new DialogHandlerResult<>("dismiss");
                    callback.onComplete(result.toJson());
                    getCallbacks().remove(fullKey);
                }
            }
        }

        /**
         * Registers the dialog so dismissByKey can find it. "show" is sent only if the callback is
         * already stored under the key.
         */
        @Override
        public void onShow(T dialog) {
            if (delegate != null) {
                delegate.onShow(dialog);
            }
            String fullKey = prefix + dialog.dialogKey();
            getDialogs().put(fullKey, dialog);
            if (getCallbacks().containsKey(fullKey)) {
                ResultCallback callback = getCallbacks().get(fullKey);
                if (callback != null) {
                    callback.onProgress(new DialogHandlerResult<>("show").toJson());
                }
            }
        }
    }
}
