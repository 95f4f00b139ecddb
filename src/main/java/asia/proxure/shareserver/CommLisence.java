/*
 * Talks HTTPS to two servers using Apache Commons HttpClient: the login (license) server for the
 * heartbeat check, account login, password change and information download, and the main server
 * for the version check. Each public call builds a fresh client with httpClientBuilder, adds the
 * shared headers with addComHeader, runs one request, reads the status and releases the
 * connection. For non-200 replies from the login server, the XML error body is parsed to a message
 * code, and getErrorResult turns that code into an app result code. Login and updatePassword also
 * pass every response header to getHeaderInfo, which stores settings through CommCore and wakes
 * registered screen handlers. The only instance state is mContext, used for the User-Agent and for
 * reading stored settings.
 */
package asia.proxure.shareserver;

import android.content.Context;

import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class CommLisence
{

    /** LOG TAG */
    private static final String LOG_TAG                     = "CommLisence";

    private static final String URL_LISENCE_SERVER_CHECK    = "/Storage9/PALPrivateStorage/heartbeat/index";

    /**
     * Account path; Login appends the user id straight after the trailing slash, e.g.
     * ".../account/user01".
     */
    private static final String URL_LISENCE_SERVER_LOGIN    = "/Storage9/PALPrivateStorage/account/";

    /**
     * Information path; getInfomation appends the information id after the trailing slash.
     */
    private static final String DIRECTORY_INFO              = "/Storage9/PALPrivateStorage/information/";

    /** ライセンスサーバ系ディレクトリ情報	*/
    private static final String DIRECTORY_PASS      = "/Storage9/PALPrivateStorage/changepassword/";

    /** Access Key */
    private static final String ACCESS_KEY                  = "PPS YOUR_ACCESS_KEY";

    /**
     * Connect timeout in milliseconds, set on each new client's connection manager.
     */
    private static final int CONNECTION_TIMEOUT             = 30 * 1000;  /* 30 seconds */

    /**
     * Socket read timeout in milliseconds; a longer silence makes executeMethod throw, which
     * callers turn into -1 or rethrow.
     */
    private static final int SOCKET_TIMEOUT                 = 30 * 1000;  /* 30 seconds */

    /**
     * Used by addComHeader to build the User-Agent and by getInfomation to open the settings
     * database.
     */
    private Context mContext = null;

    // コンストラクタ

    /**
     * コンストラクタ
     * @param context
     */
    public CommLisence(Context context)
    {
        mContext = context;
    }

    /**
     * HTTPクライアントを組み立てる
     * @param changeInfo 接続サーバ情報
     * @param isLicenceServer ライセンスサーバ接続時はtrueを渡す
     * @return HTTPクライアント
     */
    private HttpClient httpClientBuilder(DTBean.SettingTb changeInfo, boolean isLicenceServer) {

        // The flag picks the address: the login server's ip and port when true, the main server's
        // otherwise. The ip and port are used here only for the SSL check and the https protocol
        // registration below.
        String ip;
        int port;
        if (isLicenceServer) {
            ip = changeInfo.getLoginServerIp();
            port = changeInfo.getLoginServerPort();
        } else {
            ip = changeInfo.getServerIp();
            port = changeInfo.getServerPort();
        }

        // When Utility.isCheckSsl rejects the ip, the "https" scheme is re-registered with
        // MySSLSocketFactory on this port. Protocol.registerProtocol is static, so this stays in
        // force for later clients in the process that use "https".
        if (!Utility.isCheckSsl(ip)) {
            Protocol.registerProtocol("https", new Protocol("https", new MySSLSocketFactory(), port));
        }

        // A new client per request, so no connection state is shared between calls.
        HttpClient httpclient = new HttpClient();
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
        httpclient.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
        httpclient.getParams().setContentCharset("UTF-8");
        // Proxy settings come from the same SettingTb row. Preemptive authentication sends the
        // proxy credentials with the first request instead of waiting for a 407 challenge.
        if (changeInfo.isUseProxy()) {
            httpclient.getHostConfiguration().setProxy(changeInfo.getProxyServerIp(), changeInfo.getProxyServerPort());
            httpclient.getParams().setAuthenticationPreemptive(true);
            httpclient.getState().setProxyCredentials(
                    new AuthScope(changeInfo.getProxyServerIp(), changeInfo.getProxyServerPort()),
                    new UsernamePasswordCredentials(changeInfo.getProxyUId(), changeInfo.getProxyPsw()));
        }

        return httpclient;
    }

    /**
     * ライセンスサーバ死活監視。
     * @param SharePrefs 共有情報
     * @return 処理結果コード。０はサーバの死活チェック正常確認できるとき、大于0のコードはサーバの死活チェック異常確認できるとき、-１は例外出たときである。
     *
     */

    public int CheckLisenceServer(DTBean.SettingTb Change, CommPreferences SharePrefs)
    {
        HttpClient httpclient = null;
        GetMethod httpget = null;
        int retCode;
        String url;

        // Returns 0 for HTTP 200 and the raw status for any other reply (e.g. 503 comes back as
        // 503). It returns -1 when the request cannot be sent or times out.
        httpclient = httpClientBuilder(Change, true);

        url = String.format("https://%s:%s", Change.getLoginServerIp(),Change.getLoginServerPort()) + URL_LISENCE_SERVER_CHECK;
        httpget = new GetMethod(Utility.pathUrlEncode(url));

        addComHeader(httpget, SharePrefs.getDeviceId());

        try {
            httpclient.executeMethod(httpget);
        } catch (Exception e) {
            // The connection is released on every exit path, here before the early -1 return.
            httpget.releaseConnection();
            return -1;
        }

        // ステータスコード
        int statusCode = httpget.getStatusLine().getStatusCode();

        // Only the status line is needed, so the connection is released before the result is
        // worked out.
        httpget.releaseConnection();

        // ステータスコードで正常に認証が出来たか否か判断
        if (statusCode == HttpStatus.SC_OK) {
            retCode = 0;
        } else {
            retCode = statusCode;
        }


        return retCode;
    }

    /**
     * ライセンスサーバログイン
     * @param Change 接続サーバ情報
     * @param SharePrefs 共有情報
     * @param isAutoLogin 自動ログインか否かのフラグ
     * @return ライセンス情報
     */
    public LisenceInfo Login(DTBean.SettingTb Change, CommPreferences SharePrefs,boolean isAutoLogin)
    {
        // Starts as an empty LisenceInfo so the exception path can return it with error code -1.
        // The XML parse below replaces it on success and in the 403/"PE007" case.
        LisenceInfo resultInfo = new LisenceInfo();

        HttpClient httpclient = null;
        GetMethod httpget = null;

        int statusCode = 0;

        String url;

        httpclient = httpClientBuilder(Change, true);

        // The user id is concatenated raw; Utility.pathUrlEncode encodes the whole URL afterwards.
        url = "https://" + Change.getLoginServerIp() + ":" + Change.getLoginServerPort() + URL_LISENCE_SERVER_LOGIN + Change.getUserId();

        httpget = new GetMethod(Utility.pathUrlEncode(url));

        addComHeader(httpget, SharePrefs.getDeviceId());
        httpget.addRequestHeader("KigyoCode", Change.getCorpId());

        // The stored password is decrypted with the preferences' secret key only when non-empty.
        // An empty stored password is sent as an empty UserPassWord header.
        String psw = "";
        if(!Change.getPassword().equals(""))
        {
            psw = Utility.decrypt(Change.getPassword(), SharePrefs.getSecretKey());
        }
        httpget.addRequestHeader("UserPassWord", psw);

        try {
            Log.i(LOG_TAG, url);
            httpclient.executeMethod(httpget);
        } catch (Exception e) {
            resultInfo.setErrorCode(-1);
            httpget.releaseConnection();
            return resultInfo;
        }

        // Headers are handled before the status check, so settings the server sends are applied
        // even when login fails.
        Header[] headers = httpget.getResponseHeaders();

        // 取出Header中的内容
        getHeaderInfo(headers,SharePrefs,isAutoLogin);

        String resultStr = "";
        // If reading the body fails, resultStr stays "" and the error code is set to -1, but
        // processing continues. The status branch below then sets another error code or replaces
        // resultInfo with the parse of "".
        try {
            resultStr =httpget.getResponseBodyAsString();
        } catch (IOException e) {
            resultInfo.setErrorCode(-1);
        }

        // ステータスコード
        statusCode = httpget.getStatusLine().getStatusCode();

        // ステータスコードで正常に認証が出来たか否か判断
        if (statusCode != HttpStatus.SC_OK) {
            XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
            String msgCode = xmlorCsvParser.xmlErrorParser(resultStr, false);
            // Only a 403 with message code "PE007" also parses the body as license data. The
            // caller then gets those details together with the code getErrorResult gives, 4037.
            if(HttpStatus.SC_FORBIDDEN == statusCode && "PE007".equals(msgCode)){
                XmlAndCsvParser xmlorCsvParserLimit = new XmlAndCsvParser();
                resultInfo = xmlorCsvParserLimit.xmlLisenceParse(resultStr);
            }
            resultInfo.setErrorCode(getErrorResult(statusCode, msgCode));
        } else {
            //XMLパース
            XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
            // On HTTP 200 the body is parsed into a new LisenceInfo; this method sets no error
            // code on it.
            resultInfo = xmlorCsvParser.xmlLisenceParse(resultStr);
        }

        // Released only after both headers and body have been read.
        httpget.releaseConnection();

        return resultInfo;
    }

    /**
     * ヘッダから必要な情報を取得する
     * @param headers ヘッダ
     * @param SharePrefs 共有情報
     * @param isAutoLogin 自動ログインか否かのフラグ
     */
    private static void getHeaderInfo(Header[] headers,CommPreferences SharePrefs,boolean isAutoLogin)
    {
        // // ヘッダーを走査して右往左往する
        boolean bCalenderFlag   = false;
        // Each flag turns true once CommCore accepts a matching disable header. After the loop,
        // the flags decide which handlers updateViewByHandler notifies.
        boolean bShareFunFlag   = false;
        boolean bPhoneBookFlag  = false;
        boolean bFuncFlag       = false;

        boolean result = false;

        for(int j = 0; j < headers.length;j++)
        {
            Log.d(LOG_TAG, "" + headers[j]);

            // // キーとバリューを取得
            String key = headers[j].getValue();
            // As written, key holds the header value and value holds the header name. CommCore
            // receives them in that order, and the comparisons below test value, i.e. the name.
            String value = headers[j].getName();

            // In offline mode, a header that CommCore.getOfflineInfo reports as handled skips the
            // normal processing.
            if (AppCommon.OFFLINE) {
                if (CommCore.getOfflineInfo(key, value)) {
                    continue;
                }
            }

            // A flag is set only when CommCore.getHeaderInfo returns true for that header. The
            // album, memo and record headers all share bFuncFlag.
            result = CommCore.getHeaderInfo(SharePrefs, key, value);
            if(result && "x-pps-disableCalendar".equals(value)){
                bCalenderFlag = result;
            } else if(result && "x-pps-disablePhoneBookAndGroup".equals(value)){
                bPhoneBookFlag = result;
            } else if(result && ("x-pps-disableAlbum".equals(value) || "x-pps-disableMemo".equals(value) || "x-pps-disableRecord".equals(value))){
                bFuncFlag = result;
            } else if(result && "x-pps-disableShare".equals(value)) {
                bShareFunFlag = result;
            }
        }

        // // ハンドラを使用している画面への更新処理
        updateViewByHandler(bFuncFlag, bShareFunFlag, bCalenderFlag, bPhoneBookFlag);
    }

    /**
     * ハンドラを使用している画面への更新処理
     * @param bFuncFlag 機能ヘッダーの有無
     * @param bShareFunFlag 共有機能ヘッダーの有無
     * @param bCalenderFlag カレンダーヘッダーの有無
     * @param bPhoneBookFlag 電話帳グループヘッダーの有無
     */
    private static void updateViewByHandler(boolean bFuncFlag, boolean bShareFunFlag, boolean bCalenderFlag, boolean bPhoneBookFlag)
    {
        // // ハンドラを使用している画面への更新処理
        if(bShareFunFlag && (CommHandler.getShareFuncHandler() != null)){
            // Each handler comes from CommHandler and is null when its screen has not registered
            // one. Flagged handlers get message what 0, except the phone book handler, which gets
            // 2.
            CommHandler.getShareFuncHandler().sendEmptyMessage(0);
        }
        if(bFuncFlag && (CommHandler.getFunctionHandler() != null)){
            CommHandler.getFunctionHandler().sendEmptyMessage(0);
        }
        if(bCalenderFlag && (CommHandler.getCalendarFuncHandler() != null)){
            CommHandler.getCalendarFuncHandler().sendEmptyMessage(0);
        }
        if(bPhoneBookFlag && (CommHandler.getPhoneBookHandler() != null)){
            CommHandler.getPhoneBookHandler().sendEmptyMessage(2);
        }
    }

    /**
     * ⑤ パスワード変更処理があった場合
     * @param Change 接続サーバ情報
     * @param strOldPassword 現在のパスワード
     * @param strNewPassword 設定するパスワード
     * @param SharePrefs 共有情報
     * @return 処理結果コード。０は処理成功のとき、大于0のコードは処理失敗のとき、-１は例外出たときである。
     */

    public int updatePassword(DTBean.SettingTb Change, String strOldPassword, String strNewPassword, CommPreferences SharePrefs)
    {
        int retCode;

        HttpClient httpclient = httpClientBuilder(Change, true);
        HttpMethod httpMethod = null;

        String url = "";
        // API 2.2 servers get a PUT whose body carries both passwords encrypted; other servers get
        // a GET with the passwords in x-plc headers. Both use the same URL built from the user
        // key.
        if (SharePrefs.checkRestApi2_2()) {
            /** [PUT] PUT /Storage9/PALPrivateStorage/changepassword/:myFolderKey HTTP/1.1 */
            url = String.format("https://%s:%s%s", Change.getLoginServerIp(),Change.getLoginServerPort(), DIRECTORY_PASS + SharePrefs.getUserKey());
            PutMethod putMethod = new PutMethod(Utility.pathUrlEncode(url));
            //head
            addComHeader(putMethod, SharePrefs.getDeviceId());
            // A fresh random UUID per request is sent as x-pps-crid and is also the key passed to
            // Utility.aesEncrypt for the body.
            String strCrid = UUID.randomUUID().toString();
            putMethod.addRequestHeader("x-pps-crid", strCrid);
            putMethod.addRequestHeader("x-pps-api-version", "2.2");
            //body
            String srcData = strOldPassword + "\n" + strNewPassword;
            byte[] encryptBody = Utility.aesEncrypt(srcData, strCrid);
            InputStream requestBody = new ByteArrayInputStream(encryptBody);
            putMethod.setRequestBody(requestBody);
            httpMethod = putMethod;
        } else {
            /** [GET] GET /Storage9/PALPrivateStorage/changepassword/:myFolderKey HTTP*/
            url = String.format("https://%s:%s%s", Change.getLoginServerIp(),Change.getLoginServerPort(), DIRECTORY_PASS + SharePrefs.getUserKey());
            GetMethod getMethod = new GetMethod(Utility.pathUrlEncode(url));
            addComHeader(getMethod, SharePrefs.getDeviceId());
            getMethod.addRequestHeader("x-plc-newpassword", strNewPassword);
            getMethod.addRequestHeader("x-plc-password", strOldPassword);
            httpMethod = getMethod;
        }

        String resultStr = null;
        int statusCode;
        try {
            // Status and body are both read inside the try, so a failure in either returns -1
            // after releasing the connection.
            httpclient.executeMethod(httpMethod);
            // // 获取http的状态code
            statusCode = httpMethod.getStatusLine().getStatusCode();
            resultStr = httpMethod.getResponseBodyAsString();
            Log.i(LOG_TAG, statusCode+":"+resultStr);
        } catch (Exception e) {
            httpMethod.releaseConnection();
            return -1;
        }

        // マイフォルダの時刻に現在の時刻セット
        Utility.setMyFolderTimeToCurrentTime(statusCode);

        Header[] headers = httpMethod.getResponseHeaders();

        // 取出Header中的内容
        getHeaderInfo(headers,SharePrefs,false);

        // ステータスコードで正常に認証が出来たか否か判断
        if (statusCode == HttpStatus.SC_OK) {
            retCode = 0;
        } else {
            //XMLパース
            XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
            // Example: 403 with "PE006" maps to 403 and then becomes 401, while 403 with "PE007"
            // maps to 4037 and is kept. A 404 passes getErrorResult unchanged and becomes 4042
            // only with message code "PE002".
            String msgCode = xmlorCsvParser.xmlErrorParser(resultStr, false);
            retCode = getErrorResult(statusCode, msgCode);
            if (retCode == HttpStatus.SC_FORBIDDEN) {
                // アクセス権が無い
                retCode = HttpStatus.SC_UNAUTHORIZED;
            }
            if ((retCode==HttpStatus.SC_NOT_FOUND) && "PE002".equals(msgCode)) {
                retCode = 4042;
            }
        }

        httpMethod.releaseConnection();

        return retCode;
    }

    /**
     * バージョン情報取得処理
     * @param Change 接続サーバ情報
     * @param strDeviceName デバイスID
     * @return 处理结果コード。０は処理成功のとき、-1は例外出たとき、其他はHTTPステータスコードである。
     *
     */
    public int GetVersion(DTBean.SettingTb Change, String strDeviceName)
    {
        HttpClient httpclient;
        GetMethod httpget;
        String url;

        // Uses the main server, not the login server. Returns 0 for 200, the raw status otherwise,
        // and -1 when the request fails.
        httpclient = httpClientBuilder(Change, false);

        url = String.format("https://%s:%s", Change.getServerIp(),Change.getServerPort());
        httpget = new GetMethod(Utility.pathUrlEncode(url + "/Version"));

        //基本ヘッダー追加
        addComHeader(httpget, strDeviceName);

        try {
            Log.i(LOG_TAG, url + "/Version");
            httpclient.executeMethod(httpget);
        } catch (Exception e) {
            httpget.releaseConnection();
            return -1;
        }

        // ステータスコード
        int statusCode = httpget.getStatusLine().getStatusCode();
        Log.i(LOG_TAG, "statusCode = " + statusCode);

        httpget.releaseConnection();

        if (statusCode == HttpStatus.SC_OK){
            statusCode = 0;
        }

        return statusCode;
    }

    /**
     * 現在時刻とキーを共通ヘッダーセット
     * @param targetobj リクエストメソッド
     * @param strDeviceName デバイスID
     */
    private void addComHeader(HttpMethod targetobj, String strDeviceName)
    {
        // Every request carries a Date in pattern "E, dd MMM yyyy HH:mm:ss Z", the constant
        // ACCESS_KEY as Authorization, and the device id.
        targetobj.addRequestHeader("Date", Utility.getDateStr("E, dd MMM yyyy HH:mm:ss Z"));
        targetobj.addRequestHeader("Authorization", ACCESS_KEY);
        targetobj.addRequestHeader("X-Device-Id", strDeviceName);

        // x-locale
        String strLocale = Locale.getDefault().toString();
        // Converts the Java locale form to hyphen form, e.g. "ja_JP" becomes "ja-JP".
        strLocale = strLocale.replace("_", "-");
        targetobj.addRequestHeader("x-locale", strLocale);

        // User-Agent
        PrivateUtility appUtil = new PrivateUtility(mContext);
        // Built through PrivateUtility from mContext, so a new helper is created for each request.
        String userAgent = appUtil.getUserAgent();
        targetobj.addRequestHeader("User-Agent", userAgent);
    }

    /**
     * Only statuses 400, 401 and 403 are remapped by message code. 400 with "PE001" stays 400, and
     * 401 with "PE005" stays 401. 403 with "PE006", "PE007" or "PE008" gives 403, 4037 or 4038.
     * Any other message code under those three statuses gives 98. Every other status, e.g. 404 or
     * 500, is returned unchanged.
     */
    private int getErrorResult(int statuscode, String errcode){
        int returnCode = statuscode;
        if(statuscode == HttpStatus.SC_BAD_REQUEST) {
            if("PE001".equals(errcode)) {
                returnCode = 400;
            } else {
                returnCode = 98;
            }
        } else if(statuscode == HttpStatus.SC_UNAUTHORIZED) {
            if("PE005".equals(errcode)) {
                returnCode = 401;
            } else {
                returnCode = 98;
            }
        } else if(statuscode == HttpStatus.SC_FORBIDDEN) {
            if("PE006".equals(errcode)) {
                returnCode = 403;
            } else if("PE007".equals(errcode)) {
                returnCode = 4037;
            } else if("PE008".equals(errcode)){
                returnCode = 4038;
            } else {
                returnCode = 98;
            }
        }
        return returnCode;
    }

    /**
     * ライセンスサーバログイン時に取得した情報を取得
     * @param infomationId インフォメーションID
     * @param SharePrefs 共有情報
     * @return。０は正常。其他は異常である。
     */
    public int getInfomation(String infomationId, CommPreferences SharePrefs) throws Exception {
    	HttpClient httpclient = null;
        GetMethod httpget = null;
        int retCode;
        String url;

        // Server settings come from the database via mContext rather than from a parameter.
        DataBaseConfig dbConfig = new DataBaseConfig(mContext);
        DTBean.SettingTb setting = dbConfig.getSettingInfo();

        httpclient = httpClientBuilder(setting, true);

        url = "https://" + setting.getLoginServerIp() + ":" + setting.getLoginServerPort() + DIRECTORY_INFO + infomationId;

        httpget = new GetMethod(Utility.pathUrlEncode(url));

        addComHeader(httpget, SharePrefs.getDeviceId());
        try {
            Log.i(LOG_TAG, url);
            httpclient.executeMethod(httpget);
        } catch (Exception e) {
            httpget.releaseConnection();
            // Unlike the other requests here, a send failure is rethrown to the caller after the
            // connection is released.
            throw e;
        }

        int statuscode = httpget.getStatusLine().getStatusCode();
        Log.i(LOG_TAG, "statusCode = " + statuscode);
        String resultStr = httpget.getResponseBodyAsString();

        // // ステータスコードで受信成功か否か判断
        if (statuscode != HttpStatus.SC_OK) {
            // // 連絡サーバ接続でエラー発生時は０以外のコードを返す
            httpget.releaseConnection();
            XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
            String msgCode = xmlorCsvParser.xmlErrorParser(resultStr, false);
            retCode = getErrorResult(statuscode, msgCode);
            // After mapping, a plain 403 ("PE006") is reported as 401, as in updatePassword.
            if (retCode == HttpStatus.SC_FORBIDDEN) {
                // アクセス権が無い
                retCode = HttpStatus.SC_UNAUTHORIZED;
            }
        } else {
            // // 连接サーバ接続正常時はインフォメーション記載ダウンロード処理

            //通信終了
            httpget.releaseConnection();
            XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
            LisenceInfo lisenceInfo = xmlorCsvParser.xmlLisenceParse(resultStr);
            // On 200 the parsed information is stored in preferences and only the code 0 is
            // returned.
            SharePrefs.saveInfomation(lisenceInfo);
            retCode = 0;
        }

        return retCode;
    }

}
