// Stand-in for the AgentWebX5 library (com.just.agentwebX5): only what this app calls.
package com.just.agentwebX5;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// Builder, web view holder and life cycle in one
public class AgentWebX5 {
    private final WebView web;
    private ViewGroup parent;
    private ViewGroup.LayoutParams params;
    private View indicator;
    private int indicatorColor, indicatorHeight = 3;
    private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback;

    private AgentWebX5(Activity activity) {
        web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
    }

    public static AgentWebX5 with(Activity activity) {
        return new AgentWebX5(activity);
    }

    public AgentWebX5 setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        this.parent = parent;
        this.params = params;
        return this;
    }

    public AgentWebX5 useDefaultIndicator() {
        indicator = new View(web.getContext());
        return this;
    }

    public AgentWebX5 setIndicatorColorWithHeight(int color, int heightDp) {
        indicatorColor = color;
        indicatorHeight = heightDp;
        return this;
    }

    public AgentWebX5 setWebViewClient(WebViewClient client) {
        web.setWebViewClient(client);
        return this;
    }

    public AgentWebX5 setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback callback) {
        titleCallback = callback;
        return this;
    }

    public AgentWebX5 createAgentWeb() {
        FrameLayout frame = new FrameLayout(web.getContext());
        frame.addView(web, -1, -1);
        if (indicator != null) {
            indicator.setBackgroundColor(indicatorColor);
            frame.addView(indicator, 0, (int) (indicatorHeight * web.getResources().getDisplayMetrics().density));
        }
        parent.addView(frame, params);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (indicator != null) {
                    indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                    indicator.getLayoutParams().width = web.getWidth() * progress / 100;
                    indicator.requestLayout();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleCallback != null)
                    titleCallback.onReceivedTitle(view, title);
            }
        });
        return this;
    }

    /**
     * Returns this same object, unlike the library, where ready() gives a separate pre-load object
     * whose go(url) returns the AgentWebX5.
     */
    public AgentWebX5 ready() {
        return this;
    }

    public AgentWebX5 go(String url) {
        web.loadUrl(url);
        return this;
    }

    /**
     * Returns this same object, where the library returns a separate WebLifeCycle object; here
     * onResume, onPause and onDestroy are called on the AgentWebX5 directly.
     */
    public AgentWebX5 getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        web.onResume();
    }

    public void onPause() {
        web.onPause();
    }

    public void onDestroy() {
        ((ViewGroup) web.getParent()).removeView(web);
        web.destroy();
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return false;
    }
}
