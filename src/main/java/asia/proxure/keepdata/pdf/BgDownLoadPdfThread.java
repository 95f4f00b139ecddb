/*
 * Prefetches page images of a DownLoadQueue on a low-priority background thread, working outward
 * from the page being viewed. startThread records the current index and launches run, which
 * alternates between the next and the previous entries and calls bgDownload for each. bgDownload
 * skips entries whose result code is already set, downloads the rest through CommCoreSubUser, and
 * records each outcome with setDownloaded so thumbnails refresh. stopThread clears runner and
 * raises the stop flag, which run polls on every iteration. reStart is set when a pass ends
 * through a stop, a lost connection or the end of the loop, and canReStart exposes it.
 */
package asia.proxure.keepdata.pdf;

import android.content.Context;
import android.os.Handler;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.LoginView;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;

public class BgDownLoadPdfThread implements Runnable {
	
	/**
	 * RESULT_OK also matches the success code returned by downloadFile, and RESULT_NG matches the
	 * not-yet-downloaded result code kept in DownLoadQueue.
	 */
	private static final int RESULT_NG       = -1;
	private static final int RESULT_OK       =  0;
	private static final int RESULT_ALREADY_OK = 1;
	
	private Context mContext = null;
	private CommCoreSubUser netSubUser = null;
	private DownLoadQueue mDlQueue = null;
	/**
	 * Volatile so the worker sees the null written by stopThread, or a replacement thread
	 * installed by startThread.
	 */
	private volatile Thread runner;
	private final Handler backHandler    = new Handler();
	private boolean isDownloadStop = false;
	private boolean reStart = false;
	private boolean isSlideFile = false;
	private int mCurrDlIndex = 0;
	
	public BgDownLoadPdfThread(Context context, DownLoadQueue dlQueue) {
		mContext   = context;
		mDlQueue   = dlQueue;
		netSubUser = new CommCoreSubUser(context);
	}

	/**
	 * Any running worker is stopped first, so the old thread exits at its next check of runner or
	 * isDownloadStop.
	 */
	public synchronized void startThread(int currDlIndex) {
		
		if(runner != null) {
			stopThread();
		}
		
        runner = new Thread(this);
        runner.setPriority(Thread.MIN_PRIORITY);
        mCurrDlIndex = currDlIndex;
        isDownloadStop = false;
        reStart = false;
        runner.start();
	}

	/**
	 * Only signals the worker: it is interrupted and flagged, and it leaves run when it next
	 * checks isDownloadStop or runner.
	 */
	public synchronized void stopThread(){

		if(runner != null) {
			Thread moribund = runner;
			runner = null;
			isDownloadStop = true;
			moribund.interrupt();
		}
	}

	public boolean isDownloadStop(){
		return isDownloadStop;
	}

	public boolean canReStart(){
		return reStart;
	}

	public void setSlideFile(boolean _isSlideFile){
		isSlideFile = _isSlideFile;
	}
	
	@Override
	public void run() {
		
		try {
			// Example: with mCurrDlIndex 5, even iterations fetch 6, 7, 8 and odd ones fetch 4, 3,
			// 2, so the pages nearest the viewer load first.
			int nextIdx = mCurrDlIndex + 1;
			int prevIdx = mCurrDlIndex - 1;
			// One iteration per queue entry, with one or two bgDownload calls each; out-of-range
			// indexes return RESULT_NG and do nothing.
			for(int i = 0 ; i < mDlQueue.getDlList().size() ; i++) {
				
				if(isDownloadStop) {
					reStart = true;
					return;
				}
				// Exits when startThread has installed a newer worker, so two threads never fetch
				// from the same pass.
				if(runner != null && runner != Thread.currentThread()) {
					return;
				}

				// ネットワークに接続されているかを確認
				if(!CommShowDialog.isNetworkConnected(mContext)) {
					reStart = true;
					stopThread();
				}

				// Alternate between the pages after and before the current one
				if(i % 2 == 0) {
					int ret = bgDownload(nextIdx);
					nextIdx++;
					// If the next page was already present or the forward side ran past the end,
					// the backward side also gets a fetch in this iteration.
					if(ret == RESULT_ALREADY_OK || nextIdx >= mDlQueue.getDlList().size()) {
						bgDownload(prevIdx);
						prevIdx--;
					}
				} else {
					int ret = bgDownload(prevIdx);
					prevIdx--;
					if(ret == RESULT_ALREADY_OK || prevIdx < 0) {
						bgDownload(nextIdx);
						nextIdx++;
					}
				}
			}
			// Synchronized with startThread and stopThread so that a newer worker started in the
			// meantime is not stopped by this one.
			synchronized (this) {
				if(runner == null || runner == Thread.currentThread()) {
					reStart = true;
					stopThread();
				}
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns RESULT_ALREADY_OK when the entry's code is already set, RESULT_OK after a successful
	 * download, and RESULT_NG for everything else, including bad indexes and exceptions.
	 */
	private int bgDownload(int dlIndex){
		
		int ret = RESULT_NG;
		try {
			if(dlIndex >= 0 && dlIndex < mDlQueue.getDlList().size()) {
				DownLoadQueue dlData = mDlQueue.getDlList().get(dlIndex);
				
				// In slide mode, entries that are not pictures are marked with code 7 without any
				// network call, and GalleryAdapter shows them with the page-not-supported icon.
				if(isSlideFile && !FileTypeAnalyzer.isPicture(dlData.getJpgFileName())) {
					dlData.setDownloaded(7, dlData.getJpgLocalPath());
					mDlQueue.getDlList().set(dlIndex, dlData);
					return RESULT_NG;
				}
				
				// Any code other than -1 (0, 7 or 404) counts as done, so failed slide pages are
				// not retried in later passes.
				if(dlData.getResultCode() != RESULT_NG) {
					ret = RESULT_ALREADY_OK;
					return ret;
				}
				
				ret = netSubUser.downloadFile(dlData.getResourceName(),
						dlData.getJpgFileName(), 
						0L, 
						dlData.getTimeStamp(), 
						dlData.getJpgLocalPath(), 
						dlData.getxPpsByKey(), 
						1);
				if (ret == RESULT_OK) {
					// ダウンロード完了
					dlData.setDownloaded(0, dlData.getJpgLocalPath());
					mDlQueue.getDlList().set(dlIndex, dlData);
					
					ret = RESULT_OK;
					
				} else if (ret == 401) {
					// ログアウト処理
					backHandler.post(new Runnable() {
						@Override
						public void run()
						{
							LoginView.doSignOut(mContext, 2);
						}
					});
					return RESULT_NG;
				} else if (ret == 404 
						|| ret == 409
						|| ret == 13
						|| ret == 14) {
					// A slide page is marked 404 and the pass continues; for a PDF the whole pass
					// stops with reStart set, and the partial file is deleted.
					if(isSlideFile) {
						dlData.setDownloaded(404, dlData.getJpgLocalPath());
						mDlQueue.getDlList().set(dlIndex, dlData);
					} else {
						// ダウンロード再開
						reStart = true;
						stopThread();
						
						Utility.deleteFile(dlData.getJpgLocalPath());
					}
					ret = RESULT_NG;
				} else {
					// ダウンロード失敗
					if(isSlideFile) {
						dlData.setDownloaded(404, dlData.getJpgLocalPath());
						mDlQueue.getDlList().set(dlIndex, dlData);
					} else {
						Utility.deleteFile(dlData.getJpgLocalPath());	
					}
					ret = RESULT_NG;
				}
			}
		} catch (Exception exp) {
			ret = RESULT_NG;
		}
		
		return ret;
	}
}
