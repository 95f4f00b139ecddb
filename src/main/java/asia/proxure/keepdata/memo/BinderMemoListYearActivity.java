/*
 * Lists one binder's memo folders by year and opens the month list for the year the user taps. The
 * first list comes in through the Intent under "DATA_LIST". The same dataList instance is handed
 * to the adapter, so a reload rewrites it in place and then asks the adapter to redraw. Server
 * reads run on background threads and post their result back through m_notify_handler to the UI
 * thread. The refresh and year-jump paths share one progress dialog field, which the posted finish
 * or error runnable dismisses and clears.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

/**
 * Binderメモカテゴリー Activity
 */
public class BinderMemoListYearActivity extends BaseListActivity  {

	// Binderグローバル変数 Binder名
	public static String currentBinder = "";

	/**
	 * List view of this activity, fed by binderMemoAdapter.
	 */
	private ListView lv;
	private BinderMemoListYearAdapter binderMemoAdapter;

	/**
	 * Year entries shown in the list; the adapter holds this same instance, so it is only ever
	 * cleared and refilled, never replaced.
	 */
	private List<CommFolderStatusHDP> dataList;
	/**
	 * Month entries of the tapped year, filled on the worker thread in readMonthList and read by
	 * run_procServerReadFinished_Jump.
	 */
	private List<CommFolderStatusHDP> dataListJump;
	private String yearJump;

	/**
	 * Shared progress dialog; null means none is showing, which lets refresh and jump avoid
	 * stacking a second dialog.
	 */
	private ProgressDialog m_dlgProg;

	private CommCoreSubUser netSubUser;
	
	// スレッド非同期用にあらたなハンドラ
    private final Handler m_notify_handler = new Handler();

	// 同期でサーバからデータを取得する場合の一時領域
	private List<CommFolderStatusHDP> accessedNetList = null;
	
	/**
	 * Runs on the UI thread after refreshData succeeds: closes the dialog and copies the sorted
	 * server list into the shared dataList.
	 */
	final Runnable run_procServerReadFinished_Refresh = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// サーバから取得したデータをメインデータに設定
			dataList.clear();
			dataList.addAll(accessedNetList);

