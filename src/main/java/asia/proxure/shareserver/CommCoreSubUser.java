/*
 * Sends a regular user's requests to the server and turns the replies into result objects. Each
 * method fills a header map through the inherited addComHeader, adding a version ("2.0" for memo,
 * "2.1" for chat, "2.3" for the phone-number lookup) where needed. It then maps a client path to
 * the server's request path and sends it through CommCoreSendRequest, parsing replies with
 * XmlAndCsvParser or a streaming ChunkedCSVParser. A failure reaches here as an exception whose
 * message getErrorCode maps to an integer code: 0 means success and 8 means the request was
 * cancelled. Uploads resume from an offset the server reports and back off on 416 replies;
 * downloads go in 1 MiB blocks and are recorded in a local cache table. isCancelFlg is static, so
 * every instance and caller shares it.
 */
package asia.proxure.shareserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.UploadThread;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

//一般ユーザー用
public class CommCoreSubUser extends CommCore {

    /**
     * The three places a path can refer to, per the constants' own comments: the user's personal
     * server area, the shared server area, and storage on the device.
     */
    public enum folderType {
        FOLDER,			//個人領域
        SHAREFOLDER,	//共有領域
        LOCALFOLDER		//ローカル（端末上）
    }

    /**
     * Ceiling for the wait between 416 retries in doUploadFile, used from the sixth retry on:
     * 1,920,000 ms, which is 2^5 times the one-minute minimum, or 32 minutes.
     */
    private static final long RETRY_MAX_DELAYTIME = 1920000l;//32m
    /**
     * Base of the exponential upload backoff: retries 2 to 5 wait 2^(n-1) times this value, so 2,
     * 4, 8 and 16 minutes.
     */
    private static final long RETRY_MIN_DELAYTIME = 60000l;//1m
    /**
     * Download block size of 1,048,576 bytes. It also caps the size of a shortcut file or slide
     * file that is fetched in a single request; larger ones give code 15.
     */
    private static final int DOWNLOAD_BLOCK_SIZE = 1048576;//1M
    /**
     * Counts consecutive 416 retries for the current chunk. uploadFile resets it before each
     * chunk, so the backoff starts again from 5 seconds on every chunk.
     */
    private int retryCnt = 0;

    /**
     * Static cancel flag shared by all instances. getFolder, getFolderInCSV, searchFolder and
     * getChatMemberList clear it before sending, and several methods check it after a reply to
     * report code 8. downloadFile and downThumbnail only read it, so a raise left from before
     * makes them report a cancellation.
     */
    public static boolean isCancelFlg = false;
    public static long downLoadedsize = 0;

    /**
     * The context passed up to CommCore is the mContext used later for preferences, the cache
     * database and the AppBean application object.
     */
    public CommCoreSubUser(Context context) {
        super(context);
    }

    // 一覧取得(/FOLDER,/SHAREFOLDER)
    // resourceName:	例) /FOLDER/hoge
    // 					/SHAREFOLDER/hogehoge
    public CommResultInfo getFolderXML(String folderPath,int threadType){
        // Delegates to getFolder with no request type and XML parsing; the thread type is passed
        // on to CommCoreSendRequest unchanged.
        return  getFolder(folderPath, null,threadType,false);
    }

    // 一覧取得(CSV)(/FOLDER,/SHAREFOLDER,/SCFOLDER)
    // resourceName:	例) /FOLDER/hoge
    // 					/SHAREFOLDER/hogehoge
    // 					/SCFOLDER
    public CommResultInfo getFolderCSV(String folderPath,int threadType) {
        // Same request as getFolderXML, but "?output=csv" is appended and the raw bytes go to the
        // CSV parser instead of the XML parser.
        return getFolder(folderPath, null,threadType,true);
    }

    // コンテンツ取得(/OBJECT,/SHAREOBJECT)
    // resourceName:		例) /FILE/hoge
    //                     	/SHAREFILE/hogehoge
    // requestType:	 	resource / path
    public CommResultInfo getObject(String resourceName,String requestType) {
        // Only the leading area name is rewritten, with file and folder forms treated alike:
        // "/SHAREFILE/a/b.doc" and "/SHAREFOLDER/a/b.doc" both become "/SHAREOBJECT/a/b.doc". A
        // path with none of the four prefixes leaves requestPath empty, and that empty path is
        // what gets requested.
        String requestPath = "";
        if (resourceName.startsWith("/FILE")) {
            requestPath= resourceName.replaceFirst("/FILE", "/OBJECT");
        } else if (resourceName.startsWith("/SHAREFILE")) {
            requestPath= resourceName.replaceFirst("/SHAREFILE", "/SHAREOBJECT");
        }else if (resourceName.startsWith("/FOLDER")) {
            requestPath= resourceName.replaceFirst("/FOLDER", "/OBJECT");
        } else if (resourceName.startsWith("/SHAREFOLDER")) {
            requestPath= resourceName.replaceFirst("/SHAREFOLDER", "/SHAREOBJECT");
        }
        // Metadata lookups always use thread type 1 and XML parsing. requestType ("resource" or
        // "path" at the call sites in this class) is sent as the x-pps-request-type header.
        return getFolder(requestPath, requestType,1,false);
    }

    //一覧取得
    private CommResultInfo getFolder(String folderPath, String requestType,int threadType,boolean isRetCsv) {
        // Shared body of the listing and object lookups: build the headers, send one GET, then
        // parse the reply as CSV or XML into a list of CommFolderStatusHDP. On failure the result
        // carries only a code and no list is set.
        CommResultInfo resultInfo = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        // Cleared at the start of each request so that an error left by an earlier call is not
        // read afterwards.
        mLastError = 0;

        String requestLine = folderPath;
        if (isRetCsv) {
            // The query string is added to the request line only, so the prefix checks below still
            // see the bare folder path.
            requestLine += "?output=csv";
        }

        // Memo categories use the "2.0" header and chat rooms use "2.1". Every other path gets the
        // default header, and for those a shared folder whose path ends in one of the two names
        // below also asks the server to resolve by key.
        if (folderPath.startsWith("/MEMOCAT/.MEMO.")) {
            // 2.0ヘッダ付与
            addComHeader(addHeader, "2.0");
        } else if (folderPath.startsWith("/CHATROOM")) {
            // チャット対応：2.1ヘッダ付与
            addComHeader(addHeader, "2.1");
        } else {
            addComHeader(addHeader);
            // For example, "/SHAREFOLDER/x/sharefolder" gets x-pps-by-key set to 1, but
            // "/SHAREFOLDER/x/docs" does not.
            if (folderPath.startsWith("/SHAREFOLDER") &&
                    (folderPath.endsWith("sharefolder") ||
                            folderPath.endsWith("sharefolder_confidential_distribution")) ) {
                addHeader.put("x-pps-by-key", "1");
            }
        }

        // Set only by getObject; the plain listing calls pass null and send no request-type
        // header.
        if (requestType != null) {
            addHeader.put("x-pps-request-type", requestType);
        }

        // 更新チェック（チャットのみ）
        boolean isGetChatDeleted = false;

        // Only the chat thread type 10 sends the last access time, and only when one has been
        // stored. In that case the XML parser is also told to read deleted-chat information.
        CommPreferences sharePrefs = new CommPreferences(mContext);
        // チェック：最終更新チェックのヘッダ付与
        if(!"".equals(sharePrefs.getChatLastAccessTime()) && threadType == 10){
            addHeader.put("x-pps-last-access-time", sharePrefs.getChatLastAccessTime());
            isGetChatDeleted = true;
        }

        // Cleared just before sending, so only a cancellation raised while this request is in
        // flight turns its result into code 8.
        isCancelFlg = false;

        String response;
        byte[] responseByte;
        try {
            // コンテンツリクエスト
            responseByte = CommCoreSendRequest.Get(baseUrl, requestLine, addHeader, threadType);

            // The reply is decoded as UTF-8 even for CSV, because the cancel check below comes
            // first; the CSV parser itself is given the raw bytes.
            response = new String(responseByte, "UTF-8");
            // A reply that arrives after a cancellation is thrown away, and the result carries
            // code 8 with no list.
            if (isCancelFlg) {
                //タスクキャンセル
                resultInfo.setResCode(8);
                return resultInfo;
            }

        } catch (Exception e) {
            // The exception message is what getErrorCode maps to a code; nothing is parsed in this
            // case.
            resultInfo.setResCode(getErrorCode(e.getMessage()));
            return resultInfo;
        }
        // コンテンツをパース
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        List<CommFolderStatusHDP> retList ;

        // CSV is parsed from bytes and XML from the decoded string; isGetChatDeleted only affects
        // the XML path.
        if(isRetCsv){
            // CSVパース
            retList = xmlorCsvParser.csvFileDataParser(responseByte);
        }else{
            // XMLパース
            retList = xmlorCsvParser.xmlFileDataParser(response,isGetChatDeleted);
        }
        // 取得したフォルダ情報をセット
        resultInfo.setFileInfoList(retList);

        // A success result keeps whatever default code CommResultInfo starts with, since only
        // error paths set one here.
        return resultInfo;
    }

