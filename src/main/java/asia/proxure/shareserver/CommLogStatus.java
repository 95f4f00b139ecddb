/*
 * Mutable holder for one operation-log or call-history entry, with separate field groups for files
 * and folders, schedules, phone-book entries, phone-book groups and calls. setType maps a type
 * string onto the Type enum, and getDispMiddName then uses that type to choose which group's field
 * is the entry's display name. String fields start as "" and the error code as 0. Many fields have
 * setters only, so this class stores them without ever reading them back.
 */
package asia.proxure.shareserver;

/**
 * 操作ログ・発着信履歴の情報を管理するクラス
 *
 */
public class CommLogStatus {

	/** 処理種別 */
	public enum Type {
		/**
		 * setType matches these constants by name, ignoring case, so renaming or adding one
		 * changes which input strings are recognised.
		 */
		CALLIN, CALLOUT, FILE, FOLDER, PBGROUP, PHONEBOOK, SCHEDULE
	}

	/** 処理種別（不明な種別はnull） */
	private Type logType = null;
	/** アクション種別・実行日時 */
	private String act = "";
	private String actTime = "";
	/** ファイル／フォルダ情報 */
	private String fullPath = "";
	private String modifyDate = "";
	private String name = "";
	/**
	 * Kept as a string; getSize parses it on every call rather than storing a number.
	 */
	private String size = "";
	private String folderID = "";
	private String timeStamp = "";
	private String resourceName = "";
	private String authorName = "";
	private String ownerID = "";
	/** スケジュール情報 */
	private String beginHour = "";
	private String endHour = "";
	private String beginMin = "";
	private String endMin = "";
	private String isAllDay = "";
	private String eventDetail = "";
	private String position = "";
	private String harf = "";
	private String startYear = "";
	private String startMonth = "";
	private String startDay = "";
	private String endYear = "";
	private String endMonth = "";
	private String endDay = "";
	/** 電話帳情報 */
	private String nameSei = "";
	private String nameMei = "";
	private String nameKana = "";
	private String phoneNumber1 = "";
	private String phoneNumber2 = "";
	private String phoneNumber3 = "";
	private String mailAddress1 = "";
	private String mailAddress2 = "";
	private String mailAddress3 = "";
	private String mailNumber = "";
	private String address = "";
	private String memo = "";
	/** 電話帳グループ情報 */
	private String groupDetail = "";
	private String groupName = "";
	/** 発着信履歴（日時・名前・番号） */
	private String telDate = "";
	private String telName = "";
	private String telNumber = "";
	/** エラーコード */
	private int ErrorCode = 0;

	/**
	 * Stays null until setType matches a name, and goes back to null after any later call that
	 * matches nothing.
	 */
	public Type getLogType() {
		return logType;
	}

	/**
	 * 処理種別を設定（file, folder, schedule, phonebook, pbgroup, callin, callout）
	 */
	public void setType(String type) {
		// Reset first so an unknown or null type leaves null rather than the previous type; with
		// null, equalsIgnoreCase is false for every constant.
		logType = null;
		// The loop does not stop at a match, but constant names are distinct, so at most one can
		// match; e.g. "callIn" and "CALLIN" both give CALLIN, while "call" gives null.
		for (Type t : Type.values()) {
			if (t.name().equalsIgnoreCase(type)) {
				logType = t;
			}
		}
	}

	/**
	 * 1行目に表示する名前（処理種別により件名・氏名・グループ名・相手名・ファイル名）
	 */
	public String getDispMiddName() {
		// FILE, FOLDER and a null type all fall through to name at the end.
		if (logType == Type.SCHEDULE) {
			return eventDetail;
		} else if (logType == Type.PHONEBOOK) {
			// Joined with one space, then trimmed, so a missing half leaves no stray space: sei
			// "A" with mei "" gives "A", and both set give "A B".
			return (nameSei + " " + nameMei).trim();
		} else if (logType == Type.PBGROUP) {
			return groupName;
		} else if (logType == Type.CALLIN || logType == Type.CALLOUT) {
			// Incoming and outgoing calls share telName.
			return telName;
		}
		return name;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getActTime() {
		return actTime;
	}

	public void setActTime(String actTime) {
		this.actTime = actTime;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * ファイルサイズ。数値でない場合は0
	 */
	public long getSize() {
		try {
			// Any parse failure returns 0, whether the value is null, non-numeric, a decimal such
			// as "1.5", or beyond long range; "1024" gives 1024.
			return Long.parseLong(size);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Stored as given; its validity is only tested when getSize parses it.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public void setBeginHour(String beginHour) {
		this.beginHour = beginHour;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public void setBeginMin(String beginMin) {
		this.beginMin = beginMin;
	}

	public void setEndMin(String endMin) {
		this.endMin = endMin;
	}

	public void setIsAllDay(String isAllDay) {
		this.isAllDay = isAllDay;
	}

	public void setEventDetail(String eventDetail) {
		this.eventDetail = eventDetail;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setHarf(String harf) {
		this.harf = harf;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public void setEndMonth(String endMonth) {
		this.endMonth = endMonth;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	public void setNameSei(String nameSei) {
		this.nameSei = nameSei;
	}

	public void setNameMei(String nameMei) {
		this.nameMei = nameMei;
	}

	public void setNameKana(String nameKana) {
		this.nameKana = nameKana;
	}

	public String getPhoneNumber1() {
		return phoneNumber1;
	}

	public void setPhoneNumber1(String phoneNumber1) {
		this.phoneNumber1 = phoneNumber1;
	}

	public void setPhoneNumber2(String phoneNumber2) {
		this.phoneNumber2 = phoneNumber2;
	}

	public void setPhoneNumber3(String phoneNumber3) {
		this.phoneNumber3 = phoneNumber3;
	}

	public void setMailAddress1(String mailAddress1) {
		this.mailAddress1 = mailAddress1;
	}

	public void setMailAddress2(String mailAddress2) {
		this.mailAddress2 = mailAddress2;
	}

	public void setMailAddress3(String mailAddress3) {
		this.mailAddress3 = mailAddress3;
	}

	public void setMailNumber(String mailNumber) {
		this.mailNumber = mailNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setGroupDetail(String groupDetail) {
		this.groupDetail = groupDetail;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Call fields come back exactly as set; no date parsing happens here.
	 */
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

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}
}
