/*
 * Drawer entry that shows an account photo, given as a drawable resource id, and an account name.
 * redraw looks up two child views by id, so it needs a row inflated from the layout that
 * getLayoutResId returns.
 */
package com.talviria.wifiwarrior.slidingmenu.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.wifiwarrior.R;

public class NavDrawerItemAccount extends NavDrawerItemBase {
    private int photo = 0;
    private String account = "";

    /**
     * Photo stays 0 and account stays empty until the setters are called.
     */
    public NavDrawerItemAccount(int itemType) {
        setItemType(itemType);
    }

    public NavDrawerItemAccount(int itemType, int photo, String account){
        this.photo = photo;
        this.account = account;
        this.setItemType(itemType);
    }

    public int getPhoto(){
        return this.photo;
    }

    public String getAccount(){
        return this.account;
    }

    public void setPhoto(int photo){
        this.photo = photo;
    }

    public void setAccount(String account){
        this.account = account;
    }

    @Override
    public void redraw(View convertView) {
        // Both lookups return null if convertView is not the account row layout, and the setters
        // below would then throw NullPointerException.
        ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.lvi_account_photo);
        TextView txtAccount = (TextView) convertView.findViewById(R.id.lvi_account_account);

        // displaying values
        imgPhoto.setImageResource(getPhoto());
        txtAccount.setText(getAccount());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_list_item_account;
    }
}
