/*
 * Shows the opened file page by page as downloaded images, or a slide file whose entries point at
 * pictures or PDF pages, and lets the user add, remove, reorder and save slide pages. onCreate
 * reads the action id, opened file and slide result from the intent, builds currSlidePages through
 * getCurrSlidePages, then calls displayFile for page 1. displayFile shows a page already held in
 * the DownLoadQueue or downloads it with FilesDownLoadThread; the first result builds the queue,
 * the thumbnail gallery and the BgDownLoadPdfThread that fetches the other pages. Edits set action
 * flags in currSlidePages and enable the save button, which uploads through FilesUploadThread or
 * hands new pages back to the caller. Touch input pans and zooms the image through a base matrix
 * followed by a supplementary matrix.
 */
package asia.proxure.keepdata.pdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FilesDeleteThread;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.FilesUploadThread;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.RotateBitmap;
import asia.proxure.keepdata.list.FileSelListActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.SlideListInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fendelia.R;

/**
 * 画像ビュークラスです.
 */
public class PdfPageEditorView extends BaseActivity {

	/**
	 * Replaced in onCreate by the runtime simple class name; passed to
	 * ActivityManager.finishActivty whenever the screen closes itself.
	 */
	private String mClassName = "PdfPageEditorView";
	/**
	 * Mode from the ACTION_ID extra, defaulting to 5 and forced back to 5 for slide files. With a
	 * PDF, values 25 and 26 select add-slide mode; 26 also hands new pages back to the caller
	 * instead of uploading, and 19 stamps the current user as lock user when the queue is built.
	 */
	private int mActionId = 5;
	private PictureFolderStatus openFileInfo = null; // 受け取り元のファイルリスト情報を保持
	/**
	 * Slide list received as RET_SLIDE_INFO; replaced after uploads and passed on to the
	 * page-picker screen and to every upload.
	 */
	private CommResultInfo mRetSlideInfo = null;
	private AppBean appBean = null;
	private CommPreferences sharePrefs = null;
	private CommShowDialog commDialog = null;

	// 画面表示用変数
	private TextView tvErrorDisp = null;
	private ImageView mImageView = null;
	private LinearLayout bottomPanel = null;
	private LinearLayout titlePanel = null;
	private TextView txtFileName = null;
	private ImageButton iBtnFlick = null;
	private ImageButton iBtnSlideInfo = null;
	private ImageButton iBtnChangeNum = null;
	private ImageButton iBtnAddOrDel = null;
	private ImageButton iBtnAddPage = null;
	private Button btnSaveSlide = null;
	/**
	 * Recycled before each new decode and in onDestroy; while null, onTouchEvent skips panning and
	 * pinch zoom.
	 */
	private Bitmap displayBitmap = null;  // 表示用のBitmap
	/**
	 * True until the user first asks for another page; while true, a failed download of a
	 * non-slide file closes the screen with the result code instead of showing an empty page.
	 */
	private boolean isStartView = false;
	/**
	 * Gate for showPage: false while a page is loading, so page requests made during a load are
	 * dropped; set true once the page is shown or has failed.
	 */
	private boolean isDisplayEnd = false;
	/**
	 * Slide entries with action flags. For a slide file there is one entry per page in slide
	 * order; in add-slide mode it holds the PDF pages already in the slide plus pages added here,
	 * matched by PDF page number rather than by position.
	 */
	private List<SlideListInfo> currSlidePages = null;
	/**
	 * Pages added in add-slide mode; returned to the caller as NEW_SLIDE_INFO when the action id
	 * is 26.
	 */
	private List<SlideListInfo> newAddPages = null;
	/**
	 * Number of entries flagged -1; addSlidePage uses it to stop the user marking every page for
	 * removal.
	 */
	private int delPageCnt = 0;
	/**
	 * Set by reordering and by pages added from the picker; while true the save button stays
	 * enabled whatever the action flags say.
	 */
	private boolean hasChanged = false;
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created on the UI thread, so run_procWaitDownLoadFinished posted from WaitDownLoadThread
	 * runs on the UI thread.
	 */
	private final Handler m_notify_handler = new Handler();

    // 非画面表示用変数
	private PictureFolderStatus pdfFileInfo = null;
	/**
	 * 1-based page on screen; mCurDlIndex is the 0-based index of the page being loaded into both
	 * currSlidePages and the queue.
	 */
	private int curPageNo = 1;
	private int mCurDlIndex = 0;
	/**
	 * Stays 1 until the queue is built, then becomes the slide entry count or the PDF page total
	 * from preferences.
	 */
	private int totalPage = 1;
	private Point vPoint = new Point();  // After-Setting based on ConfigChanges.
	/**
	 * Fit-to-screen scale from getProperBaseMatrix; onScaleEnd snaps back to it when the user
	 * pinches smaller.
	 */
	private float minScale = 1f;
	/**
	 * Scale stored by fitImageToScreen. A double tap zooms to original size only when the current
	 * x scale equals it exactly; other code resets it to 0, so the first double tap after a load
	 * fits to screen.
	 */
	private float scaleForDoubleTap = 0f;

	/**
	 * Its list stays null until the first page result arrives; afterwards each entry holds one
	 * page's local JPEG path and result code.
	 */
	private DownLoadQueue dlQueue = null;
	private BgDownLoadPdfThread bgDlPdfThread = null;

	// For Page Control
    private Button btnSelectPage = null;
    private ImageButton btnLeft = null;
    private ImageButton btnRight = null;
    private Gallery tmbGallery = null;
    private GalleryAdapter gAdapter = null;

    /* Display & Hundle the result. */
    final Runnable run_procWaitDownLoadFinished = new Runnable() {
    	// Runs once the background downloader can restart: closes the progress dialog and calls
    	// displayFile again for the awaited page, which now goes through the queue lookup.
    	public void run() {
    		if (m_dlgProg != null) {
    			m_dlgProg.dismiss();
    			m_dlgProg = null;
    		}
    		// display Bitmap
    		displayFile(mCurDlIndex + 1);
    	}
    };

