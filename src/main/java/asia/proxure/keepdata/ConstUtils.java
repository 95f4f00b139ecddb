/*
 * Holds the app's shared constants: string codes for call routes, permissions, upload states, item
 * types and share ranges; path prefixes that mark where an item lives; and int codes for screen
 * modes, request codes, results, menu and action ids, sort and search keys, and error numbers.
 * Nothing is computed, and all members are static. The int groups are separate numbering spaces
 * that reuse the same small numbers across groups. The static final members are compile-time
 * constants that Java inlines into callers, so a changed value takes effect only in classes that
 * are recompiled.
 */
package asia.proxure.keepdata;

public class ConstUtils {
	
	public static final String FROM_APP_KINGSOFT_PACKAGE = "jp.kingsoft.officesmartbiz";

	public static final int MAIL_DELAY_TIME = 1;
	
	public static final String NO_NAME_IN_PHONEBOOK = "Unknown Unknown";
	/**
	 * Permission flags are the digit strings "1" and "0", so callers need equals rather than == to
	 * compare them; this applies to each String code in this class.
	 */
	public static final String PERMISSION_EDIT = "1";
	public static final String PERMISSION_READINLY = "0";
	
	/**
	 * Call-route codes are the distinct digit strings "0" through "8", so a new route needs a
	 * digit string not yet used here.
	 */
	public static final String CALL_WITH_STANDARD = "0";
	public static final String CALL_WITH_050PLUS = "1";
	public static final String CALL_WITH_MOBILE_CHOICE = "2";
	public static final String CALL_WITH_MOBILE_CHOICE_050 = "3";
	public static final String CALL_WITH_SMARTALK = "4";
	public static final String CALL_WITH_LALACALL = "5";
	public static final String CALL_WITH_SIP = "6";
	public static final String CALL_WITH_IP_PHONE = "7";
	public static final String CALL_WITH_RECORDING = "8";
	
	public static final String UPTYPE = "2";
	public static final String UPTYPE_UP = "0";
	public static final String UPTYPE_ERROR = "1";
	public static final String TIMESTAMP = "0";
	/**
	 * Item-type tags differ in case: folder, sharefolder and file are lower case while the others
	 * are upper case, and String.equals is case-sensitive, so each must be matched exactly as
	 * written.
	 */
	public static final String APPTYPE_FOLDER = "folder";
	public static final String APPTYPE_SHAREFOLDER = "sharefolder";
	public static final String APPTYPE_FILE = "file";
	public static final String APPTYPE_MEMOFILE = "MEMOFILE";
	public static final String APPTYPE_OFFLINELOG = "OFFLINE_LOG";
	public static final String APPTYPE_PBGROUP = "PHONEBOOKGROUP";
	public static final String APPTYPE_PHONEBOOK = "PHONEBOOK";
	public static final String APPTYPE_SCHEDULE = "SCHEDULE";
	public static final String APPTYPE_CALLIN = "CALLIN";
	public static final String APPTYPE_CALLIN_EXT = "CALLIN_EXT";
	public static final String APPTYPE_CALLOUT = "CALLOUT";
	public static final String TYPE_PICTRUE = "picture";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_MEMO = "memo";
	public static final String TYPE_OTHER = "other_app";

	/**
	 * The backup location sits under MYFOLDER_PREFIX, and its sync-control entry name starts with
	 * a dot.
	 */
	public static final String BACKUP_FOLDER = "/FOLDER/BackupFolder";
	public static final String BACKUP_FOLDER_SYNCCTRL = ".SyncCtrl";
	/**
	 * In source, \\ is one backslash and \" is one double quote, so at runtime this holds nine
	 * characters, each preceded by a space: backslash, slash, colon, asterisk, question mark,
	 * double quote, less-than, greater-than and bar.
	 */
	public static final String FILE_NAME_LIMIT_CODE = " \\ / : * ? \" < > |";

	/**
	 * Screen modes run from 0 to 4 with no gaps.
	 */
	public static final int MODE_NEW = 0; //新規作成
	public static final int MODE_NEW_PART = 1; //予定の一部を新規作成
	public static final int MODE_EDIT = 2;
	public static final int MODE_EDIT_PART = 3;
	public static final int MODE_VIEW = 4; //参照
	
	/**
	 * Transition-source modes 0 to 5 reuse the numbers of the screen modes above, so a bare int
	 * does not show which group it came from.
	 */
	public static final int MODE_FROM_TOP = 0; //TOPからの遷移
	public static final int MODE_FROM_CALENDAR = 1; //カレンダー画面からの遷移
	public static final int MODE_FROM_ADDFILE = 2;	//新規追加からの遷移
	public static final int MODE_FROM_UPFOLDER = 3; //上位フォルダからの遷移
	public static final int MODE_FROM_CHATFILE = 4; // チャットフォルダからの遷移
	public static final int MODE_FROM_IPPHONE = 5;	//IPPhone画面からの遷移
	
