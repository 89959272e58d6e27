// Stand-in for the Taobao munion SDK's wake-up: hands a URL to the Taobao app when it is installed
// and takes it.
package com.taobao.munion.waketaobao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class TaobaoWakeUpUtil {
    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    public static boolean isTaobaoInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TAOBAO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canWakeUp(String url, Context context) {
        return isTaobaoInstalled(context) && context.getPackageManager().resolveActivity(intentFor(url), 0) != null;
    }

    public static void wakeUp(String url, Context context, Object[] extras) {
        context.startActivity(intentFor(url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent intentFor(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(TAOBAO_PACKAGE);
    }
}
