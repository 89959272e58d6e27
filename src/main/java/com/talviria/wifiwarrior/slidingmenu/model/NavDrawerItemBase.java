/*
 * Common base for drawer entries. It stores the view type that the adapter uses for row recycling,
 * and each subclass must name its row layout and fill a row view.
 */
package com.talviria.wifiwarrior.slidingmenu.model;

import android.view.View;

public abstract class NavDrawerItemBase {
    public static final int ITEMTYPE_NORMAL = 0x00;
    public static final int ITEMTYPE_ACCOUNT = 0x01;
    public static final int ITEMTYPE_DIVIDER = 0x02;
    /**
     * The adapter's getViewTypeCount returns this value, so a new type constant needs this count
     * raised.
     */
    public static final int ITEMTYPE_COUNT = 0x03;

    private int itemType = ITEMTYPE_NORMAL;


    public int getItemType() {
        return itemType;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public static int getItemTypeCount(){
        return ITEMTYPE_COUNT;
    }

    public abstract int getLayoutResId();
    public abstract void redraw(View convertView);
}
