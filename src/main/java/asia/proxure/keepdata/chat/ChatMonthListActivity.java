/*
 * Shows the months of one chat year as a list and drills into the entries of a chosen month.
 * onCreate takes the month folders, chat, year and month from the starting intent and binds them
 * through ChatMonthListAdapter, whose row clicks call readDayList. readDayList fetches that
 * month's /CHATROOM folder on a worker thread and sorts it newest first;
 * run_procServerReadFinished_Jump then opens ChatContentMonthListActivity with the result. When
 * the static isNeedRefresh flag is set, onResume refetches the year's /SHAREFOLDER listing through
 * refreshDataAndView. The search box swaps a filtered list into the adapter, and its cancel button
 * restores the full list.
 */
package asia.proxure.keepdata.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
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
 * 聊天月份列表Activity
 * 
 * 
 */
public class ChatMonthListActivity extends BaseListActivity {

	private ListView lv;

	private CommCoreSubUser netSubUser;

	// Adpater
	private ChatMonthListAdapter binderMemoAdapter;

	private ProgressDialog m_dlgProg;

	private final Handler m_notify_handler = new Handler();

	// 数据一览
	private List<CommFolderStatusHDP> dataList;

	// 跳转后数据一览
	private List<CommFolderStatusHDP> dataListJump;

	// 认为是返回以后
	public static boolean isNeedRefresh = false;

	public static String currentChat = null;

	public static String currentDep = null;

	public String currentMonth = null;

	public String currentYear = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化网络
		netSubUser = new CommCoreSubUser(this);

		// 初始化文件夹一览
		dataList = new ArrayList<CommFolderStatusHDP>();

