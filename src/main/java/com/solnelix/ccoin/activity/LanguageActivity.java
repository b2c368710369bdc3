/*
 * Lets the user choose between Chinese and English. The application object's current setting
 * preselects one of two text views, and each tap moves the selection so only one stays selected.
 * Confirming stores the choice, 2 for English and 1 otherwise, and restarts the app at
 * MainActivity.
 */
package com.solnelix.ccoin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;

public class LanguageActivity extends BaseActivity {
    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.tv_zh)
    TextView tvZh;
    @BindView(R.id.tv_en)
    TextView tvEn;
    @BindView(R.id.tv_enter)
    TextView tvEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        ButterKnife.bind(this);
        Init();
    }

    private void Init(){
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);
        titleBarTvTitle.setText(getString(R.string.menu_language));

        // 2 = English, otherwise Chinese
        if (mWxApplication.getLanguage() == 2){
            tvEn.setSelected(true);
        }else {
            tvZh.setSelected(true);
        }

    }

    @OnClick({R.id.titleBar_iv_left, R.id.tv_zh, R.id.tv_en, R.id.tv_enter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
            case R.id.tv_zh:
                tvEn.setSelected(false);
                tvZh.setSelected(true);
                break;
            case R.id.tv_en:
                tvEn.setSelected(true);
                tvZh.setSelected(false);
                break;
            case R.id.tv_enter:
                // The stored value depends only on whether the English view is selected, so any
                // other state saves 1.
                mWxApplication.setLanguage(tvEn.isSelected() ? 2 : 1);
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task
                // before MainActivity starts, so no screen from before the change stays on the
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                finish();
                break;
        }
    }
}
