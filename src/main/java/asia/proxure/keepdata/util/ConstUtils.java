/*
 * Holds the app's shared constants as static fields: integer codes for background task kinds, web
 * API errors, sort orders, screen sources, menus, list actions, activity results and requests, and
 * strings for server path prefixes, item types, upload states, call methods and share ranges.
 * Nothing here runs or keeps state; callers compare their own values against these fields, so a
 * constant only works when both sides take it from the same set. Several sets reuse the same
 * numbers, so an int means something only together with the set it came from.
 */
package asia.proxure.keepdata.util;

/**
 * Every member is static and the class declares no constructor, so Java supplies a public
 * no-argument one, though nothing here needs an instance.
 */
public class ConstUtils {

	//DownLoad Function
	public static final int THREAD_NORMAL = 1;
	/**
	 * The thread codes from THREAD_NORMAL to THREAD_GET_CHATROOM run 1 to 10 with no gaps or
	 * repeats, so one int names one task kind; a new kind needs 11 or above to stay unique in this
	 * set.
	 */
	public static final int THREAD_FOLDERLIST = 2;
	public static final int THREAD_THUMBNAIL = 3;
	public static final int THREAD_UPLOAD = 4;
	public static final int THREAD_DOWNLOAD_F = 5;
	public static final int THREAD_DOWNLOAD_B = 6;
	public static final int THREAD_OFFLINE = 7;
	public static final int THREAD_OFFLINE_ROOT = 8;
	public static final int THREAD_CHAT_MEMBER = 9;
	public static final int THREAD_GET_CHATROOM = 10;

	public static final int FILE_NAME_MAX_LENGTH = 256;
	/**
	 * Key text 'pageno'; a value stored under it is found only by code reading with the same key.
	 */
	public static final String PARA_PDF_EDIT_PAGENO = "pageno";

	//Web API Error Code
	public static final int ERROR_CODE_304 = 304;
	/**
	 * Plain codes equal the HTTP status in their names, 304 to 416 and 507, so a response status
	 * can be compared with them directly.
	 */
	public static final int ERROR_CODE_400 = 400;
	public static final int ERROR_CODE_401 = 401;
	public static final int ERROR_CODE_403 = 403;
	/**
	 * Sub-codes are status times ten plus a digit: 403 * 10 + 7 = 4037 and 403 * 10 + 8 = 4038;
	 * being four digits they never equal a plain status here, and integer division by 10 gives the
	 * status back.
	 */
	public static final int ERROR_CODE_403_PE007 = 403 * 10 + 7;
	public static final int ERROR_CODE_403_PE008 = 403 * 10 + 8;
	public static final int ERROR_CODE_404 = 404;
	/**
	 * Same scheme on 404: 404 * 10 + 2 = 4042, so dividing by 10 gives 404 with remainder 2.
	 */
	public static final int ERROR_CODE_PE002 = 404 * 10 + 2;
	public static final int ERROR_CODE_406 = 406;
	public static final int ERROR_CODE_409 = 409;
	/**
	 * 409 * 10 + 2 = 4092 and, below, 409 * 10 + 3 = 4093; the source and destination variants
	 * differ only in that last digit.
	 */
	public static final int ERROR_CODE_409_SRC = 409 * 10 + 2;
	public static final int ERROR_CODE_409_DST = 409 * 10 + 3;
	public static final int ERROR_CODE_410 = 410;
	public static final int ERROR_CODE_413 = 413;
	public static final int ERROR_CODE_416 = 416;
	public static final int ERROR_CODE_507 = 507;

	/**
	 * '/FOLDER/-1' begins with FOLDER_PREFIX, so a startsWith test for '/FOLDER' also accepts it;
	 * UP_FOLDER_PREFIX is its '-2' sibling.
	 */
	public static final String CURR_FOLDER_PREFIX = "/FOLDER/-1";

