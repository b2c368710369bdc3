/*
 * Signs a user in by phone number with either an SMS code or a password. Opening the screen clears
 * any stored user info and token. Two toggle links switch which input row is visible, and that
 * visibility decides both which field is checked and which value is sent. Requesting a code calls
 * the SMS endpoint and, on success, starts a 60-second countdown that disables the request button.
 * A successful login stores the returned user and token in the application object and moves to
 * MainActivity. Back must be pressed twice within one second to exit the app.
 */
package com.solnelix.ccoin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.manager.AppManager;
import com.tellelix.baselib.retrofit.response.BaseDictResponse;
import com.tellelix.baselib.retrofit.response.BaseResponse;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.http.WxAPICallback;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getCode)
    TextView tvGetCode;
    @BindView(R.id.layout_code)
    LinearLayout layoutCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.layout_pwd)
    LinearLayout layoutPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_registe)
    TextView tvRegiste;

    /**
     * Created in Init, then cancelled and set to null in onDestroy; the null check in the SMS
     * callback depends on that.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    long mTouchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Clearing both here means that reaching the login screen logs the user out, even if the
        // user then goes on to registration.
        mWxApplication.setUserInfo(null);
        mWxApplication.setUserToken(null);

        Init();

    }

    private void Init() {
        // Runs for 60000 ms and ticks every 1000 ms. onTick shows whole seconds left using integer
        // division, so 42500 ms remaining shows 42. The button is disabled on each tick and gets
        // back its label and enabled state in onFinish.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText((millisUntilFinished / 1000) + "");
                tvGetCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tvGetCode.setText(getString(R.string.get_code));
                tvGetCode.setEnabled(true);
            }
        };

    }

    @Override
    public void onBackPressed() {
        // Example: with mTouchTime at 0, a press at 5000 ms is more than 1000 ms later, so it
        // shows the hint and records 5000. A second press at 5600 is only 600 ms later, so the app
        // exits. A gap longer than a second starts the cycle again.
        if ((System.currentTimeMillis() - mTouchTime) > 1000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mTouchTime = System.currentTimeMillis();
        } else {
            finish();
            // Finishes this activity first, then hands the rest of the exit to the shared app
            // manager.
            AppManager.getAppManager().AppExit(this);
        }
    }


    @OnClick({R.id.tv_code, R.id.tv_pwd, R.id.tv_getCode, R.id.tv_login, R.id.tv_registe})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_code:
                // Code mode hides its own link, shows the code row and the password-mode link, and
                // hides the password row. The password case is the mirror image, so after either
                // tap only one of the two rows is visible.
                tvCode.setVisibility(View.GONE);
                layoutCode.setVisibility(View.VISIBLE);
                tvPwd.setVisibility(View.VISIBLE);
                layoutPwd.setVisibility(View.GONE);
                break;
            case R.id.tv_pwd:
                tvCode.setVisibility(View.VISIBLE);
                layoutCode.setVisibility(View.GONE);
                tvPwd.setVisibility(View.GONE);
                layoutPwd.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_getCode:
                // Requesting a code needs a non-empty number; an empty one moves focus to the
                // field and shows a hint instead.
                if (etTel.getText().length() == 0) {
                    etTel.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode();
                break;
            case R.id.tv_login:
                if (etTel.getText().length() == 0) {
                    etTel.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the field of the visible row is required, so a hidden field may be empty.
                if (layoutCode.getVisibility() == View.VISIBLE && etCode.getText().length() == 0) {
                    etCode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (layoutPwd.getVisibility() == View.VISIBLE && etPwd.getText().length() == 0) {
                    etPwd.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
                break;
            case R.id.tv_registe:
                startActivity(new Intent(this, RegisteActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void getCode() {
        mLoadingDialog.show();
        mWxAPI.postSmsSend(etTel.getText().toString(), 1)
                .enqueue(new WxAPICallback<BaseResponse>(mContext) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Toast.makeText(mContext, getString(R.string.send_code_success), Toast.LENGTH_SHORT).show();
                        // The countdown starts only after the send succeeds, so a failed request
                        // leaves the button usable. After onDestroy there is no timer to start.
                        if (mCountDownTimer != null)
                            mCountDownTimer.start();
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        // A message is shown only for the ERROR type; other failure types just
                        // close the dialog. Both callbacks dismiss the dialog, so it never stays
                        // open after the request ends.
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        mLoadingDialog.dismiss();
                    }
                });
    }

    private void login() {
        mLoadingDialog.show();
        // The field of the hidden mode is passed as null, so only the value of the visible mode
        // goes into the request.
        mWxAPI.postUserLogin(etTel.getText().toString(),
                layoutCode.getVisibility() == View.VISIBLE ? etCode.getText().toString() : null,
                layoutPwd.getVisibility() == View.VISIBLE ? etPwd.getText().toString() : null)
                .enqueue(new WxAPICallback<BaseDictResponse<UserInfoBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseDictResponse<UserInfoBean> response) {
                        mWxApplication.setUserInfo(response.getResult());
                        // The token is read from the same result object that was just stored as
                        // the user info.
                        mWxApplication.setUserToken(response.getResult().getToken());

                        Toast.makeText(mContext, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so pressing back from MainActivity
                        // does not return here.
                        finish();

                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        mLoadingDialog.dismiss();
                    }
                });
    }
}
