// Stand-in for the Umeng ad SDK's string lookup: the network message, resolved by name.
package com.umeng.newxp.b;

import android.content.Context;

public class e {
    public static int j(Context context) {
        return context.getResources().getIdentifier("umeng_xp_network_break_alert", "string", context.getPackageName());
    }
}
