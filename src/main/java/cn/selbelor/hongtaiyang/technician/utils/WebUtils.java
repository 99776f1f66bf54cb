/*
 * Wraps an HTML fragment in a page with a device-width viewport and a rule capping images at the
 * view's width, then loads it as UTF-8 with no base URL.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.webkit.WebView;

public class WebUtils {

    /**
     * 显示服务器返回的html片段，图片按屏宽缩放
     */
    public static void loadData(WebView webView, String html) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>img{max-width:100%;height:auto;}</style></head>";
        webView.loadDataWithBaseURL(null, "<html>" + head + "<body>" + html + "</body></html>", "text/html", "utf-8", null);
    }
}
