/*
 * Builds one bottom-bar tab from an Item that holds a title and four resource ids. The layout is
 * inflated into the tab itself, and the icon and title are looked up once. setSelected is
 * overridden so every selection change from BottomBar swaps the icon drawable and the title
 * colour. The badge is created up front but joins the view tree only on the first positive unread
 * count.
 */
package com.belvalin.android.module.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.android.base_module.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the BottomBar: icon over title, in the selected or unselected icon and colour, with
 * an unread-count badge on the icon.
 */
public class BottomTab extends LinearLayout {
    private final Item item;
    private final ImageView icon;
    private final TextView title;
    private final BadgeView unreadBadge;

    public BottomTab(Context context, Item item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.module_bottom_tab, this, true);
        icon = findViewById(R.id.module_bottom_tab_icon);
        title = findViewById(R.id.module_bottom_tab_title);
        title.setText(item.title);
        unreadBadge = new BadgeView(context, icon);
        // Runs the overridden setSelected, so the tab starts with the unselected icon and colour
        // until BottomBar selects it.
        setSelected(false);
    }

    public static List<BottomTab> createTabs(Context context, List<Item> items) {
        List<BottomTab> tabs = new ArrayList<>();
        for (Item item : items) {
            tabs.add(new BottomTab(context, item));
        }
        return tabs;
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps View's selected state, so selector drawables in the layout follow
        // it as well.
        super.setSelected(selected);
        icon.setImageResource(selected ? item.iconSelectedRes : item.iconUnselectedRes);
        title.setTextColor(ContextCompat.getColor(getContext(),
                selected ? item.textColorSelectedRes : item.textColorUnselectedRes));
    }

    /**
     * Shows count on the icon's badge (99+ above 99); 0 or less hides the badge.
     */
    public void setUnreadCount(int count) {
        if (count > 0) {
            unreadBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadBadge.show();
        } else {
            // Uses GONE rather than INVISIBLE; a later positive count goes through show, which
            // sets VISIBLE again. Before the first show the badge is not attached, so this only
            // sets its visibility flag.
            unreadBadge.setVisibility(GONE);
        }
    }

    /**
     * Fixed description of one tab. The two colour fields are colour resource ids, resolved
     * through ContextCompat on every selection change.
     */
    public static class Item {
        private final String title;
        private final int iconSelectedRes;
        private final int iconUnselectedRes;
        private final int textColorSelectedRes;
        private final int textColorUnselectedRes;

        public Item(String title, int iconSelectedRes, int iconUnselectedRes, int textColorSelectedRes, int textColorUnselectedRes) {
            this.title = title;
            this.iconSelectedRes = iconSelectedRes;
            this.iconUnselectedRes = iconUnselectedRes;
            this.textColorSelectedRes = textColorSelectedRes;
            this.textColorUnselectedRes = textColorUnselectedRes;
        }
    }
}
