/*
 * Talks to the licence (login) server and the content server over HTTPS using commons-httpclient:
 * a heartbeat check, login, information fetch, password change and version check. Each public call
 * builds a fresh HttpClient with httpClientBuilder, attaches the shared headers from addComHeader,
 * executes one request and releases the connection on every path. Non-200 replies have their XML
 * error code read by XmlAndCsvParser and mapped to an app result number by getErrorResult. Login
 * and updatePassword also pass the response headers to getHeaderInfo, which hands them to CommCore
 * and signals feature-disable messages to handlers registered in CommHandler.
 */
package jp.co.ixberix.shareserver;

import android.content.Context;

import asia.proxure.keepdata.AppCommon;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.CommPreferences;
import asia.proxure.keepdata.Log;
import asia.proxure.keepdata.Utility;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.PrivateUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Comm class
 */
public class CommLisence {

	private static final String LOG_TAG = "CommLisence";

	/** Authorization header value */
	private static final String ACCESS_KEY = "PPS YOUR_ACCESS_KEY";

	// Login
	private static final String URL_LISENCE_SERVER_LOGIN = "/Storage9/PALPrivateStorage/account/";
	private static final String URL_LISENCE_SERVER_CHECK = "/Storage9/PALPrivateStorage/heartbeat/index";

	// information
	private static final String DIRECTORY_INFO = "/Storage9/PALPrivateStorage/information/";

	//password
	private static final String DIRECTORY_PASS = "/Storage9/PALPrivateStorage/changepassword/";

	/** connection timeout */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	/** socket timeout */
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * Context used to open the settings database in getInfomation and to build the User-Agent in
	 * addComHeader.
	 */
	private Context mContext;

	public CommLisence(Context context) {
		mContext = context;
	}


	/**
	 * httpclientの作成
	 *
	 * @param settingTb
	 * @param isLicenceServer
	 * @return httpClient
	 */
	private HttpClient httpClientBuilder(DTBean.SettingTb settingTb, boolean isLicenceServer) {
		HttpClient httpclient;
		String host;
		int port;

		// isLicenceServer picks the login server address and port from settingTb; otherwise the
		// content server address and port are used.
		if (isLicenceServer) {
			host = settingTb.getLoginServerIp();
			port = settingTb.getLoginServerPort();
		} else {
			host = settingTb.getServerIp();
			port = settingTb.getServerPort();
		}

	   	// When Utility.isCheckSsl returns false for the host, the https scheme is registered with
	   	// MySSLSocketFactory on the chosen port. Protocol.registerProtocol is static, so this
	   	// registration applies process-wide and not only to this client.
	   	if (!Utility.isCheckSsl(host)) {
			Protocol myhttps = new Protocol("https",
					new MySSLSocketFactory(), port);
			Protocol.registerProtocol("https", myhttps);
		}

		httpclient = new HttpClient();
		// Connect and read each time out after 30 seconds. A dead server therefore makes the
		// caller wait up to that long per phase before the exception paths below return -1 or
		// rethrow.
		httpclient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(CommLisence.CONNECTION_TIMEOUT);
		httpclient.getHttpConnectionManager().getParams()
				.setSoTimeout(CommLisence.SOCKET_TIMEOUT);
		httpclient.getParams().setContentCharset("UTF-8");

		// set proxy
		if (settingTb.isUseProxy()) {
			HostConfiguration conf = httpclient.getHostConfiguration();
			// Setting up the proxy server and the port
			conf.setProxy(settingTb.getProxyServerIp(), settingTb.getProxyServerPort());

            // For Basic authentication
            httpclient.getParams().setAuthenticationPreemptive(true);
            // Preemptive authentication makes the client send the proxy Basic credentials with the
            // first request instead of waiting for a challenge. The credentials are scoped to the
            // proxy host and port only.
            httpclient.getState().setProxyCredentials(new AuthScope(settingTb.getProxyServerIp(), settingTb.getProxyServerPort())
                    ,new UsernamePasswordCredentials(settingTb.getProxyUId(), settingTb.getProxyPsw()));
        }
		return httpclient;
	}


