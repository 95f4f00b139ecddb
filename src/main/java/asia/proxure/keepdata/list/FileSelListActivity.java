/*
 * Lets the user pick items from the server folder tree in one of three modes set by the OPEN_MODE
 * extra: mode 0 picks a binder, mode 1 picks a MySlide file to build a slide in, and mode 2 picks
 * one PDF or several pictures for a new slide. getFolderList fills the shared folderList on a
 * worker thread and then posts run_procGetBidFinished (mode 0) or run_procGetComFinished to the UI
 * thread, which bind the FileSelectAdapter. Tapping a row either opens a folder, pushing the
 * parent on folderLayer, or calls selectFile, which records choices in posSArr.
 * createFolderOrSlide hands creation to FilesUploadThread and continues in its end listener.
 */
package asia.proxure.keepdata.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FilesUploadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.pdf.PdfPageEditorView;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.SlideListInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;

public class FileSelListActivity extends BaseListActivity {

	private CommCoreSubUser mCommand = null;
	private ProgressDialog m_dlgProg = null;
	private final Handler m_notify_handler = new Handler();
	/**
	 * result holds the last server response code from getFolderList and is read by both completion
	 * callbacks; openMode stays 0 when no OPEN_MODE extra is given.
	 */
	private int result = 0, openMode = 0;
	private String currBinderName = "";
	private TextView tvBarTitle, tvSelBinder;
	private ImageButton iBtnBack, iBtnNewSlide, iBtnAddFolder;
	private Button iBtnCancel, iBtnOk;
	/**
	 * Target PDF, taken from the extras or set by selecting a PDF in mode 2; together with
	 * newPicPages it decides what createFolderOrSlide's listener does after a slide file is
	 * created.
	 */
	private PictureFolderStatus tgFileInfo = null;
	private CommResultInfo retSlideInfo = null;
	private List<SlideListInfo> newPicPages = null;
	private ListView lv;
	private FileSelectAdapter selAdapter;
	private List<PictureFolderStatus> folderList;
	/**
	 * Parents of the current folder; an entry is pushed when a folder row is opened and popped by
	 * the back image button.
	 */
	private Stack<PictureFolderStatus> folderLayer = new Stack<PictureFolderStatus>();
	/**
	 * Folder where browsing starts and where the back button is hidden; an empty id means a local
	 * root listing with /FOLDER and /SHAREFOLDER entries, used by modes other than 0 and 1.
	 */
	private String startFolderId = "";
	private PictureFolderStatus currFldInfo = null;
	/**
	 * Maps each selected list position to the item's full path with header in mode 2, or to its
	 * name in mode 1; OK is enabled only while it holds an entry.
	 */
	private SparseArray<String> posSArr = new SparseArray<String>();
	private CommPreferences sharePrefs = null;
	private CommShowDialog commDialog = null;
	private FilesUploadThread fileUl = null;

