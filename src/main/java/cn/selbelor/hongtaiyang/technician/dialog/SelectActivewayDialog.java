/*
 * Bottom sheet that offers the camera or the album and reports the choice through DialogCallback:
 * 0 for ll_2_camera, 1 for tv_2_album. initDialog wires all three views to this click handler and
 * lets BaseDialog's initMatchDialog build the bottom-anchored dialog with the input-method
 * animation.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class SelectActivewayDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;

    public SelectActivewayDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_active_media, null);
        view.findViewById(R.id.ll_2_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_2_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. tv_cancel has no case below, so it only closes the
        // dialog.
        dismissDialog();
        switch (v.getId()) {
            case R.id.ll_2_camera:
                // A null callback is allowed; the selection is then simply dropped.
                if (null != callback) {
                    callback.onCallBack(0);
                }
                break;
            case R.id.tv_2_album:
                if (null != callback) {
                    callback.onCallBack(1);
                }
                break;
        }
    }
}
