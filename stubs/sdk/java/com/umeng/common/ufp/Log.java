// Stand-in for the Umeng SDK's logger: writes to android.util.Log.
package com.umeng.common.ufp;

public class Log {
    public static void a(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void b(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }

    public static void c(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void c(String tag, String msg, Throwable t) {
        android.util.Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
