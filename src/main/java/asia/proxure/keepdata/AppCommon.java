/*
 * Holds build-wide settings and runtime session values as static members shared across the app.
 * The provider-specific methods each compare the mutable PROVIDE_CODE against fixed lists of
 * PrivideId members and return a flag or display-style constant, so the result can change after
 * PROVIDE_CODE is reassigned. Screen size, density and the logged-in user's ID and name are stored
 * here by their setters and read back by their getters; this class does not compute them.
 */
package asia.proxure.keepdata;

import android.graphics.Color;

/**
 * 環境に依存する情報を集約する
 *
 */
public class AppCommon {
	/** 検証版フラグ */
	public static boolean SMART_TEST = false;
	/** メッセージ表示の利用・非利用 */
	public static boolean MESSAGE_DISPLAY = true;
	/** コメント機能利用・非利用 */
	public static boolean PIC_COMMENT = true;
	/** オフライン機能利用・非利用 */
	public static boolean OFFLINE = true;

	/** レポート追加機能の利用・非利用 */
	public static boolean REPORT_ADD = false;

	/**
	 * Every feature method below reads this at call time; with the default CTC, checkSsl is false,
	 * topStyle gives TOP_LIST, helpStyle gives HELP_DISP and dispServerInfo gives
	 * SERVER_INFO_NODISP.
	 */
	public static PrivideId PROVIDE_CODE = PrivideId.CTC; // 提供先コード

	/** 開発用・リリース用ログ出力設定 */
	public static final boolean LOG_OUTPUT = false;
	/** ログ名 */
	public static final String LOG_NAME = "FendeLia";
	/** アプリのパッケージID */
	public static final String SELF_PACKAGE = "jp.co.fendelia";
	/** 初期ログインサーバーの値 */
	public static final String DEFAULT_LOGIN_IP = "lic.service.example";
	public static final int DEFAULT_LOGIN_PORT = 443;
	/** 初期ストレージサーバーの値 */
	public static final String DEFAULT_STORAGE_IP = "str.service.example";
	public static final int DEFAULT_STORAGE_PORT = 443;
	/** アプリルートフォルダ名 */
	public static final String ROOT_NAME = "FendeLia";

	/** トップ画面の表示種別 */
	public static final int TOP_CUBE = 0;
	/**
	 * TOP_CUBE, TOP_LIST and TOP_GRIDLIST are the only values topStyle returns.
	 */
	public static final int TOP_LIST = 1;
	public static final int TOP_GRIDLIST = 2;
	/** サーバー情報の表示種別 */
	public static final int SERVER_INFO_DISP = 0;
	public static final int SERVER_INFO_NODISP = 1;
	/** ヘルプ種別 */
	public static final int HELP_DISP = 0;
	/**
	 * HELP_DISABLE is 1 and HELP_NODISP is 2, so compare helpStyle results by constant name rather
	 * than assuming declaration order matches numeric order.
	 */
	public static final int HELP_NODISP = 2;
	public static final int HELP_DISABLE = 1;
	/** ヘルプURL */
	public static final String HELP_URL = "http://www.service.example/help/";
	
	/**
	 * All three stay zero until their setters are called.
	 */
	private static int terminalHeight = 0;
	private static int terminalWidth = 0;
	private static float terminalDensity = 0;

	/** sslの利用設定 */
	public static boolean checkSsl() {
		// Returns true for any provider not among these ten, so SMART or OCE gives true while CTC
		// or ENET gives false.
		return (PROVIDE_CODE != PrivideId.CTC && PROVIDE_CODE != PrivideId.JBAT && PROVIDE_CODE != PrivideId.ELECOM
				&& PROVIDE_CODE != PrivideId.AXIS && PROVIDE_CODE != PrivideId.NSSOL
				&& PROVIDE_CODE != PrivideId.ATWORKS && PROVIDE_CODE != PrivideId.INET2
				&& PROVIDE_CODE != PrivideId.DTS && PROVIDE_CODE != PrivideId.CREVASYS && PROVIDE_CODE != PrivideId.ENET);
	}