    // 一覧取得(Chunked/CSV対応)(/FOLDER,/SHAREFOLDER,/SCFOLDER)
    // resourceName:	例) /FOLDER/hoge
    // 					/SHAREFOLDER/hogehoge
    // 					/SCFOLDER
    public CommResultInfo getFolderInCSV(String folderPath,int threadType,Handler resultHandler){
        // Streaming listing: ChunkedCSVParser consumes the reply as it arrives and sends rows to
        // resultHandler. The returned result only carries an error code and never a list.
        CommResultInfo resultInfo = new CommResultInfo();
        isCancelFlg = false;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        // Asks for the 4.0.0 response layout that the chunked parser reads; searchFolder sends the
        // same header.
        addHeader.put("x-pps-css-version", "4.0.0");
        try {
            // コンテンツリクエスト
            String requestLine = Utility.pathUrlEncode(folderPath + "?output=csv");
            ChunkedCSVParser csvParser = new ChunkedCSVParser(resultHandler);
            CommCoreSendRequest.Get(baseUrl + requestLine, addHeader, threadType, csvParser);

        } catch (Exception e) {
            resultInfo.setResCode(getErrorCode(e.getMessage()));
        }
        return resultInfo;
    }

	/**
	 * 検索
	 *
	 * @param searchPath
	 *            検索用フルパス
	 * @param searchKey
	 *            検索キー
	 */
	public CommResultInfo searchFolder(String searchPath, String searchKey,int threadType,
                                       Handler resultHandler) {

		// Streams search hits to resultHandler through ChunkedCSVParser. The returned result only
		// reports an error, or 8 when a cancellation was raised during the request.
		CommResultInfo resultInfo = new CommResultInfo();
		isCancelFlg = false;
		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		// 2.0ヘッダ付与
		if (searchPath.startsWith("/MEMOSEARCH")) {
			addComHeader(addHeader, "2.0");
		} else if (searchPath.startsWith("/CHATSEARCH")) {
			// チャット対応：2.1ヘッダ付与
			addComHeader(addHeader, "2.1");
		} else {
			addComHeader(addHeader);
		}
		// CSS向け4.0用レスポンス要求
		addHeader.put("x-pps-css-version", "4.0.0");

		String requestLine = searchPath;
        // Listing paths become search paths, so "/FOLDER/a/" becomes "/SEARCH/a/" and
        // "/SHAREFOLDER/a/" becomes "/SHARESEARCH/a/". Memo and chat search paths are sent as
        // given.
        if (searchPath.startsWith("/FOLDER")) {
            requestLine = searchPath.replaceFirst("/FOLDER", "/SEARCH");
        } else if (searchPath.startsWith("/SHAREFOLDER")) {
            requestLine = searchPath.replaceFirst("/SHAREFOLDER", "/SHARESEARCH");
        }

		try {
			// コンテンツリクエスト
            requestLine = Utility.pathUrlEncode(requestLine + searchKey);
            ChunkedCSVParser csvParser = new ChunkedCSVParser(resultHandler);
            CommCoreSendRequest.Get(baseUrl + requestLine, addHeader, threadType, csvParser);

            // Checked after the parser has already passed rows to the handler, so a cancelled
            // search can still have delivered partial results.
            if (isCancelFlg) {
				// タスクキャンセル
				resultInfo.setResCode(8);
				return resultInfo;
			}
		} catch (Exception e) {
			resultInfo.setResCode(getErrorCode(e.getMessage()));
			return resultInfo;
		}
        return resultInfo;
	}

	// ファイルアップロード
	// cloudPath例) /FILE/hoge/hoge.ODS
	// 				/SHAREFILE/hoge/hoge.doc
	// ulFile：　アップロードするファイル
	/*package*/ public int uploadFile(String cloudPath, String upType, String editPermission, UploadFile ulFile, boolean isNewFile) {
		// 再開位置取得
		String urlPath = cloudPath + "?md5=" + ulFile.getMD5();
		// The server is asked how much of this file, identified by its MD5, it already holds. Any
		// result other than -1 becomes the resume position. -1 aborts the upload before any data
		// is sent, with the request's error code when there is one.
		long offset = getOffset(urlPath);
		if (offset != -1) {
			ulFile.setWritePos(offset);
			// Progress is the fraction already held by the server, computed before any chunk is
			// sent. For example, an offset of 524,288 in a 2,097,152-byte file gives 0.25,
			// announced to the handler as a message with what = -1.
			if (UploadThread.getProgressHandler() != null) {
				UploadThread.uploadedPercentage = (float) ulFile
						.getWritePosL()
						/ (float) ulFile.getFileSizeL();
				Message message = new Message();
				message.what = -1;
				UploadThread.getProgressHandler().sendMessage(message);
			}
		} else {
			return mLastError != 0 ? mLastError : -1;
		}
		// Each pass sends the next chunk. ulFile.next() returning false means there is no more
		// data, which is the only way this loop returns 0.
		do {
			if (!ulFile.next()) {
				return 0;
			}
			// The stop flag is checked between chunks only, so a chunk already sent completes
			// before the upload stops with -1.
			if (UploadThread.IS_UPLOAD_STOP){
				Log.i("CommCoreSubUser.class","自動アップロード停止中");
				//外部よりアップロードの停止命令を受けた場合
				return -1;
			}
			// The backoff count starts from zero for each chunk, so the first 416 on any chunk
			// waits only 5 seconds.
			retryCnt = 0;
			// The MD5 and ulFile.getFileSize() are read again for each chunk's request line; the
			// first chunk's line is not reused.
			urlPath = cloudPath + "?md5=" + ulFile.getMD5() + "&size="
					+ ulFile.getFileSize();
			int errCode = doUploadFile(ulFile, upType, editPermission, urlPath,isNewFile);
			// Any nonzero code ends the whole upload. The server keeps what it has received, so a
			// later call resumes through getOffset with the same MD5.
			if (errCode != 0) {
				return errCode;
			}
		} while (true);
	}

	/**
	 * Asks the server how much of the file it already holds, using the same version choice as
	 * doUploadFile. It returns the offset from the XML reply, or -1 when the request fails or
	 * returns nothing.
	 */
	private long getOffset(String urlPath) {
		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		// 2.0ヘッダ付与
		if (urlPath.startsWith("/MEMOFILE")) {
			addComHeader(addHeader, "2.0");
		} else if (urlPath.startsWith("/CHATPLAIN")) {
			// チャット対応：2.1ヘッダ付与
			addComHeader(addHeader, "2.1");
		} else {
			addComHeader(addHeader);
		}
		// Marks the request as a file operation, matching the header doUploadFile sends for the
		// chunks themselves.
		addHeader.put("x-pps-app-type", "file");

		byte[] ret;
		String response;
		try {
			// コンテンツリクエスト
			ret = CommCoreSendRequest.Get(baseUrl, urlPath, addHeader,
					4);
			// Thread type 4 is the one doUploadFile also uses. A null body counts as failure here
			// without an error code, so uploadFile then falls back to -1.
			if (ret == null) {
				return -1;
			}
		} catch (Exception e) {
			// The mapped code is not returned from here; uploadFile reports mLastError afterwards
			// when it is nonzero.
			getErrorCode(e.getMessage());
			return -1;
		}
		// Decoded with the platform default charset, unlike getFolder, which uses UTF-8.
		response = new String(ret);
		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		// XMLパース
		long offset = xmlorCsvParser.xmlOffsetParser(response);
		if (offset == -1) {
			offset = -1;
		} else {
			// A resume offset is logged only when the parser found one.
			Log.i("CommCoreSubUser.class","offset=" + offset);
		}
		return offset;
	}

