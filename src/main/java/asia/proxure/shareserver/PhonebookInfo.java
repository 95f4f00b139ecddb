/*
 * Serializable phone-book entry: names and reading, three phone numbers and mail addresses, postal
 * code and address, company details, URL, image text, memo, group and sharing settings, an error
 * code and a department list. Flag fields are kept as "0"/"1" strings and exposed as booleans
 * where only "1" counts as true. exportXML writes the editable fields as a flat PhoneBookItem
 * element with one child per field.
 */
package asia.proxure.shareserver;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 電話帳情報を管理するクラス
 *
 */
public class PhonebookInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable across compatible field changes. Serializing
	 * also needs busyoList and its elements to be Serializable, or Java throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	/** 姓・名・読み */
	private String nameSei = "";
	private String nameMei = "";
	private String nameKana = "";
	/** 電話番号 */
	private String phoneNumber1 = "";
	private String phoneNumber2 = "";
	private String phoneNumber3 = "";
	/** メールアドレス */
	private String mailAddress1 = "";
	private String mailAddress2 = "";
	private String mailAddress3 = "";
	/** 郵便番号・住所 */
	private String zipNumber = "";
	private String address = "";
	/** 会社名・部署・役職 */
	private String company = "";
	private String organize = "";
	private String position = "";
	/** URL */
	private String url = "";
	/** 画像(Base64) */
	private String image = "";
	/** メモ */
	private String memo = "";
	/** 読みのインデックス */
	private String kanaIndex = "";
	/** 所属グループのキーID */
	private String groupIndex = "";
	/** 電話帳キーID */
	private String keyID = "0";
	/** 共有フラグ (0:プライベート　1:共有) */
	private String shareRange = "0";
	/** 共有先 */
	private String shareTarget1 = "";
	/** 編集権限（0:権限なし　1:権限あり） */
	private String editPermission = "1";
	/** オーナーかどうか (0:非オーナー　1:オーナー) */
	private String isowner = "1";
	/** ユーザー名 */
	private String userName = "";
	/** エラーコード */
	private int ErrorCode = 0;
	/** 所属リスト */
	private List<CommFolderStatusHDP> busyoList;

	public String getNameSei() {
		return nameSei;
	}

	public void setNameSei(String nameSei) {
		this.nameSei = nameSei;
	}

	public String getNameMei() {
		return nameMei;
	}

	public void setNameMei(String nameMei) {
		this.nameMei = nameMei;
	}

	/**
	 * 表示用の氏名（姓 名）
	 */
	public String getFullName() {
		// Joined with a space and trimmed, so an empty half leaves no stray space: sei "A" and mei
		// "" give "A".
		return (nameSei + " " + nameMei).trim();
	}

	public String getNameKana() {
		return nameKana;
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

	public String getPhoneNumber2() {
		return phoneNumber2;
	}

	public void setPhoneNumber2(String phoneNumber2) {
		this.phoneNumber2 = phoneNumber2;
	}

	public String getPhoneNumber3() {
		return phoneNumber3;
	}

	public void setPhoneNumber3(String phoneNumber3) {
		this.phoneNumber3 = phoneNumber3;
	}

	public String getMailAddress1() {
		return mailAddress1;
	}

	public void setMailAddress1(String mailAddress1) {
		this.mailAddress1 = mailAddress1;
	}

	public String getMailAddress2() {
		return mailAddress2;
	}

	public void setMailAddress2(String mailAddress2) {
		this.mailAddress2 = mailAddress2;
	}

	public String getMailAddress3() {
		return mailAddress3;
	}

	public void setMailAddress3(String mailAddress3) {
		this.mailAddress3 = mailAddress3;
	}

	public String getZipNumber() {
		return zipNumber;
	}

	public void setZipNumber(String zipNumber) {
		this.zipNumber = zipNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOrganize() {
		return organize;
	}

	public void setOrganize(String organize) {
		this.organize = organize;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * kanaIndex is set here but has no getter and is not written by exportXML.
	 */
	public void setKanaIndex(String kanaIndex) {
		this.kanaIndex = kanaIndex;
	}

	public String getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(String groupIndex) {
		this.groupIndex = groupIndex;
	}

	/**
	 * Starts as "0" until a value is set; exportXML writes it under keyid.
	 */
	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	/**
	 * Starts as "0" and is exported unchanged under shareRange.
	 */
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

	/**
	 * Stored as the raw string; exportXML sends it unchanged under editpermission.
	 */
	public void setEditPermission(String editPermission) {
		this.editPermission = editPermission;
	}

	/**
	 * 編集権限フラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isEditPermission() {
		// Anything but exactly "1", including null or "true", reads as false; the default "1"
		// makes a new entry editable.
		return "1".equals(editPermission);
	}

	public void setIsowner(String isowner) {
		this.isowner = isowner;
	}

	/**
	 * オーナーフラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isowner() {
		// Same rule as isEditPermission; the default "1" makes isowner() true for a new entry.
		return "1".equals(isowner);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	/**
	 * Null until setBusyoList is called; nothing in this class creates the list.
	 */
	public List<CommFolderStatusHDP> getBusyoList() {
		return busyoList;
	}

	public void setBusyoList(List<CommFolderStatusHDP> busyoList) {
		this.busyoList = busyoList;
	}

	/**
	 * サーバへ送信する電話帳XMLを作成する（xmlPbDataParserで読める形式）
	 * @return XML文字列、失敗時は""
	 */
	public String exportXML() {
		// Each pair is a tag name and its value, written in this order. Some tag names differ from
		// the field names: zipNumber goes out as mailnumber and position as title. kanaIndex,
		// isowner, userName, busyoList and ErrorCode are not written.
		String[][] items = {
				{"keyid", keyID}, {"name_sei", nameSei}, {"name_mei", nameMei}, {"name_kana", nameKana},
				{"phonenumber1", phoneNumber1}, {"phonenumber2", phoneNumber2}, {"phonenumber3", phoneNumber3},
				{"mailaddres1", mailAddress1}, {"mailaddres2", mailAddress2}, {"mailaddres3", mailAddress3},
				{"mailnumber", zipNumber}, {"address", address}, {"company", company},
				{"organize", organize}, {"title", position}, {"url", url}, {"image", image},
				{"memo", memo}, {"groupIndex", groupIndex}, {"shareRange", shareRange},
				{"shareTarget1", shareTarget1}, {"editpermission", editPermission}};
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// Output goes to a StringWriter, so UTF-8 is only named in the declaration, and the
			// second argument marks the document standalone.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "PhoneBookItem");
			for (String[] item : items) {
				serializer.startTag("", item[0]);
				// A null value becomes an empty element instead of being passed to text(); the
				// serializer escapes markup characters such as < and & itself.
				serializer.text(item[1] == null ? "" : item[1]);
				serializer.endTag("", item[0]);
			}
			serializer.endTag("", "PhoneBookItem");
			serializer.endDocument();
		} catch (Exception e) {
			// The stack trace is printed and any partial output is discarded.
			e.printStackTrace();
			return "";
		}
		// Reached only after endDocument, so the text is a complete document.
		return writer.toString();
	}
}
