/*
 * Holds the setbadge parameters: one total count plus per-tab counts keyed by tab index. The
 * fields have only getters, so they are set by reflection when the params are parsed.
 */
package com.belvalin.android.healthcity_wonders.entity;

import java.util.List;

/**
 * nativePermission setbadge params: {count, tabs:[{index, count}]}
 */
public class BadgeInfo {

    private int count;
    private List<TabBadge> tabs;

    public int getCount() {
        return count;
    }

    public List<TabBadge> getTabs() {
        return tabs;
    }

    public static class TabBadge {
        private int index;
        private int count;

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }
}
