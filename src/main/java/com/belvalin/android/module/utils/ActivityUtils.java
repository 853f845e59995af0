/*
 * Uses reflection to clear views held by InputMethodManager. For each field name, a value that is
 * a View whose context is the given activity is set to null; a missing or inaccessible field is
 * skipped.
 */
package com.belvalin.android.module.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class ActivityUtils {

    /**
     * Drops the views of a destroyed activity that InputMethodManager still holds, so the
     * activity can be collected.
     */
    public static void release(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                // The fields are not public, so access must be forced before they are read or
                // written.
                field.setAccessible(true);
                Object view = field.get(imm);
                // Views of other activities are left alone; only references into this activity are
                // cleared.
                if (view instanceof View && ((View) view).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // This platform version has no such field.
            }
        }
    }
}
