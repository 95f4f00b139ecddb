/*
 * Uploads offline log rows from the local database to the server on a low-priority background
 * thread, and deletes each row once the server accepts it. A static fair semaphore holds about one
 * permit per pending row. startThread tops the permits up to the current row count, each deleted
 * row takes one back, and an empty table makes the worker block in acquire until releasePermission
 * is called. releaseCount mirrors permits released minus permits taken, under the class lock.
 * stopThread sets the stop flag and interrupts, and run exits once runner no longer names the
 * running thread.
 */
package asia.proxure.keepdata.db;

import android.content.Context;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.Log;
import asia.proxure.shareserver.CommCoreSubUser;

import java.util.List;
import java.util.concurrent.Semaphore;

public class OfflineLogUploadThread implements Runnable {

    private static final String LOG_TAG = "OfflineLogUploadThread";

    /**
     * The current worker. run keeps looping only while this equals the running thread, so a worker
     * replaced by startThread or cleared by stopThread ends its loop.
     */
    private volatile Thread runner;

    /**
     * Set by stopThread and cleared by startThread. run checks it before each pass and before each
     * row.
     */
    private boolean is_upload_stop = false;

    private Context mContext;

    private static final Semaphore uploadSemaphore = new Semaphore(0, true);

    /**
     * Permits released minus permits acquired. It is read and changed only under the
     * OfflineLogUploadThread class lock, which the static synchronized releasePermission also
     * holds.
     */
    private static int releaseCount = 0;

    public OfflineLogUploadThread(Context context) {
        mContext = context;
    }

    public synchronized void startThread() {
        if(runner != null) {
            stopThread();
        }

        DataBaseConfig dbConfig = new DataBaseConfig(mContext);
        java.util.List<DTBean.OfflineLogTb> logList = dbConfig.getOfflineLogList();

        // 現在の実権解放件数(releaseCount)が、データベースのログ数以下の場合は、
        // データベースのログ数にあわせた権限解放する。
        int toReleaseCount;
        // Example: with 5 rows and releaseCount 3, two permits are released. With releaseCount 5
        // or more, none are released.
        synchronized (OfflineLogUploadThread.class) {
            toReleaseCount = logList.size() - releaseCount;
        }
        if (toReleaseCount > 0) {
            Log.i(LOG_TAG, "オフラインログ権限解放件数:" + toReleaseCount);
            for (int rc = 0; rc < toReleaseCount; rc++) {
                releasePermission();
            }
        }

        is_upload_stop = false;
        // runner is assigned before start, so the identity check in run passes on the new thread's
        // first pass.
        runner = new Thread(this);
        runner.setPriority(Thread.MIN_PRIORITY);
        runner.start();
        Log.i(LOG_TAG, "OfflineLogUploadThread start!");
    }

    public synchronized void stopThread() {
        if (runner != null) {
            is_upload_stop = true;
            // Wakes the worker from a 30-second sleep or a blocked acquire. Both catch the
            // interrupt, and the loop then sees runner changed and returns.
            runner.interrupt();
            runner = null;
            Log.i(LOG_TAG, "OfflineLogUploadThread stop!");
        }
    }

    public void run() {

        while (!is_upload_stop && runner == Thread.currentThread()) {

            if(!CommShowDialog.isNetworkConnected(mContext)){
                Log.i(LOG_TAG, "圏外状態なので、オフラインログアップ待ち…");
                threadSleep();
                continue;
            }

            DataBaseConfig dbConfig = new DataBaseConfig(mContext);
            List<DTBean.OfflineLogTb> logList = dbConfig.getOfflineLogList();
            int logCount = logList.size();

            if(logCount == 0){
                Log.i(LOG_TAG, "No OfflineLog Data, Sleep");
                // Blocks until some caller releases a permit. logCount is still 0, so the for loop
                // is skipped and the next while pass re-reads the table.
                acquirePermission();
            }

            boolean hasFailedData = false;
            for(int i=0;i <logCount;i++){

                if (is_upload_stop || runner != Thread.currentThread()) {
                    break;
                }

                if(!CommShowDialog.isNetworkConnected(mContext)){
                    Log.i(LOG_TAG, "圏外状態なので、オフラインログアップ待ち…");
                    threadSleep();
                    break;
                }

                CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);

                // Each attempt builds a new CommCoreSubUser and sends the row's exported text with
                // the fixed type "OFFLINE_LOG" and 4.
                int result = netSubUser.regHistory(logList.get(i).expOfflineLog(), "OFFLINE_LOG", 4);
                Log.i(LOG_TAG, result + ": " + logList.get(i).expOfflineLog());

                // A result of 0 or 406 removes the row and consumes its permit. Any other result
                // keeps the row, and it is retried after the 30-second sleep below.
                if(result == 0 || result == 406){
                    DataBaseConfig dbConfig1 = new DataBaseConfig(mContext);
                    dbConfig1.delOfflineLog(logList.get(i).getRowid());
                    acquirePermission();

                }else{
                    hasFailedData = true;
                    continue;
                }
            }

            // The pause comes only after a pass with a failure, so a fully successful pass
            // re-reads the table at once.
            if(hasFailedData){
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

    private static void acquirePermission() {
        try {
            uploadSemaphore.acquire();
            synchronized (OfflineLogUploadThread.class) {
                releaseCount--;
                Log.i(LOG_TAG, "オフラインログ 権限取得:" + releaseCount);
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "オフラインログ 権限取得は失敗しました。");
        }
    }

    public static synchronized void releasePermission() {
        uploadSemaphore.release();
        releaseCount++;
        Log.i(LOG_TAG, "オフラインログ 権限解放:" + releaseCount);
    }
}
