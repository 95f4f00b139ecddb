/*
 * Turns server responses into app model objects. XML pull-parser methods read license,
 * file-listing, lock, offset, slide, shortcut, log, schedule, user, phone-book, web-share, print,
 * error and chat data, and CSV methods read file listings; one static method builds the XML for a
 * chat post. Each XML method walks events until END_DOCUMENT. It opens a fresh record on a
 * container start tag, fills it from the text of child elements, and appends it to the result on
 * the container's end tag. Every parsing method catches exceptions and returns what it had built,
 * a few marking it with -1. The only instance state, chunkedOffSet, lets repeated
 * currCsvDataParser calls on a growing buffer parse only newly completed lines, and several list
 * parsers poll the static CommCoreSubUser.isCancelFlg to return null.
 */
package asia.proxure.shareserver;

import android.util.Xml;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 機能：XMLやCSVのデータを解析
 */
public class XmlAndCsvParser{
	//CSV指定用のパラメータ
	public static final String PARAM_CSV = "?output=csv";
	//CSVのデータ解析時、すでに解析済みの箇所をスキップするためのオプセット
	private int chunkedOffSet = 0;

	/**
	 * 機能：ＸＭＬパーサのコンストラクタ
	 */
	public XmlAndCsvParser(){
		// Starts at 0 so the first currCsvDataParser call reads from the buffer's first byte; only
		// a new instance restarts that position, since no other method sets it back.
		chunkedOffSet = 0;
	}
	
	/**
	 * 機能：EMotionからレスポンスされたライセンス情報ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたライセンス情報ＸＭＬデータ文字列)
	 * @return lisenceInfo(ライセンス情報)
	 */
	public LisenceInfo xmlLisenceParse(String xmlStr){
		// Returned in every case; a parse failure only marks it with error code -1, so callers
		// must check that code rather than expect an exception.
		LisenceInfo lisenceInfo = new LisenceInfo();
		try{
	        XmlPullParser pp = Xml.newPullParser(); 
	        // Holds the name of the most recent start tag; TEXT events are routed by it, because
	        // getText gives only the characters and not the element they belong to.
	        String positionTagName = "";
	        pp.setInput(new StringReader(xmlStr));
	        boolean exitFlg = false;
	        int eventType = pp.getEventType();
	        while ((eventType != XmlPullParser.END_DOCUMENT) && (!exitFlg)) {
	        	 switch (eventType) {
	        	 case XmlPullParser.START_TAG:
	        		 {
	        			 //タグ位置の特定
	        			 positionTagName = pp.getName();
	        			 //電話機能有効(IpPbxInfoが存在するとき)の場合はtrueをセット
	        			 if ("IpPbxInfo".equals(positionTagName) && AppCommon.dispIpPhone()) {
	        				 // The flag depends only on the IpPbxInfo element being present and
	        				 // AppCommon.dispIpPhone() returning true; the IpPbx* values are still
	        				 // read by the text cases below whatever the flag is.
	        				 lisenceInfo.setIppbxEnabled(true);
	        			 }
	        			 break;
	        		 }
	        		 
	        	 case XmlPullParser.TEXT:
	        		 {
	        			 // Text is stored by the name of the element it sits in; e.g.
	        			 // <PalID>P1</PalID> sets PalID to "P1". Tags not listed here, including
	        			 // containers, are ignored.
	        			 if ("UserName".equals(positionTagName)) {
	         				 lisenceInfo.setUserName(pp.getText());
		         		}else if ("PalID".equals(positionTagName)) {
		         			 lisenceInfo.setPalID(pp.getText());
		         		}else if ("UserKey".equals(positionTagName)) {
		         			 lisenceInfo.setUserKey(pp.getText());
		         		}else if ("VarID".equals(positionTagName)) {
		         			 lisenceInfo.setVarID(pp.getText());
		         		}else if ("KigyoID".equals(positionTagName)) {
		         			 lisenceInfo.setKigyoID(pp.getText());
		         		}else if ("SpaceSize".equals(positionTagName)) {
		         			 lisenceInfo.setSpaceSize(pp.getText());
		         		}else if ("UsedSpaceSize".equals(positionTagName)) {
		         			 lisenceInfo.setUsedSpaceSize(pp.getText());
		         		}else if ("InformationSeq".equals(positionTagName)) {
		         			 lisenceInfo.setInformationSeq(pp.getText());
		         		}else if ("InformationDate".equals(positionTagName)) {
		         			 lisenceInfo.setInformationDate(pp.getText());
		         		}else if ("Information".equals(positionTagName)) {
		         			 lisenceInfo.setInformation(pp.getText());
		         		}else if ("IpPbxAccount".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxAccount(pp.getText());
		         		}else if ("IpPbxServerWAN".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxServerWAN(pp.getText());
		         		}else if ("IpPbxServerLAN".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxServerLAN(pp.getText());
		         		}else if ("IpPbxServerNetMask".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxServerNetMask(pp.getText());
		         		}else if ("IpPbxUsername".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxUserName(pp.getText());
		         		}else if ("IpPbxPassword".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxPassword(pp.getText());
		         		}else if ("IpPbxTransport".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxTransport(pp.getText());
		         		}else if ("IpPbxAudioCodecsWAN".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxAudioCodecsWAN(pp.getText());
		         		}else if ("IpPbxAudioCodecsLAN".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxAudioCodecsLAN(pp.getText());
		         		}else if ("IpPbxSrtp".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxSrtp(pp.getText());
		         		}else if ("IpPbxRegint".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxRegint(pp.getText());
		         		}else if ("IpPbxNumber".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxNumber(pp.getText());
		         		}else if ("IpPbxVoiceMailNumber".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxVoiceMailNumber(pp.getText());
		         		}else if ("IpPbxKeepAlive".equals(positionTagName)) {
		         			 lisenceInfo.setIppbxKeepalive(pp.getText());
		         		}
	        			 break;
	        		 }
	        		 
	        	 default:
	        		 break;
	        	 }
	        	 // next() reports text and CDATA as TEXT and joins adjacent pieces, so each listed
	        	 // element's value arrives in a single getText call.
	        	 eventType = pp.next();
	        }
		} catch (Exception e) {
			/* XMLパース時の例外はエラー*/
			lisenceInfo.setErrorCode(-1);
		}
		// On failure the fields set before the error are kept alongside the -1 code.
		return lisenceInfo;
	}
	
