/*
 * Sets up every screen of the app. Before any resources load, it swaps the incoming context for
 * one whose locale follows the language stored in WxApplication. In onCreate it caches the
 * application, its mWxAPI and a ready-made loading dialog for subclasses, and registers the
 * activity with AppManager until onDestroy removes it. BaseFragment reuses createLoadingDialog, so
 * fragments get the same spinner.
 */
package com.solnelix.ccoin.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ProgressBar;

import com.tellelix.baselib.manager.AppManager;
import com.solnelix.ccoin.application.WxApplication;
import com.solnelix.ccoin.http.WxAPI;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected WxApplication mWxApplication;
    protected WxAPI mWxAPI;
    protected Dialog mLoadingDialog;

    // Every screen is built in the stored language: 2 English, else Chinese
    @Override
    protected void attachBaseContext(Context newBase) {
        // Copying the current configuration keeps density, orientation and the other settings, so
        // only the locale is replaced.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(((WxApplication) newBase.getApplicationContext()).getLanguage() == 2
                ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mWxApplication = (WxApplication) getApplication();
        mWxAPI = mWxApplication.mWxAPI;
        mLoadingDialog = createLoadingDialog(this);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Builds an untitled dialog holding a bare ProgressBar. It is not cancelable, so the back key
     * cannot close it and the caller must dismiss it. It is package-private so BaseFragment can
     * share it.
     */
    static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
