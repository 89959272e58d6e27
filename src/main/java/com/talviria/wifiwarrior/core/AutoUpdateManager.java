/*
 * Checks a server-hosted XML file for a newer app version and, if the user accepts, downloads and
 * installs the new APK. The work runs on background threads (mCheckForUpdateRunnable and
 * mDownloadAPKRunnable), which both use downloadFile. They report back only through mHandler,
 * which updates dialogs, toasts and the listener on the thread that built this object. A
 * one-permit semaphore, mCancelTask, is shared by both runnables and cancelUpdate: a running task
 * holds the permit, and a permit that appears while it runs is read as a cancel request. The flow
 * is checkForUpdate, then showUpdateInfoDialog, then startAutoUpdate, then installApk after a
 * signature check.
 */
package com.talviria.wifiwarrior.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talviria.wifiwarrior.R;
import com.talviria.wifiwarrior.ui.MyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoUpdateManager {

	/**
	 * Values passed as the state argument of onChecked, telling whether the server's versionCode
	 * is higher than the installed one.
	 */
	public static final int AUCODE_NO_UPDATE = 0;
	public static final int AUCODE_HAVE_UPDATE = 1;
	
	/**
	 * Message.what codes for mHandler; only CHECKED, DOWNLOADING and DOWNLOADED are ever sent and
	 * handled.
	 */
	public static final int AUSTATE_CHECKING = 0;
	public static final int AUSTATE_CHECKED = 1;	
	public static final int AUSTATE_DOWNLOADING = 2;
	public static final int AUSTATE_DOWNLOADED = 3;
	public static final int AUSTATE_INSTALLING = 4;
	public static final int AUSTATE_INSTALLED = 5;
	
	/**
	 * Result codes from downloadFile, carried in arg1 of CHECKED and DOWNLOADED messages.
	 */
	public static final int AURETURN_SUCCESS = 0;
	public static final int AURETURN_CANCELED = 1;
	public static final int AURETURN_FAILED = -1;
	
	private static final String TAG = "AutoUpdateManager";
    private Context mContext = null;
	/**
	 * Holds one permit while idle; see isCancelled for how an extra released permit signals a
	 * cancel.
	 */
	private Semaphore mCancelTask = new Semaphore(1);
	/**
	 * Set by checkForUpdate and read on the handler thread when the result arrives, so a later
	 * call also replaces the listener for any check still running.
	 */
	private OnCheckForUpdateListener mCheckForUpdateListener = null;
	/**
	 * Set by showDownloadInfoDialog and updated from mHandler while a download runs.
	 */
	private ProgressBar mDownloadProgressBar = null;
	/**
	 * The update chosen in startAutoUpdate; mDownloadAPKRunnable does nothing while it is null.
	 */
	private AutoUpdateXML mAutoUpdateXML = null;
	private TextView mDownloadFileSize = null;
	private MyDialog mDownloadDialog = null;
	
	private static final String AUTOUPDATE_ROOT_URL = "http://update-server.example/subscription/";
	private static final String AUTOUPDATE_XML_NAME = "autoupdate.xml";
	private static final String AUTOUPDATE_XML_URL = AUTOUPDATE_ROOT_URL + AUTOUPDATE_XML_NAME;
	/**
	 * Both the XML and the APK are saved under this directory on external storage, overwriting
	 * earlier downloads of the same name.
	 */
	private static final String APK_DIR = "WifiMaster";
	private static final String APK_NAME = "WifiMaster.apk";
	
	public AutoUpdateManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Checks now and shows the result with showCheckUpdateNotify.
	 */
	public void forceUpdate() {
		checkForUpdate(new OnCheckForUpdateListener() {
			@Override
			public void onChecked(int response, int state, Object auxml) {
				showCheckUpdateNotify(response, state, auxml);
			}
		});
	}

	/**
	 * Each call starts a new thread; overlapping checks wait on mCancelTask rather than run
	 * together.
	 */
	public void checkForUpdate(OnCheckForUpdateListener listener) {
		mCheckForUpdateListener = listener;
		Thread thread = new Thread(mCheckForUpdateRunnable);
		thread.start();
	}
	
    /**
     * A CANCELED returnCode shows nothing; auxml must be the parsed AutoUpdateXML when stateCode
     * is AUCODE_HAVE_UPDATE.
     */
    public void showCheckUpdateNotify(int returnCode, int stateCode, Object auxml) {
    	if (AURETURN_SUCCESS == returnCode) {
    		if (AUCODE_NO_UPDATE == stateCode) {
    			Toast.makeText(mContext, R.string.check_for_update_noupdate, Toast.LENGTH_SHORT).show();
    		} else if (AUCODE_HAVE_UPDATE == stateCode) {
    			showUpdateInfoDialog((AutoUpdateXML)auxml);
    		}
    	} else if (AURETURN_FAILED == returnCode) {
    		Toast.makeText(mContext, R.string.check_for_update_failed, Toast.LENGTH_SHORT).show();
    	}
    }
	
	public interface OnCheckForUpdateListener {
		void onChecked(int response, int state, Object auxml);
	}

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs
     * AutoUpdateManager; that thread must have one, and the dialogs and toasts below need it to be
     * the main thread.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case AUSTATE_CHECKED: {
    			AutoUpdateXML auxml = (AutoUpdateXML) msg.obj;
    			int returnCode = msg.arg1;
    			int stateCode = AUCODE_NO_UPDATE;
    			// On failure stateCode stays AUCODE_NO_UPDATE and auxml is null. On success, an
    			// installed versionCode of 12 against a server value of 13 gives
    			// AUCODE_HAVE_UPDATE, while 13 against 13 gives none.
    			if (returnCode == AURETURN_SUCCESS) {
            		if (getVersionCode() < auxml.versionCode) {
            			stateCode = AUCODE_HAVE_UPDATE;
            		} else {
            			stateCode = AUCODE_NO_UPDATE;
            		}
    			}
    			
    	    	if (null != mCheckForUpdateListener) {
    	    		mCheckForUpdateListener.onChecked(returnCode, stateCode, auxml);
    	    	}
    		}
    		break;
    		case AUSTATE_DOWNLOADING: {
    			int progress = msg.arg1;
    			if (null != mDownloadProgressBar) {
    				mDownloadProgressBar.setProgress(progress);
    			}
    			
    			// arg2 is the content length during the download, and the byte count in the final
    			// 100% message.
    			int totalsize = msg.arg2;
    			if (null != mDownloadFileSize) {
        			// For example, progress 50 and totalsize 2048 show "50% / 2.00Kb".
        			mDownloadFileSize.setText(String.format("%1$d%% / %2$.2fKb", progress, totalsize / 1024.0f));
    			}
    		}
    		break;
    		case AUSTATE_DOWNLOADED: {
    			// The dialog is dismissed first whatever the outcome, before the install or the
    			// toast.
    			if (null != mDownloadDialog) {
    				mDownloadDialog.dismiss();
    			}

    			int returnCode = msg.arg1;
    			String dstApkPath = (String)msg.obj;
    			if (returnCode == AURETURN_SUCCESS) {
    				installApk(dstApkPath);
    			} else if (AURETURN_FAILED == returnCode) {
    				Toast.makeText(mContext, R.string.autoupdate_download_failed, Toast.LENGTH_SHORT).show();
    			} else if (AURETURN_CANCELED == returnCode){
    				Toast.makeText(mContext, R.string.wifi_cancel, Toast.LENGTH_SHORT).show();
    			}
    		}
    		break;
    		default: {
    			
    		}
    		break;
    		}
    	}
    };

    private Runnable mCheckForUpdateRunnable = new Runnable() {
		
		@Override
		public void run() {
	    	try {
				mCancelTask.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	// a cancel that came after the last task ended must not cancel this one
	    	mCancelTask.drainPermits();
	    	
	    	String dstXmlFile = getCacheDir() + "/" + AUTOUPDATE_XML_NAME;
	    	int returnCode = downloadFile(AUTOUPDATE_XML_URL, dstXmlFile);
	    	if (AURETURN_SUCCESS == returnCode) {
	    		AutoUpdateXML auxml = new AutoUpdateXML();
	    		// A parse failure is reported as AURETURN_FAILED with no object, so the listener
	    		// never gets a partly filled AutoUpdateXML.
	    		if(parseUpdateInfo(dstXmlFile, auxml)) {
	    			mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_CHECKED, returnCode, 0, auxml));
	    		} else {
	    			mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_CHECKED, AURETURN_FAILED, 0, null));
	    		}
	    	} else {
    			mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_CHECKED, returnCode, 0, null));
	    	}

	    	// Giving the permit back lets the next task acquire it; a cancel that arrived
	    	// meanwhile leaves extra permits, which the next task drains.
	    	mCancelTask.release();
		}
	};
	
	private Runnable mDownloadAPKRunnable = new Runnable() {

		@Override
		public void run() {
			if (null != mAutoUpdateXML) {
		    	try {
					mCancelTask.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// For the same reason as in mCheckForUpdateRunnable, this discards permits left by
				// a cancel that came after the previous task.
				mCancelTask.drainPermits();
				
				String srcUrl = mAutoUpdateXML.address;
				String dstApk = getCacheDir() + "/" + APK_NAME;
				
				// Both outcomes post the same message; mHandler tells them apart by arg1 and
				// installs only on AURETURN_SUCCESS.
				int returnCode = downloadFile(srcUrl, dstApk);
				if (AURETURN_SUCCESS == returnCode) {
					mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_DOWNLOADED, returnCode, 0, dstApk));
				} else {
	    			mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_DOWNLOADED, returnCode, 0, dstApk));
				}

				mCancelTask.release();
			}
		}
		
	};
	
    /**
     * The dialog is shown and mAutoUpdateXML set before the thread starts, so the progress views
     * exist and the runnable sees the chosen update when messages arrive.
     */
    private void startAutoUpdate(final AutoUpdateXML auxml) {
    	showDownloadInfoDialog(auxml);
    	mAutoUpdateXML = auxml;
		Thread thread = new Thread(mDownloadAPKRunnable);
		thread.start();
    }
    
    /**
     * Adds a permit while a task holds the only one; downloadFile sees it through isCancelled at
     * its next chunk and stops.
     */
    private void cancelUpdate() {
    	mCancelTask.release();
    }
    
    /**
     * Shows the current and latest version names and the description lines; "update now" dismisses
     * the dialog and starts the download, "later" only dismisses it.
     */
    private void showUpdateInfoDialog(final AutoUpdateXML auxml) {
    	final MyDialog dialog = new MyDialog(mContext, R.style.MyDialog, R.layout.autoupdate_notice_dialog);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.show();
    	
    	TextView tvUpdateVersion = (TextView)dialog.findViewById(R.id.checkupdate_version);
    	String version = mContext.getResources().getString(R.string.check_for_update_current_verion);
    	version += getVersionName();
    	version += ",    ";
    	version += mContext.getResources().getString(R.string.check_for_update_latest_verion);
    	version += auxml.versionName;
    	tvUpdateVersion.setText(version);

    	ListView lvUpdateContent = (ListView)dialog.findViewById(R.id.checkupdate_contentlv);
		MyTextAdapter adapter = new MyTextAdapter(mContext);
		adapter.setItems(auxml.description);
		lvUpdateContent.setAdapter(adapter);
		
    	Button btnUpdateNow = (Button)dialog.findViewById(R.id.checkupdate_updatenow);
    	btnUpdateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startAutoUpdate(auxml);
			}
		});
    	
    	Button btnUpdateLater = (Button)dialog.findViewById(R.id.checkupdate_updatelater);
    	btnUpdateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
    
    private void showDownloadInfoDialog(final AutoUpdateXML auxml) {
    	mDownloadDialog = new MyDialog(mContext, R.style.MyDialog, R.layout.autoupdate_update_dialog);
    	mDownloadDialog.setCanceledOnTouchOutside(false);
    	mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			// Only the first press of a key repeat cancels; returning false leaves the
    			// dialog's default back handling in place.
    			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
    					cancelUpdate();
    					dialog.dismiss();
    				}
	    			return false;
	    		}
	    	});
    	
    	mDownloadDialog.show();

    	// These are the views that mHandler updates on AUSTATE_DOWNLOADING.
    	mDownloadProgressBar = (ProgressBar)mDownloadDialog.findViewById(R.id.autoupdate_progressbar);
    	mDownloadFileSize = (TextView)mDownloadDialog.findViewById(R.id.autoupdate_filesize);
    	
    	Button btnCancel = (Button)mDownloadDialog.findViewById(R.id.checkupdate_cancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelUpdate();
				mDownloadDialog.dismiss();
			}
		});
    }

	/**
	 * Returns the external storage root plus APK_DIR, or null when Environment gives no directory.
	 */
	private String getCacheDir() {
		File file = Environment.getExternalStorageDirectory();
		return null != file ? file.getAbsolutePath() + "/" + APK_DIR : null;
	}
	
	/**
	 * Reports a cancel without consuming it: a permit exists only after cancelUpdate has released
	 * one, and it is put back so later checks in the same loop still see it.
	 */
	private boolean isCancelled() {
		boolean cancelled = false;
		if (mCancelTask.tryAcquire()) {
			cancelled = true;
			mCancelTask.release();
		}
		return cancelled;
	}
	/**
	 * Returns true once delete was called, whether or not the file existed or was removed.
	 */
	private boolean removeFile(String filename) {
		boolean result = false;
		try {
			File file = new File(filename);
			file.delete();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Reads the root element's direct children by name, ignoring case: versionCode, versionName,
	 * address, and description, whose item children become the description list. Returns true once
	 * the root has any child node, so absent tags leave the AutoUpdateXML defaults.
	 */
	private boolean parseUpdateInfo(String filename, AutoUpdateXML auxml) {
		boolean result = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations so no external entities get resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		factory.setExpandEntityReferences(false);
		InputStream is = null;
		try {
			File file = new File(filename);
			is = new FileInputStream(file);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Node node = doc.getFirstChild();
			if (null != node) {
				NodeList list = node.getChildNodes();
				if (null != list) {
					for (int i = 0; i < list.getLength(); i++) {
						Node nd = list.item(i);
						if (nd.getNodeName().equalsIgnoreCase("versionCode")) {
							// A non-numeric versionCode throws here, and the catch below leaves
							// result as it was before this node.
							auxml.versionCode = Integer.parseInt(nd.getTextContent());
						} else if (nd.getNodeName().equalsIgnoreCase("versionName")) {
							auxml.versionName = nd.getTextContent();
						} else if (nd.getNodeName().equalsIgnoreCase("address")) {
							auxml.address = nd.getTextContent();
						} else if (nd.getNodeName().equalsIgnoreCase("description")) {
							// A repeated description tag replaces the earlier list rather than
							// adding to it.
							auxml.description = new ArrayList<String>();
							NodeList ls = nd.getChildNodes();
							if (null != ls) {
								for (int j = 0; j < ls.getLength(); j++) {
									Node nd2 = ls.item(j);
									if (nd2.getNodeName().equalsIgnoreCase("item")) {
										auxml.description.add(nd2.getTextContent());
									}
								}
							}
						}

						result = true;
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Nothing happens if the file is missing; a package whose signature does not match the
	 * installed app is deleted and reported as a failed download.
	 */
	private void installApk(String filename) {
		try {
			File apkfile = new File(filename);
			if (apkfile.exists()) {
				if (!hasMatchingSignature(apkfile)) {
					removeFile(filename);
					Toast.makeText(mContext, R.string.autoupdate_download_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
				// Needed because mContext may not be an Activity, and starting an activity from
				// another kind of context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the archive has the same package name as this app and its signature array
	 * equals the installed one element by element, in order.
	 */
	private boolean hasMatchingSignature(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (null == archive || null == archive.signatures || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return null != installed.signatures && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
     /**
      * Returns 0 when the package lookup fails, so any positive server versionCode then counts as
      * newer.
      */
     private int getVersionCode() {
         PackageInfo pinfo = null;
		try {
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
         return pinfo != null ? pinfo.versionCode : 0;
   }
     
     private String getVersionName() {
         PackageInfo pinfo = null;
      try {
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
         return pinfo != null ? pinfo.versionName : "";
     }
     
    /**
     * Streams srcFileUrl to dstFileName in 1 KB chunks and posts AUSTATE_DOWNLOADING after each
     * chunk. Returns AURETURN_SUCCESS at end of stream, AURETURN_CANCELED when isCancelled turns
     * true, or AURETURN_FAILED on a URL or I/O error.
     */
    private int downloadFile(String srcFileUrl, String dstFileName) {
    	int result = AURETURN_FAILED;
    	boolean needRemoveDstFile = false;
    	InputStream is = null;
    	FileOutputStream fos = null;
    	URL url = null;
    	HttpURLConnection conn = null;
    	try {
    		url = new URL(srcFileUrl);
    		conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
	    	int length = conn.getContentLength();
	    	// An unknown length (-1) becomes Integer.MAX_VALUE, so the division below stays
	    	// positive and progress reads 0 until the final 100% message.
	    	length = length < 0 ? Integer.MAX_VALUE : length;
	    	int count = 0;
	    	is = conn.getInputStream();
	    	File file = new File(dstFileName);
	    	// mkdir creates only the last level, so the parent of the cache directory must already
	    	// exist.
	    	File path = new File(file.getParent());
	    	if (!path.exists()) {
	    		path.mkdir();
	    	}

		    fos = new FileOutputStream(file);
		    byte buf[] = new byte[1024];

		    do {
		    	// Cancel is checked before every read, so it takes effect within one chunk.
		    	if (isCancelled()) {
		    		result = AURETURN_CANCELED;
		    		needRemoveDstFile = true;
		    		break;
		    	}
		    	int numread = is.read(buf);
		    	if (numread <= 0) {
	    	    	mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_DOWNLOADING, 100, count));
		    		result = AURETURN_SUCCESS;
		    		break;
		    	}
		    	count += numread;
		    	// For example, a length of 4096 and a count of 1024 after the first chunk give 25.
		    	int progress = (int) (((float) count / length) * 100);
	    	    	
		    	// 更新进度
	    	    mHandler.sendMessage(Message.obtain(mHandler, AUSTATE_DOWNLOADING, progress, length));
		    	fos.write(buf, 0, numread);
		    } while(true);
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if (null != fos) {
    				fos.close();
    			}
    			
    			if (null != is) {
    				is.close();
    			}
    			
    			// Only a cancelled download is deleted, and only after both streams are closed.
    			if (needRemoveDstFile) {
    				removeFile(dstFileName);
    			}
    			
    			if (null != conn) {
    				conn.disconnect();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }
    
    // update 类
	public class AutoUpdateXML {
		/**
		 * These defaults stand when the XML lacks a tag; the empty description list lets
		 * MyTextAdapter show zero rows.
		 */
		public int versionCode = 0;
		public String versionName = null;
		public String address = null;
		public List<String> description = new ArrayList<String>();
	};
	
	/**
	 * Fills the update dialog's ListView with one text row per description line; setItems must be
	 * called with a non-null list before the list view asks for getCount.
	 */
	private class MyTextAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mItems;
		public MyTextAdapter(Context context) {
			mContext = context;
		}
		public void setItems(List<String> items) {
			mItems = items;
		}
	
		@Override
		public int getCount() {
			return mItems.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their TextView is cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.autoupdate_notice_listitem, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mTextView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewCache);
			}
			
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.mTextView.setText(mItems.get(position));
			return convertView;
		}
	
	}
	
    private static class ItemViewCache {
    	public TextView mTextView;
    }
}
