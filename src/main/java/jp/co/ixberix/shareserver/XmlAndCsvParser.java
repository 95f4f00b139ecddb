/*
 * Turns server API responses into model objects. XML strings are read tag by tag with an Android
 * pull parser, and CSV byte arrays are split into rows by CSVReader and mapped column by column.
 * Most XML methods follow one pattern: they create a bean when a record's opening tag appears,
 * copy each child element's text into a setter, and add the bean to the result list when the
 * closing tag appears. The only instance state is chunkedOffSet, which currenttCsvDataParser uses
 * to resume a growing CSV buffer after the last complete line, so one instance should be kept for
 * one incremental download. The file, CSV and chat-member parsers poll CommCoreSubUser.isCancelFlg
 * and return null when it is set, while createChatXml builds the chat XML that xmlChatFileParse
 * reads back.
 */
package jp.co.ixberix.shareserver;

import android.util.Xml;

import asia.proxure.keepdata.AppCommon;
import asia.proxure.keepdata.Log;
import asia.proxure.keepdata.chat.ChatMemberModel;
import asia.proxure.keepdata.util.ChatFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * XMLパースクラス
 *
 */
public class XmlAndCsvParser {

	/** CSV取得パラメータ **/
	public static final String PARAM_CSV = "?output=csv";

	/**
	 * Byte index in the CSV buffer just past the last newline that currenttCsvDataParser has
	 * already turned into rows. Later calls start copying from here, so earlier bytes are never
	 * parsed twice. It starts at 0 and only moves forward after a whole chunk parses without an
	 * exception.
	 */
	private int chunkedOffSet = 0;

	/** コンストラクタ */
	public XmlAndCsvParser() {
		// Starts the resume point at byte 0, so the first chunk passed to currenttCsvDataParser is
		// read from its beginning.
		chunkedOffSet = 0;
	}

