// Stand-in for the Umeng SDK's display util: converts dp to pixels.
package com.umeng.common.ufp.util;

import android.content.Context;
import android.content.res.Resources;

public class i {
    public i(Context context) {
    }

    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
