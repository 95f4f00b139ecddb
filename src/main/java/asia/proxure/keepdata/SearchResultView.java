/*
 * Lists the results of a server-side search and lets the user browse into the folders found, page
 * through them and run file actions on any entry. A search or folder read starts in fillList,
 * which shows a cancelable progress dialog and starts FileListReadThread. That thread claims a
 * single server slot, makes the request with resultHandler attached, and then sends resultHandler
 * one empty batch. The handler turns entries into rows, sorts them, splits them into pages of 50
 * and updates the adapter. run_procServerReadFinished or run_procServerReadError then runs on the
 * main thread and frees the slot. Moving between folders uses the folderLayer stack of earlier
 * folder ids, and a failed or canceled read rolls that stack back.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchResultView extends BaseListActivity {

	/**
	 * Keys of the SearchManager.APP_DATA bundle read in onCreate. The path key holds the folder id
	 * the search ran in, and the type key holds the query parameter name placed before the search
	 * key.
	 */
	public static final String KEY_SEARCH_PATH = "SEARCH_PATH";
	public static final String KEY_SEARCH_TYPE = "SEARCH_TYPE";

	/**
	 * The wrapper under the first key is read only when the search path is "/SHAREFOLDER". The
	 * boolean under the second key is read only otherwise.
	 */
	public static final String KEY_SERCH_BUSYOLIST = "SERCH_BUSYOLIST";
	public static final String KEY_SERCH_READONLY = "SERCH_READONLY";

	private TextView txtSeachRetNoData;
	/**
	 * Static, so every instance shares it. It guards the swap of currentList and the adapter
	 * refresh in resultHandler.
	 */
	private static final Object mSyncLock = new Object();
	private static AppBean bean;

	private CommPreferences sharePrefs;
	private CommCoreSubUser netSubUser;

	/**
	 * Resource label used as the name of the synthetic parent row. Navigation and rollback compare
	 * against it to tell a step up from a step into a folder.
	 */
	private String PARENT_FOLDER = "";
	/**
	 * Id of the folder being listed. While it equals searchPath the read thread runs the search
	 * request; otherwise it lists that folder's contents.
	 */
	private String currentFolderId = "";
	private PageDaoImpl pageDao = null;
	private boolean hasFileFlg = false;
	private boolean isShortCutFolder = false;
	/**
	 * items holds the whole listing, oldItems the listing before the latest read (restored on
	 * cancel or error), and currentList only the page on screen.
	 */
	private List<PictureFolderStatus> items = null;
	private List<PictureFolderStatus> oldItems = null;
	private List<PictureFolderStatus> currentList = null;
	private ShareFolderAdapter lAdapter = null;
	/**
	 * Server code passed from the read thread to run_procServerReadError. 8 is handled as a
	 * cancel, and the code is reset to 0 once handled.
	 */
	private int result = 0;
	private ProgressDialog m_dlgProg = null;
	final Handler m_notify_handler = new Handler();
	/**
	 * Ids of folders left by stepping into a subfolder. The parent row pops the most recent one.
	 */
	private Stack<String> folderLayer = new Stack<String>();
	/**
	 * True while no list read holds the server. claimServerThread sets it false, and the finished
	 * or error runnables set it back on the main thread.
	 */
	private volatile boolean isServerThreadEnd = true;
	/**
	 * Set by the progress dialog's cancel listener so a read thread still polling for the slot
	 * gives up.
	 */
	private boolean isListCanceled = false;

	/**
	 * Name of the row last passed to viewFolderList. Rollback checks it to know whether the failed
	 * step went up or down.
	 */
	private String m_FolderName = "";
	private boolean isReadOnlyUser = false;
	/**
	 * Read-only flags to restore when the parent row returns to a folder id. It is cleared and
	 * filled with one entry when a shortcut opens a folder.
	 */
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();
	private String searchPath = "";
	private String searchKey = "";
	private String searchType = "";
	private MyActionBar actionBar;
	private ListView lv;
	/**
	 * Folders whose whole subtree is shown read-only. resultHandler matches row ids against these
	 * by prefix.
	 */
	private List<PictureFolderStatus> mReadOnlyBusyoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A custom title has to be requested before setContentView, or Android throws.
        Window w = getWindow();
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sharefolderlist);

		actionBar = new MyActionBar(w);
        actionBar.dispActionBar(R.string.search_folder_title, true);
        actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener(){

			@Override
			public void OnClick(View v) {

				displayOptionsMenu(v);
			}
        });

		Intent intent = getIntent();
		// The query text comes from the search intent. Path and type come only from APP_DATA, so
		// without it both stay as the field defaults.
		searchKey = intent.getStringExtra(SearchManager.QUERY);
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {

			searchPath = appData.getString(KEY_SEARCH_PATH);
			searchType	= appData.getString(KEY_SEARCH_TYPE);

			mReadOnlyBusyoList = new ArrayList<PictureFolderStatus>();
			// Under the shared root, read-only status is decided per subtree from the list.
			// Anywhere else a single flag covers every row.
			if("/SHAREFOLDER".equals(searchPath)) {
				FileInfoListWrapper busyoWrapper = (FileInfoListWrapper)appData.get(KEY_SERCH_BUSYOLIST);
				mReadOnlyBusyoList = busyoWrapper.getReadOnlyBusyoList();
			}
			else {
				isReadOnlyUser = appData.getBoolean(KEY_SERCH_READONLY);
			}
		}

		PARENT_FOLDER = getString(R.string.parent_folder);
		// Starting at the search path makes the first read a search request rather than a folder
		// listing.
		currentFolderId = searchPath;

		lv = getListView();
		lv.setItemsCanFocus(true);
		// リストを複数選択可能に設定
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		txtSeachRetNoData = (TextView) findViewById(R.id.txtNoData);
		txtSeachRetNoData.setVisibility(View.GONE);

		// The paging listeners dereference pageDao, which exists only after resultHandler has
		// handled a batch.
		doButtonAction();

		bean = (AppBean) this.getApplication();
		sharePrefs = new CommPreferences(getApplicationContext());
		netSubUser = new CommCoreSubUser(this);
		currentList = new ArrayList<PictureFolderStatus>();
		// initAdapter uses lv and currentList, so both must be set first.
		initAdapter();

		// With no network only the dialog appears and nothing is loaded.
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			fillList(true, false);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// Thumbnail loading for the old rows is stopped before the list is replaced.
			endThumbnail();

			txtSeachRetNoData.setVisibility(View.GONE);

			searchPath = currentFolderId;
			searchKey = intent.getStringExtra(SearchManager.QUERY);

			if (!CommShowDialog.isNetworkConnected(this)) {
				CommShowDialog.netWorkDialog(this);
			} else {
				fillList(true, false);
			}
		}
	}

	/**
	 * Each paging button moves pageDao's current page first, then ListPaging takes that page's
	 * slice on a worker thread and refreshes the screen.
	 */
	private void doButtonAction() {

		// 先頭ぺーじボタン
		Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		btnHeadPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDao.headPage();
				ListPaging();
			}
		});

		// 前ぺージボタン
		Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		btnPrePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDao.prePage();
				ListPaging();
			}
		});
		// 次ぺージボタン
		Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		btnNextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDao.nextPage();
				ListPaging();
			}
		});

		// 最後ぺージボタン
		Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		btnLastPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageDao.lastPage();
				ListPaging();
			}
		});

		// 指定頁へボタン
		Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);
		btnGotoPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One entry per page, labelled with the page string and a 1-based number. The
				// dialog reports a 0-based index, so picking the third entry calls gotoPage(3).
				String[] str_items = new String[pageDao.getPageNum()];
				for (int i = 0; i < pageDao.getPageNum(); i++) {
					str_items[i] = getString(R.string.page) + (i + 1);
				}
				// ダイアログの作成
				new AlertDialog.Builder(SearchResultView.this)
						.setTitle(getString(R.string.page_goto))
						.setItems(str_items, new DialogInterface.OnClickListener() {

							@Override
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
	 * Does nothing when no user id is set. The progress dialog is built only if none exists, so an
	 * open one is reused, while a new read thread starts every time. isInFromFolder tells the
	 * cancel listener whether a folder step must be undone.
	 */
	private void fillList(boolean isNewPageDao, final boolean isInFromFolder) {
		hasFileFlg = false;
		if (!"".equals(AppCommon.getUserId())) {
			if (m_dlgProg == null) {
				m_dlgProg = new ProgressDialog(this);
				m_dlgProg.setMessage(getString(R.string.proc_net));
				m_dlgProg.setIndeterminate(false);
				m_dlgProg.setCancelable(true);
				m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// The static cancel flag is set for the network layer, and isListCanceled
						// stops a read thread that is still waiting for the slot. The previous
						// listing is restored.
						CommCoreSubUser.isCancelFlg = true;
						isListCanceled = true;
						m_dlgProg = null;

						items = oldItems;
						// Undoes the folder step: a step up is undone by pushing currentFolderId
						// back, and a step down by popping the id that was pushed.
						if (isInFromFolder) {
							if (m_FolderName.equals(PARENT_FOLDER)) {
								folderLayer.push(currentFolderId);
							} else {
								if (!folderLayer.isEmpty()) {
									currentFolderId = folderLayer.pop();
								}
							}
						}
				}

				});

				// The button only cancels the dialog, so it runs the same OnCancelListener as the
				// back key.
				m_dlgProg.setButton(getString(R.string.btn_com_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						}
				);

				m_dlgProg.show();
			}

			(new FileListReadThread()).start();
		}
	}

	/**
	 * The parent row pops the stack and restores read-only status. A folder row pushes the current
	 * id and moves into it. Any other row leaves the folder unchanged, yet the list is still
	 * reloaded. For example, from "/SHAREFOLDER/A", a folder with id "/SHAREFOLDER/A/B" pushes
	 * "/SHAREFOLDER/A" and takes the row's read-only flag.
	 */
	private void viewFolderList(PictureFolderStatus selectItem) {

		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			m_FolderName = selectItem.getName();
			if (m_FolderName.equals(PARENT_FOLDER)) {
				if (!folderLayer.isEmpty())
					currentFolderId = folderLayer.pop();

				// The two roots are never read-only. A saved flag for the folder, if present,
				// overrides this.
				if("/SHAREFOLDER".equals(currentFolderId) || currentFolderId.startsWith("/FOLDER"))
					isReadOnlyUser = false;

				if (hmReadOnly.containsKey(currentFolderId))
					isReadOnlyUser = hmReadOnly.get(currentFolderId);
			} else {

				if (selectItem.isFolder()) {

					folderLayer.push(currentFolderId);
					currentFolderId = selectItem.getFolderId();

					// Only rows under the shared root carry their own read-only flag. Elsewhere
					// the current flag stays.
					if(currentFolderId.startsWith("/SHAREFOLDER")){
						isReadOnlyUser = selectItem.isReadOnlyUser();
					}
				}
			}
			fillList(true, true);
		}
	}

	/**
	 * Runs the action for the chosen popup entry, keyed by the DialogItemBean index rather than by
	 * position. For example, index 17 calls changeFileInfo with 18 when the item is locked and
	 * with 17 when it is not.
	 */
	private void menuClickPopUp(View v,final PictureFolderStatus selectItem) {
		final List<DialogItemBean> menuItems = DialogItemBean.loadDialogList(getApplicationContext(), selectItem);
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(240, 16);
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

			@Override
			public void onSelection(int positon, long id) {
				switch (menuItems.get(positon).getIndex()) {
				// ファイル表示
				case 5:
					if (selectItem.isFolder()) {
						// 対象がフォルダの場合
						viewFolderList(selectItem);
					} else {
						// 対象がファイルの場合
						displayFile(selectItem, null, 5);

					}
					break;
				// 名前変更
				case 6:
					fileRename(selectItem);
					break;
				// 削除
				case 7:
					deleteFiles(selectItem, 7);
					break;
				// 移動
				case 8: {
					List<PictureFolderStatus> actionList = new ArrayList<PictureFolderStatus>();
					actionList.add(selectItem);
					// Move and copy only record the item and source folder. The change happens
					// later through the paste entry of the options menu, with true marking a move.
					FilesCopyThread.setSrcFolderId(currentFolderId);
					// コピー情報を初期化
					FilesCopyThread.setCopyInfo(actionList, ConstUtils.FOLDER_LIST_ID, true);
				}
				break;
				// コピー
				case 9: {

					List<PictureFolderStatus> actionList = new ArrayList<PictureFolderStatus>();
					actionList.add(selectItem);
					FilesCopyThread.setSrcFolderId(currentFolderId);
					// コピー情報を初期化
					FilesCopyThread.setCopyInfo(actionList, ConstUtils.FOLDER_LIST_ID, false);

				}
				break;
				case 11:
					changeFileInfo(selectItem, 11);
					break;

				// Android用ファイル表示
				case 12:
					displayFile(selectItem, null, 12);
					break;
				// ＵＲＬ共有
				case 13: {

					// The link dialog opens only for files no larger than the web download limit
					// in preferences. Larger files get a size warning instead.
					if (selectItem.getFileSize4Req() > sharePrefs.webDlMaxSize()) {

						CommShowDialog commDialog = new CommShowDialog(SearchResultView.this);

						commDialog.webLinkOverSizeDialog(sharePrefs.webDlMaxSize(), "");


					}
					else {
						Intent intent = new Intent(SearchResultView.this,ShareWebLinkDialog.class);
						intent.putExtra("FILES_KEY", selectItem.getFolderId());
						startActivity(intent);
					}

					break;
				}

				case 15:
					addFavorite(selectItem);
					break;
				case 16:
					// 表示 WEB_DISPLAY = 16
					displayFile(selectItem, null, 16);
					break;
				case 17:
					// ロック中の場合
					if (selectItem.isLocking())
						changeFileInfo(selectItem, 18);
					else
						// ロックでない場合
						changeFileInfo(selectItem, 17);
					break;
				case 19:
					// ロック時にファイルを表示
					displayFile(selectItem, null, 19);
					break;
				case 20:
					displayFile(selectItem, null, 20);
					break;
				case 21:
					FileRenameThread rnThread = new FileRenameThread(SearchResultView.this);
					rnThread.setUploadFolder(selectItem);
					break;
				case 22:
					// Copies the item's display path, with the prefix taken from the root being
					// viewed. For example, full path "/a/b" under "/FOLDER" becomes "/FOLDER/a/b"
					// before conversion.
					String folderId = "";
					if(currentFolderId.startsWith("/FOLDER")){
						folderId = "/FOLDER" + selectItem.getFullPath();
					}
					else {
						folderId = "/SHAREFOLDER" + selectItem.getFullPath();
					}
					Utility.copyToClipboard(getApplicationContext(), ResouceValue.getFolderFullPath(getApplicationContext(), folderId, ConstUtils.FOLDER_LIST_ID));
					break;
				case 23:
					deleteFiles(selectItem, 23);
					break;
				case 24: {
					List<PictureFolderStatus> actionList = new ArrayList<PictureFolderStatus>();
					actionList.add(selectItem);
					pasteFiles(actionList, false, 24);
				}
				break;
				case 25:
					createSlideFile(selectItem);
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * Opens FileSelListActivity in mode 1. A PDF is passed as the file itself, and a picture as a
	 * slide list. Any other type opens with neither extra.
	 */
	private void createSlideFile(final PictureFolderStatus selectItem) {

		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		}
		else {
			Intent intent = new Intent(this, FileSelListActivity.class);
			intent.putExtra("OPEN_MODE", 1);

			if(FileTypeAnalyzer.isPdf(selectItem.getName())) {
				intent.putExtra("TG_FILE_INFO", selectItem);
			}
			else if(FileTypeAnalyzer.isPicture(selectItem.getName())) {

				FileInfoListWrapper fiWrapper = new FileInfoListWrapper();
				fiWrapper.setPicSlideList(selectItem, sharePrefs.getUserId());
				intent.putExtra("PIC_SLIDE_LIST", fiWrapper);
			}

			startActivity(intent);
		}
	}

	/**
	 * Entries flagged as copy destinations are ignored. Pictures opened with action 5 or 19 go to
	 * AlbumPageView with request code 4 or 5, which onActivityResult handles. Everything else goes
	 * through FilesDownLoadThread, whose end listener either reloads the list or, for a resolved
	 * shortcut, opens the target.
	 */
	public void displayFile(PictureFolderStatus selectItem, CommResultInfo retSlideInfo, final int actionId) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			if (!selectItem.isCopyDstFile()) {

				String fileName = selectItem.getName();
				// ショートカットファイルの場合。
				if (FileTypeAnalyzer.isShortCut(selectItem.getName())) {

					// The shortcut suffix is stripped so the target's type decides the branch,
					// e.g. "photo.jpg.fvrt" is checked as "photo.jpg".
					fileName = fileName.replace(".fvrt", "");
				}
				if (FileTypeAnalyzer.isPicture(fileName)
						&& (actionId == 5 || actionId == 19)) {

					// 画像ファイルのみ表示
					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					// The album is built from the current page only, and position is the picked
					// picture's index in it.
					int position = albumWrapper.setAlbumDataList(currentList, fileName);

					Intent intent = new Intent(this, AlbumPageView.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("FROM_LIST_ID",
							ConstUtils.FOLDER_LIST_ID);
					intent.putExtra("ACTION_ID", actionId);
					intent.putExtra("ALBUM_DATALIST", albumWrapper);
					int requestCode = 4;
					if (actionId == 19)
						requestCode = 5;

					startActivityForResult(intent, requestCode);
				} else {
					final FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, bean);
					if (selectItem.getName().endsWith(".fvrt")) {

						fileDownLoad.commShortCutDownLoad(selectItem, actionId);
					}
					else {
						if(actionId == 25)
							fileDownLoad.setRetSlideInfo(retSlideInfo);
						fileDownLoad.commFileDownLoad(selectItem, actionId);
					}

					fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
						@Override
						public void onThreadEndListener(CommResultInfo resultInfo) {

							// A result of 8 after a lock-open view, or 404 or 409, reloads the
							// listing. 0 means the shortcut resolved to its target.
							if (resultInfo.getResCode() == 8
									&& actionId == 19) {
								fillList(false, false);
							} else if (resultInfo.getResCode() == 404
                                || resultInfo.getResCode() == 409) {

								fillList(false, false);
							} else if (resultInfo.getResCode() == 0) {

								PictureFolderStatus item = new PictureFolderStatus();
								// A folder target, or any target for action 16, becomes a folder
								// row whose name is the last path segment, e.g. "/a/b/c" gives
								// "c". isShortCutFolder makes a 404 on that folder an error rather
								// than an empty list, and hmReadOnly keeps the current flag for
								// the step back up.
								if (resultInfo.getScFileInfo().isFolder() || actionId == 16) {
									item.setFolderType(PictureFolderStatus.FolderType.FOLDER);
									String folderPath = resultInfo.getScFileInfo().getFullPath();
									int pos = folderPath.lastIndexOf("/");
									item.setName(folderPath.substring(pos + 1));
									item.setFolderId(resultInfo.getScFileInfo().getFullPath());
									item.setFullPath(folderPath);
									item.setReadOnlyUser(resultInfo.isReadOnlyUser());

									isShortCutFolder = true;
									hmReadOnly.clear();
									hmReadOnly.put(currentFolderId, isReadOnlyUser);
									viewFolderList(item);
								} else {

									// Otherwise the first returned file info becomes the row, and
									// that real file is downloaded with the same action.
									item.setFileValues(resultInfo.getFileInfoList().get(0),
											resultInfo.getScFileInfo().getFullPath());
									item.setReadOnlyUser(resultInfo.isReadOnlyUser());
									fileDownLoad.commFileDownLoad(item, actionId);
								}
							}
						}
					});
				}

			}
		}
	}

	/**
	 * Deletes the single item relative to the current folder and reloads only when the result is
	 * 0.
	 */
	private void deleteFiles(PictureFolderStatus selectItem, final int actionId) {

		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			FilesDeleteThread filesDelete = new FilesDeleteThread(this);
			List<PictureFolderStatus> filesList = new ArrayList<PictureFolderStatus>();
			filesList.add(selectItem);

			filesDelete.setCurrentFolderId(currentFolderId);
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

	private void fileRename(PictureFolderStatus selectItem) {

		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			// The folder id comes from the item's own path, which for search hits can differ from
			// currentFolderId.
			String folderId = getFolderIdByFullPath(selectItem.getFullPath());

			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.commFileRename(items, selectItem, folderId);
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
	 * The end listener is set before the request starts, and the list is reloaded whatever the
	 * result.
	 */
	private void changeFileInfo(PictureFolderStatus selectItem, final int contentId) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			List<PictureFolderStatus> filesList = new ArrayList<PictureFolderStatus>();
			filesList.add(selectItem);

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
	 * お気に入りの登録処理を行う。
	 */
	private void addFavorite(PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			List<PictureFolderStatus> filesList = new ArrayList<PictureFolderStatus>();
			filesList.add(selectItem);
			// Creates a favorite for the item. The listing is not reloaded afterwards.
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.commCreateFavorites(filesList);
		}
	}
	/**
	 * 指定頁ぺージリスト表示
	 */
	private void ListPaging() {
		// The dialog is dismissed by run_procServerReadFinished, which the paging thread posts.
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}

		(new ListPagingThread()).start();
	}

	/**
	 * Tapping a row opens a folder or shows a file, using action 19 when a lock dialog is needed
	 * and 5 otherwise. A long press shows details, except on the parent row. The menu button opens
	 * the item popup.
	 */
	private void initAdapter() {
		lAdapter = new ShareFolderAdapter(this, currentList, lv);

		// 共有フォルダのファイルリストの場合
		lAdapter.setShareFolder(isShareFolderFile());

		// 検索結果かどうかセット
		lAdapter.setDispFullPath(true);

		lAdapter.setClickListener(new ShareFolderAdapter.OnClickListener() {
			@Override
			public void onClickListener(int position) {
				PictureFolderStatus currentItem = currentList.get(position);
				// ゴミ箱フォルダの場合
				if (AppCommon.dispTrash() && currentItem.getParentFolderId().contains("/.Trash.")) {

				} else {
					if (currentItem.isFolder()) {

						viewFolderList(currentItem);
					} else {
						// ロック用ダイアログを表示

						if(DialogItemBean.isLockOpen(currentItem, sharePrefs.isAutoLock())) {
							displayFile(currentItem, null, 19);
						}
						else {
							displayFile(currentItem, null, 5);
						}
					}
				}
			}

			@Override
			public void onLongClickListener(int position) {

				PictureFolderStatus selectItem = lAdapter.getItem(position);
				if (!selectItem.isParentFolder()) {
					// ゴミ箱フォルダの場合
					if (AppCommon.dispTrash() && selectItem.getParentFolderId().contains("/.Trash.")) {
						// Entries in the trash first fetch their original path from the server
						// before details are shown.
						getFileObject(selectItem);
					} else {
						CommShowDialog dialog = new CommShowDialog(SearchResultView.this);
						dialog.displayFileDetail(selectItem);
					}
				}
			}

			@Override
			public void onMenuClickListener(View v, int position) {

				PictureFolderStatus selectItem  = lAdapter.getItem(position);
				menuClickPopUp(v, selectItem);
			}
		});

		setListAdapter(lAdapter);
		endThumbnail();
	}

	private void endThumbnail() {
		if (lAdapter != null) {
			// サムネイル処理を終了する。
			lAdapter.treminateThumbnailThread();
		}
	}

	/**
	 * The buttons are enabled from pageDao's 1-based current page. With three pages, page 1
	 * enables next and last only, and page 3 enables head and previous only. With no pageDao or a
	 * single page, all five are disabled.
	 */
	private void setButtonEnabled() {
		// 先頭ぺーじボタン
		Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		// 前ぺージボタン
		Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		// 次ぺージボタン
		Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		// 最後ぺージボタン
		Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		// 指定頁へボタン
		Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);

		// ページ数チェック
		if (pageDao == null || pageDao.getPageNum() == 1) {
			// ボタン制御
			btnHeadPage.setEnabled(false);
			btnPrePage.setEnabled(false);

			btnNextPage.setEnabled(false);
			btnLastPage.setEnabled(false);
			btnGotoPage.setEnabled(false);
		} else {

			btnGotoPage.setEnabled(true);
			if (pageDao.getCurrentPage() - 1 > 0) {
				btnHeadPage.setEnabled(true);
				btnPrePage.setEnabled(true);
			} else {
				btnHeadPage.setEnabled(false);
				btnPrePage.setEnabled(false);
			}
			if (pageDao.getCurrentPage() + 1 <= pageDao.getPageNum()) {
				btnNextPage.setEnabled(true);
				btnLastPage.setEnabled(true);
			} else {
				btnNextPage.setEnabled(false);
				btnLastPage.setEnabled(false);
			}
		}
	}
	/**
	 * Passes the long-pressed item from getFileObject to its worker thread and to
	 * run_getObject_procFinished.
	 */
	private PictureFolderStatus mSelectItem = null;
	private void getFileObject(final PictureFolderStatus selectItem) {
		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {
			mSelectItem = selectItem;
			if (m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(this);
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Folders are looked up with "path" and files with "resource". The original
					// path is copied only when exactly one entry comes back; otherwise details
					// show without it.
					CommResultInfo retInfo = netSubUser.getObject(mSelectItem.getFolderId(),
							mSelectItem.isFolder() ? "path" : "resource");

					if (retInfo.getResCode() == 0 && retInfo.getFileInfoList().size() == 1) {
						mSelectItem.setOriginalPath(retInfo.getFileInfoList().get(0).getOriginalPath());
					}

					m_notify_handler.post(run_getObject_procFinished);
				}
			}).start();
		}
	}

	/**
	 * Posted to the main thread so the dialog can be closed and the detail view shown.
	 */
	final Runnable run_getObject_procFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			CommShowDialog dialog = new CommShowDialog(SearchResultView.this);
			dialog.displayFileDetail(mSelectItem);
		}
	};

	/**
	 * Only the album's request codes 4 and 5 are handled. Temp files are deleted on a worker
	 * thread, and the list is reloaded for a lock-open view (5) or a 404 or 409 result. For
	 * example, code 4 with result 409 sets isReflesh to true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 4
				|| requestCode == 5){
			if (m_dlgProg == null) {
				m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_unload), true, false);
			}

			isReflesh = requestCode == 5 || resultCode == 404 || resultCode == 409  ? true : false;

			(new TempFileDelThread()).start();
		}
	}

	@Override
	public void onDestroy() {

		// Thumbnail loading is stopped before the activity is torn down.
		endThumbnail();
		super.onDestroy();
	}

	/**
	 * Paste is allowed only if FilesCopyThread.canPaste passes and the target is not the shared
	 * root, not read-only and not under the backup folder. A favorites folder also needs at least
	 * one shortcut in the copy list, so a list holding only "a.txt" cannot be pasted into
	 * "/FOLDER/.Favorite./x".
	 */
	private boolean canPasteFolder(String curFolderId) {

		// 試用版の条件を通過するか
		// コピーペイスト他、フォルダでなければ、可とする。
		if (!FilesCopyThread.canPaste(ConstUtils.FOLDER_LIST_ID, curFolderId, "0")) {
			return false;
		}
		// 「/SHAREFOLDER」の場合
		if (curFolderId.equals("/SHAREFOLDER")) {
			return false;
		}
		else {
			if (isReadOnlyUser || curFolderId.startsWith("/FOLDER/BackupFolder"))
				return false;

			if (curFolderId.startsWith("/FOLDER/.Favorite.")) {
				boolean hasShortCut = false;
				for(int i = 0; i < FilesCopyThread.getCopyList().size(); i++){
					// ショートカットのみお気に入りにペイストする。
					if(FileTypeAnalyzer.isShortCut(FilesCopyThread.getCopyList().get(i).getName())){
						hasShortCut = true;
						break;
					}
				}
				if(!hasShortCut)
					return false;
			}
		}

		return true;
	}
	/**
	 * Builds the action bar menu: sort, search, paste (only when canPasteFolder allows it) and
	 * close.
	 */
	private void displayOptionsMenu(View v) {

		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

		menuItems.add(getMenuItem(3));
		menuItems.add(getMenuItem(4));
		if (canPasteFolder(currentFolderId)) {
			menuItems.add(getMenuItem(10));
		}
		menuItems.add(getMenuItem(999));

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
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		switch (menuIndex) {
		case 3:
			menuItem.setItemName(getString(R.string.sort));
			// Sort is shown but disabled until a listing has at least one row.
			if(items == null || items.size() <= 0)
				menuItem.setEnabled(false);
			break;
		case 4:
			menuItem.setItemName(getString(R.string.search_label));
			break;
		case 10:
			menuItem.setItemName(getString(R.string.btn_paste));
			break;
		case 999:
			menuItem.setItemName(getString(R.string.btn_com_close));
			break;
		default:
			break;
		}
		return menuItem;
	}
	private void menuItemSelected(int menuIndex) {
		switch (menuIndex)
		{
		// ソート
		case 3:
			// Sub ids 300 to 307 are added in order, so a saved sort id minus 300 is that entry's
			// index.
			final List<DialogItemBean> sotrMenus = new ArrayList<DialogItemBean>();

			sotrMenus.add(getSubItem(300, R.string.sort_by_file_name1));
			sotrMenus.add(getSubItem(301, R.string.sort_by_file_name2));
			if (hasFileFlg) {
				sotrMenus.add(getSubItem(302, R.string.sort_by_file_size1));
				sotrMenus.add(getSubItem(303, R.string.sort_by_file_size2));
				sotrMenus.add(getSubItem(304, R.string.sort_by_update_date1));
				sotrMenus.add(getSubItem(305, R.string.sort_by_update_date2));
				// 共有フォルダのファイルリストの場合
				if (isShareFolderFile()) {
					sotrMenus.add(getSubItem(306, R.string.sort_by_create_user1));
					sotrMenus.add(getSubItem(307, R.string.sort_by_create_user2));
				}
			}
			String[] menuItems = new String[sotrMenus.size()];

			for (int i = 0; i < sotrMenus.size(); i++) {
				menuItems[i] = sotrMenus.get(i).getItemName();
			}
			// A saved id outside the shorter list falls back to the first entry. For example,
			// saved id 306 with only two name entries gives 6, which is replaced by 0.
			int checkedId = sharePrefs.getSortId() - 300;
			if (checkedId > menuItems.length - 1){
				checkedId = 0;
			}

			AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
			dlgBld.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
			dlgBld.setTitle(R.string.sort);
			dlgBld.setSingleChoiceItems(
					menuItems,
					checkedId,
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							itemSort(sotrMenus.get(which).getIndex());
							dialog.dismiss();
						}
					}
			);

			AlertDialog sortDialog = dlgBld.create();
			sortDialog.show();
			break;
		case 4:
			doSearch(4);
			break;
			// 貼り付け
			case 10:
				doPasteAction();
				break;
			case 999:

				// Close ends this activity through ActivityManager.
				ActivityManager.finishActivty(getClass().getSimpleName(), this);
				break;
			default:
				break;
		}
	}
	private DialogItemBean getSubItem(int subIndex, int resId) {
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(subIndex);
		subItem.setItemName(getString(resId));
		return subItem;
	}

	/**
	 * 貼り付けの処理実行
	 */
	private void doPasteAction() {
	// サーバーにコピー開始
		if (FilesCopyThread.getCopyList().size() == 0) {
			return;
		}

		if (!CommShowDialog.isNetworkConnected(this)) {
			CommShowDialog.netWorkDialog(this);
		} else {

			if(FilesCopyThread.isFolderCut()) {

				pasteFiles(null, false, 8);
			}
			else {

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
				dlgBuilder.setTitle(R.string.btn_paste);
				// 共有フォルダの場合
				if (isShareFolderFile()) {
					// 全ての処理を実行
					View pasteView = LayoutInflater.from(this).inflate(R.layout.paste_dialog, null);
					dlgBuilder.setView(pasteView);
					final AlertDialog pasteDialog = dlgBuilder.create();
					pasteDialog.show();

					TextView txtPasetMsg = (TextView) pasteView.findViewById(R.id.txtPasetMsg);
					txtPasetMsg.setText(getString(R.string.pastes_message) + "\n");
					Button btnHasEdit = (Button) pasteView.findViewById(R.id.btnHasEdit);
					btnHasEdit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pasteFiles(null, true, 8);
							pasteDialog.dismiss();
						}
					});

					Button btnNoEdit = (Button) pasteView.findViewById(R.id.btnNoEdit);
					btnNoEdit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pasteFiles(null, false, 8);
							pasteDialog.dismiss();
						}
					});

					Button btnCancel = (Button) pasteView.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pasteDialog.dismiss();
						}
					});

				} else {
					// 全ての処理を実行
					dlgBuilder.setMessage(R.string.pastes_message);
					dlgBuilder.setPositiveButton(ResouceValue.btnComOK(),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton)
						{
							pasteFiles(null, false, 8);
						}
					});

					dlgBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
					AlertDialog joinpost = dlgBuilder.create();
					joinpost.show();
				}
			}
		}
	}

	/**
	 * The items parameter hides the field. Action 24 copies the given list with the current folder
	 * as source. Every other action pastes the copy list into currentFolderId and passes the
	 * field's listing. The list is reloaded after any result.
	 */
	private void pasteFiles(List<PictureFolderStatus> items, boolean HasEdit, int actionId) {
		FilesCopyThread filesCopy = new FilesCopyThread(this);
		filesCopy.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {
			@Override
			public void onThreadEndListener(int result) {
				fillList(false, false);
			}
			@Override
			public void onThreadEndListener(int resultCode, List<CommFolderStatusHDP> busyoList) {
			}
		});

		if(actionId == 24){
			FilesCopyThread.setSrcFolderId(currentFolderId);
			filesCopy.commFilesCopy(items, actionId);
		}
		else
			filesCopy.commFilesCopy(currentFolderId, HasEdit, this.items);
	}

	/**
	 * ファイル検索
	 */
	private void doSearch(int menuid) {

		switch (menuid)
		{
		case 4:
			// 共有フォルダのファイルリストの場合
			if (isShareFolderFile()) {
				final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
				subMenus.add(getSubItem(401, R.string.search_by_file_name));
				subMenus.add(getSubItem(402, R.string.search_by_auth_name));

				DialogAdapter dlgAdapter = new DialogAdapter(this, subMenus);
				AlertDialog.Builder subMenu = new AlertDialog.Builder(this);
				subMenu.setIcon(android.R.drawable.ic_menu_search);
				subMenu.setTitle(R.string.search_label);
				subMenu.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSearch(subMenus.get(which).getIndex());
					}
				});
				subMenu.create().show();
				return;
			} else {
				searchType = "filename";
			}
			break;
		case 401:
			searchType = "filename";
			break;
		case 402:
			searchType = "authname";
			break;
		default:
			return;
		}

		onSearchRequested();
	}

	/**
	 * Synchronized test-and-set, so only one read thread holds the server at a time. The others
	 * poll.
	 */
	private synchronized boolean claimServerThread() {
		if (!isServerThreadEnd) {
			return false;
		}
		isServerThreadEnd = false;
		return true;
	}

	/**
	 * Checks for the slot once a second until it is free or the dialog is canceled, then does one
	 * read and leaves the loop. The final empty batch makes resultHandler add the parent row,
	 * sort, page and refresh even when nothing was found.
	 */
	private class FileListReadThread extends Thread {
		@Override
		public void run() {

			isListCanceled = false;

			while (!isListCanceled) {
				if (!claimServerThread()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					CommCoreSubUser.isCancelFlg = false;

					// The old listing is kept for the rollback done by cancel or error.
					oldItems = new ArrayList<PictureFolderStatus>();
					oldItems = items;
					items = new ArrayList<PictureFolderStatus>();

					CommResultInfo resultInfo = null;
					// 検索結果フォルダを表示場合
					if (currentFolderId.equals(searchPath)) {

						resultInfo = netSubUser.searchFolder(currentFolderId,
								String.format("?%s=%s", searchType, searchKey), 2, resultHandler);
						// For a search, 404 and 410 count as an empty result rather than an error.
						if (resultInfo.getResCode() != 0
								&& resultInfo.getResCode() != 404
								&& resultInfo.getResCode() != 410) {
							result = resultInfo.getResCode();
							m_notify_handler.post(run_procServerReadError);
							// The slot stays claimed here. run_procServerReadError frees it on the
							// main thread.
							return;
						}

					} else {

						resultInfo = netSubUser.getFolderInCSV(currentFolderId, 2, resultHandler);
						// An empty folder (404) is an error only when it was opened through a
						// shortcut.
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
					}

					Message msg = resultHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putParcelableArrayList("FILE_LIST",new ArrayList<CommFolderStatusHDP>());
					msg.setData(data);
					resultHandler.sendMessage(msg);

					isShortCutFolder = false;
					m_notify_handler.post(run_procServerReadFinished);
					break;
				}
			}

		}
	}

	/**
	 * Runs on the main thread for each FILE_LIST batch. Every batch is appended to items, the
	 * whole list is re-sorted, and a new pageDao with 50 rows per page is built before the current
	 * page is shown.
	 */
	@SuppressLint("HandlerLeak")
	final Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg != null && msg.getData() != null) {

				// 検索結果フォルダを表示場合
				if (currentFolderId.equals(searchPath)) {

				} else {
					// Folder listings get exactly one parent row, added while the list is still
					// empty. Search results get none.
					if(items.size() == 0){
						PictureFolderStatus item = new PictureFolderStatus();
						item.setName(PARENT_FOLDER);
						item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
						items.add(item);
					}
				}

				ArrayList<CommFolderStatusHDP> listCommFolder = msg.getData().getParcelableArrayList("FILE_LIST");
				for (CommFolderStatusHDP netItem : listCommFolder) {

					// For example, in a /FOLDER view the path "/docs/a.txt" gives parent
					// "/FOLDER/docs", and a folder "/docs/sub" named "sub" gets id
					// "/FOLDER/docs/sub".
					String parentFolderId = getFolderIdByFullPath(netItem.getFullPath());
					String folderId = parentFolderId;
					if (netItem.isFolder()) {

						// The check on a trailing slash avoids a doubled slash.
						folderId = folderId.endsWith("/") ? folderId + netItem.getName() : folderId + "/" + netItem.getName();
					}

					// Memo and chat folders and everything below them are never listed.
					if (folderId.startsWith("/FOLDER/.MEMO.")
							|| folderId.contains("/.CHAT."))
					{
						continue;
					}

					// ゴミ箱表示時はゴミ箱内の項目を除外する
					if (!AppCommon.dispTrash() || !parentFolderId.contains("/.Trash.") || parentFolderId.endsWith("/.Trash.")) {

						if (netItem.isFolder()) { // SCObject

							final PictureFolderStatus item = new PictureFolderStatus();
							item.setFolderValues(netItem, parentFolderId);
							item.setReadOnlyUser(isReadOnlyUser);

							// Rows under a folder in mReadOnlyBusyoList are read-only, whatever
							// the general flag says. The first prefix match decides.
							for(int i = 0; i < mReadOnlyBusyoList.size(); i++){
								if(item.getFolderId().startsWith(mReadOnlyBusyoList.get(i).getFolderId())){
									item.setReadOnlyUser(true);
									break;
								}
							}
							items.add(item);
						} else {
							// The .SyncCtrl file in the backup folder is hidden.
							if(isBackFolderFile(netItem.getFullPath()) && ".SyncCtrl".equals(netItem.getName()))
								continue;

							// ファイル名
							final PictureFolderStatus item = new PictureFolderStatus();
							item.setFileValues(netItem, parentFolderId);
							item.setReadOnlyUser(isReadOnlyUser);
							for(int i = 0; i < mReadOnlyBusyoList.size(); i++){
								if(item.getParentFolderId().startsWith(mReadOnlyBusyoList.get(i).getFolderId())){
									item.setReadOnlyUser(true);
									break;
								}
							}
							items.add(item);

							// Having at least one file enables the size, date and author sort
							// entries.
							hasFileFlg = true;
						}
					}
				}

				Collections.sort(items, new ListComparator.FileList(PARENT_FOLDER, sharePrefs.getSortId()));
				pageDao = new PageDaoImpl(items, 50);

				synchronized (mSyncLock) {
					currentList = new ArrayList<PictureFolderStatus>();
					currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
					settingListAdapter(false);
				}
			}
		}
	};

	/**
	 * Shared by the read, paging and sort threads. When the listing is empty, currentList is
	 * cleared and the no-data text is shown. The title shows the hit count from items, so it
	 * covers all pages, not just the one on screen.
	 */
	final Runnable run_procServerReadFinished = new Runnable() {
		public void run() {

			if (items.size() == 0) {
				currentList = new ArrayList<PictureFolderStatus>();
				txtSeachRetNoData.setVisibility(View.VISIBLE);
			}
			TextView txtDirName = (TextView) findViewById(R.id.txtDirName);
			txtDirName.setText(ResouceValue.getFolderFullPath(getApplicationContext(), currentFolderId, ConstUtils.FOLDER_LIST_ID));

			settingListAdapter(true);
			if (currentFolderId.equals(searchPath)) {
				actionBar.setTitle(getString(R.string.search_count, items.size()));
			}
			else {
				actionBar.setTitle(getString(R.string.search_folder_title));
			}

			setButtonEnabled();
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// Frees the slot last, once the screen is up to date.
			isServerThreadEnd = true;
		}
	};

	final Runnable run_procServerReadError = new Runnable() {
		public void run() {

			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			isShortCutFolder = false;

			isServerThreadEnd = true;

			// On a failed folder load the previous items come back. After a parent step the id is
			// pushed again; after entering a folder the pushed id is popped back into
			// currentFolderId. A cancel (8) has been rolled back by the cancel listener.
			if(result != 8 && !currentFolderId.equals(searchPath)){
				items = oldItems;
				if (m_FolderName.equals(PARENT_FOLDER)) {
					folderLayer.push(currentFolderId);
				} else {
					if (!folderLayer.isEmpty()) {
						currentFolderId = folderLayer.pop();
					}
				}
			}

			// 8 is a cancel and is only reset. 404 shows a folder-not-found toast, 410 a
			// shared-folder-gone toast, and any other code a generic error toast.
			if (result == 8) {
				result = 0;
				if (currentFolderId.equals(searchPath))
					setButtonEnabled();
			} else {
				// 対象フォルダはサーバにもう存在しない
				if (result == 404) {
					// 対象フォルダはもう存在しないエラーダイアログを表示
					Toast.makeText(SearchResultView.this,
							R.string.folder_not_found, Toast.LENGTH_LONG)
							.show();
				} else {
							// ＬＩＳＴの取得失敗ダイアログを表示
					// 共有フォルダが削除された場合
					if(result == 410){
						Toast.makeText(SearchResultView.this,
								ResouceValue.sharefolderGone(), Toast.LENGTH_LONG)
								.show();
					}
					else{
						CommShowDialog dialog = new CommShowDialog(getApplicationContext());
						dialog.comErrorToast(result);
					}
				}

				result = 0;
			}
		}
	};

	/**
	 * Clears the app's temp path off the main thread, then posts run_procDelFileFinished.
	 */
	private class TempFileDelThread extends Thread {

		@Override
		public void run() {

			Utility.deleteDirOrFiles(bean.getPathTemp());

			m_notify_handler.post(run_procDelFileFinished);
		}
	}

	/**
	 * Takes pageDao's current page after a paging button moved it, then reuses the finished
	 * runnable to refresh the screen and buttons.
	 */
	private class ListPagingThread extends Thread {
		@Override
		public void run() {

			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
			m_notify_handler.post(run_procServerReadFinished);
		}
	}

	final Runnable run_procDelFileFinished = new Runnable() {
		public void run() {

			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// Reloads the list when onActivityResult asked for it.
			if (isReflesh) {

				fillList(false, false);
			}
		}
	};

	private boolean isReflesh = false;

	/**
	 * Re-sorts the whole listing with the saved sort id, then takes the current page from pageDao.
	 */
	private class ItemSortThread extends Thread {

		@Override
		public void run() {

			Collections.sort(items, new ListComparator.FileList(PARENT_FOLDER, sharePrefs.getSortId()));
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>)pageDao.getCurrentList();
			m_notify_handler.post(run_procServerReadFinished);
		}
	}

	private void itemSort(int sortId) {
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		// Saved first, because the sort thread reads the id back from preferences.
		sharePrefs.saveSortId(sortId);
		(new ItemSortThread()).start();
	}

	/**
	 * The first call only attaches the adapter. Later calls update the shared-root flag and the
	 * data, showing full paths only on the search result level.
	 */
	private void settingListAdapter(boolean isProcessEnd) {

		if(lv.getAdapter() == null){
			setListAdapter(lAdapter);
		} else {

			lAdapter.setShareFolder(isShareFolderFile());	// 共有フォルダ

			// 検索結果かどうかセット
			lAdapter.setDispFullPath(currentFolderId.equals(searchPath));

			lAdapter.changeData(currentList, isProcessEnd);
			lAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True when the entry's parent folder id falls under the backup folder.
	 */
	private boolean isBackFolderFile(String fullPath) {

		return getFolderIdByFullPath(fullPath).startsWith("/FOLDER/BackupFolder");
	}
	/**
	 * The root being viewed decides the prefix in getFolderIdByFullPath and which menus show
	 * author options.
	 */
	private boolean isShareFolderFile() {

		return currentFolderId.startsWith("/SHAREFOLDER");
	}

	/**
	 * Drops the last path segment and adds the current root's prefix. "/docs/a.txt" in a shared
	 * view gives "/SHAREFOLDER/docs". A path without a slash is kept whole, so "a.txt" gives
	 * "/FOLDER/a.txt".
	 */
	private String getFolderIdByFullPath(String fullPath) {
		int pos = fullPath.lastIndexOf("/");
		if (pos != -1)
			fullPath = fullPath.substring(0, pos);
		String folderId;
		if(isShareFolderFile())
			folderId = "/SHAREFOLDER" + fullPath;
		else
			folderId = "/FOLDER" + fullPath;

		return folderId;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes this activity through ActivityManager, sends message 1 to the back-key
		// handler when one is set, and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
			if (CommHandler.getBackKeyHandler() != null) {
				CommHandler.getBackKeyHandler().sendEmptyMessage(1);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
