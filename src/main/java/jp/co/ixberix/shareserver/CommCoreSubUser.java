/*
 * Wraps the storage server's HTTP API for one signed-in user. It covers folder listing and search,
 * resumable block upload and download, delete, rename, copy and lock, push-token registration,
 * call history, schedules, phonebooks, web-link sharing, net print, memo binders and chat members.
 * Most methods build a fresh header map through the inherited addComHeader, with an API version
 * picked from the path prefix, then send the request through CommCoreSendRequest. They then either
 * parse the reply with XmlAndCsvParser or turn the thrown exception's message into a result code
 * with getErrorCode. The static isCancelFlg is cleared before several requests and read after they
 * return, so another thread can set it mid-request to make the call report code 8. Folder listings
 * also save confidential-folder ids and virtual-user paths into CommPreferences, and refreshFolder
 * and copyFile read them back later.
 */
package jp.co.ixberix.shareserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.AppCommon;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.CommPreferences;
import asia.proxure.keepdata.Log;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.ProcFile;
import asia.proxure.keepdata.Utility;
import asia.proxure.keepdata.chat.ChatContentListActivity;
import asia.proxure.keepdata.chat.ChatMemberModel;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.UploadThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on members inherited through CommCore: baseUrl, mContext, mLastError, addComHeader and
 * getErrorCode. Every method here uses these and none of them is declared in this class.
 */
public class CommCoreSubUser extends CommCore {

    public static final String CHUNKED_RESPONSE_KEY = "chunked_response_msg_key";

    /**
     * Base unit of the upload retry backoff in doUploadFile: 60000 ms is one minute, and it is
     * doubled for each 416 retry from the second through the fifth.
     */
    private static final long RETRY_MIN_DELAYTIME = 60000;// リトライ待機時間（単位：ミリ秒）
    /**
     * Cap on the upload retry wait: 1920000 ms is 32 minutes, which is 2^5 times the one-minute
     * base and is used from the sixth retry on.
     */
    private static final long RETRY_MAX_DELAYTIME = 1920000;// リトライ待機時間（単位：ミリ秒）
    /**
     * Per-instance count of 416 retries for the current block. sharedDivideUpload resets it to 0
     * before each block and doUploadFile increments it, so the backoff restarts at 5 s for every
     * new block.
     */
    private int retryCnt = 0;// リトライの回数

    /**
     * Block size of 1 MiB used by sharedDivideDown, both for the number of Range requests and for
     * each range's start and end.
     */
    private static final int DOWNLOAD_BLOCK_SIZE = 1048576;// 1024 * 1024;

    // ダウンロード済みサイズ
    public static long downLoadedsize = 0;

    // キャンセルフラグ
    public static boolean isCancelFlg = false;

    public enum folderType {
        FOLDER, // 自分のフォルダの情報
        SHAREFOLDER,// 共有フォルダの情報
        LOCALFOLDER,// ローカルの情報
    }

    /**
     * Only stores the context through CommCore; mContext is later used for CommPreferences,
     * DataBaseConfig and the files directory.
     */
    public CommCoreSubUser(Context cont) {
        super(cont);
    }

    /**
     * ＜機能＞リモートのフォルダ情報（CSV形式）を取得。
     * 
     * @param resourceFile
     * @return
     */
    public CommResultInfo getFolderCSV(String resourceFile, int thId) {
        // Delegates to getFolder with csvFlag true, which appends "?output=csv" to the path and
        // hands the raw reply bytes to the CSV parser.
        return getFolder(resourceFile, thId, true);
    }

    /** フォルダ情報の取得(File) */
    public CommResultInfo getObject(String resourceFile) {
        // Maps a file path to its object path so getFolder returns that single entry's properties.
        // For example, "/FILE/docs/a.txt" becomes "/OBJECT/docs/a.txt".
        String resourceName;
        // 共有ファイルの場合はフルパスが/SHAREFILE/になる
        if (resourceFile.startsWith("/FILE/")) {
            resourceName = resourceFile.replaceFirst("/FILE/", "/OBJECT/");
        } else {
            // Any path not starting with "/FILE/" gets "/SHAREFILE/" swapped for "/SHAREOBJECT/".
            // If neither prefix is present, the path passes through unchanged.
            resourceName = resourceFile.replaceFirst("/SHAREFILE/", "/SHAREOBJECT/");
        }
        // Uses thread id 1 and XML. Because the path now starts with /OBJECT/ or /SHAREOBJECT/,
        // getFolder adds the resource request-type header.
        return getFolder(resourceName, 1, false);
    }

    /**
     * ＜機能＞リモートのフォルダ情報（XML形式）を取得。
     * 
     * @param resourceFile
     * @return
     */
    public CommResultInfo getFolderXML(String resourceFile, int thId) {
        return getFolder(resourceFile, thId, false);
    }

