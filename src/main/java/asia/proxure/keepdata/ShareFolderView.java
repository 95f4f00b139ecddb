/*
 * Shows a folder browser: a fixed list of root folders, or the contents of one folder read from
 * the server or from local offline storage, split into pages of 50 rows. Moving between folders
 * works through currentItem and the folderLayer stack of earlier folders. fillList starts
 * ServerFolderReadThread, which waits until no other read is running and rebuilds items and the
 * page slice. It then posts run_procServerReadFinished or run_procServerReadError to the UI
 * thread, and those two runnables redraw or roll back. Popup and option menus depend on which rows
 * are checked, and each file operation refreshes the list when its helper thread ends.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.list.FileSelListActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.PageDaoImpl;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;

/**
 * The anonymous Handler subclasses below are non-static inner classes, which is what the
 * HandlerLeak lint check warns about; the annotation silences that warning for the class.
 */
@SuppressLint("HandlerLeak")
public class ShareFolderView extends BaseListActivity {

	/**
	 * Replaced in onCreate by the runtime simple class name, and passed to
	 * ActivityManager.finishActivty each time the screen closes itself.
	 */
	private String mClassName = "ShareFolderView";

	/**
	 * Read from the OPEN_MODE extra. 0 registers the back-key handler. 2 shows the add-folder
	 * title and disables row menus. 3 and 6 read the source list and folder, and stop back/top
	 * from resetting to the root. 2, 4 and 5 turn a long press into attaching the row instead of
	 * opening it. 5 also reads TARGET_FOLDER_PATH.
	 */
	private int openMode = 0;
	/**
	 * Localized label for the parent row. The row is found by this name, so the same string is
	 * handed to the list comparator when sorting.
	 */
	private String PARENT_FOLDER = "";
	private int fromListId = ConstUtils.FOLDER_LIST_ID;
	/**
	 * Folder the screen starts in when opened in mode 3 or 6. Otherwise it stays empty and the
	 * root list is shown. viewFolderList compares against it to decide when going up should close
	 * the screen.
	 */
	private String fromFolderId = "";
	/**
	 * Destination prefix used in mode 5 when a non-shared file must be copied before it is
	 * returned as an attachment; the file name is appended to it directly.
	 */
	private String mTargetFolderPath = "";

	/**
	 * Folder being displayed. An empty folder id means the synthetic root list, and most checks
	 * below key off the id prefix (/FOLDER, /SHAREFOLDER, /LOCALFOLDER).
	 */
	private PictureFolderStatus currentItem = null;
	private MyActionBar actionBar;
	private ListView listView;
	private CommPreferences sharePrefs = null;
	/**
	 * Set only by createFilelist when at least one file row is added. It gates the
	 * select-all/clear-all menu and the size, date and creator sort options.
	 */
	private boolean hasFileFlg = false;
	/**
	 * All rows of the current folder across every page. The parent row is included first when a
	 * folder is open.
	 */
	private List<PictureFolderStatus> items = null;
	/**
	 * Previous items, kept by the reader thread so that a cancelled or failed read can put the old
	 * list back.
	 */
	private List<PictureFolderStatus> oldItems = null;
	/**
	 * The rows of the page on screen, taken from pageDao; the adapter and the album viewer
	 * position work on this slice, not on items.
	 */
	private List<PictureFolderStatus> currentList = null;


	private ShareFolderAdapter lAdapter = null;
	private AppBean bean;

	private PageDaoImpl pageDao = null;
	/**
	 * Chosen per fillList call: true builds a new PageDaoImpl (back to page one), false re-feeds
	 * the existing pager with initList.
	 */
	private boolean isNewPageDao = false;

	private CommCoreSubUser netSubUser;

	/** 成功・失敗などの結果情報 */
	private int result = 0;

	/** 進捗ダイアログ */
	private ProgressDialog m_dlgProg = null;

	/** 状態通知ハンドラ */
	final Handler m_notify_handler = new Handler();

	/**
	 * Folders the user has descended from, most recent on top. Popping returns to the parent, and
	 * cancel and error paths push or pop to undo the last move.
	 */
	private Stack<PictureFolderStatus> folderLayer = new Stack<PictureFolderStatus>();
	/**
	 * True when no list read is in progress. A reader thread claims it under the activity lock,
	 * and only the finished and error runnables set it back on the UI thread. A reader that exits
	 * any other way leaves it false, and later readers keep waiting.
	 */
	private volatile boolean isServerThreadEnd = true;
	/**
	 * Set by the progress dialog's cancel listener; it makes a reader that is still waiting for
	 * the busy flag leave its loop without reading.
	 */
	private boolean isListCanceled = false;
	/**
	 * Whether the last navigation went to the parent. The cancel and error rollbacks use it to
	 * choose between pushing and popping folderLayer.
	 */
	private boolean mIsParentFolder = false;
	/**
	 * Applies to the current folder. It is taken from the selected row inside /SHAREFOLDER, forced
	 * false under /FOLDER, and copied into each child row built by createFilelist.
	 */
	private boolean isReadOnlyUser = false;
	/**
	 * True while a folder opened through a shortcut is being read. Only in that state does a 404
	 * from the server end the read as an error. A successful read and doGetListError clear it.
	 */
	private boolean isShortCutFolder = false;
	/**
	 * Holds at most one entry, the read-only flag of the folder a shortcut was opened from, so
	 * that flag comes back when the user navigates up to that folder again.
	 */
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();

	/**
	 * Either "filename" or "authname", set by doSearch just before onSearchRequested reads it into
	 * the search bundle.
	 */
	private String searchType = "";
	private ImageButton iBtnAddFolder;
	private ImageButton iBtnSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// A window feature must be requested before setContentView installs the content, so this
		// order is required.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefolderlist);

		// 画面遷移の元データ
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default: mode 0, folder list source, empty start
		// folder, and so the root list.
		if (extras != null) {
			this.openMode = extras.getInt("OPEN_MODE");
			if (this.openMode == 3
					|| this.openMode == 6) {
				this.fromListId = extras.getInt("FROM_LIST_ID");
				this.fromFolderId = extras.getString("FROM_FOLDER_ID");
			}
			if (this.openMode == 5) {
				this.mTargetFolderPath = extras.getString("TARGET_FOLDER_PATH");
			}
		}

		this.actionBar = new MyActionBar(w);
		if (this.openMode == 2) {
			this.actionBar.dispActionBar(R.string.add_folder_title, true);
			TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
			txtTitle.setText(R.string.add_folder_message);
		} else {
			this.actionBar.dispActionBar(R.string.share_folder_title, true);
		}

		this.actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {

			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
			FrameLayout flHeadBar = (FrameLayout) this
					.findViewById(R.id.flHeadBar);
			flHeadBar.setBackgroundResource(R.drawable.header_share);
		}

		// Only the plain browsing mode receives back-key messages from CommHandler; the
		// function-limit handler is registered in every mode.
		if (this.openMode == 0) {
			CommHandler.setBackKeyHandler(this.mBackKeyHandler);
		}
		CommHandler.setShareFuncHandler(this.mFunctionHandler);
		this.mClassName = this.getClass().getSimpleName();
		this.PARENT_FOLDER = this.getString(R.string.parent_folder);
		this.listView = this.getListView();
		this.listView.setItemsCanFocus(true);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		this.doButtonAction();

		this.sharePrefs = new CommPreferences(this.getApplicationContext());
		// bean儲存공통변수
		this.bean = (AppBean) this.getApplication();
		// An empty fromFolderId gives a root-list item here; in modes 3 and 6 the screen starts
		// directly inside that folder.
		this.currentItem = new PictureFolderStatus();
		this.currentItem.setFolderId(this.fromFolderId);

		// Pushing the start folder leaves the stack non-empty, so pressing the parent row reaches
		// the check in viewFolderList that closes the screen when the user is back at
		// fromFolderId.
		if (this.fromListId != ConstUtils.FOLDER_LIST_ID) {
			this.folderLayer.push(this.currentItem);
		}
		this.netSubUser = new CommCoreSubUser(this);

