/*
 * Lets the user start a QQ group join after fetching the group key from the server. Tapping the
 * enter button first checks that a QQ client is installed, then bind() posts the user token. On
 * success it opens QQ with the returned key. When the result's is_old is 0, it also starts a
 * four-second timer; when that ends, a confirm dialog passes the enter tap to the listener set
 * through setOndialogClickListener. bind() cancels any running timer before starting another, and
 * onDestroy cancels it.
 */
package com.solnelix.ccoin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.dialog.CustomAlertDialog;
import com.tellelix.baselib.retrofit.response.BaseDictResponse;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseFragment;
import com.solnelix.ccoin.bean.CertificationBean;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.http.WxAPICallback;

import java.util.List;

public class CertificationFragment extends BaseFragment {

    View view;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.titleBar_tv_right)
    TextView titleBarTvRight;
    @BindView(R.id.tv_step)
    TextView tvStep;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_enter)
    TextView tvEnter;
    UserInfoBean userInfoBean;
    CustomAlertDialog alertDialog;
    CountDownTimer countDownTimer;
    Dialog dialog;
    DialogClickListener dialogClickListener;
    public CertificationFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The view is cached in a field, so later onCreateView calls rebind and rerun Init on the
        // same View.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_certification, container, false);
        }
        ButterKnife.bind(this, view);
        Init();
        return view;
    }

    private void Init() {
        alertDialog = new CustomAlertDialog(getActivity());
        titleBarTvTitle.setText(getString(R.string.menu_certification));
        userInfoBean = mWxApplication.getUserInfo();
        tvStep.setText(Html.fromHtml(""+userInfoBean.getAuthentication_process()));
        tvContent.setText(Html.fromHtml("　"+userInfoBean.getAdd_weixin_group()));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @OnClick(R.id.tv_enter)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_enter://实名认证
                // Without a QQ client the request is never sent; only a toast is shown.
                if (isQQClientAvailable(getActivity())) {
                    bind();
                } else {
                    Toast.makeText(mContext, getString(R.string.install_qq), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Flags 0 asks for basic package info only. The loop matches either of two package names
        // case-insensitively and returns at the first hit. A null or empty list gives false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /****************
     *
     * 发起添加群流程
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回fals表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as it stands after a percent-encoded web address ending in its k=
        // parameter, so it becomes the tail of that encoded URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles this
            // scheme; the catch turns that into a toast and a false result.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(mContext, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void bind() {
        mLoadingDialog.show();
        mWxAPI.postUserBindgroup(mWxApplication.getUserToken()).enqueue(new WxAPICallback<BaseDictResponse<CertificationBean>>(mContext) {
            @Override
            public void onSuccess(BaseDictResponse<CertificationBean> response) {
                mLoadingDialog.dismiss();
                // After the fragment is gone it can neither open QQ nor show the dialog.
                if (!isAdded())
                    return;
                // is_old equal to 0 is the only case that schedules the follow-up dialog; any
                // other value goes straight to opening QQ.
                if (response.getResult().getIs_old()==0){
                    // Cancelling the previous timer first keeps repeated successful taps from
                    // stacking several dialogs.
                    if (countDownTimer!=null)
                        countDownTimer.cancel();
                    // 4000 ms total with 1000 ms ticks; onTick does nothing, so the only effect is
                    // onFinish about four seconds after start.
                    countDownTimer=new CountDownTimer(4000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            dialog=alertDialog.showDialog(getString(R.string.dialog_tips), getString(R.string.cancle), getString(R.string.enter),true);
                            // This tv_enter is looked up in the dialog's own view, not the
                            // fragment's button with the same id.
                            dialog.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // dialogClickListener must be set through
                                    // setOndialogClickListener before this runs; otherwise the tap
                                    // throws a NullPointerException.
                                    dialogClickListener.OnEnterClick();
                                }
                            });
                        }
                    };
                    countDownTimer.start();
                }
                // Runs for every successful response that reaches this point, whether or not the
                // timer was started.
                joinQQGroup(response.getResult().getKey());
            }

            @Override
            public void onFailed(int errorNo, String errorMsg, int errorType) {
                // Only errors of type ERROR show a toast; other error types just close the loading
                // dialog.
                if (errorType == ERRORTYPE.ERROR.ordinal()) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    public interface DialogClickListener{
        void OnEnterClick();
    }

    public void setOndialogClickListener(DialogClickListener dialogClickListener){
        this.dialogClickListener=dialogClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so onFinish cannot show a dialog after the fragment is destroyed.
        if (countDownTimer!=null)
            countDownTimer.cancel();
    }
}
