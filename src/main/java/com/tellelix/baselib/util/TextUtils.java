/*
 * Text helpers. setTextStyle colours and scales the whole string with two spans. getTextWidth
 * measures a string with a bare Paint at the given pixel size, so the result ignores any typeface
 * set on a real view.
 */
package com.tellelix.baselib.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class TextUtils {

    public static CharSequence setTextStyle(String text, int color, float relativeSize) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(relativeSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static float getTextWidth(Context context, String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
