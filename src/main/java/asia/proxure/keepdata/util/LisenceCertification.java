/*
 * Runs the login and license check against the server on a worker thread and reports one result
 * code back on the thread that built the object. checkLisence shows a progress dialog for activity
 * callers, stores the three flags in fields and starts LisenceServerReadThread, whose run calls
 * checkProc. checkProc validates the stored settings, logs in through CommLisence, saves account,
 * server, license and IPPBX data, checks the version and loads offline data, keeping the outcome
 * in the shared result field. Every return in checkProc posts run_procFinished, which dismisses
 * the dialog and hands result to the listener, so setThreadEndListener must be called before
 * checkLisence.
 */
package asia.proxure.keepdata.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.PrefsFileType;
import asia.proxure.shareserver.CommLisence;
import asia.proxure.shareserver.LisenceInfo;

import java.util.List;

/**
 * バックグランドにて認証チェックを行う
 *
 */

public class LisenceCertification {

    /**
     * Passed as callBy; only CALL_ACTIVITY makes checkLisence show a progress dialog and
     * run_procFinished dismiss it.
     */
    public static final int CALL_ACTIVITY = 1;
    public static final int CALL_SERVICE = 2;

    /**
     * Receives checkProc's code: 0 on success, 4037 when login returns it for a non-service
     * caller, 9 to 12 for input or version errors, 99 when no login could be tried, otherwise the
     * login error code itself.
     */
    public interface OnThreadEndListener {
        public void onThreadEndListener(int errCode);
    }

    /**
     * One static monitor shared by all instances, handed out through getLock for callers to
     * synchronize on.
     */
    private static Object lock = new Object();
    public static Object getLock() {
        return lock;
    }

    private OnThreadEndListener mThreadEndListener = null;
    private Context context = null;

    private int callBy = CALL_SERVICE;

    private ProgressDialog m_dlgProg = null;
    /**
     * Created with the object, so it posts to the Looper of the constructing thread; the object
     * must be built on a thread with a Looper, normally the UI thread, for the dialog dismissal
     * and listener call to run there.
     */
    final Handler m_notify_handler = new Handler();
    /**
     * Written by the worker thread in checkProc and read by run_procFinished after the post; this
     * field, not checkProc's return value, is what reaches the listener.
     */
    private int result = 0;
    private boolean isHandleService = false;
    private boolean isLoginFlag = false;
    /**
     * Set by checkLisence and read by checkProc and loadOffLineData; together with
     * AppCommon.OFFLINE it lets the login run without a network connection.
     */
    private boolean isInitAutoOffLine = false;
    public boolean isInitAutoOffLine() {
        return isInitAutoOffLine;
    }
    public void setInitAutoOffLine(boolean isInitAutoOffLine) {
        this.isInitAutoOffLine = isInitAutoOffLine;
    }

    public LisenceCertification(Context context, int callBy){
        this.context = context;
        this.callBy = callBy;
    }

    /**
     * 認証チェック実行
     */
    public void checkLisence(boolean isHandleService, boolean isLoginFlag, boolean isInitAutoOffLine){

        // A dialog failure is only printed; the check still runs, and run_procFinished skips
        // dismissal while m_dlgProg stays null.
        if(callBy == CALL_ACTIVITY){
            try{
                m_dlgProg = CommShowDialog.showProgDialog(context);
            }catch (Exception e){
               e.printStackTrace();
            }
        }

        // Stored in fields before the thread starts because the worker passes these fields, not
        // the parameters, to checkProc.
        this.isHandleService = isHandleService;
        this.isLoginFlag = isLoginFlag;
        this.isInitAutoOffLine = isInitAutoOffLine;

        LisenceServerReadThread hThread = new LisenceServerReadThread(); //通信用スレッド
        hThread.start();
    }

    /**
     * [スレッドエンド]レスポンス後処理リスナー
     *
     * @param listener
     */
    public void setThreadEndListener(OnThreadEndListener listener) {
        mThreadEndListener = listener;
    }

