/*
 * Mutable record for one daily report listing. It holds the file name, folder ID, size, timestamp
 * and path, the report's XML text, and the start and end date-time, purpose and detail. Every
 * String field starts as "", so getters return an empty string rather than null until a value is
 * set. Setters store whatever they are given, null included.
 */
package asia.proxure.keepdata.report;

/**
 * 日報一覧の1件(サーバ上の日報ファイルと、その中の開始・終了日時、目的、詳細)
 */
public class ReportStatus {

	private String name = "";
	/**
	 * date can be set but has no getter in this class.
	 */
	private String date = "";
	private String folderId = "";
	/**
	 * A long, so sizes beyond int range fit; 0 until set.
	 */
	private long fileSize4Req = 0;
	private String timeStamp = "";
	private String path = "";
	/**
	 * Kept only as text: nothing here parses it, and the start, end, purpose and detail fields are
	 * filled by their own setters.
	 */
	private String dataXML = "";
	private String startDateTime = "";
	private String endDateTime = "";
	private String purpose = "";
	private String dailyDetail = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFolderId() {
		return folderId;
	}
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
	public long getFileSize4Req() {
		return fileSize4Req;
	}
	public void setFileSize4Req(long fileSize4Req) {
		this.fileSize4Req = fileSize4Req;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDataXML() {
		return dataXML;
	}
	public void setDataXML(String dataXML) {
		this.dataXML = dataXML;
	}
	public String getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getDailyDetail() {
		return dailyDetail;
	}
	public void setDailyDetail(String dailyDetail) {
		this.dailyDetail = dailyDetail;
	}
}
