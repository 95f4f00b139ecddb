/*
 * Shows one month of memos in a binder. onCreate reads the memo list, binder name, year and month
 * from the intent extras, then builds the action bar, search bar and list.
 * BinderMemoListDayAdapter sends row taps back to createNewMemo, editExistMemo and showEditMenu.
 * Server reads and deletes run on plain threads, and their results return through runnables posted
 * to m_notify_handler. Those runnables close the shared progress dialog and update dataList, and
 * the list then repaints through handler. A delete marks BinderMemoListActivity for refresh and
 * reloads this month. onResume also reloads when another screen has set the static isNeedRefresh
 * flag.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Toast;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.chat.ChatGroupListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

public class BinderMemoListDayActivity extends BaseListActivity {
	
	/**
	 * This flag is static so other screens can request a reload. onResume clears it before
	 * reloading, so each request triggers one reload.
	 */
	public static boolean isNeedRefresh = false; 
	
	/**
	 * This is static, so every instance of this screen shares it. onCreate sets it from the
	 * intent.
	 */
	public static String currentBinder = "";
	private ListView lv;
	private BinderMemoListDayAdapter binderMemoAdapter;
    /**
     * Holds the full month's memos. A search puts a separate filtered list on the adapter while
     * this list stays whole, which lets cancelling the search restore it.
     */
    private List<CommFolderStatusHDP> dataList;
    
    private CommCoreSubUser netSubUser;
    /**
     * Worker threads post their result runnables to this handler, so the dialog and list updates
     * run on the thread that created the activity.
     */
    private final Handler m_notify_handler = new Handler();
	/**
	 * refreshDataAndView and deleteBinder share this dialog. Null means no dialog is open, so a
	 * new request opens one only when none is already showing.
	 */
	private ProgressDialog	m_dlgProg = null;
	/**
	 * The worker writes this in refreshData, and run_procServerReadFinished_Refresh reads it after
	 * the post.
	 */
	private List<CommFolderStatusHDP> accessedNetList = null;
    
    public String currentBinderYear = "";
    public String currentBinderMonth = "";

	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        netSubUser = new CommCoreSubUser(this);
        
        dataList = new ArrayList<CommFolderStatusHDP>();
		// The entries are copied into a list this activity owns, so the later clear and addAll
		// calls leave the intent's list untouched.
		ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>)getIntent().getExtras().get("DATA_LIST");	
		dataList.clear();
		dataList.addAll(tmpArrayList);
		
        currentBinder = getIntent().getExtras().getString("currentBinder");
        currentBinderYear = getIntent().getExtras().getString("currentBinderYear");
        currentBinderMonth = getIntent().getExtras().getString("currentBinderMonth");
	    
        Window w = getWindow();
    	w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_binder_memo);
        
        MyActionBar actionBar = new MyActionBar(w);
        actionBar.dispActionBar(R.string.bindermemo_title_memo_list, true);
        // The title is formatted from the year, the month and day "1", using the monthly string
        // resource.
        actionBar.setTitle(Utility.getDateStr(currentBinderYear, currentBinderMonth, "1", getString(R.string.binder_monthly_old_messages)));
        actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
        
        final EditText searchEditText = (EditText) findViewById(R.id.searchEditText);
	    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	               if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                   String searchKey = v.getText().toString();
	                   // The search replaces only the adapter's list and leaves dataList whole.
	                   // Returning false lets the editor's default handling continue.
	                   binderMemoAdapter.setFileList( ChatGroupListActivity.getNewListBySearch(searchKey, dataList)  );
	               	   refreshView();
	               }
	               return false;
	            }
	    });  
	       
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				((LinearLayout)findViewById(R.id.searchBar)).setVisibility(View.GONE);
				// Puts the full list back on the adapter after the search bar closes.
				binderMemoAdapter.setFileList(dataList);
				refreshView();
			}
		});
        	    
        lv = getListView();
        lv.setItemsCanFocus(true);
        binderMemoAdapter = new BinderMemoListDayAdapter(getApplicationContext(), dataList, null, this);
        lv.setAdapter(binderMemoAdapter); 
        
    }
    
	private void displayOptionsMenu(View v){
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// Indices 12 and 8 are matched by getMenuItem, which sets the label and icon, and by
		// menuItemSelected, which acts on the choice. A new item needs a case in both.
		menuItems.add(getMenuItem(12)); // search
		menuItems.add(getMenuItem(8)); // back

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
	
	 private DialogItemBean getMenuItem(int menuIndex){
		 DialogItemBean menuItem = new DialogItemBean();
		 menuItem.setIndex(menuIndex);
		 switch(menuIndex){
			case 8:
				// The icon is left off for one provider code; the label is set in every case.
				if(AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET){
					menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
				}
				menuItem.setItemName(getString(R.string.btn_com_back));
				break;
			case 12:
				if(AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET){
					menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
				}
				menuItem.setItemName(getString(R.string.search_label));
				break;
		 }
		 return menuItem;
	 }	
	 
	  private void menuItemSelected(int menuIndex){
			switch(menuIndex){
				case 8: // back  
					finish();
					break;
				case 12: // search 
					((LinearLayout)findViewById(R.id.searchBar)).setVisibility(View.VISIBLE);
					break;
			}
	 }
    
    public void createNewMemo(){
    	// Sets the target screen's static binder name before starting it.
    	BinderMemoViewActivity.currentBinder = currentBinder;
		Intent intent = new Intent(this, BinderMemoViewActivity.class);
		intent.putExtra("OPEN_MODE", 0);
		intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
		intent.putExtra("callingActivityString", this.getClass().getName());
		startActivity(intent);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(isNeedRefresh){
    		isNeedRefresh = false;
    		refreshDataAndView();
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					binderMemoAdapter.notifyDataSetChanged();
					break ;
			}
		}
	};
	
	public void refreshView(){
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	public void refreshData() {
        // Runs on a worker thread. The binder, year and month are joined under the memo root path.
        // Code 404 takes the success path along with 0, passing on whatever list the result holds.
        CommResultInfo resultInfo = netSubUser.getFolderXML("/MEMOCAT/.MEMO./" + currentBinder + "/" + currentBinderYear + "/" + currentBinderMonth, 2);
        if(resultInfo.getResCode() == 0 || resultInfo.getResCode() == 404){
        	List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
			Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
				public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
					// Sorts newest first. When o2 has the later timestamp the result is positive,
					// so o2 is placed before o1. Both timestamps are parsed as longs.
					return (int)(Long.valueOf(o2.getTimeStamp()) - Long.valueOf(o1.getTimeStamp())); //日付の降順
				}
			});
			// The list is handed over through a field because the posted runnable takes no
			// arguments.
			this.accessedNetList = netList;
	    	m_notify_handler.post(run_procServerReadFinished_Refresh);
        }else{
        	m_notify_handler.post(run_procServerReadError);
        }
	}
	
	final Runnable run_procServerReadFinished_Refresh = new Runnable() {
		public void run() {
		if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// Refills dataList in place. The screen shows the new rows only while the adapter
			// holds dataList rather than a search result.
			dataList.clear();
			dataList.addAll(accessedNetList);
			refreshView();
		}	
	};
	
	/**
	 * Opens the progress dialog if none is showing, then fetches on a new thread. The result
	 * arrives in run_procServerReadFinished_Refresh or in run_procServerReadError.
	 */
	public void refreshDataAndView(){
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling sets CommCoreSubUser's static cancel flag and drops the dialog
					// reference, so the result runnables skip their dismiss step.
					CommCoreSubUser.isCancelFlg = true;
					m_dlgProg = null;
				}
			});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					// The button goes through cancel so that the cancel listener above runs.
					dialog.cancel();
				}
			});
			m_dlgProg.show();
		}
		
		new Thread() {
			@Override
			public void run() {
				refreshData();
			}
		}.start();
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK:
	    		finish();
	    		return true;
	    	default:
	    		return super.onKeyDown(keyCode, event);
		}
	}
    
    final Runnable run_procServerReadError = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Reached for any result code other than 0 and 404.
			Toast.makeText(BinderMemoListDayActivity.this, R.string.error_bad_requst_400, Toast.LENGTH_LONG ).show();
		}
	};
	
	final Runnable run_procServerReadFinished_Delete = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Marks the binder list screen for reload on its next resume. Since m_dlgProg was just
			// cleared, refreshDataAndView then opens a new dialog while it reloads this month.
			BinderMemoListActivity.isNeedRefresh = true;	
			refreshDataAndView();
		}
	};
    
    public void editExistMemo(CommFolderStatusHDP infoFinal){
    	String parentFolderString = infoFinal.getFullPath();
		int index = parentFolderString.lastIndexOf("/");
    	// The parent folder is the full path up to its last slash, so "/a/b/memo" gives "/a/b".
    	parentFolderString = parentFolderString.substring(0, index);
    	
    	PictureFolderStatus item = new PictureFolderStatus();
		item.setFileValues(infoFinal, parentFolderString);
		FilesDownLoadThread fileDownLoad =  new FilesDownLoadThread(this, (AppBean)getApplication());
		fileDownLoad.commFileDownLoad(item, 0);	
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
			@Override
			public void onThreadEndListener(CommResultInfo resultInfo) {
			}
		});
    }
    
    public void showEditMenu(final CommFolderStatusHDP infoFinal){
		final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
		subMenus.add(getSubItem(20, R.string.log_modify));
		subMenus.add(getSubItem(14, R.string.log_delete));
		DialogAdapter dlgAdapter = new DialogAdapter(BinderMemoListDayActivity.this, subMenus);
		AlertDialog.Builder subMenu = new AlertDialog.Builder(BinderMemoListDayActivity.this);
		String nameShow = infoFinal.getName();
		int memoCharacterAmount = 35; // 名前の先頭35文字を除いた部分を表示する
		// Uses the same trimming as the list row, so the dialog title matches the name shown
		// there.
		if (nameShow.length() >= memoCharacterAmount) nameShow = nameShow.substring(memoCharacterAmount);
		subMenu.setTitle(Utility.decodeAll(nameShow));
		subMenu.setAdapter(dlgAdapter, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Menu index 20 opens the memo for editing, and 14 asks to confirm a delete.
					int index = subMenus.get(which).getIndex();
					if(index == 20){
						editExistMemo(infoFinal);
					} else if(index == 14){
						canDeleteItem(infoFinal);
					}
				}
			}
		);
		AlertDialog loadingDialog = subMenu.create();
		loadingDialog.show();
	}
    
    private DialogItemBean getSubItem(int subIndex, int resId){
    	DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(subIndex);
		subItem.setItemName(getString(resId));
    	return subItem;
    }
    
    /**
     * Deletes by resource name on a worker thread, then always posts
     * run_procServerReadFinished_Delete, without checking the delete call's outcome.
     */
    public void deleteBinder(final CommFolderStatusHDP  infoFinal){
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
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			m_dlgProg.show();
		}
		
		new Thread() {
			@Override
			public void run() {
				netSubUser.delete(infoFinal.getResourceName(), true);
		    	m_notify_handler.post(run_procServerReadFinished_Delete);
			}
		}.start();
    }
    
    private void canDeleteItem(final CommFolderStatusHDP  infoFinal) {

		CommShowDialog dialog = new CommShowDialog(BinderMemoListDayActivity.this);
		dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
			@Override
			public void OnClickListener(int buttonId) {
				// Only button 1 goes on to delete; any other button leaves the memo in place.
				if( buttonId == 1) {
					deleteBinder( infoFinal );
				}
			}
		});
		dialog.deleteDialog("", 10);

	}
}
