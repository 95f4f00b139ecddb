/*
 * Renders a view tree to a PNG file and flattens the texts it shows into one string. save lays out
 * a view that has no size yet at 480x800 before drawing it. texts walks the tree depth first and
 * skips every subtree that is not VISIBLE.
 */
package asia.proxure.keepdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Test helper: a PNG of a view tree (a real image under @GraphicsMode(NATIVE)) and the texts it shows. */
public final class Screens {
	private Screens() {}

	public static File save(View root, File out) throws Exception {
		// A view that was never laid out has zero width or height, and Bitmap.createBitmap rejects
		// that, so the view is measured exactly at 480x800 first.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}

	/** The texts of the shown TextViews (buttons, fields, labels) in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views return here, so none of their children are collected either.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Text is written as [text], and an empty field falls back to its hint as [(hint)],
			// for example [(Name)] for an empty field hinted "Name".
			if (t != null && t.length() > 0) sb.append('[').append(t).append(']');
			else if (h != null && h.length() > 0) sb.append("[(").append(h).append(")]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