		// The starting intent must carry DATA_LIST as an ArrayList; if it is absent, addAll below
		// throws NullPointerException.
		@SuppressWarnings("unchecked")
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>) getIntent()
				.getExtras().get("DATA_LIST");

		// dataList is this activity's own ArrayList, and the adapter keeps this exact instance, so
		// refreshData can clear and refill it in place.
		dataList.clear();
		dataList.addAll(tmpArrayList);

		// currentChat is static, so the value read here is shared by every instance; readDayList
		// forwards it to the next screen.
		ChatMonthListActivity.currentChat = getIntent().getExtras().getString(
				"currentChat");
		this.currentYear = getIntent().getExtras().getString("currentYear");
		this.currentMonth = getIntent().getExtras().getString("currentMonth");

		// 自定义标题栏
		Window w = this.getWindow();
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_chat_list);

		// 实例化ActionBar类
		MyActionBar actionBar = new MyActionBar(w);
		// 设置标题栏
		actionBar.dispActionBar(R.string.chat_memo_list_month_title, true);
		// 点击菜单弹出菜单列表
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View view) {
				displayOptionsMenu(view);
			}
		});

		// 查询事件
		final EditText searchEditText = (EditText) findViewById(R.id.chat_searchEditText);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 抽取 enter 事件
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							// Filtering gives the adapter a new list from getNewListBySearch and
							// leaves dataList untouched, which is what lets the cancel button
							// restore the full set.
							String searchKey = v.getText().toString();
							binderMemoAdapter
									.setFileList(ChatGroupListActivity
											.getNewListBySearch(searchKey,
													dataList));
							refreshView();
							// Returning false leaves the event unconsumed, so the IME's own
							// handling of the search action still runs.
							return false;
						}

						return false;
					}
				});

		// 取消查询
		Button btnCancel = (Button) findViewById(R.id.chat_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				// 隐藏查询框
				LinearLayout searchBar = (LinearLayout) findViewById(R.id.chat_searchBar);
				searchBar.setVisibility(View.GONE);

				// Hands back the full list; while a search result is shown, refills of dataList
				// are not displayed until this point.
				binderMemoAdapter.setFileList(dataList);
				refreshView();
			}
		});

		// 实例化ListView
		lv = this.getListView();
		// Lets the focusable, clickable row views built by the adapter receive taps themselves;
		// month clicks are handled by each row's listener, not by a ListView item listener.
		lv.setItemsCanFocus(true);

		// 实例化月份列表适配器
		binderMemoAdapter = new ChatMonthListAdapter(this.getApplicationContext(),
				dataList, null, this);

		lv.setAdapter(binderMemoAdapter);
	}

	/** 显示Menu菜单 */
	private void displayOptionsMenu(View view) {
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// 1:返回
		menuItems.add(getMenuItem(1));

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, view);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long itemId) {
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});

	}

	/** menu 选择 */
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch (menuIndex) {
		case 1:
			menuItem.setItemIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_revert));
			menuItem.setItemName(getString(R.string.btn_com_back));
			break;
		default:
			break;
		}
		return menuItem;
	};

	/** 菜单选择处理 */
	private void menuItemSelected(int menuId) {
		switch (menuId) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 在主线程刷新列表
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only code handled. It lets refreshView be called from any thread
			// while notifyDataSetChanged still runs on the main thread.
			switch (msg.what) {
			case 0:
				binderMemoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/** resume */
	@Override
	protected void onResume() {
		super.onResume();

		// The flag is static and is only cleared here, so another screen can set it true to ask
		// for one refetch the next time this activity resumes.
		if (ChatMonthListActivity.isNeedRefresh) {
			// 服务器更新
			ChatMonthListActivity.isNeedRefresh = false;
			refreshDataAndView();
		}
	}

	/** 刷新View */
	public void refreshView() {
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/** 刷新数据 */
	public void refreshData() {
		// Blocking network call; it is only invoked from the worker thread in refreshDataAndView.
		CommResultInfo resultInfo = netSubUser.getFolderXML(Utility
				.getChatRequestPath("/SHAREFOLDER",
						ChatGroupListActivity.currentChatRoomFullPath, currentYear, null), 2);

		final List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();

		// 排序
		Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
			@Override
			public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
				// Entries with a null or empty date sort last and the rest sort newest first: with
				// A later, B earlier and C empty, compare(B, A) is positive and compare(C, A)
				// returns 1, giving A, B, C.
				if (o2.getDate() == null || o2.getDate().equals("")) {
					return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
				}
				if (o1.getDate() == null || o1.getDate().equals("")) {
					return 1;
				}
				// Dates are parsed with the Date(String) constructor, which throws
				// IllegalArgumentException on a string it cannot parse.
				return Long.compare(new Date(o2.getDate()).getTime(),
						new Date(o1.getDate()).getTime());
			}
		});

		// Refilled in place on the main thread so the adapter's reference to dataList stays valid.
		m_notify_handler.post(new Runnable() {
			@Override
			public void run() {
				dataList.clear();
				dataList.addAll(netList);
				binderMemoAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 刷新数据与View */
	public void refreshDataAndView() {

		// Lazily creates the progress dialog; a dialog still showing from an earlier call is
		// reused rather than stacked.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							CommCoreSubUser.isCancelFlg = true;
							m_dlgProg = null;
						}
					});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			m_dlgProg.show();
		}
		Thread proc_thread = new Thread() {
			@Override
			public void run() {
				refreshData();
				// refreshData has already posted its refill runnable, and the handler runs posts
				// in order, so the list is refilled before the dialog is dismissed and the view is
				// refreshed.
				m_notify_handler.post(run_procServerReadFinished_Refresh);
			}
		};
		proc_thread.start();
	}

	final Runnable run_procServerReadFinished_Refresh = new Runnable() {
		@Override
		public void run() {
			// 服务器获取结果处理
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			refreshView();
		}
	};

	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// 按键后退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** 读取指定月份的日列表并跳转 */
	public void readDayList(final String month) {
		// Recorded before the fetch, so the jump intent carries the month that was clicked.
		currentMonth = month;
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							CommCoreSubUser.isCancelFlg = true;
							m_dlgProg = null;
						}
					});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			m_dlgProg.show();
		}
		Thread proc_thread = new Thread() {
			@Override
			public void run() {
				// 更新数据
				CommResultInfo resultInfo = netSubUser
						.getFolderXML(Utility.getChatRequestPath(
								"/CHATROOM",
								ChatGroupListActivity.currentChatRoomFullPath,
								currentYear, month), 2);
				// Written on the worker thread and read only by run_procServerReadFinished_Jump,
				// which is posted after the sort finishes.
				dataListJump = resultInfo.getFileInfoList();

				// 排序
				Collections.sort(dataListJump,
						new Comparator<CommFolderStatusHDP>() {
							@Override
							public int compare(CommFolderStatusHDP o1,
									CommFolderStatusHDP o2) {
								if (o2.getDate() == null
										|| o2.getDate().equals("")) {
									return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
								}
								if (o1.getDate() == null
										|| o1.getDate().equals("")) {
									return 1;
								}
								return Long.compare(
										new Date(o2.getDate()).getTime(),
										new Date(o1.getDate()).getTime());
							}
						});

				m_notify_handler.post(run_procServerReadFinished_Jump);
			}
		};
		proc_thread.start();
	}

	final Runnable run_procServerReadFinished_Jump = new Runnable() {
		@Override
		public void run() {
			// 服务器获取结果处理
			if (m_dlgProg == null) {
				return;
			}
			m_dlgProg.dismiss();
			m_dlgProg = null;

			Intent intent = new Intent(ChatMonthListActivity.this,
					ChatContentMonthListActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			// 设置MODE_TIYPE
			int tempModeType = ConstUtils.MEMO_LIST_ID;

			intent.putExtra("MODE_TYPE", tempModeType);
			// 从服务器起的场合，把最新的数据发给子Activity
			ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<CommFolderStatusHDP>(
					dataListJump);
			intent.putExtra("DATA_LIST", tmpArrayList);
			// currentDep is static and is not assigned in this class, so whatever value it
			// currently holds is forwarded.
			intent.putExtra("currentDep", currentDep);
			intent.putExtra("currentChat", currentChat);
			intent.putExtra("currentYear", currentYear);
			intent.putExtra("currentMonth", currentMonth);
			startActivity(intent);

		}
	};

}
