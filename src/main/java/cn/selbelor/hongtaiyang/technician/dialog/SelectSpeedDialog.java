/*
 * Builds a pop-up with five speed options that appears near a screen point and reports the chosen
 * option to a DialogCallback as an index. The constructor stores the callback, and initDialog
 * wires each option to onClick. Callers place and open it with showDialog(x, y). onClick closes
 * the pop-up before reporting the choice.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

public class SelectSpeedDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public SelectSpeedDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Positions the window and then shows it. Because the gravity set in initDialog is TOP|LEFT, x
     * and y are offsets from the top-left corner. y is raised by 175dp, converted with dip2px, so
     * the pop-up sits above the point. For example, at 2 pixels per dp, y=600 puts the top at
     * 600-350=250.
     */
    public void showDialog(int x, int y) {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = y - MyUtils.dip2px(context, 175.0F);
        layoutParams.x = x;
        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_speed, null);
        view.findViewById(R.id.tv_speed_1).setOnClickListener(this);
        view.findViewById(R.id.tv_speed_2).setOnClickListener(this);
        view.findViewById(R.id.tv_speed_3).setOnClickListener(this);
        view.findViewById(R.id.tv_speed_4).setOnClickListener(this);
        view.findViewById(R.id.tv_speed_5).setOnClickListener(this);
        return initWrapDialogAlpha(view, context, Gravity.TOP | Gravity.LEFT, android.R.style.Animation_InputMethod);

    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        // Each option maps to its position, starting at zero: tv_speed_1 gives 0 and tv_speed_5
        // gives 4. Any other view only closes the dialog.
        switch (v.getId()) {
            case R.id.tv_speed_1:
                callback.onCallBack(0);
                break;
            case R.id.tv_speed_2:
                callback.onCallBack(1);
                break;
            case R.id.tv_speed_3:
                callback.onCallBack(2);
                break;
            case R.id.tv_speed_4:
                callback.onCallBack(3);
                break;
            case R.id.tv_speed_5:
                callback.onCallBack(4);
                break;
        }
    }
}
