/*
 * Defines the four bottom-navigation tabs and the fragment shown for each. Titles, selected icons,
 * unselected icons and fragments are parallel arrays, so index i in each belongs to the same tab.
 * getTabs turns the first three into BottomTab items with shared text colors.
 */
package com.belvalin.android.healthcity_wonders;

import android.content.Context;
import android.support.annotation.ColorRes;

import com.belvalin.android.healthcity_wonders.ui.main.HealthFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.main.TreatmentFragment;
import com.belvalin.android.module.widget.BottomTab;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public class TabConfig {

    @ColorRes
    private static final int textColorSelected = R.color.text_menu_select;
    @ColorRes
    private static final int textColorUnselected = R.color.text_menu_unselect;

    private static final String[] titles = {"首页", "就诊", "体征", "个人"};
    private static final int[] iconsSelected = {
            R.drawable.bottom_home_blue,
            R.drawable.bottom_treatment_blue,
            R.drawable.bottom_health_blue,
            R.drawable.bottom_person_blue
    };
    private static final int[] iconsUnselected = {
            R.drawable.bottom_home_gray,
            R.drawable.bottom_treatment_gray,
            R.drawable.bottom_health_gray,
            R.drawable.bottom_person_gray
    };

    /**
     * Built once when the class loads, from the URLs UrlConfig has already computed, so every
     * caller shares these four fragment objects; only the personal tab passes false.
     */
    public static ISupportFragment[] fragments = {
            HomeFragment.newInstance(UrlConfig.NAVIGATION_URL, true),
            TreatmentFragment.newInstance(UrlConfig.TREATMENT_URL, true),
            HealthFragment.newInstance(UrlConfig.SELF_TEST_URL, true),
            PersonFragment.newInstance(UrlConfig.PERSONAL_URL, false)
    };

    public static List<BottomTab> getTabs(Context context) {
        return BottomTab.createTabs(context, buildTabItems());
    }

    private static List<BottomTab.Item> buildTabItems() {
        List<BottomTab.Item> tabs = new ArrayList<>();
        // The count comes from titles, so both icon arrays need at least as many entries or the
        // loop throws ArrayIndexOutOfBoundsException; for i = 2 it builds the item from the health
        // icons.
        for (int i = 0; i < titles.length; i++) {
            tabs.add(new BottomTab.Item(
                    titles[i],
                    iconsSelected[i],
                    iconsUnselected[i],
                    textColorSelected,
                    textColorUnselected
                    ));
        }
        return tabs;
    }

}
