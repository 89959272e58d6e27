/*
 * Builds and drives the navigation drawer inside MainActivity. createSlidingmenu reads titles and
 * icons from resource arrays, builds a fixed list of six normal entries and two dividers, hands
 * that list to a NavDrawerListAdapter, and hooks up the click and drawer listeners. It must run
 * before the other methods, because they use the drawer views it looks up. A click turns the row
 * position into a menu action object, runs that action, and closes the drawer through the
 * activity.
 */
package com.talviria.wifiwarrior.slidingmenu.view;

import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talviria.wifiwarrior.MainActivity;
import com.talviria.wifiwarrior.R;
import com.talviria.wifiwarrior.slidingmenu.AboutMenuItem;
import com.talviria.wifiwarrior.slidingmenu.AppsPromotionMenuItem;
import com.talviria.wifiwarrior.slidingmenu.CheckUpdateMenuItem;
import com.talviria.wifiwarrior.slidingmenu.ExitMenuItem;
import com.talviria.wifiwarrior.slidingmenu.FeedbackMenuItem;
import com.talviria.wifiwarrior.slidingmenu.FunctionIntroductionMenuItem;
import com.talviria.wifiwarrior.slidingmenu.QueryWifiMenuItem;
import com.talviria.wifiwarrior.slidingmenu.adapter.NavDrawerListAdapter;
import com.talviria.wifiwarrior.slidingmenu.model.NavDrawerItemAccount;
import com.talviria.wifiwarrior.slidingmenu.model.NavDrawerItemBase;
import com.talviria.wifiwarrior.slidingmenu.model.NavDrawerItemDivider;
import com.talviria.wifiwarrior.slidingmenu.model.NavDrawerItemNormal;

import java.util.ArrayList;

public class NavDrawerListViewer{

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;

    private DrawerLayout.DrawerListener mDrawerListener;
    private NavDrawerListAdapter adapter;
    private MainActivity _activity;
    /**
     * The order in which rows are added below fixes the positions that handleItemClicked maps to
     * actions.
     */
    private  ArrayList<NavDrawerItemBase> navDrawerItems;

    public NavDrawerListViewer(MainActivity activity){
        this._activity = activity;
    }

    public void createSlidingmenu(){
        // load slide menu items
        String[] navMenuTitles = _activity.getResources().getStringArray(R.array.slidingmenu_titles);

        // nav drawer icons from resources
        TypedArray navMenuIcons = _activity.getResources().obtainTypedArray(R.array.slidingmenu_icons);
        // The activity's layout must already be set and must contain drawer_layout and
        // list_slidermenu; otherwise these lookups return null and the following calls throw.
        mDrawerLayout = (DrawerLayout)_activity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)_activity.findViewById(R.id.list_slidermenu);
        mDrawerLayout.setFocusable(false);

        // The drawer width is computed from this display's width in whole pixels, multiplying
        // before dividing: a display 1080 pixels wide gives 1080 * 3 / 4 = 810.
        Display display = _activity.getWindowManager().getDefaultDisplay();

        //set slidingmenu width to 3/4 of display
        mDrawerList.getLayoutParams().width = display.getWidth() * 3 / 4;

        navDrawerItems = new ArrayList<NavDrawerItemBase>();