	/**
	 * These prefixes are bare lowercase words with no slash, unlike the path prefixes below.
	 */
	public static final String UUTD_PREFIX_MEMO = "mem";
	public static final String UUTD_PREFIX_CHAT = "chat";
	public static final String UUTD_PREFIX_DC01 = "dc01";
	/**
	 * APPTYPE values mix upper case ('CALLIN', 'PHONEBOOK') and lower case ('file', 'folder');
	 * String.equals is case-sensitive, so 'FILE' matches none of them.
	 */
	public static final String APPTYPE_OFFLINELOG = "OFFLINE_LOG";
	public static final String APPTYPE_CALLIN = "CALLIN";
	public static final String APPTYPE_CALLIN_EXT = "CALLIN_EXT";
	public static final String APPTYPE_CALLOUT = "CALLOUT";
	public static final String APPTYPE_SCHEDULE = "SCHEDULE";
	public static final String APPTYPE_FILE = "file";
	public static final String APPTYPE_FOLDER = "folder";
	public static final String APPTYPE_SHAREFOLDER = "sharefolder";
	public static final String APPTYPE_PHONEBOOK = "PHONEBOOK";
	public static final String APPTYPE_PBGROUP = "PHONEBOOKGROUP";
	/**
	 * FileTypeAnalyzer.isSupportFile accepts any name whose parent starts with this prefix or with
	 * CHATFILE_PREFIX, whatever its extension.
	 */
	public static final String BINDER_FILE_PREFIX = "/MEMOFILE";
	/**
	 * Many values here share the '/FOLDER' start of FOLDER_PREFIX, e.g. '/FOLDER/.MEMO.',
	 * '/FOLDER/Photos', '/FOLDER/-2'; when matching by startsWith, the longer prefixes have to be
	 * tested before FOLDER_PREFIX or all of them land in the plain folder case.
	 */
	public static final String BINDER_FOLDER_PREFIX = "/FOLDER/.MEMO.";
	public static final String BINDER_ROOT_FOLDER = "/MEMOCAT/.MEMO.";
	public static final String PHO_FOLDER_PREFIX = "/FOLDER/Photos";
	public static final String REC_FOLDER_PREFIX = "/FOLDER/Recorder";
	public static final String SHAREFILE_PREFIX = "/SHAREFILE";
	public static final String SHAREFOLDER_PREFIX = "/SHAREFOLDER";
	/**
	 * FAV_FOLDER_PREFIX is FOLDER_PREFIX + FAV_FOLDER, SLD_FOLDER_PREFIX is FOLDER_PREFIX +
	 * SLD_FOLDER and LOCAL_FAV_FOLDER_PREFIX is LOCALFOLDER_PREFIX + FAV_FOLDER, all written out
	 * as literals, so changing a part means editing each combined value as well.
	 */
	public static final String FAV_FOLDER_PREFIX = "/FOLDER/.Favorite.";
	public static final String SLD_FOLDER_PREFIX = "/FOLDER/.MySlide.";
	public static final String LOCAL_FAV_FOLDER_PREFIX = "/LOCALFOLDER/.Favorite.";
	public static final String MEMO_FOLDER_PREFIX = "/FOLDER/Memo";
	public static final String UP_FOLDER_PREFIX = "/FOLDER/-2";
	/**
	 * '/CHATROOM', '/CHATPLAIN' and '/CHATSEARCH' share only '/CHAT', so none is a prefix of
	 * another and startsWith tells them apart.
	 */
	public static final String CHATROOM_PREFIX = "/CHATROOM";
	public static final String CHATFILE_PREFIX = "/CHATPLAIN";
	public static final String CHAT_FOLDER = "/.CHAT.";
	public static final String SHAREPDF_PREFIX = "/SHAREPDF";
	/**
	 * LOCAL_MYFOLDER_PREFIX and LOCAL_SHAREFOLDER_PREFIX are LOCALFOLDER_PREFIX with '/FOLDER' or
	 * '/SHAREFOLDER' appended, so both also begin with '/LOCALFOLDER'.
	 */
	public static final String LOCALFOLDER_PREFIX = "/LOCALFOLDER";
	public static final String LOCAL_MYFOLDER_PREFIX = "/LOCALFOLDER/FOLDER";
	public static final String LOCAL_SHAREFOLDER_PREFIX = "/LOCALFOLDER/SHAREFOLDER";
	public static final String PDF_PREFIX = "/PDF";
	public static final String FILE_PREFIX = "/FILE";
	public static final String FOLDER_PREFIX = "/FOLDER";
	public static final String CHAT_SEACH_PREFIX = "/CHATSEARCH";
	public static final String SHARESEACH_PREFIX = "/SHARESEARCH";
	/**
	 * '/SEARCH' is a prefix of none of '/SHARESEARCH', '/CHATSEARCH' or '/MEMOSEARCH', so each
	 * search kind can be recognised by startsWith alone.
	 */
	public static final String SEACH_PREFIX = "/SEARCH";
	public static final String MEMO_SEACH_PREFIX = "/MEMOSEARCH";
	/**
	 * Unlike the path prefixes this one has no leading slash and ends in an underscore, so it
	 * forms the start of a name rather than of a path.
	 */
	public static final String CHAT_DEL_FILE_PREFIX = "DELETEED_RESNAME_CHATPLAIN_";

