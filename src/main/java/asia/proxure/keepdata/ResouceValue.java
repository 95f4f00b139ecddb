/*
 * Maps the app's screens, report XML, buttons, messages, popup menu labels and icons to Android
 * resource IDs or to localized strings. Methods that take a Context resolve text through three
 * private helpers that return an empty string when the Context is null, so callers without an
 * attached Context get "" instead of an exception. Methods without a Context return raw resource
 * IDs for the caller to resolve. getFolderFullPath rewrites server path prefixes into display
 * paths built from the root-name strings. getFileIcon and getFavFileIcon pick a drawable by
 * combining the file type reported by FileTypeAnalyzer with an IconType; the class holds no state
 * and every method is static.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.content.res.Resources;

import jp.co.fendelia.R;

/**
 * Stateless holder of static lookups; nothing here caches a Context or a resolved string, so each
 * call reads the current locale's resources afresh.
 */
public class ResouceValue {

	/**
	 * The null check is the shared guard for most String-returning methods below: with no Context
	 * they yield "" rather than throwing.
	 */
	private static String getValue(Context context, int resId) {
		return (context == null) ? "" : context.getString(resId);
	}
	
	/**
	 * Formats the resource with one argument, so the string resource must contain a matching
	 * placeholder; with a null Context the argument is ignored and "" is returned.
	 */
	private static String getValue(Context context, int resId, String param) {
		return (context == null) ? "" : context.getString(resId, param);
	}
	
	/**
	 * The resource text is not formatted; param is appended after a newline instead. For example a
	 * resource reading "Stopped." with param "Docs" gives "Stopped.\nDocs". A null Context gives
	 * "", without param.
	 */
	private static String filesErrMeg(Context context, int resId, String param) {
		return (context == null) ? "" : context.getString(resId) + "\n" + param;
	}
	
	/** layout */
	public static int splashView() {
		return R.layout.splash;
	}
	public static int loginView() {
		return R.layout.login;
	}

	/** xml */
	public static int rptLayoutXml() {
		return R.xml.dailyreport_lay;
	}
	public static int rptControlXml() {
		return R.xml.dailyreport_ctl;
	}
	public static int rptEntityXml() {
		return R.xml.dailyreport_eti;
	}
	
	/** app_nameについて */
	public static String appName(Context context) {
		return getValue(context, R.string.app_name);
	}

	/** root_personalについて */
	public static String rootPersonal(Context context) {
		return getValue(context, R.string.root_personal);
	}

	/** root_shareについて */
	public static String rootShare(Context context) {
		return getValue(context, R.string.root_share);
	}

	/** root_localについて */
	public static String rootLocal(Context context) {
		return getValue(context, R.string.root_local);
	}

	/** entrance_name_albumについて */
	public static String rootMyAlbum(Context context) {
		return getValue(context, R.string.entrance_name_album);
	}

	/** topapp_albumについて */
	public static String rootAlbum(Context context) {
		return getValue(context, R.string.topapp_album);
	}
	
	/** entrance_name_audioについて */
	public static String rootMyAudio(Context context) {
		return getValue(context, R.string.entrance_name_audio);
	}
	
	/** topapp_audioについて */
	public static String rootAudio(Context context) {
		return getValue(context, R.string.topapp_audio);
	}
	
	/** entrance_name_memoについて */
	public static String rootMyMemo(Context context) {
		return getValue(context, R.string.entrance_name_memo);
	}
	
	/** topapp_memoについて */
	public static String rootMemo(Context context, boolean isShareListbyCtc) {
		// The flag switches between two different resources for the same memo root: editing_memo
		// when true, topapp_memo otherwise; getFolderFullPath passes true on its provider-specific
		// branch.
		return (isShareListbyCtc) ? getValue(context, R.string.editing_memo) : getValue(context, R.string.topapp_memo);
	}

	/** root_favoriteについて */
	public static String rootFavorite(Context context) {
		return getValue(context, R.string.root_favorite);
	}

	/** confidential_distro_folderを使う */
	public static String confidentialDistributionFolder(Context context) {
		return getValue(context, R.string.confidential_distro_folder);
	}
	
	/** favorite_nameについて */
	public static String favoriteFileName(Context context, String fName) {
		return getValue(context, R.string.favorite_name, fName);
	}

