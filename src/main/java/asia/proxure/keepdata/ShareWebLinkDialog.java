/*
 * Collects a validity period in days and a download limit for a shared link, checks both against
 * maximums read from CommPreferences, and, if the network is up, shows a progress dialog and
 * starts ServerWebShareThread to ask the server for the link. The worker thread stores the
 * server's CommWebShareStatus in netResult and posts run_procServerWebShareThreadFinished to
 * m_notify_handler, so the result is handled on the main thread. On success that runnable builds
 * the download URL and opens ShareWebLinkResultDialog; on error it shows a toast. In both cases
 * this activity then finishes. The click handler writes validay, downLimit and hasPass before the
 * thread starts, and the thread and the runnable read them afterwards.
 */
package asia.proxure.keepdata;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommWebShareStatus;

import jp.co.fendelia.R;

/**
 * リンク共有プロパティ設定ダイアログクラス。
 */ 
public class ShareWebLinkDialog extends BaseActivity {
	/**
	 * The literal is replaced in onCreate by the runtime simple class name, which is the key every
	 * close path passes to ActivityManager.finishActivty.
	 */
	private String mClassName = "ShareWebLinkDialog";
	private CommPreferences sharePrefs = null;

	/**
	 * Filled from the FILES_KEY extra; it stays empty when the Intent has no extras, and becomes
	 * null if the extras lack that key.
	 */
	private String mFilesKey = "";    // ファイルのリソースキー
	/**
	 * Never assigned here, so shareUrl always receives the empty string for the folder key.
	 */
	private String mFoldersKey = "";  // フォルダのリソースキー
	/**
	 * Set to "1" when cbLinkPass is checked and "0" otherwise; because onCreate forces the box
	 * checked and hidden, it stays "1".
	 */
	private String hasPass = "1";     // パスワードの有無
	private String validay = "1";     // 有効日数入力値
	/**
	 * Holds the placeholder "-1" until a click with a valid day count overwrites it with the
	 * trimmed text of the limit field.
	 */
	private String downLimit = "-1";  // ダウンロード上限値
	private CommCoreSubUser netSubUser;     // サブユーザサーバアクセスクラス
	private ProgressDialog m_dlgProg = null;// プログレスバー
	/**
	 * Written by the worker thread and read only by the runnable that the thread posts after the
	 * call returns.
	 */
	private CommWebShareStatus netResult = null;             // ネットワークのステータス情報を受け取る

