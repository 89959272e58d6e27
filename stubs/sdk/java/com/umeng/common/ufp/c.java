// Stand-in for the Umeng SDK's resource lookup: resolves resource names with getIdentifier.
package com.umeng.common.ufp;

import android.content.Context;

public class c {
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        return new c(context);
    }

    public int b(String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public int i(String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }
}
