/*
 * Runs a license sign-in check against the authentication server, either on a background thread
 * started by checkLisence or synchronously through checkProc. checkProc reads the stored settings,
 * validates them, checks the network and logs in. On success it saves account, server, license and
 * IP-PBX data to preferences, fetches the server version and loads offline data. Each exit path of
 * checkProc stores its code in the shared result field. When it runs on the internal thread, it
 * also posts run_procFinished to the UI handler, which closes the progress dialog for activity
 * callers and passes result to the listener registered through setThreadEndListener.
 */
package asia.proxure.keepdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.PrefsFileType;

import java.util.List;

import jp.co.ixberix.shareserver.CommLisence;
import jp.co.ixberix.shareserver.LisenceInfo;

public class LisenceCertification {
	/**
	 * Value for callBy: an activity caller gets a progress dialog while the check runs.
	 */
	public static final int CALL_ACTIVITY = 1;
	
	/**
	 * Value for callBy, and its default: no dialog is shown or dismissed.
	 */
	public static final int CALL_SERVICE = 2;

	// 同期用オブジェクト
	private static Object lock = new Object();
	
	// スレッド終了のコールバック
	private OnThreadEndListener mThreadEndListener = null;
	
	private Context context;
	
	// Activityから  Serviceから
	private int callBy = CALL_SERVICE;
	
	// プログレスダイアログオブジェクト
	private ProgressDialog m_dlgProg = null;
	
	// UIハンドラー
	final Handler m_notify_handler = new Handler();
	
	// 実行結果を有する
	private int result = 0;
	
	private boolean isHandleService = false;
	
	// ログイン実行か?
	private boolean isLoginFlag = false;
	
	// 自動オフラインのFlag
	private boolean isInitAutoOffLine = false;
	