	/** share_range_XXXについて */
	public static String shareRange(Context context, String job) {
		// Starts empty so that any code other than "0", "1" or "2", including null, returns "".
		String range = "";
		// The constant is the receiver of equals, so a null job is simply unmatched instead of
		// throwing.
		if ("0".equals(job))
			range = getValue(context, R.string.share_range_personal);
		else if ("1".equals(job))
			range = getValue(context, R.string.share_range_busyo);
		else if ("2".equals(job))
			range = getValue(context, R.string.share_range_kigyou);
		
		return range;
	}
	
	/** line_beginについて */
	public static String lineBegin(Context context) {
		return getValue(context, R.string.line_begin);
	}
	
	/** 画面に表示されているフォルダ名フルパスを取得する。 */
	public static String getFolderFullPath(Context context, String folderPath, int folderId) {
		// A null Context makes the result "" whatever the input; otherwise folderPath must be
		// non-null, because startsWith is called on it.
		if (context == null)
			folderPath = "";
		else {			
			// The favorites prefix is tested first and regardless of folderId, so favorites always
			// show under the personal root. replaceFirst takes a regular expression, so the dots
			// match any character, but startsWith has already confirmed the literal prefix, so the
			// first match is at position 0.
			if (folderPath.startsWith("/FOLDER/.Favorite.")) {
				String mix = rootPersonal(context) + "/" + rootFavorite(context);
				folderPath = folderPath.replaceFirst("/FOLDER/.Favorite.", mix);
			} else if (folderId != ConstUtils.FOLDER_LIST_ID && folderPath.startsWith("/FOLDER/Photos")) {
				folderPath = folderPath.replaceFirst("/FOLDER/Photos", rootMyAlbum(context));
			} else if (folderId != ConstUtils.FOLDER_LIST_ID && folderPath.startsWith("/FOLDER/Recorder")) {
				folderPath = folderPath.replaceFirst("/FOLDER/Recorder", rootMyAudio(context));
			} else if (folderId != ConstUtils.FOLDER_LIST_ID && folderPath.startsWith("/FOLDER/Memo")) {
				folderPath = folderPath.replaceFirst("/FOLDER/Memo", rootMyMemo(context));
			} else {
				// Reached for the folder list, or for any path not caught above. For the CTC
				// provider the three media trees are nested under the personal root using the
				// topapp names, and each branch returns at once so the generic "/FOLDER/" rewrite
				// below cannot run on the already rewritten path.
				if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC) {
					if (folderPath.startsWith("/FOLDER/Photos")) {
						String mix = rootPersonal(context) + "/" + rootAlbum(context);
						folderPath = folderPath.replaceFirst("/FOLDER/Photos", mix);
						return folderPath;
					} else if (folderPath.startsWith("/FOLDER/Recorder")) {
						String mix = rootPersonal(context) + "/" + rootAudio(context);
						folderPath = folderPath.replaceFirst("/FOLDER/Recorder", mix);
						return folderPath;
					} else if (folderPath.startsWith("/FOLDER/Memo")) {
						// Passing true selects editing_memo rather than topapp_memo as the memo
						// folder's display name.
						String mix = rootPersonal(context) + "/" + rootMemo(context, true);
						folderPath = folderPath.replaceFirst("/FOLDER/Memo", mix);
						return folderPath;
					}
				}
				// The bare root has no trailing slash, so it needs an exact match; "/FOLDER"
				// becomes "<personal>/".
				if ("/FOLDER".equals(folderPath)) {
					folderPath = rootPersonal(context) + "/";
				} else if (folderPath.startsWith("/FOLDER/")) {
					String mix = rootPersonal(context) + "/";
					folderPath = folderPath.replaceFirst("/FOLDER/", mix);
				} else if (folderPath.startsWith("/SHAREFOLDER/")) {
					String mix = rootShare(context) + "/";
					folderPath = folderPath.replaceFirst("/SHAREFOLDER/", mix);
				} else if (folderPath.startsWith("/LOCALFOLDER")) {// 自端末
					
					// Local copies mirror the server layout, so the personal, shared and favorites
					// subtrees each get the local root name in front of their own root name, e.g.
					// "/LOCALFOLDER/FOLDER/x" becomes "<local>/<personal>/x".
					if (folderPath.startsWith("/LOCALFOLDER/FOLDER")) {
						String mix = rootLocal(context) + "/" + rootPersonal(context);
						folderPath = folderPath.replaceFirst("/LOCALFOLDER/FOLDER", mix);
					} else if (folderPath.startsWith("/LOCALFOLDER/SHAREFOLDER")) {
						String mix = rootLocal(context) + "/" + rootShare(context);
						folderPath = folderPath.replaceFirst("/LOCALFOLDER/SHAREFOLDER", mix);
					} else if (folderPath.startsWith("/LOCALFOLDER/.Favorite.")) {
						String mix = rootLocal(context) + "/" + rootFavorite(context);
						folderPath = folderPath.replaceFirst("/LOCALFOLDER/.Favorite.", mix);
					} else {
						// Any other local path only has "/LOCALFOLDER" swapped for the local root
						// plus a slash, so a bare "/LOCALFOLDER" becomes "<local>/".
						folderPath = folderPath.replaceFirst("/LOCALFOLDER", rootLocal(context) + "/");
					}
				}
			}
		}

