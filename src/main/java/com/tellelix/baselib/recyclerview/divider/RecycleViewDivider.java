/*
 * Item decoration that leaves a gap after each child and paints it. getItemOffsets reserves height
 * pixels below each child, or to its right when not vertical, and onDraw fills exactly that strip
 * in the paint's colour.
 */
package com.tellelix.baselib.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Line of a given height and colour after each row (or column).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private boolean vertical;
    private int height;
    private Paint paint = new Paint();

    public RecycleViewDivider(Context context, int orientation, int height, int color) {
        // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal. The
        // context argument is not used.
        vertical = orientation == LinearLayoutManager.VERTICAL;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, vertical ? 0 : height, vertical ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                // A vertical strip spans the parent's width minus its side padding. For example, a
                // child bottom at 100 with height 2 fills y 100 to 102. The last child gets a line
                // too.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