    /**
     * 認証チェック
     *
     * @return 0:ＯＫ、0以外:エラーコード
     */
    private int checkProc(boolean isInternalThread, boolean isHandleService, boolean isLoginFlag) {

        DataBaseConfig dbConfig = new DataBaseConfig(context);
        DTBean.SettingTb settingInfo = dbConfig.getSettingInfo();
        CommPreferences sharePrefs = new CommPreferences(context);
        // When preferences hold no device id yet, the settings-table device id is copied into
        // preferences, where GetVersion later reads it.
        if("".equals(sharePrefs.getDeviceId())) {
            sharePrefs.setDeviceId(settingInfo.getDeviceId());
        }

        // Only the SMART provider build checks whether the test or production server choice
        // changed; see changeServerInfo.
        if(AppCommon.PROVIDE_CODE == AppCommon.PrivideId.SMART) {
            changeServerInfo(sharePrefs);
        }

        /*
         * 1.入力チェック
         */
        result = checkInputInfo(settingInfo);
        if(0 != result){
            //Err
            if(isInternalThread){
                m_notify_handler.post(run_procFinished);
            }
            return result;
        }

        // オートオフライン起動時、またはネットワーク接続ありの場合に認証する
        if((isInitAutoOffLine && AppCommon.OFFLINE) || CommShowDialog.isNetworkConnected(context)) {

            // Login is tried during auto-offline start in offline mode even without a network, or
            // whenever a network is connected; otherwise the method ends with 99.
            CommLisence clsLicense = new CommLisence(context);
            LisenceInfo resultInfo = null;

            /*
             * 2.LOGIN認証
             */

            if(!isLoginFlag) {
                // A plain check (isLoginFlag false) always passes true as Login's third argument;
                // a real login passes isInitAutoOffLine instead.
                resultInfo = clsLicense.Login(settingInfo, sharePrefs, true);
            } else {
                resultInfo = clsLicense.Login(settingInfo, sharePrefs, isInitAutoOffLine);
            }
            result = resultInfo.getErrorCode();
            boolean isDisableOffline = Utility.getOfflineConfig().isDisableOffline();
            // During auto-offline start with offline allowed, a -1 login result is tolerated: the
            // save-and-version block below is skipped because result is neither 0 nor 4037, and
            // normal completion then overwrites result with 0.
            if(isInitAutoOffLine && !isDisableOffline && result == -1) {
                result = resultInfo.getErrorCode();
            } else if(result != 0 && result != 4037){
                //Err
                sharePrefs.saveSigninStatus(false);
                // Any other nonzero code except 4037 marks the user signed out and returns that
                // code unchanged.
                if(isInternalThread){
                    m_notify_handler.post(run_procFinished);
                }
                return result;
            }


            // With isHandleService true nothing is saved and no version check runs, so a 4037
            // login falls through to completion and is reported as 0.
            if((result == 0 || result == 4037) && !isHandleService){

                sharePrefs.saveSigninStatus(true);
                /*
                 * 3.ユーザー変更チェック
                 */
                if(!isHandleService && sharePrefs.checkUserChanged(settingInfo)) {
                    // When checkUserChanged reports a change, user preferences, upload folder
                    // setup and file-type preferences are reset before the new account is saved.
                    sharePrefs.clearUserSettings();
                    DataBaseConfig dbConfig2 = new DataBaseConfig(context);
                    dbConfig2.initUploadFolder();
                    PrefsFileType prefs = new PrefsFileType(context);
                    prefs.remove(null);
                }

                /*
                 * 4.LISENCEサーバ情報保存
                 */
                sharePrefs.saveAccountInfo(settingInfo.getCorpId(), settingInfo.getUserId(), settingInfo.getPassword());
                // Account, server and license data are saved before the 4037 exit, so that code
                // still leaves the user signed in with stored credentials.
                sharePrefs.saveServerInfo(settingInfo);
                sharePrefs.saveLisenceInfo(resultInfo);

                // 4037 stops after saving: IPPBX settings and the version check are skipped and
                // the code goes to the listener.
                if(result == 4037) {
                    if(isInternalThread) {
                        m_notify_handler.post(run_procFinished);
                    }
                    return result;
                }


                /*
                 * 5.IPPBX情報保存
                 */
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
                // The IPPBX fields copied from the login response above are persisted here through
                // preferences.
                sharePrefs.saveIppServerInfo(settingInfo);


                /*
                 * 6.バージョンチェック
                 */
                result = clsLicense.GetVersion(settingInfo, sharePrefs.getDeviceId());
                // Any nonzero version-check result is reported as 12.
                if(result != 0){
                    //Err
                    result = 12;
                    if(isInternalThread){
                        m_notify_handler.post(run_procFinished);
                    }
                    return result;
                }
            }

            /*
             * 7.正常終了
             */

            // AppCommon のstaticに格納する値
            AppCommon.setUserId(settingInfo.getUserId());
            // Reached on success, on a service call and on a tolerated -1 during auto-offline
            // start; user id and name are published in AppCommon statics.
            AppCommon.setUserName(sharePrefs.getUserName());
            // loadOffLineData may block this worker thread waiting for the offline service, and it
            // is skipped for service callers.
            if(!isHandleService){
                // オフライン向け読み込み
                loadOffLineData();
            }

            result = 0;
            if(isInternalThread){
                m_notify_handler.post(run_procFinished);
            }
            return result;
        } else {
            // 99 means neither a network connection nor an auto-offline start allowed a login.
            result = 99;
            if(isInternalThread) {
                m_notify_handler.post(run_procFinished);
            }

            return result;
        }
    }

