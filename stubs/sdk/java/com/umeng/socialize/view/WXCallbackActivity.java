// Stand-in for the Umeng social SDK's WeChat callback screen: it has nothing to handle and finishes.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes without reading its intent, unlike the Umeng SDK's callback screen, which
        // passes the WeChat response on to its handler.
        finish();
    }
}
