/*
 * Reacts to boot, shutdown, storage-low/ok, a cloud-notification action, an IP-phone incoming
 * action and connectivity changes, checking each action in turn inside one catch that only prints
 * exceptions. Static helpers build call, cloud-message and voicemail notifications and all post
 * through showCommonNotification, which registers a channel on API 26 and above. The last
 * connectivity state and one listener are static, so they outlive a single receiver instance and
 * only changes between broadcasts reach the listener.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.phone.PbIncomingActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.PhonebookInfo;

import jp.co.fendelia.R;

/**
 * 通知・電源の On/Off 時のブロードキャストを受け取るクラス
 * 
 * 
 */
@SuppressLint("InlinedApi")
public class HandleBootReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "HandleBootReceiver.class";

	/**
	 * Fixed ids, so posting again with the same id replaces the earlier notification and cancel
	 * can remove it.
	 */
	public static final int ID_MSG_NOTIFY = 15;
	public static final int ID_MSG_INCOMMING = 16;
	public static final int ID_MSG_CALLING = 17;
	public static final int ID_MSG_VOICE_MAIL_NOTIFY = 18;
	public static final String ACTION_CLOUD_NOTIFICATION = "android.intent.action.CLOUD_NOTIFICATION";
	public static final String ACTION_KEEPDATA_IP_PHONE = "android.intent.action.KEEPDATA_IP_PHONE";
	public static final String ACTION_NETWORK_CHANGED = ConnectivityManager.CONNECTIVITY_ACTION;

	/**
	 * Defaults to false, so with a listener set the first connected broadcast fires onConnect.
	 */
	private static boolean sBeforeNetworkContext = false;
	/**
	 * Only one listener is kept; setting a new one replaces the old one.
	 */
	private static NetworkStateListener mNetworkStateListener;

	/**
	 * ネットワーク状態が変化を検知した際にコールするリスナーをセットします。
	 * 
	 * @param listener
	 *            ネットワーク状態変化イベントを処理するリスナー
	 */
	public static void setNetworkStateReceiver(NetworkStateListener listener) {
		mNetworkStateListener = listener;
	}

	/**
	 * 前回のネットワーク接続状態を設定します。
	 * 
	 * @param pValue
	 *            前回の接続状態
	 */
	public static void setBeforeNetworkContext(boolean pValue) {
		// Lets a caller seed the state so a broadcast matching the current state fires nothing.
		sBeforeNetworkContext = pValue;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			try {
				if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
					// ログイン状態の参照
					CommPreferences sharePrefs = new CommPreferences(context);

					// Login mode 0 starts the background service after boot.
					if (sharePrefs.loginMode() == 0) {
						// ログイン済みなので、スリープ状態で自動起動
						Intent intents = new Intent(context, HandleService.class);
						context.startService(intents);
					}

					// キャッシュファイル削除
					PrivateUtility pUtility = new PrivateUtility(context);
					// Boot and shutdown both clear cached files and the temp folder on external
					// storage.
					pUtility.deleteCacheFiles();

					// SDカードファイル削除
					Utility.deleteDirOrFiles(Utility.getSDCardPath() + "FendeLia" + "/temp");
					Log.i(LOG_TAG, "HandleService Start by power on.");
				}

				if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
					Intent intents = new Intent(context, HandleService.class);
					context.stopService(intents);
					// キャッシュファイル削除
					PrivateUtility pUtility = new PrivateUtility(context);
					pUtility.deleteCacheFiles();

					// SDカードファイル削除
					Utility.deleteDirOrFiles(Utility.getSDCardPath() + "FendeLia" + "/temp");
					Log.i(LOG_TAG, "HandleService Stop by power off.");
					// オフライン時に実行中のサービスを終了させる
					if (AppCommon.OFFLINE && pUtility.isServiceStarted("asia.proxure.keepdata.OfflineService")) {
						Intent offlineintent = new Intent(context, OfflineService.class);
						context.stopService(offlineintent);
					}
				}

				if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
					CommPreferences sharePrefs = new CommPreferences(context);
					// Kept in preferences so other code can read the storage state later.
					sharePrefs.setDeviceStorageLow(true);
				}

				if (intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
					CommPreferences sharePrefs = new CommPreferences(context);
					sharePrefs.setDeviceStorageLow(false);
				}

				if (intent.getAction().equals(ACTION_CLOUD_NOTIFICATION)) {
					showNotification(context);
				}

				if (intent.getAction().equals(ACTION_KEEPDATA_IP_PHONE)) {
					Intent new_intent = new Intent(context, PbIncomingActivity.class);
					// Needed because the activity is started from a receiver context, not from an
					// activity.
					new_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PhonebookInfo currPbInfo = new PhonebookInfo();

					// The CALLERID extra becomes the phone number shown and logged.
					currPbInfo.setPhoneNumber1(intent.getStringExtra("CALLERID"));
					new_intent.putExtra("PB_DATA", currPbInfo);
					new_intent.putExtra("CALL_KIND", "INCOMMING");

					context.startActivity(new_intent);

					CommPreferences sharePrefs = new CommPreferences(context);
					// The call log entry is written after the activity starts, and only if the
					// call-log function is enabled.
					if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())) {
						DataBaseConfig dbConfig = new DataBaseConfig(context);
						dbConfig.addCallLog(currPbInfo.getPhoneNumber1(), "", "CALLIN_EXT");
					}
				}

				// ネットワークスステータス変化
				if (intent.getAction().equals(ACTION_NETWORK_CHANGED)) {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();

					boolean connected = false;
					// No active network counts as disconnected.
					if (ni != null && ni.isConnected()) {
						connected = true;
					}

					// ネットワーク状態変化処理を設定されて、前回と今回の状態が違うならば
					if (mNetworkStateListener != null && sBeforeNetworkContext != connected) {
						sBeforeNetworkContext = connected;
						if (connected) {
							mNetworkStateListener.onConnect();
						} else {
							mNetworkStateListener.onDisConnect();
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void showCallNotification(Context context, PhonebookInfo currPbInfo, int notifyId, String title, int iconId) {

		Intent intent = new Intent(context, PbIncomingActivity.class);
		intent.putExtra("PB_DATA", currPbInfo);
		intent.putExtra("CURR_NOTIFY_ID", notifyId);
		intent.putExtra("CALL_KIND", "INCOMMING");
		// Using notifyId as the request code keeps PendingIntents for different ids apart;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder nBuilder = new Notification.Builder(context);
		nBuilder.setSmallIcon(iconId);
		nBuilder.setContentTitle(title);
		nBuilder.setContentText(currPbInfo.getNameSei());
		nBuilder.setContentIntent(pIntent);

		// The title also serves as the channel name and id.
		showCommonNotification(context, nBuilder, notifyId, title);
	}

	/**
	 * 通知画面を表示する
	 * 
	 * @param context
	 *            コンテクストクラスのインスタンス
	 */
	public static void showNotification(Context context) {
		CommPreferences sharePrefs = new CommPreferences(context);

		// 画面の表示
		try {
			// 通知
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// An empty stored message cancels the notification instead of posting one.
			if ("".equals(sharePrefs.getInformation())) {
				nm.cancel(ID_MSG_NOTIFY);
			} else {
				Intent intent = new Intent(context, CloudMessageActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
				// Any exception here, such as from parsing the date, is caught below and no
				// notification is posted.
				long when = Utility.stringToDate(sharePrefs.getInformationDate(), "E, dd MMM yyyy HH:mm:ss zzz").getTime();

				Notification.Builder nBuilder = new Notification.Builder(context);
				nBuilder.setSmallIcon(ResouceValue.iconNotifyicon());
				nBuilder.setAutoCancel(true);
				nBuilder.setContentTitle(ResouceValue.notifyTicker(context));
				nBuilder.setContentText(sharePrefs.getInformation());
				nBuilder.setContentIntent(pIntent);
				nBuilder.setWhen(when);

				showCommonNotification(context, nBuilder, ID_MSG_NOTIFY, ResouceValue.notifyTicker(context));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void showVoiceMailNotification(Context context, String newMsg) {
		CommPreferences sharePrefs = new CommPreferences(context);
		Intent intent = new Intent(context, PbIncomingActivity.class);

		PhonebookInfo currPbInfo = new PhonebookInfo();
		currPbInfo.setNameSei(context.getString(R.string.voicemail));
		currPbInfo.setPhoneNumber1(sharePrefs.getIppbxVoiceMailNumber());

		intent.putExtra("PB_DATA", currPbInfo);
		intent.putExtra("CURR_NOTIFY_ID", ID_MSG_VOICE_MAIL_NOTIFY);
		intent.putExtra("CALL_KIND", "VOICEMAIL");

		// 通知IDは固定なので表示するためにキャンセル
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(ID_MSG_VOICE_MAIL_NOTIFY);

		// 件数が０の場合は、次回に既読となった場合に新着0通知でなく消す
		if (!"0".equals(newMsg)) {
			PendingIntent pIntent = PendingIntent.getActivity(context, ID_MSG_VOICE_MAIL_NOTIFY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder nBuilder = new Notification.Builder(context);
			nBuilder.setSmallIcon(ResouceValue.iconNotifyicon());
			nBuilder.setContentTitle(context.getString(R.string.voicemail));
			nBuilder.setContentText(context.getString(R.string.notification_voicemail_new_messages, newMsg));
			nBuilder.setContentIntent(pIntent);

			showCommonNotification(context, nBuilder, ID_MSG_VOICE_MAIL_NOTIFY, context.getString(R.string.voicemail));
		}
	}

	public static void showCommonNotification(Context context, Notification.Builder notifyBuilder, int notifId, String channelName) {
		// API レベル26以上の場合は通知のチャンネルIDを設定
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel id equals the name, so each distinct title gets its own channel;
			// registering an existing id again does not reset its importance.
			String channelId = channelName;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// チャンネルを生成
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// ロック画面の公開範囲を指定
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			// 通知時の振動のON/OFF
			channel.enableVibration(true);
			// 通知時のライトのON/OFF
			channel.enableLights(true);
			// バッジを表示しない
			channel.setShowBadge(false);
			// チャンネルを登録するためにNotificationManagerのインスタンスを生成
			NotificationManager nm = context.getSystemService(NotificationManager.class);
			// NotificationManagerにチャンネルを登録
			nm.createNotificationChannel(channel);

			// On API 26 and above a notification without a channel id is not shown.
			notifyBuilder.setChannelId(channelId);
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id already in use replaces that notification.
		nm.notify(notifId, notifyBuilder.build());
	}

	/**
	 * ネットワーク状態変化処理をするインターフェイス
	 */
	public interface NetworkStateListener {

		/**
		 * コネクションが発生した時にコールされます
		 */
		public void onConnect();

		/**
		 * コネクションが切断された時にコールされます
		 */
		public void onDisConnect();
	}

}
