/*
 * Shows the about screen: a title bar with a back button, and one text block giving the app name
 * and version followed by a lighter, restyled cooperation note. Tapping the text copies a fixed
 * contact address to the clipboard and confirms with a toast. Tapping the back icon closes the
 * screen.
 */
package com.solnelix.ccoin.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellelix.baselib.util.TextUtils;
import com.tellelix.baselib.util.VersionUtils;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.titleBar_iv_left)
    ImageView titleBarIvLeft;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.textView)
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Views must be bound before Init touches any annotated field, or those fields are still
        // null.
        ButterKnife.bind(this);
        Init();

    }

    private void Init() {
        titleBarTvTitle.setText(getString(R.string.menu_about));
        titleBarIvLeft.setVisibility(View.VISIBLE);
        titleBarIvLeft.setImageResource(R.mipmap.ic_back);

        // The version name follows "V" with no space, so a version name of 1.2 shows as the app
        // name followed by V1.2, then a line break.
        textView.setText(getResources().getString(R.string.app_name) + "V" + VersionUtils.getVersionName(this) + "\n");
        // append keeps the first line and adds the styled note after it, separated by one more
        // line break.
        textView.append(TextUtils.setTextStyle("\n" + getString(R.string.cooperation), getResources().getColor(R.color.colorTextLight), 0.6f));
    }

    @OnClick({R.id.textView, R.id.titleBar_iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titleBar_iv_left:
                finish();
                break;
            case R.id.textView:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever the clipboard held with the fixed address.
                cmb.setText("contact@mail.example");
                Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
