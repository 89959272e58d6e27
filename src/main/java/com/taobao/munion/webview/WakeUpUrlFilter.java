/*
 * Decides whether a link is consumed by the app rather than loaded in the WebView. The checks run
 * in a fixed order: an optional listener, "pageinfo" links that report a page id, a wake-up
 * policy, and "open" links that push a native fragment page. doCommonFilter is the entry point;
 * when it consumes a web-like link, it stores it as lastUrl, which later becomes the referer of a
 * goods page. Links that nothing consumes go to doFilter, which returns false here.
 */
package com.taobao.munion.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.munion.common.fragment.FragmentPageManager;
import com.taobao.munion.ewall.ui.fragments.GoodsDetailFragment;
import com.taobao.munion.ewall2.Ewall2CommonWebViewFragment;
import com.taobao.munion.utils.LogUtil;
import com.taobao.munion.utils.UrlParams;
import com.taobao.munion.utils.UrlUtil;
import com.taobao.munion.waketaobao.TaobaoWakeUpUtil;
import com.taobao.munion.waketaobao.WakeUpConfigManager;
import com.umeng.newxp.controller.ExchangeDataService;

public class WakeUpUrlFilter extends UrlFilter {

	Context context = null;

	/**
	 * When true, doEwall2Filter never runs wakeUpPolicy.
	 */
	private boolean doNotWakeUp = false;

	WakeUpListener mWakeUpListener;

	/**
	 * Empty unless the Bundle constructor replaces it; its like, history and jifenbao_status
	 * entries are copied into pages opened for "open" links.
	 */
	private Bundle bundle = new Bundle();

	FilterEventListener mOnFilterEventListener;

	public String lastUrl = null;

	public WakeUpUrlFilter(Context context, boolean doNotWakeUp) {
		this.context = context;
		this.doNotWakeUp = doNotWakeUp;
	}

	public WakeUpUrlFilter(Context context) {
		this.context = context;
	}

	public void setWakeUpListener(WakeUpListener wakeUpListener) {
		this.mWakeUpListener = wakeUpListener;
	}

	public WakeUpUrlFilter(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setOnFilterEventListener(FilterEventListener listener) {
		this.mOnFilterEventListener = listener;
	}

	public boolean doEwall2Filter(String url, Context context) {
		boolean result = false;
		if (mOnFilterEventListener != null) {
			result = mOnFilterEventListener.onFilter(url);
			if (result) {
				return result;
			}
		}
		Uri uri = Uri.parse(url);
		if ("pageinfo".equalsIgnoreCase(uri.getHost())) {
			UrlParams param = new UrlParams(url);
			String pageId = param.getParam("pageid");
			ExchangeDataService.getVerInfo().c(pageId);
			result = true;
		} else if (!this.doNotWakeUp && this.wakeUpPolicy(url, context)) {
			result = true;
		} else if ("open".equalsIgnoreCase(uri.getHost())) {
			UrlParams params = new UrlParams(url);
			String outUrl = params.getParam("url");
			String itemId = params.getParam("id");
			Bundle bundle = new Bundle();
			if (this.bundle.containsKey("like")) {
				bundle.putString("like", this.bundle.getString("like"));
			}
			if (this.bundle.containsKey("history")) {
				bundle.putString("history",
						this.bundle.getString("history"));
			}
			if (this.bundle.containsKey("jifenbao_status")) {
				bundle.putInt("jifenbao_status",
						this.bundle.getInt("jifenbao_status"));
			}

			// Without an item id, a generic web page opens on the link; with one, a goods page
			// gets the link, the id, and the previously consumed link as referer.
			if (TextUtils.isEmpty(itemId)) {
				bundle.putString("url",
						outUrl);
				FragmentPageManager.getInstance()
						.pushPage(
								Ewall2CommonWebViewFragment.class.getName(),
								bundle);
			} else {
				bundle.putString("goods_url", outUrl);
				bundle.putString("goods_id", itemId);
				LogUtil.log("last url = " + this.lastUrl);
				bundle.putString("goods_referer", this.lastUrl);
				FragmentPageManager.getInstance().pushPage(
						GoodsDetailFragment.class.getName(), bundle);
			}
			result = true;
		}

		return result;
	}

	@Override
	public boolean doCommonFilter(String uri, Context context) {
		boolean result = false;
		if (this.doEwall2Filter(uri, context)) {
			if ((uri.contains("http") || uri.contains("https"))
					&& !uri.startsWith("http://mmuquery") && !uri.contains("http://open"))
				lastUrl = uri;

			result = true;
		} else {
			result = this.doFilter(uri);
		}
		return result;
	}

	/**
	 * false tells the caller to handle the link itself.
	 */
	public boolean doFilter(String url) {

		return false;
	}

	public interface WakeUpListener {
		void onWakeUp(String url, String itemId);
	}

	public interface FilterEventListener {
		boolean onFilter(String url);
	}

	public boolean wakeUpPolicy(String wakeUrl, Context context) {
		boolean isWakeUpSuccess = false;
		if(UrlUtil.isIgnoredUrl(wakeUrl)){
			return isWakeUpSuccess;
		}
		
		// Until the configuration is ready, each call broadcasts an update request and returns
		// false, so the link falls through to the other checks.
		if(!WakeUpConfigManager.getInstance().isConfigReady()){
			context.sendBroadcast(new Intent("com.taobao.munion.update_wakeup_conf"));
			return isWakeUpSuccess;
		}
		
		if ("open".equalsIgnoreCase(Uri.parse(wakeUrl).getHost())
				|| wakeUrl.contains("mclick.simba.taobao.com")) {
			UrlParams params = new UrlParams(wakeUrl);
			String outUrl = params.getParam("url");
			if(!TextUtils.isEmpty(outUrl)){
				wakeUrl = outUrl;
			}
			LogUtil.log("wake receive url = " + wakeUrl);
			String itemId = params.getParam("id");
			if (this.mWakeUpListener != null) {
				this.mWakeUpListener.onWakeUp(wakeUrl, itemId);
			}
			isWakeUpSuccess = true;
		} else if(TaobaoWakeUpUtil.canWakeUp(wakeUrl, context)){
			// the url counts as handled even when waking up fails
			TaobaoWakeUpUtil.wakeUp(wakeUrl, context, new Object[0]);
			isWakeUpSuccess = true;
		}

		return isWakeUpSuccess;
	}
}
