/*
 * Shows a bitmap full-size in a centred dialog that closes on a tap. A long press asks the hosting
 * DownloadAppActivity to save the code image.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.mine.DownloadAppActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;

import com.bumptech.glide.Glide;

public class ShowImageDialog extends BaseDialog implements View.OnClickListener, View.OnLongClickListener {

    public ShowImageDialog(Context context, Bitmap bitmap) {
        super(context);
        // iv_image is only assigned in initDialog, so it must already be set when this line runs.
        // It has no field initializer, so the value set during super(context) is not overwritten.
        Glide.with(context).load(bitmap)
                .into(iv_image);
    }
    private ImageView iv_image;
    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_show_image, null);
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_image.setOnLongClickListener(this);
        iv_image.setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);

    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        switch (v.getId()) {
        }
    }

    /**
     * The context must be a DownloadAppActivity, or the cast throws. Returning false leaves the
     * press unconsumed, so the tap handler can still run when the finger lifts and close the
     * dialog.
     */
    @Override
    public boolean onLongClick(View v) {
        ((DownloadAppActivity)context).saveBCode();
        return false;
    }
}
