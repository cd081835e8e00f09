/*
 * Mutable set of public fields with defaults: 确定 and 取消 as button texts, no cancel button, not
 * cancelable, and a message that is not HTML. The message-dialog listeners and the input-dialog
 * listeners are separate pairs, so the pair that matches the kind of dialog being built is the one
 * to set.
 */
package dialogsupport;

import android.app.Activity;

import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;

/**
 * What DialogUtils builds a MessageDialog / InputDialog / WaitDialog from.
 */
public class DialogConfig {
    public Activity owner;
    public String title;
    public String message;
    public String okText = "确定";
    public String cancelText = "取消";
    public String inputText;
    public String placeholder;
    public boolean hasCancel = false;
    public boolean cancelable = false;
    public boolean htmlMessage = false;
    public OnDialogButtonClickListener<MessageDialog> okListener;
    public OnDialogButtonClickListener<MessageDialog> cancelListener;
    public OnInputDialogButtonClickListener<InputDialog> okInputListener;
    public OnInputDialogButtonClickListener<InputDialog> cancelInputListener;
}
