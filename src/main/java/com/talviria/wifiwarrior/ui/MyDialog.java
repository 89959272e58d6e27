/*
 * A Dialog that can inflate a layout resource and stretch its window to fill the screen; both
 * settings are applied once, in onCreate.
 */
package com.talviria.wifiwarrior.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

public class MyDialog extends Dialog{

	private Context mContext = null;
	private int mRLayout = 0;
	private boolean mFullscreen = false;
	
	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MyDialog(Context context, int theme, int rlayout) {
		super(context, theme);
		mContext = context;
		mRLayout = rlayout;	
	}
	
	/**
	 * Read only in onCreate, so it must be set before the dialog is first shown to have any
	 * effect.
	 */
	public void setFullscreen(boolean set){
		mFullscreen = set;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built without a layout, the dialog keeps the content its caller set.
		if(mRLayout != 0) {
			setContentView(mRLayout);
		}
		// Match-parent width and height make the window cover the whole screen.
		if(mFullscreen) {
			getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		}
	}
}
