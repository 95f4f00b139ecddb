/*
 * Polls once per second on a Handler whether this app, or an external app it has launched, is on
 * top of the running-task list. When the app newly comes to the foreground, it registers or
 * deletes the push token on a background thread, depending on sign-in status. startAppStatusCheck
 * creates the single instance and posts the first message, and handleMessage re-posts itself every
 * time. isNeedCheck makes the token step run once per foreground period. The app's own
 * ActivityManager statics (packageNameOther, isEnterNewApp) are shared with other code.
 */
package asia.proxure.keepdata.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.shareserver.CommCoreSubUser;

import java.util.List;

public class AppStatusCheck {

	/**
	 * Id of the only message this handler posts to itself.
	 */
	private static final int ID_MSG_AppStatusCheck = 33;
	private Context mContext = null;
	/**
	 * Single shared instance, so only one polling loop ever runs.
	 */
	private static AppStatusCheck aCheck = null;
	private android.app.ActivityManager activityManager;
	private String packageName;
	private boolean isNeedCheck = false;

	private AppStatusCheck(Context context) {
		mContext = context;
		activityManager = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = mContext.getPackageName();
	}

	private void observerForeground() {
		checkForegroundHandler.sendEmptyMessage(ID_MSG_AppStatusCheck);
	}

	/**
	 * Only the topmost of up to 20 tasks is examined. A null or empty list counts as background.
	 */
	private boolean isAppOnForeground() {
		boolean retValue = false;
		List<android.app.ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(20);
		if (appProcesses == null || appProcesses.size() == 0) {
			return false;
		}
		android.app.ActivityManager.RunningTaskInfo taskInfo = appProcesses.get(0);
		if (taskInfo.topActivity.getPackageName().equals(packageName)) {
			// Returning to this app forgets the external package, so that package no longer counts
			// as foreground on later ticks.
			ActivityManager.setPackageNameOther(null);
			retValue = true;
		} else {
			if (ActivityManager.getPackageNameOther() != null) {
				if (taskInfo.topActivity.getPackageName().equals(ActivityManager.getPackageNameOther())) {
					retValue = true;
				}
			}
		}
		return retValue;
	}

	private Handler checkForegroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("OfflineSync", "foregroundがとうかを監視する");
			// Clears any queued poll so that the re-post at the end leaves exactly one pending.
			checkForegroundHandler.removeMessages(ID_MSG_AppStatusCheck);
			if (isAppOnForeground()) {
				if (!isNeedCheck) {
					isNeedCheck = true;
					final CommPreferences sharePrefs = new CommPreferences(mContext);
					final CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
					// Registration runs only with a non-null token and notifications enabled;
					// deletion runs whenever the user is signed out. Both are network calls, so
					// each runs on its own thread.
					if (sharePrefs.signinStatus()) {
						if (sharePrefs.getUserToken() != null && sharePrefs.isFuncNotification()) {
							Thread t = new Thread() {
								public void run() {
									netSubUser.registToken(sharePrefs.getUserToken());
								}
							};
							t.start();
						}
					} else {
						Thread t = new Thread() {
							public void run() {
								netSubUser.deleteToken(false);
							}
						};
						t.start();
					}
				}
			} else {
				// isEnterNewApp is set elsewhere when another app is launched. The top task's
				// package is remembered, and the flag is cleared only once that package is not
				// "android", so later ticks retry until then.
				if (ActivityManager.isEnterNewApp) {
					List<android.app.ActivityManager.RunningTaskInfo> appProcesses = activityManager
							.getRunningTasks(1000);
					if (appProcesses != null && appProcesses.size() > 0) {
						android.app.ActivityManager.RunningTaskInfo taskInfo = appProcesses.get(0);
						ActivityManager.setPackageNameOther(taskInfo.topActivity.getPackageName());
					}
					if (ActivityManager.getPackageNameOther() != null
							&& !ActivityManager.getPackageNameOther().equals("android")) {
						ActivityManager.isEnterNewApp = false;
					}
				} else {
					// Real background, so the next return to the foreground repeats the token
					// step.
					isNeedCheck = false;
				}
			}
			checkForegroundHandler.sendEmptyMessageDelayed(ID_MSG_AppStatusCheck, 1000);
		}
	};

	/**
	 * Later calls are ignored, including their context.
	 */
	public static void startAppStatusCheck(Context context) {
		if (aCheck == null) {
			aCheck = new AppStatusCheck(context);
			aCheck.observerForeground();
		}
	}
}
