/*
 * Shows the messages of one chat room fetched from the share server, lets the user browse older
 * messages by year and month, search message text, create, copy, delete and expand messages, and
 * open attachments. Server calls run on background threads or a Timer and hand results back
 * through m_notify_handler to Runnables that dismiss the progress dialog and rebuild the
 * ChatMemoListAdapter, with chatMemoList as the list they all fill. isReadOldMsg and the size of
 * mCurrYmList (0 years, 1 months, 2 one month's messages) choose the level, title, buttons and row
 * layout. While the live room is shown without a search, a timer polls every five seconds and
 * merges new and deleted messages.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FilesDeleteThread;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fendelia.R;

/**
 * チャットメモ画面クラス
 */
public class ChatMemoListActivity extends BaseListActivity {
	// 新着メッセージ取得間隔
	private int UPDATE_CHAT_SPAN = 5 * 1000;
	// チャットルーム名
	private String mCurrChatName = "";
	// チャットルームフルパス
	private String mCurrChatFullPath = "";
	// チャットメモリスト
	private List<CommFolderStatusHDP> chatMemoList = null;
	// 閲覧のファイルパス
	private PictureFolderStatus attachFileItem = null;
	/**
	 * Path of the attachment being opened; openFile sets it before CheckFileExistThread reads it,
	 * and run_procServerReadAttFinished reads it again afterwards.
	 */
	private String attFilePath = "";

	// 検索キー
	private String searchKey = "";
	// 次へボタン
	private Button lvFooterView;
	// アクションバー
	private MyActionBar actionBar;
	// メッセージ作成実行ボタン
	private ImageButton ibCreateMsg;
	// メッセージ検索
	private ImageButton ibSearch;
	// 検索バー
	private LinearLayout searchBar;
	/**
	 * Search text box; its IME search action stores the encoded text in searchKey and reloads.
	 */
	private EditText etSearch;
	// 次へ実行
	private boolean isReadOldMsg = false;
	/**
	 * Year and month drill-down stack for older messages: empty lists years, one entry (year)
	 * lists months, two entries (year, month) list that month's messages; item clicks push and the
	 * back key pops.
	 */
	private List<String> mCurrYmList = null;

	// 一覧ビュー
	private ListView lvContent;
	/**
	 * Shared by every loading path; null means no dialog is showing, so a second load does not
	 * open another one.
	 */
	private ProgressDialog m_dlgProg = null;
	// UIスレッド通知しオブジェクト
	private final Handler m_notify_handler = new Handler();
	// エラーコード
	private int result = 0;
	// 戻り情報
	private CommResultInfo resultInfo = null;
	// 共有サーバークラス
	private CommCoreSubUser mCommand = null;
	// チャットメモアダプター
	private ChatMemoListAdapter chatMemoAdapter = null;
	// タイマー処理
	private Timer timer;
	/**
	 * Pair of timer and task is created together in refreshChatListByTimer and cleared together in
	 * stopTimer; a non-null timer marks polling as active.
	 */
	private TimerTask task;
	// 共通定義クラス
	private CommPreferences sharePrefs = null;