	/**
	 * Request codes 1 to 9 are each distinct, so one result handler can switch on them without
	 * ambiguity.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_CAMERA_PREVIEW = 2;
	
	public static final int REQUEST_VEDIO = 3;
	public static final int REQUEST_OPEN_FILE = 4;
	public static final int REQUEST_LOCK_OPEN_FILE = 5;
	public static final int REQUEST_PBOOK = 6;
	public static final int REQUEST_PBGROUP = 7;
	public static final int REQUEST_SCH = 8;
	public static final int REQUEST_RPT = 9;
	//結果返却値
	public static final int RESULT_OK = 0;
	/**
	 * RESULT_OK is 0 and RESULT_ERROR is -1 here, while Android's Activity.RESULT_OK is -1 and
	 * Activity.RESULT_CANCELED is 0, so these codes must not be compared with the platform's
	 * result codes.
	 */
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_CANCEL = 8;
	public static final int RESULT_BACK = 999;
	public static final int RESULT_KEY_DOWN = 888;
	
	//OPTION MENU
	public static final int MENU_OFFLINE = 0;
	/**
	 * Main menu ids run from 0 to 8 and from 10 to 32, with 9 unused.
	 */
	public static final int MENU_HOME = 1;
	public static final int MENU_SETTING = 2;
	public static final int MENU_INFO = 3;
	public static final int MENU_NOTIFI = 4;
	public static final int MENU_HELP = 5;
	public static final int MENU_IMPORT = 6;
	public static final int MENU_UPLOAD_STOP = 7;
	public static final int MENU_CLOSE = 8;
	public static final int MENU_SORT = 10;
	public static final int MENU_PASTE = 11;
	public static final int MENU_SEARCH = 12;
	public static final int MENU_REFRESH = 13;
	public static final int MENU_DELETE = 14;
	public static final int MENU_ADD_FAVORITE = 15;
	public static final int MENU_LOCK = 16;
	public static final int MENU_UNLOCK = 17;
	public static final int MENU_NEW_FILE = 18;
	public static final int MENU_SAVE = 19;
	public static final int MENU_EDIT = 20;
	public static final int MENU_PAGE_FIRST = 21;
	public static final int MENU_PAGE_PREV = 22;
	public static final int MENU_PAGE_NEXT = 23;
	public static final int MENU_PAGE_LAST = 24;
	public static final int MENU_QUALITY = 25;
	public static final int MENU_GPS_INFO = 26;
	public static final int MENU_LIST_SCH = 27;
	public static final int MENU_LIST_RPT = 28;
	public static final int MENU_LIST_LOG = 29;
	public static final int MENU_LIST_ALBUM = 30;
	public static final int MENU_LIST_AUDIO = 31;
	public static final int MENU_LIST_MEMO = 32;
	/**
	 * MENU_WEEK has the value 11, like MENU_PASTE, and MENU_WEB_LINK has 13, like MENU_REFRESH, so
	 * one switch over item ids cannot hold case labels for both members of either pair.
	 */
	public static final int MENU_WEEK = 11;
	public static final int MENU_WEB_LINK = 13;
	/**
	 * MENU_CHAT is 555, well outside the 0 to 32 range of the other menu ids.
	 */
	public static final int MENU_CHAT = 555;
	
	/**
	 * Chat sort ids 0 to 7 and chat memo ids 0 and 1 are their own numbering spaces and overlap
	 * the main menu ids.
	 */
	public static final int MENU_CHAT_SORT_REPLACE = 0;
	public static final int MENU_CHAT_SORT_CANCLE = 1;
	public static final int MENU_CHAT_SORT_CREATE_DES = 2;
	public static final int MENU_CHAT_SORT_CREATE_ASC = 3;
	public static final int MENU_CHAT_SORT_UPDATE_DES = 4;
	public static final int MENU_CHAT_SORT_UPDATE_ASC = 5;
	public static final int MENU_CHAT_SORT_NAME_ASC = 6;
	public static final int MENU_CHAT_SORT_NAME_DES = 7;
	
	public static final int MENU_CHAT_MEMO_CREATE = 0;
	public static final int MENU_CHAT_MEMO_BACK = 1;
	
	public static final int WEB_LINK_MAX_COUNT = 100;
	
	/**
	 * These are class names held as plain strings, so renaming or moving those classes does not
	 * update them.
	 */
	public static final String SERVICE_NAME_UPLOAD = "asia.proxure.keepdata.HandleService";
	public static final String SERVICE_NAME_OFFLINE = "asia.proxure.keepdata.OfflineService";

