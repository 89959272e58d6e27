package com.talviria.wifiwarrior.slidingmenu;

import android.view.View;

import com.umeng.fb.FeedbackAgent;
import com.talviria.wifiwarrior.MainActivity;

public class FeedbackMenuItem {
    private MainActivity _activity = null;

    public FeedbackMenuItem(MainActivity activity){
        _activity = activity;
    }

    //反馈
    public void onMenuItemClick(View v){
        FeedbackAgent agent = new FeedbackAgent(_activity);
        agent.startFeedbackActivity();
    }
}
