/*
 * Two plain data holders for chat features: FileDetail carries a chat message's text, attachment
 * name and path, and an error code, and Member carries one user's key, name, ID and a string flag.
 * Every field starts with a default, so a freshly built object never returns null from its getters
 * unless a setter stored null.
 */
package asia.proxure.shareserver;

public class ChatInfo {

    /**
     * Attachment name and path both default to "F" rather than empty, so a detail with no
     * attachment set still reports "F" for each.
     */
    public static class FileDetail {

        private String chatDetail = "";

        private String attFileName = "F";
        private String attFilePath = "F";

        /**
         * Starts at 0, which stays the value unless a caller records an error with setErrorCode.
         */
        private int ErrorCode = 0;

        public String getChatDetail() {
            return this.chatDetail;
        }

        public void setChatDetail(String p) {
            this.chatDetail = p;
        }

        public String getAttFileName() {
            return this.attFileName;
        }

        public void setAttFileName(String p) {
            this.attFileName = p;
        }

        public String getAttFilePath() {
            return this.attFilePath;
        }

        public void setAttFilePath(String p) {
            this.attFilePath = p;
        }

        public int getErrorCode() {
            return this.ErrorCode;
        }

        public void setErrorCode(int p) {
            this.ErrorCode = p;
        }

    }

    public static class Member {

        private String userKey = "";
        private String userName = "";
        private String userID = "";
        private String userFlg = "0";

        /**
         * True only when the stored flag is exactly "1"; the default "0", any other text, or a
         * null set through setUserFlg all give false.
         */
        public boolean isUserFlg() {
            return "1".equals(userFlg);
        }

        public void setUserFlg(String p) {
            this.userFlg = p;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String p) {
            this.userID = p;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String p) {
            this.userName = p;
        }

        public String getUserKey() {
            return userKey;
        }

        public void setUserKey(String p) {
            this.userKey = p;
        }

    }
}
