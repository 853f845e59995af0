/*
 * Turns resource names into resource ids at run time. Each typed helper passes its resource type
 * to one shared lookup, which searches the app's own package.
 */
package app.keyboard;

import android.content.Context;

/**
 * 按名称查找应用包内的资源
 */
public class ResourceUtils {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
     * for 0 before using the id.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
