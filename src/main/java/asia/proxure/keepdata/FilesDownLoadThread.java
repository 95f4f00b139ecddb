/*
 * Handles opening a file entry chosen in a list, with a download first when needed, on behalf of
 * an Activity. commFileDownLoad routes the request: local items open at once, items that need
 * locking first go through a permission and lock thread, and items locked by someone else or being
 * copied first ask the user to open them read-only. The download, thumbnail, slide and shortcut
 * jobs run on worker threads that write the shared fields result, resultInfo, fLocalPath, fileName
 * and folderId, then post a finish Runnable to m_notify_handler. Those Runnables close the
 * progress dialog and either pass the result to OnThreadEndListener (image mode) or call openFile.
 * openFile picks an in-app screen or an external app by file type. The setters must be called
 * before commFileDownLoad, because they change which route is taken.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.PrefsFileType;
import asia.proxure.keepdata.memo.BinderMemoActivity;
import asia.proxure.keepdata.memo.ChatEditActivity;
import asia.proxure.keepdata.pdf.PdfPageEditorView;
import asia.proxure.keepdata.report.DailyReportEditView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each request's state lives in instance fields that every call overwrites, so after a call they
 * describe the most recent request only.
 */
public class FilesDownLoadThread {

    private Context mContext = null;
    private AppBean m_bean = null;
    private CommCoreSubUser netSubUser = null;
    private CommPreferences mSharePrefs = null;
    /**
     * Selects behaviour in several places: 12 shares the file, 20 views it by MIME type, 5 and 19
     * get the supported-type check and may use the PDF viewer, 19 may lock first and uses request
     * code 5, and 12 also changes the save folder.
     */
    private int mActionId = 5;
    private PictureFolderStatus mSelectItem = null;
    /**
     * Device path of the file to open; errors delete this path, and run_procDownloadFinished moves
     * it from the cache folder to the temp folder before handing it on.
     */
    private String fLocalPath = "";
    private String fileName = "";
    /**
     * Server id used for the download; a PDF page download rewrites it with a prefix and a pageno
     * query, and later uses (intent extras, suffix lookup) see the rewritten value.
     */
    private String folderId = "";
    /**
     * At most one progress dialog is open: every starter creates one only when this is null, and
     * every finish Runnable dismisses it and sets it back to null.
     */
    private ProgressDialog m_dlgProg = null;
    /**
     * Created when this object is, so it is tied to the constructing thread's Looper; workers post
     * their finish Runnables here so dialogs, toasts and activity starts happen on that thread.
     */
    private final Handler m_notify_handler = new Handler();
    /**
     * Status code from the last step; 0 means success, and the finish Runnables choose their
     * messages from it.
     */
    private int result = 0;
    private CommResultInfo resultInfo = null;
    /**
     * Forwarded unchanged to MemoView as FROM_LIST_ID.
     */
    private int fromListId = ConstUtils.FOLDER_LIST_ID;
    /**
     * When set and a listener exists, a finished download returns its path to the listener instead
     * of opening it; this also changes the read-only check and the cancel handling.
     */
    private boolean isImageFile = false;
    /**
     * With isGetThumnail set, the download and permission paths fetch a thumbnail bounded by the
     * smaller side of vPoint instead of the whole file.
     */
    private boolean isGetThumnail = false;
    private Point vPoint = new Point();
    /**
     * A value above 0 asks the server for that single page as a JPG instead of the whole file; 0
     * means the whole file and is also required for the PDF viewer route.
     */
    private int pdfDlPageNo = 0;
    /**
     * Filled by DownloadSlideThread and passed to PdfPageEditorView as RET_SLIDE_INFO.
     */
    private CommResultInfo retSlideInfo = null;

    private OnThreadEndListener mThreadEndListener = null;
    /**
     * Called on the handler's thread: with resCode 8 when the user cancels a read-only prompt,
     * with the local path on an image-mode success, with the error code on failure, and with the
     * shortcut info for shortcut requests.
     */
    public interface OnThreadEndListener {
        void onThreadEndListener(CommResultInfo ret);
    }

    /**
     * Must run on a thread with a Looper because of m_notify_handler, and the context must be an
     * Activity, since startActivity casts it to one.
     */
    public FilesDownLoadThread(Context context, AppBean bean) {
        mContext = context;
        m_bean = bean;
        mSharePrefs = new CommPreferences(mContext);
        netSubUser = new CommCoreSubUser(mContext);
    }

    public void setFromListId(int fromListId) {
        this.fromListId = fromListId;
    }

    public void setImageFile(boolean isImage) {
        this.isImageFile = isImage;
    }

    public void setGetThumnail(boolean isThumnail, Point vPointSize) {
        this.isGetThumnail = isThumnail;
        this.vPoint = vPointSize;
    }

    /**
     * Page numbers above 0 switch downloadFile to the single-page JPG route; 0 keeps the
     * whole-file route.
     */
    public void setPdfDlPageNo(int pageNo) {
        this.pdfDlPageNo = pageNo;
    }

    public void setRetSlideInfo(CommResultInfo slideInfo) {
        this.retSlideInfo = slideInfo;
    }

    public void setThreadEndListener(OnThreadEndListener listener) {
        this.mThreadEndListener = listener;
    }

