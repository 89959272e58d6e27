/*
 * Shows one popup dialog at a time, tracked in the static currentDialog, whose content is either a
 * WebView loading a wap URL or a view built from a promoter list. showDialog is the entry point:
 * it checks network state, dismisses any showing dialog, picks a window theme from the service's
 * opensize, builds and verifies the dialog, shows it unless delayed, and sizes its window with
 * computeSize. refresh recomputes that size after an orientation change and calls reshow, which
 * hides and shows through the superclass so the listener and currentDialog stay untouched. Closing
 * through dismiss notifies the config listener and clears currentDialog.
 */
package com.umeng.newxp.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.common.ufp.Log;
import com.umeng.common.ufp.b;
import com.umeng.common.ufp.c;
import com.umeng.common.ufp.util.i;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.b.d;
import com.umeng.newxp.b.e;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

public class FloatDialog extends Dialog {
    private static final String TAG = FloatDialog.class.getName();
    private FloatDialogConfig config;
    private Context context;
    public float openSize;
    private a viewFactory;
    private c resourceUtil;
    private View contentView;
    private ViewGroup contentContainer;
    private boolean interrupted = false;
    private int imageType;
    /**
     * Shared by all static methods and cleared by dismiss; computeSize reads its imageType, so it
     * must be set before sizing.
     */
    private static FloatDialog currentDialog = null;

    private FloatDialog(Context context, ExchangeDataService service, int style, FloatDialogConfig config, String wapUrl,
            List<Promoter> promoterList) {
        super(context, style);
        Promoter p;
        // Only the first promoter sets imageType; a null or empty list gives 0, which selects the
        // fixed-size layout and sizing.
        if (promoterList == null || promoterList.size() == 0) {
            p = null;
        } else {
            p = promoterList.get(0);
        }
        imageType =  p ==null ? 0 : p.image_type;
        this.context = context;
        // A null config is replaced by a default, so show and dismiss can call config methods
        // without null checks.
        this.config = (config != null ? config : new FloatDialogConfig());
        Log.c(TAG, "FloatDialogConfig is " + this.config.toString());
        resourceUtil = c.a(this.context);
        // Fit Display:we use full span screen now.
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        winParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        winParams.gravity = Gravity.CENTER;
        winParams.windowAnimations = resourceUtil.i("umeng_xp_dialog_animations");
        getWindow().setAttributes(winParams);
        // Must run before the content is built, because it sets contentContainer, which receives
        // contentView at the end of the constructor.
        this.initLayout(context);
        viewFactory = new a(this.config, this.context, this);
        if (!TextUtils.isEmpty(wapUrl)) {
            WebView wv = viewFactory.a();
            // In showDialog the wap URL ends in "&_random=", so the current time becomes that
            // parameter's value and each load gets a distinct URL.
            wv.loadUrl(wapUrl + System.currentTimeMillis());
            contentView = wv;
        } else {
            contentView = viewFactory.b(promoterList, service);
        }
        contentContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A failed FImageView build sets interrupted, which makes show return after notifying the
     * listener, without displaying anything.
     */
    protected void verifyBuild() {
        if (contentView instanceof FImageView) {
            if (!((FImageView) contentView).b()) {
                interrupted = true;
                Log.b(TAG, "build FImageView failed.please check  promoter is correct.");
            }
        }
    }

    public static synchronized void showDialog(Context context, ExchangeDataService service,
            FloatDialogConfig config, List<Promoter> promoterList) {
        String wapUrl = null;
        // A native flag of 0 selects the WebView path; with a null config wapUrl stays null and
        // the promoter view is built.
        if (config != null && config.getNativeFlag() == 0) {
            wapUrl = service.getWapUrl(context) + "&_random=";
        }
        // When the permission is held and b.A returns false, only a toast appears and no dialog
        // is built. Without the permission this check is skipped.
        if (b.a(context, "android.permission.ACCESS_NETWORK_STATE")
                && !b.A(context)) {
            Toast.makeText(context, context.getResources().getString(e.j(context)), Toast.LENGTH_LONG).show();
        } else {
            // Any dialog still showing is closed first, which also fires its onClose listener
            // before currentDialog is replaced.
            if (currentDialog != null && currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    Log.c(ExchangeConstants.LOG_TAG, "Reset list dialog...", e);
                }
            }
            int style;
            float openSize = Float.parseFloat(service.opensize);
            // An opensize of 1 or more uses a translucent system theme, full screen or not as set
            // by ExchangeConstants.full_screen; smaller values use the packaged download window
            // style.
            if (openSize >= 1) {
                if (ExchangeConstants.full_screen) {
                    style = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                } else {
                    style = android.R.style.Theme_Translucent_NoTitleBar;
                }
            } else {
                style = c.a(context).i("umeng_xp_dialog_download_window");
            }
            currentDialog = new FloatDialog(context, service, style, config, wapUrl,promoterList);
            currentDialog.verifyBuild();
            currentDialog.openSize = openSize;
            // A delayed config leaves showing to a later call; the window size below is still
            // applied.
            if (config == null || !config.isDelay()) {
                currentDialog.show();
                Log.c(TAG, "show dialog on create...");
            }
            // Sizing happens after show, so a shown dialog gets its final layout right away.
            int[] size = computeSize(context, openSize,currentDialog.imageType);
            currentDialog.getWindow().setLayout(size[0], size[1]);
        }
    }

