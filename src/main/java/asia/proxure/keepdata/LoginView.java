/*
 * Shows the login screen and drives sign-in for the app. onCreate reads the launch mode from the
 * intent and fills the user fields from the stored settings row. For the initial and post-logout
 * modes it then creates the app folders on a worker thread, which posts back through a main-thread
 * Handler; in the initial mode that callback starts an automatic license check. The login button
 * validates the input, saves it to the database and runs the same check manually. Success opens
 * TopMain. Failure may open device registration or a password-change dialog whose AsyncTask
 * re-runs the check with the new password. The static doSignOut clears stored state, stops
 * services and relaunches this activity; it dismisses dialogs held in static fields.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.push.AppStatusCheck;
import asia.proxure.keepdata.push.MessageReceivingService;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.LisenceCertification;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommLisence;

import java.io.File;
import java.util.List;

import jp.co.fendelia.R;

/**
 * @brief ログイン画面
 */
public class LoginView extends Activity {
	/** プログレスダイアログ */
	private ProgressDialog m_dlgProg = null;
	/** 更新Handler */
	final Handler m_notify_handler = new Handler();
	/** アプリのバージョンコード */
	private String myVersion = "";
	/* コモンシェアード */
	private CommPreferences sharePrefs = null;

	/** 初期化モード */
	public static final int MODE_INIT = 0;
	/** 暗証番号を更新して再ログイン */
	public static final int MODE_UPDATEPASS = 1;
	/** 強制ログアウト */
	public static final int MODE_FORCE_SIGNOUT = 2;
	/** 自動ログアウト */
	public static final int MODE_AUTO_SIGNOUT = 3;
	/** ログアウト直後 */
	public static final int MODE_SETTING_SIGNOUT = 4;

	/**
	 * True when the preferences held no trial entry at creation; after a successful license check
	 * it decides whether the trial-expiry test runs.
	 */
	private boolean isFirstTrial = false;
	/** 起動モード */
	private int openMode = MODE_INIT;
	/** 他のアプリからキューブアップビューにコピーされたデータパスリスト */
	private String otherDataPath = "";
	/** アプリケーション情報 */
	private AppBean bean;
	/** DB情報 */
	private DTBean.SettingTb settingInfo;

	/** 企業コード */
	private EditText etCorp;
	/** ユーザID */
	private EditText etUserId;
	/** パスワード */
	private EditText etPassword;
	/** ログイン情報保存 */
	private CheckBox cbSaveAccount;
	/** 設定ボタン */
	private Button btnSet;
	/** ログインボタン */
	private Button btnLogin;

	// 暗証番号関連---

	/** 旧パスワード */
	private EditText etOldPass;

	/** 新パスワード */
	private EditText etNewPass;

	/** パスワード確認 */
	private EditText etConfigPass;

	/** パスワード仕様ガイドメッセージ */
	private TextView tvGuideMessage;

	/** ログアウト時に削除されないダイアログ */
	private static AlertDialog changePassDialog = null;

	/**
	 * Kept static so the static doSignOut can dismiss the logout confirmation and discard-uploads
	 * prompts opened from the password-change dialog.
	 */
	private static CommShowDialog mSignoutConfDialogPop = null;
	private static Dialog mSignoutDisposeUploadConf = null;
	/** パスワード変更完了ポップアップ */
	private static Dialog mPasswordChangeResultPop = null;

	/** 暗証番号関連---ここまで */
	private ImageButton iBtnPassreset = null;

	/**
	 * Set by lisenceCheck on every call. It selects the cancel-or-logout button of the password
	 * dialog and is passed again when the check is repeated after a password change.
	 */
	private boolean isInitAutoLogin = false;

