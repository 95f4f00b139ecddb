/*
 * Uploads call-log rows stored in the local database to the server, one row at a time, after first
 * looking up each number's contact name. A single worker thread loops over the stored rows. It
 * waits 30 seconds while the device is offline, calls uploadCallLog for each row, and deletes rows
 * whose result is 0 (done) or 8 (abandoned). After any retryable failure it sleeps 30 seconds. A
 * static fair semaphore, shared by every instance, blocks the worker while there is nothing to
 * send. releasePermission adds a permit, and the worker takes one per delivered row or whenever
 * the table is empty.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.phone.PrimusPhoneSdk;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.List;
import java.util.concurrent.Semaphore;

public class CallLogUploadThread implements Runnable {

	private static final String LOG_TAG = "CallLogUploadThread";
	/**
	 * Volatile so the worker thread sees stopThread's write without locking.
	 */
	private volatile boolean is_upload_stop = false;
	private Context m_context;
	/**
	 * Only the thread equal to runner keeps looping, so clearing or replacing this field makes an
	 * older worker leave its loop.
	 */
	private volatile Thread runner;

	/**
	 * Starts with zero permits, so the worker blocks until some caller of releasePermission or
	 * startThread adds one.
	 */
	private static final Semaphore uploadSemaphore = new Semaphore(0, true);
	/**
	 * Net count of permits released minus permits acquired, changed only while holding the
	 * semaphore's monitor.
	 */
	private static volatile int releaseCount = 0;

	public CallLogUploadThread(Context context) {
		m_context = context;
	}

	public synchronized void startThread() {

		// Stops any running worker first so two loops never upload the same rows.
		if (runner != null) {
			stopThread();
		}

		DataBaseConfig dbConfig = new DataBaseConfig(m_context);
		List<DTBean.CallLogTb> lstHistory = dbConfig.getCallLogList();
		// Tops up permits to match the stored rows: with 5 stored rows and releaseCount 2, three
		// permits are released; if releaseCount is 5 or more, none are.
		int toReleaseCount = lstHistory.size() - releaseCount;
		if (toReleaseCount > 0) {
			Log.i(LOG_TAG, "発着信ログ 権限解放件数:" + toReleaseCount);
			for (int rc = 0; rc < toReleaseCount; rc++) {
				releasePermission();
			}

		}

		is_upload_stop = false;
		runner = new Thread(this);

		runner.setPriority(Thread.MIN_PRIORITY);
		runner.start();
		Log.i(LOG_TAG, "CallLogUploadThread start!");
	}

	public synchronized void stopThread() {
		if (runner != null) {
			is_upload_stop = true;
			runner.interrupt();
			runner = null;
			Log.i(LOG_TAG, "CallLogUploadThread stop!");
		}
	}

	public void run() {

		// The second test ends a superseded worker even when is_upload_stop has been reset by a
		// newer start.
		while (!is_upload_stop && runner == Thread.currentThread()) {

			// Each pass starts a fresh log buffer.
			Log.setSbCallLog(new StringBuffer());

			// Wifi,3G外に繋がってない場合待機
			if (!CommShowDialog.isNetworkConnected(m_context)) {
				// ログ出力 ----------- ↓ START
				Log.i(LOG_TAG, "圏外状態なので、発着信ログアップ待ち…");
				Log.addLogValue(Utility.getDateStr("") + "\n" + "圏外状態なので、発着信ログアップ待ち…");
				Log.logToFile();
				// ログ出力 ----------- ↑ END

				threadSleep();
				// Checks the stop conditions and the network again after the sleep.
				continue;
			}

			DataBaseConfig dbConfig = new DataBaseConfig(m_context);

			List<DTBean.CallLogTb> lstHistory = dbConfig.getCallLogList();

			int calllogCount = lstHistory.size();

			// アップロード待ちデータがなければ、権限取得まで待機する
			if (calllogCount == 0) {
				Log.i(LOG_TAG, "No CallLog Data, Sleep");

				// Blocks until a permit is released; the for-loop below then runs zero times and
				// the next pass re-reads the table.
				acquirePermission();

			} else {

				// ログイン状態確認。
				CommPreferences sharePrefs = new CommPreferences(m_context);
				// ログインしていない場合は履歴データもアップロードしない。
				if (sharePrefs.loginMode() != 0) {
					// A non-zero login mode ends the worker; stopThread clears runner, so the
					// thread returns for good.
					stopThread();
					return;
				}

			}

			// データなくなるまで
			boolean hasFailedData = false;

			// Walks a snapshot taken at the start of this pass; rows added later wait for the next
			// pass.
			for (int i = 0; i < calllogCount; i++) {
				if (is_upload_stop || runner != Thread.currentThread()) {
					break;
				}

				// Wifi,3G外に繋がってない場合待機
				if (!CommShowDialog.isNetworkConnected(m_context)) {
					// ログ出力 ----------- ↓ START
					Log.i(LOG_TAG, "圏外状態なので、発着信ログアップ待ち…");
					// ログ出力 ----------- ↑ END
					threadSleep();
					// Leaves the remaining rows for a later pass; hasFailedData stays unchanged,
					// so going offline adds no second sleep.
					break;
				}

				// データ1行分をアップロードする
				int result = uploadCallLog(lstHistory.get(i));

				// 0 means registered and 8 means abandoned, and both delete the row; -1 keeps it
				// for a retry.
				if (result == 0 || result == 8) {
					// 登録成功、もしくは断念時、ローカルから消去して上位に通知
					doAfterSuccessed(lstHistory.get(i), result);
				} else {
					// 回復可能なエラーだった場合は、後で「しばらく」寝る
					hasFailedData = true;
				}
			}

			// エラーの場合は、しばらく寝る
			if (hasFailedData) {
				threadSleep();
			}

		}

	}

	private void threadSleep() {

		try {
			// An interrupt from stopThread cuts the 30-second wait short and is only printed; the
			// loop condition then ends the run.
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes 98, 401, 404, 406 and 500 to 599 give false, so the row is abandoned; for example 503
	 * is abandoned, while 408 gives true and is retried.
	 */
	private boolean isRetry(int errorCode) {
		// リトライ可否判断
		return !((errorCode == 98) || (errorCode == 401) || (errorCode == 404)
				|| (errorCode == 406) || (errorCode >= 500 && errorCode < 600));
	}

	// 1行分の履歴を登録する
	private int uploadCallLog(DTBean.CallLogTb callLogBean) {
		// Stays 0 when the number is empty, so such a row is treated as registered and deleted.
		int ret = 0;

		try {

			// 電話名称
			if (!"".equals(callLogBean.getTelNumber())) {

				// tell_name側に値があれば、そちらを番号として使う
				String telNumber = callLogBean.getTelNumber();
				// A non-empty name field takes the place of the number, and is cleared so that the
				// lookup result fills it later.
				if (!"".equals(callLogBean.getTelName())) {
					telNumber = callLogBean.getTelName();
					callLogBean.setTelName("");
				}

				String phoneType = "phonebook";

				CommCoreSubUser netsubuser = new CommCoreSubUser(m_context);

				PhonebookInfo retPbInfo = null;

				CommPreferences sharePrefs = new CommPreferences(m_context);

				// IP-PBX設定時の特殊処理
				if (AppCommon.dispIpPhone() && sharePrefs.getIppbxEnabled()) {

					PrivateUtility pUtility = new PrivateUtility(m_context);

					// 対象の着信種別の場合は、ipPbxNumberを付加したフォーマットにする>pUtility.getIpPbxNuber
					if (callLogBean.getCallType() == 7
							|| callLogBean.getCallType() == 98) {
						// Call types 7 and 98 get the IP-PBX number format, which is also saved to
						// the row, and are looked up as an extension.
						telNumber = pUtility.getIpPbxNuber(telNumber);
						callLogBean.setTelNumber(telNumber);
						phoneType = "extension";
					}

					// XPPS::電話番号からユーザー情報取得する
					retPbInfo = netsubuser.getNameByTelNumber(telNumber,
							phoneType);

					// 404（電話帳に名前が存在していない）の場合のみ処理
					if (retPbInfo.getErrorCode() == 404) {
						// 上記で検索をかけて名称の取得が失敗した場合に再度別のPhoneTypeで検索しなおす
						// Typeを切替えて確認する。
						if (callLogBean.getCallType() == 7
								|| callLogBean.getCallType() == 98) {
							// After a 404, searches once more with the other phone type.
							phoneType = "phonebook";
						} else {
							phoneType = "extension";
						}
						retPbInfo = netsubuser.getNameByTelNumber(telNumber,
								phoneType);
					}

				} else {
					// XPPS::電話番号からユーザー情報取得する
					retPbInfo = netsubuser.getNameByTelNumber(telNumber,
							phoneType);
				}

				// Uiに通知する
				sendMessageToHandler(telNumber, retPbInfo);

				// On code 0 the full name is stored. On 404, call type 99 is abandoned and other
				// rows still upload with a label. Any other code ends this call without
				// registering.
				if (retPbInfo.getErrorCode() == 0) {
					callLogBean.setTelName(retPbInfo.getFullName());

					// 通知不要なエラー時
				} else if (retPbInfo.getErrorCode() == 404) {

					// 登録できない機能番号
					if (callLogBean.getCallType() == 99) {
						// 戻る
						return 8;
					}

					// ボイスメール番号の場合
					if ((callLogBean.getCallType() == 7
							&& telNumber.equals(sharePrefs
							.getIppbxVoiceMailNumber()))) {
						// A type-7 call from the configured voicemail number gets the voicemail
						// label, and the handlers are told again so they show that label; other
						// 404 numbers get the unknown label.
						callLogBean.setTelName(ResouceValue
								.historyVioceMail(m_context));
						retPbInfo.setNameSei(ResouceValue
								.historyVioceMail(m_context));
						sendMessageToHandler(telNumber, retPbInfo);
					} else {
						callLogBean.setTelName(ResouceValue
								.historyUnknown(m_context));
					}
				} else {
					// 一定のエラー時はリトライ可とする
					if (!isRetry(retPbInfo.getErrorCode())) {
						// A lookup error that cannot be retried abandons the row; any other error
						// returns -1 so the row is kept.
						return 8;
					} else {
						return -1;
					}
				}

				// XPPS::電話番号から通話履歴登録する
				String type = "";
				// Call types 0 to 8 are sent as outgoing, all others as incoming.
				if (callLogBean.getCallType() >= 0
						&& callLogBean.getCallType() <= 8) {
					type = "CALLOUT";
				} else {
					type = "CALLIN";
				}

				// 新コールログ履歴登録処理
				ret = netsubuser.regHistory(callLogBean.expCallLog(), type, 4);

				if (ret == 0) {
					// 成功時は処理なし
				} else {
					// 一定のエラー時はリトライ可とする
					if (!isRetry(ret)) {
						// A registration error that cannot be retried becomes 8, so the row is
						// deleted.
						ret = 8;
					} else {
						Log.i(LOG_TAG,
								(callLogBean.getTelNumber() + " History Reg Error"));
						return -1;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception keeps the row for a retry.
			ret = -1;
		}
		return ret;
	}

	// 画面通知ハンドラ
	private void sendMessageToHandler(String telNumber, PhonebookInfo retPbInfo) {

		// UI通知
		if (AppCommon.dispIpPhone()
				&& PrimusPhoneSdk.getUiCbHandler() != null
				&& !"".equals(retPbInfo.getFullName())) {
			// The UI handler is told only in IP-phone mode and only when a non-empty name was
			// found.
			Message msg = new Message();
			msg.what = 99;

			// ユーザー情報を表示用にbundle詰替えする
			Bundle data = new Bundle();
			data.putString("TEL_NUMBER", telNumber);
			data.putString("TEL_NAME", retPbInfo.getFullName()); // 表示用は完全名
			msg.setData(data);
			PrimusPhoneSdk.getUiCbHandler().sendMessage(msg);
		}

		// 発着信履歴の通知
		if (CommHandler.getSeviceHandler() != null) {
			// The service handler is told whenever it is registered, including the lookup error
			// code.
			Message msg = new Message();
			msg.what = 99;

			// ユーザー情報を表示用にbundle詰替えする
			Bundle data = new Bundle();
			data.putString("TEL_NUMBER", telNumber);
			data.putString("TEL_NAME", retPbInfo.getFullName()); // 表示用は完全名
			data.putInt("ERR_CODE", retPbInfo.getErrorCode());
			msg.setData(data);
			CommHandler.getSeviceHandler().sendMessage(msg);
		}

	}

	/**
	 * Deletes the row, and for result 0 also notifies the phone-book handler and takes one permit.
	 */
	private void doAfterSuccessed(DTBean.CallLogTb curUpBean, int result) {
		DataBaseConfig dbConfig = new DataBaseConfig(m_context);

		// アップロード処理済なのでローカルから消す
		dbConfig.delCallLog(curUpBean.getRowid());

		// エラーでなければ、上位に「発着信履歴更新」ハンドラを発行する
		if (result != 8) {
			// Handlerが登録されていないときは通知しない
			if (CommHandler.getPhoneBookHandler() != null) {
				Message message = new Message();
				// Call types 99 and 98 give 0 and all others give 1.
				message.what = curUpBean.getCallType() == 99 || curUpBean.getCallType() == 98 ? 0 : 1;	// 1:発信 0:着信
				Bundle hisData = new Bundle();
				hisData.putString("DATE", curUpBean.getTelDate());
				hisData.putString("NUMBER", curUpBean.getTelNumber());
				hisData.putString("NAME", curUpBean.getTelName());
				message.setData(hisData);
				CommHandler.getPhoneBookHandler().sendMessage(message);
			}

			// Takes one permit per delivered row; abandoned rows (result 8) take none.
			acquirePermission();
		}
	}

	/**
	 * If interrupted while waiting, only logs, without changing releaseCount.
	 */
	private static void acquirePermission() {
		try {
			uploadSemaphore.acquire();
			synchronized (uploadSemaphore) {
				releaseCount--;
			}
			Log.i(LOG_TAG, "発着信ログ 権限取得:" + releaseCount);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "発着信ログ 権限取得は失敗しました。");
		}
	}

	/**
	 * Static and public, so any thread can add a permit to wake the worker.
	 */
	public static void releasePermission() {
		uploadSemaphore.release();
		synchronized (uploadSemaphore) {
			releaseCount++;
		}
		Log.i(LOG_TAG, "発着信ログ 権限解放:" + releaseCount);
	}

}