	/**
	 * ライセンス情報のXMLを解析する
	 *
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public LisenceInfo xmlLisenceParse(String response) {
		// 初期化
		LisenceInfo lisenceInfo = new LisenceInfo();

		// Any exception, including a malformed document, is caught below and reported as error
		// code -1 on the bean. Callers therefore always receive a non-null LisenceInfo and must
		// check the error code instead of catching.
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();

			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始
			int eventType = xmlPullParser.getEventType();
			// Holds the name of the most recently opened element. It is changed only on START_TAG,
			// so each TEXT event is matched against the last start tag seen, not against any end
			// tag.
			String tag = "";
			boolean finished = false;

			// 最後まで回す
			while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
				switch (eventType) {
				// This loop records only the tag name on a start tag. The value arrives in the
				// following TEXT event, unlike most methods here, which call nextText immediately.
				case XmlPullParser.START_TAG:
					tag = xmlPullParser.getName();
					// IPPBX機能チェック
					if ("IpPbxInfo".equals(tag) && AppCommon.dispIpPhone()) {
						lisenceInfo.setIppbxEnabled(true);
					}
					break;
				// Dispatches the current text to a setter according to the last opened element
				// name. Text belonging to tags not listed here is ignored.
				case XmlPullParser.TEXT:
					if ("UserName".equals(tag)) {
						lisenceInfo.setUserName(xmlPullParser.getText());
					} else if ("PalID".equals(tag)) {
						lisenceInfo.setPalID(xmlPullParser.getText());
					} else if ("UserKey".equals(tag)) {
						lisenceInfo.setUserKey(xmlPullParser.getText());
					} else if ("VarID".equals(tag)) {
						lisenceInfo.setVarID(xmlPullParser.getText());
					} else if ("KigyoID".equals(tag)) {
						lisenceInfo.setKigyoID(xmlPullParser.getText());
					} else if ("SpaceSize".equals(tag)) {
						lisenceInfo.setSpaceSize(xmlPullParser.getText());
					} else if ("UsedSpaceSize".equals(tag)) {
						lisenceInfo.setUsedSpaceSize(xmlPullParser.getText());
					} else if ("InformationSeq".equals(tag)) {
						lisenceInfo.setInformationSeq(xmlPullParser.getText());
					} else if ("InformationDate".equals(tag)) {
						lisenceInfo.setInformationDate(xmlPullParser.getText());
					} else if ("Information".equals(tag)) {
						lisenceInfo.setInformation(xmlPullParser.getText());
					} else if ("IpPbxAccount".equals(tag)) {
						lisenceInfo.setIppbxAccount(xmlPullParser.getText());
					} else if ("IpPbxServerWAN".equals(tag)) {
						lisenceInfo.setIppbxServerWAN(xmlPullParser.getText());
					} else if ("IpPbxServerLAN".equals(tag)) {
						lisenceInfo.setIppbxServerLAN(xmlPullParser.getText());
					} else if ("IpPbxServerNetMask".equals(tag)) {
						lisenceInfo.setIppbxServerNetMask(xmlPullParser.getText());
					} else if ("IpPbxUsername".equals(tag)) {
						lisenceInfo.setIppbxUserName(xmlPullParser.getText());
					} else if ("IpPbxPassword".equals(tag)) {
						lisenceInfo.setIppbxPassword(xmlPullParser.getText());
					} else if ("IpPbxTransport".equals(tag)) {
						lisenceInfo.setIppbxTransport(xmlPullParser.getText());
					} else if ("IpPbxAudioCodecsWAN".equals(tag)) {
						lisenceInfo.setIppbxAudioCodecsWAN(xmlPullParser.getText());
					} else if ("IpPbxAudioCodecsLAN".equals(tag)) {
						lisenceInfo.setIppbxAudioCodecsLAN(xmlPullParser.getText());
					} else if ("IpPbxSrtp".equals(tag)) {
						lisenceInfo.setIppbxSrtp(xmlPullParser.getText());
					} else if ("IpPbxRegint".equals(tag)) {
						lisenceInfo.setIppbxRegint(xmlPullParser.getText());
					} else if ("IpPbxNumber".equals(tag)) {
						lisenceInfo.setIppbxNumber(xmlPullParser.getText());
					} else if ("IpPbxVoiceMailNumber".equals(tag)) {
						lisenceInfo.setIppbxVoiceMailNumber(xmlPullParser.getText());
					} else if ("IpPbxKeepAlive".equals(tag)) {
						lisenceInfo.setIppbxKeepalive(xmlPullParser.getText());
					}
					break;
				default:
					break;
				}

				// The advance comes after the switch, so the START_DOCUMENT event returned by
				// getEventType also passes through the switch, where it matches no case.
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			// -1 marks a failed parse. Fields set before the failure stay on the bean, so a partly
			// filled result is possible.
			lisenceInfo.setErrorCode(-1);
		}

		return lisenceInfo;
	}

	/**
	 * ファイル情報のXMLを解析する
	 *
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<CommFolderStatusHDP> xmlFileDataParser(String response) {

		Log.d("xmlDataParser", "スタート！");

		// This list is returned on a parse error as well, holding every record whose closing tag
		// had already been reached.
		List<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始
			int eventType = xmlPullParser.getEventType();
			String tag = "";
			// Holds the record currently being filled. Field tags are expected only after Contents
			// or id has created it. A field tag outside a record hits null, and the resulting
			// exception ends the parse through the catch below.
			CommFolderStatusHDP lineData = null;

			// A do-while loop with getName() read before the type check, so START_DOCUMENT is
			// examined too. getName() returns null for non-tag events, and a null tag matches none
			// of the string comparisons.
			do {
				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A Contents element opens a file or folder record. Its child tags fill the
					// record until the matching end tag adds it to the list.
					if ("Contents".equals(tag)) {
						lineData = new CommFolderStatusHDP();
					} else if ("id".equals(tag)) {
						lineData = new CommFolderStatusHDP();
						// nextText reads the element's text and leaves the parser on that
						// element's END_TAG. The following next() then moves past it, so this
						// switch never sees end tags of the field elements.
						lineData.setName(xmlPullParser.nextText());
					} else if ("LastModified".equals(tag)) {
						lineData.setDate(xmlPullParser.nextText());
					} else if ("Size".equals(tag)) {
						lineData.setFileSize(xmlPullParser.nextText());
					} else if ("Name".equals(tag)) {
						lineData.setName(xmlPullParser.nextText());
					} else if ("Type".equals(tag)) {
						lineData.setFileType(xmlPullParser.nextText());
					} else if ("folderid".equals(tag)) {
						lineData.setFolderId(xmlPullParser.nextText());
					} else if ("resourcename".equals(tag)) {
						lineData.setResourceName(xmlPullParser.nextText());
					} else if ("timestamp".equals(tag)) {
						lineData.setTimeStamp(xmlPullParser.nextText());
					} else if ("fullpath".equals(tag)) {
						lineData.setFullPath(xmlPullParser.nextText());
					} else if ("editpermission".equals(tag)) {
						lineData.setEditPermission(xmlPullParser.nextText());
					} else if ("isReadOnly".equals(tag)) {
						lineData.setReadOnlyUser(xmlPullParser.nextText());
					} else if ("creationdate".equals(tag)) {
						lineData.setCreationDate(xmlPullParser.nextText());
					} else if ("owner".equals(tag)) {
						lineData.setOwnerID(xmlPullParser.nextText());
					} else if ("ownername".equals(tag)) {
						lineData.setOwnerName(xmlPullParser.nextText());
					} else if ("author".equals(tag)) {
						lineData.setUpdateID(xmlPullParser.nextText());
					} else if ("authorname".equals(tag)) {
						lineData.setUpdateName(xmlPullParser.nextText());
					} else if ("MD5".equals(tag)) {
						lineData.setFileMD5(xmlPullParser.nextText());
					} else if ("lockUserId".equals(tag)) {
						lineData.setLockUserId(xmlPullParser.nextText());
					} else if ("lockUserName".equals(tag)) {
						lineData.setLockUserName(xmlPullParser.nextText());
					} else if ("lockStartTime".equals(tag)) {
						lineData.setLockStarttime(xmlPullParser.nextText());
					} else if ("actionType".equals(tag)) {
						lineData.setActionType(xmlPullParser.nextText());
					} else if ("actionProgress".equals(tag)) {
						lineData.setActionProgress(xmlPullParser.nextText());
					} else if ("actionFileType".equals(tag)) {
						lineData.setActionFileType(xmlPullParser.nextText());
					} else if ("actionSrc".equals(tag)) {
						lineData.setActionSrc(xmlPullParser.nextText());
					} else if ("actionDest".equals(tag)) {
						lineData.setActionDest(xmlPullParser.nextText());
					} else if ("isConfidential".equals(tag)) {
						lineData.setConfidential(xmlPullParser.nextText());
					} else if ("offlineflg".equals(tag)) {
						// Integer.parseInt throws on empty or non-numeric text, such as "" or
						// "abc", and so does nextText on unexpected content. In either case the
						// catch substitutes 1 instead of aborting the whole list.
						try {
							lineData.setOfflineflg(Integer.parseInt(xmlPullParser.nextText()));
						} catch (Exception e) {
							//オフラインフラグを通常フォルダにセット
							lineData.setOfflineflg(1);
						}
					} else if ("expiretime".equals(tag)) {
						// Same fallback pattern as offlineflg: an unparseable expiretime value
						// becomes 2, and parsing continues with the next tag.
						try {
							lineData.setExpiretime(Integer.parseInt(xmlPullParser.nextText()));
						} catch (Exception e) {
							//「共有＆共有解除続行」をNG
							lineData.setExpiretime(2);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing Contents commits the record and clears the reference, so a stray
					// field tag afterwards cannot write into a record that is already in the list.
					if ("Contents".equals(tag)) {
						fileInfoList.add(lineData);
						lineData = null;
					} else if ("user".equals(tag)) {
						// Closing user commits the record started by id. The reference is not
						// cleared here, so it stays current until the next id or Contents element
						// replaces it.
						fileInfoList.add(lineData);
					}

					break;
				}

				// Cancellation is checked after every parser step. When it is set, the partial
				// list is dropped and null is returned, so callers must handle null separately
				// from an empty list.
				eventType = xmlPullParser.next();

				//キャンセル
				if(CommCoreSubUser.isCancelFlg) {
					return null;
				}

			} while (eventType != XmlPullParser.END_DOCUMENT);

		} catch (Exception e) {
			// On a parse error, the records completed so far are returned rather than null, so a
			// truncated response still yields its leading entries.
			e.printStackTrace();
			return fileInfoList;
		}

		Log.d("xmlDataParser", "スドープ！");

		return fileInfoList;
	}

	/**
	 * 現在のチャンク分Fileのcsvデータをモデルクラス(CommFileStatus)にパースする
	 *
	 * @param responseByte APIレスポンスのCSV
	 * @return 解析結果を格納したBean
	 */
	public ArrayList<CommFolderStatusHDP> currenttCsvDataParser(byte[] responseByte) {

		Log.d("currenttCsvDataParser", "スタート！");

		// Stays empty when the buffer has no complete new line, which lets callers call again once
		// more bytes have arrived.
		ArrayList<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();

		int n;
		// Index of the last line feed (0x0a) in the whole buffer. Only bytes up to and including
		// it form complete CSV rows, and any trailing partial row waits for the next call.
		int putEnterOfset = -1;
		// Scans backwards from the end, so the search stops at the first line feed found from the
		// tail instead of walking the whole buffer.
		for (int i = responseByte.length - 1; i >= 0; i--) {
			if (responseByte[i] == 0x0a) {
				putEnterOfset = i;
				break;
			}
		}

		// No line feed anywhere means not even one complete row has arrived yet. The method
		// returns the empty list and leaves chunkedOffSet unchanged.
		if (putEnterOfset == -1) {
			return fileInfoList;
		}

		// The last line feed lies inside bytes that were already consumed, so nothing new is
		// complete. Example: offset 250 and last line feed at 249 give 250 <= 250.
		if (putEnterOfset + 1 <= chunkedOffSet) {
			return fileInfoList;
		}

		// Number of new complete bytes. Example: chunkedOffSet 100 and last line feed at 249 give
		// n = 249 + 1 - 100 = 150, so indexes 100 to 249 are copied.
		n = putEnterOfset + 1 - chunkedOffSet;
		byte[] readbyte = new byte[n];
		System.arraycopy(responseByte, chunkedOffSet, readbyte, 0, n);

		InputStream streamData = new ByteArrayInputStream (readbyte);

		try {
			// The chunk is decoded only after it has been cut at a line feed byte. In UTF-8, byte
			// 0x0a never appears inside a multibyte character, so no character is split across
			// chunks.
			CSVReader csvreader = new CSVReader(new InputStreamReader(streamData, "UTF-8"));

			List<String[]> lineList = new ArrayList<String[]>();

			lineList = csvreader.readAll();

			String[] strRetCsv;

			// Rows are mapped in file order, so the result list keeps the server's row order
			// except for skipped short rows.
			for(int i = 0; i < lineList.size(); i++){
				//キャンセル
				if(CommCoreSubUser.isCancelFlg) {
					// Cancelling here returns null without advancing chunkedOffSet, so the same
					// bytes would be parsed again if this instance were reused.
					return null;
				}

				CommFolderStatusHDP fileInfo = new CommFolderStatusHDP();

				strRetCsv = lineList.get(i);

				// Rows of 14 fields or fewer are logged and skipped, not added to the result.
				if(strRetCsv.length <= 14) {
					//ダミーデータの場合
					Log.d("FendeLia", "***dummy response=" + strRetCsv[0]);
					continue;
				}

				// Only rows with 15 or more fields get here, which covers csvDataParser's required
				// indexes 0 to 14.
				csvDataParser(strRetCsv, fileInfo);

				fileInfoList.add(fileInfo);
			}

			// The offset moves only after every row in the chunk has been mapped. An exception
			// skips this line, so the same bytes are read again on the next call.
			chunkedOffSet = putEnterOfset + 1;

		} catch (Exception e) {
			e.printStackTrace();
			// Rows mapped before the failure are returned, while chunkedOffSet stays where it was.
			return fileInfoList;
		}

		Log.d("currenttCsvDataParser", "スドープ！");

		return fileInfoList;

	}

