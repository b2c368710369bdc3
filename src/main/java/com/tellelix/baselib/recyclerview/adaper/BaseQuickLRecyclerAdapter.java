/*
 * Adapter base that owns the item list and row creation. Subclasses supply a layout id and bind
 * each position, reading items through getDataList. addAll and clear change the list and then
 * redraw everything with notifyDataSetChanged.
 */
package com.tellelix.baselib.recyclerview.adaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tellelix.baselib.recyclerview.viewholder.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickLRecyclerAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    protected Context mContext;
    private List<T> mDataList = new ArrayList<>();

    public BaseQuickLRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Every row uses this one layout, because onCreateViewHolder never looks at viewType.
     */
    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuperViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the live list, not a copy, so changing it directly skips the change notification.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public void addAll(Collection<T> list) {
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
