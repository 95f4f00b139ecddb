/*
 * Asks the user to confirm deleting or moving a list of items, then either removes a lone local
 * item at once or runs the server calls on a background thread. The worker records per-item
 * failures by kind and hands the outcome back through a Handler, so the dialogs and the listener
 * run on the thread that built this object. The list, action id, last result code and error map
 * are fields shared between commFilesDelete, the worker and the posted Runnables. Call
 * setCurrentFolderId and setThreadEndListener before commFilesDelete so the worker and the error
 * text can use them.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommResultInfo;

import java.util.HashMap;
import java.util.List;

/**
 * ファイル削除スレッドを処理するクラス
 * 
 */

public class FilesDeleteThread {

	/**
	 * Error categories used as errFileMap keys; each bucket gathers the display lines of items
	 * that failed for that reason.
	 */
	private static final String KEY_NOPERMISSION = "NoPermission";
	private static final String KEY_COPYING = "Copying";
	private static final String KEY_DELETED = "Deleted";
	private static final String KEY_LOCKED = "locked";

	private CommCoreSubUser netSubUser;
	private List<PictureFolderStatus> mDeleteFileList = null;
	/**
	 * Replaced by each commFilesDelete call; the worker and getErrorMessage read it to choose
	 * between server delete and move-to-trash.
	 */
	private int mActionId = 7;
	/**
	 * Recreated at the start of each worker run, so failures from an earlier run are not reported
	 * again.
	 */
	private HashMap<String, StringBuffer> errFileMap = null;
	private boolean isForceDelete = false;

	private Context mContext;
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created on the constructing thread, so Runnables posted here from the worker run on that
	 * thread's looper.
	 */
	private final Handler m_notify_handler = new Handler();
	/**
	 * Last server result code. The worker writes it and the finish Runnables pass it to the
	 * listener; the local single-item path passes whatever value it already holds.
	 */
	private int result = 0;

	/**
	 * An empty value makes the MySlide prefix check in the worker fail.
	 */
	private String mCurrentFolderId = "";

	private OnThreadEndListener mThreadEndListener = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテクストクラスのインスタンス
	 */
	public FilesDeleteThread(Context context) {
		this.mContext = context;
	}

	/**
	 * 現在開いているフォルダのフォルダIDを設定します
	 * 
	 * @param currFolderId
	 *            現在開いているフォルダのフォルダID
	 */
	public void setCurrentFolderId(String currFolderId) {
		this.mCurrentFolderId = currFolderId;
	}

	/**
	 * スレッドの終了時に呼び出されるリスナーをセットします。
	 * 
	 * @param listener
	 *            スレッドの終了時に呼び出されるリスナー
	 */
	public void setThreadEndListener(OnThreadEndListener listener) {
		this.mThreadEndListener = listener;
	}

	/**
	 * ファイル削除スレッドをコールします
	 * 
	 * @param deleteFileList
	 *            削除対象ファイルリスト
	 * @param actionId
	 *            操作タイプ (<code>7</code>:削除、<code>23</code>:移動)
	 */
	public void commFilesDelete(List<PictureFolderStatus> deleteFileList,
			int actionId) {
		// An empty list does nothing: no dialog, no worker, no listener call.
		if (deleteFileList.size() != 0) {
			this.mDeleteFileList = deleteFileList;
			this.mActionId = actionId;
			// A new client per call, used later by the worker thread.
			netSubUser = new CommCoreSubUser(mContext);


			CommShowDialog dialog = new CommShowDialog(mContext);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

				@Override
				public void OnClickListener(int buttonId) {
					// A lone local item skips the server: its upload record and file are removed
					// and the listener is called at once on the click thread, whatever button was
					// pressed.
					if (mDeleteFileList.size() == 1 && mDeleteFileList.get(0).isLocal()) {
						// ローカルファイル削除
						DataBaseConfig dbConfig = new DataBaseConfig(mContext);
						dbConfig.deleteUploadData(mDeleteFileList.get(0).getRowId());
						// フルパスからファイル削除
						Utility.deleteFile(mDeleteFileList.get(0).getFullPath());
						Utility.deleteUpLoadFolders(mDeleteFileList.get(0).getFullPath());

						if (mThreadEndListener != null) {
							mThreadEndListener.onThreadEndListener(result);
						}
					} else {
						// Button 1 reopens the prompt as a plain delete (action 7) on the same
						// list; any other button starts the server work.
						if (buttonId == 1) {
							commFilesDelete(mDeleteFileList, 7);
						} else {
							// Reused if already showing; both finish Runnables dismiss it and
							// clear it.
							if (m_dlgProg == null) {
								m_dlgProg = CommShowDialog
										.showProgDialog(mContext);
							}

							new ServerFileDeleteThread().start();
						}
					}
				}
			});

