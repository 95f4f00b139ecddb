/*
 * Builds the app settings screen: on creation it reads stored preferences into radio groups, a
 * spinner and checkboxes, hides sections according to flags from AppCommon and CommPreferences,
 * and wires listeners that write each change straight back to CommPreferences. Buttons open
 * further dialogs for call handling, caller-name display, password change, resetting per-file-type
 * app choices and upload folders, binder sort order, and logout. Dialog widgets are kept in fields
 * because each dialog's confirm handler reads them later, so those fields are only valid after the
 * dialog that assigns them has been built. Password changes run on AsyncChangePass, whose result
 * codes lead to a message, a retry count, sign-out or a return to the login screen.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.db.PrefsFileType;
import asia.proxure.keepdata.push.MessageReceivingService;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommLisence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.fendelia.R;

/**************************************************************
 * アプリ初期設定画面															*
 **************************************************************/
public class SettingView extends BaseActivity {
	
	/**
	 * Widgets of the caller-name and call-handling dialogs; they are reassigned each time the
	 * matching dialog opens and read by that dialog's confirm button, so they always refer to the
	 * most recently inflated dialog view.
	 */
	private RadioGroup rgCallerNameDisp;
	private RadioGroup rgDispPosition;
	private CheckBox ckStandard;
	private CheckBox ckIpphone;
	private CheckBox ck050plus;
	private CheckBox ckMobileChoice;
	private CheckBox ckMobileChoice050;
	private CheckBox ckSmartalk;
	private CheckBox ckLalaCall;
	private CheckBox ckCallRecoder;
	private CheckBox ckSip;
	private RadioGroup rg050plus;
	private RadioGroup rgSmartalk;
	private RadioGroup rgLalaCall;
	private RadioGroup rgSip;
	private RadioButton rbCallDisp3;	
	/**
	 * Preference store shared by every listener on this screen; it is created in onCreate before
	 * any view is set up, so no listener can run while it is still null.
	 */
	private CommPreferences sharePrefs = null;
	/**
	 * Password fields and policy text of the change-password dialog; tvGuideMessage is also
	 * rewritten from AsyncChangePass after a failed attempt while that dialog is still open.
	 */
	private EditText etOldPass;
	private EditText etNewPass;
	private EditText etConfigPass;
	private TextView tvGuideMessage;
	
	/**
	 * Stays 1 when the activity is started without extras; the cube-info section is shown only
	 * when this ends up as 0.
	 */
	private int mTopMenuType = 1;
	/**
	 * Kept so the result dialog's OK button and the retry-limit path can both dismiss the open
	 * password dialog.
	 */
	private AlertDialog changePassDialog = null;
	
	/**
	 * Counts 4042 results from password changes while this activity lives; it is reset to 0 on a
	 * successful change or once the third such result sends the user to login.
	 */
	private int failedCnt = 0;
	
	// 選択項目を保持
	private List<DialogItemBean> defaultList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, otherwise the window
		// rejects the request.
		Window w = getWindow();
		// カスタムタイトルを利用する為に要求する
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		// 設定画面のレイアウトをセットする
    	setContentView(R.layout.setting);
    	
		//左上のアイコンアイコンの設定をする引数はActivityのWindow
		MyActionBar actionBar =new MyActionBar(w);
		actionBar.dispActionBar(R.string.top_setting, false);
    	
