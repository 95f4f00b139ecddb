package asia.proxure.shareserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** コアクラスからアクティビティ上の処理を行うためのデータ集合を抱えるクラス。 */
public class CommResultInfo implements Serializable
{
    private static final long                                 serialVersionUID = 8062631504618115408L;

    /** 例外結果エラーコード */
    private int                                               resCode          = 0;

    /** ファイルダウンロード時にファイルの格納先パス */
    private String                                   fileLocalPath           = "";

    /** ファイルリスト情報 */
    private List<CommFolderStatusHDP>                   fileInfoList            = null;

    /** 最新ファイル情報 */
    private CommFolderStatusHDP                            fileSubInfo             = null;

    /** ショートカットのファイル情報*/
    private ShortCutFileInfo                        scFileInfo              = null;

    /** ファイル名 */
    private String                                  inputFileName            = "";

    /** スライド画像情報 */
    private List<SlideListInfo>                     slideInfoList           = null;

    /** リードオンリーユーザ */
    private boolean                                 readOnlyUser            = false;

    /** ファイル更新に使用するパラメータ */
    private Parameter                               paramInfo                = null;

    // ゲッターセッター

    /**
     * resCode の resCodeを取得します。
     *
     * @return resCode
     */
    public int getResCode() {
        return this.resCode;
    }

    /**
     * resCode を設定します。
     * @param resCode
     */
    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    /**
     * fileLocalPath の fileLocalPathを取得します。
     *
     * @return fileLocalPath
     */
    public String getFileLocalPath() {
        return this.fileLocalPath;
    }

    /**
     * fileLocalPath を設定します。
     *
     * @param fileLocalPath fileLocalPath
     */
    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    /**
     * fileInfoList の fileInfoListを取得します。
     *
     * @return fileInfoList
     */
    public List<CommFolderStatusHDP> getFileInfoList() {
        if (null == fileInfoList) {

            fileInfoList = new ArrayList<CommFolderStatusHDP>();
        }

        return this.fileInfoList;
    }

    /**
     * fileInfoList を設定します。
     *
     * @param fileInfoList fileInfoList
     */
    public void setFileInfoList(List<CommFolderStatusHDP> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    /**
     * fileSubInfo の fileSubInfoを取得します。
     *
     * @return fileSubInfo
     */
    public CommFolderStatusHDP getFileSubInfo() {
        if (null == fileSubInfo) {

            fileSubInfo = new CommFolderStatusHDP();
        }

        return this.fileSubInfo;
    }

    /**
     * fileSubInfo を設定します。
     *
     * @param fileSubInfo fileSubInfo
     */
    public void setFileSubInfo(CommFolderStatusHDP fileSubInfo) {
        this.fileSubInfo = fileSubInfo;
    }

    /**
     * scFileInfo の scFileInfoを取得します。
     *
     * @return scFileInfo
     */
    public ShortCutFileInfo getScFileInfo() {
        if (null == scFileInfo) {

            this.scFileInfo = new ShortCutFileInfo();
        }

        return this.scFileInfo;
    }

    /**
     * scFileInfo を設定します。
     *
     * @param scFileInfo scFileInfo
     */
    public void setScFileInfo(ShortCutFileInfo scFileInfo) {
        this.scFileInfo = scFileInfo;
    }

    /**
     * inputFileName の inputFileNameを取得します。
     *
     * @return inputFileName
     */
    public String getInputFileName() {
        return this.inputFileName;
    }

    /**
     * inputFileName を設定します。
     *
     * @param inputFileName inputFileName
     */
    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }

    /**
     * slideInfoList の slideInfoListを取得します。
     *
     * @return slideInfoList
     */
    public List<SlideListInfo> getSlideInfoList() {
        if (null == this.slideInfoList) {
            this.slideInfoList = new ArrayList<SlideListInfo>();
        }
        return this.slideInfoList;
    }

    /**
     * slideInfoList を設定します。
     *
     * @param slideInfoList slideInfoList
     */
    public void setSlideInfoList(List<SlideListInfo> slideInfoList) {
        this.slideInfoList = slideInfoList;
    }

    /**
     * readOnlyUser の readOnlyUserを取得します。
     *
     * @return readOnlyUser
     */
    public boolean isReadOnlyUser() {
        return this.readOnlyUser;
    }

    /**
     * readOnlyUser を設定します。
     *
     * @param readOnlyUser readOnlyUser
     */
    public void setReadOnlyUser(boolean readOnlyUser) {
        this.readOnlyUser = readOnlyUser;
    }

    /**
     * paramInfo の paramInfoを取得します。
     *
     * @return paramInfo
     */
    public Parameter getParamInfo() {
        return this.paramInfo;
    }

    /**
     * paramInfo を設定します。
     *
     * @param paramInfo paramInfo
     */
    public void setParamInfo(Parameter paramInfo) {
        this.paramInfo = paramInfo;
    }

    /** 主にファイル更新に使用 */
    public static class Parameter implements Serializable
    {

        private static final long serialVersionUID = 5487765363132173443L;
        /** リソース名リソース(フォルダ)名（改名時に値を設定） */
        private String            resourceName     = "";

        /**    親フォルダのハッシュキー（移動時・コピー時に値を設定） */
        private String            parentFolderId   = "";

        /**    編集権有無（共有フォルダ以外では0指定） */
        private String            editPermission   = "0";

        /**
         * resourceName の resourceNameを取得します。
         *
         * @return resourceName
         */
        public String getResourceName() {
            return this.resourceName;
        }

        /**
         * resourceName を設定します。
         *
         * @param resourceName resourceName
         */
        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        /**
         * parentFolderId の parentFolderIdを取得します。
         *
         * @return parentFolderId
         */
        public String getParentFolderId() {
            return this.parentFolderId;
        }

        /**
         * parentFolderId を設定します。
         *
         * @param parentFolderId parentFolderId
         */
        public void setParentFolderId(String parentFolderId) {
            this.parentFolderId = parentFolderId;
        }

        /**
         * editPermission の editPermissionを取得します。
         *
         * @return editPermission
         */
        public String getEditPermission() {
            return this.editPermission;
        }

        /**
         * editPermission を設定します。
         *
         * @param editPermission editPermission
         */
        public void setEditPermission(String editPermission) {
            this.editPermission = editPermission;
        }

    }
}
