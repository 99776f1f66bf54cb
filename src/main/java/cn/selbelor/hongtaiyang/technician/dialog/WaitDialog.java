package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;

/**
 * Shows a modal progress dialog with an optional message. The message is stored by setText and
 * written into the layout each time show() runs.
 */
public class WaitDialog extends Dialog {

    View contentView;
    private String text;

    /**
     * Only this constructor removes the title bar and blocks closing by an outside touch. The
     * other two constructors keep the theme's defaults.
     */
    public WaitDialog(Context context) {
        super(context, R.style.DialogTheme);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void show() {
        // Dialog runs onCreate during the first show(), so contentView is only inflated after
        // super.show(). That is why the text is applied here and not in setText. Calling setText
        // while the dialog is open changes nothing until the next show(). An empty text keeps the
        // layout's own message.
        super.show();
        if (contentView != null) {
            TextView tv_text = (TextView) contentView.findViewById(R.id.tv_text);
            if (tv_text != null && !TextUtils.isEmpty(text)) {
                tv_text.setText(text);
            }
        }
    }

    protected WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(getContext(), R.layout.wait_dialog, null);

        setContentView(contentView);
    }
}