	/**
	 * Fileのcsvデータをモデルクラス(CommFileStatus)にパースする
	 *
	 * @param responseByte APIレスポンスのCSV
	 * @return 解析結果を格納したBean
	 */
	public List<CommFolderStatusHDP> csvFileDataParser(byte[] responseByte) {

		Log.d("csvDataParser", "スタート！");

		List<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();

		// Parses the whole buffer in one pass, with no offset tracking and no check on the number
		// of fields.
		ByteArrayInputStream streamData = new ByteArrayInputStream(responseByte);

		try {
			// Each row must have at least 15 fields, because csvDataParser reads index 14. A
			// shorter row throws an index exception, and the catch below returns the rows mapped
			// before it.
			CSVReader csvreader = new CSVReader(new InputStreamReader(streamData, "UTF-8"));

			List<String[]> lineList = new ArrayList<String[]>();

			lineList = csvreader.readAll();

			String[] strRetCsv;

			for(int i = 0; i < lineList.size(); i++){
				//キャンセル
				if(CommCoreSubUser.isCancelFlg) {
					// As in the other parsers, cancelling discards the partial result and returns
					// null.
					return null;
				}

				CommFolderStatusHDP fileInfo = new CommFolderStatusHDP();

				strRetCsv = lineList.get(i);

				csvDataParser(strRetCsv, fileInfo);

				fileInfoList.add(fileInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return fileInfoList;
		}

		Log.d("csvDataParser", "スドープ！");

		return fileInfoList;

	}

	/**
	 * Fileのcsvデータをモデルクラス(CommFileStatus)にパースする
	 *
	 * @param strRetCsv APIレスポンスのCSV(csvを分解した文字列配列)
	 * @param fileInfo 設定されるファイル情報(モデルクラス)
	 */
	private void csvDataParser(final String[] strRetCsv, CommFolderStatusHDP fileInfo) {

		// Fixed column layout. Indexes 0 to 12 and 14 are required, while index 13 is never read.
		// Columns 15 to 22 are optional and are set only when the row is long enough.
		fileInfo.setEditPermission(strRetCsv[0]);
		fileInfo.setDate(strRetCsv[1]);
		fileInfo.setName(strRetCsv[2]);
       	fileInfo.setFileSize(strRetCsv[3]);
       	fileInfo.setFileType(strRetCsv[4]);
       	fileInfo.setUpdateID(strRetCsv[5]);
       	fileInfo.setUpdateName(strRetCsv[6]);
       	fileInfo.setCreationDate(strRetCsv[7]);
    	fileInfo.setFullPath(strRetCsv[8]);
       	fileInfo.setOwnerID(strRetCsv[9]);
    	fileInfo.setOwnerName(strRetCsv[10]);
        fileInfo.setTimeStamp(strRetCsv[11]);
       	fileInfo.setResourceName(strRetCsv[12]);
       	// Index 13 is skipped, and the MD5 value is taken from index 14.
       	fileInfo.setFileMD5(strRetCsv[14]);

       	// Each optional column is guarded by the row length. Example: a 17-field row sets the lock
       	// user id (15) and lock user name (16), but not the lock start time (17) or any sync
       	// action fields.
       	if(strRetCsv.length > 15) {
       		//ロックユーザID
       		fileInfo.setLockUserId(strRetCsv[15]);
       	}
       	if(strRetCsv.length > 16) {
       		//ロックユーザ名
       		fileInfo.setLockUserName(strRetCsv[16]);
       	}
       	if(strRetCsv.length > 17) {
       		//ロック開始日
       		fileInfo.setLockStarttime(strRetCsv[17]);
       	}
       	if(strRetCsv.length > 18) {
       		//同期-アクションタイプ
       		fileInfo.setActionType(strRetCsv[18]);
       	}
       	if(strRetCsv.length > 19) {
       		//同期-アクション進捗
       		fileInfo.setActionProgress(strRetCsv[19]);
       	}
       	if(strRetCsv.length > 20) {
       		//同期-アクションファイル種別
       		fileInfo.setActionFileType(strRetCsv[20]);
       	}
       	if(strRetCsv.length > 21) {
       		//同期-アクション実行元
       		fileInfo.setActionSrc(strRetCsv[21]);
       	}
       	if(strRetCsv.length > 22) {
       		//同期-アクション実行先
       		fileInfo.setActionDest(strRetCsv[22]);
       	}
	}

	/**
	 * ファイル下層情報のXMLを解析する
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public CommFolderStatusHDP xmlSubDataParser(String response) {
		// Returns one bean filled from lock and sharing tags wherever they appear in the document.
		// No record boundaries are tracked, so a repeated tag overwrites the earlier value.
		CommFolderStatusHDP subInfo = new CommFolderStatusHDP();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The text of a Code element is stored as the lock type, not as an error code.
					if ("Code".equals(tag)) {
						subInfo.setLockType(xmlPullParser.nextText());
					} else if ("UserId".equals(tag)) {
						subInfo.setLockUserId(xmlPullParser.nextText());
					} else if ("UserName".equals(tag)) {
						subInfo.setLockUserName(xmlPullParser.nextText());
					} else if ("lockStartTime".equals(tag)) {
						subInfo.setLockStarttime(xmlPullParser.nextText());
					} else if ("editpermission".equals(tag)) { //フォルダ共有
						subInfo.setEditPermission(xmlPullParser.nextText());
					} else if ("ownerid".equals(tag)) { //フォルダ共有
						subInfo.setOwnerID(xmlPullParser.nextText());
					} else if ("ownername".equals(tag)) { //フォルダ共有
						subInfo.setOwnerName(xmlPullParser.nextText());
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// Errors are only printed. Fields read before the failure are kept, and the bean is
			// still returned non-null.
			e.printStackTrace();
		}

		return subInfo;
	}

	/**
	 * オフセット情報のXMLを解析する
	 *
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public long xmlOffsetParser(String response) {
		// The result is 0 when no offset element exists and -1 when parsing or number conversion
		// fails, so callers can tell a missing value from a broken one.
		long offset = 0;
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("offset".equals(tag)) {
						// Long.parseLong throws on empty or non-numeric text, which sends control
						// to the catch and turns the result into -1. If several offset elements
						// appear, the last one wins.
						offset = Long.parseLong(xmlPullParser.nextText());
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				offset = -1;
			} catch (Exception e2) {
			}
		}


		return offset;
	}

	/**
	 * ショートカットリンク情報をパースする
	 *
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public ShortCutFileInfo xmlShortcutParser(String response) {
		// Any exception is swallowed without logging, and the caller receives the fields set
		// before the failure. Repeated tags overwrite earlier values.
		ShortCutFileInfo scDownloadInfo = new ShortCutFileInfo();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if("linkType".equals(tag)) {
						scDownloadInfo.setFolder(xmlPullParser.nextText());
					}
					else if("owner".equals(tag)) {
						scDownloadInfo.setOwnerID(xmlPullParser.nextText());
					}
					else if("linkFullPath".equals(tag)) {
						scDownloadInfo.setFullPath(xmlPullParser.nextText());
					}
					else if("resourceUrl".equals(tag)) {
						scDownloadInfo.setResourcename(xmlPullParser.nextText());
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
		}
		return scDownloadInfo;
	}

	/**
	 * 履歴情報のXMLを解析する
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<CommLogStatus> xmlLogDataParser(String response) {
		// Log entries are collected in document order. Entries filtered out at their closing tag
		// are never added.
		List<CommLogStatus> logList = new ArrayList<CommLogStatus>();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			// Holds the Log entry being filled. Field tags outside a Log element hit null, and the
			// resulting exception ends the loop through the catch.
			CommLogStatus lineData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Log entries carry fields for files, calendar events, phone book items,
					// groups and calls. Every recognised tag is copied into the same
					// CommLogStatus, whatever kind of entry it is.
					if ("Log".equals(tag)) {
						lineData = new CommLogStatus();
					} else if ("Type".equals(tag)) {
						lineData.setType(xmlPullParser.nextText());
					} else if ("act".equals(tag)) {
						lineData.setAct(xmlPullParser.nextText());
					} else if ("acttime".equals(tag)) {
						lineData.setActTime(xmlPullParser.nextText());
					} else if ("fullpath".equals(tag)) {
						lineData.setFullPath(xmlPullParser.nextText());
					} else if ("LastModified".equals(tag)) {
						lineData.setModifyDate(xmlPullParser.nextText());
					} else if ("Name".equals(tag)) {
						lineData.setName(xmlPullParser.nextText());
					} else if ("Size".equals(tag)) {
						lineData.setSize(xmlPullParser.nextText());
					} else if ("folderid".equals(tag)) {
						lineData.setFolderID(xmlPullParser.nextText());
					} else if ("timestamp".equals(tag)) {
						lineData.setTimeStamp(xmlPullParser.nextText());
					} else if ("resourcename".equals(tag)) {
						lineData.setResourceName(xmlPullParser.nextText());
					} else if ("authorname".equals(tag)) {
						lineData.setAuthorName(xmlPullParser.nextText());
					} else if ("owner".equals(tag)) {
						lineData.setOwnerID(xmlPullParser.nextText());
					} else if ("beginHour".equals(tag)) {
						lineData.setBeginHour(xmlPullParser.nextText());
					} else if ("endHour".equals(tag)) {
						lineData.setEndHour(xmlPullParser.nextText());
					} else if ("beginMin".equals(tag)) {
						lineData.setBeginMin(xmlPullParser.nextText());
					} else if ("endMin".equals(tag)) {
						lineData.setEndMin(xmlPullParser.nextText());
					} else if ("isAllday".equals(tag)) {
						lineData.setIsAllDay(xmlPullParser.nextText());
					} else if ("eventDetail".equals(tag)) {
						lineData.setEventDetail(xmlPullParser.nextText());
					} else if ("position".equals(tag)) {
						lineData.setPosition(xmlPullParser.nextText());
					} else if ("half".equals(tag)) {
						lineData.setHarf(xmlPullParser.nextText());
					} else if ("startyear".equals(tag)) {
						lineData.setStartYear(xmlPullParser.nextText());
					} else if ("startmonth".equals(tag)) {
						lineData.setStartMonth(xmlPullParser.nextText());
					} else if ("startday".equals(tag)) {
						lineData.setStartDay(xmlPullParser.nextText());
					} else if ("endyear".equals(tag)) {
						lineData.setEndYear(xmlPullParser.nextText());
					} else if ("endmonth".equals(tag)) {
						lineData.setEndMonth(xmlPullParser.nextText());
					} else if ("endday".equals(tag)) {
						lineData.setEndDay(xmlPullParser.nextText());
					} else if ("name_sei".equals(tag)) {               	//電話帳
						lineData.setNameSei(xmlPullParser.nextText());
					} else if ("name_mei".equals(tag)) {
						lineData.setNameMei(xmlPullParser.nextText());
					} else if ("name_kana".equals(tag)) {
						lineData.setNameKana(xmlPullParser.nextText());
					} else if ("phonenumber1".equals(tag)) {
						lineData.setPhoneNumber1(xmlPullParser.nextText());
					} else if ("phonenumber2".equals(tag)) {
						lineData.setPhoneNumber2(xmlPullParser.nextText());
					} else if ("phonenumber3".equals(tag)) {
						lineData.setPhoneNumber3(xmlPullParser.nextText());
					} else if ("mailaddres1".equals(tag)) {
						lineData.setMailAddress1(xmlPullParser.nextText());
					} else if ("mailaddres2".equals(tag)) {
						lineData.setMailAddress2(xmlPullParser.nextText());
					} else if ("mailaddres3".equals(tag)) {
						lineData.setMailAddress3(xmlPullParser.nextText());
					} else if ("mailnumber".equals(tag)) {
						lineData.setMailNumber(xmlPullParser.nextText());
					} else if ("address".equals(tag)) {
						lineData.setAddress(xmlPullParser.nextText());
					} else if ("memo".equals(tag)) {
						lineData.setMemo(xmlPullParser.nextText());
					} else if ("groupDetail".equals(tag)) {              //電話帳グループ
						lineData.setGroupDetail(xmlPullParser.nextText());
					} else if ("groupName".equals(tag)) {
						lineData.setGroupName(xmlPullParser.nextText());
					} else if ("element1".equals(tag)) {  //Tel
						lineData.setTelDate(xmlPullParser.nextText());
					} else if ("element2".equals(tag)) {
						lineData.setTelName(xmlPullParser.nextText());
					} else if ("element3".equals(tag)) {
						lineData.setTelNumber(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Log".equals(tag)) {
						// 隠しフォルダは表示しない
						if (".SyncCtrl".equals(lineData.getName())) {
							lineData = null;
							break;
						}
						// Folder-type entries are also dropped when AppCommon.PROVIDE_CODE equals
						// ENET. getLogType() is evaluated on the record after all of its fields
						// have been read.
						if(lineData.getLogType() == CommLogStatus.Type.FOLDER &&
								AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
							lineData = null;
							break;
						}
						logList.add(lineData);
						lineData = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// Entries completed before an error stay in the returned list.
			e.printStackTrace();
		}

		return logList;
	}

	/**
	 * スケジュール情報のXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<ScheduleInfo> xmlSchDataParser(String response) {
		// Events are added in document order, each with its own substitute and attendee data.
		List<ScheduleInfo> schList = new ArrayList<ScheduleInfo>();
		// A working list of attendees shared by all events. It is filled while inside one Event
		// and cleared at that Event's end, which is why each ScheduleInfo receives a copy.
		List<CompanionInfo> companionUserInfo = new ArrayList<CompanionInfo>();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			ScheduleInfo lineData = null;
			// Substitute user for the current event, created by SubstitutionInfo.
			CompanionInfo compaionData = null;
			// Attendee currently being read, created by UserInfo.
			CompanionInfo companionUserData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Event".equals(tag)) {

						lineData = new ScheduleInfo();
					} else if ("beginHour".equals(tag)) {
						lineData.setBeginHour(xmlPullParser.nextText());
					} else if ("endHour".equals(tag)) {
						lineData.setEndHour(xmlPullParser.nextText());
					} else if ("beginMin".equals(tag)) {
						lineData.setBeginMin(xmlPullParser.nextText());
					} else if ("endMin".equals(tag)) {
						lineData.setEndMin(xmlPullParser.nextText());
					} else if ("isAllday".equals(tag)) {
						lineData.setIsAllDay(xmlPullParser.nextText());
					} else if ("eventDetail".equals(tag)) {
						lineData.setEventDetail(xmlPullParser.nextText());
					} else if ("position".equals(tag)) {
						lineData.setPosition(xmlPullParser.nextText());
					} else if ("keyid".equals(tag)) {
						lineData.setKeyID(xmlPullParser.nextText());
					} else if ("half".equals(tag)) {
						lineData.setHarf(xmlPullParser.nextText());
					} else if ("startyear".equals(tag)) {
						lineData.setStartYear(xmlPullParser.nextText());
					} else if ("startmonth".equals(tag)) {
						lineData.setStartMonth(xmlPullParser.nextText());
					} else if ("startday".equals(tag)) {
						lineData.setStartDay(xmlPullParser.nextText());
					} else if ("endyear".equals(tag)) {
						lineData.setEndYear(xmlPullParser.nextText());
					} else if ("endmonth".equals(tag)) {
						lineData.setEndMonth(xmlPullParser.nextText());
					} else if ("endday".equals(tag)) {
						lineData.setEndDay(xmlPullParser.nextText());
					} else if ("shareRange".equals(tag)) {
						lineData.setShareRange(xmlPullParser.nextText());
					} else if ("shareTarget1".equals(tag)) {
						lineData.setShareTarget1(xmlPullParser.nextText());
					} else if ("shareTarget2".equals(tag)) {
						lineData.setShareTarget2(xmlPullParser.nextText());
					} else if ("shareTarget3".equals(tag)) {
						lineData.setShareTarget3(xmlPullParser.nextText());
					} else if ("sharerangedetail".equals(tag)) {
						lineData.setShareRangeDetail(xmlPullParser.nextText());
					} else if ("editpermission".equals(tag)) {
						lineData.setEditPermission(xmlPullParser.nextText());
					} else if ("author".equals(tag)) {
						lineData.setUserId(xmlPullParser.nextText());
					} else if ("authorname".equals(tag)) {
						lineData.setUserName(xmlPullParser.nextText());
					} else if ("isowner".equals(tag)) {
						lineData.setIsowner(xmlPullParser.nextText());
					} else if ("UserInfo".equals(tag)) {
						companionUserData = new CompanionInfo();
					} else if ("user_id".equals(tag) && companionUserData != null && compaionData == null) {
						companionUserData.setUser_id(xmlPullParser.nextText());
					} else if ("user_nm".equals(tag) && companionUserData != null && compaionData == null) {
						companionUserData.setUser_name(xmlPullParser.nextText());
						// An attendee joins the list when its user_nm arrives. A user_key that
						// follows the name still updates the same object that is already in the
						// list.
						companionUserInfo.add(companionUserData);
					} else if ("user_key".equals(tag) && companionUserData != null && compaionData == null) {
						companionUserData.setUser_key(xmlPullParser.nextText());
					} else if ("SubstitutionInfo".equals(tag)) {
						compaionData = new CompanionInfo();
					} else if ("user_id".equals(tag) && compaionData != null) {
						compaionData.setUser_id(xmlPullParser.nextText());
					} else if ("user_nm".equals(tag) && compaionData != null) {
						compaionData.setUser_name(xmlPullParser.nextText());
					} else if ("user_key".equals(tag) && compaionData != null) {
						compaionData.setUser_key(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Event".equals(tag)) {
						if (compaionData != null) {
							// The substitute is attached only if the event contained a
							// SubstitutionInfo element.
							lineData.setCompanion(compaionData);
						}
						// 参加者リストはコピーを設定する
						if (companionUserInfo.size() != 0) {
							// The copy matters because companionUserInfo is cleared a few lines
							// below. Handing over the shared list itself would leave every event
							// with an empty attendee list.
							List<CompanionInfo> copyCompanion = new ArrayList<CompanionInfo>();
							for (CompanionInfo companionInfo : companionUserInfo) {
								copyCompanion.add(companionInfo);
							}
							lineData.setSelectCompanion(copyCompanion);
						}
						schList.add(lineData);
						lineData = null;
						// Resets the per-event state, so the next Event starts with no substitute,
						// no pending attendee and an empty attendee list.
						compaionData = null;
						companionUserData = null;
						companionUserInfo.clear();
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return schList;
	}

	/**
	 * スケジュール情報の参加者のXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<CompanionInfo> xmlCompanionDataParser(String response) {
		// Parses the same response twice. The first pass collects ResultGroupInfo user ids as a
		// filter, and the second pass collects ResultInfo users. Only users whose id matches a
		// filter id are returned.
		List<CompanionInfo> companionList = new ArrayList<CompanionInfo>();
		List<CompanionInfo> copyCompanionList = new ArrayList<CompanionInfo>();
		List<CompanionInfo> filterList = new ArrayList<CompanionInfo>();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			// A user_id is stored only while a ResultGroupInfo element is open, so user ids
			// elsewhere do not enter the filter.
			CompanionInfo filterData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("ResultGroupInfo".equals(tag)) {
						filterData = new CompanionInfo();
					} else if ("user_id".equals(tag) && filterData != null) {
						filterData.setUser_id(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("ResultGroupInfo".equals(tag)) {
						filterList.add(filterData);
						filterData = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in the first pass returns the filter entries read so far, and the second
			// pass and the matching step do not run.
			return filterList;
		}


		// A fresh parser reads the response from the beginning, because the first parser is
		// already at the end of the document.
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			CompanionInfo lineData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("ResultInfo".equals(tag)) {
						lineData = new CompanionInfo();
					} else if ("user_id".equals(tag)) {
						// This pass has no open-element check, so each user_id in the document is
						// written to the current ResultInfo record.
						lineData.setUser_id(xmlPullParser.nextText());
					} else if ("user_nm".equals(tag)) {
						lineData.setUser_name(xmlPullParser.nextText());
					} else if ("user_key".equals(tag)) {
						lineData.setUser_key(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("ResultInfo".equals(tag)) {
						companionList.add(lineData);
						lineData = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// グループのユーザID("|"より前)と一致する参加者のみ残す
		int index;
		String filtersubstring;
		// Keeps only the part of a filter id before "|". Example: the filter id "u01|g3" gives
		// index 3 and the substring "u01", so a user with user_id "u01" is kept. A user is added
		// once for each filter entry it matches.
		for (int i = 0; i < companionList.size(); i++) {
			for (int j = 0; j < filterList.size(); j++) {
				index = filterList.get(j).getUser_id().indexOf("|");
				filtersubstring = filterList.get(j).getUser_id().substring(0, index);
				if (filtersubstring.equals(companionList.get(i).getUser_id())) {
					copyCompanionList.add(companionList.get(i));
				}
			}
		}
		return copyCompanionList;
	}

	/**
	 * スケジュールAMPM情報のXMLを解析する
	 *
	 * @param response APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<ScheduleInfo> xmlSchAmPmDataParser(String response) {
		List<ScheduleInfo> schAmPmlist = new ArrayList<ScheduleInfo>();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			// Here tag is updated only on start and end tags, and the Day text is taken from the
			// TEXT event instead of nextText. nextText throws when an element contains a child
			// element, and Day may contain AM or PM children.
			String tag = "";
			ScheduleInfo lineData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 開始タグ名を取得
					tag = xmlPullParser.getName();

					if ("Day".equals(tag)) {
						lineData = new ScheduleInfo();
					} else if ("AM".equals(tag)) {
						// The presence of an AM or PM element alone sets the flag, and their
						// contents are not read.
						lineData.setAm(true);
					} else if ("PM".equals(tag)) {
						lineData.setPm(true);
					}
					break;
				case XmlPullParser.TEXT:
					// After an end tag, tag holds that end tag's name. So text after AM closes is
					// not taken as Day text. Text after Day closes still matches Day but finds
					// lineData null, and the null check skips it.
					if ("Day".equals(tag) && lineData != null) {
						lineData.setDayOfMonth(xmlPullParser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					// 終了タグ名を取得
					tag = xmlPullParser.getName();

					if ("Day".equals(tag)) {
						schAmPmlist.add(lineData);
						lineData = null;
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return schAmPmlist;
	}

	/**
	 * 電話帳情報のXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<PhonebookInfo> xmlPbDataParser(String response) {
		// Phone book items are returned in document order. A field tag outside PhoneBookItem hits
		// null and ends parsing through the catch.
		List<PhonebookInfo> pbList = new ArrayList<PhonebookInfo>();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			PhonebookInfo lineData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("PhoneBookItem".equals(tag)) {
						lineData = new PhonebookInfo();
					} else if ("name_sei".equals(tag)) {
						lineData.setNameSei(xmlPullParser.nextText());
					} else if ("name_mei".equals(tag)) {
						lineData.setNameMei(xmlPullParser.nextText());
					} else if ("name_kana".equals(tag)) {
						lineData.setNameKana(xmlPullParser.nextText());
					} else if ("phonenumber1".equals(tag)) {
						lineData.setPhoneNumber1(xmlPullParser.nextText());
					} else if ("phonenumber2".equals(tag)) {
						lineData.setPhoneNumber2(xmlPullParser.nextText());
					} else if ("phonenumber3".equals(tag)) {
						lineData.setPhoneNumber3(xmlPullParser.nextText());
					} else if ("mailaddres1".equals(tag)) {
						lineData.setMailAddress1(xmlPullParser.nextText());
					} else if ("mailaddres2".equals(tag)) {
						lineData.setMailAddress2(xmlPullParser.nextText());
					} else if ("mailaddres3".equals(tag)) {
						lineData.setMailAddress3(xmlPullParser.nextText());
					} else if ("mailnumber".equals(tag)) {
						// Here mailnumber is stored as the zip number, while xmlLogDataParser
						// stores the same tag with setMailNumber.
						lineData.setZipNumber(xmlPullParser.nextText());
					} else if ("address".equals(tag)) {
						lineData.setAddress(xmlPullParser.nextText());
					} else if ("company".equals(tag)) {
						lineData.setCompany(xmlPullParser.nextText());
					} else if ("organize".equals(tag)) {
						lineData.setOrganize(xmlPullParser.nextText());
					} else if ("title".equals(tag)) {
						// The title element fills the position field.
						lineData.setPosition(xmlPullParser.nextText());
					} else if ("url".equals(tag)) {
						lineData.setUrl(xmlPullParser.nextText());
					} else if ("image".equals(tag)) {
						lineData.setImage(xmlPullParser.nextText());
					} else if ("memo".equals(tag)) {
						lineData.setMemo(xmlPullParser.nextText());
					} else if ("kanaIndex".equals(tag)) {
						lineData.setKanaIndex(xmlPullParser.nextText());
					} else if ("groupIndex".equals(tag)) {
						lineData.setGroupIndex(xmlPullParser.nextText());
					} else if ("keyid".equals(tag)) {
						lineData.setKeyID(xmlPullParser.nextText());
					} else if ("shareRange".equals(tag)) {
						lineData.setShareRange(xmlPullParser.nextText());
					} else if ("shareTarget1".equals(tag)) {
						lineData.setShareTarget1(xmlPullParser.nextText());
					} else if ("isowner".equals(tag)) {
						lineData.setIsowner(xmlPullParser.nextText());
					} else if ("authorname".equals(tag)) {
						lineData.setUserName(xmlPullParser.nextText());
					} else if ("editpermission".equals(tag)) {
						lineData.setEditPermission(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("PhoneBookItem".equals(tag)) {
						pbList.add(lineData);
						lineData = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pbList;
	}

	/**
	 * 電話帳情報のXMLを解析して氏名を返す
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 氏名(スペース区切り)
	 */
	public String xmlPbNameDataParser(String response) {
		// Keeps only the last name_sei and name_mei in the document. A missing part stays empty.
		// Example: only name_sei "Sato" yields "Sato " with a trailing space.
		String strNameSei = "", strNameMei = "";
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("name_sei".equals(tag)) {
						strNameSei = xmlPullParser.nextText();
					} else if ("name_mei".equals(tag)) {
						strNameMei = xmlPullParser.nextText();
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any error this returns an empty string rather than the partial name.
			return "";
		}
		return String.format("%s %s",strNameSei, strNameMei);
	}

	/**
	 * 電話帳グループ情報のXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public List<PhonebookGroupInfo> xmlPbgDataParser(String response) {
		// Group items are collected the same way as phone book items, one bean per PhoneGroupItem
		// element.
		List<PhonebookGroupInfo> pbgList = new ArrayList<PhonebookGroupInfo>();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			PhonebookGroupInfo lineData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("PhoneGroupItem".equals(tag)) {
						lineData = new PhonebookGroupInfo();
					} else if ("groupDetail".equals(tag)) {
						lineData.setGroupDetail(xmlPullParser.nextText());
					} else if ("groupName".equals(tag)) {
						lineData.setGroupName(xmlPullParser.nextText());
					} else if ("noDelete".equals(tag)) {
						lineData.setNoDelete(xmlPullParser.nextText());
					} else if ("keyid".equals(tag)) {
						lineData.setKeyID(xmlPullParser.nextText());
					} else if ("shareRange".equals(tag)) {
						lineData.setShareRange(xmlPullParser.nextText());
					} else if ("shareTarget1".equals(tag)) {
						lineData.setShareTarget1(xmlPullParser.nextText());
					} else if ("authorname".equals(tag)) {
						lineData.setUserName(xmlPullParser.nextText());
					} else if ("isowner".equals(tag)) {
						lineData.setIsowner(xmlPullParser.nextText());
					} else if ("editpermission".equals(tag)) {
						lineData.setEditPermission(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("PhoneGroupItem".equals(tag)) {
						pbgList.add(lineData);
						lineData = null;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pbgList;
	}

	/**
	 * IpPbx電話帳情報のCSVを解析する
	 *
	 * @param responseByte
	 *            APIレスポンスのCSV
	 * @return 解析結果を格納したBean
	 */
	public List<PhonebookInfo> csvIpPbDataParser(byte[] responseByte) {

		Log.d("csvIpPbDataParser", "スタート！");

		// Returned on a parse error as well, holding the rows mapped before it.
		List<PhonebookInfo> ipPbInfoList = new ArrayList<PhonebookInfo>();

		ByteArrayInputStream streamData = new ByteArrayInputStream(responseByte);

		try {
			CSVReader csvreader = new CSVReader(new InputStreamReader(streamData, "UTF-8"));

			List<String[]> lineList = new ArrayList<String[]>();

			lineList = csvreader.readAll();

			// ヘッダを除くためremove
			if (lineList.size() > 0) {
				// The first row is a header. Removing it only when the list is non-empty avoids an
				// index exception on an empty response.
				lineList.remove(0);
			}

			String[] strRetCsv;

			for(int i = 0; i < lineList.size(); i++){
				//キャンセル
				if(CommCoreSubUser.isCancelFlg) {
					// Cancelling returns null before the reader is closed.
					return null;
				}

				PhonebookInfo ipPbInfo = new PhonebookInfo();

				strRetCsv = lineList.get(i);

				csvIpPbDataParser(strRetCsv, ipPbInfo);

				ipPbInfoList.add(ipPbInfo);

			}

			// Runs only on the success path. On an exception or a cancel the reader is left for
			// garbage collection.
			csvreader.close();

		} catch (Exception e) {
			e.printStackTrace();
			return ipPbInfoList;
		}

		Log.d("csvIpPbDataParser", "ストップ！");

		return ipPbInfoList;
	}

	/**
	 * IpPbx電話帳情報のCSVを解析する
	 *
	 * @param strRetCsv APIレスポンスのCSV(csvを分解した文字列配列)
	 * @param ipPbInfo 解析結果を格納したBean
	 */
	private void csvIpPbDataParser(final String[] strRetCsv, PhonebookInfo ipPbInfo) {
		// Column 0 is not read, and indexes 1 to 8 are required. A row with fewer than 9 fields
		// throws, and the catch returns the rows mapped before it.
		ipPbInfo.setEditPermission(strRetCsv[1]);
		ipPbInfo.setMailAddress1(strRetCsv[2]);
		ipPbInfo.setMemo(strRetCsv[3]);
		// 氏名
		ipPbInfo.setNameKana(strRetCsv[4]);

		// Column 5 fills the family name, and no given name is set from this CSV.
		ipPbInfo.setNameSei(strRetCsv[5]);
		ipPbInfo.setPhoneNumber1(strRetCsv[6]);
		ipPbInfo.setShareRange(strRetCsv[7]);
		ipPbInfo.setShareTarget1(strRetCsv[8]);
	}

	/**
	 * WebURLリンクの発行APIのXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public CommWebShareStatus xmlWebURLDataParser(String response) {
		// A parse error sets error code -1. Values read before the error stay on the result.
		CommWebShareStatus resultStatus = new CommWebShareStatus();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("valid-day".equals(tag)) {
						resultStatus.setValidDay(xmlPullParser.nextText());
					} else if ("download-key".equals(tag)) {
						resultStatus.setDownloadKey(xmlPullParser.nextText());
					} else if ("download-password".equals(tag)) {
						resultStatus.setDownloadPassword(xmlPullParser.nextText());
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			resultStatus.setErrorCode(-1);
		}

		return resultStatus;
	}

	/**
	 * ネットプリントファイルURLのXMLを解析する
	 *
	 * @param response
	 *            APIレスポンスのXML
	 * @return 解析結果を格納したBean
	 */
	public CommNetPrintStatus xmlNetPrintParser(String response) {
		// Same pattern as the Web URL parser: fileKey, detail and faultdetail are copied, and a
		// parse error is reported as error code -1.
		CommNetPrintStatus resultStatus = new CommNetPrintStatus();
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("fileKey".equals(tag)) {
						resultStatus.setFileKey(xmlPullParser.nextText());
					} else if ("detail".equals(tag)) {
						resultStatus.setDetail(xmlPullParser.nextText());
					} else if ("faultdetail".equals(tag)) {
						resultStatus.setFaultDetail(xmlPullParser.nextText());
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();

			}
		} catch (Exception e) {
			resultStatus.setErrorCode(-1);
		}

		return resultStatus;
	}

	/**
	 * Reads either the Message text (isGetMessage true) or the Code text from an error response.
	 * The last matching element wins. Exceptions are swallowed, so the result is whatever was
	 * read, or an empty string.
	 */
	public String xmlErrorParser(String response, boolean isGetMessage) {
		String ret = "";
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));

