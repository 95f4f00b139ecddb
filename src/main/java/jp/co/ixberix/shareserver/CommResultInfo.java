/*
 * Holds the result of a file operation: a response code, a list of folder or file entries, a
 * single entry, shortcut info and a read-only flag. The object getters create an empty value on
 * first access, even after a setter stored null, so callers never receive null from them. The
 * class is declared Serializable so the result can be passed as one object.
 */
package jp.co.ixberix.shareserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommResultInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private int resCode = 0;
	private List<CommFolderStatusHDP> fileInfoList = null;
	private CommFolderStatusHDP fileSubInfo = null;
	private ShortCutFileInfo shortCutFileInfo = null;
	private boolean readOnlyUser = false;

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

	/**
	 * The created list is stored in the field, so entries added to the returned list stay in this
	 * object.
	 */
	public List<CommFolderStatusHDP> getFileInfoList() {
		if(fileInfoList == null) {
			fileInfoList = new ArrayList<CommFolderStatusHDP>();
		}
		return fileInfoList;
	}

	public void setFileInfoList(List<CommFolderStatusHDP> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}

	public ShortCutFileInfo getShortCutFileInfo() {
		if(shortCutFileInfo == null) {
			shortCutFileInfo = new ShortCutFileInfo();
		}
		return shortCutFileInfo;
	}

	public void setShortCutFileInfo(ShortCutFileInfo shortCutFileInfo) {
		this.shortCutFileInfo = shortCutFileInfo;
	}

	public boolean isReadOnlyUser() {
		return readOnlyUser;
	}

	public void setReadOnlyUser(boolean readOnlyUser) {
		this.readOnlyUser = readOnlyUser;
	}

	public CommFolderStatusHDP getFileSubInfo() {
		if(fileSubInfo == null) {
			fileSubInfo = new CommFolderStatusHDP();
		}
		return fileSubInfo;
	}

	public void setFileSubInfo(CommFolderStatusHDP fileSubInfo) {
		this.fileSubInfo = fileSubInfo;
	}
}