		// The first load always builds a new pager and has no navigation to undo on cancel.
		this.fillList(true, false);
	}

	/**
	 * Wires the action-bar buttons (new folder, search) and the refresh and paging buttons. Each
	 * paging button moves the pageDao cursor first, then ListPaging reloads the current slice on a
	 * worker thread.
	 */
	private void doButtonAction() {

		this.iBtnAddFolder = this.actionBar.getImageButton1();
		this.iBtnAddFolder.setImageResource(R.drawable.ic_btn_new_folder);
		this.iBtnAddFolder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addFolder();
			}
		});

		this.iBtnSearch = this.actionBar.getImageButton2();
		this.iBtnSearch.setImageResource(R.drawable.ic_btn_search);
		this.iBtnSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doSearch(4);
			}
		});

		ImageButton btnReflesh = (ImageButton) this
				.findViewById(R.id.btnReflesh);
		btnReflesh.setVisibility(View.VISIBLE);
		btnReflesh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reaching the server needs a connection, so the root list (empty id) can be
				// refreshed offline but any folder cannot.
				if (!"".equals(currentItem.getFolderId())
						&& !CommShowDialog.isNetworkConnected(ShareFolderView.this)) {
					CommShowDialog.netWorkDialog(ShareFolderView.this);
				} else {
					fillList(false, false);
				}

			}
		});

		Button btnHeadPage = (Button) this.findViewById(R.id.btnHeadPage);
		btnHeadPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDao.headPage();
				ListPaging();
			}
		});

		Button btnPrePage = (Button) this.findViewById(R.id.btnPrePage);
		btnPrePage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDao.prePage();
				ListPaging();
			}
		});

		Button btnNextPage = (Button) this.findViewById(R.id.btnNextPage);
		btnNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDao.nextPage();
				ListPaging();
			}
		});

		Button btnLastPage = (Button) this.findViewById(R.id.btnLastPage);
		btnLastPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageDao.lastPage();
				ListPaging();
			}
		});

		Button btnGotoPage = (Button) this.findViewById(R.id.btnGotoPage);
		btnGotoPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Labels are built from pageDao.getPageNum, one per page; the dialog's index is
				// zero-based and gotoPage is one-based, so tapping the first label (which 0) calls
				// gotoPage(1).
				String[] str_items = new String[pageDao.getPageNum()];
				for (int i = 0; i < pageDao.getPageNum(); i++) {
					str_items[i] = ShareFolderView.this.getString(R.string.page)
							+ (i + 1);
				}

				new AlertDialog.Builder(ShareFolderView.this)
						.setTitle(ShareFolderView.this
								.getString(R.string.page_goto))
						.setItems(str_items,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										pageDao.gotoPage(which + 1);
										ListPaging();
									}
								}).show();
			}
		});
	}

	/**
	 * Builds the per-row popup from DialogItemBean.loadDialogList for that row. A selection maps
	 * the popup position back to the menu index and runs doActionBySelectIndex on the same row.
	 */
	private void menuClickPopUp(View v, final PictureFolderStatus selectItem) {
		final List<DialogItemBean> menuItems = DialogItemBean
				.loadDialogList(this.getApplicationContext(), selectItem);

		final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(240, 16.0f);

		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

			public void onSelection(int positon, long id) {
				doActionBySelectIndex(menuItems.get(positon).getIndex(),
						selectItem);
			}
		});
	}

	/**
	 * The sort id is saved before the thread starts because ItemSortThread reads it back from
	 * preferences; an already showing progress dialog is reused rather than stacked.
	 */
	private void itemSort(int sortId) {
		if (this.m_dlgProg == null) {
			this.m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		this.sharePrefs.saveSortId(sortId);

		new ItemSortThread().start();
	}

	/**
	 * Runs after pageDao has moved; the slice is fetched off the UI thread and the adapter is
	 * rebuilt by run_procServerReadFinished.
	 */
	private void ListPaging() {
		if (this.m_dlgProg == null) {
			this.m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		new ListPagingThread().start();
	}

	/**
	 * Sorts items in place with the saved sort order, then fetches the current page from pageDao
	 * and hands the redraw to the UI thread through the notify handler.
	 */
	private class ItemSortThread extends Thread {

		@Override
		public void run() {
			// 儲存したソート順位により並び替える
			Collections.sort(ShareFolderView.this.items,
					new ListComparator.FileList(
							ShareFolderView.this.PARENT_FOLDER,
							ShareFolderView.this.sharePrefs.getSortId()));
			ShareFolderView.this.currentList = new ArrayList<PictureFolderStatus>();
			ShareFolderView.this.currentList = (List<PictureFolderStatus>) ShareFolderView.this.pageDao
					.getCurrentList();
			ShareFolderView.this.m_notify_handler
					.post(ShareFolderView.this.run_procServerReadFinished);
		}
	}

	/**
	 * Only refetches the current page slice; used after a page button has moved the pager cursor.
	 */
	private class ListPagingThread extends Thread {

		@Override
		public void run() {
			ShareFolderView.this.currentList = new ArrayList<PictureFolderStatus>();
			ShareFolderView.this.currentList = (List<PictureFolderStatus>) ShareFolderView.this.pageDao
					.getCurrentList();
			ShareFolderView.this.m_notify_handler
					.post(ShareFolderView.this.run_procServerReadFinished);
		}
	}

	/**
	 * Shows the new-folder and search buttons by folder, then sets the pager buttons. One page
	 * disables all five; otherwise goto is on, head/prev need currentPage > 1 and next/last need
	 * currentPage < pageNum. With 3 pages, page 1 enables only next/last and page 3 only
	 * head/prev.
	 */
	private void setButtonsEnabled() {

		if (this.canAddFolder()) {
			this.iBtnAddFolder.setVisibility(View.VISIBLE);
		} else {
			this.iBtnAddFolder.setVisibility(View.GONE);
		}

		if ("".equals(this.currentItem.getFolderId())
				|| this.currentItem.getFolderId()
						.startsWith("/LOCALFOLDER")) {
			this.iBtnSearch.setVisibility(View.GONE);
		} else {
			this.iBtnSearch.setVisibility(View.VISIBLE);
		}

		Button btnHeadPage = (Button) this.findViewById(R.id.btnHeadPage);
		Button btnPrePage = (Button) this.findViewById(R.id.btnPrePage);
		Button btnNextPage = (Button) this.findViewById(R.id.btnNextPage);
		Button btnLastPage = (Button) this.findViewById(R.id.btnLastPage);
		Button btnGotoPage = (Button) this.findViewById(R.id.btnGotoPage);

		if (this.pageDao.getPageNum() == 1) {
			btnHeadPage.setEnabled(false);
			btnPrePage.setEnabled(false);
			btnNextPage.setEnabled(false);
			btnLastPage.setEnabled(false);
			btnGotoPage.setEnabled(false);
		} else {
			btnGotoPage.setEnabled(true);
			if ((this.pageDao.getCurrentPage() - 1) > 0) {
				btnHeadPage.setEnabled(true);
				btnPrePage.setEnabled(true);
			} else {
				btnHeadPage.setEnabled(false);
				btnPrePage.setEnabled(false);
			}

			if ((this.pageDao.getCurrentPage() + 1) <= this.pageDao.getPageNum()) {
				btnNextPage.setEnabled(true);
				btnLastPage.setEnabled(true);
			} else {
				btnNextPage.setEnabled(false);
				btnLastPage.setEnabled(false);
			}
		}
	}

	/**
	 * Creating a folder needs all of these: a real folder (not the root list or the share root),
	 * outside the backup tree and local storage, a writable user, no confidential distribution,
	 * and not inside a trash folder when trash is shown.
	 */
	private boolean canAddFolder() {
		return (!"".equals(this.currentItem.getFolderId())
				&& !this.currentItem.getFolderId()
						.startsWith("/FOLDER/BackupFolder")
				&& !"/SHAREFOLDER".equals(this.currentItem
						.getFolderId()) && !this.isReadOnlyUser
				&& !this.currentItem.isConfidentialDistribution() && !this.currentItem
					.getFolderId().startsWith("/LOCALFOLDER"))
				&& (!AppCommon.dispTrash() || !this.currentItem.getFolderId().contains("/.Trash."));
	}

	// チェックされたいるリストアイテムを取得する
	private boolean isChecked(int menuId) {
		// Decides per menu id whether the checked rows allow that action. 8 means any row is
		// checked. 13/15 need a checked non-shortcut. 7 needs one checked owned item that is
		// unlocked or locked by its owner. 9 needs every checked item to qualify. 17/18 need an
		// editable checked item, unlocked or owner-locked. 25 fails on any checked non-picture.
		// Other ids give false.
		boolean result = false;
		if (menuId == 8)// 複写
		{
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked()) {
					result = true;
					break;
				}
			}
		} else if (menuId == 13
				|| menuId == 15)// WEBリンク・お気に入り
		{
			//CubeBoxの場合、ごミ箱の中には操作はできないようになっている
			if(AppCommon.dispTrash() && this.currentItem.getFolderId().contains("/.Trash.")){
				// Inside a trash folder shown by the app, neither web links nor favorites are
				// offered.
				return false;
			}
			if(menuId == 13 && !this.sharePrefs.isWebDownload()){
				//ダウンロード禁止時はWEBリンクも出さない
				return false;
			}
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked()
						&& !FileTypeAnalyzer.isShortCut(item.getName())) {
					result = true;
					break;
				}
			}
		} else if (menuId == 7
				|| menuId == 9)// 削除・切り取り
		{
			if (this.currentItem.getFolderId().startsWith("/FOLDER/BackupFolder")
					|| this.isReadOnlyUser) {
				return false;
			}
			// Folders are not skipped here, so checked folder rows also count toward these checks.
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked()) {
					if (menuId == 7
							&& item.isOwner()) {
						if (!item.isLocking() || item.isOwnerLocking()) {
							result = true;
							break;
						}
					} else if (menuId == 9) {
						// Cut requires every checked item to qualify. With checked rows A (owned,
						// unlocked) then B (locked by someone else), result goes true at A, then
						// false and stops at B. With nothing checked it stays false.
						if (item.isOwner() && (!item.isLocking() || item.isOwnerLocking())) {
							result = true;
						} else {
							result = false;
							break;
						}
					}
				}
			}
		} else if (menuId == 17)// 🔒 鍵
		{
			// Lock and unlock are only offered outside the personal /FOLDER tree.
			if (this.currentItem.getFolderId().startsWith("/FOLDER")) {
				return false;
			}
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked() && DialogItemBean.isEditable(item) && !item.isLocking()) {
					result = true;
					break;
				}
			}

		} else if (menuId == 18)// 🔓 ロック解除
		{
			if (this.currentItem.getFolderId().startsWith("/FOLDER")) {
				return false;
			}
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked() && DialogItemBean.isEditable(item) && item.isOwnerLocking()) {
					result = true;
					break;
				}
			}

		} else if (menuId == 25) {// スライドショーへ追加
			// Starts true, so with no rows checked this returns true; displayOptionsMenu only asks
			// after isChecked(8) has confirmed a checked row.
			result = true;
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus item = this.items.get(i);
				if (item.isChecked() && !FileTypeAnalyzer.isPicture(item.getName())) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Collects checked file rows for an action; folder rows are never included. For 15 shortcuts
	 * are dropped; 7, 8, 9 and 17 take every checked file; any other id returns an empty list.
	 */
	private List<PictureFolderStatus> getCheckedFileList(int menuId) {
		List<PictureFolderStatus> filesList = new ArrayList<PictureFolderStatus>();
		for (int i = 0; i < this.items.size(); i++) {
			PictureFolderStatus fileItem = this.items.get(i);
			if (fileItem.isFolder()) {
				continue;
			}
			if (fileItem.isChecked()) {
				if (menuId == 15) {
					if (FileTypeAnalyzer.isShortCut(fileItem.getName())) {
						continue;
					}
					filesList.add(fileItem);

				} else if (menuId == 7
						|| menuId == 8
						|| menuId == 9
						|| menuId == 17) {
					filesList.add(fileItem);
				}
			}
		}
		return filesList;
	}

	/**
	 * Runs one popup action on one row. Copy (8) and cut (9) only fill the static FilesCopyThread
	 * clipboard, with true for copy and false for cut, and the copy happens later on paste. Open
	 * (5) either enters a folder or shows the file. The view-type actions (12, 16, 19, 20) all go
	 * through displayFile.
	 */
	private void doActionBySelectIndex(int index,
			final PictureFolderStatus selectItem) {

		List<PictureFolderStatus> actionList;
		switch (index) {
		case 11:
			this.changeFileInfo(selectItem, 11);
			break;
		case 6:
			this.fileRename(selectItem);
			break;
		case 5:
			if (selectItem.isFolder()) {
				this.viewFolderList(selectItem);
			} else {
				this.displayFile(selectItem, null, 5);
			}
			break;
		case 8:
			actionList = new ArrayList<PictureFolderStatus>();
			actionList.add(selectItem);

			FilesCopyThread.setSrcFolderId(selectItem.getFolderId());
			FilesCopyThread.setCopyInfo(actionList,
					ConstUtils.FOLDER_LIST_ID, true);

			break;
		case 9:
			actionList = new ArrayList<PictureFolderStatus>();
			actionList.add(selectItem);

			FilesCopyThread.setSrcFolderId(selectItem.getFolderId());
			FilesCopyThread.setCopyInfo(actionList,
					ConstUtils.FOLDER_LIST_ID, false);

			break;
		case 12:
			this.displayFile(selectItem, null, 12);
			break;
		case 16:
			this.displayFile(selectItem, null, 16);
			break;
		case 19:
			this.displayFile(selectItem, null, 19);
			break;
			
		case 17:
			// One menu entry toggles the lock: a locked row is sent as unlock (18), an unlocked
			// row as lock (17).
			if (selectItem.isLocking()) {
				this.changeFileInfo(selectItem, 18);
			} else {
				this.changeFileInfo(selectItem, 17);
			}

			break;
		case 21:// アップロードフォルダ設定
			FileRenameThread rnThread = new FileRenameThread(this);
			rnThread.setUploadFolder(selectItem);
			break;
		case 20:
			this.displayFile(selectItem, null, 20);
			break;
		case 22: {
			String folderId;
			// The prefix follows the tree being browsed, so a row with full path "/docs" becomes
			// "/FOLDER/docs" or "/SHAREFOLDER/docs" before it is turned into a display path for
			// the clipboard.
			if (this.currentItem.getFolderId().startsWith("/FOLDER")) {
				folderId = "/FOLDER" + selectItem.getFullPath();
			} else {
				folderId = "/SHAREFOLDER"
						+ selectItem.getFullPath();
			}

			Utility.copyToClipboard(this.getApplicationContext(),
					ResouceValue.getFolderFullPath(this.getApplicationContext(),
							folderId, ConstUtils.FOLDER_LIST_ID));
			break;
		}

		case 7:
			this.deleteFiles(selectItem, 7);
			break;
		case 23:
			this.deleteFiles(selectItem, 23);
			break;

		case 24: {
			actionList = new ArrayList<PictureFolderStatus>();
			actionList.add(selectItem);
			this.pasteFiles(actionList, false, 24);
			break;
		}
		case 13: {
			
			// A single file larger than the preference limit gets the over-size dialog with no
			// file names; otherwise the web-link screen opens for that one file id.
			if(selectItem.getFileSize4Req() > this.sharePrefs.webDlMaxSize()){
				CommShowDialog commDialog = new CommShowDialog(this);
				commDialog.webLinkOverSizeDialog(
						this.sharePrefs.webDlMaxSize(), "");
			}else{
				Intent intent = new Intent(this, ShareWebLinkDialog.class);
				intent.putExtra("FILES_KEY", selectItem.getFolderId());
				this.startActivity(intent);
			}
			break;
		}
		case 14: {
			Intent intent = new Intent(this, NetPrintDialog.class);
			intent.putExtra("FILES_KEY", selectItem.getFolderId());
			intent.putExtra("FILES_NAME", selectItem.getName());
			this.startActivity(intent);
			break;
		}
		case 15:// ダウンロード
			this.addFavorites(selectItem);
			break;
		case 25: {
			this.createSlideFile(selectItem);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Starts slide creation. With no row given, the whole items list is wrapped as the picture
	 * list. A PDF row is sent as TG_FILE_INFO and a picture row as a one-item picture list. Any
	 * other type opens the screen with only OPEN_MODE.
	 */
	private void createSlideFile(PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			Intent intent = new Intent(this, FileSelListActivity.class);
			intent.putExtra("OPEN_MODE", 1);
			if (selectItem == null) {

				FileInfoListWrapper fiWrapper = new FileInfoListWrapper();
				fiWrapper.setPicSlideList(items, this.sharePrefs.getUserId());
				intent.putExtra("PIC_SLIDE_LIST", fiWrapper);
				this.startActivity(intent);

			} else {
				if (FileTypeAnalyzer.isPdf(selectItem.getName())) {
					intent.putExtra("TG_FILE_INFO", selectItem);
				} else if (FileTypeAnalyzer.isPicture(selectItem.getName())) {
					FileInfoListWrapper fiWrapper = new FileInfoListWrapper();
					fiWrapper.setPicSlideList(selectItem,
							this.sharePrefs.getUserId());
					intent.putExtra("PIC_SLIDE_LIST", fiWrapper);
				}
				this.startActivity(intent);
			}

		}
	}

	/**
	 * Pictures opened normally (5) or lock-opened (19) go to the album viewer with their index in
	 * currentList, the page on screen, not the full list. Request code 4 or 5 tells
	 * onActivityResult whether to refresh. Everything else is downloaded, and shortcut rows
	 * resolve their target first.
	 */
	public void displayFile(PictureFolderStatus selectItem,
			CommResultInfo retSlideInfo, final int actionId) {
		if (!CommShowDialog.isNetworkConnected(this) && !this.currentItem.isOffLineMode()) {
			CommShowDialog.netWorkDialog(this);
		} else if (!selectItem.isCopyDstFile()) {
			
			String fileName = selectItem.getName();
			if (FileTypeAnalyzer.isShortCut(selectItem.getName())) {
				// Shortcut names end in ".fvrt"; removing it lets the type check see the real
				// name, so "photo.jpg.fvrt" is tested as "photo.jpg".
				fileName = fileName.replace(".fvrt", "");
			}
			if (FileTypeAnalyzer.isPicture(fileName)
					&& (actionId == 5 || actionId == 19)) {
				FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
				int position = albumWrapper.setAlbumDataList(this.currentList, fileName);
				Intent intent = new Intent(this, AlbumPageView.class);
				intent.putExtra("POSITION", position);
				intent.putExtra("FROM_LIST_ID", ConstUtils.FOLDER_LIST_ID);
				intent.putExtra("ACTION_ID", actionId);
				intent.putExtra("ALBUM_DATALIST", albumWrapper);
				int requestCode = 4;
				if (actionId == 19) {
					requestCode = 5;
				}
				this.startActivityForResult(intent, requestCode);
			} else {
				FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, this.bean);
				if (selectItem.getName().endsWith(".fvrt")) {
					fileDownLoad.commShortCutDownLoad(selectItem, actionId);
				} else {
					if(actionId == 25){
						fileDownLoad.setRetSlideInfo(retSlideInfo);
					}
					fileDownLoad.commFileDownLoad(selectItem, actionId);
				}
				fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {

					@Override
					public void onThreadEndListener(CommResultInfo resultInfo) {
						// Result 8 refreshes only after a lock-open; 18, 404 and 409 always
						// refresh. Result 0 means a shortcut resolved and its target is opened
						// below.
						if (resultInfo.getResCode() == 8 && actionId == 19) {
							fillList(false, false);
						} else if (resultInfo.getResCode() == 18
								|| resultInfo.getResCode() == 404
								|| resultInfo.getResCode() == 409) {
							fillList(false, false);
						} else if (resultInfo.getResCode() == 0) {
							PictureFolderStatus item = new PictureFolderStatus();
							if (resultInfo.getScFileInfo().isFolder()
									|| actionId == 16) {// フォルダが選択された場合
								item.setFolderType(PictureFolderStatus.FolderType.FOLDER);

								String folderPath = resultInfo.getScFileInfo()
										.getFullPath();

								// The display name is the last path segment:
								// "/SHAREFOLDER/team/docs" gives "docs".
								int pos = folderPath.lastIndexOf("/");
								item.setName(folderPath.substring(pos + 1));
								item.setFolderId(resultInfo.getScFileInfo()
										.getFullPath());
								item.setFullPath(folderPath);
								item.setReadOnlyUser(resultInfo.isReadOnlyUser());
								ShareFolderView.this.isShortCutFolder = true;
								// The map is cleared before the current folder's read-only flag is
								// stored, so only the folder this shortcut was followed from is
								// remembered.
								ShareFolderView.this.hmReadOnly.clear();
								ShareFolderView.this.hmReadOnly.put(
										ShareFolderView.this.currentItem.getFolderId(),
										ShareFolderView.this.isReadOnlyUser);
								ShareFolderView.this.viewFolderList(item);
							} else {//ファイルの場合
								item.setFileValues(resultInfo
										.getFileInfoList().get(0), resultInfo
										.getScFileInfo().getFullPath());
								item.setReadOnlyUser(resultInfo.isReadOnlyUser());
								// The resolved target file is downloaded with the same action id
								// the shortcut was opened with.
								fileDownLoad.commFileDownLoad(item, actionId);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Lock or unlock (contentId 17 or 18) for one row, or for every checked file when selectItem
	 * is null. The list is refreshed when the thread ends, whatever its result.
	 */
	private void changeFileInfo(PictureFolderStatus selectItem, final int contentId) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			List<PictureFolderStatus> filesList;
			if (selectItem != null) {
				filesList = new ArrayList<PictureFolderStatus>();
				filesList.add(selectItem);
			} else {
				filesList = this.getCheckedFileList(17);
			}
			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {

				@Override
				public void onThreadEndListener(int result) {
					fillList(false, false);
				}
			});
			fileRename.commChangeFileInfo(filesList, contentId);
		}
	}

	/**
	 * Offline rows can be renamed without a connection; the list refreshes only when the rename
	 * reports 0.
	 */
	private void fileRename(PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this) && !selectItem.isOffLineMode()) {
			CommShowDialog.netWorkDialog(this);
		} else {

			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.commFileRename(this.items, selectItem, this.currentItem.getFolderId());
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {

				@Override
				public void onThreadEndListener(int result) {
					if (result == 0) {
						fillList(false, false);
					}
				}
			});
		}
	}

	/**
	 * A null selectItem deletes every checked file. Without a connection, only a single offline
	 * row may go ahead. actionId 7 or 23 is passed on unchanged, and the list refreshes only on
	 * result 0.
	 */
	private void deleteFiles(PictureFolderStatus selectItem, final int actionId) {
		List<PictureFolderStatus> filesList;
		if (selectItem != null) {
			filesList = new ArrayList<PictureFolderStatus>();
			filesList.add(selectItem);
		} else {
			filesList = this.getCheckedFileList(7);
		}

		if (!CommShowDialog.isNetworkConnected(this)
				&& (selectItem == null || !selectItem.isOffLineMode())) {
			CommShowDialog.netWorkDialog(this);
		} else {
			FilesDeleteThread filesDelete = new FilesDeleteThread(this);
			filesDelete.setCurrentFolderId(this.currentItem.getFolderId());
			filesDelete.commFilesDelete(filesList, actionId);
			filesDelete.setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {

				@Override
				public void onThreadEndListener(int result) {
					if (result == 0) {
						fillList(false, false);
					}
				}
			});
		}
	}

	/**
	 * Adds one row, or every checked non-shortcut file, to favorites through FilesUploadThread; no
	 * refresh follows.
	 */
	private void addFavorites(PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this)
				&& (selectItem == null || !selectItem.isOffLineMode())) {
			CommShowDialog.netWorkDialog(this);
		} else {

			List<PictureFolderStatus> filesList;
			if (selectItem != null) {
				filesList = new ArrayList<PictureFolderStatus>();
				filesList.add(selectItem);
			} else {
				filesList = this.getCheckedFileList(15);
			}
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.commCreateFavorites(filesList);
		}
	}

	/**
	 * The network check is skipped when staying in or entering local storage. A parent row pops
	 * the stack, and a folder row pushes the current folder before switching. Read-only state is
	 * then recomputed and the folder is reloaded with a new pager.
	 */
	protected void viewFolderList(PictureFolderStatus selectItem) {

		if (!CommShowDialog.isNetworkConnected(this) && !this.currentItem.getFolderId().startsWith("/LOCALFOLDER")
				&& !"/LOCALFOLDER".equals(selectItem.getFolderId())) {
			CommShowDialog.netWorkDialog(this);
		} else {
			this.mIsParentFolder = selectItem.isParentFolder();
			if (this.mIsParentFolder && !this.folderLayer.isEmpty()) {
				// Opened from another list and going up from the folder it started in: the screen
				// closes instead of showing the parent.
				if (this.fromListId != ConstUtils.FOLDER_LIST_ID && (this.openMode == 3 || this.openMode == 6)) {
					if (this.fromFolderId.equals(this.currentItem.getFolderId())) {
						ActivityManager.finishActivty(this.mClassName, this);
						return;
					}
				}
				this.currentItem = this.folderLayer.pop();
				if ("/SHAREFOLDER".equals(this.currentItem
						.getFolderId())) {
					this.isReadOnlyUser = false;
				}
				// Coming back to the folder a shortcut was followed from restores its saved
				// read-only flag, overriding the reset above.
				if(this.hmReadOnly.containsKey(this.currentItem.getFolderId())){
					this.isReadOnlyUser = this.hmReadOnly.get(this.currentItem.getFolderId());
				}

			} else if (selectItem.isFolder()) {
				// The root favorites row is resolved through upload-folder configuration type 3:
				// either the fixed favorites folder or the configured folder id. The screen also
				// switches to mode 3, which changes how back and top behave from then on.
				if (selectItem.isRootFavFolder())// ダウンロードフォルダのとき
				{
					this.openMode = 3;
					DataBaseConfig dbConfig = new DataBaseConfig(this);
					DTBean.UploadFolderTb upFolder = dbConfig
							.getUploadFolder(3);
					if (upFolder.isTodayFolder()) {
						this.fromFolderId = "/FOLDER/.Favorite.";
					} else {
						this.fromFolderId = upFolder.getSpecifiedFolderId();
					}
					selectItem.setFolderId(this.fromFolderId);
				}
				
				this.folderLayer.push(this.currentItem);
				this.currentItem = selectItem;

				// Offline rows are read from local storage, so the id gets the local prefix:
				// "/FOLDER/a" becomes "/LOCALFOLDER/FOLDER/a".
				if(selectItem.isOffLineMode()
						&& !this.currentItem.getFolderId().startsWith("/LOCALFOLDER")){
					this.currentItem.setFolderId("/LOCALFOLDER"+this.currentItem.getFolderId());
				}

				if (this.currentItem.getFolderId().startsWith("/SHAREFOLDER")) {
					this.isReadOnlyUser = selectItem.isReadOnlyUser();
				}
			}

			// The personal tree never counts as read-only, whatever was set above.
			if (this.currentItem.getFolderId().startsWith("/FOLDER")) {
				this.isReadOnlyUser = false;
			}

			this.fillList(true, true);
		}
	}

	/**
	 * Starts a reload of currentItem; nothing happens unless a user id is set. Network folders get
	 * a cancelable progress dialog unless one is already open. When isInFromFolder is true,
	 * cancelling also rolls back the navigation that triggered this load.
	 */
	private void fillList(boolean isNewPageDao, boolean isInFromFolder) {
		this.hasFileFlg = false;
		this.isNewPageDao = isNewPageDao;

		if (!"".equals(AppCommon.getUserId())) {
			if (this.m_dlgProg == null
					&& !this.currentItem.getFolderId().startsWith("/LOCALFOLDER")) {
				this.m_dlgProg = new ProgressDialog(this);
				this.m_dlgProg.setMessage(this.getString(R.string.proc_net));
				this.m_dlgProg.setIndeterminate(false);
				this.m_dlgProg.setCancelable(true);
				this.m_dlgProg
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel sets the shared cancel flag on CommCoreSubUser, ends a
								// reader that is still waiting, and puts the previous items back.
								// After an upward move the current folder is pushed onto the
								// stack; after a downward move the previous folder is popped into
								// currentItem.
								CommCoreSubUser.isCancelFlg = true;
								ShareFolderView.this.isListCanceled = true;
								ShareFolderView.this.m_dlgProg = null;
								ShareFolderView.this.items = ShareFolderView.this.oldItems;
								if (isInFromFolder) {
									if (ShareFolderView.this.mIsParentFolder) {
										ShareFolderView.this.folderLayer
												.push(ShareFolderView.this.currentItem);
									} else if (!ShareFolderView.this.folderLayer
											.isEmpty()) {
										ShareFolderView.this.currentItem = ShareFolderView.this.folderLayer
												.pop();
									}
								}
							}
						});
				// ボタン(キャンセルボタン)を作成
				this.m_dlgProg.setButton(this.getString(ResouceValue.btnComCancel()),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int i) {
								// The cancel button goes through dialog.cancel so the same cancel
								// listener runs.
								dialog.cancel();
							}
						});
				this.m_dlgProg.show();
			}

			new ServerFolderReadThread().start();
		}
	}

	/**
	 * Waits in one-second sleeps until no other read is in progress, claiming the busy flag under
	 * the activity lock. It then builds items: root rows for the root list, or parent plus
	 * children for a folder. It pages them 50 per page and posts the finish runnable. A failed
	 * read posts the error runnable and returns before the pager changes.
	 */
	private class ServerFolderReadThread extends Thread {

		@Override
		public void run() {
			ShareFolderView.this.isListCanceled = false;
			while (!ShareFolderView.this.isListCanceled) {
				boolean isBusy;
				synchronized (ShareFolderView.this) {
					isBusy = !ShareFolderView.this.isServerThreadEnd;
					if (!isBusy) {
						// Checking and setting the flag inside one synchronized block keeps two
						// readers from both seeing it free.
						ShareFolderView.this.isServerThreadEnd = false;
					}
				}
				if (isBusy) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				CommCoreSubUser.isCancelFlg = false;
				ShareFolderView.this.oldItems = new ArrayList<PictureFolderStatus>();
				ShareFolderView.this.oldItems = ShareFolderView.this.items;
				ShareFolderView.this.items = new ArrayList<PictureFolderStatus>();

				if ("".equals(ShareFolderView.this.currentItem.getFolderId())) {// フルーダーリーストを表示
					PictureFolderStatus item = new PictureFolderStatus();
					// The root list always has the share root. The personal root is left out only
					// in mode 5 when chat-add is off. Favorites, slides (API 2.7) and local
					// storage (offline enabled) appear only outside modes 2, 4 and 5.
					if(ShareFolderView.this.openMode != 5
							|| AppCommon.dispChatNewAdd()){
						ShareFolderView.this.items.add(item.setRootFolder(
								ShareFolderView.this.getApplicationContext(),
								"/FOLDER"));
					}
					ShareFolderView.this.items.add(item.setRootFolder(
							ShareFolderView.this.getApplicationContext(),
							"/SHAREFOLDER"));

					if (!(ShareFolderView.this.openMode == 2
							|| ShareFolderView.this.openMode == 4
							|| ShareFolderView.this.openMode == 5)) {
						ShareFolderView.this.items.add(item.setRootFolder(
								ShareFolderView.this.getApplicationContext(),
								"/FOLDER/.Favorite."));
						if(ShareFolderView.this.sharePrefs.hasRestApi2_7()){
							ShareFolderView.this.items.add(item.setRootFolder(
									ShareFolderView.this.getApplicationContext(),
									"/FOLDER/.MySlide."));
						}
						if (AppCommon.OFFLINE && !Utility.getOfflineConfig().isDisableOffline()) {
							ShareFolderView.this.items
									.add(item.setRootFolder(ShareFolderView.this
											.getApplicationContext(),
											"/LOCALFOLDER"));
						}
					}
				} else {

					List<CommFolderStatusHDP> netList;
					if (ShareFolderView.this.currentItem.getFolderId()
							.startsWith("/LOCALFOLDER")) {
						netList = OfflineService
								.getFolderLocal(ShareFolderView.this.currentItem
										.getFolderId());
					} else {
						CommResultInfo resultInfo = ShareFolderView.this.netSubUser
								.getFolderXML(
										ShareFolderView.this.currentItem.getConfidentialFolderId(), 2);

						// A 404 is an error only for a shortcut target; otherwise the code goes on
						// and uses whatever file list the result carries.
						if (resultInfo.getResCode() == 404) {
							if (ShareFolderView.this.isShortCutFolder) {
								ShareFolderView.this.result = 404;
								ShareFolderView.this.m_notify_handler
										.post(ShareFolderView.this.run_procServerReadError);
								return;
							}
						} else if (resultInfo.getResCode() != 0) {
							ShareFolderView.this.result = resultInfo.getResCode();
							ShareFolderView.this.m_notify_handler
									.post(ShareFolderView.this.run_procServerReadError);
							return;
						}
						ShareFolderView.this.isShortCutFolder = false;
						netList = resultInfo.getFileInfoList();
					}

					ShareFolderView.this.createFilelist(netList);
				}

				// A new pager starts at page one; initList keeps the existing pager so a refresh
				// can stay on the same page.
				if (ShareFolderView.this.isNewPageDao) {
					ShareFolderView.this.pageDao = new PageDaoImpl(
							ShareFolderView.this.items,
							50);
				} else {
					ShareFolderView.this.pageDao.initList(ShareFolderView.this.items);
				}

				ShareFolderView.this.currentList = new ArrayList<PictureFolderStatus>();
				ShareFolderView.this.currentList = (List<PictureFolderStatus>) ShareFolderView.this.pageDao
						.getCurrentList();

				ShareFolderView.this.m_notify_handler
						.post(ShareFolderView.this.run_procServerReadFinished);
				break;
			}

		}
	}

	/**
	 * Appends the parent row, then one row per entry. The memo folder and chat folder are dropped,
	 * and so is the .SyncCtrl file inside backup folders. Folder rows at the share root take their
	 * read-only flag from the server, all other rows inherit the current flag, and the list is
	 * sorted unless the local root itself is shown.
	 */
	private void createFilelist(List<CommFolderStatusHDP> netList) {

		PictureFolderStatus item = new PictureFolderStatus();
		item.setName(this.PARENT_FOLDER);
		item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
		this.items.add(item);

		for (CommFolderStatusHDP netItem : netList) {
			PictureFolderStatus item1 = new PictureFolderStatus();
			if (netItem.isFolder()) {
				if ("/FOLDER/.MEMO.".equals(netItem.getResourceName())
						|| "/.CHAT.".equals("/"
								+ netItem.getName())) {
					continue;
				}
				item1.setFolderValues(netItem, this.currentItem.getFolderId());
				if ("/SHAREFOLDER"
						.equals(this.currentItem.getFolderId())) {
					item1.setReadOnlyUser(netItem.isReadOnlyUser());
				} else {
					item1.setReadOnlyUser(this.isReadOnlyUser);
				}
				this.items.add(item1);
			} else {
				if (this.currentItem.getFolderId().startsWith("/FOLDER/BackupFolder")
						&& ".SyncCtrl".equals(netItem.getName())) {
					continue;
				}
				item1.setFileValues(netItem, this.currentItem.getFolderId());

				item1.setReadOnlyUser(this.isReadOnlyUser);

				this.items.add(item1);
				this.hasFileFlg = true;
			}
		}
		if (!"/LOCALFOLDER".equals(this.currentItem.getFolderId())) {
			// 儲存したソート順位により並び替える
			Collections.sort(
					this.items,
					new ListComparator.FileList(this.PARENT_FOLDER,
							this.sharePrefs.getSortId()));
		}

	}

	/** リスト操作失敗終了処理 */
	final Runnable run_procServerReadError = new Runnable() {
		// Releases the dialog and the busy flag first so a new read can start, then reports the
		// error and restores the previous list and folder through doGetListError. Result 404 shows
		// "not found", other codes a generic error toast, and 410 is handled below.
		@Override
		public void run() {

			if (ShareFolderView.this.m_dlgProg != null) {
				ShareFolderView.this.m_dlgProg.dismiss();
				ShareFolderView.this.m_dlgProg = null;
			}
			ShareFolderView.this.isServerThreadEnd = true;

			// Result 8 is a cancel, which the cancel listener has restored already. Every other
			// code shows a message first and then restores the previous state.
			if (ShareFolderView.this.result == 8) {
				ShareFolderView.this.result = 0;
			} else {
				// 失敗の場合
				if (ShareFolderView.this.result == 404) {
					Toast.makeText(ShareFolderView.this,
							R.string.folder_not_found, Toast.LENGTH_LONG)
							.show();
				} else if (ShareFolderView.this.result == 410) {

					// Opened in mode 3 and still at the start folder, whose folder is gone: the
					// user is asked to reset the upload folder configuration.
					if (ShareFolderView.this.openMode == 3
							&& ShareFolderView.this.fromFolderId
									.equals(ShareFolderView.this.currentItem
											.getFolderId())) {

						AlertDialog.Builder dBuilder = new AlertDialog.Builder(
								ShareFolderView.this);
						dBuilder.setTitle(R.string.confrim_title);
						dBuilder.setMessage(R.string.conf_reset_upfolder_not_be_found);
						dBuilder.setPositiveButton(R.string.btn_com_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
										// The upload type follows the source list: audio 2, memo
										// 1, album 0, anything else 3. The entry is reset to
										// today's folder with an empty specified id.
										if (ShareFolderView.this.fromListId == ConstUtils.AUDIO_LIST_ID) {
											upFolder.setUpType(2);
										} else if (ShareFolderView.this.fromListId == ConstUtils.MEMO_LIST_ID) {
											upFolder.setUpType(1);
										} else if (ShareFolderView.this.fromListId == ConstUtils.ALBUM_LIST_ID) {
											upFolder.setUpType(0);
										} else {
											upFolder.setUpType(3);
										}
										upFolder.setTodayFolder(1);
										upFolder.setSpecifiedFolderId("");
										DataBaseConfig dbConfig = new DataBaseConfig(
												ShareFolderView.this);
										dbConfig.updateUploadFolder(upFolder);
										// After the reset, or when the dialog is cancelled, a
										// screen opened from another list closes. Otherwise it
										// falls back to normal browsing mode 0.
										if (ShareFolderView.this.fromListId != ConstUtils.FOLDER_LIST_ID) {
											ActivityManager.finishActivty(
													ShareFolderView.this.mClassName,
													ShareFolderView.this);
										} else {
											ShareFolderView.this.openMode = 0;
										}
									}
								});
						dBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (ShareFolderView.this.fromListId != ConstUtils.FOLDER_LIST_ID) {
									ActivityManager.finishActivty(
											ShareFolderView.this.mClassName,
											ShareFolderView.this);
								} else {
									ShareFolderView.this.openMode = 0;
								}
							}
						});
						dBuilder.create().show();
					} else {
						Toast.makeText(
								ShareFolderView.this,
								ResouceValue.sharefolderGone(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// 他のエラーの場合
					CommShowDialog dialog = new CommShowDialog(
							ShareFolderView.this.getApplicationContext());
					dialog.comErrorToast(ShareFolderView.this.result);
				}
				ShareFolderView.this.doGetListError();
			}
		}
	};

	/**
	 * Undoes the failed navigation the same way the cancel listener does, and clears result and
	 * the shortcut flag so the next read starts clean.
	 */
	private void doGetListError() {
		ShareFolderView.this.items = ShareFolderView.this.oldItems;
		if (ShareFolderView.this.mIsParentFolder) {
			ShareFolderView.this.folderLayer.push(ShareFolderView.this.currentItem);
		} else if (!ShareFolderView.this.folderLayer.isEmpty()) {
			ShareFolderView.this.currentItem = ShareFolderView.this.folderLayer
					.pop();
		}
		ShareFolderView.this.result = 0;
		ShareFolderView.this.isShortCutFolder = false;
	}

	/** リスト操作正常終了処理 */
	final Runnable run_procServerReadFinished = new Runnable() {
		// Stops the old adapter's thumbnail thread, then builds a new adapter over the page slice
		// and wires row clicks. It updates the path label and buttons and releases the progress
		// dialog. Freeing the busy flag is the last step, so a waiting reader starts only after
		// the redraw.
		@Override
		public void run() {
			ShareFolderView.this.endThumbnail();

			ShareFolderView.this.lAdapter = new ShareFolderAdapter(
					ShareFolderView.this, ShareFolderView.this.currentList,
					ShareFolderView.this.listView);

			ShareFolderView.this.lAdapter.setShareFolder(ShareFolderView.this.currentItem
					.getFolderId().startsWith("/SHAREFOLDER"));
			ShareFolderView.this.lAdapter
					.setCheckBoxStatus(ShareFolderAdapter.CheckBoxStatus.VISIBLE);
			// ListViewのClickListener設定
			ShareFolderView.this.lAdapter.setClickListener(new ShareFolderAdapter.OnClickListener() {

				// 左側ボタンアクション
				@Override
				public void onClickListener(int position) {
					PictureFolderStatus currentItem = ShareFolderView.this.lAdapter
							.getItem(position);
					// Rows whose parent is a trash folder shown by the app do nothing on tap.
					if(AppCommon.dispTrash() && currentItem.getParentFolderId().contains("/.Trash.")){
						return;
					}
					if (currentItem.isFolder()) {
						ShareFolderView.this.viewFolderList(currentItem);
					} else {
						if(ShareFolderView.this.openMode != 2
								&& ShareFolderView.this.openMode != 4
								&& ShareFolderView.this.openMode != 5){
							// Files open only outside modes 2, 4 and 5, as a lock-open (19) when
							// DialogItemBean.isLockOpen says so for the auto-lock setting, or a
							// normal open (5).
							if (DialogItemBean.isLockOpen(currentItem, ShareFolderView.this.sharePrefs.isAutoLock())) {
								ShareFolderView.this.displayFile(currentItem,
										null, 19);
							} else {
								ShareFolderView.this.displayFile(currentItem,
										null, 5);
							}
						}
					}
				}

				@Override
				public void onLongClickListener(int position) {
					PictureFolderStatus currentItem = ShareFolderView.this.lAdapter
							.getItem(position);
					// Long press never acts on the parent row, and in mode 5 it ignores personal
					// /FOLDER rows. In modes 2, 4 and 5 it offers the row as an attachment;
					// otherwise it shows details.
					if(currentItem.isParentFolder()
							|| (ShareFolderView.this.openMode == 5
								&& currentItem.getFolderId().startsWith("/FOLDER"))){
						return;
					}
					if (ShareFolderView.this.openMode != 2
							&& ShareFolderView.this.openMode != 4
							&& ShareFolderView.this.openMode != 5) {
						CommShowDialog dialog = new CommShowDialog(ShareFolderView.this);
						dialog.displayFileDetail(currentItem);
					} else {
						ShareFolderView.this.addAttachFile(currentItem);
					}
				}

				@Override
				public void onMenuClickListener(View v, int position) {
					if (ShareFolderView.this.openMode != 2) {
						ShareFolderView.this.menuClickPopUp(v,
								ShareFolderView.this.lAdapter.getItem(position));
					}
				}
			});

			ShareFolderView.this.setListAdapter(ShareFolderView.this.lAdapter);

			ImageView btnReflesh = (ImageView) ShareFolderView.this.findViewById(R.id.btnReflesh);
			btnReflesh.setVisibility(View.VISIBLE);
			
			TextView txtDirName = (TextView) ShareFolderView.this.findViewById(R.id.txtDirName);
			txtDirName.setText(ResouceValue.getFolderFullPath(
					ShareFolderView.this.getApplicationContext(),
					ShareFolderView.this.currentItem.getFolderId(),
					ConstUtils.FOLDER_LIST_ID));

			ShareFolderView.this.setButtonsEnabled();

			if (ShareFolderView.this.m_dlgProg != null) {
				ShareFolderView.this.m_dlgProg.dismiss();
				ShareFolderView.this.m_dlgProg = null;
			}
			ShareFolderView.this.isServerThreadEnd = true;
		}
	};

	/**
	 * Select-all and clear-all are shown only when files exist and the folder is not local
	 * storage, except the local favorites folder.
	 */
	private boolean dispCheckMenu() {
		return this.hasFileFlg
				&& (!this.currentItem.getFolderId().startsWith("/LOCALFOLDER")
						|| this.currentItem.getFolderId().startsWith(
								"/LOCALFOLDER/.Favorite."));
	}

	private DialogItemBean getSubItem(int subIndex, int resId) {
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(subIndex);
		subItem.setItemName(this.getString(resId));
		return subItem;
	}

	/**
	 * メニューをポップアツプ
	 */
	private void displayOptionsMenu(View v) {
		// isChecked(8), true when any row is checked, gates the per-selection actions. Sort
		// appears only with nothing checked inside a non-local folder. Home/top appears only when
		// nothing is checked.
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		boolean isChecked = this.isChecked(8);
		if(this.dispCheckMenu()){
			menuItems.add(this.getMenuItem(0));//全選択
			menuItems.add(this.getMenuItem(1));//全解除
		}
		if (!isChecked
				&& !"".equals(this.currentItem.getFolderId())
				&& !"/LOCALFOLDER".equals(this.currentItem.getFolderId())) {
			menuItems.add(this.getMenuItem(3));//ソート
		}
		if(this.sharePrefs.hasRestApi2_7() && isChecked && !this.currentItem.isOffLineMode()
				&& this.isChecked(25)){
			menuItems.add(this.getMenuItem(25));//スライドショーへ追加
		}
		if(AppCommon.dispTrash() && isChecked && this.currentItem.getFolderId().contains("/.Trash.")){
			menuItems.add(this.getMenuItem(24));//復元
		}
		if (isChecked
				&& !this.currentItem.isOffLineMode() 
				&& this.isChecked(9)) {			
			menuItems.add(this.getMenuItem(9));//切り取り
		}
		if (isChecked 
				&& !this.currentItem.isOffLineMode()
				&& (!this.currentItem.getFolderId().contains("/.Trash.")
						|| !AppCommon.dispTrash())) {
			menuItems.add(this.getMenuItem(8));//複写
		}
		if (this.canPasteFolder()) {
			menuItems.add(this.getMenuItem(10));//貼り付け
		}
		if (isChecked && this.isChecked(13)) {
			menuItems.add(this.getMenuItem(13));//WEBリンク
		}
		if (isChecked && this.isChecked(7)) {
			menuItems.add(this.getMenuItem(7));//削除
		}
		if (isChecked && this.isChecked(15)) {
			menuItems.add(this.getMenuItem(15));
		}
		if (isChecked && this.isChecked(17)) {
			menuItems.add(this.getMenuItem(17));
		}
		if (isChecked && this.isChecked(18)) {
			menuItems.add(this.getMenuItem(18));
		}

		if (!isChecked) {
			menuItems.add(this.getMenuItem(999));
		}

		final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

			public void onSelection(int positon, long id) {

				ShareFolderView.this.menuItemSelected(menuItems.get(positon)
						.getIndex());
			}
		});
	}

	/**
	 * Builds one menu entry with its index and label. Indexes not listed get an entry with no name
	 * set.
	 */
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		switch (menuIndex) {
		case 8:// 複写
			menuItem.setItemName(ResouceValue.popMenuCopy(this));
			break;
		case 9:// 切り取り
			menuItem.setItemName(ResouceValue.popMenuCut(this));
			break;
		case 13:// WEBリンク
			menuItem.setItemName(this.getString(R.string.popMenu_weblink));
			break;
		case 7:// 削除
			menuItem.setItemName(this.getString(R.string.action_del));
			break;
		case 24:// 復元
			menuItem.setItemName(ResouceValue.popMenuRestore(this));
			break;
		case 10:// 貼り付け
			menuItem.setItemName(this.getString(R.string.btn_paste));
			break;
		case 17:// 鍵
			menuItem.setItemName(this.getString(R.string.popMenu_lock));
			break;
		case 18:// ロック解除
			menuItem.setItemName(this.getString(R.string.popMenu_unlock));
			break;
		case 999:// ホーム・トップ
			if ("".equals(this.currentItem.getFolderId())) {
				menuItem.setItemName(this.getString(R.string.btn_com_home));
			} else {
				menuItem.setItemName(this.getString(R.string.btn_com_top));
			}
			break;
		case 3:// ソート
			menuItem.setItemName(this.getString(R.string.sort));
			break;
		case 25:// スライドショーへ追加
			menuItem.setItemName(ResouceValue.popMenuAddSlide(this));
			break;
		case 15:// ダウンロード
			menuItem.setItemName(this.getString(R.string.popMenu_favorite));
			break;
		case 0:// 全選択
			menuItem.setItemName(this.getString(R.string.all_on));
			break;
		case 1:// 全解除
			menuItem.setItemName(this.getString(R.string.all_off));
			break;			
		default:
			break;
		}

		return menuItem;
	}

	/**
	 * Runs an option-menu action on the checked rows. Copy and cut only fill the static clipboard,
	 * and only when at least one file is checked.
	 */
	private void menuItemSelected(int menuIndex) {
		List<PictureFolderStatus> actionList;
		switch (menuIndex) {
		case 0:// 全選択
			this.setListCheckStatus(true);
			break;
		case 1:// 全解除
			this.setListCheckStatus(false);
			break;
		case 3:// ソート
			this.doSort();
			break;
		case 8:// 複写
			actionList = this
					.getCheckedFileList(8);
			if(actionList.size() > 0){
				FilesCopyThread.setSrcFolderId(this.currentItem
						.getFolderId());
				FilesCopyThread.setCopyInfo(actionList,
						ConstUtils.FOLDER_LIST_ID, true);
			}

			break;
		case 9:// 切り取り
			actionList = this
					.getCheckedFileList(9);
			if(actionList.size() > 0){
				FilesCopyThread.setSrcFolderId(this.currentItem
						.getFolderId());
				FilesCopyThread.setCopyInfo(actionList,
						ConstUtils.FOLDER_LIST_ID, false);
			}

			break;
		case 7:// 削除
			// With trash shown, an online delete outside the trash uses action 23; inside the
			// trash or offline it uses 7.
			if(AppCommon.dispTrash() && !this.currentItem.getFolderId().contains("/.Trash.")
				&& !this.currentItem.isOffLineMode()){
				this.deleteFiles(null, 23);
			}else{
				this.deleteFiles(null, 7);
			}
			break;
		case 24:// 復元
			// Restore takes the checked files through the copy filter (id 8), so folders are not
			// included.
			actionList = this.getCheckedFileList(8);
			this.pasteFiles(actionList, false, 24);
			break;
		case 10:// 貼り付け
			this.doPasteAction();

			break;
		case 17:// 鍵
			this.changeFileInfo(null, 17);

			break;
		case 18:// ロック解除
			this.changeFileInfo(null, 18);

			break;
		case 13: {
			StringBuffer strFilesKey = new StringBuffer();
			StringBuffer strFilesName = new StringBuffer();
			int fileCount = 0;
			for (int i = 0; i < this.items.size(); i++) {
				PictureFolderStatus fileItem = this.items.get(i);
				if (fileItem.isChecked()
						&& !FileTypeAnalyzer.isShortCut(fileItem.getName())) {
					
					// Files over the size limit are listed by name; others add ",id" to the key
					// list. Counting stops at the 101st accepted file. A count over 100 wins over
					// size problems. The leading comma is then removed once: ",a,b" becomes "a,b".
					if(fileItem.getFileSize4Req() > this.sharePrefs.webDlMaxSize()){
						strFilesName.append("\n" + fileItem.getName());
					}else{
						strFilesKey.append("," + fileItem.getFolderId());
						if (++fileCount > 100) {
							break;
						}
					}

				}
			}

			CommShowDialog dialog = new CommShowDialog(this);
			if (fileCount > 100) {// ファイル数が制限以上
				dialog.webLinkOverCountDialog();
			} else if (!"".equals(strFilesName.toString())){//サイズオーバー
				dialog.webLinkOverSizeDialog(
						this.sharePrefs.webDlMaxSize(), strFilesName.toString());
			}else {
				if (fileCount > 0) {
					Intent intent = new Intent(this, ShareWebLinkDialog.class);
					intent.putExtra("FILES_KEY", strFilesKey.toString()
							.replaceFirst(",", ""));
					this.startActivity(intent);
				}
			}

			break;
		}
		case 15:
			this.addFavorites(null);
			break;
		case 25:
			createSlideFile(null);
			break;
		case 999:
			// Inside a folder (and not mode 3 or 6) this returns to the root list with an empty
			// stack; at the root, or in those modes, the screen closes.
			if (!"".equals(this.currentItem.getFolderId()) 
					&& openMode != 3 && openMode != 6) {
				this.folderLayer.clear();
				this.currentItem = new PictureFolderStatus();
				this.fillList(true, false);
			} else {
				ActivityManager.finishActivty(this.mClassName, this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Offers name sorts always, plus size, date (deleted date inside trash) and, under
	 * /SHAREFOLDER, creator sorts when files exist. Sort ids run 300 to 307 and the saved id minus
	 * 300 picks the checked entry, with out-of-range values going back to 0. A saved 306 in a
	 * non-shared folder with 6 options gives 6, which becomes 0.
	 */
	private void doSort() {
		final List<DialogItemBean> sotrMenus = new ArrayList<DialogItemBean>();
		sotrMenus.add(this.getSubItem(
				300, R.string.sort_by_file_name1));
		sotrMenus.add(this.getSubItem(
				301, R.string.sort_by_file_name2));
		if (this.hasFileFlg) {
			sotrMenus.add(this.getSubItem(
					302, R.string.sort_by_file_size1));
			sotrMenus.add(this.getSubItem(
					303, R.string.sort_by_file_size2));

			if(AppCommon.dispTrash() && this.currentItem.getFolderId().contains("/.Trash.")){
				sotrMenus.add(this.getSubItem(
						304, R.string.sort_by_deleted_ascend));
				sotrMenus.add(this.getSubItem(
						305, R.string.sort_by_deleted_descend));
			}else{
				sotrMenus.add(this.getSubItem(
						304, R.string.sort_by_update_date1));
				sotrMenus.add(this.getSubItem(
						305, R.string.sort_by_update_date2));
			}

			if (this.currentItem.getFolderId().startsWith("/SHAREFOLDER")) {
				sotrMenus.add(this.getSubItem(
						306, R.string.sort_by_create_user1));
				sotrMenus.add(this.getSubItem(
						307, R.string.sort_by_create_user2));
			}
		}

		String[] menuItems = new String[sotrMenus.size()];
		for (int i = 0; i < sotrMenus.size(); i++) {
			menuItems[i] = sotrMenus.get(i).getItemName();
		}
		int checkedId = this.sharePrefs.getSortId() - 300;
		if (checkedId > menuItems.length - 1) {
			checkedId = 0;
		}
		AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
		dlgBld.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		dlgBld.setTitle(R.string.sort);
		dlgBld.setSingleChoiceItems(menuItems, checkedId,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ソート
						ShareFolderView.this.itemSort(sotrMenus.get(which)
								.getIndex());
						dialog.dismiss();
					}
				});
		dlgBld.create().show();
	}

	/**
	 * Does nothing when the clipboard is empty. A cut pastes at once with action 10; a copy asks
	 * first. Under /SHAREFOLDER the dialog offers paste with or without edit permission, elsewhere
	 * a simple OK.
	 */
	private void doPasteAction() {
		if (FilesCopyThread.getCopyList().size() != 0) {
			if (!CommShowDialog.isNetworkConnected(this)) {
				CommShowDialog.netWorkDialog(this);
			} else {
				if (FilesCopyThread.isFolderCut()) {
					this.pasteFiles(null, false, 10);
				} else {

					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
							this);
					dlgBuilder.setTitle(R.string.btn_paste);
					if (this.currentItem.getFolderId().startsWith(
							"/SHAREFOLDER")) {
						LayoutInflater inflater = LayoutInflater.from(this);
						View pasteView = inflater.inflate(R.layout.paste_dialog,
								null);
						dlgBuilder.setView(pasteView);
						final AlertDialog pasteDialog = dlgBuilder.create();
						pasteDialog.show();
						CommShowDialog dialog = new CommShowDialog(this);
						dialog.setAlertDialogSize(pasteDialog);
						TextView txtPasetMsg = (TextView) pasteView
								.findViewById(R.id.txtPasetMsg);
						txtPasetMsg.setText(this
								.getString(R.string.pastes_message) + "\n");

						Button btnHasEdit = (Button) pasteView
								.findViewById(R.id.btnHasEdit);
						btnHasEdit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pasteFiles(null, true, 8);
								pasteDialog.dismiss();
							}
						});
						Button btnNoEdit = (Button) pasteView
								.findViewById(R.id.btnNoEdit);
						btnNoEdit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pasteFiles(null, false, 8);
								pasteDialog.dismiss();
							}
						});
						Button btnCancel = (Button) pasteView
								.findViewById(R.id.btnCancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pasteDialog.dismiss();
							}
						});
					} else {
						dlgBuilder.setMessage(R.string.pastes_message);
						dlgBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								pasteFiles(null, false, 8);
							}
						});
						dlgBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
						dlgBuilder.create().show();
					}
				}
			}
		}
	}

	/**
	 * Refreshes the list whenever the copy thread ends. Restore (24) copies the given rows out of
	 * the current folder. Other actions paste the clipboard into the current folder, with the
	 * edit-permission choice and the current items passed along.
	 */
	private void pasteFiles(List<PictureFolderStatus> selectItems,
			boolean editPermission, final int actionId) {
		FilesCopyThread filesCopy = new FilesCopyThread(this);
		filesCopy
				.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {

					@Override
					public void onThreadEndListener(
							int result) {
						fillList(false, false);
					}

					@Override
					public void onThreadEndListener(int resultCode,
							List<CommFolderStatusHDP> busyoList) {
					}
				});

		if (actionId == 24) {
			FilesCopyThread.setSrcFolderId(this.currentItem.getFolderId());
			filesCopy.commFilesCopy(selectItems, actionId);
		} else {
			String targetFolder = this.currentItem.getFolderId();// 貼付け先フォルダ
			// For confidential type "3" the owner is attached and the target becomes the parent
			// folder id cut at its last slash: "/SHAREFOLDER/a/b" gives "/SHAREFOLDER/a".
			if ("3".equals(this.currentItem.getConfidential())) {
				filesCopy.setAclUserInfo(this.currentItem
						.getOwnerID(), this.currentItem.getOwnerName());
				targetFolder = this.currentItem.getParentFolderId().substring(
						0, this.currentItem.getParentFolderId().lastIndexOf("/"));
			}
			filesCopy.commFilesCopy(targetFolder,
					editPermission, this.items);
		}
	}

	/**
	 * フオルダを作成
	 */
	private void addFolder() {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.setThreadEndListener(new FilesUploadThread.OnThreadEndListener() {

				@Override
				public void onThreadEndListener(CommResultInfo resultInfo) {
					fillList(false, false);
				}
			});
			fileUp.commCreateFolder(this.currentItem.getFolderId(), this.items,
					CommShowDialog.AlertShowId.NEW_FOLDER);
		}
	}

	/**
	 * Id 4 is the toolbar search. Inside /SHAREFOLDER it asks for name (401) or author (402)
	 * search and calls itself with that choice; elsewhere it searches by file name.
	 */
	private void doSearch(final int menuid) {
		if (menuid == 4) {
			if (this.currentItem.getFolderId().startsWith("/SHAREFOLDER")) {
				final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
				subMenus.add(this.getSubItem(
						401,
						R.string.search_by_file_name));
				subMenus.add(this
						.getSubItem(
								402,
								R.string.search_by_auth_name));

				DialogAdapter dlgAdapter = new DialogAdapter(this, subMenus);
				AlertDialog.Builder subMenu = new AlertDialog.Builder(this);
				subMenu.setIcon(android.R.drawable.ic_menu_search);
				subMenu.setTitle(R.string.search_label);
				subMenu.setAdapter(dlgAdapter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								ShareFolderView.this
										.doSearch(subMenus.get(which)
												.getIndex());
							}
						});
				subMenu.create().show();
			} else {
				this.searchType = "filename";
				this.onSearchRequested();
			}

		} else if (menuid == 401) {
			this.searchType = "filename";
			this.onSearchRequested();
		} else if (menuid == 402) {

			this.searchType = "authname";
			this.onSearchRequested();
		}
	}

	/**
	 * Passes the current folder and search type to the system search. At the share root the
	 * current rows go along as the department list; elsewhere the read-only flag is sent. Returns
	 * true only when the search was started.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean result = false;
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			Bundle data = new Bundle();
			data.putString("SEARCH_PATH", this.currentItem.getFolderId());
			data.putString("SEARCH_TYPE", this.searchType);
			if ("/SHAREFOLDER".equals(this.currentItem.getFolderId())) {
				FileInfoListWrapper busyoWrapper = new FileInfoListWrapper();
				busyoWrapper.setReadOnlyBusyoList(this.items);
				data.putSerializable("SERCH_BUSYOLIST", busyoWrapper);
			} else {
				data.putBoolean("SERCH_READONLY", this.isReadOnlyUser);
			}
			this.startSearch(null, false, data, false);
			result = true;
		}
		return result;

	}

	/**
	 * Updates the row models, and also the check boxes of rows already on screen, because the
	 * adapter is not rebuilt. Checking skips rows whose check box is disabled, while clearing
	 * resets every row. Only attached child views are visited.
	 */
	private void setListCheckStatus(boolean ischeck) {
		if (ischeck) {
			for (int i = 0; i < this.items.size(); i++) {
				if (this.items.get(i).isCheckBoxEnabled()) {
					this.items.get(i).setCheckStatus(true);
				}
			}
		} else {
			for (int i = 0; i < this.items.size(); i++) {
				this.items.get(i).setCheckStatus(false);
			}
		}

		for (int i = 0; i < this.listView.getChildCount(); i++) {
			CheckBox cb = (CheckBox) this.listView.getChildAt(i).findViewById(
					R.id.cbFileSelect);
			if (ischeck) {
				if (cb.isEnabled()) {
					cb.setChecked(ischeck);
				}
			} else {
				cb.setChecked(ischeck);
			}

		}

	}

	/**
	 * Paste is allowed only when FilesCopyThread agrees, the folder is real and writable, and it
	 * is not the share root, local storage, backup, confidential type "2" or a trash folder. The
	 * favorites folder also needs at least one shortcut on the clipboard.
	 */
	private boolean canPasteFolder() {

		String curFolderId = this.currentItem.getFolderId();
		
		if (!FilesCopyThread.canPaste(ConstUtils.FOLDER_LIST_ID, curFolderId, this.currentItem.getConfidential())) {
			return false;
		}
		if ("".equals(curFolderId)) {
			return false;
		}
		if (curFolderId.equals("/SHAREFOLDER")
				|| curFolderId.startsWith("/LOCALFOLDER")
				|| this.isReadOnlyUser
				|| curFolderId.startsWith("/FOLDER/BackupFolder")
				|| "2".equals(this.currentItem.getConfidential())) {
			return false;
		}

		if (curFolderId.startsWith("/FOLDER/.Favorite.")) {
			boolean hasShortCut = false;
			for (int i = 0; i < FilesCopyThread.getCopyList().size(); i++) {
				if (FileTypeAnalyzer.isShortCut(FilesCopyThread.getCopyList()
						.get(i).getName())) {
					hasShortCut = true;
					break;
				}
			}
			if (!hasShortCut) {
				return false;
			}
		}
		//CubeBoxの場合、ごミ箱の中には貼り付けできない
		if(AppCommon.dispTrash() && curFolderId.contains("/.Trash.")){
			return false;
		}

		return true;
	}

	/**
	 * A folder row uses its own id and a file row its parent's id for the display path. The
	 * message shows folder path plus file name, and confirming calls addAttachFile_OK.
	 */
	private void addAttachFile(final PictureFolderStatus currentItem) {
		String folderId;
		if (currentItem.isFolder()) {
			folderId = currentItem.getFolderId();
		} else {
			folderId = currentItem.getParentFolderId();
		}
		final String folderPath = ResouceValue.getFolderFullPath(this.getApplicationContext(), folderId,
				ConstUtils.FOLDER_LIST_ID);
		
		String strMessage = this.getString(R.string.bindermemo_path_copy);
		if(this.openMode == 5){
			strMessage = this.getString(R.string.chat_attach_file);
		}
		if(currentItem.isFolder()){
			strMessage += "\n"+ folderPath;
		}else{
			strMessage += "\n"+ folderPath+"/"+currentItem.getName();
		}
		new AlertDialog.Builder(this)
				.setMessage(strMessage)
				.setPositiveButton(ResouceValue.btnComYes(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								ShareFolderView.this.addAttachFile_OK(currentItem, folderPath);
							}
						}).setNegativeButton(ResouceValue.btnComNo(), null).show();
	}
	
	/**
	 * Returns the chosen path as RESULT_OK and closes the screen. Mode 5 returns a folder id for
	 * folders. For a shared file it returns the id with /SHAREFOLDER changed to /SHAREFILE, so
	 * "/SHAREFOLDER/x" with "f.txt" gives "/SHAREFILE/x/f.txt". Other files are first copied into
	 * mTargetFolderPath. The other modes return the display path.
	 */
	private void addAttachFile_OK(final PictureFolderStatus currentItem, String folderPath){

		final Intent intent = new Intent();
		if(this.openMode == 5){
			
			if (currentItem.isFolder()) {
				String attachPath = currentItem.getFolderId();
				intent.putExtra("ATTACH_FILE_PATH", attachPath);
				this.setResult(RESULT_OK, intent);
				ActivityManager.finishActivty(this.mClassName, this);
			} else {
				if(currentItem.getParentFolderId().startsWith("/SHAREFOLDER")){//共有ファイルの場合、そのまま取得できる
					String attachPath = currentItem.getParentFolderId().replaceFirst("/SHAREFOLDER", "/SHAREFILE");
					attachPath += "/" + currentItem.getName();
					intent.putExtra("ATTACH_FILE_PATH", attachPath);
					this.setResult(RESULT_OK, intent);
					ActivityManager.finishActivty(this.mClassName, this);
				}else{
					List<PictureFolderStatus> actionList = new ArrayList<PictureFolderStatus>();
					actionList.add(currentItem);

					FilesCopyThread.setSrcFolderId(currentItem.getFolderId());
					FilesCopyThread.setCopyInfo(actionList,
							ConstUtils.FOLDER_LIST_ID, true);
					FilesCopyThread filesCopy = new FilesCopyThread(this);
					filesCopy
							.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {

								@Override
								public void onThreadEndListener(
										int result) {
									intent.putExtra("ATTACH_FILE_PATH",
											ShareFolderView.this.mTargetFolderPath
													+ currentItem.getName());
									ShareFolderView.this.setResult(RESULT_OK, intent);
									ActivityManager.finishActivty(ShareFolderView.this.mClassName, ShareFolderView.this);
								}

								@Override
								public void onThreadEndListener(int resultCode,
										List<CommFolderStatusHDP> busyoList) {
								}
							});

					// The static clipboard was just filled with this one file, so the copy pastes
					// it into the target path; the result is returned from the thread-end
					// callback.
					filesCopy.commFilesCopy(this.mTargetFolderPath, false, null);
				}
			}
		}else{
			if (currentItem.isFolder()) {
				intent.putExtra("ATTACH_FILE_PATH", folderPath);
			} else {
				intent.putExtra("ATTACH_FILE_PATH", folderPath + "/" + currentItem.getName());
			}
			this.setResult(RESULT_OK, intent);
			ActivityManager.finishActivty(this.mClassName, this);
		}
	}

	// キー操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back inside a folder (outside modes 3 and 6) resets to the root list and consumes the
		// key; otherwise the screen closes and the key still reaches the superclass. Search is
		// ignored at the root list.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"".equals(this.currentItem.getFolderId())
					&& openMode != 3 && openMode != 6) {
				this.folderLayer.clear();
				this.currentItem = new PictureFolderStatus();
				this.fillList(true, false);
				return result;
			}
			ActivityManager.finishActivty(this.mClassName, this);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if ("".equals(this.currentItem.getFolderId())) {
				return result;
			}
			this.doSearch(4);

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			AppVersionHelper.refreshOptionsMenu(this);
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Codes 4 and 5 come from the album viewer. The cache is cleared on a worker thread, and a
		// refresh follows for a lock-open (5) or a viewer response of 404 or 409.
		if (requestCode == 4 || requestCode == 5) {
			if (this.m_dlgProg == null) {
				this.m_dlgProg = ProgressDialog.show(this, null,
						this.getString(R.string.proc_unload), true, false);
			}

			this.isReflesh = requestCode == 5
					|| responseCode == 404
					|| responseCode == 409;

			new TempFileDelThread().start();
		}
	}

	/** ファイルの削除終了
	 */
	private boolean isReflesh = false;
	/**
	 * Runs on the UI thread after the cache is cleared; it closes the dialog and reloads the list
	 * only when onActivityResult asked for it.
	 */
	final Runnable run_procDelFileFinished = new Runnable() {
		@Override
		public void run() {
			if (ShareFolderView.this.m_dlgProg != null) {
				ShareFolderView.this.m_dlgProg.dismiss();
				ShareFolderView.this.m_dlgProg = null;
			}
			if(ShareFolderView.this.isReflesh){
				ShareFolderView.this.fillList(false, false);
			}
		}
	};

	/**
	 * キャッシュファイルを削除
	 */
	private class TempFileDelThread extends Thread {

		/**
		 * Deletes the app's temporary directory off the UI thread, then posts the finish runnable.
		 */
		@Override
		public void run() {

			Utility.deleteDirOrFiles(ShareFolderView.this.bean.getPathTemp());
			ShareFolderView.this.m_notify_handler
					.post(ShareFolderView.this.run_procDelFileFinished);
		}
	}
	
	/**
	 * Stops the current adapter's thumbnail thread; called before the adapter is replaced and when
	 * the screen is destroyed.
	 */
	private void endThumbnail(){
		if(this.lAdapter != null){
			this.lAdapter.treminateThumbnailThread();
		}
	}
	/**
	 * Clears the cache and unregisters both handlers so CommHandler no longer sends messages to
	 * this destroyed screen.
	 */
	@Override
	public void onDestroy() {
		this.endThumbnail();
		Utility.deleteDirOrFiles(this.bean.getPathTemp());
		CommHandler.setBackKeyHandler(null);
		CommHandler.setShareFuncHandler(null);
		super.onDestroy();
	}

	// 戻るボタンオーペレトション
	private Handler mBackKeyHandler = new Handler() {
		// Any back-key message from CommHandler just reloads the current folder.
		public void handleMessage(Message msg) {
			ShareFolderView.this.fillList(false, false);
		}
	};

	private Handler mFunctionHandler = new Handler() {
		// When the share function is disabled, mode 0 returns through
		// ActivityManager.backCubeByFunLimit unless useOffFunction is set; other modes simply
		// close this screen.
		public void handleMessage(Message msg) {
			if (ShareFolderView.this.sharePrefs
					.isFuncDisable(ShareFolderView.this.sharePrefs
							.getFuncShare())) {
				if (ShareFolderView.this.openMode == 0) {
					if (!AppCommon.useOffFunction()) {
						ActivityManager.backCubeByFunLimit();
					}
				} else {
					ActivityManager.finishActivty(
							ShareFolderView.this.mClassName,
							ShareFolderView.this);
				}
			}
		}
	};

}
