// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only what this app calls.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
