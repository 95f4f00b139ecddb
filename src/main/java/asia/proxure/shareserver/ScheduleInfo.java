/*
 * Serializable schedule event whose date and time parts are held as separate strings, as are its
 * "0"/"1" flags. A nested UserInfo type holds participants and the substitute. Numeric views are
 * derived on demand: toInt parses a trimmed string and falls back to 0, and toCalendar builds a
 * Calendar from five parts; getStartDateTime, getEndDateTime, isMorning and getDayOfMonth all rest
 * on these two helpers. exportXML writes an Event document through the shared addTag helper, with
 * UserInfo elements nested through UserInfo.exportXML. The am, pm and dayOfMonth fields are not
 * exported.
 */
package asia.proxure.shareserver;

import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * スケジュール情報を管理するクラス
 *
 */
public class ScheduleInfo implements Serializable {

	/**
	 * UserInfo is Serializable too, so participants and the substitute serialize with the event,
	 * provided the list implementation is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/** 開始日付(年・月・日) */
	private String startYear = "";
	private String startMonth = "";
	private String startDay = "";
	/** 開始時刻(時・分) */
	private String beginHour = "";
	private String beginMin = "";
	/** 終了日付(年・月・日) */
	private String endYear = "";
	private String endMonth = "";
	private String endDay = "";
	/** 終了時刻(時・分) */
	private String endHour = "";
	private String endMin = "";
	/** 終日フラグ (0:終日でない　1:終日) */
	private String isAllDay = "0";
	/** 件名 */
	private String eventDetail = "";
	/** 場所 */
	private String position = "";
	/** スケジュールキーID */
	private String keyID = "0";
	/** 午前・午後 */
	private String harf = "";
	/** 共有範囲 (0:プライベート　1:部署　2:全社) */
	private String shareRange = "0";
	/** 共有先部署 */
	private String shareTarget1 = "";
	private String shareTarget2 = "";
	private String shareTarget3 = "";
	/** 共有範囲の表示文字列 */
	private String shareRangeDetail = "";
	/** 編集権限（0:権限なし　1:権限あり） */
	private String editPermission = "1";
	/** 更新者ID・名 */
	private String authorId = "";
	private String authorName = "";
	/** オーナーID・名 */
	private String ownerId = "";
	private String ownerName = "";
	/** オーナーかどうか (0:非オーナー　1:オーナー) */
	private String isowner = "1";
	/** 参加者リスト */
	private List<UserInfo> userInfoList;
	/** 代理登録者 */
	private UserInfo substitutionInfo;
	/** 月単位取得時：日・午前予定有無・午後予定有無 */
	private String dayOfMonth = "";
	/**
	 * am and pm start false and change only through their setters; nothing here derives them from
	 * the times.
	 */
	private boolean am = false;
	private boolean pm = false;
	/** エラーコード */
	private int ErrorCode = 0;

	/**
	 * ユーザー情報（参加者・代理登録者・部署所属ユーザー）
	 */
	public static class UserInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * All three start as ""; an unset one is still exported as an empty element.
		 */
		private String user_id = "";
		private String user_name = "";
		private String user_key = "";
		private int ErrorCode = 0;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getUser_key() {
			return user_key;
		}

		public void setUser_key(String user_key) {
			this.user_key = user_key;
		}

		public int getErrorCode() {
			return ErrorCode;
		}

		public void setErrorCode(int errorCode) {
			ErrorCode = errorCode;
		}