    /**
     * 後処理用ハンドラ
     */
    final Runnable run_procFinished = new Runnable() {
        // Runs on m_notify_handler's thread after checkProc finishes; a dismiss error is only
        // printed, so the listener is still called.
        public void run() {
            if(callBy == CALL_ACTIVITY) {
                if(m_dlgProg != null){
                    try{
                        m_dlgProg.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // -- スレッドエンド(後処理)
            if (null != mThreadEndListener) {
                mThreadEndListener.onThreadEndListener(result);
            }
        }
    };

    private void loadOffLineData(){

        OfflineService.setLogout(false);
        // Polls once per second with no timeout until OfflineService publishes its instance; this
        // runs on the worker thread, and an interrupt only prints and keeps looping.
        if(AppCommon.OFFLINE){
            // サービス起動を待つ
            while(OfflineService.offlineService == null){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Server refresh and offline item list reload happen only for a real login with offline
        // mode on and not disabled by the offline config.
        if(AppCommon.OFFLINE && isLoginFlag && !Utility.getOfflineConfig().isDisableOffline()) {
            if(OfflineService.offlineService != null){
                OfflineService.offlineService.refreshSeverData();
            }

            OfflineService.refreshOfflineItemList(isInitAutoOffLine);
        }
    }

    /**
     * サーバー情報が変更後初めての起動チェック
     */
    private void changeServerInfo(CommPreferences sharePrefs) {

        // First records the test flag if none is stored; everything below runs only when the
        // stored flag differs from AppCommon.SMART_TEST.
        if(!sharePrefs.containsTestVer()) {
            sharePrefs.saveTestVer();
        }

        DTBean.SettingTb setting = new DTBean.SettingTb();
        // On a switch between test and production, saves the new flag, writes the matching login
        // and file server addresses, then deletes every pending upload row together with its local
        // file and folders.
        if(sharePrefs.isTestVer() != AppCommon.SMART_TEST) {
            sharePrefs.saveTestVer();
            if(AppCommon.SMART_TEST) {
                setting.setLoginServerIp("203.0.113.10");
                setting.setLoginServerPort(55443);
                setting.setServerIp("203.0.113.10");
                setting.setServerPort(8443);
            } else {
                setting.setLoginServerIp("storage.example");
                setting.setLoginServerPort(443);
                setting.setServerIp("storage.example");
                setting.setServerPort(8443); // 本番接続先
            }
            DataBaseConfig dbConfig = new DataBaseConfig(context);
            dbConfig.updateServer(setting, false);

            DataBaseConfig dbConfig2 = new DataBaseConfig(context);
            List<DTBean.UploadTb> lst_upload = dbConfig2.getUploadList();
            // Each row gets its own DataBaseConfig; the row id and local path come from the list
            // read before the loop.
            for(int cnt = 0; cnt < lst_upload.size(); cnt++) {
                // アップロードデータ
                DataBaseConfig dbConfig3 = new DataBaseConfig(context);
                dbConfig3.deleteUploadData(lst_upload.get(cnt).getRowid());

                // ローカルファイル
                Utility.deleteFile(lst_upload.get(cnt).getLocalpath());
                Utility.deleteUpLoadFolders(lst_upload.get(cnt).getLocalpath());
            }
        }
    }

    /**
     * 入力データチェック
     *
     * @param setting
     * @return 0:ＯＫ、0以外:ＮＧ
     */
    private int checkInputInfo(DTBean.SettingTb setting){

        // Checks in a fixed order and returns the first failure: an empty corp or user id gives 9,
        // one failing Utility.isHankakuOnly gives 10, a missing login server address or port gives
        // 11, a missing file server address or port gives 12. Example: an empty user id returns 9
        // even if the login port is also 0.
        int result = 0;

        //企業ID
        String _watchStr = setting.getCorpId();
        if(!"".equals(_watchStr)) {
            //空文字以外
            if(!Utility.isHankakuOnly(_watchStr)) {
                //半角英数文字以外の場合
                result = 10;  //企業ID
                return result;
            }
        } else {
            //企業IDなし
            result = 9;  //企業ID
            return result;
        }

        //ユーザーID
        _watchStr = setting.getUserId();
        if(!"".equals(_watchStr)) {
            //空文字以外
            if(!Utility.isHankakuOnly(_watchStr)) {
                //半角英数文字以外の場合
                result = 10;
                return result;
            }
        } else {
            //ユーザーID入力なし
            result = 9;
            return result;
        }

        if("".equals(setting.getLoginServerIp())) {
            //ログインサーバーIP入力なし
            result = 11;
            return result;
        } else if(setting.getLoginServerPort() == 0) {
            //ログインサーバーポート入力なし
            result = 11;
            return result;
        } else if("".equals(setting.getServerIp())) {
            //サーバーIP
            result = 12;
            return result;
        } else if(setting.getServerPort() == 0) {
            //サーバーポート入力なし
            result = 12;
            return result;
        }

        return result;
    }

    //レスポンス受信用スレッド
    private class LisenceServerReadThread extends Thread {

        /**
         * スレッド実行
         */
        public void run () {

            // isInternalThread is true here, so every return in checkProc posts run_procFinished;
            // the returned code is ignored and reaches the listener through result.
            checkProc(true, isHandleService, isLoginFlag);

        }

    }

}