	/** 企業IDの表示 */
	public static boolean dispCorpId() {
		// Returns false only for INET and DENSAN, which is exactly where dispNetPrint returns
		// true.
		return (PROVIDE_CODE != PrivideId.INET && PROVIDE_CODE != PrivideId.DENSAN);
	}

	/**
	 * ログイン画面の文字色
	 * @return Color
	 */
	public static int getLoginColor() {
		// Black is the fallback; only the seven providers tested below switch the login text to
		// white.
		int color = Color.BLACK;

		if (PROVIDE_CODE == PrivideId.NSCO
				|| PROVIDE_CODE == PrivideId.K_OPTI
				|| PROVIDE_CODE == PrivideId.HITACHI
				|| PROVIDE_CODE == PrivideId.NSSOL
				|| PROVIDE_CODE == PrivideId.ATWORKS
				|| PROVIDE_CODE == PrivideId.DTS
				|| PROVIDE_CODE == PrivideId.ENET) {
			color = Color.WHITE;
		}
		return color;
	}
	
	/** TOPスタイルの利用設定を返す */
	public static int topStyle() {
		// Checked in order and the two lists share no member; for example KOTO gives TOP_LIST,
		// JAPANLEARNING gives TOP_GRIDLIST and SMART falls through to TOP_CUBE.
		if (PROVIDE_CODE == PrivideId.NSCO
				|| PROVIDE_CODE == PrivideId.CTC
				|| PROVIDE_CODE == PrivideId.KOTO
				|| PROVIDE_CODE == PrivideId.NSSOL
				|| PROVIDE_CODE == PrivideId.ENET) {
			return TOP_LIST;
		} else if (PROVIDE_CODE == PrivideId.ELECOM
				|| PROVIDE_CODE == PrivideId.JBAT
				|| PROVIDE_CODE == PrivideId.JAPANLEARNING) {
			return TOP_GRIDLIST;
		}
		return TOP_CUBE;
	}

	/** オフライン機能の利用設定を返す */
	public static boolean useOffFunction() {
		// Returns false for every provider and does not read the OFFLINE field.
		return false;
	}

	/** ヘルプの利用設定を返す */
	public static int helpStyle() {
		// Providers in neither list, such as INET or SMART, get HELP_DISABLE.
		if (PROVIDE_CODE == PrivideId.ELECOM
				|| PROVIDE_CODE == PrivideId.CTC
				|| PROVIDE_CODE == PrivideId.OCE
				|| PROVIDE_CODE == PrivideId.JBAT
				|| PROVIDE_CODE == PrivideId.FLEXWP
				|| PROVIDE_CODE == PrivideId.ENET) {
			return HELP_DISP;
		} else if (PROVIDE_CODE == PrivideId.NSW
				|| PROVIDE_CODE == PrivideId.HITACHI
				|| PROVIDE_CODE == PrivideId.FUSION
				|| PROVIDE_CODE == PrivideId.ATWORKS
				|| PROVIDE_CODE == PrivideId.DTS
				|| PROVIDE_CODE == PrivideId.CREVASYS
				|| PROVIDE_CODE == PrivideId.JAPANLEARNING) {
			return HELP_NODISP;
		}
		return HELP_DISABLE;
	}

	/** ヘルプをIntentで起動するか */
	public static boolean helpStartByIntent() {
		// Same providers as the HELP_DISP list except OCE, so OCE shows help without starting it
		// by Intent.
		if (PROVIDE_CODE == PrivideId.ELECOM
				|| PROVIDE_CODE == PrivideId.CTC
				|| PROVIDE_CODE == PrivideId.JBAT
				|| PROVIDE_CODE == PrivideId.FLEXWP
				|| PROVIDE_CODE == PrivideId.ENET) {
			return true;
		}
		return false;
	}

	/** サーバー情報の表示種別を返す */
	public static int dispServerInfo() {
		if (PROVIDE_CODE == PrivideId.CTC
				|| PROVIDE_CODE == PrivideId.OCE
				|| PROVIDE_CODE == PrivideId.NSSOL
				|| PROVIDE_CODE == PrivideId.ENET) {
			return SERVER_INFO_NODISP;
		}
		return SERVER_INFO_DISP;
	}

