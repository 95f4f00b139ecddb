/*
 * Centralizes the app's Android resource lookups. Static methods either return raw R resource IDs
 * for callers to resolve, or resolve localized strings through a Context, formatting names and
 * action labels into templates. Most string methods go through the private getValue helpers, which
 * return an empty string when the Context is null, but a few call the Context directly and need it
 * non-null. getFolderFullPath turns internal path prefixes such as /FOLDER, /SHAREFOLDER and
 * /LOCALFOLDER into localized display paths. getFolderIcon, getFavFileIcon and getFileIcon choose
 * drawable IDs from a path, a file name and an IconType. No state is kept, so the static methods
 * can be called in any order.
 */
package asia.proxure.keepdata.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import asia.proxure.keepdata.CommShowDialog;

import jp.co.fendelia.R;

public class ResouceValue {

    /**
     * Resolves a plain string resource; a null Context yields "" instead of a
     * NullPointerException, so callers without a Context get empty text.
     */
    private static String getValue(Context ctx, int id) {
        if (ctx == null) {
            return "";
        }
        return ctx.getString(id);
    }

    /**
     * Formats the resource with name as its single format argument through Context.getString(int,
     * Object...); the same null-Context rule gives "".
     */
    private static String getValue(Context ctx, int id, String name) {
        if (ctx == null) {
            return "";
        }
        return ctx.getString(id, name);
    }

    /**
     * Builds "message\nname": the resource text, a newline, then the name unformatted, so the
     * resource needs no placeholder. A null Context gives "".
     */
    private static String filesErrMeg(Context ctx, int id, String name) {
        if (ctx == null) {
            return "";
        }
        return ctx.getString(id) + "\n" + name;
    }

    /**
     * Uses the theme-aware Context.getDrawable on API 21 and later and falls back to the
     * deprecated Resources.getDrawable below that; the annotations silence the lint warnings for
     * each path. Unlike the string helpers there is no null check, so ctx must be non-null.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(Context ctx, int drawableId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return ctx.getDrawable(drawableId);
        }else {
            return ctx.getResources().getDrawable(drawableId);
        }
    }


    /**
     * These getters return raw layout and XML resource IDs without needing a Context; the caller
     * inflates or parses them.
     */
    public static int splashView() {
        return R.layout.splash;
    }

    public static int loginView() {
        return R.layout.login;
    }

    public static int rptLayoutXml() {
        return R.xml.dailyreport_lay;
    }

    public static int rptControlXml() {
        return R.xml.dailyreport_ctl;
    }

    public static int rptEntityXml() {
        return R.xml.dailyreport_eti;
    }

    /**
     * The root methods supply localized area names; several of them serve getFolderFullPath as the
     * replacement text for an internal path prefix.
     */
    public static String appName(Context ctx) {
        return getValue(ctx, R.string.app_name);
    }

    public static String rootPersonal(Context ctx) {
        return getValue(ctx, R.string.root_personal);
    }

    public static String rootShare(Context ctx) {
        return getValue(ctx, R.string.root_share);
    }

    public static String rootLocal(Context ctx) {
        return getValue(ctx, R.string.root_local);
    }

    public static String rootCurrentUpload(Context ctx) {
        return getValue(ctx, R.string.current_upload);
    }

    public static String rootUnsent(Context ctx) {
        return getValue(ctx, R.string.unsent_files);
    }

    public static String rootMyAlbum(Context ctx) {
        return getValue(ctx, R.string.entrance_name_album);
    }

    public static String rootAlbum(Context ctx) {
        return getValue(ctx, R.string.topapp_album);
    }

    public static String rootMyAudio(Context ctx) {
        return getValue(ctx, R.string.entrance_name_audio);
    }
    public static String rootAudio(Context ctx) {
        return getValue(ctx, R.string.topapp_audio);
    }

    public static String rootMyMemo(Context ctx) {
        return getValue(ctx, R.string.entrance_name_memo);
    }

    /**
     * isCtc selects the editing_memo text instead of topapp_memo; getFolderFullPath passes true in
     * its CTC memo branch.
     */
    public static String rootMemo(Context ctx, boolean isCtc) {
        return isCtc ? getValue(ctx, R.string.editing_memo) : getValue(ctx, R.string.topapp_memo);
    }

    public static String rootFavorite(Context ctx) {
        return getValue(ctx, R.string.root_favorite);
    }