	/**
	 * Type words are lowercase; TYPE_OTHER holds 'other_app', so a test against 'other' misses it.
	 */
	public static final String TYPE_PICTRUE = "picture";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_MEMO = "memo";
	public static final String TYPE_SLIDE = "slide";
	public static final String TYPE_OTHER = "other_app";

	//sort
	public static final int SORT_BY_NAME_ASC = 300;
	/**
	 * In the sort codes from 300 to 307 each ascending value is even and its descending partner is
	 * one more, e.g. name 300/301, size 302/303, so value % 2 == 1 marks descending and value & ~1
	 * gives the ascending form.
	 */
	public static final int SORT_BY_NAME_DESC = 301;
	public static final int SORT_BY_SIZE_ASC = 302;
	public static final int SORT_BY_SIZE_DESC = 303;
	public static final int SORT_BY_DATE_ASC = 304;
	public static final int SORT_BY_DATE_DESC = 305;
	public static final int SORT_BY_USER_ASC = 306;
	public static final int SORT_BY_USER_DESC = 307;

	//Activity Source
	public static final int MODE_FROM_TOP = 0;
	/**
	 * MODE_FROM_ codes 0 to 6 overlap the edit MODE_ codes 0 to 4 and MODE_SEL_ codes 0 to 2; 0 is
	 * MODE_FROM_TOP, MODE_NEW and MODE_SEL_BINDER at once, so a mode int only means something with
	 * its set.
	 */
	public static final int MODE_FROM_CALENDAR = 1;
	public static final int MODE_FROM_ADDFILE = 2;
	public static final int MODE_FROM_UPFOLDER = 3;
	public static final int MODE_FROM_BINDER = 4;
	public static final int MODE_FROM_CHAT = 5;
	public static final int MODE_FROM_OTHER = 6;

	//FileEdit Check
	public static final int MODE_NEW = 0;
	public static final int MODE_NEW_PART = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_EDIT_PART = 3;
	public static final int MODE_VIEW = 4;

	/**
	 * Menu ids are 0, 2 to 25 and MENU_CLOSE at 999, with MENU_HOME_POSITION alone on 1, so every
	 * menu value here is distinct.
	 */
	public static final int MENU_OFFLINE = 0;
	public static final int MENU_CLOSE = 999;
	public static final int MENU_SETTING = 2;
	public static final int MENU_INFO = 3;
	public static final int MENU_NOTIFI = 4;
	public static final int MENU_HELP = 5;
	public static final int MENU_IMPORT = 6;
	public static final int MENU_UPLOAD_STOP = 7;
	public static final int MENU_CHAT = 8;
	public static final int MENU_BINDER = 9;
	public static final int MENU_NEW_FILE = 10;
	public static final int MENU_SAVE = 11;
	public static final int MENU_EDIT = 12;
	public static final int MENU_PAGE_FIRST = 13;
	public static final int MENU_PAGE_PREV = 14;
	public static final int MENU_PAGE_NEXT = 15;
	public static final int MENU_PAGE_LAST = 16;
	public static final int MENU_QUALITY = 17;
	public static final int MENU_GPS_INFO = 18;
	public static final int MENU_LIST_SCH = 19;
	public static final int MENU_LIST_RPT = 20;
	public static final int MENU_LIST_LOG = 21;
	public static final int MENU_LIST_ALBUM = 22;
	public static final int MENU_LIST_AUDIO = 23;
	public static final int MENU_LIST_MEMO = 24;
	public static final int MENU_WEEK = 25;
	public static final int MENU_HOME_POSITION = 1;

	/**
	 * These list ids run 1 to 4 and are static but not final, so any class can reassign them at
	 * run time and every reader then sees the new value.
	 */
	public static int ALBUM_LIST_ID = 1;
	public static int MEMO_LIST_ID = 2;
	public static int AUDIO_LIST_ID = 3;
	public static int FOLDER_LIST_ID = 4;

