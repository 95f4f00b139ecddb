/*
 * An input filter that accepts an edit only when the resulting text is empty or parses as an
 * integer between min and max inclusive. Any other edit is rejected.
 */
package asia.proxure.keepdata.pdf;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数値入力を min～max の範囲に制限する。空欄は許可する。
 */
public class InputFilterMinMax implements InputFilter {

	private int min;
	private int max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text as it would read after the edit. For example, with dest "1", "5" typed
		// at the end and max 10, the text is "15", so the edit is rejected.
		String input = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (input.length() == 0) {
			return null;
		}
		try {
			// Text that is not a number, such as "-" alone or a value too large for int, fails to
			// parse and is rejected.
			int value = Integer.parseInt(input);
			if (value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		// 範囲外の入力は取り消す
		return "";
	}
}
