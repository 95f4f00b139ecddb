/*
 * Shows the information text saved in CommPreferences in a link-detecting text view under a custom
 * action bar, and cancels a status-bar notification on open. The title shows the notice date when
 * one is known. The Back key closes the screen through ActivityManager, while other keys get the
 * default handling.
 */
package asia.proxure.keepdata;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Utility;

import jp.co.fendelia.R;

public class CloudMessageActivity extends BaseActivity{

	// コンストラクタ
	public CloudMessageActivity() {
	}

	/*--------------------------------------------------------------------------------
	 * 【サブルーチン】 onCreate
	 * 						アクティビティ生成時
	--------------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// カスタムタイトルの表示。
		Window wind = getWindow();  

		// The custom-title feature has to be requested before setContentView, or the window
		// rejects the request.
		wind.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		TextView tvMessage = new TextView(this);
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// message into tappable links.
		tvMessage.setAutoLinkMask(Linkify.ALL);
		tvMessage.setTextColor(Color.BLACK);
		tvMessage.setPadding(8, 8, 8, 8);
		setContentView(tvMessage);

		//アクションバーの設定
		MyActionBar actionbar = new MyActionBar(wind);
		actionbar.dispActionBar(R.string.top_cloudmssage, false);

		// 通知内容
		CommPreferences pref = new CommPreferences(this);
		// When the formatted date comes back empty, the title set by dispActionBar stays in place.
		String informationDate = Utility.convDate(pref.getInformationDate(), "yyyy-MM-dd HH:mm");
		if (!"".equals(informationDate)) {
			actionbar.setTitle(getString(R.string.notification_title, informationDate));
		}
		// An empty stored message shows the fixed no-notification text instead.
		if("".equals(pref.getInformation()))
		{
			tvMessage.setText(R.string.login_notify_none);		
		}
		else
		{
			tvMessage.setText(pref.getInformation());		
		}
		
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 15.
        notificationManager.cancel(15);
	}

	/*--------------------------------------------------------------------------------
	 * 【イベント】 onKeyDown
	 * 						ハードキーイベント処理
	--------------------------------------------------------------------------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		if( keyCode == KeyEvent.KEYCODE_BACK){
			// Back finishes the screen through ActivityManager and returns false, which reports
			// the key as not handled here.
			ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
			rtn = false;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}	
}
