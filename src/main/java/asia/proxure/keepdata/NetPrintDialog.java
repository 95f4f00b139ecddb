/*
 * A dialog-style activity that sends a stored file to a network print service. onCreate reads the
 * file key and name from the intent extras and wires up the retention-day spinner, the optional
 * password, the terms checkbox that enables printing, the terms link and cancel. A print click
 * checks the password and the network, shows a progress dialog, and starts ServerNetPrintThread.
 * That thread calls netPrint off the UI thread and posts run_procNetPrintThreadFinished through
 * m_notify_handler. The runnable closes the progress dialog, shows a toast for the result, and
 * finishes the activity. The worker reads netprint_day, mPassword and mFilesKey, which the UI
 * thread sets, and writes netResult.
 */
package asia.proxure.keepdata;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommNetPrintStatus;

import jp.co.fendelia.R;

public class NetPrintDialog extends BaseActivity {

	/**
	 * onCreate replaces this with the runtime simple class name, which is what
	 * ActivityManager.finishActivty receives.
	 */
	private String mClassName = "NetPrintDialog";
	private ProgressDialog m_dlgProg = null;
	private EditText m_password = null;
	private String mFilesKey="";
	private Button btnDoPrint;

	/**
	 * "1" while the password area is shown, "0" otherwise; only these two literals are ever
	 * assigned.
	 */
	private String hasPass="1";
	/**
	 * Spinner position as a string, "0" to "7" for the eight entries; the default "0" matches the
	 * first entry.
	 */
	private String netprint_day="0";
	private String mPassword="";

	private CommNetPrintStatus netResult  = null;
	private CommCoreSubUser  netSubUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow(); // Get the Window object
		// requestFeature has to come before setContentView, and the feature drawable can only be
		// set after it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.netprint);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.titleicon);
		this.setFinishOnTouchOutside(false);

