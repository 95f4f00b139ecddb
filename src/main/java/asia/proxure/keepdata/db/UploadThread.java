/*
 * Uploads files queued in the upload table to cloud storage on a low-priority background thread.
 * Each uploaded row is deleted along with its local file, and progress is reported to an optional
 * static Handler. A static fair semaphore holds about one permit per queued row. Permits are
 * released by releaseUploadPermission and by startThread topping up, and taken after each success
 * or when the queue is empty, so the worker blocks until new work is announced. Results 401, 406
 * or 507, or a signed-out state, stop the thread and post an error toast. Other failures leave the
 * row to be retried after a 30-second sleep.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.TopMain;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.UploadFile;

import java.io.File;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * アップロードファイルスレッド
 */
public class UploadThread implements Runnable {

    /**
     * Tag for every log line written here.
     */
    private static final String LOG_TAG = "UploadThread";

    // アップロード状態
    public static final int STAUS_UPLOADING = -1;   // アップロード中

    /**
     * Sent to progressHandler after a file's row and local copy are deleted. STAUS_UPLOADING is
     * sent just before the transfer starts.
     */
    public static final int STAUS_UPLOADED = 1;     // アップロードされた

    /**
     * Last path segment of the target cloud path, set before STAUS_UPLOADING is sent, so a
     * progress receiver can show which file is uploading.
     */
    public static String uploadingName = "";

    /**
     * Reset to 0 before each file's transfer begins.
     */
    public static float uploadedPercentage = 0;

    /**
     * Static, so it is shared by every UploadThread instance. stopThread on any instance sets it,
     * and startThread on any instance clears it.
     */
    public static volatile boolean IS_UPLOAD_STOP = false;

    private Context m_context;

    private CommPreferences mSharePrefs = null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this object. The capacity display and error toast run there.
     */
    private final Handler storageHandler = new Handler();

    private volatile Thread runner;

    /**
     * Holds about one permit per queued upload row.
     */
    private static final Semaphore uploadSemaphore = new Semaphore(0, true);

    /**
     * Permits released minus permits acquired. It is changed under the uploadSemaphore monitor in
     * startThread, acquire and release.
     */
    private static int releaseCount = 0;

    // アップロード状態通知ハンドラ
    private static Handler progressHandler = null;

    /**
     * コンストラクタ
     * @param context    コンテキスト
     */
    public UploadThread(Context context) {
        m_context = context;
        mSharePrefs = new CommPreferences(context);
    }

    /**
     * setProgressHandler
     * @param handler    HANDLER
     */
    public static void setProgressHandler(Handler handler) {
    	// Static, so a single receiver gets progress messages from every instance. null turns the
    	// messages off.
    	progressHandler = handler;
    }

    /**
     * getProgressHandler
     * @return Handler
     */
    public static Handler getProgressHandler() {
        return progressHandler;
    }

    public synchronized void startThread() {

        if(runner != null) {
            stopThread();
        }

        // アップロードテーブル取得
        DataBaseConfig dbConfig = new DataBaseConfig(m_context);
        java.util.List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();

        // 現在の実権解放件数(releaseCount)が、データベースのアップロード件数以下の場合は、
        // データベースのアップロード件数にあわせた権限解放する。
        int toReleaseCount;
        // Example: 4 queued rows and releaseCount 1 release 3 more permits, so the worker will not
        // block while rows remain.
        synchronized (uploadSemaphore) {
            toReleaseCount = lst_upload.size() - releaseCount;
        }
        if (toReleaseCount > 0) {
            Log.i(LOG_TAG, "Upload権限解放件数:" + toReleaseCount);
            for (int rc = 0; rc < toReleaseCount; rc++) {
                releaseUploadPermission();
            }
        }

        IS_UPLOAD_STOP = false;
        // runner is set before start, so run's identity check passes for the new thread.
        runner = new Thread(this);
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();

        Log.i(LOG_TAG, "uploadThread start!");
        // Refreshes the capacity display from stored preferences on the handler's thread.
        storageHandler.post(new Runnable() {
            @Override
            public void run() {
                TopMain.displayCapacity(mSharePrefs.getCapacityInfo());
            }
        });
    }

    public synchronized void stopThread() {
        if (runner != null) {
            IS_UPLOAD_STOP = true;
            // Interrupting wakes the worker from a sleep or a blocked acquire, and the loop then
            // exits because runner is null.
            runner.interrupt();
            runner = null;
            Log.i(LOG_TAG, "uploadThread stop!");
        }
    }

