package dialogsupport;

import android.content.Context;

import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

/**
 * What DialogUtils.showTip builds a PopTip from.
 */
public class TipOptions {
    public Context context;
    public String message;
    public int duration = 2000;
    public String buttonText;
    public OnDialogButtonClickListener<PopTip> buttonListener;
    public OnDialogButtonClickListener<PopTip> popTipClickListener;
}
