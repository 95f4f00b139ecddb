/*
 * Lists the memo binders stored under the server path /MEMOCAT/.MEMO., headed by a fixed first row
 * for the default binder. getBinderList fetches and sorts the folders on a worker thread, turns
 * them into PictureFolderStatus items and posts run_procServerReadFinished to the UI thread, where
 * a new BinderListAdapter is installed. The search bar filters the fetched list by name, and its
 * close button restores the full list. Each binder row's drop menu offers rename, done through
 * FileRenameThread, and delete, done by a recursive server delete on a worker thread. After a
 * successful rename, a delete, or a non-canceled return from a child screen, the list is fetched
 * again. All of these share one progress dialog field, which is created only when it is null and
 * cleared when the work ends.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileRenameThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

/**
 * バインダーメモの一覧表示Activity
 *　・トップメモボタン
 *  ・編集メニュー(タイトル編集、バインダー削除)
 *  ・バインダー内メモ一覧画面へ遷移
 */
public class BinderListActivity extends BaseListActivity {
	/**
	 * Shown in the first row: the first fetched binder's name, or the default binder string when
	 * none exist.
	 */
	private String mDefaultBinder="";
	private BinderListAdapter binderAdapter = null;
	/**
	 * The complete fetched list; searching builds a filtered copy for the adapter and leaves this
	 * list whole, so cancel can restore it.
	 */
	private List<PictureFolderStatus> binderList = null;
	private ListView lvBinder;
	/**
	 * Set when a binder row is tapped, before its memo list screen opens.
	 */
	private PictureFolderStatus currBinderItem = null;
	private CommCoreSubUser netSubUser = null;
	/**
	 * Shown only when null and set back to null on completion, so overlapping loads or deletes
	 * reuse one dialog.
	 */
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created on the UI thread, so runnables posted from worker threads run on the UI thread.
	 */
	private final Handler m_notify_handler = new Handler();
	private EditText etSearch;
	private LinearLayout searchBar;
	/** Binder list and refresh flag shared with the binder select screen (BinderSelectListActivity). */
	public static List<CommFolderStatusHDP> dataList = new ArrayList<CommFolderStatusHDP>();
	public static boolean isNeedRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();	
		// Window features must be requested before setContentView, so this order cannot change.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_content_list);