	/**
	 * Heartbeat check: returns 0 for HTTP 200, -1 when the request cannot be executed, and the raw
	 * status for anything else (for example, 503 stays 503). The response body is never read.
	 */
	public int CheckLisenceServer(DTBean.SettingTb settingTb, CommPreferences sharePrefs){
		int ret = 0;

		HttpClient httpclient = httpClientBuilder(settingTb, true);

		StringBuilder loginURL = new StringBuilder();
		loginURL.append(String.format("https://%s:%s", settingTb.getLoginServerIp(),settingTb.getLoginServerPort()));
		loginURL.append(URL_LISENCE_SERVER_CHECK);
		GetMethod httpMethod = new GetMethod(Utility.pathUrlEncode(loginURL.toString()));

		addComHeader(httpMethod, sharePrefs.getDeviceId());

		try {
			httpclient.executeMethod(httpMethod);
		} catch (Exception e) {
			httpMethod.releaseConnection();
			return -1;
		}

		int statusCode = httpMethod.getStatusLine().getStatusCode();
		httpMethod.releaseConnection();
		if (statusCode == 200) {
			ret = 0;
		} else {
			ret = statusCode;
		}

		return ret;
	}


	/**
	 * Login
	 *
	 * @param settingTb
	 * @param sharePrefs
	 * @param autoSensor
	 * @return LisenceInfo
	 */
	public LisenceInfo Login(DTBean.SettingTb settingTb, CommPreferences sharePrefs ,boolean autoSensor) {
		// On failure this object carries only an error code. On a 200 reply it is replaced
		// wholesale by the parsed body.
		LisenceInfo lisenceInfo = new LisenceInfo();

		HttpClient httpclient = httpClientBuilder(settingTb, true);

		StringBuilder loginURL = new StringBuilder();
		loginURL.append("https://").append(settingTb.getLoginServerIp()).append(
				":").append(settingTb.getLoginServerPort()).append(URL_LISENCE_SERVER_LOGIN).append(settingTb.getUserId());
		GetMethod httpMethod = new GetMethod(Utility.pathUrlEncode(loginURL.toString()));
		addComHeader(httpMethod, sharePrefs.getDeviceId());
		httpMethod.addRequestHeader("KigyoCode", settingTb.getCorpId());
		String pass = "";
		// The stored password goes through Utility.decrypt only when it is non-empty. An empty
		// stored password is sent as an empty UserPassWord header.
		if(!settingTb.getPassword().equals("")) {
			pass = Utility.decrypt(settingTb.getPassword());
		}
		httpMethod.addRequestHeader("UserPassWord", pass);

		try {
			Log.i(LOG_TAG, loginURL.toString());
			httpclient.executeMethod(httpMethod);
		} catch (Exception e) {
			lisenceInfo.setErrorCode(-1);
			httpMethod.releaseConnection();
			return lisenceInfo;
		}

		Header[] header = httpMethod.getResponseHeaders();

		// Headers are processed before the status check. Preference updates and feature-disable
		// signals therefore happen even when the login fails.
		getHeaderInfo(header, sharePrefs, autoSensor);

		String result_xml = "";
		try {
			result_xml = httpMethod.getResponseBodyAsString();
		} catch (IOException e) {
			// Processing continues with an empty body after a read failure.
			lisenceInfo.setErrorCode(-1);
		}

		// Finish response code reply.
		int statusCode = httpMethod.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			XmlAndCsvParser parser = new XmlAndCsvParser();
			lisenceInfo = parser.xmlLisenceParse(result_xml);
		} else {
			XmlAndCsvParser parser = new XmlAndCsvParser();
			String code = parser.xmlErrorParser(result_xml, false);

			// A 403 with PE007 still carries licence data, so the body is parsed and returned
			// together with error 4037 from getErrorResult. Other failures return an empty
			// LisenceInfo holding only the mapped code; for example, 401 with PE005 gives 401.
			if (statusCode == HttpStatus.SC_FORBIDDEN && "PE007".equals(code)) {
				parser = new XmlAndCsvParser();
				lisenceInfo = parser.xmlLisenceParse(result_xml);
			}

			int error = getErrorResult(statusCode, code);

			lisenceInfo.setErrorCode(error);
		}

		httpMethod.releaseConnection();

