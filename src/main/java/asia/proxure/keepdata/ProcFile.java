/*
 * Reads and writes local text files. readTextFile reads a file in blocks, guesses its charset from
 * the first bytes and returns the text with CRLF turned into LF, or an empty string on any
 * failure. isOverSize lets a caller check the size limit before reading. readFavFile reads a whole
 * file with the platform default charset and passes errors on, and writeFile stores a string in a
 * folder it creates, reporting the outcome as an int code. All methods are static and share no
 * state.
 */
package asia.proxure.keepdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * テキストファイル読み込みクラス。
 */
public class ProcFile {

	/** 最大文字数。 */
	public static final int MAX_LENGTH = 100000 ;
	/** 読み込み最大サイズ（300KB）。 */
	private static final int READ_MAX_SIZE = 300 * 1024;
	/** 読み込み1ブロックサイズ（100KB）。 */
	private static final int READ_BLOCK_SIZE = 100 * 1024;
	/** 形式判定1ブロックサイズ（1KB）。 */
	private static final int CHECK_BLOCK_SIZE = 1024;
	
	
	/**
	 * 最大サイズを超えているか判定
	 * @return true:超えてる false:読み込める。（読み込めない場合もfalseになる）
	 */
	public static boolean isOverSize(String strFilePath) {
		try {
			File file = new File(strFilePath);
			// The limit is 307200 bytes, so a 307201-byte file is over it; File.length() gives 0
			// for a missing path, which counts as within the limit.
			return file.length() > READ_MAX_SIZE;
		}
		catch(Exception e) {
		}
		return true;
	}
	
	/**
	 *  テキストファイルを読み込みます。
	 *  文字コードの判定はCHECK_BLOCK_SIZE分のデータで判定を行います。
	 *  頭の部分の極端に文字コードが異なる場合、もっと読み込んだ方がよいです。
	 *  読み込めない場合は空文字を返します。
	 */
	public static String readTextFile(String strFilePath) throws Exception {
		
		byte[] retByte = {};
		FileInputStream  f_ins = null;
		try {
			File file = new File(strFilePath);
			
			long fileSize = file.length();
			
			f_ins = new FileInputStream(strFilePath);
			// The block count rounds up: a 256000-byte file gives 256000 / 102400 = 2 with 51200
			// left over, so 3 blocks.
			int blockCnt = (int)fileSize / READ_BLOCK_SIZE;
			if(fileSize % READ_BLOCK_SIZE > 0)
				blockCnt ++;
			
			
			for (int i=0;i<blockCnt;i++) {
				int readBlockSize;
				
				// A file smaller than one block gets a single buffer of exactly its size; a larger
				// file uses full 102400-byte buffers for every block, the last one included.
				if(fileSize < READ_BLOCK_SIZE) {
					readBlockSize = (int)fileSize;
				}
				else {
					readBlockSize = READ_BLOCK_SIZE;
				}
				
				byte[] buff = new byte[readBlockSize];

				// Only ret, the count actually read, is passed to arrayadd, so a short final read
				// contributes just its bytes to retByte.
				int ret = f_ins.read(buff, 0, buff.length);
				retByte = Utility.arrayadd(retByte, buff, ret);
			}
			
			String readString;
			// Detection looks only at the first CHECK_BLOCK_SIZE bytes of the collected content,
			// not the whole file.
			String encoding = guessEncoding(retByte);
			// No result, Shift_JIS and Windows-1252 are all decoded as MS932. Any other result is
			// decoded with the detected charset.
			if(encoding == null || encoding.equals("SHIFT_JIS") || encoding.equals("WINDOWS-1252")){
				readString = new String(retByte, "MS932");
			} else {
				readString = new String(retByte, encoding);
			}
			
			// Windows line endings become LF; a lone CR is left as it is.
			String s = readString.replace("\r\n", "\n");
			
			f_ins.close();
			
			return s;
		}
		catch(Exception e) {
			// Any failure ends here, whether opening, reading or decoding with a charset name the
			// detector returned; the stream is closed and an empty string returned instead of the
			// exception.
			e.printStackTrace();
			if (f_ins != null) {
				try {
					f_ins.close();
				} catch (IOException ce) {
				}
			}
			return "";
		}		
	}
	
	/**
	 * テキストファイルを読み込みます。
	 * お気に入りフォルダからファイルを読み込む。
	 * @param filePath ファイルパス
	 * @throws IOException 読み込み出来ない場合
	 */
	public static String readFavFile(String filePath) throws Exception {
		try {
			File file = new File(filePath);
			FileInputStream f_ins = new FileInputStream(filePath);
			try {
				// The buffer is sized to the whole file and passed to one read call, and the bytes
				// are decoded with the platform default charset.
				byte[] buffer = new byte[(int)file.length()];
				f_ins.read(buffer);
				return new String(buffer);
			} finally {
				f_ins.close();
			}
		}
		catch (Exception e) {
			// Exceptions are rethrown unchanged; the finally block has already closed the stream.
			throw e;
		}
	}
	
	/**
	 * テキストファイルを出力します。
	 */
	public static int writeFile(String folderPath, String fileName, String data) {
		// Defaults to overwriting an existing file.
		return writeFile(folderPath, fileName, data, true);
	}
	
	/**
	 * テキストファイルを出力します。
	 */
	public static int writeFile(String folderPath, String fileName, String data, boolean isOverWrite) {
		// SDチェック
		if(!Utility.hasSDCard()) {
			// Returns 14 when hasSDCard reports no card and 409 when the file exists and
			// overwriting is off; neither case touches the file system.
			return 14;
		}
		
		// ファイルの有無チェック
		File file = new File(folderPath + "/" + fileName);
		if(!isOverWrite && file.exists()) {
			return 409;
		}

		// Stays 0 on success and becomes -1 if creating the folders, opening or writing fails.
		int exec = 0;
	    FileOutputStream fos = null;        
	    try {
	    	File folder = new File(folderPath);
	    	if( !folder.exists() )
	    		folder.mkdirs();

	        fos = new FileOutputStream(folderPath + "/" + fileName);
	        // getBytes encodes with the platform default charset.
	        fos.write(data.getBytes());
	    } catch (Exception e) {
	    	exec = -1;
	    } finally {
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (Exception e) {
	            }
	        }
	    }
	    return exec;
	}
	
	/**
	 * 読み込んだデータのバイト配列から、文字コード形式を判定します。
	 */
	private static String guessEncoding(byte[] bytes) {
		UniversalDetector detector = new UniversalDetector(null);

		// Feeds the detector at most 1024 bytes; dataEnd makes it conclude, and getDetectedCharset
		// gives null when it could not decide, which readTextFile decodes as MS932.
		if(bytes.length > CHECK_BLOCK_SIZE) {
			detector.handleData(bytes, 0, CHECK_BLOCK_SIZE);
		}
		else {
			detector.handleData(bytes, 0, bytes.length);
		}
		detector.dataEnd();
		String encoding = detector.getDetectedCharset();
		// The detector state is cleared only after the result has been read.
		detector.reset();
		
    	return encoding;
	}
	
	/**
	 * InputStreamをString形式に変換します。
	 * @param is InputStream
	 */
	public static String convertStreamToString(InputStreamReader is) throws IOException {
		String s = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(is);
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine strips line terminators, so every line, the last included, gets one
					// "\n": "a\r\nb" becomes "a\nb\n".
					sb.append(line).append("\n");
				}
			} finally {
				// The given reader is closed even when reading fails; a null reader yields "".
				is.close();
			}
			s = sb.toString();
		}
		return s;
	}
}
