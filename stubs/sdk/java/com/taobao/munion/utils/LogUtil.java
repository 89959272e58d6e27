// Stand-in for the Taobao munion SDK's logger.
package com.taobao.munion.utils;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("munion", msg);
    }
}
