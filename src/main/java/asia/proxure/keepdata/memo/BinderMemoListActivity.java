/*
 * Shows the memos of one binder, fetched from the server, as a list that starts with a "new note"
 * row and ends with a footer button for browsing older memos by year, then by month, then the
 * memos of that month. Each fetch runs on a background thread that writes the shared fields
 * binderMemoList, resultInfo, result and isReadOldMsg. The thread then posts
 * run_procServerReadFinished or run_procServerReadError to m_notify_handler, which dismisses the
 * progress dialog and rebuilds the adapter. mCurrYmList holds the year and month chosen while
 * browsing: row clicks push onto it, the back key pops it, and each change is followed by
 * readOldMessage. Viewing, deleting and a result returned from the memo screen all lead back into
 * a reload in whichever mode is active.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FilesDeleteThread;
import asia.proxure.keepdata.FilesDeleteThread.OnThreadEndListener;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyActionBar.MenuClickListener;
import asia.proxure.keepdata.MyActionBar.MyPopupMenu;
import asia.proxure.keepdata.PictureFolderStatus;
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

import jp.co.fendelia.R;

public class BinderMemoListActivity extends BaseListActivity {
	
	/**
	 * Comes from the memo screen's result. When true, the back key returns RESULT_OK with the
	 * current binder name, so the caller learns the binder changed.
	 */
	private boolean isBinderChanged = false;
	/**
	 * Used to build every /MEMOCAT/.MEMO./ folder path. onActivityResult replaces it when the memo
	 * screen returns a different name.
	 */
	private String  mCurrBinderName = "";
	/**
	 * Base of the /MEMOSEARCH path. Only its last segment is swapped when the binder name changes.
	 */
	private String  mCurrBinderFullPath = "";
	/** Binder chosen and refresh flag, set by the binder select and memo view screens. */
	public static String currentBinder = "";
	public static boolean isNeedRefresh = true;
	
	private ListView lvMemoList;
	private Button   lvFooterView;
	private MyActionBar actionBar;
	private EditText etSearch;
	private ImageButton ibSearch;
	private LinearLayout searchBar;
	private BinderMemoListAdapter binderMemoAdapter;
	/**
	 * Worker threads replace this list, and the search handler appends to it. Each new adapter is
	 * handed this same reference.
	 */
	private List<CommFolderStatusHDP> binderMemoList = null;
	private String searchKey = "";
	
	/**
	 * False is the current-month view, which has the new-note row at position 0 and the footer.
	 * True is the older-memo browse, which has neither. The flag therefore decides whether adapter
	 * positions are offset by one.
	 */
	private boolean isReadOldMsg = false;
	/**
	 * Empty means the year list, one entry (a year row's name) means that year's months, and two
	 * entries (year, month) mean that month's memos.
	 */
	private List<String> mCurrYmList = null;
	
	private CommCoreSubUser  netSubUser = null;

	/**
	 * A dialog is created only when this is null, so overlapping loads share one dialog. Both
	 * result runnables dismiss it and clear it.
	 */
	private ProgressDialog   m_dlgProg = null;
	private final Handler    m_notify_handler = new Handler();
	/**
	 * Carries the failing response code from a worker thread to run_procServerReadError, which
	 * resets it to 0.
	 */
	private int              result = 0;
	private CommResultInfo   resultInfo = null;

	/**
	 * Runs on the UI thread once a fetch ends. It picks the title and which controls are visible
	 * from isReadOldMsg and the depth of mCurrYmList. It then builds a fresh adapter over the
	 * current binderMemoList, with the flag copied in so row offsets match the mode just loaded.
	 */
	final Runnable run_procServerReadFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (isReadOldMsg) {
				// Two entries mean memo rows are listed, so search is offered and the title is
				// formatted from year and month, with day "1".
				if (mCurrYmList.size() == 2) {
					ibSearch.setVisibility(View.VISIBLE);
					String ymTitle = Utility.getDateStr(
							mCurrYmList.get(0), mCurrYmList.get(1), "1", 
							getString(R.string.binder_monthly_old_messages));
					actionBar.setTitle(ymTitle);
				}
				else {
					// クリア
					searchKey = "";
					etSearch.getText().clear();
					// The year and month levels list folders rather than memos, so the search bar
					// is closed and its key is emptied.
					ibSearch.setVisibility(View.GONE);
					searchBar.setVisibility(View.GONE);
					if (mCurrYmList.size() == 0)
						actionBar.setTitle(getString(R.string.binder_year_title));
					else if (mCurrYmList.size() == 1)
						actionBar.setTitle(getString(R.string.binder_month_title));
				}
				// The footer belongs only to the current-month view. Removing it here stops the
				// older-browse lists from showing it.
				if (lvMemoList.getFooterViewsCount() > 0)
					lvMemoList.removeFooterView(lvFooterView);
			}
			else {
				// Back in the current-month view, the title is the binder name, search is shown
				// and the footer is restored.
				actionBar.setTitle(mCurrBinderName);
				ibSearch.setVisibility(View.VISIBLE);
				addFooterView();
			}
			
			binderMemoAdapter = new BinderMemoListAdapter(
					BinderMemoListActivity.this, binderMemoList);
			binderMemoAdapter.setCurrBinderName(mCurrBinderName);
			binderMemoAdapter.setIsReadOldMsg(isReadOldMsg);
			lvMemoList.setAdapter(binderMemoAdapter);
		}
	};

	final Runnable run_procServerReadError = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Code 410 shows the folder-gone toast; every other code goes to comErrorToast.
			if (result == 410) {
				Toast.makeText(BinderMemoListActivity.this, 
						ResouceValue.sharefolderGone(), Toast.LENGTH_LONG).show();
			}
			else {
				CommShowDialog commShowDialog = 
						new CommShowDialog(getApplicationContext());
				commShowDialog.comErrorToast(result);
			}
			// Cleared so the next failure starts from 0.
			result = 0;
		}
	};
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        Window w = getWindow();
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.chat_content_list);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry CURR_BINDER_NAME and CURR_BINDER_FULLPATH; all server
		// paths below are built from them.
		mCurrBinderName = extras.getString("CURR_BINDER_NAME");
		mCurrBinderFullPath = extras.getString("CURR_BINDER_FULLPATH");
		
		actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.binder_title_notes, true);
		actionBar.setOnMenuClickListener(new MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		final InputMethodManager im = (InputMethodManager)
				getSystemService(Service.INPUT_METHOD_SERVICE);
		searchBar = (LinearLayout) findViewById(R.id.searchBar);
		// The search icon reuses the action bar's first image button. Tapping it opens the search
		// bar and the soft keyboard.
		ibSearch = actionBar.getImageButton1();
		ibSearch.setImageResource(R.drawable.ic_btn_search);
		ibSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				im.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		etSearch = (EditText) findViewById(R.id.searchEditText);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action starts a query. The listener returns true for every
				// action, so other editor actions are consumed without effect.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 検索ボタンを押した場合
					searchKey = Utility.encodeAll(v.getText().toString());
					if (!"".equals(searchKey)) {
						getBinderMemoList();
						im.hideSoftInputFromWindow(etSearch.getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return true;
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Cancel empties the key before reloading, so the reload in the current mode takes the
		// non-search path.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.getText().clear();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchKey = "";
				searchBar.setVisibility(View.GONE);
				if (isReadOldMsg)
					readOldMessage();
				else
					getBinderMemoList();
			}
		});

		// Created before the first load, because the workers, the finish runnable and the adapter
		// all read its size.
		mCurrYmList = new ArrayList<String>();
		netSubUser = new CommCoreSubUser(this);

		lvMemoList = getListView();
		// Lets the row's drop-menu ImageButton take its own clicks besides the row's click
		// listener.
		lvMemoList.setItemsCanFocus(true);
		getBinderMemoList();
	}

	private void addFooterView() {
		// The count check means repeated finish callbacks attach at most one footer.
		if (lvMemoList.getFooterViewsCount() == 0) {
			lvFooterView = new Button(this);
			lvFooterView.setBackgroundResource(R.drawable.bg_list_item);
			lvFooterView.setTextColor(getResources().getColor(R.color.links_blue));
			lvFooterView.setGravity(Gravity.CENTER_VERTICAL);
			lvFooterView.setText(R.string.bindermemo_btn_read_front);
			lvFooterView.setPadding(6, 22, 6, 22);
			lvFooterView.setTypeface(lvFooterView.getTypeface(), Typeface.BOLD);
			lvMemoList.addFooterView(lvFooterView);
			lvFooterView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					readOldMessage();
				}
			});
		}
	}
	
	/**
	 * Loads the current-month list, or runs a search when searchKey is non-empty. Either way the
	 * result arrives through the handler runnables.
	 */
	public void getBinderMemoList() {
		if (m_dlgProg == null) {
        	CommShowDialog commShowDialog = new CommShowDialog(this);
        	m_dlgProg = commShowDialog.showProgDialog(0, false);
		}

		new Thread() {
			public void run() {
				// The list is replaced before either branch, so search results start from an empty
				// list that mSearchResultHandler appends to.
				binderMemoList = new ArrayList<CommFolderStatusHDP>();
				/********************************************************************************/
				if ("".equals(searchKey)) {
					// リスト表示
					String folderPath = "/MEMOCAT/.MEMO./" + mCurrBinderName; // binder folder
					// For binder "A" the path becomes /MEMOCAT/.MEMO./A/ followed by the month
					// folder from Utility.getDatePath(false).
					folderPath += "/" + Utility.getDatePath(false);  // Monthly folder
	
					resultInfo = netSubUser.getFolderXML(folderPath, 2);
					// A 404 is not reported. The code carries on and shows whatever list
					// resultInfo holds.
					if (resultInfo.getResCode() != 0 && resultInfo.getResCode() != 404) {
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procServerReadError);
						return;
					}
					binderMemoList = resultInfo.getFileInfoList();
					Collections.sort(binderMemoList, new ListComparator.BinderList(305));
				}
				/********************************************************************************/
				else {
					// The search covers the binder's full path. When a year and month are chosen,
					// it is narrowed to that month's folder.
					String searchPath = "/MEMOSEARCH" + mCurrBinderFullPath; // binder folder
					if (mCurrYmList.size() == 2) {
						searchPath += "/" + mCurrYmList.get(0);
						searchPath += "/" + mCurrYmList.get(1);
					}
					// A key of "abc" is sent as "?filename=abc". Matches are delivered to
					// mSearchResultHandler.
					resultInfo = netSubUser.searchFolder(searchPath, 
							String.format("?%s=%s", "filename", searchKey),
							2, mSearchResultHandler);
					if (resultInfo.getResCode() != 0 && resultInfo.getResCode() != 404) {
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procServerReadError);
						return;
					}
				}
				/********************************************************************************/
				m_notify_handler.post(run_procServerReadFinished);
			}
		}.start();
	}
	
	private void readOldMessage() {
		if (m_dlgProg == null) {
        	m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		
		new Thread() {
			public void run() {
				// Set on the worker thread before the fetch; the finish runnable reads it to
				// choose the layout. Any non-zero result code is reported as an error.
				isReadOldMsg = true;
		
				// Turns mCurrYmList into a path: no entries gives the binder folder, one gives the
				// year, two gives the month. For example, ["Y","M"] gives
				// /MEMOCAT/.MEMO./binder/Y/M.
				String strYear = null;
				String strMonth = null;
				if (mCurrYmList.size() == 1)
					strYear = mCurrYmList.get(0);
				if (mCurrYmList.size() == 2) {
					strYear = mCurrYmList.get(0);
					strMonth = mCurrYmList.get(1);
				}
		
				String folderPath = "/MEMOCAT/.MEMO./" + mCurrBinderName;
				if (strYear != null)
					folderPath += "/" + strYear;
				if (strMonth != null)
					folderPath += "/" + strMonth;
		
				resultInfo = netSubUser.getFolderXML(folderPath, 2);
				if (resultInfo.getResCode() != 0) {
					result = resultInfo.getResCode();
					m_notify_handler.post(run_procServerReadError);
				}
				binderMemoList = resultInfo.getFileInfoList();
				// This mode sorts with ChatList, while the current-month view sorts with
				// BinderList(305).
				Collections.sort(binderMemoList, new ListComparator.ChatList());
				
				m_notify_handler.post(run_procServerReadFinished);
			}
		}.start();
	}
	
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean menuItem = new DialogItemBean();
		// The menu has a single back item. Any selection finishes this screen through
		// ActivityManager, keyed on the class's simple name.
		menuItem.setIndex(999);
		menuItem.setItemName(getString(R.string.btn_com_back));
		menuItems.add(menuItem);

		MyPopupMenu popup = new MyPopupMenu(this, v);
        popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				ActivityManager.finishActivty(BinderMemoListActivity.this.getClass().getSimpleName(), 
						BinderMemoListActivity.this);
			}
		});
	}
	
	/**
	 * Offers view (index 5) and delete (index 7) for one row. The click maps the chosen item's
	 * index, not its position, so reordering subMenus keeps each action attached.
	 */
	private void showEditMenu(final int position) {
		CommFolderStatusHDP infoFinal = binderMemoAdapter.getItem(position);
		final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(5);
		subItem.setItemName(getString(R.string.binder_view_note));
		subMenus.add(subItem);
		DialogItemBean subItem1 = new DialogItemBean();
		subItem1.setIndex(7);
		subItem1.setItemName(getString(R.string.log_delete));
		subMenus.add(subItem1);
		
		DialogAdapter dlgAdapter = new DialogAdapter(this, subMenus);
		AlertDialog.Builder subMenu = new AlertDialog.Builder(this);
		
		String nameShow = infoFinal.getName();
		// Names of 35 characters or more lose their first 35 before being decoded into the title.
		if (nameShow.length() >= 35)
			nameShow = nameShow.substring(35);
		subMenu.setTitle(Utility.decodeAll(nameShow));
		subMenu.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int index = subMenus.get(which).getIndex();
				if (index == 5) {
					editBinderMemo(position);
				}
				else if (index == 7) {
					deleteBinderMemo(position);
				}
			}
		});
		final AlertDialog alert = subMenu.create();
		alert.show();
	}

	private void editBinderMemo(int position) {
		// Row 0 in the current-month view is the new-note row. It opens BinderMemoActivity with
		// OPEN_MODE 0 for a result, so onActivityResult reloads afterwards.
		if (position == 0 && isReadOldMsg == false) {
			// 新規メモ作成
			Intent intent = new Intent(this,
					asia.proxure.keepdata.memo.BinderMemoActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("CURR_BINDER_NAME", mCurrBinderName);
			startActivityForResult(intent, 0);
		}
		else {
			// ファイル内容編集
			CommFolderStatusHDP infoFinal = binderMemoAdapter.getItem(position);
			PictureFolderStatus item = new PictureFolderStatus();
			item.setFileValues(infoFinal, mCurrBinderName);
			FilesDownLoadThread netDown = new FilesDownLoadThread(this, 
					(AppBean) getApplication());
			netDown.commFileDownLoad(item, 5);
		}
	}
	
	private void deleteBinderMemo(int position) {
		// Without a network connection, only the network dialog is shown and nothing is deleted.
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
			return;
		}
		CommFolderStatusHDP infoFinal = binderMemoAdapter.getItem(position);
		String fullPath = infoFinal.getFullPath();
		// The parent folder is everything before the last slash; for example, "/x/y/z" gives
		// "/x/y".
		String parentFolder = fullPath.substring(0, fullPath.lastIndexOf("/"));
		PictureFolderStatus selectItem = new PictureFolderStatus();
		selectItem.setFileValues(infoFinal, parentFolder);

		FilesDeleteThread filesDelete = new FilesDeleteThread(this);
		List<PictureFolderStatus> delFileList = new ArrayList<PictureFolderStatus>();
		delFileList.add(selectItem);
		filesDelete.commFilesDelete(delFileList, 7);
		filesDelete.setThreadEndListener(new OnThreadEndListener() {
			@Override
			public void onThreadEndListener(int result) {
				// Only a result of 0 reloads the list, in whichever mode is active.
				if(result == 0) {
					if (isReadOldMsg)
						readOldMessage();
					else
						getBinderMemoList();
				}
			}
		});
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// At the top level, back leaves the older browse for the current-month list. If
				// the current-month list is already showing, back finishes the screen: with
				// RESULT_OK and the binder name when the binder changed, otherwise with
				// RESULT_CANCELED.
				if (mCurrYmList.size() == 0) {
					if (isReadOldMsg) {
						isReadOldMsg = false;
						getBinderMemoList();
					} else {
						if (isBinderChanged) {
							Intent intent = new Intent();
							intent.putExtra("CURR_BINDER_NAME", mCurrBinderName);
							setResult(RESULT_OK, intent);
						} else {
							setResult(RESULT_CANCELED);
						}
						ActivityManager.finishActivty(this.getClass()
								.getSimpleName(), this);
					}
				} else {
					// Inside the browse, back pops one level. For example, ["Y","M"] becomes ["Y"]
					// and the months of Y are reloaded.
					mCurrYmList.remove(mCurrYmList.size() - 1);
					readOldMessage();
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that is not cancelled and carries data is handled. Any other result leaves
		// the list as it is.
		if (resultCode != RESULT_CANCELED && data != null) {
			// The returned flag sets isBinderChanged first; a different returned name then forces
			// it to true.
			isBinderChanged = data.getBooleanExtra("IS_BINDER_CHANGED", false);
			String retBinderName = data.getStringExtra("CURR_BINDER_NAME");
			if (!mCurrBinderName.equals(retBinderName)) {
				isBinderChanged = true;
				mCurrBinderName = retBinderName;
				// Replaces the last path segment, so "/a/b/old" with "new" becomes "/a/b/new".
				mCurrBinderFullPath = mCurrBinderFullPath.substring(0,
						mCurrBinderFullPath.lastIndexOf("/") + 1) + retBinderName;
			}

			if (isReadOldMsg)
				readOldMessage();
			else
				getBinderMemoList();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mSearchResultHandler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			if (msg == null || msg.getData() == null)
				return;

			List<CommFolderStatusHDP> netList = msg.getData()
					.getParcelableArrayList("FILE_LIST");
			
			// Keeps files only. Names of 35 characters or more that start with "mem" lose their
			// first 35 characters before decoding. The match is a case-insensitive contains test
			// against the decoded key, using the default locale.
			for (CommFolderStatusHDP netItem : netList) {
				// ファイルのみ抽出
				if (netItem.isFolder())
					continue;
				
				String fileName = netItem.getName();
				if (fileName.length() >= 35 && fileName.startsWith("mem"))
					fileName = fileName.substring(35);

				String realFileName = Utility.decodeAll(fileName);
				if (realFileName.toLowerCase(Locale.getDefault()).contains(Utility
						.decodeAll(searchKey).toLowerCase(Locale.getDefault())))
					binderMemoList.add(netItem);
			}
			// Re-sorts everything gathered so far on each message. Setting the adapter again makes
			// the list redraw.
			Collections.sort(binderMemoList, new ListComparator.ChatList());
			lvMemoList.setAdapter(binderMemoAdapter);
		}
	};

	/**
	 * In the current-month view the count is one more than the list size: row 0 is the new-note
	 * row and row p shows item p-1, so 3 memos give 4 rows. In the older browse, rows map straight
	 * to items.
	 */
	private class BinderMemoListAdapter extends BaseAdapter {
		
		private List<CommFolderStatusHDP>  listItems;
		private Context        mContext;
		private LayoutInflater inflater;

		private String mCurrBinderName = "";
		private boolean isReadOldMsg = false;
		
		public BinderMemoListAdapter(Context context, List<CommFolderStatusHDP> items) {
			mContext = context;
			listItems = items;
			inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		}

		private void setCurrBinderName(String binderName) {
			mCurrBinderName = binderName;
		}
		
		private void setIsReadOldMsg(boolean _isReadOldMsg) {
			isReadOldMsg = _isReadOldMsg;
		}
		
		@Override
		public int getCount() {
			if (isReadOldMsg)
				return listItems.size();
			else
				return listItems.size() + 1;
		}

		@Override
		public CommFolderStatusHDP getItem(int position) {
			if (isReadOldMsg)
				return listItems.get(position);
			else
				return listItems.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bindermemolist_row, null);
			}
			
			CommFolderStatusHDP info = null;
			if (isReadOldMsg)
				info = listItems.get(position);
			else if (position >= 1)
				info = listItems.get(position - 1);
			
			TextView tvTop = (TextView) convertView.findViewById(R.id.toptext);
			TextView tvBottom = (TextView) convertView.findViewById(R.id.bottomtext);
			ImageButton ibDropMenu = (ImageButton) convertView
					.findViewById(R.id.ibDropMenu);
			ibDropMenu.setVisibility(View.GONE);
			
			
			// Year and month levels show folder names as links. At the month level, a Japanese
			// locale uses the month format and any other locale calls convMonthToEn, which needs
			// each month name to parse as an integer.
			if (isReadOldMsg && mCurrYmList.size() <= 1) {
				String strYmName = null;
				if (mCurrYmList.size() == 0) {
					strYmName = Utility.getDateStr(info.getName(), "1", "1", 
							mContext.getString(R.string.year_jp));
				}
				else {
					if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage()))
						strYmName = Utility.getDateStr(mCurrYmList.get(0), info.getName(), "1", 
								mContext.getString(R.string.binder_month_format));
					else
						strYmName = Utility.convMonthToEn(Integer.valueOf(info.getName()));
				}

				tvTop.setText(strYmName);
				tvTop.setTextColor(getResources().getColor(R.color.links_blue));
				tvTop.setPadding(0, 16, 0, 16);
				tvBottom.setVisibility(View.GONE);
			}
			else {
				// The new-note row shows the binder name and a link-coloured prompt, with no drop
				// menu.
				if (position == 0 && isReadOldMsg == false) {
					// 新しいメモを追加
					tvTop.setText(mCurrBinderName);
					tvBottom.setText(mContext.getString(R.string.binder_new_note) 
							+ " " + mContext.getString(R.string.greater_than));
					tvBottom.setTextColor(getResources().getColor(R.color.links_blue));
				}
				else {
					// Memo rows show the formatted update time on top and the decoded content
					// below, and they expose the drop menu.
					tvTop.setText(Utility.convDate(info.getDate(),
							mContext.getString(R.string.binder_note_update_time)));
					tvBottom.setText(getMemoContent(info.getName()));
					tvBottom.setTextColor(Color.BLACK);
					ibDropMenu.setVisibility(View.VISIBLE);
				}
			}

			// Listeners are set again on every bind because convertView is recycled; each bind
			// captures the current position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At the year or month level, a click pushes that row's name and loads the
					// next level down.
					if (isReadOldMsg && mCurrYmList.size() <= 1) {
						// 年一覧から月一覧、又は、月一覧から日付一覧表示
						mCurrYmList.add(binderMemoAdapter.getItem(position).getName());
						readOldMessage();
					} else {
						editBinderMemo(position);
					}
				}
			});

			ibDropMenu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showEditMenu(position);
				}
			});

			return convertView;
		}
		
		/**
		 * Names of at least 35 characters lose their first 35 characters. The rest is decoded and
		 * shown as the memo text.
		 */
		private String getMemoContent(String fileName) {
			if (fileName.length() >= 35)
				fileName = fileName.substring(35);
			return Utility.decodeAll(fileName);
		}
	}
}
