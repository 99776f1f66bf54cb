/*
 * Shows a centered, cancelable consent dialog whose text welcomes the user and links to the user
 * agreement and the privacy agreement. onCreate sizes the window, then joins seven separately
 * styled segments into one TextView, and the two agreement segments open RegistProtocolActivity
 * with flag 1 or 2. Declining finishes the host Activity and ends the process. Confirming notifies
 * the optional DialogViewListener, writes "1" under the key "notice_protocol" in the private
 * preferences file of the same name, and closes the dialog.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;

public class RuleDialog extends Dialog {

    /**
     * Kept as an Activity rather than a plain Context because the decline handler calls finish()
     * on it, and the link spans start activities from it.
     */
    private Activity mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnSure;
    /**
     * Optional; when it is null, confirming still saves the preference and closes the dialog.
     */
    private DialogViewListener listener;
    private TextView tvCancle;

    /**
     * The listener is read only when the confirm button is clicked, so setting it after the dialog
     * is shown still takes effect.
     */
    public void setDialogViewListener(DialogViewListener listener) {
        this.listener = listener;
    }

    public RuleDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent, so its root layout size is not applied; the
        // window size is set explicitly below instead.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_rule, null));

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);

        //软键盘弹出时调整窗口大小
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 去除Content默认Padding
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        //点击外部是否可以取消
        setCanceledOnTouchOutside(true);

        // 设置可取消
        setCancelable(true);

        // 设置Window参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // Width is the display width in pixels. For example, a 1080-pixel-wide display gives
        // lp.width = (int) (1080 * 0.85) = 918.
        int width = defaultDisplay.getWidth();
        lp.width = (int) (width * 0.85); // 设置Dialog宽度为屏幕的0.85
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 设置高度自适应
        // The changed attributes take effect only once they are written back to the window.
        dialogWindow.setAttributes(lp);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnSure = (Button) findViewById(R.id.btn_sure);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);

        // Each segment is its own SpannableString so it can carry its own spans before all
        // segments are appended into one builder.
        SpannableString spanString = new SpannableString("欢迎使用" + mContext.getString(R.string.app_name) + "App" + "\n\n");
        //设置颜色
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spanString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString spString = new SpannableString("为加强使用规范和个人信息的保护，请你务必谨慎阅读和理解" +
                "“用户协议”和“隐私协议”等条款，包括绑定条款、共享信息、和未成年人保护等信息，以向你说明我们在收集，使用和保存你的" +
                "信息时的处理规则，\n\n");
        spString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //请你仔细阅读并确认
        SpannableString spString2 = new SpannableString("请你仔细阅读并确认");
        spString2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //《用户协议》
        SpannableString spString3 = new SpannableString("《用户协议》");
        // This span receives taps only because LinkMovementMethod is installed on tvContent
        // further down.
        ClickableSpan clickableSpan = new ClickableSpan() {
            /**
             * 点击事件
             * @param widget
             */
            @Override
            public void onClick(View widget) {
                // Passes flag 1 for the user agreement and agree=false; the privacy span passes
                // flag 2 with the same agree value.
                mContext.startActivity(new Intent(mContext, RegistProtocolActivity.class).putExtra("flag", 1).putExtra("agree", false));
            }
        };
        spString3.setSpan(clickableSpan, 0, spString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString3.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, spString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //和
        SpannableString spString4 = new SpannableString("和");
        spString4.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spString4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //《隐私协议》
        SpannableString spString5 = new SpannableString("《隐私协议》");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, RegistProtocolActivity.class).putExtra("flag", 2).putExtra("agree", false));
            }
        };
        // The end index comes from spString3, which has the same six-character length as
        // spString5, so the span covers the whole privacy text.
        spString5.setSpan(clickableSpan2, 0, spString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString5.setSpan(new ForegroundColorSpan(Color.parseColor("#01A862")), 0, spString5.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



        SpannableString spString6 = new SpannableString("（特别是加粗和下划线标注的内容），我们将严格按照政策内容使用和保护你的个恩信息，为你提供更好的服务。");
        spString6.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spString6.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableStringBuilder text = new SpannableStringBuilder();
        //设置textView内容
        text.append(spanString).append(spString).append(spString2).append(spString3).append(spString4).append(spString5).append(spString6);
        tvContent.setText(text);

        // Without this movement method, the ClickableSpans in the text would not react to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());


        // Declining finishes the host Activity and then calls System.exit(0), which ends the
        // process.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                System.exit(0);
                cancel();
            }
        });

        // Confirming notifies the listener first, then persists the consent, then closes the
        // dialog.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSureClick();
                }

                // Uses the application's preferences instead of the Activity's, under the file and
                // key "notice_protocol". apply() writes asynchronously, so the value is visible in
                // memory right away.
                SharedPreferences notice_protocol = MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = notice_protocol.edit();
                edit.putString("notice_protocol","1");
                edit.apply();
                cancel();
            }
        });

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Fired once the confirm button is tapped, before the consent flag is written.
     */
    public interface DialogViewListener {
        void onSureClick();
    }


}
