/*
 * Shows one month of a chat room's messages as a list, lets the user filter them by file name, and
 * opens files attached to a message. onCreate fills dataList from the DATA_LIST intent extra, and
 * worker threads later refresh or search that list. The threads hand their results to the main
 * thread through m_notify_handler and resultHandler, and handler then tells the adapter to redraw.
 * Opening an attachment runs from confCancelEdit to attachment to fillList, which starts a
 * ServerFolderReadThread that lists the attachment's folder. run_procServerReadFinished then picks
 * the matching entry and passes it to viewFile or displayFile. The isServerThreadEnd flag allows
 * one folder read at a time, and the finished or error runnable clears it.
 */
package asia.proxure.keepdata.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AlbumPageView_api4;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.util.PageDaoImpl;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.memo.BinderMemoViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

public class ChatContentMonthListActivity extends BaseListActivity
{
	/**
	 * Rows the adapter shows: the month's messages from the intent, replaced by refreshData or
	 * cleared and refilled chunk by chunk while a search runs.
	 */
	private List<CommFolderStatusHDP> dataList;
	private List<CommFolderStatusHDP> refreshData;
	private ListView lv;
	private ProgressDialog m_dlgProg;
	/**
	 * Bound to the thread that builds the activity; worker threads post through it so that lists
	 * and dialogs are changed on the UI thread.
	 */
	private final Handler m_notify_handler = new Handler();
	/**
	 * Static flag read once by onResume; when it is set, the month is reloaded from the server and
	 * the flag is cleared.
	 */
	public static boolean isNeedRefresh = false;

	/**
	 * Static copies of the intent extras, so that other classes can read which chat, year and
	 * month are open.
	 */
	public static String currentChat = null;
	public static String currentDep = null;
	public static String currentYear = null;
	public static String currentMonth = null;

	public static String extraFile = null;
	public static String dataXML = null;
	public static String fileText = null;
	public static String fileTextContent = null;
	public static String fileTextPath = null;
	public static int clickItemIndex = -1;
	public static int clickFlag = 0;

	public String extraFilePath = null;
	private List<PictureFolderStatus> currentList = null;
	private static AppBean bean;

	private String mClassName = "ChatMemoAlubmActivity";

	/**
	 * 3 means browsing started from the root favorite folder; the 410 error dialog and parent
	 * navigation treat that start folder specially.
	 */
	private int openMode = 0;
	private String PARENT_FOLDER = "";
	private int fromListId = ConstUtils.FOLDER_LIST_ID;
	/**
	 * Folder that favorite browsing began in; reaching it again closes the screen or offers to
	 * reset the upload folder.
	 */
	private String fromFolderId = "";
	/**
	 * Folder being read by ServerFolderReadThread; a "/LOCALFOLDER" prefix selects the offline
	 * store instead of the server.
	 */
	private String currentFolderId = "";

	/**
	 * Plain file name that run_procServerReadFinished looks for in the loaded folder listing.
	 */
	private String attachmentFileName = "";

	private CommCoreSubUser netSubUser;
	private boolean hasFileFlg = false;

	/**
	 * Full listing of currentFolderId built by createFilelist; oldItems keeps the prior listing so
	 * a cancelled read can restore it.
	 */
	private List<PictureFolderStatus> items = null;
	private List<PictureFolderStatus> oldItems = null;
	/**
	 * Splits items into pages of 50; it must exist before fillList is called with false, because
	 * that path only calls initList on it.
	 */
	private PageDaoImpl pageDao = null;
	private boolean isNewPageDao = false;
	/**
	 * Server result code passed from a worker thread to the error runnables, which pick the
	 * message from it.
	 */
	private int result = 0;

	// 前フォルダキャッシュ
	private Stack<String> folderLayer = new Stack<String>();
	/**
	 * True when no folder read is running; volatile because worker threads read it while
	 * main-thread runnables reset it.
	 */
	private volatile boolean isServerThreadEnd = true;
	private boolean isListCanceled = false;
	private boolean mIsParentFolder = false;

	private boolean isReadOnlyUser = false;
	public DTBean.SettingTb settingInfo;

	/**
	 * フォルダのショートカットから開いたかどうか
	 */
	private boolean isShortCutFolder = false;
	/**
	 * Read-only flags keyed by folder id; viewFolderList restores the flag from here when
	 * navigation returns to that folder.
	 */
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();
	private EditText searchEditText;
	/**
	 * Search text in the form made by Utility.encodeAll; null when no search is active, which
	 * makes resultHandler ignore late chunks.
	 */
	private String searchKey;

