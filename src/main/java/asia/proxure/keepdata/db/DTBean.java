/*
 * Plain holders for the app's locally stored records, one static nested class per record kind,
 * plus four upload-kind constants. Most members are getters and setters. The logic lies in
 * accessors that decode colon-packed strings (UploadTb type and permission; CacheInfoTb name, size
 * and page count), in CallLogTb, which maps its stored call type to codes and writes itself as
 * XML, and in OfflineLogTb, which writes itself as JSON. DatabaseHelper fills a SettingTb to seed
 * or migrate the settings row. Instances share no state.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.util.Xml;

import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class DTBean{


/**
 * Upload-kind codes 0 to 3; UploadFolderTb starts its upType at UP_AULBUM.
 */
public static final int UP_AULBUM = 0;
public static final int UP_MEMO = 1;
public static final int UP_AUDIO = 2;
public static final int UP_FAVORITE = 3;

/**
 * One queued upload entry; upTypeAndPermission packs two values as "type:permission", and the
 * default "2:0" decodes to type "2" and permission "0".
 */
public static class UploadTb {
	private int rowid;
	private String localpath = "";
	private String cloudpath = "";
	private String applytype = "";
	private String timeStamp = "0";
	private String upTypeAndPermission = "2:0";
	
	public int getRowid() {
		return rowid;
	}
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}
	public String getLocalpath() {
		return localpath;
	}
	public String getCloudpath() {
		return cloudpath;
	}
	public void setCloudpath(String cloudpath) {
		this.cloudpath = cloudpath;
	}
	public void setApplytype(String applytype) {
		this.applytype = applytype;
	}
	public String getApplytype() {
		return applytype;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setUpTypeAndPermission(String upTypeAndPermission) {
		this.upTypeAndPermission = upTypeAndPermission;
	}
	public String getUpTypeAndPermission() {
		return upTypeAndPermission;
	}
	/**
	 * Splits on ":" and takes the first part only when exactly two parts come back: "1:3" gives
	 * "1", while "5", "1:2:3" or "1:" (split drops the trailing empty part) all fall back to "2".
	 */
	public String getUpType() {
		String[] fileInfo = upTypeAndPermission.split(":");
		String upType = "2";
	    if(fileInfo.length == 2){
	    	upType = fileInfo[0];
	    }
		return upType;
	}
	/**
	 * Same split rule as getUpType but takes the second part: "1:3" gives "3", and any other shape
	 * gives "0".
	 */
	public String getPermission() {
		String[] fileInfo = upTypeAndPermission.split(":");
		String permission = "0";
	    if(fileInfo.length == 2){
	    	permission = fileInfo[1];
	    }
		return permission;
	}
}


/**
 * One call-history record; callType holds either a marker string ("CALLIN" or "CALLIN_EXT") or a
 * number as text, and defaults to "CALLIN".
 */
public static class CallLogTb {
	private String callType = "CALLIN";
	private int rowid;
	private String telDate;
	private String telName;
	private String telNumber;

	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public String getTelDate() {
		return telDate;
	}

	public void setTelDate(String telDate) {
		this.telDate = telDate;
	}

	public String getTelName() {
		return telName;
	}

