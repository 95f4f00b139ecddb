/*
 * Holds one status record: a file key, a detail string, a fault detail and an error code. Setters
 * store values unchecked, and until set the fields read "", "-9", "" and 0.
 */
package asia.proxure.shareserver;

public class CommNetPrintStatus
{
    private String fileKey = "";

    /**
     * The only field that starts non-empty, as the string "-9".
     */
    private String detail = "-9";

    private String faultDetail = "";

    private int ErrorCode = 0;

    public void setFileKey(String fileKey)
    {
        this.fileKey = fileKey;
    }

    public String getFileKey()
    {
        return this.fileKey;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public String getDetail()
    {
        return this.detail;
    }

    public void setFaultDetail(String faultDetail)
    {
        this.faultDetail = faultDetail;
    }

    public String getFaultDetail()
    {
        return this.faultDetail;
    }

    public void setErrorCode(int ErrorCode)
    {
        this.ErrorCode = ErrorCode;
    }

    public int getErrorCode()
    {
        return this.ErrorCode;
    }

}