	// onCreate イベント
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must come before setContentView, as Android requires window features to
		// be requested before content is set.
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_content_list);

		// 各項目の情報を取得する
		Bundle extras = getIntent().getExtras();
		// The caller must supply extras holding both keys; without extras getExtras returns null
		// and this line throws.
		mCurrChatName = extras.getString("CURR_CHAT_NAME");
		mCurrChatFullPath = extras.getString("CURR_CHATROOM_FULLPATH");

		// アクションバーを作成
		actionBar = new MyActionBar(w);
		actionBar.dispActionBar(mCurrChatName, true);
		actionBar
				.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
					@Override
					public void OnClick(View v) {
						// Action bar menu only offers a back item; see displayOptionsMenu.
						displayOptionsMenu(v);
					}
				});

		// アクションバーイベントを設定
		ibCreateMsg = actionBar.getImageButton2();
		ibCreateMsg.setImageResource(R.drawable.ic_btn_msg_create);
		ibCreateMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Polling stops before leaving for the editor; onActivityResult or onResume
				// reloads and restarts it.
				stopTimer();
				// メッセージ作成画面へ遷移する
				Intent intent = new Intent(ChatMemoListActivity.this,
						ChatEditActivity.class);
				// Starts the editor for this room with request code 0; any result other than
				// cancel triggers a full reload in onActivityResult.
				intent.putExtra("OPEN_MODE", 0);
				intent.putExtra("CURR_CHATROOM_PATH", mCurrChatFullPath);
				startActivityForResult(intent, 0);
			}
		});

		final InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// メッセージ検索を表示設定
		searchBar = (LinearLayout) findViewById(R.id.searchBar);
		ibSearch = actionBar.getImageButton1();
		ibSearch.setImageResource(R.drawable.ic_btn_search);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Polling is stopped while a search is entered so timer ticks do not add
				// unfiltered messages to the list.
				stopTimer();
				searchBar.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				im.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		// 検索テキストを設定
		etSearch = (EditText) findViewById(R.id.searchEditText);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The key is kept encoded, the same form the server search query uses;
					// mSearchResultHandler decodes it again to compare. An empty key does nothing
					// and leaves the current list.
					searchKey = Utility.encodeAll(v.getText().toString());
					if (!"".equals(searchKey)) {
						getChatList();
						im.hideSoftInputFromWindow(etSearch.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				// Returning true consumes every editor action, including ones other than search.
				return true;
			}
		});
		// キャンセルボタン処理
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etSearch.getText().clear();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchKey = "";
				searchBar.setVisibility(View.GONE);
				// Cancel restores the view from before the search: the older-message level if one
				// was open, otherwise the live room, which also restarts polling.
				sharePrefs.setChatLastAccessTime("");
				if (isReadOldMsg) {
					readOldMessage();
				} else {
					getChatList();
				}
			}
		});

		// 画面変数設定
		mCurrYmList = new ArrayList<String>();
		// Server client shared by all background loads, the timer and the attachment check.
		mCommand = new CommCoreSubUser(this);
		lvContent = getListView();
		lvContent.setItemsCanFocus(true);
		// 一覧イベント
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row clicks only drill down at the year and month levels: a year row pushes the
				// year, a month row pushes the month, and the new level is then loaded.
				if (isReadOldMsg && mCurrYmList.size() <= 1) {
					mCurrYmList.add(chatMemoAdapter.getItem(position).getName());
					readOldMessage();
				}
			}
		});
	}

	// onResume イベント
	@Override
	protected void onResume() {
		super.onResume();
		// 共通情報を設定
		sharePrefs = new CommPreferences(getApplicationContext());
		// チャットリストの参照から一覧表示を開始
		sharePrefs.setChatLastAccessTime("");
		// Resuming reloads whatever level was shown, so returning from another screen keeps the
		// older-message position.
		if (isReadOldMsg) {
			// 前月メッセージを取得
			readOldMessage();
		} else {
			// チャット内容一覧を取得
			getChatList();
		}
	}

	// onPause イベント
	@Override
	protected void onPause() {
		super.onPause();
		// Polling must not run while the activity is hidden; it restarts after the next load on
		// resume.
		stopTimer();
	}

	// 前月リンクボタン追加
	private void addFooterView() {
		// Guard keeps a single footer even though this runs after every load of the live room.
		if (lvContent.getFooterViewsCount() == 0) {
			lvFooterView = new Button(this);
			lvFooterView.setBackgroundResource(R.drawable.bg_list_item);
			lvFooterView.setTextColor(getResources().getColor(
					R.color.links_blue));
			lvFooterView.setGravity(Gravity.CENTER_VERTICAL);
			lvFooterView.setText(R.string.chat_btn_read_front);
			lvFooterView.setPadding(6, 22, 6, 22);
			lvFooterView.setTypeface(lvFooterView.getTypeface(), Typeface.BOLD);
			lvContent.addFooterView(lvFooterView);
			lvFooterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Footer click opens the older-message view at the current mCurrYmList level,
					// which is empty from the live room, so the year list appears.
					readOldMessage();
				}
			});
		}
	}

	// タイマー停止処理
	private void stopTimer() {
		// タイマーを停止する
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	// チャット内容一覧を取得
	private void getChatList() {
		// プログレス表示設定
		if (m_dlgProg == null) {
			CommShowDialog dialog = new CommShowDialog(this);
			// Progress is only created when none is showing; the Runnable that ends the load
			// dismisses it and resets the field.
			m_dlgProg = dialog.showProgDialog(0, false);
		}
		// バックグランド処理処理を開始する
		new Thread() {
			@Override
			public void run() {
				// チャットメモリストを初期化する
				chatMemoList = new ArrayList<CommFolderStatusHDP>();
				if ("".equals(searchKey)) {
					// 検索キーがない場合は、チャット内容一覧を取得する
					String reqUrl = Utility.getChatRequestPath(
							"/CHATROOM",
							mCurrChatFullPath);
					// Whole live room is fetched and sorted with ListComparator.ChatList, the
					// order every other path also applies.
					resultInfo = mCommand.getFolderXML(reqUrl, 10);
					// チャットメモリストを取得する
					chatMemoList = resultInfo.getFileInfoList();
					Collections.sort(chatMemoList,
							new ListComparator.ChatList());
				} else {
					String reqUrl = "";
					// 標準検索リクエストURLを組み立てる
					if (mCurrYmList.size() == 2) {
						reqUrl = Utility.getChatRequestPath(
								"/CHATSEARCH",
								mCurrChatFullPath, mCurrYmList.get(0),
								mCurrYmList.get(1));
					} else {
						reqUrl = Utility.getChatRequestPath(
								"/CHATSEARCH",
								mCurrChatFullPath, null, null);
					}
					String query = "?";
					// Example: typing "abc" gives the query "?filename=" followed by encodeAll of
					// "abc".
					query = query + "filename" + "="
							+ searchKey;
					resultInfo = mCommand.searchFolder(reqUrl, query,
							2, mSearchResultHandler);
					// Codes 404 and 410 are treated like success and end in the normal finish path
					// with whatever was collected; other non-zero codes go to
					// run_procServerReadError with the code kept in result.
					if (resultInfo.getResCode() != 0
							&& resultInfo.getResCode() != 404
							&& resultInfo.getResCode() != 410) {
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procServerReadError);
						return;
					}
				}
				// プログレス表示を消す
				m_notify_handler.post(run_procServerReadFinished);
			}
		}.start();
	}

	// 前月メッセージ処理
	private void readOldMessage() {
		// プログレス表示設定
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		// バックグランド処理処理を開始する
		new Thread() {
			@Override
			public void run() {
				// 次へボタンタグ
				isReadOldMsg = true;
				sharePrefs.setChatLastAccessTime("");
				String strYear = null;
				String strMonth = null;
				// Year and month come from the stack: size 1 sends only the year (month list),
				// size 2 sends both (messages of that month), size 0 sends neither (year list).
				if (mCurrYmList.size() == 1) {
					strYear = mCurrYmList.get(0);
				}
				if (mCurrYmList.size() == 2) {
					strYear = mCurrYmList.get(0);
					strMonth = mCurrYmList.get(1);
				}
				String reqUrl = Utility.getChatRequestPath(
						"/CHATROOM",
						mCurrChatFullPath, strYear, strMonth);
				resultInfo = mCommand.getFolderXML(reqUrl, 2);
				// チャットメモリストを取得する
				chatMemoList = resultInfo.getFileInfoList();
				Collections.sort(chatMemoList, new ListComparator.ChatList());
				// プログレス表示を消す
				m_notify_handler.post(run_procServerReadFinished);
			}
		}.start();
	}

	// タイマー処理の開始
	private void refreshChatListByTimer() {
		// Only one timer runs; a call while one exists does nothing.
		if (timer == null) {
			// タイマーを開始する
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					// サーバから新着メッセージを取得する
					final CommResultInfo netResult = mCommand.getFolderXML(
							Utility.getChatRequestPath(
									"/CHATROOM",
									mCurrChatFullPath),
							10);
					resultInfo = netResult;
					m_notify_handler.post(new Runnable() {
					@Override
					public void run() {
					if (netResult.getResCode() == 0) {
						List<CommFolderStatusHDP> netList = netResult
								.getFileInfoList();
						List<String> delFolderIds = new ArrayList<String>();
						for (CommFolderStatusHDP netItem : netList) {
							// Names with this prefix are deletion markers: the rest of the name is
							// a folder ID to remove from the list, and the marker itself is never
							// shown. Every other item is appended as new.
							if (netItem.getName().startsWith(
									"DELETEED_RESNAME_CHATPLAIN_")) {
								delFolderIds
										.add(netItem.getName()
												.replaceFirst(
														"DELETEED_RESNAME_CHATPLAIN_",
														""));
							} else {
								chatMemoList.add(netItem);
							}
						}
						for (int id = 0; id < delFolderIds.size(); id++) {
							for (CommFolderStatusHDP chatItem : chatMemoList) {
								if (delFolderIds.get(id).equals(
										chatItem.getFolderId())) {
									// Removal inside the for-each is only valid because the loop
									// breaks at once; continuing the iteration after remove would
									// throw ConcurrentModificationException. Only the first item
									// with a matching folder ID is removed.
									chatMemoList.remove(chatItem);
									break;
								}
							}
						}
						Collections.sort(chatMemoList,
								new ListComparator.ChatList());
					}
					// UIスレッド保持ハンドラー経由により、一覧の再表示を行う
					run_procServerRefleshFinished.run();
					}
					});
				}
			};
			// First tick comes one interval after start, then every UPDATE_CHAT_SPAN milliseconds
			// (5000).
			timer.schedule(task, UPDATE_CHAT_SPAN, UPDATE_CHAT_SPAN);
		}
	}

	// 編集ボタン表示処理
	private void showEditMenu(View v, final int position,
			final String chatMsg, boolean hasReadMore) {
		// 操作メニューの初期化処理
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean subItem = new DialogItemBean();
		// Menu entries carry fixed indices 5 (read more), 8 (copy) and 7 (delete); the listener
		// switches on the index, not the position, because the positions shift when read more or
		// delete is absent.
		if (hasReadMore) {
			subItem.setIndex(5);
			subItem.setItemName(getString(R.string.chat_memo_item_btn_text));
			menuItems.add(subItem);
		}
		subItem = new DialogItemBean();
		subItem.setIndex(8);
		subItem.setItemName(ResouceValue.popMenuCopy(this));
		menuItems.add(subItem);
		// 自作成のメッセージ以外には、削除できない
		CommFolderStatusHDP chatItem = chatMemoAdapter.getItem(position);
		// Delete is offered only when the row's owner ID equals the signed-in user ID.
		if (AppCommon.getUserId().equals(chatItem.getOwnerID())) {
			subItem = new DialogItemBean();
			subItem.setIndex(7);
			subItem.setItemName(ResouceValue.popMenuDelete(this));
			menuItems.add(subItem);
		}
		// ポップアップメニューを表示する
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(180, 16.0F);
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int which, long id) {
				switch (menuItems.get(which).getIndex()) {
				case 5:
					readMore(position);
					break;
				case 7:
					deleteChatMsg(position);
					break;
				case 8:
					Utility.copyToClipboard(getApplicationContext(), chatMsg);
					break;
				default:
					break;
				}
			}
		});
	}

	// もっと読む処理
	private void readMore(int pos) {
		CommFolderStatusHDP infoFinal = chatMemoAdapter.getItem(pos);
		String fullPath = infoFinal.getFullPath();
		// Parent folder is the full path up to the last slash, e.g. "/A/B/msg" gives "/A/B".
		String parentFolder = fullPath.substring(0, fullPath.lastIndexOf("/"));
		PictureFolderStatus item = new PictureFolderStatus();
		item.setFileValues(infoFinal, parentFolder);
		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this,
				(AppBean) getApplication());
		fileDownLoad.commFileDownLoad(item, 5);
	}

	// メッセージ削除処理
	private void deleteChatMsg(int pos) {
		// ネットワークエラーのケースをチェックする
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			CommFolderStatusHDP infoFinal = chatMemoAdapter.getItem(pos);
			String fullPath = infoFinal.getFullPath();
			String parentFolder = fullPath.substring(0, fullPath
					.lastIndexOf("/"));
			PictureFolderStatus selectItem = new PictureFolderStatus();
			selectItem.setFileValues(infoFinal, parentFolder);
			FilesDeleteThread fileDel = new FilesDeleteThread(this);
			List<PictureFolderStatus> delFileList = new ArrayList<PictureFolderStatus>();
			delFileList.add(selectItem);
			// After the delete thread ends with result 0 the current level is reloaded; on other
			// results the list is left as it is.
			fileDel.commFilesDelete(delFileList, 7);
			fileDel.setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(int result) {
					// 完了通知
					if (result == 0) {
						sharePrefs.setChatLastAccessTime("");
						if (isReadOldMsg) {
							readOldMessage();
						} else {
							getChatList();
						}
					}
				}
			});
		}
	}

	// 添付ファイルを開く処理
	private void openAttachFile(final String attFilePath) {
		// Shows only the part after the last slash, e.g. "/SHAREFILE/x/report.pdf" gives
		// "report.pdf"; opening happens only after the user confirms.
		String attFileName = attFilePath.substring((attFilePath
				.lastIndexOf("/") + 1), attFilePath.length());
		new AlertDialog.Builder(this)
				.setMessage(attFileName)
				.setPositiveButton(R.string.chat_dialog_open_attachment,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
								openFile(attFilePath);
							}
						})
				.setNegativeButton(R.string.chat_dialog_cancle_open_attachment,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
	}

	// ファイルを開く
	private void openFile(String pAttFilePath) {
		// ネットワークエラーのケースをチェックする
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
			// プロパティが存在するかをチェックする
		} else {
			if (m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(this);
			}
			// Cleared first so that a failed lookup leaves it null, which
			// run_procServerReadAttFinished reports as not found.
			attachFileItem = null;
			attFilePath = pAttFilePath;
			CheckFileExistThread fileThread = new CheckFileExistThread();
			fileThread.start();
		}
	}

	// オプションメニュー処理
	private void displayOptionsMenu(View v) {
		// 操作メニューの初期化処理
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean menuItem = new DialogItemBean();
		// Single back item; selecting it finishes the screen with RESULT_OK through
		// ActivityManager.
		menuItem.setIndex(999);
		menuItem.setItemName(getString(R.string.btn_com_back));
		menuItems.add(menuItem);
		// ポップアップメニューを表示する
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				setResult(RESULT_OK);
				ActivityManager.finishActivty(getClass().getSimpleName(),
						ChatMemoListActivity.this);
			}
		});
	}

	// 添付ファイル存在チェックスレッド
	private class CheckFileExistThread extends Thread {
		@Override
		public void run() {
			// Folder ID is the path with its first "/SHAREFILE" changed to "/SHAREFOLDER" and the
			// last segment cut off, e.g. "/SHAREFILE/a/doc.txt" gives "/SHAREFOLDER/a".
			String attFolderId = attFilePath.replaceFirst(
					"/SHAREFILE", "/SHAREFOLDER");
			attFolderId = attFolderId.substring(0, attFolderId
					.lastIndexOf("/"));
			CommResultInfo resultInfo = new CommResultInfo();
			resultInfo = mCommand.getObject(attFilePath, "path");
			// On success only the first entry of the result list is used, stored as folder or file
			// values depending on what the server returned.
			if (resultInfo.getResCode() == 0) {
				CommFolderStatusHDP netItem = resultInfo.getFileInfoList()
						.get(0);
				attachFileItem = new PictureFolderStatus();
				if (netItem.isFolder()) {
					attachFileItem.setFolderValues(netItem, attFolderId);
				} else {
					attachFileItem.setFileValues(netItem, attFolderId);
				}

			}
			// Posted whether or not the lookup succeeded; attachFileItem tells the Runnable which
			// case it is.
			m_notify_handler.post(run_procServerReadAttFinished);

		}
	}

	// キーイベント
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 前画面へ戻る
			if (mCurrYmList.size() == 0) {
				if (isReadOldMsg) {
					isReadOldMsg = false;
					getChatList();
				} else {
					setResult(RESULT_OK);
					ActivityManager.finishActivty(getClass().getSimpleName(),
							this);
				}
			} else {
				mCurrYmList.remove(mCurrYmList.size() - 1);
				readOldMessage();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	// 読む情報の取得処理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// キャンセル以外の場合は一覧を再取得する
		if (resultCode != RESULT_CANCELED) {
			// Any non-cancel result from the editor or album screen reloads the live room, even if
			// an older-message level was open.
			sharePrefs.setChatLastAccessTime("");
			getChatList();
		}
	}

	// タイマーを停止して終了する
	@Override
	protected void onDestroy() {
		// Timer is cancelled before teardown so no tick posts into a destroyed activity.
		stopTimer();
		super.onDestroy();
	}

	// ハンドラー処理
	@SuppressLint("HandlerLeak")
	private Handler mSearchResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.getData() != null) {
				List<CommFolderStatusHDP> netList = msg.getData()
						.getParcelableArrayList("FILE_LIST");
				// Only files are checked; folders are skipped. Names of at least 36 characters
				// starting with "chat" have their first 36 characters used as a separator, and the
				// part before it is the message text compared.
				for (CommFolderStatusHDP netItem : netList) {
					if (!netItem.isFolder()) {
						String fileName = netItem.getName();
						String chatID = "";
						if (fileName.length() >= 36
								&& fileName.startsWith("chat")) {
							chatID = fileName.substring(0, 36);
							fileName = fileName.substring(36, fileName.length());
						}
						String[] str = "".equals(chatID) ? new String[] { fileName } : fileName.split(chatID);
						String realFileName = Utility.decodeAll(str[0]);
						// Match is a case-insensitive substring test of the decoded message text
						// against the decoded search key, both lowercased in the default locale.
						if (realFileName
								.toLowerCase(Locale.getDefault())
								.contains(
										Utility.decodeAll(searchKey)
												.toLowerCase(
														Locale.getDefault()))) {
							chatMemoList.add(netItem);
						}
					}
				}
				Collections.sort(chatMemoList, new ListComparator.ChatList());
				// Search results arrive here after the finish Runnable may already have built the
				// adapter, so the adapter is set on the list again after sorting.
				lvContent.setAdapter(chatMemoAdapter);
			}
		}
	};

	// サーバ読み込み完了ハンドラー
	final Runnable run_procServerReadFinished = new Runnable() {
		@Override
		public void run() {
			// プログレスダイアログを消す
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Any running timer is stopped before the adapter is replaced; polling restarts at the
			// end only for the live room without a search.
			stopTimer();
			// チャットメモ一覧を作成
			if (isReadOldMsg) {
				// Month view keeps search available and titles the bar with the year and month;
				// year and month lists clear any search and hide the search UI, since search
				// applies only to messages.
				if (mCurrYmList.size() == 2) {
					ibSearch.setVisibility(View.VISIBLE);
					String ymTitle = Utility.getDateStr(mCurrYmList.get(0),
							mCurrYmList.get(1), "1",
							getString(R.string.chat_monthly_old_messages));
					actionBar.setTitle(ymTitle);
				} else {
					searchKey = "";
					etSearch.getText().clear();
					ibSearch.setVisibility(View.GONE);
					searchBar.setVisibility(View.GONE);
					if (mCurrYmList.size() == 0) {
						actionBar
								.setTitle(getString(R.string.chat_memo_list_year_title));
					} else if (mCurrYmList.size() == 1) {
						actionBar
								.setTitle(getString(R.string.chat_memo_list_month_title));
					}
				}
				// 編集ボタンを非表示設定
				ibCreateMsg.setVisibility(View.GONE);
				if (lvContent.getFooterViewsCount() > 0) {
					lvContent.removeFooterView(lvFooterView);
				}
			} else {
				actionBar.setTitle(mCurrChatName);
				// 検索ボタンを表示設定
				ibSearch.setVisibility(View.VISIBLE);
				// 編集ボタンを表示設定
				ibCreateMsg.setVisibility(View.VISIBLE);
				// 前月リンクボタン追加
				addFooterView();
			}

			// A new adapter is built on every full load around the current chatMemoList.
			chatMemoAdapter = new ChatMemoListAdapter(ChatMemoListActivity.this,
					chatMemoList);
			lvContent.setAdapter(chatMemoAdapter);
			if (!isReadOldMsg && "".equals(searchKey)) {
				// タイマー処理の開始
				refreshChatListByTimer();
			}
		}
	};

	final Runnable run_procServerRefleshFinished = new Runnable() {
		@Override
		public void run() {
			// Timer merges modify chatMemoList in place, so the adapter is pointed at it again and
			// told to redraw.
			chatMemoAdapter.setFileList(chatMemoList);
			chatMemoAdapter.notifyDataSetChanged();
			lvContent.invalidate();
		}
	};

	// サーバ読み込み失敗ハンドラー
	final Runnable run_procServerReadError = new Runnable() {
		@Override
		public void run() {
			// プログレスダイアログを消す
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// 410 gets its own message; every other code shows the common error toast. result is
			// reset to 0 afterwards.
			if (result == 410) {
				Toast.makeText(ChatMemoListActivity.this,
						ResouceValue.sharefolderGone(), Toast.LENGTH_LONG)
						.show();
			} else {
				CommShowDialog dialog = new CommShowDialog(
						getApplicationContext());
				dialog.comErrorToast(result);
			}
			result = 0;
		}
	};

	final Runnable run_procServerReadAttFinished = new Runnable() {
		@Override
		public void run() {
			// プログレスダイアログを消す処理
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (attachFileItem == null) {
				// Not found: paths starting with "/SHAREFOLDER" get the folder message, all others
				// the file message.
				if (attFilePath.startsWith("/SHAREFOLDER")) {
					Toast.makeText(ChatMemoListActivity.this,
							ResouceValue.folderNotFound(), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(
							ChatMemoListActivity.this,
							ResouceValue.fileNotFound(
									ChatMemoListActivity.this, false),
							Toast.LENGTH_LONG).show();
				}
			} else if (attachFileItem.isFolder()) {
				// 共有フォルダ詳細画面へ遷移する
				Intent intent = new Intent(ChatMemoListActivity.this,
						ShareFolderView.class);
				intent.putExtra("OPEN_MODE", 6);
				intent.putExtra("FROM_LIST_ID", 0);
				// Folder attachments open the share folder screen in mode 6, with the "/SHAREFILE"
				// prefix changed to "/SHAREFOLDER" in the ID.
				intent.putExtra("FROM_FOLDER_ID", attFilePath.replaceFirst(
						"/SHAREFILE", "/SHAREFOLDER"));
				startActivity(intent);
			} else {
				// Pictures open the album viewer with a one-item list; setAlbumDataList returns
				// the position of this file by name. Other files download with action 5, and names
				// ending in ".fvrt" use the shortcut download.
				if (FileTypeAnalyzer.isPicture(attFilePath)) {
					String attFileName = attFilePath.substring(
							attFilePath.lastIndexOf("/") + 1, attFilePath
									.length());
					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					List<PictureFolderStatus> attachFiles = new ArrayList<PictureFolderStatus>();
					attachFiles.add(attachFileItem);
					int position = albumWrapper.setAlbumDataList(attachFiles,
							attFileName);
					// アルバム詳細画面へ遷移する
					Intent intent = new Intent(ChatMemoListActivity.this,
							AlbumPageView.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("FROM_LIST_ID", ConstUtils.FOLDER_LIST_ID);
					intent.putExtra("ACTION_ID", 5);
					intent.putExtra("ALBUM_DATALIST", albumWrapper);
					startActivityForResult(intent, 4);
				} else {
					FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(
							ChatMemoListActivity.this,
							(AppBean) getApplication());
					if (attachFileItem.getName().endsWith(".fvrt")) {
						fileDownLoad.commShortCutDownLoad(attachFileItem, 5);
					} else {
						fileDownLoad.commFileDownLoad(attachFileItem, 5);
					}
				}
			}
		}
	};

	// リスト内容のアダプタークラス
	private class ChatMemoListAdapter extends BaseAdapter {
		private Handler uiHandler = null;
		private Context mContext;
		private List<CommFolderStatusHDP> listItems;
		private LayoutInflater inflater;

		/**
		 * Lets the refresh path re-point the adapter at the list the timer modified.
		 */
		private void setFileList(List<CommFolderStatusHDP> items) {
			this.listItems = items;
		}

		// コンストラクタ
		public ChatMemoListAdapter(Context context,
				List<CommFolderStatusHDP> items) {
			mContext = context;
			listItems = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Handler created on the UI thread, used to defer the read-more check until after
			// layout.
			uiHandler = new Handler();
		}

		// アイテムのサイズを取得する
		@Override
		public int getCount() {
			return listItems.size();
		}

		// アイテムを取得する
		@Override
		public CommFolderStatusHDP getItem(int position) {
			return listItems.get(position);
		}

		// アイテムのＩＤを取得する(未使用)
		@Override
		public long getItemId(int position) {
			return position;
		}

		// アイテムのイメージを作成し、画面へ表示する
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// 新しいViewのインスタンスを生成する
				view = inflater.inflate(R.layout.chat_content_item, null);
			}
			// ビューに表示するコンテンツを設定する
			final TextView tv_chatMsg = (TextView) view
					.findViewById(R.id.tv_chatMsg);
			final TextView tvReadMore = (TextView) view
					.findViewById(R.id.tv_readmore);
			TextView tv_date_and_name = (TextView) view
					.findViewById(R.id.tv_date_and_name);
			LinearLayout llButtons = (LinearLayout) view
					.findViewById(R.id.llButtons);
			final CommFolderStatusHDP info = listItems.get(position);

			// Year and month levels show each row as a single bold link with the label; messages,
			// date, name and buttons are hidden. Rows are recycled, so every view's visibility is
			// set in both branches.
			if (isReadOldMsg && mCurrYmList.size() <= 1) {
				tv_chatMsg.setVisibility(View.GONE);
				tv_date_and_name.setVisibility(View.GONE);
				llButtons.setVisibility(View.GONE);
				tvReadMore.setVisibility(View.VISIBLE);
				tvReadMore.setPadding(0, 16, 0, 16);
				tvReadMore.setTypeface(Typeface.DEFAULT_BOLD);
				tvReadMore.setTextColor(getResources().getColor(
						R.color.links_blue));
				String strYmName = "";
				if (mCurrYmList.size() == 0) {
					// At the year level the row name is the year; at the month level it is the
					// month, shown with the stored year in Japanese locales and as an English
					// month name elsewhere, which needs a numeric name for Integer.valueOf.
					strYmName = Utility.getDateStr(info.getName(), "1", "1",
							mContext.getString(R.string.year_jp));
				} else {
					if (Locale.JAPAN.getLanguage().equals(
							Locale.getDefault().getLanguage())) {
						strYmName = Utility.getDateStr(mCurrYmList.get(0),
								info.getName(), "1",
								mContext.getString(R.string.chat_month_format));
					} else {
						strYmName = Utility.convMonthToEn(Integer.valueOf(info
								.getName()));
					}
				}
				tvReadMore.setText(strYmName);
			} else {
				final String[] fileName = getChatContent(info.getName());
				tv_chatMsg.setText(fileName[0]);
				tv_chatMsg.setLineSpacing(0, (float) 1.5);
				// Line count is only known after the TextView is laid out, so the check is posted;
				// read more shows when the text runs past three lines or is 256 characters or
				// longer. A null layout leaves the visibility unchanged.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Layout layout = tv_chatMsg.getLayout();
						if (layout != null) {
							if (layout.getLineCount() > 3
									|| fileName[0].length() >= 256) {
								tvReadMore.setVisibility(View.VISIBLE);
								tvReadMore.setTextColor(Color.GRAY);
							} else {
								tvReadMore.setVisibility(View.GONE);
							}
						}
					}
				});
				tvReadMore.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						readMore(position);
					}
				});

				ImageButton ibAttachOpen = (ImageButton) view
						.findViewById(R.id.ibAttachOpen);
				// Attachment button is shown only when getChatContent found a second part.
				if (fileName[1] == null || "".equals(fileName[1])) {
					ibAttachOpen.setVisibility(View.GONE);
				} else {
					ibAttachOpen.setVisibility(View.VISIBLE);
				}
				ibAttachOpen.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openAttachFile(fileName[1]);
					}
				});

				tv_date_and_name.setVisibility(View.VISIBLE);
				String strName = info.getOwnerName();
				// Own messages show the "my message" label instead of the owner name.
				if (AppCommon.getUserId().equals(info.getOwnerID())) {
					strName = mContext.getString(R.string.chat_my_message);
				}
				tv_date_and_name.setText(Utility.convDate(
						info.getCreationDate(), "yyyy-MM-dd HH:mm", true)
						+ "  " + strName);

				ImageButton ibDropMenu = (ImageButton) view
						.findViewById(R.id.ibDropMenu);
				ibDropMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Read-more visibility is read at click time, after the posted layout
						// check, to decide whether the menu offers read more.
						String chatMsg = tv_chatMsg.getText().toString();
						boolean hasReadMore = tvReadMore.getVisibility() == View.VISIBLE;
						showEditMenu(v, position, chatMsg, hasReadMore);
					}
				});
			}
			return view;
		}

		/**
		 * Splits a stored name into message text and attachment path, both decoded. Names of at
		 * least 36 characters use the first 36 as a separator: prefix K plus "msg" plus K plus
		 * "path" gives {"msg", "path"}. Shorter names, or names with no second part (split drops a
		 * trailing empty part), return the whole text and a null second element.
		 */
		private String[] getChatContent(final String fileName) {
			String[] result = new String[2];
			String tmpFileName = fileName;
			String chatID = "";
			if (tmpFileName.length() >= 36) {
				chatID = tmpFileName.substring(0, 36);
				tmpFileName = tmpFileName.substring(36, tmpFileName.length());
			}
			String[] str = "".equals(chatID) ? new String[] { tmpFileName } : tmpFileName.split(chatID);
			result[0] = Utility.decodeAll(str[0]);
			if (str.length == 2) {
				result[1] = Utility.decodeAll(str[1]);
			}
			return result;
		}
	}
}
