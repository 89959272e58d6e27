/*
 * Shows a dialog for one Wi-Fi access point, or a form to add a network when no access point is
 * given. onCreateView picks one of five layouts from the access point's state, network id, scan
 * flag and the force flag, and hides the buttons that layout cannot use. The buttons hand the
 * user's choice to WifiMaster as a forget, a connect (with or without a password) or an add, and
 * then close the dialog. Two text watchers enable Connect or Save only once the password is long
 * enough for the security type: five characters for WEP and eight otherwise. A show-password
 * checkbox switches the password field between hidden and visible text.
 */
package com.talviria.wifiwarrior;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviria.wifiwarrior.core.AccessPoint;
import com.talviria.wifiwarrior.core.AccessPoint.SECURITY_TYPE;
import com.talviria.wifiwarrior.core.WifiMaster;

/**
 * Lint's fragment check is suppressed because the dialog receives its activity, master and access
 * point through constructor arguments instead of a Bundle; one that the framework re-creates closes.
 */
@SuppressLint("ValidFragment")
public class APDialogFragment extends DialogFragment 
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private final static String TAG="APDialogFragment";
	
	/**
	 * When true, a scanned network that already has a network id gets the password form instead of
	 * the saved-network view.
	 */
	private boolean _forceInputPassword = false;
	
	private MainActivity _mainActivity = null;
	
	private WifiMaster _wifiMaster = null;
	/**
	 * Null means add-network mode; the constructors never replace it afterwards.
	 */
	private AccessPoint _ap = null;
	
	private TextWatcher _pwdTextWatcher;
	private TextWatcher _addNetworkTextWatcher;
	
	private ViewGroup _contentView;
	/**
	 * Null unless a password row exists. That is the case for a non-EAP scanned network, or in add
	 * mode while the security spinner is above position 0.
	 */
	private EditText _editPwd;
	private CheckBox _chkBoxShareWifi;
	
	private Button _btnCancel;
	private Button _btnForget;
	private Button _btnConnect;
	private Button _btnSave;

	//new network
	private EditText _editSSID;
	private Spinner  _securitySpinner;
	private View _securityView;
	/**
	 * Non-null only while the add-network spinner selects a secured type; it is inflated once and
	 * removed again at position 0.
	 */
	private View _passwordView;

	/**
	 * For the framework, which re-creates a dialog after a rotation or a restart. Such a dialog has
	 * lost its activity, master and access point, and closes.
	 */
	public APDialogFragment() {
		this(null, null, null);
	}
	
	public APDialogFragment(MainActivity mainActivity, WifiMaster wifiMaster, AccessPoint ap) {
		super();
		_mainActivity = mainActivity;
		_pwdTextWatcher = new PasswordTextWatcher();
		_addNetworkTextWatcher = new AddNetworkTextWatcher();
		_wifiMaster = wifiMaster;
		_ap = ap;
	}
	
	public APDialogFragment(MainActivity mainActivity, WifiMaster wifiMaster, AccessPoint ap, boolean force) {
		this(mainActivity, wifiMaster, ap);
		_forceInputPassword = force;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail, container,
				false);
		
		_btnCancel = (Button) rootView.findViewById(R.id.button_cancel);
		_btnForget = (Button) rootView.findViewById(R.id.button_forget);
		_btnConnect = (Button) rootView.findViewById(R.id.button_connect);
		_btnSave = (Button) rootView.findViewById(R.id.button_save);
		
		_btnCancel.setOnClickListener(this);
		_btnForget.setOnClickListener(this);
		_btnConnect.setOnClickListener(this);
		_btnSave.setOnClickListener(this);
		
		_contentView = (ViewGroup)rootView.findViewById(R.id.detail_container);

		// The order matters: a non-null state wins over the network id checks, and a network id
		// only gives the saved view when the network was scanned and no password is forced.
		if(_ap == null) {//add a new network
			addNetwork(inflater, savedInstanceState);
		} else if(_ap.getState() != null) {//have configed
			showDetail(inflater, savedInstanceState);
		} else if(_ap.getNetworkId() >= 0 && _ap.isScaned() && !_forceInputPassword) {//have configed from config list
			savedNetwork(inflater, savedInstanceState);
		} else if(_ap.isScaned()) {//scan result
			needPassword(inflater, savedInstanceState);
		} else {
			// The remaining case is an access point with no state that was not scanned. It gets
			// only a security row, and Connect and Save are hidden, so only Forget and Cancel
			// remain.
			View rowView = inflater.inflate(R.layout.row_text, null);
			TextView txtView = (TextView)rowView.findViewById(R.id.row_title);
			txtView.setText(getString(R.string.wifi_security));
			TextView txtView2 = (TextView)rowView.findViewById(R.id.row_data);
			txtView2.setText(_ap.getSecurityString(false));
			_contentView.addView(rowView);
			
			_btnConnect.setVisibility(View.GONE);
			_btnSave.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog built through the no-argument constructor has no master, and it closes here
		// instead of acting on null state.
		if(_wifiMaster == null) {
			dismiss();
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dlg = super.onCreateDialog(savedInstanceState);
	    if(_ap == null) {
	    	dlg.setTitle(getString(R.string.wifi_setup_add_network));
	    } else {
	    	dlg.setTitle(_ap.getSSID());
	    }
	    
	    return dlg;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.button_cancel: {
				this.dismiss();
				break;
			}
			case R.id.button_forget: {
				_wifiMaster.removeNetwork(_ap);
				this.dismiss();
				break;
			}
			case R.id.button_connect: {
				// A negative network id means the network is not configured yet, so a password
				// must come from the form. For EAP nothing is connected here, and the dialog just
				// closes.
				if(_ap.getNetworkId() < 0) {
					if(!_ap.getSecurityType().equals(SECURITY_TYPE.EAP)) {
						Editable etable = _editPwd.getText();
						
						// The share checkbox exists only in the password layout, which is the only
						// layout that shows Connect for an unconfigured network. The progress
						// dialog is shown before connecting and handed to the main activity with
						// the access point.
						if(_chkBoxShareWifi.isChecked()) {
							String strTitle = getString(R.string.wifi_sharedlg_title);
							strTitle = String.format(strTitle, _ap.getSSID());
							
							ProgressDialog progressDlg = ProgressDialog.show(_mainActivity, 
									strTitle, getString(R.string.wifi_sharedlg_msg));
							_mainActivity.setShareAPWithManualPassword(_ap, progressDlg);
						}
						
						_wifiMaster.connectNetwork(_ap, etable.toString());
					}
				} else {
					// A configured network with no password row connects with its stored settings.
					// In the forced-password layout the typed password is used instead, and the
					// share checkbox is ignored.
					if(_editPwd == null) {
						_wifiMaster.connectNetwork(_ap);
					} else {
						Editable etable = _editPwd.getText();
						_wifiMaster.connectNetwork(_ap, etable.toString());
					}					
				}
				
				this.dismiss();
				break;
			}
			case R.id.button_save: {
				String password = "";
				SECURITY_TYPE securityType = SECURITY_TYPE.NONE;
				// Spinner positions map as 0 to NONE, 1 to WEP and 2 to PSK; any other position
				// also stays NONE. Without a password row the password sent is the empty string.
				if(_securitySpinner.getSelectedItemPosition() == 1) {
					securityType = SECURITY_TYPE.WEP;
				} else if(_securitySpinner.getSelectedItemPosition() == 2) {
					securityType = SECURITY_TYPE.PSK;
				}
				String ssid = _editSSID.getText().toString();
				if(_editPwd != null) {
					password = _editPwd.getText().toString();
				}
				_wifiMaster.addNetwork(ssid, securityType, password);
				this.dismiss();
				break;
			}
		}
	}
	
	private class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			boolean bEnable = false;
			
			// With a WEP access point, a 5-character entry enables Connect. With any other type, 7
			// characters keep it disabled and 8 enable it.
			if(_ap.getSecurityType().equals(SECURITY_TYPE.WEP)) {
				if(s.length() >= 5) {
					bEnable = true;
				}
			} else if(s.length() >= 8) {
				bEnable = true;
			}
				
			if(bEnable) {
				_btnConnect.setEnabled(true);	
			} else {
				_btnConnect.setEnabled(false);	
			}
		}
	};
	
	private class AddNetworkTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateSaveButton();
		}
	};
	
	/**
	 * Recomputes whether Save may be enabled; it is called after each text change and each spinner
	 * selection.
	 */
	private void updateSaveButton() {
		boolean bSSID = false;
		boolean bPwd = false;
		
		if(_editSSID.getText().length() > 0) {
			bSSID = true;
		}
		
		// With no password row (security NONE) any password passes. Position 1 needs at least 5
		// characters and position 2 at least 8. For example, an SSID with a 6-character password
		// is enabled under WEP but disabled under PSK.
		if(_passwordView == null) {
			bPwd = true;
		} else {
			if(_securitySpinner.getSelectedItemPosition() == 1) {
				if(_editPwd.getText().length() >= 5) {
					bPwd = true;
				} else {
					bPwd = false;
				}
			} else if(_securitySpinner.getSelectedItemPosition() == 2) {
				if(_editPwd.getText().length() >= 8) {
					bPwd = true;
				} else {
					bPwd = false;
				}
			}
		}
		
		if(bSSID && bPwd) {
			_btnSave.setEnabled(true);
		} else {
			_btnSave.setEnabled(false);
		}
	}
	
	private void addNetwork(LayoutInflater inflater, Bundle savedInstanceState) {
		View rowView;
		TextView txtView;
		
		// Save starts disabled because the SSID field is empty until the watcher sees text.
		_btnSave.setEnabled(false);
		_btnForget.setVisibility(View.GONE);
		_btnConnect.setVisibility(View.GONE);
		
		rowView = inflater.inflate(R.layout.row_new_ssid, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_ssid_hint));
		_editSSID = (EditText)rowView.findViewById(R.id.row_ssid);
		_editSSID.addTextChangedListener(_addNetworkTextWatcher);
		_contentView.addView(rowView);
				
		rowView = inflater.inflate(R.layout.row_security, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_security));
		_securitySpinner = (Spinner)rowView.findViewById(R.id.row_security);
		_securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching between two secured types keeps the existing password row and its
				// text; only a return to position 0 drops the row.
				if(position > 0) {
					if(_passwordView == null) {
						_passwordView = LayoutInflater.from(_contentView.getContext()).inflate(R.layout.row_password, null);
						TextView txtView = (TextView)_passwordView.findViewById(R.id.row_title);
						txtView.setText(getString(R.string.wifi_password));
						_editPwd = (EditText)_passwordView.findViewById(R.id.row_password);
						_editPwd.addTextChangedListener(_addNetworkTextWatcher);
						CheckBox chkPwd = (CheckBox)_passwordView.findViewById(R.id.checkbox_showpassword);
						chkPwd.setOnCheckedChangeListener(APDialogFragment.this);
						_contentView.addView(_passwordView);
					}
				} else {
					_contentView.removeView(_passwordView);
					_passwordView = null;
				}
				
				// The required password length depends on the selection, so Save is rechecked even
				// when no row was added or removed.
				updateSaveButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		// The security row is added after the SSID row, and a password row added later by the
		// spinner appears below both.
		_contentView.addView(rowView);
		
	}
	
	/**
	 * Used for an access point with a known state. Link speed, MAC and IP rows are added only when
	 * the state is exactly CONNECTED.
	 */
	private void showDetail(LayoutInflater inflater, Bundle savedInstanceState) {
		_btnConnect.setVisibility(View.GONE);
		_btnSave.setVisibility(View.GONE);
		
		Context context = inflater.getContext();
		
		
		boolean bConnected = false;
		if(_ap.getState().equals(NetworkInfo.DetailedState.CONNECTED))
			bConnected = true;
		
		View rowView;
		
		//state
		rowView = inflater.inflate(R.layout.row_text, null);
		TextView txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_state_info));
		TextView txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(AccessPoint.getStateString(context, null, _ap.getState()));
		_contentView.addView(rowView);
		
		//signal
		rowView = inflater.inflate(R.layout.row_text, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_signal_strength));
		txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSignalString());
		_contentView.addView(rowView);
		
		//security type
		rowView = inflater.inflate(R.layout.row_text, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_security));
		txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSecurityString(false));
		_contentView.addView(rowView);
		
		if(bConnected) {
			//link speed
			rowView = inflater.inflate(R.layout.row_text, null);
			txtView = (TextView)rowView.findViewById(R.id.row_title);
			txtView.setText(getString(R.string.wifi_link_speed));
			txtView2 = (TextView)rowView.findViewById(R.id.row_data);
			txtView2.setText(_ap.getLinkSpeed()+" "+WifiInfo.LINK_SPEED_UNITS);
			_contentView.addView(rowView);
			
			
			//Mac
			rowView = inflater.inflate(R.layout.row_text, null);
			txtView = (TextView)rowView.findViewById(R.id.row_title);
			txtView.setText(getString(R.string.wifi_mac_address));
			txtView2 = (TextView)rowView.findViewById(R.id.row_data);
			txtView2.setText(_ap.getMacAddress());
			_contentView.addView(rowView);
			
			//Ip
			rowView = inflater.inflate(R.layout.row_text, null);
			txtView = (TextView)rowView.findViewById(R.id.row_title);
			txtView.setText(getString(R.string.wifi_ip_address));
			txtView2 = (TextView)rowView.findViewById(R.id.row_data);
			txtView2.setText(_ap.getIPAddress());
			_contentView.addView(rowView);
		}
	}
	
	/**
	 * Used for a scanned network that is already configured; Connect stays enabled, so it connects
	 * with the stored settings, and Forget remains available.
	 */
	private void savedNetwork(LayoutInflater inflater, Bundle savedInstanceState) {
		_btnSave.setVisibility(View.GONE);
		
		//signal
		View rowView = inflater.inflate(R.layout.row_text, null);
		TextView txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_signal_strength));
		TextView txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSignalString());
		_contentView.addView(rowView);
		
		//security type
		rowView = inflater.inflate(R.layout.row_text, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_security));
		txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSecurityString(false));
		_contentView.addView(rowView);
	}
	
	private void needPassword(LayoutInflater inflater, Bundle savedInstanceState) {
		// Connect starts disabled, and only the password watcher enables it. An EAP network has no
		// password row, so its Connect button stays disabled.
		_btnConnect.setEnabled(false);
		_btnForget.setVisibility(View.GONE);
		_btnSave.setVisibility(View.GONE);
		
		//signal
		View rowView = inflater.inflate(R.layout.row_text, null);
		TextView txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_signal_strength));
		TextView txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSignalString());
		_contentView.addView(rowView);
		
		//security type
		rowView = inflater.inflate(R.layout.row_text, null);
		txtView = (TextView)rowView.findViewById(R.id.row_title);
		txtView.setText(getString(R.string.wifi_security));
		txtView2 = (TextView)rowView.findViewById(R.id.row_data);
		txtView2.setText(_ap.getSecurityString(false));
		_contentView.addView(rowView);
		
		//input password
		if(!_ap.getSecurityType().equals(SECURITY_TYPE.EAP)) {
			rowView = inflater.inflate(R.layout.row_password, null);
			txtView = (TextView)rowView.findViewById(R.id.row_title);
			txtView.setText(getString(R.string.wifi_password));
			_editPwd = (EditText)rowView.findViewById(R.id.row_password);
			_editPwd.addTextChangedListener(_pwdTextWatcher);
			CheckBox chkPwd = (CheckBox)rowView.findViewById(R.id.checkbox_showpassword);
			chkPwd.setOnCheckedChangeListener(this);
			_contentView.addView(rowView);
		}
		
		//share wifi
		_chkBoxShareWifi = new CheckBox(inflater.getContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
		_chkBoxShareWifi.setLayoutParams(layout);
		_chkBoxShareWifi.setText(getString(R.string.wifi_sharewifi));
		_chkBoxShareWifi.setChecked(true);
		_contentView.addView(_chkBoxShareWifi);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both the add-network password row and the password-form row route their show-password
		// checkbox here; the id check ignores any other button.
		if(buttonView.getId() == R.id.checkbox_showpassword) {
			if(isChecked) {
				_editPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				_editPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			// Puts the cursor back at the end of the typed password after the input type changes.
			Editable etable = _editPwd.getText();
		    Selection.setSelection(etable, etable.length());
		}
	}
}
