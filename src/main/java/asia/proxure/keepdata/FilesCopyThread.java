/*
 * Runs the app's copy, cut-and-paste, restore and import operations against the share server, each
 * on a worker thread that posts its outcome back through a Handler. A static clipboard
 * (setCopyInfo, canPaste) holds the items picked for copy or cut, and commFilesCopy then either
 * registers a single local file for upload or copies or moves every item. Failures are grouped by
 * kind in errFileMap and shown in one message. Name conflicts go through a permission check when
 * the target is under /SHAREFOLDER, and then through an overwrite prompt that reruns the batch
 * with upType "0". The mutable fields are shared by the worker thread, the posted runnables and
 * the dialog callbacks.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ファイル/フォルダ複製
**/

public class FilesCopyThread {
	/**
	 * Replaced with a new instance by each public entry point before its worker thread starts.
	 */
	private CommCoreSubUser netSubUser;

	/**
	 * The batch that ServerFileCopyThread works through; after a conflict it is replaced by the
	 * items queued for overwrite.
	 */
	private List<PictureFolderStatus> mCopyFileList = null;

	/**
	 * 10 with a copy clipboard calls copyFile, and 24 moves items back to their original path; any
	 * other value moves items into mCopyTargetFolder.
	 */
	private int mActionId = 10;
	/**
	 * Maps an error kind (the KEY_ constants) to the display names of the items that hit it,
	 * appended one line each.
	 */
	private HashMap<String,StringBuffer> errFileMap = null;
	/**
	 * Items the server rejected with 409 in the last run, gathered by getErrorKey.
	 */
	private List<PictureFolderStatus> copyExsitList = null;
	private List<CommFolderStatusHDP> mBusyoList;

	private String mCopyTargetFolder = "";

	private String  mEditPermission = "0";

	/**
	 * "1" for a normal run and "0" for an overwrite retry; run_send_procFinished sets it back to
	 * "1".
	 */
	private String upType = "1";
	private Context mContext;

    private ProgressDialog m_dlgProg = null;
    /**
     * Built with no Looper argument, so it posts to the thread that constructed this object; every
     * result runnable and dialog runs there.
     */
    private final Handler m_notify_handler = new Handler();

    /**
     * Last server result code, written by the worker threads and read by the posted runnables.
     */
    private int result = 0;
    private static final String KEY_NOPERMISSION = "NoPermission";
    private static final String KEY_EXSIT = "Exsit";
    private static final String KEY_CHANGED = "Changed";
    private static final String KEY_DELETED = "Deleted";
    private static final String KEY_SHORTCUT = "ShortCut";
	private static final String KEY_COPYING = "Copying";
	/**
	 * Static, so it is shared by all instances; canPaste calls startsWith on it when a folder is
	 * cut, so it must be set first.
	 */
	private static String mSrcFolderId = null;

    private OnThreadEndListener mThreadEndListener = null;
    /**
     * The one-argument form gets 0 after a copy or move and -1 after an import upload is queued;
     * the two-argument form gets the department list.
     */
    public interface OnThreadEndListener {
		void onThreadEndListener(int result);
		void onThreadEndListener(int result, List<CommFolderStatusHDP> busyoList);
    }

	public void setThreadEndListener(OnThreadEndListener listener) {
		mThreadEndListener = listener;
	}

	/**
	 * Passed through to every copyFile and moveFile call except the restore move of action 24.
	 */
	private String pAclUserId = "";
	private String pAclUserName = "";
	public void setAclUserInfo(String _aclUserId, String _aclUserName) {
		pAclUserId = _aclUserId;
		pAclUserName = _aclUserName;
	}

	public static void setSrcFolderId(String currFolderId) {
		mSrcFolderId = currFolderId;
	}

