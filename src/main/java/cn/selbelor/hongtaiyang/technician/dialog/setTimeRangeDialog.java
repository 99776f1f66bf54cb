/*
 * Asks for a start hour and an end hour and hands both to the callback once they pass validation.
 * Text watchers clamp each field while typing, so a value above 24 is replaced with 24. On
 * confirm, onClick checks that both fields are filled, that they differ and that neither is above
 * 24. Any failure shows a toast and keeps the dialog open. Only valid input closes it and calls
 * onCallBack(1, start, end).
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

public class setTimeRangeDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView et_start_time;
    private TextView et_end_time;
    private TextView tv_sure;

    public setTimeRangeDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
        // The fields are assigned in initDialog, which must have run during super(context), or
        // adding the watchers would fail. Without field initializers, Java keeps those values
        // after the super call.
        et_start_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Typing "30" sets the text to "24". That fires this watcher again with 24,
                    // which is not above 24, so the loop stops after one pass.
                    if(Integer.parseInt(s.toString()) > 24 ) {
                        et_start_time.setText(String.valueOf(24));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        et_end_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if(Integer.parseInt(s.toString()) > 24 ) {
                        et_end_time.setText(String.valueOf(24));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_time_range, null);

        et_start_time = (TextView) view.findViewById(R.id.et_start_time);
        et_end_time = (TextView) view.findViewById(R.id.et_end_time);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);

    }

    @Override
    public void onClick(View v) {
        // Cancel simply closes the dialog, while confirm closes it only after every check passes.
        switch (v.getId()) {
            case R.id.tv_sure:
                String start_time = et_start_time.getText().toString().trim() ;
                String end_time = et_end_time.getText().toString().trim();
                if (TextUtils.isEmpty(start_time)) {
                    MyUtils.showToast(context, "请输入开始时间", Gravity.CENTER);
                    return;
                }
                if(TextUtils.isEmpty(end_time)) {
                    MyUtils.showToast(context, "请输入结束时间", Gravity.CENTER);
                    return;
                }
                int start = Integer.parseInt(start_time);
                int end = Integer.parseInt(end_time);
                // The checks run in order: missing start, missing end, equal hours, then any hour
                // above 24. Only the first failure is shown. A start later than the end is not
                // rejected, so 22 and 6 pass.
                if (start == end) {
                    MyUtils.showToast(context, "起止时间不能相等", Gravity.CENTER);
                    return;
                }
                if (start > 24 || end > 24) {
                    MyUtils.showToast(context, "时间不能大于24时", Gravity.CENTER);
                    return;
                }
                // The dialog is closed before the callback, so the caller sees it gone when it
                // receives 1 with the two hours.
                dismissDialog();
                if (callback != null) {
                    callback.onCallBack(1,start,end);
                }
                break;
            case R.id.tv_cancel:
                dismissDialog();
                break;
        }
    }
}
