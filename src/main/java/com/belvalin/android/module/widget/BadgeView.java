/*
 * Puts a count badge over another view without changing the layouts that hold that view. The
 * constructor styles a small single-line TextView whose size comes from the display density. show
 * swaps the target for a BadgeContainer only once; a target that is already wrapped is reused, so
 * several badges can share one container.
 */
package com.belvalin.android.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.android.base_module.R;

/**
 * A red round badge shown over the top-right corner of a target view. show() puts the target in
 * a FrameLayout (in the target's place and with its layout params) and the badge above it.
 */
public class BadgeView extends TextView {
    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        // 4 dp in pixels, e.g. 8 px at density 2.0. The minimum width and height of twice that, 16
        // px here, keep a one-digit badge from shrinking below a square.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setMinWidth(2 * padding);
        setMinHeight(2 * padding);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setBackgroundResource(R.drawable.module_badge_bg);
    }

    public void show() {
        // Only the first show wraps and attaches the badge. Later calls just make it visible
        // again, so hiding with GONE and showing again needs no layout change.
        if (getParent() == null) {
            // The target must already be in a parent ViewGroup before show is called.
            ViewGroup parent = (ViewGroup) target.getParent();
            BadgeContainer container;
            if (parent instanceof BadgeContainer) {
                container = (BadgeContainer) parent;
            } else {
                container = new BadgeContainer(getContext(), target);
                // The index and params are read before removeView, so the container lands in the
                // target's exact slot and takes over its size and weights.
                int index = parent.indexOfChild(target);
                ViewGroup.LayoutParams params = target.getLayoutParams();
                parent.removeView(target);
                parent.addView(container, index, params);
                container.addView(target, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setVisibility(VISIBLE);
    }

    /**
     * Holds the target and its badges; the badges are only drawn while the target is visible, and
     * the container takes no room while the target is gone.
     */
    private static class BadgeContainer extends FrameLayout {
        private final View target;

        BadgeContainer(Context context, View target) {
            super(context);
            this.target = target;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The super pass measures the children first. A gone target then shrinks the container
            // to 0 by 0, so the badge alone never takes room.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (target.getVisibility() == GONE) {
                setMeasuredDimension(0, 0);
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            // The target always goes through the normal draw, where its own visibility still
            // applies. Badges draw only while the target is VISIBLE, so an INVISIBLE target hides
            // them too.
            return (child == target || target.getVisibility() == VISIBLE) && super.drawChild(canvas, child, drawingTime);
        }
    }
}
