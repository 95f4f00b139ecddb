/*
 * Carries one network print job status: a file key, a detail string, a fault detail string and an
 * integer error code, with plain getters and setters and no logic. Detail starts as "-9", while
 * the other strings start empty and the error code starts at 0.
 */
package jp.co.ixberix.shareserver;

/**　NetPrinter情報Bean */

public class CommNetPrintStatus{

    private String fileKey="";
    private String detail="-9";
    private String faultDetail="";
    private int ErrorCode = 0;

    public void setFileKey(String filekey)
    {
        fileKey = filekey;
    }


    public String getFileKey()
    {
        return fileKey;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }


    public String getDetail()
    {
        return detail;
    }

    public void setFaultDetail(String faultDetail)
    {
        this.faultDetail = faultDetail;
    }


    public String getFaultDetail()
    {
        return faultDetail;
    }

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public int getErrorCode() {
		return ErrorCode;
	}
}
