/*
 * Holds one replaceable bitmap and reports its width and height, giving 0 for each while no bitmap
 * is set, so callers need no null check.
 */
package asia.proxure.keepdata;

import android.graphics.Bitmap;

/**
 * 表示中の画像を保持し、マトリックス計算用にその大きさを返す。
 */
public class RotateBitmap {

	private Bitmap mBitmap;

	public RotateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** 画像未設定時は0 */
	public int getWidth() {
		return (mBitmap == null) ? 0 : mBitmap.getWidth();
	}

	public int getHeight() {
		return (mBitmap == null) ? 0 : mBitmap.getHeight();
	}
}
