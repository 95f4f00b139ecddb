package asia.proxure.keepdata;

import android.content.Context;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineFolderItem implements Serializable {

	private static final long serialVersionUID = 457634658465L;
	private String name;
	private String folderId;
	private String parentFolderId;
	private String resourceName;
	private String ownerName;
	private String ownerID;
	private String creationDate;
	private String updateName;
	private String updateID;
	private String date;
	private String timeStamp;
	private String fullPath;
	private int offlineflg;
	private int expiretime;
	private Boolean offline;
	private CommCoreSubUser.folderType folderType;
	private CommFolderStatusHDP.OfflineStatusType offlineStatus;

	/**
	 * Both lists stay null after the no-arg constructor and are set to empty lists by the copying
	 * constructor. Of the two, only doneList is saved and reloaded by the database methods.
	 */
	public List<CommFolderStatusHDP> todoList;
	public List<CommFolderStatusHDP> doneList;

	/**
	 * downloadCount and currDownloadCount are carried through exportJSONObject and
	 * praseObjectFromJSON but not through toCommFolderStatusHDP.
	 */
	private long downloadCount;

	private long currDownloadCount;

	/**
	 * Sets every string to "" rather than null, so an exported item always has string values. The
	 * lists are not created here; praseObjectFromJSON relies on this constructor and leaves them
	 * null.
	 */
	public OfflineFolderItem() {
		name = "";
		folderId = "";
		parentFolderId = "";
		resourceName = "";
		ownerName = "";
		ownerID = "";
		creationDate = "";
		updateName = "";
		updateID = "";
		date = "";
		timeStamp = "";
		fullPath = "";
		offlineflg = 1;
		expiretime = 0;
		offline = false;
		folderType = CommCoreSubUser.folderType.FOLDER;
		offlineStatus = CommFolderStatusHDP.OfflineStatusType.NORMAL;
		downloadCount = 0;
		currDownloadCount = 0;
		status = statusType.INIT;
	}

	/**
	 * Copies the server entry's fields; offline is forced to false and status to INIT. The two
	 * download counters keep their default of 0.
	 */
	public OfflineFolderItem(CommFolderStatusHDP in,
			CommCoreSubUser.folderType fType) {
		name = in.getName();
		date = in.getDate();
		folderId = in.getFolderId();
		parentFolderId = in.getParentFolderId();
		resourceName = in.getResourceName();
		ownerName = in.getOwnerName();
		creationDate = in.getCreationDate();
		ownerID = in.getOwnerID();
		updateName = in.getUpdateName();
		updateID = in.getUpdateID();
		timeStamp = in.getTimeStamp();
		fullPath = in.getFullPath();
		offlineStatus = in.getOfflineStatus();
		folderType = fType;
		todoList = new ArrayList<CommFolderStatusHDP>();
		doneList = new ArrayList<CommFolderStatusHDP>();
		offlineflg = in.getOfflineflg();
		expiretime = in.getExpiretime();
		offline = false;
		status = statusType.INIT;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only FOLDER-type items get a substitute name. When the provider is CTC, three fixed root
	 * resource names map to localized titles. The trash mapping applies under any provider; for
	 * example, resourceName "/FOLDER/.Trash." gives rootTrash(context). Every other case returns
	 * the stored name unchanged.
	 */
	public String getDispName(Context context) {
		String dispName = name;
		if (this.folderType == CommCoreSubUser.folderType.FOLDER) {
			if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.CTC) {
				if ("/FOLDER/Photos".equals(resourceName)) {
					dispName = ResouceValue.rootAlbum(context);
				} else if ("/FOLDER/Recorder".equals(resourceName)) {
					dispName = ResouceValue.rootAudio(context);
				} else if ("/FOLDER/Memo".equals(resourceName)) {
					dispName = ResouceValue.rootMemo(context, true);
				}
			}

			if ("/FOLDER/.Trash.".equals(resourceName)) {
				dispName = ResouceValue.rootTrash(context);
			}
		}

		return dispName;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateID(String updateID) {
		this.updateID = updateID;
	}

	public String getUpdateID() {
		return updateID;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		return fullPath;
	}

	public int getOfflineflg() {
		return offlineflg;
	}

	public void setOfflineflg(int offlineflg) {
		this.offlineflg = offlineflg;
	}

	public int getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(int expiretime) {
		this.expiretime = expiretime;
	}

	public void setOffline(Boolean offline) {
		this.offline = offline;
	}

	public Boolean isOffline() {
		return offline;
	}

	public CommCoreSubUser.folderType getFolderType() {
		return folderType;
	}

	public void setFolderType(CommCoreSubUser.folderType folderType) {
		this.folderType = folderType;
	}

	/**
	 * Stored JSON holds these values by ordinal, so reordering or inserting constants changes how
	 * records that were already saved are read back.
	 */
	public enum statusType {
		INIT,
		WAIT,
		CHECKING,
		SYNC,
		NEEDCHECK,
		SYNCFAILD,
		DOWNLOADFINISH
	}

	private statusType status;

	public void setOfflineStatus(CommFolderStatusHDP.OfflineStatusType offlineStatus) {
		this.offlineStatus = offlineStatus;
	}

	public CommFolderStatusHDP.OfflineStatusType getOfflineStatus() {
		return offlineStatus;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setCurrDownloadCount(long currDownloadCount) {
		this.currDownloadCount = currDownloadCount;
	}

	public long getCurrDownloadCount() {
		return currDownloadCount;
	}

	public void setStatus(statusType status) {
		this.status = status;
	}

	public statusType getStatus() {
		return status;
	}

	/**
	 * Produces a folder entry with size "0" and offline mode switched on. Local sync state
	 * (status, counters, the offline flag, the lists) is not copied.
	 */
	public CommFolderStatusHDP toCommFolderStatusHDP() {
		CommFolderStatusHDP out = new CommFolderStatusHDP();
		out.setFileType("folder");
		out.setName(this.getName());
		out.setDate(this.getDate());
		out.setFileSize("0");
		out.setFolderId(this.getFolderId());
		out.setParentFolderId(this.getParentFolderId());
		out.setResourceName(this.getResourceName());
		out.setOwnerName(this.getOwnerName());
		out.setCreationDate(this.getCreationDate());
		out.setOwnerID(this.getOwnerID());
		out.setUpdateName(this.getUpdateName());
		out.setUpdateID(this.getUpdateID());
		out.setTimeStamp(this.getTimeStamp());
		out.setFullPath(this.getFullPath());
		out.setOfflineStatus(this.getOfflineStatus());
		out.setOfflineflg(this.getOfflineflg());
		out.setExpiretime(this.getExpiretime());
		out.setOfflineMode(true);
		return out;
	}

	/**
	 * Every value is stored as a string, e.g. offlineflg 1 becomes "1" and offline becomes "true".
	 * If a JSONException occurs, the method returns "" instead of throwing.
	 */
	public String exportJSONObject() {
		String retString = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", this.getName());
			jsonObj.put("folderId", this.getFolderId());
			jsonObj.put("parentFolderId", this.getParentFolderId());
			jsonObj.put("resourceName", this.getResourceName());
			jsonObj.put("ownerName", this.getOwnerName());
			jsonObj.put("ownerID", this.getOwnerID());
			jsonObj.put("creationDate", this.getCreationDate());
			jsonObj.put("updateName", this.getUpdateName());
			jsonObj.put("updateID", this.getUpdateID());
			jsonObj.put("date", this.getDate());
			jsonObj.put("timeStamp", this.getTimeStamp());
			jsonObj.put("fullPath", this.getFullPath());
			jsonObj.put("offlineflg", String.valueOf(this.getOfflineflg()));
			jsonObj.put("expiretime", String.valueOf(this.getExpiretime()));
			jsonObj.put("offline", String.valueOf(this.isOffline()));
			// Enums are stored by ordinal, which ties the saved data to the current constant order
			// of each enum.
			jsonObj.put("folderType",
					String.valueOf(this.getFolderType().ordinal()));
			jsonObj.put("offlineStatus",
					String.valueOf(this.getOfflineStatus().ordinal()));
			jsonObj.put("downloadCount", String.valueOf(this.getDownloadCount()));
			jsonObj.put("currDownloadCount", String.valueOf(this.getCurrDownloadCount()));
			jsonObj.put("status", String.valueOf(this.getStatus().ordinal()));
			retString = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static OfflineFolderItem praseObjectFromJSON(String json) {
		OfflineFolderItem item = null;

		try {
			item = new OfflineFolderItem();
			JSONObject jsonObj = new JSONObject(json);
			item.setName(jsonObj.getString("name"));
			item.setFolderId(jsonObj.getString("folderId"));
			item.setParentFolderId(jsonObj.getString("parentFolderId"));
			item.setResourceName(jsonObj.getString("resourceName"));
			item.setOwnerName(jsonObj.getString("ownerName"));
			item.setOwnerID(jsonObj.getString("ownerID"));
			item.setCreationDate(jsonObj.getString("creationDate"));
			item.setUpdateName(jsonObj.getString("updateName"));
			item.setUpdateID(jsonObj.getString("updateID"));
			item.setDate(jsonObj.getString("date"));
			item.setTimeStamp(jsonObj.getString("timeStamp"));
			item.setFullPath(jsonObj.getString("fullPath"));
			item.setOfflineflg(jsonObj.getInt("offlineflg"));
			item.setExpiretime(jsonObj.getInt("expiretime"));
			item.setOffline(jsonObj.getBoolean("offline"));
			item.setFolderType(CommCoreSubUser.folderType.values()[jsonObj
					.getInt("folderType")]);
			item.setOfflineStatus(CommFolderStatusHDP.OfflineStatusType.values()[jsonObj
					.getInt("offlineStatus")]);
			// The counters are read with getInt, so they round-trip only while they fit in an int.
			item.setDownloadCount(jsonObj.getInt("downloadCount"));
			item.setCurrDownloadCount(jsonObj.getInt("currDownloadCount"));
			// An ordinal outside the enum's range throws an index exception here, which the catch
			// below turns into a null result.
			item.setStatus(statusType.values()[jsonObj
			                                 					.getInt("status")]);
		} catch (Exception e) {
			item = null;
            e.printStackTrace();
		}
		return item;
	}

	/**
	 * Removes any existing row for this folderId before inserting, so the call works whether or
	 * not the item was stored before. All done rows are then cleared and rewritten from doneList.
	 * If a step throws, the remaining steps are skipped, but the connection is still closed
	 * because dbClose sits outside the try.
	 */
	public void saveALLObjectToDBInsert(Context _context) {
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			dbConfig.deleteItem(this.folderId);
			dbConfig.insertItem(this.folderId, this.exportJSONObject());
			dbConfig.deleteDone(this.folderId);
			// A null doneList throws here; the item row has already been written by then, but the
			// old done rows are already gone.
			for (int i = 0; i < doneList.size(); i++) {
				CommFolderStatusHDP hdp = doneList.get(i);
				dbConfig.replaceDone(this.folderId,
						hdp.exportJSONObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbConfig.dbClose();
	}

	/**
	 * Same as the insert variant, except the item row is changed with updateItem, which assumes
	 * the row already exists.
	 */
	public void saveALLObjectToDBUpdate(Context _context) {
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			dbConfig.updateItem(this.folderId, this.exportJSONObject());
			dbConfig.deleteDone(this.folderId);
			for (int i = 0; i < doneList.size(); i++) {
				CommFolderStatusHDP hdp = doneList.get(i);
				dbConfig.replaceDone(this.folderId,
						hdp.exportJSONObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbConfig.dbClose();
	}

	/**
	 * Removes both the item row and all of its done rows for this folderId.
	 */
	public void deleteALLObjectToDB(Context _context) {
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			dbConfig.deleteItem(this.folderId);
			dbConfig.deleteDone(this.folderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbConfig.dbClose();
	}

	/**
	 * Rewrites only the item row; done rows are left as they are.
	 */
	public void saveObjectToDB(Context _context) {
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			dbConfig.updateItem(this.folderId, this.exportJSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbConfig.dbClose();
	}

	/**
	 * Adds or replaces a single done entry under this folder without touching the item row or the
	 * other done rows.
	 */
	public void saveOneDoneToDB(Context _context, CommFolderStatusHDP done) {
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			dbConfig.replaceDone(this.folderId, done.exportJSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbConfig.dbClose();
	}

	/**
	 * Reads every item row and, for each one, the done rows stored under its folderId. If a row
	 * fails to parse, praseObjectFromJSON returns null; the next line then throws, the loop ends,
	 * and the list holds only the items read before that row.
	 */
	public static List<OfflineFolderItem> getALLItemsFromDB(Context _context) {
		List<OfflineFolderItem> result = new ArrayList<OfflineFolderItem>();
		OfflineDBConfig dbConfig = new OfflineDBConfig(_context);
		try {
			ArrayList<String> list = dbConfig.getALLListMainFolderTable();
			for (int i = 0; i < list.size(); i++) {
				String json = list.get(i);
				OfflineFolderItem item = praseObjectFromJSON(json);
				item.doneList = new ArrayList<CommFolderStatusHDP>();
				ArrayList<String> doneList = dbConfig
						.getALLDoneListFrom(item.folderId);
				for (int j = 0; j < doneList.size(); j++) {
					String jsonDone = doneList.get(j);
					CommFolderStatusHDP hdp = CommFolderStatusHDP
							.praseObjectFromJSON(jsonDone);
					item.doneList.add(hdp);
				}
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after both success and a caught exception, so the connection is closed either
		// way before the partial or full list is returned.
		dbConfig.dbClose();
		return result;
	}
}
