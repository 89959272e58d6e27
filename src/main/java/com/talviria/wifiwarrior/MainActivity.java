/*
 * Shows the nearby Wi-Fi networks in sorted order and sends taps, the Wi-Fi switch and the
 * title-bar buttons to WifiMaster or to dialogs. WifiMaster reports scans, radio state and connect
 * results through the listener methods, and each of these posts its screen work with
 * runOnUiThread. showAccessPoints copies the shared list before it sorts it into the adapter. A
 * connect registered with setShareAPWithManualPassword is matched in onConnectCompleted, which
 * then either uploads the password on a worker thread or closes the progress dialog. onResume and
 * onPause pass the lifecycle on to WifiMaster.
 */
package com.talviria.wifiwarrior;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talviria.common.Constant;
import com.talviria.util.Perfs;
import com.talviria.wifiwarrior.core.AccessPoint;
import com.talviria.wifiwarrior.core.AutoUpdateManager;
import com.talviria.wifiwarrior.core.DataConnectionManager;
import com.talviria.wifiwarrior.core.IWifiMasterListener;
import com.talviria.wifiwarrior.core.ScanInfo;
import com.talviria.wifiwarrior.core.WifiMaster;
import com.talviria.wifiwarrior.redhint.RedHint;
import com.talviria.wifiwarrior.share.ShareWifiPwd;
import com.talviria.wifiwarrior.slidingmenu.AppsPromotionMenuItem;
import com.talviria.wifiwarrior.slidingmenu.QueryWifiMenuItem;
import com.talviria.wifiwarrior.slidingmenu.view.NavDrawerListViewer;
import com.talviria.wifiwarrior.test.DataProviderTestThread;
import com.talviria.wifiwarrior.ui.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Wi-Fi list with its title bar and drawer. WifiMaster calls the listener methods on its worker
 * thread, so they hand the screen work to the UI thread.
 */
public class MainActivity extends Activity implements IWifiMasterListener, View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, RedHint.ChangeListener {
	private static final String TAG = "MainActivity";

	private WifiMaster _wifiMaster;
	private AutoUpdateManager _updateManager;
	private NavDrawerListViewer _slidingMenu;
	/**
	 * WifiMaster's thread writes this in onScanResult and the UI thread reads it, so it is
	 * volatile; this class only ever replaces it as a whole and never changes it in place.
	 */
	private volatile List<AccessPoint> _accessPoints = new ArrayList<AccessPoint>();
	private AccessPointAdapter _adapter;
	private Switch _switchWifi;
	private ImageView _redHint;

	/**
	 * The pending share, set by setShareAPWithManualPassword. onConnectCompleted clears it once
	 * that AP's connect ends, so each request shares at most once.
	 */
	private AccessPoint _shareAP;
	private ProgressDialog _shareProgressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		_wifiMaster = new WifiMaster(this, this);
		_updateManager = new AutoUpdateManager(this);
		_slidingMenu = new NavDrawerListViewer(this);
		_slidingMenu.createSlidingmenu();

