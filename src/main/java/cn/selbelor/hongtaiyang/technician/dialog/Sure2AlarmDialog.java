/*
 * Shows a centred confirm/cancel prompt. Confirming reports 1 to the optional callback. Cancelling
 * only closes the prompt. A separate link opens the terms page and leaves the prompt on screen.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class Sure2AlarmDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public Sure2AlarmDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_sure_2_alarm, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);

        view.findViewById(R.id.tv_use_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The protocol screen is opened with flag 7 so it knows which text to show. The
                // prompt is not dismissed, so it is still there when the user comes back.
                context.startActivity(new Intent(context, RegistProtocolActivity.class).putExtra("flag", 7));
            }
        });
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);

    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the switch, so both buttons close it. Only tv_sure reaches
        // the callback, and only when a callback was supplied.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_sure:
                if (callback != null) {
                    callback.onCallBack(1);
                }
                break;
        }
    }
}
