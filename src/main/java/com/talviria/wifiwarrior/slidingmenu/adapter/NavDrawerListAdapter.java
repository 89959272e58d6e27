/*
 * Feeds a list of drawer entries into a ListView and lets each entry choose its own row layout and
 * fill its own views. The adapter reports each entry's type and the fixed type count, so the
 * ListView only hands back a recycled row that was built for the same type. getView inflates the
 * entry's layout only when no row is recycled, then asks the entry to redraw into that row. Item
 * ids are simply list positions.
 */
package com.talviria.wifiwarrior.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talviria.wifiwarrior.slidingmenu.model.NavDrawerItemBase;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<NavDrawerItemBase> navDrawerItems = null;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItemBase> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must stay within 0..getViewTypeCount()-1. The ITEMTYPE values 0, 1 and
        // 2 fit the count of 3, and a null entry falls back to type 0.
        NavDrawerItemBase item = (NavDrawerItemBase) getItem(position);
        return item != null ? item.getItemType() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return NavDrawerItemBase.getItemTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItemBase item = (NavDrawerItemBase) getItem(position);

        if (item != null ) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The row is inflated with no parent, so layout params declared on the root of the
                // row XML are not applied.
                convertView = mInflater.inflate(item.getLayoutResId(), null);
            }
            item.redraw(convertView);
        }

        return convertView;
    }
}
