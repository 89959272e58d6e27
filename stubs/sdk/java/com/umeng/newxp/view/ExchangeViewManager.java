// Stand-in for the Umeng ad SDK's view manager: shows the promotion as the SDK's float dialog.
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.popup.FloatDialog;
import com.umeng.newxp.view.popup.FloatDialogConfig;

public class ExchangeViewManager {
    private final Context context;
    private final ExchangeDataService service;

    public ExchangeViewManager(Context context, ExchangeDataService service) {
        this.context = context;
        this.service = service;
    }

    public void addView(int type, View entrance, Drawable drawable) {
        FloatDialog.showDialog(context, service, new FloatDialogConfig(), null);
    }
}