	/**
	 * 機能：EMotionからレスポンスされたファイル情報ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @param isGetChatDeleted 削除されたチャットファイルを含むかどうか
	 * @return リスト形式のファイル/フォルダ情報
	 */
	public List<CommFolderStatusHDP> xmlFileDataParser(String xmlStr, boolean isGetChatDeleted){
		Log.d("xmlDataParser","スタート！");
		// Records are appended in document order as their Contents end tags are seen.
		List<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();
		// Field tags are expected only after a Contents or id start tag has created this;
		// otherwise the setter call throws and the catch below ends parsing.
		CommFolderStatusHDP lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	// getName gives the element name for start and end tags and null for text and
	        	// document events; the equals calls below are false on null, so those events fall
	        	// through.
	        	String tagNm = pp.getName();
	        	switch (eventType){
		        	case XmlPullParser.START_TAG:
		            	if("Contents".equals(tagNm)){
		            		// Each Contents element opens a new record, which is added to the list
		            		// only at its end tag.
		            		lineData = new CommFolderStatusHDP();
		            	} else if("id".equals(tagNm)){
		            		// An id element also opens a fresh record and uses its text as the
		            		// name, replacing any record opened by an enclosing Contents; a later
		            		// Name element overwrites that name.
		            		lineData = new CommFolderStatusHDP();
		            		// nextText returns the element's text and leaves the parser on its end
		            		// tag, so the next() after the switch moves past it and the END_TAG
		            		// case never sees field elements; an element holding child tags makes
		            		// nextText throw.
		            		lineData.setName(pp.nextText());
		            	} else if("Size".equals(tagNm)){
		            		lineData.setFileSize(pp.nextText());
		            	} else if("Name".equals(tagNm)){
		            		lineData.setName(pp.nextText());
		            	} else if("Type".equals(tagNm)){
		            		lineData.setFileType(pp.nextText());
		            	} else if("folderid".equals(tagNm)){
		            		lineData.setFolderId(pp.nextText());
		            	} else if("resourcename".equals(tagNm)){
		            		lineData.setResourceName(pp.nextText());
		            	} else if("timestamp".equals(tagNm)){
		            		lineData.setTimeStamp(pp.nextText());
		            	} else if("fullpath".equals(tagNm)){
		            		lineData.setFullPath(pp.nextText());
		            	} else if("OriginalPath".equals(tagNm)){
		            		lineData.setOriginalPath(pp.nextText());
		            	} else if("editpermission".equals(tagNm)){
		            		lineData.setEditPermission(pp.nextText());
		            	} else if("isReadOnly".equals(tagNm)){
		            		lineData.setReadOnlyUser(pp.nextText());
		            	} else if("creationdate".equals(tagNm)){
		            		lineData.setCreationDate(pp.nextText());
		            	} else if("owner".equals(tagNm)){
		            		lineData.setOwnerID(pp.nextText());
		            	} else if("ownername".equals(tagNm)){
		            		lineData.setOwnerName(pp.nextText());
		            	} else if("LastModified".equals(tagNm)){
		            		lineData.setDate(pp.nextText());

						} else if("author".equals(tagNm)){
	            			lineData.setUpdateID(pp.nextText());
		            	}else if("authorname".equals(tagNm)){
	            			lineData.setUpdateName(pp.nextText());
		            	}else if("PreModified".equals(tagNm)){
	            			lineData.setPreUpdateDate(pp.nextText());
		            	}else if("PreAuthor".equals(tagNm)){
	            			lineData.setPreUpdateID(pp.nextText());
	                	}else if("PreAuthorname".equals(tagNm)){
	            			lineData.setPreUpdateName(pp.nextText());
	                	}else if("MD5".equals(tagNm)){
	            			lineData.setFileMD5(pp.nextText());
	                	} else if("lockUserId".equals(tagNm)){
		            		lineData.setLockUserId(pp.nextText());
		            	} else if("lockUserName".equals(tagNm)){
		            		lineData.setLockUserName(pp.nextText());
		            	} else if("lockStartTime".equals(tagNm)){
		            		lineData.setLockStarttime(pp.nextText());
		                } else if("actionType".equals(tagNm)){
		                	lineData.setActionType(pp.nextText());
		                } else if("actionProgress".equals(tagNm)){
		                	lineData.setActionProgress(pp.nextText());
		                } else if("actionFileType".equals(tagNm)){
		                	lineData.setActionFileType(pp.nextText());
		                } else if("actionSrc".equals(tagNm)){
		                	lineData.setActionSrc(pp.nextText());
		                } else if("actionDest".equals(tagNm)){
		                	lineData.setActionDest(pp.nextText());
		                } else if("isConfidential".equals(tagNm)) {
		                	lineData.setConfidential(pp.nextText());
		                }else if("offlineflg".equals(tagNm)){
		                	try{
		                		// A non-numeric or empty value, e.g. "abc" or "", makes parseInt
		                		// throw, and the flag falls back to 1 instead of aborting the
		                		// whole listing.
		                		lineData.setOfflineflg(Integer.parseInt(pp.nextText()));
		                	}catch(Exception e){
		                		//int変換エラーの場合は1を設定
		                		lineData.setOfflineflg(1);
		                	}	            		
		                }else if("expiretime".equals(tagNm)){
		                	try{
		                		// Same fallback scheme as offlineflg with 2 as the default: "30"
		                		// stores 30, "x" stores 2.
		                		lineData.setExpiretime(Integer.parseInt(pp.nextText()));
		                	}catch(Exception e){
		                		//int変換エラーの場合は2を設定
		                		lineData.setExpiretime(2);
		                	}	            		
		                }
		            	break;
		        	case XmlPullParser.END_TAG:
		        		// At a Contents end tag the record is kept unless all three hold:
		        		// isGetChatDeleted is false, the resource name starts with "/CHATPLAIN",
		        		// and the name starts with "DELETEED_RESNAME_CHATPLAIN_". E.g. resource
		        		// "/CHATPLAIN/r1" with name "DELETEED_RESNAME_CHATPLAIN_x" is dropped when
		        		// the flag is false; if either prefix is missing, the record is kept. Both
		        		// getters are called when the flag is false.
		        		if("Contents".equals(tagNm)){
			            	// チャットファイル以外または削除されたチャットファイルを含めるが指定の場合追加
			        		if(isGetChatDeleted || 
			        				!lineData.getResourceName().startsWith("/CHATPLAIN") ||
							!lineData.getName().startsWith("DELETEED_RESNAME_CHATPLAIN_")){
			        			fileInfoList.add(lineData);
			        		}
			        	}
		        		break;
	        	 	default:
	                break;
        	 }

        	 // The cancel flag is polled after every event, so a long listing stops within one
        	 // event of cancellation.
        	 eventType = pp.next();
        	 //キャンセル処理
			if(CommCoreSubUser.isCancelFlg){
				// null, not an empty list, tells the caller the parse was cancelled; the records
				// collected so far are discarded.
				return null;
			}
        }
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the records completed before it are still returned with no error
			// marker, so a truncated response looks like a shorter listing.
			return fileInfoList;
		}
		Log.d("xmlDataParser","スドープ！");
		return fileInfoList;
	}

	
	/**
	 * 機能：EMotionからレスポンスされたファイル情報CSVを解析
	 * 変更：AndroidのXMLClient利用時用、バイト配列からCSVリーダーを利用
	 * @param xmlByte(EMotionからレスポンスされたＣＳＶデータバイト列)
	 * @return resDataList(リスト形式のファイル/フォルダ情報)
	 */
	public ArrayList<CommFolderStatusHDP> currCsvDataParser(byte[] xmlByte){
		Log.d("currenttCsvDataParser","スタート！");
		// Holds only rows from the newly completed part of the buffer; rows returned by earlier
		// calls are not repeated.
		ArrayList<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();
		//最後の改行位置の初期化
		int correntOffSet = -1;
		//末尾から最後の改行位置を検索
		for(int i = xmlByte.length - 1; i >= 0; i --){
			// Scans backward from the last byte for the final newline; everything after it is an
			// unfinished line left for a later call. A 0x0A byte never occurs inside a multi-byte
			// UTF-8 character, so cutting right after it cannot split a character.
			if(xmlByte[i] == '\n'){
				correntOffSet = i;
				break;
			}
		}
		//今回取得のオフセットが\nで終了している場合のみ以下の処理に入る
		if(correntOffSet != -1 && correntOffSet + 1 > chunkedOffSet){
			//読み取るサイズを設定
			int readsize = correntOffSet + 1 - chunkedOffSet;
			//読み取るサイズのバイト配列を宣言
			byte[] readbyte = new byte[readsize];
			//CSV取得単位のデータをバイト配列へ
			System.arraycopy(xmlByte, chunkedOffSet, readbyte, 0, readsize);
			//取得したバイト配列からデータを読み取るストリームをオープン
			InputStream sr = new ByteArrayInputStream(readbyte);
			// Only bytes from the stored offset through the last newline are parsed. E.g. first
			// call: 100 bytes, last newline at 79, so 80 bytes (0 to 79) are read and the offset
			// becomes 80; the same buffer grown to 150 bytes with its last newline at 139 then
			// yields 60 bytes from 80. Because the offset indexes into xmlByte, each call must
			// pass the whole accumulated buffer from its first byte. With no newline, or none past
			// the offset, an empty list is returned.
			try{
				//CSVリーダーの構造化
				CSVReader csvreader = new CSVReader(new InputStreamReader(sr,"UTF-8"));
				//CSVの解析
				List<String[]> lineList = new ArrayList<String[]>();
				// readAll splits the UTF-8-decoded chunk into rows of fields, which are then
				// mapped one by one.
				lineList = csvreader.readAll();
				for(int i=0; i<lineList.size(); i++) {
					//キャンセル処理
					if(CommCoreSubUser.isCancelFlg){
						// Cancelling returns null and leaves chunkedOffSet where it was.
						return null;
					}
					// A new object per row; it is simply discarded when the row is a dummy.
					CommFolderStatusHDP fileInfo = new CommFolderStatusHDP();
					//CSVの１行取り出し
					String[] strRetCsv = lineList.get(i);
					//ダミーが含まれている行は取得しない
					if(strRetCsv.length <= 14){
						// Rows with 14 or fewer fields are treated as dummy rows and dropped, and
						// only their first field is logged.
						Log.d("FendeLia","***dummy response="+ strRetCsv[0] );
					} else {
						//CSVの行をパラメータ化して返却
						csvDataParser(strRetCsv, fileInfo);
						// Only rows with 15 or more fields reach here; csvDataParser reads field
						// 14 unconditionally and fields 15 to 22 only when present.
						fileInfoList.add(fileInfo);
					}
				}
				//次回CSV取得開始オフセットを設定
				chunkedOffSet = correntOffSet + 1;	//\n
			} catch (Exception e) {
				// chunkedOffSet is advanced only after every row of the chunk is mapped, so after
				// an error the next call starts again from the same offset.
				e.printStackTrace();
				// Rows mapped before the error are returned.
				return fileInfoList;
			}
			Log.d("currenttCsvDataParser","スドープ！");
		}
		return fileInfoList;
		
	}
	/**
	 * 機能：EMotionからレスポンスされたファイル情報CSVを解析
	 * 変更：AndroidのXMLClient利用時用、バイト配列からCSVリーダーを利用
	 * @param xmlByte(EMotionからレスポンスされたＣＳＶデータバイト列)
	 * @return resDataList(リスト形式のファイル/フォルダ情報)
	 */
	public List<CommFolderStatusHDP> csvFileDataParser(byte[] xmlByte){
		Log.d("csvDataParser","スタート！");
		// Parses the whole buffer in one pass with no offset and no dummy-row check, so each row
		// must carry at least 15 fields: csvDataParser reads index 14 without a length check, and
		// a shorter row throws into the catch below.
		List<CommFolderStatusHDP> fileInfoList = new ArrayList<CommFolderStatusHDP>();
		//取得したバイト配列からデータを読み取るストリームをオープン
		InputStream sr = new ByteArrayInputStream(xmlByte);
		try{
			//CSVリーダーの構造化
			CSVReader csvreader = new CSVReader(new InputStreamReader(sr,"UTF-8"));
			//CSVの解析
			List<String[]> lineList = new ArrayList<String[]>();
			// The bytes are decoded as UTF-8 before being split into rows.
			lineList = csvreader.readAll();
			for(int i=0; i<lineList.size(); i++) {
				//キャンセル処理
				if(CommCoreSubUser.isCancelFlg){
					// A set cancel flag returns null instead of the partial list.
					return null;
				}
				
				CommFolderStatusHDP fileInfo = new CommFolderStatusHDP();
				//CSVの１行取り出し
				String[] strRetCsv = lineList.get(i);
				//CSVの行をパラメータ化して返却
				csvDataParser(strRetCsv, fileInfo);
				fileInfoList.add(fileInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the rows mapped before the failing one.
			return fileInfoList;
		}
		Log.d("csvDataParser","スドープ！");
		
		return fileInfoList;
		
	}
	/**
	 * 機能：CSVの１行をファイル情報に設定
	 * @param strRetCsv(CSVの１行)
	 * @param fileInfo(設定先のファイル情報)
	 */
	private void csvDataParser(String[] strRetCsv, CommFolderStatusHDP fileInfo){
		
		
				// ファイル編集権限
				fileInfo.setEditPermission(strRetCsv[0]);
				// タイムスタンプ
				fileInfo.setDate(strRetCsv[1]);
				// ファイル名
				fileInfo.setName(strRetCsv[2]);
				// ファイルサイズ
				fileInfo.setFileSize(strRetCsv[3]);
				// フォルダタイプ
				fileInfo.setFileType(strRetCsv[4]);
				//認証更新ユーザID
				fileInfo.setUpdateID(strRetCsv[5]);
				//認証更新ユーザ名
				fileInfo.setUpdateName(strRetCsv[6]);
				//作成日時
				fileInfo.setCreationDate(strRetCsv[7]);
				//フルパス
				fileInfo.setFullPath(strRetCsv[8]);
				//オーナーID
				fileInfo.setOwnerID(strRetCsv[9]);
				//オーナー名
				fileInfo.setOwnerName(strRetCsv[10]);
				// タイムスタンプ
				fileInfo.setTimeStamp(strRetCsv[11]);
				// リソース名
				fileInfo.setResourceName(strRetCsv[12]);
				//MD5
				fileInfo.setFileMD5(strRetCsv[14]);
				//ロックユーザID
				if(strRetCsv.length > 15)
					fileInfo.setLockUserId(strRetCsv[15]);
				//ロックユーザ名
				if(strRetCsv.length > 16)
					fileInfo.setLockUserName(strRetCsv[16]);
				//ロック開始時間
				if(strRetCsv.length > 17)
					fileInfo.setLockStarttime(strRetCsv[17]);
				//動作タイプ
				if(strRetCsv.length > 18)
					fileInfo.setActionType(strRetCsv[18]);
				//動作進行状態
				if(strRetCsv.length > 19)
					fileInfo.setActionProgress(strRetCsv[19]);
				//動作対象ファイルタイプ
				if(strRetCsv.length > 20)
					fileInfo.setActionFileType(strRetCsv[20]);
				//動作元パス
				if(strRetCsv.length > 21)
					fileInfo.setActionSrc(strRetCsv[21]);
				//動作先パス
				if(strRetCsv.length > 22)
					fileInfo.setActionDest(strRetCsv[22]);
			
    }
	
	
	/**
	 * 機能：EMotionからレスポンスされたファイル情報ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @return subInfo(ロック・権限等のファイル情報)
	 */
	public CommFolderStatusHDP xmlSubDataParser(String xmlStr){
		// A single object collects the lock and permission fields of one resource; if a tag
		// repeats, its last value wins.
		CommFolderStatusHDP subInfo = new CommFolderStatusHDP();
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   // Code fills the lock type and UserId/UserName fill the lock user, not the
	            	   // owner; ownerid and ownername set the owner.
	            	   if("Code".equals(tagNm)){
	            		   subInfo.setLockType(pp.nextText());
	            	   }else if("UserId".equals(tagNm)){
	            		   subInfo.setLockUserId(pp.nextText());
		            	}else if("UserName".equals(tagNm)){
		            		subInfo.setLockUserName(pp.nextText());
			            }else if("lockStartTime".equals(tagNm)){
			            	subInfo.setLockStarttime(pp.nextText());
			            } else if("editpermission".equals(tagNm)){
			            		subInfo.setEditPermission(pp.nextText());
			            } else if("ownerid".equals(tagNm)){
			            	subInfo.setOwnerID(pp.nextText());
			            	
			            } else if("ownername".equals(tagNm)){
			            	subInfo.setOwnerName(pp.nextText());
			            }
	            	   break;
	            	
			     default:
	        		  break;
	        		  
	            }
 			eventType = pp.next();
	        }
		} catch (Exception e) {
			// Errors are only printed; the object comes back with whatever fields were set and no
			// error code.
			e.printStackTrace();
		}
		
		return subInfo;
	}
	
	/**
	 * 機能：EMotionからレスポンスされたファイル情報ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @return -1(解析エラー) 0以上(ファイル終了位置)
	 */
	public long xmlOffsetParser(String xmlStr){
		// Stays 0 when the response has no offset element, so 0 means either a zero offset or none
		// reported.
		long offset = 0;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   // E.g. <offset>1048576</offset> yields 1048576; a value that is not numeric
	            	   // or too large for long throws and becomes -1. With several offset elements
	            	   // the last one wins.
	            	   if("offset".equals(tagNm)){
	            		  //終端位置をlongで取得
	            		   offset = Long.parseLong(pp.nextText());
	            	   }
	            	   break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			e.printStackTrace();
			try{
				// -1 marks any failure, including a malformed document or a non-numeric offset.
				offset = -1;
			} catch(Exception e1){
				e1.printStackTrace();
			}
		}
		return offset;
	}
	
	/**
	 * 機能：EMotionからレスポンスされたスライドＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @return resDataList(リスト形式のスライド情報)
	 */
	public List<SlideListInfo> xmlSlideParser(String xmlStr){
		// One entry per Picture or PDF element, in document order.
		List<SlideListInfo> resDataList = new ArrayList<SlideListInfo>();
		// Current Picture or PDF entry; FullPath and OwnerName always go to it.
		SlideListInfo slideInfo = null;
		// Per-PDF list of page slides, created fresh at each PDF start tag.
		List<SlideListInfo> slidePdfList = null;
		// Non-null only between a Slide start and end tag; SlideNum and RegistUsr go to it then,
		// and to slideInfo otherwise.
		SlideListInfo slideInfoPdf = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_DOCUMENT:
	            	   break;
	               case XmlPullParser.START_TAG:
	            	   if("Picture".equals(tagNm)){
		            	   	slideInfo = new SlideListInfo();
		               }else if("PDF".equals(tagNm)){
		            	    // A PDF entry gets its own slide list, attached to it at the PDF end
		            	    // tag.
		            	    slideInfo = new SlideListInfo();
		            	   	slidePdfList = new ArrayList<SlideListInfo>();
		               }else if("FullPath".equals(tagNm)){
		            	   	slideInfo.setFullPath(pp.nextText());
		               }else if("OwnerName".equals(tagNm)){
		            	   	slideInfo.setOwnerName(pp.nextText());
		               }else if("Slide".equals(tagNm)){
		            	   // Opens one page slide inside a PDF; it is added to slidePdfList and
		            	   // cleared at its end tag.
		            	   slideInfoPdf = new SlideListInfo();
	            	   }else if("SlideNum".equals(tagNm)){
	            		   if(slideInfoPdf != null){
	            			   	slideInfoPdf.setSlideNum(pp.nextText());
	            		   }else{
	            			   slideInfo.setSlideNum(pp.nextText());
	            		   }
	            	   }else if("PDFPageNo".equals(tagNm)){
	            		   // PDFPageNo is recorded only inside a Slide; outside one it is ignored.
	            		   if(slideInfoPdf != null){
	            			   slideInfoPdf.setPdfPageNo(pp.nextText());
	            		   }
	            	   }else if("RegistUsr".equals(tagNm)){
	            		   if(slideInfoPdf != null){
	            			   slideInfoPdf.setRegistUserId(pp.nextText());
	            		   }else{
	            			   slideInfo.setRegistUserId(pp.nextText());
	            		   }
	            	   }
	            	   break;
	        	   case XmlPullParser.END_TAG:
	            	   if("Slide".equals(tagNm)){
		            	   	slidePdfList.add(slideInfoPdf);
		            	   	// Clearing it sends later SlideNum and RegistUsr back to the outer
		            	   	// entry.
		            	   	slideInfoPdf = null;
	            	   }else if("Picture".equals(tagNm)){
	            		    resDataList.add(slideInfo);
	            	   }else if("PDF".equals(tagNm)){
	            		   // E.g.
	            		   // <PDF><FullPath>/a.pdf</FullPath><Slide><SlideNum>1</SlideNum><PDFPageNo>3</PDFPageNo></Slide></PDF>
	            		   // gives one entry with FullPath /a.pdf whose list holds one slide
	            		   // numbered 1 on page 3.
	            		   slideInfo.setPdfSlideList(slidePdfList);
			        	   resDataList.add(slideInfo);
	            	   }
	            	   break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
		}
		// Parse errors are swallowed silently; the entries finished before the error are returned.
		return resDataList;
	}

	//ショートカットダウンロード用検索
	/**
	 * 機能：EMotionからレスポンスされたショートカット検索ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @return sfinfo(ショートカットのファイル情報)
	 */
	public ShortCutFileInfo xmlShortcutParser(String xmlStr){
		// One result object; each recognised element overwrites its field, so the last occurrence
		// wins.
		ShortCutFileInfo sfinfo = new ShortCutFileInfo();
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("linkType".equals(tagNm)){
	            		   // linkType fills the folder setting and resourceUrl the resource name,
	            		   // so the element names differ from the setters they feed.
	            		   sfinfo.setFolder(pp.nextText());
		               }else if("owner".equals(tagNm)){
		            	   sfinfo.setOwnerID(pp.nextText());
		               }else if("linkFullPath".equals(tagNm)){
		            	   sfinfo.setFullPath(pp.nextText());
		               }else if("resourceUrl".equals(tagNm)){
		            	   sfinfo.setResourcename(pp.nextText());
		               }
	            	   break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {}
		// Errors are ignored and give back the object as filled so far, with no error marker.
		return sfinfo;
	}

	/**
	 * 機能：ログ取得用レスポンスXMLデータを解析
	 * @param xmlStr(EMotionサーバからレスポンスされたXMLのデータを格納)
	 * @return logList(リスト形式のログ情報)
	 */
	public List<CommLogStatus> xmlLogDataParser(String xmlStr){
		// Collects one entry per Log element that passes the end-tag filters below.
		List<CommLogStatus> logList = new ArrayList<CommLogStatus>();
		CommLogStatus lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("Log".equals(tagNm)){
		            		lineData = new CommLogStatus();
		               }else if("Type".equals(tagNm)){
		            	   lineData.setType(pp.nextText());
		               }else if("act".equals(tagNm)){
		            	   lineData.setAct(pp.nextText());
		               }else if("acttime".equals(tagNm)){
		            	   lineData.setActTime(pp.nextText());
		               }else if("fullpath".equals(tagNm)){
		            	   lineData.setFullPath(pp.nextText());
		               }else if("LastModified".equals(tagNm)){
		            	   lineData.setModifyDate(pp.nextText());
		               }else if("Name".equals(tagNm)){
		            	   lineData.setName(pp.nextText());
		               }else if("Size".equals(tagNm)){
		            	   lineData.setSize(pp.nextText());
		               }else if("folderid".equals(tagNm)){
		            	   lineData.setFolderID(pp.nextText());
		               }else if("timestamp".equals(tagNm)){
		            	   lineData.setTimeStamp(pp.nextText());
		               }else if("resourcename".equals(tagNm)){
		            	   lineData.setResourceName(pp.nextText());
		               }else if("authorname".equals(tagNm)){
		            	   lineData.setAuthorName(pp.nextText());
		               }else if("owner".equals(tagNm)){
		            	   lineData.setOwnerID(pp.nextText());
		               }else if("beginHour".equals(tagNm)){
		            	   lineData.setBeginHour(pp.nextText());
		               }else if("endHour".equals(tagNm)){
		            	   lineData.setEndHour(pp.nextText());
		               }else if("beginMin".equals(tagNm)){
		            	   lineData.setBeginMin(pp.nextText());
		               }else if("endMin".equals(tagNm)){
		            	   lineData.setEndMin(pp.nextText());
		               }else if("isAllday".equals(tagNm)){
		            	   lineData.setIsAllDay(pp.nextText());
		               }else if("eventDetail".equals(tagNm)){
		            	   lineData.setEventDetail(pp.nextText());
		               }else if("position".equals(tagNm)){
		            	   lineData.setPosition(pp.nextText());
		               }else if("half".equals(tagNm)){
		            	   lineData.setHarf(pp.nextText());
		               }else if("startyear".equals(tagNm)){
		            	   lineData.setStartYear(pp.nextText());
		               }else if("startmonth".equals(tagNm)){
		            	   lineData.setStartMonth(pp.nextText());
		               }else if("startday".equals(tagNm)){
		            	   lineData.setStartDay(pp.nextText());
		               }else if("endyear".equals(tagNm)){
		            	   lineData.setEndYear(pp.nextText());
		               }else if("endmonth".equals(tagNm)){
		            	   lineData.setEndMonth(pp.nextText());
		               }else if("endday".equals(tagNm)){
		            	   lineData.setEndDay(pp.nextText());
		               }else if("name_sei".equals(tagNm)){
		            	   lineData.setNameSei(pp.nextText());
		               }else if("name_mei".equals(tagNm)){
		            	   lineData.setNameMei(pp.nextText());
		               }else if("name_kana".equals(tagNm)){
		            	   lineData.setNameKana(pp.nextText());
		               }else if("phonenumber1".equals(tagNm)){
		            	   lineData.setPhoneNumber1(pp.nextText());
		               }else if("phonenumber2".equals(tagNm)){
		            	   lineData.setPhoneNumber2(pp.nextText());
		               }else if("phonenumber3".equals(tagNm)){
		            	   lineData.setPhoneNumber3(pp.nextText());
		               }else if("mailaddres1".equals(tagNm)){
		            	   lineData.setMailAddress1(pp.nextText());
		               }else if("mailaddres2".equals(tagNm)){
		            	   lineData.setMailAddress2(pp.nextText());
		               }else if("mailaddres3".equals(tagNm)){
		            	   lineData.setMailAddress3(pp.nextText());
		               }else if("mailnumber".equals(tagNm)){
		            	   lineData.setMailNumber(pp.nextText());
		               }else if("address".equals(tagNm)){
		            	   lineData.setAddress(pp.nextText());
		               }else if("memo".equals(tagNm)){
		            	   lineData.setMemo(pp.nextText());
		               }else if("groupDetail".equals(tagNm)){
		            	   lineData.setGroupDetail(pp.nextText());
		               }else if("groupName".equals(tagNm)){
		            	   lineData.setGroupName(pp.nextText());
		               }else if("element1".equals(tagNm)){
		            	   // element1 to element3 fill the Tel date, name and number fields
		            	   // respectively.
		            	   lineData.setTelDate(pp.nextText());
		               }else if("element2".equals(tagNm)){
		            	   lineData.setTelName(pp.nextText());
		               }else if("element3".equals(tagNm)){
		            	   lineData.setTelNumber(pp.nextText());
		               }
	            	   
	            	   break;
	            	   
	            case XmlPullParser.END_TAG:
		            	String tagNmE = pp.getName();
				        // Each closing Log decides the entry's fate, and lineData is set to null
				        // in every branch, so the next entry starts only at the next Log start
				        // tag.
				        if("Log".equals(tagNmE)){
				        	// Entries named ".SyncCtrl" are dropped.
				        	if(".SyncCtrl".equals(lineData.getName())){
				        		//スキップ処理
				        		lineData = null;
				        	}else
								if((lineData.getLogType() == CommLogStatus.Type.FOLDER)
										&& (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET)) {
									// When the provider code is ENET, entries whose getLogType()
									// is FOLDER are dropped as well.
									lineData = null;
				        	}else{
					        	logList.add(lineData);
				        	    lineData = null;
				        	}
			           }
	            	break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors are printed, and the entries kept so far are returned.
		return logList;
		
	}
	

	
	/**
	 * 機能：EMotionからレスポンスされたスケジュール情報ＸＭＬを解析
	 * @param xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * @return schList(リスト形式のスケジュール情報)
	 */
	public List<ScheduleInfo> xmlSchDataParser(String xmlStr){
		// One ScheduleInfo per Event element, added at the Event end tag.
		List<ScheduleInfo> schList = new ArrayList<ScheduleInfo>();
		ScheduleInfo lineData = null;
		// Companion list, created at each Companion start and attached to the event at its end
		// tag.
		List<ScheduleInfo.UserInfo> UserInfolist = null;
		// Shared by UserInfo and SubstitutionInfo: user_id, user_nm and user_key fill whichever of
		// the two was opened last.
		ScheduleInfo.UserInfo userinfo = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();
	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("Event".equals(tagNm)){
		            		lineData = new ScheduleInfo();
		            		
		               }else if("beginHour".equals(tagNm)){
		            	   lineData.setBeginHour(pp.nextText());
		               }else if("endHour".equals(tagNm)){
		            	   lineData.setEndHour(pp.nextText());
		               }else if("beginMin".equals(tagNm)){
		            	   lineData.setBeginMin(pp.nextText());
		               }else if("endMin".equals(tagNm)){
		            	   lineData.setEndMin(pp.nextText());
		               }else if("isAllday".equals(tagNm)){
		            	   lineData.setIsAllDay(pp.nextText());
		               }else if("eventDetail".equals(tagNm)){
		            	   lineData.setEventDetail(pp.nextText());
		               }else if("position".equals(tagNm)){
		            	   lineData.setPosition(pp.nextText());
		               }else if("keyid".equals(tagNm)){
		            	   lineData.setKeyID(pp.nextText());
		               }else if("half".equals(tagNm)){
		            	   lineData.setHarf(pp.nextText());
		               }else if("startyear".equals(tagNm)){
		            	   lineData.setStartYear(pp.nextText());
		               }else if("startmonth".equals(tagNm)){
		            	   lineData.setStartMonth(pp.nextText());
		               }else if("startday".equals(tagNm)){
		            	   lineData.setStartDay(pp.nextText());
		               }else if("endyear".equals(tagNm)){
		            	   lineData.setEndYear(pp.nextText());
		               }else if("endmonth".equals(tagNm)){
		            	   lineData.setEndMonth(pp.nextText());
		               }else if("endday".equals(tagNm)){
		            	   lineData.setEndDay(pp.nextText());
		               }else if("shareRange".equals(tagNm)){
		            	   lineData.setShareRange(pp.nextText());
		               }else if("shareTarget1".equals(tagNm)){
		            	   lineData.setShareTarget1(pp.nextText());
		               }else if("shareTarget2".equals(tagNm)){
		            	   lineData.setShareTarget2(pp.nextText());
		               }else if("shareTarget3".equals(tagNm)){
		            	   lineData.setShareTarget3(pp.nextText());
		               }else if("sharerangedetail".equals(tagNm)){
		            	   lineData.setShareRangeDetail(pp.nextText());
		               }else if("editpermission".equals(tagNm)){
		            	   lineData.setEditPermission(pp.nextText());
		            	   
		               }else if("author".equals(tagNm)){
		            	   lineData.setAuthorId(pp.nextText());
		                }else if("authorname".equals(tagNm)){
		            		lineData.setAuthorName(pp.nextText());
			            }else if("owner".equals(tagNm)){
			            	lineData.setOwnerId(pp.nextText());
				         }else if("ownername".equals(tagNm)){
	            			lineData.setOwnerName(pp.nextText());
		                }else if("isowner".equals(tagNm)){
		                	lineData.setIsowner(pp.nextText());
		                	
	            	    }else if("Companion".equals(tagNm)){
	            	    	// A fresh list per Companion keeps each event's companions separate.
	            	    	UserInfolist = new ArrayList<ScheduleInfo.UserInfo>();
	            	    }else if("UserInfo".equals(tagNm)){
	            	    	userinfo = new ScheduleInfo.UserInfo();
	            	    }else if("user_id".equals(tagNm)){
	            	    	userinfo.setUser_id(pp.nextText());
	            	    }else if("user_nm".equals(tagNm)){
	            	    	userinfo.setUser_name(pp.nextText());
	            	    }else if("user_key".equals(tagNm)){
	            	    	userinfo.setUser_key(pp.nextText());
	            	    }else if("SubstitutionInfo".equals(tagNm)){
	            	    	// A substitution entry is built in the same slot as a companion but is
	            	    	// stored on the event at the SubstitutionInfo end tag, not added to
	            	    	// the companion list.
	            	    	userinfo = new ScheduleInfo.UserInfo();
	            	    	
	            	   }
	            	   break;
	               case XmlPullParser.END_TAG:
		            	String tagNmE = pp.getName();
				        if("Event".equals(tagNmE)){
			            	// lineData is not reset here; the next Event start tag replaces it.
			            	schList.add(lineData);
			           }else if ( "Companion".equals(tagNmE) ){
			        	   // By the Companion end tag every UserInfo inside it has already been
			        	   // added to this same list object.
			        	   lineData.setUserInfoList(UserInfolist);
			           }else if ( "UserInfo".equals(tagNmE)){
			        	   UserInfolist.add(userinfo);
			           }else if("SubstitutionInfo".equals(tagNmE)){
	            		   lineData.setSubstitutionInfo(userinfo);
			           }
				        
	            	break;
			     default:
	        		 
	            }
	            //次のタグへ
	            eventType = pp.next();          
	        }
		} catch (Exception e) {
			// Errors are printed; the events completed before the error are returned.
			e.printStackTrace();
		}
		return schList;
	}
	
	/**
	 * 機能：スケジュールExcel用のレスポンスXMLデータを解析
	 * パラメータ：xmlStr(EMotionサーバからレスポンスされたXMLのデータを格納)
	 * 戻り値：userList(リスト形式のユーザ情報)
	 */
	public List<ScheduleInfo.UserInfo> xmlUserDataParser(String xmlStr){
		// Final result: ResultInfo entries whose user id matches a ResultGroupInfo key.
		List<ScheduleInfo.UserInfo> userList = new ArrayList<ScheduleInfo.UserInfo>();
		// Entries from ResultGroupInfo elements, used only as match keys.
		List<ScheduleInfo.UserInfo> busyoList = new ArrayList<ScheduleInfo.UserInfo>();
		// Entries from ResultInfo elements, the candidates that can be returned.
		List<ScheduleInfo.UserInfo> kigyoList = new ArrayList<ScheduleInfo.UserInfo>();
		ScheduleInfo.UserInfo userinfo = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();
	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("ResultGroupInfo".equals(tagNm)){
	            		  userinfo = new ScheduleInfo.UserInfo();
		               }else if("ResultInfo".equals(tagNm)){
		            	   userinfo = new ScheduleInfo.UserInfo();
		               }else if("user_id".equals(tagNm)){
		            	   userinfo.setUser_id(pp.nextText());
		               }else if("user_nm".equals(tagNm)){
		            	   userinfo.setUser_name(pp.nextText());
			            }else if("user_key".equals(tagNm)){
			            	   userinfo.setUser_key(pp.nextText());
			            	   
			            	   
	            	   }
	            	   break;
	               case XmlPullParser.END_TAG:
		            	String tagNme = pp.getName();
				        if("ResultGroupInfo".equals(tagNme)){
				        	busyoList.add(userinfo);
		            	}else if("ResultInfo".equals(tagNme)){
				        	kigyoList.add(userinfo);
		            	}
				        	break;
			     default:
	        		 
	            }
	          eventType = pp.next();          
	        }
	        
	        // 企業のユーザと部署範囲のユーザ取得
			for(ScheduleInfo.UserInfo busyouserInfo: busyoList){
				// Matching starts only after the whole document is read, so the two kinds of
				// element may appear in any order. Output follows busyoList order, then kigyoList
				// order within each key; a key shared by two group entries adds its matches twice.
				String busyouserKey = "";
				//ユーザIDを分離して取り出し
				String[] user_id = busyouserInfo.getUser_id().split("\\|");
				if(user_id.length > 0){
					busyouserKey = user_id[0];
				}

				// 企業のユーザ情報から部署のユーザとマッチングするものを取得
				for(ScheduleInfo.UserInfo kigyoInfo : kigyoList){
					// Exact, case-sensitive comparison; a ResultInfo entry with no user id never
					// matches.
					if(busyouserKey.equals(kigyoInfo.getUser_id())){
						userList.add(kigyoInfo);
					}
				}
			}
		} catch (Exception e) {
			// An error during parsing skips matching and returns an empty list; one during
			// matching returns the matches found so far.
			e.printStackTrace();
		}
		return userList;
	}
	
	

	

	/**
	 * 機能：スケジュールの午前・午後の予定有無のレスポンスXMLデータを解析
	 * パラメータ：xmlStr(EMotionサーバからレスポンスされたXMLのデータを格納)
	 * 戻り値：schAmPmlist(リスト形式の日毎の予定有無情報)
	 */
	public List<ScheduleInfo> xmlSchAmPmDataParser(String xmlStr){
		// One entry per Day element, in document order.
		List<ScheduleInfo> schAmPmlist = new ArrayList<ScheduleInfo>();
		ScheduleInfo lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        String positionTagName = "";
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType){
		        	case XmlPullParser.START_TAG:
		            	{
		            		// The name is also updated on end tags, so text is routed by the last
		            		// tag opened or closed, and it is cleared when a Day closes.
		            		positionTagName = pp.getName();
		            		if("Day".equals(positionTagName)){
			            		 lineData = new ScheduleInfo();
			            	} else if ("AM".equals(positionTagName) ){
			            		// AM and PM are flags set just by the element being present; their
			            		// content is not read.
			            		lineData.setAm(true);
			            	} else if("PM".equals(positionTagName)){
			            		lineData.setPm(true);
			            	}
		            		break;
		            	}
		            case XmlPullParser.END_TAG:
		            	{
		            		positionTagName = pp.getName();
		            		if("Day".equals(positionTagName)){
			            		schAmPmlist.add(lineData);
		            			lineData = null;
		            			// Needed because this end tag just set the name to "Day"; without
		            			// clearing, text after </Day> would be passed to the null
		            			// lineData.
		            			positionTagName = "";
		            		}
		            		break;
		            	}
		            case XmlPullParser.TEXT:
		            	{
		            		// Only text directly after <Day> and before any child tag reaches the
		            		// day number; e.g. <Day>15<AM/></Day> gives day "15" with the AM flag
		            		// set. After </AM> or </PM> the name is "AM" or "PM", so later text is
		            		// ignored.
		            		if("Day".equals(positionTagName)){
		            			lineData.setDayOfMonth(pp.getText());
		            		}
		            		break;
		            	}
		        	 default:
		        		 break;
	        	 }

	        	 eventType = pp.next();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors are printed, and completed days are returned.
		return schAmPmlist;
	}
	

	
	/**
	 * 機能：EMotionからレスポンスされた電話帳情報ＸＭＬを解析
	 * パラメータ：xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * 戻り値：pblist(リスト形式の電話帳情報)
	 */
	public List<PhonebookInfo> xmlPbDataParser(String xmlStr){
		// One PhonebookInfo per PhoneBookItem element, added at its end tag.
		List<PhonebookInfo> pblist = new ArrayList<PhonebookInfo>();
		PhonebookInfo lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("PhoneBookItem".equals(tagNm)){
		            		lineData = new PhonebookInfo();
		               }else if("name_sei".equals(tagNm)){
		            	   lineData.setNameSei(pp.nextText());
		               }else if("name_mei".equals(tagNm)){
		            	   lineData.setNameMei(pp.nextText());
		               }else if("name_kana".equals(tagNm)){
		            	   lineData.setNameKana(pp.nextText());
		               }else if("phonenumber1".equals(tagNm)){
		            	   lineData.setPhoneNumber1(pp.nextText());
		               }else if("phonenumber2".equals(tagNm)){
		            	   lineData.setPhoneNumber2(pp.nextText());
		               }else if("phonenumber3".equals(tagNm)){
		            	   lineData.setPhoneNumber3(pp.nextText());
		               }else if("mailaddres1".equals(tagNm)){
		            	   lineData.setMailAddress1(pp.nextText());
		               }else if("mailaddres2".equals(tagNm)){
		            	   lineData.setMailAddress2(pp.nextText());
		               }else if("mailaddres3".equals(tagNm)){
		            	   lineData.setMailAddress3(pp.nextText());
		               }else if("mailnumber".equals(tagNm)){
		            	   // mailnumber fills the zip number, title the position and authorname
		            	   // the user name; these element names differ from the fields they set.
		            	   lineData.setZipNumber(pp.nextText());
		               }else if("address".equals(tagNm)){
		            	   lineData.setAddress(pp.nextText());
		               }else if("company".equals(tagNm)){
		            	   lineData.setCompany(pp.nextText());
		               }else if("organize".equals(tagNm)){
		            	   lineData.setOrganize(pp.nextText());
		               }else if("title".equals(tagNm)){
		            	   lineData.setPosition(pp.nextText());
		               }else if("url".equals(tagNm)){
		            	   lineData.setUrl(pp.nextText());
		               }else if("image".equals(tagNm)){
		            	   lineData.setImage(pp.nextText());
		               }else if("memo".equals(tagNm)){
		            	   lineData.setMemo(pp.nextText());
		               }else if("kanaIndex".equals(tagNm)){
		            	   lineData.setKanaIndex(pp.nextText());
		               }else if("groupIndex".equals(tagNm)){
		            	   lineData.setGroupIndex(pp.nextText());
		               }else if("keyid".equals(tagNm)){
		            	   lineData.setKeyID(pp.nextText());
		               }else if("shareRange".equals(tagNm)){
		            	   lineData.setShareRange(pp.nextText());
		               }else if("shareTarget1".equals(tagNm)){
		            	   lineData.setShareTarget1(pp.nextText());
		               }else if("isowner".equals(tagNm)){
		            	   lineData.setIsowner(pp.nextText());
		               }else if("authorname".equals(tagNm)){
		            	   lineData.setUserName(pp.nextText());
		               }else if("editpermission".equals(tagNm)){
		            	   lineData.setEditPermission(pp.nextText());
		               }
	            	   
	            	   break;
	            	   
	            case XmlPullParser.END_TAG:
		            	String tagNmE = pp.getName();
				        if("PhoneBookItem".equals(tagNmE)){
				        	pblist.add(lineData);
				        	// Reset so each item starts clean at the next PhoneBookItem start tag.
				        	lineData = null;
			           }
	            	break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			// Errors are printed; items completed before them are returned.
			e.printStackTrace();
		}
		return pblist;
	}

	/**
	 * 機能：EMotionからレスポンスされた電話帳取得情報ＸＭＬを解析
	 * パラメータ：phonebookInfo(名前の設定先), xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * 戻り値：phonebookInfo(名前を設定した電話帳情報)
	 */
	public PhonebookInfo xmlPbNameDataParser(PhonebookInfo phonebookInfo, String xmlStr){
		// Fills the caller's object in place and returns that same instance; only name_sei and
		// name_mei are read, and other fields stay as passed in.
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("name_sei".equals(tagNm)){
	            		   phonebookInfo.setNameSei(pp.nextText());
		               }else if("name_mei".equals(tagNm)){
		            	   phonebookInfo.setNameMei(pp.nextText());
	            	   }
	            	   break;
	            	   
				     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			// On an error the object keeps any name parts already set.
			e.printStackTrace();
		}
		return phonebookInfo;
	}

	
	/**
	 * 機能：EMotionからレスポンスされた電話帳グループ情報ＸＭＬを解析
	 * パラメータ：xmlStr(EMotionからレスポンスされたＸＭＬデータ文字列)
	 * 戻り値：pbglist(リスト形式の電話帳グループ情報)
	 */
	public List<PhonebookGroupInfo> xmlPbgDataParser(String xmlStr){
		// One PhonebookGroupInfo per PhoneGroupItem, added at its end tag; authorname fills the
		// user name.
		List<PhonebookGroupInfo> pbglist = new ArrayList<PhonebookGroupInfo>();
		PhonebookGroupInfo lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("PhoneGroupItem".equals(tagNm)){
		            		lineData = new PhonebookGroupInfo();
		               }else if("groupDetail".equals(tagNm)){
		            	   lineData.setGroupDetail(pp.nextText());
		               }else if("groupName".equals(tagNm)){
		            	   lineData.setGroupName(pp.nextText());
		               }else if("noDelete".equals(tagNm)){
		            	   lineData.setNoDelete(pp.nextText());
		               }else if("keyid".equals(tagNm)){
		            	   lineData.setKeyID(pp.nextText());
		               }else if("shareRange".equals(tagNm)){
		            	   lineData.setShareRange(pp.nextText());
		               }else if("shareTarget1".equals(tagNm)){
		            	   lineData.setShareTarget1(pp.nextText());
		               }else if("authorname".equals(tagNm)){
		            	   lineData.setUserName(pp.nextText());
		               }else if("isowner".equals(tagNm)){
		            	   lineData.setIsowner(pp.nextText());
		               }else if("editpermission".equals(tagNm)){
		            	   lineData.setEditPermission(pp.nextText());
		               }
	            	   
	            	   break;
	            	   
	            case XmlPullParser.END_TAG:
		            	String tagNmE = pp.getName();
				        if("PhoneGroupItem".equals(tagNmE)){
				        	pbglist.add(lineData);
				        	lineData = null;
			           }
	            	break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pbglist;
	}

	//外部共有URL作成用の返却解析メソッド
	/**
	 * 機能：外部共有作成時にレスポンスされたファイル情報解析
	 * パラメータ：xmlStr(レスポンスされたＸＭＬデータ文字列)
	 * 戻り値：CommWebShareStatus(WEBShareURLのステータス情報)
	 * @param xmlStr
	 * @return
	 */
	public CommWebShareStatus xmlWebURLDataParser(String xmlStr){
		// Collects the valid days, download key and download password; a repeated tag keeps its
		// last value.
		CommWebShareStatus webStatus = new CommWebShareStatus();
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("valid-day".equals(tagNm)){
	            		   webStatus.setValidDay(pp.nextText());
		               }else if("download-key".equals(tagNm)){
		            	   webStatus.setDownloadKey(pp.nextText());
		               }else if("download-password".equals(tagNm)){
		            	   webStatus.setDownloadPassword(pp.nextText());
	            	   }
	            	   
	            	   break;
	            	   
				     default:
	        		  break;
	        		  
	            }

	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			// -1 marks a parse failure; fields set before it remain.
			webStatus.setErrorCode(-1);
		}
		return webStatus;
	}
	
	
	/**
	 * 機能：ネットワークプリントにスプール保存した際にレスポンスされた情報解析
	 * パラメータ：xmlStr(レスポンスされたＸＭＬデータ文字列)
	 * 戻り値：CommNetPrintStatus(ネットワークプリントのステータス情報)
	 * @param xmlStr
	 * @return
	 */
	public CommNetPrintStatus xmlNetPrintParser(String xmlStr){
		// Collects fileKey, detail and faultdetail into one status object.
		CommNetPrintStatus resultStatus = new CommNetPrintStatus();
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("fileKey".equals(tagNm)){
	            		   resultStatus.setFileKey(pp.nextText());
		               }else if("detail".equals(tagNm)){
		            	   resultStatus.setDetail(pp.nextText());
		               }else if("faultdetail".equals(tagNm)){
		            	   resultStatus.setFaultDetail(pp.nextText());
	            	   }
	            	   
	            	   break;
	            	   
				     default:
	        		  break;
	        		  
	            }

	          eventType = pp.next();          
	        }
		} catch (Exception e) {
			// -1 error code on any parse failure, as in the web-share parser.
			resultStatus.setErrorCode(-1);
		}
		return resultStatus;
	}

	
	
	

	
	
	/**
	 * 機能：XML解析
	 * パラメータ：xmlStr(解析対象の文字列)
	 * 		   isGetMessage(エラーコードではなく、メッセージを取得したい場合はtrue)
	 * @param xmlStr　isGetMessage
	 * @return エラーコードもしくはメッセージ
	 */
	public String xmlErrorParser(String xmlStr, boolean isGetMessage){
		// An empty result means no matching element was found or the document failed to parse
		// before one was read.
		String errorCodeStr = "";
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   // isGetMessage selects which single element is read: Message when true,
	            	   // Code when false. E.g. <Error><Code>E01</Code><Message>x</Message></Error>
	            	   // gives "E01" or "x"; a later match overwrites an earlier one.
	            	   if( isGetMessage ){
		            	   // Messageの取得処理
		            	   if("Message".equals(tagNm)){
		            		   errorCodeStr = pp.nextText();
			               }
	            	   }else{
		            	   // Codeの取得処理
		            	   if("Code".equals(tagNm)){
		            		   errorCodeStr = pp.nextText();
			               }
	            	   }
	            	   break;
			     default:
	        		  break;
	            }
	          eventType = pp.next();          
	        }
		} catch (Exception e) {}
		return errorCodeStr;
	}
	
	/**
	 * 機能：チャットメッセージ投稿XMLの構成
	 * パラメータ：chatdetail(チャットの本文), attach(添付ファイルのフルパス)
	 * 戻り値：resultStr(返却用XML)
	 * attach未設定の場合は"F"をセット
	 * @param chatdetail
	 * @param attFilePath
	 * @return resultStr
	 */
	public static String createChatXml(String chatdetail, String attFilePath){
		String resultStr = "";
		//本文もドキュメントも何もない場合は空文字返却
		if("".equals(chatdetail) && "".equals(attFilePath)){
			// Returns "" only when both arguments are exactly empty; "" with "F" still builds a
			// document with an empty chatdetail.
			return resultStr;
		}
		StringBuilder sBuild = new StringBuilder();
		sBuild.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sBuild.append("<chatcontent>");
		// Values go into CDATA, so markup characters in the text need no entity escaping;
		// escapeCdata handles the one sequence CDATA cannot hold.
		sBuild.append("<chatdetail><![CDATA[" + escapeCdata(chatdetail) + "]]></chatdetail>");
		// The literal "F" means no attachment and omits the filename and attach elements;
		// attFilePath must not be null, since equals is called on it.
		if(!attFilePath.equals("F")){
			//フォルダ名からファイル名のみ切り出す
			String attFileName = attFilePath.substring( attFilePath.lastIndexOf("/") + 1, attFilePath.length() );
			// The file name is the text after the last "/": "/docs/report.pdf" gives "report.pdf";
			// with no "/", lastIndexOf returns -1, so the whole path is used.
			sBuild.append("<filename><![CDATA[" + escapeCdata(attFileName) + "]]></filename>");
			sBuild.append("<attach><![CDATA[" + escapeCdata(attFilePath) + "]]></attach>");
		}
		sBuild.append("</chatcontent>");
		resultStr = sBuild.toString();
		return resultStr;
	}
	
	//CDATA内の終端文字列を分割し、CDATAセクションが途中で閉じないようにする
	private static String escapeCdata(String str){
		// null passes through as null.
		if(str == null){
			return null;
		}
		// Each "]]>" becomes "]]]]><![CDATA[>": the current section ends after "]]" and a new one
		// opens with ">". E.g. "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as
		// "a]]>b".
		return str.replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * 機能：チャット添付ファイル情報ＸＭＬを解析
	 * パラメータ：xmlStr(レスポンスされたＸＭＬデータ文字列)
	 * 戻り値：ChatInfo.FileDetail(チャット添付ファイル情報)
	 * @param xmlStr
	 * @return chatFile
	 */
	public static ChatInfo.FileDetail xmlChatFileParse(String xmlStr) {
		// Reads the chatdetail, filename and attach elements that createChatXml writes; next()
		// reports CDATA as TEXT and joins adjacent pieces, so a value split by escapeCdata comes
		// back whole.
		ChatInfo.FileDetail chatFile = new ChatInfo.FileDetail();

		try {
			XmlPullParser pp = Xml.newPullParser();
			pp.setInput(new StringReader(xmlStr));
			String positionTagName = "";
			int eventType = pp.getEventType();
			boolean exitFlg = false;
			
			while ((eventType != XmlPullParser.END_DOCUMENT) && ( ! exitFlg )) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						{
						// Text is routed by the latest start tag, as in xmlLisenceParse.
						positionTagName = pp.getName();
						break;
						}
					case XmlPullParser.TEXT:
						{
						if ("chatdetail".equals(positionTagName)) {
							chatFile.setChatDetail(pp.getText());
						} else if ("filename".equals(positionTagName)) {
							chatFile.setAttFileName(pp.getText());
						} else if ("attach".equals(positionTagName)) {
							chatFile.setAttFilePath(pp.getText());
						}
						break;
						}
					default: {
						break;
					}
				}
				eventType = pp.next();
			}
		} catch (Exception e) {
			// -1 flags a parse failure; fields read before it remain.
			chatFile.setErrorCode( -1 );
		}

		return chatFile;
	}

	/**
	 * 機能：チャットメンバー情報ＸＭＬを解析
	 * パラメータ：xmlStr(レスポンスされたＸＭＬデータ文字列)
	 * 戻り値：aclUserList(リスト形式のメンバー情報、キャンセル時はnull)
	 */
	public List<ChatInfo.Member> xmlChatMemberDataParser(String xmlStr){
		// One Member per user element, added at its end tag; id, key, flg and name fill the
		// current member.
		List<ChatInfo.Member> aclUserList = new ArrayList<ChatInfo.Member>();
		ChatInfo.Member lineData = null;
		try {
	        XmlPullParser pp = Xml.newPullParser(); 
	        pp.setInput(new StringReader(xmlStr));
	        int eventType = pp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	String tagNm = pp.getName();

	            switch (eventType){
	               case XmlPullParser.START_TAG:
	            	   if("user".equals(tagNm)){
		            		lineData = new ChatInfo.Member();
		               }else if("id".equals(tagNm)){
		            	   lineData.setUserID(pp.nextText());
		               }else if("key".equals(tagNm)){
		            	   lineData.setUserKey(pp.nextText());
		               }else if("flg".equals(tagNm)){
		            	   lineData.setUserFlg(pp.nextText());
		               }else if("name".equals(tagNm)){
		            	   lineData.setUserName(pp.nextText());
		               }
	            	   break;
	            	   
	            case XmlPullParser.END_TAG:
		            	String tagNmE = pp.getName();
				        if("user".equals(tagNmE)){
				        	aclUserList.add(lineData);
				        	lineData = null;
			           }
	            	break;
			     default:
	        		  break;
	        		  
	            }
	          eventType = pp.next();          
				//キャンセル処理
				if(CommCoreSubUser.isCancelFlg){
					// Cancellation is checked after each event and turns the result into null,
					// discarding members already read.
					aclUserList = null;
					return aclUserList;
				}
	        }
		} catch (Exception e) {
			// Errors are printed; members completed before them are returned.
			e.printStackTrace();
		}
		return aclUserList;
	}
}