	/**
	 * Unlike the rest, these list ids are static but not final: any code can reassign them at
	 * runtime, every reader then sees the new value, and they are not inlined into callers.
	 */
	public static int ALBUM_LIST_ID = 1;
	public static int MEMO_LIST_ID = 2;
	public static int AUDIO_LIST_ID = 3;
	public static int FOLDER_LIST_ID = 4;
	public static int LOCAL_LIST_ID = 5;
	
	/**
	 * LOCAL_MYFOLDER_PREFIX equals LOCALFOLDER_PREFIX followed by MYFOLDER_PREFIX ("/LOCALFOLDER"
	 * + "/FOLDER"), and LOCAL_FAV_FOLDER_PREFIX equals LOCALFOLDER_PREFIX + FAV_FOLDER_PREFIX; the
	 * values are written out in full, so changing one side does not change the other.
	 */
	public static final String LOCAL_FAV_FOLDER_PREFIX = "/LOCALFOLDER/.Favorite.";
	public static final String LOCAL_SHAREFOLDER_PREFIX = "/LOCALFOLDER/SHAREFOLDER";
	public static final String LOCAL_MYFOLDER_PREFIX = "/LOCALFOLDER/FOLDER";
	
	public static final String LOCALFOLDER_PREFIX = "/LOCALFOLDER";
	public static final String MYFOLDER_PREFIX = "/FOLDER";
	public static final String CHAT_FOLDER = "/CHAT";
	/**
	 * FileTypeAnalyzer.isBinderMemo looks for this marker at index 10 of a path.
	 */
	public static final String CHAT_ROOT_FOLDER = "/.CHAT./";
	
	/**
	 * Some prefixes end with a slash and some do not: a startsWith test with FOLDER_PREFIX
	 * "/FOLDER/" matches "/FOLDER/x" but not "/FOLDER", which MYFOLDER_PREFIX does match.
	 */
	public static final String FOLDER_PREFIX = "/FOLDER/";
	public static final String FILE_PREFIX = "/FILE/";
	public static final String SEACH_PREFIX = "/SEARCH/";
	public static final String MEMO_SEACH_PREFIX = "/MEMOSEARCH";
	public static final String CHAT_SEACH_PREFIX = "/CHATSEARCH";
	public static final String SHAREFOLDER_PREFIX = "/SHAREFOLDER/";
	public static final String SHAREFILE_PREFIX = "/SHAREFILE/";
	public static final String SHARESEACH_PREFIX = "/SHARESEARCH/";
	/**
	 * The fixed folders below, FAV_FOLDER_PREFIX and BINDER_MEMO_FOLDER_PREFIX, each begin with
	 * FOLDER_PREFIX, so a FOLDER_PREFIX startsWith check also accepts them.
	 */
	public static final String MEMO_FOLDER_PREFIX = "/FOLDER/Memo";
	public static final String PHO_FOLDER_PREFIX = "/FOLDER/Photos";
	public static final String REC_FOLDER_PREFIX = "/FOLDER/Recorder";
	public static final String FAV_FOLDER_PREFIX = "/FOLDER/.Favorite.";
	public static final String BINDERMEMO_FOLDER_PREFIX = "/MEMOFILE/.MEMO.";
	public static final String BINDERMEMOFILE_PREFIX = "/MEMOFILE/";
	public static final String BINDER_MEMO_FOLDER_PREFIX = "/FOLDER/.MEMO.";
	public static final String BINDER_MEMO_ROOT_FOLDER = "/MEMOCAT/.MEMO.";
	public static final String PDF_PREFIX = "/PDF";
	public static final String SHAREPDF_PREFIX = "/SHAREPDF";
	public static final String CHATROOM_PREFIX = "/CHATROOM";
	public static final String CHATFILE_PREFIX = "/CHATPLAIN";
	
	public static final String PARA_PDF_EDIT_PAGENO = "pageno";
	
	public static final String UUTD_PREFIX_DC01 = "dc01";
	public static final String UUTD_PREFIX_MEMO = "mem";
	public static final String UUTD_PREFIX_CHAT = "chat";

	/**
	 * Each ascending sort key is even and its descending partner is one more, e.g. name 100/101
	 * and user 106/107.
	 */
	public static final int SORT_BY_NAME_ASC = 100;
	public static final int SORT_BY_NAME_DESC = 101;
	public static final int SORT_BY_SIZE_ASC = 102;
	public static final int SORT_BY_SIZE_DESC = 103;
	public static final int SORT_BY_DATE_ASC = 104;
	public static final int SORT_BY_DATE_DESC = 105;
	public static final int SORT_BY_USER_ASC = 106;
	public static final int SORT_BY_USER_DESC = 107;
	