		return lisenceInfo;
	}


	/**
	 * Analyze the response header.
	 *
	 * @param header
	 * @param sharePrefs
	 */
	private static void getHeaderInfo(Header[] header, CommPreferences sharePrefs, boolean autoSensor) {
		// Each flag can only turn true, never back to false, so a single matching header is enough
		// to raise it. The album, memo and record keys all share disableFunction.
		boolean disableFunction = false;
		boolean disableShareFolder = false;
		boolean disableCalendar = false;
		boolean disablePhoneBook = false;

		for (int i = 0; i < header.length; i++) {
			Log.d(LOG_TAG, header[i] + "");
			String value = header[i].getValue();
			String key = header[i].getName();

			// In offline mode, a header that CommCore.getOfflineInfo reports as handled is skipped
			// and never reaches CommCore.getHeaderInfo.
			if (AppCommon.OFFLINE) {
				boolean result = CommCore.getOfflineInfo(value, key);
				if(result){
					continue;
				}
			}

			// The boolean result from CommCore.getHeaderInfo decides whether the disable flag for
			// the matching x-pps-disable key is raised.
			boolean ss = CommCore.getHeaderInfo(sharePrefs, value, key);

			if(ss && "x-pps-disableCalendar".equals(key)){
				//Calendar
				disableCalendar = ss;
			} else if(ss && "x-pps-disablePhoneBookAndGroup".equals(key)){
				//PhoneBook
				disablePhoneBook = ss;
			} else if(ss && ("x-pps-disableAlbum".equals(key)
					|| "x-pps-disableMemo".equals(key)
					|| "x-pps-disableRecord".equals(key))){
				//Other feature
				disableFunction = ss;
			} else if(ss && "x-pps-disableShare".equals(key)){
				//Share folder
				disableShareFolder = ss;
			}
		}

		// Handlers are signalled once, after all headers have been seen, rather than once per
		// header.
		updateViewByHandler(disableFunction, disableShareFolder, disableCalendar, disablePhoneBook);

	}

	/**
	 * Each handler gets an empty message only when its flag is set and a handler is currently
	 * registered in CommHandler. The phone book handler receives what code 2, while the others
	 * receive 0.
	 */
	private static void updateViewByHandler(boolean disableFunction, boolean disableShareFolder, boolean disableCalendar, boolean disablePhoneBook) {
		if(disableShareFolder && CommHandler.getShareFuncHandler() != null){
			CommHandler.getShareFuncHandler().sendEmptyMessage(0);
		}
		if (disableFunction && CommHandler.getFunctionHandler() != null) {
			CommHandler.getFunctionHandler().sendEmptyMessage(0);
		}
		if (disableCalendar && CommHandler.getCalendarFuncHandler() != null) {
			CommHandler.getCalendarFuncHandler().sendEmptyMessage(0);
		}
		if (disablePhoneBook && CommHandler.getPhoneBookHandler() != null) {
			CommHandler.getPhoneBookHandler().sendEmptyMessage(2);
		}
	}

	/**
	 *  Get information.
	 *
	 * @param infoid
	 * @param sharePrefs
	 * @return Information get result
	 * @throws Exception
	 */
	public int getInfomation(String infoid, CommPreferences sharePrefs) throws Exception {
		// Settings are read from the database here instead of being passed in, so this call uses
		// the currently stored server and proxy settings.
		DataBaseConfig dbconfig = new DataBaseConfig(mContext);
		DTBean.SettingTb settingTb = dbconfig.getSettingInfo();
		HttpClient httpclient = httpClientBuilder(settingTb, true);

		StringBuilder infoURL = new StringBuilder();
		infoURL.append("https://").append(settingTb.getLoginServerIp()).append(
				":").append(settingTb.getLoginServerPort()).append(DIRECTORY_INFO).append(infoid);
		GetMethod httpMethod = new GetMethod(Utility.pathUrlEncode(infoURL.toString()));
		addComHeader(httpMethod, sharePrefs.getDeviceId());

		try {
			Log.i(LOG_TAG, infoURL.toString());
			httpclient.executeMethod(httpMethod);
		} catch (Exception e) {
			httpMethod.releaseConnection();
			// Unlike the other calls, a transport failure is rethrown to the caller after the
			// connection is released, rather than turned into -1.
			throw e;
		}

		int statusCode = httpMethod.getStatusLine().getStatusCode();
		Log.i(LOG_TAG, "statusCode = " + statusCode);

		int status = -1;
		// The body is read before either branch calls releaseConnection, which is why both
		// branches release only after this line.
		String result_xml = httpMethod.getResponseBodyAsString();
		if (statusCode == HttpStatus.SC_OK) {
			status = 0;
			httpMethod.releaseConnection();

			XmlAndCsvParser parser = new XmlAndCsvParser();
			LisenceInfo lisenceInfo = parser.xmlLisenceParse(result_xml);

			// A 200 reply is parsed as licence data and saved to preferences, and the method
			// returns 0.
			sharePrefs.saveInfomation(lisenceInfo);
		} else {
			status = statusCode;
			httpMethod.releaseConnection();

			// エラー処理
			XmlAndCsvParser parser = new XmlAndCsvParser();
			String code = parser.xmlErrorParser(result_xml, false);

			int errorCode = getErrorResult(status, code);

			// A 403 from getErrorResult (code PE006) is reported as 401, while 4037 and 4038 pass
			// through. For example, 403 with PE006 gives 401, and 403 with PE008 gives 4038.
			if (errorCode == 403) {
				errorCode = 401;
			}

			status = errorCode;
		}

		return status;
	}



	/**
	 * Update Password
	 *
	 * @param settingTb
	 * @param sharePrefs
	 * @param currentpassword
	 * @param newpassword
	 * @return Result
	 */
	public int updatePassword(DTBean.SettingTb settingTb, String currentpassword, String newpassword, CommPreferences sharePrefs ) {
		int result = 0;

		HttpClient httpclient = httpClientBuilder(settingTb, true);

		// The change-password URL ends with the user key from preferences, not the user id used by
		// Login.
		String userNameURL = String.format("https://%s:%s%s", settingTb
				.getLoginServerIp(), settingTb.getLoginServerPort(), CommLisence.DIRECTORY_PASS + sharePrefs.getUserKey());
		HttpMethod httpMethod = null;

		// With REST API 2.2 the passwords travel encrypted in a PUT body. Otherwise a GET carries
		// them in the x-plc-password and x-plc-newpassword headers.
		if (sharePrefs.checkRestApi2_2()) {
			httpMethod = new PutMethod(Utility.pathUrlEncode(userNameURL));
			addComHeader(httpMethod, sharePrefs.getDeviceId());
			// Created X-PPS-CRID
			String strCrid = UUID.randomUUID().toString();
			// The same random UUID string is sent as x-pps-crid and passed as the key argument to
			// Utility.aesEncrypt. The header and the encrypted body are therefore tied together,
			// and a new value is made on each call.
			httpMethod.addRequestHeader("x-pps-crid", strCrid);
			// Added API		Version
			httpMethod.addRequestHeader("x-pps-api-version", "2.2");

			StringBuilder srcbuf = new StringBuilder();
			// The plain text is the current password, a newline, then the new password, e.g.
			// "old1\nnew2".
			srcbuf.append(currentpassword).append("\n")
					.append(newpassword);
			byte encryptData[] = Utility.aesEncrypt(srcbuf.toString(), strCrid);
			// Set body
			InputStream encryptsoutstream = new ByteArrayInputStream(encryptData);
			((PutMethod) httpMethod).setRequestBody(encryptsoutstream);

		} else {
			httpMethod = new  GetMethod(Utility.pathUrlEncode(userNameURL));
			addComHeader((GetMethod)httpMethod, sharePrefs.getDeviceId());
			// Add Current Password and New Password
			((GetMethod)httpMethod).addRequestHeader("x-plc-newpassword", newpassword);
			((GetMethod)httpMethod).addRequestHeader("x-plc-password", currentpassword);
		}

		int statusCode;
		String result_xml;
		try {
			// Status and body are read inside the try, so a failure in executing, reading the
			// status or reading the body returns -1.
			httpclient.executeMethod(httpMethod);

			statusCode = httpMethod.getStatusLine().getStatusCode();
			result_xml = httpMethod.getResponseBodyAsString();
			Log.i(LOG_TAG, statusCode + ":" + result_xml);
		} catch (Exception e) {
			httpMethod.releaseConnection();
			return -1;
		}

		// Utility.setMyFolderTimeToCurrentTime receives the status of every completed request,
		// whether it succeeded or not.
		Utility.setMyFolderTimeToCurrentTime(statusCode);

		Header[] header = httpMethod.getResponseHeaders();
		getHeaderInfo(header, sharePrefs, false);

		if (statusCode == HttpStatus.SC_OK) {
			// Succeeded in PasswordChange
			result = 0;
			httpMethod.releaseConnection();
		} else {
			// Failed in PasswordChange
			XmlAndCsvParser parser = new XmlAndCsvParser();
			String code = parser.xmlErrorParser(result_xml, false);
			result =  getErrorResult(statusCode, code);
			// A 403 from getErrorResult (PE006) is reported as 401.
			if (result == 403) {
				// Authorization failure
				result = 401;
			}

			// getErrorResult returns 404 unchanged, so this check sees the raw status. A 404 with
			// PE002 becomes 4042, and any other 404 stays 404.
			if (result == HttpStatus.SC_NOT_FOUND && "PE002".equals(code)) {
				// User does not exist
				result = 4042;
				httpMethod.releaseConnection();
			} else {
				httpMethod.releaseConnection();
			}
		}

		return result;
	}

	/**
	 * Get the version
	 *
	 * @param settingTb
	 * @param deviceId
	 * @return result
	 */
	public int GetVersion(DTBean.SettingTb settingTb, String deviceId) {
		// This is the only call aimed at the content server (isLicenceServer false) and its
		// /Version path. It returns 0 for 200, -1 on execution failure, and the raw status
		// otherwise.
		int result = 0;

		HttpClient client = httpClientBuilder(settingTb, false);
		String path = String.format("https://%s:%s", settingTb
				.getServerIp(), settingTb.getServerPort());
		String versionPath = path + "/Version";
		GetMethod get = new GetMethod(Utility.pathUrlEncode(versionPath));
		addComHeader(get, deviceId);

		try {
			Log.i(LOG_TAG, path + "/Version");
			client.executeMethod(get);

		} catch (Exception e) {
			get.releaseConnection();
			return -1;
		}

		int statusCode = get.getStatusLine().getStatusCode();
		Log.i(LOG_TAG, "statusCode = " + statusCode);

		get.releaseConnection();
		result = (statusCode == HttpStatus.SC_OK) ? 0 : statusCode;

		return result;
	}


	/**
	 * Request header information in common
	 * @param request
	 * @param deviceId
	 */
	private void addComHeader(HttpMethod request, String deviceId) {

		// Every request carries a Date header, the fixed Authorization value, the device id, the
		// locale and the User-Agent.
		request.addRequestHeader("Date", Utility.getDateStr("E, dd MMM yyyy HH:mm:ss Z"));

		request.addRequestHeader("Authorization", ACCESS_KEY);

		request.addRequestHeader("X-Device-Id", deviceId);

		// The Java locale string is turned into a hyphenated tag; for example, ja_JP becomes
		// ja-JP.
		request.addRequestHeader("x-locale", Locale.getDefault().toString().replace("_", "-"));

		// A new PrivateUtility is built on each request to produce the User-Agent from mContext.
		request.addRequestHeader("User-Agent", new PrivateUtility(mContext).getUserAgent());
	}

	/**
	 * Maps an HTTP status plus a server error code to an app result. 400/PE001 gives 400;
	 * 401/PE005 gives 401; 403 gives 403, 4037 or 4038 for PE006, PE007 or PE008. Any other code,
	 * including null, under 400, 401 or 403 gives 98. Every other status is returned unchanged,
	 * e.g. 500 stays 500.
	 */
	private int getErrorResult(int statusCode, String code){
		int error = statusCode;
		if (statusCode == HttpStatus.SC_BAD_REQUEST) {
			if ("PE001".equals(code)) {
				error = 400;
			} else {
				error = 98;
			}
		} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			if ("PE005".equals(code)) {
				error = 401;
			} else {
				error = 98;
			}
		} else if (statusCode == HttpStatus.SC_FORBIDDEN) {
			if ("PE006".equals(code)) {
				error = 403;
			} else if ("PE007".equals(code)) {
				error = 4037;
			} else if ("PE008".equals(code)) {
				error = 4038;
			} else {
				error = 98;
			}
		}

		return error;
	}
}
