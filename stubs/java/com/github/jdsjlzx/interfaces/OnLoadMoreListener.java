// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only what this app calls.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
