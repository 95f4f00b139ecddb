/*
 * Shows a chat room's year folders as a list and opens the month list for a tapped year. onCreate
 * takes the starting list from the intent extras and binds it to ChatYearListAdapter, which calls
 * readMonthList when a row is tapped. readMonthList and refreshDataAndView share one progress
 * dialog. Each fetches a folder listing on a background thread, sorts it newest first, and posts a
 * Runnable to m_notify_handler. That Runnable closes the dialog and then either starts
 * ChatMonthListActivity or redraws the list. When the public static isNeedRefresh is true,
 * onResume clears it and reloads once.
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
import asia.proxure.keepdata.util.CommPreferences;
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
 * 
 *  [機　能]  Chat一覧 
 */
public class ChatYearListActivity extends BaseListActivity {
	/**
	 * Server client built in onCreate and used from the worker threads of both loaders.
	 */
	private CommCoreSubUser netSubUser; 
	public static boolean isNeedRefresh = false;
	/**
	 * Read from the intent in onCreate and passed unchanged to ChatMonthListActivity; being
	 * static, it holds whatever the most recently created year list received.
	 */
	public static String currentChat = null;
	public static String currentDep = null;
	/**
	 * Full, unfiltered list. The adapter is built on this same list object, so refilling it in
	 * refreshData changes what is shown. A search swaps in a separate list through setFileList,
	 * and the cancel button swaps this one back.
	 */
	private List<CommFolderStatusHDP> dataList;
	/**
	 * Month folders for yearJump, written by the readMonthList thread and read on the UI thread by
	 * run_procServerReadFinished_Jump after it is posted.
	 */
	private List<CommFolderStatusHDP> dataListJump;
	private ListView lv;
	private ChatYearListAdapter binderMemoAdapter;
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread in posting order.
	 */
	private final Handler m_notify_handler = new Handler();
	/**
	 * One dialog shared by both loaders; null means none is showing, so a request made while one
	 * is open reuses it instead of stacking another.
	 */
	private ProgressDialog m_dlgProg;
	public String yearJump = null;
	/**
	 * Set by the dialog's cancel listener so a month read that finishes after cancelling does not
	 * open the month list.
	 */
	private boolean isJumpCanceled = false;
	/*
	 * View最新化 
	 */
	final Runnable run_procServerReadFinished_Refresh = new Runnable(){
		// Runs on the UI thread after refreshData; the dialog is dismissed only if the user has
		// not already cancelled it.
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			refreshView();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Adapter changes are announced only on the main thread, so refreshView can be
				// called from any thread.
				binderMemoAdapter.notifyDataSetChanged();	
				break;
			}
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        netSubUser = new CommCoreSubUser(this);
        