	//CallBack Menu
	public static final int ACTION_CHECK_ON = 0;
	/**
	 * Action codes run 0 to 26 in order, then ACTION_CALL 30, ACTION_MAP 31, ACTION_COMPANY_URL 32
	 * and ACTION_IP_CALL 33; no action here takes 27 to 29.
	 */
	public static final int ACTION_CHECK_OFF = 1;
	public static final int ACTION_ADD_FOLDER = 2;
	public static final int ACTION_SORT = 3;
	public static final int ACTION_SEARCH = 4;
	public static final int ACTION_DISPLAY = 5;
	public static final int ACTION_RENAME = 6;
	public static final int ACTION_DELETE = 7;
	public static final int ACTION_COPY = 8;
	public static final int ACTION_CUT = 9;
	public static final int ACTION_PASTE = 10;
	public static final int ACTION_PERMISION = 11;
	public static final int ACTION_MAIL = 12;
	public static final int ACTION_WEBLINK = 13;
	public static final int ACTION_NETPRINT = 14;
	public static final int ACTION_ADD_FAVORITE = 15;
	public static final int ACTION_OPEN_POSITION = 16;
	public static final int ACTION_LOCK = 17;
	public static final int ACTION_UNLOCK = 18;
	public static final int ACTION_LOCK_DISP = 19;
	public static final int ACTION_OPEN_TO_OTHERAPP = 20;
	public static final int ACTION_UPLOAD_FOLDER = 21;
	public static final int ACTION_COPY_PATH = 22;
	public static final int ACTION_MOVE_TO_TRASH = 23;
	public static final int ACTION_MOVE_FROM_TRASH = 24;
	public static final int ACTION_ADD_SLIDE = 25;
	public static final int ACTION_ADD_PAGE = 26;
	public static final int ACTION_MAP = 31;
	public static final int ACTION_COMPANY_URL = 32;
	public static final int ACTION_CALL = 30;
	public static final int ACTION_IP_CALL = 33;

	/**
	 * The save choices reuse 0 and 1, the same numbers as ACTION_CHECK_ON and ACTION_CHECK_OFF, so
	 * they form a separate set.
	 */
	public static final int ACTION_SAVE_OVER = 0;
	public static final int ACTION_SAVE_NEW = 1;

	//Activity
	public static final int RESULT_OK = 0;
	/**
	 * Here RESULT_OK is 0 and RESULT_ERROR is -1, while android.app.Activity uses -1 for its
	 * RESULT_OK and 0 for RESULT_CANCELED, so a result must be compared within one of the two sets
	 * only.
	 */
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_UN_SUPPORT = 7;
	public static final int RESULT_CANCEL = 8;
	/**
	 * RESULT_FINISH shares 999 with MENU_CLOSE; the two come from different sets that hold the
	 * same number.
	 */
	public static final int RESULT_FINISH = 999;
	public static final int MODE_SEL_BINDER = 0;
	public static final int MODE_SEL_SLIDE = 1;
	public static final int MODE_SEL_ADD_PAGES = 2;
	public static final int MAIL_DELAY_TIME = 1;
	/**
	 * Request codes run 1 to 9 without repeats, so each value identifies one request kind.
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

	/**
	 * No other error code here uses 98 or 99; the remaining error ranges are 9 to 19 and the
	 * HTTP-style codes.
	 */
	public static final int NETWORK_ERROR = 99;
	public static final int NETWORK_ERROR_EX_CSS = 98;

	public static final int WEB_LINK_MAX_COUNT = 100;

	/**
	 * SEARCH_BY_NAME is 401, the same number as ERROR_CODE_401, so a search mode and an error code
	 * must not share one variable.
	 */
	public static final int SEARCH_BY_NAME = 401;
	public static final int SEARCH_BY_USER = 402;

	//Display In Incomming CallBack
	public static final int INCOMMING_DISP_DISP = 0;
	/**
	 * Display and position codes both run 0 to 2 and share values, e.g. 0 is both
	 * INCOMMING_DISP_DISP and INCOMMING_POS_TOP.
	 */
	public static final int INCOMMING_DISP_LIMITED = 1;
	public static final int INCOMMING_DISP_NONE = 2;

	//Hold Position from top,bottom
	public static final int INCOMMING_POS_TOP = 0;
	public static final int INCOMMING_POS_MIDDLE = 1;
	public static final int INCOMMING_POS_BOTTOM = 2;

