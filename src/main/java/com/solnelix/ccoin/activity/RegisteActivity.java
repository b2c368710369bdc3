/*
 * Registers a phone number. A code is requested by SMS for the entered number, and a 60-second
 * countdown on the get-code button blocks new requests until it ends. Registration needs all four
 * fields to be non-empty, posts them, and finishes the screen on success. The timer is built in
 * Init, started only after a successful send, and cancelled in onDestroy.
 */
package com.solnelix.ccoin.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.retrofit.response.BaseResponse;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.http.WxAPICallback;

/**
 * 注册页面
 */

public class RegisteActivity extends BaseActivity {
    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.tv_registe)
    TextView tvRegiste;
    @BindView(R.id.tv_getCode)
    TextView tvGetCode;

    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_invitation_code)
    EditText etInvitationCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;

    /**
     * Built in Init and set back to null in onDestroy.
     */
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        ButterKnife.bind(this);
        Init();
    }

    private void Init() {
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarTvTitle.setText(getString(R.string.registe));
        // Runs for 60000 ms with a tick every 1000 ms. The button shows the whole seconds left, so
        // a tick at 45300 ms shows "45".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "");
                // The button is disabled on every tick and enabled again only in onFinish, so no
                // new code can be requested while the countdown runs.
                tvGetCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tvGetCode.setText(getString(R.string.get_code));
                tvGetCode.setEnabled(true);
            }
        };
    }


    @OnClick({R.id.titleBar_iv_left, R.id.tv_registe, R.id.tv_getCode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
            case R.id.tv_getCode:
                // Requesting a code needs only the phone number.
                if (etTel.getText().length() == 0) {
                    etTel.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode();
                break;
            case R.id.tv_registe:
                // Fields are checked in form order, and the first empty one gets focus and a
                // toast. Only emptiness is checked, not format.
                if (etTel.getText().length() == 0) {
                    etTel.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etCode.getText().length() == 0) {
                    etCode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etInvitationCode.getText().length() == 0) {
                    etInvitationCode.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_invitation_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPwd.getText().length() == 0) {
                    etPwd.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                registe();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks, so the timer no longer updates the button after the
        // activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void getCode() {
        mLoadingDialog.show();
        mWxAPI.postSmsSend(etTel.getText().toString(), 0)
                .enqueue(new WxAPICallback<BaseResponse>(mContext) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Toast.makeText(mContext, getString(R.string.send_code_success), Toast.LENGTH_SHORT).show();
                        // The countdown starts only after the server accepts the send. A failed
                        // send leaves the button enabled so the user can retry at once.
                        mCountDownTimer.start();
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        // Only failures of type ERROR show the returned message; other types just
                        // close the loading dialog.
                        if (errorType == ERRORTYPE.ERROR.ordinal())
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }
                });
    }

    private void registe() {
        mLoadingDialog.show();
        // All four fields are sent as typed. Success shows a toast and finishes, which returns the
        // user to the previous screen.
        mWxAPI.postUserRegiste(etTel.getText().toString(), etCode.getText().toString(), etInvitationCode.getText().toString(), etPwd.getText().toString())
                .enqueue(new WxAPICallback<BaseResponse>(mContext) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        Toast.makeText(mContext, getString(R.string.registe_success), Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        // As with the code request, only ERROR-type failures show the message, and
                        // the screen stays open for another attempt.
                        if (errorType == ERRORTYPE.ERROR.ordinal())
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }
                });
    }
}
