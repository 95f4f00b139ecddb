/*
 * Holds app-wide settings, each chosen by which provider code PROVIDE_CODE holds. Each switch
 * method compares PROVIDE_CODE with its own fixed group of codes on every call and returns a flag
 * or a style constant. Changing PROVIDE_CODE therefore changes every answer at once. The class
 * also keeps static global state: a screen density and the current user's id and name, set and
 * read through plain accessors.
 */
package asia.proxure.keepdata.util;

/**
 * 機能 공통처리
 *
 */

public class AppCommon {

	/**
	 * Provider codes; the switch methods below compare PROVIDE_CODE against groups of these.
	 */
	public enum PrivideId {
		NSCO,K_OPTI,SMART,INET,INET2,CTC,ELECOM,JBAT,OCE,NSW,KOTO,HITACHI,AXIS,FUSION,NSSOL,ATWORKS,DTS,CREVASYS,JAPANLEARNING,FLEXWP,ENET,DENSAN,NEWSON
	};
	/**
	 * These flags are public, static and not final, so any code can change them at runtime.
	 */
	public static boolean SMART_TEST = false;
	public static boolean MESSAGE_DISPLAY = true;
	public static boolean PIC_COMMENT = true;				// 画像ファイルにコメントを付ける、true
	public static boolean OFFLINE = true;
	public static boolean REPORT_ADD = false;
	public static final String LOG_NAME = "FendeLia";			// ログ名

	/**
	 * Not final, so it can be reassigned; each switch method reads it afresh on every call.
	 */
	public static PrivideId PROVIDE_CODE = PrivideId.CTC;


	public static final String HELP_URL = "http://www.cloudstore.example/help/";

	/**
	 * Return values of topStyle.
	 */
	public static final int TOP_CUBE = 0;
	public static final int TOP_LIST = 1;
	public static final int TOP_TILE = 2;
	public static final int TOP_BY_SETING = 3;

	/**
	 * Return values of helpStyle.
	 */
	public static final int HELP_DISP = 0;
	public static final int HELP_DISABLE = 1;
	public static final int HELP_NODISP = 2;

	/**
	 * Return values of dispServerInfo.
	 */
	public static final int SERVER_INFO_DISP = 0;
	public static final int SERVER_INFO_NODISP = 1;

	public static final String ROOT_NAME = "FendeLia";					//폴더 : FendeLia
	public static final String SELF_PACKAGE = "jp.co.fendelia";					// package名
	public static final String DEFAULT_LOGIN_IP = "lic.cloudstore.example";
	public static final int DEFAULT_LOGIN_PORT = 443;
	public static final String DEFAULT_STORAGE_IP = "str.cloudstore.example";
	public static final int DEFAULT_STORAGE_PORT = 443;

	/**
	 * Stays 1.0f until setScaledDensity is called.
	 */
	private static float scaledDensity = 1.0f;		// 画面の解像度

	/**
	 * Both start as empty strings and hold whatever the setters last stored.
	 */
	private static String userId = "";
	private static String userName = "";

