// Stand-in for the AgentWebX5 library (com.just.agentwebX5): only what this app calls.
package com.just.agentwebX5;

import com.tencent.smtt.sdk.WebView;

public class ChromeClientCallbackManager {
    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
