/*
 * Classifies files by the end of their name: every check lowercases the name with Locale.US and
 * tests it with endsWith against one extension or a list, through the two private checkExtention
 * overloads. Higher checks combine the simple ones; isSupportFile handles folder shortcuts first,
 * strips a trailing .fvrt from plain shortcuts, then accepts slide lists, chat or binder parents,
 * media and text kinds, and last the office and PDF kinds. The two MIME lookups take the text
 * after the last dot and ask Android's MimeTypeMap, differing only in what they return for an
 * unknown type. Every method is static and dereferences the name, so none accepts null.
 */
package asia.proxure.keepdata.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * ファイルの種類を判断するクラス
 */
public class FileTypeAnalyzer {

	// FVRTファイル
	public static final String FILE_TYPE_FVRT = ".fvrt";
	/**
	 * '.folder.fvrt' also ends with '.fvrt', so isShortCut is true for folder shortcuts too, which
	 * is why isSupportFile tests this longer form first.
	 */
	public static final String FILE_TYPE_FOLDER_FVRT = ".folder.fvrt";
	public static final String FILE_TYPE_SLIST = ".slist";
	public static final String FILE_TYPE_UNKNOWN_FVRT = ".unknown.fvrt";

	public static final String FILE_TYPE_JPG = ".jpg";
	public static final String FILE_TYPE_PDF = ".pdf";

    /**
     * Matches 'Plan.DOCX' since the check lowercases first; '.rtf', '.tif' and '.xps' are accepted
     * here but appear in neither isSupportPlus nor isPicture.
     */
    public static boolean isPrintable(String fileName) {
        String[] printFormat = {
                ".doc", ".docx",  ".rtf", //Word
                ".xls", ".xlsx", // Excel
                ".ppt", ".pptx", // PowerPoint
                ".xdw", // Docuworks
                ".jpg", ".jpe", ".jpeg", // jpeg
                ".tif", // tiff
                ".png", // png
                ".xps", // Xps
                ".pdf"  // PDF
        };
        return checkExtention(fileName, printFormat);
    }

	public static boolean isShortCut(String fileName) {
		return checkExtention(fileName, FILE_TYPE_FVRT);
	}

	public static boolean isShortCutFolder(String fileName) {
		return checkExtention(fileName, FILE_TYPE_FOLDER_FVRT);
	}

	public static boolean isMySlide(String fileName) {
		return checkExtention(fileName, FILE_TYPE_SLIST);
	}

	public static boolean isSupportFile(String fileName, String parent,
			boolean over27) {
		boolean isSupport = false;

		if (isShortCutFolder(fileName)) {
			isSupport = true;
		} else {
			if (isShortCut(fileName)) {
				// Only the trailing '.fvrt' is cut so the target's own extension decides, e.g.
				// 'plan.pdf.fvrt' becomes 'plan.pdf' and then passes isSupportPlus.
				fileName = fileName.substring(0, fileName.length() - FileTypeAnalyzer.FILE_TYPE_FVRT.length());
			}

			// A '.slist' name counts only when over27 is true; otherwise it matches none of the
			// later lists and is supported only under a chat or binder parent.
			if (isMySlide(fileName) && over27) {
				isSupport = true;
			} else if (parent.startsWith(ConstUtils.CHATFILE_PREFIX)
					|| parent.startsWith(ConstUtils.BINDER_FILE_PREFIX)) {
				isSupport = true;
			} else if (isPicture(fileName) || isVideo(fileName)
					|| isAudio(fileName) || isText(fileName)
					|| isReport(fileName) || isHtml(fileName)
					|| isEHtml(fileName)) {
				isSupport = true;
			} else if (isSupportPlus(fileName)) {
				isSupport = true;
			}
		}
		return isSupport;
	}

	public static boolean isSupportPlus(String filName) {
		return isWord(filName) || isExcel(filName) || isPowerPoint(filName)
				|| isCsv(filName) || isPdf(filName) || isDocuWorks(filName);
	}

	/**
	 * Thumbnails cover exactly the isPicture extensions.
	 */
	public static boolean isMakeThumbnail(String fileName) {
		return isPicture(fileName);
	}

	public static boolean isPicture(String fileName) {
		String[] extension = { ".jpg", ".jpeg", ".jpe", ".bmp", ".png", ".gif", ".jfif" };
		return checkExtention(fileName, extension);
	}

