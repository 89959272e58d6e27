/*
 * A drawer row that draws an icon resource and a title into a recycled row view. getLayoutResId
 * names the layout to inflate, and redraw expects a view from that layout, since it looks up
 * lvi_normal_icon and lvi_normal_title in it. The item type passed in goes to the base class.
 */
package com.talviria.wifiwarrior.slidingmenu.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.wifiwarrior.R;

/**
 * Drawer row showing an icon and a title, bound into drawer_list_item_normal.
 */
public class NavDrawerItemNormal extends NavDrawerItemBase {
    private String title = "";
    private int icon = 0;

    public NavDrawerItemNormal(int itemType, String title, int icon) {
        this.title = title;
        this.icon = icon;
        setItemType(itemType);
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public void redraw(View convertView) {
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.lvi_normal_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.lvi_normal_title);

        imgIcon.setImageResource(icon);
        txtTitle.setText(title);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_list_item_normal;
    }
}
