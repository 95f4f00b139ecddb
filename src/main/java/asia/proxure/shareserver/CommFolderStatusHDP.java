/*
 * Holds the metadata of one shared-server file or folder entry: identity, owner and updater, lock,
 * pending action and offline state. Most values are kept as raw strings behind setters and
 * getters. The same object can move between Android components through a Parcel, through Java
 * serialization, or as a JSON string written by exportJSONObject and read back by
 * praseObjectFromJSON. The Parcel and JSON forms cover different subsets of the fields, so which
 * values survive a round trip depends on the path taken. Checks such as isFolder, isLockType and
 * isReadOnlyUser interpret the raw strings each time they are called instead of storing booleans.
 */
package asia.proxure.shareserver;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommFolderStatusHDP implements Parcelable, Serializable {

	/**
	 * An explicit version stops Java serialization from computing one from the class shape; data
	 * written under one value is rejected when read by a class that declares another.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each String field starts non-null, so getters return "" until a setter runs. The setters
	 * still accept null, and isFolder depends on fileType being null to fall back to resourceName.
	 */
	private String	fileType = "";
	private String	name = "";
	/**
	 * Kept as a long, so the Parcel writes it with writeLong and the JSON form stores it through
	 * String.valueOf.
	 */
	private long fileSize = 0;
	private String	folderId = "";
	private String	parentFolderId = "";
	private String	resourceName = "";
	private String	timeStamp = "";
	private String	fullPath = "";
	private String originalPath = "";
	private String	ownerName = "";
	private String	ownerID = "";
	private String	creationDate = "";
	private String	updateName = "";
	private String	updateID = "";
	private String	date = "";
	private String	preUpdateID = "";
	private String	preUpdateName = "";
	private String	preUpdateDate = "";
	/**
	 * These flag strings default to "0"; isReadOnlyUser treats only "1" as true.
	 */
	private String	editPermission = "0";
	private String	readOnlyUser = "0";
	private String	fileMD5 = "";
	private String	lockUserId = "";
	private String	lockUserName = "";
	private String	lockStarttime = "";
	private String	lockType = "";
	private String	actionType = "";
	private String	actionFileType = "";
	private String	actionProgress = "";
	private String	actionSrc = "";
	private String	actionDest = "";
	private String  isConfidential = "0";
	
	/**
	 * The JSON form stores this by ordinal, so the constant order in OfflineStatusType is part of
	 * the persisted format.
	 */
	private OfflineStatusType offlineStatus = OfflineStatusType.NORMAL; // 1:delete 2:modify
	private int		offlineflg = 1;
	private int		expiretime = 0;
	private boolean isOfflineMode = false;
	
	/**
	 * Ordinal 0 is NORMAL, 1 is DELETED and 2 is MODIFY; reordering or inserting constants changes
	 * what previously exported values decode to.
	 */
	public static enum OfflineStatusType{
		NORMAL,
		DELETED,
		MODIFY,
	}
	
	public CommFolderStatusHDP() {
		super();
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * When fileType is null and resourceName is set, the type is taken from the path prefix, so
	 * "/SHAREFOLDER/x" counts as a folder. Otherwise only an exact, case-sensitive "folder"
	 * qualifies, and a null fileType with a null resourceName gives false.
	 */
	public boolean isFolder() {
		boolean isFolder = false;
		if (fileType == null && resourceName != null) {
			if (resourceName.startsWith("/FOLDER") || resourceName.startsWith("/SHAREFOLDER")) {
				isFolder = true;
			}
		} else {
			isFolder = ("folder".equals(fileType));
		}
		return isFolder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Any parse failure, including null, "" or "12.5", stores 0 instead of throwing, while "1024"
	 * stores 1024. This lets praseObjectFromJSON pass the string written by exportJSONObject
	 * straight back in.
	 */
	public void setFileSize(String fileSize) {
		try {
			this.fileSize = Long.parseLong(fileSize);
		} catch (Exception e){
			this.fileSize = 0;
		}
	}
	public long getFileSize() {
		return fileSize;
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
		return this.resourceName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	
	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}
	
	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getUpdateName() {
		return updateName;
	}

	public void setUpdateName(String updateName) {
		this.updateName = updateName;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public String getUpdateID() {
		return updateID;
	}

	public void setUpdateID(String updateID) {
		this.updateID = updateID;
	}
	
	public String getPreUpdateID() {
		return preUpdateID;
	}

	public void setPreUpdateID(String preUpdateID) {
		this.preUpdateID = preUpdateID;
	}

	public String getPreUpdateDate() {
		return preUpdateDate;
	}

	public void setPreUpdateDate(String preUpdateDate) {
		this.preUpdateDate = preUpdateDate;
	}

	public String getPreUpdateName() {
		return preUpdateName;
	}

	public void setPreUpdateName(String preUpdateName) {
		this.preUpdateName = preUpdateName;
	}
	
	public void setEditPermission(String editPermission) {
		this.editPermission = editPermission;
	}

	public String getEditPermission() {
		return editPermission;
	}
	
	/**
	 * Anything other than exactly "1", including null, reads as not read-only.
	 */
	public boolean isReadOnlyUser() {
		return "1".equals(readOnlyUser);
	}
	
	public void setReadOnlyUser(String readOnlyUser) {
		this.readOnlyUser = readOnlyUser;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}
		
	public String getLockUserId() {
		return lockUserId;
	}

	public void setLockUserId(String lockUserId) {
		this.lockUserId = lockUserId;
	}

	public String getLockUserName() {
		return lockUserName;
	}

	public void setLockUserName(String lockUserName) {
		this.lockUserName = lockUserName;
	}
	
	public String getLockStarttime() {
		return lockStarttime;
	}

	public void setLockStarttime(String lockStarttime) {
		this.lockStarttime = lockStarttime;
	}

	/**
	 * True only when lockType holds exactly this status string; an empty or null lockType gives
	 * false.
	 */
	public boolean isLockType() {
		return "FileStatusError_locked".equals(lockType);
	}
	
	public void setLockType(String lockType) {
		this.lockType = lockType;
	}
	
	public String getActionType() {
		return actionType;
	}
	
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public String  getActionProgress() {
		return actionProgress;
	}

	public void setActionProgress(String actionProgress) {
		this.actionProgress = actionProgress;
	}

	public String getActionFileType() {
		return actionFileType;
	}
	
	public void setActionFileType(String actionFileType) {
		this.actionFileType = actionFileType;
	}

	public String getActionSrc() {
		return actionSrc;
	}

	public void setActionSrc(String actionSrc) {
		this.actionSrc = actionSrc;
	}

	public String getActionDest() {
		return actionDest;
	}

	public void setActionDest(String actionDest) {
		this.actionDest = actionDest;
	}
	
	public void setOfflineStatus(OfflineStatusType offlineStatus) {
		this.offlineStatus = offlineStatus;
	}
	public OfflineStatusType getOfflineStatus() {
		return offlineStatus;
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
	
	public boolean isOfflineMode() {
		return isOfflineMode;
	}

	public void setOfflineMode(boolean isOfflineMode) {
		this.isOfflineMode = isOfflineMode;
	}
	/**
	 * Returns the raw flag string (default "0"), not a boolean.
	 */
	public String getConfidential() {
		return isConfidential;
	}

	public void setConfidential(String isConfidential) {
		this.isConfidential = isConfidential;
	}
	
	/**
	 * Android rebuilds instances from a Parcel through this static CREATOR; the Parcelable
	 * contract requires its name and type.
	 */
	public static final Parcelable.Creator<CommFolderStatusHDP> CREATOR = new Parcelable.Creator<CommFolderStatusHDP>(){

		@Override
		public CommFolderStatusHDP createFromParcel(Parcel in) {
			return new CommFolderStatusHDP(in);
		}

		@Override
		public CommFolderStatusHDP[] newArray(int size) {
			return new CommFolderStatusHDP[size];
		}
	};
	
	// Read order must match writeToParcel
	private CommFolderStatusHDP(Parcel in) {
		// Fields not read here keep their declared initial values. After a Parcel round trip,
		// parentFolderId, originalPath, the preUpdate fields, readOnlyUser, lockType and all
		// offline fields therefore come back as defaults, such as offlineStatus NORMAL and
		// offlineflg 1.
		fileType = in.readString();
		name = in.readString();
		date = in.readString();
		fileSize = in.readLong();
		folderId = in.readString();
		resourceName = in.readString();
		ownerName = in.readString();
		creationDate = in.readString();
		ownerID = in.readString();
		updateName = in.readString();
		updateID = in.readString();
		timeStamp = in.readString();
		fullPath = in.readString();
		editPermission = in.readString();
		fileMD5 = in.readString();
		lockUserId = in.readString();
		lockUserName = in.readString();
		lockStarttime = in.readString();
		actionType = in.readString();
		actionProgress = in.readString();
		actionFileType = in.readString();
		actionSrc = in.readString();
		actionDest = in.readString();
		isConfidential = in.readString();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Twenty-four values are written in a fixed order. A new field must go in the same
		// position here and in the Parcel constructor, or every later value is read into the wrong
		// field.
		out.writeString(fileType);
		out.writeString(name);
		out.writeString(date);
		out.writeLong(fileSize);
		out.writeString(folderId);
		out.writeString(resourceName);
		out.writeString(ownerName);
		out.writeString(creationDate);
		out.writeString(ownerID);
		out.writeString(updateName);
		out.writeString(updateID);
		out.writeString(timeStamp);
		out.writeString(fullPath);
		out.writeString(editPermission);
		out.writeString(fileMD5);
		out.writeString(lockUserId);
		out.writeString(lockUserName);
		out.writeString(lockStarttime);
		out.writeString(actionType);
		out.writeString(actionProgress);
		out.writeString(actionFileType);
		out.writeString(actionSrc);
		out.writeString(actionDest);
		out.writeString(isConfidential);
	}

    /**
     * Builds a flat JSON object that covers more fields than the Parcel form, but not originalPath
     * or the preUpdate fields. Numbers, the boolean and the enum are all written as strings; for
     * example, offlineStatus MODIFY becomes "2". Returns "" if org.json rejects a put.
     */
    public String exportJSONObject() {
        try {
        	JSONObject jsonObj = new JSONObject();
        	
        	jsonObj.put("fileType", fileType);
        	jsonObj.put("name", name);
        	jsonObj.put("fileSize", String.valueOf(fileSize));
        	jsonObj.put("folderId", folderId);
        	jsonObj.put("parentFolderId", parentFolderId);
        	jsonObj.put("resourceName", resourceName);
        	jsonObj.put("timeStamp", timeStamp);
        	jsonObj.put("fullPath", fullPath);
        	jsonObj.put("ownerName", ownerName);
        	jsonObj.put("ownerID", ownerID);
        	jsonObj.put("creationDate", creationDate);
        	jsonObj.put("updateName", updateName);
        	jsonObj.put("updateID", updateID);
        	jsonObj.put("date", date);
        	jsonObj.put("editPermission", editPermission);
        	jsonObj.put("readOnlyUser", readOnlyUser);
        	jsonObj.put("fileMD5", fileMD5);
        	jsonObj.put("lockUserId", lockUserId);
        	jsonObj.put("lockUserName", lockUserName);
        	jsonObj.put("lockStarttime", lockStarttime);
        	jsonObj.put("lockType", lockType);
        	jsonObj.put("actionType", actionType);
        	jsonObj.put("actionFileType", actionFileType);
        	jsonObj.put("actionProgress", actionProgress);
        	jsonObj.put("actionSrc", actionSrc);
        	jsonObj.put("actionDest", actionDest);
        	jsonObj.put("isConfidential", isConfidential);
        	jsonObj.put("offlineflg", String.valueOf(offlineflg));
        	jsonObj.put("expiretime", String.valueOf(expiretime));
        	jsonObj.put("isOfflineMode", String.valueOf(isOfflineMode));
        	// Written as an ordinal rather than a name, to match the index lookup in
        	// praseObjectFromJSON.
        	jsonObj.put("offlineStatus", String.valueOf(offlineStatus.ordinal()));
        	return jsonObj.toString();
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return "";
    }

    /**
     * Reverses exportJSONObject. Every key except isConfidential must be present; otherwise
     * getString or getInt throws and the method returns null instead of a partly filled object, so
     * callers have to check for null.
     */
    public static CommFolderStatusHDP praseObjectFromJSON(String json) {
    	CommFolderStatusHDP obj = null;
    	
    	try {
    		obj = new CommFolderStatusHDP();
    		
    		JSONObject jsonObj = new JSONObject(json);
        	obj.setFileType(jsonObj.getString("fileType"));
        	obj.setName(jsonObj.getString("name"));
        	// Routed through setFileSize, so a non-numeric value becomes 0 instead of failing the
        	// whole parse.
        	obj.setFileSize(jsonObj.getString("fileSize"));
        	obj.setFolderId(jsonObj.getString("folderId"));
        	obj.setParentFolderId(jsonObj.getString("parentFolderId"));
        	obj.setResourceName(jsonObj.getString("resourceName"));
        	obj.setTimeStamp(jsonObj.getString("timeStamp"));
        	obj.setFullPath(jsonObj.getString("fullPath"));
        	obj.setOwnerName(jsonObj.getString("ownerName"));
        	obj.setOwnerID(jsonObj.getString("ownerID"));
        	obj.setCreationDate(jsonObj.getString("creationDate"));
        	obj.setUpdateName(jsonObj.getString("updateName"));
        	obj.setUpdateID(jsonObj.getString("updateID"));
        	obj.setDate(jsonObj.getString("date"));
        	obj.setEditPermission(jsonObj.getString("editPermission"));
        	obj.setReadOnlyUser(jsonObj.getString("readOnlyUser"));
        	obj.setFileMD5(jsonObj.getString("fileMD5"));
        	obj.setLockUserId(jsonObj.getString("lockUserId"));
        	obj.setLockUserName(jsonObj.getString("lockUserName"));
        	obj.setLockStarttime(jsonObj.getString("lockStarttime"));
        	obj.setLockType(jsonObj.getString("lockType"));
        	obj.setActionType(jsonObj.getString("actionType"));
        	obj.setActionFileType(jsonObj.getString("actionFileType"));
        	obj.setActionProgress(jsonObj.getString("actionProgress"));
        	obj.setActionSrc(jsonObj.getString("actionSrc"));
        	obj.setActionDest(jsonObj.getString("actionDest"));
        	
        	// Optional, so JSON without this key still parses; the field then stays at "0".
        	if (jsonObj.has("isConfidential")) {
        		obj.setConfidential(jsonObj.getString("isConfidential"));
        	}
        	
        	// org.json getInt and getBoolean convert the string forms written by exportJSONObject,
        	// for example "1" to 1 and "false" to false.
        	obj.setOfflineflg(jsonObj.getInt("offlineflg"));
        	obj.setExpiretime(jsonObj.getInt("expiretime"));
        	obj.setOfflineMode(jsonObj.getBoolean("isOfflineMode"));
        	// An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException, which is caught
        	// below, so the whole result becomes null.
        	obj.setOfflineStatus(OfflineStatusType.values()[jsonObj.getInt("offlineStatus")]);
    	} catch (Exception e){
    		e.printStackTrace();
    		obj = null;
    	}
    	
    	return obj;
    }
}