			int eventType = xmlPullParser.getEventType();
			String tag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {

				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (isGetMessage == true) {
						if ("Message".equals(tag)) {
							ret = xmlPullParser.nextText();
						}
					} else {
						if ("Code".equals(tag)) {
							ret = xmlPullParser.nextText();
						}
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();

			}
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Builds the chat payload that xmlChatFileParse reads back. The path parameter must be
	 * non-null, because path.equals is called on it.
	 */
	public static String createChatXml(String chatdetail, String filename, String path)
	{
		StringBuilder sb = new StringBuilder();
		String ret = "";
		// Both the detail and the filename are empty, so there is nothing to send, and an empty
		// string is returned instead of an XML document.
		if ("".equals(chatdetail) && "".equals(filename))
		{
			// 何もする必要なし
			return ret;
		}
		else
		{
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<chatcontent>");
			// The values go inside CDATA, so markup characters need no entity escaping.
			// escapeCdata keeps a literal "]]>" in the value from closing the section early.
			sb.append("<chatdetail><![CDATA[" + escapeCdata(chatdetail) + "]]></chatdetail>");
			// The path value "F" leaves out the filename and attach elements, so the payload
			// carries only the chat text.
			if (!path.equals("F"))
			{
				sb.append("<filename><![CDATA[" + escapeCdata(filename) + "]]></filename>");
				sb.append("<attach><![CDATA[" + escapeCdata(path) + "]]></attach>");
			}
			sb.append("</chatcontent>");
		}
		ret = sb.toString();
		return ret;
	}

	// CDATA終端文字列を分割し、値がCDATAセクションを抜け出さないようにする
	private static String escapeCdata(String value) {
		if (value == null) {
			return null;
		}
		// Example: "a]]>b" becomes "a]]]]><![CDATA[>b". An XML reader sees two sections, "a]]" and
		// ">b", which together restore "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * xmlからchatfileobjectパースするメソッド
	 * @param response
	 * @return
	 */
	public static ChatFile xmlChatFileParse(String response) {
		// 初期化
		ChatFile chatFile = new ChatFile();

		// Uses the same start-tag and TEXT-event scheme as xmlLisenceParse. XmlPullParser.next()
		// reports CDATA sections as TEXT, which is how the CDATA written by createChatXml reaches
		// these setters.
		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();

			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始
			int eventType = xmlPullParser.getEventType();
			String tag = "";
			boolean finished = false;

			// 最後まで回す
			while (eventType != XmlPullParser.END_DOCUMENT && !finished) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xmlPullParser.getName();

					break;
				case XmlPullParser.TEXT:
					if ("chatdetail".equals(tag)) {
						chatFile.setChatdetail(xmlPullParser.getText());
					} else if ("filename".equals(tag)) {
						chatFile.setFilename(xmlPullParser.getText());
					} else if ("attach".equals(tag)) {
						chatFile.setAttach(xmlPullParser.getText());
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// -1 marks a failed parse, and fields set earlier stay on the returned object.
			chatFile.setErrorCode(-1);

		}

		return chatFile;
	}


	/**
	 * ユーザリストのXMLを解析する
	 *
	 * @param response
	 * @return
	 */
	public List<ChatMemberModel> xmlChatMemberDataParser(String response) {
		// Members are returned in document order. The list becomes null only when the user
		// cancels.
		List<ChatMemberModel> aclUserList = new ArrayList<ChatMemberModel>();

		try {
			// パーサを取得
			XmlPullParser xmlPullParser = android.util.Xml.newPullParser();
			// XMLを設定する
			xmlPullParser.setInput(new StringReader(response));
			// ここから読み込み開始

			int eventType = xmlPullParser.getEventType();
			String tag = "";
			ChatMemberModel lineData = null;

			// Like xmlFileDataParser, a do-while loop that reads the tag name before checking the
			// event type, so START_DOCUMENT is also examined.
			do {
				// タグ名を取得
				tag = xmlPullParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("user".equals(tag)) {
						lineData = new ChatMemberModel();
					}
					else if ("id".equals(tag)) {
						// A field tag before any user element hits null. The exception is caught
						// below, and the members completed so far are returned.
						lineData.setUserID(xmlPullParser.nextText());
					} else if ("key".equals(tag)) {
						lineData.setUserKey(xmlPullParser.nextText());
					} else if ("flg".equals(tag)) {
						lineData.setUserFlg(xmlPullParser.nextText());
					} else if ("name".equals(tag)) {
						lineData.setUserName(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing user commits the member and clears the reference for the next one.
					if ("user".equals(tag)) {
						aclUserList.add(lineData);
						lineData = null;
					}
					break;
				}

				eventType = xmlPullParser.next();

				//キャンセル
				if(CommCoreSubUser.isCancelFlg) {
					// Cancelling drops the collected members and returns null, so callers must
					// handle null separately from an empty list.
					aclUserList = null;
					return null;
				}

			} while (eventType != XmlPullParser.END_DOCUMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return aclUserList;
	}
}
