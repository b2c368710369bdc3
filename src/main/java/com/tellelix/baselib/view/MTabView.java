/*
 * Builds its two children in code from XML attributes: a 24 dp square icon from tabIcon and a 12
 * sp label from tabText, stacked vertically and centred in a clickable layout.
 */
package com.tellelix.baselib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelix.baselib.R;
import com.tellelix.baselib.util.DensityUtils;

/**
 * Bottom tab: icon over label; setSelected reaches both children.
 */
public class MTabView extends LinearLayout {

    public MTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The TypedArray serves both children and is recycled only after the label has read its
        // text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTabView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.MTabView_tabIcon));
        int size = DensityUtils.dip2px(context, 24);
        addView(icon, new LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setText(a.getString(R.styleable.MTabView_tabText));
        label.setTextSize(12);
        label.setGravity(Gravity.CENTER);
        // The label colour follows the selected state: the first colour when selected, the second
        // otherwise. The empty state set must stay last because the first matching entry wins.
        label.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#2A8BF2"), Color.parseColor("#999999")}));
        addView(label);
        a.recycle();
    }
}
