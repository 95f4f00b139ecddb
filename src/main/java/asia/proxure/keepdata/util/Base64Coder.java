/*
 * Thin wrappers over android.util.Base64: encoding emits one line with no line breaks as a char
 * array, and decoding uses the DEFAULT flag.
 */
package asia.proxure.keepdata.util;

import android.util.Base64;

/**
 * Base64エンコード・デコード(改行なし、標準のアルファベット)
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/** 不正な文字列の場合は IllegalArgumentException */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