	/**
	 * Static clipboard shared by all instances; it lives until setCopyInfo replaces it or a
	 * finished paste clears it.
	 */
	private static CopyInfo copyInfo = new CopyInfo();
	private static class CopyInfo {
		private int listId = ConstUtils.FOLDER_LIST_ID;
		private boolean isCopy = true;
		private List<PictureFolderStatus> copyList = null;

		private void setListId(int listId) {
			this.listId = listId;
		}

		private int getListId() {
			return this.listId;
		}

		private boolean isCopy() {
			return isCopy;
		}

		private void setCopy(boolean isCopy) {
			this.isCopy = isCopy;
		}

		private void setCopyList(List<PictureFolderStatus> copyList) {
			this.copyList = copyList;
		}

		private List<PictureFolderStatus> getCopyList() {
			// Created lazily so getCopyList never returns null, even before setCopyInfo is called.
			if(copyList == null) {
				copyList = new ArrayList<PictureFolderStatus>();
			}
			return copyList;
		}
	}

	public static void setCopyInfo(List<PictureFolderStatus> _copyList,
			int _listId, boolean _isCopy) {
		copyInfo.setCopyList(_copyList);
		copyInfo.setListId(_listId);
		copyInfo.setCopy(_isCopy);
	}

	public static List<PictureFolderStatus> getCopyList() {
		return copyInfo.getCopyList();
	}

	/**
	 * Reads item 0, so the clipboard must not be empty.
	 */
	public static boolean isFolderCut() {
		PictureFolderStatus copyItem = getCopyList().get(0);
		return !copyInfo.isCopy() && copyItem.isFolder();
	}

