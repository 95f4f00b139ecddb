/*
 * Represents one row of a file listing, which may be a file, a folder or a fixed root entry, and
 * turns raw server ids and paths into display strings. Rows are filled in one of three ways:
 * setRootFolder builds fixed roots, and setFolderValues or setFileValues copy from a
 * CommFolderStatusHDP record plus the id of the folder being listed. Some state is derived rather
 * than set: setParentFolderId also sets backUpFolder, and the string codes editPermission,
 * isConfidential, actionType and actionFileType are read through boolean helpers that compare them
 * to literal values. The display methods swap the internal names ".Favorite.", ".Trash." and
 * ".MySlide." and the "/FOLDER" and "/SHAREFOLDER" prefixes for localized text from ResouceValue.
 */
package asia.proxure.keepdata;

import android.content.Context;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommFolderStatusHDP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PictureFolderStatus implements Serializable	{
	private static final long serialVersionUID = -8647251703653545694L;
	/**
	 * FILE is the only non-folder constant, so isFolder is true for every other value,
	 * PARENT_FOLDER included.
	 */
	public enum FolderType {FILE,FOLDER,UPLOAD_FOLDER,LOCAL_FOLDER,FAV_FOLDER,SLD_FOLDER,PARENT_FOLDER};
	private int rowId = 0;
	private boolean local = false;
	private boolean checkStatus = false;
	private FolderType folderType = FolderType.FILE;
	private String name = "";
	private String fullPath = "";
	private String originalPath = "";
	/**
	 * Holds the raw numeric size; getFileSize formats it through Utility.sizeString, and
	 * getFileSize4Req returns it unformatted.
	 */
	private long fileSize4Req = 0;
	private String parentFolderId = "";
	/**
	 * Has no setter of its own and is recomputed whenever setParentFolderId runs, so it always
	 * matches the current parent id.
	 */
	private boolean backUpFolder = false;
	private String xPpsByKey = "1";
	private String folderId = "";
	private String timeStamp = "";
	/**
	 * Only "1" counts as editable in isEditPermission; the default "0" and any other string mean
	 * not editable.
	 */
	private String editPermission = "0";
	private boolean readOnlyUser = false;
	private String creationDate = "";
	private String ownerID = "";
	private String ownerName = "";
	private String updateID = "";
	private String updateDate = "";
	private String updateName = "";
	private String preUpdateID = "";
	private String preUpdateDate = "";
	private String preUpdateName = "";
	/**
	 * Only the exact empty string means unlocked, because isLocking and isOwnerLocking test
	 * against "".
	 */
	private String lockUserId 	= "";
	private String lockUserName = "";
	private boolean lockType = false;
	private String actionType = "";
	/**
	 * Stored without a sign; getActionProgress appends "%", so the default reads "0%".
	 */
	private String actionProgress = "0";
	private String actionFileType = "";
	/**
	 * Holds a code string: "1" and "2" make getConfidentialFolderId return confidentialFolderId,
	 * and "2" and "3" make isConfidentialDistribution true; setFolderValues chooses the code.
	 */
	private String isConfidential = "0";
	private String confidentialFolderId = "";
	private boolean copyExsit = false;
	private CommFolderStatusHDP.OfflineStatusType offlineStatus = CommFolderStatusHDP.OfflineStatusType.NORMAL;
	private boolean isOffLineMode = false;

	public int getRowId()	{
		return rowId;
	}
	public void setRowId( int rowId ) {
		this.rowId = rowId;
	}
	public void setLocal(boolean isLocal)	{
		this.local = isLocal;
	}
	public boolean isLocal()	{
		return local;
	}
	public void setCheckStatus( boolean isChecked ) {
		this.checkStatus = isChecked;
	}
	public boolean isChecked() {
		return this.checkStatus;
	}
	/**
	 * Folders and copy-destination files never get a checkbox. In offline mode only items whose
	 * parent id starts with "/LOCALFOLDER/.Favorite." are checkable, so
	 * "/LOCALFOLDER/.Favorite./a" gives true and "/LOCALFOLDER/docs" gives false; online, every
	 * other file is checkable.
	 */
	public boolean isCheckBoxEnabled() {
		if( isFolder() || isCopyDstFile() )	return false;
		if( isOffLineMode() ) {
			if( getParentFolderId().startsWith("/LOCALFOLDER/.Favorite.") ) {
				return true;
			}
			return false;
		}
		return true;
	}
	public void setFolderType( FolderType folderType )	{
		this.folderType = folderType;
	}
	public boolean isFolder()	{
		return ( folderType != FolderType.FILE );
	}
	public boolean isLocalFolder()	{
		return ( folderType == FolderType.LOCAL_FOLDER );
	}
	public boolean isUploadFolder()	{
		return ( folderType == FolderType.UPLOAD_FOLDER );
	}
	public boolean isRootFavFolder()	{
		return ( folderType == FolderType.FAV_FOLDER );
	}
	public boolean isRootSldFolder()	{
		return ( folderType == FolderType.SLD_FOLDER );
	}
	public boolean isParentFolder()	{
		return ( folderType == FolderType.PARENT_FOLDER );
	}
	public void setName( String name )	{
		this.name = name;
	}
	public String getName()	{
		return name;
	}
	public String getDispName( Context context )	{
		// The favorite and slide roots are matched by folderId, while ".Favorite." and ".Trash."
		// are matched by the raw name, so those entries get a label even when folderId differs;
		// the favorite test comes first and wins.
		String dispName = name;
		if( "/FOLDER/.Favorite.".equals( folderId ) ||  "/.Favorite.".equals( "/"+name ) )	{
			dispName = ResouceValue.rootFavorite( context );
		}
		else if( "/FOLDER/.MySlide.".equals( folderId ) )	{
			dispName = ResouceValue.rootMySlide( context );
		}
		else if( "/.Trash.".equals( "/"+name ) )	{
			dispName = ResouceValue.rootTrash( context );
		}
		// CTC 対応
		if( AppCommon.PrivideId.CTC == AppCommon.PROVIDE_CODE )	{
			if( "/FOLDER/Photos".equals( folderId ) )	{
				dispName = ResouceValue.rootAlbum( context );
			}
			else if( "/FOLDER/Recorder".equals( folderId ) )	{
				dispName = ResouceValue.rootAudio( context );
			}
			else if( "/FOLDER/Memo".equals( folderId ) )	{
				dispName = ResouceValue.rootMemo( context, true );
			}
		}
		// .fvrt を取る
		if( FileTypeAnalyzer.isShortCut( dispName ) )	{
			dispName = dispName.replace( ".fvrt", "");
			// 残った拡張子を取る
			int pos = dispName.lastIndexOf( "." );
			if( pos != -1 )	{
				dispName = dispName.substring(0, pos );
			}
		}
		return dispName;
	}
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	public String getFullPath() {
		return this.fullPath;
	}
	public String getDispFullPath( Context context ) {
		String dspFullPath = this.fullPath;
		// replaceFirst treats its first argument as a regex, so each dot matches any character,
		// and only the first match is replaced; for example, "/.Favorite./x" becomes "/" plus the
		// favorite label plus "/x".
		dspFullPath = dspFullPath.replaceFirst( "/.Favorite.", "/" +ResouceValue.rootFavorite( context ) );
		dspFullPath = dspFullPath.replaceFirst( "/.Trash.", "/" +ResouceValue.rootTrash( context ) );
		dspFullPath = dspFullPath.replaceFirst( "/.MySlide.", "/" + ResouceValue.rootMySlide( context ) );
		return dspFullPath;
	}
	public String getFullPathWithHeader() {
		String fPathWithHeader = this.fullPath;
		// Picks the prefix from folderId's leading segment. "/SHAREFILE" does not start with
		// "/FILE", so the two branches never overlap. If folderId matches no prefix, as with
		// "/LOCALFOLDER", fullPath is returned unchanged.
		if( this.folderId.startsWith("/FILE") ) {
			fPathWithHeader = "/FILE"+fullPath;
		}
		else if( this.folderId.startsWith("/SHAREFILE") ) {
			fPathWithHeader = "/SHAREFILE"+fullPath;
		}
		else if( this.folderId.startsWith("/FOLDER") ) {
			fPathWithHeader = "/FOLDER"+fullPath;
		}
		else if( this.folderId.startsWith("/SHAREFOLDER") ) {
			fPathWithHeader = "/SHAREFOLDER"+fullPath;
		}
		return fPathWithHeader;
	}
	public String getOriginalPath()	{
		return originalPath;
	}
	public String getDispOriginalPath( Context context )	{
		// Cuts off the last segment to get the containing folder, maps the file prefix to the
		// folder prefix, and then replaces that prefix with the localized root name, so
		// "/FILE/a/b.txt" becomes "/FILE/a", then "/FOLDER/a", then the personal label plus "/a".
		// A path with no "/" skips all of this.
		String dispOrgPath = originalPath;
		int pos = dispOrgPath.lastIndexOf( "/" );
		if( pos != -1 )	{
			dispOrgPath = dispOrgPath.substring(0, pos );
			if( dispOrgPath.startsWith("/FILE") )	{
				dispOrgPath = dispOrgPath.replaceFirst( "/FILE", "/FOLDER" );
			}
			else	{
				// Any path not starting with "/FILE" lands here, but replaceFirst changes it only
				// if "/SHAREFILE" is present.
				dispOrgPath = dispOrgPath.replaceFirst( "/SHAREFILE", "/SHAREFOLDER" );
			}
			if( dispOrgPath.startsWith("/FOLDER") )	{
				dispOrgPath = dispOrgPath.replaceFirst( "/FOLDER", ResouceValue.rootPersonal( context ) );
			}
			else	{
				dispOrgPath = dispOrgPath.replaceFirst( "/SHAREFOLDER", ResouceValue.rootShare( context ) );
			}
		}
		// Applied whether or not a "/" was found, so a favorite segment is localized in both
		// cases.
		dispOrgPath = dispOrgPath.replaceFirst( "/.Favorite.", "/" +ResouceValue.rootFavorite( context ) );
		return dispOrgPath;
	}
	public void setOriginalPath(String originalPath)	{
		this.originalPath = originalPath;
	}
	public void setFileSize4Req( long fileSize4Req )	{
		this.fileSize4Req = fileSize4Req;
	}
	public String getFileSize()	{
		return Utility.sizeString( new BigDecimal( fileSize4Req ) );
	}
	public long getFileSize4Req()	{
		return this.fileSize4Req;
	}
	public void setParentFolderId( String parentFolderId )	{
		this.parentFolderId = parentFolderId;
		// parentFolderId must not be null, because startsWith is called on it; an id under
		// "/FOLDER/BackupFolder" marks the row as a backup folder.
		this.backUpFolder = parentFolderId.startsWith( "/FOLDER/BackupFolder" );
	}
	public String getParentFolderId()	{
		return parentFolderId;
	}
	public boolean isBackUpFolder()	{
		return backUpFolder;
	}
	public String getxPpsByKey() {
		return xPpsByKey;
	}
	public void setxPpsByKey(String xPpsByKey) {
		this.xPpsByKey = xPpsByKey;
	}
	public void setFolderId( String folderId )	{
		this.folderId = folderId;
	}
	public String getFolderId()	{
		return folderId;
	}
	public void setConfidentialFolderId( String confidentialFolderId )	{
		this.confidentialFolderId = confidentialFolderId;
	}
	public String getConfidentialFolderId()	{
		// Returns the separate confidential id for codes "1" and "2" and folderId otherwise, so
		// callers can use this one getter for every row.
		if( "1".equals( isConfidential ) || "2".equals( isConfidential ) )	{
			return confidentialFolderId;
		}
		return folderId;
	}
	public void setTimeStamp( String timeStamp )	{
		this.timeStamp = timeStamp;
	}
	public String getTimeStamp()	{
		return timeStamp;
	}
	public void setCreationDate( String creationDate )	{
		this.creationDate = creationDate;
	}
	public String getCreationDate()	{
		// Formatted through Utility.convDate; the stored string is kept as received.
		return Utility.convDate( creationDate, "" );
	}
	public String getOwnerID()	{
		return ownerID;
	}
	public void setOwnerID( String ownerID )	{
		this.ownerID = ownerID;
	}
	public boolean isOwner()	{
		// Compares the current user id from AppCommon with the stored owner id, so the result
		// depends on who is logged in when it is called.
		return AppCommon.getUserId().equals(ownerID);
	}
	public void setOwnerName( String ownerName )	{
		this.ownerName = ownerName;
	}
	public String getOwnerName()	{
		return ownerName;
	}
	public void setUpdateDate( String updateDate )	{
		this.updateDate = updateDate;
	}
	public String getUpdateDate()	{
		return Utility.convDate( updateDate, "" );
	}
	/**
	 * Returns updateDate as stored, unlike getUpdateDate, which formats it.
	 */
	public String getGMTDate()	{
		return this.updateDate;
	}
	public String getUpdateID()	{
		return updateID;
	}
	public void setUpdateID( String updateID )	{
		this.updateID = updateID;
	}
	public String getUpdateName()	{
		return updateName;
	}
	public void setUpdateName( String updateName )	{
		this.updateName = updateName;
	}
	public String getPreUpdateID() {
		return this.preUpdateID;
	}
	public void setPreUpdateID(String preUpdateID) {
		this.preUpdateID = preUpdateID;
	}
	public String getPreUpdateDate() {
		return this.preUpdateDate;
	}
	public void setPreUpdateDate(String preUpdateDate) {
		this.preUpdateDate = preUpdateDate;
	}
	public String getPreUpdateName() {
		return this.preUpdateName;
	}
	public void setPreUpdateName(String preUpdateName) {
		this.preUpdateName = preUpdateName;
	}
	public boolean isEditPermission()	{
		return "1".equals( editPermission );
	}
	public String getEditPermission() {
		return this.editPermission;
	}
	public void setEditPermission( String editPermission )	{
		this.editPermission = editPermission;
	}
	public boolean isReadOnlyUser()	{
		return this.readOnlyUser;
	}
	public void setReadOnlyUser( boolean ro )	{
		this.readOnlyUser = ro;
	}
	public String getLockUserId() {
		return this.lockUserId;
	}
	public void setLockUserId(String lockUserId) {
		this.lockUserId = lockUserId;
	}
	public boolean isLocking()	{
		return !"".equals( lockUserId );
	}
	public boolean isOwnerLocking()	{
		// True only when a lock exists and its holder is the current user; a lock by anyone else
		// is true in isLocking but false here.
		return ( !"".equals( lockUserId ) && AppCommon.getUserId().equals( lockUserId ) );
	}
	public String getLockUserName() {
		return this.lockUserName;
	}
	public void setLockUserName(String LockUserName) {
		this.lockUserName = LockUserName;
	}
	public boolean isLockType() {
		return this.lockType;
	}
	public void setLockType(boolean lockType) {
		this.lockType = lockType;
	}
	public String getActionProgress() {
		return this.actionProgress+"%";
	}
	public void setActionProgress( String actionProgress ) {
		this.actionProgress = actionProgress;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public void setActionFileType(String actionFileType) {
		this.actionFileType = actionFileType;
	}
	public boolean isCopySrcFile()	{
		// Both copy checks need actionType "COPY": actionFileType "0" marks the source and "1"
		// marks the destination.
		return ( "COPY".equals( actionType ) && "0".equals( actionFileType ) );
	}
	public boolean isCopyDstFile()	{
		return ( "COPY".equals( actionType ) && "1".equals( actionFileType ) );
	}
	public boolean isCopyExsit() {
		return this.copyExsit;
	}
	public void setCopyExsit(boolean copyExsit) {
		this.copyExsit = copyExsit;
	}
	public void setOfflineStatus( CommFolderStatusHDP.OfflineStatusType offlineStatus ) {
		this.offlineStatus = offlineStatus;
	}
	public CommFolderStatusHDP.OfflineStatusType getOfflineStatus() {
		return this.offlineStatus;
	}
	public boolean isOffLineMode() {
		return this.isOffLineMode;
	}
	public void setOffLineMode( boolean isOffLineMode ) {
		this.isOffLineMode = isOffLineMode;
	}
	public String getConfidential() {
		return isConfidential;
	}
	public void setConfidential(String isConfidential) {
		this.isConfidential = isConfidential;
	}
	public boolean isConfidentialDistribution()	{
		// Code "1" is confidential but not a distribution, so it returns false here while still
		// using confidentialFolderId.
		if( "2".equals( isConfidential ) ||
			"3".equals( isConfidential ) )
		{
			return true;
		}
		return false;
	}


	/**
	 * Does not change this object; it builds and returns a new item. An unknown id still gives a
	 * FOLDER item with an empty name.
	 */
	public PictureFolderStatus setRootFolder( Context context, String id ) {
		String folderName = "";
		FolderType folderType = FolderType.FOLDER;
		if( "/FOLDER" .equals( id ) )	{
			folderName = ResouceValue.rootPersonal( context );
		}
		else if( "/SHAREFOLDER".equals( id ) )	{
			folderName = ResouceValue.rootShare( context );
		}
		else if( "/FOLDER/.Favorite.".equals( id ) )	{
			folderName = ResouceValue.rootFavorite( context );
			folderType = FolderType.FAV_FOLDER;
		}
		else if( "/FOLDER/.MySlide.".equals( id ) )	{
			folderName = ResouceValue.rootMySlide( context );
			folderType = FolderType.SLD_FOLDER;
		}
		else if( "/LOCALFOLDER".equals( id ) )	{
			folderName = ResouceValue.rootLocal( context );
		}
		else if( "/FOLDER/-1".equals( id ) )	{
			folderName = ResouceValue.rootCurrentUpload( context );
			folderType = FolderType.UPLOAD_FOLDER;
		}
		else if( "/FOLDER/-2".equals( id ) )	{
			folderName = ResouceValue.rootUnsent( context );
		}
	    else if( "/FOLDER/Photos".equals( id ) )	{
	    	folderName = ResouceValue.rootMyAlbum( context );
	    }
	    else if( "/FOLDER/Memo".equals( id ) )	{
	    	folderName = ResouceValue.rootMyMemo( context );
	    }
	    else if( "/FOLDER/Recorder".equals( id ) )	{
	    	folderName = ResouceValue.rootMyAudio( context );
	    }
		PictureFolderStatus item = new PictureFolderStatus();
		item.setName( folderName );
		item.setFolderType( folderType );
		item.setFolderId( id );
		// Every "/FOLDER" and "/SHAREFOLDER" substring is removed, so "/FOLDER/Photos" becomes
		// "/Photos" and "/FOLDER" becomes "", while "/LOCALFOLDER" stays as it is because it has
		// no "/FOLDER" substring.
		item.setFullPath( id.replace("/FOLDER", "").replace("/SHAREFOLDER", "") );
		// Only the local root is marked offline, which changes isCheckBoxEnabled for rows built
		// from it.
		if( "/LOCALFOLDER".equals( id ) )	{
			item.setOffLineMode( true );
		}
		return item;
	}
	/** A top-level folder item with the given display name and folder id, e.g. "/FOLDER/". */
	public PictureFolderStatus getMyFolderItem( String name, String id ) {
		// fullPath and parentFolderId are left at their empty defaults.
		PictureFolderStatus item = new PictureFolderStatus();
		item.setName( name );
		item.setFolderType( FolderType.FOLDER );
		item.setFolderId( id );
		return item;
	}
	/**
	 * FullPathWH becomes the parent id. setFullPath must run before the branches below, because
	 * two of them build the folder id from getFullPath. The confidential branches are tried in
	 * order: online code "1", then a resource name ending in "_confidential_distribution", then an
	 * empty resource name with a non-empty name, and otherwise the record's own values.
	 */
	public void setFolderValues( CommFolderStatusHDP folderInfo, String FullPathWH )	{
		setFolderType( FolderType.FOLDER );
		setName( folderInfo.getName() );
		setFullPath( folderInfo.getFullPath() );
		setParentFolderId( FullPathWH );
		// In offline mode a "1" record skips this branch and is judged by the later ones.
		if( "1".equals( folderInfo.getConfidential() ) && !folderInfo.isOfflineMode() )	{
			setFolderId( folderInfo.getResourceName() );
			setConfidentialFolderId( "/SHAREFOLDER/" + folderInfo.getFolderId() );
			setConfidential( "1" );
		}
		else if( folderInfo.getResourceName().endsWith( "_confidential_distribution" ) )	{
			// For example, full path "/a" gives folder id "/SHAREFOLDER/a", while the resource
			// name is kept as the confidential id.
			setFolderId( "/SHAREFOLDER" + getFullPath() );
			setConfidentialFolderId( folderInfo.getResourceName() );
			setConfidential( "2" );
		}
		else if( "".equals( folderInfo.getResourceName() ) && !"".equals( getName() ) )	{
			// No confidential folder id is set here, but code "3" does not read it, because
			// getConfidentialFolderId returns folderId for "3".
			setFolderId( "/SHAREFOLDER" + getFullPath() );
			setConfidential( "3" );
		}
		else	{
			setFolderId( folderInfo.getResourceName() );
			setConfidential( folderInfo.getConfidential() );
		}
		setOriginalPath( folderInfo.getOriginalPath() );
		setCreationDate( folderInfo.getCreationDate() );
		setOwnerID( folderInfo.getOwnerID() );
		setOwnerName( folderInfo.getOwnerName() );
		setOfflineStatus( folderInfo.getOfflineStatus() );
		
		setUpdateDate( folderInfo.getDate() );
		setUpdateID( folderInfo.getUpdateID() );
		setUpdateName( folderInfo.getUpdateName() );
		
		setOffLineMode( folderInfo.isOfflineMode() );
	}
	/**
	 * Copies a file record with FullPathWH as the parent id. No confidential code is set, so
	 * isConfidential keeps its earlier value, which is "0" on a new object. The lock, prior-update
	 * and copy-action fields are copied so the lock and copy helpers work on the row.
	 */
	public void setFileValues( CommFolderStatusHDP fileInfo, String FullPathWH )	{
		setFolderType( FolderType.FILE );
		setName( fileInfo.getName() );
		setFileSize4Req( fileInfo.getFileSize() );
		setParentFolderId( FullPathWH );
		setFolderId( fileInfo.getResourceName() );
		setFullPath( fileInfo.getFullPath() );
		setOriginalPath( fileInfo.getOriginalPath() );
		setTimeStamp( fileInfo.getTimeStamp() );
		setEditPermission( fileInfo.getEditPermission() );
		// Always reset to false, so a reused object does not keep a read-only flag from an earlier
		// record.
		setReadOnlyUser( false );
		setCreationDate( fileInfo.getCreationDate() );
		setOwnerID( fileInfo.getOwnerID() );
		setOwnerName( fileInfo.getOwnerName() );
		setUpdateDate( fileInfo.getDate() );
		setUpdateID( fileInfo.getUpdateID() );
		setUpdateName( fileInfo.getUpdateName() );
		
		setPreUpdateDate( fileInfo.getPreUpdateDate() );
		setPreUpdateID( fileInfo.getPreUpdateID() );
		setPreUpdateName( fileInfo.getPreUpdateName() );
		setLockUserId( fileInfo.getLockUserId() );
		setLockUserName( fileInfo.getLockUserName() );
		setActionType( fileInfo.getActionType() );
		setActionProgress( fileInfo.getActionProgress() );
		setActionFileType( fileInfo.getActionFileType() );
		setOfflineStatus( fileInfo.getOfflineStatus() );
		// Copied last, and it drives whether isCheckBoxEnabled applies its offline-only rule.
		setOffLineMode( fileInfo.isOfflineMode() );
	}
}
