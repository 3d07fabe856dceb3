/*
 * Converts dp to pixels, rounded to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
 * px.
 */
package com.ralvario.emoji.util;

import android.content.Context;

public class SystemUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