	/**
	 * ssl接続チェック
	 */
	public static boolean checkSsl() {
		// Returns false for ten provider codes and true for all the rest; with the initial
		// PROVIDE_CODE it returns false.
		if( PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.JBAT  ||
				PROVIDE_CODE == PrivideId.ELECOM  ||
				PROVIDE_CODE == PrivideId.AXIS  ||
				PROVIDE_CODE == PrivideId.NSSOL  ||
				PROVIDE_CODE == PrivideId.ATWORKS  ||
				PROVIDE_CODE == PrivideId.INET2  ||
				PROVIDE_CODE == PrivideId.DTS  ||
				PROVIDE_CODE == PrivideId.CREVASYS  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns an ARGB colour int: opaque black by default, opaque white for seven provider codes;
	 * the initial PROVIDE_CODE gives black.
	 */
	public static int getLoginColor() {
		int ret = 0xff000000;
		if( PROVIDE_CODE == PrivideId.NSCO  ||
				PROVIDE_CODE == PrivideId.K_OPTI  ||
				PROVIDE_CODE == PrivideId.HITACHI  ||
				PROVIDE_CODE == PrivideId.NSSOL  ||
				PROVIDE_CODE == PrivideId.ATWORKS  ||
				PROVIDE_CODE == PrivideId.DTS  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			ret = 0xffffffff;
		}
		return ret;
	}

	/**
	 * The three groups share no code, so the order of the checks does not change the result; a
	 * code in none of them gets TOP_CUBE, and the initial PROVIDE_CODE gives TOP_BY_SETING.
	 */
	public static int topStyle() {

		if( PROVIDE_CODE == PrivideId.OCE  ||
				PROVIDE_CODE == PrivideId.NSW  ||
				PROVIDE_CODE == PrivideId.KOTO  ||
				PROVIDE_CODE == PrivideId.FUSION  ||
				PROVIDE_CODE == PrivideId.NSSOL  ||
				PROVIDE_CODE == PrivideId.FLEXWP  ||
				PROVIDE_CODE == PrivideId.HITACHI)
		{
			return TOP_LIST;
		}
		else if( PROVIDE_CODE == PrivideId.ELECOM  ||
				PROVIDE_CODE == PrivideId.JBAT  ||
				PROVIDE_CODE == PrivideId.JAPANLEARNING  ||
				PROVIDE_CODE == PrivideId.NEWSON)
		{
			return TOP_TILE;
		}
		else if( PROVIDE_CODE == PrivideId.NSCO  ||
				PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			return TOP_BY_SETING;
		}
		return TOP_CUBE;
	}

	/**
	 * Returns false for every provider code; the topStyle result has no effect on the value
	 * returned.
	 */
	public static boolean useOffFunction() {
		if( topStyle() == TOP_CUBE) {
		}
		return false;
	}

	/**
	 * Codes in neither group get HELP_DISABLE; the initial PROVIDE_CODE gives HELP_DISP.
	 */
	public static int helpStyle() {
		if( PROVIDE_CODE == PrivideId.ELECOM ||
				PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.OCE  ||
				PROVIDE_CODE == PrivideId.JBAT  ||
				PROVIDE_CODE == PrivideId.FLEXWP  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			return HELP_DISP;
		}
		else if( PROVIDE_CODE == PrivideId.NSW  ||
				PROVIDE_CODE == PrivideId.HITACHI  ||
				PROVIDE_CODE == PrivideId.FUSION  ||
				PROVIDE_CODE == PrivideId.ATWORKS  ||
				PROVIDE_CODE == PrivideId.DTS  ||
				PROVIDE_CODE == PrivideId.CREVASYS  ||
				PROVIDE_CODE == PrivideId.JAPANLEARNING  ||
				PROVIDE_CODE == PrivideId.NEWSON)
		{
			return HELP_NODISP;
		}
		return HELP_DISABLE;
	}

	/**
	 * Every code that returns true here also gets HELP_DISP from helpStyle, but one HELP_DISP code
	 * returns false here.
	 */
	public static boolean helpStartByIntent() {
		if( PROVIDE_CODE == PrivideId.ELECOM  ||
				PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.JBAT  ||
				PROVIDE_CODE == PrivideId.FLEXWP  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			return true;
		}
		return false;
	}
	/**
	 * The initial PROVIDE_CODE gives SERVER_INFO_NODISP.
	 */
	public static int dispServerInfo() {
		if( PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.OCE ||
				PROVIDE_CODE == PrivideId.NSSOL)
		{
			return SERVER_INFO_NODISP;
		}
		return SERVER_INFO_DISP;
	}

	/**
	 * dispCorpId and dispNetPrint test the same two codes and always return opposite values.
	 */
	public static boolean dispCorpId() {
		if( PROVIDE_CODE == PrivideId.INET ||
				PROVIDE_CODE == PrivideId.DENSAN)
		{
			return false;
		}
		return true;
	}
	public static boolean dispNetPrint() {
		if( PROVIDE_CODE == PrivideId.INET ||
				PROVIDE_CODE == PrivideId.DENSAN)
		{
			return true;
		}
		return false;
	}
	/**
	 * False for three codes, including both that hide the corporate id.
	 */
	public static boolean dispPbMaps()
	{
		if( PROVIDE_CODE == PrivideId.INET ||
				PROVIDE_CODE == PrivideId.DENSAN  ||
				PROVIDE_CODE == PrivideId.INET2)
		{
			return false;
		}
		return true;
	}
	/**
	 * dispPbGroup and dispIncommingLog are false for the same single code, which is the initial
	 * PROVIDE_CODE, so both start out false.
	 */
	public static boolean dispPbGroup()
	{
		if( PROVIDE_CODE == PrivideId.CTC)
		{
			return false;
		}
		return true;
	}

	public static boolean dispIncommingLog(){
		if( PROVIDE_CODE == PrivideId.CTC)
		{
			return false;
		}
		return true;
	}

	/**
	 * The initial PROVIDE_CODE gives false.
	 */
	public static boolean dispIncommingToastSetting(){
		if( PROVIDE_CODE == PrivideId.CTC ||
				PROVIDE_CODE == PrivideId.INET ||
				PROVIDE_CODE == PrivideId.DENSAN)
		{
			return false;
		}
		return true;
	}

	/**
	 * True for eleven provider codes; the initial PROVIDE_CODE gives true.
	 */
	public static boolean dispPersonalInfoConf() {
		if( PROVIDE_CODE == PrivideId.NSCO  ||
				PROVIDE_CODE == PrivideId.K_OPTI  ||
				PROVIDE_CODE == PrivideId.CTC  ||
				PROVIDE_CODE == PrivideId.ELECOM  ||
				PROVIDE_CODE == PrivideId.OCE  ||
				PROVIDE_CODE == PrivideId.HITACHI  ||
				PROVIDE_CODE == PrivideId.FUSION  ||
				PROVIDE_CODE == PrivideId.INET  ||
				PROVIDE_CODE == PrivideId.DENSAN  ||
				PROVIDE_CODE == PrivideId.NEWSON  ||
				PROVIDE_CODE == PrivideId.ENET)
		{
			return true;
		}
		return false;
	}

	/**
	 * dispPasswordReset and dispChatNewAdd are true for the same single code.
	 */
	public static boolean dispPasswordReset()
	{
		if( PROVIDE_CODE == PrivideId.NSCO)
		{
			return true;
		}
		return false;
	}

	public static boolean dispChatNewAdd()
	{
		if( PROVIDE_CODE == PrivideId.NSCO)
		{
			return true;
		}
		return false;
	}
    /**
     * True for three provider codes only.
     */
    public static boolean dispIpPhone()
    {
        if( PROVIDE_CODE == PrivideId.NSCO || PROVIDE_CODE == PrivideId.K_OPTI || PROVIDE_CODE == PrivideId.NEWSON)
        {
            return true;
        }
        return false;
    }
	/**
	 * Returns false whatever PROVIDE_CODE holds.
	 */
	public static boolean dispWeekCalendar()
    {
        return false;
    }

	public static boolean dispPushMessage()
	{
		if( PROVIDE_CODE == PrivideId.FUSION ||
				PROVIDE_CODE == PrivideId.INET)
		{
			return false;
		}
		return true;
	}
	/**
	 * The initial PROVIDE_CODE gives false here, while dispPushMessage gives true for it.
	 */
	public static boolean dispTrash()
	{
		if( PROVIDE_CODE == PrivideId.HITACHI ||
				PROVIDE_CODE == PrivideId.INET ||
				PROVIDE_CODE == PrivideId.CTC ||
				PROVIDE_CODE == PrivideId.ELECOM )
		{
			return false;
		}
		return true;
	}

	public static float getScaledDensity() {
		return scaledDensity;
	}

	/**
	 * The value is stored as given, with no range check.
	 */
	public static void setScaledDensity(float newscaledDensity) {
		scaledDensity = newscaledDensity;
	}

	/**
	 * The id is stored as given and returned unchanged by getUserId.
	 */
	public static void setUserId(String newUserId){
		userId = newUserId;
	}

	public static String getUserId(){
		return userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		AppCommon.userName = userName;
	}

}
