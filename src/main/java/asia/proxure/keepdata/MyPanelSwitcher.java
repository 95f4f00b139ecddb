/*
 * A FrameLayout that shows one child at a time and slides between children on horizontal flings.
 * onFinishInflate takes a snapshot of the children and hides all except the one at VIEW_INDEX.
 * onSizeChanged builds the four slide animations from the current width. The gesture detector gets
 * events from both the touch and intercept hooks and calls moveLeft or moveRight. These step the
 * index one child at a time and notify PanelSwitchListener once per call. Five static flags,
 * shared by all instances, are set to true on every step.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class MyPanelSwitcher extends FrameLayout{
	/** 初期表示するビューのインデックス */
	public static int VIEW_INDEX  = 0;
	/** ビュー移動の際のanimationの時間 */
	private static final int ANIM_DURATION = 400;
	/** 左側にビューを移動する */
	private static final int LEFT=2;
	/** 右側にビューを移動する */
	private static final int RIGHT=3;
	/** これ以下の移動量ではビューを移動しない閾値 */
	private static final int MAJOR_MOVE=60;
	/** 各画面のフリック状態フラグ */
	private static boolean isPhoneBookFlick  = false;
	private static boolean isCallFlick  = false;
	private static boolean isIncomingFlick  = false;
	private static boolean isScheduleFlick  = false;
	private static boolean isLogFlick  = false;
	/** ビュースクロール関連  */
	private int mCurrentView;
	private int mWidth;
	private TranslateAnimation inLeft;
	private TranslateAnimation outLeft;
	private TranslateAnimation inRight;
	private TranslateAnimation outRight;
	private GestureDetector mGestureDetector;
	/**
	 * Snapshot taken at inflation; children added later are not switched.
	 */
	private View[] children;
	
	/** PanelSwitchListener listenner */
	private PanelSwitchListener mPanelSwitchListener = null;

	public MyPanelSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					/**
					 * フリックした際の処理を行う。
					 * @param e1 変更前のEvent
					 * @param e2 変更後のEvent
					 * @param velocityX speed
					 * @param velocityY speed
					 */
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// isEnableFlick is read at fling time, so toggling it takes effect on the
						// next gesture.
						if (isEnableFlick) {
							int dx = (int) (e2.getX() - e1.getX());
							// Needs more than 60 px of horizontal travel and a horizontal speed
							// greater than the vertical speed. E.g. dx=−120, vx=−900, vy=200 calls
							// moveLeft, which shows the next child; a rightward fling shows the
							// previous child.
							if (Math.abs(dx) > MAJOR_MOVE
									&& Math.abs(velocityX) > Math
											.abs(velocityY)) {
								if (velocityX > 0)
									moveRight();
								else
									moveLeft();
								return true;
							}
						}
						return false;
					}

				});
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The animations are rebuilt on every size change so each slide covers exactly the current
		// width; until the first size change these fields are null.
		mWidth = w;
		inLeft = new TranslateAnimation(mWidth, 0, 0, 0);
		outLeft = new TranslateAnimation(0, -mWidth, 0, 0);
		inRight = new TranslateAnimation(-mWidth, 0, 0, 0);
		outRight = new TranslateAnimation(0, mWidth, 0, 0);
		inLeft.setDuration(ANIM_DURATION);
		outLeft.setDuration(ANIM_DURATION);
		inRight.setDuration(ANIM_DURATION);
		outRight.setDuration(ANIM_DURATION);
	}

	@Override
	protected void onFinishInflate() {
		int num = this.getChildCount();
		mCurrentView = VIEW_INDEX;
		children = new View[num];
		for (int i = 0; i < num; i++) {
			children[i] = this.getChildAt(i);
			// If VIEW_INDEX is not a valid child index, every child is hidden.
			if (i != mCurrentView)
				children[i].setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true so the detector receives the whole gesture, from the down event to
		// the up event.
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true only once a fling is recognised. Until then taps reach the children; after
		// that the rest of the gesture comes here and the child receives a cancel.
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * 左にスクロールするためのメソッド。
	 */
	void moveLeft() {
		this.moveLeft(1);
	}

	/**
	 * 左にスクロールするためのメソッド。
	 * @param movecnt 移動数
	 */
	void moveLeft(int movecnt) {
		// Takes at most movecnt steps and stops at the last child. Each step slides the next child
		// in from the right and the current child out to the left.
		for(int i=0;i<movecnt;i++){
			if (mCurrentView >= children.length - 1)
				break;
			children[mCurrentView + 1].setVisibility(View.VISIBLE);
			children[mCurrentView + 1].startAnimation(inLeft);
			children[mCurrentView].startAnimation(outLeft);
			children[mCurrentView].setVisibility(View.GONE);
			mCurrentView++;
			setPhoneBookFlick(true);
			setCallFlick(true);
			setIncomingFlick(true);
			setScheduleFlick(true);
			setLogFlick(true);
		}
		// Fires once per call, even when no step was taken because the view was already at the
		// end, and passes LEFT and the final index.
		if (mPanelSwitchListener != null) {
			mPanelSwitchListener.PanelSwitchEnd(LEFT, mCurrentView);
		}
	}

	/**
	 * 右にスクロールするためのメソッド。
	 */
	void moveRight() {
		this.moveRight(1);
	}

	/**
	 * 右にスクロールするためのメソッド。
	 * @param movecnt 移動数
	 */
	void moveRight(int movecnt) {
		for(int i=0;i<movecnt;i++){//move　－－＞
			// Stops at the first child.
			if (mCurrentView <= 0
					)
				break;
			children[mCurrentView - 1].setVisibility(View.VISIBLE);
			children[mCurrentView - 1].startAnimation(inRight);
			children[mCurrentView].startAnimation(outRight);
			children[mCurrentView].setVisibility(View.GONE);
			mCurrentView--;
			setPhoneBookFlick(true);
			setCallFlick(true);
			setIncomingFlick(true);
			setScheduleFlick(true);
			setLogFlick(true);
		}
		// Fires once per call with RIGHT and the final index, even after zero steps.
		if (mPanelSwitchListener != null) {
			mPanelSwitchListener.PanelSwitchEnd(RIGHT, mCurrentView);
		}
	}

	/**
	 * 現在のページ位置を返す
	 */
	public int getCurrentIndex(){
		return mCurrentView;
	}

	/**
	 * ページ移動のメソッド
	 * @param index 移動後index
	 */
	public void switchToPage(int index) {
		// E.g. from index 3 to 1 this calls moveRight(2). An equal index does nothing and notifies
		// no one; an index past either end stops at that end.
		if(mCurrentView>index){
			moveRight(mCurrentView-index);
		}else if(mCurrentView<index){
			moveLeft(index-mCurrentView);
		}
	}

	/**
	 * PanelSwitchListener listenner
	 * @param panelSwitchListener
	 */
	public void setOnPanelSwitchListener(PanelSwitchListener panelSwitchListener) {
		this.mPanelSwitchListener = panelSwitchListener;
	}

	/**
	 * PanelSwitchListener
	 *
	 */
	public static interface PanelSwitchListener {
		/**
		 * dur is LEFT (2) or RIGHT (3); index is the visible child after the move.
		 */
		public void PanelSwitchEnd(int dur, int index);
	}

	public static void setPhoneBookFlick(boolean isPhoneBookFlick) {
		MyPanelSwitcher.isPhoneBookFlick = isPhoneBookFlick;
	}

	public static boolean isPhoneBookFlick() {
		return isPhoneBookFlick;
	}

	public static void setCallFlick(boolean isCallFlick) {
		MyPanelSwitcher.isCallFlick = isCallFlick;
	}

	public static boolean isCallFlick() {
		return isCallFlick;
	}
	
	public static void setIncomingFlick(boolean isIncomingFlick) {
		MyPanelSwitcher.isIncomingFlick = isIncomingFlick;
	}

	public static boolean isIncomingFlick() {
		return isIncomingFlick;
	}
	
	public static void setScheduleFlick(boolean isScheduleFlick) {
		MyPanelSwitcher.isScheduleFlick = isScheduleFlick;
	}

	public static boolean isScheduleFlick() {
		return isScheduleFlick;
	}
	
	public static void setLogFlick(boolean isLogFlick) {
		MyPanelSwitcher.isLogFlick = isLogFlick;
	}

	public static boolean isLogFlick() {
		return isLogFlick;
	}	
	
	
	/** フリック処理自体の有効・無効  */
	private boolean isEnableFlick = true;
	public void setEnableFlick(boolean isEnableFlick) {
		this.isEnableFlick = isEnableFlick;
	}
	
	public boolean isEnableFlick() {
		return isEnableFlick;
	}
}
