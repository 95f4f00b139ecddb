/*
 * Lets the user browse directories on local storage, starting from the last saved import path, and
 * lists subfolders plus picture or video files (pictures only in phonebook mode) in pages of 50.
 * Every list change runs through fillList, which records the thread kind in mThreadId, shows a
 * progress dialog and starts a worker thread. The worker fills items, pageDao and currentList and
 * posts run_procFinished to the UI handler, which rebuilds the adapter, updates the page buttons
 * and closes the dialog. In import mode, checked files are copied into the upload folder under a
 * free name and registered through DataBaseConfig. Phonebook mode returns the path of a tapped
 * picture, and chat mode imports one tapped file and returns its cloud path. Sorting and paging
 * reuse the pageDao built by the last directory read, so a read must finish before they run.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.PageDaoImpl;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fendelia.R;

/**
 * ファイルブラウザ。<br>
 * 端末(SDカード)参照画面<br>
 *
 */
 public class SelectFolderView extends BaseListActivity {

	// 取込ファイル一覧画面から呼ばれた場合
	public static final int MODE_IMPORT = 1;
   // アドレス帳画面の初期化で使用
	public static final int MODE_PHONEBOOK = 2;
	/**
	 * Chat mode: tapping a file imports only that file and returns its cloud path as
	 * ATTACH_FILE_PATH.
	 */
	public static final int MODE_CHAT = 3;

    // ファイル存在状況フラグ
	private boolean hasFileFlg = false;

    /**
     * Decides the title, checkbox visibility, which files are listed and what a tap on a file
     * does; set from the MODE extra in onCreate.
     */
    private int mOpenMode = MODE_IMPORT;		// オープンモード
	/**
	 * In chat mode this starts as the CLOUD_PATH extra and the imported file name is appended to
	 * it; in other modes the import thread overwrites it for each file.
	 */
	private String mCloudPath = "";

	private AppBean bean;

	private ShareFolderAdapter lAdapter = null;		// アダプター
	private CommPreferences sharePrefs = null;		// SharedPreferences

    // 初期ディレクトリ設定
	private String m_strDirPath = "";
	// ソート条件の初期値を設定
	private int currSortId = 305;

	/**
	 * Upload button in import mode, enabled only while at least one enabled checkbox is checked;
	 * hidden in phonebook and chat modes.
	 */
	private ImageButton ibUploadFile;

	/**
	 * Kind of the most recently started worker, read by run_procFinished and
	 * setPathAndButtonsStatus to decide whether the path label and page buttons are refreshed.
	 */
	private int mThreadId = 0;  // スレッド種別

    // プログレス表示用
	private ProgressDialog m_dlgProg;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker threads
	 * run on the UI thread.
	 */
	final Handler m_notify_handler  = new Handler();

	/**
	 * Written by the worker threads and read on the UI thread; items spans every page, so checks
	 * made on any page count for an import.
	 */
	private List<PictureFolderStatus> items = null;			// ファイルリスト（全て）
	private List<PictureFolderStatus> currentList = null;	// ファイルリスト（1ページ分）

    // スレッド種別
	private static final int THREAD_GET		= 0;
	private static final int THREAD_SORT	= 1;
	private static final int THREAD_PAGING	= 2;

	/**
	 * Splits items into pages of 50; created only by FileReadThread or run_procFinished, so paging
	 * and sorting need a completed read first.
	 */
	private PageDaoImpl pageDao = null;		// ページ毎の^データ管理クラス
	/**
	 * Snapshot of the files to copy, built just before PictureImportThread starts.
	 */
	private List<PictureFolderStatus> importFiles = null;
	/**
	 * Reset at the start of each import and read by run_import_procFinished for the result
	 * message.
	 */
	private int importCnt = 0;		// 取込件数
	private int importError = 0;		// 取込エラー件数

	// ボタンの宣言
	private Button btnHeadPage = null;
	private Button btnPrePage  = null;
	private Button btnNextPage = null;
	private Button btnLastPage = null;
	private Button btnGotoPage = null;

	/**
	 * 新規生成されたアクティビティを初期化する<br>
	 *
     * @param savedInstanceState 前回保存したインスタンス・ステート
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// カスタムタイトルを使用する
		Window w = getWindow();
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sharefolderlist);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when MODE is absent, which matches none of the mode constants.
			mOpenMode = extras.getInt("MODE");
			if(mOpenMode == MODE_CHAT){
				mCloudPath = extras.getString("CLOUD_PATH");
			}
		} else {
	        // 「MODE」が設定されていなければ異常なので終了する。（本来あり得ないが・・・）
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
		}

		// ＡｃｔｉｏｎＢａｒ
		final MyActionBar actionBar = new MyActionBar(w);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

        // Any mode other than phonebook or chat gets the import layout; ibUploadFile is assigned
        // in both branches, so the click listener set below always has a button.
        if(mOpenMode != MODE_PHONEBOOK && mOpenMode != MODE_CHAT) {
		    // 取込ファイル選択の場合
		    actionBar.dispActionBar(R.string.import_title, true);
    		txtTitle.setText(R.string.import_message);
		    ibUploadFile = actionBar.getImageButton1();
		    ibUploadFile.setImageResource(R.drawable.ic_upload);
    		// Stays disabled until a checkbox is ticked.
    		ibUploadFile.setEnabled(false);
        } else {
            // アドレス帳画面・チャットの場合
		    actionBar.dispActionBar(R.string.import_pb_title, true);
    		txtTitle.setText(R.string.import_pb_message);
	       	ibUploadFile = actionBar.getImageButton1();
    		ibUploadFile.setVisibility(View.GONE);
        }


		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET) {
			FrameLayout flHeadBar  = (FrameLayout) findViewById(R.id.flHeadBar);
			flHeadBar.setBackgroundResource(R.drawable.header_album);
		}
		ibUploadFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utility.hasSDCard()) {
					// Collects checked rows from items across all pages, not just the visible one;
					// if none are checked, no dialog or thread is started.
					importFiles = new ArrayList<PictureFolderStatus>();
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).isChecked()) {
							importFiles.add(items.get(i));
						}
					}

					if (importFiles.size() != 0) {
						// A dialog already shown by a running fillList is reused instead of
						// stacking a second one.
						if (null == m_dlgProg) {
							m_dlgProg = CommShowDialog.showProgDialog(SelectFolderView.this);
						}
						new PictureImportThread().start();
					}
				} else {
					Toast.makeText(SelectFolderView.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 先頭ページボタンの設定
		btnHeadPage = (Button) findViewById(R.id.btnHeadPage);
		btnHeadPage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Each page button moves pageDao first and then rebuilds only the visible
					// slice through the paging thread.
					pageDao.headPage();
					fillList(THREAD_PAGING);				// リストの再構築
				}
			});

		// 前ページボタンの設定
		btnPrePage = (Button) findViewById(R.id.btnPrePage);
		btnPrePage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v){
					pageDao.prePage();
					fillList(THREAD_PAGING);				// リストの再構築
				}
			});

		// 次ページボタンの設定
		btnNextPage = (Button) findViewById(R.id.btnNextPage);
		btnNextPage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					pageDao.nextPage();
					fillList(THREAD_PAGING);				// リストの再構築
				}
			});

		// 最終ページボタンの設定
		btnLastPage = (Button) findViewById(R.id.btnLastPage);

		btnLastPage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					pageDao.lastPage();
					fillList(THREAD_PAGING);				// リストの再構築
				}
			});

		// 指定ページボタンの設定
		btnGotoPage = (Button) findViewById(R.id.btnGotoPage);
		btnGotoPage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Dialog entries are 0-based while pages are 1-based: on page 3, entry 2 is
					// preselected, and picking entry 4 calls gotoPage(5).
					String[] str_items = new String[pageDao.getPageNum()];

					for(int i = 0; i< pageDao.getPageNum(); i++) {
						str_items[i] = getString(R.string.page) + (i+1);
					}

					new AlertDialog.Builder(SelectFolderView.this)
						.setTitle(getString(R.string.page_goto))
						.setSingleChoiceItems(str_items, pageDao.getCurrentPage()-1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									pageDao.gotoPage(which+1);
									fillList(THREAD_PAGING);				// リストの再構築
									dialog.dismiss();
								}
							}).show();
				}
		});

        // アプリケーションデータのインスタンスを取得
        bean = ((AppBean) getApplication());

		// sharedPreferencesを取得
		sharePrefs = new CommPreferences(getApplicationContext());
		// The start directory is the path saved after the last non-chat import.
		m_strDirPath = sharePrefs.getLastImportPath();

		getListView().setItemsCanFocus(true);
		// Multiple choice lets rows keep independent checkbox state.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// First read of the start directory; it creates pageDao, which the paging and sort actions
		// depend on.
		fillList(THREAD_GET);
	}

	/**
	 * ListViewのアイテムを全てチェック、チェック解除する<br>
	 *
	 * @param isChecked true：チェック、false：チェック解除
	 */
	private void setListCheckStatus(boolean isChecked) {
		// Updates the model first so rows on other pages keep the state, then sets the checkbox
		// views of the rows currently attached to the ListView.
		int i;
		for(i=0; i<items.size(); i++) {
			// Rows whose checkbox is disabled are left unchanged.
			if (items.get(i).isCheckBoxEnabled()) {
				items.get(i).setCheckStatus(isChecked);
			}
		}

		for(i = 0; i < getListView().getChildCount(); i++) {
			CheckBox cb = (CheckBox) getListView().getChildAt(i).findViewById(R.id.cbFileSelect);
			cb.setChecked(isChecked);
		}
		// The button follows the requested state directly, without checking whether any checkbox
		// could be ticked.
		ibUploadFile.setEnabled(isChecked);
	}

	/**
	 * オプションメニューを画面に表示する<br>
	 *
	 * @param v View
	 */
	private void displayOptionsMenu(View v) {

		// Built fresh on each open because its content depends on hasFileFlg and the mode; popup
		// positions are mapped back through this list to the fixed indexes 0, 1, 3 and 999 handled
		// by menuItemSelected.
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean menuItem;

		// Select all and clear all appear only in import mode and only when the current directory
		// holds at least one listed file.
		if (hasFileFlg && (mOpenMode == MODE_IMPORT)){	// ファイルが存在する場合（インポート：1）
			// 「全選択」メニュー
			menuItem = new DialogItemBean();
			menuItem.setIndex(0);
			menuItem.setItemName(getString(R.string.all_on));
			menuItems.add(menuItem);

			// 「全選択解除」メニュー
			menuItem = new DialogItemBean();
			menuItem.setIndex(1);
			menuItem.setItemName(getString(R.string.all_off));
			menuItems.add(menuItem);
		}
	    // 「ソート」メニュー
		menuItem = new DialogItemBean();
		menuItem.setIndex(3);
		menuItem.setItemName(getString(R.string.sort));
		menuItems.add(menuItem);

	    // 「閉じる」メニュー
		menuItem = new DialogItemBean();
		menuItem.setIndex(999);
		menuItem.setItemName(getString(R.string.btn_com_close));
		menuItems.add(menuItem);

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			public void onSelection(int positon, long id) {
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	/**
	 * メニューの押下されたアイテムを判断し、処理を実行する。
	 *
	 * @param menuIndex int
	 */
	private void menuItemSelected(int menuIndex) {

		// Index values come from displayOptionsMenu; any other index does nothing.
		switch (menuIndex) {
			case 0:
				setListCheckStatus(true);
				break;
			case 1:
				setListCheckStatus(false);
				break;
				// ソート
			case 3:
				// Sort ids 300 to 305 serve both as the comparator key and, minus 300, as the
				// dialog position.
				final List<DialogItemBean> sotrMenus = new ArrayList<DialogItemBean>();
				sotrMenus.add(getSortItem(300, R.string.sort_by_file_name1));
				sotrMenus.add(getSortItem(301, R.string.sort_by_file_name2));

				// Without listed files, only the two name orders are offered.
				if (hasFileFlg){
					sotrMenus.add(getSortItem(302, R.string.sort_by_file_size1));
					sotrMenus.add(getSortItem(303, R.string.sort_by_file_size2));
					sotrMenus.add(getSortItem(304, R.string.sort_by_update_date1));
					sotrMenus.add(getSortItem(305, R.string.sort_by_update_date2));
				}
				String[] menuItems = new String[sotrMenus.size()];
				for (int i =0; i < sotrMenus.size(); i++) {
					menuItems[i] = sotrMenus.get(i).getItemName();
				}
				// Preselects the current order, falling back to the first entry if it is not
				// offered. Example: currSortId 305 with no files gives 5, which is not below the 2
				// entries, so 0 is checked.
				int checkedId = currSortId - 300;
				if (checkedId >= menuItems.length) {
					checkedId = 0;
				}

				AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
				dlgBld.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
				dlgBld.setTitle(R.string.sort);
				dlgBld.setSingleChoiceItems(menuItems,checkedId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 項目が変化した時
						currSortId = sotrMenus.get(which).getIndex();
						// Only re-sorts the loaded items; the directory is not read again.
						fillList(THREAD_SORT);
						dialog.dismiss();
					}
				});
				AlertDialog alert = dlgBld.create();
				alert.show();

				break;
			// 「閉じる」メニュー
			case 999:
				// Close cancels the screen the same way the back key does.
				setResult(RESULT_CANCELED);
				ActivityManager.finishActivty(getClass().getSimpleName(), this);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds one sort choice that pairs a sort id with its localised label.
	 */
	private DialogItemBean getSortItem(int index, int resId) {
		DialogItemBean sortItem = new DialogItemBean();
		sortItem.setIndex(index);
		sortItem.setItemName(getString(resId));
		return sortItem;
	}

	/**
	 * パスおよびボタンの活性化非活性化処理を実行する歩。<br>
	 *
	 */
	private void setPathAndButtonsStatus() {
		// The path label changes only after a directory read; sorting and paging keep it.
		if(mThreadId == THREAD_GET) {
			// 現在フォルダ名の表示
			TextView txtDirName = (TextView) findViewById(R.id.txtDirName);
			txtDirName.setText(m_strDirPath);
		}

		// ページボタン活性化・非活性化設定
		if(pageDao.getPageNum() == 1) {	// ファイルが１ページしかない場合
			// With a single page, every navigation button is disabled.
			btnHeadPage.setEnabled(false);
			btnPrePage.setEnabled(false);
			btnNextPage.setEnabled(false);
			btnLastPage.setEnabled(false);
			btnGotoPage.setEnabled(false);
		} else {						// ファイルが複数ある場合
			btnGotoPage.setEnabled(true);

			// First and previous are enabled on any page after page 1, next and last on any page
			// before the last. Example: page 1 of 3 enables only next, last and go-to; page 3 of 3
			// enables only first, previous and go-to.
			if(pageDao.getCurrentPage() - 1 > 0) {
				btnHeadPage.setEnabled(true);
				btnPrePage.setEnabled(true);
			} else {
				btnHeadPage.setEnabled(false);
				btnPrePage.setEnabled(false);
			}
			if(pageDao.getCurrentPage() + 1 <= pageDao.getPageNum()) {
				btnNextPage.setEnabled(true);
				btnLastPage.setEnabled(true);
		    } else {
				btnNextPage.setEnabled(false);
				btnLastPage.setEnabled(false);
		    }
		}
	}

	/**
	 * 選択されたファイルを開く<br>
	 *
	 * @param selectItem ファイルの情報
	 */
	private void viewFile(PictureFolderStatus selectItem) {
		// データの選択された位置を取得する
		if (FileTypeAnalyzer.isPicture(selectItem.getName())) {
			// The album viewer receives only the current page list, with the position that
			// setAlbumDataList returns for the tapped name.
			FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
			int position = albumWrapper.setAlbumDataList(currentList,
					selectItem.getName());
			// 開く
			Intent intent = new Intent(this, AlbumPageView.class);
			intent.putExtra("POSITION", position);
			intent.putExtra("SDCARD", true);
			intent.putExtra("ALBUM_DATALIST", albumWrapper);

			startActivity(intent);
		} else {
			// Non-picture files go to FilesDownLoadThread instead of the album viewer.
			new FilesDownLoadThread(this, bean).commFileDownLoad(selectItem, 5);
		}
	}

	/**
	 * ディレクトリ名の編集を行い、ファイルリストを構築する。<br>
	 *
	 * @param selectItem ファイルの情報
	 */
	private void viewFolderList(PictureFolderStatus selectItem) {

		// Without an SD card nothing happens, so the path and the list stay as they were.
		if (Utility.hasSDCard()) {

			String strItem = selectItem.getName();
			// The parent entry is recognised by its label, before the folder check.
			if(strItem.equals(getString(R.string.parent_folder))) {
				int pos = m_strDirPath.lastIndexOf("/");
				// Cuts at the last slash and keeps the root slash: /mnt/sdcard becomes /mnt,
				// /sdcard becomes / because pos 0 is raised to 1, and a path without any slash
				// becomes empty.
				if(pos <= 0) pos++;
				m_strDirPath = m_strDirPath.substring(0, pos);	// 親ディレクトリへ移動
			} else if (selectItem.isFolder()) {
				m_strDirPath = m_strDirPath + "/" + strItem;	// 選択されたフォルダへ移動
				// Removes the doubled slash produced when descending from the root, so / plus DCIM
				// gives /DCIM.
				m_strDirPath = m_strDirPath.replace("//", "/");
			}
			fillList(THREAD_GET);	// ListViewアイテムを構築
		}
	}

	/**
	 * リストを構築する<br>
	 *
	 */
	private void fillList(int threadId) {

		// Records the thread kind before starting the thread, because run_procFinished reads
		// mThreadId when the thread finishes.
		mThreadId = threadId;

		// run_procFinished dismisses and clears the dialog, so each fillList opens a
		// non-cancelable one only if none is showing.
		if(null == m_dlgProg) {
			m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_read), true, false);
		}

		// Each worker ends by posting run_procFinished to the handler.
		if(threadId == THREAD_GET) {			// ファイル取得からの処理の場合
			new FileReadThread().start();
		} else if(threadId == THREAD_SORT) {	// ファイルのソートからの処理の場合
			new ItemSortThread().start();
		} else if(threadId == THREAD_PAGING) {	// ページング処理からの処理の場合
			new ListPagingThread().start();
		}
	}

	/**
	 * ポップアップメニュー表示 <br>
	 *
	 * @param v View
	 */
	private void menuClickPopUp(View v, final PictureFolderStatus currentItem) {

		// The popup holds a single display entry, so any selection opens the file.
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean menuItem;
		String strMenuName = "";

		// 表示
		menuItem = new DialogItemBean();
		menuItem.setIndex(5);
		strMenuName = getString(R.string.popMenu_display, "");
		menuItem.setItemName(strMenuName);
		menuItems.add(menuItem);

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(240, 16);
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			public void onSelection(int positon, long id) {
					viewFile(currentItem);
			}
		});
	}

	/**
	 * 破棄時の処理<br>
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (lAdapter != null) {
			// Stops the adapter's thumbnail thread before the activity is destroyed.
			lAdapter.treminateThumbnailThread();
		}
		super.onDestroy();
	}

	/**
	 * ハードキーイベント発生時の処理<br>
	 *
	 * @see android.app.Activity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch(keyCode) {
			// バックキー押下時の処理
			case KeyEvent.KEYCODE_BACK:
				// Back cancels and finishes through ActivityManager and returns false; other keys
				// go to the default handling.
				setResult(RESULT_CANCELED);
				ActivityManager.finishActivty(getClass().getSimpleName(), this);
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	// -------------------------------------------------------
	// スレッド
	// -------------------------------------------------------

	/**
	 * ファイルを取得するスレッド<br>
	 *
	 */
	private class FileReadThread extends Thread {

		@Override
		public void run() {
			// Reset before listing so the menu and sort choices reflect only the new directory.
			hasFileFlg = false;
			items = new ArrayList<PictureFolderStatus>();

			// listFiles returns null for an unreadable path or a non-directory. In that case
			// only the parent entry is listed and paged.
			File[] files = new File(m_strDirPath).listFiles();
			// Every directory except the root gets a parent entry first.
			if (!"/".equals(m_strDirPath)) {
				PictureFolderStatus item = new PictureFolderStatus();
				item.setName(getString(R.string.parent_folder));
				item.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
				item.setLocal(true);
				items.add(item);
			}
			if(files != null) {
				boolean isDisp = false;
				for(File file: files) {
					// Folders are always listed; only plain files are filtered by type.
					isDisp = true;
					// ディレクトリだった場合
					if(file.isDirectory()) {
						PictureFolderStatus item = new PictureFolderStatus();
						item.setName(file.getName());
						item.setFolderType(PictureFolderStatus.FolderType.LOCAL_FOLDER);
						// Folder entries store the directory being listed, not their own full
						// path; navigation rebuilds the path from m_strDirPath and the name.
						item.setFullPath(m_strDirPath);
						item.setLocal(true);
                        items.add(item);
					} else {
						// アドレス帳の場合はイメージファイルのみ表示
						if(mOpenMode == MODE_PHONEBOOK) {
							// Phonebook mode lists pictures only; other modes list pictures and
							// videos, and all other files are skipped.
							isDisp = FileTypeAnalyzer.isPicture(file.getName());
                     } else {
							isDisp = (FileTypeAnalyzer.isPicture(file.getName())
									|| FileTypeAnalyzer.isVideo(file.getName()));
						}
						if(isDisp) {
							PictureFolderStatus item = new PictureFolderStatus();
							item.setName(file.getName());
							item.setFileSize4Req(file.length());
							item.setUpdateDate(Utility.getGMTDate(file.lastModified()));
							item.setFolderType(PictureFolderStatus.FolderType.FILE);
							// Joins without a doubled slash when listing the root: /a plus b gives
							// /a/b, and / plus b gives /b.
							String filePath = m_strDirPath + ("/".equals(m_strDirPath) ? "" : "/") + file.getName();
							item.setFullPath(filePath);
							item.setLocal(true);
							items.add(item);
							// Set only by a listed file, so a directory holding only folders
							// leaves the file-based menu entries hidden.
							hasFileFlg = true;
						}
					}
				}

				// Sorted by the current sort id, with the parent label handed to the comparator.
				Collections.sort(items, new ListComparator.FileList(getString(R.string.parent_folder), currSortId));

				// A new pageDao is built for each read, and its current list becomes the visible
				// page.
				pageDao = new PageDaoImpl(items, 50);
				currentList = new ArrayList<PictureFolderStatus>();
				currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();	// 現在ページのデータを取得

				m_notify_handler.post(run_procFinished);
			} else {
				// Unreadable directory: items holds at most the parent entry and is paged without
				// sorting.
				pageDao = new PageDaoImpl(items, 50);
				currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();	// 現在ページのデータを取得
				m_notify_handler.post(run_procFinished);
			}
		}
	}

	/**
	 * リストのファイルをソートするスレッド<br>
	 *
	 */
	private class ItemSortThread extends Thread {

		@Override
		public void run() {

			// Sorts the shared items list in place, then reads the current page again from
			// pageDao.
			Collections.sort(items, new ListComparator.FileList(getString(R.string.parent_folder), currSortId));
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();	// 現在ページのデータを取得

			m_notify_handler.post(run_procFinished);
		}
	}

	/**
	 * リストのページング処理するスレッド<br>
	 *
	 */
	private class ListPagingThread extends Thread {

		@Override
		public void run() {

			// The caller has already moved pageDao; this only fetches the page it now points at.
			currentList = new ArrayList<PictureFolderStatus>();
			currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();		// 現在ページのデータを取得

			m_notify_handler.post(run_procFinished);
		}
	}

	/**
	 * ファイル取込処理<br>
	 *
	 *
	 */
	private class PictureImportThread extends Thread {

		@Override
		public void run() {

			// Destination folder for the copies, taken from the application bean.
			String dstPath = bean.getPathUpload();

			importCnt = 0;
			importError = 0;

	    	// One database connection serves the whole batch and is closed after the loop.
	    	DataBaseConfig dbConfig = new DataBaseConfig(SelectFolderView.this);

			for (int i = 0; i < importFiles.size(); i++) {
				// Any exception for one file counts it in importError, and the loop goes on with
				// the next file.
				try {
					PictureFolderStatus importFile = importFiles.get(i);
					String strFileName = importFile.getName();

					int middleCnt = 1;
					String middle  = "";
					// front is the name up to the last dot and ext is the rest including the dot,
					// so photo.jpg splits into photo and .jpg.
					String front = strFileName.substring(0, strFileName.lastIndexOf("."));
					String ext = "";
					if (strFileName.lastIndexOf(".") != -1) {
						ext = strFileName.substring(strFileName.lastIndexOf("."));
					}

					// ファイルのコピー
					File checkDstFile = null;
					// Tries the plain name, then name(1), name(2) and so on until a free name is
					// found: if photo.jpg and photo(1).jpg exist, the copy becomes photo(2).jpg.
					while (true) {
						checkDstFile = new File(dstPath + "/" + front + middle + ext);
						if (!checkDstFile.exists()) {
							File srcFile = new File(importFile.getFullPath());
							File dstFile = checkDstFile;
							Utility.copyTransfer(srcFile.getPath(),
									dstFile.getPath());
							if (MODE_CHAT == mOpenMode) {
								// Chat mode appends the new name to the caller's folder path;
								// other modes prefix it with the path returned by getCloudPath(0).
								mCloudPath += dstFile.getName();
							} else {
								mCloudPath = dbConfig.getCloudPath(0) + dstFile.getName();
							}

							// Each copy is recorded through addUploadData with its local and cloud
							// paths and fixed type values; only then is it counted as imported.
							dbConfig.addUploadData(dstFile.getPath(), mCloudPath, "picture", "2", "0");
							importCnt++;
							break;
						}
						middle = "(" + middleCnt + ")";
						middleCnt++;
					}
				} catch (Exception e) {
					importError++;
				}
			}

			dbConfig.dbClose();
			// The result is reported on the UI thread through the handler.
			m_notify_handler.post(run_import_procFinished);
		}
	}

	// ---------------------------------------------------------------
	// Runnable
	// ---------------------------------------------------------------

    /**
     * ファイル読み込み、ソート、ページング完了後の処理 <br>
     *
     */
    final Runnable run_procFinished	= new Runnable() {
        public void run() {

        	// A null page list is replaced by an empty one and pageDao is rebuilt from items, so
        	// the adapter is never given null.
        	if (null == currentList) {
        		pageDao = new PageDaoImpl(items, 50);
        		currentList = new ArrayList<PictureFolderStatus>();
        	}

        	// An existing adapter only swaps in the new page after stopping its thumbnail thread;
        	// the first run creates the adapter and registers its listeners once.
        	if (null != lAdapter && getListAdapter() != null) {
        		lAdapter.treminateThumbnailThread();
        		lAdapter.changeData(currentList, true);
        		lAdapter.notifyDataSetChanged();
        	} else {
        		lAdapter = new ShareFolderAdapter(SelectFolderView.this, currentList, getListView());
        		// Checkboxes are shown only in import mode.
        		if (mOpenMode == MODE_IMPORT){
        			// 取込
            		lAdapter.setCheckBoxStatus(ShareFolderAdapter.CheckBoxStatus.VISIBLE);
        		}
        		lAdapter.setClickListener(new ShareFolderAdapter.OnClickListener() {

					public void onClickListener(int position) {
						// position indexes the current page, not items.
						PictureFolderStatus currentItem = currentList.get(position);
							if (currentItem.isFolder()) {
							   viewFolderList(currentItem);
							} else {
								   // Phonebook mode returns the tapped file's full path and
								   // closes; chat mode imports just that file; other modes open
								   // it.
								   if (mOpenMode == MODE_PHONEBOOK) {
									   Intent retIntent = new Intent();
									   retIntent.putExtra("FILE_PATH", currentItem.getFullPath());
									   setResult(RESULT_OK, retIntent);
									   ActivityManager.finishActivty(getClass().getSimpleName(), SelectFolderView.this);
                                   } else if (mOpenMode == MODE_CHAT) {
									   importFiles = new ArrayList<PictureFolderStatus>();
									   importFiles.add(currentItem);
									   if (null == m_dlgProg) {
										   m_dlgProg = CommShowDialog.showProgDialog(SelectFolderView.this);
									   }
									   new PictureImportThread().start();
								   } else {
										 viewFile(currentItem);
								   }
						}
					}

					public void onLongClickListener(int position) {
						PictureFolderStatus selectItem = lAdapter.getItem(position);
						// The parent entry has no details to show.
						if (!selectItem.isParentFolder()) {
							CommShowDialog dialog = new CommShowDialog(SelectFolderView.this);
							dialog.displayFileDetail(selectItem);
						}
					}

					public void onMenuClickListener(View v, int position) {
						menuClickPopUp(v, lAdapter.getItem(position));
					}
        		});

        		lAdapter.setCheckedClickListener(new ShareFolderAdapter.OnCheckedClickListener() {
					public void onCheckedClickListener(boolean isChecked) {
						// On uncheck, the scan returns early if any enabled checkbox is still
						// checked; the upload button is disabled only when none remain, since
						// isAllOff stays true.
						if (!isChecked) {
							boolean isAllOff = true;
							for (int i = 0; i < items.size(); i++) {
								// ファイルの場合
								if (items.get(i).isCheckBoxEnabled()){
									if (items.get(i).isChecked()) {
										return;
									}
								}
							}
							ibUploadFile.setEnabled(!isAllOff);
						} else {
		        			ibUploadFile.setEnabled(true);
						}
					}
        		});
				setListAdapter(lAdapter);
        	}

    		// ファイルリスト読み込み完了時
    		if(mThreadId != THREAD_SORT) {
    			// 画面のパス表示などを活性化・非活性化し、リストを画面に表示する
    			setPathAndButtonsStatus();
    		}

    		// Closing and clearing the dialog lets the next fillList or import open a new one. The
    		// path and page buttons were refreshed above except after a sort, which leaves the
    		// page count and the current page unchanged.
    		if(null != m_dlgProg) {
            	m_dlgProg.dismiss();
    		  	m_dlgProg = null;
    		}
        }
    };

    final Runnable run_import_procFinished =  new Runnable() {
    	  // Closes the progress dialog before reporting.
    	  public void run() {
    	      // ダイアログを閉じる
    		  if (null != m_dlgProg) {
    			  m_dlgProg.dismiss();
    			  m_dlgProg = null;
    		  }

				// Chat mode returns the cloud path to the caller, or cancels if nothing was
				// imported, and closes this screen. The other modes stay and report the result.
				if (mOpenMode == MODE_CHAT) {
					// After a successful copy, mCloudPath holds the CLOUD_PATH extra followed by
					// the copied name.
					if (importCnt > 0) {
						Intent retIntent = new Intent();
						retIntent.putExtra("ATTACH_FILE_PATH", mCloudPath);
						setResult(RESULT_OK, retIntent);
					} else {
						setResult(RESULT_CANCELED);
					}
					ActivityManager.finishActivty(getClass().getSimpleName(),
							SelectFolderView.this);
				} else {
					// ファイル読み込み時のパスを保持する
					sharePrefs.saveLastImportPath(m_strDirPath);

					// 完了メッセージ編集
					String msg = "";
					// The message joins the success and error parts: 3 copied and 1 failed shows
					// both strings in that order, and with neither count above zero the message is
					// empty.
					if (importCnt > 0) {
			            msg = getString(R.string.import_ok_message, importCnt);
					}
					if (importError > 0) {
			            msg += getString(R.string.import_err_message, importError);
					}

					// 取込結果メッセージを表示
					new AlertDialog.Builder(SelectFolderView.this)
				      .setTitle(R.string.import_ret_title)
				      .setMessage(msg)
				      .setPositiveButton(R.string.btn_com_ok, null)
				      .show();
				}
    	  }
    };

}
