/*
 * Lets the user pick the current binder from the shared BinderListActivity.dataList, or create a
 * new one through the list's first row. Creation runs in a dialog that checks the name, then a
 * worker thread makes the folder, re-reads the folder listing and posts a Runnable to
 * m_notify_handler to update the UI. run_procFinished copies that listing into the shared list and
 * redraws; run_procServerReadError shows a toast. Static isNeedRefresh flags on this and the other
 * memo screens tell each screen to reload in onResume. Each completion Runnable dismisses and
 * nulls the shared m_dlgProg so the next operation can show a fresh dialog.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

/**
 * バインダ一覧から現在のバインダを選択する画面 class。
 */
public class BinderSelectListActivity extends BaseListActivity {
	// onResume時にデータを再取得するかどうか
	public static boolean isNeedRefresh = false;

	/**
	 * Server client that both creates the folder and fetches the listing, always from a worker
	 * thread.
	 */
	private CommCoreSubUser netSubUser;
	// Handlerを定義する（UIスレッド）
	private final Handler m_notify_handler = new Handler();
	private ProgressDialog m_dlgProg;
	private BinderSelectListAdapter binderMemoAdapter;
	private ListView lv;
	/**
	 * Hands the sorted listing from the worker thread to run_procFinished.
	 */
	private List<CommFolderStatusHDP> accessedNetList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netSubUser = new CommCoreSubUser(this);
	 	Window w = getWindow();
		// Must come before setContentView, because Android rejects feature requests once content
		// has been added.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
 		setContentView(R.layout.activity_binder_select);

		TextView tv = (TextView) findViewById(R.id.txtSelectingBinder);
		tv.setText(getString(R.string.bindermemo_now_binder) + "\n" + BinderMemoViewActivity.currentBinder);

		MyActionBar myTitlebar = new MyActionBar(w);
		myTitlebar.dispActionBar(R.string.bindermemo_binder_select, true);

