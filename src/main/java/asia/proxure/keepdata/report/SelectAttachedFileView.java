/*
 * Shows a list of files picked as attachments and lets the user open, remove or add to them. The
 * list lives in the static selectFileList and is shown through a ShareFolderAdapter that
 * setFileList rebuilds after each change. The static methods use the m_context, listView and bean
 * fields that onCreate fills, so onCreate must run before any of them. A tap opens pictures in
 * AlbumPageView and downloads any other file. When mode is 2, removing a file and adding one are
 * both turned off.
 */
package asia.proxure.keepdata.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.ShareFolderAdapter;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class SelectAttachedFileView extends BaseListActivity {
	/**
	 * Application object, used for file downloads and for the temporary folder that
	 * onActivityResult clears.
	 */
	private static AppBean bean;

	private static ShareFolderAdapter adapter = null;

	private static ListView listView = null;

	/**
	 * Set to this activity in onCreate; the static helpers use it for strings, dialogs and
	 * starting activities.
	 */
	static Context m_context = null;

	/**
	 * Read from the MODE extra; while it is 2, the row menu's delete does nothing and the add-file
	 * option menu item is disabled.
	 */
	static int mode = 0;	//모드 2:일보뷰어(읽기 전용)

	/**
	 * Being static, this list outlives the activity and is shared with any code that reaches it;
	 * the delete action removes entries from it in place.
	 */
	public static ArrayList<PictureFolderStatus> selectFileList = new ArrayList<PictureFolderStatus>();

	/**
	 * create this view
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// A window feature must be requested before setContentView, so this call has to stay above
		// the next line.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_content_list);

		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.daily_addFile_title,true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		bean = (AppBean)getApplication();
		m_context = this;
		listView = getListView();

		setFileList(this);

		Bundle ext = this.getIntent().getExtras();
		if(ext!=null){
			// mode is read only inside later tap and menu callbacks, so reading it after
			// setFileList still takes effect before any user action.
			mode=ext.getInt("MODE");;
		}
	}


	/**
	 * Stops the old adapter's thumbnail thread, then builds a new adapter over the current
	 * selectFileList and sets it on the list view. The context argument is only passed on when a
	 * delete calls this again.
	 */
	public static void setFileList(final Context context){

		endThumbnail();

		adapter=new ShareFolderAdapter(m_context,selectFileList,listView);
		adapter.setClickListener(new ShareFolderAdapter.OnClickListener() {
			@Override
			public void onClickListener(int position) {
				viewFile(position);
			}
			@Override
			public void onLongClickListener(int position) {}

			@Override
			public void onMenuClickListener(View v, final int position) {

				final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

				//閲覧
				DialogItemBean menuItem = new DialogItemBean();
				// Indexes 5 and 7 are the values the selection switch below matches on, not
				// positions in the menu.
				menuItem.setIndex(5);
				menuItem.setItemName(m_context.getString(R.string.popMenu_display,""));
				menuItems.add(menuItem);

				//削除
				menuItem = new DialogItemBean();
				menuItem.setIndex(7);
				menuItem.setItemName(m_context.getString(R.string.action_del));
				menuItems.add(menuItem);

				MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(m_context, v);

				popup.setmMenuItems(menuItems);
				popup.showPopupView(240,16.0F);

				popup.setOnPopupSelectionListener( new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
					@Override
					public void onSelection(int menuPosition, long id) {
						switch(menuItems.get(menuPosition).getIndex()) {
							case 5:			//閲覧
								viewFile(position);
								break;
							case 7:			//削除
								if(mode==2){
									break;
								}
								// The row is removed first and the adapter rebuilt afterwards so
								// that positions match again; removing row 1 of three moves the
								// old third entry to row 1.
								selectFileList.remove(position);
								setFileList(context);
								break;

							default:
								break;
						}
					}
				});
			}
		});
		listView.setAdapter(adapter);

	}
	/**
	 * Checks the network first and only shows a dialog if it is offline. Picture files open in the
	 * album viewer; any other file is handed to displayFile.
	 */
	static void viewFile(int position){

		if (!CommShowDialog.isNetworkConnected(m_context)) {
			CommShowDialog.netWorkDialog(m_context);
		} else {

			PictureFolderStatus currentFile = selectFileList.get(position);

			// ファイルの種類で処理を変える
			if (FileTypeAnalyzer.isPicture(currentFile.getName())) {

				FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
				// The album opens at the index the wrapper returns for this file name, not at the
				// list row index.
				int pos = albumWrapper.setAlbumDataList(selectFileList,currentFile.getName());

				Intent intent = new Intent(m_context, AlbumPageView.class);
				intent.putExtra("POSITION",pos);
				intent.putExtra("ALBUM_DATALIST",albumWrapper);		// リスト
				((Activity) m_context).startActivity(intent);
			}else{

				// ファイル表示
				displayFile(currentFile);
			}
		}
	}
	/**
	 * Starts a download of the selected file and listens for its end; 409 is HTTP Conflict and
	 * gets a toast, while any other result code produces no message here.
	 */
	private static void displayFile(PictureFolderStatus selectItem){

		FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(m_context,bean);
		fileDownLoad.commFileDownLoad(selectItem, 5);
		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {

			@Override
			public void onThreadEndListener(CommResultInfo resultInfo) {
				if(resultInfo.getResCode()== 409){
					Toast.makeText(m_context, R.string.file_changed,Toast.LENGTH_LONG).show();

				}

			}
		});
	}
	//메뉴 버튼
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

		//新規ファイル追加
		menuItems.add(getMenuItem(10));

		//ページを閉じる
		menuItems.add(getMenuItem(999));

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener( new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int position, long id) {
				menuItemSelected(menuItems.get(position).getIndex());
			}
		});
	}
	/**
	 * Builds one option-menu entry: 10 is add-file, which is disabled in mode 2, and 999 is back;
	 * any other index gets no name.
	 */
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch(menuIndex) {
			case 10:			//ファイル追加
				menuItem.setItemName(getString(R.string.file_add));
				if(mode==2){
					menuItem.setEnabled(false);
				}
				break;
			case 999:			//戻る
				menuItem.setItemName(getString(R.string.btn_com_back));
				break;
		}
		return menuItem;
	}
	//メニュー選択で入った時のイベント
	private void menuItemSelected(int menuIndex) {
		switch(menuIndex) {
			case 10:			//ファイル追加
				{
				//ネットワーク接続の有無をチェックする
				if(!CommShowDialog.isNetworkConnected(m_context)){
					CommShowDialog.netWorkDialog(m_context);
				}
				else
				{
					//ファイル選択
					Intent intent = new Intent(this,ShareFolderView.class);
					// Opens the folder browser with OPEN_MODE 2, only after the same network check
					// that viewFile uses.
					intent.putExtra("OPEN_MODE",2);
					startActivity(intent);
				}
				}
				break;
			case 999:			//ページを閉じる
				// Closes through ActivityManager rather than finish(), the same path the back key
				// takes.
				ActivityManager.finishActivty(getClass().getSimpleName(),this);
				break;
			default:
				break;
		}
	}

	/**
	 * キーを押す時の処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// The back key is consumed (true) and closes the page like menu item 999; every other key
		// goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ActivityManager.finishActivty(getClass().getSimpleName(),this);
			ret = true;
		}
		else {
			ret = super.onKeyDown(keyCode,  event);
		}
		return ret;
	}
	/**
	 * 終了時の処理
	 */
	@Override
	public void onDestroy(){

		endThumbnail();
		super.onDestroy();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// For request codes 4 and 5 the temporary folder is deleted whatever the result code; all
    	// other requests are ignored.
    	if(requestCode == 4 || requestCode == 5)
    	{
    		//Temporary Delete
    		Utility.deleteDirOrFiles(bean.getPathTemp());
    	}
    }

	private static void endThumbnail(){
		// adapter is null until the first setFileList, so this check lets that first call and
		// onDestroy run without a thread to stop.
		if(adapter!=null){
			adapter.treminateThumbnailThread();
		}

	}

}
