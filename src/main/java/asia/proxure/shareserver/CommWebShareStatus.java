/*
 * Carries four values: a validity-day string, a download key, a download password and an error
 * code. The setters store each as given. Strings start empty and the error code starts at 0, so an
 * unset object reads as code 0.
 */
package asia.proxure.shareserver;

public class CommWebShareStatus
{
    private String validDay = "";
    
    /** ダウンロードキー */
    private String downloadKey = "";

    /** ダウンロードパスワード */
    private String downloadPassword = "";

    /** エラーコード */
    private int ErrorCode = 0;

    public String getValidDay()
    {
        return validDay;
    }

    public void setValidDay(String validDay)
    {
        this.validDay = validDay;
    }

    public String getDownloadKey()
    {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey)
    {
        this.downloadKey = downloadKey;
    }

    public String getDownloadPassword()
    {
        return downloadPassword;
    }

    public void setDownloadPassword(String downloadPassword)
    {
        this.downloadPassword = downloadPassword;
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
