/*
 * Shows one web page in an AgentWebX5 container placed inside linearLayout. The URL comes from the
 * "url" intent extra. The title bar shows a loading text until the page reports its title. The
 * activity's resume, pause and destroy are passed on to the web container, and key events go to
 * the web view first.
 */
package com.solnelix.ccoin.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.just.agentwebX5.AgentWebX5;
import com.just.agentwebX5.ChromeClientCallbackManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;

public class WebActivity extends BaseActivity {

    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;

    AgentWebX5 mAgentWeb;

    /**
     * onCreate always replaces this default with the intent extra.
     */
    String url = "http://www.portal.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("url");
        Log.e("loge", "onCreate:" + url);
        Init();
    }

    /**
     * Must run after ButterKnife.bind, because linearLayout becomes the web view's parent. It must
     * also run before onResume, which uses mAgentWeb.
     */
    public void Init() {
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarTvTitle.setText("加载中...");
        mAgentWeb = AgentWebX5.with(this)//传入Activity or Fragment
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWebX5的父控件。如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .useDefaultIndicator()// 使用默认进度条
                .setIndicatorColorWithHeight(getResources().getColor(R.color.colorPrimaryDark), 3)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .setReceivedTitleCallback(new ChromeClientCallbackManager.ReceivedTitleCallback() {
                    // Replaces the loading text with the page's title. The engine's not-found
                    // title is swapped for a short error label.
                    @Override
                    public void onReceivedTitle(WebView webView, String title) {
                        titleBarTvTitle.setText("" + title);
                        if ("找不到网页".equals(title)) {
                            titleBarTvTitle.setText("出错啦");
                        }

                    }
                })
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(url);
    }


    /**
     * Passing the lifecycle on lets the web container pause and resume its timers and work
     * together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAgentWeb.getWebLifeCycle().onResume();//恢复
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgentWeb.getWebLifeCycle().onPause();//暂停应用内所有WebView ， 调用mWebView.resumeTimers（）/mAgentWeb.getWebLifeCycle().onResume() 恢复。

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAgentWeb.getWebLifeCycle().onDestroy();//销毁web
    }

    @OnClick({R.id.titleBar_iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
        }
    }

    /**
     * If the web view consumes the key, for example going back in its history, the activity stays
     * open; otherwise the default handling applies, and back finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mAgentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }


}
