// Stand-in for AgentWeb's WebChromeClient (not served): the platform's client; AgentWeb hands it title and progress.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