    public static String rootMySlide(Context ctx) {
        return getValue(ctx, R.string.pdfpicker_root_myslide);
    }

    public static String rootTrash(Context ctx) {
        return getValue(ctx, R.string.folder_name_trash);
    }

    /**
     * The file name is the single format argument of favorite_name; a null Context yields "".
     */
    public static String favoriteFileName(Context ctx, String fileName) {
        return getValue(ctx, R.string.favorite_name, fileName);
    }

    public static String defaultSlideFileName(Context ctx) {
        return getValue(ctx, R.string.pdfpicker_name_slidelist_dft);
    }

    /**
     * Maps the range code string to a label: "0" personal, "1" busyo, "2" kigyou. Any other value
     * returns "", including null, because equals is called on the literal.
     */
    public static String shareRange(Context ctx, String range) {
        if ("0".equals(range)) {
            return getValue(ctx, R.string.share_range_personal);
        } else if ("1".equals(range)) {
            return getValue(ctx, R.string.share_range_busyo);
        } else if ("2".equals(range)) {
            return getValue(ctx, R.string.share_range_kigyou);
        }
        return "";
    }

    /**
     * Prefixes a newline, so consecutive calls build a bulleted list with one item per line.
     */
    public static String lineBegin(Context ctx) {
        return "\n" + getValue(ctx, R.string.bullet_point);
    }