	/**
	 * Sends one chunk of uploadFile with author, date and write-range headers. It returns 0 once
	 * the send succeeds, or a mapped error code. A 416 reply means the server's write position
	 * differs from ours, so the method moves to that position and calls itself again after a
	 * delay.
	 */
	private int doUploadFile(UploadFile uploadFile, String upType, String editPermission, String urlPath, boolean isNewFile) {

		HashMap<String, String> addHeader;
		try {
			addHeader = new HashMap<String, String>();
			mLastError = 0;
			// 2.0ヘッダ付与
			if (urlPath.startsWith("/MEMOFILE")) {
				addComHeader(addHeader, "2.0");
			} else if (urlPath.startsWith("/CHATPLAIN")) {
				// チャット対応：2.1ヘッダ付与
				addComHeader(addHeader, "2.1");
			} else {
				addComHeader(addHeader);
			}
			addHeader.put("x-pps-app-type", "file");

			// Owner and creation headers go only on a new file. Author and modify headers below
			// are sent for both new and existing files, always naming the current user.
			if(isNewFile){
				addHeader.put("x-pps-ownername", Utility.pathUrlEncode(AppCommon.getUserName()));
				addHeader.put("x-pps-owner", AppCommon.getUserId());
				addHeader.put("x-pps-creationdate", uploadFile.getFileDate());
			}
			addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
			addHeader.put("x-pps-modifydate", uploadFile.getFileDate());
			addHeader.put("x-pps-author", AppCommon.getUserId());
			addHeader.put("x-pps-uptype", upType);
			addHeader.put("x-pps-editpermission", editPermission);
			// The range is inclusive and clamped to the last byte. For example, a write position
			// of 1,048,576 with 1,048,576 bytes of data in a 1,500,000-byte file gives 2,097,151,
			// cut to "1048576-1499999". An empty file sends no range header.
			if (uploadFile.getFileSizeL() > 0) {
				long startPos = uploadFile.getWritePosL();
				long endPos = startPos + uploadFile.getDataSizeInt() - 1;
				if (endPos > (uploadFile.getFileSizeL() - 1)) {
					endPos = uploadFile.getFileSizeL() - 1;
				}
				addHeader.put("x-pps-file-write-range", startPos + "-" + endPos);
			}

            // A new file is sent with POST and an existing one with PUT. isNewFile is fixed for
            // the whole upload, so every chunk of a new file is POSTed.
            if (isNewFile) {
                // コンテンツリクエスト
                CommCoreSendRequest.Post(baseUrl, urlPath, uploadFile.getData(),
                        addHeader, 4);
            }else{
                CommCoreSendRequest.Put(baseUrl, urlPath, uploadFile.getData(),
                        addHeader, 4);
            }

			// Progress after a chunk uses the current write position, so it only moves forward if
			// UploadFile advances that position itself.
			if (UploadThread.getProgressHandler() != null) {
				UploadThread.uploadedPercentage = (float) uploadFile
						.getWritePosL()
						/ (float) uploadFile.getFileSizeL();
				Message message = new Message();
				message.what = -1;
				UploadThread.getProgressHandler().sendMessage(message);
				Log.i("CommCoreSubUser.class","ProgressHandler:" + UploadThread.uploadedPercentage);
			}

		} catch (Exception e) {
			// On a 416 the server's position follows the last "::" in the message, so
			// "416::...::65536" sets the write position to 65536 before retrying. A non-numeric
			// tail makes parseLong throw out of this catch block.
			if (e.getMessage().startsWith("416::")) {

				// "::" の後ろにサーバー側の書き込み位置
				String strStart = e.getMessage().substring(
						e.getMessage().lastIndexOf("::") + 2);
				uploadFile.setWritePos(Long.parseLong(strStart));
				if (UploadThread.getProgressHandler() != null) {
					UploadThread.uploadedPercentage = (float) uploadFile
							.getWritePosL()
							/ (float) uploadFile.getFileSizeL();
					Message message = new Message();
					message.what = -1;
					UploadThread.getProgressHandler().sendMessage(message);
				}
				try {
					// The delay grows per retry: first 5 s, then 2, 4, 8 and 16 minutes for
					// retries 2 to 5, and 32 minutes for every retry after that.
					retryCnt++;
					long delayTime = 5000;
					if (retryCnt > 1 && retryCnt <= 5) {
						delayTime = ((int) Math.pow(2, retryCnt - 1))
								* RETRY_MIN_DELAYTIME;
					} else if (retryCnt > 5) {
						delayTime = RETRY_MAX_DELAYTIME;
					}
					Thread.sleep(delayTime);
				} catch (InterruptedException e1) {
					// An interrupt only cuts the wait short; the retry below still runs.
					e1.printStackTrace();
				}

				// The retry reuses the same request line, so the URL's md5 and size stay fixed.
				// Each 416 adds one stack frame, and retrying goes on until the server returns
				// something other than 416.
				return doUploadFile(uploadFile, upType, editPermission,urlPath,isNewFile);

			} else {
				// Every other failure ends this chunk with the mapped code, which uploadFile
				// passes back up.
				return getErrorCode(e.getMessage());
			}
		}
		return 0;
	}

    // ファイルダウンロード
    //resName 		例)/SHAREFOLDER/{CommonID}/hoge/hoge.txt
    //srcFName 		例)hoge.txt
    //fLocalPath	ダウンロード先ローカルパス
    //xPpsByKey		0=自分のファイル,1=共有のファイル
    //エラーコード		(成功=0)
    public int downloadFile(String resName,String srcFName,long fileSize,String timeStamp, String fLocalPath,String xPpsByKey,int threadType) {

        //キャッシュDBオブジェクト生成
        DataBaseConfig dbConfig = new DataBaseConfig(mContext);

        //キャッシュ情報取得
        DTBean.CacheInfoTb cacheInfo = dbConfig.getCacheInfo(resName,fLocalPath);

        //エラー初期化
        int errCode = 0;
        // Cleared so the caller sees only this download's error state; errCode is the value
        // actually returned.
        mLastError = 0;

        // キャッシュファイルの場合は復号先のテンポラリファイルのパスを取得
        AppBean appBean = (AppBean) mContext.getApplicationContext();
        // Files whose local path is under the app's cache directory are stored encrypted, so they
        // are also decrypted into the temp directory under their own name, for example a path
        // ending in "/hoge.txt".
        boolean isCacheFile = fLocalPath.startsWith(appBean.getPathCacheFile());
        String fNewLocalPath = "";
        if(isCacheFile){
            fNewLocalPath = appBean.getPathTemp() + "/" + srcFName;
        }

        // PDF resources are treated as size 0, which gives exactly one request with no Range
        // header.
        if(resName.startsWith("/PDF") || resName.startsWith("/SHAREPDF")){
            fileSize = 0;
        }
        // The block count rounds up and is at least 1. For example, 2,500,000 bytes gives 2 + 1 =
        // 3 blocks, 2,097,152 gives exactly 2, and 0 gives 1.
        int blockCnt = (int) (fileSize / DOWNLOAD_BLOCK_SIZE);
        if( fileSize == 0 || fileSize %  DOWNLOAD_BLOCK_SIZE > 0){
            blockCnt++;
        }
        int cnt = 0;
        // Each block is a separate request. The loop only continues on success, and every other
        // outcome returns from inside the loop, so the cache step below runs only after all blocks
        // arrive.
        while(cnt < blockCnt){
            HashMap<String, String> addHeader = new HashMap<String, String>();

            // 2.0ヘッダ付与
            if (resName.startsWith("/MEMOFILE")) {
                addComHeader(addHeader, "2.0");
            } else if (resName.startsWith("/CHATPLAIN")) {
                // チャット対応：2.1ヘッダ付与
                addComHeader(addHeader,  "2.1");
            } else {
                addComHeader(addHeader);
            }

            //判定フラグをセット
            addHeader.put("x-pps-by-key", xPpsByKey);

            //0＝自分のファイル,1＝共有ファイル
            if("1".equals(xPpsByKey) && !resName.startsWith("/PDF")
                    && !resName.startsWith("/SHAREPDF")){
                // Block 2 asks for bytes=2097152-3145727. The long cast keeps the product from
                // overflowing int once cnt reaches 2048, which is 2 GiB. A range is only sent for
                // shared, non-PDF files, together with their timestamp.
                long rangeStart = (long) DOWNLOAD_BLOCK_SIZE * cnt;
                long rangeEnd = rangeStart + DOWNLOAD_BLOCK_SIZE -1;
                addHeader.put("Range", "bytes=" + rangeStart + "-" + rangeEnd);
                addHeader.put("x-pps-timestamp", timeStamp);
            }

            try {

                //キャッシュ情報確認
                if(cacheInfo != null && dbConfig.hasCacheFile(resName, cacheInfo.getPdfTotalPage())) {
                    //キャッシュにデータ有り
                    addHeader.put("If-Modified-Since", cacheInfo.getModifiedSince());
                    CommPreferences sharePrefs = new CommPreferences(mContext);
                    sharePrefs.setPdfTotalPage(cacheInfo.getPdfTotalPage());
                }
                // The resource path is encoded before it is joined to the base URL; the header map
                // is built again for every block.
                String lineHead = baseUrl + Utility.pathUrlEncode(resName);
                // The last flag is false for the first block only, so later blocks go to the same
                // local file on different terms than the first.
                errCode = CommCoreSendRequest.GetToFile(lineHead, addHeader, threadType, fLocalPath, cnt !=0);

                // A successful block counts as cancelled (code 8) if the cancel flag is raised, or
                // if the user has logged out during a thread-type-6 download.
                if(errCode == 0){
                    if(!isCancelFlg && !(OfflineService.isLogout() && threadType == 6) ){
                        // 次のブロックへ
                        cnt++;
                        continue;
                    }
                    errCode = 8;
                }
            } catch (Exception e) {
                // A 304 means the cached copy is current, so it is decrypted into the temp file
                // and that result is returned. The cache record is not rewritten in this case.
                if (e.getMessage().startsWith("304::")) {
                    //キャッシュが更新されていない場合はキャッシュファイルから取得
                    errCode = Utility.decryptFile(fLocalPath,fNewLocalPath,(threadType == 5));
                } else {
                    errCode = getErrorCode(e.getMessage());
                }
            }
            // Reached on any failure, cancellation or 304, returning that block's code.
            return errCode;
        }

        //タイムスタンプが無い場合は、キャッシュせずに終了
        if (timeStamp != null) {

            //DBに書き込み
            dbConfig = new DataBaseConfig(mContext);
            // Only a download with a timestamp is recorded. The last argument is true when no
            // cache record existed before, so the database can tell an insert from an update.
            dbConfig.addCacheInfo(resName, fLocalPath, srcFName, fileSize, timeStamp, (cacheInfo == null));

            // A fresh download into the cache directory is decrypted into the temp path, and that
            // result becomes the return code.
            if(isCacheFile){
                //テンポラリファイルへ復号
                errCode = Utility.decryptFile(fLocalPath,fNewLocalPath,false);
            }
        }
        return errCode;
    }

