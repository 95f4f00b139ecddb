/*
 * Runs as a long-lived background service that starts the upload threads, tracks call state to
 * show a repeating incoming-caller toast, can bring up the IP phone SDK, and prunes the send
 * folder once an hour. Static fields hold the upload threads, the SDK and the IP phonebook list,
 * so other code reaches them through the static methods. On ringing the listener creates a
 * PhonebookInfo for the caller. On off-hook or idle, cancelToast either starts a
 * GetPhonebookNameThread, whose result is posted back and shown by dispIncommingToast, or
 * schedules the toast's removal. execToast then re-shows the toast every 3.3 s until it may be
 * cancelled.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import asia.proxure.keepdata.db.CallLogUploadThread;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.OfflineLogUploadThread;
import asia.proxure.keepdata.db.UploadThread;
import asia.proxure.keepdata.phone.PrimusPhoneSdk;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HandleService extends Service {
	private static final String LOG_TAG = "HandleService.class";
	/**
	 * The only message code mSendFolderHandler uses, so removeMessages(ID_MSG_SEND) clears every
	 * pending prune.
	 */
	private static final int ID_MSG_SEND = 0;
	/**
	 * Static so getPPSdk works without a service reference; null until StartIpPbx creates it, and
	 * set back to null by UnRregisterIPPThread.
	 */
	private static PrimusPhoneSdk mPPSdk = null;
	/**
	 * Static so the static start and stop methods can reach them; while null (before onCreate)
	 * those methods skip them.
	 */
	private static UploadThread uploadThread = null;
	private static CallLogUploadThread callLogUpThread = null;
	private static OfflineLogUploadThread offlineLogThread = null;
	private static List<PhonebookInfo> mIpPbList = null;
	/**
	 * Milliseconds. With the 3300 ms tick, showTime goes 0, 3300, 6600, so the third tick is the
	 * first at or above 5000 and the first that can cancel the toast.
	 */
	private static final long MAX_SHOW_TIME = 5000;

	public static PrimusPhoneSdk getPPSdk() {
		return mPPSdk;
	}

	public static List<PhonebookInfo> getIpPbList() {
		return mIpPbList;
	}

	public static void setIpPbList(List<PhonebookInfo> value) {
		mIpPbList = value;
	}

	/**
	 * Each message deletes under the send folder and re-posts itself an hour later. Removing
	 * pending messages first keeps a single chain even when onCreate sends another immediate
	 * message.
	 */
	private static Handler mSendFolderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mSendFolderHandler.removeMessages(ID_MSG_SEND);

			String path = Utility.getSDCardPath() + "FendeLia";
			Utility.deleteSendFolders(path+"/send", 1);
			// 1時間ごとに再実行する
			mSendFolderHandler.sendEmptyMessageDelayed(ID_MSG_SEND, 3600000L);
			Log.i(LOG_TAG, "mSendFolderHandlerを実行する !");
		}
	};

	private CommPreferences mSharePrefs = null;
	private TelephonyManager telManager = null;
	private HandleBootReceiver notifyReceiver = null;
	private Toast incommingToast = null;
	/**
	 * Milliseconds the toast has been kept up, advanced in 3300 ms steps by execToast and reset to
	 * 0 whenever a toast is shown.
	 */
	private long showTime = 0;
	/**
	 * Last state from the listener; execToast keeps the toast up while it is RINGING.
	 */
	private int mCallState = 0;
	/**
	 * Caller info for the current call, replaced on each ringing; a lookup result replaces it only
	 * while it is still the same object.
	 */
	private PhonebookInfo retPbInfo = null;

	/**
	 * Bound to the thread that creates the service; lookup results and timer ticks are posted here
	 * so toast state is only touched on that thread.
	 */
	final Handler m_notify_handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// notifyReceiver must be created before StartIpPbx registers it for a second action, and
		// mSharePrefs must be set before StartIpPbx reads it.
		super.onCreate();
		Log.setEnable(false);
		if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.CTC) {
			telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(mCloudIncommingListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		uploadThread = new UploadThread(this);
		callLogUpThread = new CallLogUploadThread(this);
		offlineLogThread = new OfflineLogUploadThread(this);
		// true also starts the offline log thread.
		startUploadThread(true);

		notifyReceiver = new HandleBootReceiver();
		IntentFilter filter = new IntentFilter("android.intent.action.CLOUD_NOTIFICATION");
		registerReceiver(notifyReceiver, filter);

		mSharePrefs = new CommPreferences(getApplicationContext());
		//IPP
		StartIpPbx();
		// Runs the first prune at once; later ones follow hourly.
		mSendFolderHandler.sendEmptyMessage(ID_MSG_SEND);
	}

	/**
	 * IPP Functions
	 */
	private void StartIpPbx() {
		// Only when the IP phone feature is shown and enabled in preferences: creates the SDK,
		// also registers notifyReceiver for the IP phone action, adds the account and forwards
		// later network connect and disconnect events to the SDK.
		if (AppCommon.dispIpPhone()) {
			if (mSharePrefs.getIppbxEnabled()) {
				mPPSdk = new PrimusPhoneSdk(this);
				IntentFilter filter = new IntentFilter("android.intent.action.KEEPDATA_IP_PHONE");
				registerReceiver(notifyReceiver, filter);
				mPPSdk.ppAccountAdd();
				//Set network enable to ipp
				ConnectivityManager connectivity               = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo currentNetworkInfo = connectivity.getActiveNetworkInfo();
				// Records current connectivity, which is false when there is no active network.
				HandleBootReceiver.setBeforeNetworkContext((currentNetworkInfo!=null)&&(currentNetworkInfo.isConnected()));
				HandleBootReceiver.setNetworkStateReceiver(new HandleBootReceiver.NetworkStateListener(){
					@Override
					public void onDisConnect() {
						mPPSdk.onNetworkDisConnect();
					}

					@Override
					public void onConnect() {
						mPPSdk.onNetworkConnect();
					}
				});
			}
		}
	}

	/* 開始Upload Thread */
	public static void startUploadThread(boolean autoUpload) {
		// autoUpload gates only the offline log thread; the other two start whenever they exist.
		if (uploadThread != null) {
			uploadThread.startThread();
		}

		if (callLogUpThread != null) {
			callLogUpThread.startThread();
		}

		//オフラインログと連携
		if (offlineLogThread != null && autoUpload) {
			offlineLogThread.startThread();
		}
	}

	/* 停止Upload Thread */
	public static void stopUploadThread(boolean autoUpload) {
		if (uploadThread != null) {
			uploadThread.stopThread();
		}

		if (callLogUpThread != null) {
			callLogUpThread.stopThread();
		}

		//オフラインログと連携
		if (offlineLogThread != null && autoUpload) {
			offlineLogThread.stopThread();
		}
	}

	/**
	 * サービスのコールバック
	 */
	@SuppressLint("HandlerLeak")
	private Handler seviceCbHandler = new Handler() {
		// Receives callbacks while ringing via CommHandler. For message 99 it stores the name and
		// error code on retPbInfo and shows the toast, but only when TEL_NUMBER matches the
		// current call's number.
		public void handleMessage(Message message) {
			if (null == message || null == message.getData()) {
				return;
			}
			if (message.what == 99) {
				if (message.getData().getString("TEL_NUMBER").equals(retPbInfo.getPhoneNumber1())) {
					String sname = message.getData().getString("TEL_NAME");
					int errCode = message.getData().getInt("ERR_CODE");
					retPbInfo.setNameSei(sname);
					retPbInfo.setErrorCode(errCode);
					dispIncommingToast(sname, errCode);
				}
			}
		}
	};

	/**
	 * Repeating ticker from execToast; null when no toast is being cycled.
	 */
	private Timer timer = null;

	/**
	 * Empty numbers and any login mode other than 0 are only logged. Otherwise RINGING creates the
	 * call's PhonebookInfo and, if call logging is on, writes a CALLIN row. OFFHOOK and IDLE
	 * detach the callback handler and call cancelToast(true). The handler and toast steps are
	 * skipped for the INET and DENSAN providers.
	 */
	private PhoneStateListener mCloudIncommingListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Stored before any filtering, so execToast sees every state change, even those with
			// an empty number.
			mCallState = state;
			if ("".equals(incomingNumber)) {
				Log.d(LOG_TAG, "PhoneStateListener : TelNumber:" + incomingNumber);
			} else if (mSharePrefs.loginMode() != 0) {
				Log.d(LOG_TAG, "loginMode:"+mSharePrefs.loginMode());
			} else {
				String telNo = incomingNumber;
				// Each handled state change starts a fresh call log buffer.
				Log.setSbCallLog(new StringBuffer());
				switch(state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.e(LOG_TAG, "CallState:" + state + "(CALL_STATE_RINGING)");
					Log.addLogValue(Utility.getDateStr("")+"\nPhoneStateListener : CallState:" + state + "(CALL_STATE_RINGING) \n");
					Log.addLogValue("PhoneStateListener : TelNumber:" + incomingNumber + "\n");

					// A cancel still pending for the previous call must not clear this call's toast.
					m_notify_handler.removeCallbacks(run_delayedCancelToast);
					retPbInfo = new PhonebookInfo();
					retPbInfo.setPhoneNumber1(telNo);
					if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.INET &&AppCommon.PROVIDE_CODE != AppCommon.PrivideId.DENSAN) {
						CommHandler.setSeviceHandler(seviceCbHandler);
					}
					if(!mSharePrefs.isFuncDisable(mSharePrefs.getFuncCallLog())) {
						Log.e(LOG_TAG, "Add log to DB: " + incomingNumber + "(APPTYPE_CALLIN)");
						Log.addLogValue(Utility.getDateStr("")+"\nPhoneStateListener : Add log to DB: " + incomingNumber + "(APPTYPE_CALLIN)");
						Log.logToFile();
						DataBaseConfig db = new DataBaseConfig(HandleService.this);
						db.addCallLog(incomingNumber, "","CALLIN");
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.e(LOG_TAG, "CallState:" + state + "(CALL_STATE_OFFHOOK)");
					Log.addLogValue(Utility.getDateStr("")+"\nPhoneStateListener : CallState:" + state + "(CALL_STATE_OFFHOOK)");
					Log.logToFile();
					if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.INET &&AppCommon.PROVIDE_CODE != AppCommon.PrivideId.DENSAN) {
						CommHandler.setSeviceHandler(null);
						// cancelToast(true) either starts a phonebook lookup or, 3 s later, cancels
						// the toast and timer on the main thread.
						cancelToast(true);
					}

					break;
				case TelephonyManager.CALL_STATE_IDLE:
					Log.e(LOG_TAG, "CallState:" + state + "(CALL_STATE_IDLE)");
					Log.addLogValue(Utility.getDateStr("")+"\nPhoneStateListener : CallState:" + state + "(CALL_STATE_IDLE)");
					Log.logToFile();
					if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.INET &&AppCommon.PROVIDE_CODE != AppCommon.PrivideId.DENSAN) {
						CommHandler.setSeviceHandler(null);
						cancelToast(true);
					}
					break;
				}
			}
		}
	};

	/**
	 * Shows the toast for whatever retPbInfo holds when it runs.
	 */
	final Runnable run_procServerReadFinished = new Runnable(){
		@Override
		public void run() {
			dispIncommingToast(retPbInfo.getFullName(), retPbInfo.getErrorCode());
		}
	};

	private void dispIncommingToast(String fullName, int errorCode) {
		// With the phonebook feature disabled nothing is shown and the repeat timer is not
		// started.
		if (!mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup())) {
			incommingToast = Toast.makeText(this, ResouceValue.incomingMsg(this, fullName, errorCode), Toast.LENGTH_LONG);
			// Setting 1 suppresses the toast on a non-zero error code and setting 2 always
			// suppresses it. The toast is already built, but it is not shown and no timer starts.
			switch (mSharePrefs.getIncommingNameDisp()) {
			case 1:
				// Not disp when errorCode is not 0
				if (errorCode != 0) {
					return;
				}
				break;
			case 2:
				// Not disp any incomming message
				return;
			}
			int pos = Gravity.CENTER;
	    	// 0, 1 and 2 map to top, center and bottom; any other value keeps center.
	    	switch(mSharePrefs.getDispPosition()) {
	    	case 0:
	    		//上
	    		pos = Gravity.TOP;
	    		break;
	    	case 1:
	    		//中央
	    		pos = Gravity.CENTER;
	    		break;
	    	case 2:
	    		//下
	    		pos = Gravity.BOTTOM;
	    		break;
	    	}
	    	// The 20 unit y offset is scaled by density, e.g. 40 px at a scaled density of 2.0.
	    	incommingToast.setGravity(pos, 0, (int)(20 * mSharePrefs.getScaledDensity()));
	    	incommingToast.show();
			showTime=0;
			execToast();
		}
	}

	/**
	 * Posted 3 s after off-hook or idle to clear the toast and timer.
	 */
	final Runnable run_delayedCancelToast = new Runnable() {
		@Override
		public void run() {
			cancelToast(false);
		}
	};

	private void cancelToast(boolean getData) {
		// With getData, a lookup starts when the call has no confirmed name (non-zero error code
		// or empty full name) and its error code is not 404. For example, error code 0 with a
		// non-empty name takes the delayed cancel. With getData false, toast and timer are
		// cancelled at once.
		if (getData
			&& retPbInfo != null
			&& !(retPbInfo != null && retPbInfo.getErrorCode() == 0 && !("".equals(retPbInfo.getFullName())))
			&& retPbInfo.getErrorCode() != 404) {
			GetPhonebookNameThread getPbNameThread = new GetPhonebookNameThread();
			getPbNameThread.start();
		} else {
			if (getData) {
				m_notify_handler.postDelayed(run_delayedCancelToast, 3000);
				return;
			}
			if (incommingToast!= null) {
				incommingToast.cancel();
				incommingToast = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Searches the phonebook and, on 404 with the IP phone feature shown and enabled, the
	 * extension list. The result is posted back and shown only if retPbInfo still refers to the
	 * call this thread was built for.
	 */
	private class GetPhonebookNameThread extends Thread {
		// The call this lookup was started for; read on the main thread at construction.
		private final PhonebookInfo reqInfo = retPbInfo;

		@Override
		public void run() {
			if(!mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup())) {
				CommCoreSubUser pbRetUser = new CommCoreSubUser(HandleService.this);
				// Local result for this lookup; the shared field is updated on the main thread.
				PhonebookInfo retPbInfo;
				String telNo = reqInfo.getPhoneNumber1();
				retPbInfo = pbRetUser.getNameByTelNumber(telNo, "phonebook");
				if (retPbInfo.getErrorCode() == 404
					&& AppCommon.dispIpPhone()
					&& mSharePrefs.getIppbxEnabled()) {
						retPbInfo = pbRetUser.getNameByTelNumber(telNo, "extension");
				}
				// Copies the requested number onto the result, which then replaces retPbInfo.
				retPbInfo.setPhoneNumber1(telNo);
          		Log.i(LOG_TAG, telNo + " Incoming Call :" + retPbInfo.getFullName());
				final PhonebookInfo result = retPbInfo;
				m_notify_handler.post(new Runnable() {
					@Override
					public void run() {
						// A result for an earlier call is dropped.
						if (HandleService.this.retPbInfo == reqInfo) {
							HandleService.this.retPbInfo = result;
							run_procServerReadFinished.run();
						}
					}
				});
				return;
			}
			// Posted with the phonebook disabled; dispIncommingToast then returns early on
			// the same flag.
			m_notify_handler.post(run_procServerReadFinished);
		}
	}

	/**
	 * Cancels any running timer so only one ticks, then ticks at once and every 3300 ms. Each tick
	 * re-shows the toast and adds 3300 to showTime, or cancels toast and timer once the limit is
	 * reached and the phone is not ringing.
	 */
	private void execToast() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick is handled on the main thread, which also clears the toast.
				m_notify_handler.post(new Runnable() {
					@Override
					public void run() {
						//  画面を表示
						if (incommingToast != null) {
							if (showTime >= MAX_SHOW_TIME && mCallState != TelephonyManager.CALL_STATE_RINGING) {
								// false skips the lookup and the 3 s delay; this runs on the main thread.
								cancelToast(false);
							} else {
								showTime = showTime + 3300;
								incommingToast.show();
								Log.v(LOG_TAG, "incommingToast.show(): "+showTime);
							}
						}
					}
				});
			}
		}, 0, 3300);
	}

	/**
	 * Stops all three upload threads, the toast timer and call listening where it was started. One
	 * unregisterReceiver drops notifyReceiver for both actions it was registered for. Any
	 * exception is only printed, so the steps after it are skipped.
	 */
	public void onDestroy() {
		Log.i(LOG_TAG, "HandleService onDestroy.");

		try {
			stopUploadThread(true);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.CTC) {
				telManager.listen(mCloudIncommingListener, PhoneStateListener.LISTEN_NONE);
			}
			unregisterReceiver(notifyReceiver);

			NotificationManager mNMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			mNMgr.cancel(15);

			if (AppCommon.dispIpPhone()) {
					mNMgr.cancel(16);
					mNMgr.cancel(17);
					mNMgr.cancel(18);
					// The SDK unregister and stop run on their own thread, not in onDestroy.
					UnRregisterIPPThread unRIppThread = new UnRregisterIPPThread();
					unRIppThread.start();
			}
			mSendFolderHandler.removeMessages(ID_MSG_SEND);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UnRregisterIPPThread extends Thread {
		@Override
		public void run() {
			// Unregisters and deletes the account only when the SDK is neither NOTREGISTERED nor
			// NOTINITIALIZED. It then stops the SDK and clears the static reference, so getPPSdk
			// returns null afterwards.
			if (mPPSdk != null) {
				if ((mPPSdk.getPhoneState() != PrimusPhoneSdk.PhoneState.NOTREGISTERED)
						&& (mPPSdk.getPhoneState() != PrimusPhoneSdk.PhoneState.NOTINITIALIZED))
				{
					// Do unregister user.
					mPPSdk.ppRegister(PrimusPhoneSdk.REGISTER_FREE);
					mPPSdk.ppAccountDelete();
				}
				mPPSdk.ppStop();
				mPPSdk = null;
			}
		}
	}
}
