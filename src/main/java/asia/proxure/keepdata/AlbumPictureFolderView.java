/*
 * Shows the folders and files of one area (album, audio recorder or memo, picked by the MODE_TYPE
 * extra) as a paged list, and runs open, rename, delete, copy/paste, favourite and camera capture
 * on its items. fillList shows a cancelable progress dialog and starts ServerReadThread, which
 * waits for isServerThreadEnd, builds items and pages them through PageDaoImpl. It then posts
 * run_procServerReadFinished, or run_procServerReadError on failure, to the UI thread.
 * currentFolderId names the shown folder ("" is home, "/FOLDER/-2" the pending-upload list), and
 * folderLayer stacks earlier IDs for going back. Camera and viewer results return through
 * onActivityResult to worker threads whose completion Runnables dismiss the shared progress
 * dialog.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.UploadThread;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;

/**
 * <■Activityの動作概要>
 * アルバムのページ表示、ファイルの追加、削除、ファイルストリーム取得
 *
 */
public class AlbumPictureFolderView extends BaseListActivity {
	/**
	 * Created in onCreate only when a user ID exists; doButtonAction takes the add-folder button
	 * from it, so it must be set before that call.
	 */
	private MyActionBar actionBar;
	/**
	 * Application object; its temp path is emptied after the viewer returns and in onDestroy, and
	 * it is handed to FilesDownLoadThread.
	 */
	private AppBean bean;
	//ボタン
	private ImageButton iBtnAddFolder,btnCameraImage,btnCameraVideo,btnAudio,btnMemoCreate;
	private ListView listView;
	/**
	 * In picker mode (1) the start folder comes from the CURRENT_FOLDERID extra, server folders
	 * get no parent row, and Back/Top finishes the activity instead of returning home.
	 */
	private int openMode = 0; //0:push 1:picker
	/**
	 * Chooses the area: AUDIO_LIST_ID and MEMO_LIST_ID get their own root folder, title, buttons
	 * and feature-limit preference; any other value is handled as the album.
	 */
	private int fromListId = ConstUtils.ALBUM_LIST_ID;
	/**
	 * Label loaded from resources in onCreate; it names each parent-folder row and is passed to
	 * ListComparator.FileList with the saved sort ID.
	 */
	private String PARENT_FOLDER = "";
	private final String BASE_FOLDER_ID = "";
	/**
	 * "" means the home list built locally, "/FOLDER/-2" the pending-upload list read from the
	 * database, and any other value a server folder ID.
	 */
	private String currentFolderId = BASE_FOLDER_ID;
	private CommPreferences sharePrefs = null;
	/**
	 * Reset by fillList and set when a file row (not a folder) is added; the sort dialog offers
	 * size and date orders only when it is true.
	 */
	private boolean hasFileFlg = false;
	/**
	 * Full list of the shown folder; oldItems keeps the previous one so cancel and error can put
	 * it back, and currentList holds only the page the adapter shows.
	 */
	private List<PictureFolderStatus> items = null;
	private List<PictureFolderStatus> oldItems = null;
	private List<PictureFolderStatus> currentList = null;
	private ShareFolderAdapter lAdapter = null;
	/**
	 * Pages items in groups of 50; isNewPageDao decides whether ServerReadThread builds a new
	 * PageDaoImpl or calls initList on the existing one.
	 */
	private PageDaoImpl pageDao = null;
	private boolean isNewPageDao = false;
	/**
	 * Error code passed from ServerReadThread to run_procServerReadError: 8 is handled as a
	 * cancel, 404 and 410 get their own toasts, and any other value goes to comErrorToast.
	 */
	private int result = 0;
	/**
	 * Single progress dialog shared by every load, save and cleanup path; each path creates one
	 * only when this is null, and each completion handler dismisses it and clears the field.
	 */
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created with the activity on the UI thread, so Runnables posted to it from worker threads
	 * run on the UI thread.
	 */
	final Handler m_notify_handler = new Handler();
	private CommCoreSubUser netSubUser;
	//フォルダ階層スタック
	private Stack<String> folderLayer = new Stack<String>();
	//リスト取得Thread利用の排他制御フラグ
	private volatile boolean isServerThreadEnd = true;
	/**
	 * Set by the dialog's cancel listener; ServerReadThread checks it only at the top of each wait
	 * pass, so a read that has already begun is not stopped by it.
	 */
	private boolean isListCanceled = false;
	/**
	 * Records whether the last navigation went to the parent row, which decides how error and
	 * cancel undo the stack: after a parent move the ID is pushed back, otherwise the previous ID
	 * is popped back into currentFolderId.
	 */
	private boolean mIsParentFolder = false;
	/**
	 * Set when a folder is reached through a shortcut download, so a 404 from the server becomes
	 * an error; cleared after a successful read or on error.
	 */
	private boolean isShortCutFolder = false;
	//リスト取得完了後にコールバックされるRunnableオブジェクト
	final Runnable run_procServerReadFinished = new Runnable() {
		// Runs on the UI thread after a full read, a page move or a sort, and releases
		// isServerThreadEnd at its end so a waiting ServerReadThread can proceed.
		public void run()
		{
			//サムネイル取得スレッドを終了する
			endThumbnail();
			//アダプタ生成
			lAdapter = new ShareFolderAdapter(AlbumPictureFolderView.this, currentList, listView);
			lAdapter.setClickListener(new ShareFolderAdapter.OnClickListener() {
				//Itemがクリックされた時に呼び出されます
				@Override
				public void onClickListener(int position)
				{
					PictureFolderStatus currentItem = lAdapter.getItem(position);
					// Local rows are pending uploads; a click deletes one with action 7 only while
					// UploadThread.IS_UPLOAD_STOP is true, and does nothing otherwise.
					if (currentItem.isLocal()) {
						// 送信待ちファイルの時
						if (UploadThread.IS_UPLOAD_STOP) {
							deleteFile(currentItem, 7);
						}
					} else if (currentItem.isFolder()) {
						// フォルダ項目クリック時：フォルダ内リスト表示を行う
						viewFolderList(currentItem);
					} else {
						//ファイル項目クリック時：表示、DL、共有を行う
						displayFile(currentItem, null, 5);
					}
				}
				//Itemが長押しされた時に呼び出されます
				@Override
				public void onLongClickListener(int position)
				{
					PictureFolderStatus currentItem = lAdapter.getItem(position);
					// The parent row has no file details, so long press is ignored on it.
					if(!currentItem.isParentFolder()){
						// アイテムのファイル詳細ダイアログの表示
						CommShowDialog commDialog = new CommShowDialog(AlbumPictureFolderView.this);
						commDialog.displayFileDetail(currentItem);
					}
				}
				//追加のメニューがクリックされた場合
				@Override
				public void onMenuClickListener(View v, int position) {
					menuClickPopUp(v,lAdapter.getItem(position));
				}
			});
			setListAdapter(lAdapter);
			//パス名
			TextView txtDirName = (TextView)findViewById(R.id.txtDirName);
			// The pending-upload folder has no server path, so a fixed label is shown in its
			// place.
			if("/FOLDER/-2".equals(currentFolderId)){
				txtDirName.setText(ResouceValue.rootUnsent(getApplicationContext()));
			}else{
				txtDirName.setText(ResouceValue.getFolderFullPath(
						getApplicationContext(),currentFolderId,fromListId));
			}

			setButtonsEnabled();
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Cleared only after the UI is updated, so the next queued read cannot swap items
			// while this page is being shown.
			isServerThreadEnd = true;
		}
	};

