/*
 * Centered dialog that shows a message from the caller with a single confirm button; confirming
 * dismisses it and calls back with 1.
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

public class PermissonNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;

    public PermissonNoticeDialog(Context context, String text, DialogCallback callback){
        super(context);
        this.callback=callback;
        // tv_notice_text is assigned only in initDialog, so the base constructor must have built
        // the view before this line runs.
        tv_notice_text.setText(text);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_permission_notice, null);
        tv_notice_text = (TextView) view.findViewById(R.id.tv_notice_text);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View view) {
        // Dismiss runs before the callback, so the dialog is already closed when the callback
        // reacts.
        dismissDialog();
        switch (view.getId()){
            case R.id.tv_sure:
                if (callback!=null) callback.onCallBack(1);
                break;
        }
    }
}