		_adapter = new AccessPointAdapter();
		ListView listView = (ListView) findViewById(R.id.listview_wifi);
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.slidemenu_button_backgr).setOnClickListener(this);
		findViewById(R.id.actionbar_addnetwork).setOnClickListener(this);
		findViewById(R.id.actionbar_onekeysearch).setOnClickListener(this);
		_switchWifi = (Switch) findViewById(R.id.switch_wifi);
		// The switch gets its first state before its listener is set, so this setChecked does not
		// reach onCheckedChanged.
		_switchWifi.setChecked(_wifiMaster.isWifiEnabled());
		_switchWifi.setOnCheckedChangeListener(this);

		_redHint = (ImageView) findViewById(R.id.slidemenu_button_red);
		RedHint.getInstance().init(this);
		RedHint.getInstance().registerChangeListener(this);
		// Called once by hand so the red dot shows the current RedHint state before any change is
		// reported.
		onChanged();

		if (BuildConfig.DEBUG) {
			// Only debug builds start the stored-row dump thread.
			new DataProviderTestThread(getContentResolver()).start();
		}
		showFirstUserGuide(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_wifiMaster.onResume();
	}

	@Override
	protected void onPause() {
		_wifiMaster.onPause();
		super.onPause();
	}

	public WifiMaster getWifiMaster() {
		return _wifiMaster;
	}

	/**
	 * Returns the live list reference, not a copy; a later scan replaces the list rather than
	 * changing it.
	 */
	public List<AccessPoint> getAccessPointList() {
		return _accessPoints;
	}

	public AutoUpdateManager getAutoUpdateManager() {
		return _updateManager;
	}

	public NavDrawerListViewer getSlidingMenu() {
		return _slidingMenu;
	}

	/**
	 * The guide shows once on the first start; force shows it again.
	 */
	public void showFirstUserGuide(boolean force) {
		Perfs perfs = new Perfs(this);
		if (!force && perfs.getPerfsBoolean(Constant.WIFIWARRIOR_FIRST_USE_THIS_APP)) {
			return;
		}
		// The flag is written before the dialog shows, so leaving the guide early still counts as
		// having seen it.
		perfs.setPerfsBoolean(Constant.WIFIWARRIOR_FIRST_USE_THIS_APP, true);
		new MyDialog(this, R.style.MyDialog, R.layout.welcome_viewpager).show();
	}

	/**
	 * Runs on the caller's thread and waits until a network is available, for at most
	 * TRY_CONNECT_NETWORK_COUNT tries.
	 */
	public void tryToConnectNetwork() {
		DataConnectionManager manager = new DataConnectionManager(
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		// The check runs before each sleep, so with a network already up this returns at once.
		// Otherwise it sleeps up to TRY_CONNECT_NETWORK_COUNT times of
		// TRY_CONNECT_NETWORK_INTERVAL each, so it must not run on the UI thread. The caller is
		// not told whether a network came up.
		for (int i = 0; i < Constant.TRY_CONNECT_NETWORK_COUNT && !manager.isNetworkAvailable(); i++) {
			try {
				Thread.sleep(Constant.TRY_CONNECT_NETWORK_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	public void showToast(final String msg) {
		// Because it posts to the UI thread, worker threads such as the share thread below can
		// call it directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showMessageDialog(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(msg)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/**
	 * The AP is shared once it connects; the progress dialog closes when it connects or fails.
	 */
	public void setShareAPWithManualPassword(AccessPoint ap, ProgressDialog progressDlg) {
		_shareAP = ap;
		_shareProgressDlg = progressDlg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.slidemenu_button_backgr:
				_slidingMenu.openNavDrawer();
				break;
			case R.id.actionbar_addnetwork:
				// A null AP opens the form for adding a network by hand.
				new APDialogFragment(this, _wifiMaster, null).show(getFragmentManager(), TAG);
				break;
			case R.id.actionbar_onekeysearch:
				// Runs the one-key query through QueryWifiMenuItem without a menu item.
				new QueryWifiMenuItem(this, getString(R.string.wifi_querydlg_title)).onMenuItemClick(null);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AccessPoint ap = _adapter.getItem(position);
		// A network that is not yet connected and has a cloud password is joined at once, with no
		// dialog. A connected network, or one without a cloud password, opens its form instead.
		if (!ap.isConnected() && ap.hasCloudPassword()) {
			_wifiMaster.connectNetwork(ap, ap.getPassword());
		} else {
			new APDialogFragment(this, _wifiMaster, ap).show(getFragmentManager(), TAG);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// onWifiStateChanged sets the switch from the radio state, which calls back here; this
		// comparison stops that same state from being sent back to WifiMaster.
		if (isChecked != _wifiMaster.isWifiEnabled()) {
			_wifiMaster.setWifiEnabled(isChecked);
		}
	}

	/**
	 * The drawer button's red dot follows RedHint.
	 */
	@Override
	public void onChanged() {
		_redHint.setImageResource(new AppsPromotionMenuItem(this).getNewHintIconID());
	}

	@Override
	public void onRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAccessPoints();
			}
		});
	}

	@Override
	public void onWifiStateChanged(int oldState, final int curState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_switchWifi.setChecked(curState == WifiManager.WIFI_STATE_ENABLED);
				// Any state other than enabled, including the enabling and disabling steps,
				// unchecks the switch and empties the list.
				if (curState != WifiManager.WIFI_STATE_ENABLED) {
					_accessPoints = new ArrayList<AccessPoint>();
					showAccessPoints();
				}
			}
		});
	}

	@Override
	public void onScanResult(List<AccessPoint> list) {
		// Stored here on WifiMaster's thread. Sorting happens later on the UI thread and works on
		// a copy, so the caller's list is never reordered.
		_accessPoints = list;
		onRefresh();
	}

	@Override
	public void onConnectCompleted(final AccessPoint ap, final NetworkInfo.DetailedState state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the connect that setShareAPWithManualPassword registered is handled here,
				// and equals decides the match.
				if (ap.equals(_shareAP)) {
					if (state == NetworkInfo.DetailedState.CONNECTED) {
						shareManualPassword(ap, _shareProgressDlg);
					} else {
						// Any end state other than CONNECTED closes the progress dialog without
						// sharing.
						_shareProgressDlg.dismiss();
					}
					_shareAP = null;
					_shareProgressDlg = null;
				}
				// This is separate from the share branch: a failed connect with a cloud password
				// logs an analytics event and reopens the AP's form with its last argument set to
				// true.
				if (state == NetworkInfo.DetailedState.FAILED && ap.hasCloudPassword()) {
					MobclickAgent.onEvent(MainActivity.this, Constant.UMEVENT_FAIL_CONNECT_WITHCLOUDPWD);
					new APDialogFragment(MainActivity.this, _wifiMaster, ap, true).show(getFragmentManager(), TAG);
				}
			}
		});
	}

	/**
	 * Uploads the password of each BSSID of the AP on a background thread, then tells the result.
	 */
	private void shareManualPassword(AccessPoint ap, final ProgressDialog progressDlg) {
		final ShareWifiPwd share = new ShareWifiPwd();
		// One entry per BSSID, each with the AP's SSID and password, so an AP seen through two
		// BSSIDs uploads two entries.
		for (ScanInfo scanInfo : ap.getScanInfo()) {
			share.addAp(ap.getSSID(), scanInfo.getBSSID(), ap.getPassword());
		}
		new Thread() {
			@Override
			public void run() {
				boolean shared = false;
				// The upload runs off the UI thread. shared ends true only when execute returns 0
				// and at least one result item has status 1. For example, statuses 0 and 1 give
				// success, while a non-zero execute gives failure whatever the items say.
				if (share.execute() == 0) {
					for (ShareWifiPwd.ShareResultItem item : share.getResultList()) {
						shared |= item.getStatus() == 1;
					}
				}
				// The dialog is closed on the UI thread; showToast posts itself, so it is called
				// straight from this thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDlg.dismiss();
					}
				});
				showToast(getString(shared ? R.string.wifi_shareresult_success : R.string.wifi_shareresult_failed));
			}
		}.start();
	}

	private void showAccessPoints() {
		// Sorts a copy so the list WifiMaster handed over keeps its order; AccessPoint.compareTo
		// sets the order.
		List<AccessPoint> sorted = new ArrayList<AccessPoint>(_accessPoints);
		Collections.sort(sorted, new Comparator<AccessPoint>() {
			@Override
			public int compare(AccessPoint lhs, AccessPoint rhs) {
				return lhs.compareTo(rhs);
			}
		});
		// With notify-on-change off, clear and addAll do not each redraw the list. The one
		// notifyDataSetChanged redraws once and, as ArrayAdapter does, turns notify-on-change back
		// on.
		_adapter.setNotifyOnChange(false);
		_adapter.clear();
		_adapter.addAll(sorted);
		_adapter.notifyDataSetChanged();
	}

	private class AccessPointAdapter extends ArrayAdapter<AccessPoint> {
		AccessPointAdapter() {
			super(MainActivity.this, R.layout.wifilist_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only a missing row is inflated; both text views are set
			// every time, so no old values remain.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.wifilist_item, parent, false);
			}
			AccessPoint ap = getItem(position);
			((TextView) convertView.findViewById(R.id.textview_ssid)).setText(ap.getSSID());
			((TextView) convertView.findViewById(R.id.textview_summary)).setText(ap.getSummary());
			return convertView;
		}
	}
}