    /**
     * Same request, parse and ACL bookkeeping as getFolder, with three differences: it always
     * sends the chat access time, addresses known ACL folders by id with API 2.1, and uses
     * /CHATROOM/ rather than the path rules for version 2.1.
     */
    public CommResultInfo refreshFolder(String resourceFile, int thId, boolean retCsv) {
        CommResultInfo retObj = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        byte[] retByte = null;
        String retBusyo;
        String resourceName = resourceFile;
        CommPreferences comprefe;
        addComHeader(addHeader);
        // The value is read from the static ChatContentListActivity.accessTime at call time.
        addHeader.put("x-pps-last-access-time", ChatContentListActivity.accessTime);
        // オブジェクト取得時はリソース指定
        if (resourceFile.startsWith("/OBJECT/") || resourceFile.startsWith("/SHAREOBJECT/")) {
            addHeader.put("x-pps-request-type", "resource");
        }
        comprefe = new CommPreferences(mContext);
        // A non-null id means an earlier listing stored this path at the setFolderIdWithACLPath
        // steps below. The request then goes to "/SHAREFOLDER/" plus that id instead of the path
        // the user browsed.
        if ((comprefe.getFolderIdWithACLPath(resourceFile) != null)) {
            // ACLの場合はフォルダIDで取得し、バージョンを指定
            resourceName = "/SHAREFOLDER/" + comprefe.getFolderIdWithACLPath(resourceFile);
            // Version 2.1 is needed for the id-based request; ordinary paths keep whatever version
            // addComHeader set.
            addHeader.put("x-pps-api-version", "2.1");
        } else if (resourceFile.startsWith("/CHATROOM/")) {
            // チャットルームからのプロパティは2.1
            addHeader.put("x-pps-api-version", "2.1");
        }
        // Appended after the id rewrite, so the CSV query applies to the id path as well.
        if (retCsv) {
            resourceName += "?output=csv";
        }
        // Clears the shared flag before the request, so only a cancel set during this Get is seen
        // by the check below.
        isCancelFlg = false;
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, resourceName, addHeader, thId);
            // Decoding happens even for CSV, because the XML branch needs the text while the CSV
            // branch parses the raw bytes.
            retBusyo = new String(retByte, "UTF-8");
            // Checked only after Get returns, so a cancelled listing still waits for the reply,
            // which is then discarded with code 8.
            if (isCancelFlg) {
                retObj.setResCode(8);// キャンセルボタンを押した
                return retObj;
            }
        } catch (Exception e) {
            // Exception messages from CommCoreSendRequest carry the status, and getErrorCode turns
            // them into the result code returned to the caller.
            retObj.setResCode(getErrorCode(e.getMessage()));
            return retObj;
        }
        // XMLの解析をする。
        XmlAndCsvParser comXmlParser = new XmlAndCsvParser();
        List<CommFolderStatusHDP> retList = null;
        if (retCsv == true) {
            retList = comXmlParser.csvFileDataParser(retByte);
        } else {
            retList = comXmlParser.xmlFileDataParser(retBusyo);
        }
        // ACLの場合の調整を行う。
        for (CommFolderStatusHDP stat : retList) {
            if (stat.isFolder()) {
                // Child folders of an ACL folder or a virtual-user path get a resource name built
                // from the browsed parent path. For example, parent "/SHAREFOLDER/Team" and child
                // "Docs" give "/SHAREFOLDER/Team/Docs".
                if ((comprefe.getFolderIdWithACLPath(resourceFile) != null)
                        || (comprefe.getUserIDWithVirtualPath(resourceFile)) != null) {
                    // ACLのリソース名をフルパスに上書きする
                    stat.setResourceName(resourceFile + "/" + stat.getName());
                }
            }
            // ACLにも機密フォルダがある
            if (stat.isFolder() && (stat.getIsConfidential() != null)
                    && (stat.getIsConfidential().equals("1"))) {
                // Records id-to-path for confidential folders ("1"), which lets a later
                // refreshFolder of that full path switch to the id request above.
                comprefe.setFolderIdWithACLPath(stat.getFolderId(), stat.getFullPath());
            }
            // PCのACLにある機密フォルダをチェック
            if (stat.isFolder() && stat.getFolderId().endsWith("_confidential_distribution")) {
                // Folders whose id ends with "_confidential_distribution" are recorded the same
                // way, whatever their confidential flag says.
                comprefe.setFolderIdWithACLPath(stat.getFolderId(), stat.getFullPath());
            }
            // 未所属先のユーザのACL
            if (stat.isFolder() && (stat.getFolderId() == null || stat.getFolderId().length() == 0)) {
                // Folders with no id are saved as owner id and name keyed by full path. copyFile
                // later uses this to pick the owner headers and destination.
                comprefe.setUserIDWithVirtualPath(stat.getOwnerID(), stat.getOwnerName(),
                        stat.getFullPath());
            }
        }
        // The list is attached as parsed; no error code is set on success.
        retObj.setFileInfoList(retList);
        return retObj;
    }

    /**
     * ＜機能＞リモートのフォルダ情報を取得します。
     * 
     * @param resourceFile フォルダ/ファイルのフルパス
     * @param csvFlag false-XMLで取得、true-CSVで取得
     * @return
     */
    public CommResultInfo getFolder(String resourceFile, int thId, boolean csvFlag) {
        // Follows the same steps as refreshFolder, but picks the API version from the path prefix
        // or the thread id and sends no access-time header or id rewrite.
        CommResultInfo retObj = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        byte[] retByte = null;
        String retBusyo;

        String resourceName = resourceFile;
        // Clears the inherited last-error value so it reflects only this request.
        mLastError = 0;
        // The CSV suffix goes on resourceName only; the prefix tests below still look at the bare
        // resourceFile.
        if (csvFlag == true) {
            resourceName += "?output=csv";
        }

        // The order matters: memo paths get 2.0 first, then any path beginning "/CHAT" (such as
        // /CHATROOM/), then thread id 9, each with version 2.1.
        if (resourceFile.startsWith("/MEMOCAT/.MEMO.")) {
            // メモを取得
            addComHeader(addHeader, "2.0");
        } else if (resourceFile.startsWith("/CHAT")) {
            // Plain startsWith, so "/CHAT" also matches any other path with that prefix, for
            // example "/CHATPLAIN".
            addComHeader(addHeader, "2.1");
        } else if (thId == 9) {
            // Thread id 9 forces 2.1 for paths that match neither prefix above.
            addComHeader(addHeader, "2.1");
        } else {
            // 他のを取得
            addComHeader(addHeader);
            // Only share roots whose last segment ends with "sharefolder" or
            // "sharefolder_confidential_distribution" get the by-key header. An example is
            // "/SHAREFOLDER/abc_sharefolder".
            if (resourceFile.startsWith("/SHAREFOLDER/")
                    && (resourceFile.endsWith("sharefolder") || resourceFile
                            .endsWith("sharefolder_confidential_distribution"))) {
                addHeader.put("x-pps-by-key", "1");
            }
        }

        // オブジェクト取得時はリソース指定
        if (resourceFile.startsWith("/OBJECT/") || resourceFile.startsWith("/SHAREOBJECT/")) {
            // Reached through getObject, which rewrites file paths to these object prefixes.
            addHeader.put("x-pps-request-type", "resource");
        }

        // Resets the shared cancel flag just before the blocking Get so the post-request check
        // sees only a cancel made during this call.
        isCancelFlg = false;

        try {
            retByte = CommCoreSendRequest.Get(baseUrl, resourceName, addHeader, thId);
            retBusyo = new String(retByte, "UTF-8");
            if (isCancelFlg) {
                retObj.setResCode(8);// キャンセルボタンを押した
                return retObj;
            }
        } catch (Exception e) {
            retObj.setResCode(getErrorCode(e.getMessage()));
            // On failure the result carries only the error code, with no file list attached.
            return retObj;
        }
        // XMLの解析をする。
        XmlAndCsvParser comXmlParser = new XmlAndCsvParser();
        List<CommFolderStatusHDP> retList = null;
        if (csvFlag == true) {
            // CSV replies are parsed from raw bytes; XML replies from the UTF-8 string decoded
            // above.
            retList = comXmlParser.csvFileDataParser(retByte);
        } else {
            retList = comXmlParser.xmlFileDataParser(retBusyo);
        }
        // ACLの場合の調整を行う。
        CommPreferences comprefe = new CommPreferences(mContext);
        // Same ACL bookkeeping as refreshFolder, so listings made through either method feed the
        // same preference entries.
        for (CommFolderStatusHDP stat : retList) {
            if (stat.isFolder()) {
                if ((comprefe.getFolderIdWithACLPath(resourceFile) != null)
                        || (comprefe.getUserIDWithVirtualPath(resourceFile) != null)) {
                    // ACLのリソース名をフルパスに上書きする
                    stat.setResourceName(resourceFile + "/" + stat.getName());
                }
            }
            // ACLにも機密フォルダがある
            if (stat.isFolder() && (stat.getIsConfidential() != null)
                    && (stat.getIsConfidential().equals("1"))) {
                comprefe.setFolderIdWithACLPath(stat.getFolderId(), stat.getFullPath());
            }
            // PCのACLにある機密フォルダをチェック
            if (stat.isFolder() && stat.getFolderId().endsWith("_confidential_distribution")) {
                comprefe.setFolderIdWithACLPath(stat.getFolderId(), stat.getFullPath());
            }
            // 未所属先のユーザのACL
            if (stat.isFolder() && (stat.getFolderId() == null || stat.getFolderId().length() == 0)) {
                comprefe.setUserIDWithVirtualPath(stat.getOwnerID(), stat.getOwnerName(),
                        stat.getFullPath());
            }
        }
        // On success the result has the parsed entries and no error code.
        retObj.setFileInfoList(retList);
        return retObj;
    }

    /**
     * ＜機能＞リモートのフォルダ情報をCSV形式で分割受信し、handlerへ通知します。
     * 
     * @param folderName フォルダのフルパス
     * @param type 通信スレッド
     * @param handler 結果の通知先
     * @return CommResultInfo
     */
    public CommResultInfo getFolderInCSV(String folderName, int type, Handler handler) {
        // Streams the folder listing as CSV into a ChunkedCSVParser built around the handler. The
        // returned result carries only an error code and no file list.
        CommResultInfo retObj = new CommResultInfo();

        // Resets the shared cancel flag before streaming starts.
        isCancelFlg = false;

        HashMap<String, String> addHeader = new HashMap<String, String>();
        String resourceName = null;
        mLastError = 0;
        // Uses the default API version from addComHeader with no path-based override.
        addComHeader(addHeader);

        // Sent on every streamed listing and search.
        addHeader.put("x-pps-css-version", "4.0.0");
        try {
            resourceName = folderName + "?output=csv";
            // Encoding runs after "?output=csv" is appended, so the query text goes through
            // pathUrlEncode along with the path.
            resourceName = Utility.pathUrlEncode(resourceName);

            // ストリーム型で受信しhandlerでメッセージを出す。
            ChunkedCSVParser chunkParser = new ChunkedCSVParser(handler);
            // This overload takes the full URL as one string plus the parser, instead of returning
            // the reply bytes.
            CommCoreSendRequest.Get(baseUrl + resourceName, addHeader, type, chunkParser);

        } catch (Exception e) {
            // Only failures set a code; otherwise the caller relies on the handler for the data.
            retObj.setResCode(getErrorCode(e.getMessage()));
        }
        return retObj;
    }

    /**
     * ＜機能＞リモートのファイル検索結果をCSV形式で分割受信し、handlerへ通知します。
     * 
     * @param folderName 検索対象のパス
     * @param searchName 検索条件
     * @param type 通信スレッド
     * @param handler 結果の通知先
     * @return CommResultInfo
     */
    public CommResultInfo searchFolder(String folderName, String searchName, int type,
            Handler handler) {
        // Search is a streamed CSV GET, like getFolderInCSV, on a path whose first segment is
        // swapped for a search resource.
        CommResultInfo retObj = new CommResultInfo();
        isCancelFlg = false;

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;

        // "/MEMOSEARCH" has no trailing slash, so any path with that prefix gets 2.0. Chat search
        // requires "/CHATSEARCH/".
        if (folderName.startsWith("/MEMOSEARCH")) {
            // メモ検索の場合のみ別ヘッダが必要
            addComHeader(addHeader, "2.0");
        } else if (folderName.startsWith("/CHATSEARCH/")) {
            // チャット検索の場合のみ別ヘッダが必要
            addComHeader(addHeader, "2.1");
        } else {
            addComHeader(addHeader);
        }

        addHeader.put("x-pps-css-version", "4.0.0");

        // /FOLDER/の代わりに/SEARCH/をつけて検索する。
        // 共有フォルダの検索をかける場合は/SHAREFOLDER/の代わりに/SHARESEARCH/をつけて検索する。
        if (folderName.startsWith("/FOLDER/")) {
            // For example, folderName "/FOLDER/docs/" with searchName "report" becomes
            // "/SEARCH/docs/report" after the concatenation below. Paths with other prefixes are
            // sent unchanged.
            folderName = folderName.replaceFirst("/FOLDER/", "/SEARCH/");
        } else if (folderName.startsWith("/SHAREFOLDER/")) {
            folderName = folderName.replaceFirst("/SHAREFOLDER/", "/SHARESEARCH/");
        }

        try {
            // The search term is appended directly to the path and the combined string is
            // URL-encoded in one pass.
            String searchWord = Utility.pathUrlEncode(folderName + searchName);
            ChunkedCSVParser chunkParser = new ChunkedCSVParser(handler);
            CommCoreSendRequest.Get(baseUrl + searchWord, addHeader, type, chunkParser);
            // Checked once the stream has ended, so a cancel still lets the request finish before
            // code 8 is returned.
            if (isCancelFlg) {
                retObj.setResCode(8);// キャンセルボタンを押した
                return retObj;
            }

        } catch (Exception e) {
            retObj.setResCode(getErrorCode(e.getMessage()));
        }
        return retObj;
    }

    /**
     * ＜機能＞リモートのフォルダ情報を削除します。
     * 
     * @param resorceID
     * @return
     */
    public int delete(String resorceID, boolean hasForce) {
        // Delegates with a null appType, which selects the default API version and sends no
        // app-type header.
        return delete(resorceID, hasForce, null);
    }

    /**
     * ＜機能＞リモートのフォルダ情報を削除します。
     * 
     * @param resorceID
     * @return 0-正常
     */
    public int delete(String resorceID, boolean hasForce, String appType) {
        // Returns 0 on success or the getErrorCode value.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        // Only the "MEMOFILE" app type selects 2.0.
        if ("MEMOFILE".equals(appType)) {
            addComHeader(addHeader, "2.0");
        } else {
            addComHeader(addHeader);
        }
        if (hasForce) {
            // Force-delete is requested only when hasForce is true.
            addHeader.put("x-pps-force-delete", "1");
        }
        if (appType != null) {
            // The app-type header is sent for any non-null appType, including "MEMOFILE".
            addHeader.put("x-pps-app-type", appType);
        }
        try {
            // The DELETE carries an empty body.
            CommCoreSendRequest.Delete(baseUrl, resorceID, "", addHeader);
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞ファイルのアップロード（分割アップロード） 最初にオフセットを取得し、その位置から再開する
     * 
     * @param resorceID リソースＩＤ
     * @param dateStr 変更日付
     * @param replaceOld アップロード種別
     * @param savePermission 上書き権限
     * @param binData データ
     * @param isNewInAll 新規の場合はPOST、それ以外はPUT
     * @return
     */
    public int sharedDivideUpload(String resorceID, String dateStr, String replaceOld,
            String savePermission, UploadFile binData, boolean isNewInAll) {
        // Asks the server for the resume offset, then loops over the blocks of binData. Each block
        // goes through doUploadFile, and the loop stops at the first non-zero result. It returns
        // -1 if the offset query fails or an upload stop is requested.
        int retResult = 0;
        String resourceName = "";

        // 再接続したらオフセット番号を取得する
        resourceName = resorceID + "?md5=" + binData.getMD5();
        long offset = getOffset(resourceName);
        // A failed offset query aborts before any data is sent.
        if (offset == -1) {
            return -1;
        } else {
            // 取得したオフセット位置からアップロードする
            binData.setWritePos(offset);
            // プログレスバーで進捗状況を表示
            if (UploadThread.getProgressHandler() != null) {
                // Progress is writePos divided by file size. For example, offset 3145728 of a
                // 10485760-byte file gives 0.3. The message's what field is -1.
                UploadThread.uploadedPercentage = (float) binData.getWritePosL()
                        / (float) binData.getFileSizeL();
                Message msg = new Message();
                msg.what = -1;
                UploadThread.getProgressHandler().sendMessage(msg);
            }
            int uploadRes = 0;
            // Continues while binData.next() returns true; each pass uploads the data UploadFile
            // has ready at the current write position.
            while (binData.next()) {
                // The static stop flag is checked before every block, so a stop takes effect
                // between blocks, not in the middle of one.
                if (UploadThread.IS_UPLOAD_STOP) {
                    Log.i("CommCoreSubUser.class", "自動アップロード停止中");
                    return -1;
                }
                // Resets the 416 retry counter, so each block's backoff starts again at the
                // 5-second first retry.
                retryCnt = 0;
                // Each block's request adds the file size to the MD5 query.
                resourceName = resorceID + "?md5=" + binData.getMD5() + "&size="
                        + binData.getFileSize();
                uploadRes = doUploadFile(binData, dateStr, replaceOld, savePermission, resourceName,
                        isNewInAll);
                if (uploadRes != 0) {
                    // The failing block's code is returned and no later blocks are attempted.
                    retResult = uploadRes;
                    break;// 1つでも失敗があれば抜ける
                }
            }
        }
        return retResult;
    }

    /**
     * Returns the resume offset parsed from the server reply, or -1 when the request fails or the
     * reply is null or unparsable. The API version follows the same path prefixes as doUploadFile.
     */
    private long getOffset(String resourceName) {
        // Called once by sharedDivideUpload before any block is sent; the query string from the
        // caller is part of resourceName.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        if (resourceName.startsWith("/MEMOFILE/")) {
            addComHeader(addHeader, "2.0");
        } else if (resourceName.startsWith("/CHATPLAIN")) {
            addComHeader(addHeader, "2.1");
        } else {
            addComHeader(addHeader);
        }
        // Sent with the same app type as the block uploads.
        addHeader.put("x-pps-app-type", "file");

        byte[] retByte = null;
        try {
            // Uses thread id 4, the same as the block POST and PUT in doUploadFile.
            retByte = CommCoreSendRequest.Get(baseUrl, resourceName, addHeader, 4);
            if (retByte == null) {
                return -1;
            }
        } catch (Exception e) {
            // The mapped code is not kept here; every failure reports -1 to sharedDivideUpload.
            getErrorCode(e.getMessage());
            return -1;
        }
        // Decoded with the platform default charset before offset parsing.
        String retBusyo = new String(retByte);
        XmlAndCsvParser xmlParser = new XmlAndCsvParser();
        long offset = xmlParser.xmlOffsetParser(retBusyo);
        if (offset == -1) {
            return -1;
        } else {
            Log.i("CommCoreSubUser.class", "offset=" + offset);
            return offset;
        }
    }

    /**
     * Sends the current block as a POST when the file is new or a PUT otherwise. A reply starting
     * "416::" makes it move the write position to the offset the server gives, wait, and call
     * itself again; that repeats for as long as the server keeps answering 416. Any other failure
     * returns the getErrorCode value.
     */
    private int doUploadFile(UploadFile binData, String dateStr, String replaceOld,
            String savePermission, String resourceName, boolean isNewInAll) {
        int retResult = 0;
        try {
            HashMap<String, String> addHeader = new HashMap<String, String>();
            mLastError = 0;
            // The version rule matches getOffset, since both address the same resourceName.
            if (resourceName.startsWith("/MEMOFILE/")) {
                // メモのファイルはバージョン2.0を使う
                addComHeader(addHeader, "2.0");
            } else if (resourceName.startsWith("/CHATPLAIN")) {
                // チャットアップロードの場合は2.1
                addComHeader(addHeader, "2.1");
            } else {
                addComHeader(addHeader);
            }
            addHeader.put("x-pps-app-type", "file");
            // 新規の場合は所有者の情報も入れる
            if (isNewInAll) {
                addHeader.put("x-pps-ownername", Utility.pathUrlEncode(AppCommon.getUserName()));
                addHeader.put("x-pps-owner", AppCommon.getUserId());
                // 日付が"0"の場合はファイルの日付を入れる
                if ("0".equals(dateStr)) {
                    addHeader.put("x-pps-creationdate", binData.getFileDate());
                } else {
                    addHeader.put("x-pps-creationdate", dateStr);
                }
            }
            addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
            // 日付が"0"の場合はファイルの日付を入れる
            if ("0".equals(dateStr)) {
                addHeader.put("x-pps-modifydate", binData.getFileDate());
            } else {
                addHeader.put("x-pps-modifydate", dateStr);
            }
            // Author id and name identify the current user on every block, new or not.
            addHeader.put("x-pps-author", AppCommon.getUserId());
            addHeader.put("x-pps-uptype", replaceOld);
            addHeader.put("x-pps-editpermission", savePermission);
            // 書き込み範囲を指定する
            if (binData.getFileSizeL() > 0) {
                long startRange = binData.getWritePosL();
                long endRange = binData.getWritePosL() + binData.getDataSizeInt() - 1;
                if (endRange > (binData.getFileSizeL() - 1)) {
                    endRange = binData.getFileSizeL() - 1;
                }
                addHeader.put("x-pps-file-write-range", startRange + "-" + endRange);
            }

            // The same choice applies to every block, so with isNewInAll true each block is sent
            // as a POST.
            if (isNewInAll) {
                CommCoreSendRequest.Post(baseUrl, resourceName, binData.getData(), addHeader, 4);
            } else {
                // 中身のみの場合は、PUTで行う。
                CommCoreSendRequest.Put(baseUrl, resourceName, binData.getData(), addHeader, 4);
            }
            // プログレスバーで進捗状況を表示
            if (UploadThread.getProgressHandler() != null) {
                // Same progress formula as before the loop, evaluated after the send and read from
                // binData's write position at that moment.
                UploadThread.uploadedPercentage = (float) binData.getWritePosL()
                        / (float) binData.getFileSizeL();
                Message msg = new Message();
                msg.what = -1;
                UploadThread.getProgressHandler().sendMessage(msg);
                Log.i("CommCoreSubUser.class", "ProgressHandler:"
                        + UploadThread.uploadedPercentage);
            }
        } catch (Exception e) {
            // Error messages have the form "code::...", so the 416 prefix marks a range mismatch
            // with the server.
            if (!e.getMessage().startsWith("416::")) {
                retResult = getErrorCode(e.getMessage());// エラーメッセージ
            } else {
                // レンジ指定エラーが起きた場合は、エラーメッセージの最後の「::」以降にある正しいオフセット位置からアップロードをやり直す。
                String strStart = e.getMessage().substring(
                        e.getMessage().lastIndexOf("::") + "::".length());
                // The position is reset before waiting, so the retry sends from the offset the
                // server expects.
                binData.setWritePos(Long.parseLong(strStart));
                // プログレスバーで進捗状況を表示
                if (UploadThread.getProgressHandler() != null) {
                    // Progress is reported at the corrected offset so the bar can move backward or
                    // forward.
                    UploadThread.uploadedPercentage = (float) binData.getWritePosL()
                            / (float) binData.getFileSizeL();
                    Message msg = new Message();
                    msg.what = -1;
                    UploadThread.getProgressHandler().sendMessage(msg);
                }
                try {
                    // 1回目は5秒、2～5回目は2→4→8→16分、6回目以降は32分待機してからリトライする
                    long delayTime = 5000;
                    retryCnt++;
                    if (retryCnt > 1 && retryCnt <= 5) {
                        // Math.pow returns a double, which is cast to long before the multiply.
                        // For retryCnt 3 this gives 4 times 60000, or 240000 ms.
                        delayTime = (long) Math.pow(2, retryCnt - 1) * RETRY_MIN_DELAYTIME;
                    } else if (retryCnt > 5) {
                        delayTime = RETRY_MAX_DELAYTIME;
                    }
                    Thread.sleep(delayTime);
                } catch (InterruptedException e1) {
                    // An interrupted wait is only printed, and the retry below still runs.
                    e1.printStackTrace();
                }
                // Recursion with the same arguments. retryCnt persists across these calls until
                // sharedDivideUpload moves to the next block.
                retResult = doUploadFile(binData, dateStr, replaceOld, savePermission, resourceName,
                        isNewInAll);
            }
        }
        return retResult;
    }

    /**
     * ＜機能＞共有フォルダのファイルに紐づく権限情報取得
     * 
     * @param resorceID
     * @return
     */
    public CommResultInfo getFilePermission(String resorceID) {
        // Asks for the permission data of a shared file and returns it as sub info, or only an
        // error code on failure.
        CommResultInfo retObj = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        byte[] retByte = null;
        String retBusyo = null;
        try {
            // Uses String.replace, so every occurrence of "/SHAREFILE/" is swapped, not just the
            // first.
            String resource = resorceID.replace("/SHAREFILE/", "/SHAREPERMISSION/");
            retByte = CommCoreSendRequest.Get(baseUrl, resource, addHeader, 1);
            retBusyo = new String(retByte, "UTF-8");
        } catch (Exception e) {
            retObj.setResCode(getErrorCode(e.getMessage()));
            return retObj;
        }

        // xml sharemember parser
        XmlAndCsvParser xmlParser = new XmlAndCsvParser();

        // The parsed permission data is attached as file sub info; no file list is set.
        retObj.setFileSubInfo(xmlParser.xmlSubDataParser(retBusyo));
        return retObj;
    }

    /**
     * ＜機能＞サーバーにトークンを登録し、解除用の情報をファイルに保存する
     * 
     * @param Token トークン
     * @return CommResultInfo
     */
    public CommResultInfo registToken(String Token) {
        // Registers the token with a bodiless POST under API 2.1 and saves the headers it used, so
        // deleteToken can repeat them later.
        CommResultInfo retObj = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addComHeader(addHeader, "2.1");

        // After a successful registration, the unregister URL, path and the exact headers used are
        // saved to a file. deleteToken can then unregister later with the same headers. A failure
        // to write that file is ignored. A failed POST returns the result with its error code.
        String resourceName = "/TOKENREGIST/Android/" + Token;
        try {
            CommCoreSendRequest.Post(baseUrl, resourceName, null, addHeader, 1);
            // 解除用の情報を書き込む
            try {
                // The JSON holds the current baseUrl and the unregister path, plus one entry per
                // header; header names share the namespace with those two keys.
                JSONObject untoken_json = new JSONObject();
                // serviceUrl
                untoken_json.put("serverUrl", baseUrl);
                // unRegistered path
                untoken_json.put("unRegPath", "/UNTOKENREGIST/Android/" + Token);

                // all header info
                Iterator<String> iter = addHeader.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String val = addHeader.get(key);
                    untoken_json.put(key, val);
                }
                // Written to the app's internal files directory, which getUntokenInfoFile checks
                // first.
                ProcFile.writeFile(mContext.getFilesDir().getPath(), "untokenregist.info",
                        untoken_json.toString());
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // A null message maps to -1 instead of being passed to getErrorCode.
            retObj.setResCode(e.getMessage() == null ? -1 : getErrorCode(e.getMessage()));
            return retObj;
        }
        return retObj;
    }

    /**
     * ＜機能＞保存した解除用の情報でトークン登録を解除する
     * 
     * @param isdeletefile 解除後に情報ファイルを削除するか
     * @return CommResultInfo
     */
    public CommResultInfo deleteToken(boolean isdeletefile) {
        // Reads the saved unregister file, rebuilds the header map from it, and sends a DELETE to
        // the saved server. It returns 0 on success, -1 when the file is missing or an exception
        // has no message, and otherwise the getErrorCode value.
        CommResultInfo retObj = new CommResultInfo();
        try {
            // May return the second location if the internal file does not exist; see
            // getUntokenInfoFile.
            File file = getUntokenInfoFile();
            String acfile = file.getPath();
            if (file.exists()) {
                String info = ProcFile.readFavFile(acfile);
                JSONObject json_object = new JSONObject(info);
                // server url
                String serviceurl = json_object.getString("serverUrl");
                // res path
                String respath = json_object.getString("unRegPath");
                // header info
                Iterator<String> iter = json_object.keys();
                // Keys are copied into a list before any lookups, so reading values does not
                // interleave with the JSONObject key iterator.
                ArrayList<String> keyListstr = new ArrayList<String>();
                while (iter.hasNext()) {
                    keyListstr.add(iter.next().toString());
                }
                HashMap<String, String> redsaddHeader = new HashMap<String, String>();
                for (String key : keyListstr) {
                    // Every key other than the two location fields becomes a header, restoring the
                    // exact map registToken saved.
                    if (!key.equals("serverUrl") && !key.equals("unRegPath")) {
                        String val = json_object.getString(key);
                        redsaddHeader.put(key, val);
                    }
                }
                // The DELETE carries an empty body and uses the saved headers only; addComHeader
                // is not called again.
                CommCoreSendRequest.Delete(serviceurl, respath, "", redsaddHeader);
                // The file is removed only after the DELETE returned without an exception, and
                // only when the caller asks.
                if (isdeletefile) {
                    file.delete();// file削除
                }
            } else {
                // No saved file means there is nothing to unregister, reported as -1.
                retObj.setResCode(-1);
                return retObj;
            }
        } catch (Exception e) {
            // Covers failures in reading, JSON parsing and the request alike.
            if (e.getMessage() != null) {
                retObj.setResCode(getErrorCode(e.getMessage()));
                return retObj;
            } else {
                retObj.setResCode(-1);
                return retObj;
            }
        }
        retObj.setResCode(0);
        return retObj;
    }

    /**
     * Returns the internal-storage file when it exists. If not, it returns the file under the SD
     * card path from Utility.getSDCardPath() when that one exists. Otherwise it returns the
     * internal path even though that file is absent, leaving the existence check to deleteToken.
     */
    private File getUntokenInfoFile() {
        File file = new File(mContext.getFilesDir(), "untokenregist.info");
        if (!file.exists()) {
            File oldFile = new File(Utility.getSDCardPath() + "FendeLia" + "/untokenregist.info");
            if (oldFile.exists()) {
                return oldFile;
            }
        }
        return file;
    }

    /**
     * ＜機能＞ファイルのロック・ロック解除（共有ファイルの時は上書き権限を変更）
     * 
     * @param resorceID
     * @param oprtype 4-上書き権限の変更 それ以外-ロック
     * @param isEnable
     * @return
     */
    public CommResultInfo changeFileInfo(String resorceID, int oprtype, boolean isEnable) {
        // Either changes a shared file's overwrite permission (oprtype 4) or locks or unlocks a
        // file by sending a bodiless PUT. A lock conflict (409) carries the conflict data parsed
        // from the error message.
        CommResultInfo retObj = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "file");
        // isEnable true sends "0", which allows overwrite, and false sends "1", which forbids it.
        if (oprtype == 4) { // 共有ファイルの権限変更
            if (isEnable) {
                addHeader.put("x-pps-editpermission", "0");// 上書き許可
            } else {
                addHeader.put("x-pps-editpermission", "1");// 上書き禁止
            }
        } else { // ファイルのロック
            // The lock request names the current user as the locker; isEnable true sends lock flag
            // "0" and false sends "1".
            addHeader.put("x-pps-lock-userid", AppCommon.getUserId());// ロックした人ＩＤ
            addHeader.put("x-pps-lock-username", Utility.pathUrlEncode(AppCommon.getUserName()));// ロックした人名
            addHeader.put("x-pps-lock-flg", isEnable ? "0" : "1");// ロックフラグ
        }
        String resorceIDheader = resorceID;
        try {
            if (oprtype != 4) {
                // Inserts LOCK after the first slash, so "/FILE/a.txt" becomes "/LOCKFILE/a.txt".
                // Permission changes keep the original path.
                resorceIDheader = resorceIDheader.replaceFirst("/", "/LOCK");
            }
            CommCoreSendRequest.Put(baseUrl, resorceIDheader, null, addHeader, 1);
        } catch (Exception e) {
            int errorNo = getErrorCode(e.getMessage());
            retObj.setResCode(errorNo);
            // Only lock requests parse a 409 reply; permission changes keep just the error code.
            if (oprtype != 4 && errorNo == 409) {
                // The part after the first "::" is parsed as XML. If the message has no such part,
                // the code becomes -1 instead of 409.
                String[] result = e.getMessage().split("::");
                if (result.length < 2) {
                    retObj.setResCode(-1);
                } else {
                    // xml sharemember parser
                    XmlAndCsvParser xmlParser = new XmlAndCsvParser();
                    retObj.setFileSubInfo(xmlParser.xmlSubDataParser(result[1]));
                }
            }

        }
        return retObj;
    }

    /**
     * ＜機能＞フォルダ、ファイルの名前変更・移動
     * 
     * @param srcresorceID
     * @param thId 通信スレッド
     * @return
     */
    public int renameFile(String srcresorceID, String oldpackname, String dstResorceID, int thId) {
        // Renames or moves a folder or file with a bodiless PUT to the destination path, naming
        // the source in a header. It returns 0 or the getErrorCode value.
        int retResult = 0;

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        if (srcresorceID.startsWith("/MEMOFILE/")) {
            addComHeader(addHeader, "2.0");
        } else {
            addComHeader(addHeader);
        }
        String commHeader = "";
        // The order matters only for readability: "/SHAREFOLDER" does not start with "/FOLDER",
        // and each prefix is tested as plain text.
        if (srcresorceID.startsWith("/FOLDER")) {
            commHeader = "/FOLDER";
        } else if (srcresorceID.startsWith("/SHAREFOLDER")) {
            commHeader = "/SHAREFOLDER";
        } else if (srcresorceID.startsWith("/FILE")) {
            commHeader = "/FILE";
        } else if (srcresorceID.startsWith("/SHAREFILE")) {
            commHeader = "/SHAREFILE";
        }
        // "folder" and "file" select different source headers; any other value sends neither.
        if ("folder".equals(oldpackname)) {
            addHeader.put("x-pps-folder-rename-src", Utility.pathUrlEncode(srcresorceID));
        } else if ("file".equals(oldpackname)) {
            addHeader.put("x-pps-move-src", Utility.pathUrlEncode(srcresorceID));
        }
        addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
        String dateStr = Utility.getCurrentGMTDate();// ＧＭＴの場合、タイムゾーンに依存しない
        addHeader.put("x-pps-modifydate", dateStr);
        addHeader.put("x-pps-author", AppCommon.getUserId());
        // Sends update type "1" on every rename or move.
        addHeader.put("x-pps-uptype", "1");
        try {
            // 上位パスが無い場合はまず補充する。
            if (!dstResorceID.startsWith(commHeader)) {
                dstResorceID = commHeader + dstResorceID;
            }
            CommCoreSendRequest.Put(baseUrl, dstResorceID, null, addHeader, thId);
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞共有ファイルの読み込み（分割ダウンロード）
     * 
     * @param targetfile リソースＩＤ
     * @param localfile 保存先のパス
     * @param orgFilename 元のファイル名
     * @param filesize ファイルサイズ
     * @param timeStamp ファイルの日付
     * @param downReadType 通信スレッド
     * @return
     */
    public int sharedDivideDown(String targetfile, String localfile, String orgFilename,
            long filesize, String timeStamp, int downReadType) {
        // Downloads a file in 1 MiB Range requests into localfile. Only a cached copy gets
        // If-Modified-Since, and "304::" ends the call with 0. On full success it records cache
        // info, and it returns 8 on cancel or the first non-zero code.
        int retResult = 0;
        DataBaseConfig db = new DataBaseConfig(mContext);
        // Looked up once; a null entry means no cache is known and later decides whether the cache
        // row is added as new.
        DTBean.CacheInfoTb cacheList = db.getCacheInfo(targetfile, localfile);
        mLastError = 0;
        int downloadStartCnt = 0;// ダウンロード開始カウンタ
        // For example, 2500000 bytes gives 2 full blocks plus a remainder, so 3 requests; 2097152
        // bytes gives exactly 2. A size of 0 still gives 1 request, so empty files are fetched.
        int downloadCount = (int) (filesize / DOWNLOAD_BLOCK_SIZE);
        if ((filesize == 0) || ((filesize % DOWNLOAD_BLOCK_SIZE) > 0)) {
            downloadCount++;
        }
        for (int i = downloadStartCnt; i < downloadCount; i++) {
            // WEBAPIのVersion設定
            HashMap<String, String> addHeader = new HashMap<String, String>();
            if (targetfile.startsWith("/MEMOFILE/")) {
                addComHeader(addHeader, "2.0");
            } else if (targetfile.startsWith("/CHATPLAIN")) {
                addComHeader(addHeader, "2.1");
            } else {
                addComHeader(addHeader);
            }

            // PDFからダウンロードする場合はRangeを設定しない
            if ((!targetfile.startsWith("/PDF"))
                    && (!targetfile.startsWith("/SHAREPDF"))) {
                // For i = 2 the header is "bytes=2097152-3145727". The last block's end may pass
                // the file end, and the server's reply decides how many bytes arrive.
                long startPos = (long) i * DOWNLOAD_BLOCK_SIZE;
                long endPos = startPos + DOWNLOAD_BLOCK_SIZE - 1;
                String bytesRange = "bytes=" + startPos + "-" + endPos;
                addHeader.put("Range", bytesRange);
            }
            addHeader.put("x-pps-timestamp", timeStamp);
            try {
                // キャッシュがあれば、キャッシュの日付以降に更新があった場合のみ取得する
                if ((cacheList != null) && db.hasCacheFile(targetfile, cacheList.getPdfPage())) {
                    long retTime = 0;
                    if ((cacheList.getTimeStamp() != null)
                            && (!"".equals(cacheList.getTimeStamp()))) {
                        retTime = Long.parseLong(cacheList.getTimeStamp());
                    }
                    String timeGST = Utility.getGMTDate(retTime);
                    addHeader.put("If-Modified-Since", timeGST);
                    CommPreferences preferences = new CommPreferences(mContext);
                    // Saves the cached page count into preferences whenever a valid cache is
                    // found, before the request is sent.
                    preferences.savePdfPageCount(cacheList.getPdfPage());
                }
                // The last argument is false for the first block and true for every later one.
                // Thread id comes from the caller.
                int retStateCode = CommCoreSendRequest.GetToFile(baseUrl
                        + Utility.pathUrlEncode(targetfile), addHeader, downReadType, localfile, i != 0);
                if (retStateCode == 0) {
                    // Also stops as cancelled when the user is logged out and the download runs on
                    // thread type 6.
                    if (isCancelFlg
                            || (OfflineService.isLogout() && downReadType == 6)) {
                        retResult = 8;// キャンセルボタンを押した
                        break;
                    }
                } else {
                    retResult = retStateCode;
                    break;// 1ブロックでも失敗があれば抜ける
                }

            } catch (Exception e) {
                // "304::" means the server copy is unchanged. The method returns 0 at once,
                // without touching the cache row, even if it happens on a later block.
                if (e.getMessage().startsWith("304::")) {
                    // 更新なし
                    if (CommHandler.getProgressHandler() != null
                            && downReadType == 5) {
                        // Only type-5 downloads report completion, by setting the shared
                        // downloaded size to the full file size and sending an empty message.
                        downLoadedsize = filesize;
                        Message msg = new Message();
                        CommHandler.getProgressHandler().sendMessage(msg);
                    }
                    return 0;
                } else {
                    retResult = getErrorCode(e.getMessage());
                    break;// 1ブロックでも失敗があれば抜ける
                }
            }
        }
        // ダウンロード完了時はキャッシュ情報を追加
        if (retResult == 0) {
            // Runs only after every block succeeded; the last argument is true when no cache row
            // existed before.
            db = new DataBaseConfig(mContext);
            db.addCacheInfo(targetfile, localfile, orgFilename, filesize, timeStamp,
                    (cacheList == null));
        }

        return retResult;
    }

    /*
     * ショートカットファイルを取得し、リンク先の情報を調べる
     */
    public CommResultInfo sharedDownShortCut(String resorceID, long filesize, String usrId) {
        // Reads a shortcut file, parses its target, and checks that the target exists and may be
        // used. It returns 15 if the shortcut is too large or points nowhere, 16 for another
        // user's private folder, and -1 for a missing file target.
        CommResultInfo retObj = new CommResultInfo();
        // Shortcuts over 1 MiB are rejected as code 15 without any request.
        if (filesize > 1024 * 1024) {
            retObj.setResCode(15);
            return retObj;
        }
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        // The range runs from 0 to filesize inclusive, so a 300-byte file is requested as
        // "bytes=0-300".
        String bytesRange = "bytes=" + 0 + "-" + filesize;
        addHeader.put("Range", bytesRange);
        byte[] retByte = null;
        String retvalue = null;
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, resorceID, addHeader, 1);
            retvalue = new String(retByte, "UTF-8");
        } catch (Exception e) {
            retObj.setResCode(getErrorCode(e.getMessage()));
            return retObj;
        }

        XmlAndCsvParser xmlParser = new XmlAndCsvParser();
        ShortCutFileInfo shortCutdata = xmlParser.xmlShortcutParser(retvalue);
        // An empty full path from the parser means the target does not exist.
        if ("".equals(shortCutdata.getFullPath())) {// 存在しない
            retObj.setResCode(15);
            return retObj;
        }
        // Ownership is checked only for targets under /FOLDER; shared targets skip this test.
        if ((!shortCutdata.isOwner(AppCommon.getUserId(), usrId))
                && (shortCutdata.getFullPath().startsWith("/FOLDER"))) {
            // 所有者との不一致
            retObj.setResCode(16);
            return retObj;
        }
        // Lists the share root in XML and takes the first share whose resource name is a prefix of
        // the target. If none matches, no error is set and the read-only flag keeps its default.
        if (shortCutdata.getFullPath().startsWith("/SHAREFOLDER/")) { // 共有フォルダの場合は一覧を取得して、リストに含まれているかで調べる
            CommResultInfo retBusyo = getFolderXML("/SHAREFOLDER/", 1);
            if (retBusyo.getResCode() != 0) {
                retObj.setResCode(retBusyo.getResCode());
                return retObj;
            }
            for (int i = 0; i < retBusyo.getFileInfoList().size(); i++) {
                CommFolderStatusHDP stat = (CommFolderStatusHDP) retBusyo.getFileInfoList().get(i);
                if (shortCutdata.getFullPath().startsWith(stat.getResourceName())) {// 存在
                    retObj.setReadOnlyUser(stat.isReadOnlyUser());
                    break;
                }
            }
        }
        // For a file target, getObject fetches its properties; an empty reply means the file is
        // gone, which is reported as -1.
        if (!shortCutdata.isFolder()) { // ファイルの場合
            CommResultInfo tmpObj = getObject(shortCutdata.getResourcename());
            if (tmpObj.getResCode() != 0) {
                retObj.setResCode(tmpObj.getResCode());
                return retObj;
            }
            if (tmpObj.getFileInfoList().size() == 0) { // 存在しない
                retObj.setResCode(-1);
                return retObj;
            } else {
                // Only the first entry returned is kept as the target's file info.
                retObj.getFileInfoList().add((CommFolderStatusHDP) tmpObj.getFileInfoList().get(0));
            }
        }
        // Folder targets reach here with only the parsed shortcut attached.
        retObj.setShortCutFileInfo(shortCutdata);
        return retObj;
    }

    /**
     * ＜機能＞サムネイルファイルをダウンロードする
     * 
     * @param targetID ファイルＩＤ
     * @param targetDir 保存先のパス
     * @param width
     * @param height
     * @return　ResultCode
     */
    public int downThumbnail(String targetID, String targetDir, int width, int height) {
        // Saves a server-made thumbnail of targetID into targetDir on thread 3, returning 0, 8 on
        // cancel, or an error code.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        long startPos = 0;
        // Fixed byte range 0 to 30000000 regardless of the real thumbnail size.
        long endPos = 30000000;
        addComHeader(addHeader);
        String bytesRange = "bytes=" + startPos + "-" + endPos;
        addHeader.put("Range", bytesRange);
        // For example, width 120 and height 90 give "?thumbnail=120x90", which is URL-encoded
        // together with the id.
        String ext = "?thumbnail=" + width + "x" + height;
        try {
            int retStateCode = CommCoreSendRequest.GetToFile(baseUrl
                    + Utility.pathUrlEncode(targetID + ext), addHeader, 3, targetDir,
                    false);
            if (retStateCode == 0) {
                // The flag is not cleared here, so a cancel left over from an earlier call can
                // still give code 8.
                if (isCancelFlg) {
                    retResult = 8;// キャンセルボタンを押した
                }
            } else {
                retResult = retStateCode;
            }
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }

        return retResult;
    }

    /**
     * ＜機能＞ファイルのコピー
     * 
     * @param srcresorceID
     * @param dstResorceID
     * @param userID 所有者ユーザＩＤ
     * @param userName 所有者ユーザ名
     * @param creaDate 作成日
     * @param isEditPermission 上書き権限
     * @param upType
     * @return
     */
    public int copyFile(String srcresorceID, String dstResorceID, String userID, String userName,
            String creaDate, boolean isEditPermission, String upType) {
        // Copies a resource with a bodiless PUT that names the source in a header. A destination
        // found as a virtual user path changes both the owner headers and the PUT target.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-copy-src", Utility.pathUrlEncode(srcresorceID));
        CommPreferences refe = new CommPreferences(mContext);
        // Virtual paths were recorded by a folder listing for folders with no id. For these, the
        // owner comes from preferences instead of the arguments.
        if (refe.getUserIDWithVirtualPath(dstResorceID) != null) {
            // 仮想パスの場合はそのユーザを所有者にする
            String userNamePrefer = (refe.getUserNameWithVirtualPath(dstResorceID));
            addHeader.put("x-pps-ownername", Utility.pathUrlEncode(userNamePrefer));
            addHeader.put("x-pps-owner", refe.getUserIDWithVirtualPath(dstResorceID));
        } else {
            addHeader.put("x-pps-ownername", Utility.pathUrlEncode(userName));
            addHeader.put("x-pps-owner", userID);
        }
        // For example, "/SHAREFOLDER/u/Docs/a.txt" becomes "/SHAREFOLDER/u" after getParentFile
        // then getParent.
        if (refe.getUserIDWithVirtualPath(dstResorceID) != null) {
            // 仮想アカウントへのコピー
            File OBJ = new File(dstResorceID);
            dstResorceID = OBJ.getParentFile().getParent();
        }

        addHeader.put("x-pps-creationdate", creaDate);
        addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
        String dateStr = Utility.getCurrentGMTDate();// ＧＭＴの場合、タイムゾーンに依存しない
        addHeader.put("x-pps-modifydate", dateStr);
        addHeader.put("x-pps-author", AppCommon.getUserId());
        addHeader.put("x-pps-uptype", upType);
        // isEditPermission true sends "1" and false sends "0"; the mapping is the reverse of
        // changeFileInfo's isEnable.
        if (isEditPermission) {
            addHeader.put("x-pps-editpermission", "1");
        } else {
            addHeader.put("x-pps-editpermission", "0");
        }
        try {
            CommCoreSendRequest.Put(baseUrl, dstResorceID, null, addHeader, 1);
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞サムネイルデータを取得する
     * 
     * @param resourceName
     * @param width
     * @param height
     * @return
     */
    public byte[] GetThumbnail(String resourceName, String fileName, int width, int height) {
        // Fetches a thumbnail into memory on thread 3 with the same range and query as
        // downThumbnail. Any failure is printed and null is returned, without calling
        // getErrorCode.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        long startPos = 0;
        long endPos = 30000000;
        addComHeader(addHeader);
        String bytesRange = "bytes=" + startPos + "-" + endPos;
        addHeader.put("Range", bytesRange);
        String ext = "?thumbnail=" + width + "x" + height;
        byte[] retByte = null;
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, resourceName + ext, addHeader, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retByte;
    }

    /**
     * ＜機能＞ リモートに発着信履歴を送信する。
     * 
     * @param regLog 履歴内容
     * @param appType 履歴種類
     * @param callTcpType 通信スレッド
     * @return 0-正常
     */
    public int regHistory(String regLog, String appType, int callTcpType) {
        // Posts the call-history text to "/" + appType and logs the outcome to the log file either
        // way. It returns 0 or the getErrorCode value.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath = "/" + appType;
        try {
            // Resets the shared log buffer so only this entry is written by logToFile.
            Log.setSbCallLog(new StringBuffer());// 初期化
            Log.addLogValue(Utility.getDateStr("") + "\n" + "●発・着信履歴登録(OK)：" + "\n" + regLog
                    + "\n");
            // The body is regLog encoded with the platform default charset.
            CommCoreSendRequest.Post(baseUrl, commHeaderPath, regLog.getBytes(), addHeader,
                    callTcpType);
            Log.logToFile();
        } catch (Exception e) {
            Log.addLogValue(Utility.getDateStr("") + "\n" + "●発・着信履歴登録(NG):" + "\n"
                    + e.getMessage());
            Log.logToFile();
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞ 電話番号から名前を取得する。
     * 
     * @param tel
     * @return 氏名
     */
    public String getNameByTelNumber(String tel) {
        // Looks up a name for a phone number and returns the parsed name, or null on any request
        // failure.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath;
        byte[] retByte;

        String retBusyo = "";
        try {
            // The number is appended to the query unencoded.
            commHeaderPath = "/PHONEBOOK?num=" + tel;
            Log.setSbCallLog(new StringBuffer());// 初期化
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
            Log.addLogValue(Utility.getDateStr("") + "\n" + "●電話番号より名前を取得(OK):" + "\n"
                    + retBusyo);
            Log.logToFile();
        } catch (Exception e) {
            Log.addLogValue(Utility.getDateStr("") + "\n" + "●電話番号より名前を取得(NG):" + "\n"
                    + e.getMessage());
            Log.logToFile();
            getErrorCode(e.getMessage());
            return null;
        }
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        return xmlorCsvParser.xmlPbNameDataParser(retBusyo);
    }

    /**
     * ＜機能＞リモートの通話履歴を取得します。
     * 
     * @param appType
     * @return 履歴一覧（エラー時はエラーコードのみの要素）
     */
    public List<CommLogStatus> getCallHistoryLog(String appType) {
        // Returns the parsed log list or, on failure, a one-element list whose entry carries the
        // error code, so callers must check that first entry.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath;
        byte[] retByte;
        commHeaderPath = "/LOG/" + appType;
        String retBusyo;

        List<CommLogStatus> retList = new ArrayList<CommLogStatus>();

        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            CommLogStatus acc = new CommLogStatus();
            acc.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(acc);
            return retList;
        }
        // xml log parser
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        retList = xmlorCsvParser.xmlLogDataParser(retBusyo);
        return retList;
    }

    /**
     * ＜機能＞リモートのスケジュールデータの取得
     * 
     * @param y year
     * @param m month
     * @param d day（-1の場合は１か月データ）
     * @return
     */
    public List<ScheduleInfo> getSchedule(int y, int m, int d) {
        // Builds "/SCHEDULE" plus one segment for each of y, m and d that is not -1. For example,
        // y and m set with d = -1 gives "/SCHEDULE/" + year + "/" + month.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath;
        byte[] retByte;
        commHeaderPath = "/SCHEDULE";
        if (y != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt4(y);
        }
        if (m != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(m);
        }
        if (d != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(d);
        }

        String retBusyo;

        List<ScheduleInfo> retList = new ArrayList<ScheduleInfo>();
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            // Failure is reported as a single list entry with the error code, like the other list
            // getters here.
            ScheduleInfo acc = new ScheduleInfo();
            acc.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(acc);
            return retList;
        }
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        // A month request (d = -1) uses the AM/PM parser; a single day uses the detailed parser.
        if (d == -1) {
            retList = xmlorCsvParser.xmlSchAmPmDataParser(retBusyo);
        } else {
            retList = xmlorCsvParser.xmlSchDataParser(retBusyo);
        }

        return retList;
    }

    /**
     * ＜機能＞同行者の一覧を取得します。
     * 
     * @param companyKeyID
     * @param busyoKeyID
     * @return 取得同行者 CompanionInfo
     */
    public List<CompanionInfo> getCompanion(String companyKeyID, String busyoKeyID) {
        // Fetches the organization list for a company and department key. The header and path are
        // built here and the reply is parsed as XML.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addComHeader(addHeader);
        addHeader.put("organize-type", "BUSYO-HAYIFU");
        String commHeaderPath = null;
        byte[] retByte;

        // The two keys are appended as raw path segments without encoding.
        commHeaderPath = "/KeepData/PacServlet/Manager" + "/"
                + "Organize" + "/" + companyKeyID
                + "/" + busyoKeyID;

        String retBusyo;
        List<CompanionInfo> retList = new ArrayList<CompanionInfo>();
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            CompanionInfo comp = new CompanionInfo();
            comp.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(comp);
            return retList;
        }
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        retList = xmlorCsvParser.xmlCompanionDataParser(retBusyo);
        return retList;
    }

    /**
     * ＜機能＞リモートのスケジュールデータの取得（１か月毎のデータ）
     * 
     * @param y year
     * @param m month
     * @return
     */
    public List<ScheduleInfo> getScheduleMonth(int y, int m) {
        List<ScheduleInfo> retList = new ArrayList<ScheduleInfo>();
        // The empty list created above is replaced by getSchedule's result.
        retList = getSchedule(y, m, -1);
        return retList;
    }

    /**
     * ＜機能＞リモートのスケジュールデータを追加
     * 
     * @param sch
     * @return 0-正常
     */
    public int addSchedule(ScheduleInfo sch) {
        // Posts the schedule as XML to a path built from its start date and the half-day returned
        // by getAmPm for the start hour.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");
        String commHeaderPath = "/SCHEDULE";
        commHeaderPath += "/";
        // The year, month and day are appended as the getters return them, without the FormatInt
        // padding used in getSchedule.
        commHeaderPath += sch.getStartYear();

        commHeaderPath += "/";
        commHeaderPath += sch.getStartMonth();

        commHeaderPath += "/";
        commHeaderPath += sch.getStartDay();

        commHeaderPath += "/";
        commHeaderPath += getAmPm(sch.getBeginHour());

        try {
            String xmlData = sch.exportXML();
            CommCoreSendRequest.Post(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);

        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートのスケジュールデータを修正
     * 
     * @param orgSTime 元の開始日時
     * @param sch
     * @return
     */
    public int updateSchedule(Calendar orgSTime, ScheduleInfo sch) {
        // Builds the path from orgSTime, the entry's old start, so the PUT addresses where the
        // entry currently sits while the body carries the new values.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");
        String commHeaderPath = "/SCHEDULE";
        try {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt4(orgSTime.get(Calendar.YEAR));
            commHeaderPath += "/";
            // Calendar months are zero-based, so 1 is added to give 1 to 12.
            commHeaderPath += Utility.FormatInt2(orgSTime.get(Calendar.MONTH) + 1);
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(orgSTime.get(Calendar.DATE));
            commHeaderPath += "/";
            // HOUR_OF_DAY gives 0 to 23, passed to getAmPm as a string.
            commHeaderPath += getAmPm(String.valueOf(orgSTime.get(Calendar.HOUR_OF_DAY)));
            commHeaderPath += "/";
            commHeaderPath += sch.getKeyID();

            String xmlData = sch.exportXML();
            CommCoreSendRequest.Put(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);

        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートのスケジュールデータを削除
     * 
     * @param sch
     * @return
     */
    public int deleteSchedule(ScheduleInfo sch) {
        // Deletes the entry at the path built from its start date, half-day and key. Non-numeric
        // date fields make Integer.valueOf throw inside the try, so they are reported through
        // getErrorCode.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");

        try {
            String commHeaderPath = "/SCHEDULE";
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt4(Integer.valueOf(sch.getStartYear()));

            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(Integer.valueOf(sch.getStartMonth()));

            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(Integer.valueOf(sch.getStartDay()));

            commHeaderPath += "/";
            commHeaderPath += getAmPm(sch.getBeginHour());

            commHeaderPath += "/";
            commHeaderPath += sch.getKeyID();

            CommCoreSendRequest.Delete(baseUrl, commHeaderPath, "", addHeader);

        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートの電話帳を取得します。
     * 
     * @param keyID 空の場合は全件
     * @return
     */
    public List<PhonebookInfo> getPhonebook(String keyID) {
        // Gets all entries when keyID is empty, otherwise the one entry under "/PHONEBOOK/" +
        // keyID. Failure gives a one-element list with the code.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath;
        byte[] retByte;

        commHeaderPath = "/PHONEBOOK";
        if (!keyID.equals("")) {
            commHeaderPath += "/" + keyID;
        }

        String retBusyo;

        List<PhonebookInfo> retList = new ArrayList<PhonebookInfo>();
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            PhonebookInfo pb = new PhonebookInfo();
            pb.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(pb);
            return retList;
        }

        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        retList = xmlorCsvParser.xmlPbDataParser(retBusyo);
        return retList;
    }

    /**
     * ＜機能＞リモートの電話帳を追加・更新します。
     * 
     * @param pbItem
     * @param isUpdate true-更新 false-追加
     * @return
     */
    public int addPhoneBook(PhonebookInfo pbItem, boolean isUpdate) {
        // An update sends a PUT to the entry's key path; an add sends a POST to the collection
        // path. Both carry the exported XML.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        try {
            String xmlData = pbItem.exportXML();
            String commHeaderPath = "/PHONEBOOK";
            if (isUpdate) {
                commHeaderPath += "/" + pbItem.getKeyID();
                CommCoreSendRequest.Put(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);
            } else {
                CommCoreSendRequest.Post(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);
            }

        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートの電話帳を削除します。
     */
    public int deletePhoneBook(String keyID, String appType) {
        // The resource comes entirely from the arguments as "/" + appType + "/" + keyID, so the
        // same call can address types other than the phonebook.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        try {
            String commHeaderPath = "/" + appType + "/" + keyID;
            CommCoreSendRequest.Delete(baseUrl, commHeaderPath, "", addHeader);

        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートの電話帳グループを取得します。
     * 
     * @return
     */
    public List<PhonebookGroupInfo> getPhonebookGroup() {

        // Same pattern as getPhonebook, on the group collection with no key filter.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        String commHeaderPath;
        byte[] retByte;
        commHeaderPath = "/PHONEBOOKGROUP";

        String retBusyo;
        List<PhonebookGroupInfo> retList = new ArrayList<PhonebookGroupInfo>();
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            PhonebookGroupInfo pbg = new PhonebookGroupInfo();
            pbg.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(pbg);
            return retList;
        }
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        retList = xmlorCsvParser.xmlPbgDataParser(retBusyo);

        return retList;
    }

    /**
     * ＜機能＞リモートの電話帳グループを追加・更新します。
     * 
     * @return
     */
    public int addPhoneBookGroup(PhonebookGroupInfo pbgItem, boolean isUpdate) {
        // Same PUT-or-POST choice as addPhoneBook, on the group collection.
        int retResult = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        try {
            String xmlData = pbgItem.exportXML();
            String commHeaderPath = "/PHONEBOOKGROUP";
            if (isUpdate) {
                commHeaderPath += "/" + pbgItem.getKeyID();
                CommCoreSendRequest.Put(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);
            } else {
                CommCoreSendRequest.Post(baseUrl, commHeaderPath, xmlData.getBytes(), addHeader, 1);
            }
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞リモートの内線電話帳を取得します。
     * 
     * @return
     */
    public List<PhonebookInfo> getIpPhonebook() {
        // An empty search number selects the full extension list in getIpPhonebookCore.
        return getIpPhonebookCore("");
    }

    /**
     * 指定番号の内線電話帳のみを取得
     * 
     * @param number
     * @return List<PhonebookInfo>
     */
    public List<PhonebookInfo> getIpPhonebook(String number) {
        // Passes the number through to getIpPhonebookCore; an empty string gives the full list.
        return getIpPhonebookCore(number);
    }

    /**
     * @param searchNumber
     * @return List<PhonebookInfo>
     */
    private List<PhonebookInfo> getIpPhonebookCore(String searchNumber) {
        // Requests the extension phonebook as CSV and parses the raw bytes, filtering by number
        // only when searchNumber is non-empty.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addComHeader(addHeader);
        String commHeaderPath;
        byte[] retByte;

        addHeader.put("x-pps-pb-type", "extension");
        addHeader.put("x-pps-content-type", "csv");

        commHeaderPath = "/PHONEBOOK";
        if (!searchNumber.equals("")) {
            commHeaderPath += "?num=" + searchNumber;
        }

        List<PhonebookInfo> retList = new ArrayList<PhonebookInfo>();

        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
        } catch (Exception e) {
            PhonebookInfo pb = new PhonebookInfo();
            pb.setErrorCode(getErrorCode(e.getMessage()));
            retList.add(pb);
            return retList;
        }

        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();

        // The bytes are parsed directly, with no string decoding step.
        retList = xmlorCsvParser.csvIpPbDataParser(retByte);

        return retList;
    }

    /**
     * ＜機能＞リモートのログを取得します。
     * 
     * @return
     */
    public List<CommLogStatus> getLog(int y, int m, int d) {
        // Fetches up to 50 log entries for the given date path, excluding types chosen from
        // preferences.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        String commHeaderPath = "/LOG";

        if (y != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt4(y);
        }
        if (m != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(m);
        }
        if (d != -1) {
            commHeaderPath += "/";
            commHeaderPath += Utility.FormatInt2(d);
        }

        // 取得対象外のログ種類
        String exceptType = "local" + "|" + "binder" + "|" + "chat";

        CommPreferences prefe = new CommPreferences(mContext);
        if (!prefe.isDownLoadLog()) {
            // With all options on, the list becomes "get|local|binder|chat|call": "get" is
            // prepended when log download is off, and "call" is appended when the call-log setting
            // is "1".
            exceptType = "get" + "|" + exceptType;
        }
        if ("1".equals(prefe.getFuncCallLog())) {
            exceptType = exceptType + "|" + "call";
        }
        // The pipe characters go into the path as written; this method does not encode them.
        commHeaderPath += "?max=50&except=" + exceptType; // 最大数50

        List<CommLogStatus> retList = new ArrayList<CommLogStatus>();

        byte[] retByte;
        String retBusyo;
        try {
            retByte = CommCoreSendRequest.Get(baseUrl, commHeaderPath, addHeader, 1);
            retBusyo = new String(retByte);
        } catch (Exception e) {
            CommLogStatus acc = new CommLogStatus();
            acc.setErrorCode(getErrorCode(e.getMessage()));

            retList.add(acc);
            return retList;
        }

        // xml log parser
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();

        retList = xmlorCsvParser.xmlLogDataParser(retBusyo);

        return retList;
    }

    /**
     * ＜機能＞Webリンク共有のＰＯＳＴのリクエストとリクエスト結果の取得
     * 
     * @param validday
     * @param downloadNum
     * @param isCertiCode
     * @param folderIDs
     * @param fileIDs
     * @return
     */
    public CommWebShareStatus shareUrl(String validday, String downloadNum, String isCertiCode,
            String folderIDs, String fileIDs) {
        // Requests a shared web link, sending the validity, download limit, password flag and the
        // folder and file id lists in headers. The string reply is parsed into the status, or only
        // the error code is set on failure.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-makeurl-valid-day", validday);
        addHeader.put("x-pps-makeurl-download-limit", downloadNum);
        addHeader.put("x-pps-makeurl-needpass", isCertiCode);
        addHeader.put("x-pps-makeurl-folder", folderIDs);
        addHeader.put("x-pps-makeurl-file", fileIDs);
        String commHeaderPath = "/MAKEURL";

        String result;

        CommWebShareStatus wuRetCode = new CommWebShareStatus();
        try {
            // This Post overload returns the reply as a string.
            result = CommCoreSendRequest.Post(baseUrl, commHeaderPath, null, addHeader, 1);

        } catch (Exception e) {
            wuRetCode.setErrorCode(getErrorCode(e.getMessage()));
            return wuRetCode;
        }

        // xml parser
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        wuRetCode = xmlorCsvParser.xmlWebURLDataParser(result);

        return wuRetCode;
    }

    /**
     * ＜機能＞ネットプリントのＰＯＳＴリクエストとリクエスト結果の取得
     * 
     * @param validday
     * @param password
     * @param fileIDs
     */
    public CommNetPrintStatus netPrint(String validday, String password, String fileIDs) {
        // Same header-then-POST-then-parse pattern as shareUrl, for a net-print request.
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-netprint-keepday", validday);
        addHeader.put("x-pps-netprint-password", password);
        addHeader.put("x-pps-netprint-file", fileIDs);
        String commHeaderPath = "/NETPRINT";

        String result;
        CommNetPrintStatus nbRetCode = new CommNetPrintStatus();

        try {
            result = CommCoreSendRequest.Post(baseUrl, commHeaderPath, null, addHeader, 1);
        } catch (Exception e) {
            nbRetCode.setErrorCode(getErrorCode(e.getMessage()));
            return nbRetCode;
        }

        // xml parser
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        nbRetCode = xmlorCsvParser.xmlNetPrintParser(result);

        return nbRetCode;
    }

    /**
     * ＜メソッド＞バインダーを作成
     * 
     * @param binderName :作るバインダーの名前
     * @return 結果コード
     */
    public int createBinder(String binderName) {
        // Creates a memo binder with a bodiless POST under API 2.0 on thread 4, returning 0 or the
        // error code.
        int retResult = 0;
        HashMap<String, String> postHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(postHeader, "2.0");
        String resourceName = "/MEMOCAT/.MEMO./" + binderName;
        try {
            CommCoreSendRequest.Post(baseUrl, resourceName, null, postHeader, 4);
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞バインダーの名前を変更
     * 
     * @param binderName :新のバインダーの名前
     * @param oldBinderName :古のバインダーの名前
     * @return 結果コード
     */
    public int renameBinder(String binderName, String oldBinderName) {
        // Renames a binder by sending a PUT to the new name, with the old full binder path in the
        // rename-source header. It uses thread 1, unlike createBinder.
        int retResult = 0;
        HashMap<String, String> postHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(postHeader, "2.0");
        String resourceName = "/MEMOCAT/.MEMO./" + binderName;

        // リネーム用上書きパラメータ
        postHeader.put("x-pps-uptype", "1");
        postHeader.put("x-pps-folder-rename-src", Utility.pathUrlEncode("/MEMOCAT/.MEMO./"
                + oldBinderName));
        postHeader.put("x-pps-author", AppCommon.getUserId());
        postHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
        // 更新日
        String dateStr = Utility.getCurrentGMTDate();
        postHeader.put("x-pps-modifydate", dateStr);
        try {
            CommCoreSendRequest.Put(baseUrl, resourceName, null, postHeader, 1);
        } catch (Exception e) {
            retResult = getErrorCode(e.getMessage());
        }
        return retResult;
    }

    /**
     * ＜機能＞チャットルームのメンバリストを取得します。
     * 
     * @param orgID チャットルームのパス
     * 
     * @return chatmember list（エラー・キャンセル時はnull）
     */
    public List<ChatMemberModel> getChatMemberList(String orgID, int thId) {

        // Gets a chat room's member list from "/ACL" + orgID under API 2.1. For example,
        // "/CHATROOM/x" becomes "/ACL/CHATROOM/x". retObj's code is set but not returned; callers
        // get null for both a failure and a cancel.
        CommResultInfo retObj = new CommResultInfo();

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        String resourceName = "/ACL" + orgID;

        addComHeader(addHeader, "2.1");

        isCancelFlg = false;
        byte[] retByte = null;
        String retBusyo;

        try {
            retByte = CommCoreSendRequest.Get(baseUrl, resourceName, addHeader, thId);
            retBusyo = new String(retByte, "UTF-8");
            // A cancel set during the request discards the reply and returns null.
            if (isCancelFlg) {
                retObj.setResCode(8);// キャンセルボタンを押した
                return null;
            }
        } catch (Exception e) {
            retObj.setResCode(getErrorCode(e.getMessage()));
            return null;
        }
        // XMLの解析をする。
        XmlAndCsvParser comXmlParser = new XmlAndCsvParser();
        // The UTF-8 text is parsed into member models and returned as is.
        List<ChatMemberModel> retList = comXmlParser.xmlChatMemberDataParser(retBusyo);
        return retList;
    }
}
