package com.talviria.wifiwarrior.slidingmenu;

import android.view.View;

import com.talviria.wifiwarrior.MainActivity;

public class ExitMenuItem {
    private MainActivity _activity;

    public ExitMenuItem(MainActivity activity){
        _activity = activity;
    }

    public void onMenuItemClick(View v){
        _activity.finish();
    }
}
