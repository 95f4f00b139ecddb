/*
 * Shows the splash layout and, if another app passed in a file, copies it into local storage
 * first. After 500 ms it opens LoginView with the login mode and that file path, then finishes
 * itself.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;

/**
 * スプラッシュアクティビティクラス。
 */ 
public class SplashActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar has to be removed before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResouceValue.splashView());

		//--- 他アプリからの呼び出し 
		final CommPreferences sharePrefs = new CommPreferences(getApplicationContext());
		final String otherDataPath = LoginOtherAppLink.getPathByUri(getIntent(), getContentResolver(), sharePrefs.fromOtherAppLink()); 
		// An empty path means the app was not started by another app. Otherwise the copy runs
		// synchronously in onCreate, before the delayed start is scheduled.
		if (!"".equals(otherDataPath)){
			AppBean appBean = ((AppBean)getApplication());  // アプリケーションクラスを取得
			LoginOtherAppLink.getCopyFileByOtherApp(getApplicationContext(), otherDataPath, appBean);  // ローカルパスにファイルをコピーしてデータ取得 
		}

		//--- ログイン画面起動の制御
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashActivity.this, LoginView.class);
				// These flags clear any LoginView already in the task, so only the new one is
				// shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  // 起動しているログイン画面を削除して、起動
				intent.putExtra("MODE", sharePrefs.loginMode());  // ログイン方式をセット
				intent.putExtra("OTHER_APP_DATA", otherDataPath);  // 他アプリからの連携起動かどうかを設定
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();   // スプラッシュはfinishする
			}
		}, 500);
	}
}
