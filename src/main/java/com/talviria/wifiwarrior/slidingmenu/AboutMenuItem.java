package com.talviria.wifiwarrior.slidingmenu;

import android.content.Intent;
import android.view.View;

import com.talviria.wifiwarrior.MainActivity;
import com.talviria.wifiwarrior.about.AboutActivity;

public class AboutMenuItem {
    private MainActivity _activity;

    public AboutMenuItem(MainActivity activity){
        _activity = activity;
    }

    public void onMenuItemClick(View v){
        Intent it = new Intent(_activity, AboutActivity.class);
        _activity.startActivity(it);
    }
}