		/** user_id・user_nm・user_keyを出力 */
		private void exportXML(XmlSerializer serializer, String tagName) throws IOException {
			// The outer exportXML calls this with "UserInfo" for each participant and
			// "SubstitutionInfo" for the substitute. It is private, yet reachable there because
			// nested and enclosing classes share private access.
			serializer.startTag("", tagName);
			// addTag is the outer class's static helper, so null values here also become empty
			// elements.
			addTag(serializer, "user_id", user_id);
			addTag(serializer, "user_nm", user_name);
			addTag(serializer, "user_key", user_key);
			serializer.endTag("", tagName);
		}
	}

	public String getStartYear() {
		return startYear;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	public String getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}

	public String getStartDay() {
		return startDay;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public String getBeginHour() {
		return beginHour;
	}

	public void setBeginHour(String beginHour) {
		this.beginHour = beginHour;
	}

	public String getBeginMin() {
		return beginMin;
	}

	public void setBeginMin(String beginMin) {
		this.beginMin = beginMin;
	}

	public String getEndYear() {
		return endYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public String getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(String endMonth) {
		this.endMonth = endMonth;
	}

	public String getEndDay() {
		return endDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	/**
	 * endHour and endMin have no getters; they are read back only through getEndDateTime and
	 * exportXML.
	 */
	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public void setEndMin(String endMin) {
		this.endMin = endMin;
	}

	/**
	 * Raw flag string as stored; isAllDay() below gives the boolean view.
	 */
	public String getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(String isAllDay) {
		this.isAllDay = isAllDay;
	}

	/**
	 * 終日フラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isAllDay() {
		// Only exactly "1" is true, so the default "0", null and "true" all mean not all-day.
		return "1".equals(isAllDay);
	}

	public String getEventDetail() {
		return eventDetail;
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

	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public void setHarf(String harf) {
		this.harf = harf;
	}

	public String getShareRange() {
		return shareRange;
	}

	public void setShareRange(String shareRange) {
		this.shareRange = shareRange;
	}

	public String getShareTarget1() {
		return shareTarget1;
	}

	public void setShareTarget1(String shareTarget1) {
		this.shareTarget1 = shareTarget1;
	}

	public String getShareTarget2() {
		return shareTarget2;
	}

	public void setShareTarget2(String shareTarget2) {
		this.shareTarget2 = shareTarget2;
	}

	public String getShareTarget3() {
		return shareTarget3;
	}

	public void setShareTarget3(String shareTarget3) {
		this.shareTarget3 = shareTarget3;
	}

	public String getShareRangeDetail() {
		return shareRangeDetail;
	}

	public void setShareRangeDetail(String shareRangeDetail) {
		this.shareRangeDetail = shareRangeDetail;
	}

	public void setEditPermission(String editPermission) {
		this.editPermission = editPermission;
	}

	/**
	 * 編集権限フラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isEditPermission() {
		return "1".equals(editPermission);
	}

	/** 更新者ID */
	public String getUserId() {
		// Returns authorId; there is no separate user ID field, and authorName and ownerId have
		// setters only.
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setIsowner(String isowner) {
		this.isowner = isowner;
	}

	/**
	 * オーナーフラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isowner() {
		return "1".equals(isowner);
	}

	/** 参加者リスト */
	public List<UserInfo> getSelectCompanion() {
		// Returns the stored list itself, which is null until setUserInfoList is called; exportXML
		// omits Companion while it is null.
		return userInfoList;
	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}

	/** 代理登録者 */
	public UserInfo getCompanion() {
		// Returns the substitute, null until setSubstitutionInfo is called.
		return substitutionInfo;
	}

	public void setSubstitutionInfo(UserInfo substitutionInfo) {
		this.substitutionInfo = substitutionInfo;
	}

	/**
	 * 日（月単位取得時）。数値でない場合は0
	 */
	public int getDayOfMonth() {
		// toInt trims first, so " 5" gives 5, while an unset or non-numeric value gives 0.
		return toInt(dayOfMonth);
	}

	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public boolean isAm() {
		return am;
	}

	public void setAm(boolean am) {
		this.am = am;
	}

	public boolean isPm() {
		return pm;
	}

	public void setPm(boolean pm) {
		this.pm = pm;
	}

	/**
	 * 午前の予定か（開始時が12時前）
	 */
	public boolean isMorning() {
		// An unparsable beginHour, the unset default included, counts as 0 and so as morning; "9"
		// gives true and "12" gives false.
		return toInt(beginHour) < 12;
	}

	/**
	 * 開始日時（未設定の時・分は0）
	 */
	public Calendar getStartDateTime() {
		return toCalendar(startYear, startMonth, startDay, beginHour, beginMin);
	}

	/**
	 * 終了日時（未設定の時・分は0）
	 */
	public Calendar getEndDateTime() {
		return toCalendar(endYear, endMonth, endDay, endHour, endMin);
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	/**
	 * サーバへ送信するスケジュールXMLを作成する（xmlSchDataParserで読める形式）
	 * @return XML文字列、失敗時は""
	 */
	public String exportXML() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// Output goes to a StringWriter, so UTF-8 is only named in the declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Event");
			// Elements are written in this order, and these tag spellings, such as isAllday and
			// editpermission, are what appear in the XML.
			addTag(serializer, "keyid", keyID);
			addTag(serializer, "startyear", startYear);
			addTag(serializer, "startmonth", startMonth);
			addTag(serializer, "startday", startDay);
			addTag(serializer, "beginHour", beginHour);
			addTag(serializer, "beginMin", beginMin);
			addTag(serializer, "endyear", endYear);
			addTag(serializer, "endmonth", endMonth);
			addTag(serializer, "endday", endDay);
			addTag(serializer, "endHour", endHour);
			addTag(serializer, "endMin", endMin);
			addTag(serializer, "isAllday", isAllDay);
			addTag(serializer, "eventDetail", eventDetail);
			addTag(serializer, "position", position);
			addTag(serializer, "shareRange", shareRange);
			addTag(serializer, "shareTarget1", shareTarget1);
			addTag(serializer, "shareTarget2", shareTarget2);
			addTag(serializer, "shareTarget3", shareTarget3);
			addTag(serializer, "editpermission", editPermission);
			// Companion is omitted when the list is null, but an empty list still writes an empty
			// Companion element.
			if (userInfoList != null) {
				serializer.startTag("", "Companion");
				for (UserInfo user : userInfoList) {
					user.exportXML(serializer, "UserInfo");
				}
				serializer.endTag("", "Companion");
			}
			// The substitute element appears only when one is set, and always after Companion.
			if (substitutionInfo != null) {
				substitutionInfo.exportXML(serializer, "SubstitutionInfo");
			}
			serializer.endTag("", "Event");
			serializer.endDocument();
		} catch (Exception e) {
			// The stack trace is printed and the partial output is discarded.
			e.printStackTrace();
			return "";
		}
		return writer.toString();
	}

	/**
	 * Shared by both exportXML methods. A null value becomes an empty element instead of reaching
	 * text(), which escapes markup characters itself.
	 */
	private static void addTag(XmlSerializer serializer, String tagName, String value) throws IOException {
		serializer.startTag("", tagName);
		serializer.text(value == null ? "" : value);
		serializer.endTag("", tagName);
	}

	private static int toInt(String value) {
		try {
			// Trims before parsing, so " 7" gives 7. Null (whose trim throws), non-digits and
			// values beyond int range all land in the catch and give 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Calendar toCalendar(String year, String month, String day, String hour, String min) {
		// Uses the default time zone and locale, and is lenient by default, so out-of-range parts
		// roll over instead of failing.
		Calendar cal = Calendar.getInstance();
		// Clears the current time so seconds and milliseconds stay 0 and only the five given parts
		// set the result.
		cal.clear();
		// Calendar months are 0-based, hence the minus 1: month "5" sets index 4. An unparsable
		// month gives -1, which leniency turns into the last month of the previous year, and day
		// "0" becomes the previous month's last day.
		cal.set(toInt(year), toInt(month) - 1, toInt(day), toInt(hour), toInt(min));
		return cal;
	}
}
