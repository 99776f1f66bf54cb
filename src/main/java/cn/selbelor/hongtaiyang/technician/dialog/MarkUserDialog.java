/*
 * Centered dialog for entering a note about a user. Confirm dismisses it and passes code 1 with
 * the trimmed text; cancel only dismisses it.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

public class MarkUserDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private EditText et_fill_mark;

    public MarkUserDialog(Context context, DialogCallback callback){
        super(context);
        this.callback=callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_mark_user, null);
        et_fill_mark = (EditText) view.findViewById(R.id.et_fill_mark);
        view.findViewById(R.id.tv_green_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the switch closes the dialog whichever button is tapped.
        dismissDialog();
        switch (view.getId()){
            case R.id.tv_green_btn:
                // The text is trimmed, so input made only of spaces arrives as an empty string,
                // and empty input is passed on without being blocked.
                if (callback!=null) callback.onCallBack(1,et_fill_mark.getText().toString().trim());
                break;
        }
    }
}