			// Picks the dialog variant passed to deleteDialog; 8 is the fallback in every branch.
			int deleteId = 8;
			PictureFolderStatus delItem = deleteFileList.get(0);
			// Single delete: local, memo and chat prefixes are checked before the trash case.
			// Example: an online server file with trash display enabled gets 14.
			if(deleteFileList.size() == 1) {
				if(actionId == 7) {

					if (delItem.isLocal()) {
						deleteId = 7;
					} else if(delItem.getFolderId().startsWith("/MEMOFILE")) {
						deleteId = 10;
					} else if(delItem.getFolderId().startsWith("/CHATPLAIN")) {
						deleteId = 11;
					} else if(!delItem.isOffLineMode() && AppCommon.dispTrash()) {
						deleteId = 14;
					} else {
						deleteId = 8;
					}
				} else if(actionId == 23) {
					if(delItem.isFolder()) {
						deleteId = 13;
					} else {
						deleteId = 12;
					}
				}

				dialog.deleteDialog(delItem.getDispName(mContext),
						deleteId);

			} else {
				// With several items only the first is checked for offline mode or folder type, so
				// it decides the prompt for the whole list.
				if(actionId == 7) {
					if(!delItem.isOffLineMode() && AppCommon.dispTrash()) {
						deleteId = 14;
					} else {
						deleteId = 8;
					}
				} else if(actionId == 23) {
					if(delItem.isFolder()) {
						deleteId = 13;
					} else {
						deleteId = 12;
					}
				}

				dialog.deleteDialog(null, deleteId);
			}
		}
	}

	/**
	 * スレッドによるバックグラウンドサーバ処理
	 */
	private class ServerFileDeleteThread extends Thread {
		/**
		 * Items skipped for permission or lock are recorded and the loop goes on; only an unmapped
		 * server error stops it early.
		 */
		public void run() {
			result = 0;
			errFileMap = new HashMap<String, StringBuffer>();

			StringBuffer fileName = null;
			for (int i = 0; i < mDeleteFileList.size(); i++) {
				PictureFolderStatus delItem = mDeleteFileList.get(i);

				// マイスライドでパスが異なるフォルダのリフレッシュ処理
				if (mCurrentFolderId.startsWith("/FOLDER/.MySlide.") &&
						"".equals(delItem.getFolderId())) {
					CommResultInfo resultInfo = netSubUser.getObject(mCurrentFolderId + "/" + delItem.getName(), "path");
					if (resultInfo.getResCode() == 0) {
						delItem.setFileValues(resultInfo.getFileInfoList().get(0),
								"/FOLDER/.MySlide.");
					}
				}

				// Offline items are only removed from offline favourites: no server call and no
				// error record.
				if(delItem.isOffLineMode()) {
					OfflineService.delOffLineFav(mContext, delItem.getFolderId());
				} else {
					// Each bucket entry is the line prefix plus the display name, so appended
					// entries form a list of lines.
					fileName = new StringBuffer();
					fileName.append(ResouceValue.lineBegin(mContext));
					fileName.append(delItem.getDispName(mContext));

					// Permission and lock checks apply to files only; folders go straight to the
					// server call.
					if(!delItem.isFolder()) {
						if(delItem.getParentFolderId().startsWith("/SHAREFOLDER")
								&& !delItem.isOwner()
								&& !delItem.isFolder()) {
							if(!errFileMap.containsKey(KEY_NOPERMISSION)) {
								errFileMap.put(KEY_NOPERMISSION, fileName);
							} else {
								errFileMap.get(KEY_NOPERMISSION).append(fileName);
							}
							continue;
						} else
						if(delItem.isLocking() && !delItem.isOwnerLocking()) {
							if(!errFileMap.containsKey(KEY_LOCKED)) {
								errFileMap.put(KEY_LOCKED, fileName);
							} else {
								errFileMap.get(KEY_LOCKED).append(fileName);
							}
							continue;
						}
					}

					if(mActionId == 7) {
						result = netSubUser.delete(delItem.getFolderId(), isForceDelete);
					} else if(mActionId == 23) {
						String dstFolderPath = "";

						// Example: "/SHAREFOLDER/a/b/x" splits to "", "SHAREFOLDER", "a", "b",
						// "x"; indexes 1–2 give "/SHAREFOLDER/a" and the last adds "/.Trash./x",
						// giving "/SHAREFOLDER/a/.Trash./x".
						if (delItem.isFolder() && delItem.getFolderId().startsWith("/SHAREFOLDER")) {
							String[] paths = delItem.getFolderId().split("/");
							for(int j = 0; j < paths.length; j++) {
								if(j < 3 && !"".equals(paths[j])) {
									dstFolderPath += "/" + paths[j];
								}
								if(j == paths.length - 1 && !"".equals(paths[j])) {
									dstFolderPath += "/.Trash./" + paths[j];
								}
							}
						} else {
							// Other items go to the top-level trash under their own name.
							dstFolderPath = "/FOLDER/.Trash./" + delItem.getName();
						}

						result = netSubUser.moveFile(delItem.getFolderId(),
								dstFolderPath, null,
								"2", "", "", true);
					}

					// A mapped code is recorded and the loop goes on. An unmapped code posts the
					// error Runnable and returns, so the remaining items are untouched and the
					// normal finish Runnable never runs.
					if(result != 0) {
						String errKey = getErrorKey(result, delItem);
						if(errKey == null) {
							m_notify_handler.post(run_send_procErrFinished);
							return;
						} else {
							if(!errFileMap.containsKey(errKey)) {
								errFileMap.put(errKey, fileName);
							} else {
								errFileMap.get(errKey).append(fileName);
							}
						}
					}
				}
			}

			// result here is the code of the last server call, which may be a nonzero code already
			// recorded in errFileMap.
			m_notify_handler.post(run_send_procFinished);
		}
	}

	/**
	 * Maps 404 to KEY_DELETED and 4092 or 4093 to KEY_COPYING. Any other code returns null, which
	 * makes the worker abort; the initial value is always overwritten.
	 */
	private String getErrorKey(int result, PictureFolderStatus delItem) {
		String retKey =KEY_COPYING;
		switch(result) {
		case 404:
			retKey = KEY_DELETED;
			break;
		case 4092:
		case 4093:
			retKey =KEY_COPYING;
			break;
		default:
			retKey = null;
			break;
		}

		return retKey;
	}

	/**
	 * Runs on the Handler's thread: it dismisses progress and notifies the listener first, then
	 * shows one alert listing the grouped failures.
	 */
	final Runnable run_send_procFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if(mThreadEndListener != null) {
				mThreadEndListener.onThreadEndListener(result);
			}

			if(errFileMap.size() != 0) {
				StringBuffer sbMessage = getErrorMessage();

				if (!"".equals(sbMessage.toString())) {
					new AlertDialog.Builder(mContext)
					.setTitle(ResouceValue.fileDelTitle(mContext))
					.setMessage(sbMessage.toString())
					.setPositiveButton(ResouceValue.btnComOK(), null)
					.show();
				}
			}
		}
	};

	/**
	 * Abort path: code 410 shows a toast from sharefolderGone, other codes go to comErrorToast,
	 * and the listener still gets the failing code.
	 */
	final Runnable run_send_procErrFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			switch(result) {
			case 410:
				Toast.makeText(mContext, ResouceValue.sharefolderGone(), Toast.LENGTH_LONG).show();
				break;
			default:
				CommShowDialog dialog = new CommShowDialog(mContext);
				dialog.comErrorToast(result);
			}

			if(mThreadEndListener != null) {
				mThreadEndListener.onThreadEndListener(result);
			}
		}
	};

	/**
	 * Sections appear in a fixed order (no permission, locked, deleted, copying), separated by a
	 * blank line. Missing-source errors for a move name the current folder's full path instead of
	 * listing lines.
	 */
	private StringBuffer getErrorMessage() {
		StringBuffer message = new StringBuffer();
		if(errFileMap.containsKey(KEY_NOPERMISSION)) {
			if (!"".equals(message.toString())) {
				message.append("\n\n");
			}
			message.append(ResouceValue.delNoPermission(mContext, mActionId));
			message.append("\n" + errFileMap.get(KEY_NOPERMISSION).toString());
		}
		if(errFileMap.containsKey(KEY_LOCKED)) {
			if (!"".equals(message.toString())) {
				message.append("\n\n");
			}
			message.append(ResouceValue.delOtherLocked(mContext));
			message.append("\n" + errFileMap.get(KEY_LOCKED).toString());
		}
		if(errFileMap.containsKey(KEY_DELETED)) {
			if (!"".equals(message.toString())) {
				message.append("\n\n");
			}
			if(mActionId == 23) {
				String srcPath = ResouceValue.getFolderFullPath(mContext, mCurrentFolderId, ConstUtils.FOLDER_LIST_ID);
				message.append(ResouceValue.srcNotFoundByMove(mContext, srcPath, errFileMap.get(KEY_DELETED).toString()));
			} else {
				message.append(ResouceValue.fileNotFound(mContext, true));
				message.append("\n" + errFileMap.get(KEY_DELETED).toString());
			}
		}
		if(errFileMap.containsKey(KEY_COPYING)) {
			if (!"".equals(message.toString())) {
				message.append("\n\n");
			}
			message.append(ResouceValue.copyingConflict(mContext, true, mActionId));
			message.append("\n" + errFileMap.get(KEY_COPYING).toString());
		}

		return message;
	}

	/**
	 * スレッドの終了時に呼び出されるListenerクラス
	 */
	public interface OnThreadEndListener {

		/**
		 * スレッドの終了時に呼び出されます。
		 * 
		 * @param resultCode
		 *            リザルトコード
		 */
		public void onThreadEndListener(int resultCode);
	}
}
