/*
 * Lets the user browse personal, shared and local offline folders, and pick a folder or file whose
 * path is handed back to the caller. fillList shows a progress dialog and starts
 * ServerFolderReadThread, which builds items (two fixed root entries when currentFolderId is
 * empty, otherwise a listing from OfflineService or netSubUser), pages it through pageDao and
 * posts run_procServerReadFinished or run_procServerReadError to the UI handler. The folderLayer
 * stack records the folders left behind so parent rows, cancel and error handling can step back,
 * with oldItems restored on failure. Per-item popup actions delegate to the download, copy,
 * rename, delete and upload helpers, and most of them refill the list when they end. The worker
 * thread and UI thread share items, oldItems, currentList and the isServerThreadEnd read slot.
 */
package asia.proxure.keepdata.memo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AlbumPageView_api4;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.AppVersionHelper;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FileRenameThread;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.FilesCopyThread;
import asia.proxure.keepdata.FilesDeleteThread;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.FilesUploadThread;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.NetPrintDialog;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.util.PageDaoImpl;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.ShareWebLinkDialog;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

public class BinderMemoShareFolderView extends BaseListActivity {

	// このクラス名
	private String mClassName = "BinderMemoShareFolderView";
	/**
	 * Set from the OPEN_MODE extra and reset to 0 during some navigation. In this code 2 and 4
	 * switch the title and message, 4 also hides the personal root and makes a long press return
	 * an attach path, 2 hides the item menu button, and 3 marks an activity opened at
	 * FROM_FOLDER_ID, where back and top finish instead of jumping to the root.
	 */
	private int openMode = 0;

	/**
	 * Loaded from a string resource in onCreate. It names the parent row added by createFilelist
	 * and is passed to the sort comparator so that row can be told apart.
	 */
	private String PARENT_FOLDER = "";
	/**
	 * fromListId and fromFolderId record which list opened this screen in mode 3 and the folder it
	 * started in. viewFolderList uses them to decide whether going up finishes the activity, and
	 * the 410 handler uses them to choose the upload type it resets.
	 */
	private int fromListId = ConstUtils.FOLDER_LIST_ID;
	private String fromFolderId = "";
	/**
	 * An empty string means the root chooser. A value starting with "/LOCALFOLDER" is read through
	 * OfflineService and skips the network checks.
	 */
	private String currentFolderId = "";
	private CommPreferences sharePrefs = null;
	/**
	 * Assigned from getApplication() in onCreate and used for its temp path by TempFileDelThread
	 * and onDestroy.
	 */
	private static AppBean bean;
	private ListView lv;

	/**
	 * items holds the full listing of the current folder, oldItems holds the listing shown before
	 * the current read so cancel and error handling can put it back, and currentList holds only
	 * the page being displayed.
	 */
	private List<PictureFolderStatus> items = null;
	private List<PictureFolderStatus> oldItems = null;
	private List<PictureFolderStatus> currentList = null;
	private BinderMemoShareFolderAdapter lAdapter = null;

	/**
	 * Pager over items with 50 entries per page. isNewPageDao tells the read thread whether to
	 * build a new pager or reload the existing one, and result carries a failing response code
	 * from the worker to run_procServerReadError.
	 */
	private PageDaoImpl pageDao = null;
	private boolean isNewPageDao = false;
	private int result = 0;
	private CommCoreSubUser netSubUser;

	// ハンドラ
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created while the activity is being built, so it is bound to the UI thread. Every post from
	 * the worker threads therefore runs on that thread.
	 */
	final Handler m_notify_handler = new Handler();
	// サーバーからのフォルダ情報読込
	private class ServerFolderReadThread extends Thread {
		@Override public void run() {

			// Cleared at start. The dialog's cancel listener sets it to true, which stops this
			// wait loop before it takes the slot.
			isListCanceled = false;
			while (! isListCanceled) {
	            //前回のスレッドが完了するまで待つ
	            boolean isSlotFree;
	            // Test-and-set under the activity lock, so only one read thread can take the slot.
	            // A second refresh waits here in one-second sleeps.
	            synchronized (BinderMemoShareFolderView.this) {
	            	isSlotFree = isServerThreadEnd;
	            	if (isSlotFree) {
	            		isServerThreadEnd = false;
	            	}
	            }
	            if(isSlotFree == false){
	            	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	                continue;
	            }
	            // Holds the single read slot taken above. Only run_procServerReadFinished or
	            // run_procServerReadError release it, both on the UI thread, so a read that
	            // returns without posting either leaves later reads waiting.

	            CommCoreSubUser.isCancelFlg = false;

	            oldItems = new ArrayList<PictureFolderStatus>();
            	// oldItems now points at the list shown before this read, so a cancel or
            	// doGetListError can restore it. items gets a new list to fill.
            	oldItems = items;
				items = new ArrayList<PictureFolderStatus>();
				if ("".equals(currentFolderId)) {
					PictureFolderStatus item = new PictureFolderStatus();
					// In mode 4 the root shows only the shared entry.
					if (openMode != 4) {
						items.add(item.getMyFolderItem(ResouceValue.rootPersonal(getApplicationContext()),"/FOLDER/"));
					}
					items.add(item.getMyFolderItem(ResouceValue.rootShare(getApplicationContext()),"/SHAREFOLDER/"));
				}
				else {
					// フォルダー一覧サーバーから読み込み
		            List<CommFolderStatusHDP> netList;
		            if (currentFolderId.startsWith("/LOCALFOLDER")) {
		            	// ローカルファイル読み込み
						netList = OfflineService.getFolderLocal(currentFolderId);
		            }
		            else {
		            	//ファイルリスト取得
		                CommResultInfo resultInfo = netSubUser.getFolderXML(currentFolderId, 2);
		                // A 404 counts as an error only for a folder opened from a shortcut. On a
		                // normal read it falls through and the returned file list is used as is.
		                if (resultInfo.getResCode() == 404) {
		                	if (isShortCutFolder) {
		                		result = 404;
		                		m_notify_handler.post(run_procServerReadError);
		                		return;
		                	}
		                } else if (resultInfo.getResCode() != 0) {
							result = resultInfo.getResCode();
							m_notify_handler.post(run_procServerReadError);
							return;
						}
		                // Cleared after a usable response, so later reads treat a 404 the normal
		                // way again.
		                isShortCutFolder = false;
		                netList = resultInfo.getFileInfoList();
		            }
		            // Appends the parent row and the filtered entries to items, then sorts.
		            createFilelist(netList);
				}

				// onCreate's first fillList passes true, so pageDao exists before any call that
				// passes false and reaches initList.
				if (isNewPageDao)
				{
					pageDao = new PageDaoImpl(items, 50);
				}
				else
				{
					pageDao.initList(items);
				}

				currentList = new ArrayList<PictureFolderStatus>();
				currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();

				// Only one read per thread: after posting the finish handler the loop ends.
				m_notify_handler.post(run_procServerReadFinished);
				break;
			}

		}
	}

