/*
 * Keeps offline copies of the user's personal and shared cloud folders inside an Android service
 * whose state sits in static fields, so screens and the two worker threads reach it without
 * binding. On first creation it loads the folder items from the database, seeding the database
 * from serialized .item files when it is empty, and then starts a download thread that reads
 * downloadQueue and a sync thread that reads syncQueue. The download thread lists a queued folder
 * recursively from the server, compares that listing with the files already saved, and fetches
 * only what is new or changed. The sync thread lists folders the same way but downloads nothing:
 * it marks changes through compareItem and signals OfflineSync when a pass finds any. Static
 * helpers browse /LOCALFOLDER paths, local favorites and decrypted saved files, and logout wipes
 * the database, queues, lists and files.
 */
package asia.proxure.keepdata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.ShortCutFileInfo;
import asia.proxure.shareserver.XmlAndCsvParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OfflineService extends Service {
	/**
	 * Application object cast in onCreateOther; localRootPath and every path helper read it, so it
	 * must be set before any of them runs.
	 */
	private static AppBean bean = null;
	/**
	 * Number of leading characters compared when downOffLineFav matches a shortcut's file key with
	 * a saved file's folder id; keys longer than this are cut on both sides before equals.
	 */
	private static final int FILEKEY_ENDPOS = 24;
	/**
	 * Synchronized list created in onCreateOther. Its head is the folder the download thread is
	 * working on, and the thread removes that head only after the item finishes or fails, which is
	 * why cancelHandler treats index 0 as "downloading now".
	 */
	private static List<OfflineFolderItem> downloadQueue = null;
	/**
	 * Read and trimmed at index 0 by SyncThread, which polls it once per second while it is empty.
	 */
	private static List<OfflineFolderItem> syncQueue = null;
	/**
	 * Personal-folder items and, on the next field, shared-folder items; both stay null until
	 * onCreateOther fills them, and readOffLineDataWhenLogin waits for that.
	 */
	public static List<OfflineFolderItem> offlineItems;
	public static List<OfflineFolderItem> offlineShareItems;
	private static DownloadThread downloadThread = null;
	private static SyncThread syncThread = null;
	/**
	 * Set by SyncThread when a folder shows changes or came back 404, and reset whenever the sync
	 * queue is found empty; a true value when the queue drains triggers the sync message.
	 */
	private static boolean syncFlag = false;
	private static OfflineSync offlineSync = null;

	/**
	 * Instance set once in onCreate and cleared in onDestroy; static code uses it for
	 * getApplicationContext when saving to the database, so those saves need the service to be
	 * alive.
	 */
	public static OfflineService offlineService = null;
	public static boolean isBackRunning = false;

	/**
	 * True while the download thread is working on a queued item; the top of each loop pass resets
	 * it to false.
	 */
	public static boolean isOfflineDownloading = false;
	/**
	 * UI handler: what 0 asks for a list refresh, and other what values carry error codes such as
	 * 404, 99 for a lost network, the storage check result or a server result.
	 */
	public static Handler refreshHandler = null;
	/**
	 * Set to true by cancelHandler on every cancel message; nothing in this class sets it back.
	 */
	public static boolean cancelFlag = false;
	public static long savedMyfolderTime = 0;
	/**
	 * Server client created by the first refreshSeverData call; the makeTodoList methods return -1
	 * while it is null, and getFolderContents needs it to exist.
	 */
	private static CommCoreSubUser netSubUser;
	private static boolean isShowSyncDialog = false;
	/**
	 * Starts true. While it is true, database writes are skipped, a running download deletes the
	 * file it just fetched and stops, and onDestroy runs the logout cleanup; dologoutOffline sets
	 * it back to true.
	 */
	private static boolean isLogout = true;

	public static AppBean getBean() {
		return bean;
	}

	public static void setBean(AppBean _bean) {
		bean = _bean;
	}

	public static List<OfflineFolderItem> getDownloadQueue() {
		return downloadQueue;
	}

	public static List<OfflineFolderItem> getSyncQueue() {
		return syncQueue;
	}

	public static boolean isShowSyncDialog() {
		return isShowSyncDialog;
	}

	public static void setShowSyncDialog(boolean isShowSyncDialog) {
		OfflineService.isShowSyncDialog = isShowSyncDialog;
	}

	public static boolean isLogout() {
		return isLogout;
	}

	public static void setLogout(boolean isLogout) {
		OfflineService.isLogout = isLogout;
	}

	/**
	 * Started service only; returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the first instance initializes the static state and starts the threads; a later
		// onCreate while offlineService is set does nothing, so the threads are not started twice.
		if (offlineService == null) {
			Log.i("offline service start", "サービス起動");
			onCreateOther();
			offlineService = this;
		}
	}

	private static boolean compareItem(OfflineFolderItem item) {
		boolean isHaveUpdate = false;
		List<CommFolderStatusHDP> otherDoneList;
		List<CommFolderStatusHDP> otherTodoList;
		boolean isHave;
		List<CommFolderStatusHDP> modifyList;
		List<CommFolderStatusHDP> deleteList;
		CommFolderStatusHDP.OfflineStatusType initStatus;
		synchronized (item) {
			// The loops walk copies taken under the item's lock, but the status setters below
			// still act on the shared entry objects.
			otherDoneList = new ArrayList<CommFolderStatusHDP>(item.doneList);
			otherTodoList = new ArrayList<CommFolderStatusHDP>(item.todoList);
			modifyList = new ArrayList<CommFolderStatusHDP>();
			deleteList = new ArrayList<CommFolderStatusHDP>();
			initStatus = CommFolderStatusHDP.OfflineStatusType.NORMAL;
			for (CommFolderStatusHDP doneObj : otherDoneList) {
				isHave = false;
				for (CommFolderStatusHDP todoObj : otherTodoList) {
					if (todoObj.getFullPath().equals(doneObj.getFullPath())) { // パスが一致すれば

						isHave = true;
						if (!todoObj.getTimeStamp().equals(doneObj.getTimeStamp())) { // タイムスタンプが異なれば更新あり
							isHaveUpdate = true;
							modifyList.add(doneObj);
							setParentOfflineStatus(doneObj, otherDoneList, CommFolderStatusHDP.OfflineStatusType.MODIFY, modifyList);
						}
						break;
					}
				}
				if (!isHave) { // Serverから削除された項目の場合DELETEDで登録
			
					isHaveUpdate = true;
					deleteList.add(doneObj);
					setParentOfflineStatus(doneObj, otherDoneList, CommFolderStatusHDP.OfflineStatusType.DELETED, deleteList);
					// DELETED is only the provisional item status: any MODIFY found later in these
					// loops, or any entry in modifyList, overrides it.
					initStatus = CommFolderStatusHDP.OfflineStatusType.DELETED;
				}
			}
			for (CommFolderStatusHDP todoObj : otherTodoList) {
				isHave = false;
				for (CommFolderStatusHDP doneObj : otherDoneList) {
					if (todoObj.getFullPath().equals(doneObj.getFullPath())) {
						isHave = true;
						break;
					}
				}
				if (!isHave) { // 保存済みに無い新規項目の場合MODIFYで登録
					isHaveUpdate = true;
					setParentOfflineStatus(todoObj, otherDoneList, CommFolderStatusHDP.OfflineStatusType.MODIFY, modifyList);
					initStatus = CommFolderStatusHDP.OfflineStatusType.MODIFY;
				}
			}
			// Every saved entry is reset to NORMAL first, so marks from an earlier comparison do
			// not linger; the deleted marks and then the modified marks are applied over that.
			for (CommFolderStatusHDP doneObj : item.doneList) {
				doneObj.setOfflineStatus(CommFolderStatusHDP.OfflineStatusType.NORMAL);
			}
			for (CommFolderStatusHDP delObj : deleteList) {
				delObj.setOfflineStatus(CommFolderStatusHDP.OfflineStatusType.DELETED);
			}
			// Applied last, so an entry in both lists ends as MODIFY, and a non-empty modifyList
			// always makes the item MODIFY.
			for (CommFolderStatusHDP modObj : modifyList) {
				modObj.setOfflineStatus(CommFolderStatusHDP.OfflineStatusType.MODIFY);
				initStatus = CommFolderStatusHDP.OfflineStatusType.MODIFY;
			}
			item.setOfflineStatus(initStatus);
		}
		return isHaveUpdate;
	}

	/**
	 * Climbs the folder tree by finding the entry whose resourceName equals the current entry's
	 * parentFolderId, adding each ancestor found to statusList. It stops at the first entry whose
	 * parent is not in the list. An ancestor shared by several changed entries is added once for
	 * each of them, which leaves it with the same status.
	 */
	private static void setParentOfflineStatus(CommFolderStatusHDP doneObj, List<CommFolderStatusHDP> otherDoneList, CommFolderStatusHDP.OfflineStatusType status, List<CommFolderStatusHDP> statusList) {
		for (CommFolderStatusHDP item : otherDoneList) {
			if (item.getResourceName().equals(doneObj.getParentFolderId())) { //item が doneObjの親フォルダ
				statusList.add(item);
				setParentOfflineStatus(item, otherDoneList, status, statusList);
				break;
			}
		}
	}

	/**
	 * The first call only creates the client; later calls refresh the existing one.
	 */
	public void refreshSeverData() {
		if (netSubUser == null) {
			netSubUser = new CommCoreSubUser(this);
		} else {
			netSubUser.refreshSeverData();
		}
	}

	/**
	 * Runs once from onCreate. It fills the two item lists, then starts both worker threads and
	 * the foreground observer, and finally asks the UI to refresh. The lists must exist before the
	 * threads start, because the threads read them.
	 */
	private void onCreateOther() {
		// ヒストリー・ストックされたデータから読む
		bean = (AppBean) getApplication();
		Utility.getOfflineConfig();
		OfflineListAdapter.cancelHandler = cancelHandler;
		if (offlineItems == null || offlineShareItems == null) {
			// An empty database is seeded from the serialized .item files under the two local
			// roots, then re-read, so the lists hold the objects loaded from the database.
			List<OfflineFolderItem> allItems = OfflineFolderItem.getALLItemsFromDB(this.getApplicationContext());
			if (allItems == null || allItems.size() == 0) {
				// 履歴が無ければ最初は真っ新な状態から始めるため、既存のデータを新規のDBにそのエントリを入れる。
				List<OfflineFolderItem> tmpItemsMyFolder = getOfflineItems(CommCoreSubUser.folderType.FOLDER);
				List<OfflineFolderItem> tmpItemsShareFolder = getOfflineItems(CommCoreSubUser.folderType.SHAREFOLDER);
				for (int i = 0; i < tmpItemsMyFolder.size(); i++) {
					OfflineFolderItem item = tmpItemsMyFolder.get(i);
					item.saveALLObjectToDBInsert(this);
				}
				for (int i = 0; i < tmpItemsShareFolder.size(); i++) {
					OfflineFolderItem item = tmpItemsShareFolder.get(i);
					item.saveALLObjectToDBInsert(this);
				}
				allItems = OfflineFolderItem.getALLItemsFromDB(this.getApplicationContext());
			}

			List<OfflineFolderItem> myfolderItems = new ArrayList<OfflineFolderItem>();
			List<OfflineFolderItem> sharefolderItems = new ArrayList<OfflineFolderItem>();
			// Items of any other folder type are dropped here.
			for (int i = 0; i < allItems.size(); i++) {
				OfflineFolderItem item = allItems.get(i);
				if (item.getFolderType() == CommCoreSubUser.folderType.FOLDER) {
					myfolderItems.add(item);
				} else if (item.getFolderType() == CommCoreSubUser.folderType.SHAREFOLDER) {
					sharefolderItems.add(item);
				}
			}

			// Each list is assigned only while it is still null, so a list that is already set is
			// kept as it is.
			if (offlineItems == null) {
				offlineItems = myfolderItems;
			}
			if (offlineShareItems == null) {
				offlineShareItems = sharefolderItems;
			}

		}

		// Synchronized because the UI pushes items, cancelHandler reads the head, and the download
		// thread removes entries, each from a different thread.
		downloadQueue = Collections.synchronizedList(new ArrayList<OfflineFolderItem>());
		downloadThread = new DownloadThread(this);
		downloadThread.startThread();

		syncQueue = new ArrayList<OfflineFolderItem>();
		syncThread = new SyncThread(this);
		syncThread.startThread();

		// 前面・背面の判断を監視するオブジェクトの開始
		offlineSync = new OfflineSync(this);
		// Starts the object that tracks whether the app is in the foreground or the background.
		offlineSync.observerForeground();
		// ファイル一覧の更新
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
		}
	}

	// キャンセルボタンを押した時の処理
	static Handler cancelHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			cancelFlag = true;
			OfflineFolderItem item = (OfflineFolderItem) msg.obj;
			if (item == null) {
				return;
			}
			boolean isDownloading = false;
			// The item counts as downloading only when it is the very same object as the queue
			// head.
			if (getDownloadQueue() != null && getDownloadQueue().size() > 0 && getDownloadQueue().get(0) == item) {
				isDownloading = true;
			}
			// Local data is wiped when the item is idle, waiting, finished, or not the queue head.
			// The head item in CHECKING or SYNC is left to the download thread, which checks the
			// item's offline flag between steps and cleans up on its own.
			if (item.getStatus() == OfflineFolderItem.statusType.INIT || item.getStatus() == OfflineFolderItem.statusType.DOWNLOADFINISH || item.getStatus() == OfflineFolderItem.statusType.WAIT || isDownloading == false) {
				// ホルダー一覧と既存ファイルをリセットする。
				item.doneList.clear();
				File file = new File(itemRealPath(item));
				if (file.isDirectory() && file.exists()) {
					// Only plain files directly inside the folder are deleted; file.delete on the
					// directory then succeeds only if nothing else is left in it.
					for (File fileChild : file.listFiles()) {
						if (fileChild.isFile() && fileChild.exists()) {
							fileChild.delete();
						}
					}
					file.delete();
				}
				item.setStatus(OfflineFolderItem.statusType.INIT);

			}
		}
	};

	// オフラインホルダー一覧配列にホルダー情報を追加し、ダウンロードするホルダーを設定する
	public static void pushDownloadItemToQueue(OfflineFolderItem item) {
		// The duplicate check walks the queue under its lock and compares by identity. A different
		// object with the same name is queued again.
		synchronized (downloadQueue) {
			for (OfflineFolderItem offlineFolderItem : downloadQueue) {
				if (offlineFolderItem == item) {
					return;
				}
			}
			// The item is marked WAIT before it is queued, so the list can show it as pending
			// while another item downloads.
			item.setStatus(OfflineFolderItem.statusType.WAIT);
			downloadQueue.add(item);
		}
	}

	// サービスが削除されたときに呼ばれる
	@Override
	public void onDestroy() {
		// stopThread sets each thread's stop flag and interrupts its sleep; a thread that is
		// inside a server call finishes that call first. The logout cleanup runs on its own
		// thread, not on the main thread.
		try {
			if (downloadThread != null) {
				downloadThread.stopThread();
			}
			if (syncThread != null) {
				syncThread.stopThread();
			}
			offlineService = null;
			if (isLogout) {
				new DoLogoutThread().start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs offlineSync, which onCreateOther creates, so the service must have been created first.
	 */
	public static void refreshOfflineItemList(boolean isAutoLogin) {
		offlineSync.observerForeground(); // 背面情報リスナーの再スタート
		readOffLineDataWhenLogin(isAutoLogin);
	}

	/**
	 * Merges the server's top-level folder lists into offlineItems and offlineShareItems by folder
	 * name. Folders that vanished on the server have their files and database rows deleted, and
	 * new folders are added. The calling thread is blocked, polling once per second, until
	 * onCreateOther has set offlineShareItems.
	 */
	private static void readOffLineDataWhenLogin(boolean isAutoLogin) {
		// ログイン時は最新情報に更新
		while (offlineShareItems == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		List<OfflineFolderItem> items = new ArrayList<OfflineFolderItem>();
		List<OfflineFolderItem> shareItems = new ArrayList<OfflineFolderItem>();
		if (isAutoLogin == false) { //　オートログインの時はサーバから一覧を取得しない。
			getFolderContents(CommCoreSubUser.folderType.FOLDER, items);
			getFolderContents(CommCoreSubUser.folderType.SHAREFOLDER, shareItems);
		}
		// After this fallback, items is the very same list as offlineItems, so the deletion pass
		// finds every name and the merge pass adds nothing.
		if (items.size() == 0) { //　一覧が取得できなかった場合は既存の一覧を使う。
			items = offlineItems;
		}
		if (shareItems.size() == 0) {
			shareItems = offlineShareItems;
		}
		boolean isHave;
		// クラウド側で存在しないフォルダは削除する。
		List<OfflineFolderItem> deltmp = new ArrayList<OfflineFolderItem>();
		// A local folder whose name is missing from the server list loses its files and its
		// database rows here; removal from the list waits until after the loop, because the loop
		// is still walking that same list.
		for (OfflineFolderItem oldItem : offlineItems) {
			isHave = false;
			for (OfflineFolderItem item : items) {
				if (item.getName().equals(oldItem.getName())) {
					isHave = true;
					break;
				}
			}
			if (isHave == false) {
				clearFile(oldItem);

				//DBから削除
				oldItem.deleteALLObjectToDB(offlineService.getApplicationContext());
				deltmp.add(oldItem);
			}
		}

		for (OfflineFolderItem item : deltmp) {
			offlineItems.remove(item);
		}

		// 既存のデータを保持しつつ、クラウド側で新しく登録された項目は最新に。
		for (OfflineFolderItem item : items) {
			isHave = false;
			for (OfflineFolderItem oldItem : offlineItems) {
				if (item.getName().equals(oldItem.getName()) == false) continue;
				item.todoList = oldItem.todoList; // 確認用リスト
				item.doneList = oldItem.doneList; // 保存済みのファイル情報
				item.setOffline(oldItem.isOffline()); // オフライン設定
				isHave = true;
				break;
			}
			if (item.isOffline() == false) {
				clearFile(item); //オフラインにチェックが付いていなければファイルを削除する。
			}

			// Database writes happen only while logged in and only after a real server fetch.
			if (isLogout() == false && !isAutoLogin) {
				item.saveALLObjectToDBInsert(offlineService.getApplicationContext());
			}
			if (isHave == false) {
				offlineItems.add(item);
			}
		}


		// The same delete-then-merge steps are repeated for the shared-folder list.
		deltmp.clear();
		for (OfflineFolderItem oldItem : offlineShareItems) {
			isHave = false;
			for (OfflineFolderItem item : shareItems) {
				if (item.getName().equals(oldItem.getName())) {
					isHave = true;
					break;
				}
			}
			if (isHave == false) {
				clearFile(oldItem);

				//DBから削除
				oldItem.deleteALLObjectToDB(offlineService.getApplicationContext());
				deltmp.add(oldItem);
			}
		}

		for (OfflineFolderItem item : deltmp) {
			offlineShareItems.remove(item);
		}

		// 既存のデータを保持しつつ、クラウド側で新しく登録された項目は最新に。
		for (OfflineFolderItem item : shareItems) {
			isHave = false;
			for (OfflineFolderItem oldItem : offlineShareItems) {
				if (item.getName().equals(oldItem.getName()) == false) continue;
				item.todoList = oldItem.todoList; // 確認用リスト
				item.doneList = oldItem.doneList; // 保存済みのファイル情報
				item.setOffline(oldItem.isOffline()); // オフライン設定
				isHave = true;
				break;
			}
			if (item.isOffline() == false) {
				clearFile(item); //オフラインにチェックが付いていなければファイルを削除する。
			}
			if (isLogout() == false && !isAutoLogin) {
				item.saveALLObjectToDBInsert(offlineService.getApplicationContext());
			}
			if (isHave == false) {
				offlineShareItems.add(item);
			}
		}

		// Both lists are re-sorted after the merge, since new folders were appended at the end.
		if (offlineItems != null && offlineItems.size() > 0) {
			Collections.sort(offlineItems, new ListComparator.OfflineList(bean.getApplicationContext()));
		}

		if (offlineShareItems != null && offlineShareItems.size() > 0) {
			Collections.sort(offlineShareItems, new ListComparator.OfflineList(bean.getApplicationContext()));
		}

		OfflineSync.addSyncDataToQueue(); // 同期未完成のフォルダを同期Queueに入れる
	}

	/**
	 * Fetches the top-level listing of the personal or shared root (the request passes 8 as
	 * given). On a non-zero result code it returns with res untouched, and
	 * readOffLineDataWhenLogin treats an empty list as "keep the current one". The four reserved
	 * personal paths are skipped, and only folders become items.
	 */
	public static void getFolderContents(CommCoreSubUser.folderType type, List<OfflineFolderItem> res) {

		// 指定フォルダ階層のXML取得 folder:マイフォルダ sharefolder:共有フォルダ
		CommResultInfo resultInfo;
		if (type == CommCoreSubUser.folderType.FOLDER) {
			resultInfo = netSubUser.getFolderXML("/FOLDER", 8);
		} else {
			resultInfo = netSubUser.getFolderXML("/SHAREFOLDER", 8);
		}

		if (resultInfo.getResCode() != 0) {
			return;
		}

		// 一覧リスト返却
		List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();

		// フォルダだけ返却
		Iterator<CommFolderStatusHDP> itr = netList.iterator();
		while (itr.hasNext()) {
			CommFolderStatusHDP nextObj = itr.next();
			// The skipped paths are compared against the resource name exactly as the server
			// returns it.
			if ("/FOLDER/.Favorite.".equals(nextObj.getResourceName()) || "/FOLDER/.MySlide.".equals(nextObj.getResourceName()) || "/FOLDER/.MEMO.".equals(nextObj.getResourceName()) || "/FOLDER/.Trash.".equals(nextObj.getResourceName())) {
				continue;
			}
			if (nextObj.isFolder()) {
				res.add(new OfflineFolderItem(nextObj, type));
			}
		}
	}

	// ディレクトリ内部のファイルを削除する。但し、ホルダーは消さない
	private static void clearFile(OfflineFolderItem item) {
		// Returns silently when the item's directory does not exist. Each direct child is deleted,
		// but a subdirectory that still has contents stays.
		File folder = new File(itemRealPath(item));
		if (folder.exists() == false || folder.isDirectory() == false) {
			return;
		}
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			file.delete();
		}
	}

	/**
	 * Reads every *.item file in the type's local root as a Java-serialized OfflineFolderItem. A
	 * file that cannot be opened or deserialized is skipped after its stack trace is printed. A
	 * missing root gives an empty list.
	 */
	private static List<OfflineFolderItem> getOfflineItems(CommCoreSubUser.folderType type) {
		List<OfflineFolderItem> itemList = new ArrayList<OfflineFolderItem>();
		File folder = new File(localRootPath(type));
		if (folder.exists() == false || folder.isDirectory() == false) {
			return itemList;
		}

		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().endsWith(".item") == false) continue;
			ObjectInputStream inObj = null;
			FileInputStream inFile = null;
			try {
				inFile = new FileInputStream(file.getPath());
				inObj = new ObjectInputStream(inFile);
				itemList.add((OfflineFolderItem) inObj.readObject());
			} catch (FileNotFoundException fnfe) {

				fnfe.printStackTrace();
			} catch (IOException ioe) {

				ioe.printStackTrace();
			} catch (ClassNotFoundException cnfe) {

				cnfe.printStackTrace();
			} finally {
				// Closing the ObjectInputStream also closes the FileInputStream it wraps, so only
				// the outer stream is closed when it exists.
				if (inObj != null) {
					try {
						inObj.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if (inFile != null) {
					try {
						inFile.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}

		return itemList;
	}

	/**
	 * Maps a /LOCALFOLDER path to a listing built from memory and the favorites directory; when
	 * offline use is off, every path lists as empty. The call before the check is made for
	 * whatever isTurnOffFromTime does in OfflineListAdapter.
	 */
	public static List<CommFolderStatusHDP> getFolderLocal(String folderPath) {
		OfflineListAdapter.isTurnOffFromTime();
		List<CommFolderStatusHDP> localList = new ArrayList<CommFolderStatusHDP>();

		//オフラインが無効の場合は、オフラインのフォルダは無い事にする。
		if (AppCommon.OFFLINE == true && Utility.getOfflineConfig().isDisableOffline() == false) {

			if (folderPath.equals("/LOCALFOLDER")) {
				localList = getRootFolder();
			} else if (folderPath.equals("/LOCALFOLDER/.Favorite.")) { //お気に入り

				localList = getLocalFavFolder();

			} else if (folderPath.equals("/LOCALFOLDER/FOLDER")) {
				// Only folders with the offline flag set appear under the two roots.
				for (OfflineFolderItem offlineItem : offlineItems) {
					if (offlineItem.isOffline()) {
						localList.add(offlineItem.toCommFolderStatusHDP());
					}
				}
			} else if (folderPath.equals("/LOCALFOLDER/SHAREFOLDER")) {
				for (OfflineFolderItem offlineItem : offlineShareItems) {
					if (offlineItem.isOffline()) {
						localList.add(offlineItem.toCommFolderStatusHDP());
					}
				}
			} else if (folderPath.startsWith("/LOCALFOLDER")) {
				OfflineFolderItem rootItem = getRootOfflineItem(folderPath);
				if (rootItem == null) {
					return localList;
				}

				// Removing the 12 characters of "/LOCALFOLDER" turns
				// "/LOCALFOLDER/FOLDER/Docs/sub" into "/FOLDER/Docs/sub", which is compared with
				// the parentFolderId that makeTodoList stored on each saved entry.
				String s = folderPath.substring(12);
				CommFolderStatusHDP item;
				for (int i = 0; i < rootItem.doneList.size(); ++i) {
					item = rootItem.doneList.get(i);

					if (s.equals(item.getParentFolderId())) {
						setOwnerName(item, rootItem);
						localList.add(item);
					}
				}
			}
		}

		return localList;
	}

	/**
	 * Finds the top-level offline item named by the fourth path segment in the list matching the
	 * root. A path with three or fewer segments, such as "/LOCALFOLDER/FOLDER", has no such
	 * segment and gives null.
	 */
	private static OfflineFolderItem getRootOfflineItem(String folderPath) {
		OfflineFolderItem item;
		String[] paths = folderPath.split("/");
		// /LOCALFOLDER/FOLDER/hoge/... to {"", "LOCALFOLDER", "FOLDER", "hoge", ...}
		if (paths.length <= 3) {
			return null;
		}

		String folderName = paths[3]; // hoge

		if (folderPath.startsWith("/LOCALFOLDER/FOLDER")) {
			Iterator<OfflineFolderItem> iterator = offlineItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				if (item.getName().equals(folderName)) {
					return item;
				}
			}
		} else if (folderPath.startsWith("/LOCALFOLDER/SHAREFOLDER")) {
			Iterator<OfflineFolderItem> iterator = offlineShareItems.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();

				if (item.getName().equals(folderName)) {
					return item;
				}
			}
		}

		return null;
	}

	// set Owner Name to specified item
	private static void setOwnerName(CommFolderStatusHDP item, OfflineFolderItem rootItem) {
		if (item.getOwnerName() == null) { //管理者名が無い場合は設定する。
			if (item.getUpdateID().equals(item.getOwnerID())) {
				item.setOwnerName(item.getUpdateName());//自分が管理者である場合は更新者名を設定。
			}
			Iterator<CommFolderStatusHDP> itrDone = rootItem.doneList.iterator();
			while (itrDone.hasNext()) {
				CommFolderStatusHDP doneItem = itrDone.next();
				if (item.getOwnerID().equals(doneItem.getUpdateID())) {
					item.setOwnerName(doneItem.getUpdateName());
					return;
				}
			}
			item.setOwnerName(AppCommon.getUserName());
		}

	}

	/**
	 * Resolves a local favorite shortcut file into the entry it points to. It returns code 17 for
	 * a path outside the favorites directory, 404 for a missing file or target, 15 for a file over
	 * 1 MB or an empty target path, 18 for a folder that is no longer offline, and -1 on any
	 * exception. On success the shortcut info is attached to the result.
	 */
	public static CommResultInfo downOffLineFav(Context context, String localFavPath) {
		CommResultInfo resultInfo = new CommResultInfo();
		// 指定パスが他ディレクトリの場合エラー
		if (!localFavPath.startsWith(getBean().getPathOfflineFav())) {
			resultInfo.setResCode(17);
			return resultInfo;
		}

		// 指定パスのファイルが存在しなければ404
		File file = new File(localFavPath);
		if (!file.exists()) {
			resultInfo.setResCode(404);
			return resultInfo;
		}

		// ファイルのサイズが1MBを超えるならばエラー
		if (file.length() > (1024 * 1024)) {
			resultInfo.setResCode(15);
			return resultInfo;
		}
		try {
			// お気に入りファイルの内容取得
			String data = ProcFile.readFavFile(localFavPath);

			// 取得したXMLよりショートカット情報をパース
			XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
			ShortCutFileInfo scFileInfo = xmlorCsvParser.xmlShortcutParser(data);
			if ("".equals(scFileInfo.getFullPath())) {
				resultInfo.setResCode(15);
				return resultInfo;
			}

			if (!scFileInfo.isFolder()) {
				// The file's target is looked up by listing its full path through getFolderLocal.
				List<CommFolderStatusHDP> fileList = getFolderLocal(scFileInfo.getFullPath());
				CommFolderStatusHDP retFileInfo;
				for (int i = 0; i < fileList.size(); i++) {
					retFileInfo = fileList.get(i);
					// ファイルの場合のみの処理
					if (!retFileInfo.isFolder()) {
						// 文字列切る・比較をするので文字列を保存
						String scFileKey = scFileInfo.getResourcename().substring(scFileInfo.getResourcename().lastIndexOf("/") + 1);
						String retFileKey = retFileInfo.getFolderId();
						// ファイルKeyを頭24文字に設定
						if (scFileKey.length() > FILEKEY_ENDPOS) {
							scFileKey = scFileKey.substring(0, FILEKEY_ENDPOS);
						}
						if (retFileKey.length() > FILEKEY_ENDPOS)
							retFileKey = retFileKey.substring(0, FILEKEY_ENDPOS);
						if (scFileKey.equals(retFileKey)) {
							resultInfo.getFileInfoList().add(retFileInfo);
							break;
						}
					}
				}
				if (resultInfo.getFileInfoList().size() == 0) {
					// A shortcut whose target is gone has its favorite file deleted before 404 is
					// returned.
					delOffLineFav(context, localFavPath);
					resultInfo.setResCode(404);
					return resultInfo;
				}
			} else { // フォルダの場合 OFFLINEリストに存在するか確認
				OfflineFolderItem rootItem = getRootOfflineItem(scFileInfo.getFullPath());

				if (rootItem == null || !rootItem.isOffline()) {
					delOffLineFav(context, localFavPath);

					resultInfo.setResCode(18);
					return resultInfo;
				}
				// ルートでない場合は下位に対象フォルダが存在するか確認
				boolean isNoFolder = true;

				if (rootItem.isOffline()) {
					// Stripping "/LOCALFOLDER" gives the server resource name. Saved folder
					// entries keep their server names, while downloaded files get the prefix, so
					// this matches folders only.
					String scResName = scFileInfo.getFullPath().replaceFirst("/LOCALFOLDER", "");
					if (scResName.equals(rootItem.getResourceName())) {
						isNoFolder = false;
					} else {
						for (int i = 0; i < rootItem.doneList.size(); ++i) {
							CommFolderStatusHDP item = rootItem.doneList.get(i);
							if (item.isFolder() && scResName.equals(item.getResourceName())) {
								isNoFolder = false;
								break;
							}
						}
					}
				}

				if (isNoFolder) {
					delOffLineFav(context, localFavPath);
					resultInfo.setResCode(18);
					return resultInfo;
				}

			}

			// 取得したファイル・フォルダをフォルダ項目に設定
			resultInfo.setScFileInfo(scFileInfo);

		} catch (Exception e) {
			resultInfo.setResCode(-1);
			return resultInfo;
		}
		return resultInfo;
	}

	/**
	 * Decrypts a saved file into localTmpPath. resourceName must split into exactly four parts,
	 * for example "/X/FILE/key" gives {"", "X", "FILE", "key"}; any other shape returns -1. FILE
	 * searches the personal items and SHAREFILE the shared items. An empty temp path, or no
	 * matching folder id, returns 0 without writing anything, so 0 does not prove a file was
	 * produced.
	 */
	public static int downLocalFile(String resourceName, String localTmpPath) {
		if (localTmpPath == null || localTmpPath.equals("")) {
			return 0;
		}

		String[] tmp = resourceName.split("/");
		if (tmp.length != 4) {
			return -1;
		}

		String filename = tmp[3];
		String folderType = tmp[2];

		if ("FILE".equals(folderType)) {
			for (OfflineFolderItem item : offlineItems) {
				for (CommFolderStatusHDP obj : item.doneList) {
					if (obj.getFolderId().equals(filename)) {
						String filePath = localRootPath(item.getFolderType()) + "/" + item.getName() + "/" + filename;
						return Utility.decryptFile(filePath, localTmpPath, true);
					}
				}
			}
		}

		if ("SHAREFILE".equals(folderType)) {
			for (OfflineFolderItem item : offlineShareItems) {
				for (CommFolderStatusHDP obj : item.doneList) {
					if (obj.getFolderId().equals(filename)) {
						String filePath = localRootPath(item.getFolderType()) + "/" + item.getName() + "/" + filename;
						return Utility.decryptFile(filePath, localTmpPath, true);
					}
				}
			}
		}

		return 0;
	}

	public static int downOffLineFile(Context context, String resourceName, String localTmpPath, String pFilePath) {
		int result = downLocalFile(resourceName, localTmpPath);

		CommPreferences sPrefs = new CommPreferences(context);
		// A read is logged only when the result is 0, offline logging is on and device storage is
		// not low; the log name is the last segment of the temp path.
		if (result == 0 && sPrefs.isOfflineLog() && !sPrefs.isDeviceStorageLow()) {
			DataBaseConfig dbConfig = new DataBaseConfig(context);
			String fileName = localTmpPath.substring(localTmpPath.lastIndexOf("/") + 1);
			dbConfig.addOfflineLog(false, "read", fileName, pFilePath + "/" + fileName);
		}
		return result;
	}

	public static int addOffLineFav(Context context, String fileName, String uploadData, boolean isOverWrite) {
		// Writes the shortcut data into the favorites directory; whether an existing file is
		// replaced and the returned code come from ProcFile.writeFile.
		String localPath = ((AppBean) context.getApplicationContext()).getPathOfflineFav();
		int result = ProcFile.writeFile(localPath, fileName, uploadData, isOverWrite);
		return result;
	}

	public static void reNameOffLineFav(Context context, String fileName, String newFileName) {
		String localPath = ((AppBean) context.getApplicationContext()).getPathOfflineFav();
		Utility.rename(localPath, fileName, newFileName);
	}

	public static void delOffLineFav(Context context, String localPath) {
		Utility.deleteFile(localPath);
	}

	// ログアウト時にオフラインのDB・キュー・設定・ファイルを削除する。
	public static void dologoutOffline() {
		setLogout(true);
		OfflineDBConfig dbConfig = new OfflineDBConfig(bean.getApplicationContext());
		try {
			dbConfig.deleteALLTable();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The database is closed even when deleting its tables threw.
		dbConfig.dbClose();

		if (downloadQueue != null) {
			downloadQueue.clear();
		}
		if (syncQueue != null) {
			syncQueue.clear();
		}
		if (offlineItems != null) {
			offlineItems.clear();
		}
		if (offlineShareItems != null) {
			offlineShareItems.clear();
		}
		if (Utility.getOfflineConfig() != null) {
			Utility.getOfflineConfig().deleteFileConfigToDisk();
		}
		if (getBean() != null) {
			Utility.deleteDirOrFiles(getBean().getPathOffline());
		}
	}

	private static String localRootPath(CommCoreSubUser.folderType type) {
		// Any type other than FOLDER maps to the SHAREFOLDER directory, for example "<offline
		// path>/FOLDER" for personal items.
		return bean.getPathOffline() + "/" + ((type == CommCoreSubUser.folderType.FOLDER) ? "FOLDER" : "SHAREFOLDER");
	}

	private static String itemToRealPath(OfflineFolderItem item, String folderId) {
		// Saved files sit flat in the item's directory, named by folder id, whatever their depth
		// on the server.
		return localRootPath(item.getFolderType()) + "/" + item.getName() + "/" + folderId;
	}

	private static String itemRealPath(OfflineFolderItem item) {
		return localRootPath(item.getFolderType()) + "/" + item.getName();
	}

	private static List<CommFolderStatusHDP> getRootFolder() {


		List<CommFolderStatusHDP> folders = new ArrayList<CommFolderStatusHDP>();
		// The personal root is listed only when isOfflineMyFolderAllowed() returns true. The share
		// root below follows the same rule.
		if (Utility.getOfflineConfig().isOfflineMyFolderAllowed()) {
			CommFolderStatusHDP folder = new CommFolderStatusHDP();
			folder.setName(ResouceValue.rootPersonal(bean.getApplicationContext()));
			folder.setFileType("folder");
			folder.setFolderId("/LOCALFOLDER/FOLDER");
			folder.setResourceName("/LOCALFOLDER/FOLDER");
			folder.setOfflineMode(true);
			folders.add(folder);
		}
		// 共有フォルダ Create
		if (Utility.getOfflineConfig().isOfflineShareFolderAllowed()) {
			CommFolderStatusHDP folder = new CommFolderStatusHDP();
			folder.setName(ResouceValue.rootShare(bean.getApplicationContext()));
			folder.setFileType("folder");
			folder.setFolderId("/LOCALFOLDER/SHAREFOLDER");
			folder.setResourceName("/LOCALFOLDER/SHAREFOLDER");
			folder.setOfflineMode(true);
			folders.add(folder);
		}

		// The favorites entry is added only when at least one of the two roots was allowed.
		if (folders.size() > 0) {
			CommFolderStatusHDP folder = new CommFolderStatusHDP();
			// お気に入りフォルダ Create
			folder.setName(ResouceValue.rootFavorite(bean.getApplicationContext()));
			folder.setFileType("folder");
			folder.setFolderId("/LOCALFOLDER/.Favorite.");
			folder.setResourceName("/LOCALFOLDER/.Favorite.");
			folder.setOfflineMode(true);
			folders.add(folder);
		}
		return folders;
	}

	private static List<CommFolderStatusHDP> getLocalFavFolder() {
		// アプリ領域内からお気に入りディレクトリ取得
		String pathOffFav = OfflineService.getBean().getPathOfflineFav();
		// listFiles returns null when the directory is missing, and that case gives an empty list.
		File[] files = new File(pathOffFav).listFiles();
		List<CommFolderStatusHDP> favorites;
		if (files == null) {
			favorites = new ArrayList<CommFolderStatusHDP>();
		} else {
			favorites = new ArrayList<CommFolderStatusHDP>();
			for (File favFile : files) {
				CommFolderStatusHDP favItem = new CommFolderStatusHDP();
				favItem.setName(favFile.getName()); // ファイル/フォルダ名
				favItem.setParentFolderId(favFile.getParent());
				favItem.setFolderId(favFile.getPath());
				favItem.setResourceName(favFile.getPath());
				favItem.setOfflineMode(true);

				// Only plain files get a size, a date and an owner; directories are listed by name
				// and path alone.
				if (favFile.isDirectory()) { // フォルダ判定
					favItem.setFileType("folder");
				} else {
					favItem.setFileType("file");
					favItem.setFileSize(String.valueOf(favFile.length())); // ファイルサイズ
					favItem.setDate(Utility.getGMTDate(favFile.lastModified())); // 更新日時
					favItem.setOwnerID(AppCommon.getUserId());
					favItem.setOwnerName(AppCommon.getUserName());
				}
				favorites.add(favItem);
			}
		}
		return favorites;
	}

	/**
	 * Single worker that takes downloadQueue's head, lists the folder from the server, removes
	 * saved files that are gone or changed, and downloads the missing ones, reporting progress
	 * through refreshHandler.
	 */
	public static class DownloadThread implements Runnable {
		private volatile Thread runner; // ダウンロードスレッド
		/**
		 * Set by stopThread and checked at the top of each pass and after each file download.
		 */
		private boolean IS_DOWNLOAD_STOP = false;
		private Context m_context;

		public DownloadThread(Context context) {
			m_context = context;
		}

		// スレッドの開始
		public synchronized void startThread() {
			if (runner == null) {
				IS_DOWNLOAD_STOP = false;
				runner = new Thread(this);
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			}
		}

		// スレッドのストップ
		public synchronized void stopThread() {
			if (runner != null) {
				IS_DOWNLOAD_STOP = true;
				Thread moribund = runner;
				runner = null;
				moribund.interrupt();
			}
		}

		public void run() {
			while (true) {

				int result;
				// スレッドの停止確認
				isOfflineDownloading = false;
				if (IS_DOWNLOAD_STOP) {
					break;
				}

				// 待機
				if (downloadQueue.size() == 0) {
					// An empty queue is polled once per second.
					threadWait(1000);
					continue;
				}

				// ネットワーク未接続だった場合
				if (CommShowDialog.isNetworkConnected(m_context) == false) {
					threadWait(1000);
					continue;
				}

				OfflineFolderItem item = downloadQueue.get(0);

				//チェックボックスに入っていなければ、この後処理を行わない
				if (item.isOffline() == false) {
					downloadQueue.remove(0);
					continue;
				}

				isOfflineDownloading = true;
				item.setStatus(OfflineFolderItem.statusType.CHECKING);
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
				List<CommFolderStatusHDP> otherTodoList = new ArrayList<CommFolderStatusHDP>();
				// Holds the item's lock during the server listing, so compareItem on another
				// thread waits for it.
				synchronized (item) {
					result = makeTodoList(item.getResourceName(), item, otherTodoList);
					if (result == 404 || result == 410) { // ホルダーが削除されていた場合
						item.setStatus(OfflineFolderItem.statusType.INIT);
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
							refreshHandler.sendEmptyMessage(404);
						}
						downloadQueue.remove(item);
						continue;
					} else if (result == 401) { // ログイン情報不正もしくはユーザーIDがリロード前と異なる場合
						item.setStatus(OfflineFolderItem.statusType.INIT);
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
						}
						downloadQueue.remove(item);
						downloadQueue.clear();
						LoginView.doSignOut(m_context, 2);
						continue;
					}
					// ネットワークが切れた
					if (!CommShowDialog.isNetworkConnected(m_context)) {
						item.setStatus(OfflineFolderItem.statusType.INIT);
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
							refreshHandler.sendEmptyMessage(99);
						}
						downloadQueue.remove(item);
						continue;
					}

					// その他のエラーの場合
					if (result != 0) {

						item.setStatus(OfflineFolderItem.statusType.INIT);
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
						}
						downloadQueue.remove(item);
						continue;
					}


				}

				item.todoList = otherTodoList;

				if (isLogout() == false) {
					item.saveALLObjectToDBUpdate(offlineService.getApplicationContext());
				}
				// 既存のTODOにあって今回チェックで削除されている場合、doneListから削除する。
				for (int i = 0; i < item.doneList.size(); ++i) { // Done only
					CommFolderStatusHDP doneObj = item.doneList.get(i);
					boolean isHave = false;
					for (CommFolderStatusHDP todoObj : item.todoList) {
						if (todoObj.getFullPath().equals(doneObj.getFullPath())) { // パスが一致すれば
							if (todoObj.getTimeStamp().equals(doneObj.getTimeStamp())) { // タイムスタンプが同じであればisHave=true(つまりダウンロード済みのリストに入れる）
								isHave = true;
							} else {
								isHave = false;
							}
							break;
						}
					}
					if (isHave == false) {
						File file = new File(itemToRealPath(item, doneObj.getFolderId()));
						if (file.isFile() && file.exists()) {
							file.delete();
						}
						item.doneList.remove(i);
						--i;
					}
				}
				// X=TODOのダウンロードリスト -DOWNLOADED
				List<CommFolderStatusHDP> downloadList = new ArrayList<CommFolderStatusHDP>();
				// Listed entries without an equal saved entry are sorted here. Folders go straight
				// into doneList, since there is nothing to fetch, and files go into downloadList.
				for (CommFolderStatusHDP todoObj : item.todoList) {
					boolean isHave = false;
					for (int i = 0; i < item.doneList.size(); ++i) {
						CommFolderStatusHDP doneObj = item.doneList.get(i);
						if (todoObj.getFullPath().equals(doneObj.getFullPath())) { // パスが一致すれば
							if (todoObj.getTimeStamp().equals(doneObj.getTimeStamp())) { // タイムスタンプが同じであればisHave=true(つまりダウンロード済みのリストに入れる）
								isHave = true;
							} else {
								isHave = false;
								item.doneList.remove(i);
								--i;
							}
							break;
						}
					}
					if (isHave == false) {
						if (todoObj.isFolder()) {
							item.doneList.add(todoObj);
						}

						if (todoObj.isFolder() == false) {
							downloadList.add(todoObj);
						}
					}
				}


				// Marks statuses for the UI before the downloads start; it runs again after them.
				compareItem(item);
				item.setStatus(OfflineFolderItem.statusType.SYNC);
				item.setDownloadCount(downloadList.size());
				item.setCurrDownloadCount(0);
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
				if (isLogout() == false) {
					item.saveALLObjectToDBUpdate(offlineService.getApplicationContext());
				}

				boolean isbreak = false;

				for (CommFolderStatusHDP todoObj : downloadList) {
					// チェックが外されていた場合、キャンセル扱い
					if (item.isOffline() == false) {

						item.doneList.clear();
						File file = new File(itemRealPath(item));
						if (file.isDirectory() && file.exists()) {
							for (File fileChild : file.listFiles()) {
								if (fileChild.isFile() && fileChild.exists()) {
									fileChild.delete();
								}
							}
							file.delete();
						}
						item.setStatus(OfflineFolderItem.statusType.INIT);
						isbreak = true;
						break;
					}
					// ストレージオーバーサイズのチェック
					int ret = Utility.sdOversizeByPercent(20);
					if (ret != 0) {
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(ret);
						}
						isbreak = true;
						break;
					}

					String localPath = itemToRealPath(item, todoObj.getFolderId()); //ローカルファイルの保存先パス
					// Each file is fetched to its flat local path, and the arguments "1" and 6 are
					// passed through as given.
					result = netSubUser.downloadFile(todoObj.getResourceName(), todoObj.getName(), todoObj.getFileSize(), todoObj.getTimeStamp(), localPath,
							"1", 6);
					// On a stop request the thread returns at once, leaving the item at the queue
					// head and skipping the final save.
					if (IS_DOWNLOAD_STOP) { // スレッドが停止状態のままリターン
						if (refreshHandler != null) {
							refreshHandler.sendEmptyMessage(0);
						}
						return;
					}

					if (result == 401) {
						downloadQueue.clear();
						LoginView.doSignOut(m_context, 2);
						isbreak = true;
						break;
					} else if (result != 0) {
						if (refreshHandler != null) {
							Message message = new Message();
							// -1 is reported as 99, and a 404 also sets arg1 to 1.
							if (result == -1) {
								message.what = 99;
							} else {
								message.what = result;
							}
							if (result == 404) {
								message.arg1 = 1;
							}
							refreshHandler.sendMessage(message);
							isOfflineDownloading = false;
						}
						isbreak = true;
						break;
					}

					item.setCurrDownloadCount(item.getCurrDownloadCount() + 1);
					// The "/LOCALFOLDER" prefix is added before the entry joins doneList, for
					// example "/FOLDER/Docs/a.txt" becomes "/LOCALFOLDER/FOLDER/Docs/a.txt".
					todoObj.setResourceName("/LOCALFOLDER" + todoObj.getResourceName());
					item.doneList.add(todoObj);
					if (refreshHandler != null) {
						refreshHandler.sendEmptyMessage(0);
					}
					if (isLogout() == false) {
						// The item and the one new entry are saved after each file, so the
						// completed downloads stay recorded if the run stops part way.
						item.saveObjectToDB(offlineService.getApplicationContext());
						item.saveOneDoneToDB(offlineService.getApplicationContext(), todoObj);
					}
					// ログアウトされていた場合、ダウンロードしたファイルを削除して中断
					if (isLogout()) {
						File file = new File(localPath);
						if (file.exists()) {
							file.delete();
						}
						isbreak = true;
						break;
					}

					// The offline flag is checked again after each download; an unchecked item is
					// wiped the same way as at the top of the loop.
					if (item.isOffline() == true) {
						continue;
					}

					// チェックが外されていた場合、キャンセル扱い
					item.doneList.clear();
					File file = new File(itemRealPath(item));
					if (file.isDirectory() && file.exists()) {
						for (File fileChild : file.listFiles()) {
							if (fileChild.isFile() && fileChild.exists()) {
								fileChild.delete();
							}
						}
						file.delete();
					}
					item.setStatus(OfflineFolderItem.statusType.INIT);
					isbreak = true;
					break;
				}
				compareItem(item);
				// DOWNLOADFINISH is set only when the loop ran to the end and nothing reset the
				// item to INIT.
				if (item.getStatus() != OfflineFolderItem.statusType.INIT && isbreak == false) {
					item.setStatus(OfflineFolderItem.statusType.DOWNLOADFINISH);
				}
				if (isLogout() == false) {
					item.saveALLObjectToDBUpdate(offlineService.getApplicationContext());
				}
				// The size check covers a queue that was emptied during the run, for example by a
				// 401.
				if (downloadQueue != null && downloadQueue.size() > 0) {
					downloadQueue.remove(0);
				}
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
			}
		}

		/**
		 * Depth-first listing of path and every subfolder (the request passes 7 as given),
		 * skipping entries named .CHAT. or .Trash. and storing path as each entry's
		 * parentFolderId. It returns -1 without a client or a network, after logout, or for an
		 * unchecked item. The first non-zero code ends the whole walk and may leave a partial
		 * list, which the caller drops.
		 */
		private int makeTodoList(String path, OfflineFolderItem item, List<CommFolderStatusHDP> list) {
			int re = -1;
			if (netSubUser == null || CommShowDialog.isNetworkConnected(m_context) == false || isLogout() || !item.isOffline()) {
				return re;
			}
			CommResultInfo resultInfo = netSubUser.getFolderXML(path, 7); //CHECKING時はFileOnly
			if (resultInfo.getResCode() != 0) {
				return resultInfo.getResCode();
			}
			// 一覧リスト返却
			List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
			Iterator<CommFolderStatusHDP> itr = netList.iterator();
			while (itr.hasNext()) {
				CommFolderStatusHDP nextObj = itr.next();
				if ("/.CHAT.".equals("/" + nextObj.getName()) || "/.Trash.".equals("/" + nextObj.getName())) {
					continue;
				}
				nextObj.setParentFolderId(path);
				nextObj.setOfflineMode(true);
				list.add(nextObj);
				if (nextObj.isFolder()) {
					re = makeTodoList(nextObj.getResourceName(), item, list);
					if (re != 0) {
						return re;
					}
				}
			}
			return 0;
		}

		// スレッドのポーズ
		private void threadWait(long waitTime) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Worker that re-lists syncQueue's head from the server and marks changes through compareItem
	 * without downloading anything or touching saved files.
	 */
	public static class SyncThread implements Runnable {
		private volatile Thread runner; // シンクスレッド
		private boolean IS_SYNC_STOP = false;
		private Context m_context;

		public SyncThread(Context context) {
			m_context = context;
		}

		// スレッドの開始
		public synchronized void startThread() {
			if (runner == null) {
				IS_SYNC_STOP = false;
				runner = new Thread(this);
				runner.setPriority(Thread.MIN_PRIORITY);
				runner.start();
			}
		}

		// スレッドのストップ
		public synchronized void stopThread() {
			if (runner != null) {
				IS_SYNC_STOP = true;
				Thread moribund = runner;
				runner = null;
				moribund.interrupt();
			}
		}

		public void run() {
			while (IS_SYNC_STOP == false) {
				// The network is checked before the queue, so syncFlag keeps its value while
				// offline.
				if (CommShowDialog.isNetworkConnected(m_context) == false) {
					threadWait(1000);
					continue;
				}

				if (syncQueue.size() == 0) {
					syncFlag = false;
					threadWait(1000);
					continue;
				}

				OfflineFolderItem item = syncQueue.get(0);
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}


				List<CommFolderStatusHDP> otherTodoList = new ArrayList<CommFolderStatusHDP>();
				int result;
				synchronized (item) {

					result = makeTodoList(item.getResourceName(), item.getFolderType(), otherTodoList);
					// On 404 the empty listing still goes through compareItem, which then marks
					// every saved entry DELETED.
					if (result == 404) { // ホルダーが削除されていた場合
						//仮対応：フォルダが削除されていた時は何もせず、ピックアップする対応を行う。
					} else if (result == 401) { // ログイン情報不正もしくはユーザーIDがリロード前と異なる場合
						syncQueue.remove(item);
						syncQueue.clear();
						LoginView.doSignOut(m_context, 2);
						continue;
					} else if (result != 0) { // その他のエラーの場合
						syncQueue.remove(item);
						continue;
					}
				}
				item.todoList = otherTodoList;
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
				boolean rlt = compareItem(item);
				if (rlt) syncFlag = true;
				if (result == 404) { //TODO 仮対応：本来はフォルダが無い時は、削除された可能性が高いので、DELETEを付けるのだが、設計の手間上、個別対応にする
					syncFlag = true;
					// An item already marked MODIFY keeps that mark; any other status becomes
					// DELETED.
					if (item.getOfflineStatus() != CommFolderStatusHDP.OfflineStatusType.MODIFY) {
						item.setOfflineStatus(CommFolderStatusHDP.OfflineStatusType.DELETED);
					}
				}
				// チェックが外されていた場合、キャンセル扱い
				if (item.isOffline() == false) {
					syncFlag = false;
				}

				if (isLogout() == false) {
					item.saveALLObjectToDBUpdate(offlineService.getApplicationContext());
				}

				if (syncQueue.size() > 0) {
					syncQueue.remove(0);
				}

				// The message to OfflineSync is sent only once the queue has drained with a change
				// still flagged.
				if (syncFlag && syncQueue.size() == 0) {
					OfflineSync.syncHandler.sendEmptyMessage(1);
				}
			}
		}

		/**
		 * Same recursive walk as the download thread's makeTodoList, but it does not check the
		 * logout state or the offline flag.
		 */
		private int makeTodoList(String path, CommCoreSubUser.folderType type, List<CommFolderStatusHDP> list) {

			int re = -1;
			if (netSubUser == null || CommShowDialog.isNetworkConnected(m_context) == false) {
				return re;
			}

			CommResultInfo resultInfo = netSubUser.getFolderXML(path, 7); //CHECKING時はFileOnly
			if (resultInfo.getResCode() != 0) {

				return resultInfo.getResCode();
			}

			// 一覧リスト返却
			List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
			Iterator<CommFolderStatusHDP> itr = netList.iterator();

			while (itr.hasNext()) {
				CommFolderStatusHDP nextObj = itr.next();
				if ("/.CHAT.".equals("/" + nextObj.getName()) || "/.Trash.".equals("/" + nextObj.getName())) {
					continue;
				}
				nextObj.setParentFolderId(path);
				nextObj.setOfflineMode(true);
				list.add(nextObj);
				if (nextObj.isFolder()) {
					re = makeTodoList(nextObj.getResourceName(), type, list);
					if (re != 0) {
						return re;
					}
				}
			}
			return 0;
		}

		// スレッドのポーズ
		private void threadWait(long waitTime) {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Runs dologoutOffline on a thread of its own when onDestroy finds the logout flag set.
	 */
	private class DoLogoutThread extends Thread {
		public void run() {
			dologoutOffline();
		}
	}
}
