/*
 * Stores and reads the app's settings through the default shared preferences, plus a private
 * "ACL_Setting" preference file for per-path share data. The settings cover account, server,
 * license, push, feature-flag and download-limit values. Nearly every setter opens an editor, puts
 * its keys and calls commit(), which writes synchronously, so a value can be read back as soon as
 * the call returns. Many save methods take a raw header string and turn "1" or "0" into a boolean,
 * and several of them invert it. It also runs an auto sign-out timer: one static Timer polls every
 * second and signs out once the stored deadline has passed, unless the owning instance's in-call
 * flag is set.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.NotifChangeThread;
import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.util.PrivateUtility;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixberix.shareserver.LisenceInfo;

public class CommPreferences {

	/**
	 * Static, so all instances share one timer. cancelSignoutTimer on any instance stops a timer
	 * that another instance started. Scheduled tasks run on the Timer's own background thread, not
	 * the caller's.
	 */
	private static Timer signouttimer = null;
	private SharedPreferences sharePrefs = null;
	/**
	 * Kept apart from the main preferences so clearACLInfo can wipe every ACL entry without
	 * touching account or feature settings.
	 */
	private SharedPreferences aclPrefs = null;
	private Context mContext = null;
	/**
	 * Per instance: a timer task reads the flag of the instance that scheduled it, so inhibiting
	 * on a different CommPreferences object has no effect on that task.
	 */
	private boolean mIsCalling = false;

	/**
	 * With a null context every field stays null, and any later preference call throws
	 * NullPointerException.
	 */
	public CommPreferences(Context context) {

		if (context != null) {
			mContext = context;
			sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
			aclPrefs = context.getSharedPreferences("ACL_Setting",
					Context.MODE_PRIVATE);
		}
	}

	public boolean isInitInstall() {
		// First install is judged only by the LOGIN_MODE key being absent, so saveLoginMode must
		// run once to mark setup as done.
		return !sharePrefs.contains("LOGIN_MODE");
	}

	public int loginMode() {
		return sharePrefs.getInt("LOGIN_MODE", 4);
	}

	public void saveLoginMode(int openMode) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Any nonzero mode becomes 4, so only 0 or 4 is ever stored. For example, saveLoginMode(2)
		// stores 4.
		if (openMode != 0) {
			prefsEditor.putInt("LOGIN_MODE", 4);
		} else {
			prefsEditor.putInt("LOGIN_MODE", 0);
		}
		prefsEditor.commit();
	}

	public boolean isConfirmGps() {
		// Only one provider build reads the stored flag, which defaults to true. Every other build
		// returns false whatever is stored.
		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM) {
			return sharePrefs.getBoolean("CONFIRM_GPS", true);
		} else {
			return false;
		}
	}

	public void saveConfirmGps(boolean isConfirmGps) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("CONFIRM_GPS", isConfirmGps);
		prefsEditor.commit();
	}

	public boolean isTestVer() {
		return sharePrefs.getBoolean("IS_TEST_VER", false);
	}

	public boolean containsTestVer() {
		return sharePrefs.contains("IS_TEST_VER");
	}

	public void saveTestVer() {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();

		// Stores the build-time AppCommon.SMART_TEST value rather than a parameter.
		// containsTestVer reports whether this has run yet.
		prefsEditor.putBoolean("IS_TEST_VER", AppCommon.SMART_TEST);
		prefsEditor.commit();
	}

	public float getTerminalDensity() {
		// Returns 1 until setTerminalDensity has stored the display's real density.
		return sharePrefs.getFloat("TerminalDensity", 1);
	}

	public void setTerminalDensity(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm from the default display. Only its density factor is kept.
		wm.getDefaultDisplay().getMetrics(dm);

		SharedPreferences.Editor prefsEditor = sharePrefs.edit();

		prefsEditor.putFloat("TerminalDensity", dm.density);
		prefsEditor.commit();
	}

	public boolean isDeviceStorageLow() {
		return sharePrefs.getBoolean("DEVICE_STORAGE_LOW", false);
	}

	public void setDeviceStorageLow(boolean isStorageLow) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("DEVICE_STORAGE_LOW", isStorageLow);
		prefsEditor.commit();
	}

	//
	// User Settings
	//
	public boolean checkUserChanged(DTBean.SettingTb setting) {

		// Reports a change when the corp or user id differs. Server addresses and ports count only
		// when AppCommon.dispServerInfo() returns 1. For example, if both ids match and only the
		// login port differs, the result is true only under that display mode.
		return !getCorpId().equals(setting.getCorpId())
				|| !getUserId().equals(setting.getUserId())

				|| (AppCommon.dispServerInfo() == 1 &&
				(!getLoginServerIp().equals(setting.getLoginServerIp())
						|| getLoginServerPort() != setting.getLoginServerPort()
						|| !getStorageServerIp().equals(setting.getServerIp())
						|| getStorageServerPort() != setting.getServerPort()));
	}

	public void saveAccountInfo(String corpId, String userId, String password) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("CorpId", corpId);
		prefsEditor.putString("UserId", userId);
		prefsEditor.putString("Password", password);
		prefsEditor.commit();
	}

	public void saveSaveAccount(boolean isSaveAccount) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("SAVE_ACCOUNT", isSaveAccount);
		prefsEditor.commit();
	}

	public String getCorpId() {
		return sharePrefs.getString("CorpId", "");
	}

	public String getUserId() {
		return sharePrefs.getString("UserId", "");
	}

	public String getPassword() {
		return sharePrefs.getString("Password", "");
	}

	public boolean isSaveAccount() {
		return sharePrefs.getBoolean("SAVE_ACCOUNT", false);
	}

	public void saveServerInfo(DTBean.SettingTb setting) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// All nine server and proxy keys go in one editor and one commit, so readers never see a
		// half-updated set.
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

	public void saveIppServerInfo(DTBean.SettingTb setting) {
		// Several keys (IppEnabled, IppAccount, IppTransport, codecs, IppSrtp, IppRegint,
		// IppNumber, IppVoiceMailNumber, IppKeepalive) are also written by saveLisenceInfo, so
		// whichever method runs later decides those values.
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("IppEnabled", setting.getIppEnabled());
		prefsEditor.putString("IppAccount", setting.getIppAccount());
		prefsEditor.putString("IppServerWAN", setting.getIppServerWAN());
		prefsEditor.putString("IppServerLAN", setting.getIppServerLAN());
		prefsEditor.putString("IppUserName", setting.getIppUserName());
		prefsEditor.putString("IppPassword", setting.getIppPassword());
		prefsEditor.putString("IppTransport", setting.getIppTransport());
		prefsEditor.putString("IppAudioCodecsWAN", setting.getIppAudioCodecsWAN());
		prefsEditor.putString("IppAudioCodecsLAN", setting.getIppAudioCodecsLAN());
		prefsEditor.putString("IppSrtp", setting.getIppSrtp());
		prefsEditor.putString("IppRegint", setting.getIppRegint());
		prefsEditor.putString("IppNumber", setting.getIppNumber());
		prefsEditor.putString("IppVoiceMailNumber", setting.getIppVoiceMailNumber());
		prefsEditor.putString("IppKeepalive", setting.getIppKeepalive());
		prefsEditor.commit();
	}

	public String getLoginServerIp() {
		// These defaults are used until saveServerInfo stores values. Both server ports default to
		// 443.
		return sharePrefs.getString("LoginServerIp", "login.service.example");
	}

	public int getLoginServerPort() {
		return sharePrefs.getInt("LoginServerPort", 443);
	}

	public String getStorageServerIp() {
		return sharePrefs.getString("StorageServerIp", "storage.service.example");
	}

	public int getStorageServerPort() {
		return sharePrefs.getInt("StorageServerPort", 443);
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

	//
	// LisenceInfo
	//
	public void saveLisenceInfo(LisenceInfo lisenceInfo) {
		// License, notice and IPPBX fields are all committed together at the end, with the
		// optional device id added to the same edit.
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("PalID", lisenceInfo.getPalID());
		prefsEditor.putString("VarID", lisenceInfo.getVarID());
		prefsEditor.putString("KigyoID", lisenceInfo.getKigyoID());
		prefsEditor.putString("UserKey", lisenceInfo.getUserKey());
		prefsEditor.putString("UserName", lisenceInfo.getUserName());
		prefsEditor.putString("UsedSpaceSize", lisenceInfo.getUsedSpaceSize());
		prefsEditor.putString("SpaceSize", lisenceInfo.getSpaceSize());
		prefsEditor.putString("InformationSeq",
				lisenceInfo.getInformationSeq());
		prefsEditor.putString("InformationDate",
				lisenceInfo.getInformationDate());
		prefsEditor.putString("Information", lisenceInfo.getInformation());

		// 端末IDを初回取得し、自動登録する場合
		if ("".equals(getDeviceId()) && autoDeviceId()) {
			prefsEditor.putString("DeviceId", Utility.createUUID("dc01"));
		}

		prefsEditor.putBoolean("IppEnabled", lisenceInfo.getIppbxEnabled());
		prefsEditor.putString("IppAccount", lisenceInfo.getIppbxAccount());
		prefsEditor.putString("IppServerIpWAN", lisenceInfo.getIppbxServerWAN());
		prefsEditor.putString("IppServerIpLAN", lisenceInfo.getIppbxServerLAN());
		prefsEditor.putString("IppServerIpNetMask", lisenceInfo.getIppbxServerNetMask());
		prefsEditor.putString("IppUserID", lisenceInfo.getIppbxUserName());
		prefsEditor.putString("IppUserPass", lisenceInfo.getIppbxPassword());
		prefsEditor.putString("IppTransport", lisenceInfo.getIppbxTransport());
		prefsEditor
				.putString("IppAudioCodecsWAN", lisenceInfo.getIppbxAudioCodecsWAN());
		prefsEditor
				.putString("IppAudioCodecsLAN", lisenceInfo.getIppbxAudioCodecsLAN());
		prefsEditor.putString("IppSrtp", lisenceInfo.getIppbxSrtp());
		prefsEditor.putString("IppRegint", lisenceInfo.getIppbxRegint());
		prefsEditor.putString("IppNumber", lisenceInfo.getIppbxNumber());
		prefsEditor.putString("IppVoiceMailNumber", lisenceInfo.getIppbxVoiceMailNumber());
		prefsEditor.putString("IppKeepalive", lisenceInfo.getIppbxKeepalive());
		prefsEditor.commit();
	}

	public String getAuthorization() {
		// Joins the four stored license fields with colons in the fixed order PalID, VarID,
		// KigyoID, UserKey. For example, values p, v, k and u give "p:v:k:u".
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

	public void saveCapacityInfo(String headerValue) {
		// Expects "used/total". For example, "1024/4096" stores 1024 and 4096. A value that does
		// not split into exactly two parts is ignored, and the old sizes stay.
		String[] strStor = headerValue.split("/");
		if (strStor.length == 2) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			prefsEditor.putString("UsedSpaceSize", strStor[0]);
			prefsEditor.putString("SpaceSize", strStor[1]);
			prefsEditor.commit();
		}
	}

	public long getUsedSpaceSize() {
		// Long.parseLong throws NumberFormatException when the stored text is not a plain integer.
		// getCapacityInfo catches that, but other callers do not.
		return Long.parseLong(sharePrefs.getString("UsedSpaceSize", "0"));
	}

	public long getSpaceSize() {
		return Long.parseLong(sharePrefs.getString("SpaceSize", "0"));
	}

	public String getCapacityInfo() {
		String s = "";
		try {
			// Both sizes go through Utility.sizeString. On any exception, including a parse
			// failure, the method returns its initial empty string.
			s = String.format("%s / %s", Utility.sizeString(new BigDecimal(
					getUsedSpaceSize())), Utility.sizeString(new BigDecimal(
							getSpaceSize())));
		} catch (Exception e) {
		}
		return s;
	}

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

	//
	// Information(お知らせ情報）
	//
	public void saveInfomation(LisenceInfo lisenceInfo) {
		// Saves the notice fields only when the response's error code is 0. Otherwise the
		// previously stored notice stays.
		if (lisenceInfo.getErrorCode() == 0) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			prefsEditor.putString("InformationSeq",
					lisenceInfo.getInformationSeq());
			prefsEditor.putString("InformationDate",
					lisenceInfo.getInformationDate());
			prefsEditor
			.putString("Information", lisenceInfo.getInformation());
			prefsEditor.commit();
		}
	}

	public boolean isChangedInfoSeq(String headerValue) {
		// True only for a sequence other than "-1", "0" or empty that also differs from the stored
		// one, which defaults to "0". For example, with "5" stored, header "6" gives true and "5"
		// gives false.
		return (!"-1".equals(headerValue) && !"0".equals(headerValue)
				&& !"".equals(headerValue) && !headerValue.equals(sharePrefs
						.getString("InformationSeq", "0")));
	}

	public String getInformationDate() {
		return sharePrefs.getString("InformationDate", "");
	}

	public String getInformation() {
		return sharePrefs.getString("Information", "");
	}

	//
	// Other setting info
	//
	public String getLastImportPath() {
		// The stored path is checked on every call. If that folder is gone, the method falls back
		// to DCIM under the SD card path, then to the SD card path itself. The stored value is not
		// rewritten.
		String defaultPath = Utility.getSDCardPath() + "DCIM";
		String retPath = sharePrefs.getString("LastImportPath", defaultPath);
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

	public void saveLastImportPath(String Value) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("LastImportPath", Value);
		prefsEditor.commit();
	}

	public int getSortId() {
		// The default 100 matches the value clearUserSettings writes back.
		return sharePrefs.getInt("SortId", 100);
	}

	public void saveSortId(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("SortId", intValue);
		prefsEditor.commit();
	}

	public int getImageQuality() {
		return sharePrefs.getInt("ImageQuality", 95);
	}

	public void saveImageQuality(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("ImageQuality", intValue);
		prefsEditor.commit();
	}

	public int getCubeTop() {
		return sharePrefs.getInt("GET_CUBE_TOP", 0);
	}

	public void saveCubeTop(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("GET_CUBE_TOP", intValue);
		prefsEditor.commit();
	}

	public boolean isDownLoadLog() {
		return sharePrefs.getBoolean("GET_DOWNLOAD_LOG", false);
	}

	public void saveDownLoadLog(boolean isGet) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("GET_DOWNLOAD_LOG", isGet);
		prefsEditor.commit();
	}

	public boolean isAutoLock() {
		return sharePrefs.getBoolean("AUTO_LOCK", false);
	}

	public void saveAutoLock(boolean isAutoLock) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("AUTO_LOCK", isAutoLock);
		prefsEditor.commit();
	}

	public boolean useCache() {
		return sharePrefs.getBoolean("USE_CACHE", false);
	}

	public void saveCache(String headerValue) {
		// Renders the current flag as "1" or "0" and compares it with the header. Any header other
		// than "1" means off. An unchanged value skips both the write and the cache deletion.
		String strIsCache = (useCache() ? "1" : "0");
		if (!headerValue.equals(strIsCache)) {
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			if ("1".equals(headerValue)) {
				prefsEditor.putBoolean("USE_CACHE", true);
			} else {
				prefsEditor.putBoolean("USE_CACHE", false);
			}
			prefsEditor.commit();

			// Cacheの変化が発生した場合、Cacheを一括削除する
			PrivateUtility pUtility = new PrivateUtility(mContext);
			pUtility.deleteCacheFiles();
		}
	}

	public boolean autoDeviceId() {
		return sharePrefs.getBoolean("AUTO_DEVICE_ID", false);
	}

	public void saveAutoDeviceId(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Only the exact string "1" enables. A null or any other text stores false.
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("AUTO_DEVICE_ID", true);
		} else {
			prefsEditor.putBoolean("AUTO_DEVICE_ID", false);
		}
		prefsEditor.commit();
	}

	// Timer auto sign out
	public boolean autoSignout() {
		return sharePrefs.getBoolean("AUTO_SIGNOUT", false);
	}

	public void saveSignout(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("AUTO_SIGNOUT", true);
		} else {
			prefsEditor.putBoolean("AUTO_SIGNOUT", false);
		}
		prefsEditor.commit();
	}

	// Timer auto sign out
	public long getSignoutTime() {
		return sharePrefs.getLong("AUTO_SIGNOUT_TIME", 0);
	}

	public void saveSignoutTime(long signoutTime) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putLong("AUTO_SIGNOUT_TIME", signoutTime);
		prefsEditor.commit();
	}

	// auto sign out timer value
	public String getSignoutTimerValue() {
		return sharePrefs.getString("AUTO_SIGNOUT_TIMER_VALUE", "0");
	}

	public void saveSignoutTimerValue(String signoutTimerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("AUTO_SIGNOUT_TIMER_VALUE", signoutTimerValue);
		prefsEditor.commit();
	}

	// Timer run auto sign out
	public void runSignoutTimer(String expiretime) {
		// Saves the raw seconds first so restartSignoutTimer can reuse them later, then cancels
		// any running timer before scheduling a new one.
		saveSignoutTimerValue(expiretime);

		cancelSignoutTimer();
		if (autoSignout()) {
			try {
				// Deadline in ms = now + seconds × 1000. For example, "600" at time t gives t +
				// 600000. Non-numeric text throws here and is caught, so no timer starts, but the
				// value saved above stays.
				final long signoutAtTime = System.currentTimeMillis()
						+ Long.parseLong(expiretime) * 1000L;
				saveSignoutTime(signoutAtTime);

				Log.i("signoutAtTime:", String.valueOf(signoutAtTime));

				signouttimer = new Timer();
				// Runs at once and then every 1000 ms. Each tick rereads the deadline from
				// preferences, so saveSignoutTime elsewhere can move it, and a stored 0 keeps the
				// task from ever firing.
				signouttimer.schedule(new TimerTask() {
					@Override
					public void run() {
						long systemMillis = System.currentTimeMillis();
						Log.i("SignoutTimer(Run) signoutAtTime/systemMillis:",
								String.format("%s/%s", getSignoutTime(),
										systemMillis));
						if (getSignoutTime() != 0
								&& systemMillis >= getSignoutTime()) {
							// Cancels before signing out so sign-out happens at most once. During
							// a call the timer still stops and no sign-out occurs until
							// restartSignoutTimer runs.
							cancelSignoutTimer();
							// 通話中の場合、サインアウトしない。
							if (!mIsCalling) {
								LoginView.doSignOut(mContext, 3);
							}
						}
					}
				}, 0, 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// auto signout timer cancel
	public void cancelSignoutTimer() {
		Log.i("SignoutTimer(cancel) signouttimer:", String
				.valueOf(signouttimer));
		// Nulling the field lets the next run or restart call create a fresh Timer, since a
		// cancelled Timer cannot schedule again.
		if (signouttimer != null) {
			signouttimer.cancel();
			signouttimer = null;
		}
	}

	// auto signout timer inhibit
	public void inhibitSignoutTimer() {
		// The flag is set before cancelling, so a tick already past its deadline check still skips
		// doSignOut.
		mIsCalling = true;
		cancelSignoutTimer();
	}

	// auto signout timer restart
	public void restartSignoutTimer() {
		// SignoutTimer キャンセル
		cancelSignoutTimer();
		mIsCalling = false;
		// SignoutTimer 開始
		if (autoSignout()) {
			try {
				final long signoutAtTime = System.currentTimeMillis()
						+ Long.parseLong(getSignoutTimerValue()) * 1000L;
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
							cancelSignoutTimer();
							// 通話中の場合、サインアウトしない。
							if (!mIsCalling) {
								LoginView.doSignOut(mContext, 3);
							}
						}
					}
				}, 0, 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// sign in ?
	public boolean signinStatus() {
		return sharePrefs.getBoolean("SIGNIN_STATUS", false);
	}

	public void saveSigninStatus(boolean isSignIn) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putBoolean("SIGNIN_STATUS", isSignIn);
		prefsEditor.commit();
	}

	public boolean isSavePass() {
		return sharePrefs.getBoolean("SAVE_PASS", false);
	}

	public void savePassword(String headerValue) {
		// Stores only the SAVE_PASS flag from the header. The password itself is written by
		// saveAccountInfo.
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("SAVE_PASS", true);
		} else {
			prefsEditor.putBoolean("SAVE_PASS", false);
		}
		prefsEditor.commit();
	}

	public long webDlMaxSize() {
		// The default is 512 MiB (536870912), which still fits in int arithmetic before widening
		// to long.
		return sharePrefs.getLong("WEB_DOWNLOAD_MAX_SIZE", 512 * 1024 * 1024);
	}

	public void saveWebDlMaxSize(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		long maxSize = 512L * 1024 * 1024;
		try {
			// The header is in megabytes. For example, "100" becomes 104857600 bytes. Unparseable
			// text stores the 512 MiB default and overwrites any earlier value.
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
		int maxDay = 90;
		try {
			// A parse failure writes the default 90, replacing the previous limit rather than
			// keeping it. The same applies to the count and init-value setters below.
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

	public boolean changePass() {
		return sharePrefs.getBoolean("CHANGE_PASS", true);
	}

	public void saveChangePass(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("CHANGE_PASS", true);
		} else {
			prefsEditor.putBoolean("CHANGE_PASS", false);
		}
		prefsEditor.commit();
	}

	public boolean sendMail() {
		return sharePrefs.getBoolean("SEND_MAIL", false);
	}

	public void saveSendMail(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("SEND_MAIL", true);
		} else {
			prefsEditor.putBoolean("SEND_MAIL", false);
		}
		prefsEditor.commit();
	}

	public boolean isPdfViewer() {
		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM) {
			return false;
		} else {
			return sharePrefs.getBoolean("IS_PDF_VIEWER", true);
		}
	}

	public void savePdfViewer(String setValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(setValue)) {
			prefsEditor.putBoolean("IS_PDF_VIEWER", true);
		} else {
			prefsEditor.putBoolean("IS_PDF_VIEWER", false);
		}
		prefsEditor.commit();
	}

	public int getPdfPageCount() {
		return sharePrefs.getInt("PDF_PAGE_COUNT", 0);
	}

	public void savePdfPageCount(String headerValue) {
		if (isPdfViewer()) {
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

	public boolean isOfflineLog() {
		return sharePrefs.getBoolean("IS_OFFLINE_LOG", true);
	}

	public void saveOfflineLog(String setValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted: "0" turns offline logging on, and any other value turns it off.
		if ("0".equals(setValue)) {
			prefsEditor.putBoolean("IS_OFFLINE_LOG", true);
		} else {
			prefsEditor.putBoolean("IS_OFFLINE_LOG", false);
		}
		prefsEditor.commit();
	}

	public boolean toLinkOtherApp() {
		return sharePrefs.getBoolean("TO_LINK_OTHERAPP", true);
	}

	public void saveLinkOtherApp(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted like the next three link setters: "1" disables and anything else enables.
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("TO_LINK_OTHERAPP", false);
		} else {
			prefsEditor.putBoolean("TO_LINK_OTHERAPP", true);
		}
		prefsEditor.commit();
	}

	public boolean toLinkKingSoft() {
		return sharePrefs.getBoolean("TO_LINK_KINGSOFT", false);
	}

	public void saveLinkKingSoft(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("TO_LINK_KINGSOFT", false);
		} else {
			prefsEditor.putBoolean("TO_LINK_KINGSOFT", true);
		}
		prefsEditor.commit();
	}

	public boolean fromOtherAppLink() {
		return sharePrefs.getBoolean("FROM_OTHERAPP_LINK", true);
	}

	public void saveOtherAppLink(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("FROM_OTHERAPP_LINK", false);
		} else {
			prefsEditor.putBoolean("FROM_OTHERAPP_LINK", true);
		}
		prefsEditor.commit();
	}

	public void saveKingSoftLink(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		if ("1".equals(headerValue)) {
			prefsEditor.putBoolean("FROM_KINGSOFT_LINK", false);
		} else {
			prefsEditor.putBoolean("FROM_KINGSOFT_LINK", true);
		}
		prefsEditor.commit();
	}

	public boolean fromKingSoftLink() {
		return sharePrefs.getBoolean("FROM_KINGSOFT_LINK", false);
	}

	public boolean isWebDownload() {
		return sharePrefs.getBoolean("WEB_DOWNLOAD", false);
	}

	public void saveWebDownload(String headerValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		// Inverted: "0" enables web download and every other value disables it.
		if ("0".equals(headerValue)) {
			prefsEditor.putBoolean("WEB_DOWNLOAD", true);
		} else {
			prefsEditor.putBoolean("WEB_DOWNLOAD", false);
		}
		prefsEditor.commit();
	}

	public String getFuncCalendar() {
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

	//アルバム機能が無効である場合には、当該の保存先フォルダをクリアする。
	public void setFuncAlbum(String value) {
		// The value is stored first. "1", which isFuncDisable treats as disabled, then resets
		// upload type 0 to today's folder.
		setValue("FuncAlbum", value);
		if ("1".equals(value)) {
			clearUpFolder(0, false);
		}
	}

	public String getFuncMemo() {
		return getValue("FuncMemo", "0");
	}

	//メモ機能が無効である場合には、当該の保存先フォルダをクリアする。
	public void setFuncMemo(String value) {
		setValue("FuncMemo", value);
		// Same pattern as setFuncAlbum, for upload type 1.
		if ("1".equals(value)) {
			clearUpFolder(1, false);
		}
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

	//通話録音機能が無効である場合には、当該の保存先フォルダをクリアする。
	public void setFuncRecord(String value) {
		setValue("FuncRecord", value);
		// Same pattern for upload type 2.
		if ("1".equals(value)) {
			clearUpFolder(2, false);
		}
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

	//共有機能が無効である場合には、全ての保存先フォルダを初期化する。
	public void setFuncShare(String value) {
		setValue("FuncShare", value);
		if ("1".equals(value)) {
			// Unlike the other feature setters, this passes isAll, so every upload folder is
			// reinitialised rather than a single type.
			clearUpFolder(3, true);
		}
	}

	public String getFuncCallLog() {
		return getValue("FuncCallLog", "0");
	}

	public void setFuncCallLog(String value) {
		setValue("FuncCallLog", value);
	}

	public boolean isRequiredCallRecording() {
		return sharePrefs.getBoolean("REQUIRED_CALL_RECORDING", false);
	}

	public void saveRequiredCallRecording(String headerValue) {
		// Only one provider build acts on this. In every other build the call stores nothing.
		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.FUSION) {
			PrefsCallType ctPrefs = new PrefsCallType(mContext);
			SharedPreferences.Editor prefsEditor = sharePrefs.edit();
			if ("1".equals(headerValue)) {
				prefsEditor.putBoolean("REQUIRED_CALL_RECORDING", true);

				// This reads the flag before the commit below, so it sees the old value. The
				// call-type items are reset only on a false-to-true change, not on every "1".
				if (!isRequiredCallRecording()) {
					ctPrefs.setCallItem("01", false);
					ctPrefs.setCallItem("07", false);
					ctPrefs.setCallItem("02", false);
					ctPrefs.setCallItem("03", false);
					ctPrefs.setCallItem("04", false);
					ctPrefs.setCallItem("05", false);
					ctPrefs.setCallItem("06", false);
					ctPrefs.setCallItem("08", true);
					ctPrefs.setCallItem("09", false);
				}
			} else {
				prefsEditor.putBoolean("REQUIRED_CALL_RECORDING", false);
			}
			prefsEditor.commit();
		}
	}

	public String getFuncTrial() {
		return getValue("FuncTrial", "0");
	}

	public void setFuncTrial(String value) {
		setValue("FuncTrial", value);
	}

	public boolean containsTrial() {
		return sharePrefs.contains("FuncTrial");
	}

	// push
	public String getFuncNotification() {
		return getValue("FuncNotification", "0");
	}

	public boolean isFuncNotification() {
		boolean bVal = false;
		if ("1".equals(getFuncNotification())) {
			bVal = true;
		}
		return bVal;
	}

	public void setFuncNotification(String value) {
		setValue("FuncNotification", value);
	}

	public void doChageNotification(Context context, String value) {
		//Notification ON/OFF処理実行
		if (getUserToken() != null && !value.equals(getFuncNotification())) {
			NotifChangeThread notifThread = new NotifChangeThread(context);
			notifThread.startThread(value);
		}
	}

	// プッシュ登録時に使用するトークン
	public String getUserToken() {
		// A null default is how callers see that no push token has been stored.
		return getValue("token", null);
	}

	// Password Policy
	public void setPasswordPolicy(String value) {
		setValue("x-pps-password-policy", value);
	}

	// Password Policy
	public String getPasswordPolicy() {
		// The default is six comma-separated zeros.
		return getValue("x-pps-password-policy", "0,0,0,0,0,0");
	}

	// API version
	public boolean checkRestApi2_0() {
		// Plain substring match against the stored text, default "1.0". A stored value that lists
		// several versions satisfies several of these checks at once.
		if (getValue("APIVersion", "1.0").contains("2.0")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean checkRestApi2_1() {
		if (getValue("APIVersion", "1.0").contains("2.1")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean checkRestApi2_2() {
		if (getValue("APIVersion", "1.0").contains("2.2")) {
			return true;
		} else {
			return false;
		}
	}

	public void setAPIVersion(String value) {
		setValue("APIVersion", value);
	}

	public int getBinderSortId() {
		return sharePrefs.getInt("BinderSortId", 105);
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
		return sharePrefs.getInt("ChatSortId", 6);
	}

	public void saveChatSortId(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("ChatSortId", intValue);
		prefsEditor.commit();
	}

	@SuppressLint("CommitPrefEdits")
	public void saveNotifiMessage(Bundle bundle) {
		SharedPreferences.Editor messageEditor = sharePrefs.edit();
		String message = bundle.getString("message");
		messageEditor.putString("message", message);
	}

	public void getNotifiMessage() {
	}

	public String getUserIDWithVirtualPath(String path) {
		String s = null;
		// "/SHAREFOLDER" is 12 characters long, so the key uses the rest of the path. For example,
		// "/SHAREFOLDER/a/b" looks up "USERID:/a/b".
		if (path.startsWith("/SHAREFOLDER")) {
			String keyPath = "USERID:" + path.substring(12);
			s = aclPrefs.getString(keyPath, null);
		} else if (path.startsWith("/SHAREFILE")) {
			// "/SHAREFILE" is 10 characters long, and the key uses the file's parent folder. For
			// example, "/SHAREFILE/a/b.txt" looks up "USERID:/a". A path with no parent yields the
			// key "USERID:null".
			final File file = new File(path.substring(10));
			String keyPath = "USERID:" + file.getParent();
			s = aclPrefs.getString(keyPath, null);
		}
		return s;
	}

	public String getUserNameWithVirtualPath(String path) {
		String s = null;
		// Same prefix handling as getUserIDWithVirtualPath, with "USERNAME:" keys.
		if (path.startsWith("/SHAREFOLDER")) {
			String keyPath = "USERNAME:" + path.substring(12);
			s = aclPrefs.getString(keyPath, null);
		} else if (path.startsWith("/SHAREFILE")) {
			final File file = new File(path.substring(10));
			String keyPath = "USERNAME:" + file.getParent();
			s = aclPrefs.getString(keyPath, null);
		}
		return s;
	}

	//
	//ACLにUSERIDを保存する
	//
	public void setUserIDWithVirtualPath(String userId, String userName,
			String path) {
		// Writes both entries for the path as given. Callers must pass the path without its
		// virtual prefix so the getters' stripped keys match.
		SharedPreferences.Editor prefsEditor = aclPrefs.edit();
		prefsEditor.putString(("USERID:") + path, userId);
		prefsEditor.putString(("USERNAME:") + path, userName);
		prefsEditor.commit();
	}

	//
	//ACL情報をクリアする
	//
	public void clearACLInfo() {
		SharedPreferences.Editor prefsEditor = aclPrefs.edit();
		// Clears the whole ACL file, including the folder-id entries from setFolderIdWithACLPath.
		prefsEditor.clear();
		prefsEditor.commit();
	}

	public int getIncommingNameDisp() {
		return sharePrefs.getInt("IncommingNameDisp", 1);
	}

	public void saveIncommingNameDisp(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("IncommingNameDisp", intValue);
		prefsEditor.commit();
	}

	public int getDispPosition() {
		return sharePrefs.getInt("DispPosition", 1);
	}

	public void saveDispPosition(int intValue) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putInt("DispPosition", intValue);
		prefsEditor.commit();
	}

	public String getAppVersionCode() {
		String s = "";
		try {
			// The key includes a trailing colon and must match setAppVersionCode exactly.
			s = sharePrefs.getString("VERSIONCODE:", "");
		} catch (Exception ex) {

		}
		return s;
	}

	public void setAppVersionCode(String versionCode) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString("VERSIONCODE:", versionCode);
		prefsEditor.commit();
	}

	//機能制限
	public boolean isFuncDisable(String value) {
		// "1" means the feature is disabled, which is the same value the feature setters react to
		// by resetting folders.
		return ("1".equals(value));
	}

	//clear user setting
	public void clearUserSettings() {
		//
		//位置情報通知の同意
		//
		saveConfirmGps(true);
		//
		// LastImportPath
		// SortId
		// ImageQuality
		//
		saveLastImportPath(Utility.getSDCardPath() + "DCIM");
		// These reset values match the getters' defaults, 100 and 95.
		saveSortId(100);
		saveImageQuality(95);

		//
		//通話録音の必須設定を0として保存する。
		//
		saveRequiredCallRecording("0");

		//
		//通話種別の設定をクリアして、デフォルトに戻す。
		//
		PrefsCallType ctPrefs = new PrefsCallType(mContext);
		// The call-type store is emptied before setCallItems runs, so its items are written into a
		// cleared store.
		ctPrefs.remove(null);
		ctPrefs.setCallItems();
	}

	//clear response infomation
	public void clearResponseInfos() {
		// This editor stays open while saveSignout and saveSignoutTime commit through their own
		// editors. Its pending removals touch other keys, so the separate commits do not conflict.
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();

		// SignoutTimer クリア
		cancelSignoutTimer();
		// Turning auto sign-out off and zeroing the deadline means a task that was not cancelled
		// cannot fire.
		saveSignout("0");
		saveSignoutTime(0);

		// その他
		prefsEditor.remove("IS_OFFLINE_LOG");
		prefsEditor.remove("FuncTrial");
		// With APIVersion removed, the version checks fall back to "1.0" and return false until
		// setAPIVersion runs again.
		prefsEditor.remove("APIVersion");
		prefsEditor.commit();
	}

	private String getValue(String key, String defaultValue) {
		// Reads as a String. A key stored with another type would make getString throw
		// ClassCastException.
		return sharePrefs.getString(key, defaultValue);
	}

	private void setValue(String key, String value) {
		SharedPreferences.Editor prefsEditor = sharePrefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	//
	//保存先フォルダを初期化する。isAllでなければ指定種別のみ本日フォルダに戻す。
	//
	private void clearUpFolder(int upType, boolean isAll) {
		DataBaseConfig dbConfig = new DataBaseConfig(mContext);

		// With isAll, DataBaseConfig rebuilds every upload folder. Otherwise only the given type
		// is pointed back to today's folder, and its specified folder id is cleared.
		if (isAll) {
			dbConfig.initUploadFolder();
		} else {
			DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
			upFolder.setUpType(upType);
			upFolder.setTodayFolder(1);
			upFolder.setSpecifiedFolderId("");
			dbConfig.updateUploadFolder(upFolder);
		}
	}

	//
	//ACL共有における対象となる
	//フルパスに対して対応するフォルダIDをACL_Settingへ
	//
	public String getFolderIdWithACLPath(String path) {
		String s = null;
		// Folder ids are keyed by the bare stripped path, with no "USERID:" or "USERNAME:" prefix,
		// in the same ACL file. A path without the prefix returns null.
		if (path.startsWith("/SHAREFOLDER")) {
			String fullpath = path.substring(12);
			s = aclPrefs.getString(fullpath, null);
		}
		return s;
	}

	public void setFolderIdWithACLPath(String folderID, String path) {
		SharedPreferences.Editor prefsEditor = aclPrefs.edit();
		// The path is stored as given. The getter strips "/SHAREFOLDER", so callers should pass
		// the already stripped path.
		prefsEditor.putString(path, folderID);
		prefsEditor.commit();
	}
}
