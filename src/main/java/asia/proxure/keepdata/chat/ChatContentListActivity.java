/*
 * Shows the messages of one chat room as a list, keeps it current by polling the server, and lets
 * the user search messages and open their attachments. onCreate fills the adapter's dataList from
 * the DATA_LIST extra and starts a Timer that every 5 seconds fetches the room listing off the
 * main thread, sorts it newest first and posts it back to be merged into dataList. Search sends a
 * server query whose result chunks reach resultHandler, where they are filtered by decoded file
 * name and appended; cancelling the search reloads the room and resumes polling. Opening an
 * attachment derives a folder path and a file name from the message name, reads that folder on a
 * ServerFolderReadThread gated by isServerThreadEnd, and views the matching file. The code paths
 * share one progress dialog, m_dlgProg, and the result field, and change dataList only on the main
 * thread.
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
import asia.proxure.keepdata.memo.ChatEditActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

/**
 * チャット内容一覧画面
 * 
 */
@SuppressLint("HandlerLeak")
public class ChatContentListActivity extends BaseListActivity {

	/**
	 * Read and cleared in onResume, where a true value triggers a full reload through
	 * refreshDataAndView.
	 */
	public static boolean isNeedRefresh = false;                    //一覧画面へ戻る場合、一覧画面の表示情報をリフレシュ必要フラグ

	/**
	 * Read and cleared by message 0 in handler; while it is set, that message reloads through
	 * refreshDataAndViewCancel instead of restarting polling.
	 */
	public static boolean isCancelRefresh = false;                    //一覧画面リフレシュキャンセル必要フラグ

	/**
	 * Read from the intent in onCreate, shown as the action bar title and passed on to the edit
	 * and year-list screens.
	 */
	public static String currentChat = null;                          //選択中のチャットルーム

	public static String currentDep  = null; 						  //選択中のチャット部門

	public static String extraFile   = null;                          //添付ファイル

	public static String dataXML     = null;                          //フォルダー情報XMLデータ

	public static String fileText    = null;						      //ファイル内容

	public static String fileTextContent = null;					  //テキスト内容

	public static String fileTextPath    = null;						  //テキストパス
 
	public static int clickItemIndex = -1;                            //選択中のクリックインデックス

	public static int clickFlag  = 0;                                 //クリックフラグ
	
	public static String accessTime  = null;  						  //潜在アクセス時間

	public DTBean.SettingTb settingInfo;				              //設定情報

	private static AppBean bean;									  //アプリ共通リソース
	
	private CommCoreSubUser netSubUser;								  //通信共通クラス

	/**
	 * Set true in onCreate and false only by the Back menu item.
	 */
	public static boolean isInBackgroup  = false;					  //アクティブ状態のフラグ

	/**
	 * Receives message 293 when the Back menu item closes this screen; it is not assigned in this
	 * class.
	 */
	public static Handler returnHandler= null;                        //背面に行って、復帰する場合、メイン画面の更新ハンドラ

	/**
	 * Backing list of the adapter. It is changed only from main-thread code (listeners, handler
	 * messages and runnables posted to the main-thread handlers), because the adapter reads it
	 * there.
	 */
	private List<CommFolderStatusHDP> dataList;	   					  //データリスト

	private ChatContentListAdapter binderMemoAdapter;                 //データアダプタ（メモ一覧）

	public TimerTask task; 											  //タイマースク

	public Timer timer; 											  //タイマー

	/**
	 * The one progress dialog shared by every network action. Each starter creates it only when it
	 * is null, and it is set back to null on cancel or dismissal, so a null value also tells
	 * run_procServerReadFinished_Jump that the user cancelled.
	 */
	private ProgressDialog m_dlgProg;                                 //プログレスダイアログ

	/**
	 * Created during activity construction on the main thread, so runnables posted from timer and
	 * worker threads run on the main thread.
	 */
	private final Handler m_notifiy_handler = new Handler();          //タイマー最新ハンドラ

	/**
	 * Also bound to the main thread; the worker threads post their finish and error runnables
	 * here.
	 */
	private final Handler m_notify_handler  = new Handler();          //画面更新ハンドラ

	private ListView lv;                                       		  //一覧画面のメイン表示

	private MyActionBar actionBar;									  //MYANDROIDバー

	public String extraFilePath = null;                               //対象ファイルパス

	/**
	 * Latest sorted room listing, assigned on the main thread just before runproceServerFinished
	 * or runproceServerFinished2 runs.
	 */
	private List<CommFolderStatusHDP> refreshData;	   				  //更新データリスト

	private EditText searchEditText;								  //メモ一覧検索テキスト	

	/**
	 * Listing fetched by readYearList and copied into the DATA_LIST extra of the year-list screen.
	 */
	private List<CommFolderStatusHDP> dataListJump;             	  //データリスト（ジャンプ先）

	/**
	 * Current 50-item page of items, used by viewFile to find a picture's position for the album
	 * viewer.
	 */
	private List<PictureFolderStatus> currentList = null;          	  //現在表示しているリスト

	private String mClassName = "ChatMemoAlubmActivity";           	  //アクティビティ名

	/**
	 * Set to 3 when a root favourite folder is opened; the parent-folder and error-410 paths check
	 * this value.
	 */
	private int openMode = 0;                                         //開くモード:0は該当フォルダを開く、他は前画面に戻る

	private String PARENT_FOLDER = "";      						  //親フォルダー

	private int fromListId = ConstUtils.FOLDER_LIST_ID;               //どっから来て、情報

	private String fromFolderId = ""; 								  //どっから来て、ID情報

	/**
	 * Folder being read by ServerFolderReadThread; paths beginning with /LOCALFOLDER are read from
	 * the offline cache instead of the server.
	 */
	private String currentFolderId = "";                            //現フォルターID

	/**
	 * Name of the file that run_procServerReadFinished opens once the folder read completes.
	 */
	private String attachmentFileName = "";                           //添付ファイル名

	private boolean hasFileFlg = false; 							  //ファイルフラグ

	/**
	 * Entries of the folder read last; index 0 always holds the parent-folder item added by
	 * createFilelist.
	 */
	private List<PictureFolderStatus> items = null;             	  //フォルダーアイテムのリスト

	/**
	 * Previous items list, restored into items when the folder-read progress dialog is cancelled.
	 */
	private List<PictureFolderStatus> oldItems = null;                //以前使っとフォルダーアイテムのリスト

