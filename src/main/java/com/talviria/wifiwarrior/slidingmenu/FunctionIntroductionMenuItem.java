package com.talviria.wifiwarrior.slidingmenu;

import android.view.View;

import com.talviria.wifiwarrior.MainActivity;

public class FunctionIntroductionMenuItem {
    private MainActivity _activity = null;

    public FunctionIntroductionMenuItem(MainActivity activity){
        _activity = activity;
    }

    public void onMenuItemClick(View v){
        _activity.showFirstUserGuide(true);
    }
}
