// Stand-in for the Fragmentation library (me.yokeyword), written for this app: wraps a page and reports drags from its left edge.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private final List<OnSwipeListener> listeners = new ArrayList<>();
    private final float edgeSize;
    private final int touchSlop;
    private float downX = -1;
    private int state = ViewDragHelper.STATE_IDLE;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = 20 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(OnSwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || downX >= 0 || super.onTouchEvent(ev);
    }

    /** Follows a gesture that starts at the left edge; true while it drags the page. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean edge = isEnabled() && ev.getX() <= edgeSize;
                if (edge && downX < 0) {
                    for (OnSwipeListener l : new ArrayList<>(listeners)) {
                        l.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                    }
                }
                downX = edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(0, ev.getX() - downX);
                if (downX >= 0 && state == ViewDragHelper.STATE_IDLE && dx > touchSlop) {
                    setState(ViewDragHelper.STATE_DRAGGING);
                }
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    getChildAt(0).setTranslationX(dx);
                    for (OnSwipeListener l : new ArrayList<>(listeners)) {
                        l.onDragScrolled(Math.min(1f, dx / getWidth()));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                // Release snaps the page back to 0 and goes straight to idle, with no settling
                // state or slide-off; the library's ViewDragHelper-based layout animates the page
                // home or off screen.
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    getChildAt(0).setTranslationX(0);
                    setState(ViewDragHelper.STATE_IDLE);
                    return true;
                }
                break;
        }
        return state == ViewDragHelper.STATE_DRAGGING;
    }

    private void setState(int newState) {
        state = newState;
        for (OnSwipeListener l : new ArrayList<>(listeners)) {
            l.onDragStateChange(newState);
        }
    }

    public interface OnSwipeListener {
        void onDragScrolled(float scrollPercent);

        void onDragStateChange(int state);

        void onEdgeTouch(int edgeFlag);
    }
}