	/** ネットプリントの表示 */
	public static boolean dispNetPrint() {

		if (PROVIDE_CODE == PrivideId.INET || PROVIDE_CODE == PrivideId.DENSAN) {
			return true;
		}

		return false;
	}

	/** 地図の表示 */
	public static boolean dispPbMaps() {

		// False only for INET, DENSAN and INET2.
		if (PROVIDE_CODE != PrivideId.INET && PROVIDE_CODE != PrivideId.DENSAN && PROVIDE_CODE != PrivideId.INET2) {
			return true;
		}

		return false;
	}

	/** グループの表示 */
	public static boolean dispPbGroup() {
		// Only CTC hides groups; dispIncommingLog uses the same single exclusion.
		if (PROVIDE_CODE != PrivideId.CTC) {
			return true;
		}

		return false;
	}

	/** 着信ログの表示 */
	public static boolean dispIncommingLog() {
		if (PROVIDE_CODE != PrivideId.CTC) {
			return true;
		}

		return false;
	}

	/** 着信トースト設定の表示 */
	public static boolean dispIncommingToastSetting() {
		if (PROVIDE_CODE == PrivideId.NSCO
				|| PROVIDE_CODE == PrivideId.OCE || PROVIDE_CODE == PrivideId.FUSION) {
			return true;
		}

		return false;
	}

	/** 個人情報設定の表示 */
	public static boolean dispPersonalInfoConf() {
		if (PROVIDE_CODE == PrivideId.NSCO
				|| PROVIDE_CODE == PrivideId.K_OPTI
				|| PROVIDE_CODE == PrivideId.CTC
				|| PROVIDE_CODE == PrivideId.OCE
				|| PROVIDE_CODE == PrivideId.FUSION
				|| PROVIDE_CODE == PrivideId.INET
				|| PROVIDE_CODE == PrivideId.DENSAN) {
			return true;
		}

		return false;
	}

	/** IP電話の表示 */
	public static boolean dispIpPhone() {
		if (PROVIDE_CODE == PrivideId.NSCO
				|| PROVIDE_CODE == PrivideId.K_OPTI) {
			return true;
		}

		return false;
	}

	/** 週カレンダー表示(利用なし) */
	public static boolean dispWeekCalendar() {
		return false;
	}

	public static void setTerminalHeight(int terminalHeight) {
		AppCommon.terminalHeight = terminalHeight;
	}
	
	public static int getTerminalHeight() {
		return terminalHeight;
	}

	public static void setTerminalWidth(int terminalWidth) {
		AppCommon.terminalWidth = terminalWidth;
	}
	
	public static int getTerminalWidth() {
		return terminalWidth;
	}

	public static float getTerminalDensity() {
		return terminalDensity;
	}

	public static void setTerminalDensity(float terminalDensity) {
		AppCommon.terminalDensity = terminalDensity;
	}

	/**
	 * Members are compared with == and !=, so a new member lands in each method's fallback branch,
	 * e.g. checkSsl true and topStyle TOP_CUBE.
	 */
	public enum PrivideId {
		NSCO, INET, INET2, CTC, SMART, OCE, JBAT, ELECOM, NSW, FUSION, KOTO, HITACHI, AXIS, NSSOL, ATWORKS, DTS, CREVASYS, JAPANLEARNING, FLEXWP, K_OPTI, ENET, DENSAN
	}
	
	/**
	 * Both start as empty strings and the setters store whatever they are given, including null.
	 */
	private static String userId = ""; //ログインユーザーID
	private static String userName = ""; //ログインユーザー名

	/**
	 * ログインユーザーID設定
	 * @param userId
	 */
	public static void setUserId(String userId) {
		AppCommon.userId = userId;
	}

	/**
	 * ログインユーザーIDを取得
	 * @return
	 */
	public static String getUserId() {
		return userId;
	}

	/**
	 * ログインユーザー名を取得
	 * @return
	 */
	public static String getUserName() {
		return userName;
	}

	/**
	 * ログインユーザー名を設定
	 * @param userName
	 */
	public static void setUserName(String userName) {
		AppCommon.userName = userName;
	}
	
	
}
