/*
 * Polls once a second whether this app, or an app it just launched, is in front, and on return
 * from the background rebuilds the offline folder lists and queues folders for sync. isNeedCheck
 * records a trip to the background so that the refresh runs once on return. The refresh shows a
 * progress dialog and runs RefreshFolderListThread, which fetches folder contents and reconciles
 * them with the stored lists, DB rows and local directories. It then posts run_procRefreshFinished
 * to close the dialog and update the offline view. syncHandler separately waits on a thread for a
 * visible activity before opening the sync dialog.
 */
package asia.proxure.keepdata;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser.folderType;
import asia.proxure.shareserver.CommFolderStatusHDP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineSync {

	private static final int ID_MSG_OFFLINESYNC = 0;
	private static Context mContext = null;
	private static android.app.ActivityManager activityManager  ;
	private static String packageName ;
	/**
	 * Set false while the app is in the background and reset to true on the first foreground tick,
	 * which is the one that starts the refresh.
	 */
	private static boolean isNeedCheck = true;
	/**
	 * Non-null while a refresh is running; pushSyncSyncData checks it so that only one refresh
	 * thread starts at a time.
	 */
	private static ProgressDialog m_dlgProg = null;
	/**
	 * Bound to the looper of the thread that first loads this class; it carries
	 * run_procRefreshFinished back from the worker thread.
	 */
	private static final Handler m_notify_handler = new Handler();

	private static Handler checkForegroundHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("OfflineSync","foregroundがとうかを監視する");

			// Drops any pending tick so that only one periodic message stays queued.
			checkForegroundHandler.removeMessages(ID_MSG_OFFLINESYNC);
			if (isAppOnForeground()) {
				OfflineService.isBackRunning = false;
				// returned from background: refresh the offline data once
				if (isNeedCheck == false) {

					isNeedCheck = true;

					if (AppCommon.OFFLINE && !OfflineService.isLogout() && Utility.hasSDCard()) {
						pushSyncSyncData();
					}
				}
			}
			else {
				// After another app is launched, the top task's package is recorded as the other
				// package, so isAppOnForeground counts it as in front. The pending-launch mark is
				// cleared once a package other than android is recorded. Only when no launch is
				// pending does the app count as backgrounded.
				if (ActivityManager.isEnterNewApp) {
					List<RunningTaskInfo> appProcessInfo = activityManager.getRunningTasks(1000);
					if (appProcessInfo != null && appProcessInfo.size() > 0) {
						RunningTaskInfo task = appProcessInfo.get(0);
						ActivityManager.setPackageNameOther(task.topActivity.getPackageName());
					}

					if (ActivityManager.getPackageNameOther() != null&& !ActivityManager.getPackageNameOther().equals("android")) {
						ActivityManager.isEnterNewApp = false;
					}
				}
				else {

					isNeedCheck = false;
					OfflineService.isBackRunning = true;

				}
			}

			// Re-posts itself every second until logout; after logout the loop stops until
			// observerForeground is called again.
			if (!OfflineService.isLogout()) {
				checkForegroundHandler.sendEmptyMessageDelayed(ID_MSG_OFFLINESYNC, 1000);
			}
		}
	};

	/**
	 * Must run before observerForeground, because the static handlers use the context, activity
	 * manager and package name stored here.
	 */
	public OfflineSync(Context context) {
		mContext = context;
		activityManager = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = mContext.getPackageName();
	}

	public void observerForeground() {
		checkForegroundHandler.sendEmptyMessage(ID_MSG_OFFLINESYNC);
	}
	
	/**
	 * True when the top task belongs to this package, which also clears the recorded other
	 * package, or to the other package recorded after a launch.
	 */
	private static boolean isAppOnForeground() {
		boolean rs = false;    
		List<RunningTaskInfo> appProcessInfo = activityManager.getRunningTasks(20);
		if (appProcessInfo != null && appProcessInfo.size() > 0) {
			RunningTaskInfo task = appProcessInfo.get(0);
			if (task.topActivity.getPackageName().equals(packageName)) {
				ActivityManager.setPackageNameOther(null);
				rs = true;
			}
			else if (ActivityManager.getPackageNameOther() != null && task.topActivity.getPackageName().equals(ActivityManager.getPackageNameOther())) {
				rs = true;
			}
			
		}

		return rs;
	}

	/**
	 * Skipped while a download or a refresh runs, without network, or with no current activity.
	 * The progress dialog is created once and cleared in run_procRefreshFinished.
	 */
	private static void pushSyncSyncData() {
		if (OfflineService.isOfflineDownloading == false) {
			if (CommShowDialog.isNetworkConnected(mContext)) {
				if (ActivityManager.currentActivity != null) {

					if (m_dlgProg == null) {
						CommShowDialog dlg = new CommShowDialog(ActivityManager.currentActivity);
						m_dlgProg = dlg.showProgDialog(0, false);

						new RefreshFolderListThread().start();
					}

				}
			}
		}
	}

		/**
		 * Any message starts a thread that checks each second for a current activity while all
		 * conditions hold: logged in, the dialog enabled, offline on, the app in front and the
		 * sync queue empty. It then opens OfflineSyncDialog unless it is already showing. If a
		 * condition fails first, the thread ends without showing anything.
		 */
		public static Handler syncHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				new Thread(){
					public void run(){
						// wait for a visible activity, then show the sync dialog once
						while (!OfflineService.isLogout() && Utility.getOfflineConfig().isShowCheckOverDialog() && AppCommon.OFFLINE && !Utility.getOfflineConfig().isDisableOffline()
								&& OfflineService.isBackRunning  == false &&OfflineService.getSyncQueue() != null && OfflineService.getSyncQueue().size() <= 0) {

							if (ActivityManager.currentActivity == null) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else {
								if(!OfflineService.isShowSyncDialog()){
									Intent intent = new Intent(ActivityManager.currentActivity, OfflineSyncDialog.class);
									ActivityManager.currentActivity.startActivity(intent);
								}
								break;
							}
						}
					}
				}.start();
			}
		};



	/**
	 * Fetches fresh my-folder and share-folder lists. For each kind, it either merges the old
	 * items into the new list or wipes their DB rows and directory. The new lists then replace the
	 * service lists, sorted, and sync items are queued.
	 */
	private static class RefreshFolderListThread extends Thread {
		@Override
		public void run() {
			Log.e("OfflineSync","RefreshFolderListThread");
			List<OfflineFolderItem> myfolderITem = new ArrayList<OfflineFolderItem> ();
			OfflineService.getFolderContents(folderType.FOLDER, myfolderITem);

			List<OfflineFolderItem> shareFolderItem = new ArrayList<OfflineFolderItem> ();
			OfflineService.getFolderContents(folderType.SHAREFOLDER, shareFolderItem);

			AppBean appBean = (AppBean)mContext.getApplicationContext();
			// With offline disabled, all tables and the whole offline directory are removed, and
			// the fresh lists are installed without merging.
			if (Utility.getOfflineConfig().isDisableOffline()) {
				OfflineDBConfig db = new OfflineDBConfig(mContext);
				try {
					db.deleteALLTable();
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.dbClose();

				OfflineService.offlineItems = myfolderITem;
				OfflineService.offlineShareItems = shareFolderItem;

				Utility.deleteDirOrFiles(appBean.getPathOffline());
				Utility.getOfflineConfig().syncSaveConfig();

				m_notify_handler.post(run_procRefreshFinished);

				return;
			}
			
			if (Utility.getOfflineConfig().isOfflineMyFolderAllowed()) {
				// Each old item's state is carried into its match before its DB rows are deleted;
				// the new items are inserted afterwards, so the DB ends up holding the new list.
				for(final OfflineFolderItem item : OfflineService.offlineItems) {
					updateOfflineData(item, myfolderITem, appBean, "/FOLDER");
					item.deleteALLObjectToDB(mContext);
				}
				for(final OfflineFolderItem item2 : myfolderITem) {
					item2.saveALLObjectToDBInsert(mContext);
				}
			}
			else {

				for(final OfflineFolderItem item : OfflineService.offlineItems) {
					item.deleteALLObjectToDB(mContext);
				}
				Utility.deleteDirOrFiles(appBean.getPathOffline() + "/FOLDER", true);
			}
			// The list is replaced even when my-folder offline is off, so it stays current;
			// sorting skips a null or empty list.
			OfflineService.offlineItems = myfolderITem;
			if (OfflineService.offlineItems != null && OfflineService.offlineItems.size() > 0) {
				Collections.sort(OfflineService.offlineItems,new ListComparator.OfflineList(mContext));
			}

			if (Utility.getOfflineConfig().isOfflineShareFolderAllowed()) {
				for(final OfflineFolderItem item : OfflineService.offlineShareItems) {
					updateOfflineData(item, shareFolderItem, appBean, "/SHAREFOLDER");
					item.deleteALLObjectToDB(mContext);
				}
				for(final OfflineFolderItem item2 : shareFolderItem) {
					item2.saveALLObjectToDBInsert(mContext);
				}
			}
			else {
				for(final OfflineFolderItem item : OfflineService.offlineShareItems) {
					item.deleteALLObjectToDB(mContext);
				}
				Utility.deleteDirOrFiles(appBean.getPathOffline() + "/SHAREFOLDER", true);
			}

			OfflineService.offlineShareItems = shareFolderItem;
			if (OfflineService.offlineShareItems != null && OfflineService.offlineShareItems.size() > 0) {
				Collections.sort(OfflineService.offlineShareItems,new ListComparator.OfflineList(mContext));
			}

			// Runs after both lists are replaced, so the expiry checks and the queueing see the
			// fresh items.
			addSyncDataToQueue();

			m_notify_handler.post(run_procRefreshFinished);
		}
	}

	/**
	 * Runs on m_notify_handler's thread. Clearing m_dlgProg lets a later refresh start. If the
	 * offline view is in front, it closes that view when offline is disabled or neither folder
	 * kind is allowed, and then still sends it a refresh.
	 */
	static final Runnable run_procRefreshFinished = 
			new Runnable() {

		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (ActivityManager.currentActivity != null ) {
				String strclassName = ActivityManager.currentActivity.getClass().getSimpleName(); 
				if ("OfflineView".equals(strclassName)) {
					if (Utility.getOfflineConfig().isDisableOffline()) {
						ActivityManager.finishActivty(strclassName, ActivityManager.currentActivity);
					}
					if (Utility.getOfflineConfig().isOfflineMyFolderAllowed() == false
							&& Utility.getOfflineConfig().isOfflineShareFolderAllowed() == false ) {
						ActivityManager.finishActivty(strclassName, ActivityManager.currentActivity);
					}
					if (OfflineService.refreshHandler != null) {
						OfflineService.refreshHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	};

	private static void updateOfflineData( final OfflineFolderItem item ,List<OfflineFolderItem> datalist, AppBean bean, String type) {
		boolean isExsit = false;
		for(final OfflineFolderItem item1: datalist) {
			if (item.getFolderId().equals(item1.getFolderId())) {
				isExsit = true;
				if (!item.getName().equals(item1.getName())) {
					//Rename
					Utility.rename(bean.getPathOffline() + type,
									item.getName(), item1.getName());
					for(CommFolderStatusHDP doneItem: item.doneList) {
						// The old path is matched literally.
						doneItem.setFullPath(doneItem.getFullPath().replaceFirst(Pattern.quote(item.getFullPath()),Matcher.quoteReplacement(item1.getFullPath())));
						// Only the first occurrence is replaced; for example, parent /Docs/x with
						// a rename from Docs to Papers becomes /Papers/x.
						doneItem.setParentFolderId(doneItem.getParentFolderId().replaceFirst(Pattern.quote("/"+item.getName()),Matcher.quoteReplacement("/"+item1.getName())));
						if(doneItem.isFolder())
						{
							doneItem.setResourceName(doneItem.getParentFolderId()+"/"
									+ doneItem.getName() + "");
						}
						item1.doneList.add(doneItem);
					}
				}
				else {

					item1.todoList = item.todoList;
					item1.doneList = item.doneList;
				}
				
				item1.setOffline(item.isOffline() );
				break;
			}
		}

		if (!isExsit) {
			Utility.deleteDirOrFiles(bean.getPathOffline() + type +"/"
					+ item.getName(), true);
		}
	}

	/**
	 * Expires offline flags first, then queues every offline item of each allowed kind. A share
	 * item with flag 2 is forced offline, so it is always queued when sharing is allowed.
	 */
	public static void addSyncDataToQueue() {
		OfflineListAdapter.isTurnOffFromTime();

		if (Utility.getOfflineConfig().isDisableOffline() == false)  {
			if (Utility.getOfflineConfig().isOfflineMyFolderAllowed())  {
				for(final OfflineFolderItem item : OfflineService.offlineItems) {
					if (item.isOffline()) {
						pushSyncItemToQueue(item);
					}
				}
			}

			if (Utility.getOfflineConfig().isOfflineShareFolderAllowed())  {
				for(final OfflineFolderItem item : OfflineService.offlineShareItems) {
					if (item.getOfflineflg() == 2) {
						item.setOffline(true);
					}
					if (item.isOffline()) {
						pushSyncItemToQueue(item);
					}
				}
			}
		}
	}

	/**
	 * indexOf compares with equals, so an item equal to one already queued is not added again.
	 */
	private static void pushSyncItemToQueue(OfflineFolderItem item) {
		if (OfflineService.getSyncQueue().indexOf(item) == -1) {
			OfflineService.getSyncQueue().add(item);
		}
	}

}
