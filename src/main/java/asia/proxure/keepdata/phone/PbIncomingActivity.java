/*
 * Runs the full-screen call screen for one call, plus a second call placed while the first is
 * held, on top of the shared PrimusPhoneSdk taken from HandleService. onCreate reads the caller's
 * PhonebookInfo and notification id from the intent and registers uiCbHandler with the SDK.
 * Depending on the SDK's PhoneState it then starts the ring, dials out, or resumes the call timer.
 * SDK results arrive as Messages on uiCbHandler, which routes them to paserDial, paserAnswer or
 * setUiByPhoneState; that method redraws the buttons from the SDK's ButtonStates table and
 * refreshes the status-bar notification. Name lookups run on a worker thread that writes
 * mPhoneName and posts dispTelName back to the main thread, and the proximity sensor toggles a
 * wake lock that turns the screen off during a call.
 */
package asia.proxure.keepdata.phone;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.HandleBootReceiver;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.phone.PrimusPhoneSdk.PhoneState;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fendelia.R;

/**
 * Implements SensorEventListener so the proximity sensor registered in onResume can acquire and
 * release the wake lock wl.
 */
public class PbIncomingActivity extends BaseActivity implements SensorEventListener {
	//========================================
	//定数、変数宣言
	//========================================
	//PhoneSDKクラス
	private PrimusPhoneSdk mPPhoneSdk = null;
	//通知ID
	private int mCurrNotifyId = 0;
	/**
	 * Static, so its value outlives an instance; onCreate sets it to the incoming or outgoing
	 * drawable, and setUiByPhoneState, dispTelName and the refuse button reuse it for later
	 * notification updates.
	 */
	private static int mNotifyIcon = 0;
	//現コール情報保持用
	private PhonebookInfo currPbInfo1 = null;
	/**
	 * Describes the second call, dialled from the keypad or from an onActivityResult result; it
	 * stays null until one of those paths creates it, while currPbInfo1 always describes the first
	 * call.
	 */
	private PhonebookInfo currPbInfo2 = null;
	//AudioManager
	private AudioManager mAudioManager = null;
	//電話番号名称
	private String mPhoneName = "";
	/**
	 * mPhoneName holds the latest looked-up name for whichever call is being resolved, while
	 * mPhoneName1 keeps the first call's name so the refuse button can put it back after the
	 * second call is dropped.
	 */
	private String mPhoneName1 = "";
	/** サブスレッドからメインスレッドを起動させるのに必要なハンドラになります。 */
	final Handler m_notify_handler = new Handler();
	// キーパットViewレイアウト
	private LinearLayout vKeyPad = null;
	private LinearLayout llTopView = null;
	private ImageView ivPhoneImage = null;
	private TextView txtKpNumber = null;
	private PbKeypadView keypadView = null;
	// バインド名称
	private TextView txtPhoneName = null;
	private TextView txtCompnay = null;
	private Chronometer chronometer = null;
	private TextView txtStatus = null;
	// ボタン宣言
	private ImageButton btnMute = null;
	private ImageButton btnSpeaker = null;
	private ImageButton btnKeyPad = null;
	private ImageButton btnKeyPadClose = null;
	private ImageButton btnHold = null;
	private ImageButton btnRefuse = null;
	/**
	 * Milliseconds between the SDK reporting CALLEND or NOTREGISTERED and the posted runnable that
	 * clears the notification and closes the screen.
	 */
	private int ACTIVITY_CLOSE_DELAY = 2000;
	//近接センサー
	private SensorManager sm = null;
	private PowerManager pm = null;
	/**
	 * Created only on the first entry into CALLING, so it stays null on screens that never reach
	 * that state and the sensor callbacks then do nothing.
	 */
	private PowerManager.WakeLock wl = null;
	/**
	 * Pending close after a local hangup; setUiByPhoneState's CALLEND branch cancels it because
	 * that branch schedules its own close.
	 */
	private Timer callEndTimer = null;
	/**
	 * Delay in milliseconds before the timer-based close that follows a local hangup.
	 */
	private long CALL_END_TIMER_VALUE = 2000;
	//設定ファイル
	private CommPreferences sharePrefs;
	//========================================
	//画面初期化
	//========================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK instance is shared beyond this screen; registering uiCbHandler is what routes
		// dial, answer, hold and name results here, and onDestroy sets the handler back to null.
		mPPhoneSdk = HandleService.getPPSdk();
		//スレッド間hander設定
		mPPhoneSdk.setUiCbHandler(uiCbHandler);

