// Stand-in for the Umeng ad SDK's popup settings: web content, shown at once, no listener.
package com.umeng.newxp.view.popup;

public class FloatDialogConfig {
    public int getNativeFlag() {
        return 0;
    }

    public boolean isDelay() {
        return false;
    }

    public boolean isTimeout() {
        return false;
    }

    public FloatDialogListener getListener() {
        return null;
    }

    public interface FloatDialogListener {
        void onShow(boolean timeout);

        void onClose();
    }
}
