/*
 * Static helpers for the keyboard dialogs. One flattens a view tree into a list of its
 * descendants. The other shuffles the labels among a fixed set of buttons, so that the characters
 * move while the button objects stay where they are.
 */
package app.keyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    public static List<View> getAllChildViews(View view) {
        List<View> childViews = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                childViews.add(child);
                // The list is built depth-first, with each child added before its own descendants.
                // A view that is not a ViewGroup yields an empty list.
                childViews.addAll(getAllChildViews(child));
            }
        }
        return childViews;
    }

    public static void shuffleButtonTexts(List<Button> buttons) {
        final int total = buttons.size();
        List<CharSequence> values = new ArrayList<>();
        for (int i = 0; i < total; ++i) {
            values.add(buttons.get(i).getText());
        }
        // Only the label texts are shuffled. Index i still refers to the same Button, but it now
        // carries a random label from the set.
        Collections.shuffle(values);
        for (int i = 0; i < total; ++i) {
            buttons.get(i).setText(values.get(i));
        }
    }
}