    /**
     * Does nothing unless a dialog is currently showing.
     */
    public synchronized static void refresh(int new_orientation) {
        if (currentDialog != null && currentDialog.isShowing()) {
            int[] new_size = computeSize(currentDialog.getContext(), currentDialog.openSize,currentDialog.imageType);
            currentDialog.reshow(new_size[0], new_size[1], new_orientation);
        }
    }

    /**
     * Returns {width, height}; -1 equals MATCH_PARENT, which is kept for openSize of 1 or more or
     * below 0.6. With imageType 0 the size is a fixed 264 by 304 scaled by density, so density 2
     * gives 528 by 608.
     */
    private static int[] computeSize(Context context, float openSize,int imageType) {
        int[] result = new int[2];

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        i displayUtil = new i(context);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        int height = -1;
        int width = -1;
        if(currentDialog.imageType == 0){
            height = (int) (304.0f * displayMetrics.density);
            width = (int) (264.0f * displayMetrics.density);
        }else{
            int orientation = context.getResources().getConfiguration().orientation;
            // For openSize in [0.8, 1) on a 1080x1920 portrait screen, height is 1536 and width is
            // 1080 minus twice i.a(7.0f); any other orientation takes the else branch.
            if (1.0f > openSize && 0.8f <= openSize) {
                // 1 -- 0.8
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    height = (int)(screenHeight * 0.8f);
                    width = screenWidth - i.a(7.0f) * 2;
                }else{
                    height = screenHeight - i.a(10.0f) * 2;
                    width = (int)(screenWidth * 0.8f);
                }
            } else if (0.8f > openSize && 0.6f <= openSize) {
                // 0.8 -- 0.6
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    height = (int)(screenHeight * 0.6f);
                    width = screenWidth - i.a(7.0f) * 2;
                }else{
                    height = screenHeight - i.a(10.0f) * 2;
                    width = (int)(screenWidth * 0.6f);
                }
            }
        }
        result[0] = width;
        result[1] = height;
        return result;
    }

    private void initLayout(Context context) {
        ViewGroup rootGroup = new RelativeLayout(this.context);
        rootGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated layout depends on imageType, and the content container and close button are
        // then looked up by id inside it.
        View layoutRoot = li.inflate(imageType == 0? d.p(this.context) :d.o(this.context),null);

        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRoot.setLayoutParams(rootParams);

        rootGroup.addView(layoutRoot, rootParams);
        contentContainer = (ViewGroup) layoutRoot.findViewById(resourceUtil.b("umeng_xp_float_dialog_content"));

        View close = layoutRoot.findViewById(resourceUtil.b("umeng_xp_float_dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls dismiss only while showing, so a second tap does not fire onClose again.
                if (FloatDialog.this.isShowing()) {
                    FloatDialog.this.dismiss();
                }
            }
        });
        layoutRoot.invalidate();
        setContentView(rootGroup);
    }

    @Override
    public void show() {
        // The listener learns whether the timeout applies before the interrupted check, so it is
        // told even when nothing is shown.
        boolean isDelay = config.isTimeout();
        if (config.getListener() != null) {
            config.getListener().onShow(isDelay);          
        }
        if(interrupted){
            Log.b(TAG, "can`t show float window.[FLAG interrupt = "+interrupted+"]  please check log. ");
            return;
        }
        if (!isDelay) {
            super.show();
            // Non-WebView content is cast and a() is called after display; content of another type
            // only logs the ClassCastException.
            if (!(contentView instanceof WebView)) {          
                try {
                    ((com.umeng.newxp.view.common.c) contentView).a();
                } catch (ClassCastException e) {
                    Log.b(TAG, "FloatDialog template is not LazyImpressionView or WebView");
                } catch (Exception e) {
                    Log.b(TAG, "", e);
                }
            } else {
                Log.a(TAG, "FloatDialog template is WebView");
            }
        } else {
            Log.e(TAG, "FloatDialog timeout unshow.");
        }
    }

    @Override
    public void dismiss() {
        // Clearing currentDialog here lets refresh and the next showDialog see that no dialog is
        // active.
        super.dismiss();
        if (config.getListener() != null) {
            config.getListener().onClose();
        }
        currentDialog = null;
    }

    /**
     * Uses the superclass dismiss and show, so onClose and onShow are not fired, currentDialog is
     * kept, and the interrupted and timeout checks are skipped.
     */
    private synchronized void reshow(int newWidth, int newHeight, int orientation) {
        if (currentDialog.isShowing()) {
            super.dismiss();
        }
        getWindow().setLayout(newWidth, newHeight);
        applyOrientation(orientation);
        super.show();
    }

    /**
     * Only content views of type d receive the new orientation; WebView and other content ignore
     * it.
     */
    protected void applyOrientation(int orientation) {
        if (contentView != null) {
            if (contentView instanceof com.umeng.newxp.view.common.d) {
                ((com.umeng.newxp.view.common.d) contentView).a(orientation);              
            }
        }
    }

}
