/*
 * Full-screen picture viewer that shows one image at a time from an album list passed in the
 * intent, from the SD card, or from a file the camera has just written. onCreate reads the extras
 * and calls displayFile. displayFile either decodes a local path directly or downloads a thumbnail
 * or full image through FilesDownLoadThread, whose end listener hands the local file to
 * imageDiaplay. Buttons, D-pad keys and menu entries move albumIndex around the list, keeping
 * saveIndex so a failed thumbnail load can roll back. The popup menu feeds comment editing, JPEG
 * quality, GPS and save actions, and the save actions end in CameraFileSaveThread, which writes on
 * a background thread and posts its completion back to the UI thread.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.LocalPositionManager;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommResultInfo;

/**
* 画像表示
*
*/
public class AlbumPageView_api4 extends BaseActivity {
	
	private String mClassName = AlbumPageView_api4.class.getSimpleName(); // クラス名
	private List<PictureFolderStatus> albumDatas; // アルバムデータ
	/**
	 * Index into albumDatas of the entry being shown; it always wraps within the list bounds when
	 * moving.
	 */
	private int albumIndex = 0; // 位置
	/**
	 * Index shown before the last moveLeft/moveRight, restored when a thumbnail download for the
	 * new index fails.
	 */
	private int saveIndex = 0; // 位置(ひとつ前)
	private PictureFolderStatus currentData; // 画像データ
	private AppBean bean = null; // Bean
	private CommPreferences mSharePrefs = null; // プレファレンス
	/**
	 * Value passed to setResult when the screen closes; it stays -1 unless a download returns an
	 * error code.
	 */
	private int resultCode = -1; // 復帰コード
	private int fromListId = ConstUtils.FOLDER_LIST_ID; // リストID
	private int mActionId = 0; // アクションID
	/**
	 * True until the first image is shown successfully, so a download failure on the very first
	 * image closes the screen instead of staying on an older image.
	 */
	private boolean isStartView = true;
	/**
	 * Whether the image now on screen came from a thumbnail download; isDisplayComment hides the
	 * comment item for online thumbnails.
	 */
	private boolean mIsThumnail = false; // サムネイルモード
	private ImageView mImageView; // イメージビュー
	private Bitmap displayBitmap; // イメージデータ
	private GestureDetector mGestureDetector; // ICS版の画像ジェスチャー
	private LinearLayout btnPanel; // ボタンパネル
	private TextView txtFileName; // ファイル名
	private boolean isSdCard = false; // SDカードから表示するか
	private boolean isInCamera = false; // カメラから遷移してきたか
	private String mFilePath = null; // ファイルパス
	private CameraExifInfoUtils mExifInfo = null; // EXIF情報ユーティリティ
	private String mImageComment = ""; // 画像コメント
	/**
	 * In either orientation this ends up holding the shorter display side, because the portrait
	 * branch in onCreate swaps width and height.
	 */
	private int terminalHeight = 0; // 端末の高さ
	private int terminalWidth = 0; // 端末の幅
	/**
	 * Shared by every save path; each path creates it only when null, and run_procSaveFileFinished
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog m_dlgProg = null; // 背景処理中のプログレスダイアログ
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albumpageview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initTitleBar();

		// 端末の縦横を判別
		Display d = getWindowManager().getDefaultDisplay();
		// For example, a 1280x720 display gives terminalHeight 720 and terminalWidth 1280 in both
		// orientations, so the subsampling in imageDiaplay always compares against a landscape
		// frame.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			terminalHeight = d.getHeight();
			terminalWidth = d.getWidth();
			// 縦
		} else {
			terminalHeight = d.getWidth();
			terminalWidth = d.getHeight();
		}

		// ICS版の画像ジェスチャー
		mGestureDetector = new GestureDetector(this, OnGestureListener);
		
		mClassName = getClass().getSimpleName();
		bean = (AppBean) this.getApplication();
		mSharePrefs = new CommPreferences(getApplicationContext());

		// With no logged-in user, onCreate stops here before reading any extras or binding any
		// buttons, and the layout stays empty.
		if ("".equals(AppCommon.getUserId())) {
			return;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isSdCard = extras.getBoolean("SDCARD");
			isInCamera = extras.getBoolean("IN_CAMERA");
			fromListId = extras.getInt("FROM_LIST_ID");
			mActionId = extras.getInt("ACTION_ID");

			// カメラから呼ばれた場合、画像データがない
			if (!isInCamera) {
				FileInfoListWrapper albumWrapper = (FileInfoListWrapper) 
						extras.getSerializable("ALBUM_DATALIST");
				albumDatas = albumWrapper.getAlbumDataList();
				albumIndex = extras.getInt("POSITION");
				// The POSITION extra has to be a valid index into the passed list, otherwise get
				// throws here.
				currentData = albumDatas.get(albumIndex);
			}
		} else {
			ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
			return;
		}

		mImageView = (ImageView) findViewById(R.id.ivDisplayImage);
		// The first display always asks for a thumbnail; the full-size image is fetched only when
		// btnAction3 is pressed.
		displayFile(true); // サムネイルで画像を表示

		// 前へ
		ImageButton btnPrev = (ImageButton) findViewById(R.id.btnAction1);
		btnPrev.setImageResource(R.drawable.ic_menu_play_prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveLeft();
			}
		});
		// 次へ
		ImageButton btnNext = (ImageButton) findViewById(R.id.btnAction2);
		btnNext.setImageResource(R.drawable.ic_menu_play_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveRight();
			}
		});
		// 原寸画像表示
		ImageButton btnDownImage = (ImageButton) this.findViewById(R.id.btnAction3);
		btnDownImage.setImageResource(R.drawable.ic_picture);
		// SD-card and offline entries are already local, so the full-size download button is
		// removed for them; isSdCard is tested first, so currentData is not read in SD camera
		// mode.
		if (isSdCard || currentData.isOffLineMode()) {
			// SDカードもしくはオフラインモードの場合、何もしない
			btnDownImage.setVisibility(View.GONE);
		} else {
			btnDownImage.setVisibility(View.VISIBLE);
		}

		btnDownImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the entry at albumIndex before asking for the full-size image, so the
				// current position is downloaded even if a shortcut result replaced currentData.
				currentData = albumDatas.get(albumIndex);
				displayFile(false);
			}
		});
	}

	/**
	 * タイトルバー初期化
	 */
	private void initTitleBar() {
		btnPanel = (LinearLayout) findViewById(R.id.BtnPanel);
		// The button panel starts hidden; a single tap shows it and a runnable hides it again
		// after five seconds.
		btnPanel.setVisibility(View.GONE);

		txtFileName = (TextView) findViewById(R.id.txtFileName);

		ImageButton llMenu = (ImageButton) findViewById(R.id.ib_more_menu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayOptionsMenu(v);
			}
		});
	}

	/**
	 * ファイル表示
	 * 
	 * @param isThumnail サムネイルモード
	 */
	private void displayFile(final boolean isThumnail) {
		// Clears state tied to the previous image, so the next comment or GPS action builds a new
		// CameraExifInfoUtils for the newly shown file.
		mImageComment = "";
		mExifInfo = null;

		if (isSdCard) {
			// SDから表示
			if (isInCamera) {
				imageDiaplay(CameraManagerByIntent.getFileSavePath());
			} else {
				imageDiaplay(currentData.getFullPath());
			}
		} else if (!CommShowDialog.isNetworkConnected(this) && !currentData.isOffLineMode()) {
			// ネットワーク通信障害エラー処理
			CommShowDialog.netWorkDialog(this);
		} else {
			// 作業フォルダ内のファイルを全て削除
			Utility.deleteDirOrFiles(bean.getPathTemp());

			final FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(AlbumPageView_api4.this, bean);
			fileDownLoad.setImageFile(true);
			// ダウンロード処理をショートカットかどうかで、処理を別ける。
			if (FileTypeAnalyzer.isShortCut(currentData.getName())) {
				fileDownLoad.commShortCutDownLoad(currentData, mActionId);
			} else {
				fileDownLoad.setGetThumnail(isThumnail, getDisplaySize());
				fileDownLoad.commFileDownLoad(currentData, mActionId);
			}
			fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(CommResultInfo resultInfo) {

					// Result code 8 shows nothing: a thumbnail request rolls back to saveIndex,
					// and on the first display the screen closes without setting a result.
					if (resultInfo.getResCode() == 8) {
						if (isThumnail) {
							// 更新時１戻す
							albumIndex = saveIndex;
							currentData = albumDatas.get(albumIndex);
						}

						// 画像表示のメニューから呼ばれる場合、画面遷移
						if(isStartView){
							ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
						}
					} else if (resultInfo.getResCode() == 404) {
						resultCode = resultInfo.getResCode();

						// リストデータより一件削除する。
						final int removedIndex = albumIndex;
						albumDatas.remove(albumIndex);

						if (isThumnail) {
							// 更新時１戻す
							albumIndex = saveIndex;
						}
						if (albumIndex > removedIndex) {
							albumIndex = albumIndex - 1;
						}
						// Wraps to the first entry when the adjusted index falls past the
						// shortened list; for a full-size request the index is left unchanged
						// unless it is now out of range.
						if (albumIndex >= albumDatas.size()) {
							albumIndex = 0;
						}
						if (isThumnail && albumDatas.size() > 0) {
							currentData = albumDatas.get(albumIndex);
						}

						// 画像表示のメニューから呼ばれる場合、画面遷移
						// ﾌｧｲﾙﾀﾞｳﾝﾛｰﾄﾞ処理の返り値エラー処理
						if (isStartView
							|| albumDatas.size() == 0) {
							setResult(resultCode);
							ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
						}
					} else if (resultInfo.getResCode() == 0 
							&& FileTypeAnalyzer.isShortCut(currentData.getName())) {
						currentData = new PictureFolderStatus();
						
						currentData.setFileValues(resultInfo.getFileInfoList().get(0), 
								resultInfo.getScFileInfo().getFullPath());
						currentData.setReadOnlyUser(resultInfo.isReadOnlyUser());
						
						fileDownLoad.setGetThumnail(isThumnail, getDisplaySize());
						fileDownLoad.commFileDownLoad(currentData, mActionId);
					} else if (resultInfo.getResCode() == 0) {
						// A plain success hands the downloaded local path to the two-argument
						// overload below.
						onThreadEndListener(0, resultInfo.getFileLocalPath());
					} else {
						// Any other code is stored as the activity result and, for thumbnails, the
						// previous image is restored; the screen closes only if this was the first
						// display.
						resultCode = resultInfo.getResCode();

						if (isThumnail) {
							// 更新時１戻す
							albumIndex = saveIndex;
							currentData = albumDatas.get(albumIndex);
						}

						// 画像表示のメニューから呼ばれる場合、画面遷移
						if(isStartView){
							setResult(resultCode);
							ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
						}
					}
				}
				
				// Called only from the success branch above with result 0, so in practice the else
				// branch runs and shows the file.
				public void onThreadEndListener(int result, String filePath) {
					if (result == 8) {
						if (isThumnail) {
							// 更新時１戻す
							albumIndex = saveIndex;
						}

						// 画像表示のメニューから呼ばれる場合、画面遷移
						if(isStartView){
							ActivityManager.finishActivty(mClassName, 
									AlbumPageView_api4.this);
						}
					} else {
						mImageComment = "";
						mIsThumnail = isThumnail;
						imageDiaplay(filePath);
						// After the first successful display, later download failures keep the
						// screen open and roll back instead of closing it.
						isStartView = false;
					}
				}
			});
		}
	}

	
	/**
	 * JPEG画像表示
	 */
	private void imageDiaplay(String filePath) {
		BitmapFactory.Options bmOp = null;
		int scaleHeight = 0;
		int scaleWidth = 0;
		
		// Kept so the comment, GPS and save paths work on the file that is actually displayed.
		mFilePath = filePath;
		// タイトル設定
		if (isInCamera) {
			txtFileName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
		} else {
			txtFileName.setText(currentData.getName());
		}

		// イメージ読み込み
		bmOp = new BitmapFactory.Options();
		bmOp.inPurgeable = true;
		// The first decode reads only the image bounds to choose a sample size, without allocating
		// pixels.
		bmOp.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bmOp);
		// Integer division, for example a 3000x4000 image on a 720x1280 frame gives 3000/720 = 4
		// and 4000/1280 = 3, so inSampleSize is 4 and the bitmap is decoded at 750x1000; an image
		// smaller than the frame gives 0, which BitmapFactory treats as 1.
		scaleHeight = bmOp.outHeight / terminalHeight;
		scaleWidth = bmOp.outWidth / terminalWidth;
		bmOp.inSampleSize = Math.max(scaleHeight, scaleWidth);
		bmOp.inJustDecodeBounds = false;
		try {
			displayBitmap = BitmapFactory.decodeFile(filePath, bmOp);
			// decodeFile returns null when it cannot decode the file; that case, like an
			// exception, shows a toast and closes the screen.
			if (displayBitmap != null) {
				mImageView.setImageBitmap(displayBitmap);
			} else {
				Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
				ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
			ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
		}
	}

	/**
	 * 左へ移動
	 */
	private void moveLeft() {
		// With a single entry there is nowhere to move, so nothing is reloaded.
		if (albumDatas.size() != 1) {
			saveIndex = albumIndex;
			albumIndex = albumIndex - 1;
			if (albumIndex < 0) {
				// Moving left from index 0 wraps to the last entry, for example from 0 to 4 in a
				// list of five.
				albumIndex = albumDatas.size() - 1;
			}
			currentData = albumDatas.get(albumIndex);
			
			displayFile(true); // サムネールで画像を表示
		}
	}

	/**
	 * 右へ移動
	 */
	private void moveRight() {
		if (albumDatas.size() != 1) {
			saveIndex = albumIndex;
			albumIndex = albumIndex + 1;
			if (albumIndex >= albumDatas.size()) {
				// Moving right past the last entry wraps to index 0.
				albumIndex = 0;
			}
			currentData = albumDatas.get(albumIndex);
			
			displayFile(true); // サムネイルで画像を表示
		}
	}

	/**
	 * オプションメニューを表示
	 */
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

		// The comment item is added only when isDisplayComment allows it; the rest of the menu
		// depends on camera mode.
		if (isDisplayComment()) {
			menuItems.add(getMenuItem(20));
		}
		
		if(!isInCamera){
			menuItems.add(getMenuItem(22));
			menuItems.add(getMenuItem(23));
		}else{
			// In camera mode the menu offers quality, GPS toggle and save, and builds the GPS item
			// before the save item; saveImageFile reads the CameraExifInfoUtils that
			// getMenuItem(26) creates.
			menuItems.add(getMenuItem(25));
			menuItems.add(getMenuItem(26));
			menuItems.add(getMenuItem(19));
		}

		menuItems.add(getMenuItem(8));
		
		final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener(){
			@Override
			public void onSelection(int positon, long l) {
				// The selected position is mapped back to the stored menu index, because the list
				// contents change with the mode.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}
	
	/**
	 * メニューアイテム取得
	 * 
	 * @param menuIndex インデックス
	 * @return アイテムビーン
	 */
	private DialogItemBean getMenuItem(final int menuIndex) {
		// The index stored here is what menuItemSelected switches on, so the numbers in both
		// switches have to match.
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		// メニュー整理
		switch (menuIndex) {
		case 8:
			// 画面を閉じる
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_revert));
			}
			menuItem.setItemName(getString(R.string.btn_com_close));
			break;
		case 20: {
			// 画像情報編集、画像情報表示
			boolean isEdit;
			if (isInCamera) {
				isEdit = true;
			} else {
				// Outside camera mode the label depends on checkEditor, so a read-only image shows
				// the display-comment title instead of the edit title.
				isEdit = checkEditor(currentData);
			}
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_edit));
			}
			if (isEdit) {
				menuItem.setItemName(getString(R.string.edit_comment_dialog));
			} else {
				menuItem.setItemName(getString(R.string.disp_comment_dialog));
			}
		}
			break;
		case 22:
			// 前へ
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						R.drawable.ic_menu_play_prev));
			}
			menuItem.setItemName(getString(R.string.al_prev));
			break;
		case 23:
			// 次へ
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						R.drawable.ic_menu_play_next));
			}
			menuItem.setItemName(getString(R.string.al_next));
			break;
		case 19:
			//画像保存
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_save));
			}
			menuItem.setItemName(getString(R.string.btn_com_save));
			break;
		case 25:
			// 画像品質設定メニュー
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_set_as));
			}
			menuItem.setItemName(getString(R.string.set_image_quality));
			break;
		case 26:
			//位置情報保存
			if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				menuItem.setItemIcon(getResources().getDrawable(
						android.R.drawable.ic_menu_mylocation));
			}
			// Creates the EXIF helper on first use; its saveGpsInfo flag selects between the
			// delete-location and store-location labels, so the item works as a toggle.
			if(mExifInfo == null){
				mExifInfo = new CameraExifInfoUtils(mFilePath);
			}
			menuItem.setItemName(mExifInfo.saveGpsInfo() ? 
					getString(R.string.delete_location) : getString(R.string.store_location));
			break;

		default:
			break;
		}

		return menuItem;
	}

	/**
	 * メニューアイテム選択
	 * 
	 * @param menuIndex メニューアイナデックス
	 */
	private void menuItemSelected(final int menuIndex) {
		switch (menuIndex) {
		case 8:
			// 画面を閉じる
			finishActivity();
			break;
		case 20: {
			// 画像情報編集、画像情報表示
			boolean isEdit;
			if (isInCamera) {
				isEdit = true;
			} else {
				isEdit = checkEditor(currentData);
			}
			editImageComment(isEdit);
		}
			break;
		case 22:
			// 前へ
			moveLeft();
			break;
		case 23:
			// 次へ
			moveRight();
			break;
		case 19:
			//画像保存
			saveImageFile();
			break;
		case 25:
			// 画像品質設定
			saveImageQuality();
			break;
		case 26:
			//位置情報保存
			mExifInfo.setGpsInfo(!mExifInfo.saveGpsInfo());
			break;
		default:
			break;
		}
	}

	/**
	 * 画面を閉じる
	 */
	private void finishActivity() {
		// Leaving camera mode without saving goes through a confirmation dialog whose button
		// deletes the captured file before closing.
		if (isInCamera) {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				public void OnClickListener(int buttonId) {
					// 画像を削除
					Utility.deleteFile(mFilePath);
					ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
				}
			});
			dialog.disposeDialog(2);
		} else {
			// The caller receives -1, or the last download error code, including 404 when entries
			// were removed from the list.
			setResult(resultCode);
			ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
		}
	}

	/**
	 * 画像コメント編集処理
	 * 
	 * @param isEdit 編集可
	 */
	private void editImageComment(boolean isEdit) {
		// 変更ダイアログ
		View editCommendView = LayoutInflater.from(this).inflate(R.layout.image_comment_dialog, null);
		final EditText edtTitle = (EditText) editCommendView.findViewById(R.id.edtTitle);
		final EditText edtComment = (EditText) editCommendView.findViewById(R.id.edtComment);

		if(mExifInfo == null){
			mExifInfo = new CameraExifInfoUtils(mFilePath);
		}
		// getComment receives the current comment and returns the title at index 0 and the body at
		// index 1; mImageComment is then replaced with the helper's user comment.
		String[] strComment = mExifInfo.getComment(mImageComment);
		mImageComment = mExifInfo.getUserComment();
		edtTitle.setText(strComment[0]);
		edtComment.setText(strComment[1]);
		// In view-only mode the fields are shown but cannot take focus by touch, so the text
		// cannot be edited.
		edtTitle.setFocusableInTouchMode(isEdit);
		edtComment.setFocusableInTouchMode(isEdit);

		AlertDialog.Builder editCommendBuilder = new AlertDialog.Builder(this);
		editCommendBuilder.setIcon(android.R.drawable.ic_menu_edit);
		if (isEdit) {
			editCommendBuilder.setTitle(R.string.edit_comment_dialog);
		} else {
			editCommendBuilder.setTitle(R.string.disp_comment_dialog);
		}
		editCommendBuilder.setView(editCommendView);

		if (isEdit) {
			// 保存ボタン
			editCommendBuilder.setPositiveButton(R.string.btn_com_save,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 保存ボタンクリック処理
							String strTitle = edtTitle.getText().toString().trim();
							String strComment = edtComment.getText().toString().trim();
							// The title and body are combined into one XML description string and
							// kept in mImageComment, which CameraFileSaveThread writes into the
							// file.
							mImageComment = mExifInfo.descriptionXml(strTitle, strComment);
							
							// Camera images keep the new comment in memory until the user saves;
							// cloud images are saved right away.
							if (!isInCamera) {
								// クラウドの場合、保存ファイルを新規登録
								if(m_dlgProg == null){
									m_dlgProg = ProgressDialog.show(AlbumPageView_api4.this, 
											null, getString(R.string.proc_save), true, false);
								}
								CameraFileSaveThread th = new CameraFileSaveThread();
								th.start();
							}
						}
					});
		}

		editCommendBuilder.setNegativeButton(R.string.btn_com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// キャンセルボタンクリック処理
					}
				});
		AlertDialog editCommendDlg = editCommendBuilder.create();
		// Not cancelable, so the dialog closes only through its buttons.
		editCommendDlg.setCancelable(false);
		editCommendDlg.show();
		new CommShowDialog(this).setAlertDialogSize(editCommendDlg);
	}

	/**
	 * 画像コメント使用可能かを返す
	 */
	private boolean isDisplayComment(){
		boolean retValue = false;
		
		// The comment feature is off unless the PIC_COMMENT flag is set; SD-card files and
		// non-JPEG files never get it, and an online image needs its full-size version loaded, not
		// a thumbnail.
		if(AppCommon.PIC_COMMENT){
			if (isInCamera) {
				retValue = true;
			}else if (!isSdCard && FileTypeAnalyzer.isJpgPicture(currentData.getName())) {
				if(currentData.isOffLineMode()){
					retValue = true;
				}else if(!mIsThumnail){
					retValue = true;
				}
			}
		}
		
		return retValue;
	}
	
	/**
	 * 編集可否を判別
	 */
	private boolean checkEditor(final PictureFolderStatus curDisplayItem) {
		boolean isEditor = false;
		
		// フォルダリスト以外からで機能無効の場合、編集不可
		if(fromListId == ConstUtils.FOLDER_LIST_ID
				|| !CommShowDialog.isFuncDisable(mSharePrefs.getFuncAlbum())){
			isEditor = DialogItemBean.isEditable(curDisplayItem);
		}

		return isEditor;
	}

	/**
	 * Kept as a field so the save button listener can read the checked radio button after the
	 * dialog is built.
	 */
	private RadioGroup selectQualityView = null;
	/**
	 * カメラ画像画質保存処理
	 */
	private void saveImageQuality() {
		selectQualityView  = new RadioGroup(getApplicationContext());
		selectQualityView.setOrientation(RadioGroup.VERTICAL);
		selectQualityView.setPadding(10, 0, 10, 0);
		
		RadioButton rbQuality1 = new RadioButton(getApplicationContext());
		rbQuality1.setText(R.string.quality1);
		// Each radio button id is the JPEG quality value itself (100, 95, 85, 75); the checked id
		// is stored as-is and later passed to Bitmap.compress.
		rbQuality1.setId(100);
		selectQualityView.addView(rbQuality1);
		
		RadioButton rbQuality2 = new RadioButton(getApplicationContext());
		rbQuality2.setText(R.string.quality2);
		rbQuality2.setId(95);
		selectQualityView.addView(rbQuality2);
		
		RadioButton rbQuality3 = new RadioButton(getApplicationContext());
		rbQuality3.setText(R.string.quality3);
		rbQuality3.setId(85);
		selectQualityView.addView(rbQuality3);
		
		RadioButton rbQuality4 = new RadioButton(getApplicationContext());
		rbQuality4.setText(R.string.quality4);
		rbQuality4.setId(75);
		selectQualityView.addView(rbQuality4);
		
		// Pre-selects the stored quality; that only works when the stored value matches one of
		// these four ids.
		selectQualityView.check(mSharePrefs.getImageQuality());
		
		ScrollView scrollView = new ScrollView(getApplicationContext());
		scrollView.addView(selectQualityView);
		
		AlertDialog.Builder saveImageBuilder = new AlertDialog.Builder(this);
		saveImageBuilder.setIcon(android.R.drawable.ic_menu_set_as);
		saveImageBuilder.setTitle(R.string.set_image_quality);
		saveImageBuilder.setView(scrollView);
		
		saveImageBuilder.setPositiveButton(R.string.btn_com_save,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 保存ボタンクリック処理
						int checkedId = selectQualityView.getCheckedRadioButtonId();
						mSharePrefs.saveImageQuality(checkedId);
					}
				});
		saveImageBuilder.setNegativeButton(R.string.btn_com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// キャンセルボタンクリック処理
					}
				});
		
		//ＡＬＥＲＴＤＩＡＬＯＧのキャンセルタッチアウト機能不要
		AlertDialog saveImageDlg = saveImageBuilder.create();
		saveImageDlg.setCancelable(false);
		saveImageDlg.show();
		new CommShowDialog(this).setAlertDialogSize(saveImageDlg);
	}

	/**
	 * 画像を保存
	 */
	private void saveImageFile() {
		// カメラ撮影写真の位置情報取得・GPS対応
		if(isInCamera && !mExifInfo.hasGpsInfo() && mExifInfo.saveGpsInfo()){
			LocalPositionManager localPosition = new LocalPositionManager(this);
			localPosition.getLocation();
			// A status of 1 shows the location-disabled dialog; any other value saves at once.
			if(LocalPositionManager.locationStatus != 1){
				//位置情報が無効でないなら、プログレスダイアログ表示、写真の保存
				if(m_dlgProg == null){
					m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_save), true, false);
				}
				CameraFileSaveThread th = new CameraFileSaveThread();
				th.start();
			}else{
				//位置情報サービスが無効になっている。
				AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
				dlgBld.setTitle(R.string.title_location_services_disabled);
				dlgBld.setMessage(R.string.check_location_access);
				dlgBld.setPositiveButton(R.string.top_setting, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// 位置情報サービスが無効になっている。「位置情報設定」画面へ遷移してもらう。
						try{
							Intent setIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(setIntent);
						} catch (ActivityNotFoundException e) {
							// When the device has no location settings screen, the status is set
							// to 2, the same value the ignore button sets.
							LocalPositionManager.locationStatus = 2;
						}
					}
				});
				dlgBld.setNegativeButton(R.string.btn_com_ignore, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Setting status 2 before saving means the photo is stored without
						// location data; the progress dialog stays up until the thread finishes.
						LocalPositionManager.locationStatus = 2;
						//位置情報なしで写真保存の処理へ
						//写真の保存完了をするまでダイアログ閉じてはいけない
						if(m_dlgProg == null){
							m_dlgProg = ProgressDialog.show(AlbumPageView_api4.this, null, getString(R.string.proc_save), true, false);
						}
						CameraFileSaveThread th = new CameraFileSaveThread();
						th.start();
					}
				});
				dlgBld.create().show();
			}
		}else{
			// クラウドの場合、保存ファイルを新規登録
			if(m_dlgProg == null){
				m_dlgProg = ProgressDialog.show(AlbumPageView_api4.this, 
						null, getString(R.string.proc_save), true, false);
			}
			CameraFileSaveThread th = new CameraFileSaveThread();
			th.start();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key and the left and right D-pad keys so the system does not
		// handle them as well; other keys go to the superclass.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveRight();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		if (displayBitmap != null) {
			// The bitmap is released when the activity is destroyed so its pixel memory does not
			// wait for garbage collection.
			displayBitmap.recycle();
			displayBitmap = null;
		}
		super.onDestroy();
	}

	//ＩＣＳ板の画像ジェスチャー
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Always returning true keeps the rest of each touch sequence coming, so the detector can
		// recognise confirmed single taps.
		return true;
	}
	
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		@Override
		public void run() {
			btnPanel.setVisibility(View.GONE);
		}
	};
	
	private final GestureDetector.SimpleOnGestureListener OnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			Log.d("onTouchEvent", "Action = onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("onTouchEvent", "Action = onFling");
			// Returning false means a fling does not change images; only buttons, keys and the
			// menu navigate.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("onTouchEvent", "Action = onSingleTapConfirmed");
			if (btnPanel.getVisibility() == View.VISIBLE) {
				// Any pending auto-hide is cancelled so a stale runnable cannot hide a panel the
				// user shows again later.
				mHandler.removeCallbacks(mDismissOnScreenControlRunner);
				btnPanel.setVisibility(View.GONE);
			} else {
				if (!isInCamera) {
					// カメラの場合、表示不可の機能
					btnPanel.setVisibility(View.VISIBLE);
				}
				mHandler.removeCallbacks(mDismissOnScreenControlRunner);
				// Each tap that shows the panel restarts the five-second timer before it is
				// hidden.
				mHandler.postDelayed(mDismissOnScreenControlRunner, 5000);
			}
			return true;
		}
	};
	
	// 画像データ保存
	private class CameraFileSaveThread extends Thread {
		public void run(){
			try {
				if(mExifInfo == null){
					mExifInfo = new CameraExifInfoUtils(mFilePath);
				}
				
				// In camera mode the captured file is overwritten by re-encoding displayBitmap at
				// the chosen quality, so the saved pixel size is the decoded, possibly subsampled,
				// size.
				if(isInCamera){
					// カメラの場合、新規保存
					File destFile = new File(mFilePath);
					OutputStream oStream = new FileOutputStream(destFile);
					try {
						displayBitmap.compress(Bitmap.CompressFormat.JPEG, 
								mSharePrefs.getImageQuality(), oStream);
					} finally {
						// The stream is closed in finally, so the file handle is released even
						// when compress throws.
						oStream.close();
					}
					
					// コメント設定
					mExifInfo.saveComment(mFilePath, null, mImageComment);
					// ギャラリー更新
					CameraManagerByIntent.savePicture(null);
				}else{
					// アップロードフォルダへクローン保存
					String localPath = bean.getPathUpload() + 
							"/" + currentData.getName();
					mExifInfo.saveComment(mFilePath, 
							localPath, mImageComment);
					DataBaseConfig dbConfig = new DataBaseConfig(AlbumPageView_api4.this);
					try {
						String cloudInfo = dbConfig.getOverWritePath(
								currentData.getFolderId(), currentData.getName(), 
								currentData.getParentFolderId());
						// SQLiteクローンUPLOADテーブルに登録
						dbConfig.addUploadData(localPath, cloudInfo, 
								"picture", "0", 
								currentData.getEditPermission());
					} finally {
						// The database is closed in finally even if the lookup or the insert
						// fails.
						dbConfig.dbClose();
					}
				} 
			} catch (Exception e) {
				// Errors are only printed, and the finish runnable is posted in every case so the
				// progress dialog is always dismissed.
				e.printStackTrace();
			}
			
			// 画面を閉じる
			m_notify_handler.post(run_procSaveFileFinished);
		}
    }

    /**
     * Created during activity construction on the UI thread, so runnables posted from the save
     * thread run on the UI thread.
     */
    final Handler m_notify_handler = new Handler();

    /**
     * Used through the standard removeCallbacks and postDelayed methods to hide the button panel
     * after a delay.
     */
    final GetterHandler mHandler = new GetterHandler();

    /**
     *  プレビュー画像の保存終了時に、画面「閉じ」
     */
    final Runnable run_procSaveFileFinished = new Runnable() {
        public void run() {
        	// プログレスダイアログを閉じる
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
        	// 画面を閉じる
        	if (isInCamera) {
				// Only camera mode closes the viewer after saving; cloud saves return to the image
				// being shown.
				ActivityManager.finishActivty(mClassName, AlbumPageView_api4.this);
			}
        }
    };
    
    static class GetterHandler extends Handler {
        // ハンドラーのメッセージ
        private static final int IMAGE_GETTER_CALLBACK = 1;

        /**
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        public void handleMessage(Message msg) {
            // Messages with the callback code carry a Runnable in obj, which is run on the
            // handler's thread; any other code is ignored.
            switch (msg.what) {
                case IMAGE_GETTER_CALLBACK:
                    Runnable r = (Runnable)msg.obj;
                    r.run();
                    break;
            }
        }

        /**
         * 非同期のアクションをポストするために使用する.
         * @param r Runnable オブジェクト
         */
        public void postGetterCallback(Runnable r) {
            postDelayedGetterCallback(r, 0);
        }

        public void postDelayedGetterCallback(Runnable r, long delayMillis) {
            // A null runnable is rejected here, when it is posted, rather than failing later in
            // handleMessage.
            if (r == null) {
                throw new NullPointerException();
            }
            Message msg = Message.obtain();
            msg.what = IMAGE_GETTER_CALLBACK;
            msg.obj = r;
            sendMessageDelayed(msg, delayMillis);
        }

        /**
         * メッセージキューにある全てのイメージゲッターのコールバックを削除する.
         */
        public void removeAllGetterCallbacks() {
            // Removes only messages with the callback code; runnables posted through postDelayed
            // are not affected.
            removeMessages(IMAGE_GETTER_CALLBACK);
        }
    }
}
