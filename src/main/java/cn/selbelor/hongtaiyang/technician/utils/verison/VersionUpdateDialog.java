/*
 * Shows the release notes with an update button, and a cancel button unless the update is forced.
 * Any click on update opens the download URL in another app through ACTION_VIEW. In forced mode
 * neither the buttons nor the back key close the dialog.
 */
package cn.selbelor.hongtaiyang.technician.utils.verison;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;

/**
 * 发现新版本："更新"用浏览器打开下载地址；强制更新时没有取消，也不能关闭
 */
public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * url and force are assigned after super() returns, so they are null and false while
     * initDialog runs. The view fields have no initializer so the views set during super()
     * survive.
     */
    private String url;
    private boolean force;
    private TextView tv_version_content;
    private TextView tv_cancel;

    public VersionUpdateDialog(Activity activity, String content, String url, boolean force) {
        super(activity);
        this.url = url;
        this.force = force;
        tv_version_content.setText(content);
        // With force set, the cancel button is removed from the layout, leaving only update.
        tv_cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        // Not cancelable, so the back key cannot close a forced dialog either.
        dialog.setCancelable(!force);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_version_update, null);
        tv_version_content = (TextView) view.findViewById(R.id.tv_version_content);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        view.findViewById(R.id.tv_update).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            // Uri.parse takes the URL exactly as the server gave it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Without force, both buttons close the dialog, update after starting the viewer. With
        // force, the dialog stays open, so the user can tap update again after coming back.
        if (!force) {
            dismissDialog();
        }
    }
}