			// 画面表示リフレッシュ
			refreshView();
		}
	};

	/**
    * 画面のListを再表示。
    */
   @SuppressLint("HandlerLeak")
   private Handler handler = new Handler() {
		// Message 0 is the only case handled; it makes the adapter re-read dataList on the UI
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				binderMemoAdapter.notifyDataSetChanged();
			break;
			}
		}
   };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature below must come before setContentView, or Android rejects the custom
		// title request.
		super.onCreate(savedInstanceState);

		netSubUser = new CommCoreSubUser(this);
		dataList = new ArrayList<CommFolderStatusHDP>();

		//メイン実行元からArrayListのオブジェクトを受け取る
		@SuppressWarnings("unchecked")
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>)this.getIntent().getExtras().get("DATA_LIST");

		// Copied into the list created above rather than assigned, because the adapter built later
		// keeps that instance.
		dataList.clear();
		dataList.addAll(tmpArrayList);

		currentBinder = this.getIntent().getExtras().getString("currentBinder");

		Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_binder_memo);

		MyActionBar myActionBar = new MyActionBar(w);
		// Actionbar組み立て
		myActionBar.dispActionBar(R.string.binder_year_title,true);

		lv = this.getListView();
		lv.setItemsCanFocus(true);

		// The adapter gets dataList itself, so later clear/addAll calls change what it shows.
		binderMemoAdapter = new BinderMemoListYearAdapter(getApplicationContext(), dataList, null, this);

		lv.setAdapter(binderMemoAdapter);

	}

		/**
		* 新規BinderMemo作成
		*/
		public void createNewMemo() {

			// Binder用Viewを起動
			BinderMemoViewActivity.currentBinder = BinderMemoListYearActivity.currentBinder;

			// OPEN_MODE 0 with the memo-list mode type opens the view activity to create a memo;
			// the binder is passed through the static field set just above.
			Intent intent = new Intent(this, BinderMemoViewActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);

			intent.putExtra("callingActivityString", getClass().getName());

			startActivity(intent);

		}

		/**
		 * Checked and cleared in onResume; while false, returning to this screen keeps the current
		 * list.
		 */
		static public boolean isNeedRefresh = false;
		/**
		* リスト再表示
		*/
		@Override
		protected void onResume() {
			super.onResume();
			// 再表示フラグがある場合に最新のリストを再取得
			if (isNeedRefresh) {


				// Cleared before reloading so that a second resume does not start another fetch.
				isNeedRefresh = false;

				this.refreshDataAndView();

			}

		}
		
		/**
		* 画面表示をリフレッシュ
		*/
		public void refreshView() {
			// Goes through the handler so the adapter is notified on the thread that owns the
			// handler.
			Message msg = new Message();
	        msg.what = 0;
	        handler.sendMessage(msg);
		}
		
		/**
		*　クラウドからフォルダー情報を取得
		*/
		public void refreshData(){

			// For binder "Work" this reads "/MEMOCAT/.MEMO./Work/" followed by the path from
			// Utility.getDatePath(false).
			String folderPath = "/MEMOCAT/.MEMO./" + currentBinder + "/" + Utility.getDatePath(false);

			CommResultInfo resultInfo = netSubUser.getFolderXML(folderPath, 2);

			// Code 0 and 404 both continue to the list step; any other code posts the error toast
			// and stops.
			if (resultInfo.getResCode() != 0 && resultInfo.getResCode() != 404) {

				m_notify_handler.post(run_procServerReadError);

				return;
			}

			List<CommFolderStatusHDP> netList  = resultInfo.getFileInfoList();

			// Sorts newest date first; entries with a null or empty date go after all dated ones,
			// and two undated entries compare equal.
			Collections.sort(netList,new Comparator<CommFolderStatusHDP>() {

				// 降順に並べ替え
				public int compare(final CommFolderStatusHDP file1, final CommFolderStatusHDP file2) {
					if (file2.getDate() != null && !file2.getDate().equals("")) {
						if (file1.getDate() != null && !file1.getDate().equals("")) {
									return Long.valueOf((new Date(file2.getDate())).getTime()).compareTo(Long.valueOf((new Date(file1.getDate())).getTime()));	
							}
						// file2 is dated and file1 is not, so 1 puts file1 after file2.
						return 1;
					}
					return (file1.getDate() == null || file1.getDate().equals("")) ? 0 : -1;
				}
			});

			// Handed over in a field because the UI-thread runnable cannot receive arguments.
			accessedNetList = netList;
			m_notify_handler.post(run_procServerReadFinished_Refresh);
		}
		
		/**
		*　クラウドから再表示
		*/
		public void refreshDataAndView() {
			// The dialog is built only when none is showing, so a repeated call reuses the open
			// one.
			if (m_dlgProg == null) {

				m_dlgProg = new ProgressDialog(this);

				m_dlgProg.setMessage(getString(R.string.proc_net));
				m_dlgProg.setIndeterminate(false);
				m_dlgProg.setCancelable(true);

				m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling sets the static cancel flag on CommCoreSubUser and forgets
						// the dialog so the next load can build a new one.
						CommCoreSubUser.isCancelFlg = true;
						m_dlgProg = null;
					}
				});

				m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button routes through cancel() so the listener above runs for both
						// the button and the back key.
						dialog.cancel();
					}
				});
				m_dlgProg.show();
			}

			// The network read runs off the UI thread; refreshData posts its outcome back itself.
			new Thread() {
				@Override
				public void run() {
					refreshData();
				}
			}.start();
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back closes this screen and consumes the event; other keys go to the base class.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			ret =  true;
		}else {
			ret =  super.onKeyDown(keyCode, event);
		}
		return ret ;
	}

	final Runnable run_procServerReadFinished_Jump = new Runnable() {
	public void run() {
			
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			Intent intent = new Intent(BinderMemoListYearActivity.this, BinderMemoListMonthActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
			
			// Copied into an ArrayList so the list can be sent as a serializable Intent extra.
			ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<CommFolderStatusHDP>(dataListJump);
			
			intent.putExtra("DATA_LIST", tmpArrayList);

			intent.putExtra("currentBinder", currentBinder);
			// yearJump was stored in readMonthList before the fetch started.
			intent.putExtra("currentBinderYear", yearJump);
			
			startActivity(intent);

		}
	};

	// クラウドエラー
	final Runnable run_procServerReadError = new Runnable() {
	public void run() {

			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			Toast.makeText(BinderMemoListYearActivity.this, R.string.error_bad_requst_400, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Downloads an existing memo file; the parent folder is its full path cut at the last "/",
	 * e.g. "/MEMOCAT/.MEMO./Work/2020/a" gives "/MEMOCAT/.MEMO./Work/2020".
	 */
	public void editExistMemo(CommFolderStatusHDP infoFinal) {
		
		String parentFolderString = infoFinal.getFullPath();
		int index = parentFolderString.lastIndexOf("/");
		parentFolderString = parentFolderString.substring(0, index);
		
		PictureFolderStatus item = new PictureFolderStatus();
		item.setFileValues(infoFinal, parentFolderString);
		
		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this,(AppBean)getApplication());
		// The download is started before the end listener is attached.
		fileDownLoad.commFileDownLoad(item,0);
		
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener(){
			@Override
			public void onThreadEndListener(CommResultInfo resultInfo) {
				
			}
			
		});

	}
	
	/**
	 * Called from a year row: fetches "/MEMOCAT/.MEMO./<binder>/<year>" on a worker thread, sorts
	 * it like refreshData, then opens the month list.
	 */
	public void readMonthList(final String year) {
		
		yearJump = year;
		
		if (m_dlgProg == null) {

			m_dlgProg = new ProgressDialog(this);

			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);

			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});

			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			m_dlgProg.show();
		}

		new Thread() {
			@Override
			public void run() {
				CommResultInfo resultInfo = netSubUser.getFolderXML("/MEMOCAT/.MEMO./" + currentBinder + "/" + year, 2);
				
				if (resultInfo.getResCode() != 0 && resultInfo.getResCode() != 404) {
					m_notify_handler.post(run_procServerReadError);
					return;
				}

				// Written on the worker thread and read only after the post below, on the UI
				// thread.
				dataListJump  = resultInfo.getFileInfoList();

				Collections.sort(dataListJump,new Comparator<CommFolderStatusHDP>() {
					// 降順に並べ替え
					public int compare(final CommFolderStatusHDP file1, final CommFolderStatusHDP file2) {
						if (file2.getDate() != null && !file2.getDate().equals("")) {
							if (file1.getDate() != null && !file1.getDate().equals("")) {
								return Long.valueOf(new Date(file2.getDate()).getTime()).compareTo(Long.valueOf(new Date(file1.getDate()).getTime()));
							}
							return 1;
						}
						return (file1.getDate() == null || file1.getDate().equals("")) ? 0 : -1;
					}
				});

				m_notify_handler.post(run_procServerReadFinished_Jump);
			}
		}.start();
		
	}

} // End of Class.