	//ショートカットのファイル情報を取得する
	public CommResultInfo getScFileInfo(String resName,long fileSize,String fileOwnerId) {

		//戻り値
		CommResultInfo resultInfo = new CommResultInfo();
		// Reads a shortcut file and resolves its target. Files over 1 MiB get code 15 without any
		// request.
		if (fileSize > DOWNLOAD_BLOCK_SIZE) {
			resultInfo.setResCode(15);
		} else {
            HashMap<String, String> addHeader = new HashMap<String, String>();
            mLastError = 0;
            addComHeader(addHeader);
			// The range runs from 0 to fileSize inclusive, one byte past the end; for example, 500
			// bytes gives "bytes=0-500".
			addHeader.put("Range", "bytes=" + 0 + "-" + fileSize);
			String response;
			try {
				// コンテンツリクエスト
				byte[] responseByte = CommCoreSendRequest.Get(baseUrl, resName, addHeader, 1);

				response = new String(responseByte, "UTF-8");
			} catch (Exception e) {
				resultInfo.setResCode(getErrorCode(e.getMessage()));
				return resultInfo;
			}
			// コンテンツをパース
			XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
			// The XML reply describes the shortcut's target, including its full path, whether it
			// is a folder, and its resource name.
			ShortCutFileInfo scFileInfo = xmlorCsvParser.xmlShortcutParser(response);

			//ショートカット先にファイルが存在しない場合
			if("".equals(scFileInfo.getFullPath())){
				// An empty target path means the target no longer exists, which is reported as
				// code 15 like an oversized file.
				resultInfo.setResCode(15);
				return resultInfo;
			}

			// チェック：ショートカット作成者が自分ではないのにショートカットが個人領域を参照
			if (!scFileInfo.isOwner(AppCommon.getUserId(), fileOwnerId)
					&& scFileInfo.getFullPath().startsWith("/FOLDER")) {

				// 他ユーザーの個人領域のショートカット
				resultInfo.setResCode(16);
				// Code 16 is a shortcut to another user's personal area. It is decided by isOwner
				// against the current user and the shortcut file's owner; shared targets never
				// fail this check.
				return resultInfo;

			} else if (scFileInfo.getFullPath().startsWith("/SHAREFOLDER")) {
				// 共有領域の読取専用判定
				CommResultInfo retBusyo = getFolderXML("/SHAREFOLDER", 1);
				// Read-only status for shared targets comes from the top-level shared listing, and
				// that listing's error code is passed through if it fails.
				if (retBusyo.getResCode() != 0) {
					resultInfo.setResCode(retBusyo.getResCode());
					return resultInfo;
				}

				// The first listed area whose resource name is a prefix of the target path decides
				// the read-only flag. If none matches, the result keeps its default.
				for (int i = 0; i < retBusyo.getFileInfoList().size(); i++) {
					CommFolderStatusHDP busyoInfo = retBusyo.getFileInfoList().get(i);
					if (scFileInfo.getFullPath().startsWith(busyoInfo.getResourceName())) {
						resultInfo.setReadOnlyUser(busyoInfo.isReadOnlyUser());
						break;
					}
				}
			}


			if (!scFileInfo.isFolder()) {
				// File targets also need their metadata, so getObject maps the target's resource
				// name to an object path; folder targets skip this step.
				CommResultInfo fileInfo = getObject(scFileInfo.getResourcename(), "resource");

				if (fileInfo.getResCode() != 0) {
					resultInfo.setResCode(fileInfo.getResCode());
					return resultInfo;

	            } else if (fileInfo.getFileInfoList().size() == 0) {
	                // A successful lookup with an empty list is turned into -1 so callers never
	                // index an empty list.
	                resultInfo.setResCode(-1);
	                return resultInfo;
				}

	            // Only the first entry of the lookup is kept in the result's file list.
	            resultInfo.getFileInfoList().add(fileInfo.getFileInfoList().get(0));
			}

			resultInfo.setScFileInfo(scFileInfo);
		}
		return resultInfo;
	}


    // ショートカットのpptxファイルからスライド情報を取得する
    public CommResultInfo getSlideInfoList(String fullPathWithHeader) {

        //戻り値
        CommResultInfo resultInfo = new CommResultInfo();

        // The object lookup's result becomes the return value, so on success the file's metadata
        // stays in its list next to the slide list.
        resultInfo = getObject(fullPathWithHeader, "path");
        if (resultInfo.getResCode() != 0) {
            resultInfo.setResCode(resultInfo.getResCode());
            return resultInfo;

        } else if (resultInfo.getFileInfoList().size() == 0) {
            resultInfo.setResCode(-1);
            return resultInfo;
        }

        CommFolderStatusHDP fileInfo = resultInfo.getFileInfoList().get(0);

        // As with shortcuts, only files up to 1 MiB are read, and larger ones give code 15.
        if (fileInfo.getFileSize() > DOWNLOAD_BLOCK_SIZE) {
            resultInfo.setResCode(15);
        } else {
            HashMap<String, String> addHeader = new HashMap<String, String>();
            mLastError = 0;
            addComHeader(addHeader);
            // The range runs from 0 to the file size inclusive, the same convention as
            // getScFileInfo.
            addHeader.put("Range", "bytes=" + 0 + "-" + fileInfo.getFileSize());
            String response;
            try {
                // コンテンツリクエスト
                byte[] responseByte = CommCoreSendRequest.Get(baseUrl,
                        fileInfo.getResourceName(), addHeader, 1);
                response = new String(responseByte, "UTF-8");
            } catch (Exception e) {
                resultInfo.setResCode(getErrorCode(e.getMessage()));
                return resultInfo;
            }
            // コンテンツをパース
            XmlAndCsvParser xmlParser = new XmlAndCsvParser();
            // The whole reply is parsed in one pass, so the 1 MiB limit above also bounds the
            // parser's input.
            List<SlideListInfo> slideInfoList = xmlParser.xmlSlideParser(response);
            resultInfo.setSlideInfoList(slideInfoList);
        }
        return resultInfo;
    }


    /**
     * サムネイルを取得
     *
     * @param resourceName
     *            リクエストパス（ファイル名）
     * @param localPath
     *            ローカルパス
     * @param width
     *            幅
     * @param height
     *            高さ
     * @return バイトの配列（バイナリ）
     */
    public byte[] GetThumbnail(String resourceName, String localPath,
                               int width, int height) {
        // Returns the thumbnail bytes, or null on any failure. The error is only printed and never
        // mapped to a code.
        byte[] retBinary = null;

        long rangeStart = 0;
        // Asks for up to the first 30,000,001 bytes, so any thumbnail up to that size comes back
        // in one request.
        long rangeEnd = 30000000;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("Range", "bytes=" + rangeStart + "-" + rangeEnd);

        // For example, 120 by 90 gives "?thumbnail=120x90". Thread type 3 is also what
        // downThumbnail uses.
        String param = "?thumbnail=" + width + "x" + height;
        try {
            retBinary = CommCoreSendRequest.Get(baseUrl,
                    resourceName + param, addHeader,
                    3);
        } catch (Exception e) {
			e.printStackTrace();
        }
        return retBinary;
    }

    //サムネイルをファイルにダウンロード（If-Modified-Sinceは付与しない）
    public int downThumbnail(String resName, String localPath, int width, int height) {
        // Writes a thumbnail straight to localPath and returns 0, 8 on cancellation, or a mapped
        // error code.
        int errCode ;

        long rangeStart = 0;
        long rangeEnd = 30000000;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("Range", "bytes=" + rangeStart + "-" + rangeEnd);
        // The path and its thumbnail query are encoded together before being joined to the base
        // URL. The false flag matches the first-block call in downloadFile.
        String param = resName + "?thumbnail=" + width + "x" + height;
        try {
            // コンテンツリクエスト
            errCode = CommCoreSendRequest.GetToFile(baseUrl + Utility.pathUrlEncode(param),
                    addHeader, 3, localPath, false);

            // The cancel flag is read only after a successful write, so the file may already exist
            // when 8 is returned.
            if ( errCode == 0 ) {
                if (isCancelFlg) {
                    errCode = 8;
                }
            }

        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }

        return errCode;
    }

