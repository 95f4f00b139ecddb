/*
 * Shows the chat groups read from the server as a list, where the user can filter them by name,
 * reload them, open a group's messages or open its member settings. onCreate builds the views and
 * binds the adapter to the static dataList. onResume then either reloads from the server or only
 * redraws, depending on isNeedRefresh. Server reads run on worker threads (refreshData and the
 * thread in goToChat), and their results come back through m_notify_handler, which runs them on
 * the UI thread and dismisses the shared progress dialog. The adapter sets the static
 * currentChatRoomFullPath before calling goToChat or showEditMenu, and both of them read it.
 */
package asia.proxure.keepdata.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.memo.ChatMemberActivity;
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
 * チャットグループ一覧
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class ChatGroupListActivity extends BaseListActivity{

	/**
	 * ネットワーク処理の完了を通知するハンドラ定義
	 */
	private final Handler m_notify_handler = new Handler();
	/**
	 * サーバ通信用
	 */
	private CommCoreSubUser netSubUser;
	/**
	 * プログレスダイアログ。通信の処理中に表示し、ネットワークの低速時でも処理進捗状態を表示する為のダイアログ
	 */
	private ProgressDialog m_dlgProg;
	/**
	 * チャットグループ一覧用リストView
	 */
	private ListView lv;

	private ChatGroupListAdapter binderMemoAdapter;

	// Passed unchanged to the chat content screen under the extra key currentDep.
	private static String currentDep = null;
	/**
	 * 画面更新フラグ
	 */
	public static boolean isNeedRefresh = true;
	/**
	 * サーバ上のチャットグループ一覧
	 */
	public static List<CommFolderStatusHDP> dataList ;
	/**
	 * ネットから取得し、チャット画面へ渡すファイルリスト
	 */
	private List<CommFolderStatusHDP> dataListJump;
	/**
	 * 先頭のチャットグループ名 OR SERVERから値が取得できない場合の初期バインダ名
	 */
	public String userDefaultBinder = "DefaultBinder";
	/**
	 * 選択したチャットグループ
	 */
	private String requestChatName = null;
	/**
	 * 検索窓
	 */
	private EditText searchEditText;

	// Static so the adapter can set it from a row click; it must hold the clicked group's path
	// before goToChat or showEditMenu runs.
	static String currentChatRoomFullPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces the first onResume to load the list from the server instead of only redrawing.
		isNeedRefresh = true;
		// チャットグループ一覧
		dataList = new ArrayList<CommFolderStatusHDP>();
		netSubUser = new CommCoreSubUser(this);
		// タイトル
		Window w = getWindow();
		// カスタムタイトルを使用
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chat_list);

		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.chat_room_title, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {

			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
		//検索画面
		searchEditText = (EditText)findViewById(R.id.chat_searchEditText);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the search key filters. The filtered copy replaces the adapter's
						// list while dataList stays complete, and returning false leaves the IME's
						// default handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchEditText.setFocusable(true);
							String searchKey = v.getText().toString();
							binderMemoAdapter.setFileList(getNewListBySearch(searchKey, dataList));
							refreshView();
						}
						return false;
					}
				});
		//キャンセルボタン
		Button btnCancel = (Button)findViewById(R.id.chat_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
						0);
				searchEditText.clearFocus();
				((LinearLayout)findViewById(R.id.chat_searchBar)).setVisibility(View.GONE);
				// Points the adapter back at the full dataList, undoing any filter set by a
				// search.
				binderMemoAdapter.setFileList(dataList);
				refreshView();
			}
		});

		lv = getListView();
		lv.setItemsCanFocus(true);

		//画面表示は画面表示準備までブロックします
		lv.setVisibility(View.GONE);

		binderMemoAdapter = new ChatGroupListAdapter(
				getApplicationContext(), dataList,null, this);

		lv.setAdapter(binderMemoAdapter);
	}

	// Set as ChatContentListActivity.returnHandler in goToChat, so messages 293 and 294 sent from
	// the chat screen both reload the group list here.
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 293:{
				refreshDataAndView();
				break;
			}
			case 294:{
				refreshDataAndView();
				break;
			}
			}
		}
	};
	/**
	 * チャットメンバー設定画面を表示
	 * @param nameString チャットグループ名
	 */
	public void showEditMenu(String nameString) {
		// The group is identified by currentChatRoomFullPath, which the adapter sets just before
		// this call, not by nameString.
		Intent intent = new Intent(this,ChatMemberActivity.class);
		intent.putExtra("CURR_CHAT_FULLPATH", currentChatRoomFullPath);
		startActivity(intent);
	}

	/**
	 * 選択したチャットグループに遷移
	 * @param chatName チャットグループ名
	 */
	public void goToChat(String chatName) {
		ChatContentListActivity.returnHandler = handlerRefresh;
		requestChatName = chatName;
		// A dialog that is already showing is reused. Cancelling it sets
		// CommCoreSubUser.isCancelFlg and clears m_dlgProg, which makes run_procServerReadFinished
		// drop the result.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);

			// リスナーセット・・・戻るボタンによるキャンセル
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});

			// リスナーセット・・・ボタンによるキャンセル
			m_dlgProg.setButton(getString(ResouceValue
					.btnComCancel()),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.cancel();
						}
					});

			m_dlgProg.show();
		}

		// The read and the sort run off the UI thread. Only the navigation is posted back.
		new Thread() {
			@Override
			public void run() {
				// Reads the contents of the room chosen through currentChatRoomFullPath.
				CommResultInfo netFileList = netSubUser.getFolderXML(Utility.getChatRequestPath("/CHATROOM", currentChatRoomFullPath), 2);
				dataListJump = netFileList.getFileInfoList();
				Collections.sort(dataListJump, new Comparator<CommFolderStatusHDP>() {
					@Override
					public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
						// Sorts newest first and puts entries with a null or empty date last, with
						// two undated entries comparing equal. For example, when o1 is later than
						// o2, int1 is greater than int2 and the result is negative, so o1 comes
						// first. Non-empty dates go through the Date(String) constructor, which
						// throws on text it cannot parse.
						if(o2.getDate() == null || o2.getDate().equals("")){
							return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
						} else if(o1.getDate() == null || o1.getDate().equals("")) {
							return 1;
						}
						long int2 = Long.valueOf(new Date(o2.getDate()).getTime());
						long int1 = Long.valueOf(new Date(o1.getDate()).getTime());
						return Long.valueOf(int2).compareTo(Long.valueOf(int1));
					}
				});
				m_notify_handler.post(run_procServerReadFinished);
			}
		}.start();
	}

	final Runnable run_procServerReadFinished = new Runnable() {

		@Override
		public void run() {
			// m_dlgProg is null here once the cancel listener has cleared it, so the fetched list
			// is discarded and no screen opens.
			if (m_dlgProg == null) {
				return;
			}
			m_dlgProg.dismiss();
			m_dlgProg = null;
			userDefaultBinder = requestChatName;
			Intent intent = new Intent(ChatGroupListActivity.this, ChatContentListActivity.class);
			// チャット内容一覧を開く
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);

			// Copied into an ArrayList so that it fits the Serializable putExtra overload, which
			// the List interface type does not.
			ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<CommFolderStatusHDP>(dataListJump);
			intent.putExtra("DATA_LIST", tmpArrayList);
			intent.putExtra("currentChat", requestChatName);
			intent.putExtra(("currentDep"), currentDep);
			startActivity(intent);
		}
	};

	// Runs after refreshData's dataList replacement, because both are posted to m_notify_handler
	// in that order, so the redraw sees the new list. It redraws even when the dialog was
	// cancelled.
	final Runnable run_procServerReadFinished_Refresh = new Runnable() {
		@Override
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			refreshView();
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		if (ChatGroupListActivity.isNeedRefresh) {
			// Clears the flag so that later resumes only redraw, until some code sets it to true
			// again.
			ChatGroupListActivity.isNeedRefresh = false;
			refreshDataAndView();
		} else {
			refreshView();
		}

	}

	/**
	 * コンテンツ再表示
	 */
	public void refreshView() {//データ設定完成後表示

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				searchEditText.getWindowToken(), 0);

		// The list is first shown here, after data has been set, in line with the hiding done in
		// onCreate.
		lv.setVisibility(View.VISIBLE);

		binderMemoAdapter.notifyDataSetChanged();
	}

	// Blocks on the network, so it is only called from the worker thread in refreshDataAndView.
	// The saved sort ID picks the order: 5 is newest first, 6 is by name ascending and 7 is by
	// name descending. Any other value keeps the server's order.
	public void refreshData() {
		CommPreferences sharePrefs = new CommPreferences(
				this.getApplicationContext());// 設定情報

		//現在のファイルリスト一覧を取得する
		CommResultInfo netFileList = netSubUser.getFolderCSV("/CHATROOMLIST", 2);
		final List<CommFolderStatusHDP> netList = netFileList.getFileInfoList();

		int sortType = sharePrefs.getChatSortId();

		if (sortType == 5) {
			// 日付で降順
			Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
				public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
					// Uses the same date ordering as goToChat, so undated groups end up last.
					if(o2.getDate() == null || o2.getDate().equals("")){
						return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
					} else if(o1.getDate() == null || o1.getDate().equals("")) {
						return 1;
					}
					return (Long.valueOf(new Date(o2.getDate()).getTime())).compareTo(Long.valueOf(new Date(o1.getDate()).getTime()));
				}
			});
		} else if (sortType == 6) {
			// 名前で昇順
			Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
				public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
					String item1Name = Utility.toHankaku(o1.getName());
					String item2Name = Utility.toHankaku(o2.getName());
					return item1Name.compareToIgnoreCase(item2Name);
				}
			});
		} else if (sortType == 7) {
			// 名前で降順
			Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
				public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
					String item1Name = Utility.toHankaku(o1.getName());
					String item2Name = Utility.toHankaku(o2.getName());
					// Sorts descending by swapping the arguments of the ascending comparison.
					return item2Name.compareToIgnoreCase(item1Name);
				}
			});
		}

		// The swap is posted because the adapter reads dataList on the UI thread, and changing it
		// from this worker thread would race with drawing.
		m_notify_handler.post(new Runnable() {
			@Override
			public void run() {
				//dataListを初期化
				dataList.clear();
				//現在のファイルリスト
				dataList.addAll(netList);
			}
		});

		// Reads the local netList, not dataList, because the posted update may not have run yet.
		// An empty result falls back to DefaultBinder.
		if (netList.size() > 0) {
			CommFolderStatusHDP oo = netList.get(0);
			userDefaultBinder = oo.getName();
		} else {
			userDefaultBinder = "DefaultBinder";
		}

	}

	public void refreshDataAndView() {

		// Uses the same dialog setup and cancel behaviour as goToChat and shares the same
		// m_dlgProg field.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);

			// リスナーセット・・・戻るボタンによるキャンセル
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});

			// リスナーセット・・・ボタンによるキャンセル
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});

			m_dlgProg.show();
		}

		new Thread() {

			@Override
			public void run() {
				//リストを取得する

				refreshData();

				// 処理完ようメッセージ
				m_notify_handler.post(run_procServerReadFinished_Refresh);

			}
		}.start();

	}

	/**
	 * オプションメニュー表示
	 */
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// 0: ホーム, 12: 検索, 13: 更新
		menuItems.add(getMenuItem(0));
		menuItems.add(getMenuItem(12));
		menuItems.add(getMenuItem(13));
		final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

			@Override
			public void onSelection(int positon, long id) {
				// The position in the popup is mapped through menuItems to the menu index, so the
				// order of entries in the list does not matter.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	private DialogItemBean getMenuItem(int menuIndex){
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		// An index without a case returns a bean that carries only its index, with no icon or
		// name.
		switch(menuIndex){
		case 0:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
			menuItem.setItemName(getString(R.string.btn_com_home));
			break;
		case 12:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
			menuItem.setItemName(getString(R.string.search_label));
			break;
		case 13:
			menuItem.setItemIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
			menuItem.setItemName(getString(R.string.btn_com_refresh));
			break;
		}
		return menuItem;
	}

	private void menuItemSelected(int menuIndex) {
		switch (menuIndex) {
		case 0:
			finish();
			break;
		case 12:
			((LinearLayout)findViewById(R.id.chat_searchBar)).setVisibility(View.VISIBLE);
			break;
		case 13:
			refreshDataAndView();
			break;
		}
	}

	public class CommFolderStatusHDPComparatorofDateASC implements Comparator<CommFolderStatusHDP> {

		@Override
		public int compare(CommFolderStatusHDP lhs, CommFolderStatusHDP rhs) {
			Date ldate = new Date(lhs.getDate());
			Date rdate = new Date(rhs.getDate());
			// Returns 1 when lhs is later, otherwise -1, including when the dates are equal. It
			// never returns 0.
			if (ldate.after(rdate)) {
               return 1;
           } else {
               return -1;
           }
		}

	}

	public class CommFolderStatusHDPComparatorofDateDES implements Comparator<CommFolderStatusHDP> {

		@Override
		public int compare(CommFolderStatusHDP lhs, CommFolderStatusHDP rhs) {
			Date ldate = new Date(lhs.getDate());
			Date rdate = new Date(rhs.getDate());
			// Returns 1 when rhs is later, so later dates sort first. Equal dates give -1.
			if (rdate.after(ldate)) {
               return 1;
           } else {
               return -1;
           }
		}

	}

	public class CommFolderStatusHDPComparatorofNameASC implements Comparator<CommFolderStatusHDP> {

		@Override
		public int compare(CommFolderStatusHDP lhs, CommFolderStatusHDP rhs) {
			// Plain case-sensitive String order, with equal names giving -1.
			if (lhs.getName().compareTo(rhs.getName()) > 0) {
				return 1;
	       } else {
	           return -1;
	       }
		}

	}

	// Keeps entries whose name contains searchKey as a case-sensitive substring, in their original
	// order. For example, "ab" matches "Cab" but not "AB". An empty key keeps every entry, because
	// indexOf("") is 0, and a null list gives null.
	public static List<CommFolderStatusHDP> getNewListBySearch(String searchKey, List<CommFolderStatusHDP> oldDataList) {
		List<CommFolderStatusHDP> reList = null;
		if (oldDataList == null) {
			reList = null;
		}else{
			String search = searchKey;
			reList = new ArrayList<CommFolderStatusHDP>();
			// The loop walks a copy, so the caller's list is never changed.
			List<CommFolderStatusHDP> newDataList = new ArrayList<CommFolderStatusHDP>(
					oldDataList);
			String name;
			for(CommFolderStatusHDP info: newDataList){
				name = info.getName().toString();
				if (name.indexOf(search) >= 0) {
					reList.add(info);
				}
			}
		}
		return reList;
	}
}