	@Override
	/** リンク共有ダイアログ表示 */ 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// requestFeature must run before setContentView, or Android refuses the feature; the icon
		// drawable can only be set after the content view exists.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.webshare);
        
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.titleicon);
        // Keeps the dialog-styled activity open when the user touches outside it, so the share can
        // only end through the buttons or the back key.
        this.setFinishOnTouchOutside(false);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			this.mFilesKey = extras.getString("FILES_KEY");       // リソースキー
		}
        mClassName = this.getClass().getSimpleName();
        sharePrefs = new CommPreferences(getApplicationContext());

        //--- 有効性詳細
        TextView txtDayDetail = (TextView)findViewById(R.id.txtDayDetail);
        String sTmp = getString(R.string.weblink_time_detail, sharePrefs.webDlMaxDay());
        txtDayDetail.setText(sTmp);

        //--- ダウンロード上限回数
        TextView txtCountDetail = (TextView)findViewById(R.id.txtCountDetail);
        String sTmp2 = getString(R.string.weblink_limit_detail, sharePrefs.webDlMaxCount());
        txtCountDetail.setText(sTmp2);
        
        //--- 入力項目
        final EditText etTime = (EditText)findViewById(R.id.etTime);
        // The input fields start from the preference defaults, while the detail texts above show
        // the preference maximums.
        etTime.setText(Integer.toString(sharePrefs.webDlInitDay()));
        final EditText etLimit = (EditText)findViewById(R.id.etLimit);
        etLimit.setText(Integer.toString(sharePrefs.webDlInitCount()));
        final CheckBox cbLinkPass = (CheckBox)findViewById(R.id.cbLinkPass);
        cbLinkPass.setChecked(true);
        // Forcing the box checked and hiding it means the user cannot turn the password off.
        cbLinkPass.setVisibility(View.GONE);  // パスワードは必ず生成・表示する

		//--- 共有ボタン押下
        Button btnDoShareLink = (Button)findViewById(R.id.btnDoShareLink);
        btnDoShareLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	TextView inputErrmsg = (TextView)findViewById(R.id.inputErrmsg);
            	inputErrmsg.setTextColor(Color.RED);

            	// 入力チェック
        		validay = etTime.getText().toString().trim();
        		if (("".equals(validay)) || (checkValiday(validay, sharePrefs.webDlMaxDay()) == false)){
                	inputErrmsg.setText(getString(R.string.input_time_check, sharePrefs.webDlMaxDay()));
        		}else{
            		downLimit = etLimit.getText().toString().trim();
            		if (("".equals(downLimit)) || (checkDownLimit(downLimit, sharePrefs.webDlMaxCount()) == false)){
	                	inputErrmsg.setText(getString(R.string.input_limit_check, sharePrefs.webDlMaxCount()));
            		}else{
                		if (cbLinkPass.isChecked()){
                			hasPass = "1";
                		}else{
                			hasPass = "0";
                		}
	
        				// The network check comes before the progress dialog, so no dialog is left
        				// showing when there is no connection.
        				if(CommShowDialog.isNetworkConnected(ShareWebLinkDialog.this) == false){
        					CommShowDialog.netWorkDialog(ShareWebLinkDialog.this);   // 回線状態ダイアログ表示
        				}else{
        					// An existing progress dialog is reused rather than creating a second
        					// one on top of it.
        					if (m_dlgProg == null){
        						m_dlgProg = CommShowDialog.showProgDialog(ShareWebLinkDialog.this);
        					}
        					// The server call runs off the UI thread; the result comes back
        					// through m_notify_handler.
        					new ServerWebShareThread().start();   // サブユーザサーバ通信
            			}
            		}
        		}
            }
        });
		
		//--- キャンセルボタン押下 クリック処理
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			ActivityManager.finishActivty(mClassName, ShareWebLinkDialog.this);   // ダイアログ終了
            }
        });
	}

	//--- 入力チェック(有効性)
	private boolean checkValiday(String inputValue, int maxDay){
		int iTmp = 0;
		boolean bRet = false;
		
		try{
			iTmp = Integer.valueOf(inputValue).intValue();
			if ((iTmp > 0) && (iTmp <= maxDay)){
				bRet = true;
			}
		}catch(Exception e){
			bRet = false;
		}
		return bRet;
	}

	//--- 入力チェック(ダウンロード上限)
	private boolean checkDownLimit(String inputValue, int maxCount){
		int iTmp = 0;
		boolean bRet = false;
		
		try{
			iTmp = Integer.valueOf(inputValue).intValue();
			if ((iTmp > 0) && (iTmp <= maxCount)){
				bRet = true;
			}
		}catch(Exception e){
			bRet = false;
		}
		return bRet;
	}

	//--- 戻るボタン押下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the dialog through ActivityManager, like the cancel button,
			// instead of being passed to the default handling.
			ActivityManager.finishActivty(mClassName, this);   // ダイアログ終了
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	//--- スレッド(サーバ通信)
	private class ServerWebShareThread extends Thread {
	    /**
	     * The arguments go to shareUrl in this order: days, download limit, password flag, folder
	     * key, file key. The call blocks this worker thread, and the result is posted back to the
	     * handler only once it returns.
	     */
	    public void run() {
	    	netSubUser = new CommCoreSubUser(ShareWebLinkDialog.this);
	    	netResult = netSubUser.shareUrl(validay, downLimit, hasPass, mFoldersKey, mFilesKey);
	    	m_notify_handler.post(run_procServerWebShareThreadFinished);
	    }
	}

	//--- ハンドラ(サーバ通信後にメインスレッドから処理させるためのもの)
	private final Handler m_notify_handler = new Handler();

	final Runnable run_procServerWebShareThreadFinished = new Runnable() {
		public void run() {
			// The progress dialog is dismissed first so that it does not stay over the result
			// activity or the error toast.
			if (m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// An error code of 0 means success; any other code goes to the error toast.
			if (netResult.getErrorCode() == 0){
				//--- ダイアログクラス呼出
				Intent intent = new Intent(ShareWebLinkDialog.this, ShareWebLinkResultDialog.class);
				String serverIp = sharePrefs.getLoginServerIp();
				// The host is rewritten only when both the saved host and the provider code match.
				// replaceFirst treats "lic." as a regular expression, so its first match at the
				// start of the host is replaced.
				if ("lic.service.example".equals(serverIp) && (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC)){
					// ライセンス証書の「lic」サーバと、リンク共有文書リンクの「rems」サーバが異なるので、変換する
					serverIp = serverIp.replaceFirst("lic.", "rems.");
				}
				String downLoadUrl = String.format("https://%s:%s%s", serverIp, sharePrefs.getLoginServerPort(), netResult.getDownloadKey());
				intent.putExtra("DOWNLOAD_URL", downLoadUrl);               // 表示ダウンロードURL
				intent.putExtra("DOWNLOAD_PASS", netResult.getDownloadPassword());  // パスワードをセット
				intent.putExtra("DOWNLOAD_LIMIT", netResult.getValidDay());   // ダウンロード期限
				// Converts the validated day count to hours, so "7" becomes "168". Parsing cannot
				// fail here because checkValiday has already accepted the value.
				intent.putExtra("INPUT_LIMIT", String.valueOf(Integer.valueOf(validay).intValue() * 24));               // 入力時間
				ShareWebLinkDialog.this.startActivity(intent);   // 結果ダイアログ表示
			}else{
				CommShowDialog commShowDilalog = new CommShowDialog(getApplicationContext());
				// The toast shows the server's error code together with the fixed context value
				// 13.
				commShowDilalog.comErrorToast(netResult.getErrorCode(), 13);
			}
			// The activity finishes after both success and error, so the user never comes back to
			// the input form.
			ActivityManager.finishActivty(mClassName, ShareWebLinkDialog.this);   // ダイアログ終了
		}
	};
}
