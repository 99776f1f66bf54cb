/*
 * Shows a centred confirmation prompt with a message, built on the cancel-order layout. Callers
 * can chain setters to change the title, the confirm label and the message alignment.
 * showDialog(boolean) decides whether the cancel button is visible. A confirm reports 1 to the
 * callback, and cancel only closes the prompt.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class Sure2DeleteDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private String title;
    private TextView tv_notice_text;
    private TextView tv_dialog_title;
    private TextView tv_cancel;
    private TextView tv_sure;

    /**
     * The view fields are assigned in initDialog, so they must be set by the time super(context)
     * returns. They have no field initializers, so Java does not reset them afterwards.
     */
    public Sure2DeleteDialog(Context context, String title, DialogCallback callback) {
        super(context);
        this.title = title;
        this.callback = callback;
        tv_notice_text.setText(title);
    }

    /**
     * Passing false uses GONE rather than INVISIBLE, so the layout drops the cancel button's space
     * and leaves only the confirm button.
     */
    public void showDialog(boolean isShowCancelBtn) {
        tv_cancel.setVisibility(isShowCancelBtn ? View.VISIBLE : View.GONE);
        super.showDialog();
    }

    /**
     * Each setter returns this, so calls can be chained before showDialog, as in
     * setTitleText(a).setRightText(b).showDialog(true).
     */
    public Sure2DeleteDialog setRightText(String rightText) {
        tv_sure.setText(rightText);
        return this;
    }

    public Sure2DeleteDialog setTitleText(String titleText) {
        tv_dialog_title.setText(titleText);
        return this;
    }

    public Sure2DeleteDialog setContentGravity(int contentGravity) {
        tv_notice_text.setGravity(contentGravity);
        return this;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        tv_notice_text = (TextView) view.findViewById(R.id.tv_notice_text);
        tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);

    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        // Cancel has no case here, so it closes the prompt without calling the callback.
        switch (v.getId()) {
            case R.id.tv_sure:
                if (callback != null) {
                    callback.onCallBack(1);
                }
                break;
        }
    }
}