	public void setTelName(String telName) {
		this.telName = telName;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	/**
	 * Maps the two markers to 99 and 98, otherwise parses callType as an int: "3" gives 3, while a
	 * non-numeric or null value makes Integer.valueOf throw NumberFormatException, which is
	 * swallowed so 0 comes back. expCallLog depends on 99 and 98 to tell the incoming cases apart.
	 */
	public int getCallType() {
		if("CALLIN".equals(callType)){
			return 99;
		}else if("CALLIN_EXT".equals(callType)){
			return 98;
		}
		int c = 0;
		try {
			c = Integer.valueOf(callType);
		} catch (NumberFormatException e) {
		}
		return  c;
	}

	/**
	 * Empty for both incoming markers, otherwise the raw callType string, which expCallLog writes
	 * as element4.
	 */
	public String getCallWithMode() {
		if("CALLIN".equals(callType) || "CALLIN_EXT".equals(callType)){
			return "";
		}
		else{
			return callType;
		}
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/**
	 * Builds a standalone UTF-8 XML document rooted at Log, with Type, element1 to element3 and,
	 * only for the callout case, element4. Any exception while serializing is printed and an empty
	 * string is returned instead of a partial document.
	 */
	public String expCallLog() {
			XmlSerializer serialize = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serialize.setOutput(writer);
				serialize.startDocument("UTF-8", true);
				  serialize.startTag("", "Log");
				  serialize.startTag("","Type");
				  // Every value other than 99 and 98, including the 0 from an unparsable type, is
				  // written as callout.
				  if(getCallType() == 99){
					  serialize.text("callin");  
				  }else if(getCallType() == 98){
					  serialize.text("callinext"); 
				  }else{
					  serialize.text("callout");    
				  }
				  serialize.endTag("","Type");
				  serialize.startTag("","element1");
				  serialize.text(getTelDate());  // 日付
				  serialize.endTag("","element1"); 
				  serialize.startTag("","element2");
				  serialize.text(getTelName());  // 名前
				  serialize.endTag("","element2");
				  serialize.startTag("","element3");
				  serialize.text(getTelNumber());  // 番号
				  serialize.endTag("","element3");
				  // Same test as the Type branch, so element4 appears exactly when Type is
				  // callout.
				  if((getCallType() != 99 )&&(getCallType() != 98)){
					  serialize.startTag("","element4");
					  serialize.text(getCallWithMode());  // 発信モード
					  serialize.endTag("","element4");
				  }
				  serialize.endTag("", "Log");
				  serialize.endDocument();
				  return writer.toString();
			}	catch (Exception e) {
				e.printStackTrace();
			}
		return "";
}	
	
}
/**
 * Account, server and proxy settings held as a single record; DatabaseHelper fills one either from
 * defaults or from the old setting table, and leaves the ipp fields at their defaults.
 */
public static class SettingTb {
	private int rowid;
	private String corpCode = "";
	private String userId = "";
	private String password = "";
	private String loginServerIp = "";
	private int loginServerPort = 0;
	private String serverIp = "";
	private int serverPort = 0;
	private int useProxy = 0;
	private String proxyServerIp = "";
	private int proxyServerPort = 0;
	private String proxyUId = "";
	private String proxyPsw = "";
	private String deviceId = "";
	
	private boolean ippEnabled = false;
	private String ippAccount = "";
	private String ippServerWAN = "";
	private String ippServerLAN = "";
	private String ippUserName = "";
	private String ippPassword = "";
	private String ippTransport = "";
	private String ippAudioCodecsWAN = "";
	private String ippAudioCodecsLAN = "";
	private String ippSrtp = "";
	private String ippRegint = "";
	private String ippNumber = "";
	private String ippVoiceMailNumber = "";
	private String ippKeepalive = "";
	
	public int getRowid() {
		return rowid;
	}
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	
	