	/**
	 * A subset of isPicture with only the three JPEG spellings: 'a.JPE' is true, 'a.png' false.
	 */
	public static boolean isJpgPicture(String fileName) {
		String[] extension = { FILE_TYPE_JPG, ".jpeg", ".jpe" };
		return checkExtention(fileName, extension);
	}

	public static boolean isVideo(String fileName) {
		String[] extension = { ".3gp", ".mp4", ".m4v" };
		return checkExtention(fileName, extension);
	}

	public static boolean isAudio(String FilName) {
		// Takes the part after the last '/' so the 'REC' test sees the bare name; with no slash
		// the whole string is used.
		int position = FilName.lastIndexOf("/");
		String fileN = "";
		if (position == -1) {
			fileN = FilName;
		} else {
			fileN = FilName.substring(position + 1);
		}

		// .3gp and .mp4 count as audio only when the bare name starts with 'REC': 'REC001.mp4'
		// goes on to the list and returns true, 'clip.mp4' returns false; the 'REC' test is
		// case-sensitive though the extension test is not.
		if ((checkExtention(FilName, ".3gp") && !fileN.startsWith("REC"))
				|| (checkExtention(FilName, ".mp4") && !fileN.startsWith("REC"))) {
			return false;
		} else {
			String[] extension = { ".3gp", ".mp3", ".mp4", ".m4a", "wav" };
			return checkExtention(FilName, extension);
		}
	}

	public static boolean isText(String fileName) {
		return checkExtention(fileName, ".txt");
	}

	public static boolean isReport(String fileName) {
		return checkExtention(fileName, ".rpt");
	}

	public static boolean isHtml(String fileName) {
		String[] extension = { ".html", ".htm" };
		return checkExtention(fileName, extension);
	}

	public static boolean isEHtml(String fileName) {
		return checkExtention(fileName, ".ehtml");
	}

	public static boolean isPdf(String fileName) {
		return checkExtention(fileName, FILE_TYPE_PDF);
	}

	public static boolean isWord(String fileName) {
		String[] extension = { ".doc", ".docx" };
		return checkExtention(fileName, extension);
	}

	public static boolean isExcel(String fileName) {
		String[] extension = { ".xls", ".xlsx" };
		return checkExtention(fileName, extension);
	}

	public static boolean isPowerPoint(String fileName) {
		String[] extension = { ".ppt", ".pptx" };
		return checkExtention(fileName, extension);
	}

	public static boolean isCsv(String fileName) {
		return checkExtention(fileName, ".csv");
	}

	public static boolean isDocuWorks(String fileName) {
		String[] extension = { ".xbd", ".xdw" };
		return checkExtention(fileName, extension);
	}

	public static boolean isXbd(String fileName) {
		return checkExtention(fileName, ".xbd");
	}

	public static boolean isXdw(String fileName) {
		return checkExtention(fileName, ".xdw");
	}

	/**
	 * Stops at the first matching extension; an empty array yields false.
	 */
	private static boolean checkExtention(String fileName, String[] extension) {
		for (int i = 0; i < extension.length; i++) {
			if (checkExtention(fileName, extension[i])) {
				return true;
			}
		}
		return false;
	}

	private static boolean checkExtention(String fileName, String extension) {
		// Locale.US keeps lowercasing independent of the device language, so 'FILE.PDF' always
		// becomes 'file.pdf'; extensions passed in must be lowercase or they never match.
		return fileName.toLowerCase(Locale.US).endsWith(extension);
	}

	public static String getMimeTypeByView(String filename) {
		// With no dot lastIndexOf returns -1, so the whole name becomes the extension, e.g.
		// 'README' looks up 'readme'.
		String extension = filename.substring(filename.lastIndexOf(".") + 1);
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType = myMime.getMimeTypeFromExtension(extension
				.toLowerCase(Locale.US));
		if (mimeType == null) {
			// An unknown type yields an empty string here, whereas getMimeType falls back to
			// application/octet-stream.
			mimeType = "";
		}
		return mimeType;
	}

	public static String getMimeType(String filename) {
		String extension = filename.substring(filename.lastIndexOf(".") + 1);
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType = myMime.getMimeTypeFromExtension(extension
				.toLowerCase(Locale.US));
		if (mimeType == null) {
			// Fallback for any extension MimeTypeMap does not know, so this method never returns
			// null.
			mimeType = "application/octet-stream";
		}
		return mimeType;
	}

}
