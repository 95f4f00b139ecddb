package asia.proxure.keepdata;

import android.content.Context;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.LisenceInfo;

/**
 * Tests begin behind the licence check: this leaves, through the app's own classes, what a successful
 * util.LisenceCertification.checkProc leaves (account and servers in the settings table and in
 * CommPreferences, signed-in state, login mode 0, user id and name in AppCommon). Nothing here calls or
 * passes the licence server: that stand-in refuses every login.
 */
public final class SignedIn {
	public static final String CORP = "corp01";
	public static final String USER = "user01";
	public static final String USER_NAME = "Taro Test";

	private SignedIn() {}

	/** Server settings as SettingServerDialog stores them: both servers on this machine. */
	public static DTBean.SettingTb servers(Context ctx, int loginPort, int storagePort) {
		DataBaseConfig db = new DataBaseConfig(ctx);
		DTBean.SettingTb s = db.getSettingInfo();
		s.setLoginServerIp("127.0.0.1");
		s.setLoginServerPort(loginPort);
		s.setServerIp("127.0.0.1");
		s.setServerPort(storagePort);
		db.updateServer(s, false);
		return s;
	}

	public static void as(Context ctx, int storagePort) {
		DTBean.SettingTb s = servers(ctx, 1, storagePort);
		s.setCorpId(CORP);
		s.setUserId(USER);
		s.setPassword("");
		new DataBaseConfig(ctx).updateUserInfo(s, 1, true, false);
		CommPreferences prefs = new CommPreferences(ctx);
		LisenceInfo info = new LisenceInfo();
		info.setUserName(USER_NAME);
		info.setUserKey("key-" + USER);
		info.setKigyoID(CORP);
		prefs.saveSigninStatus(true);
		prefs.saveAccountInfo(CORP, USER, "");
		prefs.saveServerInfo(s);
		prefs.saveLisenceInfo(info);
		prefs.saveLoginMode(0);
		AppCommon.setUserId(USER);
		AppCommon.setUserName(prefs.getUserName());
	}
}