	/**
	 * Pages items in groups of 50; the page arithmetic in run_procServerReadFinished assumes this
	 * size.
	 */
	private PageDaoImpl pageDao = null;                               //ページングリスト

	private boolean isNewPageDao = false;                             //新しいDAOが必要かというフラグ

	/**
	 * Result code handed from a worker thread to the error runnables, which decide which message
	 * to show from it.
	 */
	private int result = 0;

	/**
	 * Stack of the folder ids that were open before; viewFolderList pushes when entering a folder
	 * and pops when going to the parent.
	 */
	private Stack<String> folderLayer = new Stack<String>();          //フォルダー構成マトリックス
	
	/**
	 * Gate that lets only one folder read run at a time. claimServerThread sets it false, and
	 * run_procServerReadFinished or run_procServerReadError sets it back to true on the main
	 * thread.
	 */
	private volatile boolean isServerThreadEnd = true;                         //サーバー情報読み込みモード

	/**
	 * Set by the folder-read dialog's cancel listener so that a ServerFolderReadThread still
	 * waiting for the gate stops looping.
	 */
	private boolean isListCanceled = false;                           //リスト読み込み位キャンセルフラグ

	private boolean mIsParentFolder = false;                          //親フォルターフラグ

	private boolean isReadOnlyUser = false;                           //読みとりユーザーフラグ

	/**
	 * Set when a shortcut resolves to a folder; while it is set, a 404 from the next folder read
	 * is reported as an error instead of being treated as an empty folder.
	 */
	private boolean isShortCutFolder = false;                         //ショートカットフラグ

	/**
	 * Remembers the read-only state of a folder id, so that returning to that folder through the
	 * parent item restores isReadOnlyUser.
	 */
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();

	/**
	 * Search text after Utility.encodeAll; it is null outside a search, and resultHandler then
	 * ignores any result chunks that still arrive.
	 */
	private String searchKey = null; 							      //検索用キー
	
	/**
	 * Sorted listing held for the search-cancel path, which copies it back into dataList.
	 */
	private List<CommFolderStatusHDP> accessedNetList = null;         //一覧用取得データ
	
	private String contentString = null;                              //表示内容
	
