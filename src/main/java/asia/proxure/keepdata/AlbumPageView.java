/*
 * Shows one picture at a time full screen and lets the user page through it, pan, zoom, edit its
 * EXIF comment and save it. The picture comes from an album list passed in the intent, or, in
 * camera mode, from the file CameraManagerByIntent just wrote. Remote entries are fetched by
 * FilesDownLoadThread, whose end callback decides whether to display the file, drop the entry,
 * roll back the index or close. Every displayed file is decoded by imageDiaplay, and the shown
 * transform is always rebuilt as mBaseMatrix followed by mSuppMatrix; drags and pinches change
 * only mSuppMatrix. Saving runs on CameraFileSaveThread, which reports back to the UI thread
 * through m_notify_handler.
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
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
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
import asia.proxure.shareserver.CommResultInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

/**
 * 画像ファイル表示Activity
 */
public class AlbumPageView extends BaseActivity {
	/**
	 * Tag passed to ActivityManager.finishActivty; onCreate sets it again from the runtime class.
	 */
	private String mClassName = AlbumPageView.class.getSimpleName();

	private ImageView mImageView;
	private TextView txtFileName;
	private LinearLayout btnPanel;

	/**
	 * Entries that can be paged through; a download that ends with code 404 removes its entry from
	 * this list.
	 */
	private List<PictureFolderStatus> albumDatas;
	/**
	 * Entry being shown or fetched; moveLeft/moveRight set it before displayFile, and a shortcut
	 * is replaced by the entry it resolves to.
	 */
	private PictureFolderStatus currentData;

	/**
	 * Position of currentData in albumDatas; it wraps at both ends.
	 */
	private int albumIndex = 0;
	/**
	 * Index held before the last moveLeft/moveRight, so a failed thumbnail download can go back to
	 * the picture that was on screen.
	 */
	private int saveIndex = 0;

	private AppBean bean = null;
	private CommPreferences mSharePrefs = null;

	/**
	 * Value handed to setResult on close; it stays -1 unless a download returned a non-zero code.
	 */
	private int resultCode = -1;
	/**
	 * True when the file on screen is the display-sized thumbnail, which hides the comment menu
	 * for online entries.
	 */
	private boolean mIsThumnail = false;
	private boolean isSdCard = false;
	private boolean isInCamera = false;
	private int fromListId = ConstUtils.FOLDER_LIST_ID;
	private int mActionId = 5;
	/**
	 * Stays true until the first successful display; any failed download before then closes the
	 * activity rather than keeping a blank view.
	 */
	private boolean isStartView = true;

	/**
	 * Local path of the file last decoded; the EXIF helper, the camera save and the delete on
	 * close all read it.
	 */
	private String mFilePath = null;
	/**
	 * Bitmap as decoded for the screen, possibly subsampled; in camera mode this is what gets
	 * re-encoded on save, and onDestroy recycles it.
	 */
	private Bitmap displayBitmap;
	/**
	 * Lazily built EXIF helper for mFilePath; displayFile clears it so the next use reads the new
	 * file.
	 */
	private CameraExifInfoUtils mExifInfo = null;
	/**
	 * Comment text carried between the edit dialog and the save thread; cleared on each new
	 * display.
	 */
	private String mImageComment = "";

	/**
	 * Display size in pixels, refreshed by imageDiaplay and getProperBaseMatrix and used to bound
	 * drags.
	 */
	private Point vPoint = new Point();

	/**
	 * Smallest zoom allowed after a pinch; getProperBaseMatrix sets it to half of the
	 * fit-to-screen scale.
	 */
	private float minScale = 0.5f;

	private GestureDetector mGestureDetector;
	/**
	 * Created with the activity on the main thread, so the save thread posts its end runnable here
	 * to touch the UI.
	 */
	final Handler m_notify_handler = new Handler();
	/**
	 * Used only for its plain Handler methods to schedule auto-hiding of the button panel.
	 */
	final GetterHandler mHandler = new GetterHandler();
	private ProgressDialog m_dlgProg = null;