	/**
	 * Runs after a paging button has moved pageDao. It takes the new page and reuses
	 * run_procServerReadFinished to rebuild the adapter and button states.
	 */
	private class ListPagingThread extends Thread {
		@Override public void run() {
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
			m_notify_handler.post(run_procServerReadFinished);
		}
	}
	/**
	 * Deletes the temp directory off the UI thread. run_procDelFileFinished then closes the dialog
	 * and refills the list if isReflesh is set.
	 */
	private class TempFileDelThread extends Thread {
		@Override public void run() {
			Utility.deleteDirOrFiles(bean.getPathTemp());
			m_notify_handler.post(run_procDelFileFinished);
		}
	}

	// Stack
	private Stack<String> folderLayer = new Stack<String>();

	// リスト読込スレッド識別
	private volatile boolean isServerThreadEnd = true;

	// リスト取得キャンセル
	private boolean isListCanceled = false;
	// 親フォルダかどうかを判断
	private boolean mIsParentFolder = false;

	// 共有フォルダ参照権限必要な
	private boolean isReadOnlyUser = false;
	// ショートカットオペレーション
	private boolean isShortCutFolder = false;

	/**
	 * Maps a folder id to its read-only flag. A shortcut-opened folder seeds it with the folder
	 * the user came from, and viewFolderList reads it back when popping to that folder.
	 */
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();
	/**
	 * Set by onActivityResult and read by run_procDelFileFinished to decide whether to refill
	 * after the temp files are removed.
	 */
	private boolean isReflesh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// カスタムタイトルを使用する
		Window w = getWindow();
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.bindermemosharefolderlist);

		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	openMode = extras.getInt("OPEN_MODE");
        	// Mode 3 starts inside fromFolderId. When opened from another list, that folder is
        	// also pushed, so folderLayer is not empty and the parent row reaches the check in
        	// viewFolderList that finishes the activity at the start folder.
        	if (openMode == 3) {
        		fromListId = extras.getInt("FROM_LIST_ID");
        		fromFolderId = extras.getString("FROM_FOLDER_ID");
        		currentFolderId = fromFolderId;
        		if (fromListId != ConstUtils.FOLDER_LIST_ID) {
					folderLayer.push(currentFolderId);
        		}
        	}
        }

		// Action Bar
		MyActionBar actionBar = new MyActionBar(w);
		if (openMode == 2 || openMode == 4) {
			actionBar.dispActionBar(R.string.add_folder_title, true);
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(R.string.add_folder_message);
		}
		else {
			actionBar.dispActionBar(R.string.share_folder_title, true);
		}
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
        });

		// このクラス名
		mClassName = this.getClass().getSimpleName();

        PARENT_FOLDER = getString(R.string.parent_folder);

        // リストビュー取得
        lv = getListView();
        // 複数選択モード
        lv.setItemsCanFocus(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    	// ボタン処理追加
    	doButtonAction();

        // sharePrefs, bean and netSubUser must exist before fillList below, because the read
        // thread and createFilelist use them.
        sharePrefs = new CommPreferences(getApplicationContext());

        bean = (AppBean)getApplication();

	    netSubUser = new CommCoreSubUser(this);

	    // The first load always builds a new pager.
	    fillList(true, false);
    }

    /**
	 * ボタン処理追加
	 */
    private void doButtonAction() {

        // リフレッシュ
		ImageView btnReflesh = (ImageView) findViewById(R.id.btnReflesh);
 		btnReflesh.setVisibility(View.VISIBLE);
 		btnReflesh.setOnClickListener(new View.OnClickListener() {
 	        public void onClick(View v) {
	    		// The root listing is built locally, so the network check is made only outside the
	    		// root.
	    		if (! "".equals(currentFolderId)) {
	        		if (! CommShowDialog.isNetworkConnected(BinderMemoShareFolderView.this)) {
	        			CommShowDialog.netWorkDialog(BinderMemoShareFolderView.this);
	            		return;
	        		}
	    		}
	    		fillList(false, false);
	        }
	    });

    	// 先頭ページ
		Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		btnHeadPage.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// 先頭ページ
        		pageDao.headPage();
        		// リスト表示ページング
        		ListPaging();
			}
		});

		// 前ページ
		Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		btnPrePage.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// 前ページ
        		pageDao.prePage();
        		// リスト表示ページング
        		ListPaging();
			}
		});
		// 次ページ
		Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		btnNextPage.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// 次ページ
    			pageDao.nextPage();
    			// リスト表示ページング
    			ListPaging();
			}
		});
		// 最終ページ
		Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		btnLastPage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// 最終ページ
	    		pageDao.lastPage();
				// リスト表示ページング
				ListPaging();
			}
		});

		// ページ選択
		Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);
		btnGotoPage.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// ページ選択
    			final String[] str_items = new String[pageDao.getPageNum()];
    			for(int i = 0; i < pageDao.getPageNum(); i++){
    				str_items[i] = getString(R.string.page) + (i + 1);
    			}

    			new AlertDialog.Builder(BinderMemoShareFolderView.this).setTitle(getString(R.string.page_goto))
    			.setItems(str_items, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					pageDao.gotoPage(which+1);
    					// リスト表示ページング
    					ListPaging();
    				}
    			})
    			.show();
			}
		});

	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 4 and 5 come from viewFile's album launch, and 5 is used for action 12.
		// Both clear temp files, and the list is refilled for request 5 or when the album returns
		// result 404 or 409.
		if (requestCode == 4
			|| requestCode == 5) {
			if (m_dlgProg == null) {
				// This dialog cannot be cancelled and is closed only by run_procDelFileFinished.
				m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_unload), true, false);
			}
			isReflesh = false;
			if (requestCode == 5
				|| resultCode == 404
				|| resultCode == 409) {
				isReflesh = true;
			}

			new TempFileDelThread().start();
		}
	}

	@Override public void onDestroy() {
		// Stops the adapter's thumbnail thread and removes temp files synchronously before the
		// static handlers are cleared.
		endThumbnail();
		Utility.deleteDirOrFiles(bean.getPathTemp());
		CommHandler.setBackKeyHandler(null);
		CommHandler.setShareFuncHandler(null);
		super.onDestroy();
	}

	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new java.util.ArrayList<DialogItemBean>();
		// The options menu has a single entry, index 8, handled by menuItemSelected.
		menuItems.add(getMenuItem(8));

		// Create an MyPopupMenu and show it as a drop-down list under the button
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();

		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

			public void onSelection(int positon, long id) {
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	private DialogItemBean getMenuItem(int menuIndex) {

		DialogItemBean menuItem = new DialogItemBean();

		menuItem.setIndex(menuIndex);

		switch (menuIndex) {

		case 8:
			// The icon is left out for one provider code. The label reads back at the root and top
			// inside a folder.
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_revert));
			}
			if ("".equals(currentFolderId)) {
				menuItem.setItemName(getString(R.string.btn_com_back));
			} else {
				menuItem.setItemName(getString(R.string.btn_com_top));
			}
			break;

		default:
			break;
		}
		return menuItem;
	}

	private void menuItemSelected(int menuIndex) {
		switch (menuIndex) {
		case 8:
			// Same rule as the back key: inside a folder, outside mode 3, jump to the root with a
			// fresh pager and an empty history. Otherwise finish.
			if (! "".equals(currentFolderId) && openMode != 3) {
				folderLayer.clear();
				currentFolderId = "";
				fillList(true, false);
			}
			else {
				ActivityManager.finishActivty(mClassName, this);
			}
			break;
		default:
			break;
		}
	}

	private void ListPaging()
	{
		// Reuses a dialog that is already open instead of stacking a second one.
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(BinderMemoShareFolderView.this);
		}
		new ListPagingThread().start();
	}

	private void setPageButtonEnabled()
	{
		final Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		final Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		final Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		final Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		final Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);

		// With a single page every button, including page select, is disabled. For page 1 of 3,
		// head and previous are off (1 - 1 is not above 0) and next and last are on (2 <= 3). On
		// page 3 of 3 the reverse holds.
		if (pageDao.getPageNum() == 1)
		{
			btnHeadPage.setEnabled(false);
			btnPrePage.setEnabled(false);
			btnNextPage.setEnabled(false);
			btnLastPage.setEnabled(false);
			btnGotoPage.setEnabled(false);
		}
		else
		{
			btnGotoPage.setEnabled(true);
			// 前ページ次ページ
			if (pageDao.getCurrentPage() - 1 > 0) {
				btnHeadPage.setEnabled(true);
				btnPrePage.setEnabled(true);
			}
			else {
				btnHeadPage.setEnabled(false);
				btnPrePage.setEnabled(false);
			}

			if (pageDao.getCurrentPage() + 1 <= pageDao.getPageNum()) {
				btnNextPage.setEnabled(true);
				btnLastPage.setEnabled(true);
			}
			else {
				btnNextPage.setEnabled(false);
				btnLastPage.setEnabled(false);
			}
		}
	}

	private List<PictureFolderStatus> getCheckedFileList(int menuId) {
		List<PictureFolderStatus> filesList = new ArrayList<PictureFolderStatus>();
		// Scans the whole listing, not just the visible page, and keeps only checked files, never
		// folders. Id 15 also drops shortcut files, 14 and 16 keep every checked file, and any
		// other id yields an empty list.
		for (int i = 0; i < items.size(); i++) {
			PictureFolderStatus fileItem = items.get(i);
			if (! fileItem.isFolder() && fileItem.isChecked()) {
				if (menuId == 15) {
					if (! FileTypeAnalyzer.isShortCut(fileItem.getName())) {
						filesList.add(fileItem);
					}
				} else if (menuId == 14
						|| menuId == 16) {
					filesList.add(fileItem);
				}
			}
		}
		return filesList;
	}

	private void viewFile(final PictureFolderStatus selectItem, final int actionId) {
		// Items flagged isCopyDstFile are ignored. For a shortcut the ".fvrt" suffix is stripped
		// only for the type test, so a shortcut to a picture opens in the album viewer.
		if (! selectItem.isCopyDstFile()) {
			if (! CommShowDialog.isNetworkConnected(this) && ! currentFolderId.startsWith("/LOCALFOLDER")) {
				CommShowDialog.netWorkDialog(this);
			}
			else {
				String fileName = selectItem.getName();
				if (FileTypeAnalyzer.isShortCut(selectItem.getName())) {
					fileName = fileName.replace(".fvrt", "");
				}
				if (FileTypeAnalyzer.isPicture(fileName)) {
					// アルバム処理
					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					// The album gets only the current page and the index of the chosen file within
					// it.
					int position = albumWrapper.setAlbumDataList(currentList, fileName);
					Intent intent = null;
					// One provider code selects AlbumPageView_api4. Request code 5 for action 12
					// makes onActivityResult always refill afterwards.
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
					if (actionId == 12) {
						requestCode = 5;
					}
					startActivityForResult(intent, requestCode);
				}
				else {
					displayFile(selectItem, actionId);
				}
			}
		}
	}

	public void displayFile(final PictureFolderStatus selectItem, final int actionId) {

		if (! CommShowDialog.isNetworkConnected(this) && ! currentFolderId.startsWith("/LOCALFOLDER")) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			final FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, bean);
			// A ".fvrt" shortcut is downloaded first so its target can be resolved in the end
			// listener below.
			if (selectItem.getName().endsWith(".fvrt")) {
				fileDownLoad.commShortCutDownLoad(selectItem, actionId);
			}
			else {
				fileDownLoad.commFileDownLoad(selectItem, actionId);
			}
			fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
				public void onThreadEndListener(CommResultInfo resultInfo) {
					// Codes 18, 404 and 409, and code 8 on action 12, refill the listing. Any
					// other non-zero code ends quietly, and only 0 continues to open the result.
					if (resultInfo.getResCode() == 8
							&& actionId == 12) {
						fillList(false, false);
						return;
					} else if (resultInfo.getResCode() == 18
							|| resultInfo.getResCode() == 404
							|| resultInfo.getResCode() == 409) {
						// 再リスト取得
						fillList(false, false);
						return;
					} else if (resultInfo.getResCode() != 0) {
						return;
					}

					PictureFolderStatus item = new PictureFolderStatus();
					// A folder target, or any target under action 9, is opened as a folder named
					// after the text following the last slash. For example
					// "/SHAREFOLDER/team/docs" gives "docs".
					if (resultInfo.getScFileInfo().isFolder() || actionId == 9) {
						item.setFolderType(PictureFolderStatus.FolderType.FOLDER);
						String folderPath = resultInfo.getScFileInfo().getFullPath();
						int pos = folderPath.lastIndexOf("/");
						item.setName(folderPath.substring(pos+1));
						item.setFolderId(resultInfo.getScFileInfo().getFullPath());
						item.setFullPath(folderPath);
						item.setReadOnlyUser(resultInfo.isReadOnlyUser());
						// Marks the next read as coming from a shortcut, so a 404 becomes an
						// error. hmReadOnly is reset to the folder being left, so going back up
						// restores its flag.
						isShortCutFolder = true;
						// ショートカットから開く共有フォルダ
			    		hmReadOnly.clear();
			    		hmReadOnly.put(currentFolderId, isReadOnlyUser);
						viewFolderList(item);
					} else {
						item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getScFileInfo().getFullPath());
						item.setReadOnlyUser(resultInfo.isReadOnlyUser());
						// For a file target, a second download is started on the resolved entry.
						fileDownLoad.commFileDownLoad(item, actionId);
					}
				}
			});
		}
	}

	private void menuClickPopUp(View v, final PictureFolderStatus currentItem) {
		// The entries come from the item itself, so only actions offered for it can be chosen. The
		// switch dispatches on the entry index, not on its position in the list.
		final List<DialogItemBean> menuItems = DialogItemBean.loadDialogList(getApplicationContext(), currentItem);
		// Create an MyPopupMenu and show it as a drop-down list under the button
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(240, 16.0f);
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			public void onSelection(int positon, long id) {
				switch (menuItems.get(positon).getIndex()) {
				case 0:
					// 開く
					if (currentItem.isFolder()) {
						viewFolderList(currentItem);
					}
					else {
						viewFile(currentItem, 0);
					}
		    		break;
		    	case 3:
					// ファイルのコピー
					List<PictureFolderStatus> addFileList = new ArrayList<PictureFolderStatus>();
					addFileList.add(currentItem);
					// Only records the source and item in FilesCopyThread's static state. No copy
					// starts here.
					FilesCopyThread.setSrcFolderId(currentItem.getFolderId());
					FilesCopyThread.setCopyInfo(addFileList, ConstUtils.FOLDER_LIST_ID, true);
		    		break;
				case 2:
					// ファイルの削除
					deleteFiles(currentItem, currentItem.isOffLineMode());
					break;
				case 1:
					// ファイルのリネーム
					fileRename(currentItem);
					break;
				case 4:
					// ファイル情報変更
					changeFileInfo(currentItem, 4);
					break;
				case 8:
					// お気に入り
					addFavorites(currentItem);
					break;
				case 6:
					// ＜Web公開＞
					if (currentItem.getFileSize4Req() > sharePrefs.webDlMaxSize()) {
						CommShowDialog commDialog = new CommShowDialog(BinderMemoShareFolderView.this);
						commDialog.webLinkOverSizeDialog(sharePrefs.webDlMaxSize(), "");
					}
					else
					{
						Intent intent = new Intent(BinderMemoShareFolderView.this, ShareWebLinkDialog.class);
						intent.putExtra("FILES_KEY", currentItem.getFolderId());
						startActivity(intent);
					}
					break;
				case 7:
					Intent intent = new Intent(BinderMemoShareFolderView.this, NetPrintDialog.class);
					intent.putExtra("FILES_KEY", currentItem.getFolderId());
					intent.putExtra("FILES_NAME", currentItem.getName());
					startActivity(intent);
					break;
				case 5:
					displayFile(currentItem, 5);
					break;
				case 9:
					displayFile(currentItem, 9);
					break;
				case 12:
					viewFile(currentItem, 12);
					break;
				case 13:
					// アップロードフォルダ設定
					FileRenameThread rnThread = new FileRenameThread(BinderMemoShareFolderView.this);
					rnThread.setUploadFolder(currentItem);
					break;
				case 10:
					// ロック／ロック解除
					if (currentItem.isLocking()) {
						changeFileInfo(currentItem, 11);
					}
					else {
						changeFileInfo(currentItem, 10);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void changeFileInfo(PictureFolderStatus selectItem, final int contentId) {
		// Always needs the network, local items included. With no item given, it uses the checked
		// files (id 16) and refills whatever the result.
		if (! CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			List<PictureFolderStatus> filesList;
			if (selectItem != null) {
				filesList = new ArrayList<PictureFolderStatus>();
				filesList.add(selectItem);
			}
			else {
				filesList = getCheckedFileList(16);
			}
			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {
				public void onThreadEndListener(int result) {
					// ファイルリストの再取得
					fillList(false, false);
				}
			});
			fileRename.commChangeFileInfo(filesList, contentId);
		}
	}

	private void fileRename(PictureFolderStatus selectItem) {
		// Offline items may be renamed without a network. The list is refilled only when the
		// rename reports 0.
		if (! CommShowDialog.isNetworkConnected(this) && ! selectItem.isOffLineMode()) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.commFileRename(items, selectItem, currentFolderId);
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {
				public void onThreadEndListener(int result) {
					if (result == 0) {
						fillList(false, false);
					}
				}
			});
		}
	}

	private void deleteFiles(PictureFolderStatus selectItem, boolean isLocal) {
		List<PictureFolderStatus> filesList;
		// With no item given, the checked files (id 14) are deleted. isLocal bypasses the network
		// check, and the list is refilled only on result 0.
		if (selectItem != null) {
			filesList = new ArrayList<PictureFolderStatus>();
			filesList.add(selectItem);
		}
		else {
			filesList = getCheckedFileList(14);
		}
		if (! CommShowDialog.isNetworkConnected(this) && ! isLocal) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			FilesDeleteThread filesDelete = new FilesDeleteThread(this);
			filesDelete.setCurrentFolderId(currentFolderId);
			filesDelete.commFilesDelete(filesList, 7);
			filesDelete.setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {
				public void onThreadEndListener(int result) {
					if (result == 0) {
						fillList(false, false);
					}
				}
			});
		}
	}

	private void addFavorites(PictureFolderStatus selectItem) {
		// Creates favourite entries through FilesUploadThread. With no item given, shortcut files
		// are left out (id 15). No refill follows.
		if (! CommShowDialog.isNetworkConnected(this) && ! selectItem.isOffLineMode()) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			List<PictureFolderStatus> filesList;
			if (selectItem != null) {
				filesList = new ArrayList<PictureFolderStatus>();
				filesList.add(selectItem);
			}
			else {
				filesList = getCheckedFileList(15);
			}
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.commCreateFavorites(filesList);
		}
	}

    protected void viewFolderList(PictureFolderStatus selectItem) {
    	// Navigation is allowed offline inside a local folder or when entering "/LOCALFOLDER"
    	// itself.
    	if (! CommShowDialog.isNetworkConnected(this) && ! currentFolderId.startsWith("/LOCALFOLDER")
    			&& ! "/LOCALFOLDER".equals(selectItem.getFolderId())) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			mIsParentFolder = selectItem.isParentFolder();

			// A parent row with history pops one level. Opened from the folder list, going up
			// drops to mode 0. In mode 3 from another list, going up at the start folder finishes
			// instead.
			if (mIsParentFolder && ! folderLayer.isEmpty()) {
				if (fromListId == ConstUtils.FOLDER_LIST_ID) {
					openMode = 0;
				}
				else if (openMode == 3 && fromFolderId.equals(currentFolderId)) {
					ActivityManager.finishActivty(mClassName, this);
					return;
				}
				currentFolderId = folderLayer.pop();
				// Back at the shared root, the read-only flag is cleared, then replaced by any
				// flag recorded in hmReadOnly for that folder.
				if ("/SHAREFOLDER/".equals(currentFolderId)) {
		    		isReadOnlyUser = false;
		    	}
				if (hmReadOnly.containsKey(currentFolderId)) {
					isReadOnlyUser = hmReadOnly.get(currentFolderId);
				}
			}
			else if (selectItem.isFolder()) {
				// The favourite root resolves its target from upload-folder setting 3: a fixed
				// favourite folder when isTodayFolder is set, otherwise the configured folder id.
				// It also switches to mode 3.
				if (selectItem.isRootFavFolder()) {
					openMode = 3;
					DataBaseConfig dbConfig = new DataBaseConfig(this);
					DTBean.UploadFolderTb upFolder = dbConfig.getUploadFolder(3);
					if (upFolder.isTodayFolder()) {
						fromFolderId = "/FOLDER/.Favorite.";
					}
					else {
						fromFolderId = upFolder.getSpecifiedFolderId();
					}
					selectItem.setFolderId(fromFolderId);
				}
				folderLayer.push(currentFolderId);
				currentFolderId = selectItem.getFolderId();
				// Offline items are redirected to their local copy, for example "/FOLDER/a"
				// becomes "/LOCALFOLDER/FOLDER/a".
				if (selectItem.isOffLineMode() && ! currentFolderId.startsWith("/LOCALFOLDER")) {
					currentFolderId = "/LOCALFOLDER" + currentFolderId;
				}
				if (currentFolderId.startsWith("/SHAREFOLDER/")) {
		    		isReadOnlyUser = selectItem.isReadOnlyUser();
		    	}
			}
			// Personal folders are never read-only. Shared folders take the flag from the entry
			// opened.
			if (currentFolderId.startsWith("/FOLDER/")) {
	    		isReadOnlyUser = false;
	    	}
			// The move is applied before the read. Passing isInFromFolder true lets a cancel undo
			// it, and a failed read is undone by doGetListError.
			fillList(true, true);
		}
    }

	private void fillList(boolean isNewPageDao, final boolean isInFromFolder) {

		this.isNewPageDao = isNewPageDao;

		// Nothing is loaded while no user id is set.
		if (!"".equals(AppCommon.getUserId())) {
			if (m_dlgProg == null) {
				// Local reads get no dialog. A dialog already open is reused, so only one exists
				// at a time.
				if (!currentFolderId.startsWith("/LOCALFOLDER")) {
					m_dlgProg = new ProgressDialog(this);
					m_dlgProg.setMessage(getString(R.string.proc_net));
					m_dlgProg.setIndeterminate(false);
					m_dlgProg.setCancelable(true);
					m_dlgProg.setOnCancelListener(new ProgressDialog.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// 共有機能停止
							CommCoreSubUser.isCancelFlg = true;
							isListCanceled = true;
							// Cleared so the next fillList creates a new dialog.
							m_dlgProg = null;

							items =  oldItems;
							if (isInFromFolder) {
								if (mIsParentFolder) {
									folderLayer.push(currentFolderId);
								} else if (! folderLayer.isEmpty()) {
									currentFolderId = folderLayer.pop();
								}
							}
						}
					});
					m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							dialog.cancel();
						}
					});
					m_dlgProg.show();
				}
			}
			// The thread starts even without a dialog. It may wait for the slot held by a read
			// already running.
			new ServerFolderReadThread().start();
		}
	}

	private void createFilelist(List<CommFolderStatusHDP> netList) {
		PictureFolderStatus oldItem = new PictureFolderStatus();
		PictureFolderStatus item;

		item = new PictureFolderStatus();
		// The parent row always comes first, even when the server returns no entries.
		item.setName(PARENT_FOLDER);
		item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
		items.add(item);


		for (CommFolderStatusHDP netItem : netList) {
			item = new PictureFolderStatus();
        	if (netItem.isFolder()) {
        		// The "/FOLDER/.MEMO." folder and, inside backup folders, the ".SyncCtrl" file are
        		// never listed.
        		if ("/FOLDER/.MEMO.".equals(netItem.getResourceName())) {
        			continue;
        		}
        		item.setFolderValues(netItem, currentFolderId);
        		// Only directly under "/SHAREFOLDER/" does each folder carry the server's
        		// read-only flag. Deeper entries inherit isReadOnlyUser.
        		if ("/SHAREFOLDER/".equals(currentFolderId)) {
        			item.setReadOnlyUser(netItem.isReadOnlyUser());
        		}
        		else {
        			item.setReadOnlyUser(isReadOnlyUser);
        		}
        		items.add(item);
        	}
        	else {
        		if (currentFolderId.startsWith("/FOLDER/BackupFolder")
        				&& ".SyncCtrl".equals(netItem.getName())) {
        			// 同期管理ファイルは表示しない
        			continue;
        		}
        		item.setFileValues(netItem, currentFolderId);
        		item.setReadOnlyUser(isReadOnlyUser);
	        	items.add(item);
        	}
        }

		// Every listing except exactly "/LOCALFOLDER" is sorted with the user's sort setting.
		if (! "/LOCALFOLDER".equals(currentFolderId)) {
			// ソート
			Collections.sort(items, new ListComparator.FileList(PARENT_FOLDER, sharePrefs.getSortId()));
		}
	}

	private void setProcButtonEnable() {
	}

	final Runnable run_procDelFileFinished = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread after TempFileDelThread and closes the dialog opened in
			// onActivityResult.
			if(m_dlgProg!=null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
		    }
			if (isReflesh) {
				fillList(false, false);
			}
		}
	};
	// サーバからのフォルダ読込終了
	final Runnable run_procServerReadFinished = new Runnable() {
		@Override public void run() {

	        setProcButtonEnable();

			// Stops the old adapter's thumbnail thread before it is replaced by an adapter over
			// the current page only.
			endThumbnail();
			lAdapter = new BinderMemoShareFolderAdapter(BinderMemoShareFolderView.this, currentList, lv);

			lAdapter.setShareFolder(currentFolderId.startsWith("/SHAREFOLDER/"));
			// 項目クリック時
			lAdapter.setClickListener(new BinderMemoShareFolderAdapter.OnClickListener() {
	        	public void onClickListener(int position) {
					PictureFolderStatus currentItem = lAdapter.getItem(position);
					// A tap opens folders only. Files are opened from the item menu.
					if (currentItem.isFolder()) {
						viewFolderList(currentItem);
					}
	        	}
	            public void onLongClickListener(int position) {
		            PictureFolderStatus currentItem = lAdapter.getItem(position);
		            if (! currentItem.isParentFolder()) {
		            	String path = null;
		            	String fileName = null;
		            	// A folder yields its own full path. A file yields the folder path, a
		            	// slash if one is missing, and the display name, so "Share/Team" and
		            	// "a.txt" give "Share/Team/a.txt".
		            	if (currentItem.isFolder()) {
		            		// フォルダパス
		            		path = ResouceValue.getFolderFullPath(getApplicationContext(), currentItem.getFolderId(),ConstUtils.FOLDER_LIST_ID);
		                }
		            	else {
		            		path = ResouceValue.getFolderFullPath(getApplicationContext(), currentFolderId, ConstUtils.FOLDER_LIST_ID);
	            			if (path == null || path.lastIndexOf("/") != (path.length() -1)) {
	            				path = path + "/";
	            			}
	            			path = path + currentItem.getDispName(getApplicationContext());
	            			fileName = currentItem.getDispName(getApplicationContext());
		            	}

		            	final String pathFinal = path;
		            	final String extraFileName = fileName;
		            	// The attach result uses folder ids, not display paths.
		            	final String foldId = currentItem.isFolder() ? currentItem.getFolderId() : currentFolderId;

		            	String strMessage = getString(R.string.bindermemo_path_copy);
		            	if (openMode == 4) {
		            		strMessage = getString(R.string.chat_attach_file);
		            	}
		            	new AlertDialog.Builder(BinderMemoShareFolderView.this)
		            	.setMessage(strMessage + "\n" +  path)
		            	.setPositiveButton(ResouceValue.btnComYes(), new DialogInterface.OnClickListener() {
		            	    public void onClick(DialogInterface dialoginterface, int i) {
		            	    	// Chat gets the folder id plus any file name, and the binder memo gets
		            	    	// the display path. Both are passed through static fields read
		            	    	// after finish().
		            	    	if (openMode == 4) {
			            	    	setResult(RESULT_OK, new Intent().putExtra("ATTACH_FILE_PATH", extraFileName == null ? foldId : foldId + "/" + extraFileName));
		            	    	}
		            	    	else {
			            	    	BinderMemoViewActivity.addPathString = pathFinal;
		            	    	}
		            	    	finish();
		            	    }
		            	})
		            	.setNegativeButton(ResouceValue.btnComNo(), null)
		            	.show();
		            }
	            }
	            // メニューボタン押下時
	            public void onMenuClickListener(View v, int position) {
	            	// Mode 2 shows no per-item menu.
	            	if (openMode != 2) {
	            		menuClickPopUp(v, lAdapter.getItem(position));
	            	}
	            }
			});

			setListAdapter(lAdapter);

			ImageView btnReflesh = (ImageView) findViewById(R.id.btnReflesh);
			btnReflesh.setVisibility(View.VISIBLE);

			TextView txtDirName = (TextView) findViewById(R.id.txtDirName);
			// Shows the display path of the current folder.
			txtDirName.setText(ResouceValue.getFolderFullPath(getApplicationContext(), currentFolderId, ConstUtils.FOLDER_LIST_ID));

			// ページング
			setPageButtonEnabled();

			// プログレスバー解除
			if(m_dlgProg!=null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
		    }
        	// Releasing the slot here lets a waiting read thread proceed. ListPagingThread also
        	// arrives here without having taken the slot.
        	isServerThreadEnd = true;
		}
	};
	private void endThumbnail() {
		if (lAdapter != null) {
			lAdapter.treminateThumbnailThread();
		}
	}

	// エラー発生時終了処理
	final Runnable run_procServerReadError = new Runnable() {
	    public void run() {
	    	// Always closes the dialog and releases the read slot before any message is shown.
	    	if(m_dlgProg!=null){
	    		m_dlgProg.dismiss();
				m_dlgProg = null;
		    }
	    	isServerThreadEnd = true;

	    	// Result 8 is a cancel, which the cancel listener has rolled back already. Every other
	    	// code shows a message first and then rolls back.
	    	if (result == 8) {
	    		result = 0;
			}
	    	else {
		    	if(result == 404) {
		    		Toast.makeText(BinderMemoShareFolderView.this, R.string.folder_not_found, Toast.LENGTH_LONG).show();
		    	}
		    	else if(result == 410) {
					// A vanished start folder in mode 3 asks to reset the upload-folder setting.
					// The type follows fromListId: audio 2, memo 1, album 0, else 3. The setting
					// is switched back to today's folder with an empty folder id.
					if (openMode == 3 && fromFolderId.equals(currentFolderId)) {
						AlertDialog.Builder dBuilder = new AlertDialog.Builder(BinderMemoShareFolderView.this);
						dBuilder.setTitle(R.string.confrim_title);
						dBuilder.setMessage(R.string.conf_reset_upfolder_not_be_found);
						dBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
								if (fromListId == ConstUtils.AUDIO_LIST_ID) {
									upFolder.setUpType(2);
								} else if (fromListId == ConstUtils.MEMO_LIST_ID) {
									upFolder.setUpType(1);
								} else if (fromListId == ConstUtils.ALBUM_LIST_ID) {
									upFolder.setUpType(0);
								} else {
									upFolder.setUpType(3);
								}
								upFolder.setTodayFolder(1);
								upFolder.setSpecifiedFolderId("");
								DataBaseConfig dbConfig = new DataBaseConfig(BinderMemoShareFolderView.this);
								dbConfig.updateUploadFolder(upFolder);

								// After confirming or cancelling, a screen opened from another
								// list finishes, while one opened from the folder list returns to
								// mode 0.
								if (fromListId != ConstUtils.FOLDER_LIST_ID) {
									ActivityManager.finishActivty(mClassName, BinderMemoShareFolderView.this);
								}
								else {
									openMode = 0;
								}
							}
						});
						dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								if (fromListId != ConstUtils.FOLDER_LIST_ID) {
									ActivityManager.finishActivty(mClassName, BinderMemoShareFolderView.this);
								}
								else {
									openMode = 0;
								}
							}
						});
						AlertDialog dialog = dBuilder.create();
						dialog.show();
					}
					else {
						Toast.makeText(BinderMemoShareFolderView.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG).show();
					}
				}
		    	else {
			    	// Any other code gets the shared error toast for that code.
			    	CommShowDialog dialog = new CommShowDialog(getApplicationContext());
			    	dialog.comErrorToast(result);
		    	}

		    	doGetListError();
	    	}
	    }
	};

	/**
	 * リスト取得失敗時に前の状態へ戻す
	 */
	private void doGetListError() {
		// Runs on every failed read, refreshes included, and relies on the mIsParentFolder value
		// left by the last viewFolderList call to decide between pushing and popping.
		items =  oldItems;
		if (mIsParentFolder) {
			folderLayer.push(currentFolderId);
		} else if (! folderLayer.isEmpty()) {
			currentFolderId = folderLayer.pop();
		}
		// Resetting result and the shortcut flag keeps later reads from seeing this failure.
		result = 0;
		isShortCutFolder = false;
	}

	/**
	 * キーを押したときの処理
	 *
	 * {@inheritDoc}
	 */
	@Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean isFinished = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same rule as the top menu entry. Inside a folder and outside mode 3, Back jumps to
			// the root and the event is consumed.
			if (! "".equals(currentFolderId) && openMode != 3) {
				folderLayer.clear();
				currentFolderId = "";
				fillList(true, false);
				isFinished = true;
			}
			else {
				ActivityManager.finishActivty(mClassName, this);
			}
		}
		else if ((keyCode == KeyEvent.KEYCODE_MENU) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            // On Honeycomb and later, the menu key refreshes the options menu, and the event still
            // goes to the superclass.
            AppVersionHelper.refreshOptionsMenu(this);
		}
		return isFinished || super.onKeyDown(keyCode, event);
	}
}
