/*
 * Wraps the native phone library KeepDataPhoneSDK behind text commands and keeps the app's call
 * state machine. Each pp* request method builds a command of a name line, "KEY: value" lines and a
 * blank line, then sends it through PP_request_wrapper to native PP_request. Replies and events
 * come back through PP_callback, where paserCallBack splits them and updates mPhoneState, the two
 * call slots (currentCall1/currentCall2 and their caller ids) and the park and voicemail counters.
 * It then posts Messages to whichever static UI Handlers are set. Registration runs as ACCOUNTADD,
 * then REGISTER, then subscriptions. Failures retry on a Timer whose delay grows with each
 * attempt.
 */
package asia.proxure.keepdata.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import asia.proxure.keepdata.HandleBootReceiver;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.PhonebookInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrimusPhoneSdk {

	static {
		// Loading in a static block means the native methods are bound before any instance exists;
		// if the library cannot be loaded, class initialisation fails with an error.
		System.loadLibrary("KeepDataPhoneSDK");
	}

	/**
	 * The ONHOLD* values describe two calls at once: currentCall1 is held while currentCall2 is
	 * dialing, connected or also held, e.g. ONHOLDDIALING after dialing out from ONHOLD.
	 */
	public enum PhoneState {
		NOTREGISTERED, REGISTERING, NOCALL, DIALING, INCOMING, CALLING, CALLEND, ONHOLD, ONHOLDDIALING, ONHOLDCALLING, ONHOLDONHOLD, NOTINITIALIZED, REGISTERROR
	};

	// アプリのキーパッド画面の数字の有効状態
	public static boolean[][] ButtonStates = { { false, false, true, false },  
			{ false, false, true, false }, { true, false, true, false },
			{ false, false, true, false }, { false, true, true, false },
			{ true, true, true, true }, { false, false, true, false },
			{ true, true, true, false }, { false, false, true, false },
			{ true, true, true, false }, { false, true, true, false },
			{ false, false, true, false }, { false, false, true, false } };

	/**
	 * Sent as the REGISTER field by ppRegister; within this class only REGISTER_REGIST is passed.
	 */
	public static int REGISTER_FREE = 0;
	public static int REGISTER_REGIST = 1;
	public static int REGISTER_UPDATE = 2;

	/**
	 * Park slots are numbered 1..MAX_SLOT and map to mParkState indexes 0..4, so this must match
	 * that array's length.
	 */
	private static int MAX_SLOT = 5;

	/**
	 * IDLE means no retry is pending, PROCESSING means recoveryRegister is running, and WAITING
	 * means a retry timer or a network-connect event is awaited.
	 */
	private static int RETRY_IDLE = 0;
	private static int RETRY_PROCESSING = 1;
	private static int RETRY_WAITING = 2;

	/**
	 * Account id put into every account-scoped request; ppAccountAdd reloads it from preferences.
	 */
	private String mAccount = "1";

	/**
	 * True after an ACCOUNTADD built from the LAN settings. If that registration fails,
	 * paserRegister calls ppAccountAdd again, which deletes the account, switches to the WAN
	 * settings and clears the flag.
	 */
	private boolean mTryLan = false;

	private List<PhonebookInfo> mIpPbList = null;

	/**
	 * Last reported state per park slot, indexed slot - 1 and filled from PARK events.
	 */
	private int[] mParkState = new int[5];

	/**
	 * Looping ringtone for an incoming call; released by stopPlayer.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Ringback, busy or congestion tone; its non-null value blocks a new tone until stopPlayer
	 * releases it.
	 */
	private ToneGenerator mTone;

	/**
	 * The handlers are static, so the most recently registered screen receives events from any
	 * instance. Each send checks for null first.
	 */
	private static Handler uiCbHandler = null;

	private static Handler uiCbKeyPadHandler = null;

	private static Handler uiCbPhoneBookHandler = null;

	private Context mContext;

	// 電話の状態情報
	private PhoneState mPhoneState = PhoneState.NOTINITIALIZED;
	// 発信、着信中の通話番号
	private int currentCall1 = -1;
	// 保留に入れているときの通話番号
	private int currentCall2 = -1;
	// 発信中、着信中の電話番号
	private String callerId1;
	// 保留に入れるときの電話番号
	private String callerId2;
	// 発信者名
	private String callerName1;
	/**
	 * Both caller names are only stored and returned through their accessors; this class never
	 * fills them itself.
	 */
	private String callerName2;

	/**
	 * Voicemail counts from MWI events. Starting at "0" means the first event with a non-zero new
	 * count triggers a notification.
	 */
	private String newMsgs = "0";
	private String oldMsgs = "0";

	/**
	 * Call timing values are only held here for other code to set and read.
	 */
	private long startTime = 0;

	private long deviationTime = 0;

	private int mRetryState = RETRY_IDLE;

	/**
	 * Device address last read by isWan. recoveryRegister compares it with the current address to
	 * detect a network change.
	 */
	private String myIpAddress = "";

	/**
	 * The pending one-shot retry timer. It is cancelled and replaced before a new one is
	 * scheduled.
	 */
	private Timer retryRegisterTimer = null;

	/**
	 * The retry delay is the base times (mRetryCnt + 1); e.g. after the third failure mRetryCnt is
	 * 3, giving 40000 ms.
	 */
	private long RETRY_REGISTER_TIMER_BASE_VALUE = 10000;
	private long retryRegisterTime = RETRY_REGISTER_TIMER_BASE_VALUE;

	private CommPreferences sharePrefs;

	/**
	 * Number from the last dial or incoming call. A dial reply of "200" copies it into callerId1,
	 * or into callerId2 for a second call.
	 */
	private String tmpNumber;

	/**
	 * Consecutive registration failures. Once this exceeds 30, no further timer is started; it is
	 * reset on success, DISCONNECT or a network reconnect.
	 */
	private int mRetryCnt = 0;
	private int RETRY_REGISTER_COUNT_MAX = 30;

	/**
	 * Starts the native stack with the user agent and debug level 5 before anything else can send
	 * requests. ppStart swallows exceptions, so construction succeeds even if startup failed.
	 */
	public PrimusPhoneSdk(Context aContext) {
		mContext = aContext;
		PrivateUtility pUtility = new PrivateUtility(mContext);
		ppStart(pUtility.getUserAgent(), 5);
		sharePrefs = new CommPreferences(mContext);
	}

	public List<PhonebookInfo> getIpPbList() {
		return mIpPbList;
	}

	public void setIpPbList(List<PhonebookInfo> value) {
		mIpPbList = value;
	}

	/**
	 * Example: slot 5 reads index 4, while slot 0 or 6 yields 0 rather than throwing.
	 */
	public int getParkState(int slot) {
		// スロットの範囲内かをチェック
		if (slot > 0 && slot <= MAX_SLOT) {
			// 範囲内の場合はスロットに応じた状態を取得
			return mParkState[slot - 1];
		} else {
			// 範囲外の場合は0
			return 0;
		}
	}

	/**
	 * Out-of-range slots are ignored without error.
	 */
	public void setParkState(int slot, int park_state) {
		// スロットの範囲内かをチェック
		if (slot > 0 && slot <= MAX_SLOT) {
			// 範囲内の場合はスロットに応じた状態を保持
			mParkState[slot - 1] = park_state;
		}
	}

	public PhoneState getPhoneState() {
		return mPhoneState;
	}

	/**
	 * Only NOCALL and CALLEND clear the first call's id and number; the second-call fields are
	 * left as they are.
	 */
	public void setPhoneState(PhoneState aPhoneState) {

		if (aPhoneState == PhoneState.NOCALL
				|| aPhoneState == PhoneState.CALLEND) {
			// no calling stable , so clean current call number.

			currentCall1 = -1;
			callerId1 = "";
		}
		mPhoneState = aPhoneState;
	}

	public int getCurrentCall1() {
		return currentCall1;
	}

	public int getCurrentCall2() {
		return currentCall2;
	}

	public String getCallerId1() {
		return callerId1;
	}

	public String getCallerId2() {
		return callerId2;
	}

	public String getCallerName1() {
		return callerName1;
	}

	public void setCallerName1(String callerName1) {
		this.callerName1 = callerName1;
	}

	public String getCallerName2() {
		return callerName2;
	}

	public void setCallerName2(String callerName2) {
		this.callerName2 = callerName2;
	}

	public String getNewMsgs() {
		return newMsgs;
	}

	public String getOldMsgs() {
		return oldMsgs;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long starttime) {
		startTime = starttime;
	}

	public long getDeviationTime() {
		return deviationTime;
	}

	public void setDeviationTime(long deviation) {
		deviationTime = deviation;
	}

	// PhoneSDKの初期化を行う。
	private void ppStart(String aClientName, int aDebugLevel) {
		// Exceptions are printed and dropped, so a failed start leaves mPhoneState at
		// NOTINITIALIZED with no other signal.
		try {
			// WRAPPER PPSDK start
			PP_start(aClientName);
			// WRAPPER PPSDK Debuglevel
			PP_request_wrapper(String.format("DEBUGLEVEL\nLEVEL: %d\n\n",
					aDebugLevel));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void ppStop() {
		// Returning to NOTINITIALIZED makes a later recoveryRegister add the account again before
		// registering.
		try {
			// stop PPSDK
			PP_stop();
			// 未初期化状態に戻す
			setPhoneState(PhoneState.NOTINITIALIZED);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// WRAPPER
	private void ppRequest(String aReqMsg) {
		// Same as PP_request_wrapper, except that exceptions are caught and printed instead of
		// propagating.
		try {
			PP_request_wrapper(aReqMsg);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void ppAccountAdd() {

		mAccount = sharePrefs.getIppbxAccount();

		String username = sharePrefs.getIppbxUserName();
		String password = sharePrefs.getIppbxPassword();
		String iPvalue = sharePrefs.getIppbxServerNetMask();
		// A previous LAN attempt left an account in the stack, so it is removed before re-adding
		// it with WAN settings.
		if (mTryLan) {
			ppAccountDelete();
		}
		String domain;
		String audioCodecs;
		if (isWan(iPvalue) || mTryLan) {
			// WAN接続の場合
			domain = sharePrefs.getIppbxServerWAN();
			audioCodecs = sharePrefs.getIppbxAudioCodecsWAN();
			mTryLan = false;
		} else {
			// LAN接続の場合
			domain = sharePrefs.getIppbxServerLAN();
			audioCodecs = sharePrefs.getIppbxAudioCodecsLAN();
			mTryLan = true;
		}
		String outbound = domain;
		String regint = sharePrefs.getIppbxRegint();
		String srtp = sharePrefs.getIppbxSrtp();
		String transport = sharePrefs.getIppbxTransport();
		String keepalive = sharePrefs.getIppbxKeepalive();

		// outbound is copied from domain, so in effect a request is sent only when both username
		// and domain are non-empty; otherwise nothing is sent and no state changes.
		if (!"".equals(username) && (!"".equals(domain) || !"".equals(outbound))) {
			String params = "ACCOUNT: " + mAccount + "\n";
			params += "USERNAME: " + username + "\n";
			// パスワードが空の時は送らない
			if (!"".equals(password))
				params += "PASSWORD: " + password + "\n";
			params += "DOMAIN: " + domain + "\n";
			params += "REGINT: " + regint + "\n";
			params += "SRTP: " + srtp + "\n";
			params += "TRANSPORT: " + transport + "\n";
			params += "KEEPALIVE: 60\n";
			if (audioCodecs.length() > 0)
				params += "AUDIOCODECS: " + audioCodecs + "\n";
			params += "KEEPALIVE: " + keepalive + "\n";
			// The params block ends in "\n"; the extra "\n" from the format produces the blank
			// line that ends the command.
			PP_request_wrapper(String.format("ACCOUNTADD\n%s\n", params));
		}
	}

	private boolean isWan(String subnet) {
		// Side effect: records the address that recoveryRegister later compares against.
		myIpAddress = Utility.getIpAddress();
		if(myIpAddress != null){
			String[] ips = myIpAddress.split("\\.");
			if (ips.length == 4) {
				int[] intIps = new int[4];
				try {
					for (int i = 0; i < ips.length; ++i) {
						intIps[i] = Integer.valueOf(ips[i]);
					}
				} catch (Exception e) {
					// An address that cannot be parsed counts as LAN, as does a null address.
					return false;
				}
				String[] masks = subnet.split("\\.");
				if (masks.length != 4) {
					// A mask that is not four dotted numbers counts as WAN.
					return true;
				} else {
					int[] intMasks = new int[4];
					try {
						for (int i = 0; i < masks.length; ++i) {
							intMasks[i] = Integer.valueOf(masks[i]);
						}
					} catch (Exception e) {
						return true;
					}
					if ((intMasks[0] == 255 && intMasks[1] <= 254 && intIps[0] == 10)
							|| (intMasks[0] == 255 && intMasks[1] == 255
									&& intMasks[2] <= 254 && intIps[0] == 172
									&& intIps[1] >= 16 && intIps[1] <= 31)
							|| (intMasks[0] == 255 && intMasks[1] == 255
									&& intMasks[2] == 255 && intIps[0] == 192
									&& intIps[1] == 168)) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets to NOTINITIALIZED so the next recovery adds the account before registering.
	 */
	public void ppAccountDelete() {
		PP_request_wrapper(String.format("ACCOUNTDELETE\nACCOUNT: %s\n\n",
				mAccount));
		setPhoneState(PhoneState.NOTINITIALIZED);
	}

	public void ppRegister(int update) {
		PP_request_wrapper(String.format(
				"REGISTER\nACCOUNT: %s\nREGISTER: %d\n\n", mAccount, update));
	}

	/**
	 * Answers the call whose id the INCOMING event stored in currentCall1.
	 */
	public void ppAnswer() {
		int callid = getCurrentCall1();
		PP_request_wrapper(String.format("ANSWER\nCALL: %d\n\n", callid));
	}

	/**
	 * In single-call states this hangs up currentCall1 and restarts the signout timer. In ONHOLD*
	 * two-call states it hangs up currentCall2. In any other state no request is sent.
	 */
	public void ppHangup() {
		int callid = -1;
		if (this.mPhoneState == PhoneState.CALLING
				|| this.mPhoneState == PhoneState.INCOMING
				|| this.mPhoneState == PhoneState.DIALING
				|| this.mPhoneState == PhoneState.ONHOLD) {
			callid = getCurrentCall1();
			sharePrefs.restartSignoutTimer();
		} else if (this.mPhoneState == PhoneState.ONHOLDDIALING
				|| this.mPhoneState == PhoneState.ONHOLDCALLING
				|| this.mPhoneState == PhoneState.ONHOLDONHOLD) {
			callid = getCurrentCall2();
		}
		if (callid != -1) {
			PP_request_wrapper(String.format("HANGUP\nCALL: %d\n\n", callid));
		}
	}

	/**
	 * The call id is not known yet; it arrives with the DIAL reply "100". The signout timer is
	 * held off until the call ends.
	 */
	public void ppDial(String aPhoneNumber) {
		this.tmpNumber = aPhoneNumber;
		sharePrefs.inhibitSignoutTimer();
		PP_request_wrapper(String.format("DIAL\nACCOUNT: %s\nTO: %s\n\n",
				mAccount, aPhoneNumber));
	}

	/**
	 * Toggles hold. In CALLING or ONHOLD it acts on currentCall1, otherwise on currentCall2.
	 * Example: CALLING sends HOLD: 1 and ONHOLD sends HOLD: 0. The state itself changes only when
	 * a HOLD reply "200" arrives.
	 */
	public void ppHold() {

		int callid;
		if (this.mPhoneState == PhoneState.CALLING
				|| this.mPhoneState == PhoneState.ONHOLD) {
			callid = getCurrentCall1();
		} else {
			callid = getCurrentCall2();
		}

		// 設定値をすべて反転
		boolean ishold = false;
		if (this.mPhoneState == PhoneState.ONHOLD
				|| this.mPhoneState == PhoneState.ONHOLDONHOLD) {
			ishold = true;
		}

		PP_request_wrapper(String.format("HOLD\nCALL: %d\nHOLD: %d\n\n",
				callid, (!ishold ? 1 : 0)));
	}

	/**
	 * The MUTE value is the inverse of the argument: passing true sends MUTE: 0.
	 */
	public void ppMute(boolean aSetHoldState) {
		int callid;
		if (this.mPhoneState == PhoneState.CALLING
				|| this.mPhoneState == PhoneState.ONHOLD) {
			callid = getCurrentCall1();
		} else {
			callid = getCurrentCall2();
		}

		PP_request_wrapper(String.format("MUTE\nCALL: %d\nMUTE: %d\n\n",
				callid, (!aSetHoldState ? 1 : 0)));
	}

	/**
	 * Sends both call ids, so it is meaningful only while two calls are tracked.
	 */
	public void ppTransfer() {
		PP_request_wrapper(String.format("TRANSFER\nCALL1: %d\nCALL2: %d\n\n",
				getCurrentCall1(), getCurrentCall2()));
	}

	/**
	 * Only CALLING targets currentCall1; every other state, including ONHOLDCALLING, targets
	 * currentCall2.
	 */
	public void ppDtmf(String aDtmf) {
		int callid;
		if (this.mPhoneState == PhoneState.CALLING) {
			callid = getCurrentCall1();
		} else {
			callid = getCurrentCall2();
		}
		PP_request_wrapper(String.format("DTMF\nCALL: %d\nDTMF: %s\n\n",
				callid, aDtmf));
	}

	/**
	 * The outcome comes back later as PARK events, which update mParkState.
	 */
	public void ppPark(int aCallNumber, int aParkSlotNumber) {
		PP_request_wrapper(String.format("PARK\nCALL: %d\nSLOT: %d\n\n",
				aCallNumber, aParkSlotNumber));
	}

	private native int PP_request(String msg);

	private native int PP_start(String client_name);

	private native int PP_stop();

	/**
	 * Only PARK subscriptions carry a SLOT line; other events omit it.
	 */
	private void ppSubscribe(String aEvent, String aExpires, int aPark) {
		if ("PARK".equals(aEvent)) {
			PP_request_wrapper(String.format(
					"SUBSCRIBE\nACCOUNT: %s\nEXPIRES: %s\nEVENT: %s\nSLOT: %d\n\n",
					mAccount, aExpires, aEvent, aPark));
		} else {
			PP_request_wrapper(String.format(
					"SUBSCRIBE\nACCOUNT: %s\nEXPIRES: %s\nEVENT: %s\n\n",
					mAccount, aExpires, aEvent));
		}
	}

	/**
	 * Rings only in normal ringer mode, and a missing AudioManager counts as silent. Any earlier
	 * player or tone is released before the default ringtone loops.
	 */
	public void startIncoming(Context aActivity) {
		AudioManager am = (AudioManager) aActivity.getSystemService(Context.AUDIO_SERVICE);
		int ringMode = AudioManager.RINGER_MODE_SILENT;
		if (am != null) {
			ringMode = am.getRingerMode(); 
		}
		// 通常モード以外では鳴動させない
		if(ringMode != AudioManager.RINGER_MODE_NORMAL){
			return;
		}
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		if (alert != null) {
			stopPlayer();

			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(aActivity, alert);

				mPlayer.prepare();
				mPlayer.setLooping(true);
				mPlayer.start();
			} catch (IOException e) {
				// A failed prepare frees the player so that stopPlayer has nothing left to
				// release.
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/**
	 * Both fields are nulled after release, so calling this again does nothing.
	 */
	public void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mTone != null) {
			mTone.release();
			mTone = null;
		}
	}

	// ネットワークが切断されたとき
	public void onNetworkDisConnect() {
		// Only the state changes here; no retry is scheduled until onNetworkConnect.
		Log.d("PrimusPhoneSdk", "ネットワーク切断");
		// 開通断の状態に遷移させる
		setPhoneState(PhoneState.NOTREGISTERED);
	}

	// ネットワークが接続されたとき
	public void onNetworkConnect() {

		Log.d("PrimusPhoneSdk", "ネットワーク接続");

		// Reconnects only when a retry was left waiting, restarting the backoff from the base
		// delay.
		if (mRetryState == RETRY_WAITING) {
			// リトライ出来る状態になった場合はリトライ
			mRetryCnt = 0;
			retryRegisterTime = RETRY_REGISTER_TIMER_BASE_VALUE;
			recoveryRegister();
		}
	}

	// 登録リトライ処理
	private void recoveryRegister() {

		// Runs from onNetworkConnect and from the retry timer's thread. PROCESSING guards against
		// re-entry, and any pending timer is cancelled first. With no active network it waits for
		// onNetworkConnect.
		Log.d("PrimusPhoneSdk", "recoveryRegister()");

		if (mRetryState == RETRY_PROCESSING) {
			return;
		}
		if (retryRegisterTimer != null) {
			try {
				retryRegisterTimer.cancel();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			retryRegisterTimer = null;
		}
		mRetryState = RETRY_PROCESSING;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean isNetworkActive = false;
		if (ni != null && ni.isConnected()) {
			isNetworkActive = true;
		}
		String nowIpAddress = Utility.getIpAddress();
		if (isNetworkActive) {
			Log.d("PrimusPhoneSdk", "recoveryRegister() ネットワーク有効");
			// NOTINITIALIZED means no account exists in the stack, so it must be added before
			// registering.
			if (mPhoneState == PhoneState.NOTINITIALIZED) {
				ppAccountAdd();
				ppRegister(PrimusPhoneSdk.REGISTER_REGIST);
			} else if (nowIpAddress.equals(myIpAddress)) {
				// 同じネットワークの場合は登録を促す
				ppRegister(PrimusPhoneSdk.REGISTER_REGIST);
			} else {
				// ネットワークが変わった場合はアカウント削除から再登録を促す
				ppAccountDelete();
				ppAccountAdd();
				ppRegister(PrimusPhoneSdk.REGISTER_REGIST);
			}
			mRetryState = RETRY_IDLE;
		} else {
			Log.d("PrimusPhoneSdk", "recoveryRegister() ネットワーク無効");
			mRetryState = RETRY_WAITING;
		}
	}

	public static void setUiCbHandler(Handler uiCbHandler) {
		PrimusPhoneSdk.uiCbHandler = uiCbHandler;
	}

	public static Handler getUiCbHandler() {
		return uiCbHandler;
	}

	public static void setUiCbKeyPadHandler(Handler uiCbKeyPadHandler) {
		PrimusPhoneSdk.uiCbKeyPadHandler = uiCbKeyPadHandler;
	}

	public static Handler getUiCbKeyPadHandler() {
		return uiCbKeyPadHandler;
	}

	public static void setUiCbPhoneBookHandler(Handler uiCbPhoneBookHandler) {
		PrimusPhoneSdk.uiCbPhoneBookHandler = uiCbPhoneBookHandler;
	}

	public static Handler getUiCbPhoneBookHandler() {
		return uiCbPhoneBookHandler;
	}

	/**
	 * Masks the password before logging; e.g. "PASSWORD: abc" is logged as "PASSWORD: ****". The
	 * native result is returned, but the callers here ignore it.
	 */
	private int PP_request_wrapper(String params) {
			// パスワードはログに出さない
			Log.d("PrimusPhoneSdk", "====>\r\n" + params.replaceAll("PASSWORD: [^\n]*", "PASSWORD: ****"));
			return PP_request(params);
	}

	// ネイティブ側から呼ばれるコールバック
	private int PP_callback(String params) {
		paserCallBack(params);
		return 0;
	}

	/**
	 * Example: "200\nREQUEST: DIAL\nCALL: 3" gives statusCode "200", request "DIAL" and callNumber
	 * 3, and goes to paserDial. The ACCOUNTADD request and the event status lines return early.
	 * DIAL, HANGUP, HOLD and unmatched messages fall through to the generic uiCbHandler message at
	 * the end.
	 */
	private void paserCallBack(String aMeg) {

		 Log.d("PrimusPhoneSdk", "<----\r\n" + aMeg);

		String[] slMsg = aMeg.split("\n");
		if (slMsg.length < 0) {
			return;
		}

		String statusCode = slMsg[0];
		String request = "";
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < slMsg.length; ++i) {
			// A limit of 2 keeps colons inside values; a line with no colon maps its text to "".
			String[] savedParam = slMsg[i].split(":", 2);
			if (savedParam.length > 0) {
				params.put(savedParam[0],
						savedParam.length == 1 ? "" : savedParam[1].trim());
			}
		}
		if (params.containsKey("REQUEST")) {
			request = params.get("REQUEST");
		}

		// 通話中はCALL番号を取得する
		int callNumber = -1;
		// Stays -1 for messages without a CALL field.
		if (params.containsKey("CALL")) {
			callNumber = Integer.parseInt(params.get("CALL"));
		}

		if ("ACCOUNTADD".equals(request)) {
			// アカウント追加の応答
			paserAccountAdd(statusCode);
			return;
		} else if ("REGISTER".equals(statusCode)) {
			// 登録中処理
			paserRegister(params.get("STATUS"));
			return;
		} else if ("UNREGISTER".equals(statusCode)) {
			// 開通断の場合
			this.setPhoneState(PhoneState.NOTREGISTERED);
			return;
		} else if ("INCOMING".equals(statusCode)) {

			// An incoming call always occupies the first call slot.
			currentCall1 = callNumber;
			// 発信者番号を取得する。
			tmpNumber = params.get("CALLERID");
			callerId1 = tmpNumber;

			// 着信となる状態に遷移させる
			setPhoneState(PhoneState.INCOMING);

			// 着信ブロードキャストを投げる
			Intent result = new Intent("android.intent.action.KEEPDATA_IP_PHONE");
			result.putExtra("CALLERID", getCallerId1());
			mContext.sendBroadcast(result);

			sharePrefs.inhibitSignoutTimer();
			return;
		} else if ("PARK".equals(statusCode)) {
			// パーク情報
			int slot = Integer.parseInt(params.get("SLOT"));
			int park_state = Integer.parseInt(params.get("STATE"));
			setParkState(slot, park_state);

			asia.proxure.keepdata.util.Log.w("PARK EVENT ",  request+" statusCode="+statusCode+" slot="+slot);

			// アプリのキーパッド画面へイベント送信
			Message msg = Message.obtain();

			Bundle data = new Bundle();
			data.putString("REQUEST", request);
			data.putString("STATUS_CODE", statusCode);
			data.putInt("PARK_SLOT", slot);
			msg.setData(data);

			// The park update goes to uiCbHandler if set, otherwise to the keypad handler, never
			// to both.
			if (PrimusPhoneSdk.uiCbHandler != null) {
				asia.proxure.keepdata.util.Log.e("PARK EVENT ", " PrimusPhoneSdk.uiCbHandler != null");
				PrimusPhoneSdk.uiCbHandler.sendMessage(msg);
			} else if (PrimusPhoneSdk.uiCbKeyPadHandler != null) {
				asia.proxure.keepdata.util.Log.e("PARK EVENT ", " PrimusPhoneSdk.uiCbHandler == null");
				PrimusPhoneSdk.uiCbKeyPadHandler.sendMessage(msg);
			}
			return;
		} else if ("MWI".equals(statusCode)) {
			// 新着件数に変更が入った場合のみ通知
			String orgNewMsg = newMsgs;

			newMsgs = params.get("NEWMSGS");
			oldMsgs = params.get("OLDMSGS");

			// Notification and handler messages are sent only when the new-message count differs
			// from the previous one.
			if (!newMsgs.equals(orgNewMsg)) {

				if (uiCbPhoneBookHandler != null) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("NEW_MSG", newMsgs);
					msg.setData(bundle);
					uiCbPhoneBookHandler.sendMessage(msg);
				}
				// ボイスメールに動きがあった場合は通知を行う
				HandleBootReceiver.showVoiceMailNotification(mContext, newMsgs);
				if (uiCbKeyPadHandler != null) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("NEW_MSG", newMsgs);
					bundle.putString("STATUS_CODE", statusCode);
					msg.setData(bundle);
					uiCbKeyPadHandler.sendMessage(msg);
				}
			}
			return;
		} else if ("DISCONNECT".equals(statusCode)) {
			// 通信切断

			Log.d("PrimusPhoneSdk", "@@@@@@@@@@@@@@@@@@@@@@@@@@");
			// ppHangup reads the current state, so it must run before the state is set to
			// NOTREGISTERED.
			ppHangup();

			// Assigned directly rather than through setPhoneState, so currentCall1 and callerId1
			// keep their values.
			mPhoneState = PhoneState.NOTREGISTERED;

			if (uiCbHandler != null) {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("STATUS_CODE", statusCode);
				msg.setData(bundle);
				uiCbHandler.sendMessage(msg);
			}

			// Restarts backoff: the first retry fires after the 10 s base delay.
			mRetryCnt = 0;
			retryRegisterTime = RETRY_REGISTER_TIMER_BASE_VALUE;
			startRetryRegisterTimer();
			return;
		} else if ("DIAL".equals(request)) {
			// 発信中処理
			paserDial(statusCode, callNumber);
		} else if ("HANGUP".equals(statusCode)) {
			// 通話切断処理
			paserHangUp(statusCode, callNumber);
		} else if ("HOLD".equals(request)) {
			// 保留処理
			if ("200".equals(statusCode)) {

				// A HOLD reply "200" flips hold on the call that ppHold targeted, in both the
				// single-call and two-call states.
				if (this.mPhoneState == PhoneState.CALLING) {
					this.setPhoneState(PhoneState.ONHOLD);
				} else if (this.mPhoneState == PhoneState.ONHOLDCALLING) {
					this.setPhoneState(PhoneState.ONHOLDONHOLD);
				} else if (this.mPhoneState == PhoneState.ONHOLD) {
					this.setPhoneState(PhoneState.CALLING);
				} else if (this.mPhoneState == PhoneState.ONHOLDONHOLD) {
					this.setPhoneState(PhoneState.ONHOLDCALLING);
				}

			}
		}
		if (uiCbHandler != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("REQUEST", request);
			bundle.putString("STATUS_CODE", statusCode);
			msg.setData(bundle);

			uiCbHandler.sendMessage(msg);
		}
		return;
	}

	// 登録リトライタイマースタート
	private void startRetryRegisterTimer() {
		// Marks WAITING before scheduling. The one-shot task stops its own Timer thread and clears
		// the field only if no newer timer replaced it, then retries. A scheduling failure returns
		// to IDLE.
		Log.d("PrimusPhoneSdk", "startRetryRegisterTimer()");
		mRetryState = RETRY_WAITING;
		try {
			if (retryRegisterTimer != null) {
				retryRegisterTimer.cancel();
			}
			final Timer timer = new Timer();
			retryRegisterTimer = timer;
			retryRegisterTimer.schedule(new TimerTask() {
				public void run() {
					Log.d("PrimusPhoneSdk", "retryRegisterTimer expire!!");
					try {
						timer.cancel();
						if (retryRegisterTimer == timer) {
							retryRegisterTimer = null;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					recoveryRegister();
				}
			}, retryRegisterTime);
		} catch (Exception ex) {
			ex.printStackTrace();
			mRetryState = RETRY_IDLE;
		}
	}

	/**
	 * Gives the subscription lifetime in seconds as text, with a floor of 180; as written the
	 * result is "3600".
	 */
	private String getExpires(String aValue) {
		int ret = 360;
		try {
			ret = Integer.parseInt("3600");
			if (ret < 180) {
				ret = 180;
			}
		} catch (java.lang.NumberFormatException e) {
		}

		return Integer.toString(ret);
	}

	/**
	 * Only "200" advances, to NOTREGISTERED, with an immediate REGISTER. Other codes leave the
	 * state unchanged.
	 */
	private void paserAccountAdd(String statusCode) {

		if ("200".equals(statusCode)) {
			setPhoneState(PhoneState.NOTREGISTERED);
			// 登録中のイベントが来る前にアカウントの登録が来ることがあるのでこの場でRegistが押されている状態にする
			ppRegister(PrimusPhoneSdk.REGISTER_REGIST);
		}
	}

	// サブスクライブ処理
	private void doSubscribe() {
		// 有効期限は1時間
		String Expires = getExpires("3600");

		// パークに対してサブスクリプションリクエストを送信
		for (int slot = 1; slot <= MAX_SLOT; slot++) {
			ppSubscribe("PARK", Expires, slot);
		}

		// MWIに対するサブスクリプションリクエストの送信
		ppSubscribe("MWI", Expires, -1);

	}

	// 登録処理
	private void paserRegister(String request) {
		if (request.equals("START")) {
			this.setPhoneState(PhoneState.REGISTERING);
		} else if (request.equals("FAIL") || request.equals("TIMEOUT")) {
			if (mTryLan) {
				// WAN接続で再試行
				Log.d("PrimusPhoneSdk", "paserRegister() try WAN");
				// プロファイルがLANになっているため再度アカウント登録し直す
				ppAccountAdd();
			} else {
				// 登録エラー
				this.setPhoneState(PhoneState.REGISTERROR);
				// Example: on the first failure mRetryCnt becomes 1, so the delay is 20000 ms.
				mRetryCnt++;
				retryRegisterTime = RETRY_REGISTER_TIMER_BASE_VALUE
						* (mRetryCnt + 1);

				Log.d("PrimusPhoneSdk", "paserRegister() regist error -> start retry timer. value="
								+ retryRegisterTime);
				Log.d("PrimusPhoneSdk", "paserRegister() regist error -> start retry timer. cnt="
								+ mRetryCnt);
				// The 31st consecutive failure stops retrying; only a network reconnect or
				// DISCONNECT restarts the cycle.
				if (mRetryCnt > RETRY_REGISTER_COUNT_MAX) {
					Log.d("PrimusPhoneSdk",
							"paserRegister() regist error -> start retry timer. retry out.");
				} else {
					startRetryRegisterTimer();
				}
			}
		} else {
			// Success is accepted only from REGISTERING, so repeated reports do not subscribe
			// again.
			if (this.getPhoneState() == PhoneState.REGISTERING) {
				mRetryCnt = 0;
				this.setPhoneState(PhoneState.NOCALL);
				doSubscribe();
			}
		}
	}

	// 発信メッセージ応答処理
	private void paserDial(String statusCode, int callNumber) {
		// WRAPPERメッセージ
		if (statusCode.equals("100")) {
			// 発信処理中
			if (this.mPhoneState == PhoneState.ONHOLD) {
				this.setPhoneState(PhoneState.ONHOLDDIALING);
				currentCall2 = callNumber;
			} else  {
				this.setPhoneState(PhoneState.DIALING);
				currentCall1 = callNumber;
			}

		} else if (statusCode.equals("180")) {
			// 呼び出し音のリンクバックを鳴らす。
			if (mTone == null) {
				// Volume 100 on the voice-call stream. The null check prevents stacking a second
				// ToneGenerator while one is active.
				mTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
				mTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
			}
		} else if (statusCode.equals("183")) {
			// 呼び出し音を止める
			this.stopPlayer();
		} else if (statusCode.equals("200")) {
			// 呼び出し音のリンクバックを切る。
			this.stopPlayer();

			if (this.mPhoneState == PhoneState.ONHOLDDIALING) {
				this.setPhoneState(PhoneState.ONHOLDCALLING);
				callerId2 = tmpNumber;
			} else {
				this.setPhoneState(PhoneState.CALLING);
				callerId1 = tmpNumber;
			}

		} else if (statusCode.equals("404") || statusCode.equals("486")) {

			boolean isSignaling = statusCode.equals("404");
			// A failed second call returns to the held first call without a tone or timer restart.
			if (this.mPhoneState == PhoneState.ONHOLDDIALING) {
				this.setPhoneState(PhoneState.ONHOLD);
				currentCall2 = -1;
				callerId2 = "";
			} else {
				this.setPhoneState(PhoneState.CALLEND);
				currentCall1 = -1;
				callerId1 = "";
				// 話中音を鳴らす
				if (mTone == null) {
					mTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
							100);
					mTone.startTone(isSignaling ? ToneGenerator.TONE_SUP_CONGESTION
							: ToneGenerator.TONE_SUP_BUSY);
				}
				sharePrefs.restartSignoutTimer();
			}
		}

	}

	// 通話切断応答処理
	private void paserHangUp(String statusCode, int callNumber) {
		if (this.mPhoneState == PhoneState.DIALING
				|| this.mPhoneState == PhoneState.INCOMING
				|| this.mPhoneState == PhoneState.CALLING
				|| this.mPhoneState == PhoneState.ONHOLD) {
			// 呼び出し音のリンクバックを切る。処理中のものを切るので
			this.stopPlayer();
			this.setPhoneState(PhoneState.CALLEND);
			if (mTone == null) {
				mTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
				mTone.startTone(ToneGenerator.TONE_SUP_CONGESTION);
			}
			currentCall1 = -1;
			callerId1 = "";
			sharePrefs.restartSignoutTimer();
		} else {
			// Example: in ONHOLDCALLING with calls 1 and 2, HANGUP CALL 1 moves call 2 into the
			// first slot and sets CALLING.
			if (callNumber == currentCall2) {
				// 保留中にかけた通話が切れた場合は、保留中の状態に戻す
				this.stopPlayer();
				this.setPhoneState(PhoneState.ONHOLD);
			} else {
				// 保留中の通話を現在の通話に繰り上げる
				currentCall1 = currentCall2;
				callerId1 = callerId2;
				if (this.mPhoneState == PhoneState.ONHOLDDIALING) {
					this.setPhoneState(PhoneState.DIALING);
				} else if (this.mPhoneState == PhoneState.ONHOLDCALLING) {
					this.setPhoneState(PhoneState.CALLING);
				} else if (this.mPhoneState == PhoneState.ONHOLDONHOLD) {
					this.setPhoneState(PhoneState.ONHOLD);
				} else {
					// Reached from states without a second call, such as NOCALL, so the call ends
					// outright.
					this.setPhoneState(PhoneState.CALLEND);
					sharePrefs.restartSignoutTimer();
				}
			}

			currentCall2 = -1;
			callerId2 = "";
		}
	}
}