	/**
	 * The search keys 120 and 121 lie outside the 100 to 107 sort range, so the two kinds of keys
	 * cannot be confused.
	 */
	public static final int SEARCH_BY_NAME = 120;
	public static final int SEARCH_BY_USER = 121;

	public static final String SEARCH_TYPE_FILENAME = "filename";
	public static final String SEARCH_TYPE_AUTHNAME = "authname";
	
	public static final String SHARE_RANGE_PERSONAL = "0"; // 個人用共有
	public static final String SHARE_RANGE_BUSYO = "1"; //部署単位共有
	public static final String SHARE_RANGE_KIGYOU = "2"; //企業単位共有

	//====================================================================
	public static final int ACTION_DISPLAY = 0;
	/**
	 * Action ids are declared out of order, but together they cover each value from 0 to 18
	 * exactly once.
	 */
	public static final int ACTION_RENAME = 1;
	public static final int ACTION_COPY = 3;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_PERMISION = 4;
	public static final int ACTION_NETPRINT = 7;
	public static final int ACTION_FAVORITE = 8;
	public static final int ACTION_OPEN_POSITION = 9;
	public static final int ACTION_LOCK = 10;
	public static final int ACTION_UNLOCK = 11;
	public static final int ACTION_LOCK_DISP = 12;
	public static final int ACTION_UPLOAD_FOLDER = 13;
	public static final int ACTION_CALL = 14;
	public static final int ACTION_MAP = 15;
	public static final int ACTION_COMPANY_URL = 16;
	public static final int ACTION_OPEN_TO_OTHERAPP = 17;
	public static final int ACTION_MAIL = 5;
	public static final int ACTION_WEBLINK = 6;
	public static final int ACTION_IP_CALL = 18;
	
	//====================================================================
	// 着信表示モード
	// ----------------------------------------------------
	public static final int INCOMMING_DISP_DISP = 0; // 0:表示
	public static final int INCOMMING_DISP_LIMITED = 1; // 1：限定表示
	public static final int INCOMMING_DISP_NONE = 2; // 2：表示しない
	// 着信表示位置
	// ----------------------------------------------------
	public static final int INCOMMING_POS_TOP = 0;
	public static final int INCOMMING_POS_MIDDLE = 1;
	public static final int INCOMMING_POS_BOTTOM = 2;
	
	//====================================================================
	public static final int NETWORK_ERROR = 99;
	/**
	 * Network error codes 98 and 99 sit well above the local error codes 9 to 19 below.
	 */
	public static final int NETWORK_ERROR_EX_CSS = 98;
	
	/**
	 * The local error codes, LOGIN_NG values included, are distinct numbers from 9 to 19.
	 */
	public static final int ERROR_SD_OVERSIZE = 13;
	public static final int ERROR_SD_MOUNTED = 14;
	public static final int ERROR_INVALID_SHORTCUT = 15;
	public static final int ERROR_OTHERUSER_SHORTCUT = 16;
	public static final int ERROR_ONLINE_SHORTCUT = 17;
	
	//フォルダ無し(無いパス)
	public static final int ERROR_NO_FOLDER = 18;
	public static final int ERROR_PASSWORD_EXPIRE = 19;
	public static final int LOGIN_NG_INPUTEMPTY = 9;
	public static final int LOGIN_NG_MULTIBYTE = 10;
	public static final int LOGIN_NG_AUTH = 11;
	public static final int LOGIN_NG_STORAG = 12;
	
	/**
	 * The three-digit values equal the status number in their name; the four-digit ones append one
	 * digit to a status to split a case, e.g. ERROR_CODE_403_PE007 = 403 * 10 + 7 = 4037 and
	 * ERROR_CODE_409_SRC = 409 * 10 + 2 = 4092.
	 */
	public static final int ERROR_CODE_304 = 304;
	public static final int ERROR_CODE_400 = 400;
	public static final int ERROR_CODE_401 = 401;
	public static final int ERROR_CODE_403 = 403;
	public static final int ERROR_CODE_403_PE007 = 4037;
	public static final int ERROR_CODE_403_PE008 = 4038;
	public static final int ERROR_CODE_404 = 404;
	public static final int ERROR_CODE_406 = 406;
	public static final int ERROR_CODE_409 = 409;
	public static final int ERROR_CODE_409_SRC = 4092;
	public static final int ERROR_CODE_409_DST = 4093;
	public static final int ERROR_CODE_410 = 410;
	public static final int ERROR_CODE_413 = 413;
	public static final int ERROR_CODE_416 = 416;
	public static final int ERROR_CODE_507 = 507;
	/**
	 * This follows the same scheme on 404: 404 * 10 + 2 = 4042.
	 */
	public static final int ERROR_CODE_PE002 = 4042;
}
