/*
 * Shows the personal-information consent screen as a dialog-sized activity with a left title icon.
 * Accepting stores the current app version code through CommPreferences and returns RESULT_OK;
 * declining returns RESULT_CANCELED. The result comes from these buttons or the back key, because
 * touching outside the window does not close it.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.Utility;

import jp.co.fendelia.R;

/**
 * 初回起動時・バージョン変更時の個人情報取扱い確認画面。
 * 同意するとバージョンコードを保存して RESULT_OK、同意しない・戻るは RESULT_CANCELED(LoginView がアプリを終了する)。
 * ログイン前に表示するため BaseActivity は継承しない。
 */
public class UserConfirmDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// Window features must be requested before setContentView, otherwise Android throws.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_message_confirm);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.titleicon);
		setFinishOnTouchOutside(false);
		setTitle(R.string.app_name);
		Point vPoint = Utility.getDisplaySize(this);
		// Width is 80% of the shorter screen side; for example, 1080x1920 gives 864 pixels. Height
		// wraps the content.
		getWindow().setLayout((int) (Math.min(vPoint.x, vPoint.y) * 0.8), LayoutParams.WRAP_CONTENT);

		((TextView) findViewById(R.id.tv_confirm_message)).setText(R.string.review_personal_confidential_info);

		Button btnAccept = (Button) findViewById(R.id.btnAccept);
		btnAccept.setText(R.string.agree_personal_confidential_info);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 同意したバージョンを保存し、次回から表示しない
				CommPreferences sharePrefs = new CommPreferences(getApplicationContext());
				// The stored version code is what lets the caller decide whether to show this
				// screen again.
				sharePrefs.setAppVersionCode(new PrivateUtility(UserConfirmDialog.this).getAppVersionCode());
				setResult(RESULT_OK);
				finish();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.disagree_personal_confidential_info);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
