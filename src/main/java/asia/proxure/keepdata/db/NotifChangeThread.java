/*
 * Saves a notification setting to preferences, then uses a low-priority background thread to
 * delete or register the user's token with the server, depending on that setting. startThread
 * stores the value before starting the thread, so run always sees the value from the call that
 * launched it. Each call to startThread starts a new thread.
 */
package asia.proxure.keepdata.db;

import android.content.Context;

import asia.proxure.keepdata.CommPreferences;

import jp.co.ixberix.shareserver.CommCoreSubUser;

public class NotifChangeThread implements Runnable {
	/**
	 * Holds the most recently started worker. It is volatile so every thread reads the newest
	 * reference.
	 */
	private volatile Thread runner;
	private Context m_context = null;
	private CommPreferences sharePrefs = null;
	private String headerValue = "";
	
	public NotifChangeThread(Context context){
		this.m_context = context;
		this.sharePrefs = new CommPreferences(this.m_context);
	}

	/**
	 * スレッドの開始
	 * 
	 * @param _value 通知設定値
	 */
	public synchronized void startThread(String _value) {
		headerValue = _value;
		sharePrefs.setFuncNotification(headerValue);

		// 新規スレッドのインスタンスを作成
		runner = new Thread(this);
    	runner.setPriority(Thread.MIN_PRIORITY); // 優先順位変更
		runner.start();
	}

	@Override
	public void run() {
		String userToken = sharePrefs.getUserToken();
		
		try {
			CommCoreSubUser netSubUser = new CommCoreSubUser(this.m_context);
			
			// Only the exact string "0" deletes the token. Null or any other value registers the
			// token read at the top of run.
			if("0".equals(headerValue)){	// 設定値が「0」の場合、トークンを削除
				netSubUser.deleteToken(false);
				
			} else{							// それ以外の場合、トークンを登録
				netSubUser.registToken(userToken);
			}
			
		} catch (Exception e) {
			// Failures are only printed, so the caller never learns whether the server call
			// succeeded.
			e.printStackTrace();
		}
		
	}

}