    // フォルダの作成
    public int makeFolder(String folderPath, String appType) {

        //エラー初期化
        int errCode = 0;

        //フォルダ作成パスチェック
        if ((folderPath == null) || ("".equals(folderPath))) {
            // A null or empty path returns -1 without contacting the server.
            errCode = -1;
        } else {

            HashMap<String, String> addHeader = new HashMap<String, String>();
            mLastError = 0;
            // 2.0ヘッダ付与
            if (folderPath.startsWith("/MEMOCAT/.MEMO.")) {
                // Only memo categories get the "2.0" header; chat paths are not told apart here.
                addComHeader(addHeader, "2.0");
            } else {
                addComHeader(addHeader);
            }
            try {
                // リクエスト発行
                addHeader.put("x-pps-app-type",
                        appType);
                addHeader.put("x-pps-uptype", "1");
                // A folder is created by a POST with no body, with the caller's app type and
                // upload type 1.
                CommCoreSendRequest.Post(baseUrl, folderPath, null, addHeader,
                        1);
            } catch (Exception e) {
                errCode = getErrorCode(e.getMessage());
            }
        }
        return errCode;
    }

	// リソース削除
	public int delete(String resorceID, boolean isForceDelete) {

		//エラー初期化
		int errCode = 0;
		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		// 2.0ヘッダ付与
        if (resorceID.startsWith("/MEMOFILE") ||
                resorceID.startsWith("/MEMOCAT/.MEMO.")) {
			addComHeader(addHeader, "2.0");
		}else if (resorceID.startsWith("/CHATPLAIN")) {
			// チャット対応：2.1ヘッダ付与
			addComHeader(addHeader, "2.1");
		} else {
			addComHeader(addHeader);
		}

		// x-pps-force-delete is sent only when asked for; otherwise no such header is sent at all.
		if (isForceDelete) {
			addHeader.put("x-pps-force-delete", "1");
		}

		// リクエスト発行
		try {
			// The third argument is an empty string. The header version follows the resource's
			// prefix, as in renameFile and downloadFile.
			CommCoreSendRequest.Delete(baseUrl, resorceID, "", addHeader);
		} catch (Exception e) {
			errCode = getErrorCode(e.getMessage());
		}
		return errCode;
	}

    // ロックステータス／ファイル権限の変更
    public CommResultInfo changeFileInfo(String folderId, int contentId, boolean hasPermission) {
        CommResultInfo resultInfo = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "file");

        // contentId 11 changes the edit permission: true sends "0" and false sends "1". Every
        // other id sets or clears a lock held in the current user's name instead.
        if (contentId == 11) { // ファイル権限
            if (hasPermission) {
                addHeader.put("x-pps-editpermission", "0"); // 編集権限あり
            } else {
                addHeader.put("x-pps-editpermission", "1"); // 編集権限なし
            }
        } else { // ファイル権限以外はロックを利用
            addHeader.put("x-pps-lock-userid", AppCommon.getUserId());
            addHeader.put("x-pps-lock-username", Utility.pathUrlEncode(AppCommon.getUserName()));
            addHeader.put("x-pps-lock-flg", hasPermission ? "0" : "1"); // ロック解除 / ロック
        }