	public String getCorpId() {
		return corpCode;
	}
	public void setCorpId(String corpCode) {
		// Corp code and user ID pass through Utility.trimSpace on the way in, so getCorpId and
		// getUserId may not return the raw input; the other string setters store their argument as
		// given.
		this.corpCode = Utility.trimSpace(corpCode);
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = Utility.trimSpace(userId);
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getLoginServerIp() {
		return loginServerIp;
	}
	public void setLoginServerIp(String loginServerIp) {
		this.loginServerIp = loginServerIp;
	}
	public int getLoginServerPort() {
		return loginServerPort;
	}
	public void setLoginServerPort(int loginServerPort) {
		this.loginServerPort = loginServerPort;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Only the value 1 counts as enabled; 0 or any other number reads as false.
	 */
	public boolean isUseProxy() {
		return useProxy == 1;
	}

	public int getUseProxy() {
		return useProxy;
	}

	public void setUseProxy(int useProxy) {
		this.useProxy = useProxy;
	}

	public String getProxyServerIp() {
		return proxyServerIp;
	}

	public void setProxyServerIp(String proxyServerIp) {
		this.proxyServerIp = proxyServerIp;
	}

	public int getProxyServerPort() {
		return proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public String getProxyUId() {
		return proxyUId;
	}

	public void setProxyUId(String proxyUId) {
		this.proxyUId = proxyUId;
	}

	public String getProxyPsw() {
		return proxyPsw;
	}

	public void setProxyPsw(String proxyPsw) {
		this.proxyPsw = proxyPsw;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public boolean getIppEnabled() {
		return ippEnabled;
	}

	public void setIppEnabled(boolean ippEnabled) {
		this.ippEnabled = ippEnabled;
	}

	public String getIppAccount() {
		return ippAccount;
	}

	public void setIppAccount(String ippAccount) {
		this.ippAccount = ippAccount;
	}

	public String getIppServerWAN() {
		return ippServerWAN;
	}

	public void setIppServerWAN(String ippServerWAN) {
		this.ippServerWAN = ippServerWAN;
	}
	
	public String getIppServerLAN() {
		return ippServerLAN;
	}

	public void setIppServerLAN(String ippServerLAN) {
		this.ippServerLAN = ippServerLAN;
	}

	public String getIppUserName() {
		return ippUserName;
	}

	public void setIppUserName(String ippUserName) {
		this.ippUserName = ippUserName;
	}

	public String getIppPassword() {
		return ippPassword;
	}

	public void setIppPassword(String ippPassword) {
		this.ippPassword = ippPassword;
	}
	
	public String getIppTransport() {
		return ippTransport;
	}
	
	public void setIppTransport(String ippTransport) {
		this.ippTransport = ippTransport;
	}
	
	public String getIppAudioCodecsWAN() {
		return ippAudioCodecsWAN;
	}
	
	public void setIppAudioCodecsWAN(String ippAudioCodecsWAN) {
		this.ippAudioCodecsWAN = ippAudioCodecsWAN;
	}
	
	public String getIppAudioCodecsLAN() {
		return ippAudioCodecsLAN;
	}
	
	public void setIppAudioCodecsLAN(String ippAudioCodecsLAN) {
		this.ippAudioCodecsLAN = ippAudioCodecsLAN;
	}
	
	public String getIppSrtp() {
		return ippSrtp;
	}
	
	public void setIppSrtp(String ippSrtp) {
		this.ippSrtp = ippSrtp;
	}
	
	public String getIppRegint() {
		return ippRegint;
	}
	
	public void setIppRegint(String ippRegint) {
		this.ippRegint = ippRegint;
	}
	
	public String getIppNumber() {
		return ippNumber;
	}
	
	public void setIppNumber(String ippNumber) {
		this.ippNumber = ippNumber;
	}
	
	public String getIppVoiceMailNumber() {
		return ippVoiceMailNumber;
	}
	
	public void setIppVoiceMailNumber(String ippVoiceMailNumber) {
		this.ippVoiceMailNumber = ippVoiceMailNumber;
	}
	
	public String getIppKeepalive() {
		return ippKeepalive;
	}
	
	public void setIppKeepalive(String ippKeepalive) {
		this.ippKeepalive = ippKeepalive;
	}
	
	
}
/**
 * One cached resource; srcNameAndSize packs "name:size" or "name:size:pages", which the three
 * getters below decode.
 */
public static class CacheInfoTb {
	private int rowid;
	private String resouceName;
	private String resouceGetTime;
	private String timeStamp;
	private String srcNameAndSize;
	private String localPath;
	

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	public int getRowid() {
		return rowid;
	}
	public void setResouceName(String resouceName) {
		this.resouceName = resouceName;
	}
	public String getResouceName() {
		return resouceName;
	}
	public void setResouceGetTime(String resouceGetTime) {
		this.resouceGetTime = resouceGetTime;
	}
	public String getResouceGetTime() {
		return resouceGetTime;
	}
	public String getSrcNameAndSize() {
		return srcNameAndSize;
	}
	public void setSrcNameAndSize(String srcNameAndSize) {
		this.srcNameAndSize = srcNameAndSize;
	}
	
	// 元のファイル名を返す
	public String getSrcFileName(){
		// With "a.pdf:1024:12" this returns "a.pdf"; a value with no colon yields "".
		String[] fileInfo = srcNameAndSize.split(":");
		String srcFileName = "";
	    if(fileInfo.length >= 2){
	    	srcFileName = fileInfo[0];
	    }

	    return srcFileName;
	}

	// 元のファイルサイズを返す
	public long getFileSizeL(){
		String[] fileInfo = srcNameAndSize.split(":");
		// Starts from the whole string so that a bare number still parses: "2048" and "a.jpg:2048"
		// both give 2048, and anything Long.parseLong rejects gives 0.
		String fileSize = srcNameAndSize;
	    if(fileInfo.length >= 2){
	    	fileSize = fileInfo[1];
	    }

	    long retsize = 0;
		try{
		    retsize = Long.parseLong(fileSize);
		}catch(Exception e){}
	    return retsize;
	}

	// pdfファイルのページ数を返す
	public String getPdfTotalPage(){
		// Only a three-part value carries a page count: "a.pdf:1024:12" gives "12", and
		// "a.jpg:2048" gives "0".
		String[] fileInfo = srcNameAndSize.split(":");
		String pdfPage = "0";
	    if(fileInfo.length == 3){
	    	pdfPage = fileInfo[2];
	    }
	    return pdfPage;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getTimeStamp() {
		return timeStamp;
	}

	public String getModifiedSince() {
		//タイムスタンプを変換. 数値でなければ0とする
		long timeStampL = 0;
		try{
			timeStampL = Long.parseLong(timeStamp);
		}catch(Exception e){}
		// A null timeStamp is caught the same way as a non-numeric one, so getGMTDate then
		// receives 0.
		return Utility.getGMTDate(timeStampL);
	}
	

}

public static class FileNameTb {
	private int rowid;
	private int name;
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	public int getRowid() {
		return rowid;
	}
	public void setName(int name) {
		this.name = name;
	}
	public int getName() {
		return name;
	}
	
}

/**
 * Upload destination setting: the file kind (upType), whether today's dated folder is used, and a
 * folder ID whose prefix selects the shared or personal root when the path is shown.
 */
public static class UploadFolderTb {

	//アップロードするファイル種別
	private int upType = DTBean.UP_AULBUM;  

	//本日日付フォルダ
	//   * 0：指定したパスのフォルダ
	//   * 1：本日日付のフォルダ
	private int todayFolder = 1;
	

	private String specifiedPath = "";
	private String specifiedFolderId = "";
	private String temp = "";
	
	public int getUpType() {
		return upType;
	}
	public void setUpType(int upType) {
		this.upType = upType;
	}
	public void setTodayFolder(int todayFolder) {
		this.todayFolder = todayFolder;
	}
	public int getTodayFolder() {
		return todayFolder;
	}
	/**
	 * Only 1 means today's folder; 0 and any other value mean the specified path.
	 */
	public boolean isTodayFolder() {
		return (todayFolder == 1)?true:false;
	}
	/**
	 * Returns the destination as shown to the user. It is empty only when today's folder is in use
	 * and no folder ID is set, so a non-empty ID is shown even in today's-folder mode. An ID
	 * starting with "/SHAREFOLDER" has that prefix swapped for ResouceValue.rootShare, e.g.
	 * "/SHAREFOLDER/docs" becomes the shared root plus "/docs". Otherwise the first "/FOLDER" is
	 * swapped for the personal root.
	 */
	public String dispUpLoadPath(Context con) {
		if(isTodayFolder() && "".equals(getSpecifiedFolderId())) {
			return "";
		}
		else if(getSpecifiedFolderId().startsWith("/SHAREFOLDER")) {
			return getSpecifiedFolderId().replaceFirst("/SHAREFOLDER", ResouceValue.rootShare(con));
		}
		return getSpecifiedFolderId().replaceFirst("/FOLDER", ResouceValue.rootPersonal(con));
	}
	public String getSpecifiedPath() {
		return specifiedPath;
	}
	public void setSpecifiedPath(String specifiedPath) {
		this.specifiedPath = specifiedPath;
	}
	public String getSpecifiedFolderId() {
		return specifiedFolderId;
	}
	public void setSpecifiedFolderId(String specifiedFolderId) {
		this.specifiedFolderId = specifiedFolderId;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}

}

/**
 * One recorded offline action, exported as JSON by expOfflineLog.
 */
public static class OfflineLogTb {
		private int rowid;
		private String actTime = ""; 
		private String type = "";
		private String act = ""; 
		private String fileName = ""; 
		
		private String fullPath = ""; 
		private String kigyouKey = ""; 
		private String userKey = ""; 
		
		public int getRowid() {
			return rowid;
		}
		public void setRowid(int rowid) {
			this.rowid = rowid;
		}
		public String getActTime() {
			return actTime;
		}
		public void setActTime(String actTime) {
			this.actTime = actTime;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getAct() {
			return act;
		}
		public void setAct(String act) {
			this.act = act;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}
		public String getKigyouKey() {
			return kigyouKey;
		}
		public void setKigyouKey(String kigyouKey) {
			this.kigyouKey = kigyouKey;
		}
		public String getUserKey() {
			return userKey;
		}
		public void setUserKey(String userKey) {
			this.userKey = userKey;
		}
		
		/**
		 * Builds a JSON object with the short keys KK, UK, Type, Act, FP and LAT from the matching
		 * getters; rowid and fileName are left out. A JSONException is printed and yields an empty
		 * string.
		 */
		public String expOfflineLog() {
			try{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("KK", getKigyouKey());
				jsonObj.put("UK", getUserKey());
				jsonObj.put("Type", getType());
				jsonObj.put("Act", getAct());
				jsonObj.put("FP", getFullPath());
				jsonObj.put("LAT", getActTime());
				  
				  return jsonObj.toString();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		return "";
		}
}



}