    	// If extras exist but lack TOP_MENU_TYPE, Bundle.getInt returns 0 and the cube-info
    	// section stays visible; with no extras at all the field keeps 1 and the section is
    	// hidden.
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
			mTopMenuType = extras.getInt("TOP_MENU_TYPE");
		}
    	
    	sharePrefs = new CommPreferences(getApplicationContext());
    	
    	// The top-menu section is shown only when AppCommon.topStyle() returns 3.
    	if (AppCommon.topStyle() != 3) {
			LinearLayout llSetTopMenu = (LinearLayout) findViewById(R.id.llSetTopMenu);
			llSetTopMenu.setVisibility(View.GONE);
		}
    	
    	if (mTopMenuType != 0) {
    		LinearLayout llCubeInfo = (LinearLayout) findViewById(R.id.llCubeInfo);
			llCubeInfo.setVisibility(View.GONE);
    	}
    	
		// トップメニュー設定
		RadioGroup rgMenuType = (RadioGroup) findViewById(R.id.rgMenuType);
		// Stored 0 selects cube and 2 selects tile; every other value, including 1, falls through
		// to list. The listener maps back the same way and writes 1 for list, so a stored 5 shows
		// list but is only replaced once the user taps a button. check runs before the listener is
		// attached, so restoring the state writes nothing.
		int intType = sharePrefs.getTopMenuType();
		if (intType == 0) {
			rgMenuType.check(R.id.rbMenuTypeCube);
		} else if (intType == 2) {
			rgMenuType.check(R.id.rbMenuTypeTile);
		} else {
			rgMenuType.check(R.id.rbMenuTypeList);
		}
		// オンライン時のメニューグリッド表示 初期設定
		rgMenuType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbMenuTypeCube) {
					sharePrefs.setTopMenuType(0);
				} else if (checkedId == R.id.rbMenuTypeTile) {
					sharePrefs.setTopMenuType(2);
				} else {
					sharePrefs.setTopMenuType(1);
				}
			}
		});
		
		// キューブの初期選択
		Spinner cubeSpinner = (Spinner) findViewById(R.id.spinnerTop);
		
		// スピナーに表示する選択肢を設定
		String [] strings = new String[6];
		// The array order defines the index that is saved: position 0 is the shared-folder label
		// through 5 for the phonebook, and the stored index is restored with setSelection.
		strings[0] = getString(R.string.topapp_sharefolder);
		strings[1] = getString(R.string.topapp_album);
		strings[2] = getString(R.string.topapp_memo);
		strings[3] = getString(R.string.topapp_audio);
		strings[4] = getString(R.string.topapp_calendar);
		strings[5] = getString(R.string.topapp_phonebook);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// スピナーにアダプタを設定
		cubeSpinner.setAdapter(adapter);
		// デフォルトの選択項目
		cubeSpinner.setSelection(sharePrefs.getCubeTop());
		// 選択されたキューブの初期選択を保存
		cubeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        sharePrefs.saveCubeTop(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});
		
		//　ログの自動取得
		CheckBox cbGetLog = (CheckBox) findViewById(R.id.checkLog);
		// The checkbox is hidden when the calendar function is reported disabled, but its stored
		// value is still loaded and its listener still attached.
		cbGetLog.setChecked(sharePrefs.isDownLoadLog());
		if (sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
			cbGetLog.setVisibility(View.GONE);
		} else {
			cbGetLog.setVisibility(View.VISIBLE);
		}
		// オンライン時のログ取得の初期表示
		cbGetLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		        sharePrefs.saveDownLoadLog(isChecked);
			}
		});
		// 自動ロック
		final CheckBox isAutoLock = (CheckBox) findViewById(R.id.ckAutoLock);
		// Auto-lock is saved on every toggle; there is no confirm step.
		isAutoLock.setChecked(sharePrefs.isAutoLock());
		isAutoLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		        sharePrefs.saveAutoLock(isChecked);
			}
		});
		// 週の始まり設定 開始曜日の設定
		RadioGroup rgCalStart = (RadioGroup) findViewById(R.id.rgCalStart);
		// Stored 0 checks the Sunday button and any other value checks Monday; the listener writes
		// only 0 or 1 back.
		rgCalStart.check(sharePrefs.getCalStart()==0 ? R.id.rbFromSunday : R.id.rbFromMonday);
		rgCalStart.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbFromSunday) {
					sharePrefs.setCalStart(0);
				} else {
					sharePrefs.setCalStart(1);
				}
			}
		});
		
		// アクションボタンの設定
		doActionSettingButtons();
		
	}// end : 画面生成処理
	
	/**
	 * [method] アクションボタンの設定
	 */
	private void doActionSettingButtons() {
		// パスワード変更
		Button btnUpPassword = (Button)findViewById(R.id.btnUpPassword);
		// When changePass() is false the button is hidden, but its click listener is still
		// attached.
		if(!sharePrefs.changePass()) {
			btnUpPassword.setVisibility(View.GONE);
		}
		btnUpPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check runs first; without a connection only the shared network
				// dialog appears and the password dialog is never built.
				if(!CommShowDialog.isNetworkConnected(SettingView.this)) {
					CommShowDialog.netWorkDialog(SettingView.this);
				} else {
					// パスワード変更ダイアログを表示
					starUpdatePassDialog();
				}
			}
		});
		
		// 端末認証ID作成・再作成
		Button btnCreateDeviceId = (Button)findViewById(R.id.btnCreateDeviceId);
		// Device-ID creation is offered only when autoDeviceId() is false; the dialog activity is
		// opened with MODE set to 1.
		if(sharePrefs.autoDeviceId()) {
			btnCreateDeviceId.setVisibility(View.GONE);
		} else {
			btnCreateDeviceId.setVisibility(View.VISIBLE);
		}
		btnCreateDeviceId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommShowDialog.isNetworkConnected(SettingView.this)) {
					CommShowDialog.netWorkDialog(SettingView.this);
				} else {
		    		// 端末認証ＩＤ作成・再作成
					Intent intent = new Intent(SettingView.this, CreateDeviceIdDialog.class);
					intent.putExtra("MODE", 1);
					startActivity(intent);	
				}
			}
		});
		
		// 着信時動作設定
		Button btnCallMethod = (Button) findViewById(R.id.btnCallMethod);
		PrefsCallType ctPrefs = new PrefsCallType(getApplicationContext());
		// Call-handling settings appear only when the phonebook-and-group function is enabled and
		// PrefsCallType does not report standard-only.
		if(!sharePrefs.isFuncDisable(sharePrefs.getFuncPBookAndGroup()) && !ctPrefs.isCallStandardOnly()) {
			btnCallMethod.setVisibility(View.VISIBLE);
		} else {
			btnCallMethod.setVisibility(View.GONE);
		}
		btnCallMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCallMethodDialog();
			}
		});
		
		// 着信名通知設定
		Button btnCallNameDisp = (Button) findViewById(R.id.btnCallNameDisp);
		// The click listener is attached only when the app-level flag allows the setting;
		// otherwise the button is hidden with no handler.
		if(AppCommon.dispIncommingToastSetting()) {
			btnCallNameDisp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCallNameDispDialog();
				}
			});
			btnCallNameDisp.setVisibility(View.VISIBLE);
		} else {
			btnCallNameDisp.setVisibility(View.GONE);
		}
		
		// アプリの選択をリセット
		Button btnClearApp = (Button)findViewById(R.id.btnClearApp);
		PrefsFileType sPrefs = new PrefsFileType(getApplicationContext());
		// Both reset buttons start disabled when there is nothing stored; the confirm handlers
		// repeat the same checks after deleting, so the enabled state follows the data.
		if(!sPrefs.hasData()) {
			btnClearApp.setEnabled(false);
		}
		btnClearApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDefaultDialog(false);
			}
		});
		
		// アップロード先フォルダをリセット
		Button btnClearUpFolder = (Button)findViewById(R.id.btnClearUpFolder);
		DataBaseConfig dbConfig = new DataBaseConfig(this);
		if(!dbConfig.hasSpecified()) {
			btnClearUpFolder.setEnabled(false);
		}
		btnClearUpFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDefaultDialog(true);
			}
		});
		
		// バインダーノートの並び替え
		Button btnBinderSort = (Button) findViewById(R.id.btnBinderSort);
		// バインダーノートの利用可否
		if (sharePrefs.isFuncDisable(sharePrefs.getFuncBinder())) {
			btnBinderSort.setVisibility(View.GONE);
		} else {
			btnBinderSort.setVisibility(View.VISIBLE);
		}
		btnBinderSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each item's index holds the sort id that gets saved, and its position in this
				// list must match the checkedId mapping below.
				List<DialogItemBean> sotrMenus = new ArrayList<DialogItemBean>();
				sotrMenus.add(getSubItem(300, R.string.bindermemo_binder_sort_name1));
				sotrMenus.add(getSubItem(301, R.string.bindermemo_binder_sort_name2));
				sotrMenus.add(getSubItem(305, R.string.sort_by_update_date2));
			
				String[] menuItems = new String[sotrMenus.size()];
				for (int i=0;i<sotrMenus.size();i++) {
					menuItems[i]=sotrMenus.get(i).getItemName();
		        }
				
				// Maps the stored id to a row: 300 gives 0, 301 gives 1, 305 gives 2. Any other
				// stored id leaves row 0 marked, though nothing is saved until the user taps a
				// row.
				int checkedId = 0;
				int sort = sharePrefs.getBinderSortId();			// 現在のバインダーソートID
				if (sort == 300) {
					checkedId = 0;
				} else if (sort == 301) {
					checkedId = 1;
				} else if (sort == 305) {
					checkedId = 2;
				}
				
				//アラートダイヤログのタイトル
				AlertDialog.Builder dlgBld = new AlertDialog.Builder(SettingView.this);
				dlgBld.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
				dlgBld.setTitle(R.string.sort);
				dlgBld.setSingleChoiceItems(menuItems, checkedId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								//選択時の処理
								sharePrefs.saveBinderSortId(sotrMenus.get(which).getIndex());
								dialog.dismiss();
							}
						});
				dlgBld.create().show();
			}
		});
		
		// チャットルーム並び替え（UIのみ非表示）
		Button btnChatSort = (Button) findViewById(R.id.btnChatSort);
		// The chat sort button is always hidden here and gets no listener.
		btnChatSort.setVisibility(View.GONE);
		
		// ログアウト
		Button btnLogout = (Button)findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未完了のアップロードファイル取得
				DataBaseConfig dbConfig = new DataBaseConfig(SettingView.this);
				// Pending upload rows and call-log rows are read first; if either list is
				// non-empty the user must confirm, confirming deletes both before logging out, and
				// No leaves the data and the session untouched.
				List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();
				
				// 未完了の通話録音取得
				DataBaseConfig historyDbConfig = new DataBaseConfig(SettingView.this);
				List<DTBean.CallLogTb> lst_history = historyDbConfig.getCallLogList();
				
				if (lst_upload.size() > 0 || lst_history.size() > 0) {
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(SettingView.this);
					dBuilder.setMessage(R.string.user_change);
					dBuilder.setPositiveButton(ResouceValue.btnComYes(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// アップロードの削除
							DataBaseConfig dbConfig = new DataBaseConfig(SettingView.this);
							dbConfig.deleteUploadData(-1);
							// 通話録音のアップロードの削除
							DataBaseConfig historyDbConfig = new DataBaseConfig(SettingView.this);
							historyDbConfig.delCallLog(-1);
							
							doLogout();
						}
					});
					dBuilder.setNegativeButton(ResouceValue.btnComNo(), null);
					
					AlertDialog dialog = dBuilder.create();
					dialog.show();
				} else {
					doLogout();
				}
			}
		});
		
	}

	/**
	 * [method]ログアウト処理
	 */
	private void doLogout() {
		/*
		 * プッシュ対応
		 */
		if (AppCommon.dispPushMessage()) {
			// トークンの破棄(WebAPIを直接実行)
			Thread thread = new Thread() {
				public void run() {
					CommCoreSubUser core = new CommCoreSubUser(getApplicationContext());
					core.deleteToken(false);
				}
			};
			// The token deletion thread is started and never joined, so the rest of logout runs
			// without waiting for its result.
			thread.start();
		}

		// ログアウト Update setting table
		DataBaseConfig dbConfig = new DataBaseConfig(SettingView.this);
		// User info is rewritten with a null bean and 1, passing the current save-account and
		// save-password flags, before response infos and the sign-in status are cleared.
		dbConfig.updateUserInfo(null, 1, sharePrefs.isSaveAccount(), sharePrefs.isSavePass());
		
		sharePrefs.clearResponseInfos();
		sharePrefs.saveSigninStatus(false);
		
		AppBean bean = (AppBean) getApplication();
		// キャッシュと添付追加ファイルのクリア
		Utility.clearRootFolder(0, false, bean);
		
		// ステートフルサービスを強制的に停止
		Intent serviceIntent = new Intent(SettingView.this, HandleService.class);
		// Services are stopped only after the user table, preferences and cache folder are
		// cleared; the offline flag is set before its service is stopped.
		stopService(serviceIntent);
		
		// オファインアップロードを停止
		OfflineService.setLogout(true);
		Intent offlineIntent = new Intent(SettingView.this, OfflineService.class);
        stopService(offlineIntent);
		
		/*
		 * プッシュ対応
		 */
		Intent messageIntent = new Intent(SettingView.this,MessageReceivingService.class);
        stopService(messageIntent);
		
		// ログイン画面に戻る
		Intent intent = new Intent(SettingView.this, LoginView.class);
		// LoginView is started with MODE 4 before ActivityManager.clearActivty runs.
		intent.putExtra("MODE", 4);
		startActivity(intent);
		ActivityManager.clearActivty();
	}
	
	/**
	 * [method]着信動作設定ダイアログ
	 */
	private void startCallMethodDialog() {
		// PrefsCallType is read once here and captured by the confirm handler, which writes only
		// items whose checkbox is visible, so hidden items keep their stored values.
		PrefsCallType ctPrefs = new PrefsCallType(getApplicationContext());
		
		View callView = LayoutInflater.from(this).inflate(R.layout.setting_callmethod,null);
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setIcon(R.drawable.titleicon);
		dlgBuilder.setTitle(R.string.call_method);
		dlgBuilder.setView(callView);
		dlgBuilder.setPositiveButton(R.string.btn_com_conf, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each visible checkbox writes its state; for the four items with a radio group, a
				// second key ending in 1 stores whether the second radio button is selected, and
				// it is written even when the checkbox is off.
				if(ckStandard.getVisibility() == View.VISIBLE)
					ctPrefs.setCallItem("01", ckStandard.isChecked());
				if(ckIpphone.getVisibility() == View.VISIBLE)
					ctPrefs.setCallItem("07", ckIpphone.isChecked());
				if(ck050plus.getVisibility() == View.VISIBLE) {
					ctPrefs.setCallItem("02", ck050plus.isChecked());
					ctPrefs.setCallItem("021", (rg050plus.getCheckedRadioButtonId() == R.id.rb050plus2));
				}
				if(ckMobileChoice.getVisibility() == View.VISIBLE)
					ctPrefs.setCallItem("03", ckMobileChoice.isChecked());
				if(ckMobileChoice050.getVisibility() == View.VISIBLE)
					ctPrefs.setCallItem("04", ckMobileChoice050.isChecked());
				if(ckSmartalk.getVisibility() == View.VISIBLE) {
					ctPrefs.setCallItem("05", ckSmartalk.isChecked());
					ctPrefs.setCallItem("051", (rgSmartalk.getCheckedRadioButtonId() == R.id.rbSmartalk2));
				}
				if(ckCallRecoder.getVisibility() == View.VISIBLE)
					ctPrefs.setCallItem("08", ckCallRecoder.isChecked());
				if(ckSip.getVisibility() == View.VISIBLE) {
					ctPrefs.setCallItem("06", ckSip.isChecked());
					ctPrefs.setCallItem("061", (rgSip.getCheckedRadioButtonId() == R.id.rbSip2));
				}
				if(ckLalaCall.getVisibility() == View.VISIBLE) {
					ctPrefs.setCallItem("09", ckLalaCall.isChecked());
					ctPrefs.setCallItem("091", (rgLalaCall.getCheckedRadioButtonId() == R.id.rbLalaCall2));
				}
			}
		});
		dlgBuilder.setNegativeButton(R.string.btn_com_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		// The dialog is shown before its widgets are looked up; this works because the view was
		// inflated before create and the confirm handler runs only after a tap, by which time
		// every field below has been assigned.
		AlertDialog callDialog = dlgBuilder.create();
		callDialog.show();
		
		// 標準方法 チェックボックス
		ckStandard = (CheckBox) callView.findViewById(R.id.ckCallStandard);
		if(ctPrefs.contains("01")) {
			ckStandard.setChecked(ctPrefs.getCallItem("01"));
			ckStandard.setEnabled(!sharePrefs.isRequiredCallRecording());
		} else {
			ckStandard.setVisibility(View.GONE);
		}
		
		ckIpphone = (CheckBox) callView.findViewById(R.id.ckCallIpphone);
		// This item also needs getIppbxEnabled(); with the key present but the flag off it stays
		// hidden and is not written on confirm.
		if(ctPrefs.contains("07") && sharePrefs.getIppbxEnabled()) {
			ckIpphone.setChecked(ctPrefs.getCallItem("07"));
			ckIpphone.setEnabled(!sharePrefs.isRequiredCallRecording());
		} else {
			ckIpphone.setVisibility(View.GONE);
		}
		
		// 050plus チェックボックス
		ck050plus = (CheckBox) callView.findViewById(R.id.ckCall050plus);
		rg050plus = (RadioGroup) callView.findViewById(R.id.rg050plus);
		if(ctPrefs.contains("02")) {
			boolean isChecked = ctPrefs.getCallItem("02");
			ck050plus.setChecked(isChecked);
			ck050plus.setEnabled(!sharePrefs.isRequiredCallRecording());
			// The radio group is visible only while the checkbox is checked; its selection comes
			// from the key ending in 1, and a false value checks the first button.
			rg050plus.setVisibility(isChecked?View.VISIBLE:View.GONE);
			isChecked = ctPrefs.getCallItem("021");
			rg050plus.check(isChecked ? R.id.rb050plus2 : R.id.rb050plus1);
		} else {
			ck050plus.setVisibility(View.GONE);
			rg050plus.setVisibility(View.GONE);
		}
		// 050plus チェックボックス変更
		ck050plus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// The toggle only shows or hides the radio group, and nothing is saved until
				// confirm; the listener is attached after setChecked, so restoring the state does
				// not fire it.
				rg050plus.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		// モバイルチョイス plus チェックボックス
		ckMobileChoice = (CheckBox) callView.findViewById(R.id.ckCallMobileChoice);
		if(ctPrefs.contains("03")) {
			ckMobileChoice.setChecked(ctPrefs.getCallItem("03"));
			ckMobileChoice.setEnabled(!sharePrefs.isRequiredCallRecording());
		} else {
			ckMobileChoice.setVisibility(View.GONE);
		}
		
		// モバイルチョイス plus チェックボックス
		ckMobileChoice050 = (CheckBox) callView.findViewById(R.id.ckCallMobileChoice050);
		if(ctPrefs.contains("04")) {
			ckMobileChoice050.setChecked(ctPrefs.getCallItem("04"));
			ckMobileChoice050.setEnabled(!sharePrefs.isRequiredCallRecording());
		} else {
			ckMobileChoice050.setVisibility(View.GONE);
		}
		
		// スマトーク チェックボックス
		ckSmartalk = (CheckBox) callView.findViewById(R.id.ckCallSmartalk);
		rgSmartalk = (RadioGroup) callView.findViewById(R.id.rgSmartalk);
		if(ctPrefs.contains("05")) {
			boolean isChecked = ctPrefs.getCallItem("05");
			ckSmartalk.setChecked(isChecked);
			ckSmartalk.setEnabled(!sharePrefs.isRequiredCallRecording());
			rgSmartalk.setVisibility(isChecked?View.VISIBLE:View.GONE);
			isChecked = ctPrefs.getCallItem("051");
			rgSmartalk.check(isChecked ? R.id.rbSmartalk2 : R.id.rbSmartalk1);
		} else {
			ckSmartalk.setVisibility(View.GONE);
			rgSmartalk.setVisibility(View.GONE);
		}
		// スマトーク チェックボックス変更
		ckSmartalk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				rgSmartalk.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		// 通話録音 チェックボックス
		ckCallRecoder = (CheckBox) callView.findViewById(R.id.ckCallRecoder);
		if(ctPrefs.contains("08")) {
			ckCallRecoder.setChecked(ctPrefs.getCallItem("08"));
			ckCallRecoder.setEnabled(!sharePrefs.isRequiredCallRecording());
		} else {
			ckCallRecoder.setVisibility(View.GONE);
		}
		
		// SmartSIP チェックボックス
		ckSip = (CheckBox) callView.findViewById(R.id.ckCallSip);
		rgSip = (RadioGroup) callView.findViewById(R.id.rgSip);
		if(ctPrefs.contains("06")) {
			boolean isChecked = ctPrefs.getCallItem("06");
			ckSip.setChecked(isChecked);
			ckSip.setEnabled(!sharePrefs.isRequiredCallRecording());
			rgSip.setVisibility(isChecked?View.VISIBLE:View.GONE);
			isChecked = ctPrefs.getCallItem("061");
			rgSip.check(isChecked ? R.id.rbSip2 : R.id.rbSip1);
		} else {
			ckSip.setVisibility(View.GONE);
			rgSip.setVisibility(View.GONE);
		}
		// SmartSIP チェックボックス変更
		ckSip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				rgSip.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		// ララコール チェックボックス
		ckLalaCall = (CheckBox) callView.findViewById(R.id.ckLalaCall);
		rgLalaCall = (RadioGroup) callView.findViewById(R.id.rgLalaCall);
		if(ctPrefs.contains("09")) {
			boolean isChecked = ctPrefs.getCallItem("09");
			ckLalaCall.setChecked(isChecked);
			ckLalaCall.setEnabled(!sharePrefs.isRequiredCallRecording());
			rgLalaCall.setVisibility(isChecked?View.VISIBLE:View.GONE);
			isChecked = ctPrefs.getCallItem("091");
			rgLalaCall.check(isChecked ? R.id.rbLalaCall2 : R.id.rbLalaCall1);
		} else {
			ckLalaCall.setVisibility(View.GONE);
			rgLalaCall.setVisibility(View.GONE);
		}
		// ララコール チェックボックス変更
		ckLalaCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				rgLalaCall.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
	}
	
	/**
	 * [method]着信名通知設定ダイアログを表示
	 */
	private void startCallNameDispDialog() {
		
		// ----ここから----  setting_callnamedisp.xmlで定義のレイアウトのViewオブジェクトに変換します。
		View incommingNameView = LayoutInflater.from(this).inflate(R.layout.setting_callnamedisp,null);
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setIcon(R.drawable.titleicon);
		dlgBuilder.setTitle(R.string.btn_caller_toast_notification);
		dlgBuilder.setView(incommingNameView);
		
		// ダイヤログの登録ボタン押下処理を処理を登録
		dlgBuilder.setPositiveButton(R.string.btn_com_conf, new DialogInterface.OnClickListener() {
			// If no button is checked, getCheckedRadioButtonId returns -1 and the else branch
			// saves 2, the same as the third button; the display position falls back to 2 the same
			// way.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 着信名通知を保存 最後の者はその他間違い時の処理
				if(rgCallerNameDisp.getCheckedRadioButtonId()==R.id.rbCallDisp1) {
					sharePrefs.saveIncommingNameDisp(0);
				} else if(rgCallerNameDisp.getCheckedRadioButtonId()==R.id.rbCallDisp2) {
					sharePrefs.saveIncommingNameDisp(1);
				} else {
					sharePrefs.saveIncommingNameDisp(2);
				}
				
				// 表示位置を保存 最後の者はその他間違い時の処理
				if (rgDispPosition.getCheckedRadioButtonId()==R.id.rbDispPosition1) {
					sharePrefs.saveDispPosition(0);
				} else if (rgDispPosition.getCheckedRadioButtonId()==R.id.rbDispPosition2) {
					sharePrefs.saveDispPosition(1);
				} else {
					sharePrefs.saveDispPosition(2);
				}
			}
		});
		// ダイヤログのキャンセルボタン押下処理を処理を登録
		dlgBuilder.setNegativeButton(R.string.btn_com_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		
		// ダイヤログを生成し、表示
		AlertDialog incommingNameDialog = dlgBuilder.create();
		incommingNameDialog.show();
		
		// 着信名通知と表示位置のラジオグループを取得
		rgCallerNameDisp = (RadioGroup) incommingNameView.findViewById(R.id.rgCallerNameDisp);
		rgDispPosition = (RadioGroup) incommingNameView.findViewById(R.id.rgDispPosition);
		// 保存されている着信名通知を選択
		int callerNameDispValue = sharePrefs.getIncommingNameDisp();
		// Values 0 and 1 show the position group and 2 hides it; any other stored value checks
		// nothing and leaves the group's visibility as inflated from the layout.
		switch (callerNameDispValue) {
		case 0:
			rgCallerNameDisp.check(R.id.rbCallDisp1);
			rgDispPosition.setVisibility(View.VISIBLE);
			break;
		case 1:
			rgCallerNameDisp.check(R.id.rbCallDisp2);
			rgDispPosition.setVisibility(View.VISIBLE);
			break;
		case 2:
			rgCallerNameDisp.check(R.id.rbCallDisp3);
			rgDispPosition.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// 保存されている表示位置を選択
		int dispPositionValue = sharePrefs.getDispPosition();
		switch (dispPositionValue) {
		case 0:
			rgDispPosition.check(R.id.rbDispPosition1);
			break;
		case 1:
			rgDispPosition.check(R.id.rbDispPosition2);
			break;
		case 2:
			rgDispPosition.check(R.id.rbDispPosition3);
			break;
		default:
			break;
		}
		
		// 着信名通知ラジオグループ側にリスナ追加
		// 設定しない場合は表示位置を消す
		rbCallDisp3 = (RadioButton) incommingNameView.findViewById(R.id.rbCallDisp3);
		// Only the third button gets a listener: checking it hides the position group and
		// unchecking it shows the group again. check ran before this listener existed, so the
		// initial restore does not trigger it.
		rbCallDisp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rgDispPosition.setVisibility(View.GONE);
				} else {
					rgDispPosition.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}// end : 着信名通知設定ダイアログを表示
	
	/**
	 * [method]パスワード変更ダイアログを表示
	 */
	private void starUpdatePassDialog() {
		// set_update_password.xmlで定義のレイアウトのViewオブジェクトに変換します
		View upPassView = LayoutInflater.from(this).inflate(R.layout.set_update_password, null);
		
		// Builderオブジェクトを取得して、タイトルとペースのViewを設定
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setIcon(R.drawable.titleicon);
		dlgBuilder.setTitle(R.string.btn_update_pass);
		dlgBuilder.setView(upPassView);
		
		// ダイヤログの登録ボタン押下処理を空で登録。こうしないと「登録」ボタン押下時に閉じてしまうから。
		dlgBuilder.setPositiveButton(R.string.btn_com_conf, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 処理なし
			}
		});
		
		// ダイヤログのキャンセルボタン押下処理を処理を登録
		dlgBuilder.setNegativeButton(R.string.btn_com_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		
		// ダイヤログを生成し、表示
		changePassDialog = dlgBuilder.create();
		// getButton returns the positive button only after show(), which is why the button is
		// fetched further down, after the dialog is shown and sized.
		changePassDialog.show();
		final CommShowDialog dialog = new CommShowDialog(this);
		dialog.setAlertDialogSize(changePassDialog);
		
		final TextView txPasswordErrMsg = (TextView) upPassView.findViewById(R.id.txPasswordErrorMessage);
		txPasswordErrMsg.setVisibility(View.GONE);
		
		// ダイヤログの各コントロールのインスタンスを取得
		etOldPass = (EditText) upPassView.findViewById(R.id.etOldPass);
		etNewPass = (EditText) upPassView.findViewById(R.id.etNewPass);
		etConfigPass = (EditText) upPassView.findViewById(R.id.etConfigPassword);
		// テキストを取得する ガイドメッセージ
		tvGuideMessage = (TextView) upPassView.findViewById(R.id.tvGuideMessage);
		
		// レスポンス情報にREST APIのVersionがあれば
		if (sharePrefs.checkRestApi2_2()) {
			// パスワードポリシーを表示
			String guideMessage = ResouceValue.getGuideMessage(this, sharePrefs.getPasswordPolicy());
			tvGuideMessage.setText(guideMessage);
		} else {
			tvGuideMessage.setVisibility(View.GONE);
		}
		
		// ダイヤログの登録ボタンオブジェクトを取得して、新規に処理を登録
		Button btnConfig = changePassDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Replacing the button's click listener keeps the dialog open after a failed validation;
		// it is closed only from the success dialog or the retry-limit path.
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View botton) {
				String oldPass = etOldPass.getText().toString();
				String newPass = etNewPass.getText().toString();
				String configPass = etConfigPass.getText().toString();
				String itemName = "";
				// Checks run in order and stop at the first failure: an empty field names the
				// first empty one (old, then new, then confirm); then surrounding whitespace in
				// the new password, e.g. " abc" trims to "abc" and is rejected; then a mismatch
				// with the confirmation; then connectivity.
				if("".equals(oldPass) || "".equals(newPass) || "".equals(configPass) ) {
					if("".equals(oldPass)) itemName=getString(R.string.old_password);
					else if("".equals(newPass)) itemName=getString(R.string.new_password);
					else if("".equals(configPass)) itemName=getString(R.string.config_password);
					Toast.makeText(SettingView.this,getString(R.string.err_message_empty, itemName), Toast.LENGTH_SHORT).show();
				} else if (!newPass.trim().equals(newPass)) {
					Toast.makeText(SettingView.this, R.string.new_pass_space, Toast.LENGTH_SHORT).show();
				} else if (!newPass.equals(configPass)) {
					Toast.makeText(SettingView.this, R.string.msg_not_password, Toast.LENGTH_SHORT).show();
				} else if(!CommShowDialog.isNetworkConnected(SettingView.this)) {
					CommShowDialog.netWorkDialog(SettingView.this);
				} else {
					// The soft keyboard is hidden using the dialog view's window token, then a new
					// AsyncChangePass is started with the old and new passwords in that order;
					// each valid tap creates another task.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(upPassView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					AsyncChangePass cpAsync = new AsyncChangePass(SettingView.this);
					cpAsync.execute(new String[]{oldPass, newPass});
				}
			}
		});
		
	}// end : パスワード変更ダイアログを表示
	
	/**
	 * [method : inner]アカウントパスワード再設定
	 */
	private class AsyncChangePass extends AsyncTask<String, Integer, Integer> {
		/**
		 * The progress dialog lives only between onPreExecute and onPostExecute; newPass is stored
		 * in doInBackground so onPostExecute can save it after a success.
		 */
		private ProgressDialog m_dlgProg = null;
		private Context mContext;
		private String newPass = "";
		
		//コンストラクタ
		public AsyncChangePass(Context context) {
			this.mContext = context; 
		}
		
		@Override
		protected void onPreExecute() {
			if(m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(mContext);
			}
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			DataBaseConfig dbConfig = new DataBaseConfig(mContext);
			CommLisence lisence = new CommLisence(mContext);
			newPass = params[1];
			// params[0] is the old password and params[1] the new one; 0 is treated as success and
			// every other code is handled by the branches in onPostExecute.
			return lisence.updatePassword(dbConfig.getSettingInfo(), params[0], newPass, sharePrefs);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			// SettingTbにバインド
			DTBean.SettingTb setting = new DTBean.SettingTb();
			// On 0 the new password is written through updateUserInfo with 2, failedCnt is
			// cleared, and the result dialog receives 0 so its OK button also closes the password
			// dialog.
			if (result == 0) {
				setting.setPassword(newPass);
				// ユーザ情報テーブル更新
				DataBaseConfig dbConfig = new DataBaseConfig(mContext);
				dbConfig.updateUserInfo(setting, 2, false, false);
				
				// 変更成功
				failedCnt = 0;
				showPostDialog(R.string.btn_update_pass, mContext.getString(R.string.update_successed), result);
				
			} else if (result == 401) {
				// 401 hands off to LoginView.doSignOut with 2 and shows no dialog here.
				LoginView.doSignOut(mContext, 2);
			} else {
				// 変更不可のケース
				
				// ガイドメッセージ表示制御する
				if (sharePrefs.checkRestApi2_2()) {
					// Before any failure message, the guide text in the still-open password dialog
					// is reset from the stored policy.
					String guideMessage = ResouceValue.getGuideMessage(SettingView.this, sharePrefs.getPasswordPolicy());
					tvGuideMessage.setText(guideMessage);
				} else {
					tvGuideMessage.setVisibility(View.GONE);
				}
				
				// パスワードポリシーに従ってないので変更不可
				if (sharePrefs.checkRestApi2_2() && result == 400) {
					// パスワードポリシー表示
					String s = String.valueOf(mContext.getString(R.string.password_not_follow_policy));
					StringBuilder sb = new StringBuilder(s);
					sb.append("\n\n").append(ResouceValue.getGuideMessage(mContext, sharePrefs.getPasswordPolicy()));
					showPostDialog(R.string.update_failed_title, sb.toString(), result);
					
				} else if (result == 4038) {
					// 「以前のパスワードに変更不可」
					showPostDialog(R.string.update_failed_title, mContext.getString(R.string.cannot_rpt_prev_pass), result);
					
				} else if (result == 98) {
					// ネットワークエラー
					showPostDialog(R.string.network_errtitle, mContext.getString(R.string.network_error_ex_css), result);
					
				} else {
					// エラーコードをチェック
					if (result == 4042) {
						// Trace: three 4042 results raise failedCnt to 1, 2, 3 (other error codes
						// in between leave it unchanged); the first two show the specific message,
						// the third clears the stored password, resets the counter, clears
						// response infos and opens LoginView with MODE 1.
						failedCnt++;
					}
					
					// エラーコード4042の場合、3回までアカウントをリトライすること
					if(result == 4042 && failedCnt >= 3) {
						setting.setPassword("");
						// ユーザ情報テーブル更新
						DataBaseConfig dbConfig = new DataBaseConfig(mContext);
						dbConfig.updateUserInfo(setting, 2, false, false);
						
						failedCnt = 0;
						// ログイン画面に戻る
						sharePrefs.clearResponseInfos();
						Intent intent = new Intent(SettingView.this, LoginView.class);
						intent.putExtra("MODE", 1);
						startActivity(intent);
						changePassDialog.dismiss();
						ActivityManager.clearActivty();
						
					} else {
						String errMsg = getString(R.string.update_failed);
						if (result == 4042) {
							errMsg = getString(R.string.update_failed_PE002);
						}
						
						// Passing -1 makes OK only close the message, leaving the password dialog
						// open for another try.
						showPostDialog(R.string.update_failed_title, errMsg, -1);
					}
				}
			}
		}
		
		/**
		 * The message dialog cannot be cancelled, so the user must press OK; only a result of 0
		 * also dismisses changePassDialog.
		 */
		private void showPostDialog(int titleId, String strMessage, final int result) {
			AlertDialog.Builder dlgBld = new AlertDialog.Builder(SettingView.this);
			dlgBld.setTitle(titleId);
			dlgBld.setMessage(strMessage);
			dlgBld.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 成功: パスワード変更ダイアログを閉じる
					if (result == 0) {
						changePassDialog.dismiss();
					}
				}
			});
			
			dlgBld.setCancelable(false);
			dlgBld.create().show();
		}
	}
	
	/**
	 * [method]デフォルト初期化ダイアログの表示
	 * @param isUpFolder true:アップロード先　false:アプリの選択
	 */
	private void clearDefaultDialog(final boolean isUpFolder) {
		// defaultList is replaced on every open and shared with the confirm handlers, which read
		// isChecked from these same objects, so the list handed to CommShowDialog must be the one
		// kept in the field.
		CommShowDialog dialog = new CommShowDialog(this);
		// データの取得
		if (isUpFolder) {
			defaultList = loadUpFolderList();
		} else {
			defaultList = loadFileTypeList();
		}
		String s = isUpFolder ? getString(R.string.select_functions_to_reset) : getString(R.string.select_filetype);
		dialog.clearDefaultDialog(true, defaultList, s);
		
		dialog.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
			// This overload receives the list dialog and its checked count and routes to the
			// matching confirmation; the other two overloads do nothing here.
			@Override
			public void OnClickListener(AlertDialog alertDlg, int chkCnt) {
				if (isUpFolder) {
					// チェックボックス選択時に処理 アップフォルダ用
					confUpFolderClear(alertDlg, chkCnt);
				} else {
					// チェックボックス選択時に処理 ファイル種別用
					confFileTypeClear(alertDlg, chkCnt);
				}
			}
			@Override
			public void OnClickListener(int pos, boolean isChecked) {
				// nothing to do
			}
			@Override
			public void OnClickListener(String fileName, boolean isFName, TextView txtErrMsg) {
				// nothing to do
			}
		});
	}
	/**
	 * [method]アプリの選択の選択リストを読み込む
	 * @return ファイル選択リスト
	 */
	private List<DialogItemBean> loadFileTypeList() {
		List<DialogItemBean> ftList = new ArrayList<DialogItemBean>();
		PrefsFileType sPrefs = new PrefsFileType(getApplicationContext());
		// 端末に登録されているパッケージ名を取得
		Map<String, ?> pakageMap = sPrefs.getAllData();
		String[] fileTypes = new String[pakageMap.size()];
		
		int index = 0;
        for (String key : pakageMap.keySet()) {
        	fileTypes[index] = key;
        	index++;
        }
		for(int i=0;i<fileTypes.length;i++) {
			// 選択されているかチェック
			if(sPrefs.contains(fileTypes[i])) {
				DialogItemBean appItem = new DialogItemBean();
				// replaceFirst takes a regular expression, so "." drops the first character
				// whatever it is; confFileTypeClear prepends "." to rebuild the key, e.g. a stored
				// ".abc" shows as "abc" and is removed as ".abc".
				appItem.setItemName(fileTypes[i].replaceFirst(".", ""));
				appItem.setItemDetail(sPrefs.getAppName(fileTypes[i]));
				ftList.add(appItem);
			}
		}
 		// ファイル名でソート
		Collections.sort(ftList, new Comparator<DialogItemBean>() {
			@Override
			public int compare(DialogItemBean item1, DialogItemBean item2) {
				return item1.getItemName().compareToIgnoreCase(item2.getItemName());
			}
		});
		
		return ftList;
	}
	
	/**
	 * [method]ファイル種別確認ダイアログ
	 * @param alertDlg ダイヤログのオブジェクト
	 * @param checkCnt チェック数
	 */
	private void confFileTypeClear(final AlertDialog alertDlg, int checkCnt) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(SettingView.this);
		dBuilder.setTitle(ResouceValue.confrimTitle());
		// With nothing checked only a notice is shown and the list dialog stays open; otherwise
		// confirming removes each checked key, sets the reset button from hasData, and closes the
		// list dialog.
		if(checkCnt == 0) {
			dBuilder.setMessage(R.string.conf_no_select);
			dBuilder.setPositiveButton(ResouceValue.btnComOK(), null);
		} else {
			dBuilder.setMessage(R.string.conf_clear_app);
			dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					PrefsFileType sPrefs = new PrefsFileType(getApplicationContext());
					for(int i=0;i<defaultList.size();i++) {
						DialogItemBean item = defaultList.get(i);
						if(item.isChecked())
							sPrefs.remove("." + item.getItemName());
					}
					
				    // The button is looked up from the activity layout again because this handler
				    // runs later, outside doActionSettingButtons.
				    Button btnClearApp = (Button)findViewById(R.id.btnClearApp);
					if(!sPrefs.hasData()) {
						btnClearApp.setEnabled(false);
					} else {
						btnClearApp.setEnabled(true);
					}
					alertDlg.dismiss();
				}
			});
			dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
		}
		
		AlertDialog dialog = dBuilder.create();
		dialog.show();
	}
	
	/**
	 * [method]アップロード先選択リストを読み込む
	 * @return アップロード先選択リスト
	 */
	private List<DialogItemBean> loadUpFolderList() {
		List<DialogItemBean> ufList = new ArrayList<DialogItemBean>();
		DataBaseConfig dbConfig = new DataBaseConfig(this);
		List<DTBean.UploadFolderTb> upFolderList = dbConfig.getAllUploadFolder();
		
		// Labels are indexed by upload type, so types 0 to 3 map to album, memo, audio and
		// favorite in that order.
		String[] strItems = new String[]{
				ResouceValue.rootAlbum(getApplicationContext()),
				ResouceValue.rootMemo(getApplicationContext(), false),
				ResouceValue.rootAudio(getApplicationContext()),
				ResouceValue.rootFavorite(getApplicationContext()),
		};
		for(int i=0;i<upFolderList.size();i++) {
			DTBean.UploadFolderTb upFolderItem = upFolderList.get(i);
			//時限(今日のみ)は表示しない
			if(!upFolderItem.isTodayFolder()) {
				// Rows flagged as today folders are skipped; the item's index keeps the upload
				// type that confUpFolderClear writes back.
				DialogItemBean ufItem = new DialogItemBean();
				ufItem.setIndex(upFolderItem.getUpType());
				ufItem.setItemName(strItems[upFolderItem.getUpType()]);
				ufItem.setItemDetail(upFolderItem.dispUpLoadPath(getApplicationContext()));
				ufList.add(ufItem);
			}
		}
		return ufList;
	}
	
	/**
	 * [method]アップロード先確認ダイアログ<br>
	 * 選択された項目のアップロード先をリセットする
	 * @param alertDlg ダイヤログのオブジェクト
	 * @param checkCnt チェック数
	 */
	private void confUpFolderClear(final AlertDialog alertDlg, int checkCnt) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(SettingView.this);
		dBuilder.setTitle(ResouceValue.confrimTitle());
		if(checkCnt == 0) {
			dBuilder.setMessage(R.string.conf_select_any_functions);
			dBuilder.setPositiveButton(ResouceValue.btnComOK(), null);
		} else {
			dBuilder.setMessage(R.string.conf_reset_upfolder);
			dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					for(int i=0;i<defaultList.size();i++) {
						DialogItemBean item = defaultList.get(i);
						if(item.isChecked()) {
							// Each checked type is reset by writing a row with the today-folder
							// flag set to 1 and an empty specified folder id; afterwards
							// hasSpecified decides whether the reset button stays enabled.
							DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
							upFolder.setUpType(item.getIndex());
							upFolder.setTodayFolder(1);
							upFolder.setSpecifiedFolderId("");
							DataBaseConfig dbConfig = new DataBaseConfig(SettingView.this);
							dbConfig.updateUploadFolder(upFolder);
						}
					}
				    Button btnClearUpFolder = (Button)findViewById(R.id.btnClearUpFolder);
					DataBaseConfig dbConfig = new DataBaseConfig(SettingView.this);
					if(!dbConfig.hasSpecified()) {
						btnClearUpFolder.setEnabled(false);
					} else {
						btnClearUpFolder.setEnabled(true);
					}
					alertDlg.dismiss();
				}
			});
			dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
		}
		
		AlertDialog dialog = dBuilder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK, closes through ActivityManager and returns false; every other key
		// goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			ActivityManager.finishActivty(this.getClass().getSimpleName(),this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * [method]選択項目を取得
	 * @param subIndex 項目インデックス
	 * @param resId 項目名のリソースID
	 * @return 選択項目
	 */
	private DialogItemBean getSubItem(int subIndex, int resId){
		// Builds a list item whose index is the supplied id and whose name comes from the string
		// resource; binder sort saves that index as the chosen sort id.
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(subIndex);
		subItem.setItemName(getString(resId));
		return subItem;
	}
}
