/*
 * Shows the current user's invite statistics, invite code and invite link, with buttons that copy
 * the code or a wrapped link to the clipboard. Each onCreateView reuses the cached view, rebinds
 * the ButterKnife fields and reruns Init. Init reads the user info from the application object and
 * fills the text views. onViewClicked copies from those filled views, so Init must have run first.
 */
package com.solnelix.ccoin.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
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

import com.solnelix.ccoin.R;
import com.solnelix.ccoin.base.BaseFragment;
import com.solnelix.ccoin.bean.UserInfoBean;

public class ActivitiesFragment extends BaseFragment {

    View view;
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_certified_num)
    TextView tvCertifiedNum;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_url)
    TextView tvUrl;
    @BindView(R.id.tv_copy_id)
    TextView tvCopyId;
    @BindView(R.id.tv_copy_url)
    TextView tvCopyUrl;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_content)
    TextView tvContent;
    UserInfoBean userInfoBean;
    ClipboardManager mClipboardManager;

    public ActivitiesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view hierarchy reuses the same View
        // object instead of inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_activities, container, false);
        }
        ButterKnife.bind(this, view);
        Init();
        return view;
    }

    private void Init() {
        // The bean returned here is dereferenced on every line below, so it must be non-null.
        userInfoBean = mWxApplication.getUserInfo();
        titleBarTvTitle.setText(getString(R.string.menu_activities));
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Concatenating with an empty string turns the parsed Spanned into a plain String, so any
        // HTML styling is dropped here. tvDesc below keeps the Spanned.
        tvContent.setText(""+ Html.fromHtml(userInfoBean.getNpc_value()));
        // The empty-string prefix turns a null field into the literal text null on screen.
        tvNum.setText(""+userInfoBean.getRecommended_num());
        tvCertifiedNum.setText(""+userInfoBean.getActive_num());
        tvAmount.setText(""+userInfoBean.getRecommended_income());
        tvId.setText(""+userInfoBean.getMy_invite_code());
        tvUrl.setText(""+userInfoBean.getMy_invite_url());
        tvDesc.setText(Html.fromHtml(""+userInfoBean.getActive_content()));
    }

    @OnClick({R.id.tv_copy_id, R.id.tv_copy_url})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_copy_id:
                mClipboardManager.setText(tvId.getText());
                Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_copy_url:
                // The copied link sits between two string resources, with a full-width space
                // before the second one; for example, URL u gives tips1 + u + full-width space +
                // tips2.
                mClipboardManager.setText(getString(R.string.copy_tips1)+tvUrl.getText().toString()+"　"+getString(R.string.copy_tips2));
                Toast.makeText(mContext, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
