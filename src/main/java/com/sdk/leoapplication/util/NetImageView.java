/*
 * An ImageView that loads a remote image by URL through Glide. Glide fetches the image off the
 * main thread and sets the result on this view.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 显示网络图片的 ImageView
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        // Glide ties the request to this view's context. A new call on the same view replaces any
        // load still pending.
        Glide.with(getContext()).load(url).into(this);
    }
}