        // Titles and icons are read in the order 0 to 5, and dividers use no resources, so list
        // rows 0, 1, 3, 4, 5 and 7 hold titles 0 to 5. Both arrays need at least six entries, and
        // getResourceId yields -1 for an entry that is not a resource.
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItemDivider(NavDrawerItemBase.ITEMTYPE_DIVIDER));
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[2], navMenuIcons.getResourceId(2, -1)) );
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[3], navMenuIcons.getResourceId(3, -1)) );
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[4], navMenuIcons.getResourceId(4, -1)) );
        navDrawerItems.add(new NavDrawerItemDivider(NavDrawerItemBase.ITEMTYPE_DIVIDER));
        navDrawerItems.add(new NavDrawerItemNormal(NavDrawerItemBase.ITEMTYPE_NORMAL, navMenuTitles[5], navMenuIcons.getResourceId(5, -1)) );

        // The TypedArray has to be recycled after use; the icon ids were already copied into the
        // entries, so they stay usable.
        navMenuIcons.recycle();

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        adapter = new NavDrawerListAdapter(_activity.getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Runs last, after mDrawerLayout has been assigned above.
        createActionBarDrawerToggle();
    }

    /**
     * Called when a menu item is selected.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the ListView row index, and divider rows are counted in it.
            handleItemClicked(position);
        }
    }

    /**
     * Checks the row and scrolls to it. Any exception, such as the NullPointerException raised
     * when createSlidingmenu has not run yet, is printed and swallowed.
     */
    public void setCurrentSelectedItem(int position){
        try{
            mDrawerList.setItemChecked(position,true);
            mDrawerList.setSelection(position);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the methods around it, this has no try/catch, so it throws when called before
     * createSlidingmenu.
     */
    public boolean isNavDrawerOpened(){
        return this.mDrawerLayout.isDrawerOpen(this.mDrawerList);
    }

    public void closeNavDrawer(){
        try{
            this.mDrawerLayout.closeDrawer(this.mDrawerList);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void openNavDrawer(){
        try{
            this.mDrawerLayout.openDrawer(this.mDrawerList);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Registers a DrawerListener whose four callbacks are all empty, so sliding, opening, closing
     * and state changes trigger nothing extra.
     */
    private void createActionBarDrawerToggle(){
        mDrawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };

        mDrawerLayout.setDrawerListener(mDrawerListener);
    }

    /***
     * Handle sliding menu item click event
     */
    private void handleItemClicked(int position) {
        // Row index r is matched as r + 1. Rows 0, 1, 3, 4, 5 and 7 become 1, 2, 4, 5, 6 and 8,
        // which select introduction, app recommendation, update, feedback, help and exit. The
        // divider rows 2 and 6 become 3 and 7 and fall to the default branch.
        position = position + 1;// menu positions below are offset by one
        final int POSITION_ACCOUNT = 0;
        final int POSITION_WIFIQUERY = 999;
        final int POSITION_APPRECOMMENDATION = 2;
        final int POSITION_INTRODUCTION = 1;
        final int POSITION_UPDATE = 4;
        final int POSITION_HELP = 6;
        final int POSITION_FEEDBACK = 5;
        final int POSITION_EXIT = 8;

        switch (position){
            case POSITION_ACCOUNT:
                NavDrawerItemAccount account = (NavDrawerItemAccount)mDrawerList.getAdapter().getItem(position);
                Toast.makeText(_activity, "Login account is " + account.getAccount(),
                        Toast.LENGTH_SHORT).show();
                break;
            case POSITION_WIFIQUERY:
                NavDrawerItemNormal item = (NavDrawerItemNormal)mDrawerList.getAdapter().getItem(position);
                // The action is invoked directly with a null MenuItem, because no real menu item
                // exists for a drawer row.
                new QueryWifiMenuItem(this._activity, item.getTitle()).onMenuItemClick(null);
                break;
            case POSITION_APPRECOMMENDATION:
                new AppsPromotionMenuItem(this._activity).onMenuItemClick(null);
                break;
            case POSITION_INTRODUCTION:
                new FunctionIntroductionMenuItem(this._activity).onMenuItemClick(null);
                break;
            case POSITION_UPDATE:
                new CheckUpdateMenuItem(this._activity).onMenuItemClick(null);
                break;
            case POSITION_HELP:
                new AboutMenuItem(this._activity).onMenuItemClick(null);
                break;

            case POSITION_FEEDBACK:
                new FeedbackMenuItem(this._activity).onMenuItemClick(null);
                break;
            case POSITION_EXIT:
                new ExitMenuItem(this._activity).onMenuItemClick(null);
                break;
			default:
				break;
        }
        // Every branch, default included, ends here, so the drawer closes after any click, even a
        // click on a divider.
        this._activity.getSlidingMenu().closeNavDrawer();
    }
}
