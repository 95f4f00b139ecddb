/*
 * Runs per-item server actions and renames on background threads, and reports the outcome on the
 * thread that built the instance. commChangeFileInfo walks a list and calls changeFileInfo for
 * each item, collecting the names of items it could not process. commFileRename takes a new name
 * from an input dialog, checks it against sibling names, and then either renames offline locally
 * or starts a thread that calls renameFile. Workers share result, mSelectItem and strLockFaildName
 * with the two completion Runnables, which they post to m_notify_handler. setUploadFolder offers
 * the enabled upload types as a checklist and saves the checked ones to the database.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class FileRenameThread
{
	
    /**
     * Progress dialog shown while a worker runs. It is null whenever none is showing, so each
     * completion Runnable dismisses it at most once and commChangeFileInfo never stacks a second
     * one.
     */
    private ProgressDialog m_dlgProg = null;
    private CommCoreSubUser netSubUser;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every posted
     * Runnable, with its dialogs and toasts, runs there rather than on a worker.
     */
    private final Handler m_notify_handler = new Handler();
    /**
     * Last server response code, with 0 meaning success. Worker threads write it and the
     * completion Runnables read it after the post.
     */
    private int result = 0;
    private Context mContext = null;
    /**
     * Sent to the server and used to pick messages; 6 is the value commFileRename also sets.
     */
    private int mActionId = 6;
    private CommShowDialog.AlertShowId mShowId = CommShowDialog.AlertShowId.FILE_RENAME;
    private List<PictureFolderStatus> mFilesList = null;
    private PictureFolderStatus mSelectItem = null;
    /**
     * Holds one line per item that could not be processed in a multi-item run. Each
     * ChangeFileInfoThread run creates it anew.
     */
    private StringBuffer strLockFaildName = null;
    /**
     * folderId is the server id of the item being renamed, and dstFilePath is its target path
     * built from the current folder id and the new name.
     */
    private String folderId = "", dstFilePath = "";
    private boolean isFolder = false;

    private OnThreadEndListener mThreadEndListener = null;
    
    public interface OnThreadEndListener {
        void onThreadEndListener(int result);
    }
    public void setThreadEndListener(OnThreadEndListener listener) {
        mThreadEndListener = listener;
    }
    
    /**
     * Success path. It dismisses the progress dialog and passes result to the listener; for
     * actions 17 and 18 it also shows the list of failed names, or a success toast when that list
     * is empty.
     */
    final Runnable run_send_procFinished = new Runnable() {
        public void run() {
            if(m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if(mThreadEndListener != null)
                mThreadEndListener.onThreadEndListener(result);

            // For these actions strLockFaildName is never null here, because ChangeFileInfoThread
            // creates it before posting.
            if(mActionId == 17 ||
               mActionId == 18) {
                if (strLockFaildName.length() > 0) {
                    StringBuffer message = new StringBuffer();
                    message.append(ResouceValue.filesLockError(mContext, mActionId));
                    message.append('\n' + String.valueOf(strLockFaildName));
                    alertconfDialog(message.toString(), false);
                } else
                    Toast.makeText(mContext,ResouceValue.fileLockSuccess(mActionId), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Failure path. The listener is called only in the 409 case under action 17, so other failures
     * finish without a callback.
     */
    final Runnable run_send_procErrFinished = new Runnable() {
        public void run() {
            if(m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // 結果が失敗時
            switch (result) {
                // 409 is HTTP Conflict; the message shown depends on which action was running.
                case 409:
                    if(mActionId == 6) {
                        Toast.makeText(mContext,ResouceValue.fileExisted(mShowId), Toast.LENGTH_LONG).show();
                    } else if(mActionId == 17) {
                        // Uses the lock details the worker copied onto mSelectItem from the 409
                        // response just before posting.
                        String resMsg = ResouceValue.filesLock409(mContext, mSelectItem.isLockType(), mSelectItem.getLockUserName()); 
                        if (!mSelectItem.isLockType()) {
                            resMsg += ResouceValue.redo(mContext);
                        }
                        Toast.makeText(mContext,resMsg, Toast.LENGTH_LONG).show();
                        if(mThreadEndListener != null)
                            mThreadEndListener.onThreadEndListener(result);
                    } else if(mActionId == 18) {
                        Toast.makeText(mContext,ResouceValue.serverError(mActionId), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 507:
                    Toast.makeText(mContext,ResouceValue.uploadOversize(mContext), Toast.LENGTH_LONG).show();
                    break;

                case 4092:
                    // フォルダコピー/移動がすでに処理中です
                    Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false, mActionId), Toast.LENGTH_LONG).show();
                    break;

                case 4093:
                    // フォルダコピー/移動がすでに処理中です
                    Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false), Toast.LENGTH_LONG).show();
                    break;

                case 404:
                    Toast.makeText(mContext,ResouceValue.fileNotFound(mContext, false), Toast.LENGTH_LONG).show();
                    break;
                // Any other code, including the 401 and 406 that end a multi-item run early, goes
                // to comErrorToast together with the action id.
                default:
                    CommShowDialog commDlg = new CommShowDialog(mContext);
                    commDlg.comErrorToast(result, mActionId);
                    break;
            }
        }
    };
    
    public FileRenameThread(Context context) {
        mContext = context;
    }

    /**
     * Must be called on the UI thread because it creates a dialog. With an empty list the loop is
     * skipped and the success path runs at once; for 17 or 18 that shows the success toast.
     */
    public void commChangeFileInfo(List<PictureFolderStatus> filesList, int contentId) {
        mFilesList = filesList;
        mActionId = contentId;
        if (m_dlgProg == null)
          m_dlgProg = CommShowDialog.showProgDialog(mContext);
        
        new ChangeFileInfoThread().start();
    }

    private class ChangeFileInfoThread extends Thread {
        public void run() {
            netSubUser = new CommCoreSubUser(mContext);
            CommResultInfo resultInfo = null;
            // Resetting result and the failed-name buffer keeps values from an earlier run out of
            // this one.
            result = 0;
            strLockFaildName = new StringBuffer();
            for (int i = 0; i < mFilesList.size(); i++) {
                mSelectItem = mFilesList.get(i);
                // Refreshes permission and owner data before canLockFile reads them. On a non-zero
                // code the item keeps its old values.
                if (mActionId == 17) {
                    resultInfo = netSubUser.getFilePermission(mSelectItem.getFolderId());
                    result = resultInfo.getResCode();
                    if (result == 0) {
                        CommFolderStatusHDP subInfo = resultInfo.getFileSubInfo();
                        mSelectItem.setEditPermission(subInfo.getEditPermission());
                        mSelectItem.setOwnerID(subInfo.getOwnerID());
                        mSelectItem.setOwnerName(subInfo.getOwnerName());
                    }
                }

                // リモートシェアーリストからの実行は可能か確認
                boolean isCheckLocked = false;
                // isCheckLocked becomes the third argument of changeFileInfo. It is the
                // edit-permission flag for 11, the current locking flag for 17 and 18, and false
                // for any other action.
                if (mActionId == 11){
                    isCheckLocked = mSelectItem.isEditPermission();
                } else if (mActionId == 17
                           || mActionId == 18) {
                    isCheckLocked = mSelectItem.isLocking();
                    // For a single item the failure path runs with result as it stands: the
                    // permission code under 17, or 0 under 18. A 0 falls to the default branch.
                    if(!canLockFile()) {
                        // １つの場合、エラーメッセージ出力
                        if (mFilesList.size() == 1) {
                            m_notify_handler.post(run_send_procErrFinished);
                            return;
                        }
                        // 編集権限がないまたは、権限の所有者がその権限をロックする場合
                        if ((mActionId == 17 && mSelectItem.isOwnerLocking())
                                || (mActionId == 18 && !mSelectItem.isLocking()))
                            continue;
                        strLockFaildName.append(ResouceValue.lineBegin(mContext));
                        strLockFaildName.append(mSelectItem.getDispName(mContext));
                        continue;
                    }
                }
                
                resultInfo = netSubUser.changeFileInfo(mSelectItem.getFolderId(), mActionId, isCheckLocked);
                result = resultInfo.getResCode();
                // 結果が失敗時
                if (result != 0) {
                    // １つの場合、エラーメッセージ出力
                    if (mFilesList.size() == 1) {
                        // Copies the lock holder from the response so that
                        // run_send_procErrFinished can name them in its 409 message.
                        if(result == 409
                            && mActionId == 17) {
                            CommFolderStatusHDP subInfo = resultInfo.getFileSubInfo();
                            mSelectItem.setLockType(subInfo.isLockType());
                            mSelectItem.setLockUserId(subInfo.getLockUserId());
                            mSelectItem.setLockUserName(subInfo.getLockUserName());
                        }
                        m_notify_handler.post(run_send_procErrFinished);
                        return;
                    }
                    // セッションタイムアウト
                    // パスワード認証エラー
                    else if ((result == 401) ||
                             (result == 406)) {
                        m_notify_handler.post(run_send_procErrFinished);
                        return;
                    }
                        
                    // 他のユーザーに排他ﾛｯｸされている場合
                    // 自分以外による排他ﾛｯｸ解除の場合
                    if ((mActionId == 17 && mSelectItem.isOwnerLocking())
                        || (mActionId == 18 && !mSelectItem.isLocking()))
                        continue;
                    strLockFaildName.append(ResouceValue.lineBegin(mContext));
                    strLockFaildName.append(mSelectItem.getDispName(mContext));
                }
            } // end for
            // Reached after every item. result holds only the last item's code, so the listener
            // can get a non-zero value even on this success path.
            m_notify_handler.post(run_send_procFinished);
        }
    }

    /**
     * Returns true under 17 when the item is editable and not locking, and under 18 when it is
     * editable and owner-locking. Every other action gets false.
     */
    private boolean canLockFile() {
        boolean canLock = false;
        if (mActionId == 17) {
            if (DialogItemBean.isEditable(mSelectItem) && !mSelectItem.isLocking())
                canLock = true;
        } else if (mActionId == 18) {
            if (DialogItemBean.isEditable(mSelectItem) && mSelectItem.isOwnerLocking())
                canLock = true;
        }
        return canLock;
    }

    /**
     * Sets the shared rename state, then shows an input dialog. The work happens in the dialog's
     * name callback, which has to pass the duplicate check first.
     */
    public void commFileRename(final List<PictureFolderStatus> listItems, final PictureFolderStatus selectItem, final String curFolderId) {
        mActionId = 6;
        folderId = selectItem.getFolderId();
        isFolder = selectItem.isFolder();
        mShowId = isFolder?CommShowDialog.AlertShowId.FOLDER_RENAME:CommShowDialog.AlertShowId.FILE_RENAME;
        // The prefix is swapped before the id is sent, so "/FOLDER/.MEMO.x" becomes
        // "/MEMOCAT/.MEMO.x".
        if (folderId.startsWith("/FOLDER/.MEMO.")) {
            // バインダー
            mShowId = CommShowDialog.AlertShowId.BINDER_RENAME;
            folderId = folderId.replaceFirst("/FOLDER/.MEMO.", "/MEMOCAT/.MEMO.");
        }
        final CommShowDialog commDlg = new CommShowDialog(mContext);
        final AlertDialog inputDialog = commDlg.showInputDialog(selectItem.getDispName(mContext), selectItem.getName(), mShowId);
        commDlg.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
            @Override
            public void OnClickListener(AlertDialog alertDlg, int checkCnt) {
            }
            @Override
            public void OnClickListener(int nItemNo, boolean isItemChecked) {
            }

            @Override
            public void OnClickListener(String newFileName, boolean isFromName, TextView txtErrMsg) {
                // The isFromName parameter doubles as a "still valid" flag. Any exact,
                // case-sensitive match with a name in listItems shows the error text and leaves
                // the dialog open; if selectItem itself is in listItems, keeping the same name is
                // refused too.
                if (isFromName) {
                    for (int i = 0; i < listItems.size(); i++){
                        if (newFileName.equals(listItems.get(i).getName())) {
                            txtErrMsg.setText(ResouceValue.fileExisted(mShowId));
                            isFromName = false;
                            break;
                        }
                    }
                }
                
                if (isFromName) {
                    inputDialog.dismiss();
                    // オフライン
                    if (selectItem.isOffLineMode()) {
                        OfflineService.reNameOffLineFav(mContext, selectItem.getName(), newFileName);
                        m_notify_handler.post(run_send_procFinished);
                    } else {
                        if (m_dlgProg == null)
                            m_dlgProg = CommShowDialog.showProgDialog(mContext);
                        // The path is computed on the UI thread before the worker starts, so the
                        // worker reads a value that is already set.
                        dstFilePath = getDstFilePath(curFolderId, newFileName, isFolder);
                        new fileRenameThread().start();
                    }
                }
            }
        });
    }

    private class fileRenameThread extends Thread {
        public void run() {
            netSubUser = new CommCoreSubUser(mContext);
            // Tells the server whether the id names a file or a folder.
            String type = "file";
            if (isFolder) {
                type = "folder";
            }
            result = netSubUser.renameFile(folderId, type, dstFilePath, 1);
            if (result != 0) {
                m_notify_handler.post(run_send_procErrFinished);
            } else {
                m_notify_handler.post(run_send_procFinished);
            }
        }
    }

    /**
     * The title depends on the action, with popMenuLock(false) for 17 and popMenuLock(true) for
     * 18. The single OK button only closes the dialog.
     */
    private void alertconfDialog(String message, boolean isCancelbtn) {
        AlertDialog.Builder retDlg = new AlertDialog.Builder(mContext);
        if (mActionId == 17) {
            retDlg.setTitle(ResouceValue.popMenuLock(mContext, false));
        } else if (mActionId == 18) {
            retDlg.setTitle(ResouceValue.popMenuLock(mContext, true));
        }
        retDlg.setMessage(message);
        retDlg.setNegativeButton(ResouceValue.btnComOK(), null);
        retDlg.create().show();
    }
    
    /**
     * For files, the first "/FOLDER" becomes "/FILE", or else "/SHAREFOLDER" becomes "/SHAREFILE";
     * folder ids are kept as they are. The name is then appended and "//" collapsed, so a file in
     * "/FOLDER/" named "b.txt" gives "/FILE//b.txt", which becomes "/FILE/b.txt".
     */
    private String getDstFilePath(String curFolderId, String strFileName, boolean isFolder) {
        String fullPath = curFolderId;
        if (!isFolder) {
            if (curFolderId.startsWith("/FOLDER")) {
                fullPath = curFolderId.replaceFirst("/FOLDER", "/FILE");
            } else {
                fullPath = curFolderId.replaceFirst("/SHAREFOLDER", "/SHAREFILE");
            }
        }
        
        return String.format("%s/%s", fullPath, strFileName).replace("//", "/");
    }
    
    /**
     * Reads every stored upload-folder row and keeps the rows whose function is enabled. Each
     * entry carries curItem's folder id as its detail, and that id is what confUpFolderClear later
     * saves.
     */
    public void setUploadFolder(PictureFolderStatus curItem) {
    	final List<DialogItemBean> ufList = new ArrayList<DialogItemBean>();
    	CommPreferences sharePrefs = new CommPreferences(mContext);
    	DataBaseConfig dbConfig = new DataBaseConfig(mContext);
    	List<DTBean.UploadFolderTb> upFolderList = dbConfig.getAllUploadFolder();
    	// upType indexes this array directly, so a stored type outside 0 to 3 would throw here.
    	final String[] strItems = {ResouceValue.rootAlbum(mContext), ResouceValue.rootMemo(mContext,false),
    								ResouceValue.rootAudio(mContext), ResouceValue.rootFavorite(mContext)};
    	for(int i=0; i<upFolderList.size(); i++) {
    		DTBean.UploadFolderTb upFolderItem = upFolderList.get(i);
    		int upType = upFolderItem.getUpType();
    		// アルバム機能が有効ナンバなら、
    		if( upType != 0 || !CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())) {
    			if (upType != 2 || !CommShowDialog.isFuncDisable(sharePrefs.getFuncRecord())) {
	     		    if (upType != 1 || !CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
	     		    	DialogItemBean ufItem  = new DialogItemBean();
	     		    	ufItem.setIndex(upType);
	            		ufItem.setItemName(strItems[upType]);
	            		ufItem.setItemDetail(curItem.getFolderId());
	     		    	ufList.add(ufItem);
	     		    }
    			}
    		}
    	}
    	
    	CommShowDialog dialog = new CommShowDialog(mContext);
    	dialog.clearDefaultDialog(false, ufList, ResouceValue.dlgTitleUpFolder(mContext, curItem.getDispName(mContext)));
 		// Only the checklist-confirm callback does anything; the other two are left empty.
 		dialog.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
			@Override
			public void OnClickListener(AlertDialog alertDlg, int checkCnt) {
				//指定フォルダクリアミス時、確認画面を表示する
				confUpFolderClear(alertDlg, checkCnt, ufList);
			}
			@Override
			public void OnClickListener(int nItemNo, boolean isItemChecked) {	}
			@Override
			public void OnClickListener(String fileName, boolean isFName, TextView txtErrMsg) {	
			}
		});
    }
    
    /**
     * Saves before asking. With any item checked, each checked type is written with todayFolder 0
     * and the chosen folder id, then an OK closes the checklist. With nothing checked, only a
     * prompt is shown and the checklist stays open.
     */
    private void confUpFolderClear(final AlertDialog alertDlg, int checkCnt, List<DialogItemBean> ufList) {
			//確認画面を表示
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
			dBuilder.setTitle(ResouceValue.confrimTitle());
			//メッセージをセット
			//チェックボックス有無で、ＹＥｓボタンを表示
			if(checkCnt != 0) {
				//機能有効ナンバを選択したなら
				for(int i=0; i<ufList.size(); i++) {
					DialogItemBean item = ufList.get(i);
					if(item.isChecked()) {
						DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
						upFolder.setUpType(item.getIndex());
						upFolder.setTodayFolder(0);
						upFolder.setSpecifiedFolderId(item.getItemDetail());
						// A new DataBaseConfig is built for each checked item, and every update is
						// written before the confirmation appears.
						DataBaseConfig dbConfig = new DataBaseConfig(mContext);
						dbConfig.updateUploadFolder(upFolder);
					}
				}
				dBuilder.setMessage(R.string.conf_set_upfolder);
				//ＯＫボタンを追加
				dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
	 				@Override
	 				public void onClick(DialogInterface dialog, int which) {
	 					alertDlg.dismiss();
	 				}
	 			});
				
			} else {
				dBuilder.setMessage(R.string.conf_select_any_functions);
				dBuilder.setPositiveButton(ResouceValue.btnComOK(), null);
			}
			//Dialogを表示
			dBuilder.create().show();
		
    }
}
