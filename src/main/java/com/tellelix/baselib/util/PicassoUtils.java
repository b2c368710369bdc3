/*
 * Loads an image from a URL into an ImageView through Picasso, in five overloads. The overloads
 * add, in turn, a custom drawable, a target size given in dp, and a separate error image. Each one
 * first replaces a null or empty URL with a fixed non-empty string, then builds a single Picasso
 * request with error and placeholder drawables and an optional resize, and loads it into the view.
 */
package com.tellelix.baselib.util;

import android.content.Context;
import android.widget.ImageView;

import com.tellelix.baselib.R;
import com.squareup.picasso.Picasso;

/**
 * Picasso 网络图片加载工具类
 */

public class PicassoUtils {
    public static void LoadImg(Context context, String url, ImageView imageView) {
        // Picasso's load refuses an empty path string, so a non-empty value is put in its place
        // before the request is built.
        if (url == null || url.length() == 0) {
            url = "error";
        }
        Picasso.with(context).
                load(url).
                error(R.drawable.img_default).
                placeholder(R.drawable.img_default).
                into(imageView);

    }

    /**
     * width and height are given in dp and are converted to pixels with DensityUtils.dip2px before
     * resize.
     */
    public static void LoadImg(Context context, String url, ImageView imageView, int width, int height) {
        if (url == null || url.length() == 0) {
            url = "error";
        }
        Picasso.with(context).
                load(url).
                error(R.drawable.img_default).
                placeholder(R.drawable.img_default).
                resize(DensityUtils.dip2px(context, width), DensityUtils.dip2px(context, height)).
                into(imageView);

    }

    /**
     * One resource is used as both the placeholder and the error image.
     */
    public static void LoadImg(Context context, String url, ImageView imageView, int placeholderResId) {
        if (url == null || url.length() == 0) {
            url = "error";
        }
        Picasso.with(context).
                load(url).
                error(placeholderResId).
                placeholder(placeholderResId).
                into(imageView);

    }

    public static void LoadImg(Context context, String url, ImageView imageView, int width, int height,
                               int placeholderResId) {
        if (url == null || url.length() == 0) {
            url = "error";
        }
        Picasso.with(context).
                load(url).
                error(placeholderResId).
                placeholder(placeholderResId).
                resize(DensityUtils.dip2px(context, width), DensityUtils.dip2px(context, height)).
                into(imageView);

    }

    /**
     * This is the only overload that takes separate drawables for loading and for failure.
     */
    public static void LoadImg(Context context, String url, ImageView imageView, int width, int height,
                               int errorResId, int placeholderResId) {
        if (url == null || url.length() == 0) {
            url = "error";
        }
        Picasso.with(context).
                load(url).
                error(errorResId).
                placeholder(placeholderResId).
                resize(DensityUtils.dip2px(context, width), DensityUtils.dip2px(context, height)).
                into(imageView);
    }
}
