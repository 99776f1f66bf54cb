/*
 * Hosts a web-based customer-service chat. initData loads the chat page into a MyWebView, and
 * initViews registers a soft-keyboard listener that resizes the container around it. When the
 * keyboard opens, the container shrinks so the page stays above the keyboard. When the keyboard
 * closes, the container fills its parent again.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.utils.SoftKeyBoardListener;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.webview.MyWebView;

import com.gyf.immersionbar.ImmersionBar;

public class CustomerServiceActivity extends BaseActivity {


    private MyWebView webView;
    private FrameLayout container;

    /**
     * Static entry point; it needs only a Context and adds no extras.
     */
    public static void enterThis(Context context) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_customer_service);
        setTitlePadding();
        setTitleText("送健康客服");
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webView);
        container = findViewById(R.id.container);

        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {//键盘弹出
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                //整个屏幕高度 - 状态栏 - 标题 - 键盘高度
                layoutParams.height = WUtils.getScreenHeightPx() - ImmersionBar.getStatusBarHeight(mActivity) - WUtils.dp2px(80) - height;
                container.setLayoutParams(layoutParams);
            }

            @Override
            public void keyBoardHide(int height) {//键盘收起
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Restores full size so the web view regains the space the keyboard had taken.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void initData() {
        webView.loadUrl("https://chatbot.aliyuncs.com/intl/index.htm?locale=zh-CN&from=YOUR_CHATBOT_ID");
    }
}