		//ActionBar生成
		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.binder_title_binders, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
		final InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		searchBar = (LinearLayout)findViewById(R.id.searchBar);
		//検索アイコン設定
		ImageButton ibSearch = actionBar.getImageButton1();
		ibSearch.setImageResource(R.drawable.ic_btn_search);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				im.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		//検索EditText設定
		etSearch = (EditText)findViewById(R.id.searchEditText);		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchBinder(v.getText().toString());
					im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returns true for every editor action, so the IME does not perform its own
				// default handling.
				return true;
			}
		});
		//検索closeボタン設定
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.GONE);
				etSearch.getText().clear();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				//一覧未取得の場合はアダプタがない
				if (binderAdapter != null) {
					binderAdapter.setFileList(binderList);
					binderAdapter.notifyDataSetChanged();
				}
			}
		});	

		netSubUser = new CommCoreSubUser(this);
		lvBinder = getListView();
		// Lets focusable children such as each row's drop menu button receive focus and clicks
		// inside list rows.
		lvBinder.setItemsCanFocus(true);

		//Binderの一覧を取得
		getBinderList();
	}
	
	/**
	 * バインダー名で検索
	 */
	private void searchBinder(String searchKey) {
		List<PictureFolderStatus> reList;
		// Before the first fetch completes there is nothing to filter, and the search is ignored.
		if (binderList != null) {
			reList = new ArrayList<PictureFolderStatus>();
			for (PictureFolderStatus info : binderList){
				String name = info.getName().toLowerCase(Locale.getDefault());
				// Case-insensitive substring match; for example the key "work" matches a binder
				// named "My Work Notes".
				if(name.indexOf(searchKey.toLowerCase(Locale.getDefault())) >= 0){
					reList.add(info);
				}
			}
			binderAdapter.setFileList(reList);
			binderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binder一覧取得
	 *
	 * @return void
	 */
	private void getBinderList() {	
		//ダイアログ表示
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}

		new Thread() {
			public void run() {
				//パス指定
				CommResultInfo resultInfo = netSubUser.getFolderXML("/MEMOCAT/.MEMO.", 2);
				// A 404 is handled like success, so the list is rebuilt from whatever info list
				// the result carries.
				if (resultInfo.getResCode() == 0
						|| resultInfo.getResCode() == 404 ) {
					List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
					CommPreferences sharePrefs = new CommPreferences(getApplicationContext());
					// Sorting by the saved binder sort id happens before conversion, so the row
					// order follows that preference.
					Collections.sort(netList, new ListComparator.BinderList(sharePrefs.getBinderSortId()));
				
					// Assigned on the worker thread and read on the UI thread only after the
					// finished runnable is posted.
					binderList = new ArrayList<PictureFolderStatus>();
					for(CommFolderStatusHDP netItem : netList){
						PictureFolderStatus item = new PictureFolderStatus();
						item.setFolderValues(netItem, "/MEMOCAT/.MEMO.");
						item.setName(netItem.getName());
						item.setUpdateDate(netItem.getDate());
						binderList.add(item);
					}
					//一覧表示
					m_notify_handler.post(run_procServerReadFinished);
				} else {
					//Error発生
					m_notify_handler.post(run_procServerReadError);
				}				
			}
		}.start();
	}
	/** Binder一覧取得完了 */
	final Runnable run_procServerReadFinished = new Runnable() {
		public void run() {
			//ダイアログ消去
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// The new adapter shows the full list, so any leftover search text is cleared to match
			// it.
			searchBar.setVisibility(View.GONE);
			etSearch.getText().clear();
			
			//先頭バインダーの名前を取得
			if (binderList.size() > 0) {
				mDefaultBinder = binderList.get(0).getName();
			} else {
				mDefaultBinder = getString(R.string.bindermemo_default_binder);
			}

			//リスト表示
			binderAdapter = new BinderListAdapter(BinderListActivity.this, binderList);
			lvBinder.setAdapter(binderAdapter);
		}
	};
	/** Binder一覧取得失敗（エラー） */
	final Runnable run_procServerReadError = new Runnable() {
		public void run() {
			//ダイアログ消去
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			//TODO エラーメッセージ確認
			Toast.makeText(BinderListActivity.this,
					R.string.error_bad_requst_400, Toast.LENGTH_LONG).show();
		}
	};	
	
	/** ListAdapter */
	private class BinderListAdapter extends BaseAdapter {
		private Context mContext ;
		
		// TODO FileSelectAdapter参考→要リファクタ
		private LayoutInflater inflater;
		private List<PictureFolderStatus> listItems = null;
		
		private void setFileList(List<PictureFolderStatus> items){
			listItems = items;
		}

		public BinderListAdapter(Context context, List<PictureFolderStatus> items) {
			mContext = context;
			listItems = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}

		/**
		 * Rows are offset by one: row 0 is the default binder and row n shows listItems[n-1], so 3
		 * binders give 4 rows.
		 */
		@Override
		public int getCount() {
			// デフォルトメモ分、+1
			return listItems.size() + 1;
		}

		@Override
		public PictureFolderStatus getItem(int position) {
			// Indexes listItems with no offset, so callers pass the row position minus one.
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				//TODO ChatRowLayout(ImageButton)と共通化を検討
				view = inflater.inflate(R.layout.bindermemolist_row, null);
			}

			PictureFolderStatus info = null;
			// 先頭行
			if (position >= 1) { 
				//listItemsは先頭のBinder_Defaultを含まないので-1している
				if (listItems.size() > position - 1) { 
				    info = listItems.get(position - 1);
				}
			}
			//TODO AsyncImageLoader参考→キャッシュが必要なケースがある? 

			//バインダー一覧(binder_name)、更新日時(binder_update_time)表示
			TextView tvTop = (TextView) view.findViewById(R.id.toptext);
			TextView tvBottom = (TextView) view.findViewById(R.id.bottomtext);
			ImageButton ibDropMenu = (ImageButton) view.findViewById(R.id.ibDropMenu);
			// The default row puts the binder name on top and a blue new-note link below, and has
			// no edit menu.
			if (position == 0) {
				tvTop.setText(mDefaultBinder); //先頭行
				tvBottom.setText(mContext.getString(R.string.binder_new_note)
						+ " " + mContext.getString(R.string.greater_than)); 
				tvBottom.setTextColor(getResources().getColor(R.color.links_blue));
				ibDropMenu.setVisibility(View.GONE);
			} else {
				// Binder rows reverse the default row: the formatted update time goes on top and
				// the name below.
				tvTop.setText(Utility.convDate(info.getGMTDate(), 
						mContext.getString(R.string.binder_update_time)));
				tvBottom.setText(info.getName());
				tvBottom.setTextColor(Color.BLACK);
				ibDropMenu.setVisibility(View.VISIBLE);
			}
			
			//行選択で画面遷移
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// Request codes 0 and 1 tell the screens apart, but onActivityResult checks
					// only the result code.
					if (position == 0) { // 先頭行
						intent = new Intent(BinderListActivity.this, BinderMemoActivity.class);
						intent.putExtra("OPEN_MODE", 0);
						intent.putExtra("CURR_BINDER_NAME", mDefaultBinder);
						startActivityForResult(intent, 0);
					} else {
						// Uses the adapter's current list, so after a search the tapped item comes
						// from the filtered results.
						currBinderItem = binderAdapter.getItem(position - 1);
						intent = new Intent(BinderListActivity.this, BinderMemoListActivity.class);
						intent.putExtra("CURR_BINDER_NAME", currBinderItem.getName());
						intent.putExtra("CURR_BINDER_FULLPATH", currBinderItem.getFullPath());
						startActivityForResult(intent, 1);
					}
				}
			});
			//右側ドロップメニューで編集(機能拡張)
			ibDropMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The drop menu is hidden on row 0, so position - 1 is never negative here.
					showEditMenu(getItem(position -1));	
				}				
			});
			
			return view;
		}
	}

	private void displayOptionsMenu(View v) {
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
	    DialogItemBean menuItem = new DialogItemBean();
	    //ホームボタン
	    menuItem.setIndex(999);
	    menuItem.setItemName(getString(R.string.btn_com_home));
	    menuItems.add(menuItem);

	    MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
	    popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				ActivityManager.finishActivty(getClass().getSimpleName(), BinderListActivity.this);
			}
		});		   
	}

	/**
	 * 編集メニューをダイアログで表示
	 * 
	 * @param binderItem
	 *            対象項目
	 * @return void
	 **/
	private void showEditMenu(final PictureFolderStatus binderItem) {
		//対応サブメニュー
        final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
        DialogItemBean subItem = new DialogItemBean();
	    // Indexes 6 and 7 identify rename and delete and are looked up through subMenus.get(which)
	    // when an item is picked.
	    subItem.setIndex(6);
	    subItem.setItemName(getString(R.string.popMenu_rename));
		subMenus.add(subItem);
		
        DialogItemBean subItem1 = new DialogItemBean();
		subItem1.setIndex(7);
		subItem1.setItemName(getString(R.string.log_delete));
		subMenus.add(subItem1);
		
		//選択ダイアログBuild
		DialogAdapter dlgAdapter = new DialogAdapter(this, subMenus);
		AlertDialog.Builder subMenu = new AlertDialog.Builder(this);
		subMenu.setTitle(binderItem.getName());
		subMenu.setAdapter(dlgAdapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int index = subMenus.get(which).getIndex();
				if (index == 6) {
					renameBinder(binderItem);
				} else if (index == 7) {
					deleteBinder(binderItem);
				}
			}});
		subMenu.create().show();
	}
	
	/**
	 * Binderタイトル編集（Binderの名前）
	 * 
	 * @param binderItem
	 *            対象項目
	 * @return void
	 **/
	private void renameBinder(PictureFolderStatus binderItem) {
		// Without a network connection only the network dialog is shown and no rename starts.
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			FileRenameThread fileRename = new FileRenameThread(this);
			// Receives the full binderList together with the item and the binder root path.
			fileRename.commFileRename(binderList, binderItem, "/MEMOCAT/.MEMO.");
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(int result) {
					// Only a result of 0 triggers a reload; other results leave the list as it is.
					if (result == 0) {
						getBinderList();
					}
				}
			});
		}
	}

	/**
	 * Binder削除
	 * 
	 * @param binderItem
	 *            対象項目
	 * @return void
	 **/
	private void deleteBinder(final PictureFolderStatus binderItem) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				@Override
				public void OnClickListener(int buttonId) {
					// Only button 0 (confirm) starts the delete; any other button does nothing.
					if (buttonId == 0) {
						//ProgressDialog表示で削除処理するのでThread
						if (m_dlgProg == null) { //ダイアログ表示
							m_dlgProg = CommShowDialog.showProgDialog(BinderListActivity.this);
						}
						new Thread(){
							@Override
							public void run() {
								// Runs on a worker thread because deleteBinderFolder makes
								// blocking network calls.
								deleteBinderFolder("/MEMOCAT/.MEMO./" + binderItem.getName());
								//完了後の処理(ここはUIスレッド)
								m_notify_handler.post(run_procServerDeleteFinished);
							}
						}.start();
					}
				}
			});
			dialog.deleteDialog(binderItem.getName(), 9); 
		}
	}
	
	/** 指定フォルダ削除（内部メソッドで再帰呼び出しあり）ここからスレッド */
	private void deleteBinderFolder(String pFolderPath) {
		//フォルダ内のファイルパス一覧取得
		CommResultInfo resultInfo = netSubUser.getFolderXML(pFolderPath, 2);
		// Depth-first on the worker thread: files are deleted, subfolders are emptied recursively,
		// and the folder itself is deleted last. For example, binder A holding file f and
		// subfolder S deletes f, then everything in S and S itself, and then A.
		List<CommFolderStatusHDP> reList = resultInfo.getFileInfoList();
		
		for (CommFolderStatusHDP item : reList) {
			if (item.isFolder()) { //サブフォルダがあれば再帰呼び出し
				//folderIdを取得。Binderメモのパスに置き換える
				String folderId = item.getResourceName().replaceFirst("/FOLDER/.MEMO.", "/MEMOCAT/.MEMO.");
				deleteBinderFolder(folderId);
			} else { //それ以外は削除
				netSubUser.delete(item.getResourceName(), true);
			}
		}
		//フォルダを削除
		netSubUser.delete(pFolderPath, true);
	} /** ここまでスレッド */ 
	/** 削除完了後の処理（再帰呼び出しをすべて終えてから一度だけ） */
	final Runnable run_procServerDeleteFinished = new Runnable() {
		public void run() {
			// Posted once, after the whole recursive delete has returned, and then reloads the
			// list on the UI thread.
			if (m_dlgProg != null) {
				//ダイアログ非表示
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}		
			//フォルダの再読み込み→ロード完了後の処理(run_procServerReadFinished)が再度走る
			getBinderList();
		}
	};		
	
	/**
	 * RESULT_CANCELED is 0, so any other result, including RESULT_OK (-1), reloads the binder
	 * list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//バインダーメモ更新の場合は選択モード離脱時(メモ削除の場合は戻る) 
		if (resultCode != 0) {
			//UI更新
			getBinderList();
		}
	}	
	
}
