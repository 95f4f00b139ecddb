/*
 * Holds one shortcut entry: a folder flag, an owner ID, a full path and a resource name, all
 * strings that start as "". isFolder reads the flag, and isOwner compares a caller's ID with the
 * stored owner, or with a supplied owner when none is stored.
 */
package asia.proxure.shareserver;

/**
 * ショートカットを管理するクラス
 *
 */
public class ShortCutFileInfo {

	/** フォルダフラグ　0:フォルダ 1:ファイル*/
	private String folder = "";

	/** リソースオーナー*/
	private String ownerID = "";

	/** フルパスネーム UTF-8 */
	private String fullPath = "";

	/** リソースネーム */
	private String resourcename = "";

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	/**
	 * folder項目のフォルダフラグ確認。0or2が*ユーザのフォルダ*・グループフォルダとして判断する
	 * @return True=フォルダ
	 *         False=ファイル
	 */
	public boolean isFolder()
	{
		// Both "0" and "2" count as a folder; "1", "", null or any other value counts as a file.
		return ("0".equals(this.folder) || "2".equals(this.folder));
	}

	/**
	 * クライアントから送られてくるリソースオーナーとプログラム上作成されたオーナーが
	 * 一致するかを判定する
	 * @param curUserId
	 * @param fileOwnerId
	 * @return 一致すればtrue
	 */
	public boolean isOwner(String curUserId, String fileOwnerId)
	{
		// A stored owner takes priority. Only when it is null or "" does fileOwnerId decide: with
		// ownerID "", fileOwnerId "u1" and curUserId "u1", the result is true.
		if (this.ownerID == null || "".equals(this.ownerID)){
			return curUserId.equals(fileOwnerId);
		} else {
			return curUserId.equals(this.ownerID);
		}
	}

	public void setOwnerID(String ownerID)
	{
		this.ownerID = ownerID;
	}

	public String getFullPath()
	{
		return this.fullPath;
	}

	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;
	}

	public String getResourcename()
	{
		return this.resourcename;
	}

	public void setResourcename(String resourcename)
	{
		this.resourcename = resourcename;
	}
}
