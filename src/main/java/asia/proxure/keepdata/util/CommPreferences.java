/*
 * Keeps the app's settings in the default SharedPreferences: account and server details, license
 * data, softphone (IP PBX) settings, feature switches, download limits, view choices and an
 * automatic sign-out deadline. Getters return a fixed default while a key is absent, and each
 * setter opens its own editor and commits at once, so every call is a separate synchronous write.
 * Many save methods take a header value string and turn "1" or "0" into a boolean, and several of
 * them invert it. Some setters do more than store a value: changing the cache flag deletes cache
 * files, and setting some feature values to "1" resets upload-folder rows in the database.
 * Sign-out uses one static Timer shared by all instances, which checks the stored deadline every
 * second and calls LoginView.doSignOut once it has passed, unless the instance that started it is
 * marked as in a call.
 */
package asia.proxure.keepdata.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import asia.proxure.keepdata.LoginView;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.push.NotifChangeThread;
import asia.proxure.shareserver.LisenceInfo;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class CommPreferences {

	/**
	 * Static, so there is at most one timer reference for the whole process; cancelSignoutTimer on
	 * any instance stops a timer that a different instance started.
	 */
	private static Timer signouttimer = null;
	/**
	 * Stays null when the constructor gets a null context, and then every method that touches it
	 * throws NullPointerException.
	 */
	private SharedPreferences sharePrefs = null;
	private Context mContext = null;
	/**
	 * Read by the timer task that this instance schedules, so inhibitSignoutTimer suppresses
	 * sign-out only for timers started through the same object.
	 */
	private boolean mIsCalling = false;

	public CommPreferences(Context context) {
		if (context != null) {
			mContext = context;
			sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	/************************************************
	 * 初期化状態処理
	 ************************************************/
	public boolean isInitInstall() {
		// In this class only saveLoginMode writes LOGIN_MODE, and clearResponseInfos does not
		// remove it, so this stays false once a mode has been saved.
		return !sharePrefs.contains("LOGIN_MODE");
	}

	/************************************************
	 * ログインモード処理
	 ************************************************/
	public int loginMode() {
		// The default 4 equals what saveLoginMode stores for any non-zero mode, so a never-saved
		// mode reads the same as a saved non-zero mode.
		return sharePrefs.getInt("LOGIN_MODE", 4);
	}

	public void saveLoginMode(int openMode) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Collapses the input to two values: 0 is stored as 0, and any other value, for example 2
		// or -1, is stored as 4.
		if (openMode != 0)
			prefsEditor.putInt("LOGIN_MODE", 4);
		else
			prefsEditor.putInt("LOGIN_MODE", 0);
		prefsEditor.commit();
	}

	/************************************************
	 * GPS確認メッセージ処理
	 ************************************************/
	public boolean isConfirmGps() {
		// The stored flag, default true, is read only when the build's provider code matches one
		// specific provider id; for every other provider this returns false whatever is stored.
		return AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM ? sharePrefs
				.getBoolean("CONFIRM_GPS", true) : false;
	}

	public void saveConfirmGps(boolean isConfirmGps) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("CONFIRM_GPS", isConfirmGps);
		prefsEditor.commit();
	}

	/************************************************
	 * *Testフラグ
	 ************************************************/
	public boolean isTestVer() {
		return sharePrefs.getBoolean("IS_TEST_VER", false);
	}

	public boolean containsTestVer() {
		return sharePrefs.contains("IS_TEST_VER");
	}

	public void saveTestVer() {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Stores the build constant AppCommon.SMART_TEST rather than a caller value;
		// containsTestVer reports whether this save has ever happened.
		prefsEditor.putBoolean("IS_TEST_VER", AppCommon.SMART_TEST);
		prefsEditor.commit();
	}

	/************************************************
	 * *Terminal Info
	 ************************************************/
	public int getTerminalWidth() {
		// Width and height read 0 until setTerminalInfo has stored them.
		return sharePrefs.getInt("TerminalWidth", 0);
	}

	public int getTerminalHeight() {
		return sharePrefs.getInt("TerminalHeight", 0);
	}

	public float getScaledDensity() {
		// The long literal 1L widens to 1.0f, so an unset density means no scaling.
		return sharePrefs.getFloat("TerminalDensity", 1L);
	}

	public void setTerminalInfo(WindowManager wm) {
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm, which is used only for the scaled density; width and height come
		// straight from the Display.
		d.getMetrics(dm);

		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("TerminalWidth", d.getWidth());
		prefsEditor.putInt("TerminalHeight", d.getHeight());
		prefsEditor.putFloat("TerminalDensity", dm.scaledDensity);
		prefsEditor.commit();

		// Also updates AppCommon so the value held in memory matches the one just committed.
		AppCommon.setScaledDensity(dm.scaledDensity);
	}

	/************************************************
	 * *Device storage key
	 ************************************************/
	public boolean isDeviceStorageLow() {
		return sharePrefs.getBoolean("DEVICE_STORAGE_LOW", false);
	}

	public void setDeviceStorageLow(boolean isStorageLow) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("DEVICE_STORAGE_LOW", isStorageLow);
		prefsEditor.commit();
	}

	/************************************************
	 * ログイン情報処理
	 ************************************************/
	public boolean checkUserChanged(DTBean.SettingTb setting) {
		// True if the corp ID or user ID differs; server addresses and ports count only when
		// AppCommon.dispServerInfo() returns 1. Example: same IDs but a different login port gives
		// false when dispServerInfo is 0 and true when it is 1. The storage entries are compared
		// with setting.getServerIp and getServerPort, the same fields saveServerInfo stores under
		// StorageServer keys.
		return !getCorpId().equals(setting.getCorpId())
				|| !getUserId().equals(setting.getUserId())
				|| (AppCommon.dispServerInfo() == 1 && (!getLoginServerIp()
						.equals(setting.getLoginServerIp())
						|| getLoginServerPort() != setting.getLoginServerPort()
						|| !getStorageServerIp().equals(setting.getServerIp()) || getStorageServerPort() != setting
						.getServerPort()));
	}

	/**
	 * All three values go into one commit, so they are written together.
	 */
	public void saveAccountInfo(String corpId, String userId, String password) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("CorpId", corpId);
		prefsEditor.putString("UserId", userId);
		prefsEditor.putString("Password", password);
		prefsEditor.commit();
	}

	public String getCorpId() {
		// Empty-string defaults mean checkUserChanged can call equals on these results without a
		// null check.
		return sharePrefs.getString("CorpId", "");
	}

	public String getUserId() {
		return sharePrefs.getString("UserId", "");
	}

	public String getPassword() {
		return sharePrefs.getString("Password", "");
	}

	public String getSecretKey() {
		return sharePrefs.getString("ENCRYPT_KEY", "<SECRET_KEY>");
	}

	public void setSecretKey(String secretKey) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("ENCRYPT_KEY", secretKey);
		prefsEditor.commit();
	}
	/************************************************
	 * サーバ情報処理
	 ************************************************/

	public void saveServerInfo(DTBean.SettingTb setting) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// setting.getServerIp and getServerPort are stored under the StorageServer keys that
		// getStorageServerIp and getStorageServerPort read.
		prefsEditor.putString("LoginServerIp", setting.getLoginServerIp());
		prefsEditor.putInt("LoginServerPort", setting.getLoginServerPort());
		prefsEditor.putString("StorageServerIp", setting.getServerIp());
		prefsEditor.putInt("StorageServerPort", setting.getServerPort());
		prefsEditor.putBoolean("UseProxy", setting.isUseProxy());
		prefsEditor.putString("ProxyServerIp", setting.getProxyServerIp());
		prefsEditor.putInt("ProxyServerPort", setting.getProxyServerPort());
		prefsEditor.putString("ProxyServerID", setting.getProxyUId());
		prefsEditor.putString("ProxyServerPass", setting.getProxyPsw());
		prefsEditor.commit();
	}

	/**
	 * Writes the enabled flag, account, transport, codec, SRTP, registration, number, voice-mail
	 * and keep-alive keys that saveLisenceInfo also writes, so for those keys whichever method ran
	 * last decides the value.
	 */
	public void saveIppServerInfo(DTBean.SettingTb setting) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("IppEnabled", setting.getIppEnabled());
		prefsEditor.putString("IppAccount", setting.getIppAccount());
		prefsEditor.putString("IppServerWAN", setting.getIppServerWAN());
		prefsEditor.putString("IppServerLAN", setting.getIppServerLAN());
		prefsEditor.putString("IppUserName", setting.getIppUserName());
		prefsEditor.putString("IppPassword", setting.getIppPassword());
		prefsEditor.putString("IppTransport", setting.getIppTransport());
		prefsEditor.putString("IppAudioCodecsWAN",
				setting.getIppAudioCodecsWAN());
		prefsEditor.putString("IppAudioCodecsLAN",
				setting.getIppAudioCodecsLAN());
		prefsEditor.putString("IppSrtp", setting.getIppSrtp());
		prefsEditor.putString("IppRegint", setting.getIppRegint());
		prefsEditor.putString("IppNumber", setting.getIppNumber());
		prefsEditor.putString("IppVoiceMailNumber",
				setting.getIppVoiceMailNumber());
		prefsEditor.putString("IppKeepalive", setting.getIppKeepalive());
		prefsEditor.commit();
	}

	public String getLoginServerIp() {
		// The fixed host is returned only while no server info has been saved.
		return sharePrefs.getString("LoginServerIp",
				"lic.cloudservice.example");
	}

	public int getLoginServerPort() {
		return sharePrefs.getInt("LoginServerPort",
				443);
	}

	public String getStorageServerIp() {
		return sharePrefs.getString("StorageServerIp",
				"str.cloudservice.example");
	}

	public int getStorageServerPort() {
		return sharePrefs.getInt("StorageServerPort",
				443);
	}

	public boolean useProxy() {
		return sharePrefs.getBoolean("UseProxy", false);
	}

	public String getProxyServerIp() {
		return sharePrefs.getString("ProxyServerIp", "");
	}

	public int getProxyServerPort() {
		return sharePrefs.getInt("ProxyServerPort", 0);
	}

	public String getProxyServerID() {
		return sharePrefs.getString("ProxyServerID", "");
	}

	public String getProxyServerPass() {
		return sharePrefs.getString("ProxyServerPass", "");
	}

	/*************************************************
	 * サーバ認証認証情報
	 *************************************************/
	public void saveLisenceInfo(LisenceInfo lisenceInfo) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("PalID", lisenceInfo.getPalID());
		prefsEditor.putString("VarID", lisenceInfo.getVarID());
		prefsEditor.putString("KigyoID", lisenceInfo.getKigyoID());
		prefsEditor.putString("UserKey", lisenceInfo.getUserKey());
		prefsEditor.putString("UserName", lisenceInfo.getUserName());
		prefsEditor.putString("UsedSpaceSize",
				lisenceInfo.getUsedSpaceSize());
		prefsEditor.putString("SpaceSize", lisenceInfo.getSpaceSize());
		prefsEditor.putString("InformationSeq",
				lisenceInfo.getInformationSeq());
		prefsEditor.putString("InformationDate",
				lisenceInfo.getInformationDate());
		prefsEditor.putString("Information", lisenceInfo.getInformation());
		// A device ID is created only when none is stored and the auto device ID flag is already
		// true, so saveAutoDeviceId must run before this call to have an effect. It is added to
		// the same editor and committed together with the license fields.
		if ("".equals(getDeviceId()) && autoDeviceId())
			prefsEditor.putString("DeviceId",
					Utility.createUUID("dc01"));
		// IPP
		prefsEditor.putBoolean("IppEnabled", lisenceInfo.getIppbxEnabled());
		prefsEditor.putString("IppAccount", lisenceInfo.getIppbxAccount());
		prefsEditor.putString("IppServerIpWAN", lisenceInfo.getIppbxServerWAN());
		prefsEditor.putString("IppServerIpLAN", lisenceInfo.getIppbxServerLAN());
		prefsEditor.putString("IppServerIpNetMask",
				lisenceInfo.getIppbxServerNetMask());
		prefsEditor.putString("IppUserID", lisenceInfo.getIppbxUserName());
		prefsEditor.putString("IppUserPass", lisenceInfo.getIppbxPassword());
		prefsEditor.putString("IppTransport", lisenceInfo.getIppbxTransport());
		prefsEditor.putString("IppAudioCodecsWAN",
				lisenceInfo.getIppbxAudioCodecsWAN());
		prefsEditor.putString("IppAudioCodecsLAN",
				lisenceInfo.getIppbxAudioCodecsLAN());
		prefsEditor.putString("IppSrtp", lisenceInfo.getIppbxSrtp());
		prefsEditor.putString("IppRegint", lisenceInfo.getIppbxRegint());
		prefsEditor.putString("IppNumber", lisenceInfo.getIppbxNumber());
		prefsEditor.putString("IppVoiceMailNumber",
				lisenceInfo.getIppbxVoiceMailNumber());
		prefsEditor.putString("IppKeepalive", lisenceInfo.getIppbxKeepalive());
		prefsEditor.commit();

	}

	public String getAuthorization() {
		// Joins four license fields with colons, and a missing field becomes an empty string; with
		// nothing saved the result is ":::".
		String authorization = String.format("%s:%s:%s:%s", sharePrefs
				.getString("PalID", ""), sharePrefs.getString("VarID", ""),
				sharePrefs.getString("KigyoID", ""), sharePrefs.getString(
						"UserKey", ""));
		return authorization;
	}

	public String getKigyoKey() {
		return sharePrefs.getString("KigyoID", "");
	}

	public String getUserKey() {
		return sharePrefs.getString("UserKey", "");
	}

	public void setDeviceId(String deviceId) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("DeviceId", deviceId);
		prefsEditor.commit();
	}

	public String getDeviceId() {
		return sharePrefs.getString("DeviceId", "");
	}

	public String getUserName() {
		return sharePrefs.getString("UserName", "");
	}

	// 容量情報（使用量/容量）を保存する
	public void saveCapacityInfo(String headerValue) {
		// The header should be "used/total", for example "1048576/5368709120", which splits into
		// two parts; any other number of parts, such as "100" or "1/2/3", leaves both stored sizes
		// unchanged.
		String[] strStor = headerValue.split("/");
		if (strStor.length == 2) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			prefsEditor.putString("UsedSpaceSize", strStor[0]);
			prefsEditor.putString("SpaceSize", strStor[1]);
			prefsEditor.commit();
		}
	}

	public long getUsedSpaceSize() {
		// Long.parseLong throws NumberFormatException when the stored text is not a whole number;
		// getCapacityInfo catches that, direct callers do not.
		return Long.parseLong(sharePrefs.getString("UsedSpaceSize", "0"));
	}

	public long getSpaceSize() {
		return Long.parseLong(sharePrefs.getString("SpaceSize", "0"));
	}

	public String getCapacityInfo() {
		String s = "";
		try {
			// Both sizes are formatted through Utility.sizeString; any exception while parsing or
			// formatting leaves the empty string as the result.
			s = String.format("%s / %s", Utility.sizeString(new BigDecimal(
					getUsedSpaceSize())), Utility.sizeString(new BigDecimal(
					getSpaceSize())));
		} catch (Exception e) {
		}
		return s;
	}

	// IPPBX情報取得
	public boolean getIppbxEnabled() {
		return sharePrefs.getBoolean("IppEnabled", false);
	}

	public String getIppbxAccount() {
		return sharePrefs.getString("IppAccount", "");
	}

	public String getIppbxServerWAN() {
		return sharePrefs.getString("IppServerIpWAN", "");
	}

	public String getIppbxServerLAN() {
		return sharePrefs.getString("IppServerIpLAN", "");
	}

	public String getIppbxServerNetMask() {
		return sharePrefs.getString("IppServerIpNetMask", "");
	}

	public String getIppbxUserName() {
		return sharePrefs.getString("IppUserID", "");
	}

	public String getIppbxPassword() {
		return sharePrefs.getString("IppUserPass", "");
	}

	public String getIppbxTransport() {
		return sharePrefs.getString("IppTransport", "");
	}

	public String getIppbxAudioCodecsWAN() {
		return sharePrefs.getString("IppAudioCodecsWAN", "");
	}

	public String getIppbxAudioCodecsLAN() {
		return sharePrefs.getString("IppAudioCodecsLAN", "");
	}

	public String getIppbxSrtp() {
		return sharePrefs.getString("IppSrtp", "");
	}

	public String getIppbxRegint() {
		return sharePrefs.getString("IppRegint", "");
	}

	public String getIppbxNumber() {
		return sharePrefs.getString("IppNumber", "");
	}

	public String getIppbxVoiceMailNumber() {
		return sharePrefs.getString("IppVoiceMailNumber", "");
	}

	public String getIppbxKeepalive() {
		return sharePrefs.getString("IppKeepalive", "");
	}

	/*************************************************
	 * 重要なお知らせ
	 *************************************************/
	public void saveInfomation(LisenceInfo lisenceInfo) {
		// Saves only when the error code is 0, so a failed response keeps the last stored notice.
		if (lisenceInfo.getErrorCode() == 0) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			prefsEditor.putString("InformationSeq",
					lisenceInfo.getInformationSeq());
			prefsEditor.putString("InformationDate",
					lisenceInfo.getInformationDate());
			prefsEditor.putString("Information", lisenceInfo.getInformation());
			prefsEditor.commit();
		}
	}

	public boolean isChangedInfoSeq(String headerValue) {
		// Values "-1", "0" and "" never count as a change; any other value is compared with the
		// stored sequence, default "0". Example: stored "5" with header "6" gives true, and header
		// "5" gives false. A null header passes the first three tests and then throws
		// NullPointerException at equals.
		return !"-1".equals(headerValue) && !"0".equals(headerValue)
				&& !"".equals(headerValue)
				&& !headerValue.equals(sharePrefs.getString("InformationSeq",
						"0"));
	}

	public String getInformationDate() {
		return sharePrefs.getString("InformationDate", "");
	}

	public String getInformation() {
		return sharePrefs.getString("Information", "");
	}

	/*************************************************
	 * *Save Account info
	 *************************************************/
	public void saveSaveAccount(boolean isSaveAccount) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("SAVE_ACCOUNT", isSaveAccount);
		prefsEditor.commit();
	}

	public boolean isSaveAccount() {
		return sharePrefs.getBoolean("SAVE_ACCOUNT", false);
	}

	/*************************************************
	 * 取込選択の初期場所をDCIM
	 *************************************************/
	public String getLastImportPath() {
		String defaultPath = Utility.getSDCardPath() + "DCIM";
		String retPath = sharePrefs.getString("LastImportPath", defaultPath);

		// Falls back in order: the stored folder if it exists, else the DCIM default if it exists,
		// else the SD card root. Example: if the last folder was deleted and there is no DCIM
		// folder, the SD card path is returned.
		File folder = new File(retPath);
		if (!folder.exists()) {
			File defaultfolder = new File(defaultPath);
			if (!defaultfolder.exists()) {
				retPath = Utility.getSDCardPath();
			} else {
				retPath = defaultPath;
			}
		}

		return retPath;
	}

	public void saveLastImportPath(String strValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("LastImportPath", strValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * 並び替えキー処理
	 *************************************************/
	public int getSortId() {
		// The default matches the value clearUserSettings writes back.
		return sharePrefs.getInt("SortId", 300);
	}

	public void saveSortId(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("SortId", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * 写真画質処理
	 *************************************************/
	public int getImageQuality() {
		// The default matches the value clearUserSettings writes back.
		return sharePrefs.getInt("ImageQuality", 95);
	}

	public void saveImageQuality(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("ImageQuality", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * キューブマーク表示タイミング
	 *************************************************/
	public int getCubeTop() {
		return sharePrefs.getInt("GET_CUBE_TOP", 0);
	}

	public void saveCubeTop(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("GET_CUBE_TOP", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * ログ設定
	 *************************************************/
	public boolean isDownLoadLog() {
		return sharePrefs.getBoolean("GET_DOWNLOAD_LOG", false);
	}

	public void saveDownLoadLog(boolean isGet) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("GET_DOWNLOAD_LOG", isGet);
		prefsEditor.commit();
	}

	/*************************************************
	 * *AutoLock項パスワード要求for All
	 *************************************************/
	public boolean isAutoLock() {
		return sharePrefs.getBoolean("AUTO_LOCK", false);
	}

	public void saveAutoLock(boolean isAutoLock) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("AUTO_LOCK", isAutoLock);
		prefsEditor.commit();
	}

	/*************************************************
	 * カレンダー設定：週始め
	 */
	// 1:日曜 2:月曜
	public int getCalStart() {
		return sharePrefs.getInt("CAL_START", 1);
	}

	public void setCalStart(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("CAL_START", intValue);
		prefsEditor.commit();
	}

	/** トップメニュー種別 */
	public int getTopMenuType() {
		return sharePrefs.getInt("TOP_MENU_TYPE", 1);
	}

	public void setTopMenuType(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("TOP_MENU_TYPE", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * ストレージキャッシュ処理
	 *************************************************/
	public boolean useCache() {
		return sharePrefs.getBoolean("USE_CACHE", false);
	}

	public void saveCache(String headerValue) {
		// Turns the current flag into "0" or "1" so it can be compared with the header text.
		String strIsCache = "0";
		// 変更の場合、データを消えるから注意
		if (useCache())
			strIsCache = "1";

		// Nothing is written or deleted when the header equals the current state. Any header other
		// than "1" stores false, so with the flag already false a header such as "2" still differs
		// from "0" and triggers a deletion even though the flag stays false.
		if (!headerValue.equals(strIsCache)) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			if ("1".equals(headerValue))
				prefsEditor.putBoolean("USE_CACHE", true);
			else
				prefsEditor.putBoolean("USE_CACHE", false);
			prefsEditor.commit();

			// キャッシュファイルを全部消える。
			PrivateUtility pUtility = new PrivateUtility(mContext);
			pUtility.deleteCacheFiles();
		}
	}

	/*************************************************
	 * デバイスID自動設定
	 *************************************************/
	public boolean autoDeviceId() {
		return sharePrefs.getBoolean("AUTO_DEVICE_ID", false);
	}

	public void saveAutoDeviceId(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Only the exact string "1" enables this; null, "" or "true" all store false. The same
		// rule holds in saveSignout, savePassword, saveChangePass, saveSendMail and savePdfViewer.
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("AUTO_DEVICE_ID", true);
		else
			prefsEditor.putBoolean("AUTO_DEVICE_ID", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * 自動ログアウト処理
	 *************************************************/
	public boolean autoSignout() {
		return sharePrefs.getBoolean("AUTO_SIGNOUT", false);
	}

	public void saveSignout(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("AUTO_SIGNOUT", true);
		else
			prefsEditor.putBoolean("AUTO_SIGNOUT", false);
		prefsEditor.commit();
	}

	public long getSignoutTime() {
		// 0 means no deadline; the timer tasks skip sign-out while this reads 0, and
		// clearResponseInfos writes 0.
		return sharePrefs.getLong("AUTO_SIGNOUT_TIME", 0);
	}

	public void saveSignoutTime(long signoutTime) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putLong("AUTO_SIGNOUT_TIME", signoutTime);
		prefsEditor.commit();
	}

	public String getSignoutTimerValue() {
		return sharePrefs.getString("AUTO_SIGNOUT_TIMER_VALUE", "0");
	}

	public void saveSignoutTimerValue(String signoutTimerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("AUTO_SIGNOUT_TIMER_VALUE", signoutTimerValue);
		prefsEditor.commit();
	}

	// expiretimeは秒単位
	public void runSignoutTimer(String expiretime) {
		// The raw value is saved first so restartSignoutTimer can reuse the same duration after a
		// call ends.
		saveSignoutTimerValue(expiretime);
		// Any running timer is cancelled before a new one is created, so repeated calls replace
		// the timer instead of adding another.
		cancelSignoutTimer();
		if (autoSignout()) {
			try {
				// expiretime is in seconds: "1800" gives a deadline of now plus 1,800,000 ms. Text
				// that is not a number throws here and is caught below, so no timer starts, yet
				// the value was saved and the old timer already cancelled.
				long signoutAtTime = System.currentTimeMillis()
						+ (Long.parseLong(expiretime) * 1000);
				saveSignoutTime(signoutAtTime);
				Log.i("signoutAtTime:", String.valueOf(signoutAtTime));
				signouttimer = new Timer();
				// Runs at once and then every 1000 ms, comparing the clock with the stored
				// deadline on every run, so a later change to the stored deadline takes effect on
				// the next run.
				signouttimer.schedule(new TimerTask() {
					@Override
					public void run() {
						long systemMillis = System.currentTimeMillis();
						Log.i("SignoutTimer(Run) signoutAtTime/systemMillis:",
								String.format("%s/%s", getSignoutTime(),
										systemMillis));
						// The deadline is read again each run, so writing 0 through
						// saveSignoutTime stops a pending sign-out even while the timer is still
						// running.
						if (getSignoutTime() != 0
								&& systemMillis >= getSignoutTime()) {
							// ログアウトタイマーをキャンセル
							cancelSignoutTimer();
							// When a call is in progress the timer is still cancelled but no
							// sign-out happens; restartSignoutTimer is needed to set a new
							// deadline.
							if (!mIsCalling)
								// ログアウトにする
								LoginView.doSignOut(mContext, 3);
						}
					}
				}, 0, 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void cancelSignoutTimer() {
		Log.i("SignoutTimer(cancel) signouttimer:",
				String.valueOf(signouttimer));
		// The null check makes repeated calls harmless.
		if (signouttimer != null) {
			// ログアウトタイマーをキャンセル
			signouttimer.cancel();
			// A cancelled java.util.Timer cannot schedule new tasks, so the field is cleared and
			// the next start creates a fresh Timer.
			signouttimer = null;
		}
	}

	// 通話中は自動ログアウトを抑止する
	public void inhibitSignoutTimer() {
		// The flag is set before cancelling, so a run already under way sees the call and skips
		// the sign-out.
		mIsCalling = true;
		cancelSignoutTimer();
	}

	/**
	 * The deadline starts again from now with the full saved duration, not the time that was left;
	 * with a saved value of "600" it becomes now plus 600,000 ms.
	 */
	public void restartSignoutTimer() {
		cancelSignoutTimer();
		mIsCalling = false;
		// When auto sign-out is off, this only clears the call flag and starts no timer.
		if (autoSignout())
			try {
				long signoutAtTime = System.currentTimeMillis()
						+ (Long.parseLong(getSignoutTimerValue()) * 1000);
				saveSignoutTime(signoutAtTime);
				Log.i("signoutAtTime:", String.valueOf(signoutAtTime));
				signouttimer = new Timer();
				signouttimer.schedule(new TimerTask() {
					@Override
					public void run() {
						long systemMillis = System.currentTimeMillis();
						Log.i("SignoutTimer(restart) signoutAtTime/systemMillis:",
								String.format("%s/%s", getSignoutTime(),
										systemMillis));
						if (getSignoutTime() != 0
								&& systemMillis >= getSignoutTime()) {
							// ログアウトタイマーをキャンセル
							cancelSignoutTimer();
							if (!mIsCalling)
								// ログアウトにする
								LoginView.doSignOut(mContext, 3);
						}
					}
				}, 0, 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	/*************************************************
	 * *SignIn Status
	 *************************************************/
	public boolean signinStatus() {
		return sharePrefs.getBoolean("SIGNIN_STATUS", false);
	}

	public void saveSigninStatus(boolean isSignIn) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("SIGNIN_STATUS", isSignIn);
		prefsEditor.commit();
	}

	/*************************************************
	 * パスワード保存設定
	 *************************************************/
	public boolean isSavePass() {
		return sharePrefs.getBoolean("SAVE_PASS", false);
	}

	public void savePassword(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("SAVE_PASS", true);
		else
			prefsEditor.putBoolean("SAVE_PASS", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * 一時ファイルの最大サイズを設定できるようにする
	 *************************************************/
	public long webDlMaxSize() {
		// The default 536870912 bytes is 512 × 1024 × 1024, the same scale saveWebDlMaxSize uses.
		return sharePrefs.getLong("WEB_DOWNLOAD_MAX_SIZE",
				536870912L);
	}

	public void saveWebDlMaxSize(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		long maxSize = 536870912L;
		try {
			// The header is in megabytes: "256" becomes 268,435,456 bytes. Text that does not
			// parse keeps the 512 MB default, which still overwrites any earlier stored size.
			maxSize = Long.parseLong(headerValue) * 1024 * 1024;
		} catch (Exception e) {
		}
		prefsEditor.putLong("WEB_DOWNLOAD_MAX_SIZE", maxSize);
		prefsEditor.commit();
	}

	public int webDlMaxDay() {
		return sharePrefs.getInt("WEB_DOWNLOAD_MAX_DAY", 90);
	}

	public void saveWebDlMaxDay(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// A header that does not parse stores the default 90 and replaces the earlier value; the
		// count and initial-value savers below work the same way with their own defaults.
		int maxDay = 90;
		try {
			maxDay = Integer.parseInt(headerValue);
		} catch (Exception e) {
		}
		prefsEditor.putInt("WEB_DOWNLOAD_MAX_DAY", maxDay);
		prefsEditor.commit();
	}

	public int webDlMaxCount() {
		return sharePrefs.getInt("WEB_DOWNLOAD_MAX_COUNT", 100);
	}

	public void saveWebDlMaxCount(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		int maxCount = 100;
		try {
			maxCount = Integer.parseInt(headerValue);
		} catch (Exception e) {
		}
		prefsEditor.putInt("WEB_DOWNLOAD_MAX_COUNT", maxCount);
		prefsEditor.commit();
	}

	public int webDlInitDay() {
		return sharePrefs.getInt("WEB_DOWNLOAD_INIT_DAY", 1);
	}

	public void saveWebDlInitDay(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		int maxDay = 1;
		try {
			maxDay = Integer.parseInt(headerValue);
		} catch (Exception e) {
		}
		prefsEditor.putInt("WEB_DOWNLOAD_INIT_DAY", maxDay);
		prefsEditor.commit();
	}

	public int webDlInitCount() {
		return sharePrefs.getInt("WEB_DOWNLOAD_INIT_COUNT", 1);
	}

	public void saveWebDlInitCount(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		int maxCount = 1;
		try {
			maxCount = Integer.parseInt(headerValue);
		} catch (Exception e) {
		}
		prefsEditor.putInt("WEB_DOWNLOAD_INIT_COUNT", maxCount);
		prefsEditor.commit();
	}

	/*************************************************
	 * パスワード変更可否
	 *************************************************/
	public boolean changePass() {
		return sharePrefs.getBoolean("CHANGE_PASS", true);
	}

	public void saveChangePass(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("CHANGE_PASS", true);
		else
			prefsEditor.putBoolean("CHANGE_PASS", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * *共有時のリンク通知をメール送信
	 *************************************************/
	public boolean sendMail() {
		return sharePrefs.getBoolean("SEND_MAIL", false);
	}

	public void saveSendMail(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("SEND_MAIL", true);
		else
			prefsEditor.putBoolean("SEND_MAIL", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * PDF表示設定
	 *************************************************/
	public boolean usePdfViewer() {
		return sharePrefs.getBoolean("IS_PDF_VIEWER", true);
	}

	public void savePdfViewer(String setValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(setValue))
			prefsEditor.putBoolean("IS_PDF_VIEWER", true);
		else
			prefsEditor.putBoolean("IS_PDF_VIEWER", false);
		prefsEditor.commit();
	}

	public int getPdfTotalPage() {
		return sharePrefs.getInt("PDF_PAGE_COUNT", 0);
	}

	public void setPdfTotalPage(String headerValue) {
		// The page count is stored only while the PDF viewer flag is on; otherwise the earlier
		// count stays.
		if (usePdfViewer()) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			int page = 0;
			try {
				page = Integer.parseInt(headerValue);
			} catch (Exception e) {
			}
			prefsEditor.putInt("PDF_PAGE_COUNT", page);
			prefsEditor.commit();
		}
	}

	/*************************************************
	 * ログをオフラインに保存する（通常）
	 *************************************************/
	public boolean isOfflineLog() {
		return sharePrefs.getBoolean("IS_OFFLINE_LOG", true);
	}

	public void saveOfflineLog(String setValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted mapping: "0" turns offline logging on, and any other value, null included,
		// turns it off.
		if ("0".equals(setValue))
			prefsEditor.putBoolean("IS_OFFLINE_LOG", true);
		else
			prefsEditor.putBoolean("IS_OFFLINE_LOG", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * チャット最終アクセス時刻
	 *************************************************/
	public String getChatLastAccessTime() {
		return sharePrefs.getString("CHAT_LAST_ACCESS_TIME", "");
	}

	public void setChatLastAccessTime(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("CHAT_LAST_ACCESS_TIME", headerValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * 他社アプリと連携
	 *************************************************/
	public boolean toLinkOtherApp() {
		return sharePrefs.getBoolean("TO_LINK_OTHERAPP", true);
	}

	public void saveLinkOtherApp(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted: "1" disables linking and any other value enables it; the three methods below
		// use the same inversion.
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("TO_LINK_OTHERAPP", false);
		else
			prefsEditor.putBoolean("TO_LINK_OTHERAPP", true);
		prefsEditor.commit();
	}

	/**
	 * Kingsoftと連携
	 */
	public boolean toLinkKingSoft() {
		return sharePrefs.getBoolean("TO_LINK_KINGSOFT", false);
	}

	public void saveLinkKingSoft(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("TO_LINK_KINGSOFT", false);
		else
			prefsEditor.putBoolean("TO_LINK_KINGSOFT", true);
		prefsEditor.commit();
	}

	/**
	 * 他社アプリからの連携
	 */
	public boolean fromOtherAppLink() {
		return sharePrefs.getBoolean("FROM_OTHERAPP_LINK", true);
	}

	public void saveOtherAppLink(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("FROM_OTHERAPP_LINK", false);
		else
			prefsEditor.putBoolean("FROM_OTHERAPP_LINK", true);
		prefsEditor.commit();
	}

	/**
	 * Kingsoftアプリからの連携
	 */
	public void saveKingSoftLink(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue))
			prefsEditor.putBoolean("FROM_KINGSOFT_LINK", false);
		else
			prefsEditor.putBoolean("FROM_KINGSOFT_LINK", true);
		prefsEditor.commit();
	}

	public boolean fromKingSoftLink() {
		return sharePrefs.getBoolean("FROM_KINGSOFT_LINK", false);
	}
	/*************************************************
	 * webダウンロード権限
	 *************************************************/

	public boolean isWebDownload() {
		return sharePrefs.getBoolean("WEB_DOWNLOAD", false);
	}

	public void saveWebDownload(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted: only "0" grants web download.
		if ("0".equals(headerValue))
			prefsEditor.putBoolean("WEB_DOWNLOAD", true);
		else
			prefsEditor.putBoolean("WEB_DOWNLOAD", false);
		prefsEditor.commit();
	}

	/*************************************************
	 * 各機能の有効・無効設定
	 *************************************************/
	public String getFuncCalendar() {
		// Feature values are kept as strings, and isFuncDisable treats "1" as disabled; binder and
		// chat default to "1", the others to "0".
		return getValue("FuncCalendar", "0");
	}

	public void setFuncCalendar(String value) {
		setValue("FuncCalendar", value);
	}

	public String getFuncPBookAndGroup() {
		return getValue("FuncPBookAndGroup", "0");
	}

	public void setFuncPBookAndGroup(String value) {
		setValue("FuncPBookAndGroup", value);
	}

	public String getFuncAlbum() {
		return getValue("FuncAlbum", "0");
	}

	public void setFuncAlbum(String value) {
		setValue("FuncAlbum", value);
		// Storing "1" also resets the auto-upload folder row of type 0 through clearUpFolder; memo
		// uses type 1 and record uses type 2.
		if ("1".equals(value))
			clearUpFolder(0, false);
	}

	public String getFuncMemo() {
		return getValue("FuncMemo", "0");
	}

	public void setFuncMemo(String value) {
		setValue("FuncMemo", value);
		if ("1".equals(value))
			clearUpFolder(1, false);
	}

	public String getFuncBinder() {
		return getValue("FuncBinder", "1");
	}

	public void setFuncBinder(String value) {
		setValue("FuncBinder", value);
	}

	public String getFuncRecord() {
		return getValue("FuncRecord", "0");
	}

	public void setFuncRecord(String value) {
		setValue("FuncRecord", value);
		if ("1".equals(value))
			clearUpFolder(2, false);
	}

	public String getFuncChat() {
		return getValue("FuncChat", "1");
	}

	public void setFuncChat(String value) {
		setValue("FuncChat", value);
	}

	public String getFuncShare() {
		return getValue("FuncShare", "0");
	}

	public void setFuncShare(String value) {
		setValue("FuncShare", value);
		if ("1".equals(value))
			// 共有はメーラー連携をクリアしないといけない
			clearUpFolder(3, true);
	}

	public String getFuncCallLog() {
		return getValue("FuncCallLog", "0");
	}

	public void setFuncCallLog(String value) {
		setValue("FuncCallLog", value);
	}

	/*************************************************
	 * ソフトフォン
	 *************************************************/
	public boolean isRequiredCallRecording() {
		return sharePrefs.getBoolean("REQUIRED_CALL_RECORDING", false);
	}

	public void saveRequiredCallRecording(String headerValue) {
		// FUSION専用
		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.FUSION) {
			PrefsCallType ctPrefs = new PrefsCallType(mContext);
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			if ("1".equals(headerValue)) {
				prefsEditor.putBoolean("REQUIRED_CALL_RECORDING", true);
				// The put above is not committed yet, so this still reads the old stored value;
				// the call-type reset runs only when the flag goes from false to true.
				if (!isRequiredCallRecording()) {
					// 1).通話記録でアップロード不可の通話情報を強制無効に変更
					ctPrefs.setCallItem("01", false);
					ctPrefs.setCallItem("07", false);
					ctPrefs.setCallItem("02", false);
					ctPrefs.setCallItem("03", false);
					ctPrefs.setCallItem("04", false);
					ctPrefs.setCallItem("05", false);
					ctPrefs.setCallItem("06", false);
					// 設定変更になる時は有効にする
					ctPrefs.setCallItem("08", true);
					ctPrefs.setCallItem("09", false);
				}
			} else {
				prefsEditor.putBoolean("REQUIRED_CALL_RECORDING", false);
			}
			prefsEditor.commit();
		}
	}

	/*************************************************
	 * 試用版フラグ
	 *************************************************/
	public String getFuncTrial() {
		return getValue("FuncTrial", "0");
	}

	public void setFuncTrial(String value) {
		setValue("FuncTrial", value);
	}

	/**
	 * Tells apart a trial value that was never received from a stored "0", which getFuncTrial
	 * cannot.
	 */
	public boolean containsTrial() {
		return sharePrefs.contains("FuncTrial");
	}

	/*************************************************
	 * プッシュ通知ステータス
	 *************************************************/
	public String getFuncNotification() {
		return getValue("FuncNotification", "0");
	}

	public boolean isFuncNotification() {
		return "1".equals(getFuncNotification());
	}

	public void setFuncNotification(String value) {
		setValue("FuncNotification", value);
	}

	/**
	 * プッシュ通知状態変化時
	 * 
	 * @param value
	 *            1:プッシュ通知有効/0:プッシュ通知無効
	 */
	public void doChageNotification(Context context, String value) {
		// A push change thread starts only when push messages are shown, a token is stored and the
		// new value differs from the stored one; this method does not store the new value itself.
		if (AppCommon.dispPushMessage())
			if (getUserToken() != null && !value.equals(getFuncNotification())) {
				// プッシュタスクを追加する
				NotifChangeThread notifThread = new NotifChangeThread(context);
				notifThread.startThread(value);
			}
	}

	/*************************************************
	 * ユーザトークン（通知用）
	 *************************************************/
	public String getUserToken() {
		// The default is null, not "", so callers can test for a missing token; this class never
		// writes the "token" key.
		return getValue("token", null);
	}

	/*************************************************
	 * パスワードポリシ（PPS x-pps-password-policy）
	 *************************************************/
	public void setPasswordPolicy(String value) {
		setValue("x-pps-password-policy", value);
	}

	public String getPasswordPolicy() {
		// Without a stored policy the result is six comma-separated zeros.
		return getValue("x-pps-password-policy", "0,0,0,0,0,0");
	}

	/*************************************************
	 * APIバージョン
	 *************************************************/
	public void setAPIVersion(String value) {
		setValue("APIVersion", value);
	}

	public boolean checkRestApi2_0() {
		// A substring test on the stored version string: "2.1" matches only checkRestApi2_1, and a
		// default of "1.0" matches none. The checks are independent, so "2.6" does not make
		// checkRestApi2_0 true.
		return getValue("APIVersion", "1.0").contains("2.0");
	}

	public boolean checkRestApi2_1() {
		return getValue("APIVersion", "1.0").contains("2.1");
	}

	public boolean checkRestApi2_2() {
		return getValue("APIVersion", "1.0").contains("2.2");
	}

	public boolean hasRestApi2_6() {
		return getValue("APIVersion", "1.0").contains("2.6");
	}

	public boolean hasRestApi2_7() {
		// 現状廃止、使えない
		return false;
	}

	/*************************************************
	 * バインダー並び替えキー処理
	 *************************************************/
	public int getBinderSortId() {
		return sharePrefs.getInt("BinderSortId", 305);
	}

	public void saveBinderSortId(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("BinderSortId", intValue);
		prefsEditor.commit();
	}

	//
	//ChatSortId
	//
	public int getChatSortId() {
		// There is no setter for this key in this class, so it reads 6 unless written elsewhere.
		return sharePrefs.getInt("ChatSortId", 6);
	}

	/*************************************************
	 * 着信表示設定
	 *************************************************/
	public int getIncommingNameDisp() {
		return sharePrefs.getInt("IncommingNameDisp",
				1);
	}

	public void saveIncommingNameDisp(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("IncommingNameDisp", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * 情報・着信画面表示位置
	 *************************************************/
	public int getDispPosition() {
		return sharePrefs.getInt("DispPosition",
				1);
	}

	public void saveDispPosition(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("DispPosition", intValue);
		prefsEditor.commit();
	}

	/*************************************************
	 * APPVersionCode
	 *************************************************/
	public String getAppVersionCode() {
		// The key ends in a colon, as in setAppVersionCode; the catch returns "" if the key holds
		// a non-string value.
		String s = "";
		try {
			s = sharePrefs.getString("VERSIONCODE:", "");
		} catch (Exception e) {
		}
		return s;
	}

	public void setAppVersionCode(String versionCode) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("VERSIONCODE:", versionCode);
		prefsEditor.commit();
	}

	/*************************************************
	 * 機能チェック
	 *************************************************/
	public boolean isFuncDisable(String value) {
		// "1" means disabled, matching the values the getFunc methods return.
		return "1".equals(value);
	}

	/*************************************************
	 * 初期化
	 *************************************************/

	public void clearUserSettings() {
		// GPS確認メッセージ
		saveConfirmGps(true);
		// 取込選択の初期場所
		saveLastImportPath(Utility.getSDCardPath() + "DCIM");
		// 並び替えキー処理
		saveSortId(300);
		// 写真画質処理
		saveImageQuality(95);
		// リアルタイム録音
		saveRequiredCallRecording("0");
		// 通話アップロードタブ初期化
		PrefsCallType ctPrefs = new PrefsCallType(mContext);
		// setCallItems runs after the removal so the items it writes are not removed again.
		ctPrefs.remove(null);
		ctPrefs.setCallItems();
	}

	/**
	 * Its removals are made on one editor and committed together at the end, after the sign-out
	 * changes have committed separately.
	 */
	public void clearResponseInfos() {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// 自動ログアウト処理
		cancelSignoutTimer();
		saveSignout("0");
		saveSignoutTime(0);
		// ログをオフラインに保存する
		prefsEditor.remove("IS_OFFLINE_LOG");
		// トライアル情報
		prefsEditor.remove("FuncTrial");
		// APIバージョン
		prefsEditor.remove("APIVersion");
		// チャットステータス
		prefsEditor.remove("FuncChat");
		// バインダーステータス
		prefsEditor.remove("FuncBinder");
		// Afterwards the removed keys read their defaults: offline logging true, APIVersion "1.0"
		// so every checkRestApi returns false, chat and binder "1", and containsTrial false.
		prefsEditor.commit();
	}

	/*************************************************
	 * 文字列値取得
	 * 
	 * @param key
	 * @param defaultValue
	 *            取得なかった場合デイフォルト使う
	 */

	private String getValue(String key, String defaultValue) {
		// SharedPreferences.getString throws ClassCastException when the key holds a non-string
		// value.
		return sharePrefs.getString(key, defaultValue);
	}

	/**
	 * 文字列値設定
	 * 
	 * @param key
	 * @param value
	 */
	private void setValue(String key, String value) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	/**
	 * 対象機能の関連自動アップロードフォルダを直接を削除及び停止する
	 * 
	 * @param upType
	 *            0:アルバム/1:メモ/2:ボイス/3:共有
	 * @param isAll
	 *            自動アップロードフォルダ情報を削除/変更
	 */
	private void clearUpFolder(int upType, boolean isAll) {
		// With isAll true every upload folder entry is reinitialised; otherwise only the row for
		// upType is updated, with today-folder set to 1 and the specified folder id cleared.
		DataBaseConfig dbConfig = new DataBaseConfig(mContext);
		if (isAll)
			dbConfig.initUploadFolder();
		else {
			DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
			upFolder.setUpType(upType);
			upFolder.setTodayFolder(1);
			upFolder.setSpecifiedFolderId("");
			dbConfig.updateUploadFolder(upFolder);
		}
	}

}
