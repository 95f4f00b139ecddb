/*
 * Shows stored login, data and proxy server settings in a dialog-style screen, lets the user edit
 * them, and writes them back. onCreate reads the settings record once into settingInfo, and
 * diaplaySettingInfo binds every widget field and fills it. The save handler later reads those
 * same fields, so the display step must run before either button can act. A stored port of 0 is
 * shown as an empty field, and an empty field is saved as 0. Server fields start unfocusable and
 * become editable on touch, while the proxy fields follow the proxy checkbox.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;

import jp.co.fendelia.R;

/**
 * 設定（サーバを設定する)画面
 */
public class SettingServerDialog extends Activity {

	//設定DB情報
	private DTBean.SettingTb settingInfo;

	/**
	 * These widget fields stay null until diaplaySettingInfo binds them, and the save handler
	 * reads every one of them.
	 */
	private EditText etLoginServerIp;
	private EditText etLoginServerPort;
	private EditText etServerIp;
	private EditText etServerPort;
	private CheckBox useProxy;
	private EditText etProxyServerIp;
	private EditText etProxyServerPort;
	private EditText etProxyId;
	private EditText etProxyPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // requestFeature has to come before setContentView or the framework throws, which is why
        // the icon drawable is only set after the layout.
        w.requestFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.setting_server);

        //タイトルアイコンを設定
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.titleicon);

        //ダイアログ外部がタッチされても画面を閉じないようにする
        setFinishOnTouchOutside(false);

        //DB情報を取得
        DataBaseConfig dbConfig = new DataBaseConfig(this);
        // This snapshot is used only to fill the form. Saving builds a fresh SettingTb instead of
        // changing this one.
        settingInfo = dbConfig.getSettingInfo();

        diaplaySettingInfo();

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {

				//保存する設定情報を作成
				DTBean.SettingTb setting = new DTBean.SettingTb();

				//ログインサーバアドレス
				String serverIp = etLoginServerIp.getText().toString();
				setting.setLoginServerIp(serverIp);

				//ログインサーバポート
				String serverPort = etLoginServerPort.getText().toString();
				// An empty port maps to 0, the same value the display side shows as blank. Other
				// text goes through Integer.parseInt, so "8080" is stored as 8080.
				if(!("".equals(serverPort))){
					setting.setLoginServerPort(Integer.parseInt(serverPort));
				}else{
					setting.setLoginServerPort(0);
				}

		        //データ取得サーバアドレス
				serverIp = etServerIp.getText().toString();
				setting.setServerIp(serverIp);

				//データ取得サーバポート
				serverPort = etServerPort.getText().toString();
				if(!("".equals(serverPort))){
					setting.setServerPort(Integer.parseInt(serverPort));
				}else{
					setting.setServerPort(0);
				}

				//プロキシサーバの利用　「1:利用する」「0:利用しない」
				boolean isProxy = useProxy.isChecked();
				// The checkbox is stored as an int flag: 1 when checked, 0 otherwise.
				setting.setUseProxy(isProxy ? 1 : 0);

				//プロキシサーバアドレス
				String proxyServerIp = etProxyServerIp.getText().toString();
				// Proxy values are saved even when the checkbox is off, because the disabled
				// fields still hold their text.
				setting.setProxyServerIp(proxyServerIp);

				//プロキシサーバのポート
				String proxyServerPort = etProxyServerPort.getText().toString();
				if(!("".equals(proxyServerPort))){
					setting.setProxyServerPort(Integer.parseInt(proxyServerPort));
				}else{
					setting.setProxyServerPort(0);
				}

				//プロキシサーバユーザID
				setting.setProxyUId(etProxyId.getText().toString());

				//プロキシサーバパスワード
				setting.setProxyPsw(etProxyPassword.getText().toString());

				//データを更新
				DataBaseConfig dbConfig = new DataBaseConfig(SettingServerDialog.this);
				// finish() runs only after this write returns, so the dialog closes once the new
				// record has been handed to DataBaseConfig.
				dbConfig.updateServer(setting,true);

				//ダイアログを閉じる
				finish();
			}
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without any write, so all edits made in the form are dropped.
				finish();
			}
        });
    }

    /**
     * 設定情報を表示する
     */
    private void diaplaySettingInfo(){

    	//接続設定情報を出力するかの判断
		if(AppCommon.dispServerInfo() == 1){
			//接続設定情報を非表示にする
			TableLayout llConnectInfo = (TableLayout) findViewById(R.id.llConnectInfo);
			// Only the table is hidden. The fields below are still bound and filled, so saving
			// still writes their loaded values.
			llConnectInfo.setVisibility(View.GONE);
		}

		//ログインサーバアドレス
        etLoginServerIp = (EditText) findViewById(R.id.editLoginServerIp);
        // Starting unfocusable keeps this field from taking focus when the screen opens.
        // editTouchListener makes it focusable again on the first touch.
        etLoginServerIp.setFocusable(false);
        // editTouchListener is a field initializer, so it is already set before onCreate runs.
        etLoginServerIp.setOnTouchListener(editTouchListener);
        etLoginServerIp.setText(settingInfo.getLoginServerIp());

		//ログインサーバポート
        etLoginServerPort = (EditText) findViewById(R.id.editLoginServerPort);
        etLoginServerPort.setFocusable(false);
        etLoginServerPort.setOnTouchListener(editTouchListener);
        // A stored 0 means unset and is shown as an empty field, while 443 would be shown as
        // "443".
        if(settingInfo.getLoginServerPort() != 0){
        	String strLoginServerPort = String.valueOf(settingInfo.getLoginServerPort());
        	etLoginServerPort.setText(strLoginServerPort);
        }else{
        	etLoginServerPort.setText("");
        }

        //データ取得サーバアドレス
        etServerIp = (EditText) findViewById(R.id.editServerIp);
        etServerIp.setFocusable(false);
        etServerIp.setOnTouchListener(editTouchListener);
        etServerIp.setText(settingInfo.getServerIp());

        //データ取得サーバポート
        etServerPort = (EditText) findViewById(R.id.editServerPort);
        etServerPort.setFocusable(false);
        etServerPort.setOnTouchListener(editTouchListener);
        if(settingInfo.getServerPort() != 0){
        	String strServerPort = String.valueOf(settingInfo.getServerPort());
        	etServerPort.setText(strServerPort);
        }else{
        	etServerPort.setText("");
        }

        //プロキシサーバの利用　「1:利用する」「0:利用しない」
        useProxy = (CheckBox) findViewById(R.id.useProxy);
        useProxy.setChecked(settingInfo.isUseProxy());
        // This listener uses proxy fields that are bound further down. That works because the
        // listener only reads them when clicked, after this method has finished.
        useProxy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick fires, so unchecked here means the
				// proxy was just turned off. Switching focusable-in-touch-mode along with enabled
				// stops a touch from focusing a disabled field.
				if(!useProxy.isChecked()){
					//プロキシ使用しない
					etProxyServerIp.setEnabled(false);
					etProxyServerIp.setFocusableInTouchMode(false);
					etProxyServerPort.setEnabled(false);
					etProxyServerPort.setFocusableInTouchMode(false);
					etProxyId.setEnabled(false);
					etProxyId.setFocusableInTouchMode(false);
					etProxyPassword.setEnabled(false);
					etProxyPassword.setFocusableInTouchMode(false);
				}else{
					//プロキシを使用する
					etProxyServerIp.setEnabled(true);
					etProxyServerIp.setFocusableInTouchMode(true);
					etProxyServerPort.setEnabled(true);
					etProxyServerPort.setFocusableInTouchMode(true);
					etProxyId.setEnabled(true);
					etProxyId.setFocusableInTouchMode(true);
					etProxyPassword.setEnabled(true);
					etProxyPassword.setFocusableInTouchMode(true);
				}

			}
		});
        //プロキシサーバアドレス
        etProxyServerIp = (EditText) findViewById(R.id.editProxyServerIp);
        etProxyServerIp.setText(settingInfo.getProxyServerIp());

        //プロキシサーバポート
        etProxyServerPort = (EditText) findViewById(R.id.editProxyServerPort);
        if(settingInfo.getProxyServerPort() != 0){
        	String strProxyPort = String.valueOf(settingInfo.getProxyServerPort());
        	etProxyServerPort.setText(strProxyPort);
        }else{
        	etProxyServerPort.setText("");
        }

        //プロキシサーバユーザID
        etProxyId = (EditText) findViewById(R.id.editProxyId);
        etProxyId.setText(settingInfo.getProxyUId());

        //プロキシサーバパスワード
        etProxyPassword = (EditText) findViewById(R.id.editProxyPass);
        etProxyPassword.setText(settingInfo.getProxyPsw());

        // Applies the same disabling as the checkbox listener when the stored flag is off. When it
        // is on, the fields keep the state the layout gives them.
        if(!useProxy.isChecked()){
        	//プロキシ使用しない
			etProxyServerIp.setEnabled(false);
			etProxyServerIp.setFocusableInTouchMode(false);
			etProxyServerPort.setEnabled(false);
			etProxyServerPort.setFocusableInTouchMode(false);
			etProxyId.setEnabled(false);
			etProxyId.setFocusableInTouchMode(false);
			etProxyPassword.setEnabled(false);
			etProxyPassword.setFocusableInTouchMode(false);
		}
    }

    @Override
    public void onDestroy() {
        // Only calls the superclass, since this screen holds nothing that needs releasing.
        super.onDestroy();
    }

    /**
     * Editのタッチリスナー
     */
  	private OnTouchListener editTouchListener = new OnTouchListener() {
  		@Override
  		public boolean onTouch(View etView, MotionEvent event) {

  			// The first press makes the field focusable again. Returning false leaves the event
  			// unconsumed, so the EditText's own touch handling still runs and takes focus.
  			if (event.getAction() == MotionEvent.ACTION_DOWN) {
  				etView.setFocusable(true);
  				etView.setFocusableInTouchMode(true);
  			}
        return false;
  		}
  	};
}