	//リスト取得エラー時にコールバックされるRunnableオブジェクト
	final Runnable run_procServerReadError = new Runnable() {
		// Posted by ServerReadThread on a failed read; restores the previous list, releases the
		// read flag and reports the error code.
		public void run()
		{
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			isShortCutFolder = false;
			isServerThreadEnd = true;
			// The failed read already replaced items with a new list, so the previous list is put
			// back here.
			items = oldItems;
			//フォルダスタック制御
			if (result == 8 && openMode == 0) {
				// キャンセル(8)はキャンセル時に戻し済み
			} else if (mIsParentFolder) {
				// Undoes the navigation: a parent move had popped the stack, so the ID goes back
				// on; a child move had pushed, so the saved ID is popped back into
				// currentFolderId.
				folderLayer.push(currentFolderId);
			} else {
				if (!folderLayer.isEmpty()) {
					currentFolderId = folderLayer.pop();
				}
			}
			//エラーコード確認
			if(result == 8){
				// A cancel (8) shows no message; result is cleared again below so the next read
				// starts from 0.
				result = 0;
			}else if(result == 404){
				//フォルダー情報取得失敗
				Toast.makeText(AlbumPictureFolderView.this,
						R.string.folder_not_found, Toast.LENGTH_LONG).show();
			} else if (result == 410) {
				//共有フォルダが無効
				Toast.makeText(AlbumPictureFolderView.this,
						ResouceValue.sharefolderGone(), Toast.LENGTH_LONG)
						.show();
			} else{
				//サーバー通信処理例外
				CommShowDialog commDialog = new CommShowDialog(getApplicationContext());
				commDialog.comErrorToast(result);
			}
			result = 0;
		}
	};
	//ページング、ソート用Thread
	private class ListPagingThread extends Thread {
		/**
		 * Re-reads the current page after pageDao was moved by a paging button and reuses the
		 * finished callback to show it.
		 */
		public void run() {
			// The empty list made here is replaced at once by the page pageDao returns.
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
			m_notify_handler.post(run_procServerReadFinished);
		}
	}
	//ファイルソートThread
	private class ItemSortThread extends Thread {
		/**
		 * Sorts items in place by the sort ID that itemSort saved first, then reads the current
		 * page from pageDao and shows it.
		 */
		public void run() {
			Collections.sort(items, new ListComparator.FileList(PARENT_FOLDER,
					sharePrefs.getSortId()));
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
			m_notify_handler.post(run_procServerReadFinished);
		}
	}
	//サーバーからリストデータを取得するスレッド
	private class ServerReadThread extends Thread {
		/**
		 * Loads the shown folder on a worker thread; only one read may run at a time, and
		 * isServerThreadEnd is the lock between them.
		 */
		public void run() {
			isListCanceled = false;
			// キャンセルされるまで、排他待ちを行う
			for (;;) {
				// Cancel is checked before each claim attempt, so a read still waiting for the
				// lock ends quietly once the dialog is cancelled.
				if (isListCanceled) {
					break;
				}
				// 排他処理
				boolean isWait;
				// Test and set happen under one monitor so two reads cannot both claim the lock.
				// Example: a second read started during a first finds the flag false, sleeps 1000
				// ms and retries until the finished callback sets it back to true.
				synchronized (AlbumPictureFolderView.this) {
					isWait = !isServerThreadEnd;
					if (!isWait) {
						//一度falseにして、スレッドが終了したらtrueに戻す
						isServerThreadEnd = false;
					}
				}
				if (isWait) {
					//1000 ミリ秒、スレッドを一時停止します
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// Clears the network cancel flag that a previous dialog cancel may have left set.
				CommCoreSubUser.isCancelFlg = false;
				// The previous list is kept so run_procServerReadError or a cancel can restore it;
				// the new ArrayList made here is replaced at once.
				oldItems = new ArrayList<PictureFolderStatus>();
				oldItems = items;
				items = new ArrayList<PictureFolderStatus>();
				// Pending-upload folder: a parent row followed by one local row per upload-table
				// record, with name, size, path, row ID and date read from the local file.
				if ("/FOLDER/-2".equals(currentFolderId)) {
					//送信待ちフォルダ
					PictureFolderStatus item = new PictureFolderStatus();
					item.setName(PARENT_FOLDER);
					item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
					items.add(item);
					//送信待ちファイル
					DataBaseConfig dbConfig = new DataBaseConfig(AlbumPictureFolderView.this);
					List<DTBean.UploadTb> uploadDatas = dbConfig.getUploadList();
					for (int i = 0; i < uploadDatas.size(); i++) {
						item = new PictureFolderStatus();
						// If reading the local file fails, the row keeps whatever was already set
						// but is still added as a local row of this folder.
						try {
							File file = new File(uploadDatas.get(i).getLocalpath());
							item.setName(file.getName());
							item.setFileSize4Req(file.length());
							item.setFullPath(uploadDatas.get(i).getLocalpath());
							item.setRowId(uploadDatas.get(i).getRowid());
							item.setUpdateDate(Utility.getGMTDate(file.lastModified()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.setFolderId("/FOLDER/-2");
						item.setLocal(true);
						items.add(item);
						hasFileFlg = true;
					}
				} else if (!currentFolderId.equals("")) {
					// カレントフォルダからフォルダ情報を取得
					CommResultInfo resultInfo = null;
					// Server folder: its listing comes from getFolderXML for currentFolderId.
					resultInfo = netSubUser.getFolderXML(currentFolderId, 2);

					// A 404 is an error only for a shortcut-opened folder; otherwise it falls
					// through and the folder is listed from the result's file list. Any other
					// non-zero code ends the read, and the error callback releases the lock.
					if (resultInfo
							.getResCode() == 404) {
						// URLスキームでフォルダを開く場合は対象フォルダが存在しないとき
						if (isShortCutFolder) {
							// エラー処理へ
							result = 404;
							m_notify_handler.post(run_procServerReadError);
							return;
						}
					} else if (resultInfo
							.getResCode() != 0) {
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procServerReadError);
						return;
					}
					isShortCutFolder = false;
					// Only push mode gets a parent row, so picker mode cannot climb above its
					// start folder from the list.
					if (openMode == 0) {
						PictureFolderStatus item = new PictureFolderStatus();
						// 親フォルダ用
						item.setName(PARENT_FOLDER);
						item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
						items.add(item);
					}
					List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
					// Folders and files are filled by different setters; only files set
					// hasFileFlg.
					for (CommFolderStatusHDP netItem : netList) {
						PictureFolderStatus item = new PictureFolderStatus();
						if (netItem.isFolder()) {
							item.setFolderValues(netItem, currentFolderId);
							items.add(item);
						} else {
							item.setFileValues(netItem, currentFolderId);
							items.add(item);
							hasFileFlg = true;
						}
					}
					// Sorted with the saved sort ID so each reload keeps the order chosen in the
					// sort dialog.
					Collections.sort(items, new ListComparator.FileList(PARENT_FOLDER, sharePrefs.getSortId()));
				} else {
					//ルートフォルダ
					PictureFolderStatus item = new PictureFolderStatus();
					// Home: three fixed rows, "/FOLDER/-1", this area's root and the
					// pending-upload folder, with no server call and no parent row.
					items.add(item.setRootFolder(getApplicationContext(), "/FOLDER/-1"));
					String rootFolderId;
					// The area root is "/FOLDER/Recorder" for audio, "/FOLDER/Memo" for memo and
					// "/FOLDER/Photos" for any other area.
					if(fromListId == ConstUtils.AUDIO_LIST_ID){
						rootFolderId = "/FOLDER/Recorder";
					}else if(fromListId == ConstUtils.MEMO_LIST_ID){
						rootFolderId = "/FOLDER/Memo";
					}else{
						rootFolderId = "/FOLDER/Photos";
					}
					//バックアップルート
					items.add(item.setRootFolder(getApplicationContext(), rootFolderId));
					//送信待ち
					items.add(item.setRootFolder(getApplicationContext(), "/FOLDER/-2"));
				}

				// The first load and folder changes build a new 50-item pager; refreshes reuse the
				// pager through initList.
				if (isNewPageDao) {
					pageDao = new PageDaoImpl(items, 50);
				} else {
					pageDao.initList(items);
				}
				currentList = new ArrayList<PictureFolderStatus>();
				currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
				// Hands the page to the UI thread; the loop then exits because the lock is now
				// held until the finished callback frees it.
				m_notify_handler.post(run_procServerReadFinished);
				break;
			}
		}
	}

	/**
	 * 共有ファイル	一覧表示処理。
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the list screen and starts the first load; requestFeature has to come before
		// setContentView, as Android requires.
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefolderlist);
		//画面状態の復元とパラメータ取得
		Bundle extras = getIntent().getExtras();
		// Without extras the screen opens in push mode for the album at home.
		if (extras != null) {
			openMode = extras.getInt("OPEN_MODE");
			fromListId = extras.getInt("MODE_TYPE");
			// Only picker mode takes a start folder from the caller; push mode starts at home.
			if (openMode == 1) {
				currentFolderId = extras.getString("CURRENT_FOLDERID");
			}
		}
		String userId = AppCommon.getUserId();
		// Everything below, including the list load and button wiring, runs only for a non-empty
		// user ID; otherwise only the bare layout is shown.
		if (!"".equals(userId)) {
			//アクションバー
			actionBar = new MyActionBar(w);
			// The header background depends on the area only for the ENET provider code.
			FrameLayout flHeadBar = (FrameLayout) findViewById(R.id.flHeadBar);
			if(fromListId == ConstUtils.AUDIO_LIST_ID){
				actionBar.dispActionBar(R.string.audiorecorderfolder_title, true);
				if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
					flHeadBar.setBackgroundResource(R.drawable.header_voicememo);
				}
			}else if(fromListId == ConstUtils.MEMO_LIST_ID){
				actionBar.dispActionBar(R.string.memolist_title, true);
				if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
					flHeadBar.setBackgroundResource(R.drawable.header_memo);
				}
			}else{
				actionBar.dispActionBar(R.string.albumfolder_title, true);
				if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
					flHeadBar.setBackgroundResource(R.drawable.header_album);
				}
			}
			actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
				@Override
				public void OnClick(View v) {
					displayOptionsMenu(v);
				}
			});
			bean = (AppBean) this.getApplication();
			sharePrefs = new CommPreferences(getApplicationContext());
			// Registers the feature-limit handler; onDestroy unregisters it.
			CommHandler.setFunctionHandler(mFunctionHandler);
			// Must be set before fillList, because ServerReadThread names the parent rows with it.
			PARENT_FOLDER = getString(R.string.parent_folder);
			//パス名
			if(fromListId == ConstUtils.ALBUM_LIST_ID){
				// Only the album area pads the path strip.
				HorizontalScrollView scrollPath = (HorizontalScrollView)findViewById(R.id.ScrollPath);
				Resources res = this.getResources();
				scrollPath.setPadding(res.getDimensionPixelSize(R.dimen.album_path_padding_left),
						res.getDimensionPixelSize(R.dimen.album_path_padding_top),
						res.getDimensionPixelSize(R.dimen.album_path_padding_right),
						res.getDimensionPixelSize(R.dimen.album_path_padding_bottom));
			}
			//リスト設定
			listView = getListView();
			// Rows keep their own focusable children, which the adapter's per-row menu button
			// depends on.
			listView.setItemsCanFocus(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			//ボタンアクション
			doButtonAction();
			// Created before fillList because ServerReadThread uses it for server folders.
			netSubUser = new CommCoreSubUser(this);
			//リスト取得
			fillList(true, false);
			// Upload progress and completion arrive through mUpProHandler.
			UploadThread.setProgressHandler(mUpProHandler);
		}
	}

	/**
	 * 画面上の各種ボタンに対してのアクションを設定する。
	 */
	private void doButtonAction()
	{
		// Wires the action-bar and on-screen buttons; it reads actionBar and sharePrefs, so
		// onCreate calls it after both are set.
		LinearLayout llAction = (LinearLayout) findViewById(R.id.llAction);
		llAction.setVisibility(View.VISIBLE);

		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setVisibility(View.GONE);
		//フォルダ追加ボタン
		iBtnAddFolder = actionBar.getImageButton1();
		// The add-folder button's visibility is set later by setButtonsEnabled for each folder.
		iBtnAddFolder.setImageResource(R.drawable.ic_btn_new_folder);
		iBtnAddFolder.setOnClickListener(new Button.OnClickListener() {
			//ボタンがクリックされた時に呼び出されます
			@Override
			public void onClick(View v) {
				addFolder();
			}
		});
		//コンテンツ再読み込み
		ImageView btnReflesh = (ImageView) findViewById(R.id.btnReflesh);
		btnReflesh.setVisibility(View.VISIBLE);
		// Reload of the shown folder; only home skips the network check, so the pending-upload
		// list, though read locally, still needs a connection here.
		btnReflesh.setOnClickListener(new Button.OnClickListener() {
			//ボタンがクリックされた時に呼び出されます
			@Override
			public void onClick(View v) {
				// ホーム以外、ネット未通の場合、処理しない
				if ((!"".equals(currentFolderId))
						&& !CommShowDialog
								.isNetworkConnected(AlbumPictureFolderView.this)) {
					//ネットワークなしのダイアログ表示
					CommShowDialog.netWorkDialog(AlbumPictureFolderView.this);
				} else {
					fillList(false, false);
				}
			}
		});
		//カメラ画像、写メ日記ボタン
		btnCameraImage = (ImageButton) findViewById(R.id.btn_camera_image);
		// Each area shows only its own capture buttons: audio keeps record, memo keeps new memo,
		// and the album keeps photo and video.
		btnCameraVideo = (ImageButton) findViewById(R.id.btn_camera_video);
		btnAudio = (ImageButton) findViewById(R.id.record);
		btnMemoCreate = (ImageButton) findViewById(R.id.memo_create);
		if(fromListId == ConstUtils.AUDIO_LIST_ID){
			btnCameraImage.setVisibility(View.GONE);
			btnCameraVideo.setVisibility(View.GONE);
			btnMemoCreate.setVisibility(View.GONE);
		}else if(fromListId == ConstUtils.MEMO_LIST_ID){
			btnCameraImage.setVisibility(View.GONE);
			btnCameraVideo.setVisibility(View.GONE);
			btnAudio.setVisibility(View.GONE);
		}else{
			btnMemoCreate.setVisibility(View.GONE);
			btnAudio.setVisibility(View.GONE);
		}
		//カメラ画像ボタン
		btnCameraImage.setOnClickListener(new Button.OnClickListener() {
			//ボタンがクリックされた時に呼び出されます
			@Override
			public void onClick(View v) {
				// Each capture button checks in turn for an SD card, then the area's feature
				// limit, before starting anything.
				if (!Utility.hasSDCard()) {
					Toast.makeText(AlbumPictureFolderView.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
				} else if (CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())) {
					CommShowDialog.funcLimiterDialog(AlbumPictureFolderView.this);
				} else {
					try {
						CameraManagerByIntent cameraManager = new CameraManagerByIntent();
						cameraManager.initCameraManager(AlbumPictureFolderView.this);
						Intent intent = CameraManagerByIntent.getStartCameraIntent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Flagged before handing control to the external camera app.
						ActivityManager.isEnterNewApp = true;
						// Request code 1 brings the result to onActivityResult, which saves the
						// photo in CameraFileSaveThread.
						startActivityForResult(intent, 1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		//カメラ動画ボタン
		btnCameraVideo.setOnClickListener(new Button.OnClickListener() {
			//ボタンがクリックされた時に呼び出されます
			@Override
			public void onClick(View v) {
				if (!Utility.hasSDCard()) {
					Toast.makeText(AlbumPictureFolderView.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
				} else if (CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())) {
					CommShowDialog.funcLimiterDialog(AlbumPictureFolderView.this);
				} else {
					try {
						CameraManagerByIntent cameraManager = new CameraManagerByIntent();
						cameraManager.initCameraManager(AlbumPictureFolderView.this);
						Intent intent = CameraManagerByIntent.getStartCameraIntent(MediaStore.ACTION_VIDEO_CAPTURE);
						ActivityManager.isEnterNewApp = true;
						// Request code 3 is video; after a successful save,
						// run_procSaveFileFinished starts the video camera again with the same
						// code.
						startActivityForResult(intent, 3);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		//音声録音ボタン
		btnAudio.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.hasSDCard()) {
					Toast.makeText(AlbumPictureFolderView.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
				} else if (CommShowDialog.isFuncDisable(sharePrefs.getFuncRecord())) {
					CommShowDialog.funcLimiterDialog(AlbumPictureFolderView.this);
				} else {
					// Audio recording runs in AudioRecorder, not started for a result.
					Intent intent = new Intent(AlbumPictureFolderView.this, AudioRecorder.class);
					startActivity(intent);
				}
			}
		});
		//新規メモ作成ボタン
		btnMemoCreate.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.hasSDCard()) {
					Toast.makeText(AlbumPictureFolderView.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
				} else if (CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
					CommShowDialog.funcLimiterDialog(AlbumPictureFolderView.this);
				} else {
					// The memo feature limit is read here even though the screen might be the
					// album or audio area.
					newMemoFile();
				}
			}
		});
		//ページング
		Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		// Paging buttons start disabled; setButtonsEnabled turns them on once a load knows the
		// page count.
		btnHeadPage.setEnabled(false);
		btnHeadPage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Each paging button moves pageDao first and then shows the new page through
				// ListPaging.
				pageDao.headPage();
				ListPaging();
			}
		});
		Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		btnPrePage.setEnabled(false);
		btnPrePage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pageDao.prePage();
				ListPaging();
			}
		});
		Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		btnNextPage.setEnabled(false);
		btnNextPage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pageDao.nextPage();
				ListPaging();
			}
		});
		Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		btnLastPage.setEnabled(false);
		btnLastPage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pageDao.lastPage();
				ListPaging();
			}
		});
		Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);
		btnGotoPage.setEnabled(false);
		btnGotoPage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Builds one label per page from the page string plus a 1-based number; the
				// dialog's 0-based index is turned back into a page, e.g. 3 pages give labels 1 to
				// 3, and tapping the second (which=1) calls gotoPage(2).
				final String str_items[] = new String[pageDao.getPageNum()];
				for(int i=0;i<pageDao.getPageNum();i++){
					str_items[i] = getString(R.string.page)+(i+1);
				}
				new AlertDialog.Builder(AlbumPictureFolderView.this)
				.setTitle(getString(R.string.page_goto))
				.setItems(str_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pageDao.gotoPage(which+1);
						ListPaging();
					}
				}).show();
			}
		});
	}
	//新規メモファイル作成
	private void newMemoFile(){
		//ファイル名入力
		CommShowDialog commDlg = new CommShowDialog(this);
		// The name field is pre-filled from Utility.makeFileName with a ".txt" extension.
		final AlertDialog inputDialog = commDlg.showInputDialog(
				Utility.makeFileName("", ".txt"),
				CommShowDialog.AlertShowId.NEW_MEMO);
		// 確認ダイヤログコールバック
		commDlg.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
			@Override
			public void OnClickListener(AlertDialog alertDlg, int chkCnt) {}
			@Override
			public void OnClickListener(int pos, boolean isChecked) {}
			//ファイル名入力ダイアログ
			@Override
			public void OnClickListener(String fileName, boolean isFName, TextView txtErrMsg) {
				// Only the chosen name is passed on; MemoView is opened in mode 0 with it and no
				// file is written here.
				Intent intent = new Intent(AlbumPictureFolderView.this, MemoView.class);
				intent.putExtra("OPEN_MODE", 0);
				intent.putExtra("FILE_NAME", fileName);
				startActivity(intent);
				inputDialog.dismiss();
			}
		});
	}
	//リストメニュー選択時ポップアップ
	private void menuClickPopUp(View v, PictureFolderStatus selectItem){
		// The area's feature limit is checked before the row menu opens; when it is disabled the
		// menu silently does not open.
		if (fromListId == ConstUtils.AUDIO_LIST_ID) {
			// 音声録音機能の制限チェック
			if (CommShowDialog.isFuncDisable(sharePrefs.getFuncRecord())) {
				return;
			}
		} else if (fromListId == ConstUtils.MEMO_LIST_ID) {
			// メモ機能の制限チェック
			if (CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
				return;
			}
		} else {
			// 写真、文書機能の制限チェック
			if (CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())) {
				return;
			}
		}
		// Menu entries are built by DialogItemBean from the selected item, and each carries an
		// action index.
		final List<DialogItemBean> menuItems = DialogItemBean.loadDialogList(
				getApplicationContext(), selectItem);
		// プルダウンView生成
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this,v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(240, 16.0f);
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				// The selected entry's index, not its position, chooses the action, so entries may
				// be shown in any order.
				doActionBySelectIndex(menuItems.get(positon).getIndex(), selectItem);
			}
		});
	}
	//プルダウン項目に対して選択時処理
	private void doActionBySelectIndex(int index, PictureFolderStatus selectItem){
		// Runs a row-menu action chosen by index; indices that have no case do nothing.
		switch (index) {
		// Open: folders are entered and files go to displayFile with action 5, the same as a
		// click.
		case 5:
			//開く
			if (selectItem.isFolder()) {
				viewFolderList(selectItem);
			} else {
				displayFile(selectItem, null, 5);
			}
			break;
		case 6:
			//名前を変更する
			fileRename(selectItem);
			break;
		case 7:
			//削除する
			deleteFile(selectItem, 7);
			break;
		// Copy and move only record the source folder and item in FilesCopyThread's shared state
		// (8 passes true, 9 false); the paste happens later from the options menu.
		case 8:
			//コピペ機能
			List<PictureFolderStatus> addFileList = new ArrayList<PictureFolderStatus>();
			addFileList.add(selectItem);
			FilesCopyThread.setSrcFolderId(currentFolderId);
			FilesCopyThread.setCopyInfo(addFileList, fromListId, true);
			break;
		case 9:
			List<PictureFolderStatus> mvFileList = new ArrayList<PictureFolderStatus>();
			mvFileList.add(selectItem);
			FilesCopyThread.setSrcFolderId(currentFolderId);
			FilesCopyThread.setCopyInfo(mvFileList, fromListId, false);
			break;
		// These actions (12, 16, 20) go through displayFile with their own index, which
		// FilesDownLoadThread receives.
		case 12:
			displayFile(selectItem, null, 12);
			break;
		// A web link is offered only for files no larger than webDlMaxSize; larger ones show the
		// over-size dialog.
		case 13:
			//ウェブリンクを使う
			if(selectItem.getFileSize4Req() > sharePrefs.webDlMaxSize()){
				//ウェブリンク用ファイルのサイズチェック（送信バイトが大きい場合エラー）
				CommShowDialog commDialog = new CommShowDialog(this);
				commDialog.webLinkOverSizeDialog(sharePrefs.webDlMaxSize(),"");
			}else{
				Intent intent = new Intent(this,ShareWebLinkDialog.class);
				// The item's folder ID is passed as the file key.
				intent.putExtra("FILES_KEY", selectItem.getFolderId());
				startActivity(intent);
			}
			break;
		// Net print passes the folder ID as the key and the item name for display.
		case 14:
			//ネットプリント
			Intent intent = new Intent(this,NetPrintDialog.class);
			intent.putExtra("FILES_KEY", selectItem.getFolderId());
			intent.putExtra("FILES_NAME", selectItem.getName());
			startActivity(intent);
			break;
		case 15:
			//お気入りに追加する
			addFavorite(selectItem);
			break;
		case 16:
			displayFile(selectItem, null, 16);
			break;
		case 20:
			displayFile(selectItem, null, 20);
			break;
		case 21:
			// フォルダ名を変更する
			FileRenameThread rnThread = new FileRenameThread(this);
			// Folder rename is handed to FileRenameThread with the selected item; no list refresh
			// is hooked here.
			rnThread.setUploadFolder(selectItem);
			break;
		case 22:
			//フォルダパスをクリップボードにコピーする
			String folderId = "/FOLDER" + selectItem.getFullPath();
			// Builds a folder ID from the item's full path, e.g. "/a/b" becomes "/FOLDER/a/b", and
			// copies its display path under FOLDER_LIST_ID.
			Utility.copyToClipboard(getApplicationContext(), ResouceValue.getFolderFullPath(getApplicationContext(),folderId,ConstUtils.FOLDER_LIST_ID));
			break;
		// Same delete flow as 7, but with action 23 passed to FilesDeleteThread.
		case 23:
			deleteFile(selectItem, 23);
			break;
		case 25:
			createSlideFile(selectItem);
			break;
		default:
			break;
		}
	}
	//リストのソート
	private void itemSort(int sortId){
		// Shows progress if none is up, then saves the sort ID before starting the thread, because
		// ItemSortThread reads it back from the preferences.
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		sharePrefs.saveSortId(sortId);
		new ItemSortThread().start();
	}
	//ページング処理
	private void ListPaging() {
		// 必ずプログレスダイアログを使って処理を行う
		if (m_dlgProg == null) {
			// The paging thread has no progress of its own; this dialog is dismissed by
			// run_procServerReadFinished.
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		new ListPagingThread().start();
	}
	//ページボタンのenabled更新
	private void setButtonsEnabled() {
		// No new folders at home or in the pending-upload list.
		if ("".equals(currentFolderId) || ("/FOLDER/-2").equals(currentFolderId)) {
			iBtnAddFolder.setVisibility(View.GONE);
		} else {
			iBtnAddFolder.setVisibility(View.VISIBLE);
		}
		Button btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		Button btnPrePage = (Button) findViewById(R.id.btnPrePage);
		Button btnNextPage = (Button) findViewById(R.id.btnNextPage);
		Button btnLastPage = (Button) findViewById(R.id.btnLastPage);
		Button btnGotoPage = (Button) findViewById(R.id.btnGotoPage);
		// A single page disables all paging buttons.
		if (pageDao.getPageNum() == 1) {
			btnHeadPage.setEnabled(false);
			btnPrePage.setEnabled(false);
			btnNextPage.setEnabled(false);
			btnLastPage.setEnabled(false);
			btnGotoPage.setEnabled(false);
		} else {
			btnGotoPage.setEnabled(true);
			// Uses 1-based pages: on page 1 of 3 head and prev are off and next and last on; on
			// page 3 of 3 it is the reverse; goto stays on whenever there is more than one page.
			if ((pageDao.getCurrentPage() - 1) > 0) {
				btnHeadPage.setEnabled(true);
				btnPrePage.setEnabled(true);
			} else {
				btnHeadPage.setEnabled(false);
				btnPrePage.setEnabled(false);
			}
			if ((pageDao.getCurrentPage() + 1) <= pageDao.getPageNum()) {
				btnNextPage.setEnabled(true);
				btnLastPage.setEnabled(true);
			} else {
				btnNextPage.setEnabled(false);
				btnLastPage.setEnabled(false);
			}
		}
	}
	//リネーム機能
	private void fileRename(PictureFolderStatus selectItem) {
		// Needs a connection; the rename thread gets the full item list and the current folder,
		// and the list is reloaded only on result 0.
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			FileRenameThread fileRename = new FileRenameThread(this);
			fileRename.commFileRename(items, selectItem, currentFolderId);
			fileRename.setThreadEndListener(new FileRenameThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(int result) {
					if (result == 0) {
						//名前を変更したので、リストを更新する
						fillList(false, false);
					}
				}
			});
		}
	}
	//削除機能
	private void deleteFile(PictureFolderStatus selectItem,int actionId) {
		// Deletes one item through FilesDeleteThread; a connection is needed even for pending
		// local rows, and a result of 0 reloads the list.
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			//削除実行
			FilesDeleteThread filesDelete = new FilesDeleteThread(this);
			// The thread is given the folder being shown before the delete starts.
			filesDelete.setCurrentFolderId(currentFolderId);
			List<PictureFolderStatus> delFileList = new ArrayList<PictureFolderStatus>();
			delFileList.add(selectItem);
			filesDelete.commFilesDelete(delFileList, actionId);
			filesDelete.setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(int result) {
					if (result == 0) {
						//ファイルを削除したので、リストを更新する
						fillList(false, false);
					}
				}
			});
		}
	}
	//フォルダ追加
	private void addFolder() {
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			// The listener is set before commCreateFolder starts, and it reloads the list whatever
			// the result.
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.setThreadEndListener(new FilesUploadThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(CommResultInfo resultInfo) {
					//フォルダを作成したので、リストを更新する
					fillList(false, false);
				}
			});
			fileUp.commCreateFolder(currentFolderId, null,
					CommShowDialog.AlertShowId.NEW_FOLDER);
		}
	}
	//お気に入り追加
	private void addFavorite(PictureFolderStatus selectItem) {
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			// Adds a single item to favourites; no refresh follows.
			List<PictureFolderStatus> addFileList = new ArrayList<PictureFolderStatus>();
			addFileList.add(selectItem);
			FilesUploadThread fileUp = new FilesUploadThread(this);
			fileUp.commCreateFavorites(addFileList);
		}
	}
	//スライド作成
	private void createSlideFile(PictureFolderStatus selectItem) {
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			// A PDF is passed as the target file, a picture as a picture slide list; any other
			// type opens the picker with neither extra.
			Intent intent = new Intent(this, FileSelListActivity.class);
			intent.putExtra("OPEN_MODE", 1);
			if (FileTypeAnalyzer.isPdf(selectItem.getName())) {
				intent.putExtra("TG_FILE_INFO", selectItem);
			} else if (FileTypeAnalyzer.isPicture(selectItem.getName())) {
				FileInfoListWrapper fiWrapper = new FileInfoListWrapper();
				fiWrapper.setPicSlideList(selectItem, sharePrefs.getUserId());
				intent.putExtra("PIC_SLIDE_LIST", fiWrapper);
			}
			startActivity(intent);
		}
	}
	//フォルダ移動
	private void viewFolderList(PictureFolderStatus selectItem) {
		// 現在のフォルダ保存
		mIsParentFolder = selectItem.isParentFolder();
		// Parent row with saved history: go back by popping. A parent row with an empty stack
		// falls through and is entered like any other folder.
		if (mIsParentFolder && !folderLayer.isEmpty()) {
			// 親フォルダは設定しない
			currentFolderId = folderLayer.pop();
		} else {
			// The area's upload folder maps to today's dated folder under the area root; the
			// upload-folder record used is 0 for the album, 1 for memo and 2 for audio.
			if (selectItem.isUploadFolder()) {
				String defalutFolderId;
				if(!CommShowDialog.isNetworkConnected(AlbumPictureFolderView.this)){
					CommShowDialog.netWorkDialog(AlbumPictureFolderView.this);
					return;
				}
				DataBaseConfig dbConfig = new DataBaseConfig(this);
				DTBean.UploadFolderTb upFolder;
				if(fromListId == ConstUtils.AUDIO_LIST_ID){
					defalutFolderId = "/FOLDER/Recorder" + "/"
							+ Utility.getDatePath();
					upFolder = dbConfig
							.getUploadFolder(2);
				}else if(fromListId == ConstUtils.MEMO_LIST_ID){
					defalutFolderId = "/FOLDER/Memo" + "/"
							+ Utility.getDatePath();
					upFolder = dbConfig
							.getUploadFolder(1);
				}else{
					defalutFolderId = "/FOLDER/Photos" + "/"
							+ Utility.getDatePath();
					upFolder = dbConfig
							.getUploadFolder(0);
				}
				// When the stored setting is not today's folder, the configured folder opens in
				// ShareFolderView (mode 3) and this screen's folder and stack stay unchanged.
				if (!upFolder.isTodayFolder()) {
					// 設定されたフォルダー表示
					Intent intent = new Intent(this, ShareFolderView.class);
					intent.putExtra("OPEN_MODE", 3);
					intent.putExtra("FROM_LIST_ID", fromListId);
					intent.putExtra("FROM_FOLDER_ID",
							upFolder.getSpecifiedFolderId());
					startActivity(intent);
					return;
				}
				// フォルダスタックに保存しておく。
				folderLayer.push(currentFolderId);
				// The current ID is pushed before switching, so the parent row can return here.
				currentFolderId = defalutFolderId;
			} else {
				folderLayer.push(currentFolderId);
				currentFolderId = selectItem.getFolderId();
			}
		}
		// Home and the pending-upload list are built locally, so no network check is needed for
		// them.
		if ("/FOLDER/-2".equals(currentFolderId) || "".equals(currentFolderId)) {
			// ホーム画面（送信待ち）フォルダ一覧表示
			fillList(true, true);
		} else if (!CommShowDialog.isNetworkConnected(this)) {
				// With no network the navigation is undone the same way as on a read error, then
				// the network dialog is shown.
				if (mIsParentFolder) {
					folderLayer.push(currentFolderId);
				} else {
					if (!folderLayer.isEmpty()){
						currentFolderId = folderLayer.pop();
					}
				}
				// ネットワークなしのダイアログ表示
				CommShowDialog.netWorkDialog(this);
		} else {
			// フォルダ一覧表示
			fillList(true, true);
		}
	}
	//ファイル表示・ダウンロード
	public void displayFile(PictureFolderStatus selectItem, CommResultInfo retSlideInfo,
			int actionId) {
		// Opens or downloads an item; copy-destination files are skipped and nothing happens for
		// them.
		if(!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		}else{
			if(!selectItem.isCopyDstFile()){
				String fileName = selectItem.getName();
				// A shortcut's type is judged from its target name, e.g. "a.jpg.fvrt" is checked
				// as "a.jpg".
				if(FileTypeAnalyzer.isShortCut(selectItem.getName())){
					fileName = fileName.replace(".fvrt", "");
				}
				// A picture opened with action 5 goes to the slideshow, starting at its position
				// in the current page; request code 4 makes onActivityResult clear the temp files
				// on return.
				if(FileTypeAnalyzer.isPicture(fileName) && (actionId == 5)) {
					// スライドショーへ
					FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
					int position = albumWrapper.setAlbumDataList(currentList, fileName);
					Intent intent = new Intent(this, AlbumPageView.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("FROM_LIST_ID", ConstUtils.ALBUM_LIST_ID);
					intent.putExtra("ALBUM_DATALIST", albumWrapper);
					startActivityForResult(intent, 4);
				} else {
					//ネット接続あり
					FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this,bean);
					fileDownLoad.setFromListId(fromListId);
					// Shortcuts are resolved through commShortCutDownLoad; ordinary files are
					// downloaded with the given action.
					if (selectItem.getName().endsWith(".fvrt")) {
						fileDownLoad.commShortCutDownLoad(selectItem, actionId);
					}else{
						// Only action 25 carries slide info to the download.
						if(actionId == 25){
							fileDownLoad.setRetSlideInfo(retSlideInfo);
						}
	
						// When the memo feature is disabled, the file is opened read-only.
						if (CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
							selectItem.setReadOnlyUser(true);
						}
						fileDownLoad.commFileDownLoad(selectItem, actionId);
					}
					fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
						@Override
						public void onThreadEndListener(CommResultInfo resultInfo) {
							// 404 or 409 means the list is out of date, so it is reloaded.
							if(resultInfo.getResCode() == 404 ||
									resultInfo.getResCode() == 409){
								fillList(false,false);
							}else if(resultInfo.getResCode() == 0){
								PictureFolderStatus item = new PictureFolderStatus();
								// A shortcut to a folder (or action 16) becomes a folder row named
								// after the path's last segment, e.g. "/x/y/z" gives "z" with ID
								// "/x/y/z", and is entered with isShortCutFolder set so a missing
								// folder reports 404.
								if (resultInfo.getScFileInfo().isFolder() || actionId == 16) {
									item.setFolderType(PictureFolderStatus.FolderType.FOLDER);
									String folderPath = resultInfo.getScFileInfo().getFullPath();
									int pos = folderPath.lastIndexOf("/");
									item.setName(folderPath.substring(pos + 1));
									item.setFolderId(resultInfo.getScFileInfo().getFullPath());
									item.setFullPath(folderPath);
									item.setReadOnlyUser(resultInfo.isReadOnlyUser());
									isShortCutFolder = true;
									viewFolderList(item);
								} else {
									// A shortcut to a file is rebuilt from the first entry of the
									// result's file list and downloaded again with action 5.
									item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getScFileInfo().getFullPath());
									item.setReadOnlyUser(resultInfo.isReadOnlyUser());
									// ダウンロード処理呼び出し
									if (CommShowDialog.isFuncDisable(sharePrefs
											.getFuncMemo())) {
										item.setReadOnlyUser(true);
									}
									fileDownLoad.commFileDownLoad(item,
											5);
								}
							}
						}
					});
				}
			}
		}
	}
	//リスト更新処理
	private void fillList(boolean isNewPageDao, boolean isInFromFolder) {
		// Starts a reload; isNewPageDao is stored for ServerReadThread, and isInFromFolder tells
		// the cancel listener whether a folder change must be undone.
		hasFileFlg = false;
		this.isNewPageDao = isNewPageDao;
		// A dialog left up by another path is reused, and then this cancel listener is not
		// installed.
		if(m_dlgProg == null){
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			//キャンセルボタンを押した場合、スレッドを終了処理する。
			m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancel stops network work and any waiting read, and restores the previous
					// list; for a folder change in push mode it also undoes the stack, which is
					// why run_procServerReadError skips that for result 8.
					CommCoreSubUser.isCancelFlg = true;
					isListCanceled = true;
					m_dlgProg = null;
					items = oldItems;
					// フォルダスタック制御
					if (isInFromFolder
							&& openMode == 0) {
						if (mIsParentFolder) {
							folderLayer.push(currentFolderId);
						} else {
							if (!folderLayer.isEmpty()) {
								currentFolderId = folderLayer.pop();
							}
						}
					}
				}
			});

			// The cancel button cancels the dialog, so it goes through the same onCancel handling
			// as the back key.
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			m_dlgProg.show();
		}
		// Cleared so an error code from a previous read cannot leak into this one.
		result = 0;
		// サーバーからリストデータ取得
		new ServerReadThread().start();
	}

	/**
	 * Stops the current adapter's thumbnail thread, if an adapter exists.
	 */
	private void endThumbnail(){
		if(lAdapter != null){
			lAdapter.treminateThumbnailThread();
		}
	}
	/**
	 * Import is offered only in the album, sort and paste only away from home, paste also not in
	 * the pending-upload list, and Back in every case.
	 */
	private void displayOptionsMenu(View v) {
		// フォルダリスト　子フォルダ場合、サブメニューを表示する
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		if(fromListId == ConstUtils.ALBUM_LIST_ID){
			menuItems.add(getMenuItem(ADD_PHOTO));
		}
		if (!currentFolderId.equals("")) {
			menuItems.add(getMenuItem(MENU_SORT));
			if ((FilesCopyThread.canPaste(fromListId, currentFolderId, "0"))
					&& !("/FOLDER/-2").equals(currentFolderId)) {
				// 貼り付け
				menuItems.add(getMenuItem(MENU_PASTE));
			}
		}
		menuItems.add(getMenuItem(MENU_BACK));
		// プルダウンView生成
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this,v);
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
	 * Menu indices stored in each DialogItemBean and matched again in menuItemSelected.
	 */
	private static final int MENU_SORT = 3;
	private static final int ADD_PHOTO = 6;
	private static final int MENU_BACK = 999;
	private static final int MENU_PASTE = 10;
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch (menuIndex) {
		case ADD_PHOTO:
			menuItem.setItemName(this.getString(R.string.top_import));
			break;
		case MENU_SORT:
			menuItem.setItemName(this.getString(R.string.sort));
			break;
		case MENU_PASTE:
			menuItem.setItemName(this.getString(R.string.btn_paste));
			break;
		case MENU_BACK:
			// The back entry reads as calendar in picker mode, Home at home, and Top inside a
			// folder.
			if(openMode == 1){
				menuItem.setItemName(this.getString(R.string.topapp_calendar));
			}else{
				if (currentFolderId.equals("")) {
					//Home
					menuItem.setItemName(this.getString(R.string.btn_com_home));
				} else {
					//Top
					menuItem.setItemName(this.getString(R.string.btn_com_top));
				}
			}
			break;
		default:
			break;
		}
		return menuItem;
	}
	private void menuItemSelected(int menuIndex) {
		switch (menuIndex) {
		// Import checks for an SD card and the album limit, then opens SelectFolderView in mode 1.
		case ADD_PHOTO:{
			if(!Utility.hasSDCard()){
				Toast.makeText(this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
			}else{
				if(CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())){
					CommShowDialog.funcLimiterDialog(this);
				}else{
					//ローカル画像の選択
					Intent intent = new Intent(this, SelectFolderView.class);
					intent.putExtra("MODE", 1);
					startActivity(intent);
				}
			}
			break;
		}
		case MENU_SORT: {
			// Sort IDs 300 to 305 are the positions in this list plus 300; size and date orders
			// appear only when the folder has files.
			final List<DialogItemBean> sotrMenus = new ArrayList<DialogItemBean>();
			sotrMenus.add(getSubItem(300, R.string.sort_by_file_name1));
			sotrMenus.add(getSubItem(301, R.string.sort_by_file_name2));
			if (hasFileFlg) {
				sotrMenus.add(getSubItem(302, R.string.sort_by_file_size1));
				sotrMenus.add(getSubItem(303, R.string.sort_by_file_size2));
				sotrMenus.add(getSubItem(304, R.string.sort_by_update_date1));
				sotrMenus.add(getSubItem(305, R.string.sort_by_update_date2));
			}
			String menuItems[] = new String[sotrMenus.size()];
			for (int i = 0; i < sotrMenus.size(); i++) {
				menuItems[i] = sotrMenus.get(i).getItemName();
			}
			// Maps the saved ID back to a position, falling back to 0 when it is off the list,
			// e.g. saved 304 in a folder with only folders gives 4 > 1, so 0 is checked.
			int checkedId = sharePrefs.getSortId() - 300;
			if (checkedId > menuItems.length - 1) {
				checkedId = 0;
			}
			AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
			dlgBld.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
			dlgBld.setTitle(R.string.sort);
			// The chosen entry's ID (300 to 305) is saved and the list re-sorted through itemSort.
			dlgBld.setSingleChoiceItems(menuItems, checkedId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ソート処理呼び出し
					itemSort(sotrMenus.get(which).getIndex());
					dialog.dismiss();
				}
			});
			dlgBld.create().show();
			break;
		}
		case MENU_BACK:
			// トップ（ホーム）画面へ戻る
			if (!currentFolderId.equals("") && openMode != 1) {
				// Back to home: the history is cleared and a new pager built; at home, or in
				// picker mode, the activity finishes.
				folderLayer.clear();
				currentFolderId = BASE_FOLDER_ID;
				// フォルダ一覧表示
				fillList(true, false);
			} else {
				ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
			}
			break;
		//その他アクションを追加する
		case MENU_PASTE:
			doPasteAction();
			break;
		}
	}
	private DialogItemBean getSubItem(int subIndex, int resId) {
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(subIndex);
		subItem.setItemName(this.getString(resId));
		return subItem;
	}
	private void doPasteAction() {
		// Does nothing when no copy or move has been recorded.
		if (FilesCopyThread.getCopyList().size() != 0) {
			if (!CommShowDialog.isNetworkConnected(this)) {
				CommShowDialog.netWorkDialog(this);
			} else if (FilesCopyThread.isFolderCut()) {
				pasteFiles();
			} else {
				// 確認ダイアログ表示
				new AlertDialog.Builder(this)
						.setTitle(R.string.btn_paste)
						.setMessage(R.string.pastes_message)
						.setPositiveButton(ResouceValue.btnComOK(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// コピー実行
										pasteFiles();
									}
								})
						.setNegativeButton(ResouceValue.btnComCancel(), null)
						.show();
			}
		}
	}
	private void pasteFiles() {
		FilesCopyThread filesCopy = new FilesCopyThread(this);
		filesCopy.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {
			@Override
			public void onThreadEndListener(int result) {
				fillList(false, false);
			}
			@Override
			public void onThreadEndListener(int resultCode,
					List<CommFolderStatusHDP> busyoList){
			}
		});
		// Pastes into the shown folder with its current item list, and the listener reloads the
		// list whatever the result.
		filesCopy.commFilesCopy(currentFolderId, false, items);
	}

	/**
	 * カメラ SDカード保存用処理
	 */
	private class CameraFileSaveThread extends Thread {
		@Override
		public void run() {
			// Prefers the URI kept by CameraManagerByIntent and falls back to the result intent's
			// data.
			Uri imageUri = CameraManagerByIntent.getImageFileUri();
			if (imageUri == null && mResultData != null
					&& mResultData.getData() != null) {
				imageUri = mResultData.getData();
			}
			try {
				// Any failure leaves mImagePath as the "" set in onActivityResult, which the
				// finished callback handles as no saved file.
				mImagePath = CameraManagerByIntent.seachSavedFile(
						mRequestCode, imageUri);
			} catch (Exception e) {}
			m_notify_handler.post(run_procSaveFileFinished);
		}
	}

	/**
	 * カメラ SDカード保存終了後の処理
	 * AlertDialog　写メ日記用コメントダイアログ
	 */
	private int mRequestCode = 0;
	/**
	 * These four are set by onActivityResult before CameraFileSaveThread starts and are read by
	 * the Runnables below.
	 */
	private int mResultCode = 0;
	private Intent mResultData = null;
	private String mImagePath = "";
	final Runnable run_procSaveFileFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// On success a photo (code 1) with picture comments on opens AlbumPageView for a
			// comment (code 2); otherwise photos and videos are saved, with or without the found
			// path.
			if (mResultCode == RESULT_OK) {
				if (AppCommon.PIC_COMMENT && mRequestCode == 1) {
					if(!"".equals(mImagePath)){
						CameraManagerByIntent.savePicture(null,mImagePath, false);
					}
					//写メ日記用コメント入力ダイアログ
					Intent intent = new Intent(AlbumPictureFolderView.this,
							AlbumPageView.class);
					intent.putExtra("SDCARD", true);
					intent.putExtra("IN_CAMERA", true);
					startActivityForResult(intent, 2);
				} else {
					if (mRequestCode == 3
							|| mRequestCode == 1) {
						if("".equals(mImagePath)){
							CameraManagerByIntent.savePicture(null);
						}else{
							CameraManagerByIntent.savePicture(null,
									mImagePath, true);
						}
					}
				}
				try {
					// After a saved video, the video camera starts again for the next clip.
					if (mRequestCode == 3) {
						Intent intent = CameraManagerByIntent.getStartCameraIntent(MediaStore.ACTION_VIDEO_CAPTURE);
						startActivityForResult(intent, 3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A cancelled comment screen (code 2) restarts the photo camera; any other cancel
				// deletes the captured file and the temp save file.
				if(mRequestCode == 2){
					//カメラ再起動
					ActivityManager.isEnterNewApp = true;
					try{
						Intent intent = CameraManagerByIntent.getStartCameraIntent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 1);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					CameraManagerByIntent.delLocalFile(mImagePath);
					// 一時ファイル削除
					Utility.deleteFile(CameraManagerByIntent.getFileSavePath());
				}
			}
		}
	};

	/**
	 * エンドユーザー一時ファイル削除処理
	 */
	private class TempFileDelThread extends Thread {
		@Override
		public void run() {
			// Clears the temp folder after the viewer closes, then reports back on the UI thread.
			Utility.deleteDirOrFiles(bean.getPathTemp());
			m_notify_handler.post(run_procDelFileFinished);
		}
	}

	/**
	 * エンドユーザー一時ファイル削除終了後の処理
	 */
	final Runnable run_procDelFileFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// mResultCode holds the viewer's result; 404 or 409 means the folder changed, so the
			// list is reloaded.
			if(mResultCode == 404 || mResultCode == 409){
				// 開いている画面を更新
				fillList(false, false);
			}
		}
	};
	/**
	 * Activity へ戻る場合の処理
	 */
	@Override
	protected void onActivityResult(int requestCode,final int resultCode, final Intent data) {
		// Request codes 4 and 5 trigger temp cleanup; 1, 2 and 3 are camera or comment results;
		// any other code is ignored.
		if (requestCode == 4
				|| requestCode == 5) {
			// Shown indeterminate and not cancelable, so the user waits for the worker thread to
			// finish.
			if (m_dlgProg == null) {
				m_dlgProg = ProgressDialog.show(this, null,
						getString(R.string.proc_unload), true, false);
			}
			mResultCode = resultCode;
			// 一時ファイル削除スレッド
			new TempFileDelThread().start();
		} else {
			if (requestCode == 1
					|| requestCode == 2
					|| requestCode == 3) {
				if (m_dlgProg == null) {
					m_dlgProg = ProgressDialog.show(this, null,
							getString(R.string.proc_save), true, false);
				}
				// Cleared so a failed file search shows up as an empty path.
				mImagePath = "";
				mResultCode = resultCode;
				mRequestCode = requestCode;
				mResultData = data;
				// カメラファイル保存スレッド
				new CameraFileSaveThread().start();
			}
		}
	}

	/**
	 * 戻るキー押下時処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// BACKはホームのフォルダ一覧に戻る
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back works like the menu's Back: it returns to home inside a folder in push mode and
			// marks the key as handled.
			if (!currentFolderId.equals("") && openMode != 1) {
				folderLayer.clear();
				currentFolderId = BASE_FOLDER_ID;
				// フォルダ一覧表示
				fillList(true, false);
				handled = true;
			} else {
				// Finishing does not mark the key handled, so the default back handling also runs.
				ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
			}
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		// Stops thumbnail loading, empties the temp folder and unregisters the feature-limit
		// handler before the activity goes.
		endThumbnail();
		//一時ファイル削除
		if (bean != null) {
			Utility.deleteDirOrFiles(bean.getPathTemp());
		}
		CommHandler.setFunctionHandler(null);
		super.onDestroy();
	}
	//ファイルアップロードHandler
	@SuppressLint("HandlerLeak")
	private Handler mUpProHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what == 1 means an upload finished: the list is reloaded directly, without a
			// progress dialog, and the shared upload progress is reset. Any other message only
			// redraws rows to show progress.
			if (msg.what == 1) {
				// 画面を更新
				new ServerReadThread().start();
				UploadThread.uploadedPercentage = 0.0f;
				UploadThread.uploadingName = "";
			} else {
				//アップロードのプログレス表示
				if (lAdapter != null) {
					lAdapter.notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}
	};

	//機能制限Handler
	@SuppressLint("HandlerLeak")
	private Handler mFunctionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a feature-limit message, leaves through backCubeByFunLimit when this area's
			// feature is disabled and useOffFunction() is false.
			if (fromListId == ConstUtils.AUDIO_LIST_ID) {
				// 音声録音機能の制限チェック
				if (sharePrefs.isFuncDisable(sharePrefs.getFuncRecord())
						&& !AppCommon.useOffFunction()) {
					ActivityManager.backCubeByFunLimit();
				}
			} else if (fromListId == ConstUtils.MEMO_LIST_ID) {
				// メモ機能の制限チェック
				if (sharePrefs.isFuncDisable(sharePrefs.getFuncMemo())
						&& !AppCommon.useOffFunction()) {
					ActivityManager.backCubeByFunLimit();
				}
			} else {
				// 写真、文書機能の制限チェック
				if (sharePrefs.isFuncDisable(sharePrefs.getFuncAlbum())
						&& !AppCommon.useOffFunction()) {
					ActivityManager.backCubeByFunLimit();
				}
			}
		};
	};
}
