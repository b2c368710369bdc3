/*
 * Shows one transaction, passed in through the "transactionBean" intent extra, by filling the
 * bound text views once in onCreate; the left title-bar icon closes the screen.
 */
package com.solnelix.ccoin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;
import com.solnelix.ccoin.bean.TransactionBean;

public class TransactionDetailsActivity extends BaseActivity {

    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_No)
    TextView tvNo;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_fee)
    TextView tvFee;
    @BindView(R.id.tv_note)
    TextView tvNote;

    TransactionBean transactionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        ButterKnife.bind(this);
        // Init reads fields from this object, so the caller must always supply the extra.
        transactionBean = (TransactionBean) getIntent().getSerializableExtra("transactionBean");
        Init();
    }

    private void Init() {
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarTvTitle.setText(getString(R.string.transaction_record));
        // Type 1 gets a "+" prefix and every other type gets "-", so amount 5 with type 2 shows
        // "-5".
        if (transactionBean.getType()==1){
            tvAmount.setText("+"+transactionBean.getAmount());
        }else{
            tvAmount.setText("-"+transactionBean.getAmount());
        }
        // Concatenating with "" turns numbers into text; a null field shows as "null".
        tvAccount.setText(""+transactionBean.getFrom_user_id());
        tvNo.setText(""+transactionBean.getId());
        tvTime.setText(""+transactionBean.getCtime());
        tvNote.setText(""+transactionBean.getIntro());

    }



    @OnClick(R.id.titleBar_iv_left)
    public void onViewClicked() {
        finish();
    }
}
