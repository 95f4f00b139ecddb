/*
 * Carries the result of creating a web share: validity, download key and download password as
 * strings that start empty, plus an error code that starts at 0. It has only getters and setters
 * and no logic.
 */
package jp.co.ixberix.shareserver;

/**　WebShare情報Bean */

public class CommWebShareStatus {

	private String validDay="";
	private String downloadKey="";
	private String downloadPassword="";
	private int ErrorCode = 0;

	public String getValidDay() {
		return validDay;
	}

	public void setValidDay(String validDay) {
		this.validDay = validDay;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}

	public String getDownloadPassword() {
		return downloadPassword;
	}

	public void setDownloadPassword(String downloadPassword) {
		this.downloadPassword = downloadPassword;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

}
