/*
 * Shows the result of a link share, using the URL, password, expiry and validity hours that
 * ShareWebLinkDialog put in the Intent. The copy button places all four on the clipboard as one
 * labelled text. The mail button opens a chooser for the link and expiry; only if some app
 * resolves the mail intent does it open a second chooser holding just the password. Closing,
 * whether by the button or the back key, asks for confirmation and then finishes through
 * ActivityManager.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asia.proxure.keepdata.util.Utility;

import java.util.List;

import jp.co.fendelia.R;

/**
 * リンク共有実行結果表示ダイアログクラス。
 */ 
public class ShareWebLinkResultDialog extends BaseActivity {
	/**
	 * Replaced in onCreate by the runtime simple class name, which is used as the ActivityManager
	 * key.
	 */
	private String mClassName = "ShareWebLinkResultDialog";
 	private String mDownloadUrl = "";    // サーバから返却されたダウンロードURL
	private String mDownloadPass = "";   // パスワード
	/**
	 * Holds the DOWNLOAD_LIMIT extra after Utility.convDate reformats it with the downLimit_format
	 * string.
	 */
	private String mDownloadLimit = "";  // ダウンロード期限  
	/**
	 * The validity in hours as text, which the previous dialog calculated as days times 24.
	 */
	private String mInputLimit = "";     // 設定された有効時間

	//--- リンク共有実行結果ダイアログ表示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// The window feature has to be requested before setContentView; the icon is set after it.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.webshare_result);
        
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.titleicon);
        this.setFinishOnTouchOutside(false);

		Bundle extras = getIntent().getExtras();
		// Without extras, all four fields keep their empty defaults; any missing key gives null
		// instead.
		if(extras != null) {
			mDownloadUrl = extras.getString("DOWNLOAD_URL");   // 表示ダウンロードURL
			mDownloadPass = extras.getString("DOWNLOAD_PASS");   // パスワード
			String temp = extras.getString("DOWNLOAD_LIMIT"); 
			mDownloadLimit = Utility.convDate(temp, getString(R.string.downLimit_format));  // ダウンロード期限のフォーマット編集
			mInputLimit = extras.getString("INPUT_LIMIT");    // 設定有効時間
		}
        mClassName = this.getClass().getSimpleName();

        //--- リンク共有結果の画面表示
        TextView txtWebUrl = (TextView)findViewById(R.id.txtWebUrl);
        // The added newlines put blank space between the URL, the validity line and the expiry
        // line in the layout.
        txtWebUrl.setText(mDownloadUrl + "\n");
        EditText etPassword = (EditText)findViewById(R.id.etPassword);
        etPassword.setText(mDownloadPass);
        TextView txtDownTime = (TextView)findViewById(R.id.txtDownTime);
        txtDownTime.setText("\n" + getString(R.string.web_downLimit, mInputLimit));
        TextView txtLimit = (TextView)findViewById(R.id.txtDownLimit);
        txtLimit.setText(mDownloadLimit + "\n");
        
		//--- クリップボード
        Button btnClipboard = (Button)findViewById(R.id.btnClipboard);
        btnClipboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// クリップボードの編集
                StringBuffer copyValue = new StringBuffer();
            	copyValue.append(getString(R.string.web_downUrl) + "\n");
            	copyValue.append(mDownloadUrl + "\n\n");
            	copyValue.append(getString(R.string.web_downPass) + "\n");
            	copyValue.append(mDownloadPass + "\n\n");
            	copyValue.append(getString(R.string.web_downLimit, mInputLimit) + "\n");
            	copyValue.append(mDownloadLimit + "\n");

            	// COPY
                android.text.ClipboardManager cm = (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                cm.setText(copyValue.toString());
            }
        });

		//--- メール送信
        Button btnSendmail = (Button)findViewById(R.id.btnSendmail);
        btnSendmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A tap that comes within the interval of the previous one does nothing at all, so
            	// no chooser opens.
            	if (Utility.isClickEvent(1000L)){   // 1秒間に１度だけ有効
            		try{
            			// メールアプリケーションをリストアップする
		            	Intent intent= new Intent(Intent.ACTION_SENDTO);
		            	intent.setType("message/rfc822");
		            	intent.setData(Uri.parse("mailto:"));
		            	
		            	// The first mail holds only the link and expiry; the password is sent
		            	// separately further down.
		            	StringBuffer mailValue = new StringBuffer();
		            	mailValue.append(getString(R.string.web_downUrl) + "\n");
		            	mailValue.append(mDownloadUrl + "\n\n");
		            	mailValue.append(getString(R.string.web_downLimit, mInputLimit) + "\n");
		            	mailValue.append(mDownloadLimit + "\n\n");
		            	
		            	// メール送信ダイアログ表示(リンクのみ)
		            	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject1));
		            	intent.putExtra(Intent.EXTRA_TEXT, mailValue.toString());
		                // The resolved list decides both the chooser header text and whether the
		                // second, password-only chooser is shown.
		                List<ResolveInfo> list = ShareWebLinkResultDialog.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		                // 電子メールアプリケーションがあるときはヘッダを付ける
		                String parm = "";
		                // With no matching app, parm stays empty, so the chooser title has no
		                // header part.
		                if (list.size() > 0){
		                	parm = getString(R.string.weblink_mail_header_url);
			            }
		            	startActivity(Intent.createChooser(intent, getString(R.string.select_send_app_for_sharelink, parm)));
		            	
		                if (list.size() > 0){
			            	// メール送信ダイアログ表示(パスワードのみ)
	                		StringBuffer mailValue1 = new StringBuffer();
	                		mailValue1.append(getString(R.string.web_downPass) + "\n");
	                		mailValue1.append(mDownloadPass + "\n");
			            	
			            	// The same intent is reused, and its subject and text extras are
			            	// overwritten with the password content.
			            	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject2));
			            	intent.putExtra(Intent.EXTRA_TEXT, mailValue1.toString());
			            	parm = getString(R.string.weblink_mail_header_password);
			            	startActivity(Intent.createChooser(intent, getString(R.string.select_send_app_for_sharelink, parm)));
		                }
                	}catch (Exception ex){
                		ex.printStackTrace();
                	}
            	}                		
            }
        });

        //--- CLOSE
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
		        // The negative button has no listener, so it just dismisses the prompt and leaves
		        // the result screen open.
		        new AlertDialog.Builder(ShareWebLinkResultDialog.this)
		        .setTitle(R.string.app_name)
		        .setMessage(R.string.close_config)
		        .setCancelable(false).setPositiveButton(R.string.btn_com_yes,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		            			ActivityManager.finishActivty(mClassName, ShareWebLinkResultDialog.this);   // ダイアログ終了
		                    }
		                }).setNegativeButton(R.string.btn_com_no, null).show();
		    }
		});
	}

	//--- 戻るボタン押下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // The back key shows the same confirmation as the close button.
	        new AlertDialog.Builder(this).setTitle(R.string.app_name)
	        .setMessage(R.string.close_config)
	        .setCancelable(false)
	        .setPositiveButton(R.string.btn_com_yes,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	            			ActivityManager.finishActivty(mClassName, ShareWebLinkResultDialog.this);   // ダイアログ終了
	                    }
	                }).setNegativeButton(R.string.btn_com_no, null).show();
			return false;
		}
		// Every key, not only back, returns false without calling super, so this activity does no
		// default key handling.
		return false;
	}
}