		//画面パラメータ処理
		Bundle bundle = this.getIntent().getExtras();
		// Callers pass the first call's PhonebookInfo under PB_DATA and the notification id under
		// CURR_NOTIFY_ID; the code below reads currPbInfo1 without a null check, so PB_DATA is
		// required.
		if(bundle != null){
			currPbInfo1 = (PhonebookInfo) bundle.getSerializable("PB_DATA");
			mCurrNotifyId = bundle.getInt("CURR_NOTIFY_ID");
		}

		//設定ファイル（共有ファイル）
		sharePrefs = new CommPreferences(this);

		//ボイスメールの場合、ステータスバー表示が出ない為、直接アクティビティーを終わらせる
		//但しコールオブジェクトがある場合(ボイスメールをかけてから、ロックインする場合がある)
		if(mCurrNotifyId == 18 && !sharePrefs.getIppbxVoiceMailNumber().equals(mPPhoneSdk.getCallerId1()) && mPPhoneSdk.getCurrentCall1() != -1){
			// Finishing inside onCreate makes Android go straight to onDestroy and skip onResume,
			// so the unset sm and views are never touched; onDestroy still clears the handler
			// registered above.
			finish();
			return;
		}

		//画面タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//画面設定
		setContentView(R.layout.phone_incoming_view);

		//ステイタスバーを非表示にする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The AudioManager serves both the speaker toggle and the volume keys in onKeyDown, and
		// the stream used is STREAM_VOICE_CALL every time.
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		btnMute = (ImageButton) findViewById(R.id.btnMute);
		// The tag stores the mute flag as a Boolean; the click handler and setMuteBtnEnable cast
		// it back, so it has to be set before either of them runs.
		btnMute.setTag(false);
		btnMute.setOnClickListener(btnMuteOnClick);
		btnSpeaker = (ImageButton) findViewById(R.id.btnSpeaker);
		btnSpeaker.setOnClickListener(btnSpeakerOnClick);
		// The speaker may already be on when the screen opens, so the icon is read from the
		// AudioManager rather than assumed to be off.
		setSpeakerIcon();
		btnKeyPad = (ImageButton) findViewById(R.id.btnKeyPad);
		btnKeyPad.setOnClickListener(btnKeyPadOnClick);
		btnKeyPadClose = (ImageButton) findViewById(R.id.btnKeyPadClose);
		// The shared handler decides by the keypad's current visibility, not by which button was
		// pressed.
		btnKeyPadClose.setOnClickListener(btnKeyPadOnClick);	// 同じハンドラでいい
		btnHold = (ImageButton) findViewById(R.id.btnHold);
		btnHold.setOnClickListener(btnHoldOnClick);
		btnRefuse = (ImageButton) findViewById(R.id.btnRefuse);
		btnRefuse.setOnClickListener(btnRefuseOnClick);