	/**
	 * While true, the New and Search menu items are disabled and handler messages do not restart
	 * the polling timer.
	 */
	private boolean isInSearch = false; 	                          //検索画面にいるかどうか

	
	/**
	 * アクティビティ作成処理
	 * @param savedInstanceState:インスタンス情報
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested below, before setContentView, because Android accepts
		// requestFeature only before content is set.
		super.onCreate(savedInstanceState);

		DataBaseConfig dbConfig = new DataBaseConfig(this);

		//設定情報を取得する
		settingInfo = dbConfig.getSettingInfo();

		//通信共通クラスをインスタンス化
		netSubUser = new CommCoreSubUser(this);

		// The adapter keeps this list instance, so later updates change its contents and never
		// replace the list.
		dataList = new ArrayList<CommFolderStatusHDP>();

		isInBackgroup = true; 

		currentList = new ArrayList<PictureFolderStatus>();

		//前画面から渡されたデータを読み込み
		@SuppressWarnings("unchecked")
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>)this.getIntent().getExtras().get("DATA_LIST");				   

		// Copies the DATA_LIST extra so the list shows the messages the previous screen already
		// loaded before the first poll returns.
		dataList.clear();      
		dataList.addAll(tmpArrayList);

		currentChat = this.getIntent().getExtras().getString("currentChat");
		currentDep  = this.getIntent().getExtras().getString("currentDep");

		Window w = getWindow(); 

		// A custom title is requested here so that MyActionBar can draw its bar into the title
		// area.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE); 

		//一覧画面作成
		setContentView(R.layout.activity_chat_list);

		actionBar = new MyActionBar(w);
		// Shows the chat room name as the title; menu clicks open the popup built by
		// displayOptionsMenu.
		actionBar.dispActionBar(currentChat, true);	//タイトルだけを見せるため

		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			
			@Override
			public void OnClick(View v) {
				
				displayOptionsMenu(v);
				
			}
		});
		
		
		searchEditText = (EditText)findViewById(R.id.chat_searchEditText);			
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean ret=true;

				// Only the keyboard's search action starts a search; returning false for an empty
				// key tells the editor the action was not handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					searchEditText.setFocusable(true);

					searchKey = v.getText().toString();

					// The key is stored encoded and decoded again in resultHandler before names
					// are compared.
					searchKey = Utility.encodeAll(searchKey);

					if(searchKey == null || searchKey.equals("")){
						ret = false;
					} else {
						// Clears the list first because resultHandler appends each result chunk
						// rather than replacing the list.
						dataList.clear();
						refreshSearchDataAndView();
						ret = true;					
					}	
				}	
				return ret;
			}
		});
		Button btnCancel = (Button)findViewById(R.id.chat_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
				// Records the text that was typed, then clears the field and hides the search bar.
				contentString = searchEditText.getText().toString();
				
				searchEditText.setText("");
				searchEditText.clearFocus();

				LinearLayout ll = (LinearLayout) findViewById(R.id.chat_searchBar);
				ll.setVisibility(View.GONE);

				// Clearing searchKey makes resultHandler drop result chunks that arrive after the
				// cancel.
				searchKey = null;
				isInSearch = false;
				
				// Reloads the full room listing; its completion sends message 292, which restarts
				// polling.
				refreshDataAndViewCancel();
			}
		});
		//メーンリスト表示
		lv = getListView();
		lv.setItemsCanFocus(true);

		//メモ一覧アラピタ作成
		binderMemoAdapter = new ChatContentListAdapter(getApplicationContext(), dataList,null,this);

		lv.setAdapter(binderMemoAdapter);

		// Starts polling at once; the Timer runs its first fetch with no delay.
		refreshMemoListPage();

		mClassName = getClass().getSimpleName();

		// The application object is kept for FilesDownLoadThread in displayFile.
		bean = (AppBean)this.getApplication();
	}

	/**
	 * Runs a server search for searchKey against the current chat room. Results arrive in pieces
	 * through resultHandler on the main thread, and this thread only reports failures. Codes 0,
	 * 404 and 410 from searchFolder lead to no error post, so the dialog is then dismissed by
	 * run_procServerSearchFinished_Refresh.
	 */
	public void refreshSearchDataAndView() {
		
		if (m_dlgProg == null) {

			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
		
			m_dlgProg = new ProgressDialog(this);

			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// The static cancel flag is set so that the network call in CommCoreSubUser
					// can stop; clearing m_dlgProg lets the next action create a new dialog.
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {dialog.cancel();}
			});
			m_dlgProg.show();
		}
		Thread thread = new Thread() {

			@Override
			public void run() {
				// The query string has the form ?filename=<searchKey>; searchKey is already
				// encoded by Utility.encodeAll.
				CommResultInfo resultInfo = netSubUser.searchFolder(Utility.getChatRequestPath("/CHATSEARCH",ChatGroupListActivity.currentChatRoomFullPath), String.format("?%s=%s", "filename", searchKey),2,resultHandler);
				
				int resCode = resultInfo.getResCode();
			
				if (resCode != 0 && resCode != 404 && resCode != 410) {
					result = resultInfo.getResCode();
					m_notify_handler.post(run_procServerReadError_chat);
				}
				
			}
		};
		thread.start();
	
	}
	/**
	 * Main-thread error display for the search: it dismisses the dialog, shows a toast chosen by
	 * result, and resets result to 0.
	 */
	final Runnable run_procServerReadError_chat = new Runnable()
	{
		public void run()
		{
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (result == 404) {
				Toast toast = Toast.makeText(ChatContentListActivity.this, R.string.folder_not_found, Toast.LENGTH_LONG);
				toast.show();
			} else if (result == 410) {
				Toast toast = Toast.makeText(ChatContentListActivity.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG);
				toast.show();
			} else {
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
			result = 0;
		}
	};
	// ハンドラ
	private Handler resultHandler = new Handler() {
		// Handles one chunk of search results. It keeps only files whose decoded display name
		// contains the decoded key, ignoring case, sorts the kept entries newest first and appends
		// them to dataList.
		public void handleMessage(Message msg) {

			if(msg != null && msg.getData() != null && searchKey != null){
				ArrayList<CommFolderStatusHDP> netList = msg.getData().getParcelableArrayList("chunked_response_msg_key");

				if (null != searchKey && null != netList)	 {

					// Removing an entry shifts the later ones down one place, so i is decremented
					// after each removal and the next entry is not skipped.
					for (int i = 0; i < netList.size(); i++) {
						CommFolderStatusHDP info = netList.get(i);

						boolean isFolder = info.isFolder();

						if (isFolder) {
							netList.remove(i);
							i--;
							continue;
						}
						// 名前
						String nameShow = info.getName();                                	

						// A name of at least 36 characters that starts with "chat" has its first
						// 36 characters as an id; the display name is the text after the id up to
						// the next occurrence of that id. For example, with id X, the name
						// X+"memo"+X+"rest" gives "memo".
						if (nameShow.length() >= 36 && nameShow.startsWith("chat")) {
							String chatMD5 = nameShow.substring(0, 36);
							
							nameShow = nameShow.substring(36);
							int nextIndex = nameShow.indexOf(chatMD5);
							
							if(nextIndex != -1){
								nameShow = nameShow.substring(0, nextIndex);
							} 
							
						}
						nameShow = Utility.decodeAll(nameShow);							
						String searchKey2 = Utility.decodeAll(searchKey);         
						
						//大文字小文字を区別せずに比較するため、すべて小文字に変更
						nameShow = nameShow.toLowerCase();
						searchKey2 = searchKey2.toLowerCase();
						if (nameShow != null && nameShow.indexOf(searchKey2) < 0) {
							netList.remove(i);
							i--;
							continue;
						}
					}
				}
				// Sorts newest first: compare(o1, o2) compares o2's time with o1's time, so an o1
				// at 2000 ms and an o2 at 1000 ms give -1 and o1 comes first. Entries with a null
				// or empty date sort after all dated ones.
				Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
					public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
						if (o2.getDate() == null || o2.getDate().equals("")) {
							return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
						} else if (o1.getDate() == null || o1.getDate().equals("")) {
							return 1;
						} else {
							Date date1 = new Date(o2.getDate());
							long milliseconds1 = date1.getTime();
							Date date2 = new Date(o1.getDate());
							long milliseconds2 = date2.getTime();

							return Long.valueOf(milliseconds1).compareTo(milliseconds2);    
						}
					}
				});

				// Appends rather than replaces, so the entries of earlier chunks stay in the list.
				accessedNetList = netList;
				dataList.addAll(accessedNetList);
				m_notify_handler.post(run_procServerSearchFinished_Refresh);
				return;
			}
		}
	};
	/**
	 * Runs on the main thread after ServerFolderReadThread has filled items and pageDao. Every
	 * entry whose name equals attachmentFileName is opened: the page is computed as i / 50 + 1, so
	 * index 120 gives page 3, and viewFile then finds the picture position in that page. Finally
	 * the dialog is closed and the read gate is released.
	 */
	final Runnable run_procServerReadFinished = new Runnable()
	{
		public void run()
		{

			List<PictureFolderStatus> allItems = items;
			for (int i=0; allItems != null && i<allItems.size();i++) {
				PictureFolderStatus currentItem = allItems.get(i);

				if (currentItem.getName().equals(attachmentFileName)) {
					pageDao.gotoPage(i / 50 + 1);
					currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
					viewFile(currentItem,0);

				}
			}
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			isServerThreadEnd = true;
		}
	};

	/**
	 * Finish step of refreshDataAndView; by the time it runs, runproceServerFinished, which was
	 * posted first from the same thread, has already refreshed the list.
	 */
	final Runnable run_procServerReadFinished_Refresh = new Runnable()
	{
		public void run()
		{
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			refreshView();
		}
	};	
	/**
	 * Finish step of a search cancel: it replaces the shown search results with the room listing
	 * that refreshData stored, then sends message 292.
	 */
	final Runnable run_procServerSearchCancel_Refresh = new Runnable()
	{
		public void run()
		{
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// This assumes refreshData has set accessedNetList, which holds because
			// refreshDataAndViewCancel posts this runnable after refreshData returns.
			dataList.clear();
			dataList.addAll(accessedNetList);
			searchCancelRefreshView();
		}
	};	
	final Runnable run_procServerSearchFinished_Refresh = new Runnable()
	{
		public void run()
		{
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			searchRefreshView();
		}
	};
	// ハンドラ
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Main-thread list messages. Message 0 either reloads after a cancelled edit or restarts
		// polling, 291 and 1110 only redraw the list, and 292 redraws and restarts polling unless
		// a search is open.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isCancelRefresh) {
					isCancelRefresh = false;    
					refreshDataAndViewCancel(); 
				} else {
					if(!isInSearch){
					    // refreshMemoListPage does nothing while the timer already exists, so this
					    // restarts polling only after stopTimer has run.
					    refreshMemoListPage();
					}
				}
				break;
			case 291: //検索させる
				binderMemoAdapter.notifyDataSetChanged();
				break;
			case 292: 	
				binderMemoAdapter.notifyDataSetChanged();
				if(!isInSearch){
				    refreshMemoListPage();
				}
				break;
			case 1110:
				binderMemoAdapter.notifyDataSetChanged();
				break;
			}
		}
	};


	/**
	 * Opens the year list with the listing fetched by readYearList. If the dialog is already null,
	 * the user cancelled it, and the screen change is skipped.
	 */
	final Runnable run_procServerReadFinished_Jump = new Runnable()
	{
		public void run()
		{
			if (m_dlgProg == null) {
				return;
			}
			m_dlgProg.dismiss();
			m_dlgProg = null;
			// Polling is stopped before leaving this screen; onResume starts it again on return.
			stopTimer();
			Intent intent = new Intent(ChatContentListActivity.this,ChatYearListActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID); 
			// A copy is passed so that the ArrayList extra does not share the field's list.
			ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<CommFolderStatusHDP>(dataListJump);
			intent.putExtra("DATA_LIST", tmpArrayList); 
			intent.putExtra("currentChat", currentChat);
			intent.putExtra("currentDep", currentDep);
			startActivity(intent);
		}
	};
	/**
	 * Replaces the whole list with refreshData, then scrolls to the top.
	 */
	final Runnable runproceServerFinished = new Runnable()
	{
		public void run()
		{                  
			dataList.clear();
			for(int i = 0; i< refreshData.size(); i++){
				CommFolderStatusHDP commFolderStatusHDP = refreshData.get(i);
				dataList.add(i, commFolderStatusHDP);
			}
			binderMemoAdapter.notifyDataSetChanged();
			lv.setSelection(0);
			lv.invalidate(); 
		}
	};
	/**
	 * Inserts the polled entries at positions 0 to n-1, in their sorted order, ahead of the
	 * entries dataList already holds, then scrolls to the top.
	 */
	final Runnable runproceServerFinished2 = new Runnable()
	{
		public void run()
		{                                  
			for(int i = 0; i< refreshData.size(); i++){
				CommFolderStatusHDP commFolderStatusHDP = refreshData.get(i);		
				dataList.add(i, commFolderStatusHDP);
			}
			binderMemoAdapter.notifyDataSetChanged();
			lv.setSelection(0);
			lv.invalidate(); 
		}
	};
	/**
	 * 下部メニューを表示する。
	 * @param v:MYANDROIDボタン
	 * @return　無し
	 */
	private void displayOptionsMenu(View v) {
		
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		menuItems.add(getMenuItem(0));
		menuItems.add(getMenuItem(12));
		menuItems.add(getMenuItem(1));
		
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			
			@Override
			public void onSelection(int positon, long id) {
			
				menuItemSelected(menuItems.get(positon).getIndex());
			}				
		});
	}
	/**
	 * Builds the item for one menu index. New and Search are disabled while a search is open; any
	 * other index yields an item with only the index set.
	 */
	private DialogItemBean getMenuItem(int menuIndex){
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch(menuIndex){
		case 0:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_add));
			menuItem.setItemName(getString(R.string.chat_menu_new_memo));
			if(isInSearch){
			   menuItem.setEnabled(false);	
			}else{
				menuItem.setEnabled(true);
			}
			break;
		case 1:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
			menuItem.setItemName(getString(R.string.btn_com_back));
			break;
		case 12:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
			menuItem.setItemName(getString(R.string.search_label));
			if(isInSearch){
				   menuItem.setEnabled(false);	
				}else{
					menuItem.setEnabled(true);
				}
			break;
		default:
			break;
		}
		return menuItem;

	}
	/**
	 * 下部メニューの処理
	 * @param menuIndex 選択されたメニュー番号
	 * @return なし
	 */
	private void menuItemSelected(int menuIndex) {

		Intent intent = null;

		switch(menuIndex) {
		case 0: // 新規投稿

			// Polling is stopped while the edit screen is open; onResume restarts it.
			stopTimer();

			intent = new Intent(ChatContentListActivity.this, ChatEditActivity.class);

			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("CURR_CHATROOM_PATH", ChatGroupListActivity.currentChatRoomFullPath);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID); 
			intent.putExtra("callingActivityString", this.getClass().getName());
			intent.putExtra("currentDep", currentDep);
			intent.putExtra("currentChat", currentChat);

			startActivity(intent);

			break;
		case 1: // 戻る
			isInBackgroup = false;
			Message message = new Message();
			message.what = 293;
			// returnHandler must already be set by another screen, because it is used here without
			// a null check.
			returnHandler.sendMessage(message); 

			isInSearch = false;
			finish();
			break; 
		case 12:
			isInSearch = true;
			// Polling is stopped so that timer updates do not insert room entries among the search
			// results.
			stopTimer();
			LinearLayout searchBar = (LinearLayout) findViewById(R.id.chat_searchBar);
			searchBar.setVisibility(View.VISIBLE);
			searchEditText.setFocusable(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Asks whether to open a message's attachment. The name after the 36-character id is split on
	 * that id (split takes a regular expression), and the second part, once decoded, is the
	 * attachment path. For example, "/SHAREFILE/a/b.txt" shows "b.txt". A part equal to "F", or a
	 * path without "/", returns without any dialog.
	 */
	void confCancelEdit(CommFolderStatusHDP infoFinal) {
		
		final CommFolderStatusHDP info = infoFinal;
		// 名前
		String nameShow = infoFinal.getName();                                	
		String ChatID = "";
		String textPath = "";
		String Temp = "";

		if(nameShow.length()>=36){
			ChatID = nameShow.substring(0, 36);
			nameShow = nameShow.substring(36, nameShow.length());
		}
		String[] str = nameShow.split(ChatID);
		if(str.length >=2 && str[1].equals("F")){
				

		} else if(str.length>=2){
			Temp = Utility.decodeAll(str[1]);
			String[] path = Temp.split("/");
			for(int i=1;i<path.length-1;i++){
			    // Spaces are removed from each directory part of the path, but the file name is
			    // left as it is.
			    path[i] = path[i].replaceAll(" ", "");	
				textPath += "/" + path[i];
			
			}
		}
		if (Temp.lastIndexOf("/") < 0) {
			return;
		}
		String fileName = (String) Temp.subSequence(Temp.lastIndexOf("/"), Temp.length());
		
		fileName = fileName.subSequence(1, fileName.length()).toString();
										
		AlertDialog.Builder builder = new AlertDialog.Builder(this);						
		builder.setMessage(fileName);
		builder.setPositiveButton(R.string.chat_dialog_open_attachment, new DialogInterface.OnClickListener() {					    
			public void onClick(DialogInterface dialog, int which) {										
				attachment(info);
			}
		});
		builder.setNegativeButton(R.string.chat_dialog_cancle_open_attachment, new DialogInterface.OnClickListener() {					    	
			public void onClick(DialogInterface dialog, int which) {
				//キャンセルするだけ	
			}
		});							
		builder.create().show();
	
		}

	// 基本画面からの添付ファイルの確認
	public void attachment(CommFolderStatusHDP infoFinal) {
		// 名前
		String nameShow = infoFinal.getName();                                	
		String ChatID = "";
		String textPath = "";
		String Temp = "";

		if(nameShow.length()>=36){
			ChatID = nameShow.substring(0, 36);
			nameShow = nameShow.substring(36, nameShow.length());
		}
		String[] str = nameShow.split(ChatID);
		if(str.length >=2 && str[1].equals("F")){
				

		} else if(str.length>=2){
			Temp = Utility.decodeAll(str[1]);
			String[] path = Temp.split("/");
			// The loop starts at 1 because the leading "/" makes part 0 empty, and it stops before
			// the last part, which is the file name.
			for(int i=1;i<path.length-1;i++){
				
				textPath += "/" + path[i];
			
			}
		}
		String fileName = (String) Temp.subSequence(Temp.lastIndexOf("/"), Temp.length());
											
		fileName = fileName.subSequence(1, fileName.length()).toString();											

		currentFolderId = textPath;

		//共有ファイルのパスを共有フォルダーのパスに変換
		currentFolderId = currentFolderId.replaceFirst("/SHAREFILE/", "/SHAREFOLDER/");

		// When the folder read finishes, run_procServerReadFinished opens every entry in the
		// folder whose name equals this value.
		attachmentFileName = fileName;

		// A new pager is needed because the read replaces items; the second true makes a cancel of
		// the dialog undo the folderLayer change.
		fillList(true,true);
	}

	/**
	 *  フォルダーの情報を読み込むメソッド
	 *  @param isNewPageDao：新しいDAOが必要かというフラグ
	 *  @param isInFromFolder：フォルターを作成する場合の検索必要かどうか
	 *  @return なし
	 */
	private void fillList(boolean isNewPageDao,final boolean isInFromFolder) {

		hasFileFlg = false;
		this.isNewPageDao = isNewPageDao;

		if (!"".equals(AppCommon.getUserId())) {
			if (m_dlgProg == null && !currentFolderId.startsWith("/LOCALFOLDER")) {
				m_dlgProg = new ProgressDialog(this);
				m_dlgProg.setMessage(getString(R.string.proc_net));
				m_dlgProg.setIndeterminate(false);
				m_dlgProg.setCancelable(true);
				m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						CommCoreSubUser.isCancelFlg = true;
						isListCanceled = true;
						m_dlgProg = null;
						items = oldItems;
						//ボタンでキャンセルされたら、
						if (isInFromFolder) {
							if (mIsParentFolder) {
								folderLayer.push(currentFolderId);
							} else {
								if (!folderLayer.isEmpty()){
								    folderLayer.pop();
								}
							}
						}
					}
				});
				m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {dialog.cancel();}
				});
				m_dlgProg.show();
			}

			// The thread waits on the isServerThreadEnd gate, so a read started while another one
			// is running begins only after that read has finished.
			new ServerFolderReadThread().start();

		}
	}

	/**
	 * Atomically takes the single folder-read slot; it returns false while another read holds the
	 * slot.
	 */
	private synchronized boolean claimServerThread() {
		if (!isServerThreadEnd) {
			return false;
		}
		isServerThreadEnd = false;
		return true;
	}

	/**
	 * サーバーファイル表示スレッド
	 * 
	 */
	private class ServerFolderReadThread extends Thread {

		/**
		 * Polls once per second until it gets the read slot or the read is cancelled. With the
		 * slot it fetches the folder from the offline cache or from the server, rebuilds items and
		 * the current page, and posts either the finish runnable or the error runnable; both
		 * release the slot.
		 */
		public void run()
		{
			isListCanceled = false;

			while (true){
				if (!isListCanceled) {

					if (claimServerThread()) {
						CommCoreSubUser.isCancelFlg = false;
						oldItems = new ArrayList<PictureFolderStatus>();
						// Keeps the previous list for the cancel listener, which puts it back into
						// items.
						oldItems = items;

						items = new ArrayList<PictureFolderStatus>();

						List<CommFolderStatusHDP> netList = null;

						if (currentFolderId.startsWith("/LOCALFOLDER")) {
							//ローカルキャッチ
							netList = OfflineService.getFolderLocal(currentFolderId);
						} else {
							CommResultInfo resultInfo = netSubUser.getFolderXML(currentFolderId,2);
							// A 404 for an ordinary folder goes on with whatever list the result
							// holds; only a folder reached through a shortcut reports it as an
							// error.
							if(resultInfo.getResCode() == 404){
								// 404 が返った場合はショートカットフォルダのみ 
								if(isShortCutFolder){
									result = 404;
									m_notify_handler.post(run_procServerReadError);
									return;
								}

							}else if(resultInfo.getResCode()!= 0){
								//サーバーエラーの場合、
								result = resultInfo.getResCode();
								m_notify_handler.post(run_procServerReadError);
								return;
							}	
							isShortCutFolder = false;

							netList = resultInfo.getFileInfoList();

						}
						
						createFilelist(netList);

						//ページング準備
						if (isNewPageDao) {
							// With isNewPageDao false, the existing pager is kept and keeps its
							// own page position.
							pageDao = new PageDaoImpl(items, 50);
						}

						currentList = new ArrayList<PictureFolderStatus>();
						currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();

						m_notify_handler.post(run_procServerReadFinished);
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {

						ex.printStackTrace();
					}
				} else {
					break;
				}
			}
		}
	}
	/**
	 * Main-thread error handler for folder reads. It closes the dialog, releases the read slot and
	 * reports result: 8 (cancel) shows nothing, and 404 and 410 have their own messages. A 410 for
	 * the favourite root opened in mode 3 offers to reset the upload-folder setting.
	 */
	final Runnable run_procServerReadError = new Runnable()
	{
		public void run()
		{
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			isServerThreadEnd = true;

			if (result == 8) {
				// 取消ししたらトストは表示しない。
			} else if (result == 404) {
				Toast toast = Toast.makeText(ChatContentListActivity.this, R.string.folder_not_found, Toast.LENGTH_LONG);
				toast.show();
			} else if (result == 410) {

				if (openMode == 3 && fromFolderId.equals(currentFolderId)) {
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(ChatContentListActivity.this);
					dBuilder.setTitle(R.string.confrim_title);
					dBuilder.setMessage(R.string.conf_reset_upfolder_not_be_found);
					dBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//　アップロード先フォルダー設定を既定値に戻す
							DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();

							if(fromListId == ConstUtils.AUDIO_LIST_ID){
								upFolder.setUpType(2);
							}else if(fromListId == ConstUtils.MEMO_LIST_ID){
								upFolder.setUpType(1);								
							}else if(fromListId == ConstUtils.ALBUM_LIST_ID){
								upFolder.setUpType(0);								
							}else{
								upFolder.setUpType(3);
							}
							upFolder.setTodayFolder(1);
							upFolder.setSpecifiedFolderId("");
							DataBaseConfig dbConfig = new DataBaseConfig(ChatContentListActivity.this);
							dbConfig.updateUploadFolder(upFolder);

							if(fromListId != ConstUtils.FOLDER_LIST_ID){
								ActivityManager.finishActivty(mClassName,ChatContentListActivity.this);
							} else {
								openMode = 0;
							}
						}
					});
					// Dismissing the dialog without OK skips the settings write but still leaves
					// the screen or the favourite mode.
					dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface arg0) {
							if(fromListId != ConstUtils.FOLDER_LIST_ID){
								ActivityManager.finishActivty(mClassName,ChatContentListActivity.this);
							} else {
								openMode = 0;
							}
						}           	
					});
					dBuilder.create().show();
				} else {
					Toast toast = Toast.makeText(ChatContentListActivity.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
		}
	};
	/**
	 * フォルダー一覧情報を読み込むメソッド
	 * @param netList:ネット上が情報
	 * @return なし
	 */
	private void  createFilelist(List<CommFolderStatusHDP> netList) {

		PictureFolderStatus item = new PictureFolderStatus();
		item = new PictureFolderStatus();

		// 親フォルダー項目
		item.setName(PARENT_FOLDER);
		item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
		items.add(item);  		
		for (CommFolderStatusHDP netItem : netList) {
			item = new PictureFolderStatus();
			if (netItem.isFolder()) {
				item.setFolderValues(netItem, currentFolderId);

				if ("/SHAREFOLDER/".equals(currentFolderId)) {
					//一番なら、取得したデータの読み込み情報を利用
					item.setReadOnlyUser(netItem.isReadOnlyUser());			
				} else {
					//現在のフォルダID情報を利用
					item.setReadOnlyUser(isReadOnlyUser);
				}
				items.add(item);

			} else {

				// The backup sync control file is left out of the listing.
				if (currentFolderId.startsWith("/FOLDER/BackupFolder")
						&& ".SyncCtrl".equals(netItem.getName())) {
					//バックアップ同期情報ファイルは除外する。
				} else {
					item.setFileValues(netItem,currentFolderId);               					
					item.setReadOnlyUser(isReadOnlyUser);
					items.add(item);
					//ファイルです
					hasFileFlg = true;
				}
			}
		}


		if("/LOCALFOLDER".equals(currentFolderId)){
		}
	}
	/**
	 * Sets the binder shown by BinderMemoViewActivity through its static field before that
	 * activity is started.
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

		// isNeedRefresh is set outside this activity and consumed once here. Outside a search,
		// refreshMemoListPage restarts the timer if a menu action stopped it.
		if (isNeedRefresh) {
			isNeedRefresh = false;
			refreshDataAndView();
		}
		if (!isInSearch) {
			refreshMemoListPage();
		}
	}
	/**
	 * Sends message 0, which, outside a search, resumes polling or reloads after a cancelled edit.
	 */
	public void refreshView() {

		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	/**
	 * Both message codes only redraw the list; 291 is used when searchKey is empty and 1110
	 * otherwise.
	 */
	public void searchRefreshView() {
		if("".equals(searchKey)){
		Message message = new Message();
		message.what = 291;
		handler.sendMessage(message);
		}else{
			Message message = new Message();
			message.what = 1110;
			handler.sendMessage(message);	
		}
	}
	public void searchCancelRefreshView() {
		Message message = new Message();
		message.what = 292;
		handler.sendMessage(message);
	}
	/**
	 * Runs on the calling thread and makes a blocking network call, so it must not run on the main
	 * thread. It stores the room listing, sorted newest first, in accessedNetList.
	 */
	public void refreshData(){
		//サーバーのデータを読み込む
		CommResultInfo resultInfo = netSubUser.getFolderXML(Utility.getChatRequestPath("/CHATROOM",ChatGroupListActivity.currentChatRoomFullPath),2);

		List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();

		Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
			public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
				if (o2.getDate() == null || o2.getDate().equals("")) {
					return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
				} else if (o1.getDate() == null || o1.getDate().equals("")) {
					return 1;
				} else {
					Date date1 = new Date(o2.getDate());
					long milliseconds1 = date1.getTime();
					Date date2 = new Date(o1.getDate());
					long milliseconds2 = date2.getTime();

					return Long.compare(milliseconds1, milliseconds2);    
				}
			}
		});


		accessedNetList = netList;

	}
	/**
	 * リスト更新を処理させる。
	 * @param なし
	 * @return　なし
	 */
	public void refreshDataAndView() {

		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);

			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {dialog.cancel();}
			});

			m_dlgProg.show();
		}
		// 通信が別スレッド
		Thread thread = new Thread() {

			public void run() {
				readNewCreateChatData();
				m_notify_handler.post(run_procServerReadFinished_Refresh);
			}
		};
		thread.start();

	}
	/**
	 * Used when a search is cancelled: it fetches the room listing on a worker thread, and
	 * run_procServerSearchCancel_Refresh then puts it into the list.
	 */
	public void refreshDataAndViewCancel() {

		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);

			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {dialog.cancel();}
			});

			m_dlgProg.show();
		}
		// 通信が別スレッド
		Thread thread = new Thread() {

			public void run() {
				refreshData();
				m_notify_handler.post(run_procServerSearchCancel_Refresh);
			}
		};
		thread.start();
	}
	/**
	 * バックキーが押された場合、画面を閉じる
	 * @param keyCode:キーコード
	 * @param event:キーイベント
	 * @return　処理済みかどうか
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		//バックキーが押された場合、画面を閉じる
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/** 
	 * 編集可能なメモを編集する。
	 * @param infoFinal:ファイルアイテム 
	 * @return なし
	 */
	public void editExistMemo(CommFolderStatusHDP infoFinal){

		String parentFolderString = null;
		dataXML = null;                                                   //フォルダー情報XMLデータ
		parentFolderString = infoFinal.getFullPath();
		int index = parentFolderString.lastIndexOf("/");
		parentFolderString = parentFolderString.substring(0, index);

		PictureFolderStatus item = new PictureFolderStatus();

		item.setFileValues(infoFinal, parentFolderString);

		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, (AppBean)this.getApplication());

		fileDownLoad.commFileDownLoad(item,0);
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {

			@Override
			public void onThreadEndListener(CommResultInfo resultInfo) {

			
				
			}

		});   

}
	/**
	 * Fetches the share folder listing for the current chat room on a worker thread, sorts it
	 * newest first, and posts run_procServerReadFinished_Jump to open the year list.
	 */
	public void readYearList() {
		
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);

			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {dialog.cancel();}
			});
			m_dlgProg.show();
		}
		Thread thread = new Thread() {

			@Override
			public void run() {

				CommResultInfo resultInfo = netSubUser.getFolderXML(Utility.getChatRequestPath("/SHAREFOLDER",ChatGroupListActivity.currentChatRoomFullPath,null,null), 2);
				dataListJump = resultInfo.getFileInfoList();

				Collections.sort(dataListJump, new Comparator<CommFolderStatusHDP>() {
					public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
						if (o2.getDate() == null || o2.getDate().equals("")) {
							return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
						} else if (o1.getDate() == null || o1.getDate().equals("")) {
							return 1;
						} else {
							Date date1 = new Date(o2.getDate());
							long milliseconds1 = date1.getTime();
							Date date2 = new Date(o1.getDate());
							long milliseconds2 = date2.getTime();

							return Long.compare(milliseconds1, milliseconds2);    
						}
					}
				});
				m_notify_handler.post(run_procServerReadFinished_Jump);
			}
		};
		thread.start();
	}   
	/**
	 * Starts polling only when no timer exists. The task runs on the Timer's thread at once and
	 * then every 5000 ms, fetches the room listing and, if it is not empty, hands the sorted
	 * result to the main thread.
	 */
	public void refreshMemoListPage() {

		if (timer==null) {
			timer = new Timer();      //Timerを宣言 
			task = new TimerTask()  {   //TimerTaskを宣言
				//通常通りの引数付きメソッドの宣言 
				public void run() { 
					CommResultInfo resultInfo = netSubUser.getFolderXML(Utility.getChatRequestPath("/CHATROOM",ChatGroupListActivity.currentChatRoomFullPath), 10);

					final List<CommFolderStatusHDP> fetched = resultInfo.getFileInfoList();
					if(fetched.size()>0){
						Collections.sort(fetched, new Comparator<CommFolderStatusHDP>() {
							public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
								if (o2.getDate() == null || o2.getDate().equals("")) {
									return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
								} else if (o1.getDate() == null || o1.getDate().equals("")) {
									return 1;
								} else {
									Date date1 = new Date(o2.getDate());
									long milliseconds1 = date1.getTime();
									Date date2 = new Date(o1.getDate());
									long milliseconds2 = date2.getTime();

									return Long.compare(milliseconds1, milliseconds2);    
								}
							}
						});
						// refreshData is assigned on the main thread, right before
						// runproceServerFinished2 reads it, so a worker thread never changes it
						// while the list is being updated.
						m_notifiy_handler.post(new Runnable() {
							public void run() {
								refreshData = fetched;
								runproceServerFinished2.run();
							}
						}); 
					}
				} 
			}; 
			//TimerTaskのスケージュリング 
			timer.schedule(task, 0, 5000); 
		}
	}
	/**
	 * Blocking fetch of the room listing, called from the worker thread in refreshDataAndView. The
	 * sorted result is handed to the main thread, where runproceServerFinished replaces the list
	 * with it.
	 */
	public void readNewCreateChatData() {

		CommResultInfo resultInfo = netSubUser.getFolderXML(Utility.getChatRequestPath("/CHATROOM",ChatGroupListActivity.currentChatRoomFullPath),2); 
		final List<CommFolderStatusHDP> fetched = resultInfo.getFileInfoList();
		Collections.sort(fetched, new Comparator<CommFolderStatusHDP>() {
			public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
				if (o2.getDate() == null || o2.getDate().equals("")) {
					return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
				} else if (o1.getDate() == null || o1.getDate().equals("")) {
					return 1;
				} else {
					Date date1 = new Date(o2.getDate());
					long milliseconds1 = date1.getTime();
					Date date2 = new Date(o1.getDate());
					long milliseconds2 = date2.getTime();
					return Long.compare(milliseconds1, milliseconds2);    
				}
			}
		});
		m_notifiy_handler.post(new Runnable() {
			public void run() {
				refreshData = fetched;
				runproceServerFinished.run();
			}
		});
	}
	/**
	 * 閲覧可能なファイルを表示アプリにより表示する
	 * @param selectItem:ファイルアイテム 
	 * @return なし
	 */
	private void viewFile(PictureFolderStatus selectItem, int actionId) {

		if(!selectItem.isCopyDstFile()){

			if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER")) {
				CommShowDialog.netWorkDialog(this);         	
			} else {
				String fileName = selectItem.getName();

				if(FileTypeAnalyzer.isShortCut(selectItem.getName())){
					fileName = fileName.replace(".fvrt", "");
				}

				if(FileTypeAnalyzer.isPicture(fileName)){

					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					// The position is looked up in currentList, which holds only the current page,
					// so run_procServerReadFinished moves the pager to the item's page first.
					int position = albumWrapper.setAlbumDataList(currentList, fileName);

					Intent intent;
					if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM) {
						intent = new Intent(this, AlbumPageView_api4.class);
					} else {
						intent = new Intent(this, AlbumPageView.class);
					}
					intent.putExtra("POSITION", position);
					intent.putExtra("FROM_LIST_ID", ConstUtils.FOLDER_LIST_ID);
					intent.putExtra("ACTION_ID", actionId);
					intent.putExtra("ALBUM_DATALIST", albumWrapper);
					int requestCode = 4;
									

					// Action 12 uses request code 5 instead of 4, so a result from the viewer can
					// be told apart.
					if(actionId == 12){
						requestCode = 5;
					}
					

					startActivityForResult(intent, requestCode);
				} else {

					displayFile(selectItem,actionId);
				}
			}
		}
	}
	/**
	 * ファイルを表示アプリにより表示する
	 * @param selectItem:ファイルアイテム 
	 * @return なし
	 */
	public void displayFile(PictureFolderStatus selectItem, final int actionId){

		if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER")) {
			CommShowDialog.netWorkDialog(this);         	
		} else {

			final FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, bean);

			if(selectItem.getName().endsWith(".fvrt")){
				fileDownLoad.commShortCutDownLoad(selectItem, actionId);
			} else {
				fileDownLoad.commFileDownLoad(selectItem,actionId);
			}
			fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {

				@Override
				public void onThreadEndListener(CommResultInfo resultInfo) {

					if(resultInfo.getResCode() == 8 
							&& actionId == 12){
						 
						// キャンセルされた場合、一覧を再読み込み
						fillList(false,false);

					} else if(resultInfo.getResCode() == 18 
							|| resultInfo.getResCode() == 404 
							|| resultInfo.getResCode() == 409){
                        //一覧を再読み込み
						fillList(false,false);

					} else if(resultInfo.getResCode() == 0){
					    //ショットカットは処理完成した
						PictureFolderStatus item = new PictureFolderStatus();

						if (resultInfo.getScFileInfo().isFolder() || actionId == 9) {
							//フォルターＩＤとして設定する
							item.setFolderType(PictureFolderStatus.FolderType.FOLDER);

							String folderPath = resultInfo.getScFileInfo().getFullPath();
							int pos = folderPath.lastIndexOf("/");
							item.setName(folderPath.substring(pos + 1));
							item.setFolderId(resultInfo.getScFileInfo().getFullPath());
							item.setFullPath(folderPath);
							item.setReadOnlyUser(resultInfo.isReadOnlyUser());

							// Marked before the folder is read, so that a 404 for the shortcut's
							// target is reported as an error.
							isShortCutFolder = true;
							hmReadOnly.clear();
							hmReadOnly.put(currentFolderId, isReadOnlyUser);
							viewFolderList(item); // フォルタを表示
						} else {

						    //ファイルＩＤとして設定しファイルをダウンロードする
							item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getScFileInfo().getFullPath());
							item.setReadOnlyUser(resultInfo.isReadOnlyUser());

							fileDownLoad.commFileDownLoad(item,actionId);
						}
					}            		
				}

			});               	
		}
	}
	/**
	 * 該当フォルターの中身を表示する。
	 * @param selectItem:ファイルアイテム 
	 * @return なし
	 */
	protected void viewFolderList(PictureFolderStatus selectItem) {

		if (!CommShowDialog.isNetworkConnected(this) && !currentFolderId.startsWith("/LOCALFOLDER")
				&&!"/LOCALFOLDER".equals(selectItem.getFolderId())) {
			CommShowDialog.netWorkDialog(this);         	
		} else {

			mIsParentFolder = selectItem.isParentFolder();
			if (mIsParentFolder && !folderLayer.isEmpty()) {
				if(fromListId == ConstUtils.FOLDER_LIST_ID){
					openMode = 0;
				} else {
					// Going up from the favourite root opened in mode 3 closes the screen instead
					// of popping.
					if(openMode == 3 && fromFolderId.equals(currentFolderId)) {
						ActivityManager.finishActivty(mClassName,this);
						return;
					}
				}
				currentFolderId = folderLayer.pop();

				if ("/SHAREFOLDER/".equals(currentFolderId)) {
					isReadOnlyUser = false;
				}
				if (hmReadOnly.containsKey(currentFolderId)) {
					isReadOnlyUser = hmReadOnly.get(currentFolderId);
				}

			} else if (selectItem.isFolder()) {

				// The root favourite folder is mapped to the upload folder setting of type 3: the
				// favourite folder itself when today's folder is selected, otherwise the folder id
				// that was specified.
				if(selectItem.isRootFavFolder()){
					openMode = 3;
					DataBaseConfig dbConfig = new DataBaseConfig(this);
					DTBean.UploadFolderTb upFolder = dbConfig.getUploadFolder(3); 

					if(upFolder.isTodayFolder()){
						fromFolderId = "/FOLDER/.Favorite.";
					} else {
						fromFolderId = upFolder.getSpecifiedFolderId();

					}
					selectItem.setFolderId(fromFolderId);
				}

				folderLayer.push(currentFolderId);

				currentFolderId = selectItem.getFolderId();

				if(selectItem.isOffLineMode() && !currentFolderId.startsWith("/LOCALFOLDER")){
					currentFolderId = "/LOCALFOLDER" + currentFolderId;
				}
				if (currentFolderId.startsWith("/SHAREFOLDER/")) {
					isReadOnlyUser = selectItem.isReadOnlyUser();
				}

			}
			if (currentFolderId.startsWith("/FOLDER/")) {
				//ホームフォルダーは読み取り専用にしない。
				isReadOnlyUser = false;
			}

			fillList(true,true);
		}
	}
	@Override
	protected void onDestroy() {
		// Polling is stopped so that the Timer thread does not keep fetching after the screen is
		// gone.
		super.onDestroy();

		stopTimer();

	}

	/**
	 * タイマーを停止する
	 * 
	 * @return なし
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
