// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only what this app calls.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER = -99;
    private final RecyclerView.Adapter inner;
    private LRecyclerView list;
    private OnItemClickListener itemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        inner = innerAdapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        list = (LRecyclerView) recyclerView;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer here is a bare TextView filled by LRecyclerView.bindFooter. The header and
        // extra footer views that the library's adapter supports are absent.
        if (viewType == FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        final RecyclerView.ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == FOOTER)
            list.bindFooter((TextView) holder.itemView);
        else
            inner.onBindViewHolder(holder, position);
    }
}