	/**
	 * Upload states are the strings '0' to '2', so they are compared with equals, never with == or
	 * with the int codes.
	 */
	public static final String UPTYPE_UP = "0";
	public static final String UPTYPE_ERROR = "1";
	public static final String UPTYPE_RENAME = "2";

	/**
	 * Fully qualified names under the asia.proxure.keepdata package held as plain strings, which
	 * the compiler does not check against any class.
	 */
	public static final String SERVICE_NAME_UPLOAD = "asia.proxure.keepdata.HandleService";
	public static final String SERVICE_NAME_OFFLINE = "asia.proxure.keepdata.OfflineService";

	/**
	 * '0' and '1' as text, the same text as X_PPS_BY_PATH, X_PPS_BY_KEY and the first CALL_WITH
	 * values, so only the field used, not the text, tells them apart.
	 */
	public static final String PERMISSION_READINLY = "0";
	public static final String PERMISSION_EDIT = "1";

	public static final String FROM_APP_KINGSOFT_PACKAGE = "jp.kingsoft.officesmartbiz";

	/**
	 * Single path segments with a leading slash and dots around the name, ready to append after a
	 * root such as FOLDER_PREFIX.
	 */
	public static final String TRASH_FOLDER = "/.Trash.";
	public static final String FAV_FOLDER = "/.Favorite.";
	public static final String SLD_FOLDER = "/.MySlide.";
	/**
	 * BACKUP_FOLDER also begins with FOLDER_PREFIX; BACKUP_FOLDER_SYNCCTRL has no slash, so
	 * joining it to a path needs a separator.
	 */
	public static final String BACKUP_FOLDER = "/FOLDER/BackupFolder";
	public static final String BACKUP_FOLDER_SYNCCTRL = ".SyncCtrl";


	/**
	 * These error codes 13 to 19 and the LOGIN_NG codes 9 to 12 below use each number from 9 to 19
	 * exactly once.
	 */
	public static final int ERROR_NO_FOLDER = 18;

	public static final int ERROR_PASSWORD_EXPIRE = 19;

	public static final int ERROR_INVALID_SHORTCUT = 15;

	public static final int ERROR_ONLINE_SHORTCUT = 17;// オンラインショートカット
	public static final int ERROR_OTHERUSER_SHORTCUT = 16;// 他人のショートカット

	public static final int ERROR_SD_MOUNTED = 14;// SD アンマウント状態
	public static final int ERROR_SD_OVERSIZE = 13;// SDカード容量不足

	public static final int LOGIN_NG_INPUTEMPTY = 9;//ログイン NG:ログイン情報未入力
	public static final int LOGIN_NG_MULTIBYTE = 10;//ログイン NG:マルチバイト不正
	public static final int LOGIN_NG_AUTH = 11;//ログイン NG:認証失敗
	public static final int LOGIN_NG_STORAG = 12;//ログインOK:ストレージ認証失敗

	// Status Code
	public static final String X_PPS_BY_KEY = "1";
	public static final String X_PPS_BY_PATH = "0";
	public static final String CALL_WITH_STANDARD = "0";
	/**
	 * CALL_WITH values are the strings '0' to '8' in order, one per call method, so a stored
	 * choice is matched with equals against each.
	 */
	public static final String CALL_WITH_050PLUS = "1";
	public static final String CALL_WITH_MOBILE_CHOICE = "2";
	public static final String CALL_WITH_MOBILE_CHOICE_050 = "3";
	public static final String CALL_WITH_SMARTALK = "4";
	public static final String CALL_WITH_LALACALL = "5";
	public static final String CALL_WITH_SIP = "6";
	public static final String CALL_WITH_IP_PHONE = "7";
    public static final String CALL_WITH_RECORDING = "8";
	public static final String SHARE_RANGE_PERSONAL = "0";
	public static final String SHARE_RANGE_BUSYO = "1";
	public static final String SHARE_RANGE_KIGYOU = "2";
	/**
	 * The Java escapes leave one backslash and one double quote, giving nine characters separated
	 * by spaces and led by a space; a per-character contains or indexOf test against this string
	 * therefore also matches a space.
	 */
	public static final String FILE_NAME_LIMIT_CODE = " \\ / : * ? \" < > |";
	/**
	 * Exactly three space characters.
	 */
	public static final String UI_SPACE3 = "   ";

	// Search Code
	public static final String SEARCH_TYPE_FILENAME = "filename";
	public static final String SEARCH_TYPE_AUTHNAME = "authname";

}
