/*
 * Activity for viewing, regenerating and saving a device ID. The TextView is the only holder of a
 * pending value: Create replaces its text with a new Utility.createUUID result, and only Save
 * writes that text to CommPreferences, copies it to the clipboard and shows a confirmation. The
 * MODE extra decides what confirming does. From login it only closes the alert; from settings it
 * clears stored response data and opens LoginView. Both the Back button and the hardware back key
 * close the screen through ActivityManager.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Utility;

import jp.co.fendelia.R;

public class CreateDeviceIdDialog extends BaseActivity {

	/**
	 * Reassigned in onCreate from getClass(), so a subclass is passed to ActivityManager under its
	 * own name rather than this class's.
	 */
	private String mClassName = CreateDeviceIdDialog.class.getSimpleName();

	/** 設定からのログアウト、ＩＤ発行 **/
	public static final int FROM_SETTING = 1;
	
	/** ログイン画面からの表示 **/
	public static final int FROM_LOGIN = 0;
	
	/**
	 * Stays FROM_LOGIN when the Intent has no extras; extras without a MODE key also give 0 from
	 * getInt, which is FROM_LOGIN.
	 */
	private int openMode = FROM_LOGIN;
	private CommPreferences sharePrefs = null;
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window w = getWindow();
		// requestFeature must come before setContentView or it throws; the same feature id is
		// reused below for the title icon.
		w.requestFeature(3);
		setContentView(R.layout.create_device_id);

		w.setFeatureDrawableResource(3, R.drawable.titleicon);
		setTitle(R.string.create_device_id);
		
		// A touch outside the window does not close it, so the screen is left only through Back or
		// the buttons.
		this.setFinishOnTouchOutside(false);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			openMode = extras.getInt("MODE");
		}
		
		mClassName = this.getClass().getSimpleName();
		sharePrefs = new CommPreferences(getApplicationContext());
		final TextView tvDeviceId = (TextView) this.findViewById(R.id.tvDeviceId);
		tvDeviceId.setText(sharePrefs.getDeviceId());
		
		final Button btnCreate = (Button) this
		.findViewById(R.id.btnCreateDeviceId);
		btnCreate.setOnClickListener(
				new View.OnClickListener() {
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.View.OnClickListener#onClick(android.view
					 * .View)
					 */
					@Override
					public void onClick(View v) {
						// Only the TextView changes here and nothing is persisted until Save, so
						// leaving after Create keeps the previously stored ID.
						final String deviceMd5 = Utility.createUUID("dc01");
						tvDeviceId.setText(deviceMd5);
					}
				});
		
		final Button btnSave = (Button) this
				.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(
				new View.OnClickListener() {
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.View.OnClickListener#onClick(android.view
					 * .View)
					 */
					@Override
					public void onClick(View v) {
						// Saves whatever text is shown, which is the ID loaded in onCreate if
						// Create was never pressed.
						sharePrefs.setDeviceId(tvDeviceId.getText().toString());
						
						final android.text.ClipboardManager cm =
						(android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
						cm.setText(sharePrefs.getDeviceId());
						AlertDialog.Builder dlgBld = new AlertDialog.Builder(CreateDeviceIdDialog.this);
						dlgBld.setMessage(R.string.save_device_id);
						int textId = R.string.btn_com_ok;
						if (openMode == FROM_SETTING) {
							textId = R.string.btn_logout;
						}
						dlgBld.setPositiveButton(textId,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlginterface, int i) {
										if (openMode == FROM_SETTING) {
											doLogout();
										}
									}
								});
						// Not cancelable, so the alert can only be dismissed through its button,
						// which in settings mode means logging out.
						dlgBld.setCancelable(false);
						AlertDialog ad = dlgBld.create();
						ad.show();
					}
				});

		final Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityManager.finishActivty(mClassName, CreateDeviceIdDialog.this);
					}
				});

	}

	/**
	 * 応答情報を消去し、ログイン画面へ戻る
	 */
	private void doLogout() {
		// Response info is cleared before LoginView starts with MODE 2, and
		// ActivityManager.clearActivty runs only after startActivity has been issued.
		sharePrefs.clearResponseInfos();
		
		final Intent intent = new Intent(CreateDeviceIdDialog.this, LoginView.class);
		intent.putExtra("MODE", 2);
		startActivity(intent);
		
		ActivityManager.clearActivty();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// For Back, the screen is closed through ActivityManager and super is skipped, with ret
		// left false. All other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.finishActivty(mClassName, this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
