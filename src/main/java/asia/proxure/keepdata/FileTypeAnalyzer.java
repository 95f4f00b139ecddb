/*
 * Classifies a file path by its extension: each isX check hands a suffix or a list of suffixes to
 * the private checkExtention pair, which lower-cases the path in Locale.US and tests endsWith.
 * isSupportFile combines the type checks after unwrapping .fvrt shortcut names, while isBinderMemo
 * inspects path markers rather than extensions. The two MIME methods map the text after the last
 * dot through Android's MimeTypeMap and differ only in their fallback. The checks are static and
 * keep no state; a null path throws NullPointerException.
 */
package asia.proxure.keepdata;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileTypeAnalyzer {

	/**
	 * Each shortcut name ends with .fvrt, so .folder.fvrt and .unknown.fvrt names also satisfy
	 * isShortCut.
	 */
	public static final String FILE_TYPE_FVRT = ".fvrt";
	public static final String FILE_TYPE_FOLDER_FVRT = ".folder" + FILE_TYPE_FVRT;
	public static final String FILE_TYPE_UNKNOWN_FVRT = ".unknown" + FILE_TYPE_FVRT;

	public FileTypeAnalyzer(){
	}
	
	public static boolean isPrintable(String path) {

		final String[] ext = {".doc", ".docx", ".rtf", ".xls", ".xlsx", ".ppt", ".pptx", ".xdw", ".jpg", ".jpe", ".jpeg", ".tif", ".png", ".xps", ".pdf"};
		return checkExtention(path, ext);

	}
	
	public static boolean isShortCut(String path) {
		return checkExtention(path, FILE_TYPE_FVRT);
		
	}
	
	public static boolean isShortCutFolder(String path) {
		return checkExtention(path, FILE_TYPE_FOLDER_FVRT);
		
	}
	
	/**
	 * Returns true when the path starts with "/.MEMO./" or when "/.CHAT./" first appears at index
	 * 10, after exactly ten characters; "/CHATPLAIN/.CHAT./a" passes, while "/MEMOFILE/.CHAT./a"
	 * puts the marker at index 9 and fails.
	 */
	public static boolean isBinderMemo(String fullPath) {
		
		if(fullPath.indexOf("/.MEMO./") != 0 && fullPath.indexOf("/.CHAT./") != 10) {
			return false;
		}
		
		return true;
	}
	
	public static boolean isSupportFile(String path) {
		
		// The folder-shortcut test must come first: .folder.fvrt also ends with .fvrt, and
		// stripping it would leave a name ending in .folder that no type check accepts, giving
		// false.
		if(isShortCutFolder(path) == true) {
			return true;
		} else if(isShortCut(path) == true) {
			// For other shortcuts the .fvrt suffix is cut off and the target name is checked
			// instead, e.g. "a.pdf.fvrt" becomes "a.pdf" and is accepted through isPdf in
			// isSupportPlus.
			path = path.substring(0, path.length() - FILE_TYPE_FVRT.length());
		}

		if (!isPicture(path) && !isVideo(path) && !isAudio(path) && !isText(path) && !isReport(path)
				&& !isHtml(path) && !isEHtml(path) && !isSupportPlus(path)
				) {
			return false;
		}
		return true;
	}
	
	public static boolean isSupportPlus(String path) {
		if(isWord(path) == true){
			return true;
		}else if(isExcel(path) == true){
			return true;
		}else if(isPowerPoint(path) == true){
			return true;
		}else if(isCsv(path) == true){
			return true;
		}else if(isPdf(path) == true){
			return true;
		}else if(isDocuWorks(path)) {
			return true;
		}
		return false;
	}
	
	public static boolean isMakeThumbnail(String path) {
		return isPicture(path);
	}
	
	public static boolean isPicture(String path) {
		
		final String[] ext = {".jpg", ".jpeg", ".jpe", ".bmp", ".png", ".gif"};
		return checkExtention(path, ext);
		
	}

	public static boolean isJpgPicture(String path) {
		
		final String[] ext = {".jpg", ".jpeg", ".jpe"};
		return checkExtention(path, ext);
		
	}
	
	/**
	 * A recorder file such as REC01.mp4 satisfies both isVideo and isAudio.
	 */
	public static boolean isVideo(String path) {
		
		final String[] ext = {".3gp", ".mp4", ".m4v" };
		return checkExtention(path, ext);
		
	}
	
	public static boolean isAudio(String path) {
		
		String fileName = "";
		// The name is taken after the last slash, or is the whole path if there is none; the REC
		// test on it is case-sensitive while the extension test is not, so "REC1.MP4" counts as
		// audio but "rec1.mp4" does not.
		final int dotPos = path.lastIndexOf("/");
		if (dotPos == -1) {
			fileName = path;
		} else {
			fileName = path.substring(dotPos + 1);
		}
		// .3gp/.mp4 count as audio only for recorder files (REC prefix)
		if (checkExtention(path, ".3gp") && !fileName.startsWith("REC")) {
			return false;
		} else if (checkExtention(path, ".mp4") && !fileName.startsWith("REC")) {
			return false;
		} else {
			final String[] ext = {".3gp", ".mp3", ".mp4", ".m4a", "wav" };
			return checkExtention(path, ext);
		}

	}
	
	public static boolean isText(String path) {
		return checkExtention(path, ".txt");
		
	}
	
	public static boolean isReport(String path) {
		
		return checkExtention(path, ".rpt");
		
	}
	
	public static boolean isHtml(String path) {
		
		final String[] ext = {".html", ".htm"};
		return checkExtention(path, ext);
		
	}
	
	public static boolean isEHtml(String path) {
		
		return checkExtention(path, ".ehtml");
		
	}
	
	public static boolean isPdf(String path) {
		
		return checkExtention(path, ".pdf");
		
	}
	
	public static boolean isWord(String path) {
		
		final String[] ext = {".doc", ".docx"};
		return checkExtention(path, ext);
		
	}
	
	public static boolean isExcel(String path) {
		
		final String[] ext = {".xls", ".xlsx"};
		return checkExtention(path, ext);
		
	}
	
	public static boolean isPowerPoint(String path) {
		
		final String[] ext = {".ppt", ".pptx"};
		return checkExtention(path, ext);
		
	}
	
	public static boolean isCsv(String path) {
		
		return checkExtention(path, ".csv");
				
	}
	
	public static boolean isDocuWorks(String path) {
		
		final String[] ext = {".xbd",".xdw"};
		return checkExtention(path, ext);
				
	}
	
	public static boolean isXbd(String path) {
		
		return checkExtention(path, ".xbd");
				
	}
	
	public static boolean isXdw(String path) {
		
		return checkExtention(path, ".xdw");
				
	}
	
	private static boolean checkExtention(String path, String[] ext) {
		
		for (int i = 0; i < ext.length; i ++) {
			if (checkExtention(path, ext[i])) { return true; }
		}
		return false;
		
	}
	
	/**
	 * Locale.US keeps the lower-casing independent of the device locale, so a Turkish default
	 * locale, for instance, cannot change how "I" is mapped; suffixes passed in must already be
	 * lower case or they never match.
	 */
	private static boolean checkExtention(String path, String ext) {

		return path.toLowerCase(Locale.US)
				.endsWith(ext);

	}

	// メディアタイプ（資料参照用）
	public static String getMimeTypeByView(String filePath){
		// With no dot, lastIndexOf gives -1 and the whole path becomes the extension; a trailing
		// dot gives an empty extension; MimeTypeMap returns null for an unknown extension, which
		// becomes an empty string here.
		String extTmp = filePath.substring(filePath.lastIndexOf(".") + 1);
		String mime = null;
		mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extTmp.toLowerCase(Locale.US));
		if(mime == null){
			mime = "";
		}
		return mime;
	}
	
	// メディアタイプ
	public static String getMimeType(String filePath){
		// This does the same lookup as getMimeTypeByView, but an unknown type falls back to the
		// generic binary type application/octet-stream instead of an empty string.
		String extTmp = filePath.substring(filePath.lastIndexOf(".") + 1);
		String mime = null;
		mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extTmp.toLowerCase(Locale.US));
		if(mime == null){
			mime = "application/octet-stream";
		}
		return mime;
	}
	
}
