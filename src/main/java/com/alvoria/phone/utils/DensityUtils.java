package com.alvoria.phone.utils;

import android.content.Context;

/**
 * Converts dp to pixels and reads the screen size, all from the context's display metrics. The
 * callers spell the conversion dp2px, dpToPx and dip2px.
 */
public class DensityUtils {

    /** dp to whole pixels, rounded to the nearest, e.g. 16 dp at density 2.75 gives 44 px. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Same as {@link #dp2px}. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Same as {@link #dp2px}. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Width of the display area in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the display area in pixels, in the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
