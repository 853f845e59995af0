/*
 * Drawable and image-loading helpers built on the support library and Glide.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtils {

    /**
     * A copy of the drawable tinted with the colour; the shared drawable state stays untinted.
     */
    public static Drawable tintDrawable(Context context, int drawableRes, int colorRes) {
        // mutate before wrapping gives this drawable its own state, so the tint does not reach
        // other users of the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    /**
     * Loads the drawable into the view with Glide, bound to the application context.
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        // Glide is bound to the application context, so the load is not cancelled with the calling
        // activity.
        Glide.with(context.getApplicationContext()).load(resId).into(imageView);
    }
}