	// ジェスチャ検出用変数
	private static final int NONE = 0;
	private static final int DRAG = 1;
	/**
	 * DRAG only between a single-finger down and the next up; any multi-pointer event resets it so
	 * a pinch does not also pan.
	 */
	private int actionMode = NONE;
	private PointF start = new PointF();
	/**
	 * The image matrix is always rebuilt as mBaseMatrix (centring translation) followed by
	 * mSuppMatrix (user zoom and pan).
	 */
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
	private GestureDetector mGestureDetector = null;
	private ScaleGestureDetector mScaleGestureDetector = null;
	/* ScaleGesture Listener */
	private final ScaleGestureDetector.OnScaleGestureListener OnScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
		// Scale factors are incremental, so each event multiplies the supplementary matrix around
		// the focus point; factors of 1.1 then 1.1 give about 1.21 overall.
		public boolean onScale(ScaleGestureDetector detector) {
			final float scale = detector.getScaleFactor();
			mSuppMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
			mDisplayMatrix.reset();
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mImageView.setImageMatrix(mDisplayMatrix);
			return true;
		}
		public boolean onScaleBegin(ScaleGestureDetector detector) {return true;}
		// If the pinch ended below the fit scale, the supplementary matrix is reset to minScale,
		// dropping any pan.
		public void onScaleEnd(ScaleGestureDetector detector) {

			if (getScale(mSuppMatrix) < minScale) {
				final float w = mBitmapDisplayed.getWidth();
				final float h = mBitmapDisplayed.getHeight();
				mSuppMatrix.setScale(minScale, minScale,
						(vPoint.x - (minScale * w)) / 2F, (vPoint.y - (minScale * h)) / 2F);
			}
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mImageView.setImageMatrix(mDisplayMatrix);
		}
	};
	/* Gesture Listener */
	private final GestureDetector.SimpleOnGestureListener OnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// A fling counts as a page turn only if it covers more than 100 px horizontally and moves
		// faster than 200 px/s.
		private int SWIPE_MIN_DISTANCE = 100;
		private int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onDown(MotionEvent e) {
			Log.d("FendeLia", "Action = onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.d("FendeLia", "Action = onFling");
			// Page turns by fling work only while flick mode is selected; otherwise the finger
			// pans the image in onTouchEvent.
			if (iBtnFlick.isSelected()) {
				try {
				// A fling from x=500 to x=350 at 800 px/s moves 150 px left and turns to the next
				// page; the reverse turns back; showPage clamps the number.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Flick Left
					showPage(curPageNo + 1);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Flick Right
					showPage(curPageNo - 1);
				}}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning false leaves the event unconsumed for the detector.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("FendeLia", "Action = onSingleTapConfirmed");
			// Both panels are toggled together, keyed on the title panel's visibility.
			if (titlePanel.getVisibility() == View.VISIBLE) {
				titlePanel.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
			} else {
				titlePanel.setVisibility(View.VISIBLE);
				bottomPanel.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d("FendeLia", "Action = onDoubleTap");
			if (displayBitmap != null) {
				// Exact float comparison against the scale stored by fitImageToScreen decides
				// between the two zoom states.
				if (scaleForDoubleTap == getScale(mDisplayMatrix)) {
					// is Fit to Screen -> show Original Size.
					showOrigSize(e);
				} else {
					// Otherwise, Fit to Screen.
					fitImageToScreen();
				}
			}
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {return false;}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdf_editor_view);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Without a logged-in user id the screen stops after setting its layout and loads nothing.
		if ("".equals(AppCommon.getUserId())) {
			return;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mActionId = extras.getInt("ACTION_ID");
			openFileInfo = (PictureFolderStatus)extras.getSerializable("OPEN_FILE_INFO");
			mRetSlideInfo = (CommResultInfo)extras.getSerializable("RET_SLIDE_INFO");
		}

		// Both detectors must exist before the first touch reaches onTouchEvent.
		mGestureDetector = new GestureDetector(this, OnGestureListener);
		mScaleGestureDetector = new ScaleGestureDetector(this, OnScaleGestureListener);
		appBean = (AppBean)getApplication();
		mClassName = getClass().getSimpleName();
		sharePrefs = new CommPreferences(getApplicationContext());
		// Needs openFileInfo and mActionId from the extras, and may reset mActionId, so it must
		// run before anything that reads the mode.
		initAndButtonAction();

		// The queue must exist before displayFile, which checks its list to decide between local
		// display and download.
		dlQueue = new DownLoadQueue();
		commDialog = new CommShowDialog(this);
		isStartView = true;

		tvErrorDisp = (TextView)findViewById(R.id.tvErrorDisp);
		mImageView = (ImageView)findViewById(R.id.ivDisplayImage);
		mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// MATRIX scale type makes the view use the matrices set through setImageMatrix.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		displayFile(curPageNo);
	}

	/**
	 * PDFの頁をスライドへ追加するモードかを判定します.
	 */
	private boolean isAddSlide() {
		// True only for a PDF opened with action id 25 or 26; slide files always get false because
		// their action id is reset to 5.
		return (FileTypeAnalyzer.isPdf(openFileInfo.getName()) && (mActionId == 25 || mActionId == 26));
	}

	/**
	 * Builds the location text of the entry being loaded: a resolved path starting with /FILE gets
	 * the personal root (and the owner name when hasTitle), otherwise /SHAREFILE is replaced by
	 * the shared root. A path /FILE/docs/x.pdf with PDF page 3 and no title becomes the personal
	 * root, /docs/x.pdf, a newline, the page label and 3.
	 */
	private String getSldInfoString(boolean hasTitle) {
		SlideListInfo sldPageInfo = currSlidePages.get(mCurDlIndex);
		String strSldInfo = ResouceValue.getFolderFullPath(this, sldPageInfo.getFullPath(), ConstUtils.FOLDER_LIST_ID);
		if (strSldInfo.startsWith("/FILE")) {
			strSldInfo = strSldInfo.replaceFirst("/FILE", ResouceValue.rootPersonal(this));
			if (hasTitle)
				strSldInfo = "[" + sldPageInfo.getOwnerName() + "]：" + strSldInfo;
		} else {
			strSldInfo = strSldInfo.replaceFirst("/SHAREFILE", ResouceValue.rootShare(this));
		}
		String linePrefix = "\n";
		if (hasTitle) linePrefix = "\n   ";

		if (sldPageInfo.getPdfPageNo() > 0)
			strSldInfo += linePrefix + getString(R.string.page) + sldPageInfo.getPdfPageNo();
		if (hasTitle)
			strSldInfo = "\n" + getString(R.string.pdfpicker_ttl_slide_info) + linePrefix + strSldInfo;
		return strSldInfo;
	}

	/**
	 * Panels start hidden and flick mode starts selected; the save button stays disabled until
	 * something changes.
	 */
	private void initAndButtonAction() {

		bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
		bottomPanel.setVisibility(View.GONE);
		titlePanel = (LinearLayout) findViewById(R.id.titlePanel);
		titlePanel.setVisibility(View.GONE);
		txtFileName = (TextView) findViewById(R.id.txtFileName);
		txtFileName.setText(openFileInfo.getName());
		iBtnFlick = (ImageButton) findViewById(R.id.iBtnFlick);
		iBtnFlick.setSelected(true);
		iBtnSlideInfo = (ImageButton) findViewById(R.id.iBtnSlideInfo);
		iBtnChangeNum = (ImageButton) findViewById(R.id.iBtnChangeNum);
		iBtnAddOrDel = (ImageButton) findViewById(R.id.iBtnAddOrDel);
		iBtnAddPage = (ImageButton) findViewById(R.id.iBtnAddPage);
		btnSaveSlide = (Button) findViewById(R.id.btnSaveSlide);

		btnSaveSlide.setEnabled(false);
		// The add/remove toggle and save button appear only in add-slide mode or for slide files;
		// action id 26 relabels save as done.
		if (isAddSlide() || FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
			iBtnAddOrDel.setVisibility(View.VISIBLE);
			btnSaveSlide.setVisibility(View.VISIBLE);
			if (mActionId == 26) {
				btnSaveSlide.setText(R.string.pdfpicker_btn_done);
			}
		}

		// For slide files the mode is reset to 5, so isAddSlide is false for the rest of the
		// screen's life.
		if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
			// 自己資料のスライドファイル処理
			mActionId = 5;
			iBtnSlideInfo.setVisibility(View.VISIBLE);
			iBtnChangeNum.setVisibility(View.VISIBLE);
			iBtnAddOrDel.setImageResource(R.drawable.ic_delete_slide);
			// Reorder and delete follow the file's edit permission from DialogItemBean; adding
			// pages is hidden without it.
			final boolean canEditFile = DialogItemBean.isEditable(openFileInfo);
			iBtnChangeNum.setEnabled(canEditFile);
			iBtnAddOrDel.setEnabled(canEditFile);
			iBtnAddPage.setVisibility(canEditFile ? View.VISIBLE : View.GONE);

			getCurrSlidePages(mRetSlideInfo, false);
			// A slide with one page or none cannot be reordered or reduced further.
			if (currSlidePages.size() <= 1) {
				iBtnChangeNum.setEnabled(false);
				iBtnAddOrDel.setEnabled(false);
			}
		} else {
			// pdfFileInfo must be set before getCurrSlidePages, which reads its full path in
			// add-slide mode to find this PDF's pages in the slide.
			pdfFileInfo = openFileInfo;
			getCurrSlidePages(mRetSlideInfo, false);
		}

		// Action : flip
		iBtnFlick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning flick mode off shows the arrow buttons except at the first and last
				// pages; turning it on hides both.
				iBtnFlick.setSelected(!v.isSelected());
				if (!v.isSelected()) {
					if (curPageNo != 1)
						btnLeft.setVisibility(View.VISIBLE);
					if (curPageNo != totalPage)
						btnRight.setVisibility(View.VISIBLE);
				} else {
					btnLeft.setVisibility(View.GONE);
					btnRight.setVisibility(View.GONE);
				}
			}
		});

		// スライド情報を確認
		iBtnSlideInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strSldInfo = getSldInfoString(false);
				commDialog.showDialog(R.string.pdfpicker_ttl_slide_info, strSldInfo);
			}
		});
		// スライド頁数変換(by頁数)
		iBtnChangeNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeNumDlg();
			}
		});

		// 頁追加・頁削除
		iBtnAddOrDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSlidePage();
			}
		});
		// 頁追加画面へ
		iBtnAddPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the file picker with request code 2; the chosen pages come back in
				// onActivityResult.
				Intent intent = new Intent(PdfPageEditorView.this, FileSelListActivity.class);
				intent.putExtra("OPEN_MODE", 2);
				intent.putExtra("RET_SLIDE_INFO", mRetSlideInfo);
				startActivityForResult(intent, 2);
			}
		});

		// 保存(頁更新・頁追加)
		btnSaveSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSlidePage();
			}
		});

		// Arrows start hidden because flick mode starts selected.
		btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(curPageNo - 1);
			}
		});

		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(curPageNo + 1);
			}
		});

		btnSelectPage = (Button) findViewById(R.id.btnSelectPage);
		btnSelectPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPageSelectDlg();
			}
		});

		tmbGallery = (Gallery) findViewById(R.id.tmbGallery);
		tmbGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Gallery positions are 0-based, pages 1-based.
				showPage(pos + 1);
			}
		});

	}

	/**
	 * Process for display the picture or slide picture file.
	 */
	private void displayFile(int curPageNo) {
		// The load index is fixed first because every callback and the queue calls below use
		// mCurDlIndex.
		isDisplayEnd = false;
		mCurDlIndex = curPageNo - 1;
		tvErrorDisp.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);

		// 既にダウンロード完了の場合、他の処理なし
		if (dlQueue.getDlList() != null) {
			// Once the queue exists, a fetched page or a wait for the background thread makes a
			// network download unnecessary.
			boolean isDispFromLocal = dispImageFromLocal(mCurDlIndex);
			if (isDispFromLocal) { return; }
		}

		// With no network the page is left as is and the gate reopens so the user can try another
		// page.
		if (!commDialog.isNetConnected()) {
			// 操作制限（ネットワークエラーの場合）
			commDialog.showDialog(R.string.network_errtitle, R.string.network_errmsg);
			isDisplayEnd = true;
		} else {

			FilesDownLoadThread fileDl = new FilesDownLoadThread(this, appBean);
			fileDl.setImageFile(true);

			if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
				// スライドファイルの場合、スライドのところから、ファイル情報を取得して、ダウンロードパラメータを構築する
				SlideListInfo slideInfo = currSlidePages.get(mCurDlIndex);
				// For slide files the download target is rebuilt from the entry: its full path
				// serves as folder id and its last segment as name, so /a/b/pic.jpg yields
				// pic.jpg.
				pdfFileInfo = new PictureFolderStatus();
				String fullPath = slideInfo.getFullPath();
				pdfFileInfo.setParentFolderId(openFileInfo.getParentFolderId());
				pdfFileInfo.setFolderId(fullPath);
				pdfFileInfo.setName(fullPath.substring(fullPath.lastIndexOf("/") + 1));
				pdfFileInfo.setFullPath(openFileInfo.getFullPath());
				pdfFileInfo.setTimeStamp(null);
				pdfFileInfo.setxPpsByKey("0");
				fileDl.setPdfDlPageNo(slideInfo.getPdfPageNo());
				// A slide entry that is neither a picture nor a PDF page is not downloaded. It is
				// registered with result 7 and an empty path, so the queue is still built and the
				// page shows an error text.
				if (!FileTypeAnalyzer.isPicture(pdfFileInfo.getName()) && !FileTypeAnalyzer.isPdf(pdfFileInfo.getName())) {
					mImageView.setImageBitmap(null);
					mImageView.setVisibility(View.GONE);
					tvErrorDisp.setVisibility(View.VISIBLE);
					tvErrorDisp.setText(ResouceValue.slideFileError(this, 7, getSldInfoString(true)));
					isDisplayEnd = true;
					// Not a picture file, so register the page with the error result.
					createDownLoadList(mCurDlIndex, "", 7);
					return;
				}

			} else {
				// Non-slide files are fetched by the requested page number directly.
				fileDl.setPdfDlPageNo(curPageNo);
			}

			fileDl.commFileDownLoad(pdfFileInfo, mActionId);
			fileDl.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
				@Override
				public void onThreadEndListener(CommResultInfo retInfo) {
					// Result 8 shows no message; other failures show in-page error text for slide
					// files or a dialog for other files.
					if (retInfo.getResCode() != 0) {
						if (retInfo.getResCode() != 8) {
							if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
								tvErrorDisp.setVisibility(View.VISIBLE);
								tvErrorDisp.setText(ResouceValue.slideFileError(PdfPageEditorView.this, retInfo.getResCode(), getSldInfoString(true)));
							} else {
								CommShowDialog dialog = new CommShowDialog(PdfPageEditorView.this);
								dialog.pdfDownloadDialog(retInfo.getResCode(), isStartView);
							}
						}
						// After a failure the page is still registered in the queue with its
						// result code so navigation and background fetching go on; only a
						// non-slide file's first page failure closes the screen.
						if (!isStartView || FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
							if (displayBitmap != null) {
								displayBitmap.recycle();
								displayBitmap = null;
							}
							mImageView.setImageBitmap(null);
							if (FileTypeAnalyzer.isMySlide(openFileInfo.getName()))
								mImageView.setVisibility(View.GONE);
							// Register the page with the error result.
							createDownLoadList(mCurDlIndex, retInfo.getFileLocalPath(), retInfo.getResCode());
							// Success (else branch) registers the page in the queue first, then
							// decodes and shows its JPEG.
							setUIUpdateByPage(mCurDlIndex + 1);
						} else {
							setResult(retInfo.getResCode());
							ActivityManager.finishActivty(mClassName, PdfPageEditorView.this);
						}
						isDisplayEnd = true;
					} else {
						// 画面表示するファイルのダウンロード順番処理
						createDownLoadList(mCurDlIndex, retInfo.getFileLocalPath(), retInfo.getResCode());
						// 指定されたページの画像表示
						imageDiaplay(retInfo.getFileLocalPath(), mCurDlIndex + 1);
					}
				}
			});
		}
	}

	/**
	 * Create the download the pdf list after the first page data downloaded. (after 1st page)
	 */
	private void createDownLoadList(int dlIndex, String fileLocalPath, int result) {

		// The first call builds the queue, the gallery adapter and the background downloader and
		// starts it from this index; later calls only record a success and restart the downloader
		// from the index.
		if (dlQueue.getDlList() == null) {
			// For action id 19 the current user is recorded as lock user on the file info before
			// it goes into the queue.
			if (mActionId == 19) {
				pdfFileInfo.setLockUserId(AppCommon.getUserId());
				pdfFileInfo.setLockUserName(AppCommon.getUserName());
			}

			if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
				// Slide file
				totalPage = currSlidePages.size();
				// Slide files queue every entry up front with this result; other files queue the
				// reported page total, using the downloaded path for the first page.
				dlQueue.createDlList(currSlidePages, appBean.getPathTemp(), result);
			} else {
				totalPage = sharePrefs.getPdfTotalPage();
				dlQueue.createDlList(pdfFileInfo, totalPage, fileLocalPath);
			}

			// The gallery adapter shares the queue so thumbnails follow its entries.
			gAdapter = new GalleryAdapter(getApplicationContext(), tmbGallery, dlQueue);
			tmbGallery.setAdapter(gAdapter);

			bgDlPdfThread = new BgDownLoadPdfThread(this, dlQueue);
			bgDlPdfThread.setSlideFile(FileTypeAnalyzer.isMySlide(openFileInfo.getName()));
			bgDlPdfThread.startThread(dlIndex);
		} else {
			// Mark the page as downloaded
			if (result == 0) {
				// Only result 0 marks the entry as downloaded; failed entries keep the state they
				// were queued with.
				DownLoadQueue dlData = dlQueue.getDlList().get(dlIndex);
				dlData.setDownloaded(0, dlData.getJpgLocalPath());
				dlQueue.getDlList().set(dlIndex, dlData);
			}

			bgDlPdfThread.startThread(dlIndex);
		}
	}

	/**
	 * Display image when exist in local, otherwise display download dialog
	 */
	private boolean dispImageFromLocal(int dlIndex) {
		// Returns false only when the page is not fetched yet (result -1) and the background
		// thread is stopped but can restart, in which case the caller downloads it directly. A
		// stopped thread that cannot restart yet triggers a progress dialog and
		// WaitDownLoadThread, and true is returned.
		boolean isShown = true;
		DownLoadQueue dlData = dlQueue.getDlList().get(dlIndex);
		// Display when the jpg is existed.
		File localFile = new File(dlData.getJpgLocalPath());
		// A page already tried restarts the stopped background thread from here, then shows the
		// JPEG or, if the file is missing, the error text for its result code.
		if (dlData.getResultCode() != -1) {
			if (bgDlPdfThread.isDownloadStop() && bgDlPdfThread.canReStart())
				bgDlPdfThread.startThread(dlIndex);

			if (localFile.exists()) {
				imageDiaplay(dlData.getJpgLocalPath(), dlIndex + 1);
			} else {
				mImageView.setImageBitmap(null);
				mImageView.setVisibility(View.GONE);
				tvErrorDisp.setVisibility(View.VISIBLE);
				tvErrorDisp.setText(ResouceValue.slideFileError(this, dlData.getResultCode(),
						FileTypeAnalyzer.isMySlide(openFileInfo.getName()) ? getSldInfoString(true) : ""));
				setUIUpdateByPage(dlIndex + 1);
				isDisplayEnd = true;
			}
		} else {
			bgDlPdfThread.stopThread();
			if (bgDlPdfThread.isDownloadStop() && !bgDlPdfThread.canReStart()) {
				if (m_dlgProg == null)
					m_dlgProg = CommShowDialog.showProgDialog(this);
				new WaitDownLoadThread().start();
			} else {
				isShown = false;
			}
		}
		return isShown;
	}

	/**
	 * Display for the real image file
	 */
	private void imageDiaplay(String filePath, int curDlPageNo) {
		// The gate is reopened at the end whether decoding worked or not.
		try {
			if (displayBitmap != null) {
				displayBitmap.recycle();
				displayBitmap = null;
			}
			mImageView.setImageBitmap(null);

			// スライドページ表示アニメーション設定
			if (curDlPageNo < curPageNo) {
				// curPageNo still holds the previous page here because setUIUpdateByPage runs only
				// after decoding, so the comparison picks the slide direction.
				mImageView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_prev_page));
			} else if (curDlPageNo > curPageNo) {
				mImageView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_next_page));
			}
			// BitmapFactory.OptionsにfilePathから画像の大きさを格納する
			BitmapFactory.Options bmOp = new BitmapFactory.Options();
			bmOp.inJustDecodeBounds = true;
			// First pass reads only the dimensions; the second decodes with a power-of-two style
			// sample size.
			BitmapFactory.decodeFile(filePath, bmOp);

			// View表示サイズを取得
			vPoint = getDisplaySize();
			// 必要な大きさを計算 Use scale to reduce the size of Bitmap.
			float scaleHeight = bmOp.outHeight / vPoint.y;
			// vPoint fields are ints, so the divisions truncate: a 4000x3000 JPEG on a 720x1280
			// view gives 3000/1280=2 and 4000/720=5, max 5 halved to 2.5, rounded up to 3 for
			// inSampleSize.
			float scaleWidth = bmOp.outWidth / vPoint.x;
			float scale = Math.max(scaleHeight, scaleWidth) / 2;
			if (scale - (int) scale > 0) {
				scale = (int) scale + 1;
			}
			// 画像サイズを調整
			bmOp.inSampleSize = (int) scale;
			// 画像の詳細情報を取得しない
			bmOp.inJustDecodeBounds = false;
			// 画像を取得
			displayBitmap = BitmapFactory.decodeFile(filePath, bmOp);

			if (displayBitmap != null) {
				mImageView.setImageBitmap(displayBitmap);
				mBitmapDisplayed.setBitmap(displayBitmap); // From RotateBitmap [For Handle the Matrix and Offset]
				// A new page resets zoom, because isInit rebuilds the supplementary matrix to the
				// fit scale.
				getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true);
				mDisplayMatrix.set(mBaseMatrix);
				mDisplayMatrix.postConcat(mSuppMatrix);
				mImageView.setImageMatrix(mDisplayMatrix);
				setUIUpdateByPage(curDlPageNo);
			} else {
				Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
		}
		isDisplayEnd = true;
	}

	/**
	 * Set the UI by current page data. View display, buttons, keep display page
	 */
	private void setUIUpdateByPage(int curDlPageNo) {

		// Labels, gallery selection and arrows are all driven by this page number.
		curPageNo = curDlPageNo;
		// 画面下部の頁数表示を更新
		btnSelectPage.setText(String.format("%d / %d", curPageNo, totalPage));
		// サムネイルギャラリーのポジションを設定
		tmbGallery.setSelection(curDlPageNo - 1);
		gAdapter.setCurPageNo(curPageNo);
		gAdapter.notifyDataSetChanged();
		// Left & Right Button
		if (curPageNo != 1 && !iBtnFlick.isSelected()) {
			// Arrows show only while flick mode is off and the page is not at the matching end.
			btnLeft.setVisibility(View.VISIBLE);
		} else {
			btnLeft.setVisibility(View.GONE);
		}
		if (curPageNo != totalPage && !iBtnFlick.isSelected()) {
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}

		// Selected means different things by mode: in add-slide mode the page is already in the
		// slide (flag not -1), for slide files the page is marked for removal (flag -1).
		iBtnAddOrDel.setSelected(false);
		if (isAddSlide()) {
			iBtnAddOrDel.setEnabled(true);
		}

		// Add-slide mode matches entries by PDF page number, slide files by list position.
		for (int i = 0; i < currSlidePages.size(); i++) {
			SlideListInfo sldPageInfo = currSlidePages.get(i);
			int pageNo = i + 1;
			if (isAddSlide())
				pageNo = sldPageInfo.getPdfPageNo();
			if (pageNo == curPageNo) {
				if (isAddSlide()) {
					if (sldPageInfo.getActionFlg() != -1) {
						iBtnAddOrDel.setSelected(true);
						// With action id 26, pages already in the slide (flag 0) cannot be
						// removed.
						if (mActionId == 26 && sldPageInfo.getActionFlg() == 0) {
							iBtnAddOrDel.setEnabled(false);
						}
					}
				} else {
					if (sldPageInfo.getActionFlg() == -1)
						iBtnAddOrDel.setSelected(true);
				}
				break;
			}
		}
	}

	/**
	 * For Button's event by showing the specific page (from swipe and Gallery)
	 * prepare for page flash.
	 */
	private void showPage(int pageno) {
		// With totalPage 10 on page 10, a request for 11 clamps to 10 and, both being at the end,
		// reloads nothing.
		if (isDisplayEnd) {
			if (pageno < 1)
				pageno = 1;
			else if (pageno > totalPage)
				pageno = totalPage;
			if (curPageNo <= 1 && pageno <= 1) {
				curPageNo = 1;
			} else if (curPageNo >= totalPage && pageno >= totalPage) {
				curPageNo = totalPage;
			} else {
				// Any real page change ends the start state, so later download failures no longer
				// close the screen.
				isStartView = false;

				// Update the gallery.
				displayFile(pageno);
			}
		}
	}
	/**
	 * Go to the page Select Dialog
	 */
    private void showPageSelectDlg() {
        // Labels read page label plus 1..totalPage; the current page is preselected.
        final String[] pageNums = new String[totalPage];
        for (int i = 0; i < totalPage; i++) {
            pageNums[i] = getString(R.string.page) + (i + 1);
        }

        AlertDialog.Builder dBuilder = new AlertDialog.Builder(PdfPageEditorView.this);
        dBuilder.setTitle(R.string.page_goto);
        dBuilder.setSingleChoiceItems(pageNums, curPageNo - 1, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	showPage(which + 1);
                dialog.dismiss();
            }
        });
        dBuilder.create().show();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event even without a bitmap, so taps still toggle the
		// panels.
		mGestureDetector.onTouchEvent(event);
		if (displayBitmap == null) return false;
		if (event.getPointerCount() > 1) actionMode = NONE;
		mScaleGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				actionMode = DRAG;
				break;

			case MotionEvent.ACTION_UP:
				// fall through
			case MotionEvent.ACTION_POINTER_DOWN:
				// fall through
			case MotionEvent.ACTION_POINTER_UP:
				actionMode = NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				if (actionMode == DRAG) {
					// フリックモードでない場合のみ画像を移動する
					if (!iBtnFlick.isSelected()) {
						Log.e("FendeLia", "ACTION_MOVE");
						final float displayScale = getScale(mDisplayMatrix);
						final int bitmapWidth = (int)(displayBitmap.getWidth() * displayScale);
						final int bitmapHeight = (int)(displayBitmap.getHeight() * displayScale);
						float[] values = new float[9];
						mDisplayMatrix.getValues(values);
						// Indices 2 and 5 of the matrix values are the x and y translation of the
						// image's top-left corner.
						final int bitmapX = (int)values[2];
						final int bitmapY = (int)values[5];
						float transX = event.getX() - start.x;
						float transY = event.getY() - start.y;
						// 画像を画面外にスライドさせない
						if (bitmapX + bitmapWidth < 0 && transX < 0) {
							// Movement toward an edge is dropped once the image lies wholly past
							// that edge; with the right edge at x=-5, a further left drag is
							// ignored.
							transX = 0;
						} else if (bitmapX > vPoint.x && transX > 0) {
							transX = 0;
						}
						if (bitmapY + bitmapHeight < 0 && transY < 0) {
							transY = 0;
						} else if (bitmapY > vPoint.y && transY > 0) {
							transY = 0;
						}
						mSuppMatrix.postTranslate(transX, transY);
						mDisplayMatrix.reset();
						mDisplayMatrix.set(mBaseMatrix);
						mDisplayMatrix.postConcat(mSuppMatrix);
						mImageView.setImageMatrix(mDisplayMatrix);
						// The start point moves with each event, so every translation is the step
						// since the previous move.
						start.set(event.getX(), event.getY());
					}
				}
				break;
			default:
		}

		return true;
	}

	/**
	 * Reduce the image to the screen size (go to default display).
	 */
	private void fitImageToScreen() {
		// Fit scale is min(screen/width, screen/height); a 1440x1280 bitmap on 720x1280 gives
		// min(0.5, 1.0)=0.5.
		if (mBitmapDisplayed == null) return;
		final float w = mBitmapDisplayed.getWidth();
		final float h = mBitmapDisplayed.getHeight();
		final float scale = Math.min(vPoint.x / w, vPoint.y / h);

		mSuppMatrix.reset();
		mSuppMatrix.postScale(scale, scale,
			(vPoint.x - w * scale) / 2,
			(vPoint.y - h * scale) / 2);

		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);

		float[] values = new float[9];
		mDisplayMatrix.getValues(values);
		final float imgX = values[2];
		final float imgY = values[5];
		float transX = -imgX;
		if (w * scale < vPoint.x) {
			// When the scaled image is narrower than the screen, the correction is the gap between
			// the current x offset and the centred offset times the offset's sign; otherwise the
			// offset is cancelled so the edge sits at 0. Height is handled the same way.
			transX = (imgX - (vPoint.x - w * scale) / 2) * imgX / Math.abs(imgX);
		}
		float transY = -imgY;
		if (h * scale < vPoint.y) {
			transY = (imgY - (vPoint.y - h * scale) / 2) * imgY / Math.abs(imgY);
		}

		mSuppMatrix.postTranslate(transX, transY);

		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDisplayMatrix);
		// Stored so the next double tap sees the fitted state and switches to original size.
		scaleForDoubleTap = scale;
	}

	/**
	 * Actual size to display the image.
	 */
	private void showOrigSize(MotionEvent e) {
		if (mBitmapDisplayed == null) return;

		float[] values = new float[9];
		mDisplayMatrix.getValues(values);
		// Reads the current uniform scale and translation to map the tapped screen point back into
		// image space.
		final float scale = values[0];
		final float imgX = values[2];
		final float imgY = values[5];
		// タッチした点を画面の中央に移動する
		final float transX = vPoint.x / 2.0f - (e.getX() - imgX) / scale  - imgX;
		// The supplementary scale becomes 1, leaving one screen pixel per decoded bitmap pixel,
		// and the translation shifts the tapped area toward the screen centre.
		final float transY = vPoint.y / 2.0f - (e.getY() - imgY) / scale - imgY;

		mSuppMatrix.setScale(1.0f, 1.0f);
		mSuppMatrix.postTranslate(transX, transY);

		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDisplayMatrix);
		scaleForDoubleTap = 0;
	}

	/**
	 * 画像表示の拡大率を取得します.
	 */
	private float getScale(Matrix matrix) {
		// Returns only the x scale; every scale in this class uses equal x and y factors.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 画像を準備
	 */
	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix, boolean isInit) {
		// Fit scale is capped at 2: a 300x400 bitmap on 720x1280 gives min(2.4,2) and min(3.2,2),
		// so 2; a 1440x1280 bitmap gives 0.5. The base matrix gets only the centring translation,
		// while the scale goes into the supplementary matrix when isInit is true.
		scaleForDoubleTap = 0;

		vPoint = getDisplaySize();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();

		float widthScale = Math.min(vPoint.x / w, 2);
		float heightScale = Math.min(vPoint.y / h, 2);
		float scale = Math.min(widthScale, heightScale);
		minScale = scale;

		if(isInit) {
			mSuppMatrix.reset();
			mSuppMatrix.postScale(scale, scale,
				(vPoint.x - w * scale) / 2,
				(vPoint.y - h * scale) / 2);
		}

		matrix.reset();
		// 画像を画面の中央に配置する
		matrix.postTranslate((vPoint.x - w * scale) / 2, (vPoint.y - h * scale) / 2);

	}

	/**
	 * スライド頁一覧情報を取得
	 */
	private void getCurrSlidePages(CommResultInfo resultInfo, boolean isSaveAs) {
		// With isSaveAs false the list is rebuilt; with true the current list is kept and only
		// result entries flagged -1 are appended, taking their parent's flag. delPageCnt is always
		// reset.
		if (!isSaveAs) currSlidePages = new ArrayList<SlideListInfo>();
		delPageCnt = 0;
		if (resultInfo != null) {
			for (int i = 0; i < resultInfo.getSlideInfoList().size(); i++) {
				SlideListInfo slideInfo = resultInfo.getSlideInfoList().get(i);
				// In add-slide mode only the slide entry whose path matches this PDF contributes;
				// its nested pages are flagged 0 and the search stops at that entry.
				if (isAddSlide()) {
					String currFullPath = pdfFileInfo.getFullPathWithHeader();
					if (slideInfo.getFullPath().equals(currFullPath)) {
						for(int j=0; j<slideInfo.getPdfSlideList().size(); j++) {
							SlideListInfo pdfSldInfo = slideInfo.getPdfSlideList().get(j);
							pdfSldInfo.setFullPath(slideInfo.getFullPath());
							pdfSldInfo.setOwnerName(slideInfo.getOwnerName());
							pdfSldInfo.setActionFlg(0);
							currSlidePages.add(pdfSldInfo);
						}
						break;
					}
				} else {
					if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
						// スライド頁一覧情報格納
						if (slideInfo.getPdfSlideList() != null) {
							// Nested pages inherit the parent's path and owner; an entry without
							// nested pages is added as it is.
							for(int j=0; j<slideInfo.getPdfSlideList().size(); j++) {
								SlideListInfo pdfSldInfo = slideInfo.getPdfSlideList().get(j);
								pdfSldInfo.setFullPath(slideInfo.getFullPath());
								pdfSldInfo.setOwnerName(slideInfo.getOwnerName());
								if (isSaveAs && pdfSldInfo.getActionFlg() == -1) {
									pdfSldInfo.setActionFlg(slideInfo.getActionFlg());
									currSlidePages.add(pdfSldInfo);
								} else if (!isSaveAs) {
									pdfSldInfo.setActionFlg(0);
									currSlidePages.add(pdfSldInfo);
								}
							}
						} else {
							currSlidePages.add(slideInfo);
						}
					}
				}
			}

			if (FileTypeAnalyzer.isMySlide(openFileInfo.getName()))
				Collections.sort(currSlidePages, new ListComparator.SlideList(0));
		}
	}

	/**
	 * スライド頁番号変更
	 */
	private void showChangeNumDlg() {
		// Input is limited to digits within 1..totalPage by InputFilterMinMax.
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup nullRoot = null;
		View cv = inflater.inflate(R.layout.dialog_input_name, nullRoot);
		((TextView) cv.findViewById(R.id.tvInputDetail)).setText(R.string.pdfpicker_change_to_num);
		final EditText etInput = (EditText) cv.findViewById(R.id.etInput);
		etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		etInput.setFilters(new InputFilter[] { new InputFilterMinMax(1, totalPage)});

		AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
		dlgBld.setTitle(R.string.pdfpicker_ttl_change_slide_num);
		dlgBld.setView(cv);
		dlgBld.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Empty input or the current page number leaves the order unchanged.
            	if (!TextUtils.isEmpty(etInput.getText().toString())) {
            		int inputNo = Integer.valueOf(etInput.getText().toString());
            		if(inputNo != curPageNo) {
            			changeSlideNum(inputNo);
            		}
            	}
			}});
		dlgBld.setNegativeButton(R.string.btn_com_cancel, null);
		dlgBld.create().show();
	}

	private void changeSlideNum(int inputNo) {

		// Only entries between the old and new positions change. From page 2 to 5, index 1 gets
		// number 5 and indices 2..4 drop by one (3,4,5 become 2,3,4); from 5 to 2 the moved entry
		// gets 2 and the others rise by one.
		int sIdx = Math.min(inputNo, curPageNo) - 1;
		int eIdx = Math.max(inputNo, curPageNo);
		for(int idx = sIdx; idx<eIdx; idx++) {
    		SlideListInfo slideInfo = currSlidePages.get(idx);
    		DownLoadQueue pdfDlInfo = dlQueue.getDlList().get(idx);
    		if(idx == mCurDlIndex) {
    			slideInfo.setSlideNum(inputNo);
    			pdfDlInfo.setIndex(inputNo);
    		} else {
    			//　元ファイル番号から、＋－１
    			if(inputNo > curPageNo) {
    				slideInfo.setSlideNum(slideInfo.getSlideNum() - 1);
    			} else if(inputNo < curPageNo) {
    				slideInfo.setSlideNum(slideInfo.getSlideNum() + 1);
    			}
    			pdfDlInfo.setIndex(slideInfo.getSlideNum());
    		}
		}
		Collections.sort(currSlidePages, new ListComparator.SlideList(0));
		// The queue is re-sorted alongside the page list so index i still names the same page in
		// both.
		Collections.sort(dlQueue.getDlList(), new DownLoadQueue.PdfDlList());
		if (gAdapter != null && tmbGallery.getAdapter() != null)
			gAdapter.notifyDataSetChanged();
		curPageNo = inputNo;
		// The moved page is shown at its new position, normally straight from the queue.
		displayFile(curPageNo);

		hasChanged = true;
		btnSaveSlide.setEnabled(hasChanged);
	}

	/**
	 * 現在の頁をスライドへ追加、またはスライドから削除します.
	 */
	private void addSlidePage() {
		// In add-slide mode an entry for the current PDF page is toggled; a page not yet in the
		// slide gets a new entry flagged 1 and is also recorded in newAddPages.
		if (isAddSlide()) {
			boolean isAddedPage = false;
			for (int i = 0; i < currSlidePages.size(); i++) {
				SlideListInfo sldPageInfo = currSlidePages.get(i);
				if (sldPageInfo.getPdfPageNo() == curPageNo) {
					isAddedPage = true;
					setSlidePageFlg(sldPageInfo, i);
					break;
				}
			}
			if (!isAddedPage) {
				SlideListInfo sldPageInfo = new SlideListInfo();
			    sldPageInfo.setFullPath(pdfFileInfo.getFullPathWithHeader());
			    sldPageInfo.setOwnerName(pdfFileInfo.getOwnerName());
			    sldPageInfo.setPdfPageNo(curPageNo);
			    sldPageInfo.setRegistUserId(sharePrefs.getUserId());
			    sldPageInfo.setActionFlg(1);
				currSlidePages.add(sldPageInfo);
				// Save new added slide page list to reutrn to previous page. 
				if (newAddPages == null) {
					newAddPages = new ArrayList<SlideListInfo>();
				}
				newAddPages.add(sldPageInfo);
			}
		} else {
			if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
				// Refuses to mark the last unmarked page: with 4 pages and 3 already marked, an
				// unselected current page shows an error; a selected page is being unmarked, which
				// is allowed.
				if (delPageCnt == currSlidePages.size() - 1
						&& !iBtnAddOrDel.isSelected()) {
					commDialog.showDialog(R.string.confrim_title, R.string.pdfpicker_err_delete_all_slides);
					return;
				} else {
					SlideListInfo sldPageInfo = currSlidePages.get(mCurDlIndex);
					setSlidePageFlg(sldPageInfo, mCurDlIndex);
				}
			}
		}

		// The toggle state is flipped only after a change has actually been applied.
		iBtnAddOrDel.setSelected(!iBtnAddOrDel.isSelected());
		// Without a reorder or picker addition, save is enabled exactly when some entry's flag is
		// not 0.
		if (!hasChanged) {
			btnSaveSlide.setEnabled(false);
			for (int i = 0; i < currSlidePages.size(); i++) {
				SlideListInfo sldPageInfo = currSlidePages.get(i);
				if (sldPageInfo.getActionFlg() != 0) {
					btnSaveSlide.setEnabled(true);
					break;
				}
			}
		} else {
			btnSaveSlide.setEnabled(hasChanged);
		}
	}

	private void setSlidePageFlg(SlideListInfo sldPageInfo, int index) {
		
		// Action flags: 0 means unchanged, 1 means added in this screen, -1 means marked for
		// removal. A press on -1 restores 0. On 0, or on 1 outside add-slide mode, it marks -1,
		// and delPageCnt counts the marked pages. In add-slide mode a page on 1 leaves the list.
		if (sldPageInfo.getActionFlg() == -1) {
			delPageCnt--;
			sldPageInfo.setActionFlg(0);
			currSlidePages.set(index, sldPageInfo);
		} else if (sldPageInfo.getActionFlg() == 1) {
			SlideListInfo removeInfo = currSlidePages.get(index);
			if (newAddPages != null)
				newAddPages.remove(removeInfo);
			if (isAddSlide()) {
				currSlidePages.remove(index);
			} else {
				delPageCnt++;
				sldPageInfo.setActionFlg(-1);
				currSlidePages.set(index, sldPageInfo);
			}
		} else if (sldPageInfo.getActionFlg() == 0) {
			delPageCnt++;
			sldPageInfo.setActionFlg(-1);
			currSlidePages.set(index, sldPageInfo);
		}

		// For slide files the new flag is copied to the queue entry at the same index when that
		// entry exists.
		if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
			DownLoadQueue dlInfo = null;
			if (dlQueue.getDlList() != null && dlQueue.getDlList().size() > index)
				dlInfo = dlQueue.getDlList().get(index);
			if (dlInfo != null)
				dlInfo.setActionFlg(sldPageInfo.getActionFlg());
		}
	}

	/**
	 * スライド頁保存（上書き・新規スライド作成）
	 */
	private void saveSlidePage() {
		// Action id 26 returns the pages added here to the caller; slide files ask between
		// overwrite and save-as; other files upload the new slide at once.
		if (mActionId == 26) {
			Intent intent = new Intent();
			CommResultInfo newSldInfo = new CommResultInfo();
			newSldInfo.setSlideInfoList(newAddPages);
			intent.putExtra("NEW_SLIDE_INFO", newSldInfo);
			setResult(RESULT_OK, intent);
			ActivityManager.finishActivty(mClassName, this);

		} else if (FileTypeAnalyzer.isMySlide(openFileInfo.getName())) {
			showSaveConfDlg();
			
		} else {
			uploadSlideFile(false);
		}
	}

	private void confOverWrite() {
		// Overwrite needs a second confirmation before uploading over the existing slide.
		AlertDialog.Builder retDlg = new AlertDialog.Builder(this);
		retDlg.setTitle(ResouceValue.confrimTitle());
		retDlg.setMessage(R.string.copyfiles_existed);
		retDlg.setPositiveButton(ResouceValue.btnOverWrite(),
		    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					uploadSlideFile(false);
				}
			}
		);
		retDlg.setNegativeButton(ResouceValue.btnComCancel(), null);
		retDlg.show();
	}

	private void showSaveConfDlg() {
		// Each item's index, not its list position, selects the action in the click handler: 0
		// overwrites, 1 saves as new.
		final List<DialogItemBean> dlgList = new ArrayList<DialogItemBean>();
		DialogItemBean dlgItem = new DialogItemBean();
		// この番号はスイッチの番号として使用する
		dlgItem.setIndex(0);
		dlgItem.setItemName(getString(R.string.pdfpicker_cfm_overwrite));
		dlgList.add(dlgItem);

		DialogItemBean dlgItem1 = new DialogItemBean();
		// この番号はスイッチの番号として使用する
		dlgItem1.setIndex(1);
		dlgItem1.setItemName(getString(R.string.pdfpicker_cfm_save_as));
		dlgList.add(dlgItem1);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.confrim_title);
		DialogAdapter dlgAdapter = new DialogAdapter(this, dlgList);
		dlgBuilder.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 状態により選択された項目を保存する
				switch (dlgList.get(which).getIndex()) {
				case 0:
					confOverWrite();
					break;

				case 1:
					uploadSlideFile(true);
					break;

				default:
					break;
				}
			}
		});
		dlgBuilder.create().show();
	}

	/**
	 * After an upload with action id 25 the list is rebuilt from the result, and a result with no
	 * slide entries leads to deleting the slide file. Otherwise an overwrite with a queue stops
	 * the downloader, rebuilds page totals and queue, shows page 1 and clears the change state.
	 */
	private void uploadSlideFile(final boolean isSaveAs) {
		FilesUploadThread fileUp = new FilesUploadThread(this);
		fileUp.commUploadSlide(mRetSlideInfo, currSlidePages, openFileInfo.getName(), isSaveAs);
		fileUp.setThreadEndListener(new FilesUploadThread.OnThreadEndListener() {
			@Override
			public void onThreadEndListener(final CommResultInfo resultInfo) {
				// スライドファイルアップロード終了時

				if (mActionId == 25) {
					getCurrSlidePages(resultInfo, false);
					if (resultInfo.getSlideInfoList().size() == 0) {
						deleteSlideFile(resultInfo);
					} else {
						btnSaveSlide.setEnabled(false);
						mRetSlideInfo = resultInfo;
					}
				} else {
					mRetSlideInfo = resultInfo;
					getCurrSlidePages(resultInfo, isSaveAs);
					if (!isSaveAs && dlQueue.getDlList() != null) {
						bgDlPdfThread.stopThread();
						// 最後の１頁削除時のボタン設定
						if (currSlidePages.size() <= 1) {
							iBtnChangeNum.setEnabled(false);
							iBtnAddOrDel.setEnabled(false);
						}
						// ＤＬリストも更新
						totalPage = currSlidePages.size();
						dlQueue.updateDlQueue();
						// ギャラリーを更新する
						if (gAdapter != null && tmbGallery.getAdapter() != null)
							gAdapter.notifyDataSetChanged();

						curPageNo = 1;
						displayFile(curPageNo);

						btnSaveSlide.setEnabled(false);
						hasChanged = false;
					}
				}
			}
		});
	}

    /**
     * 指定したスライドファイルを削除します.
     */
	private void deleteSlideFile(final CommResultInfo resultInfo) {
		// Builds a one-item delete list from the result's parent folder and input file name and
		// deletes it with mode 23.
		List<PictureFolderStatus> fList = new ArrayList<PictureFolderStatus>();
		PictureFolderStatus sldItem = new PictureFolderStatus();
		sldItem.setParentFolderId(resultInfo.getParamInfo().getParentFolderId());
		sldItem.setName(resultInfo.getInputFileName());
		fList.add(sldItem);

		FilesDeleteThread filesDel = new FilesDeleteThread(this);
		filesDel.setCurrentFolderId(resultInfo.getParamInfo().getParentFolderId());
		filesDel.commFilesDelete(fList, 23);
		filesDel.setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {
			@Override
			public void onThreadEndListener(int result) {
				// Save stays enabled and the stored slide result unchanged if the delete fails.
				if (result == 0) {
					btnSaveSlide.setEnabled(false);
					mRetSlideInfo = resultInfo;
				}
			}
		});
	}

	/**
	 * Yes saves, No closes without saving, Cancel keeps the screen open.
	 */
	private void showCancelConfDlg() {
		AlertDialog.Builder dBld = new AlertDialog.Builder(this);
		dBld.setTitle(R.string.confrim_title);
		if (FileTypeAnalyzer.isMySlide(openFileInfo.getName()))
			dBld.setMessage(R.string.pdfpicker_cfm_save_b4_close);
		else
			dBld.setMessage(R.string.pdfpicker_cfm_create_b4_close);
		dBld.setPositiveButton(R.string.btn_com_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveSlidePage();
					}
				});
		dBld.setNeutralButton(R.string.btn_com_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityManager.finishActivty(mClassName, PdfPageEditorView.this);
					}
				});
		dBld.setNegativeButton(R.string.btn_com_cancel, null);
		dBld.setCancelable(true);
		dBld.create().show();
	}
	
	/**
	 * Pages from the picker are inserted after the current page. With curPageNo 3 and two new
	 * pages, they go to indices 3 and 4 with numbers 4 and 5, and every later entry's number rises
	 * by 2.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 頁追加処理
        if (resultCode == 0)
            return;
		CommResultInfo newSldInfo = (CommResultInfo) data.getSerializableExtra("NEW_SLIDE_INFO");
		// Nothing happens unless the queue exists and the picker returned at least one page.
		if (dlQueue.getDlList() != null && newSldInfo.getSlideInfoList().size() > 0) {

			// The downloader is stopped while the list and queue shift, then restarted from the
			// current page.
			bgDlPdfThread.stopThread();

			for (int i = 0; i < newSldInfo.getSlideInfoList().size(); i++) {
				SlideListInfo sldPageInfo = newSldInfo.getSlideInfoList().get(i);
				sldPageInfo.setSlideNum(curPageNo + i + 1);
				currSlidePages.add(curPageNo + i, sldPageInfo);
			}
			int sIdx = curPageNo + newSldInfo.getSlideInfoList().size();
			for (int idx = sIdx; idx < currSlidePages.size(); idx++) {
				// Add New Adding Page Numbers
				currSlidePages.get(idx).addSlideNum(newSldInfo.getSlideInfoList().size());
			}
			
			totalPage = currSlidePages.size();
			// The queue gets the same insertion at the same position so indices stay aligned with
			// currSlidePages.
			dlQueue.addDlList(newSldInfo.getSlideInfoList(), appBean.getPathTemp(), curPageNo);
			if (gAdapter != null && tmbGallery.getAdapter() != null)
				gAdapter.notifyDataSetChanged();

			bgDlPdfThread.startThread(curPageNo - 1);
			setUIUpdateByPage(curPageNo);
			hasChanged = true;
			btnSaveSlide.setEnabled(hasChanged);

			// With two or more pages, reorder and removal become possible again.
			if (currSlidePages.size() > 1) {
				iBtnChangeNum.setEnabled(true);
				iBtnAddOrDel.setEnabled(true);
			}
		}
    }

	/**
	 * 画面が回転しても反応させます.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A new screen size recomputes the fit and resets zoom and pan for the current bitmap.
		super.onConfigurationChanged(newConfig);
		getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true);
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDisplayMatrix);
	}

	/* (非 Javadoc)
	 * @see asia.proxure.keepdata.BaseActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With unsaved changes, Back opens the save prompt before the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnSaveSlide.isEnabled()) {
				showCancelConfDlg();
			}
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Bitmaps held by the screen and the queue are released and the downloader stopped before
		// the activity goes away.
		if(displayBitmap != null) {
		    displayBitmap.recycle();
		    displayBitmap = null;
		}
		if (mImageView != null)
			mImageView.setImageBitmap(null);
		if (dlQueue != null)
			dlQueue.releaseBitmap();
		if (bgDlPdfThread != null)
			bgDlPdfThread.stopThread();
		super.onDestroy();
	}

	/**
	 * ワーカースレッド。
	 * <p>バックグラウンドのダウンロードが再開可能になるまで待機します。</p>
	 */
	private class WaitDownLoadThread extends Thread {
		/**
		 * Polls every 500 ms until the background downloader can restart, then hands control back
		 * to the UI thread.
		 */
		public void run() {
			while (bgDlPdfThread.isDownloadStop() && !bgDlPdfThread.canReStart()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
			m_notify_handler.post(run_procWaitDownLoadFinished);
		}
	}

	/**
	 * 投稿されたRunnableをハンドラのスレッドで実行します。
	 */
	static class GetterHandler extends Handler {
		/**
		 * Runnables travel as message objects under what code 1; handleMessage runs each one on
		 * the handler's thread.
		 */
		private static final int IMAGE_GETTER_CALLBACK = 1;

		/* (非 Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case IMAGE_GETTER_CALLBACK:
				((Runnable) message.obj).run();
				break;
			default:
				break;
			}
		}

		public void postGetterCallback(Runnable callback) {
			postDelayedGetterCallback(callback, 0);
		}

		public void postDelayedGetterCallback(Runnable callback, long delay) {
			// A null callback is rejected when posted rather than failing later when the message
			// is handled.
			if (callback == null)
				throw new NullPointerException();

			Message message = Message.obtain();
			message.what = IMAGE_GETTER_CALLBACK;
			message.obj = callback;

			sendMessageDelayed(message, delay);
		}

		public void removeAllGetterCallbacks() {
			// Drops every pending callback message that has not run yet.
			removeMessages(IMAGE_GETTER_CALLBACK);
		}
	}

}
