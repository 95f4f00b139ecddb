/*
 * Turns a continuously rendered cube into a menu. Drags and trackball motion rotate the rotation
 * matrix held by TopCubeRenderer, and after each step the face now facing the viewer is found and
 * its activity number is passed to the renderer. A short tap, or a trackball release, flashes that
 * face, starts a thread that clears the flash 800 ms later, and opens the screen bound to the
 * face. Opening is subject to function limits and, for calendar and phonebook, a network check.
 * The start face comes from the saved cube-top preference, read once in the constructor.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.phone.PhonebookActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;

class TopTouchSurfaceView extends GLSurfaceView {

	/**
	 * Copied from the renderer's mAngleX and mAngleY after every handled event and zeroed by
	 * setHome.
	 */
	public float mPreviousAngleX = 0.0f;
	public float mPreviousAngleY = 0.0f;
	/**
	 * Position of the last ACTION_DOWN, used on ACTION_UP to tell a tap from a drag.
	 */
	public float mPreviousDownX = 0.0f;
	public float mPreviousDownY = 0.0f;

	private Context mContext;

	/**
	 * Trackball coordinates are small relative movements, so they are scaled up before the same
	 * conditioning as touch deltas.
	 */
	private final float TRACKBALL_SCALE_FACTOR = 36.0f;

	private static final int DIRECTION_FOWORD = 1;
	private static final int DIRECTION_BACKWORD = 2;
	private static final int DIRECTION_LEFT = 3;
	private static final int DIRECTION_RIGHT = 4;
	private static final int DIRECTION_BOTTOM = 5;
	private static final int DIRECTION_TOP = 6;

	/**
	 * Horizontal movement is weighted 0.8 and vertical 0.5, so a vertical drag turns the cube less
	 * than a horizontal one of equal length.
	 */
	private final float X_CONDITIONER = 0.8f;
	private final float Y_CONDITIONER = 0.5f;
	private static final int COEFICIENT = 1;
	/**
	 * Position of the previous touch event of any kind; dx and dy are measured from here.
	 */
	private float mPreviousX;
	private float mPreviousY;
	private TopCubeRenderer mRenderer;

	private int startTop = 0;

	public TopTouchSurfaceView(Context context) {

		super(context);
		mContext = context;
		CommPreferences sharePrefs = new CommPreferences(mContext);
		// startTop stays fixed for this view's life; getActivity and setHome use it to decide
		// which activity sits on the front face.
		startTop = sharePrefs.getCubeTop();

		this.mRenderer = new TopCubeRenderer(this, startTop);
		this.setRenderer(this.mRenderer);

		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void OnStoped() {
		super.onPause();
		mRenderer.setOnStoped(false);
	}

	/**
	 * Once mRenderer is null, the event handlers throw inside their try blocks and just return
	 * true.
	 */
	public void onDestroy() {
		mRenderer.relaseAllBitmap();

		mRenderer = null;
	}

	/**
	 * 移動量から次の回転行列を算出
	 * 
	 * @param dx
	 * @param dy
	 * @param mReservedRotateMatrix
	 */
	private void createNextStepMatrix(float dx, float dy,
			float[] mReservedRotateMatrix) {
		// The axis is built in screen space and carried into cube space by the inverse of the
		// current rotation, so a drag turns the cube the same way however it is already oriented.
		float mTemporaryMatrix[] = new float[16];
		float mTemporaryBeforeMatrix[] = new float[4];
		float norm = dx * dx + dy * dy;

		Matrix.invertM(mTemporaryMatrix, 0, mReservedRotateMatrix, 0);

		// atan2(dx, dy) gives cos = dy/len and sin = dx/len, so the axis is (dy, dx)/len; for dx =
		// 3, dy = 4 it is (0.8, 0.6, 0) and the angle sqrt(25) = 5 degrees.
		double angle = Math.atan2(dx, dy);
		mTemporaryBeforeMatrix[0] = (float) Math.cos(angle);
		mTemporaryBeforeMatrix[1] = (float) Math.sin(angle);
		mTemporaryBeforeMatrix[2] = 0;
		mTemporaryBeforeMatrix[3] = 0;

		float[] mTemporaryAfterMatrix = { 0.0f, 0.0f, 0.0f, 0.0f };

		android.opengl.Matrix.multiplyMV(mTemporaryAfterMatrix, 0,
				mTemporaryMatrix, 0, mTemporaryBeforeMatrix, 0);

		// The angle is truncated to whole degrees, so a step shorter than 1 does not rotate; with
		// dx = dy = 0 the axis is (1, 0, 0) and the angle 0.
		android.opengl.Matrix.rotateM(
				mReservedRotateMatrix,
				0,
				(int) (COEFICIENT * Math.sqrt(norm)),
				mTemporaryAfterMatrix[0],
				mTemporaryAfterMatrix[1],
				mTemporaryAfterMatrix[2]);
	}

	/**
	 * 手前にあるCubeSideを判定
	 * 
	 * @param mReservedRotateMatrix
	 * @return CubeSideのidentifer
	 */
	private int getDirection(float[] mReservedRotateMatrix) {
		int rtnCode = DIRECTION_RIGHT;

		// 逆位置行列を生成
		float mTemporaryMatrix[] = new float[16];
		Matrix.invertM(mTemporaryMatrix, 0, mReservedRotateMatrix, 0);

		// 逆位置行列からZ軸の向きを算出
		float[] mVecZ = { 0.0f, 0.0f, 1.0f, 0.0f };
		float[] mTemporaryAfterMatrix = new float[4];
		// The inverse rotation applied to the viewer's Z axis gives the cube axis that faces the
		// screen; the dominant component and its sign pick the face. Equal X and Y that beat Z
		// fall to the front/back branch.
		android.opengl.Matrix.multiplyMV(mTemporaryAfterMatrix, 0,
				mTemporaryMatrix, 0, mVecZ, 0);
		// ベクトルの絶対値
		float absX = mTemporaryAfterMatrix[0] * mTemporaryAfterMatrix[0];
		float absY = mTemporaryAfterMatrix[1] * mTemporaryAfterMatrix[1];
		float absZ = mTemporaryAfterMatrix[2] * mTemporaryAfterMatrix[2];

		// 各軸の向きからdirectionを算出
		if (absX > absY && absX > absZ) {
			// 左右
			if (mTemporaryAfterMatrix[0] < 0) {
				// 左
				rtnCode = DIRECTION_LEFT;
			}
		} else if (absY > absX && absY > absZ) {
			// 上下
			if (mTemporaryAfterMatrix[1] < 0) {
				// 下
				rtnCode = DIRECTION_BOTTOM;
			} else {
				// 上
				rtnCode = DIRECTION_TOP;
			}
		} else {
			// 前後
			if (mTemporaryAfterMatrix[2] < 0) {
				// 後
				rtnCode = DIRECTION_BACKWORD;
			} else {
				// 前
				rtnCode = DIRECTION_FOWORD;
			}
		}
		return rtnCode;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		try {
			// Trackball getX and getY are already deltas, so no previous position is subtracted,
			// unlike onTouchEvent.
			float x = e.getX() * TRACKBALL_SCALE_FACTOR;
			float y = e.getY() * TRACKBALL_SCALE_FACTOR;

			float dx = (x) * X_CONDITIONER;
			float dy = (y) * Y_CONDITIONER;
			switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				this.createNextStepMatrix(dx, dy, this.mRenderer.mRotateMatrix);
				int nextTopDirection = this.getDirection(mRenderer.mRotateMatrix);
				int nextTopNo = getActivity(nextTopDirection);
				mRenderer.setActivityKind(nextTopNo);
				break;
			case MotionEvent.ACTION_UP:
				int nowTopDirection = this.getDirection(mRenderer.mRotateMatrix);
				int activityNo = this.getActivity(nowTopDirection);
				// The face is flashed with its bitmap index, then EreaseFlashThread sets the flag
				// back to -1.
				mRenderer.setFlashFlag(this.surface2BitmapIndex(nowTopDirection));
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				EreaseFlashThread flashThread = new EreaseFlashThread();
				flashThread.start();
				this.angleActivity(activityNo);
			}
			this.mPreviousX = x;
			this.mPreviousY = y;

			this.mPreviousAngleX = mRenderer.mAngleX;
			this.mPreviousAngleY = mRenderer.mAngleY;
		} catch (Exception ex) {

		}
		return true;
	}

	/**
	 * Runs off the UI thread so the 800 ms wait before clearing the flash does not block input.
	 */
	private class EreaseFlashThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(800);
				mRenderer.setFlashFlag(-1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		try {
			float x = e.getX();
			float y = e.getY();
			// Because mPreviousX and mPreviousY are updated after every event, the first MOVE is
			// measured from the down point.
			float dx = (x - mPreviousX) * X_CONDITIONER;
			float dy = (y - mPreviousY) * Y_CONDITIONER;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPreviousDownX = x;
				mPreviousDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				this.createNextStepMatrix(dx, dy, this.mRenderer.mRotateMatrix);
				int nextTopDirection = this.getDirection(mRenderer.mRotateMatrix);
				int nextTopNo = getActivity(nextTopDirection);
				mRenderer.setActivityKind(nextTopNo);
				break;
			case MotionEvent.ACTION_UP:
				// et spans the whole gesture and dggX, dggY the total displacement since the down;
				// a 200 ms touch ending 10 px right is a tap, one ending 20 px right is not.
				long et = e.getEventTime() - e.getDownTime();
				float dggX = x - mPreviousDownX;
				float dggY = y - mPreviousDownY;
				// A tap is shorter than 270 ms and moves under 15 px on both axes.
				if (et < 270L
						&& ((dggX < 15f && dggX > -15f) && (dggY < 15f && dggY > -15f))) {
					int nowTopDirection = this.getDirection(mRenderer.mRotateMatrix);
					int activityNo = this.getActivity(nowTopDirection);
					mRenderer.setFlashFlag(this.surface2BitmapIndex(nowTopDirection));

					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					EreaseFlashThread flashThread = new EreaseFlashThread();
					flashThread.start();
					this.angleActivity(activityNo);
				}
				break;
			}
			mPreviousX = x;
			mPreviousY = y;

			mPreviousAngleX = mRenderer.mAngleX;
			mPreviousAngleY = mRenderer.mAngleY;
		} catch (Exception ex) {

		}
		return true;
	}

	/**
	 * 表示アクティビティの種別を取得
	 * 
	 * @param surfaceNo
	 *            面番号
	 * @return 1:カレンダ,2:電話帳,3:ボイスレコーダ,4:画像,5:メモ,6:共有
	 */
	private int getActivity(int surfaceNo) {
		// Indexed by surface number minus one: by default front holds 6, back 3, left 1, right 2,
		// bottom 5 and top 4.
		int[] surfaceNo2NextActivitNo = { 6, 3, 1, 2, 5, 4 };
		int topActivityNo = mRenderer.index2ActivityNo(startTop);
		int workNo;
		// Swaps the start activity into slot 0 so it sits on the front face; for start activity 2
		// the table becomes {2, 3, 1, 6, 5, 4}, so front gives 2 and right gives 6. An unlisted
		// number leaves the default.
		for (int ix = 0; ix < surfaceNo2NextActivitNo.length; ix++) {
			if (topActivityNo == surfaceNo2NextActivitNo[ix]) {
				workNo = surfaceNo2NextActivitNo[ix];
				surfaceNo2NextActivitNo[ix] = surfaceNo2NextActivitNo[0];
				surfaceNo2NextActivitNo[0] = workNo;
				break;
			}
		}

		return surfaceNo2NextActivitNo[surfaceNo - 1];
	}

	private int surface2BitmapIndex(int surfaceNo) {
		// Slot 0 keeps its default 0, so faces 1 to 6 map to indices 0, 3, 1, 2, 5, 4.
		int[] surfaceNo2BitmapIndex = new int[6];
		surfaceNo2BitmapIndex[1] = 3;
		surfaceNo2BitmapIndex[2] = 1;
		surfaceNo2BitmapIndex[3] = 2;
		surfaceNo2BitmapIndex[4] = 5;
		surfaceNo2BitmapIndex[5] = 4;

		return surfaceNo2BitmapIndex[surfaceNo - 1];
	}

	/**
	 * Each case blocks the feature when AppCommon.useOffFunction() is false and the stored setting
	 * is disabled, showing the limiter dialog only if AppCommon.MESSAGE_DISPLAY is set; numbers
	 * outside 1 to 6 do nothing.
	 */
	private void angleActivity(int activityKind) {
		CommPreferences sharePrefs = new CommPreferences(mContext);
		switch (activityKind) {
		case 1:
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncCalendar())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				// Calendar and phonebook also need a network connection; without one only the
				// network dialog appears.
				if (!CommShowDialog.isNetworkConnected(mContext)) {
					CommShowDialog.netWorkDialog(mContext);
				} else {
					Intent intent = new Intent(mContext, CalendarView.class);
					mContext.startActivity(intent);
				}
			}
			break;
		case 2:
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncPBookAndGroup())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				if (!CommShowDialog.isNetworkConnected(mContext)) {
					CommShowDialog.netWorkDialog(mContext);
				} else {
					Intent intent = new Intent(mContext, PhonebookActivity.class);
					intent.putExtra("OPEN_MODE", 0);
					MyPanelSwitcher.VIEW_INDEX = 2;
					mContext.startActivity(intent);
				}
			}
			break;
		case 3:
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncRecord())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				Intent intent = new Intent(mContext,
						AlbumPictureFolderView.class);
				intent.putExtra("OPEN_MODE", 0);
				intent.putExtra("MODE_TYPE", ConstUtils.AUDIO_LIST_ID);
				mContext.startActivity(intent);
			}
			break;
		case 4:
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncAlbum())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				Intent intent = new Intent(mContext,
						AlbumPictureFolderView.class);
				intent.putExtra("OPEN_MODE", 0);
				intent.putExtra("MODE_TYPE", ConstUtils.ALBUM_LIST_ID);
				mContext.startActivity(intent);
			}
			break;
		case 5:
			// Memo is blocked only when both memo and binder settings are disabled.
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncBinder())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				Intent intent = new Intent(mContext,
						AlbumPictureFolderView.class);
				intent.putExtra("OPEN_MODE", 0);
				intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
				mContext.startActivity(intent);
			}
			break;
		case 6:
			if (!AppCommon.useOffFunction()
					&& CommShowDialog.isFuncDisable(sharePrefs.getFuncShare())) {
				// 機能利用制限
				if (AppCommon.MESSAGE_DISPLAY) {
					CommShowDialog.funcLimiterDialog(mContext);
				}
			} else {
				Intent intent = new Intent(mContext, ShareFolderView.class);
				intent.putExtra("OPEN_MODE", 0);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every stored position and angle, then restores the start face's activity number on
	 * the renderer before resetCube.
	 */
	public void setHome() {
		mPreviousAngleX = 0.0f;
		mPreviousAngleY = 0.0f;
		mPreviousDownX = 0.0f;
		mPreviousDownY = 0.0f;
		mPreviousX = 0.0f;
		mPreviousY = 0.0f;
		mRenderer.mAngleX = 0.0f;
		mRenderer.mAngleY = 0.0f;
		mRenderer.setActivityKind(mRenderer.index2ActivityNo(startTop));
		mRenderer.resetCube();
	}

}
