/*
 * Records microphone audio to a 3GP/AMR-NB file under the app's upload directory and lets the user
 * save it for upload or discard it. One button drives the cycle: with no file it prepares and
 * starts the recorder and a one-second timer, and while recording it stops both. With a stopped
 * file it first asks whether to discard. A non-empty m_strFileName marks a file not yet saved or
 * discarded, and isRecording marks an active recording; the menu, back key and dialogs all branch
 * on these two fields. Saving registers the file with DataBaseConfig as pending upload data.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.fendelia.R;

/**
 * 音声メモのレコード時に使用
 */
public class AudioRecorder extends BaseActivity {

	private MediaRecorder mRecorder;									// レコードクラス
	private TextView tvRecTime;											// レコードタイム表示用
	private ImageButton iBtnRec;
	private String mClassName="AudioRecorder";							// ActivityManager登録用クラス名
	private boolean isRecording=false;									// レコード中か判定するフラグ
	private Handler handler=new Handler();								// Handler objcet
	private ScheduledExecutorService sExecutorService;					// タイム表示用
	/**
	 * Elapsed seconds shown by the timer; it keeps its value across stops and is zeroed only on
	 * discard or save.
	 */
	private int second = 0;												// レコード処理の秒数
	/**
	 * Not cleared when the name is, so after a discard it still holds the last file's path.
	 */
	private String m_localPath = "";									// レコードで作成したファイルのローカルパス
	/**
	 * Empty means no unsaved recording exists; set before prepare and cleared on prepare failure,
	 * start failure, discard and save.
	 */
	private String m_strFileName = "";									// ファイル名
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ウィンドウ登録
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_recorder);
		// ActionBarセットアップ
		MyActionBar actionBar = new MyActionBar(window);
		actionBar.dispActionBar(R.string.audiorecorder_title, true);
		// ActionBarオプションメニュー設定
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener(){
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
		mClassName = this.getClass().getSimpleName();
		// One recorder is reused throughout: each stop or failure resets it to idle so
		// prepareMediaRecorder can configure it again.
		mRecorder=new MediaRecorder();
		tvRecTime = (TextView)findViewById(R.id.tvRecTime);
		iBtnRec = (ImageButton)findViewById(R.id.iBtnRec);
		iBtnRec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// レコード開始と停止処理
				if(isRecording){// レコード中の場合
					stopTime();		// タイムカウントの停止
					stopRecording();
				}else{// レコード停止中の場合
					// A stopped but unsaved file blocks a new recording until the user confirms
					// discarding it.
					if(!m_strFileName.equals("")){
						alertDialog(false);
					}else{
						int ret = prepareMediaRecorder();
						if(ret == 0){// 正常終了
							startMediaRecorder();
						}
					}
					
				}
			}
		});
	}
	
	/**
	 * Each call starts a new single-thread scheduler that fires at once and then every 1000 ms.
	 * Each tick shows second before incrementing it, so starting from 0 the label is given 0, then
	 * 1000, then 2000 ms, and after three ticks second is 3.
	 */
	private void updateTime(){
		sExecutorService=Executors.newSingleThreadScheduledExecutor();
		sExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable(){
					// UI部品の変更はActivityで動かすのでHandler経由でUIにアクセスする必要がある
					public void run(){
						tvRecTime.setText(Utility.formatMillisecond(second*1000));
						second = second + 1;	// 秒数の加算
					}
				});
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * タイム表示の停止
	 */
	private void stopTime(){// タイムの停止
		// Only the executor from the latest updateTime is held, so this stops that one.
		if(sExecutorService!=null){// nullで無い場合はタイマーを止める
			sExecutorService.shutdown();
		}
	}
	
	/**
	 * 録音開始準備
	 */
	private int prepareMediaRecorder(){
		// Returns 0 when the recorder is prepared and -1 when there is no SD card or prepare
		// fails; the caller starts recording only on 0.
		int ret = -1;
		if(! Utility.hasSDCard()){
			Toast.makeText(this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
		}else{
			
			// The name is chosen first because the output path built from it is needed by
			// setOutputFile.
			m_strFileName = Utility.makeFileName("REC", ".3gp");
			
			AppBean bean = (AppBean)AudioRecorder.this.getApplication();
			
			m_localPath = bean.getPathUpload() + "/" + m_strFileName;
				
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, with prepare last.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);				// audio ソース
		    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);		// output format
		    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);			// ファイルエンコード設定
		    mRecorder.setOutputFile(m_localPath);									// 出力ファイル
		    try {
				mRecorder.prepare();
				ret = 0;
		    } catch (IllegalStateException e) {
		    	e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    // A failed prepare leaves no file: the name is cleared and the recorder set back to idle.
		    if (ret != 0) {
		    	Toast.makeText(this, R.string.file_access_error, Toast.LENGTH_SHORT).show();
		    	m_strFileName = "";
		    	mRecorder.reset();
		    }
		}
		
		return ret;
	}
	
	/**
	 * 録音開始
	 */
	private void startMediaRecorder(){
		try{
			// isRecording and the timer are set only after start succeeds, so a failed start
			// leaves the screen in its stopped state.
			mRecorder.start();
			isRecording=true;													// タイムカウント継続中はtrue
			iBtnRec.setImageResource(R.drawable.voice_rec_stop);
			updateTime();
	    } catch (IllegalStateException e) {
	    	// マイク使用中などで録音できない場合
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setMessage(R.string.microphone_IllegalStateException);
    		dialogBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
 	            @Override
 	            public void onClick(DialogInterface dialog ,int which) {
 	            	// Retry
 	    			m_strFileName = "";
 	    			Utility.deleteFile(m_localPath);
 	    			mRecorder.reset();
 	            }
 	        });
    		dialogBuilder.setCancelable(false);
    		dialogBuilder.show();
	    }
		
		
		
	}
	
	/**
	 * 録音停止
	 */
	private void stopRecording(){
		try{
			// stop then reset, so prepareMediaRecorder can configure the recorder again. If stop
			// throws (a stop right after start has no data yet), isRecording stays true.
			mRecorder.stop();
			mRecorder.reset();
			isRecording=false;
			iBtnRec.setImageResource(R.drawable.voice_rec_start);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}


	
	/**
	 * アラート確認ダイアログ
	 * @param isCancel 確認後に画面を閉じる場合true
	 */
	private void alertDialog(final boolean isCancel) {
		// The callback does not inspect buttonType, so any button CommShowDialog reports leads to
		// the discard. Counter, label, flag and icon are reset, the file at m_localPath is
		// deleted, and the screen closes when isCancel is true.
		CommShowDialog commDialog = new CommShowDialog(this);
		commDialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
			@Override
			public void OnClickListener(int buttonType) {
				
				second = 0;
				// タイムバーをリセットする
				tvRecTime.setText(R.string.audio_time);
				// 録音フラグをリセットする
				isRecording = false;
				iBtnRec.setImageResource(R.drawable.voice_rec_start);
				m_strFileName = "";
				Utility.deleteFile(m_localPath);
				if(isCancel){
					ActivityManager.finishActivty(mClassName, AudioRecorder.this); 
				}
			}
		});
		
		commDialog.disposeDialog(0);
	}
	
	/*
	 * Menuクリック時の処理
	 * @param v Object
	 */
	private void displayOptionsMenu(View v) {  
		// 画面に表示するメニューの取得
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// The indices 11 and 999 are what getMenuItem and menuItemSelected switch on; the
		// selection handler maps the list position back to the item's own index.
		menuItems.add(getMenuItem(11));
		menuItems.add(getMenuItem(999));
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(AudioRecorder.this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener(){
			public void onSelection(int positon, long id) {
				DialogItemBean itemBean = menuItems.get(positon);
				menuItemSelected(itemBean.getIndex());
			}
		});
	}
	
	/**
	 * 画面表示用メニューの取得
	 * @param menuIndex メニュー種別（定数定義値）
	 * @return DialogItemBean 選択肢情報
	 */
	private DialogItemBean getMenuItem(int menuIndex) {
		// Preferences読み込み
		final CommPreferences sharePrefs = new CommPreferences(getApplicationContext());
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		
		switch(menuIndex) {
		// 保存
		case 11:
			menuItem.setItemName(getString(R.string.btn_com_save));
			// Save is disabled when the record function is turned off in preferences, when there
			// is no unsaved file, or while a recording is still running.
			if((CommShowDialog.isFuncDisable(sharePrefs.getFuncRecord()))
					|| ("".equals(m_strFileName) || isRecording)){
				menuItem.setEnabled(false);
			}
			break;
		// キャンセル
		case 999:
			menuItem.setItemName(getString(R.string.btn_com_cancel));
			break;
		}
		return menuItem;
	}
	
	private void menuItemSelected(int menuIndex) {
		switch(menuIndex) {
		// 保存
		case 11:
			if(!"".equals(m_strFileName)){				// 録音されている場合
				DataBaseConfig dbConfig = new DataBaseConfig(AudioRecorder.this);
				// The cloud path is the folder from getCloudPath(2) with the file name appended;
				// the local file stays on disk for the upload entry.
				String strCloudPath = dbConfig.getCloudPath(2)+m_strFileName;
				dbConfig.addUploadData(m_localPath,strCloudPath, "audio", "2", "0");
				dbConfig.dbClose();
				// フラグの初期化
				m_strFileName = "";
				second = 0;
				// タイムバーをリセットする
				tvRecTime.setText(R.string.audio_time);
				// 録音フラグをリセットする
				isRecording = false;
			}
			break;
		// キャンセル
		case 999:
			// With an unsaved file, cancel asks to discard and then closes; otherwise it closes at
			// once.
			if(!"".equals(m_strFileName)){				// 録音されている場合
				alertDialog(true);
			}else{
				ActivityManager.finishActivty(mClassName, AudioRecorder.this);
			}
			break;
			
		}
	}
	
	/**
	 * バックキー取得
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean flagSub = true;
		//戻るボタン
		if(keyCode==KeyEvent.KEYCODE_BACK) { 
			if(!"".equals(m_strFileName)){							// 録音されている場合
				alertDialog(true);
			}else{
				ActivityManager.finishActivty(mClassName, AudioRecorder.this);
			}
		}else{ 
			flagSub = super.onKeyDown(keyCode, event);
		}
		
		return flagSub;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and releases the recorder when the screen goes away; setting mRecorder
		// to null makes the null check skip any later release.
		stopTime();	// 閉じた画面のタイマーを止める
		if(mRecorder!=null){// 破棄処理
			mRecorder.release();
			mRecorder=null;
		}
	}
	
}
