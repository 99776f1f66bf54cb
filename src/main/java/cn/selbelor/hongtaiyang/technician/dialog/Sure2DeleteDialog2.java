/*
 * Works like the plain confirmation prompt, with two differences: the dialog cannot be cancelled,
 * and the callback also hears about cancel. Confirm reports 1 and cancel reports 0, so the caller
 * learns of every closing that goes through a button. The setters chain by returning this.
 * showDialog(boolean) chooses whether the cancel button is shown.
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

public class Sure2DeleteDialog2 extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private String title;
    private TextView tv_notice_text;
    private TextView tv_dialog_title;
    private TextView tv_cancel;
    private TextView tv_sure;

    public Sure2DeleteDialog2(Context context, String title, DialogCallback callback) {
        super(context);
        this.title = title;
        this.callback = callback;
        tv_notice_text.setText(title);
    }

    /**
     * setCancelable(false) is applied after showing, so the back key and a touch outside the
     * dialog cannot close it. If isShowCancelBtn is false, tv_sure is the only way to close the
     * dialog.
     */
    public void showDialog(boolean isShowCancelBtn) {
        tv_cancel.setVisibility(isShowCancelBtn ? View.VISIBLE : View.GONE);
        super.showDialog();
        dialog.setCancelable(false);
    }

    public Sure2DeleteDialog2 setRightText(String rightText) {
        tv_sure.setText(rightText);
        return this;
    }

    public Sure2DeleteDialog2 setTitleText(String titleText) {
        tv_dialog_title.setText(titleText);
        return this;
    }
    public Sure2DeleteDialog2 setContentGravity(int contentGravity) {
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
        // Both buttons close the dialog before reporting. A null callback is skipped, so the
        // dialog still closes without telling anyone.
        switch (v.getId()) {
            case R.id.tv_sure:
                if (callback != null) {
                    callback.onCallBack(1);
                }
                break;
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onCallBack(0);
                }
                break;
        }
    }
}
