/*
 * Wraps a Dialog that each subclass builds in initDialog, which the constructor calls. It adds
 * guarded show and dismiss, a separate ProgressDialog for loading messages, and factories for
 * SimpleDialog-styled dialogs with a given gravity and window animation. The factories differ only
 * in width, height and whether the background is dimmed.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import cn.selbelor.hongtaiyang.technician.R;

public abstract class BaseDialog {

    /**
     * Set once by the constructor from initDialog; showDialog and dismissDialog tolerate null.
     */
    public Dialog dialog;
    public Context context;
    /**
     * Null when no loading dialog is live. After a back-cancel it still holds the cancelled
     * dialog, which showLoading then replaces.
     */
    private ProgressDialog loading = null;

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The context is stored before initDialog runs so implementations can use it. Subclass field
     * initializers have not run yet at that point, because the superclass constructor executes
     * first.
     */
    public BaseDialog(Context context) {
        this.context = context;
        dialog = initDialog(context);
    }

    public abstract Dialog initDialog(Context context);

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示加载
     */
    public void showLoading(CharSequence message) {
        // The loading dialog is built when none is showing, e.g. after the user cancelled it with
        // back; while one shows, a different message on a later call is ignored.
        if (loading == null || !loading.isShowing()) {
            loading = new ProgressDialog(context);
            loading.setCanceledOnTouchOutside(false);
            loading.setMessage(message);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    /**
     * 隐藏加载
     */
    public void dismissLoading() {
        // Clearing the reference makes the next showLoading build a new dialog with its own
        // message.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }


    /**
     * Builds a content-sized dialog. The window attributes are changed in place and written back
     * with setAttributes so gravity and size take effect; aniId is a window animation style.
     */
    public Dialog initWrapDialog(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }

    /**
     * Like initWrapDialog, but dimAmount 0 leaves the screen behind undarkened.
     */
    public Dialog initWrapDialogAlpha(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }


    /**
     * Same attributes as initWrapDialogAlpha: content-sized and not dimmed.
     */
    public Dialog initWrapDialog3(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }


    /**
     * Content width with full window height; dimming is left as the style sets it.
     */
    public Dialog initWrapDialog2(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }


    /**
     * Full width and content height; with Gravity.BOTTOM, for example, this gives a panel spanning
     * the screen's bottom.
     */
    public Dialog initMatchDialog(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }

    /**
     * initMatchDialog with dimAmount 0, so nothing behind is darkened.
     */
    public Dialog initMatchDialogAlpha(View dialogView, Context ctx, int gravity, int aniId) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(aniId);
        return dialog;
    }
}
