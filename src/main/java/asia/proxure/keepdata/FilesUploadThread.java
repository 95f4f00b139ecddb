/*
 * Creates folders, favorite shortcut files and saved slide lists on background threads, and
 * reports each outcome on the thread that built the object. Public entry points set shared fields
 * such as mActionId, mShowId, mFolderPath, mInputName and upType. They then either show a
 * name-input dialog, whose confirm callback picks a worker thread from mShowId, or start a worker
 * directly. Each worker stores its outcome in resultInfo and posts one of three Runnables through
 * m_notify_handler. Those dismiss the progress dialog and either show an error toast, ask whether
 * to overwrite, or call the OnThreadEndListener. All of this state is shared without
 * synchronization between the workers and the posted Runnables.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.CommShowDialog.AlertShowId;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.SlideListInfo;
import asia.proxure.shareserver.UploadFile;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FilesUploadThread {

	/**
	 * Key under which errFileMap collects the display lines of every favorite whose upload
	 * returned 409, so that one overwrite prompt can list them all.
	 */
	private static final String KEY_EXSIT = "Exsit";

    private CommPreferences mSharePrefs = null;
    private CommCoreSubUser mCommand = null;
    private ProgressDialog m_dlgProg = null;
    /**
     * Created on the constructing thread, so the posted Runnables that touch dialogs and toasts
     * run there; with Android's Handler that thread needs a Looper.
     */
    private final Handler m_notify_handler = new Handler();
    /**
     * Written by whichever worker thread ran last, then read by the posted Runnables and by the
     * overwrite dialog's positive button.
     */
    private CommResultInfo resultInfo = null;

    /**
     * The values set in this class are 2 for folder creation, 15 for favorites and 25 for slides;
     * they pick the overwrite dialog title and are passed to the error messages.
     */
    private int mActionId = 15;
    private AlertShowId mShowId = AlertShowId.NEW_FOLDER;
    private List<PictureFolderStatus> mExistedItems = null;

    /**
     * Upload mode sent with uploads and queued upload records: "1" is restored after each
     * successful finish, "0" is set when the user confirms an overwrite, and "2" is set for slides
     * saved as new.
     */
    private String upType = "1";
    private String mFolderPath = "";
    private String mInputName = "";
    private Context mContext;
    
    private List<PictureFolderStatus> mAddFileList = null;
    /**
     * Filled only by CreateFavoritesThread; run_procFinished shows the overwrite prompt when it
     * holds any entry.
     */
    private HashMap<String, StringBuffer> errFileMap = null;

    private CommResultInfo mSrcSldInfo = null;
    private List<SlideListInfo> mCurrSldPages = null;
    private String mOpeningFileName = "";

	public interface OnThreadEndListener {
		public void onThreadEndListener(CommResultInfo resultInfo);
	}
	private OnThreadEndListener mThreadEndListener = null;

	public FilesUploadThread(Context context) {
        mContext = context;
        mSharePrefs = new CommPreferences(context);
        mCommand = new CommCoreSubUser(context);
	}

	/**
	 * スレッドの終了を報告するリスナを設定します。
	 * @param listener 終了を報告するリスナ。
	 */
	public void setThreadEndListener(OnThreadEndListener listener) {
	    mThreadEndListener = listener;
	}

	/**
	 * フォルダを作成します。
	 * @param folderPath フォルダ新規作成を行うフォルダのフルパス。
	 * @param existedItems 既存ファイルリスト。
	 * @param showId ダイアログのタイトルにIDを指定。
	 */
    public void commCreateFolder(String folderPath, List<PictureFolderStatus> existedItems, AlertShowId showId){
        // Only NEW_FOLDER gets a default name. mExistedItems is kept so that the input dialog can
        // reject a name already used by an existing folder.
        mShowId = showId;
    	mActionId = 2;
        mFolderPath = folderPath;
        mExistedItems = existedItems;
    	String defaultName = "";
    	if (showId == AlertShowId.NEW_FOLDER) {
    		defaultName = "NewFolder";
    	}
        showInputDialog(defaultName);
    }

	/**
     * ショートカットを作成します。
	 * @param addFileList ショートカットの対象一覧。
	 */
    public void commCreateFavorites(List<PictureFolderStatus> addFileList){
        // Also called from the overwrite dialog with the items that returned 409; upType is then
        // "0", so the same shortcuts are uploaded again as overwrites. An already open progress
        // dialog is reused.
        mAddFileList = addFileList;
        mActionId = 15;
        if (m_dlgProg == null) {
            m_dlgProg = CommShowDialog.showProgDialog(mContext);
        }
        Thread thread = new CreateFavoritesThread();
        thread.start();
    }

    /**
     * ショートカットファイルの拡張子を取得します。
     * @param targetName ターゲット名。
     * @param isFolder ターゲットがフォルダか。
     * @return ショートカットファイルの拡張子。
     */
    private String getShortCutSuffix(String targetName, boolean isFolder) {
    	// Builds the suffix from the last dot of the name: "report.pdf" gives ".pdf.fvrt",
    	// "a.tar.gz" gives ".gz.fvrt", a name without a dot gives ".unknown.fvrt", and any folder
    	// gives ".folder.fvrt".
    	String nameType = ".unknown.fvrt";
		if (isFolder) {
			nameType = ".folder.fvrt";
		} else {
			int pos = targetName.lastIndexOf(".");
			if (pos != -1) {
				nameType = targetName.substring(pos) + ".fvrt";
			}
		}
		return nameType;
    }

    /**
     * ショートカットのXMLファイルの内容を生成します。
     * @param addItem ショートカットの対象。
     * @return ショートカットのXMLファイルの内容。
     */
    private String creatFvrtXml(PictureFolderStatus addItem) {
        // Writes a FavoriteInfo document. linkType is 0 or 1 for online folders and files, and 2
        // or 3 for offline ones. owner is the current user id. For a folder, linkFullPath holds
        // the folder's own id; for a file it holds the parent folder id, and resourceUrl holds the
        // file's id. If serialization throws, the caller receives an empty string.
        XmlSerializer fvrtXml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            fvrtXml.setOutput(writer);
            fvrtXml.startDocument("UTF-8", null);
            fvrtXml.startTag("", "FavoriteInfo");
                fvrtXml.startTag("", "linkType");
                if (addItem.isOffLineMode()) {
                    fvrtXml.text(addItem.isFolder() ? "2" : "3");	// 2:オフラインのフォルダ　　3:オフラインのファイル
                } else {
                    fvrtXml.text(addItem.isFolder() ? "0" : "1");
                }
                fvrtXml.endTag("", "linkType");
                fvrtXml.startTag("", "owner");
                fvrtXml.text(mSharePrefs.getUserId());
                fvrtXml.endTag("", "owner");
                fvrtXml.startTag("", "linkFullPath");
                if (addItem.isFolder()) {
                    if (addItem.isOffLineMode()) {
                        // オフライン項目はパスの先頭に/LOCALFOLDERを付ける
                        fvrtXml.cdsect("/LOCALFOLDER" + addItem.getFolderId());
                    } else {
                        fvrtXml.cdsect(addItem.getFolderId());
                    }
                } else {
                    fvrtXml.cdsect(addItem.getParentFolderId());
                }
                fvrtXml.endTag("", "linkFullPath");
                if (!addItem.isFolder()) {
                    fvrtXml.startTag("", "resourceUrl");
                    fvrtXml.text(addItem.getFolderId());
                    fvrtXml.endTag("", "resourceUrl");
                }
            fvrtXml.endTag("", "FavoriteInfo");
            fvrtXml.endDocument();
            return writer.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MySlideを作成します。
     * ファイル名の入力ダイアログを表示します。
     * @param sldFolderPath MySlideを作成するフォルダのフルパス。
     */
    public void commCreateSlideFile(String sldFolderPath) {
    	// Starts a new slide list: the user is asked for a name ending in .slist, and confirming
    	// it runs CheckSlideFileThread through showInputDialog.
    	mActionId = 25;
    	mShowId = AlertShowId.NEW_SLIDE;
        mFolderPath = sldFolderPath;
        String defaultName = ResouceValue.defaultSlideFileName(mContext) + ".slist";
        showInputDialog(defaultName);
    }

    /**
     * MySlideを作成します。
     * 指定した名前のMySlideの情報を確認します。
     * @param sldFolderPath MySlideを作成するフォルダのフルパス。
     * @param sldFileName MySlideのファイル名。
     */
    public void commCreateSlideFile(String sldFolderPath, String sldFileName) {
    	// Skips the name dialog. Because mShowId is SAVE_EXSIT_SLIDE, run_procCheckSlideFinished
    	// never asks about overwriting and passes the lookup result straight to the listener. No
    	// progress dialog is shown on this path.
    	mActionId = 25;
    	mShowId = AlertShowId.SAVE_EXSIT_SLIDE;
    	mFolderPath = sldFolderPath;
        mInputName = sldFileName;
        Thread thread = new CheckSlideFileThread();
        thread.start();
    }

    /**
     * MySlideの保存を行います。
     * @param srcSlideInfo 変更前のMySlideの情報。
     * @param currSlidePages 変更後のMySlideの情報。
     * @param openingName 開いたターゲットの名前。
     * @param isSaveAs 「名前を付けて保存」が選択されたか。
     */
    public void commUploadSlide(CommResultInfo srcSlideInfo, List<SlideListInfo> currSlidePages, String openingName, boolean isSaveAs) {
    	mActionId = 25;
    	// A plain save reuses NEW_SLIDE, so UploadSlideFileThread writes to the folder and file
    	// name stored in srcSlideInfo. Save-as asks for a new name first, and the upload starts
    	// from the input dialog.
    	mShowId = isSaveAs ? AlertShowId.SAVE_AS_SLIDE : AlertShowId.NEW_SLIDE;
        mSrcSldInfo = srcSlideInfo;
        mCurrSldPages = currSlidePages;
        mOpeningFileName = openingName;

        if (isSaveAs) {
            String defaultName = srcSlideInfo.getInputFileName();
        	showInputDialog(defaultName);
        } else {
        	if (m_dlgProg == null) {
                m_dlgProg = CommShowDialog.showProgDialog(mContext);
            }
        	Thread thread = new UploadSlideFileThread();
            thread.start();
        }
    }

    /**
     * 入力欄を表示します。ファイル名を付けて保存時の名前の入力や、フォルダを作成する場合に表示されます。
     * @param defaultName 初期値のファイル名を渡します。この名前を初期値として表示します。
     */
    private void showInputDialog(String defaultName) {
        // 入力ダイアログ表示
    	CommShowDialog commDlg = new CommShowDialog(mContext);
    	// The dialog's confirm callback decides whether it closes; it is dismissed only after a
    	// worker thread has been started.
    	final AlertDialog inputDialog = commDlg.showInputDialog(defaultName, mShowId);
	    commDlg.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {
			@Override
			public void OnClickListener(AlertDialog alertDlg, int checkedCount) {
			}
			@Override
			public void OnClickListener(int idx, boolean isChk) {
			}
			@Override
			public void OnClickListener(String fileName, boolean isFName, TextView txtErrMsg) {
				// 既存ファイル判定
				if (mExistedItems != null) {
					// Only folders among the existing items are compared with the typed name. A
					// match clears isFName and shows the message, which leaves the dialog open for
					// another name.
					Iterator<PictureFolderStatus> iter = mExistedItems.iterator();
					while (iter.hasNext()) {
						PictureFolderStatus tempStatus = iter.next();
						if (tempStatus.isFolder()) {
							if (fileName.equals(tempStatus.getDispName(mContext))) {
								isFName = false;
								txtErrMsg.setText(ResouceValue.fileExisted(mShowId));
								break;
							}
						}
					}
				}
				
		    	if (isFName) {
		            if (m_dlgProg == null) {
		                m_dlgProg = CommShowDialog.showProgDialog(mContext);
		            }
		            Thread thread = null;
		            mInputName = fileName;
		            // mShowId alone selects the worker: SAVE_AS_SLIDE uploads, NEW_SLIDE first
		            // looks up an existing slide list, and every other id, NEW_FOLDER included,
		            // creates a folder.
		            if (mShowId == AlertShowId.SAVE_AS_SLIDE) {
		            	thread = new UploadSlideFileThread();
		            } else if (mShowId == AlertShowId.NEW_SLIDE) {
		            	thread = new CheckSlideFileThread();
		            } else {
		            	thread = new CreateFolderThread();
		            }
		            thread.start();
		            inputDialog.dismiss();
		    	}
			}
		});
    }

    /**
     * 既に同名のファイルが存在したときの表示を担います。上書きしますか、ダイアログ
     * @param errMsg エラーメッセージの内容。
     * @param isFName 未使用。
     */
    private void alertconfDialog(String errMsg, boolean isFName) {
        AlertDialog.Builder retDlg = new AlertDialog.Builder(mContext);
    	// Folder creation (action 2) falls through both branches, so its dialog has no title.
    	if (mActionId == 15) {
    	    retDlg.setTitle(ResouceValue.popMenuFavorite(mContext));
    	} else if (mActionId == 25) {
    	    retDlg.setTitle(ResouceValue.popMenuAddSlide(mContext));
    	}
        retDlg.setMessage(errMsg);
        retDlg.setPositiveButton(ResouceValue.btnOverWrite(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	// Set before re-running, so the next upload or the listener's caller treats the
            	// save as an overwrite.
            	upType = "0";
				if (mActionId == 15) {
					// commCreateFavorites makes mAddFileList the list of conflicting items. The
					// thread then replaces mExistedItems with a fresh list, so it never appends to
					// the list it is iterating.
					mAddFileList.clear();
					commCreateFavorites(mExistedItems);
				} else if (mActionId == 25 && mThreadEndListener != null) {
            		// For slides, the resultInfo from CheckSlideFileThread goes to the listener
            		// together with the typed name, and the listener performs the overwrite.
            		resultInfo.setInputFileName(mInputName);
            		mThreadEndListener.onThreadEndListener(resultInfo);
				}
            }
        });
        // Cancel does nothing, so upType and the collected conflicts stay as they are.
        retDlg.setNegativeButton(ResouceValue.btnComCancel(), (DialogInterface.OnClickListener)null);
        retDlg.create().show();
    }

    /**
     * 変更後のページをPDFのスライド一覧に反映し、PDFのパスとオーナー名を返却します。
     * @param currPdfSldList スライドに表示されるPDFのページの一覧。
     * @param maxSldNum PDF内のスライド最大値。
     * @return Pdfのファイル名とオーナー名。
     */
    private String[] getCurrPdfSldList(List<SlideListInfo> currPdfSldList, int maxSldNum) {
        // maxSldNum is a copy, so the numbering here is local. Pages flagged 1 are appended with
        // the next slide number and the current user id; for example, starting from 0, two added
        // pages get numbers 1 and 2. A page flagged -1 removes the first entry with the same PDF
        // page number. pdfInfo holds the path and owner of the last page, and both stay null when
        // mCurrSldPages is empty.
        String[] pdfInfo = new String[2];
        for (int i=0; i<mCurrSldPages.size(); i++) {
            SlideListInfo sldInfo = mCurrSldPages.get(i);
            pdfInfo[0] = sldInfo.getFullPath();
            pdfInfo[1] = sldInfo.getOwnerName();
            if (sldInfo.getActionFlg() == 1) {
                maxSldNum++;
                sldInfo.setSlideNum(maxSldNum);
                sldInfo.setRegistUserId(mSharePrefs.getUserId());
                currPdfSldList.add(sldInfo);
            } else if (sldInfo.getActionFlg() == -1) {
                for (int j=0; j<currPdfSldList.size(); j++) {
                    if (sldInfo.getPdfPageNo() == currPdfSldList.get(j).getPdfPageNo()) {
                        currPdfSldList.remove(j);
                        break;
                    }
                }
            }
        }
        return pdfInfo;
    }

    /**
     * 取得したMySlideの情報から、保存のデータを作成します。
     * ファイル削除済みのスライド、スライドの番号の振り直しを実行します。
     * @param slideInfo PDFのスライド情報。MySlideがPDFから作成されている場合のみで利用されます。
     * @return 保存対象のスライド情報。
     */
    private List<SlideListInfo> createSlideInfoList(SlideListInfo slideInfo) {
        // With no source slides the result is a new slide list (upType "2"). An opened picture
        // uses the current pages directly. An opened PDF is wrapped as one entry inside slideInfo,
        // and the caller later reads slideInfo again.
        List<SlideListInfo> sldList = new ArrayList<SlideListInfo>();
        int maxSldNum = 0;
        if (mSrcSldInfo == null || mSrcSldInfo.getSlideInfoList().size() == 0) {
            upType = "2";
            if (FileTypeAnalyzer.isPicture(mOpeningFileName)) {
                // Assigns the same list object, so later changes to sldList also change
                // mCurrSldPages.
                sldList = mCurrSldPages;
            } else {
                List<SlideListInfo> currPdfSldList = new ArrayList<SlideListInfo>();
                String[] pdfInfo = getCurrPdfSldList(currPdfSldList, maxSldNum);
                slideInfo.setFullPath(pdfInfo[0]);
                slideInfo.setOwnerName(pdfInfo[1]);
                slideInfo.setPdfSlideList(currPdfSldList);
                sldList.add(slideInfo);
            }
        } else {
            // For an existing slide list, save-as is still a new upload, and a plain save
            // overwrites.
            if (mShowId == AlertShowId.SAVE_AS_SLIDE) {
                upType = "2";
            } else {
                upType = "0";
            }
            if (FileTypeAnalyzer.isMySlide(mOpeningFileName)) {
                sldList = getSldInfoList(mCurrSldPages);
            } else {
                // When the opened file is not a slide list, the source is flattened: picture
                // slides are kept, and each PDF entry is expanded into its pages, which inherit
                // the PDF's path and owner. After sorting, newly added pages are numbered after
                // the count; for example, 3 existing slides plus 2 added pages give numbers 4 and
                // 5.
                List<SlideListInfo> slideInfoList = new ArrayList<SlideListInfo>();
                List<SlideListInfo> sldInfoList = mSrcSldInfo.getSlideInfoList();
                for (int k=0; k<sldInfoList.size(); k++) {
                    SlideListInfo sldInfo = sldInfoList.get(k);
                    if (FileTypeAnalyzer.isPicture(sldInfo.getFullPath())) {
                        slideInfoList.add(sldInfo);
                    } else {
                        for (int l=0; l<sldInfo.getPdfSlideList().size(); l++) {
                            SlideListInfo pdfSldInfo = sldInfo.getPdfSlideList().get(l);
                            pdfSldInfo.setFullPath(sldInfo.getFullPath());
                            pdfSldInfo.setOwnerName(sldInfo.getOwnerName());
                            slideInfoList.add(pdfSldInfo);
                        }
                    }
                }
                Collections.sort(slideInfoList, new ListComparator.SlideList(0));
                maxSldNum = slideInfoList.size();
                for (int index=0; index<mCurrSldPages.size(); index++) {
                    SlideListInfo pdfSldInfo = mCurrSldPages.get(index);
                    if (pdfSldInfo.getActionFlg() == 1) {
                        maxSldNum++;
                        pdfSldInfo.setSlideNum(maxSldNum);
                        slideInfoList.add(pdfSldInfo);
                    }
                }
                sldList = getSldInfoList(slideInfoList);
            }
        }
        return sldList;
    }

    /**
     * 保存対象のMySlideのスライド情報を取得します。
     * ファイル削除済みのスライドは、対象外のデータとして返却します。
     * 並べ替えた後、PDFのページをファイル毎にまとめます。
     */
    private List<SlideListInfo> getSldInfoList(List<SlideListInfo> slideInfoList) {
        // Works on the list passed in. Entries flagged -1 are removed, and each later slide is
        // renumbered down by the number of removals so far; for example, numbers 1, 2, 3, 4 with
        // slide 2 deleted become 1, 2, 3. idx is decremented before the removal so that the
        // following idx++ lands on the element that moved into the removed slot.
        int idx=0;
        int delCnt=0;
        while (idx<slideInfoList.size()) {
            SlideListInfo sldInfo = slideInfoList.get(idx);
            if (sldInfo.getActionFlg() == -1) {
                idx--;
                slideInfoList.remove(idx+1);
                delCnt++;
            } else {
                sldInfo.setSlideNum(sldInfo.getSlideNum()-delCnt);
                slideInfoList.set(idx, sldInfo);
            }
            idx++;
        }
        Collections.sort(slideInfoList, new ListComparator.SlideList(300));

        // After sorting, consecutive non-picture entries with the same path are grouped under one
        // wrapper SlideListInfo. A picture or a different path closes the open group. For example,
        // picture A, then X page 1 and X page 2, then picture B gives A, X with two pages, then B.
        List<SlideListInfo> sldList = new ArrayList<SlideListInfo>();
        List<SlideListInfo> pdfSldList = null;
        SlideListInfo slidePdfInfo = null;
        for (int i=0; i<slideInfoList.size(); i++) {
            SlideListInfo sldInfo = slideInfoList.get(i);
            if (FileTypeAnalyzer.isPicture(sldInfo.getFullPath())) {
                if (pdfSldList != null) {
                    sldList.add(slidePdfInfo);
                    pdfSldList = null;
                }
                sldList.add(sldInfo);
            } else {
                if (pdfSldList == null) {
                    pdfSldList = new ArrayList<SlideListInfo>();
                    pdfSldList.add(sldInfo);
                    slidePdfInfo = new SlideListInfo();
                    slidePdfInfo.setFullPath(sldInfo.getFullPath());
                    slidePdfInfo.setOwnerName(sldInfo.getOwnerName());
                    slidePdfInfo.setPdfSlideList(pdfSldList);
                } else {
                    if (sldInfo.getFullPath().equals(slidePdfInfo.getFullPath())) {
                        pdfSldList.add(sldInfo);
                    } else {
                        sldList.add(slidePdfInfo);
                        pdfSldList = new ArrayList<SlideListInfo>();
                        pdfSldList.add(sldInfo);
                        slidePdfInfo = new SlideListInfo();
                        slidePdfInfo.setFullPath(sldInfo.getFullPath());
                        slidePdfInfo.setOwnerName(sldInfo.getOwnerName());
                        slidePdfInfo.setPdfSlideList(pdfSldList);
                    }
                }
                // A group still open at the last element has no later picture to close it, so it
                // is added here.
                if (i == slideInfoList.size()-1) {
                    sldList.add(slidePdfInfo);
                }
            }
        }
        return sldList;
    }

    /**
     * MySlideの作成確認スレッド。
     */
    private class CheckSlideFileThread extends Thread {
        public void run() {
        	// Looks up the slide list at folder/name. On result code 0, the first file entry's
        	// resource name and edit permission are recorded for a later overwrite. The parent
        	// folder is recorded in every case.
        	resultInfo = mCommand.getSlideInfoList(mFolderPath + "/" + mInputName);
        	CommResultInfo.Parameter paramInfo = new CommResultInfo.Parameter();
        	paramInfo.setParentFolderId(mFolderPath);
            if (resultInfo.getResCode() == 0) {
            	CommFolderStatusHDP sldFileInfo = resultInfo.getFileInfoList().get(0);
                paramInfo.setResourceName(sldFileInfo.getResourceName());
                paramInfo.setEditPermission(sldFileInfo.getEditPermission());
            }
        	resultInfo.setParamInfo(paramInfo);
            m_notify_handler.post(run_procCheckSlideFinished);
        }
    }

    /**
     * ブックマーク作成スレッド。
     */
    private class CreateFavoritesThread extends Thread {
        public void run() {
            // cloudPath is read once and reused for every item unless a 410 changes it. Each item
            // gets a display line for the conflict message. Offline items are stored through
            // OfflineService, and online items are uploaded.
            errFileMap = new HashMap<String, StringBuffer>();
            mExistedItems = new ArrayList<PictureFolderStatus>();
            DataBaseConfig dbConfig = new DataBaseConfig(mContext);
            String cloudPath = dbConfig.getCloudPath(3);
            dbConfig.dbClose();
            for (int i=0; i<mAddFileList.size(); i++) {
            	PictureFolderStatus addItem = mAddFileList.get(i);
            	String nameType = getShortCutSuffix(addItem.getName(), addItem.isFolder());
            	String favFName = ResouceValue.favoriteFileName(mContext, addItem.getName()) + nameType;

            	StringBuffer sbFileName = new StringBuffer();
            	sbFileName.append(ResouceValue.lineBegin(mContext));
            	// Removing the suffix leaves the display name shown in the overwrite message.
            	sbFileName.append(favFName.replace(nameType, ""));

                String uploadData = creatFvrtXml(addItem);
                int result = 0;

                if (addItem.isOffLineMode()) {
                    result = OfflineService.addOffLineFav(mContext, favFName, uploadData, upType == "0");
                } else {
	            	UploadFile uploadfile = new UploadFile(uploadData.getBytes());
	            	result = mCommand.uploadFile(cloudPath + favFName, upType, "0", uploadfile, true);
	                // On 410 the stored upload-folder setting is reset, and the upload is retried
	                // at a fixed favorites path. That path stays in cloudPath for the remaining
	                // items.
	                if (result == 410) {
	                	DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
	    				upFolder.setUpType(3);
	    				upFolder.setTodayFolder(1);
	    				upFolder.setSpecifiedFolderId("");
	                    DataBaseConfig dbConfig1 = new DataBaseConfig(mContext);
	                    dbConfig1.updateUploadFolder(upFolder);
	                    cloudPath = "/FILE/" + ".Favorite" + "." + "/";
	                	result = mCommand.uploadFile(cloudPath + favFName, upType, "0", uploadfile, true);
	                }
                }

                // Replaced for each item, so after the loop it holds the last item's code. On a
                // 409 the item is collected and the loop goes on; any other nonzero code stops it,
                // and items already processed stay processed.
                resultInfo = new CommResultInfo();
                resultInfo.setResCode(result);
                if (result == 409) {
                    mExistedItems.add(addItem);
                    if (!errFileMap.containsKey(KEY_EXSIT)) {
                    	errFileMap.put(KEY_EXSIT, sbFileName);
                    } else {
                    	errFileMap.get(KEY_EXSIT).append(sbFileName);
                    }
                } else {
                    if (result != 0) {
                        m_notify_handler.post(run_procErrFinished);
                        return;
                    }
                }
            }
            m_notify_handler.post(run_procFinished);
        }
    }

    /**
     * フォルダ作成スレッド。
     */
    private class CreateFolderThread extends Thread {
        public void run() {
        	String appType = "folder";
        	// Paths under /SHAREFOLDER are created with the "sharefolder" app type, and all others
        	// with "folder".
        	if (mFolderPath.startsWith("/SHAREFOLDER")) {
        		appType = "sharefolder";
        	}
        	int result = mCommand.makeFolder(mFolderPath + "/" + mInputName, appType);

            resultInfo = new CommResultInfo();
            resultInfo.setResCode(result);
            resultInfo.setInputFileName(mInputName);

            if (result != 0) {
            	m_notify_handler.post(run_procErrFinished);
                return;
            }
            m_notify_handler.post(run_procFinished);
        }
    }

    /**
     * MySlide作成スレッド。
     */
    private class UploadSlideFileThread extends Thread {
        public void run() {
            // When the built list is empty, nothing is written and result stays 0, so the save is
            // still reported as finished.
            SlideListInfo slideInfo = new SlideListInfo();
            List<SlideListInfo> sldInfoList = createSlideInfoList(slideInfo);
            int result = 0;

            if (sldInfoList.size() > 0) {
                String sldData = slideInfo.creatSlideXml(sldInfoList);

                String sldDstPath = "/FOLDER" + "/" + ".MySlide" + ".";
                String sldSrcPath = "";
                // Save-as targets the fixed slide folder plus the typed name. A plain save targets
                // the source's parent folder and file name. Then the first /FOLDER or /SHAREFOLDER
                // is rewritten as /FILE or /SHAREFILE.
                if (mShowId == AlertShowId.SAVE_AS_SLIDE) {
                    sldDstPath += "/" + mInputName;
                    sldSrcPath = mInputName;
                } else {
                    sldDstPath = mSrcSldInfo.getParamInfo().getParentFolderId();
                    sldDstPath += "/" + mSrcSldInfo.getInputFileName();
                    sldSrcPath = mSrcSldInfo.getInputFileName();
                }
                sldDstPath = sldDstPath.replaceFirst("/FOLDER", "/FILE");
                sldDstPath = sldDstPath.replaceFirst("/SHAREFOLDER", "/SHAREFILE");
                
                // mContext must be an Activity whose Application is an AppBean, or this cast
                // throws.
                Activity activity = (Activity)mContext;
                AppBean appBean = (AppBean)(activity.getApplication());
                //保存先フォルダ
                result = ProcFile.writeFile(appBean.getPathUpload(), sldSrcPath, sldData);
                if (result == 0) {
                    DataBaseConfig dbConfig = new DataBaseConfig(mContext);
                    String editPermission = "1";
                    if (upType == "0") {
                    	CommResultInfo.Parameter paramInfo = mSrcSldInfo.getParamInfo();
                        sldDstPath = dbConfig.getOverWritePath(paramInfo.getResourceName(), sldSrcPath, paramInfo.getParentFolderId());
                        editPermission = paramInfo.getEditPermission();
                    }
                    dbConfig.addUploadData(appBean.getPathUpload()+ "/" +sldSrcPath, sldDstPath, "slide", upType, editPermission);
                    dbConfig.dbClose();
                }
            }

            resultInfo = new CommResultInfo();
            resultInfo.setParamInfo(mSrcSldInfo.getParamInfo());
            resultInfo.setInputFileName(mSrcSldInfo.getInputFileName());
            // Save-as returns the unchanged source slides, and a plain save returns the rebuilt
            // list. A successful save of an opened picture reports code 999 instead of 0.
            if (mShowId == AlertShowId.SAVE_AS_SLIDE) {
                resultInfo.setSlideInfoList(mSrcSldInfo.getSlideInfoList());
            } else {
                resultInfo.setSlideInfoList(sldInfoList);
            }
            resultInfo.setResCode(result);

            if (result != 0) {
                m_notify_handler.post(run_procErrFinished);
            } else {
                if (FileTypeAnalyzer.isPicture(mOpeningFileName)) {
                    resultInfo.setResCode(999);
                }
                m_notify_handler.post(run_procFinished);
            }
        }
    }


    /**
     * MySlideの作成確認処理。
     * 同名のMySlideが存在する場合は上書き確認を表示し、それ以外はリスナへ結果を通知します。
     */
    final Runnable run_procCheckSlideFinished=new Runnable() {
        // A found slide list under NEW_SLIDE leads to the overwrite prompt. Otherwise a 404,
        // meaning the name is free, is turned into success before the listener is told.
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if (resultInfo.getSlideInfoList().size() > 0 && mShowId == AlertShowId.NEW_SLIDE) {
            	String errMsg = ResouceValue.confOverWriteMsg(mContext, mInputName);
            	alertconfDialog(errMsg, true);
            } else {
                if (mThreadEndListener != null) {
	                if (resultInfo.getResCode() == 404) {
	                    resultInfo.setResCode(0);
	                }
	                resultInfo.setInputFileName(mInputName);
	                mThreadEndListener.onThreadEndListener(resultInfo);
                }
            }
        }
    };

    /**
     * エラー時の処理を指定します。
     * 完了通知受信後の処理を指定します。
     */
    final Runnable run_procErrFinished=new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            String errMsg = "";
            // Codes 409, 404, 507, 4092 and 4093 get specific toasts, and any other code falls
            // back to comErrorToast with the current action id.
            switch (resultInfo.getResCode()) {
                case 409:
                    errMsg = mContext.getString(ResouceValue.fileExisted(mShowId));
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 404:
                    errMsg = ResouceValue.fileNotFound(mContext, false);
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 507:
                    Toast.makeText(mContext, ResouceValue.uploadOversize(mContext), Toast.LENGTH_LONG).show();
                    break;
                case 4092:
                    Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false, mActionId), Toast.LENGTH_LONG).show();
                    break;
                case 4093:
                    Toast.makeText(mContext, ResouceValue.copyingConflict(mContext, false), Toast.LENGTH_LONG).show();
                    break;
                default:
                	CommShowDialog comDlg = new CommShowDialog(mContext);
                    comDlg.comErrorToast(resultInfo.getResCode(), mActionId);
            }
        }
    };

    /**
     * ブックマーク、MySlide、フォルダの作成が完了したときに実行される処理を指定します。
     * 完了通知受信後の処理を指定します。
     */
    final Runnable run_procFinished=new Runnable() {
        public void run() {
        	// Reset before the listener runs, so each operation starts in normal mode; a later
        	// overwrite confirmation sets it again.
        	upType = "1";
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if (mThreadEndListener != null) {
        		mThreadEndListener.onThreadEndListener(resultInfo);
            }
            
            // For favorites, the listener has already received the last item's result, and any
            // conflicts collected by the thread are offered for overwriting afterwards.
            if (errFileMap == null || errFileMap.size() == 0) {
                return;
            }
            String errMsg = ResouceValue.confOverWriteMsg(mContext, errFileMap.get(KEY_EXSIT).toString());
            alertconfDialog(errMsg, true);
        }
    };
}