	/**
	 * 自動ログイン後 ライセンスチエックスレッド。
	 */
	final Runnable run_lisence_check = new Runnable() {
		// Posted by FolderCreateThread once every folder exists, so it runs on the main thread and
		// may touch views and dialogs.
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// onCreate enables the inputs only for non-initial modes, so in the initial mode they
			// become usable here, after folder setup. The check then runs with both auto flags
			// true, which makes doLisenceFailed stay silent for most failures.
			if (openMode == MODE_INIT) {
				setViewEnable();
				lisenceCheck(true, true);
			} else if (openMode == MODE_SETTING_SIGNOUT) {
				// 他のアプリから共有データペーストの場合、
				CommShowDialog dialog = new CommShowDialog(LoginView.this);
				// Reached after a settings logout. It shows the link dialog with whatever path
				// came in the intent, which may be the empty string.
				dialog.fromOtherAppLinkDialog(R.string.no_login_msg, otherDataPath);
			}
		}
	};

	/**
	 * ファイルアクセスエラー表示スレッド。
	 */
	final Runnable run_file_acc_err = new Runnable() {
		// Posted by FolderCreateThread when any exception escapes its folder work; it closes the
		// progress dialog and reports the error with a toast.
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			Toast.makeText(LoginView.this, R.string.file_access_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * クライアントレジストスレッド。
	 */
	final Runnable run_procServerRegistFinished = new Runnable() {
		public void run() {

		}
	};

	/*
	 * フォルダ削除終了後の処理
	 */
	final Runnable run_file_del_end = new Runnable() {
		// Posted by FolderDeleteThread. Forced sign-out only closes the progress dialog; automatic
		// sign-out also shows a non-cancelable notice.
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			/* 自動ログアウトの場合 */
			if (MODE_AUTO_SIGNOUT == openMode) {
				new AlertDialog.Builder(LoginView.this).setMessage(R.string.auto_logout_msg)
						.setPositiveButton(R.string.btn_com_ok, null).setCancelable(false).show();
			}
		}
	};

	/**
	 * The edit fields are created non-focusable, so none takes focus until the user touches it.
	 * The first ACTION_DOWN turns focus on, and returning false lets the view's normal touch
	 * handling place the cursor.
	 */
	private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View etView, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				etView.setFocusable(true);
				etView.setFocusableInTouchMode(true);
			}
			return false;
		}
	};

	/**
	 * Order matters here: sign-out cleanup runs before the settings row is read, the field
	 * references are assigned before setLoginColor uses cbSaveAccount, and loginProc runs either
	 * at the end or later from onActivityResult.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.NSW) {
			// 全画面表示
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 共通シェアードプレフ
		sharePrefs = new CommPreferences(getApplicationContext());
		WindowManager wm = getWindowManager();
		sharePrefs.setTerminalInfo(wm);

		Log.setEnable(false);

		bean = (AppBean) getApplication();

		sharePrefs = new CommPreferences(getApplicationContext());
		// containsTrial is read before any trial entry can be written during this login, so the
		// flag reflects the state at launch.
		isFirstTrial = !sharePrefs.containsTrial();
		/**
		 * インストール直後は、端末内部のOfflineディレクトリを削除
		 */
		if (sharePrefs.isInitInstall()) {
			// On a first install, any leftover offline directory is removed before folder setup
			// recreates the structure.
			Utility.deleteDirOrFiles(bean.getPathOffline());
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when "MODE" is absent, so a missing extra falls back to
			// MODE_INIT.
			openMode = extras.getInt("MODE");

			otherDataPath = extras.getString("OTHER_APP_DATA");

			if (otherDataPath == null) {
				otherDataPath = "";
			}

			// The copy list is cleared and the mode persisted only when no data arrived from
			// another app. With shared data present, the previously stored login mode is left
			// untouched.
			if ("".equals(otherDataPath)) {
				if (null != FilesCopyThread.getCopyList()) {
					FilesCopyThread.getCopyList().clear();
				}
				sharePrefs.saveLoginMode(openMode);
			}
		}

		etCorp = (EditText) findViewById(R.id.etCorp);
		etUserId = (EditText) findViewById(R.id.etUserIdAndCorp);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbSaveAccount = (CheckBox) findViewById(R.id.saveAccount);

		btnSet = (Button) findViewById(R.id.btnSetting);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// Must come after cbSaveAccount is assigned, because setLoginColor colors the checkbox
		// too.
		setLoginColor(AppCommon.getLoginColor());

		// 初期モード以外の場合は画面を有効化
		if (MODE_INIT != openMode) {
			// In MODE_INIT the inputs stay in their layout state until run_lisence_check enables
			// them after folder creation.
			setViewEnable();
		}

		// For forced or automatic sign-out this clears the stored user info before it is read
		// below, and starts folder deletion on a background thread.
		doDBActionBySignout(sharePrefs);

		DataBaseConfig dbConfig = new DataBaseConfig(this);
		settingInfo = dbConfig.getSettingInfo();

		// The corporate ID is either shown in its own field or merged into the user field. For
		// example, user "u1" and corp "c1" appear as "u1@c1". Both empty gives "", while an empty
		// corp alone still yields "u1@".
		if (AppCommon.dispCorpId()) {
			etCorp.setText(settingInfo.getCorpId());

			etCorp.setFocusable(false);
			etCorp.setOnTouchListener(editTouchListener);

			etUserId.setText(settingInfo.getUserId());
		} else {
			TableRow tableRow = (TableRow) findViewById(R.id.corpLayout);
			tableRow.setVisibility(View.GONE);

			// ユーザID＝空、企業ID＝空の場合は、ユーザIDは空で設定。
			// それ以外は、ユーザID＋”@”＋企業ID
			if ("".equals(settingInfo.getUserId()) && "".equals(settingInfo.getCorpId())) {
				etUserId.setText("");
			} else {
				etUserId.setText(settingInfo.getUserId() + "@" + settingInfo.getCorpId());
			}
		}

		// ユーザIDの最大文字数：255
		InputFilter[] filterArray = new InputFilter[1];
		// Caps the combined "user@corp" text at 255 characters.
		filterArray[0] = new InputFilter.LengthFilter(255);
		etUserId.setFilters(filterArray);
		etUserId.setFocusable(false);
		etUserId.setOnTouchListener(editTouchListener);

		// The stored password is encrypted. It is decrypted with the key held in preferences, and
		// an empty stored value stays empty without calling decrypt.
		if (!settingInfo.getPassword().equals("")) {
			etPassword.setText(Utility.decrypt(settingInfo.getPassword(), sharePrefs.getSecretKey()));
		} else {
			etPassword.setText("");
		}
		etPassword.setFocusable(false);
		etPassword.setOnTouchListener(editTouchListener);

		// Each tap persists the checkbox state at once, independent of whether a login follows.
		cbSaveAccount.setChecked(sharePrefs.isSaveAccount());
		cbSaveAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				sharePrefs.saveSaveAccount(checkBox.isChecked());
			}
		});

		iBtnPassreset = (ImageButton) findViewById(R.id.iBtnPassreset);
		if (!AppCommon.dispPasswordReset()) {
			iBtnPassreset.setVisibility(View.GONE);
		}

		/*
		 * パスワード再設定処理
		 */
		iBtnPassreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
					DTBean.SettingTb setInfo = dbConfig.getSettingInfo();
					if (!"".equals(setInfo.getLoginServerIp()) && setInfo.getLoginServerPort() != 0) {
						String resetUrl = String.format("https://%s:%s/%s",
								setInfo.getLoginServerIp(), setInfo.getLoginServerPort(),
								getString(R.string.passwordreset_url));
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resetUrl));
						startActivity(intent);
					} else {
						new CommShowDialog(LoginView.this).licenceNGDialog(11);
					}
				} catch (Exception e) {
					// エラーメッセージは出さない
				}
			}
		});
		/*
		 * 設定作成画面移動処理
		 */
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginView.this, SettingServerDialog.class);
				startActivity(intent);
			}
		});

		/*
		 * ライセンス認証＆データを同期処理
		 */
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Without an SD card the login cannot proceed; systemExitByNoSDCard ends the
				// process once the user dismisses its dialog.
				if (Utility.hasSDCard() == false) {
					systemExitByNoSDCard();
				} else {
					if (AppCommon.OFFLINE) {
						OfflineService.dologoutOffline();
					}

					// 入力チエック
					DTBean.SettingTb setting = new DTBean.SettingTb();
					String emptyItemName = "";

					// The split uses the last '@', so "a@b@c" becomes user "a@b" and corp "c".
					// Without '@' only the user ID is set on the fresh SettingTb.
					if (!AppCommon.dispCorpId()) {
						String userIdAndCorp = etUserId.getText().toString();

						if ("".equals(userIdAndCorp)) {
							emptyItemName = getString(R.string.set_id);
						}

						int pos = userIdAndCorp.lastIndexOf("@");

						if (pos == -1) {
							setting.setUserId(userIdAndCorp);
						} else {
							setting.setCorpId(userIdAndCorp.substring(pos + 1));
							setting.setUserId(userIdAndCorp.substring(0, pos));
						}

					} else {
						// When both fields are empty the user-ID message wins, because it is
						// checked second and overwrites emptyItemName.
						if ("".equals(etCorp.getText().toString())) {
							emptyItemName = getString(R.string.set_corp);
						}
						if ("".equals(etUserId.getText().toString())) {
							emptyItemName = getString(R.string.set_id);
						}

						setting.setCorpId(etCorp.getText().toString());
						setting.setUserId(etUserId.getText().toString());
					}

					if (!"".equals(emptyItemName)) {
						new AlertDialog.Builder(LoginView.this).setTitle(R.string.input_error_title)
								.setMessage(getString(R.string.err_message_empty, emptyItemName))
								.setPositiveButton(R.string.btn_com_ok, null).show();
					} else {
						// 入力データをDBに保存
						String newPass = etPassword.getText().toString();

						setting.setPassword(newPass);
						DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
						// The typed values are written to the settings row before the check, so
						// LisenceCertification works from the stored data. Passing false flags
						// runs the manual path, where failures show dialogs.
						dbConfig.updateUserInfo(setting, 1, false, false);

						lisenceCheck(false, false);
					}
				}
			}
		});

		// Recorded so doSignOut can fall back to this activity when no other activity is current.
		ActivityManager.LoginActivity = this;

		// プロバイ別に処理を追加
		// NSW向け個人情報確認
		if (AppCommon.dispPersonalInfoConf()) {
			PrivateUtility pUtility = new PrivateUtility(this);
			myVersion = pUtility.getAppVersionCode();
			CommPreferences sharePrefs = new CommPreferences(getApplicationContext());

			// コモンシェアードプレフからバージョンコードを取得
			String dbVersion = sharePrefs.getAppVersionCode();

			if (!myVersion.equals(dbVersion)) {
				Intent intent = new Intent(this, UserConfirmDialog.class);
				startActivityForResult(intent, 0);
				return;
			}
		}
		loginProc();
	}

	private void loginProc() {

		// MODE_UPDATEPASS only shows the failure message. No folders are created, so no automatic
		// license check follows in this mode.
		if (openMode == MODE_UPDATEPASS) {
			new AlertDialog.Builder(this).setTitle(R.string.update_failed_title)
					.setMessage(R.string.update_failed_PE002).setPositiveButton(R.string.btn_com_ok, null).show();
		} else if (openMode == MODE_INIT || openMode == MODE_SETTING_SIGNOUT) {
			// フォルダ作成処理
			if (Utility.hasSDCard() == false) {
				systemExitByNoSDCard();
				// Returning here also skips starting the offline and push services.
				return;
			}
			makeSdCardDirectory();
		}

		// オフラインチェック、同期スタート
		if (AppCommon.OFFLINE) {
			OfflineService.setBean((AppBean) getApplication());
			Intent intent = new Intent(this, OfflineService.class);
			startService(intent);
		}

		// The push service is started together with a watcher that detects when the receiving
		// service stops.
		if (AppCommon.dispPushMessage()) {
			// Push通知サービスをスタート
			Intent intent = new Intent(this, MessageReceivingService.class);
			startService(intent);
			// プッシュ通知受信サービスの停止検知スレッドを起動
			AppStatusCheck.startAppStatusCheck(getApplicationContext());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelling the confirmation screen finishes the activity and kills the whole process,
		// not just this screen.
		if (RESULT_CANCELED == resultCode) {
			finish();
			Process.killProcess(Process.myPid());
			return;
		}

		switch (requestCode) {
		// Request code 0 is the confirmation screen started in onCreate; accepting it resumes the
		// normal startup path.
		case 0:
			loginProc();
			break;
		}
	}

	/***
	 * タイトルカラーを設定
	 * @param color
	 */
	private void setLoginColor(int color) {
		// All three field labels and the checkbox text get the same color.
		TextView txtCorpId = (TextView) findViewById(R.id.txtCorpId);
		txtCorpId.setTextColor(color);

		TextView txtUserId = (TextView) findViewById(R.id.txtUserId);
		txtUserId.setTextColor(color);

		TextView txtPass = (TextView) findViewById(R.id.txtPass);
		txtPass.setTextColor(color);

		cbSaveAccount.setTextColor(color);
	}

	/**
	 * 画面を有効化。
	 */
	private void setViewEnable() {
		etCorp.setEnabled(true);
		etUserId.setEnabled(true);
		etPassword.setEnabled(true);
		cbSaveAccount.setEnabled(true);
		btnSet.setEnabled(true);
		btnLogin.setEnabled(true);
	}

	/**
	 * フォルダを作成。
	 */
	private void makeSdCardDirectory() {
		// One progress dialog is shared with the sign-out path; run_lisence_check or
		// run_file_acc_err dismisses it.
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(LoginView.this);
		}

		FolderCreateThread dlThread = new FolderCreateThread();
		dlThread.start();
	}

	/**
	 * ライセンス確認。
	 * @param isInitAuto
	 * @param isInitAutoOffLine
	 */
	private void lisenceCheck(boolean isInitAuto, boolean isInitAutoOffLine) {
		// isInitAuto selects the silent automatic path or the manual path in both outcome
		// handlers. isInitAutoOffLine is passed straight to checkLisence.
		isInitAutoLogin = isInitAuto;// 初期自動ログインかどうかを判断する。
		LisenceCertification lisence = new LisenceCertification(LoginView.this, 1);
		lisence.checkLisence(false, true, isInitAutoOffLine);
		lisence.setThreadEndListener(new LisenceCertification.OnThreadEndListener() {
			/**
			 * ライセンス確認終了時の処理
			 * @see asia.proxure.keepdata.util.LisenceCertification.OnThreadEndListener#onThreadEndListener(int)
			 */
			@Override
			public void onThreadEndListener(int result) {

				// Result 0 means success; every other value goes to doLisenceFailed with the same
				// auto flag.
				if (0 == result) {
					doLisenceSuccess(isInitAuto);

					if (AppCommon.dispPushMessage()) {
						// Only a manual login refreshes the push token. A background thread
						// deletes the old token and registers the stored one again, but only if a
						// token exists and the notification feature is on.
						if (!isInitAuto) {
							// サブユーザトークン削除、トークン再登録
							new Thread() {
								@Override
								public void run() {
									CommCoreSubUser netSubUser = new CommCoreSubUser(getApplicationContext());
									netSubUser.deleteToken(true);

									if (sharePrefs.getUserToken() != null && sharePrefs.isFuncNotification()) {
										netSubUser.registToken(sharePrefs.getUserToken());
									}
								};
							}.start();
						}
					}
				} else {
					doLisenceFailed(result, isInitAuto);
				}
			}
		});
	}

	/**
	 * ライセンス認証成功時の処理
	 */
	private void doLisenceSuccess(boolean isInitAuto) {
		// 他のアプリからフォルダLINK
		// 初期起動
		// 正常ログイン済の場合
		boolean isLinked = sharePrefs.fromOtherAppLink();
		// For an automatic initial launch carrying data from another app while not linked, the
		// function-limit dialog is shown and navigation to TopMain is skipped.
		if (!isLinked && MODE_INIT == openMode && isInitAuto) {
			if (!"".equals(otherDataPath)) {
				CommShowDialog dialog = new CommShowDialog(LoginView.this);
				dialog.fromOtherAppLinkDialog(R.string.fuction_limiter, otherDataPath);
				return;
			}
		}

		// ステータスバーに通知を表示
		HandleBootReceiver.showNotification(LoginView.this);

		// After a successful login the stored mode returns to MODE_INIT, so a later launch without
		// extras behaves as an initial start.
		sharePrefs.saveLoginMode(MODE_INIT);

		// 無料トライアル
		if (isFirstTrial) {
			// The trial test runs only when the trial entry was missing at launch; if the trial
			// function is disabled, 2 is stored through saveCubeTop.
			if (sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())) {
				// 無料期間終了の場合
				sharePrefs.saveCubeTop(2);
			}
		}

		// Other activities are cleared before TopMain starts, and this activity finishes so Back
		// does not return to the login screen.
		ActivityManager.clearActivty();
		Intent intent = new Intent(getApplication(), TopMain.class);
		startActivity(intent);

		// メニュー画面へ
		finish();
	}

	/**
	 * ライセンス認証失敗時の処理
	 * @param result
	 */
	private void doLisenceFailed(int result, boolean isInitAuto) {
		/*
		 * 他のアプリからのLINK
		 */
		if (sharePrefs.fromOtherAppLink() && MODE_INIT == openMode && isInitAuto) {
			// When linked from another app during an automatic initial launch with shared data,
			// the no-login dialog replaces all other failure handling.
			if (!"".equals(otherDataPath)) {
				CommShowDialog dialog = new CommShowDialog(LoginView.this);
				dialog.fromOtherAppLinkDialog(R.string.no_login_msg, otherDataPath);
				return;
			}
		}
		// 同期処理を中断
		HandleService.stopUploadThread(true);

		// 端末登録ダイアログ
		if (result == 401 && !isInitAuto) {
			Intent createDeviceIdIntent = new Intent(LoginView.this, CreateDeviceIdDialog.class);
			createDeviceIdIntent.putExtra("MODE", 0);
			startActivity(createDeviceIdIntent);
		}//パスワードの期限切れ
		else if (result == 4037) {
			starUpdatePassDialog();
		} else {
			// 認証失敗ダイアログ
			if (!isInitAuto) {
				CommShowDialog dialog = new CommShowDialog(LoginView.this);
				dialog.licenceNGDialog(result);
			}
		}
	}

	/**
	 * パスワード変更ダイアログを起動。
	 */

	private void starUpdatePassDialog() {
		// Builds the expired-password dialog. The old password is prefilled and hidden, and the
		// dialog's own buttons drive logout or the change task.
		View upPassView = LayoutInflater.from(LoginView.this).inflate(R.layout.set_update_password, null);// 暗証番号変更
																											//画面表示レイアウト
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(LoginView.this);

		dlgBuilder.setIcon(R.drawable.titleicon);
		dlgBuilder.setTitle(R.string.btn_update_pass);
		dlgBuilder.setView(upPassView);
		// 何もしない
		dlgBuilder.setPositiveButton(R.string.btn_com_conf, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		int cancelID = R.string.btn_com_cancel;
		// 自動ログイン時
		if (isInitAutoLogin) {
			cancelID = R.string.btn_logout;
		}
		dlgBuilder.setNegativeButton(cancelID, null);

		// Stored in the static field so doSignOut and the success dialog can dismiss it later.
		changePassDialog = dlgBuilder.create();
		changePassDialog.show();

		// ログアウトボタン(NegativeButton)にイベント付加
		CommShowDialog dialog = new CommShowDialog(LoginView.this);
		dialog.setAlertDialogSize(changePassDialog);

		Button button = changePassDialog.getButton(Dialog.BUTTON_NEGATIVE);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 自動ログイン時
				if (isInitAutoLogin) {
					mSignoutConfDialogPop = new CommShowDialog(LoginView.this);
					mSignoutConfDialogPop.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

						@Override
						public void OnClickListener(int buttonId) {
							if (0 == buttonId) {
								DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
								List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();
								DataBaseConfig dbConfig1 = new DataBaseConfig(LoginView.this);
								List<DTBean.CallLogTb> lst_history = dbConfig1.getCallLogList();
								if (0 >= lst_upload.size() && 0 >= lst_history.size()) {
									doLogout();
									changePassDialog.dismiss();
									changePassDialog = null;
								} else {
									AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(LoginView.this);
									dlgBuilder
											.setMessage(R.string.user_change)
											.setPositiveButton(ResouceValue.btnComYes(),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialogInterface, int i) {
															// アップロードデータを削除
															DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
															dbConfig.deleteUploadData(-1);
															DataBaseConfig dbConfig1 = new DataBaseConfig(LoginView.this);
															dbConfig1.delCallLog(-1);
															doLogout();
															changePassDialog.dismiss();
															changePassDialog = null;
														}
													}).setNegativeButton(ResouceValue.btnComNo(), null);

									mSignoutDisposeUploadConf = dlgBuilder.create();
									mSignoutDisposeUploadConf.show();
								}
							}
							// Cleared whichever confirmation button was pressed, so doSignOut does
							// not dismiss a dialog that is already gone.
							mSignoutConfDialogPop = null;
						}
					});
					mSignoutConfDialogPop.signoutConfirm();
				} else {
					// For a manual login the button only closes the dialog and leaves the stored
					// data intact.
					changePassDialog.dismiss();
					changePassDialog = null;
				}
			}

		});

		TextView txPasswordErrorMessage = (TextView) upPassView.findViewById(R.id.txPasswordErrorMessage);
		txPasswordErrorMessage.setText(R.string.password_has_expired);
		// パスワード期限切れの場合、旧パスワード欄は現在のパスワードを設定して非表示にする
		etOldPass = (EditText) upPassView.findViewById(R.id.etOldPass);
		// The hidden old-password field takes the current login password, which AsyncChangePass
		// sends as params[0].
		etOldPass.setText(etPassword.getText());
		TextView txOldPass = (TextView) upPassView.findViewById(R.id.txOldPass);
		txOldPass.setVisibility(View.GONE);
		etOldPass.setVisibility(View.GONE);

		etNewPass = (EditText) upPassView.findViewById(R.id.etNewPass);
		etConfigPass = (EditText) upPassView.findViewById(R.id.etConfigPassword);

		tvGuideMessage = (TextView) upPassView.findViewById(R.id.tvGuideMessage);
		// The policy guide appears only when checkRestApi2_2 passes. It is rebuilt from the stored
		// policy so the text matches the server's rules.
		if (sharePrefs.checkRestApi2_2()) {
			String guideMessage = ResouceValue.getGuideMessage(LoginView.this, sharePrefs.getPasswordPolicy());
			tvGuideMessage.setText(guideMessage);
		} else {
			tvGuideMessage.setVisibility(View.GONE);
		}

		// パスワード変更ボタンにイベント付加
		Button btnConfig = changePassDialog.getButton(Dialog.BUTTON_POSITIVE);
		btnConfig.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View botton) {

				String oldPass = etOldPass.getText().toString();
				String newPass = etNewPass.getText().toString();
				String configPass = etConfigPass.getText().toString();
				String itemName = "";

				// Checks run in a fixed order: the first empty field is named, then leading or
				// trailing whitespace, then mismatch, then network. For example, " abc" fails the
				// trim test before any server call.
				if ("".equals(oldPass) || "".equals(newPass) || "".equals(configPass)) {
					if ("".equals(oldPass)) {
						itemName = getString(R.string.old_password);
					} else if ("".equals(newPass)) {
						itemName = getString(R.string.new_password);
					} else if ("".equals(configPass)) {
						itemName = getString(R.string.config_password);
					}
					// 必須項目が未入力な場合
					Toast.makeText(LoginView.this, getString(R.string.err_message_empty, itemName), Toast.LENGTH_SHORT)
							.show();

				} else if (!newPass.trim().equals(newPass)) {// 最初または最後に空白文字 or タブを使用しているかチェック
					Toast.makeText(LoginView.this, R.string.new_pass_space, Toast.LENGTH_SHORT).show();
				} else if (!newPass.equals(configPass)) {
					// 新しいパスワードと確認用パスワードが不一致の場合
					Toast.makeText(LoginView.this, R.string.msg_not_password, Toast.LENGTH_SHORT).show();

				} else if (!CommShowDialog.isNetworkConnected(LoginView.this)) {
					CommShowDialog.netWorkDialog(LoginView.this);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					// The keyboard is hidden before the task starts so it does not cover the
					// progress and result dialogs.
					imm.hideSoftInputFromWindow(upPassView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// パスワードを変更
					AsyncChangePass cpAsync = new AsyncChangePass(LoginView.this);
					// The old password goes first and the new one second, matching the params
					// indexes read in doInBackground.
					cpAsync.execute(oldPass, newPass);
				}
			}
		});
	}

	/**
	 * ログアウト処理を行う。
	 */
	private void doLogout() {
		// アップロードデータを削除(SQLITE)
		DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
		// Logout order: pending uploads and call logs are deleted, the user info is cleared,
		// preferences and app folders are wiped, and services are stopped. Only then is this
		// screen relaunched in MODE_SETTING_SIGNOUT and the old instance finished.
		dbConfig.deleteUploadData(-1);

		DataBaseConfig dbConfig1 = new DataBaseConfig(LoginView.this);
		dbConfig1.delCallLog(-1);

		// サインイン情報をクリア
		dbConfig1.updateUserInfo(null, 1, sharePrefs.isSaveAccount(), sharePrefs.isSavePass());

		// 共有プリファレンスに記録された情報をすべてクリア
		sharePrefs.clearResponseInfos();

		sharePrefs.saveSigninStatus(false);

		AppBean bean = (AppBean) getApplication();
		// アプリ領域をクリアする
		Utility.clearRootFolder(0, false, bean);

		// サービスを停止する
		Intent serviceIntent = new Intent(this, HandleService.class);
		stopService(serviceIntent);

		// オフラインサービスを停止する
		OfflineService.setLogout(true);
		Intent serviceIntent1 = new Intent(this, OfflineService.class);
		stopService(serviceIntent1);

		// 通知サービスを停止する
		Intent serviceIntent3 = new Intent(this, MessageReceivingService.class);
		stopService(serviceIntent3);

		Intent intent = new Intent(LoginView.this, LoginView.class);
		intent.putExtra("MODE", LoginView.MODE_SETTING_SIGNOUT);
		startActivity(intent);
		// ログインアクティビティ以外を閉じる
		ActivityManager.clearActivty();
		finish();
	}

	/**
	 * 強制ログアウト・自動ログアウトの場合、サインイン情報をクリアしフォルダを削除する。
	 * @param sharePrefs
	 */
	private void doDBActionBySignout(CommPreferences sharePrefs) {

		// Only forced and automatic sign-out clear the user info and delete folders; other modes
		// leave the stored data alone.
		if (MODE_FORCE_SIGNOUT == openMode || MODE_AUTO_SIGNOUT == openMode) {
			// サインイン情報をクリア
			DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
			dbConfig.updateUserInfo(null, 1, sharePrefs.isSaveAccount(),
					sharePrefs.isSavePass());
			if (m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(LoginView.this);
			}

			FolderDeleteThread dlThread = new FolderDeleteThread();
			dlThread.start();
		}
	}

	/**
	 * SDカードを格納しないと、動作ができないため。
	 */
	private void systemExitByNoSDCard() {
		CommShowDialog dialog = new CommShowDialog(LoginView.this);
		// The exit runs only after the user answers the no-SD-card dialog. The running services
		// are stopped first, then the process ends with System.exit(-1).
		dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

			@Override
			public void OnClickListener(int buttonId) {
				PrivateUtility pUtility = new PrivateUtility(LoginView.this);
				// Services are looked up by fully qualified class name, so these strings must
				// match the service classes.
				if (pUtility.isServiceStarted("asia.proxure.keepdata.HandleService")) {
					Intent intent = new Intent(LoginView.this, HandleService.class);
					stopService(intent);
				}
				if (AppCommon.OFFLINE && pUtility.isServiceStarted("asia.proxure.keepdata.OfflineService")) {
					Intent intent = new Intent(LoginView.this, OfflineService.class);
					stopService(intent);
				}

				Intent pushIntent = new Intent(LoginView.this, MessageReceivingService.class);
				stopService(pushIntent);
				System.exit(-1);
			}
		});
		dialog.noSDCardDialog();
	}

	/**
	 * フォルダ作成スレッド
	 */
	private class FolderCreateThread extends Thread {
		@Override
		public void run() {
			try {
				// アプリルートフォルダ作成
				File folder = new File(bean.getPathAppRoot());
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// The root folder is cleared only when no copy from another app is in progress.
				// The count of pending uploads and the cache flag are passed so clearRootFolder
				// can act on them.
				if (0 == FilesCopyThread.getCopyList().size()) {
					DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
					List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();

					// データ削除
					Utility.clearRootFolder(lst_upload.size(), sharePrefs.useCache(), bean);
				}

				// アップロードフォルダ作成
				File folder1 = new File(bean.getPathUpload());
				if (!folder1.exists()) {
					folder1.mkdirs();
				}
				// オフラインフォルダ作成
				File folder2 = new File(bean.getPathOffline());
				// The offline folder is created only when offline use is enabled.
				if (!folder2.exists()) {
					// オフライン利用不可は作成しない
					if (AppCommon.OFFLINE == true) {
						folder2.mkdirs();
					}
				}

				File folder3 = new File(bean.getPathSend());
				if (!folder3.exists()) {
					folder3.mkdirs();
				}

				File folder4 = new File(bean.getPathTemp());
				if (!folder4.exists()) {
					folder4.mkdirs();
				}

				File folder5 = new File(bean.getPathCacheFile());
				if (!folder5.exists()) {
					folder5.mkdirs();
				}

				// Posted only after every folder step succeeded; any exception instead reaches
				// run_file_acc_err.
				m_notify_handler.post(run_lisence_check);
			} catch (Exception e) {
				e.printStackTrace();
				m_notify_handler.post(run_file_acc_err);
			}
		}
	}

	/**
	 * フォルダ削除スレッド
	 */
	private class FolderDeleteThread extends Thread {
		@Override
		public void run() {
			// アップロードデータを削除(SQLITE)
			DataBaseConfig dbConfig = new DataBaseConfig(LoginView.this);
			// Pending upload rows are deleted before the files, then run_file_del_end closes the
			// progress dialog on the main thread.
			dbConfig.deleteUploadData(-1);

			// アップロードデータを削除
			Utility.clearRootFolder(0, false, bean);
			m_notify_handler.post(run_file_del_end);
		}
	}

	/**
	 * Sends the password change to the server off the main thread. It has its own progress dialog
	 * field, separate from the activity's.
	 */
	private class AsyncChangePass extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog m_dlgProg = null;
		private String newPass = "";
		private Context mContext;

		public AsyncChangePass(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			if (m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(mContext);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			DataBaseConfig dbConfig = new DataBaseConfig(mContext);
			CommLisence lisence = new CommLisence(mContext);

			// The new password is kept in a field so onPostExecute can store it and place it in
			// the login field.
			newPass = params[1];
			int result = lisence.updatePassword(dbConfig.getSettingInfo(), params[0], newPass, sharePrefs);

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// ユーザSettingTbのpassword更新
			DTBean.SettingTb setting = new DTBean.SettingTb();

			// パスワード変更成功時
			if (result == 0) {
				setting.setPassword(newPass);
				DataBaseConfig dbConfig = new DataBaseConfig(mContext);
				dbConfig.updateUserInfo(setting, 2, false, false);

				showPostDialog(R.string.btn_update_pass,
						mContext.getString(R.string.update_successed), result, R.string.btn_login);

			} else if (result == 401) {
				// A 401 from the change request ends the session through the static forced
				// sign-out.
				doSignOut(mContext, MODE_FORCE_SIGNOUT);

			} else {
				// 失敗メッセージ取得
				if (sharePrefs.checkRestApi2_2()) {
					String guideMessage = ResouceValue.getGuideMessage(LoginView.this,
							sharePrefs.getPasswordPolicy());
					tvGuideMessage.setText(guideMessage);
				} else {
					tvGuideMessage.setVisibility(View.GONE);
				}
				// 400 reports a policy violation, but only when checkRestApi2_2 passes. 98 shows
				// the network error. 4042 and 4038 pick specific messages, and every other code
				// shows the generic failure.
				if (sharePrefs.checkRestApi2_2() && result == 400) {
					// パスワードが仕様を満たさない
					showPostDialog(R.string.update_failed_title,
							mContext.getString(R.string.password_not_follow_policy) + "\n\n"
									+ ResouceValue.getGuideMessage(mContext, sharePrefs.getPasswordPolicy()), result);
				} else if (result == 98) {
					showPostDialog(R.string.network_errtitle,
							mContext.getString(R.string.network_error_ex_css), result);
				} else {
					String errMsg = getString(R.string.update_failed);
					if (result == 4042) {
						errMsg = getString(R.string.update_failed_PE002);
					} else if (result == 4038) {
						errMsg = getString(R.string.cannot_rpt_prev_pass);
					}
					// Passing -1 keeps the default OK label and makes the button click do nothing
					// beyond closing.
					showPostDialog(R.string.update_failed_title, errMsg, -1);
				}
			}
		}

		/**
		 * 暗証番号を更新成功/失敗時のダイアログを表示する。
		 * @param titleId
		 * @param strMessage
		 */
		private void showPostDialog(final int titleId, final String strMessage, final int result) {
			// Delegates with -1, so the standard OK label is used.
			showPostDialog(titleId, strMessage, result, -1);
		}

		/**
		 * 暗証番号を更新成功/失敗時のダイアログを表示する。
		 * @param titleId
		 * @param strMessage
		 */
		private void showPostDialog(final int titleId, final String strMessage, final int result, int customButtonId) {
			AlertDialog.Builder dlgBld = new AlertDialog.Builder(LoginView.this);
			dlgBld.setTitle(titleId);
			dlgBld.setMessage(strMessage);

			int btnId = ResouceValue.btnComOK();

			// A non-negative resource ID replaces the OK label; -1 keeps it.
			if (0 <= customButtonId) {
				btnId = customButtonId;
			}

			dlgBld.setPositiveButton(btnId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 暗証番号変更が成功した場合は、認証処理を行う。
					if (result == 0) {
						// 変更画面を閉じる。
						changePassDialog.dismiss();
						changePassDialog = null;

						// 変更後のパスワードで再度ライセンス認証を行う。
						etPassword.setText(newPass);
						lisenceCheck(isInitAutoLogin, isInitAutoLogin);
					}
				}
			});
			// Not cancelable, so the re-login step cannot be skipped by Back.
			dlgBld.setCancelable(false);
			mPasswordChangeResultPop = dlgBld.create();

			mPasswordChangeResultPop.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * サインアウト処理
	 * @param mContext
	 * @param signOutMode
	 */
	public static void doSignOut(Context mContext, int signOutMode) {
		// Static, so any context can call it. It clears preferences, stops services, dismisses the
		// static dialogs, deletes upload data and folders, and clears user info, then relaunches
		// this screen. If anything throws, only the login mode is saved; the finally block always
		// runs the offline logout.
		CommPreferences sharePrefs = new CommPreferences(mContext);
		try {
			// 共有プリファレンスに記録された情報をすべてクリア
			sharePrefs.clearResponseInfos();

			sharePrefs.saveSigninStatus(false);

			// サービスを停止する
			Intent serviceIntent = new Intent(mContext, HandleService.class);
			mContext.stopService(serviceIntent);

			// オフラインサービスを停止する
			OfflineService.setLogout(true);
			Intent serviceIntent2 = new Intent(mContext, OfflineService.class);
			mContext.stopService(serviceIntent2);

			// 通知サービスを停止する
			Intent serviceIntent3 = new Intent(mContext, MessageReceivingService.class);
			mContext.stopService(serviceIntent3);

			// 表示中のダイアログを削除
			if (mPasswordChangeResultPop != null) {
				try {
					mPasswordChangeResultPop.dismiss();
				} catch (Exception ignoreEx) {
				}
				mPasswordChangeResultPop = null;
			}

			if (mSignoutDisposeUploadConf != null) {
				try {
					mSignoutDisposeUploadConf.dismiss();
				} catch (Exception e) {
				}
				mSignoutDisposeUploadConf = null;
			}

			if (mSignoutConfDialogPop != null) {
				mSignoutConfDialogPop.dismissSignoutConfirm();
				mSignoutConfDialogPop = null;
			}

			// ログアウト時に削除されないダイアログのクリア
			if (changePassDialog != null) {
				changePassDialog.dismiss();
				changePassDialog = null;
			}

			// アップロードデータを削除
			DataBaseConfig dbConfig = new DataBaseConfig(mContext);
			dbConfig.deleteUploadData(-1);

			// アプリ領域をクリアする
			AppBean bean = (AppBean) mContext.getApplicationContext();
			Utility.clearRootFolder(0, false, bean);

			// サインイン情報をクリア
			DataBaseConfig dbConfig1 = new DataBaseConfig(mContext);
			dbConfig1.updateUserInfo(null, 1, sharePrefs.isSaveAccount(),
					sharePrefs.isSavePass());
			sharePrefs.saveLoginMode(MODE_SETTING_SIGNOUT);

			// サインアウト時の共通処理（関係なくなるアクティビティを消す）
			Activity myActivity;
			// The relaunch starts from the current activity when one is registered; otherwise it
			// starts from the recorded login activity.
			if (null != ActivityManager.currentActivity) {
				myActivity = ActivityManager.currentActivity;
			} else {
				myActivity = ActivityManager.LoginActivity;
			}

			Intent intent = new Intent(myActivity, LoginView.class);
			// Only MODE_AUTO_SIGNOUT is passed through. Any other value, MODE_SETTING_SIGNOUT
			// included, relaunches in forced sign-out mode.
			if (MODE_AUTO_SIGNOUT == signOutMode) {
				intent.putExtra("MODE", LoginView.MODE_AUTO_SIGNOUT);
			} else {
				intent.putExtra("MODE", LoginView.MODE_FORCE_SIGNOUT);
			}
			myActivity.startActivity(intent);
			ActivityManager.clearActivty();

			// 表示中のアクティビティがない場合は呼び出し元を閉じる
			if (null == ActivityManager.currentActivity) {
				myActivity.finish();
			}
		} catch (Exception e) {
			sharePrefs.saveLoginMode(MODE_SETTING_SIGNOUT);
		} finally {
			// オフラインサービスを停止する
			if (AppCommon.OFFLINE) {
				OfflineService.dologoutOffline();
			}
		}
	}
}
