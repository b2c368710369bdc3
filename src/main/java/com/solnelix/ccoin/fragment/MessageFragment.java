/*
 * Shows the user's notification messages as a paged list with pull-to-refresh and load-more;
 * tapping a message that has a URL opens it in WebActivity. onCreateView inflates the layout once
 * and binds it, then Init builds the adapter and list, resets page to 1 and loads the first page.
 * getMessageList shares page with the listeners: refresh sets it to 1, each successful load raises
 * it, and isFirst decides whether the loading dialog appears.
 */
package com.solnelix.ccoin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tellelix.baselib.recyclerview.adaper.BaseQuickLRecyclerAdapter;
import com.tellelix.baselib.recyclerview.divider.RecycleViewDivider;
import com.tellelix.baselib.recyclerview.viewholder.SuperViewHolder;
import com.tellelix.baselib.retrofit.response.BaseListResponse;
import com.tellelix.baselib.util.DensityUtils;
import com.solnelix.ccoin.R;
import com.solnelix.ccoin.activity.WebActivity;
import com.solnelix.ccoin.base.BaseFragment;
import com.solnelix.ccoin.bean.MessageBean;
import com.solnelix.ccoin.http.WxAPICallback;
import com.solnelix.ccoin.util.LRecyclerViewUtils;

/**
 * 通知
 */

public class MessageFragment extends BaseFragment {
    @BindView(R.id.titleBar_tv_title)
    TextView titleBarTvTitle;
    @BindView(R.id.recyclerView)
    LRecyclerView recyclerView;

    /**
     * Kept across onCreateView calls so the layout is inflated once; Init rebuilds the adapter
     * against it each time.
     */
    View view;

    BaseQuickLRecyclerAdapter<MessageBean> mAdapter;

    /**
     * Stays true until a load succeeds, so the loading dialog shows for the first load and again
     * after a failed one.
     */
    boolean isFirst = true;
    /**
     * Next 1-based page to request; after pages 1 and 2 succeed it is 3.
     */
    int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_message, container, false);

        ButterKnife.bind(this, view);

        Init();

        return view;
    }

    private void Init() {
        titleBarTvTitle.setText(getString(R.string.menu_message));
        mAdapter = new BaseQuickLRecyclerAdapter<MessageBean>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.layout_item_message;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                TextView tvTitle = holder.getView(R.id.tv_title);
                TextView tvContent = holder.getView(R.id.tv_desc);
                TextView tvTime = holder.getView(R.id.tv_time);
                MessageBean messageBean = mAdapter.getDataList().get(position);
                // Type text and content are joined with a colon and parsed as HTML, so markup in
                // them is shown as formatting.
                tvTitle.setText(Html.fromHtml(messageBean.getType_text() + ":" + messageBean.getContent()));
                tvContent.setText(messageBean.getTo_user_id() + "");
                tvTime.setText(messageBean.getSend_time());
            }
        };
        recyclerView = LRecyclerViewUtils.setStyle(mContext, recyclerView);
        // The kept view keeps its decorations, so the divider is added only the first time.
        if (recyclerView.getItemDecorationCount() == 0) // the kept view already has it
            recyclerView.addItemDecoration(new RecycleViewDivider(
                    mContext, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(mContext, 0.5f), getResources().getColor(R.color.colorDivider)));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes the next success clear the list before adding.
                page = 1;
                getMessageList();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded.
                getMessageList();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String url = mAdapter.getDataList().get(position).getUrl();
                // Messages with a null or empty URL do nothing when tapped.
                if (url != null && url.length() > 0)
                    startActivity(new Intent(mContext, WebActivity.class)
                            .putExtra("url", url));
            }
        });
        // The first load calls the request directly rather than refresh(); the adapter is new and
        // empty, so it starts again at page 1.
        page = 1;
        getMessageList();
    }

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        // Shown for each call until one succeeds, including refresh and load-more calls.
        if (isFirst)
            mLoadingDialog.show();
        mWxAPI.getMessageList(mWxApplication.getUserToken(), page, 10)
                .enqueue(new WxAPICallback<BaseListResponse<MessageBean>>(mContext) {
                    @Override
                    public void onSuccess(BaseListResponse<MessageBean> response) {
                        isFirst = false;
                        // Page 1 replaces the list; later pages are appended.
                        if (page == 1)
                            mAdapter.clear();
                        mAdapter.addAll(response.getResult());
                        page++;
                        recyclerView.refreshComplete(10);
                        // An empty page turns off load-more; a short page does not, so one more
                        // request follows it.
                        if (response.getResult().size() == 0)
                            recyclerView.setNoMore(true);
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailed(int errorNo, String errorMsg, int errorType) {
                        if (errorType == ERRORTYPE.ERROR.ordinal()) {
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        mLoadingDialog.dismiss();
                        // page is unchanged on failure, so the same page is asked for again next
                        // time.
                        recyclerView.refreshComplete(10);
                    }
                });
    }
}
