/*
 * Base for server communication: it builds the https base URL from stored preferences, adds the
 * common request headers, copies server response headers into preferences and offline settings,
 * and maps "code::reason" error messages to app error codes. The context is static and shared, so
 * the most recently constructed instance's context is the one every instance and the static
 * getHeaderInfo use. getErrorCode records each mapped code in mLastError, which lastError reports
 * afterwards. An MD5 hex helper is also exposed.
 */
package asia.proxure.shareserver;

import android.content.Context;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class CommCore {

	protected static final String LOG_TAG = "CommCoreSubUser.class";

	/**
	 * Overwritten by every constructor call, so all instances share the context of the latest one;
	 * getHeaderInfo's notification branch needs a CommCore to have been built first.
	 */
	protected static Context mContext;

	protected int mLastError;

	protected String baseUrl = "";

	public CommCore(Context context) {
		mContext = context;

		// Builds baseUrl at construction; call refreshSeverData again after the stored server
		// address or port changes, because baseUrl is not updated otherwise.
		refreshSeverData();
	}

	public int lastError() {
		return mLastError;
	}

	public void refreshSeverData() {
		final CommPreferences sharePrefs = new CommPreferences(mContext);
		baseUrl = String.format("https://%s:%s", sharePrefs.getStorageServerIp(), sharePrefs.getStorageServerPort());
	}

	/**
	 * Returns the MD5 of the whole stream as 32 lowercase hex characters, and always closes the
	 * stream, on success or on a read failure.
	 */
	public static String crypt(InputStream in) throws NoSuchAlgorithmException,
			IOException {
		if (in == null)
			throw new IllegalArgumentException(
					"InputStream can't be null or zero length.");
		// Rejects a stream whose available() reports 0, even though more bytes might arrive on a
		// later read.
		if (in.available() == 0) {
			throw new IllegalArgumentException(
					"InputStream can't be null or zero length.");
		}

		MessageDigest digest = MessageDigest.getInstance("MD5");

		try {
			byte[] buff = new byte[4096];
			int len;
			// Reads 4096-byte blocks until read returns -1; a read of 0 bytes just adds nothing to
			// the digest.
			while ((len = in.read(buff, 0, buff.length)) >= 0) {
				digest.update(buff, 0, len);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
				}
			}
		}
		byte[] hash = digest.digest();

		return hashByte2MD5(hash);
	}

	/**
	 * Turns each byte into exactly two hex digits, padding values below 16 with a leading zero:
	 * 0x0A gives "0a" and 0xFF gives "ff", so a 16-byte MD5 gives 32 characters.
	 */
	private static String hashByte2MD5(byte[] hash) {

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			if ((hash[i] & 0xFF) < 16) {
				hexString.append("0" + Integer.toHexString(0xFF & hash[i]));
			} else {
				hexString.append(Integer.toHexString(0xFF & hash[i]));
			}
		}

		return hexString.toString();
	}

	protected void addComHeader(HashMap<String, String> param) {
		// Uses API version "1.0" when the caller gives none.
		addComHeader(param, "1.0");
	}

	protected void addComHeader(HashMap<String, String> param, String restApiVer) {
		CommPreferences sharePrefs = new CommPreferences(mContext);

		param.put("Authorization", sharePrefs.getAuthorization());
		String deviceId = sharePrefs.getDeviceId();

		// A device ID is generated only once, when none is stored and the server has enabled
		// automatic registration; if auto registration is off, the header below carries the stored
		// empty value.
		if ("".equals(deviceId) && sharePrefs.autoDeviceId()) {
			// 保存されたデバイスIDが無い場合で自動登録フラグがONの時
			sharePrefs.setDeviceId(Utility.createUUID("dc01"));
		}
		// Read back from preferences so the newly generated ID, if any, is the one sent.
		param.put("X-Device-Id", sharePrefs.getDeviceId());
		// Converts the Java locale form to a hyphenated tag, for example "ja_JP" becomes "ja-JP".
		param.put("x-locale", Locale.getDefault().toString().replace("_", "-"));
		param.put("User-Agent", new PrivateUtility(mContext).getUserAgent());
		param.put("x-pps-api-version", restApiVer);
	}

	/**
	 * Stores one server response header into preferences, matched by exact, case-sensitive name;
	 * unknown names are ignored. Returns true only when a feature on/off header (calendar, phone
	 * book and group, album, binder, memo, record, share, chat) differs from the stored value, so
	 * callers can tell that the available features changed; every other header is saved
	 * unconditionally and returns false.
	 */
	public static boolean getHeaderInfo(CommPreferences sharePrefs, String headerValue, String headerName) {
		boolean blnChange = false;

		if ("x-pps-usecache".equals(headerName)) { // キャッシュ有無
			// 「x-pps-usecache」
			sharePrefs.saveCache(headerValue);
		} else if ("x-pps-autodevice-regist".equals(headerName)) { // デバイス登録
			sharePrefs.saveAutoDeviceId(headerValue);
		} else if ("x-pps-auto-logout".equals(headerName)) { // タイマーサインアウト設定
			sharePrefs.saveSignout(headerValue);
		} else if ("x-pps-use-session-expiretime".equals(headerName)) {
			// タイマーサインアウト時間設定
			sharePrefs.runSignoutTimer(headerValue);
		} else if ("x-pps-use-save-password".equals(headerName)) {
			// パスワード保存
			sharePrefs.savePassword(headerValue);
		} else if ("x-pps-use-change-password".equals(headerName)) {
			// パスワード変更
			sharePrefs.saveChangePass(headerValue);
		} else if ("x-pps-enable-mail".equals(headerName)) {
			// メール送信
			sharePrefs.saveSendMail(headerValue);
		} else if ("x-pps-file-web-publish-max-file-size".equals(headerName)) {
			// ダウンロードサイズ設定
			sharePrefs.saveWebDlMaxSize(headerValue);
		} else if ("x-pps-file-web-publish-max-day".equals(headerName)) {
			// ダウンロード有効期間 最大設定
			sharePrefs.saveWebDlMaxDay(headerValue);
		} else if ("x-pps-file-web-publish-init-day".equals(headerName)) {
			// ダウンロード初期値 期間設定
			sharePrefs.saveWebDlInitDay(headerValue);
		} else if ("x-pps-file-web-publish-max-count".equals(headerName)) {
			// ダウンロード隔離回数 最大設定
			sharePrefs.saveWebDlMaxCount(headerValue);
		} else if ("x-pps-file-web-publish-init-count".equals(headerName)) {
			// ダウンロード隔離回数 初期値設定
			sharePrefs.saveWebDlInitCount(headerValue);
		} else if ("x-pps-enable-pdf-viewer".equals(headerName)) {
			// pdf
			sharePrefs.savePdfViewer(headerValue);
		} else if ("x-pps-pdf-page-count".equals(headerName)) {
			// pdf toralPage
			sharePrefs.setPdfTotalPage(headerValue);
		} else if ("x-pps-disableOfflineLog".equals(headerName)) {
			// Offlineログ取得
			sharePrefs.saveOfflineLog(headerValue);
		} else if ("x-pps-disableSendFileToOtherApp".equals(headerName)) {
			// 他アプリへリンク
			sharePrefs.saveLinkOtherApp(headerValue);
		} else if ("x-pps-disableKingSoftOfficeSmartBiz".equals(headerName)) {
			// Kingsoft office との連携機能
			sharePrefs.saveLinkKingSoft(headerValue);
		} else if ("x-pps-disableAcceptFileFromOtherApp".equals(headerName)) {
			// 他アプリへの連携機能
			sharePrefs.saveOtherAppLink(headerValue);
		} else if ("x-pps-disableWebDownload".equals(headerName)) {
			// WebDLの有無
			sharePrefs.saveWebDownload(headerValue);
		} else if ("x-pps-disableCalendar".equals(headerName)) {
			// Calendarの有無
			if (!headerValue.equals(sharePrefs.getFuncCalendar())) {
				blnChange = true;
				sharePrefs.setFuncCalendar(headerValue);
			}
		} else if ("x-pps-disablePhoneBookAndGroup".equals(headerName)) {
			// PhoneBook＆グループの有無
			if (!headerValue.equals(sharePrefs.getFuncPBookAndGroup())) {
				blnChange = true;
				sharePrefs.setFuncPBookAndGroup(headerValue);
			}
		} else if ("x-pps-disableAlbum".equals(headerName)) {
			// アルバムの有無
			if (!headerValue.equals(sharePrefs.getFuncAlbum())) {
				blnChange = true;
				sharePrefs.setFuncAlbum(headerValue);
			}
		} else if ("x-pps-disableBinder".equals(headerName)) {
			// バインダの有無
			if (!headerValue.equals(sharePrefs.getFuncBinder())) {
				blnChange = true;
				sharePrefs.setFuncBinder(headerValue);
			}
		} else if ("x-pps-disableMemo".equals(headerName)) {
			// メモの有無
			if (!headerValue.equals(sharePrefs.getFuncMemo())) {
				blnChange = true;
				sharePrefs.setFuncMemo(headerValue);
			}
		} else if ("x-pps-disableRecord".equals(headerName)) {
			// レコードの有無
			if (!headerValue.equals(sharePrefs.getFuncRecord())) {
				blnChange = true;
				sharePrefs.setFuncRecord(headerValue);
			}
		} else if ("x-pps-disableCallLog".equals(headerName)) {
			// 受発信履歴の有無
			sharePrefs.setFuncCallLog(headerValue);
		} else if ("x-pps-trial".equals(headerName)) {
			// 認証時に使用する登録先を判断
			sharePrefs.setFuncTrial(headerValue);
		} else if ("x-pps-notification".equals(headerName)) {
			// 通知の有無
			sharePrefs.doChageNotification(mContext, headerValue);
		} else if ("x-pps-disableShare".equals(headerName)) {
			if (!headerValue.equals(sharePrefs.getFuncShare())) {
				blnChange = true;
				sharePrefs.setFuncShare(headerValue);
			}
		} else if ("x-pps-disableChat".equals(headerName)) {
			if (!headerValue.equals(sharePrefs.getFuncChat())) {
				blnChange = true;
				sharePrefs.setFuncChat(headerValue);
			}
		} else if ("x-pps-accept-api-version".equals(headerName)) {
			// The API version and password policy values are decoded with Utility.decodeAll before
			// storing, unlike the other headers, which are stored as received.
			sharePrefs.setAPIVersion(Utility.decodeAll(headerValue));
		} else if ("x-pps-password-policy".equals(headerName)) {
			// パスワードポリシー
			sharePrefs.setPasswordPolicy(Utility.decodeAll(headerValue));
		} else if ("x-pps-required-call-recording".equals(headerName)){
			//通話録音実施有無
			sharePrefs.saveRequiredCallRecording(headerValue);
		}

		// Stays false when the same toggle value arrives again, so repeated responses do not
		// report a change.
		return blnChange;
	}

	/**
	 * オフライン設定情報を取得し
	 * 
	 * @param headerValue
	 * @param headerName
	 * @return
	 */
	public static boolean getOfflineInfo(String headerValue, String headerName) {
		// Returns true whenever the header is one of the four offline headers, even if its value
		// was empty or unparsable and nothing was applied.
		boolean ret = false;
		if ("x-pps-disableOffline".equals(headerName)) {
			// オフライン機能の有無
			if (headerValue != null && !headerValue.equals("")) {
				// A null or empty value leaves the setting untouched; "1" disables offline use,
				// and any other non-empty text, not just "0", enables it.
				boolean bDisableOffline = false;
				if ("1".equals(headerValue)) {
					bDisableOffline = true;
				}else if("0".equals(headerValue)){
					bDisableOffline = false;
				}
				Utility.getOfflineConfig().setDisableOffline(bDisableOffline);
			}
			ret = true;
		} else if ("x-pps-usecache-expire".equals(headerName)) {
			// オフラインキャッシュ使用期限
			try {
				// A non-numeric expiry such as "abc" is logged and skipped, leaving the previous
				// expiry in place.
				int va = Integer.parseInt(headerValue);
				Utility.getOfflineConfig().setDisableUsecacheExpire(va);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			ret = true;
		} else if ("x-pps-use-offline-myfolder".equals(headerName)) {
			// マイフォルダでのオフライン機能の有無
			if (headerValue != null && !headerValue.equals("")) {
				// Same rule as above: "1" allows offline use in My Folder, any other non-empty
				// value forbids it.
				boolean bOfflineMyFolderAllowed = false;
				if ("1".equals(headerValue)) {
					bOfflineMyFolderAllowed = true;
				}else if("0".equals(headerValue)){
					bOfflineMyFolderAllowed = false;
				}
				Utility.getOfflineConfig().setOfflineMyFolderAllowed(bOfflineMyFolderAllowed);
			}
			ret = true;
		}else if("x-pps-use-offline-sharefolder".equals(headerName)){
			// マイフォルダ以外でのオフライン機能の有無
			if (headerValue != null && !headerValue.equals("")) {
				// Same "1"-means-allowed rule, applied to folders other than My Folder.
				boolean bOfflineShareFolderAllowed = false;
				if ("1".equals(headerValue)) {
					bOfflineShareFolderAllowed = true;
				}else if("0".equals(headerValue)){
					bOfflineShareFolderAllowed = false;
				}
				Utility.getOfflineConfig().setOfflineShareFolderAllowed(bOfflineShareFolderAllowed);
			}
			ret = true;
		}
		return ret;
	}

	protected String getAmPm(String beginHour) {

		// An unparsable or null hour stays 0, so it reports "AM".
		int intHour = 0;
		try {
			intHour = Integer.parseInt(beginHour);
		} catch (Exception e) {
			// Do nothing
		}

		// For example, "9" gives AM and "12" or "23" gives PM; negative hours also give AM.
		if (intHour < 12) {
			return "AM";
		} else {
			return "PM";
		}
	}

	/**
	 * Splits a non-null message of the form "code::reason" and maps it to an app code, storing the
	 * same value in mLastError. For example, "409::FileStatusError_isCopySource" gives 4092, while
	 * a bare "403" gives 401.
	 */
	protected int getErrorCode(String message) {
		String[] result = message.split("::");
		// String.split drops trailing empty strings, so this length-zero case arises only for
		// messages made only of separators, such as "::".
		if (result.length < 1) {
			mLastError = -1;
			return -1;
		}

		// For 400, 401 and 403, a missing reason or the one expected reason keeps the auth-style
		// code (403 becomes 401), and any other reason becomes 98.
		if (equalsErrCode(result[0], 400)) {
			if (result.length < 2) {
				mLastError = 400;
				return 400;
			}
			if ("InvalidArgument".equals(result[1])) {
				mLastError = 400;
				return 400;
			} else {
				mLastError = 98;
				return 98;
			}
		} else if (equalsErrCode(result[0], 401)) {
			if (result.length < 2) {
				mLastError = 401;
				return 401;
			}
			if ("Device not authorized".equals(result[1])) {
				mLastError = 401;
				return 401;
			} else {
				mLastError = 98;
				return 98;
			}
		} else if (equalsErrCode(result[0], 403)) {
			// With no reason, a 403 status is reported as 401, the same as "SuspendAccount".
			if (result.length < 2) {
				mLastError = 401;
				return 401;
			}
			if ("SuspendAccount".equals(result[1])) {
				mLastError = 401;
				return 401;
			} else {
				mLastError = 98;
				return 98;
			}
		} else if (equalsErrCode(result[0], 404)) {
			mLastError = 404;
			return 404;
		} else if (equalsErrCode(result[0], 409)) {
			if (result.length < 2) {
				mLastError = 409;
				return 409;
			}
			if ("AlreadyExists".equals(result[1])) {
				mLastError = 409;
				return 409;
			} else if ("FileStatusError_isCopySource".equals(result[1])) {
				mLastError = 4092;
				return 4092;
			} else if ("FileStatusError_isCopyDest".equals(result[1])) {
				mLastError = 4093;
				return 4093;
			} else {
				mLastError = 409;
				return 409;
			}
		} else if (equalsErrCode(result[0], 410)) {
			mLastError = 410;
			return 410;
		} else if (equalsErrCode(result[0], 413)
				|| equalsErrCode(result[0], 507)) {
			// Both 413 and 507 are reported as 507.
			mLastError = 507;
			return 507;
		} else if (equalsErrCode(result[0], 406)) {
			mLastError = 406;
			return 406;
		} else {
			// Any unrecognised status, including a non-numeric first part, gives -1.
			mLastError = -1;
			return -1;
		}
	}

	/**
	 * Exact text comparison, so " 404" or "0404" does not match 404.
	 */
	private boolean equalsErrCode(String srcCode, int targetCode) {
		return String.valueOf(targetCode).equals(srcCode);

	}
}
