// Stand-in for the Umeng ad SDK's promoter image view; it is built when it has an image.
package com.umeng.newxp.view.popup;

import android.content.Context;
import android.widget.ImageView;

public class FImageView extends ImageView {
    public FImageView(Context context) {
        super(context);
    }

    public boolean b() {
        return getDrawable() != null;
    }
}
