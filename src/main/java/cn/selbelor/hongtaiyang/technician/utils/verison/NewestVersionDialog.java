/*
 * Shows a dialog with the current version number and release notes; its one button dismisses it.
 * The callback is looked up at dismissal time, so it can be attached after construction with
 * setCallBack.
 */
package cn.selbelor.hongtaiyang.technician.utils.verison;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

/**
 * 已是最新版本；对话框关闭时（无论怎样关闭）回调1
 */
public class NewestVersionDialog extends BaseDialog {

    /**
     * The view fields have no initializer on purpose: an initializer would run after super() and
     * wipe out the views that initDialog assigned while super was still running.
     */
    private DialogCallback callback;
    private TextView tv_version_name;
    private TextView tv_version_content;

    public NewestVersionDialog(Activity activity, String verNum, String url, boolean force, String content) {
        super(activity);
        // The text views exist here only because initDialog assigned them while the super
        // constructor was running.
        tv_version_name.setText("当前已是最新版本 V" + verNum);
        tv_version_content.setText(content);
        // The callback field is read when the dialog closes, not now, so a callback set after
        // construction still receives the call.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onCallBack(1);
            }
        });
    }

    /**
     * Returns this for chaining, e.g. new NewestVersionDialog(...).setCallBack(cb).show().
     */
    public NewestVersionDialog setCallBack(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_newest_version, null);
        tv_version_name = (TextView) view.findViewById(R.id.tv_version_name);
        tv_version_content = (TextView) view.findViewById(R.id.tv_version_content);
        // The only button only dismisses, and that dismissal also fires the listener set in the
        // constructor.
        view.findViewById(R.id.tv_sure).setOnClickListener(v -> dismissDialog());
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }
}