    public void run() {

        // The loop ends on the stop flag, when this thread is no longer runner, or through a
        // return after doAutoUploadStop.
        while (!IS_UPLOAD_STOP && runner == Thread.currentThread()) {

            //ネットワーク未接続の場合、スレッドをSleep
            if (!CommShowDialog.isNetworkConnected(m_context)) {
                Log.i(LOG_TAG, "圏外状態なので、ファイルアップ待ち…");
                threadSleep();
                continue;
            }

            //アップロードリストを取得
            DataBaseConfig dbConfig = new DataBaseConfig(m_context);
            java.util.List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();
            Integer count_upload = lst_upload.size();

            // An empty queue blocks here until a permit arrives. count_upload stays 0, so the for
            // loop is skipped and the list is re-read.
            if (count_upload == 0) {
                Log.i(LOG_TAG, "No Upload Data, Sleep");
                acquireUploadPermission();

            } else if (!mSharePrefs.signinStatus()) {
                // Sign-in is checked only when rows are waiting. Code 8 is passed to the error
                // toast, and the thread stops without uploading.
                doAutoUploadStop(8);
                return;
            }

            boolean hasFailedFile = false;
            // アップロードリストから１件ずつ処理
            for (int i = 0; i < count_upload && !IS_UPLOAD_STOP && runner == Thread.currentThread(); i++) {

                //アップ中にネットワーク未接続(圏外)。Thread自体をSleepさせる。
                if (!CommShowDialog.isNetworkConnected(m_context)) {
                    threadSleep();
                    break;
                }

                // The list is a snapshot from the start of this pass. Rows added meanwhile are
                // picked up on the next pass.
                DTBean.UploadTb curUploadData = lst_upload.get(i);

                Log.i(LOG_TAG, "Upload File:" + curUploadData.getLocalpath());

                //アップロード　実行
                int result = uploadFile(curUploadData);

                // 0 also comes back when the local file is missing, so such a row is dropped as if
                // it were uploaded.
                if (result == 0) {
                    doAfterSuccessed(curUploadData);

                } else {
                    // Marks the pass as failed, so the worker sleeps 30 seconds before re-reading
                    // the queue.
                    hasFailedFile =true;
                    // アップロードを継続できないエラーの場合は、スレッド停止
                    if (result == 401 | result == 406 | result == 507) {
                        //　スレッド停止と圏外処理
                        doAutoUploadStop(result);
                        return;

                    // それ以外のエラーの場合は、次のファイルへ進む。
                    } else {
                        continue;
                    }
                }
            }

            if(hasFailedFile){
                threadSleep();
            }
        }
    }

