package asia.proxure.keepdata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import asia.proxure.keepdata.util.AppCommon;

public class BaseDetectableKeyboardLayout extends LinearLayout {

	private KeyboardListener keyboardListener;
	/**
	 * Given in density-independent units. setKeyboardListener scales it, e.g. 200 × 3.0 = 600 px.
	 * Each call scales from the same base value, so a second call still gives 600.
	 */
	private static final float MIN_KEYBOARD_HEIGHT_DP = 200;
	private float min_keyboard_height = MIN_KEYBOARD_HEIGHT_DP;

	/**
	 * keyboard listener interface. must implement these 2 functions to discover
	 * when they happen.
	 */
	public interface KeyboardListener {

		public void onKeyboardShown();

		public void onKeyboardHidden();
	}

	public void setKeyboardListener(KeyboardListener listener) {
		min_keyboard_height = MIN_KEYBOARD_HEIGHT_DP * AppCommon.getScaledDensity();
		this.keyboardListener = listener;
	}

	public BaseDetectableKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseDetectableKeyboardLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (keyboardListener == null)
			return;

		final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		final int actualHeight = getHeight();
		// A positive difference means the offered height shrank. For example, 1800 − 1000 = 800 >
		// 600 reports the keyboard as shown.
		final int difference = actualHeight - proposedheight;

		// 高さの変化量からキーボードの表示・非表示を判定する
		if (difference != 0 && actualHeight != 0) {
			// Posted so the listener runs after the measure pass finishes.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (difference > min_keyboard_height) {
						keyboardListener.onKeyboardShown();
					} else if (difference < -min_keyboard_height) {
						keyboardListener.onKeyboardHidden();
					}
				}
			});
		}
	}

}
