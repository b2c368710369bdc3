/*
 * Applies the app's footer look to an LRecyclerView: three footer colours (primary, light text,
 * white) and the texts for loading, no more data and no network, all taken from resources. It
 * returns the same view so the call can be chained.
 */
package com.solnelix.ccoin.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.solnelix.ccoin.R;

public class LRecyclerViewUtils {

    public static LRecyclerView setStyle(Context context, LRecyclerView recyclerView) {
        recyclerView.setFooterViewColor(ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorTextLight), ContextCompat.getColor(context, android.R.color.white));
        recyclerView.setFooterViewHint(context.getString(R.string.list_loading),
                context.getString(R.string.list_no_more), context.getString(R.string.list_no_network));
        return recyclerView;
    }
}
