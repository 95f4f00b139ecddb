/*
 * Reads and writes small text files. readTextFile loads a file in blocks, guesses its charset from
 * the first CHECK_BLOCK_SIZE bytes with UniversalDetector, decodes it and turns CRLF into LF.
 * isOverSize lets callers reject files over READ_MAX_SIZE before reading. writeFile writes a
 * string into a folder it creates when needed and reports the outcome as an int code. readFavFile
 * and convertStreamToString read text without charset detection.
 */
package asia.proxure.keepdata.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.mozilla.universalchardet.UniversalDetector;

public class ProcFile {
	/**
	 * 300 KiB read limit, 100 KiB read blocks and 1 KiB sampled for charset detection.
	 */
	private final static int READ_MAX_SIZE = 307200;
	private final static int READ_BLOCK_SIZE = 102400;
	private final static int CHECK_BLOCK_SIZE = 1024;

	public final static int MAX_LENGTH = 100000;
	
	/**
	 * 指定されたファイルはサイズ制限の超えたかどうか
	 * @param strFilePath
	 * @return 超えたならtrue
	 */
	public static boolean isOverSize(String strFilePath) {
		try {
			File file = new File(strFilePath);
			// A missing file has length 0 and so is not over size; any exception counts as over
			// size.
			if (file.length() > READ_MAX_SIZE) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * テキストファイルを読み込んで文字列として返す
	 * @param strFilePath
	 * @return 文字列
	 */
	public static String readTextFile(String strFilePath) throws Exception {
		byte[] buff;
		byte[] retByte = new byte[0];
		int i, readBlockSize;
		int blockCnt;
		int ret;
		FileInputStream f_ins = null;
		try {
			File file = new File(strFilePath);
			long fileSize = file.length();
			f_ins = new FileInputStream(strFilePath);
			
			// Block count is the ceiling of size over READ_BLOCK_SIZE: 250000 bytes is 2 full
			// blocks plus a 45200-byte remainder, so 3 blocks.
			blockCnt = (int) fileSize / READ_BLOCK_SIZE;
			if ((fileSize % READ_BLOCK_SIZE) > 0) {
				blockCnt++;
			}
			
			for (i = 0; i < blockCnt; i++) {
				// Each buffer is full-size unless the whole file is smaller than one block; ret,
				// the byte count actually read, is passed to arrayadd with the buffer.
				if (fileSize < READ_BLOCK_SIZE) {
					readBlockSize = (int)fileSize;
				} else {
					readBlockSize = READ_BLOCK_SIZE;
				}
				buff = new byte[readBlockSize];

				ret = f_ins.read(buff, 0, readBlockSize);
				
				retByte = Utility.arrayadd(retByte, buff, ret);

			}
			
			String readString = null;
			// Detection sees only the first 1 KiB of the content.
			String encoding = guessEncoding(retByte);
			
			// Shift_JIS is decoded as MS932, any other detected charset as itself, and an
			// undetected (null) result with the platform default charset.
			if ("SHIFT_JIS".equals(encoding)) {
				readString = new String(retByte,"MS932");
			} else if (encoding != null) {
				readString = new String(retByte, encoding);
			} else {
				readString = new String(retByte);
			}

			// Only CRLF pairs are converted; a lone CR is kept.
			String s = readString.replace("\r\n", "\n");
			
			f_ins.close();
			
			return s;

		} catch (Exception e) {
			e.printStackTrace();
			if (f_ins != null) {
				try {
					f_ins.close();
				} catch (IOException ce) {
				}
			}
			// The stream is closed before the original exception is rethrown to the caller.
			throw e;
		}
		
	}
	
	public static String readFavFile(String filePath) throws Exception {
		
		try {
			File file = new File(filePath);
			FileInputStream f_ins = new FileInputStream(filePath);
			try {
				// The buffer is sized from the file length and filled by one read call; decoding
				// uses the platform default charset.
				byte[] buffer = new byte[(int)file.length()];
				f_ins.read(buffer);
				return new String(buffer);
			} finally {
				f_ins.close();
			}
		
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 文字列をテキストファイルに出力する（上書き許可）
	 * @param folderPath	出力先フォルダ
	 * @param fileName	出力ファイル名(パス指定無し)
	 * @param data	出力文字列
	 */
	public static int writeFile(String folderPath, String fileName, String data) {
		return writeFile(folderPath, fileName, data, true);
	}

	/**
	 * 文字列をテキストファイルに出力する
	 * @param folderPath	出力先フォルダ
	 * @param fileName	出力ファイル名
	 * @param data	出力文字列
	 * @param isOverWrite	上書き許可フラグ(true=許可)
	 */
	public static int writeFile(
			String folderPath, String fileName, String data,
			boolean isOverWrite) {

		// Result codes are 14 with no SD card, 409 when the file exists and overwriting is off, -1
		// when creating or writing fails, and 0 otherwise.
		if (!Utility.hasSDCard()) return 14;

		int ret = 0;

		File file = new File(folderPath + "/" + fileName);
		if (isOverWrite || !file.exists()) {
			FileOutputStream fos = null;
			try {
				File folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				fos = new FileOutputStream(folderPath + "/" + fileName);
				// The string is encoded with the platform default charset.
				fos.write(data.getBytes());

			} catch (Exception e) {

				ret = -1;

			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e2) {
				}
			}
		} else {
			// 上書き不可で既に存在する
			ret = 409;
		}

		return ret;
	}

	/**
	 * 文字コード推定メソッド
	 * @param bytes 判定対象データ
	 * @return 推定された文字コード名
	 */
	private static String guessEncoding(byte[] bytes) {

		UniversalDetector detector = new UniversalDetector(null);
			
		// At most CHECK_BLOCK_SIZE bytes are fed to the detector.
		if (bytes.length > CHECK_BLOCK_SIZE) {
			detector.handleData(bytes, 0, CHECK_BLOCK_SIZE);
		} else {
			detector.handleData(bytes, 0, bytes.length);
		}
		// 現時点の detector の状態から判断できる文字コードの名前を取得
		detector.dataEnd();
		// Null when no charset could be decided; readTextFile then decodes with the platform
		// default.
		String encoding = detector.getDetectedCharset();

		// 次の判断のためにステートマシンを初期化
		detector.reset();

		return encoding;
	}

	/**
	 * Reader - String 変換
	 * 
	 * @param is 読み込み元
	 * @return 読み込んだ文字列
	 */
	public static String convertStreamToString(InputStreamReader is)
			throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(is);
				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing "\n" whatever terminator it had, so a file whose
					// last line lacks one gains it.
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			// A null reader yields an empty string instead of an exception.
			return "";
		}
	}
	
}