		ivPhoneImage = (ImageView) findViewById(R.id.ivPhoneImage);
		vKeyPad = (LinearLayout) findViewById(R.id.vKeyPad);
		llTopView = (LinearLayout) findViewById(R.id.llTopView);
		txtKpNumber = (TextView) findViewById(R.id.txtNumber);
		//キーパッド
		keypadView = (PbKeypadView) findViewById(R.id.keypadView);
		keypadView.setTextNumberView(txtKpNumber);
		keypadView.setActivity(this);
		// Dialling from the keypad places a second call: the typed number is shown, the keypad
		// closes, currPbInfo2 is built with an empty name, and the notification switches to the
		// outgoing icon before a background lookup may fill in the name.
		keypadView.setDailClickListener(new PbKeypadView.OnClickListener() {
			@Override
			public void onDialClick(View inDialView) {
				String destNumber = txtKpNumber.getText().toString();
				txtPhoneName.setText(destNumber);
				mPPhoneSdk.ppDial(destNumber);
				setKeyPadVisibility(View.GONE);
				currPbInfo2 = new PhonebookInfo();
				currPbInfo2.setPhoneNumber1(destNumber);
				currPbInfo2.setNameSei("");
				HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo2, mCurrNotifyId, txtStatus.getText().toString(), R.drawable.ic_tab_outgoing_on);
				//発信先の名称を取得する
				GetPbIpPbNameThread t = new GetPbIpPbNameThread(destNumber);
				// The thread looks the name up off the main thread and posts
				// GetPbIpPbNameThreadFinish when it is done.
				t.start();

			}
		});

		txtPhoneName = (TextView) findViewById(R.id.txtPhoneName);
		txtPhoneName.setText(currPbInfo1.getPhoneNumber1());

		txtCompnay = (TextView) findViewById(R.id.txtCompnay);
		txtCompnay.setVisibility(View.GONE);

		//ボイスメールの場合、ログの記録処理
		if(!"".equals(currPbInfo1.getFullName()) && currPbInfo1.getPhoneNumber1().equals(sharePrefs.getIppbxVoiceMailNumber())){
			//設定からログ記録が無効にする場合
			if(!sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())){
				DataBaseConfig dbConfig = new DataBaseConfig(getApplicationContext());
				// The log entry, with type "7", is written only when the first call's number
				// equals the voice-mail number and its full name is non-empty, and only if call
				// logging is not disabled in settings.
				dbConfig.addCallLog(currPbInfo1.getPhoneNumber1(), "", "7");
			}
		}

		chronometer = (Chronometer) findViewById(R.id.chronometer);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		//ステータス個所表示しないようにする
		txtStatus.setVisibility(View.GONE);

		//近接センサー設定
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		pm = (PowerManager) getSystemService(POWER_SERVICE);

		//UIコントロール
		setUiByPhoneState();
		// INCOMING starts the ring and notifies with id 16, and NOCALL dials currPbInfo1's number
		// and notifies with id 17. Any other state except ONHOLD resumes the chronometer only when
		// it is CALLING. In that last branch mNotifyIcon keeps the value the static field already
		// held.
		if(mPPhoneSdk.getPhoneState() == PhoneState.INCOMING){
			//着信開始時の音を鳴らす
			mPPhoneSdk.startIncoming(getApplicationContext());
			//アイコンを着信状態にする
			mNotifyIcon = R.drawable.ic_tab_incoming_on;
			//通知を表示
			mCurrNotifyId = 16;
			HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);

		} else if (mPPhoneSdk.getPhoneState() == PhoneState.NOCALL){
			//未発信の場合、ここで発信する
			mPPhoneSdk.ppDial(currPbInfo1.getPhoneNumber1());
			//アイコンを発信状態にする
			mNotifyIcon = R.drawable.ic_tab_outgoing_on;
			//通知を表示
			mCurrNotifyId = 17;
			HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);

		} else {
			if (mPPhoneSdk.getPhoneState() != PhoneState.ONHOLD)
				if (mPPhoneSdk.getPhoneState() == PhoneState.CALLING){

					// The stored start time is a SystemClock.elapsedRealtime value set in
					// paserAnswer or paserDial, the same time base the Chronometer uses, so the
					// displayed duration carries on across screens.
					chronometer.setBase(mPPhoneSdk.getStartTime());
					chronometer.start();
				}
		}
		Log.e("PbIncomingActivity","NotifyId = " + mCurrNotifyId);
		//一旦ミュートボタン使用不可にする
		setMuteBtnEnable(false);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("PbIncomingActivity","onNewIntent");
	}
	//ミュートボタン
	private OnClickListener btnMuteOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the value passed to ppMute on this click, and the tag is flipped
			// afterwards. Trace: tag false gives icon ic_ippbx_unmute_on, ppMute(false) and a tag
			// of true; the next click passes true and shows ic_ippbx_mute_on.
			boolean mute = (Boolean) btnMute.getTag();
			if(mute)
				btnMute.setImageResource(R.drawable.ic_ippbx_mute_on);
			else
				btnMute.setImageResource(R.drawable.ic_ippbx_unmute_on);

			mPPhoneSdk.ppMute(mute);
			btnMute.setTag(!mute);

		}
	};
	//スピーカーボタン
	private int currVolume = 0;
	private OnClickListener btnSpeakerOnClick = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {

			if(!mAudioManager.isSpeakerphoneOn()){
				// The voice-call volume is saved before being raised to maximum so that turning
				// the speaker off can restore it. If the speaker was already on when this screen
				// opened, the volume read in onCreate is what gets restored.
				currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.setSpeakerphoneOn(true);
				// FLAG_SHOW_UI makes the system volume panel appear as the volume jumps to the
				// stream maximum.
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_SHOW_UI);

			} else {
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, AudioManager.FLAG_SHOW_UI);
			}
			setSpeakerIcon();
		}
	};
	//スピーカーアイコンセット
	private void setSpeakerIcon() {
		// The icon is chosen from the actual speakerphone state: speaker on shows
		// ic_ippbx_speaker_off_on and speaker off shows ic_ippbx_speaker_on_on.
		if (mAudioManager.isSpeakerphoneOn())
			btnSpeaker.setImageResource(R.drawable.ic_ippbx_speaker_off_on);
		else
			btnSpeaker.setImageResource(R.drawable.ic_ippbx_speaker_on_on);
	}
	//キーパッドボタン
	private OnClickListener btnKeyPadOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening the keypad clears the typed number and calls setActBtnsEnable(false) on the
			// keypad view; closing it restores the call-info layout.
			if (vKeyPad.getVisibility() == View.GONE){
				setKeyPadVisibility(View.VISIBLE);
				txtKpNumber.setText("");
				// キーパッド初期化
				keypadView.setActBtnsEnable(false);
			} else
				setKeyPadVisibility(View.GONE);
		}
	};
	//キーパッド表示処理
	private void setKeyPadVisibility(int aVisibility) {
		// The keypad and the call-info area are mutually exclusive: showing the keypad hides the
		// top view, the photo, the three-button row and the hold button, and reveals the close
		// button that shares the toggle handler.
		vKeyPad.setVisibility(aVisibility);
		LinearLayout ll3btns = (LinearLayout) findViewById(R.id.ll3btns);
		if (vKeyPad.getVisibility() == View.GONE) {
			llTopView.setVisibility(View.VISIBLE);
			ivPhoneImage.setVisibility(View.VISIBLE);
			ll3btns.setVisibility(View.VISIBLE);
			btnHold.setVisibility(View.VISIBLE);
			btnKeyPadClose.setVisibility(View.GONE);
		} else {
			llTopView.setVisibility(View.GONE);
			ivPhoneImage.setVisibility(View.GONE);
			ll3btns.setVisibility(View.GONE);
			btnHold.setVisibility(View.GONE);
			btnKeyPadClose.setVisibility(View.VISIBLE);
		}
	}
	//ミュートボタン制御
	private void setMuteBtnEnable(boolean aValue) {
		// The icon depends on both the enabled flag and the mute tag, which gives four drawables;
		// the tag itself is not changed here.
		boolean mute = (Boolean) btnMute.getTag();
		if (aValue) {
			if(mute)
				btnMute.setImageResource(R.drawable.ic_ippbx_unmute_on);	//設定アイコン名 ミュート解除 ON
			else
				btnMute.setImageResource(R.drawable.ic_ippbx_mute_on);	//設定アイコン名 ミュート ON
		} else {
			if(mute)
				btnMute.setImageResource(R.drawable.ic_ippbx_unmute_off);	//設定アイコン名 ミュート解除 OFF
			else
				btnMute.setImageResource(R.drawable.ic_ippbx_mute_off);	//設定アイコン名 ミュート OFF
		}
		btnMute.setEnabled(aValue);
	}
	//ホールドボタン
	private OnClickListener btnHoldOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One button has three meanings by state: with a second call active or held it
			// transfers, while ringing it answers, and otherwise it toggles hold.
			if (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDCALLING|| mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDONHOLD) {
				mPPhoneSdk.ppTransfer();

			} else if (mPPhoneSdk.getPhoneState() == PhoneState.INCOMING) {
				mPPhoneSdk.ppAnswer();
			} else {

				// The keypad's phonebook buttons are enabled when a call is being put on hold
				// (state not yet ONHOLD) and disabled when it is being resumed from ONHOLD.
				if (mPPhoneSdk.getPhoneState() != PhoneState.ONHOLD) {
					keypadView.setPhonebookBtnsEnable(true);
				}else{
					keypadView.setPhonebookBtnsEnable(false);
				}
				mPPhoneSdk.ppHold();
			}
		}
	};
	//切断または本線にリターンボタン
	private OnClickListener btnRefuseOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With a second call in progress, this button hangs up and puts the first call's name
			// from mPhoneName1 back on screen, in the SDK and in the notification.
			if ((mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDDIALING) || (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDCALLING) || (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDONHOLD)) {
				mPPhoneSdk.ppHangup();

				mPhoneName = mPhoneName1;
				txtPhoneName.setText(mPhoneName);
				mPPhoneSdk.setCallerName1(mPhoneName);

				//通知を戻す
				HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, mPhoneName, mNotifyIcon);

			} else {
				//電話を切る処理を行う(スレッド内でも処理を行う為)
				mPPhoneSdk.ppHangup();
				// Otherwise the whole call is ended: any earlier pending close is cancelled so
				// that only one timer exists, then a new one closes the screen after
				// CALL_END_TIMER_VALUE ms.
				if(callEndTimer != null) {
					callEndTimer.cancel();
					callEndTimer = null;
				}

				try{
					callEndTimer = new Timer();
					callEndTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try{
								// This runs on the Timer's own thread, not the UI thread; it
								// clears the field itself, cancels the notification, resets the
								// SDK state to NOCALL and finishes through ActivityManager.
								if(callEndTimer != null) {
									callEndTimer.cancel();
									callEndTimer = null;
								}
								//通知削除
								NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								nm.cancel(mCurrNotifyId);
								//本処理
								mPPhoneSdk.setPhoneState(PhoneState.NOCALL);
								//終わり処理
								ActivityManager.finishActivty(getClass().getSimpleName(), PbIncomingActivity.this);

							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					},CALL_END_TIMER_VALUE);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	//キーパッド処理
	public void btnNumberOnClick(View view) {
		// Public methods that take a View and forward it to the keypad view's number and park
		// handlers.
		keypadView.btnNumberOnClickListener(view);
	}

	public void btnParkOnClick(View view) {
		keypadView.btnParkOnClickListener(view);
	}

	/**
	 * Central redraw: the SDK results handled by uiCbHandler end up here. It sets the mute button,
	 * status text and notification for the state, then enables buttons from
	 * mPPhoneSdk.ButtonStates, a table indexed by state ordinal. Column 0 drives the keypad number
	 * and park buttons, column 1 the hold button and column 2 the refuse button.
	 */
	private void setUiByPhoneState() {

		// The shared SDK is fetched again if the field is null.
		if (mPPhoneSdk == null) {
			mPPhoneSdk = HandleService.getPPSdk();
		}

		PhoneState currState = mPPhoneSdk.getPhoneState();

		switch (currState) {
			case NOTREGISTERED:
			case CALLEND:
				setMuteBtnEnable(false);
				chronometer.stop();
				txtStatus.setText(R.string.status_call_ended);

				// The close is posted on the SDK's current UI handler, which is this screen's
				// uiCbHandler while it is registered; with no handler registered nothing is
				// scheduled and callEndTimer is left alone.
				if(PrimusPhoneSdk.getUiCbHandler() != null){
					PrimusPhoneSdk.getUiCbHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							//通知削除
							NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							nm.cancel(mCurrNotifyId);
							//本処理
							mPPhoneSdk.setPhoneState(PhoneState.NOCALL);
							//終わり処理
							ActivityManager.finishActivty(getClass().getSimpleName(), PbIncomingActivity.this);
						}
					}, ACTIVITY_CLOSE_DELAY);

					// A pending hangup timer is cancelled because the runnable above already
					// closes the screen after ACTIVITY_CLOSE_DELAY.
					if(callEndTimer != null) {
						callEndTimer.cancel();
						callEndTimer = null;
					}
				}
				break;
			case NOCALL:
				setMuteBtnEnable(false);
				txtStatus.setText(R.string.status_calling);
				// NOCALL stops the SDK player and zeroes the stored start and deviation times, so
				// the next call's timer starts from a fresh base.
				mPPhoneSdk.stopPlayer();
				//開始時間クリア
				mPPhoneSdk.setStartTime(0);
				mPPhoneSdk.setDeviationTime(0);
				break;
			case DIALING:
				setMuteBtnEnable(false);
				txtStatus.setText(R.string.status_calling);
				break;
			case INCOMING:
				setMuteBtnEnable(false);
				txtStatus.setText(R.string.status_incoming_call);
				break;
			case CALLING:
				// The proximity wake lock is created once, on the first entry into CALLING;
				// onSensorChanged acquires and releases it.
				if(wl == null)
					wl = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,"asia.proxure.keepdata");
				setMuteBtnEnable(true);
				txtStatus.setText(R.string.status_in_call);
				HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);

				//ボイスメールの場合、キーパッドオープン処理
				if(currPbInfo1.getPhoneNumber1().equals(sharePrefs.getIppbxVoiceMailNumber())){
					setKeyPadVisibility(View.VISIBLE);
					txtKpNumber.setText("");
					// キーパッド初期化
					keypadView.setActBtnsEnable(false);
				}
				break;
			case ONHOLD:
				setMuteBtnEnable(true);
				txtStatus.setText(R.string.status_holding);

				// The notification is redrawn with the SDK's stored first-caller name when a
				// caller id is set and that name differs from what the screen shows.
				if(!"".equals(mPPhoneSdk.getCallerId1()) && !txtPhoneName.getText().equals(mPPhoneSdk.getCallerName1())){
					//通知を戻す
					HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, mPPhoneSdk.getCallerName1(), mNotifyIcon);
				}
				break;
			case ONHOLDDIALING:
				setMuteBtnEnable(false);
				txtStatus.setText(R.string.status_calling);
				break;
			case ONHOLDCALLING:
				setMuteBtnEnable(true);
				txtStatus.setText(R.string.status_in_call);

				// This uses currPbInfo2, which the keypad dial or onActivityResult created for the
				// second call.
				HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo2, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);

				break;
			case ONHOLDONHOLD:
				setMuteBtnEnable(true);
				txtStatus.setText(R.string.status_holding);

				if(!"".equals(mPPhoneSdk.getCallerId2()) && !txtPhoneName.getText().equals(mPPhoneSdk.getCallerName2())){
					//通知を戻す
					HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo2, mCurrNotifyId, mPPhoneSdk.getCallerName2(), mNotifyIcon);
				}
				break;
			default:
				break;
		}

		boolean enable = mPPhoneSdk.ButtonStates[currState.ordinal()][0];

		keypadView.setNumBtnsEnable(enable);
		keypadView.setParkBtnsEnable(enable, true);

		enable = mPPhoneSdk.ButtonStates[currState.ordinal()][1];	//hold, answer, transfer
		btnHold.setEnabled(enable);
		// The hold button is shown again only while keypadView is GONE, which matches
		// setKeyPadVisibility hiding it while the keypad is open.
		if(keypadView.getVisibility() == View.GONE){
			btnHold.setVisibility(View.VISIBLE);
		}
		// The icon follows the button's current meaning: transfer in ONHOLDCALLING, ONHOLDONHOLD
		// and ONHOLDDIALING, accept in INCOMING, unhold in ONHOLD and hold otherwise, each
		// drawable in an on or off form chosen by the enable flag.
		if( (currState == PhoneState.ONHOLDCALLING) || (currState == PhoneState.ONHOLDONHOLD)) {
			if (enable)
				btnHold.setImageResource(R.drawable.ic_ippbx_transfer_on);
			else
				btnHold.setImageResource(R.drawable.ic_ippbx_transfer_off);
		} else if(currState == PhoneState.ONHOLDDIALING){
			if (enable){
				btnHold.setImageResource(R.drawable.ic_ippbx_transfer_on);
			} else{
				btnHold.setImageResource(R.drawable.ic_ippbx_transfer_off);
			}
		} else if (currState == PhoneState.INCOMING){
			if (enable) {
				btnHold.setImageResource(R.drawable.ic_ippbx_accept_on);	//受話ボタン ON
			}else{
				btnHold.setImageResource(R.drawable.ic_ippbx_accept_off);	//受話ボタン OFF
			}
		}else {
			if ((currState == PhoneState.ONHOLD) || (currState == PhoneState.ONHOLDONHOLD)) {
				if (enable) {
					btnHold.setImageResource(R.drawable.ic_ippbx_unhold_on);
				} else {
					btnHold.setImageResource(R.drawable.ic_ippbx_unhold_off);
				}
			} else {
				if (enable) {
					btnHold.setImageResource(R.drawable.ic_ippbx_hold_on);
				} else {
					btnHold.setImageResource(R.drawable.ic_ippbx_hold_off);
				}
			}

		}

		enable = mPPhoneSdk.ButtonStates[currState.ordinal()][2];
		//切断ボタンを使用可にする
		btnRefuse.setEnabled(enable);
		//切断アイコンまたは戻すアイコンを出力する
		btnRefuse.setVisibility(View.VISIBLE);
		// In the three second-call states the refuse button shows the halt icon, because it drops
		// only that call; in other states it shows the hang-up icon.
		if( (currState == PhoneState.ONHOLDDIALING) || (currState == PhoneState.ONHOLDCALLING) || (currState == PhoneState.ONHOLDONHOLD)){
			if(enable){
				btnRefuse.setImageResource(R.drawable.ic_ippbx_halt_on);
			}else{
				btnRefuse.setImageResource(R.drawable.ic_ippbx_halt_off);
			}
		}else{
			if(enable){
				btnRefuse.setImageResource(R.drawable.ic_ippbx_hungup_on);
			}
			else{
				btnRefuse.setImageResource(R.drawable.ic_ippbx_hungup_off);
			}
		}
	}

	// 回答
	private void paserAnswer(String statusCode) {
		// Only a "200" status counts as answered: the UI is redrawn, and the call timer starts now
		// on the elapsedRealtime base, which is stored in the SDK so that onCreate can resume from
		// it.
		if (statusCode.equals("200")) {
			setUiByPhoneState();
			mPPhoneSdk.setStartTime(SystemClock.elapsedRealtime());
			chronometer.setBase(mPPhoneSdk.getStartTime());
			chronometer.start();
		}
	}
	private void paserDial(String statusCode) {
		if (statusCode.equals("200")) {
			// On success the start time is reset only in CALLING; in other states the chronometer
			// starts from whatever start time the SDK already holds.
			if(mPPhoneSdk.getPhoneState() == PhoneState.CALLING){
				mPPhoneSdk.setStartTime(SystemClock.elapsedRealtime());
			}
			chronometer.setBase(mPPhoneSdk.getStartTime());
			chronometer.start();
		}
		else if (statusCode.equals("486") || statusCode.equals("404"))
		{
			//相手が見つからない、または話中
			boolean CouldNotFind = statusCode.equals("404");
			// A 404 status picks the cannot-find text and a 486 status the busy text; other codes
			// leave the status text alone here.
			int s = CouldNotFind?R.string.status_cannot_find:R.string.status_busy;
			txtStatus.setText(s);
		}

		// This runs for every status code, so the state's own status text may replace the one just
		// set.
		setUiByPhoneState();

	}
	//取得した名称を表示し、通知に反映する
	private void dispTelName(){
		// Runs on the main thread, either from uiCbHandler or through m_notify_handler after a
		// lookup. An empty name leaves the shown number in place but is still written to the SDK
		// and to the PhonebookInfo.
		try{
			if(!"".equals(mPhoneName)){
				txtPhoneName.setText(mPhoneName);
			}

			// In the second-call states the name goes to caller 2 and currPbInfo2. Otherwise it
			// goes to caller 1 and currPbInfo1 and is also saved in mPhoneName1, and only INCOMING
			// refreshes the notification.
			if ((mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDDIALING)
					|| (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDCALLING)
					|| (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLDONHOLD)) {
				mPPhoneSdk.setCallerName2(mPhoneName);
				currPbInfo2.setNameSei(mPhoneName);
				//通知を変える
				HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo2, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);
			}else{
				if(mPPhoneSdk.getPhoneState() == PhoneState.INCOMING){
					mPPhoneSdk.setCallerName1(mPhoneName);
					currPbInfo1.setNameSei(mPhoneName);
					//通知を変える
					HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo1, mCurrNotifyId, txtStatus.getText().toString(), mNotifyIcon);
					mPhoneName1 = mPhoneName;
				}else{
					mPPhoneSdk.setCallerName1(mPhoneName);
					currPbInfo1.setNameSei(mPhoneName);
					mPhoneName1 = mPhoneName;
				}
			}
		}catch (Exception e) {

		}
	}
	//========================================
	//UIコールバックハンドラー
	//========================================
	@SuppressLint("HandlerLeak")
	private Handler uiCbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message code 99 carries a name lookup result, which is applied only when its
			// TEL_NUMBER matches the first call's number.
			if (msg == null || msg.getData() == null) {
				return;
			}
			//名称返信結果
			if (msg.what == 99) {
				String telNumber = msg.getData().getString("TEL_NUMBER");

				if(telNumber.equals(currPbInfo1.getPhoneNumber1())){
					mPhoneName = msg.getData().getString("TEL_NAME");
					dispTelName();
				}
			}
			else{
				// Other messages are routed by REQUEST for DIAL, ANSWER and HOLD, and by the
				// STATUS_CODE value itself for HANGUP, PARK and DISCONNECT.
				String statusCode = msg.getData().getString("STATUS_CODE");
				String request = msg.getData().getString("REQUEST");
				if ("DIAL".equals(request)) {
					paserDial(statusCode);
				} else if ("ANSWER".equals(request)) {
					paserAnswer(statusCode);
				} else if ("HANGUP".equals(statusCode)) {
					setUiByPhoneState();
				} else if ("HOLD".equals(request) && statusCode.equals("200")) {
					PhoneState s = mPPhoneSdk.getPhoneState();
					if ((PhoneState.ONHOLD != s) && (PhoneState.ONHOLDONHOLD != s) && (PhoneState.CALLING != s)){
						PhoneState state = PhoneState.ONHOLDCALLING;
					}
					// After a 200 hold result, the screen is redrawn from whatever state the SDK
					// now reports.
					setUiByPhoneState();
				} else if ("PARK".equals(statusCode)) {
					// A PARK status turns the keypad's park buttons back on.
					keypadView.setParkBtnsEnable(true, true);
				} else if ("DISCONNECT".equals(statusCode)) {
					setUiByPhoneState();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys adjust the voice-call stream rather than the default stream, and Back
		// finishes through ActivityManager; every key still reaches super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posted to m_notify_handler, which was created on the main thread, so that dispTelName
	 * touches the views on the UI thread.
	 */
	final Runnable GetPbIpPbNameThreadFinish = new Runnable() {
		public void run() {
			dispTelName();
		}
	};
	//電話番号から名称を取得する
	private class GetPbIpPbNameThread extends Thread {
		private String targetNumber = "";
		public GetPbIpPbNameThread(String toPhoneNumber) {
			targetNumber = toPhoneNumber;
		}
		@Override
		public void run() {
			// The dialled number is passed through PrivateUtility.getIpPbxNuber before the lookup.
			PrivateUtility pUtility = new PrivateUtility(PbIncomingActivity.this);
			String telNumber = pUtility.getIpPbxNuber(targetNumber);
			//ネットワーク呼び出し
			CommCoreSubUser netSubUser = new CommCoreSubUser(PbIncomingActivity.this);
			// mPhoneName is cleared first so that a failed lookup leaves it empty; this field is
			// written on the worker thread and read later on the main thread.
			mPhoneName = "";
			PhonebookInfo retPbInfo = netSubUser.getNameByTelNumber(telNumber, "extension");
			// Lookup order is the extension search first, then the phonebook only when it returns
			// error 404; any other non-zero error leaves the name empty. Example: extension 404
			// followed by phonebook 0 gives the phonebook entry's full name.
			if(retPbInfo.getErrorCode() == 404) {
				retPbInfo = netSubUser.getNameByTelNumber(telNumber, "phonebook");
			}

			if(retPbInfo.getErrorCode() == 0){
				mPhoneName = retPbInfo.getFullName();
			}
			//通知処理(電話帳名変換済み名称送信)
			m_notify_handler.post(GetPbIpPbNameThreadFinish);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK result carrying number and name extras dials that number as the second call
		// and builds currPbInfo2 from them; requestCode is not checked.
		if (resultCode == RESULT_OK) {
			String selectedNumber = data.getStringExtra("PhonebookIpActivityResultNumber");
			mPhoneName = data.getStringExtra("PhonebookIpActivityResultName");
			//画面再描写
			txtPhoneName.setText(mPhoneName);
			mPPhoneSdk.setCallerName2(mPhoneName);
			mPPhoneSdk.ppDial(selectedNumber);
			setKeyPadVisibility(View.GONE);
			currPbInfo2 = new PhonebookInfo();
			currPbInfo2.setPhoneNumber1(selectedNumber);
			currPbInfo2.setNameSei(mPhoneName);
			HandleBootReceiver.showCallNotification(getApplicationContext(), currPbInfo2, mCurrNotifyId, txtStatus.getText().toString(), R.drawable.ic_tab_outgoing_on);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		//近接センサー設定
		List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_PROXIMITY);
		android.util.Log.i("PbIncomingActivity", "sensors.size() = " + String.valueOf(sensors.size()));

		// Only the first proximity sensor in the list is used; when there is none, no listener is
		// registered and the wake lock is never acquired.
		if (sensors.size() > 0) {
			Sensor s = sensors.get(0);
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
			android.util.Log.i("PbIncomingActivity", "**** sm.registerListener ****");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			//近接センサー解除
			if(sm != null){
				// Unregistering the sensor and releasing the lock here keeps the screen from
				// staying off while the activity is not in front.
				sm.unregisterListener(this);
				android.util.Log.i("PbIncomingActivity", "**** sm.unregisterListener ****");
			}
			//画面を点灯させる
			if(wl != null){
				if(wl.isHeld()){
					wl.release();
					android.util.Log.i("PbIncomingActivity", "wl.release();");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//画面を点灯させる
		try{
			// Stops the SDK player, detaches uiCbHandler so that SDK callbacks no longer reach
			// this screen, and releases the wake lock if it is held.
			mPPhoneSdk.stopPlayer();
			mPPhoneSdk.setUiCbHandler(null);
			if(wl != null){
				if(wl.isHeld()){
					wl.release();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onSensorChanged(SensorEvent data) {
		try {
			if (data.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// Readings below 1.0 count as near and acquire the PROXIMITY_SCREEN_OFF wake lock,
				// which turns the screen off; any farther reading releases it. Nothing happens
				// while wl is still null, before the first CALLING state.
				if(data.values[0] < 1.0f){
					if(wl != null) {
						if(!wl.isHeld()){
							wl.acquire();
							android.util.Log.i("PbIncomingActivity","wl.acquire();");
						}
					}
				}else{
					if(wl != null) {
						if(wl.isHeld()){
							wl.release();
							android.util.Log.i("PbIncomingActivity","wl.release();");
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}

	// アプリ利用中にセンサーの感度に関する設定値が変更された時に呼び出される
	// 変更された場合変更後のAccuracy(精度)が引数として渡される
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 今回は処理を行わない
	}

}
