// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only what this app calls.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true, refreshing, loading, noMore;
    private int hintColor = Color.GRAY, backgroundColor;
    private String loadingHint, noMoreHint;
    // Y where a pull started at the top, or -1
    private float pullY = -1;

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * indicatorColor is ignored, because this stub's footer is text only. In the library, the
     * footer also draws a loading indicator in that colour.
     */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        this.hintColor = hintColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * noNetwork is ignored, so this stub never shows a network-error hint, whereas the library's
     * footer can show one.
     */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        loadingHint = loading;
        noMoreHint = noMore;
    }

    public void refresh() {
        noMore = false;
        refreshing = true;
        updateFooter();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void refreshComplete(int pageSize) {
        refreshing = false;
        loading = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        updateFooter();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadMoreEnabled && loadMoreListener != null && !refreshing && !loading && !noMore
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 2) {
            loading = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
            pullY = canScrollVertically(-1) ? -1 : e.getY();
        else if (action == MotionEvent.ACTION_UP) {
            if (pullY >= 0 && !refreshing && e.getY() - pullY > 60 * getResources().getDisplayMetrics().density)
                refresh();
            pullY = -1;
        }
        return super.dispatchTouchEvent(e);
    }

    private void updateFooter() {
        if (getAdapter() != null)
            getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
    }

    void bindFooter(TextView footer) {
        footer.setText(noMore ? noMoreHint : loading ? loadingHint : null);
        footer.setTextColor(hintColor);
        footer.setBackgroundColor(backgroundColor);
    }
}
