/*
 * Holds the selection state of a bottom navigation row. currentPosition is the only record of
 * which tab is selected. Each tab's click listener captures its index when the tab is added, and
 * select updates both tabs' look before it tells the listener. Tabs only respond to clicks if they
 * were added through addItems.
 */
package com.belvalin.android.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of BottomTabs of equal width; the first tab starts selected. Tapping another tab selects
 * it and reports onTabSelected(newPosition, previousPosition), then onTabUnselected(previous);
 * tapping the selected tab reports onTabReselected(position).
 */
public class BottomBar extends LinearLayout {
    private final List<BottomTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentPosition = 0;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItems(List<BottomTab> items) {
        for (BottomTab tab : items) {
            // The index is the tab's place in the list, so a second addItems call carries on the
            // numbering, e.g. 3 and 4 after three tabs.
            final int position = tabs.size();
            tab.setSelected(position == currentPosition);
            tab.setOnClickListener(v -> select(position));
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public BottomTab getItem(int position) {
        return tabs.get(position);
    }

    private void select(int position) {
        // The reselect path changes no state and calls no setSelected.
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int prePosition = currentPosition;
        // Updated before the callbacks run, so getCurrentItemPosition called inside them already
        // returns the new tab.
        currentPosition = position;
        tabs.get(prePosition).setSelected(false);
        tabs.get(position).setSelected(true);
        if (listener != null) {
            listener.onTabSelected(position, prePosition);
            listener.onTabUnselected(prePosition);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
