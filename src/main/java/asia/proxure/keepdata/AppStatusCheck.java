/*
 * Polls once per second, on a Handler, whether this app's task is on top of the running-task list.
 * When it finds the app newly in the foreground, it registers the stored notification token if
 * signed in, or deletes the token if not, each on a new thread. startAppStatusCheck creates one
 * shared instance on its first call and starts the loop; the loop reschedules itself on every tick
 * and never stops. The isNeedCheck field and static values on the same-package ActivityManager
 * class carry state between ticks.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.co.ixberix.shareserver.CommCoreSubUser;

/**
 * アプリ内のActivityが動いているかのチェッククラス
 */
public class AppStatusCheck {

	private android.app.ActivityManager activityManager = null;
	private Context mContext = null;
	private String packageName;
	private boolean isNeedCheck = false;
	/**
	 * Set once by startAppStatusCheck and kept for the life of the process, together with the
	 * context it was given.
	 */
	private static AppStatusCheck aCheck = null;
	private static final int ID_MSG_AppStatusCheck = 0x21;

	private AppStatusCheck(Context context) {
		mContext = context;
		activityManager = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = mContext.getPackageName();	
	}

	/**
	 * アプリ監視開始
	 */
	private void observerForeground() {
		checkForegroundHandler.sendEmptyMessage(ID_MSG_AppStatusCheck);
	}

	// アプリ状態のチェック監視
	private Handler checkForegroundHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("OfflineSync", "foregroundがとうかを監視する");

			// Clears any queued check before rescheduling below, so only one pending tick exists
			// at a time.
			checkForegroundHandler.removeMessages(ID_MSG_AppStatusCheck);

			if (isAppOnForeground()){
				// バックグランド → フォアグランドへの切り替え時のみ処理する
				if (!isNeedCheck) {
					isNeedCheck = true;
					// 通知トークンの登録・削除
					final CommPreferences sharePrefs = new CommPreferences(mContext);
					final CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
					// The token calls run on fresh threads so the network work does not block the
					// Handler's thread.
					if(sharePrefs.signinStatus()) {
						// ログイン中のフォアグラウンド化
						if(sharePrefs.getUserToken() != null && sharePrefs.isFuncNotification()) {
							// ログイン中でトークンが存在する場合
							Thread t = new Thread() {
								public void run() {
									netSubUser.registToken(sharePrefs.getUserToken());						
								}
							};
							t.start();
						}
					} else {
						// 非ログイン中でのフォアグラウンド化
						Thread t = new Thread() {
							public void run() {
								netSubUser.deleteToken(false);						
							}
						};
						t.start();
					}
				}
			}else{
				// While isEnterNewApp is set, the top task's package is recorded as the other app
				// and isNeedCheck is left unchanged, so returning from it does not repeat the
				// token work; the flag clears once that package is not "android".
				if (ActivityManager.isEnterNewApp) {
					List<android.app.ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1000);
					if (tasks != null && tasks.size() > 0) {
						android.app.ActivityManager.RunningTaskInfo task0 = tasks.get(0); // 最前面のActivity情報
						ActivityManager.setPackageNameOther(task0.topActivity.getPackageName());
					}
					
					if (ActivityManager.getPackageNameOther() != null) {
						if (!ActivityManager.getPackageNameOther().equals("android")) {
							ActivityManager.isEnterNewApp = false;
						}
					}
				} else {
					isNeedCheck = false;
				}
			}

			// Schedules the next tick 1000 ms later, keeping the loop alive.
			checkForegroundHandler.sendEmptyMessageDelayed(ID_MSG_AppStatusCheck, 1000);
		};
	};

	/**
	 * アプリケーションがフォアグランド化しているかのチェック
	 * 
	 * @return
	 */
	private boolean isAppOnForeground() {
		// 最前面のタスクが自アプリまたは起動中の他アプリかを判定する
		boolean isAppForegroud = false;
		
		// Only the top task counts; it is foreground if it is this package, which also clears the
		// recorded other package, or if it matches the recorded other package.
		List<android.app.ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(20);
		if (tasks != null && tasks.size() > 0) {
			android.app.ActivityManager.RunningTaskInfo task0 = tasks.get(0); // 最前面のActivity情報
			if (task0.topActivity.getPackageName().equals(packageName)) {
				ActivityManager.setPackageNameOther(null);
				isAppForegroud = true;
			} else if (ActivityManager.getPackageNameOther() != null && task0.topActivity.getPackageName().equals(ActivityManager.getPackageNameOther())) {
				isAppForegroud = true;
			}
		}
		return isAppForegroud;
	}
	
	/**
	 * アプリ監視開始
	 * 
	 * @param context
	 */
	public static void startAppStatusCheck(Context context) {
		// Later calls are ignored, including the context they pass.
		if (aCheck == null) {
			aCheck = new AppStatusCheck(context);
			aCheck.observerForeground();
		}
	}
}
