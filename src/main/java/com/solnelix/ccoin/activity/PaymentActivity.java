/*
 * Collects a payee, an amount and a note, asks for confirmation in a dialog, then posts the
 * transfer with the user token and clears the form when it succeeds. The payee can also be filled
 * from the QR scan screen, which returns it under request code 1001 in the extra "recode". A
 * seekbar moves a label that shows the current progress along the bar, using a per-step width
 * computed once in Init.
 */
package com.solnelix.ccoin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.dialog.CustomAlertDialog;
import com.tellelix.baselib.retrofit.response.BaseResponse;
import com.tellelix.baselib.util.DensityUtils;
import com.tellelix.baselib.util.ScreenUtils;
import com.tellelix.baselib.util.TextUtils;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.http.WxAPICallback;
import com.solnelix.ccoin.zxing.QRCodeScanActivity;

/**
 * 付款页面
 */

public class PaymentActivity extends BaseActivity {
    @BindView(R.id.tv_payment)
    TextView tvPayment;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.titleBar_iv_right)
    ImageView titleBarIvRight;
    @BindView(R.id.et_payee)
    EditText etPayee;
    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.et_note)
    EditText etNote;

    CustomAlertDialog customAlertDialog;
    Dialog mDialog;

    int screenWidth;//屏幕宽度
    int marginWidth;//滑动条两边距离
    int seekBarWidth;//滑动条总宽度
    /**
     * Integer division drops the remainder. For example, a 1080 px screen with a 75 px margin
     * gives seekBarWidth 930, and with a max of 100 moveStep is 9, so at progress 100 the label's
     * left edge is at 900 rather than 930.
     */
    int moveStep;//每次移动的宽度
    /**
     * Width of the label text measured at 14 sp, recomputed on every progress change.
     */
    int textWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        Init();
    }

    private void Init() {
        customAlertDialog = new CustomAlertDialog(this);
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarIvRight.setVisibility(View.VISIBLE);
        titleBarIvRight.setImageResource(R.mipmap.ic_qrcode);
        titleBarTvTitle.setText(getString(R.string.payment));

        screenWidth = ScreenUtils.getScreenWidth(this);
        marginWidth = DensityUtils.dip2px(this, 25);
        seekBarWidth = screenWidth - marginWidth * 2;
        moveStep = seekBarWidth / seekbar.getMax();
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress value.
                textView.setText(seekBar.getProgress() + "");
                textWidth = (int) TextUtils.getTextWidth(PaymentActivity.this, textView.getText().toString(), DensityUtils.sp2px(PaymentActivity.this, 14));
                // At progress 100 the label is shifted left by a quarter of its text width. In
                // every case the right edge stays at screenWidth and the height at 40 dp.
                if (progress == 100) {
                    textView.layout(moveStep * progress - textWidth / 4, 0, screenWidth,
                            DensityUtils.dip2px(PaymentActivity.this, 40));
                } else {
                    textView.layout(moveStep * progress, 0, screenWidth, DensityUtils.dip2px(PaymentActivity.this, 40));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @OnClick({R.id.titleBar_iv_left, R.id.tv_payment, R.id.titleBar_iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
            case R.id.tv_payment:
                // Only payee and amount are required, and the first empty one gets focus. Their
                // content is not checked any further here.
                if (etPayee.getText().length() == 0) {
                    etPayee.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_id), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etAmount.getText().length() == 0) {
                    etAmount.requestFocus();
                    Toast.makeText(mContext, getString(R.string.please_input_amount), Toast.LENGTH_SHORT).show();
                    return;
                }
                // pay runs only from the dialog's tv_enter view, so a cancelled dialog sends
                // nothing.
                mDialog = customAlertDialog.showDialog(
                        getString(R.string.payment_tip),
                        getString(R.string.cancle),
                        getString(R.string.enter), true);

                mDialog.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        pay();
                    }
                });
                break;
            case R.id.titleBar_iv_right:
                // Request code 1001 is the one onActivityResult matches.
                startActivityForResult(new Intent(this, QRCodeScanActivity.class), 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing result Intent leaves the payee field unchanged.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data != null) {
                etPayee.setText(data.getStringExtra("recode"));
            }
        }
    }

    private void pay() {
        // The loading dialog stays up until one of the two callbacks dismisses it. The three
        // fields are sent as their raw text.
        mLoadingDialog.show();
        mWxAPI.postUserSendcoin(mWxApplication.getUserToken(), etPayee.getText().toString(), etAmount.getText().toString(), etNote.getText().toString())
                .enqueue(new WxAPICallback<BaseResponse>(mContext) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(mContext, getString(R.string.payment_success), Toast.LENGTH_SHORT).show();
                        // The form is cleared only on success, so after a failure the user can
                        // retry without typing again.
                        etPayee.setText("");
                        etAmount.setText("");
                        etNote.setText("");
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        // Only failures of type ERROR show the returned message; any other type
                        // just closes the loading dialog here.
                        if (errorType == ERRORTYPE.ERROR.ordinal())
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }
                });
    }
}