		lv = getListView();
		lv.setItemsCanFocus(true);
		// The list and ListView are passed as null because the adapter reads
		// BinderListActivity.dataList directly.
		binderMemoAdapter = new BinderSelectListAdapter(getApplicationContext(), null, null, this);
		lv.setAdapter(binderMemoAdapter);
  	}

	/**
	 * 新規バインダを作成するためのDialog
	 */
	public void createNewBinder() {
		// DialogのViewを設定
		View inView = LayoutInflater.from(this).inflate(R.layout.filenameinput, null);
		final TextView txtErrMsg = (TextView) inView.findViewById(R.id.txtErrMsg);
		final EditText edtInput = (EditText) inView.findViewById(R.id.edtInput);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.binder_new_binder);
		dialogBuilder.setMessage(R.string.binder_new_binder_enter_name);
		dialogBuilder.setView(inView);

		// These empty listeners still make the dialog create its buttons, so getButton can return
		// them after show().
		dialogBuilder.setPositiveButton(R.string.btn_com_conf, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog retDialog = dialogBuilder.create();
		retDialog.show();

		// AlertDialog のサイズ変更
		new CommShowDialog(this).setAlertDialogSize(retDialog);

		/**
		 * 入力チェック中にダイアログが閉じないよう、クリックイベントは表示した後に設定する
		 */
		Button btnOK = retDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// A listener set on the button itself replaces the dialog's automatic dismiss, so a
		// rejected name leaves the dialog open with the error text.
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String newInputText = edtInput.getText().toString();
				txtErrMsg.setText("");
				if (!"".equals(newInputText)) {
					// Names are compared with exact, case-sensitive equals, so "Work" is refused
					// when "Work" exists but "work" is accepted.
					for (int i = 0; i < BinderListActivity.dataList.size(); i++) {
						CommFolderStatusHDP info = BinderListActivity.dataList.get(i);
						if ((info != null) && (info.getName() != null) && (info.getName().equals(newInputText))) {
							txtErrMsg.setText(R.string.bindermemo_same_binder_error);
							return;
						}
					}
					retDialog.dismiss();

					/**
					 * ネットに保存処理開始
					 */
					m_dlgProg = ProgressDialog.show(BinderSelectListActivity.this, null, getString(R.string.proc_save), true, false);
					new Thread() {
						public void run() {
							// The result of makeFolder is not read; whether the binder exists is
							// judged from the listing fetched next.
							netSubUser.makeFolder("/MEMOCAT/.MEMO./" + newInputText, "folder");
							BinderListActivity.isNeedRefresh = true;
							CommResultInfo resultInfo = netSubUser.getFolderXML("/MEMOCAT/.MEMO./", 2);
							// Result codes 0 and 404 are both treated as a usable listing; any
							// other code takes the error path.
							if ((resultInfo.getResCode() == 0) || (resultInfo.getResCode() == 404)) {
								List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
								// 日付の新しい順に並べる（日付なしは先頭）
								Collections.sort(netList, new Comparator<CommFolderStatusHDP>(){
									public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
										// Null or empty dates sort before dated entries, and dated
										// entries sort newest first: for A later than B,
										// compare(A,B) compares B's time to A's, which is
										// negative, so A comes first.
										if ((o2.getDate() == null) || (o2.getDate().equals(""))) {
											return ((o1.getDate() == null) || (o1.getDate().equals(""))) ? 0 : -1;
										} else {
											if ((o1.getDate() == null) || (o1.getDate().equals(""))) {
												return 1;
											} else {
												return Long.valueOf(new Date(o2.getDate()).getTime())
														.compareTo(Long.valueOf(new Date(o1.getDate()).getTime()));
											}
										}
									}
								});
								accessedNetList = netList;
								// If the new binder is in the fetched list, it becomes current in
								// both memo screens; both reload on their next resume.
								boolean created = false;
								for (CommFolderStatusHDP info : netList) {
									if ((info != null) && newInputText.equals(info.getName())) {
										created = true;
										break;
									}
								}
								if (created) {
									BinderMemoListActivity.currentBinder = newInputText;
									BinderMemoViewActivity.currentBinder = newInputText;
								}
								BinderMemoListActivity.isNeedRefresh = true;
								BinderListActivity.isNeedRefresh = true;
								m_notify_handler.post(run_procFinished);
							} else {
								m_notify_handler.post(run_procServerReadError);
							}
						}
					}.start();
				} else {
					txtErrMsg.setText(R.string.binder_new_binder_enter_name);
				}
			}
		});
		Button btnCancel = retDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retDialog.dismiss();
			}
		});
	}

	// データ取得完了後の処理(イベント→メインスレッド依頼)
	final Runnable run_procServerReadFinished_Refresh = new Runnable() {
		public void run() {
			// 読込画面 消去
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// 画面に再描画
			refreshView();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each time it is set causes exactly one reload.
		if (isNeedRefresh) {
			isNeedRefresh = false;
			refreshDataAndView();
		}
	}

	public void refreshData() {

	}

	/**
	 * 画面にデータ表示
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				refreshNowBinder(BinderMemoViewActivity.currentBinder);
				binderMemoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public void refreshView() {
		final Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/**
	 * データの再取得に伴う画面再表示
	 */
	public void refreshDataAndView() {
		// An existing dialog is reused instead of stacking a second one.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true); // キャンセルを可能にする
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// The static cancel flag asks CommCoreSubUser to stop its work, and nulling
					// the field makes the finishing Runnable skip dismiss.
					CommCoreSubUser.isCancelFlg = true; // 処理を中断
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				};
			});
			m_dlgProg.show();
		}
		new Thread() {
			public void run() {
				// データ再取得
				BinderSelectListActivity.this.refreshData();
				// 通知送出
				m_notify_handler.post(run_procServerReadFinished_Refresh);
			}
		}.start();
	}

	// バインダ作成完了後の処理(イベント→メインスレッド依頼)
	final Runnable run_procFinished = new Runnable() {
		public void run() {
			// 読込画面 消去
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// The shared list is refilled in place rather than replaced, so the adapter, which
			// reads that same object, sees the new rows; doing it on the UI thread keeps it from
			// changing while the list draws.
			BinderListActivity.dataList.clear();
			BinderListActivity.dataList.addAll(accessedNetList);
			// 画面に再描画
			refreshView();
		}
	};

	// サーバ読込エラー時の処理
	final Runnable run_procServerReadError = new Runnable() {
		public void run() {
			// 読込画面 消去
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Toast
			Toast.makeText(BinderSelectListActivity.this, R.string.error_bad_requst_400, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back ends this screen directly and consumes the key; other keys go to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void editExistMemo(CommFolderStatusHDP infoFinal) {
		String parentFolderString = infoFinal.getFullPath();
		// The last path segment is dropped to get the parent folder, e.g. "/a/b/c" gives "/a/b"; a
		// path with no slash makes index -1 and substring throws.
		int index = parentFolderString.lastIndexOf("/");
		parentFolderString = parentFolderString.substring(0, index);
		PictureFolderStatus item = new PictureFolderStatus();
		item.setFileValues(infoFinal, parentFolderString);
		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, (AppBean) this.getApplication());
		fileDownLoad.commFileDownLoad(item, 0);
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
			public void onThreadEndListener(CommResultInfo resultInfo) {
			}
		});
	}

	/**
	 * Called both by the adapter on a row tap and by the message handler after a reload.
	 */
	public void refreshNowBinder(String binderName) {
		TextView tv = (TextView) findViewById(R.id.txtSelectingBinder);
		tv.setText(getString(R.string.bindermemo_now_binder) + "\n" + binderName);
	}
}