	// 処理終了時:プログレスダイアログをクローズしてコールバックを呼ぶ
	final Runnable run_procFinished = new Runnable() {
		public void run() {
			// m_dlgProg stays null if showProgDialog threw, so the null check keeps dismissal from
			// failing in that case.
			if (callBy == CALL_ACTIVITY && m_dlgProg != null) {
				try {
					m_dlgProg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mThreadEndListener != null) {
				mThreadEndListener.onThreadEndListener(result);
			}
		}
	};
	
	public LisenceCertification(Context _context, int _callBy) {
		context = _context;
		callBy = _callBy;
	}
	
	public static Object getLock() {
		return lock;
	}

	public boolean isInitAutoOffLine() {
		return isInitAutoOffLine;
	}

	public void setInitAutoOffLine(boolean isInitAutoOffLine) {
		this.isInitAutoOffLine = isInitAutoOffLine;
	}

	// ライセンス認証開始
	public void checkLisence(boolean _isHandleService,
			boolean _isLoginFlag,
			boolean _isInitAutoOffLine) {
		// Activityから呼ばれた場合プログレスダイアログを表示
		if (callBy == CALL_ACTIVITY) {
			try {
				m_dlgProg = CommShowDialog.showProgDialog(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Copied into fields before the thread starts because the thread's run reads them from
		// here; checkProc reads isInitAutoOffLine from the field instead of taking it as a
		// parameter.
		isHandleService = _isHandleService;
		isLoginFlag = _isLoginFlag;
		isInitAutoOffLine = _isInitAutoOffLine;
		new LisenceServerReadThread().start();
	}
	
	// スレッド終了のコールバック
	public void setThreadEndListener(OnThreadEndListener _listener) {
		mThreadEndListener = _listener;
	}
	
    //---------------------------------------------------------------------
    //  内部クラス
    //---------------------------------------------------------------------
	// ライセンス認証スレッド
    private class LisenceServerReadThread extends Thread {
		public void run() {
			// Passing true makes checkProc post run_procFinished on every return, so the dialog
			// closes and the listener fires even on failures.
			checkProc(true, isHandleService, isLoginFlag);
		}
    }

	public interface OnThreadEndListener {
		// スレッド終了
		void onThreadEndListener(final int _result);
	}
    
	/**
	 * ライセンス認証処理
	 * @param isInternalThread
	 * @param isHandleService
	 * @param isLoginFlag
	 * @return
	 */
	public int checkProc(boolean isInternalThread, 
			boolean isHandleService,
			boolean isLoginFlag) {
		// Returns 0 on success; 9, 10 or 12 from checkInputInfo; 99 with no network; the login
		// error code; 4037 when the login yields it and this is not a service run; or 12 when the
		// version fetch fails.
		DataBaseConfig dbConfig = new DataBaseConfig(context);
		DTBean.SettingTb settingInfo = dbConfig.getSettingInfo();
		CommPreferences sharePrefs = new CommPreferences(context);
		// The device id is copied from the settings table only when preferences hold an empty one,
		// so an id already stored is kept.
		if ("".equals(sharePrefs.getDeviceId())) {
			sharePrefs.setDeviceId(settingInfo.getDeviceId());
		}
		
	   	// 環境設定で設定されたProvide別処理(スマートナビの場合サーバーとIPを切り替える)
	   	if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.SMART) {
	   		changeServerInfo(sharePrefs);
	   	}
		
		// 環境入力内容チェック
		result = checkInputInfo(settingInfo);
		if (result != 0) {
			// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
			if (isInternalThread) {
				m_notify_handler.post(run_procFinished);
			}
			return result;
		}
		
		// ネットワーク確認
		if (isInitAutoOffLine && AppCommon.OFFLINE || CommShowDialog.isNetworkConnected(context)) {
		} else {
			// ネットワーク未接続
			result = 99;
			// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
			if (isInternalThread) {
				m_notify_handler.post(run_procFinished);
			}
			return result;
		}
		// 認証サーバーへログイン
		CommLisence lisence = new CommLisence(context);
		LisenceInfo resultInfo;
		// A plain check (not a login) always passes true as the third argument, while a login
		// passes the auto-offline flag.
		if (!isLoginFlag) {
			resultInfo = lisence.Login(settingInfo, sharePrefs, true);
		} else {
			resultInfo = lisence.Login(settingInfo, sharePrefs, isInitAutoOffLine);
		}
		result = resultInfo.getErrorCode();
		//　自動オフラインの場合
		boolean isDisableOffline = Utility.getOfflineConfig().isDisableOffline();
		// With auto-offline on, offline not disabled and a login code of -1, the flow goes on. It
		// skips the save block below, since result is neither 0 nor 4037, loads offline data and
		// returns 0.
		if (isInitAutoOffLine && !isDisableOffline && result == -1) {
			result = resultInfo.getErrorCode();
		} else if (result != 0 && result != 4037) {
			// サインイン状態情報保存
			sharePrefs.saveSigninStatus(false);
			
			// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
			if (isInternalThread) {
				m_notify_handler.post(run_procFinished);
			}
			return result;
		}
		// 認証成功時:アカウント・サーバ情報を保存
		if ((result == 0 || result == 4037) && !isHandleService) {

			// サインイン状態情報保存
	   		sharePrefs.saveSigninStatus(true);
			if (!isHandleService) {
		   		
				// 前回とユーザーIDが異なる場合ユーザー設定をすべて消去
				if (sharePrefs.checkUserChanged(settingInfo)) {
					sharePrefs.clearUserSettings();
					
					// 送信フォルダの下のファイルをすべて削除
					DataBaseConfig dbConfig2 = new DataBaseConfig(context);
					dbConfig2.initUploadFolder();
					
					// プリファレンスのファイルをすべて削除
				    new PrefsFileType(context).remove(null);
				}
	    		
		   		// 企業ID,ユーザID,パスワードプリファレンスへ保存
				sharePrefs.saveAccountInfo(settingInfo.getCorpId(),
		    			settingInfo.getUserId(), settingInfo.getPassword());
				// 認証サーバ情報 -> 保存
				sharePrefs.saveServerInfo(settingInfo);
				
				// ライセンス情報保存
				sharePrefs.saveLisenceInfo(resultInfo);
				// 4037 の場合 -> IPPBX情報保存をしないで処理終了
				if (result == 4037) {
					// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
					if (isInternalThread) {
						m_notify_handler.post(run_procFinished);
					}
					return result;
				}

				// IPPBX情報保存
				settingInfo.setIppEnabled(resultInfo.getIppbxEnabled());
				settingInfo.setIppAccount(resultInfo.getIppbxAccount());
				settingInfo.setIppServerWAN(resultInfo.getIppbxServerWAN());
				settingInfo.setIppServerLAN(resultInfo.getIppbxServerLAN());
				settingInfo.setIppUserName(resultInfo.getIppbxUserName());
				settingInfo.setIppPassword(resultInfo.getIppbxPassword());
				settingInfo.setIppTransport(resultInfo.getIppbxTransport());
				settingInfo.setIppAudioCodecsWAN(resultInfo.getIppbxAudioCodecsWAN());
				settingInfo.setIppAudioCodecsLAN(resultInfo.getIppbxAudioCodecsLAN());
				settingInfo.setIppSrtp(resultInfo.getIppbxSrtp());
				settingInfo.setIppRegint(resultInfo.getIppbxRegint());
				settingInfo.setIppNumber(resultInfo.getIppbxNumber());
				settingInfo.setIppVoiceMailNumber(resultInfo.getIppbxVoiceMailNumber());
				settingInfo.setIppKeepalive(resultInfo.getIppbxKeepalive());
				sharePrefs.saveIppServerInfo(settingInfo);

				// サーバーにあるバージョンを取得する
				result = lisence.GetVersion(settingInfo, sharePrefs.getDeviceId());
				if (result != 0) {
					result = 12;
					// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
					if (isInternalThread) {
						m_notify_handler.post(run_procFinished);
					}
					return result;
				}
			}
    		
		}

		// Reached on success, on service runs and on the auto-offline -1 path, so the user id and
		// name are set in every one of these cases.
		AppCommon.setUserId(settingInfo.getUserId());
		AppCommon.setUserName(sharePrefs.getUserName());
		
		// サービスによる実行の場合は処理しない
		if (!isHandleService) {
			// オフラインのデータ抽出
			loadOffLineData();
		}

		// Forced to 0 here, which turns a 4037 from a service run or the auto-offline -1 into
		// success.
		result = 0;
		// （Activityから呼ばれた時のみ）プログレスダイアログをクローズします。
		if (isInternalThread) {
			m_notify_handler.post(run_procFinished);
		}
		return result;
	}
	
	
	/**
	 * オフラインデータの抽出
	 */
	private void loadOffLineData() {

		// logoutFlagをリセット
		OfflineService.setLogout(false);
			
		// オフラインサービスが起動するまで待つ
		if(AppCommon.OFFLINE) {
			// Polls once per second with no timeout until the offline service instance exists,
			// blocking the calling thread; an interrupt is printed and the wait continues.
			while (true) {
				if (OfflineService.offlineService != null) break;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		// Nested inside the OFFLINE block, so the refresh runs only after the wait above and only
		// for a login with offline not disabled.
		if(AppCommon.OFFLINE && isLoginFlag) {
			boolean isDisableOffline = Utility.getOfflineConfig().isDisableOffline();
			if (!isDisableOffline) {
				// 内部サーバID情報の再取得
				if(OfflineService.offlineService != null) {
					OfflineService.offlineService.refreshSeverData();
				}

				OfflineService.refreshOfflineItemList(isInitAutoOffLine);
			}
		}}
	}
	
	/**
	 * Runs only when the stored test flag differs from AppCommon.SMART_TEST. It stores the flag,
	 * writes the test or production login and data server host and ports to the database, then
	 * empties the upload queue.
	 */
	private void changeServerInfo(CommPreferences sharePrefs) {
		
		if (!sharePrefs.containsTestVer()) {
			sharePrefs.saveTestVer();
		}
		
		// A fresh settings object carries only the four server fields passed to updateServer.
		DTBean.SettingTb setting = new DTBean.SettingTb();
		if (sharePrefs.isTestVer() != AppCommon.SMART_TEST) {
			sharePrefs.saveTestVer();
			
           	if (AppCommon.SMART_TEST) {
                // テスト
           		setting.setLoginServerIp("203.0.113.10");
           		setting.setLoginServerPort(55443);
           		setting.setServerIp("203.0.113.10");
           		setting.setServerPort(8443);
           	} else {
                // 本番
           		setting.setLoginServerIp("files.example");
           		setting.setLoginServerPort(443);
           		setting.setServerIp("files.example");
           		setting.setServerPort(8443);
			}
        	DataBaseConfig dbConfig = new DataBaseConfig(context);
        	// 環境のサーバ情報更新
        	dbConfig.updateServer(setting, false);

	    	// 送信データのバイナリファイルをすべて削除
	        dbConfig = new DataBaseConfig(context);
	     	
	        // 送信リストの取得
	    	List<DTBean.UploadTb> lst_upload = dbConfig.getUploadList();
	    	// For each queued upload, its database row is deleted, then its local file, then its
	    	// folders when they are left empty.
	    	for (int cnt = 0; cnt < lst_upload.size(); cnt++) {
	    		// データベースより送信リストのData削除
	    		DataBaseConfig dbConfig2 = new DataBaseConfig(context);
	    		dbConfig2.deleteUploadData(lst_upload.get(cnt).getRowid());
	    		
	    		// ローカルファイルの削除、フォルダに何もファイルが無い場合フォルダの削除
	    		Utility.deleteFile(lst_upload.get(cnt).getLocalpath());
	    		Utility.deleteUpLoadFolders(lst_upload.get(cnt).getLocalpath());
	    	}
		}
	}
	
	// 入力チェック
	private int checkInputInfo(DTBean.SettingTb setting) {
		// Returns the first failure found: 9 for an empty corporate or user id, empty login host
		// or login port 0; 10 for an id with other than half-width characters; 12 for an empty
		// data server host or port 0. For example, a valid corporate id with a full-width user id
		// returns 10.
		int result = 0;
		
		// 企業ID
        if ("".equals(setting.getCorpId())) {
        	result = 9;
        	return result;
        } else if (Utility.isHankakuOnly(setting.getCorpId()) == false) {
        	result = 10;
        	return result;
        }
		// ユーザID
        if ("".equals(setting.getUserId())) {
        	result = 9;
        	return result;
        } else if (Utility.isHankakuOnly(setting.getUserId()) == false) {
        	result = 10;
        	return result;
        }
		// サーバIP
        if ("".equals(setting.getLoginServerIp())) {
        	result = 9;
        } else if (setting.getLoginServerPort() == 0) {
        	result = 9;
        } else if ("".equals(setting.getServerIp())) {
        	result = 12;
        } else if (setting.getServerPort() == 0) {
        	result = 12;
        }
		return result;
	}
}
