// Stand-in for the Fragmentation library (me.yokeyword, swipeback part), written for this app: a fragment whose page can be dragged back.
package me.yokeyword.fragmentation_swipeback;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.SwipeBackLayout;

public class SwipeBackFragment extends SupportFragment {
    private SwipeBackLayout swipeBackLayout;

    /** Wraps the page view in a SwipeBackLayout and returns the layout; a drag released past 0.3 of the width pops the page. */
    public View attachToSwipeBack(View view) {
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeBackLayout.addView(view);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.OnSwipeListener() {
            private float fraction;

            @Override
            public void onDragScrolled(float scrollPercent) {
                fraction = scrollPercent;
            }

            @Override
            public void onDragStateChange(int state) {
                if (state == ViewDragHelper.STATE_IDLE && fraction > 0.3f && isAdded() && !isRemoving()) {
                    pop();
                }
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
            }
        });
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnabled(enable);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
