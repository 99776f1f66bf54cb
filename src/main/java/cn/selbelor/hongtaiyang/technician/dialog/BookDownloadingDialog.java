/*
 * Shows a centered, wrap-sized dialog holding a circular progress bar that callers drive through
 * setProgress.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;

import com.dinuscxj.progressbar.CircleProgressBar;

public class BookDownloadingDialog extends BaseDialog {

    private CircleProgressBar custom_progress;

    public BookDownloadingDialog(Context context){
        super(context);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        custom_progress = (CircleProgressBar) view.findViewById(R.id.custom_progress);
        return initWrapDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    /**
     * Passes the value straight to the bar; the field is set only in initDialog, so the dialog
     * view must be built before this is called.
     */
    public void setProgress(int progress){
        custom_progress.setProgress(progress);
    }


}
