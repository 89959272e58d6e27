/*
 * An activity that inherits all its behaviour unchanged from WXCallbackActivity.
 */
package com.talviria.wifiwarrior.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
