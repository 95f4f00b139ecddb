/*
 * Holds one shared phonebook group, with its flags kept as "0"/"1" strings, and can be serialized
 * by Java or turned into XML. isNoDelete, isEditPermission and isowner turn those strings into
 * booleans that are true only for exactly "1". exportXML writes keyID, groupDetail, groupName,
 * noDelete, shareRange, shareTarget1 and editPermission under one PhoneGroupItem element.
 * groupIndex, userName, isowner, the error code and busyoList are left out of that XML. New
 * objects start with keyID "0", shareRange "0", editPermission "1" and isowner "1".
 */
package asia.proxure.shareserver;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 電話帳共有グループ情報を管理するクラス
 *
 */
public class PhonebookGroupInfo implements Serializable{

	/**
	 * A fixed serialVersionUID lets Java serialization match this class by that value instead of
	 * one computed from its members.
	 */
	private static final long serialVersionUID = 1L;

	/** フォルダの説明 */
	private String groupDetail = "";

	/** フォルダの名称 */
	private String groupName = "";

	/** フォルダのインデックス */
	private String groupIndex = "";

	/** フォルダ削除権限 */
	private String noDelete = "";

	/**　共有グループキーID */
	private String keyID = "0";

	/** 共有フラグ (0:プライベート　1:共有) */
	private String shareRange = "0";

	/** 共有先（パイプ区切りでの設定）*/
	private String shareTarget1 = "";

	/** 編集権限（0:権限なし　1:権限あり　すべてのユーザに一括）*/
	private String editPermission = "1";

	/**　ユーザー名 */
	private String userName = "";

	/**　オーナーかどうか (0:非オーナー　1:オーナー) */
	private String isowner = "1";

	/** エラーコード*/
	private int ErrorCode = 0;

	/**　所属リスト */
	private List<CommFolderStatusHDP> busyoList;

	public String getGroupDetail() {
		return groupDetail;
	}

	public void setGroupDetail(String groupDetail) {
		this.groupDetail = groupDetail;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(String groupIndex) {
		this.groupIndex = groupIndex;
	}

	public String getNoDelete() {
		return noDelete;
	}

	public void setNoDelete(String noDelete) {
		this.noDelete = noDelete;
	}

	/**
	 * 削除不可フラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isNoDelete() {
		// Any value other than "1", such as "0", "", "true" or null, yields false.
		return (noDelete != null && "1".equals(this.noDelete));
	}


	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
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

	public void setEditPermission(String editPermission) {
		this.editPermission = editPermission;
	}

	public String getEditPermission() {
		return editPermission;
	}

	/**
	 * 編集権限フラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isEditPermission() {
		return (editPermission != null && "1".equals(this.editPermission));
	}

	/**
	 * No getter returns the raw string; isowner() is the only reader.
	 */
	public void setIsowner(String isowner) {
		this.isowner = isowner;
	}

	/**
	 * オーナーフラグ。1のみTrue
	 * @return boolean値
	 */
	public boolean isowner() {
		return (isowner != null && "1".equals(this.isowner));
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public String exportXML()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// Passing true as standalone puts standalone='yes' in the XML declaration.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "PhoneGroupItem");

			// Element names are case-sensitive, and "keyid" and "editpermission" are lowercase,
			// unlike the getters; a reader must use these exact spellings.
			serializer.startTag("", "keyid");
			// text() escapes markup characters such as < and &, so field values cannot break the
			// element structure.
			serializer.text(getKeyID());
			serializer.endTag("", "keyid");

			serializer.startTag("", "groupDetail");
			serializer.text(getGroupDetail());
			serializer.endTag("", "groupDetail");

			serializer.startTag("", "groupName");
			serializer.text(getGroupName());
			serializer.endTag("", "groupName");

			serializer.startTag("", "noDelete");
			serializer.text(getNoDelete());
			serializer.endTag("", "noDelete");

			serializer.startTag("", "shareRange");
			serializer.text(getShareRange());
			serializer.endTag("", "shareRange");

			serializer.startTag("", "shareTarget1");
			serializer.text(getShareTarget1());
			serializer.endTag("", "shareTarget1");

			serializer.startTag("", "editpermission");
			serializer.text(getEditPermission());
			serializer.endTag("", "editpermission");

			serializer.endTag("", "PhoneGroupItem");

			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return writer.toString();
	}

	/**
	 * 所属リストセット
	 * @param busyoList
	 */
	public void setBusyoList(List<CommFolderStatusHDP> busyoList)
	{
		// Keeps the given reference with no copy, so later changes to that list show through
		// getBusyoList.
		this.busyoList = busyoList;
	}

	/**
	 * 所属リスト取得
	 * @return 所属リスト
	 */
	public List<CommFolderStatusHDP> getBusyoList()
	{
		return this.busyoList;
	}

}