    private void threadSleep(){
        try {
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * ファイルアップロード
     * @param currUlData
     * @return
     */
    public int uploadFile(DTBean.UploadTb currUlData) {
        // Returns -1 when there is no SD card or an exception occurs, 0 when the local file no
        // longer exists, and otherwise the last result of mCommand.uploadFile.
        int ret;
        try {
            if (!Utility.hasSDCard()) {
                Log.e(LOG_TAG, "SdCard is not found ");
                ret = -1;

            } else {
                String localpath = currUlData.getLocalpath();
                String cloudpath = currUlData.getCloudpath();

                File file = new File(localpath);

                if (!file.exists()) {
                    Log.e(LOG_TAG, "File not found " + localpath);
                    ret = 0;

                } else {
                    UploadFile uploadfile = new UploadFile(localpath);
                    uploadedPercentage = 0;

                    CommCoreSubUser mCommand = new CommCoreSubUser(m_context);

                    //クラウドパスが「PUT:」で始まる場合は上書き保存
                    //それ以外は新規保存
                    boolean isNewFile = true;
                    // An overwrite entry holds three colon-separated fields. Example:
                    // "PUT:/a/f.txt:/b/f.txt" uploads to "/a/f.txt" as an existing file, and
                    // uploadingName becomes "f.txt".
                    if (cloudpath.startsWith("PUT:")) {
                        String[] cloudInfo= cloudpath.split(":");
                        cloudpath = cloudInfo[1];
                        isNewFile = false;
                        uploadingName = cloudInfo[2].substring(cloudInfo[2].lastIndexOf("/") + 1);
                    } else {
                        // Example: "/docs/report.pdf" gives uploadingName "report.pdf".
                        uploadingName = cloudpath.substring(cloudpath.lastIndexOf("/") + 1);
                    }

                    //アップロードファイル情報表示
                    if (progressHandler != null) {
                        Message message = new Message();
                        message.what = STAUS_UPLOADING;
                        progressHandler.sendMessage(message);
                    }

                    //ファイルアップロード
                    ret = mCommand.uploadFile(cloudpath, currUlData.getUpType(), currUlData.getPermission(), uploadfile, isNewFile);

                    //指定パスが存在しない場合(410)
                    //1、ログインユーザが共有されている場合、対象フォルダが存在しない場合はここに該当する。
                    //2、単一ユーザ場合、アップリストのパスが削除されている場合。
                    if (ret == 410 && !isNewFile) {
                        // When an overwrite gets 410, it is retried once as a new file at the
                        // third field of the stored string, with up type "2".
                        ret = mCommand.uploadFile(currUlData.getCloudpath().split(":")[2], "2", currUlData.getPermission(), uploadfile, true);
                    }
                    // If the result is still 410, a new cloud path is built from the upload-folder
                    // settings, saved to the row, and the file is uploaded again as new.
                    if (ret == 410) {
                        File localFile = new File(currUlData.getLocalpath());
                        if ("slide".equals(currUlData.getApplytype())) {
                            DataBaseConfig dbConfig = new DataBaseConfig(m_context);
                            // Slide files go under the path returned for "/FOLDER/.MySlide.",
                            // joined with the local file name.
                            currUlData.setCloudpath(dbConfig.getUploadPath("/FOLDER/.MySlide.") + localFile.getName());
                            dbConfig.updateUploadData(currUlData);
                        } else {
                            // picture, memo and audio map to up types 0, 1 and 2. The folder is
                            // switched to the today folder, and the specified folder id is cleared
                            // before the path is looked up.
                            DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
                            if ("picture".equals(currUlData.getApplytype())) {
                                upFolder.setUpType(0);
                            } else if ("memo".equals(currUlData.getApplytype())) {
                                upFolder.setUpType(1);
                            } else if ("audio".equals(currUlData.getApplytype())) {
                                upFolder.setUpType(2);
                            }
                            upFolder.setTodayFolder(1);
                            upFolder.setSpecifiedFolderId("");

                            DataBaseConfig dbConfig = new DataBaseConfig(m_context);
                            dbConfig.updateUploadFolder(upFolder);

                            dbConfig =  new DataBaseConfig(m_context);
                            currUlData.setCloudpath(dbConfig.getCloudPath(upFolder.getUpType()) + localFile.getName());
                            dbConfig.updateUploadData(currUlData);
                        }
                        cloudpath = currUlData.getCloudpath();
                        // This final attempt's result is returned as it is, with no further retry.
                        ret = mCommand.uploadFile(cloudpath, currUlData.getUpType(), currUlData.getPermission(), uploadfile, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as an ordinary failure, so the row is kept and retried after
            // the sleep.
            ret = -1;
        }

        return ret;
    }

    /**
     * ALL　成功後処理(DB更新,ファイル削除)
     * @param curUpFile
     */
    private void doAfterSuccessed(DTBean.UploadTb curUpFile) {

        // アップロード済のファイルをDBの中から削除
        DataBaseConfig dbConfig = new DataBaseConfig(m_context);
        // The row is deleted before the local file, and the success message and capacity refresh
        // follow.
        dbConfig.deleteUploadData(curUpFile.getRowid());
        // アップロード済のファイルを端末から削除
        Utility.deleteFile(curUpFile.getLocalpath());

        //アップロードファイル情報表示
        if (progressHandler != null) {
            Message message = new Message();
            message.what = STAUS_UPLOADED;
            progressHandler.sendMessage(message);
        }

        //容量表示更新
        storageHandler.post(new Runnable() {
            @Override
            public void run() {
                TopMain.displayCapacity(mSharePrefs.getCapacityInfo());
            }
        });


        // Takes back the permit that was released for this row, keeping the permit count in line
        // with the remaining rows.
        acquireUploadPermission();
    }

    /**
     * 自動アップロード停止
     */
    private void doAutoUploadStop(final int result) {
        // Called from the worker itself. It sets the stop flag and clears runner, and the caller
        // then returns from run.
        stopThread();
        // 容量表示更新
        storageHandler.post(new Runnable() {
            @Override
            public void run() {
                // The capacity display is refreshed with null, and then the toast for this result
                // code is shown.
                TopMain.displayCapacity(null);

                // トーストからエラー表示
                CommShowDialog dialog = new CommShowDialog(m_context);
                dialog.uploadErrorToast(result);
            }
        });
    }

    /**
     * アップロードができる権限を取得する。
     * 権限が解放されるまで待機する。
     */
    private static void acquireUploadPermission() {
        try {
            // Blocks until a permit is available. On interrupt, only the error is logged and
            // releaseCount is left unchanged.
            uploadSemaphore.acquire();
            synchronized (uploadSemaphore) {
                releaseCount--;
                Log.i(LOG_TAG, "アップロードへ通知権限取得:" + releaseCount);
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "アップロードへ通知権限取得は失敗しました。");
        }
    }

    /**
     * アップロードができる権限を解放する。
     * 権限解放により、アップロードする対象ファイルを通知する。
     */
    public static void releaseUploadPermission() {
        // Can be called from any thread to announce a newly queued row. It wakes the worker if the
        // worker is blocked in acquire.
        uploadSemaphore.release();
        synchronized (uploadSemaphore) {
            releaseCount++;
            Log.i(LOG_TAG, "アップロードへ通知権限解放:" + releaseCount);
        }
    }
}
