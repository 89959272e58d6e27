package com.talviria.wifiwarrior.slidingmenu;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.talviria.common.Constant;
import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.talviria.wifiwarrior.MainActivity;
import com.talviria.wifiwarrior.R;
import com.talviria.wifiwarrior.redhint.RedHint;

public class AppsPromotionMenuItem {
    private MainActivity _activity;
    private ExchangeViewManager exchangeViewManager;

    public AppsPromotionMenuItem(MainActivity activity) {
        _activity = activity;
    }

    public int getNewHintIconID(){
        return (RedHint.getInstance().getShowPromotion()?R.drawable.red_point_to_hint_newer:0);
    }

    public void onMenuItemClick(View v) {
        try {
            MobclickAgent.onEvent(_activity, Constant.UMEVENT_CLICK_APPPROMOTION);
            RedHint.getInstance().stopShowPromotion();

            ExchangeDataService exchangeDataService = new ExchangeDataService("YOUR_EXCHANGE_SLOT_ID");

            View entranceView = _activity.findViewById(R.id.slideBar);
            Drawable drawable = _activity.getResources().getDrawable(R.drawable.ic_launcher);
            exchangeViewManager = new ExchangeViewManager(_activity, exchangeDataService);
            exchangeViewManager.addView(7, entranceView, drawable);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