		// A path matching none of the known prefixes is returned unchanged.
		return folderPath;
	}
	
	/** top_helpについて */
	public static int topHelp() {
		// This method and the other int-returning getters hand back the ID unresolved; the caller
		// supplies the Context, for example to a dialog builder or a toast.
		return R.string.top_help;
	}
	
	/** close(btn_com_close)について */
	public static int btnComClose() {
		return R.string.btn_com_close;
	}

	/** ok(btn_com_ok)について */
	public static int btnComOK() {
		return R.string.btn_com_ok;
	}

	/** yes(btn_com_yes)について */
	public static int btnComYes() {
		return R.string.btn_com_yes;
	}
	
	/** no(btn_com_no)について */
	public static int btnComNo() {
		return R.string.btn_com_no;
	}
	
	/** cancel(btn_com_cancel)について */
	public static int btnComCancel() {
		return R.string.btn_com_cancel;
	}

	/** save(btn_com_save)について */
	public static int btnComSave() {
		return R.string.btn_com_save;
	}

	/** config(btn_com_conf)について */
	public static int btnComConf() {
		return R.string.btn_com_conf;
	}

	/** open(btn_com_open)について */
	public static int btnComOpen() {
		return R.string.btn_com_open;
	}

	/** overwrite(btn_overwrite)について */
	public static int btnOverWrite() {
		return R.string.btn_overwrite;
	}

	/** torikesi(btn_com_torikesi)について */
	public static int btnComTorikesi() {
		return R.string.btn_com_torikesi;
	}
	
	/** confrim_titleについて */
	public static int confrimTitle() {
		return R.string.confrim_title;
	}
	
	/** select_dateについて */
	public static int selectDateTitle() {
		return R.string.select_date;
	}
	
	/** 非対応ファイル */
	public static int unSupportFile() {
		return R.string.no_support_file;
	}
	
	/** 空き容量不足 */
	public static int sdOversize() {
		return R.string.sd_oversize;
	}
	
	/** SDカード無し */
	public static int sdUnmounted() {
		return R.string.sd_not_mounted;
	}
		
	/** 無効なショートカット */
	public static int invalidShortcut() {
		return R.string.invalid_shortcut;
	}
		
	/** 他ユーザの使っているショートカット */
	public static int otheruserShortcut() {
		return R.string.otheruser_shortcut;
	}
	
	/** 電話帳データを取得できない（編集時） */
	public static int noPbNumberEdit() {
		return R.string.no_pb_message_edit;
	}
	
	/** 電話帳データを取得できない */
	public static int noPbNumber() {
		return R.string.no_pb_message;
	}

	/** 住所が見つからないエラーメッセージ */
	public static String addressNotFound(Context context, String address) {
		return getValue(context, R.string.not_found_address, address);
	}

	/** 電話番号URL連携エラー */
	public static String pbUrlError(Context context) {
		return getValue(context, R.string.pb_url_error);
	}

	/** フォルダーが見つかりません。 */
	public static int folderNotFound() {
		return R.string.folder_not_found;
	}

	
	/** ファイルが見つかりません。 */
	public static String fileNotFound(Context context, boolean isMulti) {
		// Chooses the plural or singular subject prefix and inserts it into the matching plural or
		// singular message, so the two resources must agree in grammatical number. With a null
		// Context both steps give "".
		String msg;
		String content ;
		
		if (isMulti) {
			content = getValue(context, R.string.files_action_prefix); 
			msg = getValue(context, R.string.files_not_found, content);
		} else {
			content = getValue(context, R.string.file_action_prefix); 
			msg = getValue(context, R.string.file_not_found, content);
		}
		
		return msg;
	}

	/** 同じファイル名のファイル/フォルダ/関連付け/タイムラインが存在します。 */
	public static int fileExisted() {
		return R.string.file_existed;
	}
	
	public static int fileChanged(boolean versionChanged) {
		// true selects the picture-specific "changed" message; false selects the general one.
		if( versionChanged == true) {
			return R.string.pic_file_changed;
		}
		else
			return R.string.file_changed;
	}
	/** フォルダ/ショートカット/タイムライン/位置情報が存在しない・変更されたメッセージ */
	public static String copyingConflict(Context context, boolean isMulti, int actionFlg) {
		// Starts as "" and is returned at once for a null Context, because this overload calls
		// context.getString directly instead of going through the guarded helpers.
		String msg = "";

		if (context == null)
			return msg;
		
		String action = "";
		// Action codes are 1 renamed, 2 deleted, 3 overwritten, 4 permitted, 10 locked and 11
		// unlocked; any other code leaves the action text empty and the message is still built.
		if (actionFlg == 1)
			action = context.getString(R.string.action_renamed);
		else if (actionFlg == 2)
			action = context.getString(R.string.action_deleted);
		else if (actionFlg == 4)
			action = context.getString(R.string.action_permitted);
		else if (actionFlg == 10)
			action = context.getString(R.string.action_locked);
		else if (actionFlg == 11)
			action = context.getString(R.string.action_unlocked);
		else if (actionFlg == 3)
			action = context.getString(R.string.action_overwritten);
		
		// Both message resources take two arguments in this order, the subject prefix and then the
		// action. For example isMulti false with actionFlg 2 formats copying_conflict with
		// file_action_prefix and action_deleted.
		if (isMulti) {
			String content = context.getString(R.string.files_action_prefix); 
			msg = context.getString(R.string.copyings_conflict, content, action);
		} else {
			String content = context.getString(R.string.file_action_prefix);
			msg = context.getString(R.string.copying_conflict, content, action);
		}
		
		return msg;
	}
	
	/** 処理中の競合時の待機メッセージ */
	public static String copyingConflict(Context context, boolean isMulti) {
		String content;
		
		if (isMulti) {
			content = getValue(context, R.string.files_action_prefix); 
		} else {
			content = getValue(context, R.string.file_action_prefix); 
		}
		
		return getValue(context, R.string.copying_conflict_wait, content);
	}
	
	/** ご指定のファイルのパーミッションの取得に失敗しました。再度実行してください。 */
	public static int getPermision() {
		return R.string.get_permision_ng;
	}
	
	/** フォルダ「XXX」に削除権限のないファイルが含まれるため処理を中断しました。  */
	public static String delNoPermission(Context context, String fName) {
		// Goes through filesErrMeg, so the folder name is placed on its own line after the message
		// rather than inside it.
		return filesErrMeg(context, R.string.delete_no_permission, fName);
	}
	
	/** フォルダ「XXX」に他ユーザーがロック中のファイルが含まれるため処理を中断しました。 */
	public static String delOtherLocked(Context context, String fName) {
		return filesErrMeg(context, R.string.delete_other_locked, fName);
	}
	
	/** アップ可能な保存容量を超えているためアップロードできません。*/
	public static String uploadOversize(Context context) {
		String content;
		
		// The upload action text becomes the argument of the generic storage-size message, so the
		// same resource can describe other actions.
		content = getValue(context, R.string.action_upload);
		
		return getValue(context, R.string.storage_oversize, content);
	}
	
	/** メール送信時の選択ダイアログのタイトル */
	public static String selectAppTitle(Context context, boolean isSend) {
		// true gives the send-specific chooser title; false gives the general app-chooser title.
		if (isSend)
			return getValue(context, R.string.select_send_app);
		else
			return getValue(context, R.string.select_app);
	}
	
	/** アプリアンインストール*/
	public static int confUninstallClear() {
		return R.string.conf_uninstall_clear;
	}

	/**
	 * Needs a non-null Context: unlike the helper-based methods it calls getString directly. The
	 * file type word is inserted into the delete title.
	 */
	public static String fileDelTitle(Context context) {
		String fData = context.getString(R.string.type_file);
		String message = context.getString(R.string.delete_title, fData);
		return message;
	}
	
	/** 移動先fldに同名ファイルがあります。上書きしますか？
	 *  or コピー先fldに同名ファイルがあります。上書きしますか？*/
	public static String confOverWriteMsg(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.copyfiles_existed, actionDesc);
	}
	
	/** (移動元 or コピー元)fld「%1$s」から(他社内fld or 私用 or 共有)fd「%2$s」への移動権限がありません。*/
	public static String noPermissionMsg(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.copyfiles_nopermission, actionDesc);
	}
	
	/** 指定した(ファイル/フォルダ)は、既に削除されているか、他ユーザの共有・他社内フォルダに存在しているため処理を中断しました。 */
	public static String copyfilesDeleted(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.copyfiles_deleted, actionDesc);
	}
		
	/** 指定した(ファイル/フォルダ)の一部が、既に削除されているか、他ユーザの共有・他社内フォルダに存在しているため処理を中断しました。 */
	public static String copyfilesChanged(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.copyfiles_changed, actionDesc);		
	}
			
	/** この「ファイル」へのショートカットは、他ユーザーに所属組織変更されました。 */
	public static String busyoChangedAtFav(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.shortcut_changed, actionDesc);
	}
	
	/** この「ファイル」へのショートカットは、他ユーザーに削除されました。 */
	public static String copyfilesNoshortcut(Context context, String actionDesc) {
		return filesErrMeg(context, R.string.copyfiles_noshortcut, actionDesc);
	}
	
	/** サーバーエラー時 */
	public static int serverError() {
		// -1 matches none of the action codes below, so this always yields the generic
		// server_error ID.
		return serverError(-1);
	}

	/**
	 * Action codes 10 and 11 (lock, unlock) match those used by copyingConflict; 6 and 7 choose
	 * the web link and net print failures; every other code falls back to server_error.
	 */
	public static int serverError(int action) {
		int erro = R.string.server_error;

		if (action == 10)
			erro = R.string.file_lock_ng;
		else if (action == 11)
			erro = R.string.file_unlock_ng;
		else if (action == 6)
			erro = R.string.weblink_failed;
		else if (action == 7)
			erro = R.string.netprint_failed;

		return erro;
	}
	
	/** みんなで編集 サーバーエラー時 */
	public static String filesLockError(Context context, int action) {
		// Only code 11 selects the unlock failure; every other code, 10 included, reports a lock
		// failure.
		int lockType = R.string.files_lock_ng;
		if (action == 11)
			lockType = R.string.files_unlock_ng;
		
		return getValue(context, lockType);
	}

	/** 他ユーザに編集中のメッセージ */
	public static String filesLock409(Context context, boolean isLock, String valName) {
		// isLock true says another user holds the lock; false says another user changed the item.
		// valName is inserted into whichever message is chosen.
		int lockType = R.string.otheruser_locked;
		if (!isLock)
			lockType = R.string.otheruser_changed;
		
		return getValue(context, lockType, valName);
	}

	/** やり直しメッセージ */
	public static String redo(Context context) {
		return getValue(context, R.string.redo);
	}

	/** ファイルコピー */
	public static String copyingFile(Context context) {
		return getValue(context, R.string.copying_file);
	}

	/** readonly_open */
	public static String readonlyOpen(Context context) {
		return getValue(context, R.string.readonly_open);
	}
	
	/** みんなで編集 : ファイルのロック、アンロック成功 */
	public static int fileLockSuccess(int action) {
		// Same convention as filesLockError: 11 means unlock and anything else means lock.
		int lockType = R.string.file_lock_ok;
		if (action == 11)
			lockType = R.string.file_unlock_ok;
		
		return lockType;
	}
	
	/** proc_net:ネットワーク通信中 */
	public static String processNetMsg(Context context) {
		return getValue(context, R.string.proc_net);
	}
	
	public static int fileNameBlankInt(){
		return R.string.fileNameBlankMsg;
	}

	/**
	 * Appends the characters a file name may not contain, separated by spaces: backslash, slash,
	 * colon, asterisk, question mark, double quote, less-than, greater-than and vertical bar. With
	 * a null Context only this character list remains, since the heading resolves to "".
	 */
	public static String fileNameCheckMsg(Context ctx){
		String msg = getValue(ctx, R.string.fileNameCheckMsg);
		msg += " \\ / : * ? \" < > |";
		return msg;
	}
	
	public static int fileNameEndInt(){
		return R.string.fileNameEndMsg;
	}

	public static int fileNameKeyInt(){
		return R.string.fileNameKeyMsg;
	}

	/**
	 * true selects the audio file-name message, false the video one.
	 */
	public static int fileNamePrefix(boolean isRecorder) {
		if(isRecorder)
			return R.string.fileNameAudioMsg;
		else
			return R.string.fileNameVideoMsg;
	}
	
	/** パスワードポリシ */
	public static String getGuideMessage(Context context, String policy) {
		// policy is a comma-separated list read by position and must not be null. Field 0 is a
		// minimum-length value where "0" adds no line, and fields 1 to 5 are flags where only "1"
		// adds a line for digits, letters, capitals, symbols and differing from the previous
		// password.
		String guideMsg = getValue(context, R.string.password_policy);
		// split drops trailing empty strings, so the string needs six fields and a non-empty last
		// one; "8,1,,,," splits into two elements and the access to field 2 throws
		// ArrayIndexOutOfBoundsException.
		String[] policyArr = policy.split(",");
		// Each added rule starts on a new line with the bullet string. For example "8,1,0,1,0,0"
		// yields the heading, then a line for 8 characters, a digits line and a capitals line.
		String lineBegin = "\n" + getValue(context, R.string.bullet_point);
		
		if (!"0".equals(policyArr[0])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_characters, policyArr[0]);
		
		if ("1".equals(policyArr[1])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_number);
		
		if ("1".equals(policyArr[2])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_letter);
		
		if ("1".equals(policyArr[3])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_capital_letter);
		
		if ("1".equals(policyArr[4])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_symbol);
		
		if ("1".equals(policyArr[5])) 
			guideMsg += lineBegin + getValue(context, R.string.password_policy_differ_prev_pass);
		
		return guideMsg;
	}	
	
	/** popMenu_display:以下のアプリの該当を「表示」で開く */
	public static String popMenuDisplay(Context ctx, boolean haslock) {
		// The lock note is inserted as a format argument; without a lock "" is inserted, so the
		// resource must still read well with an empty placeholder. popMenuEdit and popMenuPlay
		// below work the same way.
		String lock = "";
		if (haslock)
			lock = getValue(ctx, R.string.lock_param);
		
		return getValue(ctx, R.string.popMenu_display, lock);
	}

	/** popMenu_edit:以下のアプリの該当を「編集」で開く */
	public static String popMenuEdit(Context ctx, boolean haslock) {
		String hasLock = "";
		if (haslock)
			hasLock = getValue(ctx, R.string.lock_param);
		
		return getValue(ctx, R.string.popMenu_edit, hasLock);		
	}
	
	/** popMenu_play:以下のアプリで開く */
	public static String popMenuPlay(Context ctx, boolean haslock) {
		String hasLock = "";
		if (haslock)
			hasLock = getValue(ctx, R.string.lock_param);
		
		return getValue(ctx, R.string.popMenu_play, hasLock);		
	}
	
	/** popMenu_open_in:以下のアプリで開く */
	public static String popMenuOpenIn(Context ctx) {		
		return getValue(ctx, R.string.popMenu_open_in);		
	}
	
	/**  popMenu_rename:名称変更*/
	public static String popMenuRename(Context ctx) {
		return getValue(ctx, R.string.popMenu_rename);
	}
	
	/**  action_del:削除*/
	public static String popMenuDelete(Context ctx) {
		String del = getValue(ctx, R.string.action_del);
		return del;
	}
	
	/**  popMenu_copy:コピー*/
	public static String popMenuCopy(Context ctx) {
		return getValue(ctx, R.string.popMenu_copy);
	}
	
	/**  popMenu_permission:権限付与　権限解除*/
	public static String popMenuPermission(Context ctx, boolean hasEdit) {
		// hasEdit true gives the permission-granted label; false gives the no-permission label.
		String msg = getValue(ctx, R.string.popMenu_haspermission);
		
		if (!hasEdit)
			msg = getValue(ctx, R.string.popMenu_nopermission);
		
		return msg;
	}

	/** popMenu_lock:ロック */
	public static String popMenuLock(Context ctx, boolean isLock) {
		// The label is the opposite action: isLock true gives the unlock entry, false the lock
		// entry.
		String msg = getValue(ctx, R.string.popMenu_unlock);
		
		if (!isLock)
			msg = getValue(ctx, R.string.popMenu_lock);
		
		return msg;
	}

	/** popMenu_weblink:ショートカット作成 */
	public static String popMenuWeblink(Context ctx) {
		return getValue(ctx, R.string.popMenu_weblink);
	}
	public static String popMenuMail(Context context, boolean pb){
		// pb true swaps in popMenu_mail; otherwise the send-mail label is used.
		String msg = getValue(context, R.string.popMenu_sendmail);
		if(pb)
			msg = getValue(context, R.string.popMenu_mail);
		
		return msg;
	}
	
	/** popMenu_netprint:ネットプリント */
	public static String popMenuNetprint(Context ctx) {
		return getValue(ctx, R.string.popMenu_netprint);
	}

	public static String popMenuFavorite(Context context){
		return getValue(context, R.string.popMenu_favorite);
	}
	
	 /** popMenu  file_position:ファイルの所在 */
	public static String popMenuPosition(Context ctx) {
		return getValue(ctx, R.string.popMenu_file_position);
	}
	
	// fileList popMenu	folderChkUpFolder:上位フォルダ
	public static String popMenuUpFolder(Context ctx) {
		return getValue(ctx, R.string.popMenu_upfolder);
	}
	
	// fileList popMenu	folderChkDlg:「フォルダ名」が選択されました。
	public static String dlgTitleUpFolder(Context ctx, String popName) {
		return getValue(ctx, R.string.popMenu_select_dest, popName);
	}

	// fileList popMenu	call popname: 電話をかける
	public static String popMenuCall(Context ctx) {
		return getValue(ctx, R.string.popMenu_call);
	}
	
	// fileList popMenu	call popname: 地図を表示
	public static String popMenuMapDisp(Context ctx) {
		return getValue(ctx, R.string.popMenu_map_disp);
	}
	
	// fileList popMenu	call popname: 画像/HPの表示
	public static String popMenuHpDisp(Context ctx) {
		return getValue(ctx, R.string.popMenu_hp_disp);
	}
	
	/** notifyicon:通知領域アイコンの表示 */
	public static int iconNotifyicon() {
		return R.drawable.notifyicon;
	}

	/** notify_tickerについて */
	public static String notifyTicker(Context ctx) {
		return getValue(ctx, R.string.notify_ticker);
	}

	/** 着信時メッセージ */
	public static String incomingMsg(Context ctx, String pbName) {
		// The caller's name decides the message. null means the phone book lookup failed, and the
		// app name goes into the server-error text. "" or the literal "Unknown Unknown" counts as
		// an unregistered number, and the app name goes into that text too. Any other name is
		// inserted into the registered-caller message.
		String msg = "";
		
		if (pbName == null)
			msg = getValue(ctx, R.string.server_error_pbnumber, getValue(ctx, R.string.app_name));
		else if ("".equals(pbName) || "Unknown Unknown".equals(pbName))
			msg = getValue(ctx, R.string.no_regist_pbnumber, getValue(ctx, R.string.app_name));
		else
			msg = getValue(ctx, R.string.regist_pbnumber, pbName);
		
		return msg;
	}
	
	/**
	 * readOnly takes priority and returns at once, whatever the path. Otherwise path must be
	 * non-null. Share and local folders match by prefix, but only the favorites root itself, an
	 * exact match, gets the favorites icon; anything else gets the plain folder icon.
	 */
	public static int getFolderIcon(String path, boolean readOnly) {
		int resource = R.drawable.icon_folder;
		
		if (readOnly) {
			resource = R.drawable.icon_folder_readonly;
			return resource;
		}
		
		if (path.startsWith("/SHAREFOLDER/")) 
			resource = R.drawable.icon_folder_share;
		else if ("/FOLDER/.Favorite.".equals(path))
			resource = R.drawable.icon_folder_favorite;
		else if (path.startsWith("/LOCALFOLDER"))
			resource = R.drawable.icon_folder_local;
		else 
			resource = R.drawable.icon_folder;
		
		return resource;
	}

	/** お気に入りファイルのアイコンを取得する */
	public static int getFavFileIcon(Resources rs, String fName, boolean isLocal) {
		// String.replace removes every literal ".fvrt" in the name, not just a suffix, and the
		// remaining name is classified with the FAVORITE variant. For example "report.pdf.fvrt"
		// becomes "report.pdf" and then icon_pdf_favorite.
		String fileName = fName.replace(".fvrt", "");
		int resource = getFileIcon(fileName, IconType.FAVORITE);

		// A name ending in "folder" after the suffix is stripped, such as "Docs.folder.fvrt",
		// overrides the file-type icon with the favorite folder icon, or with its local variant
		// when isLocal is set.
		if (fileName.endsWith("folder")) {
			resource = R.drawable.icon_folder_favorite;
			if (isLocal)
				resource = R.drawable.icon_folder_local_favorite;
		}
		
		return resource;
	}
	
	/**
	 * The type checks run in a fixed order, and the first one that matches decides the icon, so
	 * reordering them changes the result for any name that more than one check accepts. Within
	 * each branch the base icon is kept for NOMAL or null and replaced for FAVORITE, DELETED or
	 * UPDATED.
	 */
	public static int getFileIcon(String fName, IconType type) {
		int resource = R.drawable.icon_other;

		if (FileTypeAnalyzer.isPicture(fName)) {/*写真*/
			resource = R.drawable.icon_image;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_image_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_image_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_image_mod;
								
		} else if (FileTypeAnalyzer.isAudio(fName)) {/*音声*/
			resource = R.drawable.icon_audio;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_audio_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_audio_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_audio_mod;
			
		} else if (FileTypeAnalyzer.isVideo(fName)) {/*動画*/
			resource = R.drawable.icon_video;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_video_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_video_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_video_mod;
			
		} else if (FileTypeAnalyzer.isText(fName)) {/*テキスト*/
			resource = R.drawable.icon_txt;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_txt_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_txt_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_txt_mod;
			
		} else if (FileTypeAnalyzer.isWord(fName)) {/*ワード*/
			resource = R.drawable.icon_doc;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_doc_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_doc_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_doc_mod;
			
		} else if (FileTypeAnalyzer.isExcel(fName)) {/*エクセル*/
			resource = R.drawable.icon_xls;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_xls_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_xls_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_xls_mod;
			
		} else if (FileTypeAnalyzer.isCsv(fName)) {/*CSV*/
			resource = R.drawable.icon_csv;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_csv_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_csv_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_csv_mod;
						
		} else if (FileTypeAnalyzer.isPowerPoint(fName)) {/*パワーポイント*/
			resource = R.drawable.icon_ppt;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_ppt_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_ppt_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_ppt_mod;
								
		} else if (FileTypeAnalyzer.isPdf(fName)) {/*PDF*/
			resource = R.drawable.icon_pdf;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_pdf_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_pdf_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_pdf_mod;
								
		} else if (FileTypeAnalyzer.isXbd(fName)) {/*xbd*/
			resource = R.drawable.icon_xbd;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_xbd_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_xbd_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_xbd_mod;
			
		} else if (FileTypeAnalyzer.isXdw(fName)) {/*xdw*/
			resource = R.drawable.icon_xdw;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_xdw_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_xdw_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_xdw_mod;
							
		} else if (FileTypeAnalyzer.isEHtml(fName)) {/*ehtml*/
			resource = R.drawable.icon_ehtml;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_ehtml_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_ehtml_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_ehtml_mod;
								
		} else if (FileTypeAnalyzer.isHtml(fName)) {/*htm(l)*/
			resource = R.drawable.icon_html;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_html_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_html_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_html_mod;
			
		} else {/*その他アイコン*/
			// Names matching no known type get the generic icon, still with the same favorite,
			// deleted and updated variants.
			resource = R.drawable.icon_other;
			if (type == IconType.FAVORITE)
				resource = R.drawable.icon_other_favorite;
			else if (type == IconType.DELETED)
				resource = R.drawable.icon_other_del;
			else if (type == IconType.UPDATED)
				resource = R.drawable.icon_other_mod;
		}
		
		return resource;
	}
	
	/**
	 * Selects which variant of a file-type icon getFileIcon returns; NOMAL keeps the base icon.
	 */
	public enum IconType{
		NOMAL,
	    FAVORITE,
	    DELETED,
	    UPDATED;
	}
}
