/*
 * Centered notice dialog saying the user's shop is disabled, with the shop name shown in blue.
 * Tapping the text dismisses it and calls back with 1; the close icon only dismisses it.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class JustNoticeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;

    public JustNoticeDialog(Context context, String shopName, DialogCallback callback){
        super(context);
        this.callback=callback;
        // tv_notice_text is assigned only in initDialog, so this line needs initDialog to have run
        // inside super(context).
        tv_notice_text.setText(Html.fromHtml("所属门店已被禁用，请联系平台进行解绑,"+"<font color='#2C9DDB'>"+shopName+"</font>"));
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_just_notice, null);
        tv_notice_text = (TextView) view.findViewById(R.id.tv_notice_text);
        tv_notice_text.setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View view) {

        dismissDialog();
        // Only the text tap triggers the callback; an iv_cancel tap just ends after the dismiss.
        switch (view.getId()){
            case R.id.tv_notice_text:
                if (callback!=null) callback.onCallBack(1);
                break;
        }
    }
}
