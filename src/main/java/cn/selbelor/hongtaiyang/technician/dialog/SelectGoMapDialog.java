/*
 * Bottom sheet for picking one of two map apps for navigation, reported as 0 for tv_baidu and 1
 * for tv_amap. showDialog first checks that at least one of the two app packages is installed and
 * shows a toast instead of the dialog when neither is.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

public class SelectGoMapDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public SelectGoMapDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * The dialog appears when either package exists, and both options are still offered. The
     * callback receiver therefore has to cope with a choice whose app is not installed.
     */
    @Override
    public void showDialog() {
        if (AtyUtils.checkMapAppsIsExist(context, "com.baidu.BaiduMap")
                || AtyUtils.checkMapAppsIsExist(context, "com.autonavi.minimap")) {
            super.showDialog();
        } else {
            // The toast says that no map app is installed on the phone.
            MyUtils.showToast(context, "手机未安装地图APP");
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_go_map, null);
        view.findViewById(R.id.tv_baidu).setOnClickListener(this);
        view.findViewById(R.id.tv_amap).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. tv_cancel has no case below, so it only closes the
        // dialog.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_baidu:
                if (callback != null) {
                    callback.onCallBack(0);
                }
                break;
            case R.id.tv_amap:
                if (callback != null) {
                    callback.onCallBack(1);
                }
        }
    }
}
