/*
 * Base for the app's activities that ties each lifecycle step to ActivityManager and to the login
 * state. onCreate registers the activity under its simple class name. onResume either sends the
 * user back to LoginView when the in-memory user id is empty, or marks the activity as current and
 * makes sure the background services run. onPause clears the current mark. Subclasses must call
 * through to these overrides to keep ActivityManager's registry and currentActivity in step.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;

public class BaseActivity extends Activity {
	
	/**
	 * ログ用TAG定数
	 */
	private static final String LOG_TAG = ".class"; 
	
    /**
     * 管理クラスに登録させる
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String mClassName = getClass().getSimpleName();
		Log.i(mClassName + LOG_TAG, "------------onCreate");		
		// A push-message dialog first clears earlier message screens from ActivityManager before
		// registering itself.
		if("PushMsessageConfrimDialog".equals(mClassName)){			//msgから処理する場合
			ActivityManager.clearPreMsgActivty();
		}
    	ActivityManager.addActivty(mClassName, this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		final String mClassName = this.getClass().getSimpleName();
		Log.i(mClassName + LOG_TAG, "------------onStart");		
		
	}
	
	/**
     * Activityが前面に表示される時の処理
     */
	@Override
	protected void onResume() {
		super.onResume();
		final String mClassName = getClass().getSimpleName();
		// An empty user id means the logged-in state was lost; CreateDeviceIdDialog is exempt so
		// it can run without one.
		if("".equals(AppCommon.getUserId())&&(!"CreateDeviceIdDialog".equals(mClassName))){
			Log.e(mClassName + LOG_TAG, "メモリデータはOSでクリアされた" );			
			// ログインページへ遷移 
			Intent intent = new Intent(this, LoginView.class);
			intent.putExtra("MODE", new CommPreferences(this).loginMode());
			// LoginView gets the login mode from preferences and the CLEAR_TOP and NEW_TASK flags,
			// and clearing ActivityManager drops the screens registered before.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			ActivityManager.clearActivty();
		}else{												//既にログインしている場合
			Log.i(mClassName + LOG_TAG, "------------onResume");
			// 異常処理時のAlertの為の管理クラスに現在のActivityを登録 
			ActivityManager.currentActivity = this;
			// サービスの起動処理
			PrivateUtility utility = new PrivateUtility(this);
			String handleService ="asia.proxure.keepdata.HandleService";
			// The strings are the fully qualified names of HandleService and OfflineService in
			// this package. Each service is started only if isServiceStarted does not find it, and
			// OfflineService only when AppCommon.OFFLINE is set.
			if(!utility.isServiceStarted(handleService)){
				Intent serviceIntent = new Intent(this, HandleService.class);
				startService(serviceIntent);
			}
			handleService = "asia.proxure.keepdata.OfflineService";
			if(AppCommon.OFFLINE){
				if(!utility.isServiceStarted(handleService)){
					Intent serviceIntent = new Intent(this, OfflineService.class);
					startService(serviceIntent);
				}
			}

		}
		
	}
	
	/**
     * Activityを停止させる時の処理
     */
	@Override
	protected void onPause() {
		super.onPause();
		final String mClassName = this.getClass().getSimpleName();
		Log.i(mClassName + LOG_TAG, "------------onPause");		
		// 異常処理時のAlertの為の管理クラスに現在のActivityを登録の解除 
		ActivityManager.currentActivity = null;
	}
	
	/**
     * Activityが非表示になった時の処理
     */
	@Override
	protected void onStop() {
		super.onStop();
		
		final String mClassName = this.getClass().getSimpleName();
		Log.i(mClassName + LOG_TAG, "------------onStop");		
		// 外部遷移状態をチェックアウト
		LoginOtherAppLink.setComponentEnabled(getApplicationContext(), true);
	}
	
	/**
     * Activityが破壊される時の処理
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		final String mClassName = this.getClass().getSimpleName();
		Log.i(mClassName + LOG_TAG, "------------onDestroy");
	}
	
	/**
     * 端末画面サイズの取得
     */
	protected Point getDisplaySize() {
		// Returns the default display's width and height from Display.getWidth and getHeight, in
		// pixels.
		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		Point point = new Point();
		point.set(display.getWidth(),  display.getHeight());
		return point;
	}

}