	/**
	 * Because && binds tighter than ||, a copy skips every check inside the outer parentheses. A
	 * cut must target a folder other than the item's parent. When a folder is cut, the target must
	 * not start with the folder's own ID, must stay in the same department under /SHAREFOLDER, and
	 * must not be marked confidential "3".
	 */
	public static boolean canPaste(int currListId, String curFolderId,
		 	 	String confidential) {
		boolean ret = false;

		if(copyInfo.getCopyList() != null &&
				copyInfo.getCopyList().size() != 0) {
			PictureFolderStatus copyItem = getCopyList().get(0);
			// 複製/切り取り元と同じフォルダ
			if((copyInfo.isCopy() || !curFolderId.equals(copyItem.getParentFolderId()) &&
					// フォルダを切り取った場合、切り取り元のフォルダと貼り付け先のフォルダが
					// 同じフォルダ内のフォルダになるかを確認
					!(copyItem.isFolder() && curFolderId.startsWith(copyItem.getFolderId())) &&
					// 切り取り/貼り付けの際、同じ部署のフォルダになるか確認
					!(copyItem.isFolder() && mSrcFolderId.startsWith("/SHAREFOLDER") &&
						!getBusyoName(curFolderId).equals(getBusyoName(mSrcFolderId))) &&
					// 秘文かかったフォルダ不可
					!(copyItem.isFolder() && "3".equals(confidential)))) {
				// In every case the clipboard must come from the same kind of list as the current
				// view.
				if(copyInfo.getListId() == currListId) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public FilesCopyThread(Context context){
		mContext = context;
	}

	// フォルダ一覧取得
    public void commGetBusyoList() {
    	if (m_dlgProg == null) {
    		m_dlgProg = CommShowDialog.showProgDialog(mContext);
    	}
    	netSubUser = new CommCoreSubUser(mContext);
    	result = 0;
		new GetBusyoInfoThread().start();
	}

    // サーバ間コピー
    public void commFilesCopy(List<PictureFolderStatus> selectItems, int actionId) {
    	mActionId = actionId;
    	netSubUser = new CommCoreSubUser(mContext);
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(mContext);
		}
		result = 0;

		mCopyFileList = selectItems;
		new ServerFileCopyThread().start();
	}

    // サーバへのアップロード/他アプリからのインポート
  	public void commFilesCopy(String targetFolder,
  			boolean isEditPermission, List<PictureFolderStatus> curFolderItems) {
  		// Imports when the clipboard holds exactly one local item; otherwise pastes the whole
  		// clipboard into targetFolder.
  		mCopyTargetFolder = targetFolder;
  		mEditPermission = isEditPermission ? "1" : "0";
  		netSubUser = new CommCoreSubUser(mContext);

  		// 他アプリからのインポートの場合
  		if(getCopyList().size() == 1 && getCopyList().get(0).isLocal()) {
  			importFileFromOtherApp();
  		}
  		else {
			if (m_dlgProg == null) {
				m_dlgProg = CommShowDialog.showProgDialog(mContext);
	  		}
			result = 0;
			mCopyFileList = getCopyList();
			new ServerFileCopyThread().start();
  		}
  	}

    // フォルダ一覧取得
	private class GetBusyoInfoThread extends Thread{
		@Override
		public void run() {
			CommResultInfo retInfo = netSubUser.getFolderXML("/SHAREFOLDER", 1);
        	if (retInfo.getResCode() == 0) {
    			mBusyoList = retInfo.getFileInfoList();
    			Collections.sort(mBusyoList, new ListComparator.BusyoList());
        	} else if (retInfo.getResCode() == 404) {
        		// A 404 is not an error here: the listener gets an empty department list.
        		mBusyoList = new ArrayList<CommFolderStatusHDP>();
			} else {
				// Other codes skip the listener and are shown as an error toast.
				result = retInfo.getResCode();
				m_notify_handler.post(run_GetBusyoInfoFinished);
				return;
			}
			m_notify_handler.post(run_GetBusyoInfoFinished);
		}
	}

	final Runnable run_GetBusyoInfoFinished = new Runnable() {

        public void run() {
        	if (m_dlgProg != null) {
    			m_dlgProg.dismiss();
    			m_dlgProg = null;
    		}

        	if (result != 0) {
				CommShowDialog dialog = new CommShowDialog(mContext);
				dialog.comErrorToast(result);
			} else {
				if (mThreadEndListener != null) {
        			mThreadEndListener.onThreadEndListener(result, mBusyoList);
				}
			}
        }
   };

	//ファイルの複製処理
   	private class ServerFileCopyThread extends Thread{
		@Override
		public void run() {
			// Reset on every run, including overwrite retries, so the report covers only this
			// pass.
			errFileMap = new HashMap<String, StringBuffer>();
			copyExsitList = new ArrayList<PictureFolderStatus>();
			String[] params;

			for (int i = 0; i < mCopyFileList.size(); i++) {
				PictureFolderStatus copyItem = mCopyFileList.get(i);
				StringBuffer fileName = new StringBuffer();
		  		fileName.append(ResouceValue.lineBegin(mContext));
				fileName.append(copyItem.getDispName(mContext));

				if(mCopyTargetFolder.startsWith("/FOLDER/.Favorite.") &&
		 				 		!FileTypeAnalyzer.isShortCut(copyItem.getName())){
					// Only shortcuts may go into a favorites folder; other items are reported and
					// sent to no server call.
					if (!errFileMap.containsKey(KEY_SHORTCUT)) {
						errFileMap.put(KEY_SHORTCUT, fileName);
					} else {
						errFileMap.get(KEY_SHORTCUT).append(fileName);
					}
				} else {
					// A restore needs the original path; if the item lacks it, the path and the
					// earlier updater's data are read from the server, and only a single-entry
					// reply is used.
					if (mActionId == 24 && "".equals(copyItem.getOriginalPath())) {
						CommResultInfo retInfo = netSubUser.getObject(copyItem.getFolderId(),
								(copyItem.isFolder() ? "path" : "resource"));
						if (retInfo.getResCode() == 0 &&
								retInfo.getFileInfoList().size() == 1) {
							CommFolderStatusHDP retItem = retInfo.getFileInfoList().get(0);
							copyItem.setOriginalPath(retItem.getOriginalPath());
							copyItem.setPreUpdateID(retItem.getPreUpdateID());
							copyItem.setPreUpdateName(retItem.getPreUpdateName());
							copyItem.setPreUpdateDate(retItem.getPreUpdateDate());
						}
					}

			 		// 0:更新者ID　 1:更新者名　2:更新日　3:編集許可フラグ
					params = getParams(copyItem, mActionId);

			 		// Copy only for action 10 with a copy clipboard; cuts and the other action IDs
			 		// move.
			 		if(mActionId == 10 && copyInfo.isCopy()) {
				 		result = netSubUser.copyFile(copyItem.getFolderId(),
				 				mCopyTargetFolder, params[0], params[1], params[2],
			 				params[3], upType, pAclUserId, pAclUserName);
					} else if(mActionId != 24) {

			 			// A folder moves with "2", unless an overwrite retry has set "0". The
			 			// batch's upType is left as it is for the items after it.
			 			String moveType = upType;
			 			if (copyItem.isFolder() && !"0".equals(upType)) {
			 				moveType = "2";
			 			}
		 				result = netSubUser.moveFile(copyItem.getFolderId(),
						 			mCopyTargetFolder + "/" + copyItem.getName(),
					 				params[3], moveType, pAclUserId, pAclUserName, false);
			 		} else {
					 	// Action 24 moves the item back to its original path with the earlier
					 	// updater's ID, name and date, upType "2" ("0" on an overwrite retry) and
					 	// no ACL user.
					 	result = netSubUser.moveFile(copyItem.getFolderId(),
							 	copyItem.getOriginalPath(),
						 		params[0], params[1], params[2], params[3],
						 		"0".equals(upType) ? "0" : "2", "", "");
			 		}

			 		// Codes known to getErrorKey are recorded, and the loop goes on with the next
			 		// item.
			 		if (result != 0) {
			 			String errKey = getErrorKey(result, copyItem);
			 			// Any other code stops the batch; the remaining items are not sent, and
			 			// result keeps that code for the error toast.
			 			if (errKey == null) {
			 				m_notify_handler.post(run_send_procFinished);
			 				return;
			 			} else {
			 				if (!errFileMap.containsKey(errKey)) {
								errFileMap.put(errKey, fileName);
							} else {
								errFileMap.get(errKey).append(fileName);
							}
			 			}
			 		}
				}
			}
			m_notify_handler.post(run_send_procFinished);
		}
	}

	// 送信処理終了
    final Runnable run_send_procFinished = new Runnable() {
        public void run() {
        	// Overwrite mode lasts for one retry only.
        	upType = "1";
			if (m_dlgProg != null) {
    			m_dlgProg.dismiss();
    			m_dlgProg = null;
    		}
			// If any item failed with 410, the batch and the clipboard are kept and the listener
			// is not called.
			if (!errFileMap.containsKey(KEY_CHANGED)) {
		  		mCopyFileList.clear();
		  		if(mActionId != 24) {
		  			getCopyList().clear();
				}
        		if (mThreadEndListener != null) {
        			mThreadEndListener.onThreadEndListener(0);
				}
        	}

			// With nothing recorded, result is the last server code: 507 gets the oversize dialog,
			// and any other code goes to comErrorToast.
			if (errFileMap.size() == 0) {
				CommShowDialog dialog = new CommShowDialog(mContext);
				if(result == 507){
					dialog.showOversizeDialog();
                } else {
					dialog.comErrorToast(result);
				}
			} else {
				StringBuffer sbMessage = getErrorMessage();
				// An empty message means only conflicts were recorded, because getErrorMessage
				// covers every key except KEY_EXSIT.
				if ("".equals(sbMessage.toString())) {
					createCopyList();
				} else {
					alertconfDialog(sbMessage.toString(), false);
				}
			}
        }
   };

   /**
    * Both callers reach this only when KEY_EXSIT is present. The retry batch is the conflict list,
    * except for shared-folder targets, where ServerFileListThread first filters it by permission.
    */
   private void createCopyList() {
	   if(mActionId == 24) {
		  	mCopyFileList.clear();
		  	mCopyFileList = copyExsitList;
			String message = ResouceValue.confOverWriteMsg(mContext,
					errFileMap.get(KEY_EXSIT).toString());
			alertconfDialog(message, true);
	   } else if(mCopyTargetFolder.startsWith("/SHAREFOLDER") &&
 			 		errFileMap.containsKey(KEY_EXSIT)){
		   // ServerFileListThread queues the conflicts that may be overwritten, and only those.
		   mCopyFileList.clear();
		   if (m_dlgProg == null) {
			   m_dlgProg = CommShowDialog.showProgDialog(mContext);
       	   }
		   new ServerFileListThread().start();
	   } else {
		   mCopyFileList.clear();
		   mCopyFileList = copyExsitList;
		   String message = ResouceValue.confOverWriteMsg(mContext,
					errFileMap.get(KEY_EXSIT).toString());
			alertconfDialog(message, true);
	   }
   }

   // 書き込み権限のチェック
    private class ServerFileListThread extends Thread{
		@Override
		public void run() {
			// Lists the target folder and matches each conflict by name against that listing.
			result = 0;
	        //フォルダ一覧取得
			CommResultInfo resultInfo = netSubUser.getFolderXML(mCopyTargetFolder, 1);
			if (resultInfo.getResCode() == 0 ||
					resultInfo.getResCode() == 404) {

				// A fresh map, so the report now holds only KEY_NOPERMISSION and KEY_EXSIT.
				errFileMap = new HashMap<String, StringBuffer>();
				List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();
				//権限のチェック
				for (int i = 0; i < copyExsitList.size(); i++) {
					PictureFolderStatus exsitItem = copyExsitList.get(i);
					StringBuffer fileName = new StringBuffer();
			  		fileName.append(ResouceValue.lineBegin(mContext));
					fileName.append(exsitItem.getDispName(mContext));

					// A conflict with no same-named entry in the listing is neither queued nor
					// reported.
					for (CommFolderStatusHDP netItem : netList) {
						if(!exsitItem.getName().equals(netItem.getName())) continue;

						// Checked against the item already on the server, not the one being
						// pasted.
						boolean noPermission = checkPermission(netItem.getOwnerID(),
							netItem.getEditPermission(), netItem.getLockUserId());

						if (noPermission) {
							if (!errFileMap.containsKey(KEY_NOPERMISSION)) {
								errFileMap.put(KEY_NOPERMISSION, fileName);
							} else {
								errFileMap.get(KEY_NOPERMISSION).append(fileName);
							}
						} else {
							// The owner, creation date and permission of the existing item are
							// kept so that getParams sends them when it is overwritten.
							exsitItem.setOwnerID(netItem.getOwnerID());
							exsitItem.setOwnerName(netItem.getOwnerName());
							exsitItem.setCreationDate(netItem.getCreationDate());
							exsitItem.setEditPermission(netItem.getEditPermission());
							exsitItem.setCopyExsit(true);
							mCopyFileList.add(exsitItem);
							if (!errFileMap.containsKey(KEY_EXSIT)) {
								errFileMap.put(KEY_EXSIT, fileName);
							} else {
								errFileMap.get(KEY_EXSIT).append(fileName);
							}
						}
						// Only the first same-named entry counts.
						break;
					}
				}
				m_notify_handler.post(run_get_procFinished);
			} else {
				result = resultInfo.getResCode();
				m_notify_handler.post(run_get_procFinished);
			}
		}
	}

    //チェックしたファイル・フォルダの存在通知及び権限チェック
    final Runnable run_get_procFinished = new Runnable() {
	    public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// On success, a permission notice comes first and the overwrite prompt follows from
			// its OK button; with neither key set, nothing happens.
			switch (result) {
				case 0:
					if(errFileMap.containsKey(KEY_NOPERMISSION)) {
						noPermissionDialog();
					} else if(errFileMap.containsKey(KEY_EXSIT)) {
  						String message = ResouceValue.confOverWriteMsg(mContext,
  								errFileMap.get(KEY_EXSIT).toString());
  						alertconfDialog(message, true);
  					}
					break;
				case 401:
					// 401 signs the user out instead of showing an error.
					LoginView.doSignOut(mContext, 2);
					break;
				default:
					Toast.makeText(mContext, ResouceValue.serverError(), Toast.LENGTH_LONG).show();
					break;
			}
		}
    };

    // 書き込み権限のエラーメッセージ
    private void noPermissionDialog() {
		// 編集権限のない旨でダイアログ
		AlertDialog.Builder noPermDlg = new AlertDialog.Builder(mContext);
		noPermDlg.setTitle(ResouceValue.confrimTitle());
		noPermDlg.setMessage(ResouceValue.noPermissionMsg(mContext,
				errFileMap.get(KEY_NOPERMISSION).toString()));
		noPermDlg.setPositiveButton(ResouceValue.btnComOK(),
				new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	// Its OK button goes on to offer the overwrite if any conflicts passed the check;
		    	// otherwise it reports 0 to the listener.
		    	if(errFileMap.containsKey(KEY_EXSIT)) {
					String message = ResouceValue.confOverWriteMsg(mContext,
							errFileMap.get(KEY_EXSIT).toString());
					alertconfDialog(message, true);
				} else {
					if (mThreadEndListener != null) {
						mThreadEndListener.onThreadEndListener(0);
					}
				}
		    }
		});