	//**** 初期処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			openMode = extras.getInt("OPEN_MODE");
			currBinderName = extras.getString("CURR_BINDER_NAME");
			tgFileInfo = (PictureFolderStatus)extras.getSerializable("TG_FILE_INFO");
			FileInfoListWrapper fiWrapper = (FileInfoListWrapper)extras.getSerializable("PIC_SLIDE_LIST");
			if(fiWrapper != null){ newPicPages = fiWrapper.getPicSlideList(); }
			retSlideInfo = (CommResultInfo)extras.getSerializable("RET_SLIDE_INFO");
		}
		// The theme and the custom-title feature must be set before setContentView; mode 0 runs as
		// a full window with MyActionBar, and other modes run as a titleless dialog.
		if (openMode == 0) {
			setTheme(R.style.Theme_MyLight);
			getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE); // for MyActionBar
		} else {
			setTheme(R.style.Theme_MyDialog_NoTitle);
		}
		setContentView(R.layout.activity_select_file);
		sharePrefs = new CommPreferences( getApplicationContext() );

		if (openMode == 0) {
			//**** バインダーを開くモード
			//**** ActionBar表示
			new MyActionBar(getWindow()).dispActionBar(R.string.bindermemo_binder_select, false);
			//**** 「現在選択中のバインダー」
			tvSelBinder = (TextView)findViewById(R.id.tvSelectBinder);
			tvSelBinder.setVisibility(View.VISIBLE);
			tvSelBinder.setText(getString(R.string.bindermemo_now_binder) + "\n" + currBinderName);
			//**** 初期表示フォルダ
			startFolderId = "/MEMOCAT/.MEMO.";
		} else {
			//**** ダイアログ表示のモード
			Point vPoint = getDisplaySize();
			// The dialog is 90% of the shorter display side wide and, in portrait, 90% of the
			// longer side high; a 1080x1920 display gives 972 by 1728, while landscape keeps the
			// full height.
			int dlgWidth = (int)(Math.min(vPoint.x, vPoint.y) * 0.9);
			Configuration cf = getResources().getConfiguration();
			if(cf.orientation == Configuration.ORIENTATION_LANDSCAPE){
				getWindow().setLayout(dlgWidth, LinearLayout.LayoutParams.FILL_PARENT);
			}else{
				int dlgHeight = (int)(Math.max(vPoint.x, vPoint.y) * 0.9);
				getWindow().setLayout(dlgWidth, dlgHeight);
			}
			setFinishOnTouchOutside(false);

			if (openMode == 1) {
				startFolderId = "/FOLDER/.MySlide.";
			}
			//*** 新規ファイル & OKボタン 追加関連
			initAndButtonAction();
		}

		//**** ListView初期化
		lv = getListView();
		lv.setItemsCanFocus(true);
		// The check state shown for each row lives in its PictureFolderStatus and is set by
		// selectFile; multiple choice lets several picture rows stay checked at once.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		//**** 初期化
		mCommand = new CommCoreSubUser(this);

		//**** フォルダオブジェクトを作成
		currFldInfo = new PictureFolderStatus();
		currFldInfo.setFolderId(startFolderId);

		//**** フォルダ内のファイルリストを取得
        getFolderList();

 	}

	/** 新規ファイル & OKボタン 追加関連 */
	private void initAndButtonAction(){
		//**** ActionBar表示
		View llActBar = findViewById(R.id.llActionBar);
		llActBar.setVisibility(View.VISIBLE);
		tvBarTitle = (TextView)llActBar.findViewById(R.id.tvBarTitle);
		tvBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // タイトルのdrawableを消す
		iBtnBack = (ImageButton)llActBar.findViewById(R.id.image_back);
		// Back stays hidden at the start folder; run_procGetComFinished shows it once the user has
		// gone deeper.
		iBtnBack.setVisibility(View.INVISIBLE);		// 最初はボタンを隠す
		iBtnBack.setImageResource(R.drawable.ic_btn_back_folder);
		iBtnNewSlide = (ImageButton)llActBar.findViewById(R.id.image_button1);
		iBtnNewSlide.setImageResource(R.drawable.ic_btn_new_slist);
		iBtnAddFolder = (ImageButton)llActBar.findViewById(R.id.image_button2);
		iBtnAddFolder.setImageResource(R.drawable.ic_btn_new_folder);

 		if(openMode == 1){
			tvBarTitle.setText(R.string.pdfpicker_root_myslide);
			iBtnNewSlide.setVisibility(View.VISIBLE);
			iBtnAddFolder.setVisibility(View.VISIBLE);
 		}else{
			tvBarTitle.setText(R.string.share_folder_title);
			iBtnNewSlide.setVisibility(View.GONE);
			iBtnAddFolder.setVisibility(View.GONE);
		}

		//**** バックボタンリスナ
		iBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the parent saved when the current folder was opened, then reloads it.
				currFldInfo = folderLayer.pop();
		        getFolderList();
			}
		});
		//**** スライド作成ボタンリスナ
		iBtnNewSlide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createFolderOrSlide(false, false);
			}
		});
		//**** フォルダ作成ボタンリスナ
		iBtnAddFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createFolderOrSlide(true, false);
			}
		});

		//**** OK ＆ Cancel ボタン表示
		LinearLayout llBtnBar = (LinearLayout)findViewById(R.id.llBtnBar);
		llBtnBar.setVisibility(View.VISIBLE);
		//**** 選択ボタン
		iBtnOk = (Button)findViewById(R.id.btnOk);
		// OK starts disabled; selectFile enables it while posSArr is non-empty, and every reload
		// in run_procGetComFinished disables it again.
		iBtnOk.setEnabled(false);
		iBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(openMode == 1){
					//**** マイスライドを開くモード
					createFolderOrSlide(false, true);

				}else if(openMode == 2){
					//**** スライド作成モード
					String selFileName = (String)iBtnOk.getTag();
					if(FileTypeAnalyzer.isPdf(selFileName)){
						//**** PDFファイルが選択されていた場合
						Intent intent = new Intent(FileSelListActivity.this, PdfPageEditorView.class);
						intent.putExtra("ACTION_ID", 26);
						intent.putExtra("OPEN_FILE_INFO", tgFileInfo);
						intent.putExtra("RET_SLIDE_INFO", retSlideInfo);
						startActivityForResult(intent, 26);

					}else if(FileTypeAnalyzer.isPicture(selFileName)){
						//**** 画像ファイルが選択されていた場合
						newPicPages = new ArrayList<SlideListInfo>();
                        // SparseArray keys come out in ascending order, so pages follow list
                        // position rather than tap order; pictures checked at rows 5 and then 2
                        // become pages for row 2 and then row 5.
                        for(int i = 0; i < posSArr.size(); i++){
                        	//**** 新規スライドに追加する情報を保持しておく
							PictureFolderStatus selItem = selAdapter.getItem(posSArr.keyAt(i));
							SlideListInfo sldInfo = new SlideListInfo();
							sldInfo.setFullPath(selItem.getFullPathWithHeader());
							sldInfo.setOwnerName(selItem.getOwnerName());
							sldInfo.setRegistUserId(sharePrefs.getUserId());
							sldInfo.setActionFlg(1);
							newPicPages.add(sldInfo);
                        }
						//**** 選択結果をセット
                        Intent intent = new Intent();
						CommResultInfo newSldInfo = new CommResultInfo();
						newSldInfo.setSlideInfoList(newPicPages); // スライドの場合
						intent.putExtra("NEW_SLIDE_INFO", newSldInfo);
				        setResult(Activity.RESULT_OK, intent);
						ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this);
					}
				}
			}
		});
		//**** キャンセルボタン
		iBtnCancel = (Button)findViewById(R.id.btnCancel);
		iBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this);
			}
		});
	}

	/**
	 * 取得したサーバ上のフォルダ情報が、隠セなくてはならないフォルダかどうかを
	 * チェックします。
	 *
	 * @param retItem サーバから取得したフォルダ情報
	 * @return 隠すフォルダならtrue
	 **/
	private boolean isHideFolder(CommFolderStatusHDP retItem){
		// Hides the folder whose resource name is "/FOLDER/.MEMO." and any folder named ".CHAT.";
		// adding "/" on both sides makes the second test a plain name comparison.
		return "/FOLDER/.MEMO.".equals(retItem.getResourceName()) ||
				"/.CHAT.".equals("/" + retItem.getName());
	}

	/**
	 * 取得したサーバ上のファイル情報が、隠セなくてはならないファイルかどうかを
	 * チェックします。
	 *
	 * @param retItem サーバから取得したファイル情報
	 * @return 隠すファイルならtrue
	 **/
	private boolean isHideFile(CommFolderStatusHDP retItem){
		// In mode 0 every file is hidden, so only folders (binders) remain; in any mode .SyncCtrl
		// under /FOLDER/BackupFolder is hidden; mode 1 keeps only MySlide files, and mode 2 keeps
		// only PDFs and pictures.
		return openMode == 0 ||
				( currFldInfo.getFolderId().startsWith("/FOLDER/BackupFolder")
						&& ".SyncCtrl".equals(retItem.getName()) ) ||
			   ( openMode == 1
					   && !FileTypeAnalyzer.isMySlide(retItem.getName()) ) ||
			   ( openMode == 2
					   && !FileTypeAnalyzer.isPdf(retItem.getName())
					   && !FileTypeAnalyzer.isPicture(retItem.getName()) );
	}

	//**** フォルダ階層から、フォルダ内リストを取得
	private void getFolderList(){
		//**** ネットワーク疎通を確認
		if(commDialog == null){ commDialog = new CommShowDialog(this); }
		// The empty root id is built locally, so only server folders need a connection; without
		// one the list and the current view are left unchanged.
		if( !commDialog.isNetConnected() &&
				!"".equals(currFldInfo.getFolderId()) ){
			//**** ネットワーク接続が出来ない場合
			commDialog.showDialog(R.string.network_errtitle, R.string.network_errmsg);
			return;
		}

		//**** ブロッキングを開始
		if(m_dlgProg == null){ m_dlgProg = CommShowDialog.showProgDialog(FileSelListActivity.this); }
        new Thread() {
    	    public void run() {
    	    	// The same list object is reused and cleared rather than replaced, because this
    	    	// object is the one given to the adapter on the first load.
    	    	if(folderList == null){ folderList = new ArrayList<PictureFolderStatus>(); }
    	        folderList.clear();
            	//**** ドライプを選択中の場合
            	if("".equals(currFldInfo.getFolderId())){
    				//**** 1レコード作成・追加
    				PictureFolderStatus dataItem = new PictureFolderStatus();
    				// The root listing is exactly the /FOLDER and /SHAREFOLDER entries and skips
    				// the server call, so result keeps whatever value it had before.
    				folderList.add(dataItem.setRootFolder(getApplicationContext(), "/FOLDER"));
    				folderList.add(dataItem.setRootFolder(getApplicationContext(), "/SHAREFOLDER"));
					m_notify_handler.post(run_procGetComFinished);
					return;
            	}

    	    	//**** サーバーから取得
    	        CommResultInfo retInfo = mCommand.getFolderXML(currFldInfo.getFolderId(), 2);
    			result = retInfo.getResCode();
	    		// Only a zero code fills the list; on failure it stays empty and the callback
	    		// shows a toast unless the code is 404.
	    		if (result == 0) {
	    			PictureFolderStatus dataItem;
	    			for (CommFolderStatusHDP retItem: retInfo.getFileInfoList()) {
	    				dataItem = new PictureFolderStatus();
	    				if (retItem.isFolder()) {
	    					if( isHideFolder(retItem) ){
	    						continue;
	    					}
	    					dataItem.setFolderValues(retItem, currFldInfo.getFolderId());
	    				} else {
	    					if( isHideFile(retItem) ){
	    						continue;
	    					}
	    					dataItem.setFileValues(retItem, currFldInfo.getFolderId());
	    				}
    					folderList.add(dataItem);
	    			}
	    		}

	    		// Mode 0 sorts by the user's binder sort setting and then puts a synthetic "new
	    		// binder" row at index 0, which its callback treats specially; other modes sort
	    		// with the fixed id 300.
	    		if(openMode == 0){
		        	//**** 並び替え文字列を現在の環境に合わせる
		            Collections.sort(folderList, new ListComparator.FileList("", sharePrefs.getBinderSortId()));
		            //**** バインダーを開くモード
					//**** 1レコード作成・追加
					PictureFolderStatus dataItem = new PictureFolderStatus();
					dataItem.setName(getString(R.string.binder_new_binder) + " " + getString(R.string.greater_than));
					folderList.add(0,dataItem);
			        m_notify_handler.post(run_procGetBidFinished);
	    		}else{
		        	//**** スライド作成モード
		            Collections.sort(folderList, new ListComparator.FileList("", 300));
			        m_notify_handler.post(run_procGetComFinished);
	    		}
    	    }
    	}.start();
	}

	//**** フォルダ内リスト取得完了後のコールバックメソッド -> mCommand.getFolderXML()
	final Runnable run_procGetComFinished = new Runnable() {
		public void run() {
			//**** ブロッキングの解除
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			//**** データ行数を含むListView要素を再設定
			if (selAdapter == null || getListAdapter() == null) {
                selAdapter = new FileSelectAdapter(FileSelListActivity.this, folderList, lv);
                selAdapter.setOpenMode(openMode);
                selAdapter.setClickListener(new FileSelectAdapter.OnClickListener() {
                	public void onViewClickListener(int position) {
                		PictureFolderStatus dataInfo = selAdapter.getItem(position);
                    	// A folder row opens that folder and saves the current one for back; a
                    	// file row is selected instead.
                    	if(dataInfo.isFolder()){
                    		//**** フォルダを選択した場合
                    		folderLayer.push(currFldInfo);
                    		currFldInfo = dataInfo;    			                    		//**** フォルダ内リスト取得
	    	                getFolderList();
                    	}else{
                    		//**** ファイルをクリックした場合
                    		selectFile(dataInfo, position);
                    	}
					}

                	public void onRadioClickListener(int position) {
						//**** サムネイル画像Viewをクリックした場合
						PictureFolderStatus dataInfo = selAdapter.getItem(position);
						selectFile(dataInfo, position);
					}
                });
                setListAdapter(selAdapter);
			} else {
				posSArr.clear();
				iBtnOk.setEnabled(false);
				iBtnOk.setTag("");
				selAdapter.notifyDataSetChanged(folderList);
			}

			// At the start folder the title is the MySlide root or the share folder title; deeper
			// down it shows the current folder's display name.
			if(startFolderId.equals( currFldInfo.getFolderId() )){
				iBtnBack.setVisibility(View.INVISIBLE);
	 			if("/FOLDER/.MySlide.".equals(startFolderId)){
					tvBarTitle.setText(R.string.pdfpicker_root_myslide);
	 			}else{
					tvBarTitle.setText(R.string.share_folder_title);
	 			}
			}else{
				iBtnBack.setVisibility(View.VISIBLE);
				tvBarTitle.setText(currFldInfo.getDispName(FileSelListActivity.this));
			}

		    // A 404 is not reported; any other nonzero code shows a toast and, when browsing
		    // starts at MySlide, also closes the selector.
		    if (result != 0 && result != 404) {
		        CommShowDialog dialog = new CommShowDialog(getApplicationContext());
		        dialog.comErrorToast(result);
		        if("/FOLDER/.MySlide.".equals(startFolderId)){ ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this); }
		    }
		}
	};

	//**** バインダー内リスト取得完了後のコールバックメソッド -> mCommand.getFolderXML()
	final Runnable run_procGetBidFinished = new Runnable() {
		public void run() {
			//**** ブロッキングの解除
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			//**** データ行数を含むListView要素を再設定
			if (selAdapter != null) {
				// The thumbnail thread of the old rows is halted before the list is rebound.
				selAdapter.haltTmbThread();
			}
			if (selAdapter == null || getListAdapter() == null) {
                selAdapter = new FileSelectAdapter(FileSelListActivity.this, folderList, lv);
                selAdapter.setOpenMode(openMode);
                selAdapter.setCurrBinderName(currBinderName);
                selAdapter.setClickListener(new FileSelectAdapter.OnClickListener() {
                	public void onViewClickListener(int position) {
						// Row 0 is the synthetic new-binder row and starts binder creation; any
						// other row becomes the current binder in the label and the adapter
						// without a server call, and the back key returns that name.
						if(position == 0){
							//**** 「新しいバインダーを作成」の行が選択された場合
			                createFolderOrSlide(true, false);

						}else{
							currBinderName =selAdapter.getItem(position).getName() ;
							tvSelBinder.setText(getString(R.string.bindermemo_now_binder) + "\n" + currBinderName);
							selAdapter.setCurrBinderName(currBinderName);
                	        selAdapter.notifyDataSetChanged();
						}
					}

                	// Radio clicks are ignored when choosing binders.
                	public void onRadioClickListener(int position) {
					}
                });
                setListAdapter(selAdapter);
			} else {
		        selAdapter.setCurrBinderName(currBinderName);
		        selAdapter.notifyDataSetChanged(folderList);
			}

		    if (result != 0 && result != 404) {
		        CommShowDialog dialog = new CommShowDialog(getApplicationContext());
		        dialog.comErrorToast(result);
		    }
		}
	};

 	/**
	 * リストアイテムを選択状態にセットする
	 * @param dataInfo 選択したアイテム
	 */
	private void selectFile(PictureFolderStatus dataInfo, int position){
		//**** 排他チェック
		for(int i = 0; i < posSArr.size(); i++ ){
			int prePos = posSArr.keyAt(i);
			if(FileTypeAnalyzer.isPicture(dataInfo.getName()) &&
					FileTypeAnalyzer.isPdf(posSArr.valueAt(i))){
				//**** 現在選択されているファイルがPDFの場合、画像ファイルを開くことは出来ない
				if(0 <= prePos && prePos < selAdapter.getCount()){
		            selAdapter.getItem(prePos).setCheckStatus(false);
		            posSArr.remove(prePos);
		            --i;
				}
	        } else if(FileTypeAnalyzer.isPdf(dataInfo.getName()) ||
	        		FileTypeAnalyzer.isMySlide(dataInfo.getName()) ){
				//**** PDFやマイスライド選択時は単一選択のみ
				if(0 <= prePos && prePos < selAdapter.getCount()){
		            selAdapter.getItem(prePos).setCheckStatus(false);
				}
	        }
		}
		//**** 選択アイテム処理
	    if( openMode == 2 ){
    		//**** スライド作成モード
	    	if(FileTypeAnalyzer.isPdf(dataInfo.getName())){
	    		//**** PDFを選択した場合
	    		iBtnOk.setText(R.string.pdfpicker_btn_open);
	    		tgFileInfo = dataInfo;
	        	dataInfo.setCheckStatus(true);
	        	posSArr.clear();
        		posSArr.put(position, dataInfo.getFullPathWithHeader());
 	    	}else if(FileTypeAnalyzer.isPicture(dataInfo.getName())){
	    		//**** 画像を選択した場合
	    		iBtnOk.setText(R.string.pdfpicker_btn_add);
	        	dataInfo.setCheckStatus(!dataInfo.isChecked());
	        	if(dataInfo.isChecked()){
	        		posSArr.put(position, dataInfo.getFullPathWithHeader());
	        	}else{
	        		posSArr.remove(position);
	        	}
 	    	}
	    	//**** マイスライドを開くモード
    	}else if( openMode == 1 ){
    		//**** 単一選択のみ
        	dataInfo.setCheckStatus(true);
        	posSArr.clear();
    		posSArr.append(position, dataInfo.getName());
	    }

		//**** OKボタン有効化、および、情報の保持
	    iBtnOk.setEnabled(posSArr.size() <= 0 ? false:true);
		// The tag is set even when this tap unchecked the item; OK in mode 2 branches on this
		// name.
		iBtnOk.setTag(dataInfo.getName());

        //**** チェックボックスの状態をレイアウトに反映
        selAdapter.notifyDataSetChanged();
	}

	/**
	 * フォルダまたはスライドを作成します
	 * @param isNewFolder フォルダを作成する場合true
	 * @param isSaveExsit 選択中の既存ファイルを使ってスライドを作成する場合true
	 */
	private void createFolderOrSlide(boolean isNewFolder, boolean isSaveExsit){
		//**** ネットワーク疎通を確認
		if(commDialog == null){ commDialog = new CommShowDialog(this); }
		if( !commDialog.isNetConnected() ){
			//**** ネットワーク接続が出来ない場合
			commDialog.showDialog(R.string.network_errtitle, R.string.network_errmsg);
			return;
		}

		//**** ILファイルアップロードインスタンス
		if(fileUl == null){ fileUl = new FilesUploadThread(this); }
		fileUl.setThreadEndListener(new FilesUploadThread.OnThreadEndListener(){
			public void onThreadEndListener(CommResultInfo retInfo){
				// Code 999 closes the selector. On code 0, mode 0 adopts the entered name as the
				// current binder and reloads, and a new folder also reloads. Otherwise a slide was
				// created: pictures passed in without a target PDF are uploaded into it as .jpg,
				// or a target PDF opens the page editor with request 25.
				if(retInfo.getResCode() == 999){
 	        		ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this);
				}
				if(retInfo.getResCode() == 0){
					if( openMode == 0 ){
						//**** バインダーを開くモード。ダイアログ内でバインダー作成を行う
						currBinderName = retInfo.getInputFileName();
						tvSelBinder.setText(getString(R.string.bindermemo_now_binder) + "\n" + currBinderName);
						getFolderList();

					}else if(isNewFolder){
						//**** フォルダ作成の場合は、フォルダリストを再取得
						getFolderList();

					}else if(tgFileInfo == null && newPicPages.size() > 0){
						//**** スライド作成モードで、画像を選択した場合
		        		fileUl.commUploadSlide(retInfo, newPicPages, ".jpg", false);

					}else if(tgFileInfo != null && FileTypeAnalyzer.isPdf(tgFileInfo.getName())){
						//**** スライド作成モードで、既存のPDFファイルを選択した場合
						Intent intent = new Intent(FileSelListActivity.this, PdfPageEditorView.class);
						intent.putExtra("ACTION_ID", 25);
						intent.putExtra("OPEN_FILE_INFO", tgFileInfo);
						intent.putExtra("RET_SLIDE_INFO", retInfo);
						startActivityForResult(intent, 25);
					}
				}
			}
		});

		//**** create folder process
		if(isNewFolder){
			//**** フォルダ作成の場合
			CommShowDialog.AlertShowId showId = CommShowDialog.AlertShowId.NEW_FOLDER;
			// Mode 0 shows the binder-creation dialog instead of the folder one; the current
			// folder id and list are passed along with it.
			if( openMode == 0 ){ showId = CommShowDialog.AlertShowId.NEW_BINDER; }
			fileUl.commCreateFolder(currFldInfo.getFolderId(), folderList, showId);

		}else{
			if(isSaveExsit){
				//**** 選択中のファイル名でスライドを作成
				String sldFileName = (String)iBtnOk.getTag();
				fileUl.commCreateSlideFile(currFldInfo.getFolderId(), sldFileName);
			}else{
				//**** スライドを新規作成
				fileUl.commCreateSlideFile(currFldInfo.getFolderId());
		    }
		}
	}

	/**
	 * 別Activityから呼び出された際、終了時に呼ばれるメソッド
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only request 26 with RESULT_OK forwards NEW_SLIDE_INFO; anything else, including a
		// completed request 25, reports cancel, and the selector finishes in every case.
		if(resultCode == Activity.RESULT_OK && requestCode == 26){
			//**** PDFファイルを選択した場合
			CommResultInfo newSldInfo = (CommResultInfo)data.getSerializableExtra("NEW_SLIDE_INFO");
			Intent intent = new Intent();
			intent.putExtra("NEW_SLIDE_INFO", newSldInfo);
	        setResult(Activity.RESULT_OK, intent);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
        ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Mode 0 is a full window and is not resized; dialog modes repeat the sizing from onCreate
		// for the new orientation.
		if (openMode == 0) {
			return;
		}
		Point vPoint = getDisplaySize();
		int dlgWidth = (int)(Math.min(vPoint.x, vPoint.y) * 0.9);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			getWindow().setLayout(dlgWidth, LinearLayout.LayoutParams.FILL_PARENT);
		}else{
			int dlgHeight = (int)(Math.max(vPoint.x, vPoint.y) * 0.9);
			getWindow().setLayout(dlgWidth, dlgHeight);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In mode 0 back returns RESULT_OK with the chosen binder name; other modes set no
			// result here.
			if(openMode == 0){
				//**** 戻るボタンが押された場合
                Intent intent = new Intent();
				intent.putExtra("CURR_BINDER_NAME", currBinderName);
		        setResult(Activity.RESULT_OK, intent);
			}
	        ActivityManager.finishActivty(getClass().getSimpleName(), FileSelListActivity.this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		if (selAdapter != null) {
			// Stops thumbnail loading so it does not outlive the activity.
			selAdapter.haltTmbThread();
		}

		// Mode 1 clears the app's local temp folder taken from AppBean when the selector closes.
		if(openMode == 1){
			AppBean appBean = (AppBean)getApplication();
			//**** ローカルのtempフォルダ内のファイルを削除
			Utility.deleteDirOrFiles(appBean.getPathTemp());
		}

        super.onDestroy();
	}

}