		// 引数を取得
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Without extras, mFilesKey stays "" and the file name field stays empty.
			mFilesKey = extras.getString("FILES_KEY");
			EditText filename = (EditText) findViewById(R.id.filenameedit);
			filename.setFocusable(false);
			filename.setText(extras.getString("FILES_NAME"));
		}
		mClassName =this.getClass().getSimpleName();

		m_password = (EditText) findViewById(R.id.password);

		//day select
		Spinner daySel = (Spinner) findViewById(R.id.dayselect);
		String[] dayArray = {
				getString(R.string.netprint_day0),getString(R.string.netprint_day1),getString(R.string.netprint_day2),
				getString(R.string.netprint_day3),getString(R.string.netprint_day4),getString(R.string.netprint_day5),
				getString(R.string.netprint_day6),getString(R.string.netprint_day7)
		};
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,dayArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySel.setAdapter(adapter);
		daySel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,  int position, long id) {
				// E.g. choosing the third entry stores "2".
				netprint_day = position+"";
			}

            @Override
            public void onNothingSelected(AdapterView<?> arg) {
            }
        });

		//password set
		CheckBox setPass = (CheckBox) findViewById(R.id.passwordsel);
		setPass.setChecked(false);
		final LinearLayout m_passArea = (LinearLayout) findViewById(R.id.passarea);
		// A height of 0 hides the password area while keeping it in the layout; this matches the
		// unchecked checkbox above.
		m_passArea.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0));
		hasPass="0";
		mPassword="";
		setPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					m_passArea.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					hasPass="1";
				} else {
					m_passArea.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 0));
					hasPass="0";
					// Unchecking clears the password so an earlier entry is not sent.
					mPassword="";
					TextView tvError = (TextView) findViewById(R.id.inputErrmsg);
					tvError.setText("");
				}
			}
		});

		//make print
		btnDoPrint = (Button) findViewById(R.id.btndonetprint);
		// Stays disabled until the terms checkbox is checked.
		btnDoPrint.setEnabled(false);
		btnDoPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView inputErrmsg = (TextView) findViewById(R.id.inputErrmsg);
				inputErrmsg.setTextColor(Color.RED);

				// The password is read and checked only while the area is open; otherwise
				// mPassword stays "".
				if(hasPass == "1") {
					mPassword=m_password.getText().toString();
					if (checkValiday(mPassword) == false) {
						inputErrmsg.setText(R.string.netprint_check_error);
						return;
					}
				}

				// With no network, only a dialog is shown and no request thread is started.
				if (!CommShowDialog.isNetworkConnected(NetPrintDialog.this)) {
					CommShowDialog.netWorkDialog(NetPrintDialog.this);
				} else {
					// 通信中のプログラスダイアログ表示
					if (m_dlgProg == null) {
						// Creates the progress dialog only when none is showing.
						if (m_dlgProg == null) {
							m_dlgProg = CommShowDialog.showProgDialog(NetPrintDialog.this);
						}
					}
					(new ServerNetPrintThread()).start();
				}
			}
		});

		CheckBox checkTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
		checkTerms.setChecked(false);
		checkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					btnDoPrint.setEnabled(true);
				} else {
					btnDoPrint.setEnabled(false);
				}
			}
		});
		Button btnTerms = (Button) findViewById(R.id.btnTerms);
		btnTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommPreferences sharePrefs = new CommPreferences(NetPrintDialog.this);
				// Builds the terms page address from the stored login server host and port.
				String url= "https://"+sharePrefs.getLoginServerIp()+":"+sharePrefs.getLoginServerPort()+"/Web/NetPrint/licence_smart.html";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.finishActivty(mClassName,NetPrintDialog.this);
			}
		});
	}


	/**
	 * True only for exactly four ASCII digits, e.g. "0427" passes, while "427" and "04a7" fail. A
	 * null input throws inside the try, is caught, and gives false.
	 */
	private boolean checkValiday(String inputValue){
		boolean checkFlg= false;
		try{
			if(inputValue.length()==4 && inputValue.matches("^[0-9]*$")){
				checkFlg= true;
			}
		}
		catch(Exception e){}
		return checkFlg;
	}

	//Backボタンで画面を閉じる
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back finishes through ActivityManager, just like the cancel button.
			ActivityManager.finishActivty(mClassName,this);
	        return false;
	    } else {
	      return super.onKeyDown(keyCode, event);
	    }
	}

	private class ServerNetPrintThread extends Thread {
		@Override
		public void run() {
			// 通信処理
			netSubUser = new CommCoreSubUser(NetPrintDialog.this);
			// Runs on the worker thread because the network call blocks.
			netResult = netSubUser.netPrint( netprint_day,mPassword,mFilesKey);

			// Hands the result to the UI thread, because the dialog and toasts must be touched
			// there.
			m_notify_handler.post(run_procNetPrintThreadFinished);
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the activity, so posted runnables run on
	 * that thread.
	 */
	private final Handler m_notify_handler = new Handler();

	final Runnable run_procNetPrintThreadFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// Error code 0 means the request went through. The detail then holds a numeric status
			// that Integer.valueOf parses, and a non-numeric detail throws NumberFormatException.
			if (netResult.getErrorCode() == 0) {
				// 0以上は成功、マイナスはエラーコード
				int errCode=Integer.valueOf(netResult.getDetail());
				if ( errCode >= 0) {
					Toast.makeText(NetPrintDialog.this,R.string.netprint_finish, Toast.LENGTH_LONG).show();
				} else {
					switch (errCode) {
					case -1:
						// For −1, the server's fault text is preferred when it is not empty.
						if(netResult.getFaultDetail().length()>0){
							Toast.makeText(NetPrintDialog.this, netResult.getFaultDetail(), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(NetPrintDialog.this,R.string.netprint_error1, Toast.LENGTH_LONG).show();
						}
						break;
					case -2:
						Toast.makeText(NetPrintDialog.this,R.string.netprint_error2, Toast.LENGTH_LONG).show();
						break;
					case -3:
						Toast.makeText(NetPrintDialog.this,R.string.netprint_error3, Toast.LENGTH_LONG).show();
						break;
					case -4:
						Toast.makeText(NetPrintDialog.this,R.string.netprint_error4, Toast.LENGTH_LONG).show();
						break;
					default:
						// Any other negative status gets the generic failure message.
						Toast.makeText(NetPrintDialog.this,R.string.netprint_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else {  //サーバーエラーはcommShowDialogへ
				// A non-zero error code is passed to CommShowDialog, which shows the error toast.
				CommShowDialog ecd = new CommShowDialog(getApplicationContext());
				ecd.comErrorToast(netResult.getErrorCode(), 14);
			}
			// The activity closes after every outcome, whether success, a status error or a server
			// error.
			ActivityManager.finishActivty(mClassName,NetPrintDialog.this);
		}
	};

}
