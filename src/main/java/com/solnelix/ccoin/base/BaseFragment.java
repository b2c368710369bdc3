/*
 * Gives fragments what BaseActivity gives screens: on attach it stores the context, the
 * WxApplication reached through the application context, its mWxAPI and a loading dialog from
 * BaseActivity.createLoadingDialog. These fields stay null until onAttach has run.
 */
package com.solnelix.ccoin.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.solnelix.ccoin.application.WxApplication;
import com.solnelix.ccoin.http.WxAPI;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected WxApplication mWxApplication;
    protected WxAPI mWxAPI;
    protected Dialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mWxApplication = (WxApplication) context.getApplicationContext();
        mWxAPI = mWxApplication.mWxAPI;
        mLoadingDialog = BaseActivity.createLoadingDialog(context);
    }
}
