// Stand-in for AgentWeb's WebViewClient (not served): the platform's client, set on the web view as it is.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
