/*
 * Shows the signed-in user's balance, UID and a certification or promotion prompt, above a paged
 * list of fund records that can be filtered as all, income or expenditure. onCreateView inflates
 * the layout once and binds it, then builds the list in Init, fills the header from the cached
 * user, and asks the server for fresh user info. Tab clicks set type and call refresh(); the
 * refresh listener resets page to 1 and calls getData, while load-more calls getData with the
 * current page. Menu and certification navigation goes to the HomeListener supplied by the host.
 */
package com.solnelix.ccoin.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tellelix.baselib.recyclerview.adaper.BaseQuickLRecyclerAdapter;
import com.tellelix.baselib.recyclerview.divider.RecycleViewDivider;
import com.tellelix.baselib.recyclerview.viewholder.SuperViewHolder;
import com.tellelix.baselib.retrofit.response.BaseDictResponse;
import com.tellelix.baselib.retrofit.response.BaseListResponse;
import com.tellelix.baselib.util.DensityUtils;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.activity.LanguageActivity;
import com.solnelix.ccoin.activity.TransactionDetailsActivity;
import com.solnelix.ccoin.base.BaseFragment;
import com.solnelix.ccoin.bean.InviteBean;
import com.solnelix.ccoin.bean.TransactionBean;
import com.solnelix.ccoin.bean.UserInfoBean;
import com.solnelix.ccoin.dialog.CollectMoneyDialog;
import com.solnelix.ccoin.http.WxAPICallback;
import com.solnelix.ccoin.util.LRecyclerViewUtils;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.iv_languge)
    ImageView ivLanguge;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_go)
    TextView tvGo;
    @BindView(R.id.layout_go)
    LinearLayout layoutGo;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;
    @BindView(R.id.layout_payment)
    LinearLayout layoutPayment;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_income)
    TextView tvIncome;
    @BindView(R.id.tv_expenditure)
    TextView tvExpenditure;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.layout_collect_money)
    LinearLayout layoutCollectMoney;

    /**
     * Set by the host through setHomeListener; onViewClicked calls it with no null check, so it
     * must be set before the user or go views are tapped.
     */
    HomeListener homeListener;
    /**
     * Kept across onCreateView calls so the layout is inflated only once; Init still runs again
     * against this kept view each time.
     */
    View view;

    BaseQuickLRecyclerAdapter<TransactionBean> mAdapter;
    LRecyclerViewAdapter mLRecyclerAdapter;
    CollectMoneyDialog collectMoneyDialog;
    /**
     * Starts as the application's cached user and is replaced by each successful getUserInfo;
     * setValues, the go click and getData all read it.
     */
    UserInfoBean userBean;

    /**
     * Next 1-based page to request: reset to 1 by refresh, raised by one after each successful
     * page, so after pages 1 and 2 have loaded it is 3.
     */
    int page = 1;
    /**
     * Filter sent to postUserFunds: 0 for all, 1 for income, 2 for expenditure, matching the three
     * tabs.
     */
    int type = 0;

    /**
     * Stays true until user info first loads, so the loading dialog is shown only for that first
     * request (and again after a failed one).
     */
    boolean isFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_home, container, false);

        ButterKnife.bind(this, view);

        Init();

        // Cached values are shown at once; getUserInfo redraws the header when the server answers.
        setValues();
        getUserInfo();
        return view;
    }

    private void Init() {
        userBean = mWxApplication.getUserInfo();
        collectMoneyDialog = new CollectMoneyDialog(getActivity());

        // setStyle returns the view to use, which replaces the bound field.
        recyclerView = LRecyclerViewUtils.setStyle(mContext, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        if (recyclerView.getItemDecorationCount() == 0) // the kept view already has it
            recyclerView.addItemDecoration(new RecycleViewDivider(
                    mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 0.5f), getResources().getColor(R.color.colorDivider)));
        mAdapter = new BaseQuickLRecyclerAdapter<TransactionBean>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.layout_item_transaction_record;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                TextView tvContent = holder.getView(R.id.tv_content);
                TextView tvTime = holder.getView(R.id.tv_time);
                TextView tvAmount = holder.getView(R.id.tv_amount);
                TransactionBean transactionBean = getDataList().get(position);
                tvContent.setText(transactionBean.getFrom_user_id());
                tvTime.setText(transactionBean.getCtime());
                // Type 1 shows as a green credit with a plus sign; any other type shows as an
                // orange debit, so amount "5" with type 2 reads "-5".
                if (transactionBean.getType() == 1) {
                    tvAmount.setText("+" + transactionBean.getAmount());
                    tvAmount.setTextColor(Color.parseColor("#14d57c"));
                } else {
                    tvAmount.setText("-" + transactionBean.getAmount());
                    tvAmount.setTextColor(Color.parseColor("#FC5D0B"));
                }
            }
        };
        mLRecyclerAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerAdapter);
        mAdapter.notifyDataSetChanged();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, getData clears the old rows before adding the new ones.
                page = 1;
                getData();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No reset here, so the request asks for the page after the last one loaded.
                getData();
            }
        });
        mLRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes the adapter's list directly. The record goes as a Serializable
                // extra.
                startActivity(new Intent(getActivity(), TransactionDetailsActivity.class).putExtra("transactionBean", mAdapter.getDataList().get(position)));
            }
        });
        // type is set before refresh() so the request made by the refresh listener uses the chosen
        // filter.
        changeTab(tvAll);
        type = 0;
        recyclerView.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.iv_user,
            R.id.iv_languge,
            R.id.layout_go,
            R.id.tv_all,
            R.id.tv_income,
            R.id.tv_expenditure,
            R.id.layout_payment,
            R.id.layout_collect_money})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_languge:
                startActivity(new Intent(mContext, LanguageActivity.class));
                break;
            case R.id.iv_user:
                homeListener.openMenu();
                break;
            case R.id.layout_go:
                // Status 4 leads to activities and every other status to certification, matching
                // the text setValues puts on this button.
                if (userBean.getGroup_apply_status() == 4)
                    homeListener.goActivities();
                else
                    homeListener.goCertification();
                break;
            // Each tab selects itself, sets the filter and reloads from page 1 through the refresh
            // listener.
            case R.id.tv_all:
                changeTab(tvAll);
                type = 0;
                recyclerView.refresh();
                break;
            case R.id.tv_income:
                changeTab(tvIncome);
                type = 1;
                recyclerView.refresh();
                break;
            case R.id.tv_expenditure:
                changeTab(tvExpenditure);
                type = 2;
                recyclerView.refresh();
                break;
            // Payment and collect both only show the not-open message.
            case R.id.layout_payment:
                Toast.makeText(mContext, getString(R.string.notOpen), Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_collect_money:
                Toast.makeText(mContext, getString(R.string.notOpen), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Selects exactly one of the three tabs; a view that is none of them would leave all
     * unselected.
     */
    private void changeTab(TextView textView) {
        tvAll.setSelected(textView == tvAll);
        tvExpenditure.setSelected(textView == tvExpenditure);
        tvIncome.setSelected(textView == tvIncome);
    }

    public void setHomeListener(HomeListener listener) {
        homeListener = listener;
    }

    /**
     * Runs when the view is created and again whenever the fragment is shown after being hidden.
     */
    private void getUserInfo() {
        if (isFirst)
            mLoadingDialog.show();
        mWxAPI.postUserInfo(mWxApplication.getUserToken())
                .enqueue(new WxAPICallback<BaseDictResponse<UserInfoBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseDictResponse<UserInfoBean> response) {
                        // Cleared only on success, so a failed first request shows the dialog
                        // again next time.
                        isFirst = false;
                        userBean = response.getResult();
                        mWxApplication.setUserInfo(userBean);
                        // The application token is replaced by the one in the response, and later
                        // requests read it from there.
                        mWxApplication.setUserToken(userBean.getToken());
                        // An answer that comes after the fragment is gone (the screen was recreated
                        // or closed) has no views or resources to show it.
                        if (isAdded())
                            setValues();

                        // When the server returns an empty invite code, one is requested for the
                        // user.
                        if (userBean.getMy_invite_code().length() == 0)
                            createCode();
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        // Only errors of type ERROR are shown; other failures just close the
                        // dialog.
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        mLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Status 2 hides the prompt; status 4 shows the promotion text; any other status shows the
     * asset-freeze warning with a certification button.
     */
    private void setValues() {
        tvAmount.setText(userBean.getBalance());
        tvId.setText("UID:" + userBean.getSid());
        if (userBean.getGroup_apply_status() == 2)
            layoutGo.setVisibility(View.GONE);
        else {
            layoutGo.setVisibility(View.VISIBLE);
            if (userBean.getGroup_apply_status() == 4) {
                tvTips.setText(getString(R.string.promotion1));
                tvGo.setText(getString(R.string.promotion));
            } else {
                tvTips.setText(getString(R.string.asset_freeze));
                tvGo.setText(getString(R.string.go_certification));
            }
        }
    }

    /**
     * Writes the new invite code and URL into the current user and saves it back to the
     * application; the header is not redrawn because it shows neither.
     */
    private void createCode() {
        mWxAPI.postCreateinvite(mWxApplication.getUserToken())
                .enqueue(new WxAPICallback<BaseDictResponse<InviteBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseDictResponse<InviteBean> response) {
                        userBean.setMy_invite_code(response.getResult().getMy_invite_code());
                        userBean.setMy_invite_url(response.getResult().getMy_invite_url());
                        mWxApplication.setUserInfo(userBean);
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void getData() {
        // Ten records per page, using the token held in userBean; type and page are read when the
        // request is built.
        mWxAPI.postUserFunds(userBean.getToken(), type, page, 10)
                .enqueue(new WxAPICallback<BaseListResponse<TransactionBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseListResponse<TransactionBean> response) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1)
                            mAdapter.clear();
                        mAdapter.addAll(response.getResult());
                        page++;
                        // Only an empty page stops load-more: with 25 records, pages 1 to 3 return
                        // 10, 10 and 5, and page 4 returns none and sets no-more.
                        if (response.getResult().size() == 0)
                            recyclerView.setNoMore(true);
                        recyclerView.refreshComplete(10);
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        // page is not raised on failure, so the next load-more asks for the same
                        // page again.
                        recyclerView.refreshComplete(10);
                    }
                });
    }

    /**
     * Implemented by the host so the fragment can open the menu, certification or activities
     * screens.
     */
    public interface HomeListener {
        void openMenu();

        void goCertification();

        void goActivities();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view reloads user info so balance and status stay current.
        if (!hidden)
            getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