        try {
            String s = folderId;
            if (contentId != 11) { // ファイル権限以外
                // Lock requests insert "LOCK" after the first slash, so "/SHAREFILE/a.doc" becomes
                // "/LOCKSHAREFILE/a.doc". Permission changes use the path as given.
                s = s.replaceFirst("/", "/LOCK");
            }

            CommCoreSendRequest.Put(baseUrl, s, null, addHeader, 1);

        } catch (Exception e) {
            int resCode = getErrorCode(e.getMessage());
            resultInfo.setResCode(resCode);
            // A 409 on a lock request has a body after "::" that is parsed into the sub-info. If
            // there is no "::" part the code becomes -1 instead of 409.
            if (contentId != 11 && resCode == 409) {
                // xmlパース
                String[] result = e.getMessage().split("::");
                if (result.length < 2) {
                    resultInfo.setResCode(-1);
                } else {
                    XmlAndCsvParser xmlParser = new XmlAndCsvParser();
                    resultInfo.setFileSubInfo(xmlParser.xmlSubDataParser(result[1]));
                }
            }
        }
        return resultInfo;
    }

	public CommResultInfo getFilePermission(String folderId) {

		CommResultInfo resultInfo = new CommResultInfo();

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		String response;
		try {
			// replace changes every "/SHAREFILE" in the path, not only the first, so
			// "/SHAREFILE/x" becomes "/SHAREPERMISSION/x". Paths without it are sent unchanged.
			String requestLine = folderId.replace("/SHAREFILE", "/SHAREPERMISSION");
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, requestLine, addHeader, 1);
			response = new String(responseByte, "UTF-8");

		} catch (Exception e) {
			resultInfo.setResCode(getErrorCode(e.getMessage()));
			return resultInfo;
		}

		XmlAndCsvParser xmlParser = new XmlAndCsvParser();
		// On success the only content of the result is the parsed sub-info; no file list is set.
		resultInfo.setFileSubInfo(xmlParser.xmlSubDataParser(response));

		return resultInfo;
	}


    // フォルダ/ファイル コピー
    public int copyFile(String srcFolderId, String dstFolderPath,
                        String srcUserId, String srcUserName,
                        String srcCreatDate, String editPermission, String upType,
                        String pAclUserId, String pAclUserName) {

        // エラー初期化
        int errCode = 0;

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        // The source travels in a header and the target is the request path. Owner and creation
        // date come from the source, while author and modify date are the current user at the
        // current GMT time.
        addHeader.put("x-pps-copy-src", Utility.pathUrlEncode(srcFolderId));
        addHeader.put("x-pps-ownername", Utility.pathUrlEncode(srcUserName));
        addHeader.put("x-pps-owner", srcUserId);
        addHeader.put("x-pps-creationdate", srcCreatDate);
        addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
        addHeader.put("x-pps-modifydate", Utility.getCurrentGMTDate());
        addHeader.put("x-pps-author", AppCommon.getUserId());
        addHeader.put("x-pps-uptype", upType);
        addHeader.put("x-pps-editpermission", editPermission);

        // The ACL user headers are added only when a user id is given; an empty string means none.
        if (!"".equals(pAclUserId)) {
            // ユーザー指定時
            addHeader.put("x-pps-userid", pAclUserId);
            addHeader.put("x-pps-username", Utility.pathUrlEncode(pAclUserName));
        }

        // リクエスト発行
        try {
            CommCoreSendRequest.Put(baseUrl, dstFolderPath, null, addHeader,
                    1);
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }

    // フォルダ/ファイル 移動
    public int moveFile(String srcResorceName, String dstFolderPath,
                        String editPermission, String upType, String pAclUserId,
                        String pAclUserName, boolean isToTrashFolder) {

        String authorId = "";
        String authorName = "";
        String modifydate = "";

        // Moving to or from the trash marks the current user as author, with the current GMT time.
        // Otherwise all three stay empty, and the other overload then leaves those headers out.
        if (isToTrashFolder) {
            // ゴミ箱フォルダへ移動or復元 => 上書き
            authorId = AppCommon.getUserId();
            authorName = AppCommon.getUserName();
            modifydate = Utility.getCurrentGMTDate();
        }
        return moveFile(srcResorceName, dstFolderPath, authorId, authorName, modifydate, editPermission, upType, pAclUserId, pAclUserName);
    }

	public int moveFile(String srcResorceName, String dstFolderPath,
			String authorId, String authorName, String modifydate,
			String editPermission, String upType, String pAclUserId,
			String pAclUserName) {

		// エラー初期化
		int errCode = 0;

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		// ファイル移動
		if(srcResorceName.startsWith("/FILE")||srcResorceName.startsWith("/SHAREFILE")){
            // For a file move the destination is turned from a folder path into a file path:
            // "/FOLDER/x/a.txt" becomes "/FILE/x/a.txt", and a shared path becomes "/SHAREFILE". A
            // destination with neither prefix is left unchanged.
            addHeader.put("x-pps-move-src", Utility.pathUrlEncode(srcResorceName));

			if(dstFolderPath.startsWith("/FOLDER")){
				dstFolderPath = dstFolderPath.replaceFirst("/FOLDER", "/FILE");
			}else{
				dstFolderPath = dstFolderPath.replaceFirst("/SHAREFOLDER",
                        "/SHAREFILE");
			}
		// フォルダ移動
		}else{
            // Anything not starting with a file prefix is treated as a folder, and its source
            // travels in the rename header.
            addHeader.put("x-pps-folder-rename-src", Utility.pathUrlEncode(srcResorceName));
		}

		addHeader.put("x-pps-uptype", upType);
		// Empty author values, as sent by the overload above outside trash moves, leave their
		// headers out.
		if(!"".equals(authorId)){
			addHeader.put("x-pps-author", authorId);
		}
		if(!"".equals(authorName)){
			addHeader.put("x-pps-authorname", Utility.pathUrlEncode(authorName));
		}
		if(!"".equals(modifydate)){
	        addHeader.put("x-pps-modifydate", modifydate);
		}
		// A null permission sends no header, unlike copyFile, which always sends one.
		if (editPermission != null) {
			addHeader.put("x-pps-editpermission", editPermission);
		}

		// As in copyFile, the ACL user headers need a non-empty user id.
		if (!"".equals(pAclUserId)) {
			// ユーザー指定時
			addHeader.put("x-pps-userid", pAclUserId);
			addHeader.put("x-pps-username", Utility.pathUrlEncode(pAclUserName));
		}

		// リクエスト発行
		try {
			CommCoreSendRequest.Put(baseUrl, dstFolderPath, null, addHeader,
					1);
		} catch (Exception e) {
			errCode = getErrorCode(e.getMessage());
		}
		return errCode;
	}


    // フォルダ/ファイル 名前変更
    //処理種別
    //folder＝フォルダ、file＝ファイル
    //宛先パスの先頭にリソースIDを含まない場合、移動元に応じてリソースIDを付与
    public int renameFile(String srcFolderPath,String type,String dstFolderPath,int threadType) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        // 2.0ヘッダ付与
        if (srcFolderPath.startsWith("/MEMOFILE") ||
                srcFolderPath.startsWith("/MEMOCAT/.MEMO.")) {
            addComHeader(addHeader, "2.0");
        }else{
            addComHeader(addHeader);
        }

        // プレフィックス付与
        String lineHead = "";
        // The prefix is taken from the source path and used to complete the destination. A source
        // with none of the four prefixes gives an empty prefix.
        if(srcFolderPath.startsWith("/FOLDER")){
        	lineHead = "/FOLDER";
        }else if(srcFolderPath.startsWith("/SHAREFOLDER")){
        	lineHead = "/SHAREFOLDER";
        }else if(srcFolderPath.startsWith("/FILE")){
            lineHead = "/FILE";
        }else if(srcFolderPath.startsWith("/SHAREFILE")){
            lineHead = "/SHAREFILE";
        }

        // 移動元ヘッダ設定
        if ("folder".equals(type)) {
            // type chooses the source header: "folder" renames a folder, "file" moves a file. Any
            // other value sends no source header.
            addHeader.put("x-pps-folder-rename-src", Utility.pathUrlEncode(srcFolderPath));
        }else if ("file".equals(type)) {
            addHeader.put("x-pps-move-src", Utility.pathUrlEncode(
                    srcFolderPath));
        }

        addHeader.put("x-pps-authorname", Utility.pathUrlEncode(AppCommon.getUserName()));
        addHeader.put("x-pps-modifydate", Utility.getCurrentGMTDate());
        addHeader.put("x-pps-author", AppCommon.getUserId());

        addHeader.put("x-pps-uptype", "1");

        try {
            String s = dstFolderPath;
            // A destination without the prefix gets it added, so source "/FILE/a/x.txt" with
            // destination "/a/y.txt" sends "/FILE/a/y.txt". A destination that already has it is
            // sent as is.
            if (!s.startsWith(lineHead)) {
                s = lineHead + s;
            }

            CommCoreSendRequest.Put(baseUrl, s, null, addHeader, threadType);

        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }

        return errCode;
    }

	// サービスアクセストークンをサーバーに登録
	// 登録解除用の情報をファイルに保存
    public CommResultInfo registToken(String userToken){

        CommResultInfo resultInfo = new CommResultInfo();
        HashMap<String, String> addHeader = new HashMap<String, String>();
        // The "2.1" header set here is also saved below, so deleteToken can send the same headers
        // later. mLastError is not cleared in this method.
        addComHeader(addHeader, "2.1");

        // The token is put in the path as given, without encoding.
        String regString = "/TOKENREGIST/Android/" + userToken;
        try{
            CommCoreSendRequest.Post(baseUrl, regString, null, addHeader, 1);

            //Unregist情報保存
            JSONObject jsonObject = new JSONObject();

            //BaseUrlも追加
            jsonObject.put("serverUrl", baseUrl);

            //unregistPathを書き込む
            jsonObject.put("unRegPath", "/UNTOKENREGIST/Android/" + userToken);

            // After a successful registration, every header used is saved with the server URL and
            // the unregister path. deleteToken can then replay the request later without depending
            // on the current baseUrl. Any failure here sets its error code in the returned
            // result.
            Iterator<String> iter = addHeader.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = addHeader.get(key);
                jsonObject.put(key, val);
            }

            // The save location is given as a directory plus a file name; deleteToken builds the
            // same full path with "/" between the two.
            ProcFile.writeFile(Utility.getSDCardPath() + "FendeLia"
                    ,"untokenregist.info" ,jsonObject.toString());

        }catch(Exception e){
            // A failure without a message, such as one from the JSON or file steps, is reported as
            // -1.
            resultInfo.setResCode(e.getMessage() == null ? -1 : getErrorCode(e.getMessage()));
        }
        return resultInfo;
    }


    // 保存した登録解除情報でサービスアクセストークンの登録を解除
    public CommResultInfo deleteToken(boolean isDeleteFile){

        CommResultInfo resultInfo = new CommResultInfo();

        try{

            String filePath = Utility.getSDCardPath()
                              + "FendeLia"
                              + "/"
                              + "untokenregist.info";
            File unRegFile = new File(filePath);
            //unRegistファイル無い場合、処理中断
            if(!unRegFile.exists()){
                resultInfo.setResCode(-1);
                return resultInfo;
            }

            String unRegInfo = ProcFile.readFavFile(filePath);
            final JSONObject jsonObject = new JSONObject(unRegInfo);

            // Both keys are required; if either is missing the JSON call throws, and the catch
            // below maps that to an error code.
            String url=jsonObject.getString("serverUrl");
            String unRegPath=jsonObject.getString("unRegPath");
            // キーを取得します。
            Iterator<String> iter = jsonObject.keys();
            ArrayList<String> keyListstr = new ArrayList<String>();
            String key;
            while (iter.hasNext()) {
                key = iter.next().toString();
                keyListstr.add(key);
            }

            // serverUrl、unRegPath以外はヘッダとして送信
            HashMap<String, String> headers = new HashMap<String, String>();

            // Every saved key except the URL and path is sent back as a header, which recreates
            // the headers used at registration.
            for (String _key : keyListstr) {
                if(_key.equals("serverUrl") || _key.equals("unRegPath")){
                    continue;
                }
                headers.put(_key, jsonObject.getString(_key));
            }
            CommCoreSendRequest.Delete(url, unRegPath, "", headers);
            // The file is removed only after the DELETE succeeds and only when asked, so a failed
            // removal can be tried again.
            if(isDeleteFile){
                unRegFile.delete();
            }
        }catch(Exception e){
            if(e.getMessage() == null){
                resultInfo.setResCode(-1);
            }else{
                resultInfo.setResCode(getErrorCode(e.getMessage()));
            }
            return resultInfo;
        }

        // Success is marked 0 explicitly, unlike most methods here, which rely on the default.
        resultInfo.setResCode(0);
        return resultInfo;
    }


	// 履歴登録(発着信履歴,メモ)
	// 例)　appType　call
	public int regHistory(String regLog, String appType,int threadType) {

		//エラー初期化
		int errCode = 0;
		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		// リソースパス
		String lineHead = "/" + appType;

		try {
            // A fresh log buffer is installed before each call. The entry is written and logToFile
            // runs after the request, or in the catch block when it fails.
            StringBuffer sbCallLog = new StringBuffer();
            Log.setSbCallLog(sbCallLog);
            Log.addLogValue(Utility.getDateStr("") +
                    "\n\u25cf\u767a\u30fb\u7740\u4fe1\u5c65\u6b74\u767b\u9332(OK)\uff1a\n" + regLog + "\n");
			// リクエスト発行
			CommCoreSendRequest.Post(baseUrl, lineHead, regLog.getBytes(), addHeader,threadType);
            Log.logToFile();

		} catch (Exception e) {
            Log.addLogValue(Utility.getDateStr("") +
                    "\n\u25cf\u767a\u30fb\u7740\u4fe1\u5c65\u6b74\u767b\u9332(NG):\n"+ e.getMessage());
            Log.logToFile();
			errCode = getErrorCode(e.getMessage());
		}
		return errCode;
	}

	// 電話番号による帳簿検索
	// 例)　01234567890
	public PhonebookInfo getNameByTelNumber(String telNumber, String pbType) {

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		// Phone-book lookups use the "2.3" header plus the book type and an XML response type.
		addComHeader(addHeader, "2.3");
		addHeader.put("x-pps-pb-type", pbType);
		addHeader.put("x-pps-content-type", "xml");

		PhonebookInfo pbInfo = new PhonebookInfo();
		String response;
		try {
			// The number is appended as the num query value without encoding, for example
			// "/PHONEBOOK?num=01234567890".
			String lineHead = "/PHONEBOOK" + "?num=" + telNumber;

            StringBuffer sbCallLog = new StringBuffer();
            Log.setSbCallLog(sbCallLog);

			// リクエスト発行
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader, 1);
			// Both the raw reply and any error message are written to the log file.
			response = new String(responseByte);

            Log.addLogValue(Utility.getDateStr("") +
                    "\n\u25cf\u96fb\u8a71\u756a\u53f7\u3088\u308a\u540d\u524d\u3092\u53d6\u5f97(OK):\n"+ response);
            Log.logToFile();

        } catch (Exception e) {
            Log.addLogValue(Utility.getDateStr("") +
                    "\n\u25cf\u96fb\u8a71\u756a\u53f7\u3088\u308a\u540d\u524d\u3092\u53d6\u5f97(NG):\n"+ e.getMessage());
            Log.logToFile();
			pbInfo.setErrorCode(getErrorCode(e.getMessage()));
			return pbInfo;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		// The parser fills in the same PhonebookInfo that would have carried an error code.
		pbInfo = xmlorCsvParser.xmlPbNameDataParser(pbInfo, response);

		return pbInfo;
	}


	// ログ取得(発着信履歴)
	public List<CommLogStatus> getCallHistoryLog(String appType) {

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		// リソースパス
		String lineHead = "/LOG" + "/" + appType;

		List<CommLogStatus> historyList = new ArrayList<CommLogStatus>();
		String response;
		try {
			// リクエスト発行
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader,
                    1);
			response = new String(responseByte);

		} catch (Exception e) {
			// Failure is reported as a one-item list whose only entry holds the error code.
			// Callers have to check it before treating the list as data, and the other
			// list-returning methods below follow the same rule.
			CommLogStatus errorData = new CommLogStatus();
			errorData.setErrorCode(getErrorCode(e.getMessage()));
			historyList.add(errorData);
			return historyList;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		historyList = xmlorCsvParser.xmlLogDataParser(response);

		return historyList;
	}

    // スケジュール取得
    // 例)　year =-1,month = -1,day = -1 => 指定なし
    public List<ScheduleInfo> getSchedule(int pYear, int pMonth, int pDay) {

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        // リソースパス
        String lineHead = "/SCHEDULE";
        // Each -1 drops its own segment only. Year -1 with month 3 and day 5 therefore sends
        // "/SCHEDULE/" plus the two-digit month and day, so the server's reading depends on which
        // values are set.
        if (pYear != -1) {
            lineHead += "/" + Utility.FormatInt4(pYear);
        }
        if (pMonth != -1) {
            lineHead += "/" + Utility.FormatInt2(pMonth);
        }
        if (pDay != -1) {
            lineHead += "/" + Utility.FormatInt2(pDay);
        }


        List<ScheduleInfo> scheduleList = new ArrayList<ScheduleInfo>();
        String response;
        try {
            // リクエスト発行
            byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader,
                    1);
            response = new String(responseByte);

        } catch (Exception e) {
            ScheduleInfo errorData = new ScheduleInfo();
            errorData.setErrorCode(getErrorCode(e.getMessage()));
            scheduleList.add(errorData);
            return scheduleList;
        }

        // コンテンツをパース
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        // Without a day the reply is read as morning/afternoon slots; with a day the detailed
        // parser is used. getScheduleMonth always takes the first route.
        if (pDay == -1) {
            scheduleList = xmlorCsvParser.xmlSchAmPmDataParser(response);
        } else {
            scheduleList = xmlorCsvParser.xmlSchDataParser(response);
        }

        return scheduleList;
    }

    // 部署所属ユーザー情報取得
    public List<ScheduleInfo.UserInfo> getBusyoUserList(String kigyoKey ,String busyoKey) {

        List<ScheduleInfo.UserInfo> userList = new ArrayList<ScheduleInfo.UserInfo>();

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addComHeader(addHeader);
        // Unlike the other lookups, this request does not clear mLastError and sends a fixed
        // "organize-type" header.
        addHeader.put("organize-type", "BUSYO-HAYIFU");

        // The organisation path is built from the two keys as given, with no encoding.
        String lineHead = "/KeepData/PacServlet/Manager/Organize" + "/" +
                kigyoKey + "/" + busyoKey;

        String response;
        try {
            // リクエスト発行
            byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead,
                    addHeader, 1);
            response = new String(responseByte);
        } catch (Exception e) {
            ScheduleInfo.UserInfo errorData = new ScheduleInfo.UserInfo();
            errorData.setErrorCode(getErrorCode(e.getMessage()));
            userList.add(errorData);
            return userList;
        }

        // コンテンツをパース
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        userList = xmlorCsvParser.xmlUserDataParser(response);

        return userList;
    }

    // 同行者一覧取得（部署所属ユーザーを同行者情報で返す）
    public List<CompanionInfo> getCompanion(String kigyoKey ,String busyoKey) {
        List<CompanionInfo> companionList = new ArrayList<CompanionInfo>();
        // Every user entry, including a single error entry, is copied field by field, so an error
        // code reaches the caller as a one-item companion list.
        for (ScheduleInfo.UserInfo user : getBusyoUserList(kigyoKey, busyoKey)) {
            CompanionInfo companion = new CompanionInfo();
            companion.setUser_id(user.getUser_id());
            companion.setUser_name(user.getUser_name());
            companion.setUser_key(user.getUser_key());
            companion.setErrorCode(user.getErrorCode());
            companionList.add(companion);
        }
        return companionList;
    }

	// スケジュール取得（月単位）
	public List<ScheduleInfo> getScheduleMonth(int pYear, int pMonth) {

		List<ScheduleInfo> ret = new ArrayList<ScheduleInfo>();
		// A month view is getSchedule with the day left out, which sends the reply to the
		// morning/afternoon parser.
		return getSchedule(pYear, pMonth, -1);
	}

    // スケジュール登録
    public int addSchedule(ScheduleInfo sch) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");

        // リソースパス
        String lineHead = "/SCHEDULE";
        // The path uses the date getters' strings as they are, without the zero-padding that
        // updateSchedule and deleteSchedule apply. getAmPm on the start hour adds the last
        // segment.
        lineHead += "/" + sch.getStartYear();
        lineHead += "/" + sch.getStartMonth();
        lineHead += "/" + sch.getStartDay();

        // 午前/午後
        lineHead += "/" + getAmPm(sch.getBeginHour());

        try {
            // A failure in exportXML is caught below and mapped to a code, just like a failed
            // request.
            String xmlData = sch.exportXML();
            // リクエスト発行
            CommCoreSendRequest.Post(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                    1);
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }


    // スケジュール変更
    // 例)orgStartDateは変更前の開始日時
    public int updateSchedule(Calendar orgStartDate, ScheduleInfo sch) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");

        // リソースパス
        String lineHead = "/SCHEDULE";
        try {
            // The path is built from the schedule's original start, not its new one, so the server
            // finds the existing entry by its old date, half-day slot and key. MONTH gets 1 added
            // because Calendar months count from 0.
            lineHead += "/" + Utility.FormatInt4(orgStartDate.get(Calendar.YEAR));
            lineHead += "/" + Utility.FormatInt2(orgStartDate.get(Calendar.MONTH) + 1);
            lineHead += "/" + Utility.FormatInt2(orgStartDate.get(Calendar.DAY_OF_MONTH));
            lineHead += "/"
                    + getAmPm(String.valueOf(orgStartDate.get(Calendar.HOUR_OF_DAY)));
            lineHead += "/" + sch.getKeyID();

            String xmlData = sch.exportXML();
            // リクエスト発行
            CommCoreSendRequest.Put(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                    1);
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }


    // スケジュールを削除
    public int deleteSchedule(ScheduleInfo sch) {

        // エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        addHeader.put("x-pps-app-type", "schedule");
        try {
            // リソースパス
            String lineHead = "/SCHEDULE";
            // The stored date strings are parsed back to numbers to be padded. A non-numeric value
            // throws NumberFormatException, which is caught and mapped like a failed request.
            lineHead += "/"
                    + Utility.FormatInt4(Integer.valueOf(sch.getStartYear()));
            lineHead += "/"
                    + Utility.FormatInt2(Integer.valueOf(sch.getStartMonth()));
            lineHead += "/"
                    + Utility.FormatInt2(Integer.valueOf(sch.getStartDay()));
            lineHead += "/" + getAmPm(sch.getBeginHour());
            lineHead += "/" + sch.getKeyID();

            // リクエスト発行
            CommCoreSendRequest.Delete(baseUrl, lineHead, "", addHeader);
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }

	// 帳簿取得
	public List<PhonebookInfo> getPhonebook(String keyID, String pbType) {

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);
		addHeader.put("x-pps-pb-type", pbType);
		addHeader.put("x-pps-content-type", "xml");

		// リソースパス
		String lineHead = "/PHONEBOOK";
		// An empty key lists the whole book, and any other key addresses one entry under
		// "/PHONEBOOK".
		if (!keyID.equals("")) {
			lineHead += "/" + keyID;
		}

		List<PhonebookInfo> pbList = new ArrayList<PhonebookInfo>();
		String response;
		try {
			// リクエスト発行
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader,
                    1);
			response = new String(responseByte);

		} catch (Exception e) {
			PhonebookInfo errorData = new PhonebookInfo();
			errorData.setErrorCode(getErrorCode(e.getMessage()));
			pbList.add(errorData);
			return pbList;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		pbList = xmlorCsvParser.xmlPbDataParser(response);

		return pbList;
	}

    // 帳簿登録
    // isUpdate:true（更新）、false（新規作成）
    public int addPhoneBook(PhonebookInfo pbItem, boolean isUpdate) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        try {
            String xmlData = pbItem.exportXML();
            String lineHead = "/PHONEBOOK";
            // An update PUTs the XML to the entry's key path, while a new entry POSTs it to the
            // book root and leaves the key to the server.
            if (isUpdate) {
                lineHead += "/" + pbItem.getKeyID();
                CommCoreSendRequest.Put(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                        1);
            } else {
                CommCoreSendRequest.Post(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                        1);
            }
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }

    // 帳簿削除
    public int deletePhoneBook(String keyID, String appType) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        try {
            // The area is named by appType, so the same call deletes from whichever resource type
            // is given.
            String lineHead = "/" + appType + "/"
                    + keyID;
            // リクエスト発行
            CommCoreSendRequest.Delete(baseUrl, lineHead, "", addHeader);
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }

	// グループ帳簿一覧
	public List<PhonebookGroupInfo> getPhonebookGroup() {

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		// リソースパス
		String lineHead = "/PHONEBOOKGROUP";

		List<PhonebookGroupInfo> pbgList = new ArrayList<PhonebookGroupInfo>();
		String response;
		try {
			// リクエスト発行
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader,
                    1);
			response = new String(responseByte);

		} catch (Exception e) {
			PhonebookGroupInfo errorData = new PhonebookGroupInfo();
			errorData.setErrorCode(getErrorCode(e.getMessage()));
			pbgList.add(errorData);
			return pbgList;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		pbgList = xmlorCsvParser.xmlPbgDataParser(response);

		// Groups are sorted by name after toHankaku conversion, ignoring case. An error result has
		// returned above, so it never reaches the sort.
		Collections.sort(pbgList, new Comparator<PhonebookGroupInfo>() {
			public int compare(PhonebookGroupInfo lhs, PhonebookGroupInfo rhs) {

				String ret1 = Utility.toHankaku(lhs.getGroupName());
				String ret2 = Utility.toHankaku(rhs.getGroupName());
				int ret = ret1.compareToIgnoreCase(ret2);

				return ret;
			}
		});

		return pbgList;
	}


    // グループ帳簿登録
    // isUpdate:true（グループ帳簿更新）、false（グループ帳簿新規作成）
    public int addPhoneBookGroup(PhonebookGroupInfo pbgItem, boolean isUpdate) {

        //エラー初期化
        int errCode = 0;
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);

        try {
            String xmlData = pbgItem.exportXML();
            String lineHead = "/PHONEBOOKGROUP";
            if (isUpdate) {
                lineHead += "/" + pbgItem.getKeyID();
                CommCoreSendRequest.Put(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                        1);
            } else {
                CommCoreSendRequest.Post(baseUrl, lineHead, xmlData.getBytes(), addHeader,
                        1);
            }
        } catch (Exception e) {
            errCode = getErrorCode(e.getMessage());
        }
        return errCode;
    }

	// 操作ログ取得
	// 例)　year =-1,month = -1,day = -1 => 指定なし
	public List<CommLogStatus> getLog(int pYear, int pMonth, int pDay) {

		HashMap<String, String> addHeader = new HashMap<String, String>();
		mLastError = 0;
		addComHeader(addHeader);

		// リソースパス
		String lineHead = "/LOG";
		if (pYear != -1) {
			// As in getSchedule, each -1 drops only its own segment.
			lineHead += "/" + Utility.FormatInt4(pYear);
		}
		if (pMonth != -1) {
			lineHead += "/" + Utility.FormatInt2(pMonth);
		}
		if (pDay != -1) {
			lineHead += "/" + Utility.FormatInt2(pDay);
		}
		// リクエストパラメータ生成
		String strExcept = "local|binder|chat";

		// Get履歴をダウンロードしない場合は除外する
		CommPreferences sharePrefs = new CommPreferences(mContext);
		if (!sharePrefs.isDownLoadLog()) {
			strExcept = "get|" + strExcept;
		}
		// The excluded types start as "local|binder|chat". "get|" is put in front when download
		// logs are turned off, and "|call" is added when the call-log setting is "1". With both
		// set the query becomes "?max=50&except=get|local|binder|chat|call".
		if("1".equals(sharePrefs.getFuncCallLog())){
			strExcept += "|call";
		}
		// 最大50件
		lineHead += "?max=" + 50 + "&except=" + strExcept;

		List<CommLogStatus> logList = new ArrayList<CommLogStatus>();
		String response;
		try {
			// リクエスト発行
			byte[] responseByte = CommCoreSendRequest.Get(baseUrl, lineHead, addHeader,
                    1);
			response = new String(responseByte);

		} catch (Exception e) {
			CommLogStatus errorData = new CommLogStatus();
			errorData.setErrorCode(getErrorCode(e.getMessage()));
			logList.add(errorData);
			return logList;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		logList = xmlorCsvParser.xmlLogDataParser(response);

		return logList;
	}

    // WEB共有取得
    public CommWebShareStatus shareUrl(String validay ,String downLimit ,String hasPass
            ,String foldersKey ,String filesKey) {

        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        // All share options go as headers with the caller's values unchanged; the request itself
        // is a POST with no body.
        addHeader.put("x-pps-makeurl-valid-day",validay);
        addHeader.put("x-pps-makeurl-download-limit",downLimit);
        addHeader.put("x-pps-makeurl-needpass",hasPass);
        addHeader.put("x-pps-makeurl-folder",foldersKey);
        addHeader.put("x-pps-makeurl-file",filesKey);

        // リソースパス
        String lineHead = "/MAKEURL";

        // The Post overload used here returns the reply as a String, which goes straight to the
        // XML parser.
        CommWebShareStatus resultStatus = new CommWebShareStatus();
        String response;
        try {
            // リクエスト発行
            response = CommCoreSendRequest.Post(baseUrl, lineHead, null, addHeader, 1);

        } catch (Exception e) {

            resultStatus.setErrorCode(getErrorCode(e.getMessage()));
            return resultStatus;
        }

        // コンテンツをパース
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        resultStatus = xmlorCsvParser.xmlWebURLDataParser(response);

        return resultStatus;
    }


    // ネットプリント
    public CommNetPrintStatus netPrint(String validay ,String password ,String filesKey) {
        HashMap<String, String> addHeader = new HashMap<String, String>();
        mLastError = 0;
        addComHeader(addHeader);
        // Like shareUrl, the print options travel only in headers, and the parsed reply replaces
        // the status object.
        addHeader.put("x-pps-netprint-keepday",validay);
        addHeader.put("x-pps-netprint-password",password);
        addHeader.put("x-pps-netprint-file",filesKey);

        // リソースパス
        String lineHead = "/NETPRINT";

        CommNetPrintStatus resultStatus = new CommNetPrintStatus();
        String response;
        try
        {
            // リクエスト発行
            response = CommCoreSendRequest.Post(baseUrl, lineHead, null, addHeader, 1);

        }
        catch (Exception e)
        {

            resultStatus.setErrorCode(getErrorCode(e.getMessage()));
            return resultStatus;
        }

        // コンテンツをパース
        XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
        resultStatus = xmlorCsvParser.xmlNetPrintParser(response);
        return resultStatus;
    }


	// ----チャット系---------------------------------------------------------------------------

	// チャットルームメンバー一覧情報取得
	public List<ChatInfo.Member> getChatMemberList(String chatRoomPath, int threadType) {

		CommResultInfo resultInfo = new CommResultInfo();
		HashMap<String, String> addHeader = new HashMap<String, String>();

		/** 初期値設定 */
		mLastError = 0;

		// Members are read from the room's access list by prefixing "/ACL", so "/CHATROOM/x"
		// becomes "/ACL/CHATROOM/x".
		String requestLine = "/ACL" + chatRoomPath;

		addComHeader(addHeader, "2.1");

		String response;
		byte[] responseByte;
		isCancelFlg = false;

		try {
			// コンテンツリクエスト
			responseByte = CommCoreSendRequest.Get(baseUrl, requestLine, addHeader, threadType);

			response = new String(responseByte, "UTF-8");

			// On cancellation or any request failure the method returns null instead of a list,
			// and the code set in resultInfo is not passed back to the caller.
			if (isCancelFlg) {
				// タスクキャンセル
				resultInfo.setResCode(8);
				return null;
			}
		} catch (Exception e) {
			resultInfo.setResCode(getErrorCode(e.getMessage()));
			return null;
		}

		// コンテンツをパース
		XmlAndCsvParser xmlorCsvParser = new XmlAndCsvParser();
		// A successful reply gives the parsed list; the chat "2.1" header was used for the
		// request.
		List<ChatInfo.Member> retList = xmlorCsvParser.xmlChatMemberDataParser(response);

		return retList;
	}
}
