/*
 * Shows a web page from the url intent extra inside an AgentWeb view, under a custom title bar
 * whose text follows the page title. onCreateThisActivity inflates that title bar, wires its
 * cancel button to finish the screen, and calls loadWeb, which places the title bar and then the
 * web view in ll_content. The layout's back button and the hardware back key both step back
 * through the web history first. They leave the screen only when no earlier page exists. onDestroy
 * clears the web cache and ends AgentWeb's lifecycle.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class SyWebActivity2 extends BaseActivity {

    private String url;
    LinearLayout ll_content;
    private View titleView;

    private AgentWeb mAgentWeb;

    // 直接通过 WebChromeClient 的 onreceivedTitle 方法获取
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
    };
    /**
     * Only title changes are handled here; progress display comes from AgentWeb's default
     * indicator set in loadWeb.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title passed in is ignored, and the title of the current history entry is read
            // instead.
            getWebTitle();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };
    private TextView tv_title;

    @Override
    public void onCreateThisActivity() {

        setContentView(R.layout.activity_sy_web2);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        //标题布局
        titleView = View.inflate(mActivity, R.layout.web_title, null);
        // Null when the extra is missing; the value goes straight to AgentWeb's go call in
        // loadWeb.
        url = getIntent().getStringExtra("url");

        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        ImageView iv_right_img = (ImageView) titleView.findViewById(R.id.iv_right_img);
        iv_right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ImageView iv_cancle = (ImageView) titleView.findViewById(R.id.iv_cancel);
        iv_cancle.setVisibility(View.VISIBLE);
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyWebActivity2.this.finish();
            }
        });
        loadWeb(url);
    }

    public void loadWeb(String url) {
        // The title bar is added before AgentWeb attaches the web view to the same parent, so it
        // sits above the page.
        ll_content.addView(titleView);
        setTitlePadding();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(ll_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        WebSettings settings = mAgentWeb.getWebCreator().getWebView().getSettings();
        // Text autosizing is applied from KitKat on; older versions use the normal layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    private void getWebTitle() {
        // The current item of the copied back-forward list is null before any page has been added,
        // and then the title text is left unchanged.
        WebHistoryItem item = mAgentWeb.getWebCreator().getWebView().copyBackForwardList().getCurrentItem();
        if (item != null) {
            tv_title.setText(item.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        // Both the cache clearing and the lifecycle end run before super.onDestroy.
        mAgentWeb.clearWebCache();
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            // One press goes back one page. Only when the history is at its start does the screen
            // itself handle back.
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            // The back key is consumed while web history remains. Other keys, and back on the
            // first page, go to the default handling.
            if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }


}