	/**
	 * Reads the intent extras and settings, then builds the action bar, the search bar and the
	 * list adapter. The intent must carry DATA_LIST and the chat, year and month strings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DataBaseConfig dbConfig = new DataBaseConfig(this);
		settingInfo = dbConfig.getSettingInfo();

		netSubUser = new CommCoreSubUser(this);
		mClassName = getClass().getSimpleName();
		bean = (AppBean) getApplication();
		dataList = new ArrayList<CommFolderStatusHDP>();
		// The month's messages arrive as a serialized list in the extras; they are copied into
		// dataList, which stays the list the adapter is given.
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList) getIntent().getExtras().get("DATA_LIST");
		dataList.clear();
		dataList.addAll(tmpArrayList);

		currentChat = getIntent().getExtras().getString("currentChat");
		currentYear = getIntent().getExtras().getString("currentYear");
		currentMonth = getIntent().getExtras().getString("currentMonth");

		Window window = getWindow();
		// Android needs requestFeature before setContentView, so this order must be kept.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chat_list);

		// アクションバー

		MyActionBar actionBar = new MyActionBar(window);
		// Day "1" is passed only to form a date, so the title shows just the year and month.
		String ymTitle = Utility.getDateStr(currentYear, currentMonth, "1",
				getString(R.string.chat_monthly_old_messages));
		actionBar.dispActionBar(ymTitle, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener()
		{
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		searchEditText = (EditText) findViewById(R.id.chat_searchEditText);
		// Only the IME search action starts a query. An empty key leaves the list unchanged.
		// Returning false lets the keyboard go on with its default handling.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchEditText.setFocusable(true);
					searchKey = v.getText().toString();
					searchKey = Utility.encodeAll(searchKey);
					if (searchKey != null && !searchKey.equals(""))
					{

						// Cleared before the search starts because resultHandler appends each
						// result chunk to dataList.
						dataList.clear();

						refreshSearchDataAndView();
					}
				}
				return false;
			}
		});
		Button btnCancel = (Button) findViewById(R.id.chat_btnCancel);
		// Ends the search mode, hides the search bar and reloads the full month from the server,
		// so the search results are replaced.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				isInSearch = false;
				searchKey = null;
				searchEditText.setText("");
				searchEditText.clearFocus();
				((LinearLayout) findViewById(R.id.chat_searchBar)).setVisibility(View.GONE);
				binderMemoAdapter.setFileList(dataList);
				refreshDataAndView();
			}
		});
		lv = getListView();

		lv.setItemsCanFocus(true);

		// メモファイルのリストを表示するアダプター
		binderMemoAdapter = new ChatContentMonthListAdapter(this.getApplicationContext(), dataList, null, this);
		// listView
		lv.setAdapter(binderMemoAdapter);

	}

	private ChatContentMonthListAdapter binderMemoAdapter;
	/**
	 * Reports a failed search: 404 and 410 get their own toasts, other codes go to the shared
	 * error toast. result is reset to 0 afterwards.
	 */
	final Runnable run_procServerReadError_chat = new Runnable()
	{
		@Override
		public void run() {
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (result == 404)
			{
				// フォルダが存在しない
				Toast.makeText(ChatContentMonthListActivity.this, R.string.folder_not_found, Toast.LENGTH_LONG).show();
			} else if (result == 410)
			{
				// 共有ユーザフォルダが削除されている
				Toast.makeText(ChatContentMonthListActivity.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG)
						.show();
			} else
			{
				// その他
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
			result = 0;
		}
	};

	/**
	 * Every code here only asks the adapter to redraw. 0 comes from refreshView, 291 and 1110 from
	 * searchRefreshView and 292 from searchCancelRefreshView.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0:
					binderMemoAdapter.notifyDataSetChanged();
					break;
				case 291:
					binderMemoAdapter.notifyDataSetChanged();
					break;
				case 292:
					binderMemoAdapter.notifyDataSetChanged();
					break;
				case 1110:
					binderMemoAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * 検索処理ハンドラー
	 */

	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if (msg != null && msg.getData() != null && searchKey != null)
			{
				ArrayList<CommFolderStatusHDP> netList = msg.getData().getParcelableArrayList(
						"chunked_response_msg_key");
				if (searchKey != null && netList != null)
				{
					for (int i = 0; i < netList.size(); i++)
					{

						CommFolderStatusHDP info = netList.get(i);

						/* 検索結果にフォルダを表示しない */
						if (info.isFolder())
						{
							// Decrementing i after a removal keeps the loop from skipping the
							// element that moves into slot i.
							netList.remove(i);
							i--;
						} else
						{
							String nameShow = info.getName();
							// Chat entry names hold a 36-character id, then the text, then the
							// same id again. For the name id + "hello" + id + "...", nameShow
							// becomes "hello".
							if (nameShow.length() >= 36 && nameShow.startsWith("chat"))
							{
								String chatMD5 = nameShow.substring(0, 36);
								nameShow = nameShow.substring(36);
								int nextIndex = nameShow.indexOf(chatMD5);
								if (nextIndex != -1)
								{
									nameShow = nameShow.substring(0, nextIndex);
								}
							}

							nameShow = Utility.decodeAll(nameShow);

							String searchKey_decoded = Utility.decodeAll(searchKey);

							// Both sides are decoded and lowercased, so "Report" matches the key
							// "rep".
							nameShow = nameShow.toLowerCase();
							searchKey_decoded = searchKey_decoded.toLowerCase();
							if (nameShow != null && nameShow.indexOf(searchKey_decoded) < 0)
							{
								netList.remove(i);
								i--;
							}

						}

					}
				}

				// Newest first, with undated entries last. For o1 dated later than o2,
				// date2.compareTo(date1) is negative, so o1 sorts ahead. Each chunk is sorted on
				// its own before it is appended.
				Collections.sort(netList, new Comparator<CommFolderStatusHDP>()
				{
					public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {

						if (o2.getDate() == null || o2.getDate().equals(""))
						{
							return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
						}
						if (o1.getDate() == null || o1.getDate().equals(""))
						{
							return 1;
						}

						Long date2 = new Date(o2.getDate()).getTime();
						Long date1 = new Date(o1.getDate()).getTime();

						return date2.compareTo(date1);

					}

				});

				dataList.addAll(netList);
				m_notify_handler.post(run_procServerSearchFinished_Refresh);

			}

		}
	};

	/**
	 * Runs after each result chunk: it closes the progress dialog and asks for a redraw.
	 */
	final Runnable run_procServerSearchFinished_Refresh = new Runnable()
	{
		@Override
		public void run() {
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			searchRefreshView();
		}
	};

	/**
	 * Shows the attachment's file name in a dialog and calls attachment when the user picks the
	 * open button. The name is laid out as id + text + id + encoded path, where a trailing "F"
	 * marks a message without a path.
	 */
	void confCancelEdit(final CommFolderStatusHDP infoFinal) {
		String nameShow = infoFinal.getName();

		final CommFolderStatusHDP info = infoFinal;
		String ChatID = "";
		String[] parts;
		String textPath = "";
		String[] path;
		String Temp = "";
		if (nameShow.length() >= 36)
		{
			ChatID = nameShow.substring(0, 36);
			nameShow = nameShow.substring(36, nameShow.length());
		}

		// split treats ChatID as a regular expression, so parts[1] is the text after the second
		// copy of the id.
		parts = nameShow.split(ChatID);
		if (parts.length >= 2)
		{
			if (!parts[1].equals("F"))
			{
				Temp = Utility.decodeAll(parts[1]);
				path = Temp.split("/");
				for (int i = 1; i < path.length - 1; i++)
				{
					path[i] = path[i].replaceAll(" ", "");
					textPath += "/" + path[i];
				}
			}
		}

		// A Temp without '/' shows no dialog. Dropping the character at index 0 removes the last
		// slash from the file name.
		if (Temp.lastIndexOf("/") < 0)
		{
			return;
		}
		// For Temp "/SHAREFILE/team/doc.pdf" the dialog shows "doc.pdf".
		String fileName = Temp.substring(Temp.lastIndexOf("/"), Temp.length());

		fileName = fileName.subSequence(1, fileName.length()).toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(fileName);
		builder.setPositiveButton(R.string.chat_dialog_open_attachment, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				attachment(info);
			}
		});
		builder.setNegativeButton(R.string.chat_dialog_cancle_open_attachment, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Finds the attachment's folder and file name, then lists that folder.
	 * run_procServerReadFinished picks the file out of that listing.
	 */
	public void attachment(CommFolderStatusHDP infoFinal) {
		String nameShow = infoFinal.getName();
		String ChatID = "";
		String[] parts;

		String textPath = "";
		String[] fullPath;

		String Temp = "";
		if (nameShow.length() >= 36)
		{
			ChatID = nameShow.substring(0, 36);
			nameShow = nameShow.substring(36, nameShow.length());
		}
		parts = nameShow.split(ChatID);

		// 添付ファイルのパスからフォルダパスとファイル名を取り出す
		if (parts.length >= 2)
		{
			if (!parts[1].equals("F"))
			{
				Temp = Utility.decodeAll(parts[1]);
				fullPath = Temp.split("/");
				// Keeps the segments between the first and the last. "/SHAREFILE/team/doc.pdf"
				// splits into "", "SHAREFILE", "team", "doc.pdf" and gives "/SHAREFILE/team".
				for (int i = 1; i < fullPath.length - 1; i++)
				{
					textPath += "/" + fullPath[i];
				}
			}
		}

		String fileName = Temp.substring(Temp.lastIndexOf("/"), Temp.length());
		fileName = fileName.subSequence(1, fileName.length()).toString();

		currentFolderId = textPath;

		// The listing request names shared folders with "/SHAREFOLDER/", so "/SHAREFILE/team"
		// becomes "/SHAREFOLDER/team".
		currentFolderId = currentFolderId.replaceFirst("/SHAREFILE/", "/SHAREFOLDER/");
		attachmentFileName = fileName;

		fillList(true, true);
	}

	/**
	 * Starts a background read of currentFolderId. isNewPageDao chooses a new pager or reuses the
	 * old one. isInFromFolder marks a read started by folder navigation, whose folderLayer change
	 * a cancel must undo.
	 */
	private void fillList(boolean isNewPageDao, final boolean isInFromFolder) {
		hasFileFlg = false;
		this.isNewPageDao = isNewPageDao;
		String userid = AppCommon.getUserId();
		// With no logged-in user nothing is read and no dialog is shown.
		if ("".equals(userid))
		{
			return;
		}
		if (m_dlgProg == null)
		{
			// Offline folders are read locally, so they get no progress dialog.
			if (!currentFolderId.startsWith("/LOCALFOLDER"))
			{
				m_dlgProg = new ProgressDialog(this);
				m_dlgProg.setMessage(getString(R.string.proc_net));
				m_dlgProg.setIndeterminate(false);
				m_dlgProg.setCancelable(true);
				// Cancelling sets the shared cancel flag for the network layer, stops a thread
				// still waiting for its turn and puts back the previous listing.
				m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {
						CommCoreSubUser.isCancelFlg = true;
						isListCanceled = true;
						m_dlgProg = null;
						items = oldItems;
						if (isInFromFolder)
						{
							if (mIsParentFolder)
							{
								// After a move to the parent, the folder id is pushed back; after
								// a move into a child, the entry viewFolderList pushed is popped.
								folderLayer.push(currentFolderId);
							} else
							{
								if (!folderLayer.isEmpty())
								{
									folderLayer.pop();
								}
							}
						}
					}
				});
				m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i) {
						// The cancel button routes through cancel() so that the OnCancelListener
						// above also runs.
						dialog.cancel();
					}
				});
				m_dlgProg.show();
			}
		}
		new ServerFolderReadThread().start();
	}

	/**
	 * Test-and-set on isServerThreadEnd. Being synchronized, two threads can't both see true and
	 * start reading together.
	 */
	private synchronized boolean claimServerThread() {
		if (!isServerThreadEnd)
		{
			return false;
		}
		isServerThreadEnd = false;
		return true;
	}

	/**
	 * Waits for its turn, reads one folder listing, fills items and the pager, then posts
	 * run_procServerReadFinished or run_procServerReadError. Those runnables give the turn back.
	 */
	private class ServerFolderReadThread extends Thread
	{
		@SuppressLint("InlinedApi")
		public void run() {
			isListCanceled = false;
			// Checks once a second until it claims the read or the user cancels. A cancelled
			// thread leaves without touching isServerThreadEnd.
			while (true && !isListCanceled)
			{
				if (!claimServerThread())
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				CommCoreSubUser.isCancelFlg = false;
				List<CommFolderStatusHDP> netList = null;
				oldItems = new ArrayList<PictureFolderStatus>();
				// The previous listing is kept so that the cancel listener in fillList can restore
				// it.
				oldItems = items;
				items = new ArrayList<PictureFolderStatus>();
				if (currentFolderId.startsWith("/LOCALFOLDER"))
				{
					netList = OfflineService.getFolderLocal(currentFolderId);
				} else
				{
					CommResultInfo resultInfo = netSubUser.getFolderXML(currentFolderId, 2);
					if (resultInfo.getResCode() == 404)
					{
						// A 404 for a normal folder goes on with whatever list the result holds. A
						// 404 for a folder opened from a shortcut is reported as "folder not
						// found".
						if (!isShortCutFolder)
						{
							;
						} else
						{
							result = 404;
							m_notify_handler.post(run_procServerReadError);
							return;
						}
					} else if (resultInfo.getResCode() != 0)
					{
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procServerReadError);
						return;
					}
					{
						isShortCutFolder = false;
						netList = resultInfo.getFileInfoList();
					}
				}

				createFilelist(netList);

				// Page size is 50; run_procServerReadFinished relies on the same size when it
				// computes a page number.
				if (isNewPageDao)
				{
					pageDao = new PageDaoImpl(items, 50);
				} else
				{
					pageDao.initList(items);
				}
				currentList = new ArrayList<PictureFolderStatus>();
				currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
				m_notify_handler.post(run_procServerReadFinished);
				// One successful pass is enough, so the loop ends here.
				break;
			}
		}
	}

	/**
	 * リスト作成
	 * 
	 * @param netList
	 */
	private void createFilelist(List<CommFolderStatusHDP> netList) {
		// Index 0 of items is always the parent-folder entry, so real entries start at index 1.
		PictureFolderStatus item = new PictureFolderStatus();
		item = new PictureFolderStatus();
		item.setName(PARENT_FOLDER);
		item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
		items.add(item);

		for (CommFolderStatusHDP netItem : netList)
		{
			PictureFolderStatus listItem = new PictureFolderStatus();
			if (netItem.isFolder())
			{
				listItem.setFolderValues(netItem, currentFolderId);
				// In the share root each folder carries its own read-only flag; elsewhere the
				// activity's current flag applies.
				if ("/SHAREFOLDER/".equals(currentFolderId))
				{
					listItem.setReadOnlyUser(netItem.isReadOnlyUser());
				} else
				{
					listItem.setReadOnlyUser(isReadOnlyUser);
				}
				items.add(listItem);

			} else
			{
				// バックアップの場合
				if (currentFolderId.startsWith("/FOLDER/BackupFolder") && ".SyncCtrl".equals(netItem.getName()))
				{
					continue;
				}
				listItem.setFileValues(netItem, currentFolderId);
				listItem.setReadOnlyUser(isReadOnlyUser);
				items.add(listItem);
				hasFileFlg = true;
			}
		}
		if ("/LOCALFOLDER".equals(currentFolderId))
		{
		}

	}

	/**
	 * Runs on the main thread after a successful read. It opens the attachment's entry, closes the
	 * dialog and gives back the read turn.
	 */
	final Runnable run_procServerReadFinished = new Runnable()
	{
		@Override
		public void run() {
			// The whole folder listing is searched, not only the current page. Every entry whose
			// name equals attachmentFileName is opened with actionId 0.
			List<PictureFolderStatus> allItems = items;
			for (int i = 0; allItems != null && i < allItems.size(); i++)
			{
				PictureFolderStatus currentItem = allItems.get(i);

				if (currentItem.getName().equals(attachmentFileName))
				{
					// Turns a listing index into a 1-based page, so index 75 is on page 2.
					// currentList then holds that page, and the album viewer uses it.
					pageDao.gotoPage(i / 50 + 1);
					currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
					viewFile(currentItem, 0);
				}
			}
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Without this reset, every later fillList thread would keep sleeping in its wait
			// loop.
			isServerThreadEnd = true;
		}
	};

	/**
	 * Posted by refreshDataAndView after refreshData, which puts the list update in the queue
	 * first, so the redraw already sees the new rows.
	 */
	final Runnable run_procServerReadFinished_Refresh = new Runnable()
	{
		@Override
		public void run() {
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			refreshView();
		}
	};

	/**
	 * Handles a failed folder read. It first frees the read turn, then shows a message chosen by
	 * result; code 8 shows nothing.
	 */
	final Runnable run_procServerReadError = new Runnable()
	{
		public void run() {
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			isServerThreadEnd = true;
			if (result == 8)
			{
				;
			} else if (result == 404)
			{
				// フォルダが存在しない
				Toast.makeText(ChatContentMonthListActivity.this, R.string.folder_not_found, Toast.LENGTH_LONG).show();
			} else if (result == 410)
			{
				// The 410 dialog appears only when the favorite start folder is gone. OK resets
				// the upload folder of the list type we came from (album 0, memo 1, audio 2,
				// others 3) to the today folder. OK or cancel then closes the screen, unless we
				// came from the folder list.
				if (openMode == 3 && fromFolderId.equals(currentFolderId))
				{
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(ChatContentMonthListActivity.this);
					dBuilder.setTitle(R.string.confrim_title);
					dBuilder.setMessage(R.string.conf_reset_upfolder_not_be_found);
					dBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
							if (fromListId == ConstUtils.AUDIO_LIST_ID)
							{
								upFolder.setUpType(2);
							} else if (fromListId == ConstUtils.MEMO_LIST_ID)
							{
								upFolder.setUpType(1);
							} else if (fromListId == ConstUtils.ALBUM_LIST_ID)
							{
								upFolder.setUpType(0);
							} else
							{
								upFolder.setUpType(3);
							}
							upFolder.setTodayFolder(1);
							upFolder.setSpecifiedFolderId("");
							DataBaseConfig dbConfig = new DataBaseConfig(ChatContentMonthListActivity.this);
							dbConfig.updateUploadFolder(upFolder);
							if (fromListId != ConstUtils.FOLDER_LIST_ID)
							{
								ActivityManager.finishActivty(mClassName, ChatContentMonthListActivity.this);
							} else
							{
								openMode = 0;
							}
						}
					});

					dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							if (fromListId != ConstUtils.FOLDER_LIST_ID)
							{
								ActivityManager.finishActivty(mClassName, ChatContentMonthListActivity.this);
							} else
							{
								openMode = 0;
							}
						}
					});
					dBuilder.create().show();
				} else
				{
					Toast.makeText(ChatContentMonthListActivity.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG)
							.show();
				}
			} else
			{
				// その他
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
		}
	};

	/**
	 * Moves to the parent or into a child folder, keeps the read-only flag in step and reloads.
	 * Without a network only offline folders can be opened.
	 */
	protected void viewFolderList(PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER")
				&& !"/LOCALFOLDER".equals(selectItem.getFolderId()))
		{
			CommShowDialog.netWorkDialog(this);
		} else
		{
			mIsParentFolder = selectItem.isParentFolder();
			// The parent entry only goes back when there is a saved folder; otherwise it falls
			// through and the current folder is listed again.
			if (mIsParentFolder && !folderLayer.isEmpty())
			{
				// ひとつ前のフォルダ階層へ戻る
				if (fromListId == ConstUtils.FOLDER_LIST_ID)
				{
					openMode = 0;
				} else if (openMode == 3 && fromFolderId.equals(currentFolderId))
				{
					ActivityManager.finishActivty(mClassName, this);
					return;
				}
				currentFolderId = folderLayer.pop();
				if ("/SHAREFOLDER/".equals(currentFolderId))
				{
					isReadOnlyUser = false;
				}
				if (hmReadOnly.containsKey(currentFolderId))
				{
					isReadOnlyUser = hmReadOnly.get(currentFolderId);
				}
			} else if (selectItem.isFolder())
			{
				// The root favorite entry is redirected to the upload folder configured for type
				// 3, or to the favorite folder when "today folder" is set.
				if (selectItem.isRootFavFolder())
				{
					openMode = 3;
					DataBaseConfig dbConfig = new DataBaseConfig(this);
					DTBean.UploadFolderTb upFolder = dbConfig.getUploadFolder(3);
					if (upFolder.isTodayFolder())
					{
						fromFolderId = "/FOLDER/.Favorite.";
					} else
					{
						fromFolderId = upFolder.getSpecifiedFolderId();
					}
					selectItem.setFolderId(fromFolderId);
				}
				folderLayer.push(currentFolderId);
				currentFolderId = selectItem.getFolderId();
				// Offline entries are read from the local store by prefixing "/LOCALFOLDER".
				if (selectItem.isOffLineMode() && !currentFolderId.startsWith("/LOCALFOLDER"))
				{
					currentFolderId = "/LOCALFOLDER" + currentFolderId;
				}
				if (currentFolderId.startsWith("/SHAREFOLDER/"))
				{
					isReadOnlyUser = selectItem.isReadOnlyUser();
				}
			}
			// ルートフォルダ配下は全部更新可能
			if (currentFolderId.startsWith("/FOLDER/"))
			{
				isReadOnlyUser = false;
			}
			fillList(true, true);
		}
	}

	/**
	 * ファイルを表示する
	 */

	private void viewFile(PictureFolderStatus selectItem, int actionId) {
		if (!selectItem.isCopyDstFile())
		{
			if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER"))
			{
				CommShowDialog.netWorkDialog(this);
			} else
			{
				String fileName = selectItem.getName();
				if (FileTypeAnalyzer.isShortCut(selectItem.getName()))
				{
					// A shortcut's type is judged by its target name, so "a.jpg.fvrt" is treated
					// as a picture.
					fileName = fileName.replace(".fvrt", "");
				}
				if (FileTypeAnalyzer.isPicture(fileName))
				{
					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					int position = albumWrapper.setAlbumDataList(currentList, fileName);
					Intent intent;
					if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM)
					{
						intent = new Intent(this, AlbumPageView_api4.class);
					} else
					{
						intent = new Intent(this, AlbumPageView.class);
					}
					intent.putExtra("POSITION", position);
					intent.putExtra("FROM_LIST_ID", ConstUtils.FOLDER_LIST_ID);
					intent.putExtra("ACTION_ID", actionId);
					intent.putExtra("ALBUM_DATALIST", albumWrapper);

					// フォルダ一覧から写真プレビュウーはリクエストコードを作成
					int requestCode = 4;
					if (actionId == 12)
					{
						requestCode = 5;
					}
					startActivityForResult(intent, requestCode);
				} else
				{
					displayFile(selectItem, actionId);
				}
			}
		}
	}

	/**
	 * Downloads the selected file or resolves a shortcut. The end listener reloads the listing or
	 * follows the shortcut, depending on the result code.
	 */
	public void displayFile(PictureFolderStatus selectItem, final int actionId) {

		if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER"))
		{
			CommShowDialog.netWorkDialog(this);

		} else
		{
			final FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, bean);

			if (selectItem.getName().endsWith(".fvrt"))
			{
				fileDownLoad.commShortCutDownLoad(selectItem, actionId);
			} else
			{
				fileDownLoad.commFileDownLoad(selectItem, actionId);
			}
			// ダウンロードスレッドの処理はエンドで呼び出されるリスナー登録
			fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener()
			{
				@Override
				public void onThreadEndListener(CommResultInfo resultInfo) {
					// Codes 18, 404 and 409, or 8 with action 12, reload the current folder with
					// the existing pager, so pageDao must already exist.
					if (resultInfo.getResCode() == 8 && actionId == 12)
					{
						fillList(false, false);
					} else if (resultInfo.getResCode() == 18
							|| resultInfo.getResCode() == 404
							|| resultInfo.getResCode() == 409)
					{
						fillList(false, false);

					} else if (resultInfo.getResCode() == 0)
					{
						PictureFolderStatus item = new PictureFolderStatus();
						// ショートカットファイルが指すものはフォルダの場合
						if (resultInfo.getScFileInfo().isFolder() || actionId == 9)
						{
							item.setFolderType(PictureFolderStatus.FolderType.FOLDER);
							String folderPath = resultInfo.getScFileInfo().getFullPath();
							int pos = folderPath.lastIndexOf("/");
							// For "/FOLDER/a/b" the new entry is named "b" and uses the full path
							// as its folder id.
							item.setName(folderPath.substring(pos + 1));
							item.setFolderId(resultInfo.getScFileInfo().getFullPath());
							item.setFullPath(folderPath);
							item.setReadOnlyUser(resultInfo.isReadOnlyUser());
							isShortCutFolder = true;
							hmReadOnly.clear();
							hmReadOnly.put(currentFolderId, isReadOnlyUser);
							viewFolderList(item);
						} else
						{
							// For a shortcut to a file, the first entry of the result describes
							// the real file, which is downloaded next.
							item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getScFileInfo()
									.getFullPath());
							item.setReadOnlyUser(resultInfo.isReadOnlyUser());
							fileDownLoad.commFileDownLoad(item, actionId);
						}
					}
				}
			});

		}
	}

	/**********************************************
	 * OptionsMenu 関係
	 **********************************************/

	private boolean isInSearch = false;

	/**
	 * Offers search (index 12) and back (index 1). The selected row is mapped back to its index
	 * before menuItemSelected handles it.
	 */
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		menuItems.add(getMenuItem(12));
		menuItems.add(getMenuItem(1));

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener()
		{
			@Override
			public void onSelection(int positon, long id) {
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	@SuppressWarnings("deprecation")
	private DialogItemBean getMenuItem(int menuIndex) {

		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		switch (menuIndex)
		{
			case 1:
				menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
				menuItem.setItemName(getString(R.string.btn_com_back));
				break;
			case 12:
				menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
				menuItem.setItemName(getString(R.string.search_label));
				// Search is greyed out while the search bar is already open.
				if (isInSearch)
				{
					menuItem.setEnabled(false);
				} else
				{
					menuItem.setEnabled(true);
				}
				break;
		}

		return menuItem;
	}

	private void menuItemSelected(int menuIndex) {
		switch (menuIndex)
		{
			case 1:
				finish();
				break;

			case 12:
				// Only shows the search bar; the query starts from the keyboard's search action.
				isInSearch = true;
				((LinearLayout) findViewById(R.id.chat_searchBar)).setVisibility(View.VISIBLE);
				searchEditText.setFocusable(true);
				break;

		}
	}

	/**
	 * BinderMemoViewActivity reads the chat from its static currentBinder, so that field is set
	 * before the activity starts.
	 */
	public void createNewMemo() {
		BinderMemoViewActivity.currentBinder = currentChat;
		Intent intent = new Intent(this, BinderMemoViewActivity.class);
		intent.putExtra("OPEN_MODE", 0);
		intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
		intent.putExtra("callingActivityString", this.getClass().getName());
		startActivity(intent);
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (isNeedRefresh)
		{
			isNeedRefresh = false;
			refreshDataAndView();

		}
	}

	public void refreshView() {
		Message msg = new Message();
		msg.what = 0;
		this.handler.sendMessage(msg);
	}

	/**
	 * Runs on a worker thread. It reads the month's folder from the chat room path, year and
	 * month, sorts newest first with undated entries last, then swaps dataList on the main thread.
	 */
	public void refreshData() {
		CommResultInfo resultInfo = netSubUser.getFolderXML(  Utility.getChatRequestPath(
                "/CHATROOM", ChatGroupListActivity.currentChatRoomFullPath, currentYear, currentMonth),
				2);
		final List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
		Collections.sort(netList, new Comparator<CommFolderStatusHDP>()
		{
			public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {

				if (o2.getDate() == null || o2.getDate().equals(""))
				{
					return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
				}
				if (o1.getDate() == null || o1.getDate().equals(""))
				{
					return 1;
				}

				Long date2 = new Date(o2.getDate()).getTime();
				Long date1 = new Date(o1.getDate()).getTime();

				return date2.compareTo(date1);
			}

		});

		// dataList is replaced on the main thread, so the adapter never sees it change while it
		// draws.
		m_notify_handler.post(new Runnable()
		{
			@Override
			public void run() {
				dataList.clear();
				dataList.addAll(netList);
			}
		});
	}

	/**
	 * Shows a progress dialog unless one is open, then reloads the month on a worker thread.
	 * Cancelling only sets the shared cancel flag.
	 */
	public void refreshDataAndView() {
		if (m_dlgProg == null)
		{
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			m_dlgProg.show();
		}
		new Thread()
		{
			public void run() {
				refreshData();
				m_notify_handler.post(run_procServerReadFinished_Refresh);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK: {
				finish();
				result = true;
				break;
			}
		}

		if (!result)
			result = super.onKeyDown(keyCode, event);
		return result;

	}

	/**
	 * Downloads a message file with action 0. Its folder is the full path up to the last slash, so
	 * "/CHATROOM/x/memo.txt" gives "/CHATROOM/x". dataXML is cleared before the download.
	 */
	public void editExistMemo(final CommFolderStatusHDP infoFinal) {
		dataXML = null;
		String parentFolderString = infoFinal.getFullPath();
		int index = parentFolderString.lastIndexOf("/");
		parentFolderString = parentFolderString.substring(0, index);
		PictureFolderStatus item = new PictureFolderStatus();
		item.setFileValues(infoFinal, parentFolderString);
		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, (AppBean) this.getApplication());
		fileDownLoad.commFileDownLoad(item, 0);
		// ダウンロードスレッドの処理はエンドで呼び出されるリスナー登録
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener()
		{
			@Override
			public void onThreadEndListener(CommResultInfo resultInfo) {

			}
		});
	}

	/**
	 * Runs the file-name search on a worker thread; results reach resultHandler in chunks. The
	 * keyboard is hidden only when a new progress dialog is opened.
	 */
	public void refreshSearchDataAndView() {
		if (m_dlgProg == null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			m_dlgProg.show();

		}

		new Thread()
		{
			public void run() {

				CommResultInfo resultInfo;

				// For the key "abc" the query is "?filename=abc", sent against the year and month
				// folder under the room's ".CHAT." path.
				resultInfo = netSubUser.searchFolder("/CHATSEARCH" + ChatGroupListActivity.currentChatRoomFullPath + "/.CHAT./"
						+ currentYear + "/" + currentMonth, String.format("?%s=%s", "filename", searchKey),
						2, resultHandler);

				// Codes 404 and 410 are not reported here; any other non-zero code goes to
				// run_procServerReadError_chat.
				if (resultInfo.getResCode() != 0 && resultInfo.getResCode() != 404 && resultInfo.getResCode() != 410)
				{
					result = resultInfo.getResCode();
					m_notify_handler.post(run_procServerReadError_chat);
				}

			}
		}.start();
	}

	/**
	 * Sends 291 when no key is set and 1110 otherwise; handler redraws the list for both.
	 */
	public void searchRefreshView() {

		if (searchKey == null || searchKey.equals(""))
		{
			Message message = new Message();
			message.what = 291;
			handler.sendMessage(message);
		} else
		{
			Message message = new Message();
			message.what = 1110;
			handler.sendMessage(message);
		}

	}

	/**
	 * Sends 292, which handler also turns into a redraw of the list.
	 */
	public void searchCancelRefreshView() {

		Message message = new Message();
		message.what = 292;
		handler.sendMessage(message);

	}

}