    /**
     * Converts an internal path into a display path by replacing its leading internal prefix with
     * localized root names. Branch order matters: the .Favorite. and .MySlide. tests come before
     * the generic /FOLDER test. The CTC branches are reached only when frameID equals
     * FOLDER_LIST_ID, because otherwise the earlier Photos, Recorder and Memo branches already
     * matched. Paths with none of the listed prefixes come back unchanged, and writeFolderPath
     * must be non-null.
     */
    public static String getFolderFullPath(Context ctx, String writeFolderPath, int frameID) {

        // A null Context returns "" before any path work, matching the getValue helpers.
        if (ctx == null) {
            return "";
        }

        String prefix;
        if (writeFolderPath.startsWith("/FOLDER/.Favorite.")) {
            prefix = rootPersonal(ctx) + "/" + rootFavorite(ctx);
            // replaceFirst takes a regular expression, so the dots in the pattern match any
            // character. The startsWith test above guarantees the literal prefix sits at the
            // start, so that prefix is the match replaced. Example: "/FOLDER/.Favorite./a" becomes
            // personal + "/" + favorite + "/a", with the remaining "/a" supplying the separator.
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/.Favorite.", prefix);

        } else if (writeFolderPath.startsWith("/FOLDER/.MySlide.")) {
            prefix = rootPersonal(ctx) + "/" + rootMySlide(ctx);
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/.MySlide.", prefix);

        } else if (ConstUtils.FOLDER_LIST_ID != frameID && writeFolderPath.startsWith("/FOLDER/Photos")) {
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Photos", rootMyAlbum(ctx));

        }else if (ConstUtils.FOLDER_LIST_ID != frameID && writeFolderPath.startsWith("/FOLDER/Recorder")) {
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Recorder", rootMyAudio(ctx));

        } else if (ConstUtils.FOLDER_LIST_ID != frameID && writeFolderPath.startsWith("/FOLDER/Memo")) {
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Memo", rootMyMemo(ctx));

        } else if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC && writeFolderPath.startsWith("/FOLDER/Photos")) {
            prefix = rootPersonal(ctx) + "/" + rootAlbum(ctx);
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Photos", prefix);

        } else if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC && writeFolderPath.startsWith("/FOLDER/Recorder")) {
            prefix = rootPersonal(ctx) + "/" + rootAudio(ctx);
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Recorder", prefix);

        } else if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC && writeFolderPath.startsWith("/FOLDER/Memo")) {
            prefix = rootPersonal(ctx) + "/" + rootMemo(ctx, true);
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER/Memo", prefix);

        } else if (writeFolderPath.startsWith("/FOLDER")) {
            prefix = rootPersonal(ctx);
            // Only the first "/FOLDER" is swapped, but replace is literal and global, so every
            // "/.Trash." segment becomes "/" plus the trash name. Example: "/FOLDER/x/.Trash./y"
            // becomes personal + "/x/" + trash + "/y".
            writeFolderPath = writeFolderPath.replaceFirst("/FOLDER", prefix)
                    .replace("/.Trash.", "/" + rootTrash(ctx));

        } else if (writeFolderPath.startsWith("/SHAREFOLDER")) {
            prefix = rootShare(ctx);
            writeFolderPath = writeFolderPath.replaceFirst("/SHAREFOLDER", prefix)
                    .replace("/.Trash.", "/" + rootTrash(ctx));

        } else if (writeFolderPath.startsWith("/LOCALFOLDER")) {
            // Local paths start from the local root name and may add a second level for personal,
            // shared or favorite subtrees. Example: "/LOCALFOLDER/SHAREFOLDER/a" becomes local +
            // "/" + share + "/a".
            prefix = rootLocal(ctx);

            // The nested tests must run before the plain "/LOCALFOLDER" replacement; otherwise
            // "/FOLDER" or "/SHAREFOLDER" would be left untranslated after the local name.
            if (writeFolderPath.startsWith("/LOCALFOLDER/FOLDER")) {
                prefix = prefix + "/" + rootPersonal(ctx);
                writeFolderPath = writeFolderPath.replaceFirst("/LOCALFOLDER/FOLDER", prefix);

            } else if (writeFolderPath.startsWith("/LOCALFOLDER/SHAREFOLDER")) {
                prefix = prefix + "/" + rootShare(ctx);
                writeFolderPath = writeFolderPath.replaceFirst("/LOCALFOLDER/SHAREFOLDER", prefix);

            } else if (writeFolderPath.startsWith("/LOCALFOLDER/.Favorite.")) {
                prefix = prefix + "/" + rootFavorite(ctx);
                writeFolderPath = writeFolderPath.replaceFirst("/LOCALFOLDER/.Favorite.", prefix);

            } else {
                writeFolderPath = writeFolderPath.replaceFirst("/LOCALFOLDER", prefix);
            }
        }
        return writeFolderPath;

    }

    public static String processNetMsg(Context ctx) {
        return getValue(ctx, R.string.proc_net);
    }

    /**
     * From here many methods return string resource IDs rather than text, for callers that resolve
     * the ID themselves.
     */
    public static int topHelp() {
        return R.string.top_help;
    }

    public static int btnComClose() {
        return R.string.btn_com_close;
    }

    public static int btnComOK() {
        return R.string.btn_com_ok;
    }

    public static int btnComYes() {
        return R.string.btn_com_yes;
    }

    public static int btnComNo() {
        return R.string.btn_com_no;
    }

    public static int btnComCancel() {
        return R.string.btn_com_cancel;
    }

    public static int btnComSave() {
        return R.string.btn_com_save;
    }

    public static int btnComConf() {
        return R.string.btn_com_conf;
    }

    public static int btnComOpen() {
        return R.string.btn_com_open;
    }

    public static int btnOverWrite() {
        return R.string.btn_overwrite;
    }

    public static int btnComTorikesi() {
        return R.string.btn_com_torikesi;
    }

    public static int confrimTitle() {
        return R.string.confrim_title;
    }

    public static int selectDateTitle() {
        return R.string.select_date;
    }

    public static int unSupportFile() {
        return R.string.no_support_file;
    }

    /**
     * Result 7 picks the not-supported text and every other result picks the not-found text.
     * strName is appended with no separator, so any spacing must come from the resource.
     */
    public static String slideFileError(Context ctx, int result, String strName) {
        String temp;
        // result 7: the page is not supported
        if (result == 7) {
            temp = getValue(ctx, R.string.pdfpicker_err_page_not_supported);
        } else {
            temp = getValue(ctx, R.string.pdfpicker_err_page_not_found);
        }
        return temp + strName;
    }

    public static int sdOversize() {
        return R.string.sd_oversize;
    }

    public static int sdUnmounted() {
        return R.string.sd_not_mounted;
    }

    public static int invalidShortcut() {
        return R.string.invalid_shortcut;
    }

    public static int otheruserShortcut() {
        return R.string.otheruser_shortcut;
    }

    public static int noPbNumberEdit() {
        return R.string.no_pb_message_edit;
    }

    public static int noPbNumber() {
        return R.string.no_pb_message;
    }

    public static String addressNotFound(Context ctx, String address) {
        return getValue(ctx, R.string.not_found_address, address);
    }

    public static String pbUrlError(Context ctx) {
        return getValue(ctx, R.string.pb_url_error);
    }

    public static int folderNotFound() {
        return R.string.folder_not_found;
    }

    /**
     * The singular or plural subject prefix is itself a resource and is formatted into the
     * matching file_not_found or files_not_found template.
     */
    public static String fileNotFound(Context ctx, boolean isMultFile) {
        String rtValue;
        String errTitle;
        if (isMultFile) {
            errTitle = getValue(ctx, R.string.files_action_prefix);
            rtValue = getValue(ctx, R.string.files_not_found, errTitle);
        } else {
            errTitle = getValue(ctx, R.string.file_action_prefix);
            rtValue = getValue(ctx, R.string.file_not_found, errTitle);
        }
        return rtValue;
    }

    /**
     * Calls the Context directly with two format arguments, so mContext must be non-null here.
     */
    public static String srcNotFoundByMove(Context mContext, String srcPath, String multipleItemName) {
        return mContext.getString(R.string.message_item_no_longer_located,srcPath, multipleItemName);
    }

    /**
     * Folder creation or rename gets the folder text, and binder creation or rename gets the
     * binder text. Any other id falls back to file_existed, including null, since only == is used.
     */
    public static int fileExisted(CommShowDialog.AlertShowId showId) {
        //folder
        if ((showId == CommShowDialog.AlertShowId.NEW_FOLDER) || (showId == CommShowDialog.AlertShowId.FOLDER_RENAME)) {
            return R.string.message_same_folder_exist;
        }
        //binder
        else if (showId == CommShowDialog.AlertShowId.BINDER_RENAME || showId == CommShowDialog.AlertShowId.NEW_BINDER) {
            return R.string.bindermemo_same_binder_error;
        }
        return R.string.file_existed;
    }

    public static int sharefolderGone() {
        return R.string.conf_sharefolder_gone;
    }

    public static int fileChanged(boolean isPicture) {
        return isPicture ? R.string.pic_file_changed : R.string.file_changed;
    }

    /**
     * Action 23 returns the trash message at once. Otherwise the action code picks a verb by
     * resource name: 6 renamed, 7 deleted, 11 permitted, 17 locked, 18 unlocked, 8 overwritten;
     * other codes leave the verb empty. The verb and the singular or plural subject prefix fill
     * the two placeholders of copying_conflict.
     */
    public static String copyingConflict(Context ctx, boolean isMultFile, int myAction) {

        if (ctx == null) {
            return "";
        }

        // action 23: move to trash
        if (myAction == 23) {

            return getValue(ctx, R.string.message_copying_cannot_be_moved_to_trash);

        } else {
            // Starts empty, so an unlisted action still formats a complete message with an empty
            // verb.
            String errName = "";

            if (myAction == 6) {
                errName = ctx.getString(R.string.action_renamed);
            } else if (myAction == 7) {
                errName = ctx.getString(R.string.action_deleted);
            } else if (myAction == 11) {
                errName = ctx.getString(R.string.action_permitted);
            } else if (myAction == 17) {
                errName = ctx.getString(R.string.action_locked);
            } else if (myAction == 18) {
                errName = ctx.getString(R.string.action_unlocked);
            } else if (myAction == 8) {
                errName = ctx.getString(R.string.action_overwritten);
            }

            if (isMultFile) {
                return ctx.getString(R.string.copying_conflict, ctx.getString(R.string.files_action_prefix), errName);
            } else {
                return ctx.getString(R.string.copying_conflict, ctx.getString(R.string.file_action_prefix), errName);
            }
        }
    }

    /**
     * Overload without an action: only the subject prefix is formatted into copying_conflict_wait.
     */
    public static String copyingConflict(Context ctx, boolean isMultFile) {
        String errTitle;
        if (isMultFile) {
            errTitle = getValue(ctx, R.string.files_action_prefix);
        } else {
            errTitle = getValue(ctx, R.string.file_action_prefix);
        }

        return getValue(ctx, R.string.copying_conflict_wait, errTitle);
    }

    public static int getPermision() {
        return R.string.get_permision_ng;
    }

    /**
     * Action 23 selects the move-to-trash wording, matching copyingConflict; every other action
     * gets the generic delete message.
     */
    public static String delNoPermission(Context ctx, int myAction) {
        if (myAction == 23) {
            return getValue(ctx, R.string.message_no_permission_to_move_to_trash);
        } else {
            return getValue(ctx, R.string.delete_no_permission);
        }
    }

    public static String delOtherLocked(Context ctx) {
        return getValue(ctx, R.string.delete_other_locked);
    }

    /**
     * The upload action label is formatted into the shared storage_oversize template.
     */
    public static String uploadOversize(Context ctx) {
        String modName = getValue(ctx, R.string.action_upload);
        return getValue(ctx, R.string.storage_oversize, modName);
    }

    public static String selectAppTitle(Context ctx, boolean isSendMail) {
        if (isSendMail) {
            return getValue(ctx, R.string.select_send_app);
        } else {
            return getValue(ctx, R.string.select_app);
        }
    }

    public static int confUninstallClear() {
        return R.string.conf_uninstall_clear;
    }

    /**
     * There is no null guard; ctx is used directly to format the file type label into
     * delete_title.
     */
    public static String fileDelTitle(Context ctx) {
        String str = ctx.getString(R.string.type_file);
        return ctx.getString(R.string.delete_title, str);
    }

    /**
     * These helpers all go through filesErrMeg, so each result is the message line followed by the
     * file name on its own line.
     */
    public static String confOverWriteMsg(Context ctx, String fileName) {
        return filesErrMeg(ctx, R.string.copyfiles_existed, fileName);
    }

    public static String noPermissionMsg(Context ctx, String fileName) {
        return filesErrMeg(ctx, R.string.copyfiles_nopermission, fileName);
    }

    /**
     * Action 24 reports the shared folder as gone instead of a content change; both forms keep the
     * file name on the second line.
     */
    public static String copyfilesChanged(Context ctx, String fileName, int actionId) {

        return actionId == 24
                ? filesErrMeg(ctx, R.string.conf_sharefolder_gone, fileName)
                : filesErrMeg(ctx, R.string.copyfiles_changed, fileName);
    }

    public static String busyoChangedAtFav(Context ctx, String fileName) {
        return filesErrMeg(ctx, R.string.shortcut_changed, fileName);
    }

    public static String copyfilesNoshortcut(Context ctx, String fileName) {
        return filesErrMeg(ctx, R.string.copyfiles_noshortcut, fileName);
    }
    /**
     * -1 matches none of the option codes, so this always yields server_error.
     */
    public static int serverError() {
        return serverError(-1);
    }
    /**
     * Options 17, 18, 13 and 14 pick the lock, unlock, weblink and netprint failure texts; any
     * other code falls back to server_error.
     */
    public static int serverError(int opt) {
        if (opt == 17)
            return R.string.file_lock_ng;
        else if (opt == 18) {
            return R.string.file_unlock_ng;
        } else if (opt == 13) {
            return R.string.weblink_failed;
        } else if (opt == 14) {
            return R.string.netprint_failed;
        } else {
            return R.string.server_error;
        }
    }

    /**
     * Option 18 selects the unlock text; every other option keeps the lock text.
     */
    public static String filesLockError(Context ctx, int option) {
        int rId = R.string.files_lock_ng;
        if (option == 18) {
            rId = R.string.files_unlock_ng;
        }
        return getValue(ctx, rId);
    }

    /**
     * isLock chooses between otheruser_locked and otheruser_changed; lop fills the placeholder in
     * either.
     */
    public static String filesLock409(Context ctx, boolean isLock, String lop) {
        int rId = R.string.otheruser_locked;

        if (!isLock)
            rId = R.string.otheruser_changed;

        return getValue(ctx, rId, lop);
    }

    public static String redo(Context ctx) {
        return getValue(ctx, R.string.redo);
    }

    public static String copyingFile(Context ctx) {
        return getValue(ctx, R.string.copying_file);
    }

    public static String readonlyOpen(Context ctx) {
        return getValue(ctx, R.string.readonly_open);
    }

    /**
     * Same rule as filesLockError, where 18 means unlock, applied to success messages.
     */
    public static int fileLockSuccess(int opt)
    {
        return opt == 18 ? R.string.file_unlock_ok
                :R.string.file_lock_ok;
    }

    /**
     * Binder and folder dialogs get their own prompts; any other show id falls back to
     * fileNameBlankMsg.
     */
    public static int fileNameBlankInt(CommShowDialog.AlertShowId showId) {
        //binder new
        if (showId == CommShowDialog.AlertShowId.NEW_BINDER) {
            return R.string.binder_new_binder_enter_name;
        }
        //binder rename
        else if (showId == CommShowDialog.AlertShowId.BINDER_RENAME) {
            return R.string.binder_rename_binder_enter_new_name;
        }
        //folder new or rename
        else if ((showId == CommShowDialog.AlertShowId.NEW_FOLDER) || (showId == CommShowDialog.AlertShowId.FOLDER_RENAME)) {
            return R.string.message_enter_folder_name;
        }
        return R.string.fileNameBlankMsg;
    }

    public static String fileNameCheckMsg(Context ctx) {
        // The Java literal "\\" yields one backslash, so the appended text reads \ / : * ? " < > |
        // with single spaces; the quote is concatenated as a char.
        return getValue(ctx, R.string.fileNameCheckMsg) + " \\ / : * ? " + '"' + " < > |";
    }

    public static int fileNameEndInt() {
        return R.string.fileNameEndMsg;
    }

    public static int fileNameKeyInt() {
        return R.string.fileNameKeyMsg;
    }

    public static int fileNamePrefix(boolean isAudio) {
        return isAudio ? R.string.fileNameAudioMsg : R.string.fileNameVideoMsg;
    }

    /**
     * tempGuideStr must be a comma-separated list of at least six fields, or indexing throws
     * ArrayIndexOutOfBoundsException. Field 0 is a value shown in the characters line unless it
     * equals "0". Fields 1 to 5 are flags, and only "1" adds their line. Example: "8,1,0,1,0,0"
     * gives the policy header, then bullet lines for characters with 8, number, and capital
     * letter.
     */
    public static String getGuideMessage(Context ctx, String tempGuideStr) {
        String returnGuideStr;
        returnGuideStr = getValue(ctx, R.string.password_policy);

        String pwdpolicy[] = tempGuideStr.split(",");
        String bulletpoint = "\n" + getValue(ctx, R.string.bullet_point);
        if (!(pwdpolicy[0].equals("0"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_characters, pwdpolicy[0]);
        }
        if ((pwdpolicy[1].equals("1"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_number);
        }
        if ((pwdpolicy[2].equals("1"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_letter);
        }
        if ((pwdpolicy[3].equals("1"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_capital_letter);
        }
        if ((pwdpolicy[4].equals("1"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_symbol);
        }
        if ((pwdpolicy[5].equals("1"))) {
            returnGuideStr += bulletpoint + getValue(ctx, R.string.password_policy_differ_prev_pass);
        }
        return returnGuideStr;
    }

    /**
     * When locked, lock_param fills the template's placeholder; otherwise an empty string does, so
     * one template serves both states.
     */
    public static String popMenuDisplay(Context ctx, boolean isLock) {
        String lop = "";
        if (isLock)
            lop = getValue(ctx, R.string.lock_param);

        return getValue(ctx, R.string.popMenu_display, lop);
    }

    /**
     * Same lock-suffix rule as popMenuDisplay, applied to the edit label.
     */
    public static String popMenuEdit(Context ctx, boolean isLock) {
        String lop = "";
        if (isLock)
            lop = getValue(ctx, R.string.lock_param);

        return getValue(ctx, R.string.popMenu_edit, lop);
    }

    /**
     * Same lock-suffix rule, applied to the play label.
     */
    public static String popMenuPlay(Context ctx, boolean isLock) {
        String lop = "";
        if (isLock)
            lop = getValue(ctx, R.string.lock_param);

        return getValue(ctx, R.string.popMenu_play, lop);
    }

    public static String popMenuOpenIn(Context ctx) {
        return getValue(ctx, R.string.popMenu_open_in);
    }

    public static String popMenuAddSlide(Context ctx) {
        return getValue(ctx, R.string.pdfpicker_menu_create_slidelist);
    }


    public static String popMenuRename(Context ctx) {
        return getValue(ctx, R.string.popMenu_rename);
    }

    public static String popMenuDelete(Context ctx) {
        return getValue(ctx, R.string.action_del);
    }

    public static String popMenuCopy(Context ctx) {
        return getValue(ctx, R.string.popMenu_copy);
    }

    public static String popMenuCut(Context ctx) {
        return getValue(ctx, R.string.popMenu_cut);
    }

    public static String popMenuRestore(Context ctx) {
        return getValue(ctx, R.string.popMenu_restore);
    }

    /**
     * isEdit true shows the haspermission text, false the nopermission text.
     */
    public static String popMenuPermission(Context ctx, boolean isEdit) {
        if (isEdit)
            return getValue(ctx, R.string.popMenu_haspermission);
        else
            return getValue(ctx, R.string.popMenu_nopermission);
    }

    /**
     * The label offers the opposite of the current state: a locked item shows unlock, an unlocked
     * one shows lock.
     */
    public static String popMenuLock(Context ctx, boolean isLock) {
        if (isLock)
            return getValue(ctx, R.string.popMenu_unlock);
        else
            return getValue(ctx, R.string.popMenu_lock);
    }

    public static String popMenuWeblink(Context ctx) {
        return getValue(ctx, R.string.popMenu_weblink);
    }

    /**
     * isPb picks popMenu_mail; otherwise popMenu_sendmail is used.
     */
    public static String popMenuMail(Context ctx, boolean isPb) {
        if (isPb)
            return getValue(ctx, R.string.popMenu_mail);
        else
            return getValue(ctx, R.string.popMenu_sendmail);
    }

    public static String popMenuNetprint(Context ctx) {
        return getValue(ctx, R.string.popMenu_netprint);
    }

    public static String popMenuFavorite(Context ctx) {
        return getValue(ctx, R.string.popMenu_favorite);
    }

    public static String popMenuPosition(Context ctx) {
        return getValue(ctx, R.string.popMenu_file_position);
    }

    public static String popMenuCopyPath(Context ctx) {
        return getValue(ctx, R.string.menu_copy_path_to_clipboard);
    }


    public static String popMenuUpFolder(Context ctx) {
        return getValue(ctx, R.string.popMenu_upfolder);
    }

    public static String dlgTitleUpFolder(Context ctx, String strValue) {
        return getValue(ctx, R.string.popMenu_select_dest, strValue);
    }

    public static String popMenuCall(Context ctx) {
        return getValue(ctx, R.string.popMenu_call);
    }

    public static String popMenuMapDisp(Context ctx) {
        return getValue(ctx, R.string.popMenu_map_disp);
    }

    public static String popMenuHpDisp(Context ctx) {
        return getValue(ctx, R.string.popMenu_hp_disp);
    }

    public static String notifyTicker(Context ctx) {
        return getValue(ctx, R.string.notify_ticker);
    }

    public static int iconNotifyicon() {
        return R.drawable.notifyicon;
    }

    public static String historyUnknown(Context ctx) {
        return getValue(ctx, R.string.call_history_unknown_ipphone);
    }

    public static String historyVioceMail(Context ctx) {
        return getValue(ctx, R.string.voicemail);
    }

    /**
     * Code 0 gives the registration text with phoneName. Otherwise a non-empty phoneName with any
     * code but 404 gives the server error text. An empty phoneName or a 404 gives the
     * not-registered text, and both of these format in the app name, not phoneName. A null
     * phoneName is not equal to "", so it takes the server error path unless the code is 404.
     */
    public static String incomingMsg(Context ctx, String phoneName, int errorCode) {

        if (errorCode == 0) {
            return getValue(ctx, R.string.regist_pbnumber, phoneName);

        }
        if (!"".equals(phoneName) && errorCode != 404) {
            return getValue(ctx, R.string.server_error_pbnumber
                    , getValue(ctx, R.string.app_name));

        } else {
            return getValue(ctx, R.string.no_regist_pbnumber, getValue(ctx, R.string.app_name));
        }
    }


    /**
     * baseName keeps the last "/" and what follows, so "/FOLDER/a/.Trash." gives "/.Trash."; a
     * path with no slash leaves it "". Read-only is tested first, so a read-only trash folder gets
     * the read-only trash icon, not the plain trash one. frameId must be non-null.
     */
    public static int getFolderIcon(String frameId, boolean isReadOnly) {

        String baseName = "";
        int pos = frameId.lastIndexOf("/");
        if (pos != -1) {
            baseName = frameId.substring(frameId.lastIndexOf("/"));
        }

        if (isReadOnly) {
            return ("/.Trash.".equals(baseName))
                    ? R.drawable.icon_folder_readonly_trash
                    : R.drawable.icon_folder_readonly;
        } else if ("/.Trash.".equals(baseName)) {
            return R.drawable.icon_folder_trash;

        } else if ("/FOLDER/.Favorite.".equals(frameId) || "/.Favorite.".equals(baseName)) {
            return R.drawable.icon_folder_favorite;

        } else if (frameId.startsWith("/SHAREFOLDER")) {
            return R.drawable.icon_folder_share;

        } else if (frameId.startsWith("/LOCALFOLDER")) {
            return R.drawable.icon_folder_local;

        } else {
            return R.drawable.icon_folder;
        }
    }


    /**
     * replace is literal and removes every ".fvrt" occurrence, then the FAVORITE variant is looked
     * up for the remaining name. Example: "doc.pdf.fvrt" becomes "doc.pdf" and gets the pdf
     * favorite icon.
     */
    public static int getFavFileIcon(Resources resource, String targetPath, boolean isLocal) {

        targetPath = targetPath.replace(".fvrt", "");
        int iconID = getFileIcon(targetPath, IconType.FAVORITE);


        // Any stripped path ending in the characters "folder" overrides the file icon with a
        // favorite folder icon, local or not according to isLocal.
        if (targetPath.endsWith("folder")) {

            if (isLocal)
                iconID = R.drawable.icon_folder_local_favorite;
            else
                iconID = R.drawable.icon_folder_favorite;
        }
        return iconID;
    }


    /**
     * Selects the badge variant of a file icon in getFileIcon; NOMAL gives the plain icon.
     */
    public enum IconType {
        NOMAL,
        FAVORITE,
        DELETED,
        UPDATED
    }

    ;

    /**
     * The FileTypeAnalyzer checks run in this order and the first match wins, so a name accepted
     * by two checks, such as isEHtml and isHtml, gets the earlier one's icon. Within each type,
     * FAVORITE, DELETED and UPDATED pick badge variants, and any other value, NOMAL or null, gets
     * the plain icon.
     */
    public static int getFileIcon(String mFileName, IconType mType) {

        if (FileTypeAnalyzer.isPicture(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_image_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_image_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_image_mod
                    : R.drawable.icon_image;

        } else if (FileTypeAnalyzer.isAudio(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_audio_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_audio_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_audio_mod
                    : R.drawable.icon_audio;

        } else if (FileTypeAnalyzer.isVideo(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_video_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_video_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_video_mod
                    : R.drawable.icon_video;
        } else if (FileTypeAnalyzer.isText(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_txt_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_txt_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_txt_mod
                    : R.drawable.icon_txt;

        } else if (FileTypeAnalyzer.isWord(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_doc_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_doc_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_doc_mod
                    : R.drawable.icon_doc;

        } else if (FileTypeAnalyzer.isExcel(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_xls_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_xls_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_xls_mod
                    : R.drawable.icon_xls;

        } else if (FileTypeAnalyzer.isCsv(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_csv_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_csv_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_csv_mod
                    : R.drawable.icon_csv;

        } else if (FileTypeAnalyzer.isPowerPoint(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_ppt_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_ppt_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_ppt_mod
                    : R.drawable.icon_ppt;

        } else if (FileTypeAnalyzer.isPdf(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_pdf_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_pdf_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_pdf_mod
                    : R.drawable.icon_pdf;

        } else if (FileTypeAnalyzer.isMySlide(mFileName)) {
            // Slide lists use one icon for every IconType.
            return R.drawable.icon_slidelist;

        } else if (FileTypeAnalyzer.isXbd(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_xbd_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_xbd_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_xbd_mod
                    : R.drawable.icon_xbd;

        } else if (FileTypeAnalyzer.isXdw(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_xdw_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_xdw_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_xdw_mod
                    : R.drawable.icon_xdw;

        } else if (FileTypeAnalyzer.isEHtml(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_ehtml_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_ehtml_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_ehtml_mod
                    : R.drawable.icon_ehtml;

        } else if (FileTypeAnalyzer.isHtml(mFileName)) {
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_html_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_html_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_html_mod
                    : R.drawable.icon_html;

        } else {
            // Names that no check recognizes get the generic other icons.
            return mType == IconType.FAVORITE
                    ? R.drawable.icon_other_favorite
                    : mType == IconType.DELETED
                    ? R.drawable.icon_other_del
                    : mType == IconType.UPDATED
                    ? R.drawable.icon_other_mod
                    : R.drawable.icon_other;
        }
    }

}