    /**
     * Entry point for opening an item; the routing below ends in openFile, the lock path, a
     * read-only prompt, or a thumbnail or file download.
     */
    public void commFileDownLoad(PictureFolderStatus selectItem, int actionId) {
        mActionId = actionId;
        mSelectItem = selectItem;

        // 対応していない拡張子はダウンロードしない
        if ((actionId == 19 || actionId == 5)
                && !FileTypeAnalyzer.isSupportFile(selectItem.getName(), selectItem.getFolderId(), mSharePrefs.hasRestApi2_7())) {
            return;
        }

        // Local items need no network: name and path come from the item and openFile runs at once,
        // while folderId keeps its previous value.
        if (selectItem.isLocal()) {
            // local file
            fileName = selectItem.getName();
            fLocalPath = selectItem.getFullPath();

            openFile();
            return;
        }

        // For action 19 on items that open with a lock, ChangeFileInfoThread runs first and calls
        // downloadFile or downloadThumnail when it is done.
        if (actionId == 19 && DialogItemBean.isLockOpen(selectItem, true)) {
            lockAnDdownloadFile();
            return;
        }

        // The prompt text depends on the reason: a copy source gets the copying message, otherwise
        // the lock message with the lock holder's name.
        if (isReadOnlyOpen()) {
            // 読取専用で開くか確認する
            String errMsg;
            if (selectItem.isCopySrcFile()) {
                errMsg = ResouceValue.copyingFile(mContext);
            } else {
                errMsg = ResouceValue.filesLock409(mContext, true, selectItem.getLockUserName());
            }

            CommShowDialog dialog = new CommShowDialog(mContext);
            dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                @Override
                public void OnClickListener(int button) {
                    // Button 2 cancels; only image-mode callers with a listener hear of it, with
                    // resCode 8. Any other button goes on to download without taking a lock.
                    if (button == 2) { //キャンセル
                        if (isImageFile && mThreadEndListener != null) {
                            resultInfo = new CommResultInfo();
                            resultInfo.setResCode(8);
                            mThreadEndListener.onThreadEndListener(resultInfo);
                        }
                    } else {
                        if (isGetThumnail) {
                            downloadThumnail();
                        } else {
                            downloadFile();
                        }
                    }
                }
            });
            dialog.readOnlyConfirm(errMsg);
        } else if (isGetThumnail) {
            downloadThumnail();
        } else {
            downloadFile();
        }
    }

    /**
     * Fetches shortcut information instead of a file; the result goes to the listener through
     * run_procDownloadSCFinished, and nothing is opened.
     */
    public void commShortCutDownLoad(PictureFolderStatus selectItem, int actionId) {
        mActionId = actionId;
        mSelectItem = selectItem;

        // Names ending in ".unknown.fvrt" are ignored for every action id except 16.
        if (actionId != 16 && selectItem.getName().endsWith(".unknown.fvrt")) {
            return;
        }

        // The static CommCoreSubUser.isCancelFlg is cleared before each background job, so a flag
        // left set by an earlier job does not carry over to this one.
        CommCoreSubUser.isCancelFlg = false;
        if (m_dlgProg == null) {
            m_dlgProg = CommShowDialog.showProgDialog(mContext);
        }
        DownloadShortCutThread dwnload = new DownloadShortCutThread();
        dwnload.start();
    }

    private class DownloadShortCutThread extends Thread {
        @Override
        public void run() {
            // Offline items are read through OfflineService, online ones through the server;
            // either way resultInfo is replaced and its code decides which Runnable is posted.
            if (mSelectItem.isOffLineMode()) {
                FilesDownLoadThread.this.resultInfo = OfflineService.downOffLineFav(mContext, mSelectItem.getFolderId());
            } else {
                FilesDownLoadThread.this.resultInfo =
                        FilesDownLoadThread.this.netSubUser.getScFileInfo
                                (mSelectItem.getFolderId(), mSelectItem.getFileSize4Req(), mSelectItem.getOwnerID());
            }
            // A failure goes to run_procDownloadErrFinished, which shows the invalidShortcut
            // message for 15 and the otheruserShortcut message for 16.
            result = FilesDownLoadThread.this.resultInfo.getResCode();
            if (result != 0) {
                m_notify_handler.post(run_procDownloadErrFinished);
            } else {
                m_notify_handler.post(run_procDownloadSCFinished);
            }
        }
    }

    /**
     * Used for slide names; no file is written, because the slide list is kept in retSlideInfo.
     */
    private void downloadSlideFile() {
        CommCoreSubUser.isCancelFlg = false;
        if (m_dlgProg == null) {
            m_dlgProg = CommShowDialog.showProgDialog(mContext);
        }
        DownloadSlideThread dwnload = new DownloadSlideThread();
        dwnload.start();
    }

    private class DownloadSlideThread extends Thread {
        @Override
        public void run() {
            retSlideInfo = netSubUser.getSlideInfoList(mSelectItem.getFullPathWithHeader());
            result = retSlideInfo.getResCode();
            // Copies the item's id, parent folder, permission and name into the result, so all of
            // them travel with retSlideInfo to PdfPageEditorView.
            CommResultInfo.Parameter par = new CommResultInfo.Parameter();
            par.setResourceName(mSelectItem.getFolderId());
            par.setParentFolderId(mSelectItem.getParentFolderId());
            par.setEditPermission(mSelectItem.getEditPermission());
            retSlideInfo.setParamInfo(par);
            retSlideInfo.setInputFileName(mSelectItem.getName());

            // On success, openFile runs and reaches the isMySlide branch of displaySupportFile,
            // which opens PdfPageEditorView.
            if (result == 0) {
                m_notify_handler.post(run_procDownloadFinished);
            } else {
                m_notify_handler.post(run_procDownloadErrFinished);
            }
        }
    }

    /**
     * The temp path uses only the last name segment, so a name with folders in it still lands
     * directly in the temp folder.
     */
    private void downloadThumnail() {
        folderId = mSelectItem.getFolderId();
        fLocalPath = m_bean.getPathTemp() + "/" + localFileName(mSelectItem.getName());

        CommCoreSubUser.isCancelFlg = false;
        if (m_dlgProg == null) {
            CommShowDialog dailog = new CommShowDialog(mContext);
            // downloadFile uses mode 1 and registers mDownProHandler for percentage updates; this
            // path uses mode 0 and registers no progress handler.
            m_dlgProg = dailog.showProgDialog(0, mSelectItem.isOffLineMode());
        }
        DownloadThumnailThread dwnload = new DownloadThumnailThread();
        dwnload.start();
    }

    private class DownloadThumnailThread extends Thread {
        @Override
        public void run() {
            // A nonzero result from the storage check ends the job before any transfer; the error
            // Runnable shows the sdOversize message for 13 and the sdUnmounted message for 14.
            result = Utility.sdCarsStatus(mSelectItem.getFileSize4Req());
            if (result != 0) {
                m_notify_handler.post(run_procDownloadErrFinished);
                return;
            }

            // 縦横の小さい方のサイズでサムネイルを取得する
            int maxSize = Math.min(vPoint.x, vPoint.y);
            result = 0;
            // Ids starting with "/LOCALFOLDER" are served by OfflineService.downOffLineFile, the
            // same call the file download uses, not by the thumbnail request.
            if (folderId.startsWith("/LOCALFOLDER")) {
                result = OfflineService.downOffLineFile(mContext, folderId, fLocalPath, mSelectItem.getParentFolderId());
            } else {
                result = netSubUser.downThumbnail(folderId, fLocalPath, maxSize, maxSize);
            }

            if (result != 0) {
                m_notify_handler.post(run_procDownloadErrFinished);
            } else {
                m_notify_handler.post(run_procDownloadFinished);
            }
        }
    }

    /**
     * Starts the lock step for action 19; the dialog shown here is closed by whichever Runnable
     * the thread posts.
     */
    private void lockAnDdownloadFile() {
        if (m_dlgProg == null) {
            m_dlgProg = CommShowDialog.showProgDialog(mContext);
        }
        ChangeFileInfoThread lock = new ChangeFileInfoThread();
        lock.start();
    }

    /**
     * First refreshes permission and owner on mSelectItem, then, if the user may edit, calls
     * changeFileInfo with 17 and the item's locking state; on success the download goes ahead
     * through run_procGetFilePermissionFinished.
     */
    private class ChangeFileInfoThread extends Thread {
        @Override
        public void run() {
            FilesDownLoadThread.this.result = 0;
            FilesDownLoadThread.this.resultInfo = netSubUser.getFilePermission(mSelectItem.getFolderId());
            FilesDownLoadThread.this.result = FilesDownLoadThread.this.resultInfo.getResCode();
            if (FilesDownLoadThread.this.result == 0) {
                CommFolderStatusHDP subInfo = FilesDownLoadThread.this.resultInfo.getFileSubInfo();
                mSelectItem.setEditPermission(subInfo.getEditPermission());
                mSelectItem.setOwnerID(subInfo.getOwnerID());
                mSelectItem.setOwnerName(subInfo.getOwnerName());
                // Read-only users and users without owner or edit rights skip the lock call and
                // download directly.
                if ((mSelectItem.isOwner() || mSelectItem.isEditPermission())
                        && !mSelectItem.isReadOnlyUser()) {
                    FilesDownLoadThread.this.resultInfo = netSubUser.changeFileInfo(mSelectItem.getFolderId(),
                            17, mSelectItem.isLocking());
                    if (FilesDownLoadThread.this.resultInfo.getResCode() != 0) {
                        result = FilesDownLoadThread.this.resultInfo.getResCode();
                        // A 409 reloads the lock data; if the item is then locked by this user,
                        // the download goes ahead as if the lock call had succeeded, otherwise the
                        // lock error Runnable runs.
                        if (result == 409) {
                            CommFolderStatusHDP subInfo2 = FilesDownLoadThread.this.resultInfo.getFileSubInfo();
                            mSelectItem.setLockType(subInfo2.isLockType());
                            mSelectItem.setLockUserId(subInfo2.getLockUserId());
                            mSelectItem.setLockUserName(subInfo2.getLockUserName());
                            if (mSelectItem.isOwnerLocking()) {
                                m_notify_handler.post(run_procGetFilePermissionFinished);
                                return;
                            }
                        }
                        m_notify_handler.post(run_procFileLockErrFinished);
                        return;
                    }
                }
                m_notify_handler.post(run_procGetFilePermissionFinished);
            } else {
                m_notify_handler.post(run_procGetFilePermissionErrFinished);
            }
        }
    }

    /**
     * Closing the dialog here matters because the download starters create a new dialog only when
     * m_dlgProg is null.
     */
    final Runnable run_procGetFilePermissionFinished = new Runnable() {
        @Override
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if (isGetThumnail){
                downloadThumnail();
            } else {
                downloadFile();
            }
        }
    };

    /**
     * Runs when the permission lookup fails; the code chooses between sign-out and a message.
     */
    final Runnable run_procGetFilePermissionErrFinished = new Runnable() {
        @Override
        public void run() {

            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // 401 calls LoginView.doSignOut(mContext, 2); codes that are not 401, 404 or 4093 show
            // the getPermision message.
            if (result == 401) {
                LoginView.doSignOut(mContext, 2);
            } else if (result == 404) { // ファイルが存在しない
                Toast.makeText(mContext, ResouceValue.fileNotFound(mContext, false), Toast.LENGTH_LONG).show();
            } else if (result == 4093) {
                Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false), Toast.LENGTH_LONG).show();
            } else { // 権限が取得できない
                Toast.makeText(mContext, ResouceValue.getPermision(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 4093 shows a copy message, codes other than 409 and 4092 show serverError(17), and 409 or
     * 4092 ask whether to open the item read-only.
     */
    final Runnable run_procFileLockErrFinished = new Runnable() {
        @Override
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            if(result == 4093) {
                Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false), Toast.LENGTH_LONG).show();
            } else if (result != 409 && result != 4092) {
                Toast.makeText(mContext, ResouceValue.serverError(17), Toast.LENGTH_LONG).show();
            } else {
                String errMsg;
                if (result == 409) {
                    // Reads the lock holder from the resultInfo that changeFileInfo returned.
                    CommFolderStatusHDP subInfo2 = resultInfo.getFileSubInfo();
                    errMsg = ResouceValue.filesLock409(mContext, subInfo2.isLockType(), subInfo2.getLockUserName());
                } else {
                    // For 4092 the item is marked with action type "COPY" and action file type "0"
                    // before the prompt.
                    errMsg = ResouceValue.copyingConflict(mContext, false, 17);
                    mSelectItem.setActionType("COPY");
                    mSelectItem.setActionFileType("0");
                }

                CommShowDialog dialog = new CommShowDialog(mContext);
                dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                    @Override
                    public void OnClickListener(int button) {
                        if (button == 2) { //キャンセル
                            if (isImageFile && mThreadEndListener != null) {
                                resultInfo = new CommResultInfo();
                                resultInfo.setResCode(8);
                                mThreadEndListener.onThreadEndListener(resultInfo);
                            }
                        } else {
                            // Going on reuses run_procGetFilePermissionFinished, so the download
                            // runs without the lock.
                            m_notify_handler.post(run_procGetFilePermissionFinished);
                        }
                    }
                });
                dialog.readOnlyConfirm(errMsg);
            }
        }
    };

    /**
     * Chooses between the PDF viewer (no download), the slide route, and an ordinary download to a
     * path from getFileLocalPath.
     */
    private void downloadFile() {
        // In the PDF viewer route PdfPageEditorView receives the item itself, so nothing is
        // fetched here.
        if (usePdfViewer()) {
            openFile();
        } else {
            fileName = localFileName(mSelectItem.getName());
            folderId = mSelectItem.getFolderId();

            if (FileTypeAnalyzer.isMySlide(fileName)) {
                downloadSlideFile();
            } else	{
                // The suffix comes from the name without folders and is empty for memo and chat
                // ids.
                String suffix = getSuffix(fileName, folderId);
                fLocalPath = getFileLocalPath(suffix);

                // Example: fileName "report.pdf", suffix ".pdf", page 3 gives "report-3.jpg", and
                // fLocalPath loses the same suffix and gains the same ending. Offline items skip
                // this and keep the whole-file name.
                if (pdfDlPageNo > 0 && !mSelectItem.isOffLineMode()) { //ページ番号付加("ファイル名-ページ番号.jpg")
                    String pdfSuffix = "-" + String.valueOf(pdfDlPageNo) + ".jpg";  // JPGにする
                    fileName = fileName.substring(0, fileName.length() - suffix.length()) + pdfSuffix;
                    fLocalPath = fLocalPath.substring(0, fLocalPath.length() - suffix.length()) + pdfSuffix;
                }

                CommCoreSubUser.isCancelFlg = false;
                // Page downloads get a plain dialog; whole-file downloads register mDownProHandler
                // through CommHandler so the bar can show a percentage.
                if (m_dlgProg == null) {
                    if (pdfDlPageNo > 0) {
                        m_dlgProg = CommShowDialog.showProgDialog(mContext);
                    } else {
                        CommHandler.setProgressHandler(mDownProHandler);
                        CommShowDialog dialog = new CommShowDialog(mContext);
                        m_dlgProg = dialog.showProgDialog(1, mSelectItem.isOffLineMode());
                    }
                }
                DownloadFileThread dwnload = new DownloadFileThread();
                dwnload.start();
            }
        }
    }

    /**
     * Checks storage, then copies offline items locally or downloads from the server, and posts
     * the matching finish Runnable.
     */
    private class DownloadFileThread extends Thread {
        @Override
        public void run() {
            result = Utility.sdCarsStatus(mSelectItem.getFileSize4Req());
            if (result != 0) {
                m_notify_handler.post(run_procDownloadErrFinished);
                return;
            }

            if (folderId.startsWith("/LOCALFOLDER")) {
                result = OfflineService.downOffLineFile(mContext, folderId, fLocalPath, mSelectItem.getParentFolderId());
            } else {
                // Example: "/SHAREFILE/a.pdf" with page 3 becomes
                // "/SHAREPDF/SHAREFILE/a.pdf?pageno=3"; other ids get the "/PDF" prefix instead.
                if (pdfDlPageNo > 0) {
                    if (folderId.startsWith("/SHAREFILE")) {
                        folderId = "/SHAREPDF" + folderId;
                    } else {
                        folderId = "/PDF" + folderId;
                    }
                    folderId += "?pageno="+String.valueOf(pdfDlPageNo);
                }
                result = netSubUser.downloadFile(folderId, fileName, mSelectItem.getFileSize4Req(),
                        mSelectItem.getTimeStamp(), fLocalPath, mSelectItem.getxPpsByKey(), 5);
            }
            if (result != 0) {
                m_notify_handler.post(run_procDownloadErrFinished);
            } else {
                m_notify_handler.post(run_procDownloadFinished);
            }
        }
    }

    /**
     * Works out where a download is stored; memo and chat files get a timestamp name with no
     * extension.
     */
    private String getFileLocalPath(String fileSuffix) {
        String path = "";
        if (mActionId == 12) {
            // Sending files go into a folder named by the current time down to the hour, so sends
            // within the same hour share a folder.
            path = m_bean.getPathSend() + "/" + Utility.getDateStr("yyyyMMddHH") + "/" + fileName;
        } else  {
            final String folderId = mSelectItem.getFolderId();
            if (folderId.startsWith("/MEMOFILE") || folderId.startsWith("/CHATPLAIN")) {
                path = m_bean.getPathTemp() + "/" + String.valueOf(System.currentTimeMillis());
            } else if (mSharePrefs.useCache() && !mSelectItem.isOffLineMode() && !FileTypeAnalyzer.isMySlide(mSelectItem.getFullPath())) {
                // キャッシュ対応
                String tmp = folderId;
                if (folderId.startsWith("/FILE")) {
                    tmp = folderId.replaceFirst("/FILE", "");
                } else if (folderId.startsWith("/SHAREFILE")) {
                    tmp = folderId.replaceFirst("/SHAREFILE", "");
                }
                path = m_bean.getPathCacheFile() + tmp + fileSuffix;
            } else {
                path = m_bean.getPathTemp() + "/" + fileName;
            }
        }

        return path;
    }

    /**
     * True only for online PDFs outside chat and memo folders, with the viewer setting on, action
     * id 5, 19 or 25, and no page number set.
     */
    private boolean usePdfViewer() {
        return (!mSelectItem.isOffLineMode()                                // ｵﾌﾗｲﾝ対応
                && FileTypeAnalyzer.isPdf(mSelectItem.getName())              // PDFファイル
                && !mSelectItem.getFolderId().startsWith("/CHATPLAIN")        // チャットのプレーンファイルは除く
                && !mSelectItem.getFolderId().startsWith("/MEMOFILE")		// メモのバインダは除く
                && mSharePrefs.usePdfViewer()                                    // 設定がON
                && ((mActionId == 5)
                || (mActionId == 19)
                || (mActionId == 25)
                ) && (pdfDlPageNo == 0));                                           // 読込ページ番号
    }

    /**
     * True only for users who could edit the item but find it being copied, or locked by another
     * user; offline mode, image requests other than thumbnails, page requests and read-only users
     * never get the prompt.
     */
    private boolean isReadOnlyOpen() {
        if (mSelectItem.isOffLineMode()
                || (isImageFile && pdfDlPageNo > 0)
                || (isImageFile && !isGetThumnail)
                || mSelectItem.isReadOnlyUser()
                || !(mSelectItem.isOwner() || mSelectItem.isEditPermission())) {
            return false;
        }

        if (mSelectItem.isCopySrcFile()) {
            return true;
        } else if (mSelectItem.isLocking() && !mSelectItem.isOwnerLocking()) {
            return true;
        }

        return false;
    }

    /**
     * Converts downloaded bytes into a percentage, e.g. 250000 of 1000000 bytes sets 25; a size of
     * 0 is skipped, so the bar stays where it was.
     */
    @SuppressLint("HandlerLeak")
    private Handler mDownProHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_dlgProg != null) {
                if (mSelectItem.getFileSize4Req() != 0) {
                    m_dlgProg.setProgress((int)(((float)CommCoreSubUser.downLoadedsize / mSelectItem.getFileSize4Req())*100));
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Success handler shared by the file, thumbnail and slide jobs.
     */
    final Runnable run_procDownloadFinished = new Runnable() {
        @Override
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
                // The static byte counter is reset only when a dialog was open, so the next
                // download's percentage starts from zero.
                CommCoreSubUser.downLoadedsize = 0;
            }

            // Paths in the cache folder are replaced with temp folder + fileName before being
            // handed on; this Runnable does not delete or move the cache file itself.
            boolean isCacheFile = fLocalPath.startsWith(m_bean.getPathCacheFile());
            if (isCacheFile) {
                fLocalPath = m_bean.getPathTemp() + "/" + fileName;
            }

            if (isImageFile && mThreadEndListener != null) {
                resultInfo = new CommResultInfo();
                resultInfo.setFileLocalPath(fLocalPath);
                mThreadEndListener.onThreadEndListener(resultInfo);
            } else {
                // ファイル、サムネイルダウンロード後開く処理
                openFile();
            }
        }
    };

    /**
     * Failure handler shared by all worker jobs; it reports the code to the listener and chooses a
     * message.
     */
    final Runnable run_procDownloadErrFinished = new Runnable() {
        @Override
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
                CommCoreSubUser.downLoadedsize = 0;
            }

            // The file and thumbnail jobs set only result, so resultInfo may still be null here
            // and is created to carry the code.
            if (resultInfo == null) {
                resultInfo = new CommResultInfo();
            }
            resultInfo.setResCode(result);

            // Offline code 17 ends quietly: no file deletion, no message, and only image-mode
            // listeners are told.
            if (mSelectItem.isOffLineMode() && result == 17) {
                if (isImageFile && mThreadEndListener != null) {
                    mThreadEndListener.onThreadEndListener(resultInfo);
                }
                return;
            }

            // The partial file is deleted and the listener is told before any message; code 8 then
            // ends without a message.
            Utility.deleteFile(fLocalPath);
            if (mThreadEndListener != null) {
                mThreadEndListener.onThreadEndListener(resultInfo);
            }
            if (result == 8) {
                return;
            }

            // PDFページ画像の取得時はメッセージを出さない
            boolean isPdfPage = isImageFile && pdfDlPageNo > 0;
            switch (result) {
                case 13:
                    Toast.makeText(mContext, ResouceValue.sdOversize(), Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(mContext, ResouceValue.sdUnmounted(), Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    Toast.makeText(mContext, ResouceValue.invalidShortcut(), Toast.LENGTH_LONG).show();
                    break;
                case 16:
                    Toast.makeText(mContext, ResouceValue.otheruserShortcut(), Toast.LENGTH_LONG).show();
                    break;
                case 18:
                    Toast.makeText(mContext, ResouceValue.folderNotFound(), Toast.LENGTH_LONG).show();
                    break;
                case 404:
                    if (!isPdfPage) {
                        Toast.makeText(mContext, ResouceValue.fileNotFound(mContext, false), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 409:
                    if (!isPdfPage) {
                        Toast.makeText(mContext, ResouceValue.fileChanged(isImageFile), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4093:
                    Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false), Toast.LENGTH_LONG).show();
                    break;
                default:
                    if (!isPdfPage) {
                        CommShowDialog dialog = new CommShowDialog(mContext);
                        dialog.comErrorToast(result);
                    }
                    break;
            }
        }
    };

    /**
     * Closes the dialog and gives the shortcut info to the listener as it is.
     */
    final Runnable run_procDownloadSCFinished = new Runnable() {
        @Override
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
                CommCoreSubUser.downLoadedsize = 0;
            }

            if (mThreadEndListener != null) {
                mThreadEndListener.onThreadEndListener(resultInfo);
            }
        }
    };

    /**
     * Builds a content URI through FileProvider with authority packageName + ".provider", then
     * shares (12), views by MIME type (20), or hands off to displaySupportFile.
     */
    private void openFile() {

        Uri localFile = null;
        // Compares by reference, so only the identical "" object skips the URI.
        if (fLocalPath != "") {
            localFile =  FileProvider.getUriForFile(
                    mContext, mContext.getPackageName() + ".provider", new File(fLocalPath));
        }

        if (mActionId == 12) {      // 送信
            LoginOtherAppLink.setComponentEnabled(mContext, false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Send File");
            intent.setType(FileTypeAnalyzer.getMimeType(fLocalPath));
            intent.putExtra(Intent.EXTRA_STREAM, localFile);
            mContext.startActivity(Intent.createChooser(intent, ResouceValue.selectAppTitle(mContext, true)));
        } else if (mActionId == 20) {
            String mimeType = FileTypeAnalyzer.getMimeTypeByView(fLocalPath);
            if (mimeType != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(localFile, mimeType);
                startTargetActivity(intent);
            } else {
                // With no MIME type for viewing, the downloaded copy is deleted and an
                // unsupported-file message is shown.
                Utility.deleteFile(fLocalPath);// ファイル削除
                Toast.makeText(mContext, ResouceValue.unSupportFile(), Toast.LENGTH_LONG).show();
            }
        } else {
            displaySupportFile(localFile);
        }
    }

    /**
     * Tries the checks in order and stops at the first match; a name matching none opens nothing
     * and keeps the file, while any exception deletes it.
     */
    private void displaySupportFile(Uri localFile) {
        try {
            if (FileTypeAnalyzer.isAudio(mSelectItem.getName())) {
                Intent intent = new Intent(mContext, AudioPlayer.class);
                intent.putExtra("TITLE", mSelectItem.getName());
                intent.putExtra("PATH", this.fLocalPath);
                startActivity(intent, false);
            } else if (FileTypeAnalyzer.isVideo(mSelectItem.getName())) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.putExtra("FILE_PATH", this.fLocalPath);
                intent.putExtra("FILE_NAME", mSelectItem.getName());
                startActivity(intent, false);
            } else if (mSelectItem.getFolderId().startsWith("/CHATPLAIN")) {
                Intent intent = new Intent(mContext, ChatEditActivity.class);
                intent.putExtra("OPEN_MODE", 4);
                intent.putExtra("OWNER_NAME", mSelectItem.getOwnerName());
                intent.putExtra("LOCAL_PATH", this.fLocalPath);
                startActivity(intent, false);
            } else if (mSelectItem.getFolderId().startsWith("/MEMOFILE")) {
                Intent intent = new Intent(mContext, BinderMemoActivity.class);
                intent.putExtra("OPEN_MODE", 4);
                intent.putExtra("CURR_BINDER_NAME", mSelectItem.getParentFolderId());
                intent.putExtra("FILE_NAME", mSelectItem.getName());
                intent.putExtra("LOCAL_PATH", this.fLocalPath);
                intent.putExtra("FOLDERID", this.folderId);
                intent.putExtra("PERMISSION", mSelectItem.getEditPermission());
                startActivity(intent, false);
            } else if (FileTypeAnalyzer.isText(mSelectItem.getName())) {
                Intent intent = new Intent(mContext, MemoView.class);
                // Editable items open MemoView in mode 2, the others in mode 4.
                if (DialogItemBean.isEditable(mSelectItem)) {
                    intent.putExtra("OPEN_MODE", 2);
                } else {
                    intent.putExtra("OPEN_MODE", 4);
                }
                intent.putExtra("FROM_LIST_ID", fromListId);
                intent.putExtra("FILE_NAME", mSelectItem.getName());
                intent.putExtra("LOCAL_PATH", this.fLocalPath);
                intent.putExtra("FOLDERID", this.folderId);
                intent.putExtra("PERMISSION", mSelectItem.getEditPermission());
                intent.putExtra("PARENT_FOLDER", mSelectItem.getParentFolderId());
                startActivity(intent, false);
            } else if (FileTypeAnalyzer.isHtml(mSelectItem.getName())
                    || FileTypeAnalyzer.isEHtml(mSelectItem.getName())) {
                Intent intent = new Intent(mContext, HelpView.class);
                intent.putExtra("TITLE_NAME", mSelectItem.getName());
                if (FileTypeAnalyzer.isEHtml(mSelectItem.getName())) {
                    intent.putExtra("LOAD_URL", fLocalPath);
                } else {
                    intent.putExtra("LOAD_URL", "file://" + fLocalPath);
                }
                startActivity(intent, false);
            } else if (usePdfViewer() || FileTypeAnalyzer.isMySlide(mSelectItem.getName())) {
                Intent intent = new Intent(mContext, PdfPageEditorView.class);
                intent.putExtra("ACTION_ID", mActionId);
                intent.putExtra("OPEN_FILE_INFO", mSelectItem);
                intent.putExtra("RET_SLIDE_INFO", retSlideInfo);
                startActivity(intent, false);
            } else if (AppCommon.REPORT_ADD && FileTypeAnalyzer.isReport(mSelectItem.getName())){
                // 日報作成
                String content =  "";
                // Reads the whole file as UTF-8, one char at a time, into the DATA extra.
                FileInputStream fis = new FileInputStream(this.fLocalPath);
                try {
                    InputStreamReader inS = new InputStreamReader(fis, "UTF-8");

                    int data;
                    while((data = inS.read()) != -1) {
                        content =  content + (char)data;
                    }
                    inS.close();
                } finally {
                    fis.close();
                }

                Intent intent = new Intent(mContext, DailyReportEditView.class);
                // Editable reports get mode 1 plus folder id, permission and path; others get mode
                // 2 and only the data. This branch starts the activity directly, with no request
                // code.
                if (DialogItemBean.isEditable(mSelectItem)) {
                    // 編集
                    intent.putExtra("MODE", 1);
                    intent.putExtra("FOLDERID", this.folderId);
                    intent.putExtra("PERMISSION", mSelectItem.getEditPermission());
                    intent.putExtra("PATH",this.fLocalPath);
                } else {
                    // 参照のみ
                    intent.putExtra("MODE", 2);
                }
                intent.putExtra("DATA", content);
                mContext.startActivity(intent);
            } else if (FileTypeAnalyzer.isSupportPlus(mSelectItem.getName())) {
                String mimeType = FileTypeAnalyzer.getMimeTypeByView(fLocalPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(localFile, mimeType);
                startTargetActivity(intent);
            }
        } catch (Exception e) {
            Utility.deleteFile(fLocalPath); // 実行に失敗したらファイル削除
        }
    }

    /**
     * Grants read and write access to the URI, applies the app-link preferences, then picks an app
     * based on how many activities can take the intent.
     */
    private void startTargetActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        boolean isInet = (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.INET || AppCommon.PROVIDE_CODE == AppCommon.PrivideId.DENSAN);
        // With linking to other apps off, either the second preference pins a fixed package, or
        // only the isInet case with the matching document type continues; anything else deletes
        // the file and shows a message.
        if (!mSharePrefs.toLinkOtherApp()) {
            if (mSharePrefs.toLinkKingSoft()) {
                intent.setPackage("jp.kingsoft.officesmartbiz");
            } else if (!isInet || !FileTypeAnalyzer.isDocuWorks(fLocalPath)) {
                Utility.deleteFile(fLocalPath);// ファイル削除
                Toast.makeText(mContext, ResouceValue.unSupportFile(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        LoginOtherAppLink.setComponentEnabled(mContext, false);

        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // No handler deletes the file and shows a message; exactly one starts it through
        // startActivity, which wraps it in a chooser; several go to createAppList.
        if (resolveInfos == null || resolveInfos.size() == 0) {
            Utility.deleteFile(fLocalPath);// ファイル削除
            Toast.makeText(mContext, ResouceValue.unSupportFile(), Toast.LENGTH_LONG).show();
        } else if (resolveInfos.size() == 1) {
            startActivity(intent, true);
        } else {
            createAppList(packageManager, resolveInfos, intent);
        }
    }

    /**
     * Uses request code 4, or 5 for action 19; with EsaResult set it wraps the intent in a chooser
     * and sets ActivityManager.isEnterNewApp first, and a failed start deletes the file.
     */
    private void startActivity(Intent intent, boolean EsaResult) {
        Activity activity= (Activity)mContext;
        int reqID = 4;
        if (mActionId == 19) {
            reqID = 5;
        }
        try {
            if (EsaResult) {
                ActivityManager.isEnterNewApp = true;
                intent = Intent.createChooser(intent, ResouceValue.selectAppTitle(mContext, false));
            }
            activity.startActivityForResult(intent, reqID);
        } catch (Exception e) {
            Utility.deleteFile(fLocalPath); // 実行に失敗したらファイル削除
        }
    }

    private void createAppList(PackageManager packageManager, List<ResolveInfo> resolveInfos, final Intent intent) {
        final PrefsFileType ftPrefs = new PrefsFileType(mContext);
        // The suffix uses the folderId field, which a page download may have rewritten.
        final String fSuffix = getSuffix(fLocalPath, folderId);
        final List<DialogItemBean> appList = new ArrayList<DialogItemBean>();
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            DialogItemBean appItem = new DialogItemBean();
            appItem.setItemIcon(resolveInfo.loadIcon(packageManager));
            appItem.setItemName((String) resolveInfo.loadLabel(packageManager));
            appItem.setItemDetail(resolveInfo.activityInfo.packageName);
            appList.add(appItem);

            // 同じAPPが前回選択したか
            if (appItem.getItemDetail().equals(ftPrefs.getPakageName(fSuffix))) {
                intent.setPackage(ftPrefs.getPakageName(fSuffix));
                startActivity(intent, true);
                return;
            }
        }

        // Sorts by label, ignoring case, for the picker.
        Collections.sort(appList, new Comparator <DialogItemBean>(){
            public int compare(DialogItemBean item1, DialogItemBean item2) {
                return item1.getItemName().compareToIgnoreCase(item2.getItemName());
            }
        });

        // 拡張子がADDされているか
        if (ftPrefs.contains(fSuffix)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(ResouceValue.confrimTitle())
                    .setMessage(ResouceValue.confUninstallClear())
                    .setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            ftPrefs.remove(fSuffix);
                            showAppDialog(appList, fSuffix, intent);
                        }
                    })
                    .show();
        } else {
            showAppDialog(appList, fSuffix, intent);
        }
    }

    /**
     * Pins the chosen package and starts it; when the checkbox is ticked, suffix, package and
     * label are saved in PrefsFileType, so createAppList launches that app directly next time.
     */
    private void showAppDialog(final List<DialogItemBean> appList, final String fSuffix, final Intent intent) {
        CommShowDialog dialog = new CommShowDialog(mContext);
        final AlertDialog aDialog = dialog.selectAppDialog(appList);
        dialog.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
            public void OnClickListener(int position, boolean ischeck) {
                intent.setPackage(appList.get(position).getItemDetail());

                startActivity(intent, true);
                if (ischeck) {
                    PrefsFileType ftPrefs = new PrefsFileType(mContext);
                    ftPrefs.setAppInfo(fSuffix, appList.get(position).getItemDetail(), appList.get(position).getItemName());
                }
                aDialog.dismiss();
            }

            public void OnClickListener(String fname, boolean ischk, TextView editError) { } //未使用

            public void OnClickListener(AlertDialog alertDialog, int checkCount) { } //未使用
        });
    }

    // ローカル保存用のファイル名（ディレクトリ部分を除く）
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    // 拡張子の取得
    private static String getSuffix(String fullPath, String folderId) {
        // Takes everything from the last dot, e.g. "b.tar.gz" gives ".gz"; no dot, a null path, or
        // a memo or chat id gives "".
        String suffix = "";
        if (fullPath == null) {
            suffix = "";
        } else if (folderId.startsWith("/MEMOFILE") || folderId.startsWith("/CHATPLAIN")) {
            suffix = "";
        } else {
            int i = fullPath.lastIndexOf(".");
            if (i == -1) {
                suffix = "";
            } else {
                suffix = fullPath.substring(i);
            }
        }
        return suffix;
    }
}