		dataList = new ArrayList<CommFolderStatusHDP>();
        // The caller must put DATA_LIST in the extras as an ArrayList of CommFolderStatusHDP; its
        // items are added to dataList, so later clears and refills of dataList leave the extra's
        // list untouched.
        @SuppressWarnings("unchecked")
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>) getIntent().getExtras().get("DATA_LIST");
		dataList.clear();
		dataList.addAll(tmpArrayList);
		currentChat = getIntent().getExtras().getString("currentChat");
		currentDep = getIntent().getExtras().getString("currentDep");
		
		Window window = getWindow();
		// requestFeature has to come before setContentView below, or Android rejects the window
		// feature request.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        
		setContentView(R.layout.activity_chat_list);
		
		MyActionBar actionBar = new MyActionBar(window);
		actionBar.dispActionBar(R.string.chat_memo_list_year_title, true);
		
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener(){

			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
			
		});	
        
        //INIT_searchBar
        final EditText searchEditText = (EditText) findViewById(R.id.chat_searchEditText);
        // A search filters dataList through ChatGroupListActivity.getNewListBySearch and shows
        // only the result, leaving dataList whole; returning false lets the default IME action
        // handling go on.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId , KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){ 
					String searchKey = v.getText().toString();
					//ListSearch
					binderMemoAdapter.setFileList(ChatGroupListActivity.getNewListBySearch(searchKey,dataList));	
					refreshView();
				}
				return false;
			}
		});
        //INIT
        Button btnCancel = (Button)findViewById(R.id.chat_btnCancel);
        // Cancel clears the query, hides the search bar and points the adapter back at the full
        // dataList.
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				LinearLayout searchBar = (LinearLayout) findViewById(R.id.chat_searchBar);
				searchBar.setVisibility(View.GONE);
				
				binderMemoAdapter.setFileList(dataList);
				refreshView();
			}
		});
        
        lv = getListView();
        lv.setItemsCanFocus(true);
        
        // The adapter keeps dataList itself, not a copy, and keeps this activity so row taps can
        // call readMonthList.
        binderMemoAdapter = new ChatYearListAdapter(getApplicationContext(), dataList, null, ChatYearListActivity.this);
        lv.setAdapter(binderMemoAdapter);
        
    }

	/*
	 * displayOptionsMenu
	 */
	private void displayOptionsMenu(View v){
		// Builds a one-item popup whose only entry is index 1 (Back); the tapped position is
		// mapped back to that item's index for menuItemSelected.
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		menuItems.add(getMenuItem(1));
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(ChatYearListActivity.this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener(){
			@Override
			public void onSelection(int positon, long id) { 
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}
	/**
	 * Only index 1 gets an icon and label; any other index returns a bean with just the index set.
	 */
	private DialogItemBean getMenuItem(int menuIndex){
		new CommPreferences(getApplicationContext());
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch(menuIndex){
		case 1:
			menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
			menuItem.setItemName(getString(R.string.btn_com_back));
			break;
		default:break;
		}
		return menuItem;
	}
	/**
	 * Index 1 closes this screen; other indexes do nothing.
	 */
	private void menuItemSelected(int menuIndex) {
		switch(menuIndex){
		case 1:
			finish();
			break;
		default:break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the reload starts, so later resumes skip reloading unless it
		// is set to true again.
		if(isNeedRefresh){
			isNeedRefresh = false;
			//avoid loop read
			refreshDataAndView();
		}
	}
	
	/*
	 * View、ListViewを更新
	 */
	public void refreshView() {
		// Leaves the data as it is and only asks the main-thread handler to redraw from the
		// adapter's current list.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the worker thread started by refreshDataAndView. It fetches the folder under
	 * /.CHAT./ in the current chat room at the path from Utility.getDatePath(false), sorts it, and
	 * swaps it into dataList on the UI thread.
	 */
	public void refreshData() {
		//ShareFolder
		CommResultInfo resultInfo = netSubUser.getFolderXML("/SHAREFOLDER" + ChatGroupListActivity.currentChatRoomFullPath + "/.CHAT./" + Utility.getDatePath(false), 2);
        final List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
		
        //Sort
    	Collections.sort(netList,new Comparator<CommFolderStatusHDP>(){
    		public int compare(CommFolderStatusHDP o1,CommFolderStatusHDP o2){
    			// Newest first: entries with a null or empty date go last and tie with each other,
    			// while the rest compare parsed times in reverse, so a later time sorts ahead of
    			// an earlier one.
    			if((o1.getDate() == null || "".equals(o1.getDate())) && (o2.getDate() == null || "".equals(o2.getDate()))) return 0;
    			else if(o2.getDate() == null || "".equals(o2.getDate())) return -1;
    			else if(o1.getDate() == null || "".equals(o1.getDate())) return 1;
    			else return Long.compare(new Date(o2.getDate()).getTime(), new Date(o1.getDate()).getTime());
    		}
    	});
		//Data
		m_notify_handler.post(new Runnable(){
			public void run() {
				// dataList is refilled on the UI thread because the adapter reads it there while
				// drawing rows.
				dataList.clear();
				dataList.addAll(netList);
				binderMemoAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/*
	 * dataList再読み込み
	 */
	public void refreshDataAndView() {
		// A dialog is created and shown only when none is already open.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
	       	m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
	       		public void onCancel(DialogInterface dialog) {
	       			// Cancelling sets the shared CommCoreSubUser.isCancelFlg and drops the
	       			// reference, so the finishing Runnable finds null and does not dismiss it a
	       			// second time.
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
		
		// refreshData posts its data swap before this thread posts
		// run_procServerReadFinished_Refresh to the same handler, so the list is refilled before
		// the dialog closes and the view redraws.
		new Thread() {
			public void run() {
				refreshData();
				/*m_dlgProg 閉じる*/
				m_notify_handler.post(run_procServerReadFinished_Refresh);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this activity and consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * MonthList
	 */
	final Runnable run_procServerReadFinished_Jump = new Runnable(){
		// Dismisses the dialog and then, unless the read was cancelled, opens
		// ChatMonthListActivity with the sorted months, chat and department names and the chosen
		// year.
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// A cancelled read still completes its fetch; this check drops the result instead of
			// navigating.
			if (isJumpCanceled) return;
			
			Intent intent = new Intent(ChatYearListActivity.this, ChatMonthListActivity.class);
			intent.putExtra("OPEN_MODE", 0);
			intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
			ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<CommFolderStatusHDP>(dataListJump);//list<hdp> -> arraylist<hdp>
			intent.putExtra("DATA_LIST", tmpArrayList);
			intent.putExtra("currentDep", currentDep);
			intent.putExtra("currentChat" , currentChat);
			intent.putExtra("currentYear" , yearJump);
			startActivity(intent);
		}
	};

	/**
	 * Called by ChatYearListAdapter with a year folder name. yearJump and isJumpCanceled are set
	 * before the dialog and thread start, so the result Runnable sees this request's year.
	 */
	public void readMonthList(final String year) {
		yearJump = year;
		isJumpCanceled = false;
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
	       	m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
	       		public void onCancel(DialogInterface dialog) {
	       			CommCoreSubUser.isCancelFlg = true;
	       			isJumpCanceled = true;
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
			public void run() {
				
				// The request path comes from Utility.getChatRequestPath with the share root, room
				// path and year. The sort below matches refreshData's newest-first order.
				CommResultInfo resultInfo = netSubUser.getFolderXML(Utility.getChatRequestPath("/SHAREFOLDER" , ChatGroupListActivity.currentChatRoomFullPath , year, null), 2);
				dataListJump = resultInfo.getFileInfoList();
				Collections.sort(dataListJump, new Comparator<CommFolderStatusHDP>(){
					public int compare(CommFolderStatusHDP o1,CommFolderStatusHDP o2){
		    			if((o1.getDate() == null || "".equals(o1.getDate())) && (o2.getDate() == null || "".equals(o2.getDate()))) return 0;
		    			else if(o2.getDate() == null || "".equals(o2.getDate())) return -1;
		    			else if(o1.getDate() == null || "".equals(o1.getDate())) return 1;
		    			else return Long.compare(new Date(o2.getDate()).getTime(), new Date(o1.getDate()).getTime());
					}
				});
				
				/*m_dlgProg 閉じる*/
				m_notify_handler.post(run_procServerReadFinished_Jump);
			}
		}.start();
	}
}