	/**
	 * Hides the top panel; posted 5000 ms after a tap shows it.
	 */
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		public void run() {
			btnPanel.setVisibility(View.GONE);
		}
	};

	private RadioGroup selectQualityView = null;

	/**
	 * Runs on the main thread after every save attempt, successful or not, to drop the progress
	 * dialog; in camera mode it also closes the activity, since the shot is then saved.
	 */
	final Runnable run_procSaveFileFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (isInCamera) {
				ActivityManager.finishActivty(mClassName, AlbumPageView.this);
			}
		}
	};

	/**
	 * Nothing past the layout is set up when the user id is empty. Camera mode receives no album
	 * list, so albumDatas and currentData stay unset there and the file path comes from
	 * CameraManagerByIntent.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albumpageview);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (!"".equals(AppCommon.getUserId())) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				isSdCard = extras.getBoolean("SDCARD");
				isInCamera = extras.getBoolean("IN_CAMERA");
				fromListId = extras.getInt("FROM_LIST_ID");
				mActionId = extras.getInt("ACTION_ID");

				if (!isInCamera) {
					FileInfoListWrapper albumWrapper = (FileInfoListWrapper) extras
							.getSerializable("ALBUM_DATALIST");
					albumDatas = albumWrapper.getAlbumDataList();
					albumIndex = extras.getInt("POSITION");
					currentData = albumDatas.get(albumIndex);

				}
			} else {
				// Without extras there is nothing to show, so the activity closes before any view
				// wiring.
				ActivityManager.finishActivty(mClassName, AlbumPageView.this);
				return;
			}

			initTitleBar();

			mGestureDetector = new GestureDetector(this, OnGestureListener);
			mScaleGestureDetector = new ScaleGestureDetector(this,OnScaleGestureListener);
			// Set again from the runtime class so that a subclass registers under its own name.
			mClassName = this.getClass().getSimpleName();

			bean = (AppBean) this.getApplication();
			mSharePrefs = new CommPreferences(this.getApplicationContext());

			mImageView = (ImageView) findViewById(R.id.ivDisplayImage);
			// Software layering keeps matrix drawing of large bitmaps off the hardware path.
			mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);

			// First load asks for the display-sized thumbnail; the full image is fetched only
			// through btnDownImage.
			displayFile(true);

			ImageButton btnPrev = (ImageButton) findViewById(R.id.btnAction1);
			btnPrev.setImageResource(R.drawable.ic_menu_play_prev);
			btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveLeft();
				}
			});

			ImageButton btnNext = (ImageButton) findViewById(R.id.btnAction2);
			btnNext.setImageResource(R.drawable.ic_menu_play_next);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveRight();
				}
			});

			ImageButton btnDownImage = (ImageButton) findViewById(R.id.btnAction3);
			btnDownImage.setImageResource(R.drawable.ic_picture);
			// Local and offline entries already show the full file, so the full-size download
			// button is hidden for them.
			if (isSdCard || currentData.isOffLineMode()) {
				btnDownImage.setVisibility(View.GONE);
			} else {
				btnDownImage.setVisibility(View.VISIBLE);
			}
			btnDownImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads the current entry with isThumnail false, which downloads the
					// full-size file rather than a reduced copy.
					currentData = albumDatas.get(albumIndex);
					displayFile(false);
				}
			});
		}
	}

	private void initTitleBar() {
		btnPanel = (LinearLayout) findViewById(R.id.BtnPanel);
		// Every provider except ENET gets a translucent black bar; ENET uses its own header
		// drawable.
		if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
			btnPanel.setBackgroundColor(getResources().getColor(R.color.tra_black));
		} else {
			btnPanel.setBackgroundResource(R.drawable.header_album);
		}
		// Starts hidden; a single tap shows it.
		btnPanel.setVisibility(View.GONE);

		txtFileName = (TextView) findViewById(R.id.txtFileName);

		ImageButton ibMoreMenu = (ImageButton) findViewById(R.id.ib_more_menu);
		ibMoreMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayOptionsMenu(v);
			}
		});
	}

	/**
	 * Local files are decoded straight away. Remote ones need a network connection unless the
	 * entry is offline, empty the temp directory, and then start a download whose callback below
	 * handles the result. Thumbnail requests pass the display size so the server copy can be
	 * reduced.
	 */
	private void displayFile(final boolean isThumnail) {
		mImageComment = "";
		mExifInfo = null;
		if (isSdCard) {

			if (isInCamera) {
				imageDiaplay(CameraManagerByIntent.getFileSavePath());
			} else {
				imageDiaplay(currentData.getFullPath());
			}
		} else {
			if (!CommShowDialog.isNetworkConnected(AlbumPageView.this)
					&& (!currentData.isOffLineMode())) {
				CommShowDialog.netWorkDialog(AlbumPageView.this);
				return;
			}

			// The temp directory holds only the picture being fetched, so it is emptied before
			// each new download.
			Utility.deleteDirOrFiles(bean.getPathTemp());
			final FilesDownLoadThread fileDl = new FilesDownLoadThread(AlbumPageView.this, bean);

			fileDl.setImageFile(true);
			// A shortcut is fetched first through commShortCutDownLoad; the code-0 branch below
			// then downloads the real file it points to with the same thread object.
			if (FileTypeAnalyzer.isShortCut(currentData.getName())) {
				fileDl.commShortCutDownLoad(currentData, mActionId);
			} else {
				fileDl.setGetThumnail(isThumnail, getDisplaySize());
				fileDl.commFileDownLoad(currentData, mActionId);
			}

			// 処理終了後のコールバック
			fileDl.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
				public void onThreadEndListener(CommResultInfo retInfo) {
					// Code 8: the picture on screen is kept by restoring saveIndex; on the first
					// view the activity simply closes.
					if (retInfo.getResCode() == 8) {
						if (isThumnail) {
							albumIndex = saveIndex;
							currentData = albumDatas.get(albumIndex);
						}
						if (isStartView) {
							ActivityManager.finishActivty(mClassName, AlbumPageView.this);
						}
					} else if (retInfo.getResCode() == 404) {
						resultCode = retInfo.getResCode();
						albumDatas.remove(albumIndex);
						if (isThumnail) {
							albumIndex = (saveIndex > albumIndex) ? saveIndex - 1 : saveIndex;
							if (albumDatas.size() > 0) {
								currentData = albumDatas.get(albumIndex);
							}
						} else if (albumIndex >= albumDatas.size()) {
							albumIndex = 0;
						}

						// Closing with the 404 result also happens when the list is empty, since
						// there is nothing left to page to.
						if (isStartView
								|| albumDatas.size() == 0) {
							setResult(resultCode);
							ActivityManager.finishActivty(mClassName, AlbumPageView.this);
						}
					} else if (retInfo.getResCode() == 0) {
						if (FileTypeAnalyzer.isShortCut(currentData.getName())) {
							currentData = new PictureFolderStatus();
							currentData.setFileValues(retInfo.getFileInfoList().get(0),
									retInfo.getScFileInfo().getFullPath());
							currentData.setReadOnlyUser(retInfo.isReadOnlyUser());

							fileDl.setGetThumnail(isThumnail, getDisplaySize());
							fileDl.commFileDownLoad(currentData, mActionId);
						} else {
							mImageComment = "";
							mIsThumnail = isThumnail;
							imageDiaplay(retInfo.getFileLocalPath());

							// From here on, a failed download keeps the activity open and only
							// rolls back the index.
							isStartView = false;
						}
					} else {
						// Any other code is kept as the result; thumbnail paging rolls back to
						// saveIndex, and the first view closes with that code.
						resultCode = retInfo.getResCode();
						if (isThumnail) {
							albumIndex = saveIndex;
							currentData = albumDatas.get(albumIndex);
						}

						if (isStartView) {
							setResult(resultCode);
							ActivityManager.finishActivty(mClassName, AlbumPageView.this);
						}
					}
				}
			});
		}
	}

	/**
	 * Reads only the image bounds first, picks a power of the size ratio as the sample size, then
	 * decodes for real. A decode failure or exception shows a toast and closes the activity. On
	 * success the matrices are rebuilt with isInit true, so zoom and pan from the previous picture
	 * are dropped.
	 */
	private void imageDiaplay(String filePath) {
		mFilePath = filePath;
		if (isInCamera) {
			// A camera file has no album entry, so its name is taken from after the last slash of
			// the path.
			txtFileName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
		} else {
			txtFileName.setText(currentData.getName());
		}

		BitmapFactory.Options bmOp = new BitmapFactory.Options();
		bmOp.inPurgeable = true;
		bmOp.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, bmOp);

		vPoint = getDisplaySize();

		// Integer division: a 4000x3000 file on a 1080x1920 screen gives 3000/1920 = 1 and
		// 4000/1080 = 3, so every third pixel is decoded. A picture smaller than the screen gives
		// 0, which BitmapFactory treats as 1.
		int scaleHeight = bmOp.outHeight / vPoint.y;
		int scaleWidth = bmOp.outWidth / vPoint.x;
		bmOp.inSampleSize = Math.max(scaleHeight, scaleWidth);

		bmOp.inJustDecodeBounds = false;

		try {
			displayBitmap = BitmapFactory.decodeFile(filePath, bmOp);
			if (displayBitmap != null) {
				mImageView.setImageBitmap(displayBitmap);

				// mBitmapDisplayed supplies the width and height that getProperBaseMatrix fits to
				// the screen.
				mBitmapDisplayed.setBitmap(displayBitmap);
				getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true);
				mDisplayMatrix.set(mBaseMatrix);
				mDisplayMatrix.postConcat(mSuppMatrix);
				mImageView.setImageMatrix(mDisplayMatrix);
			} else {
				Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
				ActivityManager.finishActivty(mClassName, AlbumPageView.this);
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
			ActivityManager.finishActivty(mClassName, AlbumPageView.this);
		}
	}

	/**
	 * With a single entry there is nothing to page to, so it returns without a download; otherwise
	 * it remembers the current index in saveIndex and wraps below 0 to the last entry.
	 */
	private void moveLeft() {
		if (albumDatas.size() == 1) { return; }
		saveIndex = albumIndex;
		albumIndex--;
		if (albumIndex < 0) {
			albumIndex = albumDatas.size() - 1;
		}
		// 画像情報取得
		currentData = albumDatas.get(albumIndex);
		displayFile(true);
	}

	/**
	 * Same as moveLeft in the other direction, wrapping past the end to index 0.
	 */
	private void moveRight() {
		if (albumDatas.size() == 1) { return; }
		saveIndex = albumIndex;
		albumIndex++;
		if (albumIndex >= albumDatas.size()) {
			albumIndex = 0;
		}

		// 画像情報取得
		currentData = albumDatas.get(albumIndex);
		displayFile(true);
	}

	/**
	 * Display Options Menu
	 */
	private void displayOptionsMenu(View v) {

		final List<DialogItemBean> menuItems = new ArrayList<>();
		if (isDisplayComment()) {
			menuItems.add(getMenuItem(12));
		}
		if (!isInCamera) {
			menuItems.add(getMenuItem(14));
			menuItems.add(getMenuItem(15));
		} else {
			menuItems.add(getMenuItem(17));
			if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.INET
					|| AppCommon.PROVIDE_CODE == AppCommon.PrivideId.INET2
					|| AppCommon.PROVIDE_CODE == AppCommon.PrivideId.DENSAN) {
				getMenuItem(18);
			} else {
				menuItems.add(getMenuItem(18));
			}
			menuItems.add(getMenuItem(11));
		}
		menuItems.add(getMenuItem(999));

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();

		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				AlbumPageView.this.menuItemSelected(menuItems.get(positon).getIndex());
			}
		});

	}

	/**
	 * Builds one popup entry whose index is later passed to menuItemSelected. The comment entry is
	 * labelled edit or show depending on edit rights, and the location entry depends on the
	 * current GPS-save setting read from the EXIF helper.
	 */
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		switch (menuIndex) {
		case 12:
			boolean isEdit = false;
			if (isInCamera) {
				isEdit = true;
			} else {
				isEdit = checkEditor(currentData);
			}
			if (isEdit) {
				menuItem.setItemName(getString(R.string.edit_comment_dialog));
			} else {
				menuItem.setItemName(getString(R.string.disp_comment_dialog));
			}
			break;
		case 17:
			menuItem.setItemName(getString(R.string.set_image_quality));
			break;
		case 11:
			menuItem.setItemName(getString(R.string.btn_com_save));
			break;
		case 999:
			menuItem.setItemName(getString(R.string.btn_com_close));
			break;
		case 14:
			menuItem.setItemName(getString(R.string.al_prev));
			break;
		case 15:
			menuItem.setItemName(getString(R.string.al_next));
			break;
		case 18:
			// mFilePath must already be set, so the helper is created here on first use.
			if (mExifInfo == null) {
				mExifInfo = new CameraExifInfoUtils(mFilePath);
			}

			if (mExifInfo.saveGpsInfo()) {
				menuItem.setItemName(getString(R.string.delete_location));
			} else {
				menuItem.setItemName(getString(R.string.store_location));
			}
			break;

		default:
			break;
		}
		return menuItem;
	}

	/**
	 * Dispatches a menu index chosen in displayOptionsMenu. Case 18 flips the stored GPS-save
	 * setting, relying on getMenuItem(18) having created mExifInfo when the menu was built.
	 */
	private void menuItemSelected(int menuIndex) {
		switch (menuIndex) {

		case 999:
			finishActivity();
			break;
		case 12:
			boolean isEdit = false;
			if (isInCamera) {
				isEdit = true;
			} else {
				isEdit = checkEditor(currentData);
			}
			editImageComment(isEdit);
			break;
		case 17:
			saveImageQuality();
			break;
		case 11:
			saveImageFile();
			break;
		case 14:
			moveLeft();
			break;
		case 15:
			moveRight();
			break;
		case 18:
			mExifInfo.setGpsInfo(!mExifInfo.saveGpsInfo());
			break;
		default:
			break;
		}
	}

	/**
	 * In camera mode closing goes through confirm dialog 2, and its click deletes the unsaved shot
	 * before closing; otherwise the collected resultCode is returned.
	 */
	private void finishActivity() {
		if (isInCamera) {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				@Override
				public void OnClickListener(int buttonId) {
					Utility.deleteFile(mFilePath);
					ActivityManager.finishActivty(mClassName, AlbumPageView.this);
				}
			});
			dialog.disposeDialog(2);
		} else {
			setResult(resultCode);
			ActivityManager.finishActivty(mClassName, AlbumPageView.this);
		}
	}

	/**
	 * Fills the title and comment fields from the file's EXIF. On Save it stores the edited pair
	 * as XML in mImageComment; outside camera mode that write starts at once on the save thread,
	 * while in camera mode it waits for the save menu item. Read-only users get fields that cannot
	 * take focus and no Save button.
	 */
	private void editImageComment(boolean isEdit) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup nullRoot = null;
		View edtView = inflater.inflate(R.layout.image_comment_dialog, nullRoot);
		final EditText edtTitle = (EditText) edtView.findViewById(R.id.edtTitle);
		final EditText edtComment = (EditText) edtView.findViewById(R.id.edtComment);

		if (mExifInfo == null) {
			mExifInfo = new CameraExifInfoUtils(mFilePath);
		}

		// The pair is built from the file's EXIF, and mImageComment then holds the user comment
		// read from the file.
		String[] strComment = mExifInfo.getComment(mImageComment);
		mImageComment = mExifInfo.getUserComment();

		edtTitle.setText(strComment[0]);
		edtComment.setText(strComment[1]);

		edtTitle.setFocusableInTouchMode(isEdit);
		edtComment.setFocusableInTouchMode(isEdit);

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
		dBuilder.setIcon(android.R.drawable.ic_menu_edit);
		if (isEdit) {
			dBuilder.setTitle(R.string.edit_comment_dialog);
		} else {
			dBuilder.setTitle(R.string.disp_comment_dialog);
		}
		dBuilder.setView(edtView);
		if (isEdit) {
			dBuilder.setPositiveButton(R.string.btn_com_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String strTitle = edtTitle.getText().toString().trim();
					String strComment = edtComment.getText().toString().trim();

					mImageComment = mExifInfo.descriptionXml(strTitle, strComment);

					if (!isInCamera) {
						if (m_dlgProg == null) {
							m_dlgProg = ProgressDialog.show(AlbumPageView.this, null,
									getString(R.string.proc_save), true, false);
						}

						new CameraFileSaveThread().start();
					}
				}
			});
		}
		dBuilder.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog edtDlg = dBuilder.create();
		edtDlg.setCancelable(false);
		edtDlg.show();

		CommShowDialog dialog = new CommShowDialog(this);
		// Resizes the dialog after show, when its window exists.
		dialog.setAlertDialogSize(edtDlg);
	}

	/**
	 * コメントメニューを表示するかどうか
	 */
	private boolean isDisplayComment() {
		final boolean[] result = { false };
		if (AppCommon.PIC_COMMENT) {
			if (isInCamera) {
				result[0] = true;
			} else {
				if (!isSdCard) {
					if (FileTypeAnalyzer.isJpgPicture(currentData.getName())) {
						if (currentData.isOffLineMode()) {
							result[0] = true;
						} else {
							if (!mIsThumnail) {
								result[0] = true;
							}
						}
					}
				}
			}
		}

		return result[0];
	}

	/**
	 * Outside the folder list, a disabled album function in the preferences makes every entry
	 * read-only; otherwise DialogItemBean decides per entry.
	 */
	private boolean checkEditor(PictureFolderStatus curDisplayItem) {
		if (fromListId != ConstUtils.FOLDER_LIST_ID) {
			if (CommShowDialog.isFuncDisable(mSharePrefs.getFuncAlbum())) {
				return false;
			}
		}
		return DialogItemBean.isEditable(curDisplayItem);
	}

	/**
	 * The radio button ids 100, 95, 85 and 75 are the JPEG quality values themselves. The stored
	 * quality preselects its button, and Save stores the checked id, which CameraFileSaveThread
	 * passes to Bitmap.compress.
	 */
	private void saveImageQuality() {
		selectQualityView = new RadioGroup(this.getApplicationContext());
		selectQualityView.setOrientation(RadioGroup.VERTICAL);
		selectQualityView.setPadding(10, 0, 10, 0);

		RadioButton rbQuality1 = new RadioButton(this.getApplicationContext());
		rbQuality1.setText(R.string.quality1);
		rbQuality1.setId(100);
		selectQualityView.addView(rbQuality1);

		RadioButton rbQuality2 = new RadioButton(this.getApplicationContext());
		rbQuality2.setText(R.string.quality2);
		rbQuality2.setId(95);
		selectQualityView.addView(rbQuality2);

		RadioButton rbQuality3 = new RadioButton(this.getApplicationContext());
		rbQuality3.setText(R.string.quality3);
		rbQuality3.setId(85);
		selectQualityView.addView(rbQuality3);

		RadioButton rbQuality4 = new RadioButton(this.getApplicationContext());
		rbQuality4.setText(R.string.quality4);
		rbQuality4.setId(75);
		selectQualityView.addView(rbQuality4);
		selectQualityView.check(mSharePrefs.getImageQuality());

		ScrollView scrollView = new ScrollView(this.getApplicationContext());
		scrollView.addView(selectQualityView);

		AlertDialog.Builder saveImageBuilder = new AlertDialog.Builder(this);
		saveImageBuilder.setIcon(android.R.drawable.ic_menu_set_as);
		saveImageBuilder.setTitle(R.string.set_image_quality);
		saveImageBuilder.setView(scrollView);

		saveImageBuilder.setPositiveButton(R.string.btn_com_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				int checkedId = selectQualityView.getCheckedRadioButtonId();
				mSharePrefs.saveImageQuality(checkedId);
			}
		});

		saveImageBuilder.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog saveImageDlg = saveImageBuilder.create();
		saveImageDlg.setCancelable(false);
		saveImageDlg.show();

		CommShowDialog dialog = new CommShowDialog(this);
		dialog.setAlertDialogSize(saveImageDlg);
	}

	/**
	 * For a camera shot with no GPS data yet and location saving on, it first asks
	 * LocalPositionManager for a location. When locationStatus reads 1, the user can open location
	 * settings, which does not save, or ignore, which sets status 2 and saves. Every other path
	 * shows the progress dialog and starts the save thread.
	 */
	private void saveImageFile() {

		if ((isInCamera) && (!mExifInfo.hasGpsInfo()) && (mExifInfo.saveGpsInfo())) {
			LocalPositionManager localPosition = new LocalPositionManager(this);
			localPosition.getLocation();

			if (LocalPositionManager.locationStatus == 1) {
				AlertDialog.Builder dlgBld;
				dlgBld = new AlertDialog.Builder(this);
				dlgBld.setTitle(R.string.title_location_services_disabled);
				dlgBld.setMessage(R.string.check_location_access);
				dlgBld.setPositiveButton(R.string.top_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent setIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(setIntent);
						} catch (ActivityNotFoundException e) {
							LocalPositionManager.locationStatus = 2;
						}
					}
				});
				dlgBld.setNegativeButton(R.string.btn_com_ignore, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LocalPositionManager.locationStatus = 2;
						if (m_dlgProg == null) {
							m_dlgProg = ProgressDialog.show(AlbumPageView.this, null,
									getString(R.string.proc_save), true, false);
						}

						new CameraFileSaveThread().start();
					}
				});
				dlgBld.create().show();
			} else {
				if (m_dlgProg == null) {
					m_dlgProg = ProgressDialog.show(AlbumPageView.this, null,
							getString(R.string.proc_save), true, false);
				}

				new CameraFileSaveThread().start();
			}
		} else {
			if (m_dlgProg == null) {
				m_dlgProg = ProgressDialog.show(AlbumPageView.this, null,
						getString(R.string.proc_save), true, false);
			}

			new CameraFileSaveThread().start();
		}
	}

	/**
	 * Back goes through finishActivity, so camera mode still confirms and deletes the shot. The
	 * D-pad pages, and other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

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
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	public void onDestroy() {
		if (displayBitmap != null) {
			displayBitmap.recycle();
			displayBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Drag state for onTouchEvent; pinch zoom is tracked by mScaleGestureDetector instead.
	 */
	private final int NONE = 0;
	private final int DRAG = 1;
	private int actionMode = NONE;
	PointF start = new PointF();

	/**
	 * One-finger drags move mSuppMatrix by the pointer delta since the last event. A second finger
	 * cancels dragging so the scale detector can work alone. Events are also fed to both
	 * detectors, exceptions are only printed, and the event is always reported as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// 画面上の指の数を調べる
			if (event.getPointerCount() > 1) {
				// ２本指以上ならドラッグしない
				actionMode = NONE;
			}

			switch (event.getAction()) {
			// 画面を触ったとき
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				actionMode = DRAG;
				break;

			// 画面から指を離したとき
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				actionMode = NONE;
				break;

			// 画面上で指を滑らせたとき
			case MotionEvent.ACTION_MOVE:
				if (actionMode == DRAG) {
					// Get the current scale
					float displayScale = getScale(mDisplayMatrix);

					// Calculate the scaled dimensions
					float bitmapWidth = displayBitmap.getWidth() * displayScale;
					float bitmapHeight = displayBitmap.getHeight() * displayScale;

					float[] values = new float[9];
					mDisplayMatrix.getValues(values);
					int bitmapX = (int) values[Matrix.MTRANS_X];
					int bitmapY = (int) values[Matrix.MTRANS_Y];

					float transX = (int) (event.getX() - start.x);
					float transY = (int) (event.getY() - start.y);
					// If the image is already fully off one side and the drag pushes further, the
					// step is replaced by half a screen back: on a 1080-pixel-wide screen an image
					// whose right edge is at -10, dragged left, moves 540 pixels right.
					if ((bitmapX + bitmapWidth) < 0 && transX < 0) {
						transX = vPoint.x / 2;
					} else if (bitmapX > vPoint.x && transX > 0) {
						transX = -vPoint.x / 2;
					}

					if ((bitmapY + bitmapHeight) < 0 && transY < 0) {
						transY = vPoint.y / 2;
					} else if (bitmapY > vPoint.y && transY > 0) {
						transY = -vPoint.y / 2;
					}
					mSuppMatrix.postTranslate(transX, transY);
					mDisplayMatrix.reset();
					mDisplayMatrix.set(mBaseMatrix);
					mDisplayMatrix.postConcat(mSuppMatrix);
					mImageView.setImageMatrix(mDisplayMatrix);

					// Each move is measured from the previous event, not from the first touch.
					start.set(event.getX(), event.getY());
				}
				break;
			}

			mGestureDetector.onTouchEvent(event);
			mScaleGestureDetector.onTouchEvent(event);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

    /**
     * Gets the current scale by looking at the m00 entry of the display matrix.
     */
    private float getScale (Matrix matrix) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private final float[] mMatrixValues = new float[9];
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * 画像の縮尺を操作する
     */
    private final ScaleGestureDetector.OnScaleGestureListener OnScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
		private float mScaleFactor = 1.0f;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor = mScaleGestureDetector.getScaleFactor();
			mSuppMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mImageView.setImageMatrix(mDisplayMatrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
			if (getScale(mDisplayMatrix) < minScale) {
				float cx = (float)vPoint.x/2;
				float cy = (float)vPoint.y/2;
				mSuppMatrix.setScale(minScale, minScale, cx, cy);

			}
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mImageView.setImageMatrix(mDisplayMatrix);
        }
	};

    /**
     * タップ操作を処理する
     */
	private final GestureDetector.SimpleOnGestureListener OnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			Log.d("onTouchEvent", "Action = onDown");
			return super.onDown(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("onTouchEvent", "Action = onFling");
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("onTouchEvent", "Action = onSingleTapConfirmed");
			if (btnPanel.getVisibility() == View.VISIBLE) {
				mHandler.removeCallbacks(mDismissOnScreenControlRunner);
				btnPanel.setVisibility(View.GONE);
			} else {
				if (!isInCamera) {
					btnPanel.setVisibility(View.VISIBLE);
				}
				mHandler.removeCallbacks(mDismissOnScreenControlRunner);
				mHandler.postDelayed(mDismissOnScreenControlRunner, 5000);
			}
			return true;
		}
	};

	/**
	 * The screen size changes on rotation, so the base is refitted; isInit true also resets the
	 * user's zoom and pan.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true);
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDisplayMatrix);
	}

	/**
	 * Setup the base matrix so that the image is centered and scaled properly.
	 */
	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix, boolean isInit) {
		vPoint = getDisplaySize();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		float widthScale = Math.min(vPoint.x / w, 2.0f);
		float heightScale = Math.min(vPoint.y / h, 2.0f);
		float scale = Math.min(widthScale, heightScale);
		minScale = scale/2;

		if (isInit) {
			mSuppMatrix.reset();
			mSuppMatrix.postScale(scale, scale, (vPoint.x - w * scale) / 2F,
					(vPoint.y - h * scale) / 2F);
		}
		matrix.reset();
		matrix.postTranslate((vPoint.x - w * (scale)) / 2F, (vPoint.y - h * (scale)) / 2F);
	}

	/**
	 * Each message with what 1 carries a Runnable in obj, which handleMessage runs on this
	 * handler's thread; a null callback is rejected before a message is built.
	 */
	static class GetterHandler extends Handler {
		private static final int IMAGE_GETTER_CALLBACK = 1;

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case IMAGE_GETTER_CALLBACK:
				((Runnable) message.obj).run();
				break;
			}
		}

		public void postGetterCallback(Runnable callback) {
			postDelayedGetterCallback(callback, 0L);
		}

		public void postDelayedGetterCallback(Runnable callback, long delay) {
			if (callback == null) {
				throw new NullPointerException();
			}
			final Message message = Message.obtain();
			message.what = IMAGE_GETTER_CALLBACK;
			message.obj = callback;
			sendMessageDelayed(message, delay);
		}

		public void removeAllGetterCallbacks() {
			removeMessages(IMAGE_GETTER_CALLBACK);
		}
	}

	// 画像保存
	private class CameraFileSaveThread extends Thread {
		public void run() {
			try {
				if (mExifInfo == null) {
					mExifInfo = new CameraExifInfoUtils(mFilePath);
				}

				if (isInCamera) {
					File destFile = new File(mFilePath);
					OutputStream oStream = new FileOutputStream(destFile);
					try {
						displayBitmap.compress(Bitmap.CompressFormat.JPEG, mSharePrefs.getImageQuality(),
								oStream);
					} finally {
						oStream.close();
					}

					mExifInfo.saveComment(mFilePath, null, mImageComment);

					CameraManagerByIntent.savePicture(null);
				} else {
					String localPath = bean.getPathUpload() + "/" + currentData.getName();
					mExifInfo.saveComment(mFilePath, localPath, mImageComment);

					DataBaseConfig dbConfig = new DataBaseConfig(AlbumPageView.this);
					try {
						String cloudInfo = dbConfig.getOverWritePath(currentData.getFolderId(),
								currentData.getName(), currentData.getParentFolderId());
						dbConfig.addUploadData(localPath, cloudInfo, "picture", "0",
								currentData.getEditPermission());
					} finally {
						// The database is closed even when the lookup or the insert throws.
						dbConfig.dbClose();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_notify_handler.post(run_procSaveFileFinished);
		}
	}
}