		noPermDlg.create().show();
	}

  	/**
  	 * With isExisted false, the dialog only informs; with true, it offers to overwrite
  	 * mCopyFileList.
  	 */
  	private void alertconfDialog(String message, final boolean isExisted) {
		AlertDialog.Builder retDlg = new AlertDialog.Builder(mContext);
		retDlg.setTitle(ResouceValue.confrimTitle());
		retDlg.setMessage(message);

		// After the error notice, OK continues to the conflict handling, if there is any.
		if(!isExisted) {
			retDlg.setPositiveButton(ResouceValue.btnComOK(),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    if (errFileMap.containsKey(KEY_EXSIT)) {
						createCopyList();
					}
				}
			});
		} else {
			retDlg.setPositiveButton(ResouceValue.btnOverWrite(),
					new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Reruns ServerFileCopyThread on the queued conflicts with overwrite mode
		            	// set.
		            	upType = "0";
		            	if (m_dlgProg == null) {
		            		m_dlgProg = CommShowDialog.showProgDialog(mContext);
		            	}
		    	    	new ServerFileCopyThread().start();
		            }
		        });
			// Cancel leaves the conflicts as they are and does not call the listener.
			retDlg.setNegativeButton(ResouceValue.btnComCancel(),null);
		}
		retDlg.show();
  	}

	// 0:更新者ID　 1:更新者名　2:更新日　3:編集許可フラグ
	private String[] getParams(PictureFolderStatus copyItem, int mActionId) {
		// The mActionId parameter shadows the field of the same name.
		String[] params = new String[]{"","","",""};
		// A restore sends the earlier updater's ID, name and date, and no edit flag.
		if(mActionId == 24) {
			params[0] = copyItem.getPreUpdateID();
			params[1] = copyItem.getPreUpdateName();
			params[2] = copyItem.getPreUpdateDate();
			params[3] = null;
		} else {
			String editPermission = mEditPermission;
			// When an existing item is overwritten, its owner stays the same, and a user who is
			// not the owner keeps the existing item's edit flag instead of the requested one.
			if (copyItem.isCopyExsit()) {
				params[0] = copyItem.getOwnerID();
				params[1] = copyItem.getOwnerName();
				params[2] = copyItem.getGMTDate();
				if (!copyItem.isOwner()) {
					editPermission = copyItem.getEditPermission();
				}
			}
			else {
				params[0] = AppCommon.getUserId();
				params[1] = AppCommon.getUserName();
				params[2] = Utility.getCurrentGMTDate();
			}
			// フォルダの切り取りの場合は編集許可フラグを送らない
			if(copyInfo.isCopy() || !copyItem.isFolder()) {
				params[3] = editPermission;
			} else {
				params[3] = null;
			}
		}
		return params;
	}

   /**
    * Returns null for any code not mapped here, which makes the caller stop the batch.
    */
   private String getErrorKey(int result, PictureFolderStatus copyItem) {
	   String s = null;
	   if(result == 404) {
			s = KEY_DELETED;
		}
		else if(result == 409) {
			// Also queues the item for a later overwrite retry.
			copyExsitList.add(copyItem);
			s = KEY_EXSIT;
		}
		else if(result == 410) {
			s = KEY_CHANGED;
		}
		else if(result == 4092 ||
			result == 4093) {
			s = KEY_COPYING;
		}

	   return s;
   }

   /**
    * Joins one section per error kind, in the order shortcut, deleted, changed and copying, with a
    * blank line between sections; conflicts are left to createCopyList.
    */
   private StringBuffer getErrorMessage() {
   		StringBuffer message = new StringBuffer();
		if(errFileMap.containsKey(KEY_SHORTCUT)) {
			message.append(ResouceValue.copyfilesNoshortcut(mContext,
					errFileMap.get(KEY_SHORTCUT).toString()));
		}
		if(errFileMap.containsKey(KEY_DELETED)) {
			if(!"".equals(message.toString())) {
				message.append("\n\n");
			}
			// Deleted items are reported against the full path of the source folder held in
			// mSrcFolderId.
			String srcPath = ResouceValue.
					getFolderFullPath(mContext, mSrcFolderId, ConstUtils.FOLDER_LIST_ID);
			message.append(ResouceValue.srcNotFoundByMove(mContext, srcPath,
					errFileMap.get(KEY_DELETED).toString()));
		}
		if(errFileMap.containsKey(KEY_CHANGED)) {
			if(!"".equals(message.toString())) {
				message.append("\n\n");
			}
			message.append(ResouceValue.copyfilesChanged(mContext,
					errFileMap.get(KEY_CHANGED).toString(), mActionId));
		}
		if(errFileMap.containsKey(KEY_COPYING)) {
			if(!"".equals(message.toString())) {
				message.append("\n\n");
			}
			// The copying conflict text comes first, and the item names follow on the next line.
			message.append(ResouceValue.copyingConflict(mContext, true));
			message.append("\n" + errFileMap.get(KEY_COPYING).toString());
		}
		return message;
   }

   /**
	 * 編集権限チェック(各サブユーザのコンテンツ修正処理)
	 *
	 * @param ownerID: 所有者
	 * @param editPermission: 0	編集権限なし、1	編集権限あり
	 * @param lockUserId: ロックユーザID
	 * @return 編集権限がない場合true
	 */
   private boolean checkPermission(String ownerID, String editPermission, String lockUserId) {
		// Example: owner someone else, edit flag "1" and lock "" gives false; the same item locked
		// by another user gives true. ownerID must not be null.
		boolean noPermission = false;
		if (!ownerID.equals(AppCommon.getUserId()) && "0".equals(editPermission)) {
			noPermission = true;
		} else if (!"".equals(lockUserId) &&
				!AppCommon.getUserId().equals(lockUserId)) {
			noPermission = true;
		}
		return noPermission;
	}

	/**
	 * Clears the result of any earlier check before the existence check runs.
	 */
	private void importFileFromOtherApp() {
		copyExsitItem = null;
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(mContext);
  		}
		new CheckFileExistThread().start();
	}

	private CommFolderStatusHDP copyExsitItem = null;
	private class CheckFileExistThread extends Thread {
		public void run() {
			// コピー先に同名のファイル・フォルダが存在するかを確認
			CommResultInfo retInfo = netSubUser.getObject(mCopyTargetFolder + "/" +
						getCopyList().get(0).getName(), "path");

			// Only the first entry is used; any other code is treated as "no item with that name".
			if (retInfo.getResCode() == 0) {
				copyExsitItem = retInfo.getFileInfoList().get(0);
			}
			m_notify_handler.post(run_procCheckExistFinished);
		}
	}

	final Runnable run_procCheckExistFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			// 同名ファイルが存在しない場合
			if(copyExsitItem == null) {
				// No conflict: queued with the edit flag chosen by the caller.
				addUpLoadFile(null, mEditPermission);
			}
		  	else {
				AlertDialog.Builder dBld = new AlertDialog.Builder(mContext);
				dBld.setTitle(ResouceValue.confrimTitle());
				boolean noPermission = checkPermission(copyExsitItem.getOwnerID(),
						copyExsitItem.getEditPermission(), copyExsitItem.getLockUserId());
				String fileName = ResouceValue.lineBegin(mContext) + copyExsitItem.getName();

				// Without permission the user can only acknowledge the message, and nothing is
				// queued.
				if (noPermission) {
					dBld.setMessage(ResouceValue.noPermissionMsg(mContext, fileName));
					dBld.setPositiveButton(ResouceValue.btnComOK(), null);
				} else {
					dBld.setMessage(ResouceValue.confOverWriteMsg(mContext, fileName));
					dBld.setPositiveButton(ResouceValue.btnOverWrite(),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The overwrite keeps the existing item's edit flag and passes its
							// resource name.
							addUpLoadFile(copyExsitItem.getResourceName(), copyExsitItem.getEditPermission());
						}
					});
					dBld.setNegativeButton(ResouceValue.btnComCancel(), null);
				}
				dBld.show();
			}
		}
	};

	/**
	 * Registers the clipboard's single local file in the local upload table instead of calling the
	 * server directly. The upload path and the file name are joined with no separator added.
	 */
	private void addUpLoadFile(String strFolderID, String editPermission) {
		// ローカルパスとアップロードパスを設定
		DataBaseConfig dbConfig = new DataBaseConfig(mContext);
   		String cloudPath = dbConfig.getUploadPath(mCopyTargetFolder) +
   				getCopyList().get(0).getName();
   		if(strFolderID != null) {
   			// For an overwrite the path gets a prefix: ID R1 and path Xa.txt give "PUT:R1:Xa.txt".
   			cloudPath = "PUT:" + strFolderID + ":" + cloudPath;
   		}

		dbConfig.addUploadData(getCopyList().get(0).getFullPath(),
				cloudPath, "other_app", "0", editPermission);

		dbConfig.dbClose();

		// The clipboard is cleared only when a listener is set, and that listener is then notified
		// with -1.
		if(mThreadEndListener != null) {
			getCopyList().clear();
			mThreadEndListener.onThreadEndListener(-1);
		}
	}

	/**
	 * Keeps the non-empty parts among the first three split pieces: "/SHAREFOLDER/DeptA/sub"
	 * splits into "", "SHAREFOLDER", "DeptA", "sub" and gives "/SHAREFOLDER/DeptA".
	 */
	private static String getBusyoName(String pFolderId) {
		String[] paths = pFolderId.split("/");
		String busyoName = "";
		for (int j = 0; j < paths.length; j++) {
			if(j >= 3) {
				break;
			}
			if (!"".equals(paths[j])) {
				busyoName = busyoName + "/" + paths[j];
			}
		}
		return busyoName;
	}
}
