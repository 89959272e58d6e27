package com.talviria.wifiwarrior.redhint;

import android.content.Context;
import android.content.SharedPreferences;

public class RedHint {
    protected static RedHint instance = new RedHint();
    protected SharedPreferences sharedPreferences = null;
    protected boolean showPromotion = true;
    protected ChangeListener onChangeListener = null;

    protected RedHint() {
    }

    public static RedHint getInstance() {
        return instance;
    }

    public interface ChangeListener{
        public void onChanged();
    }

    public void init(Context ctx){
        sharedPreferences = ctx.getSharedPreferences("redhint", Context.MODE_PRIVATE);
        recalc();
    }

    public boolean getRedHint(){
        return false;
    }

    public void recalc(){
        if(sharedPreferences != null) {
            long time = sharedPreferences.getLong("time", 0);
            if (time == 0){
                showPromotion = true;
            }else {
                long now = System.currentTimeMillis();
                if(now - time > 43200000) {
                    showPromotion = true;
                }else{
                    showPromotion = false;
                }
            }
        }
    }

    public void registerChangeListener(ChangeListener onChangeListener){
        this.onChangeListener = onChangeListener;
    }

    public boolean getShowPromotion(){
        return  showPromotion;
    }

    public void stopShowPromotion(){
        showPromotion = false;
        if(onChangeListener != null){
            onChangeListener.onChanged();
        }

        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("time", System.currentTimeMillis());
            editor.commit();
        }
    }
}
