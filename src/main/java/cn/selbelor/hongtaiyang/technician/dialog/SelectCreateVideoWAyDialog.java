/*
 * Bottom sheet for choosing how to get a video, reported through DialogCallback as 0 for the album
 * and 1 for the camera. That order is the reverse of SelectActivewayDialog and SelectPhotoDialog,
 * so receivers must not share a mapping. All three views route to onClick.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class SelectCreateVideoWAyDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;

    public SelectCreateVideoWAyDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_create_video_way, null);
        view.findViewById(R.id.tv_select_from_album).setOnClickListener(this);
        view.findViewById(R.id.tv_select_from_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. tv_cancel has no case below, so it only closes the
        // dialog.
        dismissDialog();
        switch (v.getId()) {
            //从相册选视频
            case R.id.tv_select_from_album:
                if (callback != null) {
                    callback.onCallBack(0);
                }
                break;
            // This is the last case, so the missing break has no effect.
            case R.id.tv_select_from_camera:
                if (callback != null) {
                    callback.onCallBack(1);
                }
        }
    }
}
