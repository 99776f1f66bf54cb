/*
 * Bottom sheet for choosing a photo source, reported through DialogCallback as 0 for tv_capture
 * and 1 for tv_album. initDialog routes all three views to onClick and builds a bottom-anchored
 * dialog through BaseDialog's initMatchDialog.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class SelectPhotoDialog extends BaseDialog implements View.OnClickListener{
    private DialogCallback callback;

    public SelectPhotoDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_photo_way, null);
        view.findViewById(R.id.tv_capture).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. tv_cancel has no case below, so it only closes the
        // dialog.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_capture:
                // A null callback is allowed; the choice is then dropped.
                if (callback != null) {
                    callback.onCallBack(0);
                }
                break;
            case R.id.tv_album:
                if (callback != null) {
                    callback.onCallBack(1);
                }
        }
    }
}
