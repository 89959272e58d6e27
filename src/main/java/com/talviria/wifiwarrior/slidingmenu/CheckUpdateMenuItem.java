package com.talviria.wifiwarrior.slidingmenu;

import android.view.View;

import com.talviria.wifiwarrior.MainActivity;

public class CheckUpdateMenuItem {
    private MainActivity _activity;

    public CheckUpdateMenuItem(MainActivity activity){
        _activity = activity;
    }

    public void onMenuItemClick(View v){
        _activity.getAutoUpdateManager().forceUpdate();
    }
}
