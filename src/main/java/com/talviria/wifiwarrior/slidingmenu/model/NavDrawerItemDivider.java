/*
 * Separator entry whose row is a static layout. redraw has nothing to fill, so the recycled or
 * freshly inflated view is shown as it is.
 */
package com.talviria.wifiwarrior.slidingmenu.model;

import android.view.View;

import com.talviria.wifiwarrior.R;

public class NavDrawerItemDivider extends NavDrawerItemBase {

    public NavDrawerItemDivider(int itemType){
        setItemType(itemType);
    }

    @Override
    public void redraw(View convertView) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_list_item_divider;
    }

}
