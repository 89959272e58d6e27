// Stand-in for the Umeng ad SDK's layout lookup: the popup layouts, resolved by name.
package com.umeng.newxp.b;

import android.content.Context;

public class d {
    public static int o(Context context) {
        return context.getResources().getIdentifier("umeng_xp_pu_content_square", "layout", context.getPackageName());
    }

    public static int p(Context context) {
        return context.getResources().getIdentifier("umeng_xp_pu_content", "layout", context.getPackageName());
    }
}
