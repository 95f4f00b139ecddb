/*
 * Writes downloaded bytes to files, either through one stream kept open across writeFile calls or
 * in one shot through the static helpers. A constructor opens the stream, writeFile feeds it, and
 * closeFile ends it; a failed open leaves the stream null. Files that
 * Utility.isOfflineDownloadFile flags get an 8-byte current-time prefix before their data.
 */
package jp.co.ixberix.shareserver;

import android.content.Context;

import asia.proxure.keepdata.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadInfo {

	/** OutputStream */
	private FileOutputStream mOutStream = null;

	public DownloadInfo(Context context, String filename){

		// Every file in the app's private file area is deleted first, so only the new file remains
		// there.
		try {
			//削除系は一応しておく
			String[] files = context.fileList();
			for (int i = 0; i < files.length; i++) {
				context.deleteFile(files[i]);
			}

			mOutStream = context.openFileOutput(filename,Context.MODE_PRIVATE);
		} catch (Exception ex) {
			mOutStream = null;
		}
	}


	public DownloadInfo(String filePath, boolean isAppend){
		boolean offlieFile = Utility.isOfflineDownloadFile(filePath);
		try {
			// A path with no slash makes lastIndexOf return -1 and substring throw, which ends in
			// the catch with a null stream.
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
			File dirPathObj = new File(dirPath);
			if(!dirPathObj.exists()){
				dirPathObj.mkdirs();
			}
			mOutStream = new FileOutputStream(filePath, isAppend);
			// The time prefix is written only when a new file is started, not when appending to an
			// existing one.
			if(offlieFile && !isAppend){
				byte offLineData[] = new byte[8];
				Utility.long2Byte(offLineData, System.currentTimeMillis());
				mOutStream.write(offLineData);
			}
		}catch (Exception ex) {
			if (mOutStream != null) {
				closeFile();
			}
			mOutStream = null;
		}
	}

	/**
	 * Returns 0 on success, 14 when no SD card is present either before the write or after a
	 * failed write, and -1 for any other write failure. A failed write also closes the stream.
	 */
	public int writeFile(byte[] readBufUF) {

		int retcd = 0;

		if (Utility.hasSDCard()) {
			try {
				mOutStream.write(readBufUF);
			} catch (Exception ex) {
				closeFile();
				if (!Utility.hasSDCard()) {
					retcd = 14;
				} else {
					retcd = -1;
				}
			}
		} else {
			retcd = 14;
		}

		return retcd;
	}

	public void closeFile()
	{
		try {
			mOutStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

    public static int writeSdFile(String filePath, byte[] writeData) {
		int retcd = 0;
    	if (filePath == null || "".equals(filePath)){
    		retcd = -1;
    		return retcd;
    	}
    	boolean offlieFile = Utility.isOfflineDownloadFile(filePath);
    	FileOutputStream fout = null;
		try {
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
			File dirPathObj = new File(dirPath);
			if(!dirPathObj.exists()){
				dirPathObj.mkdirs();
			}
			fout = new FileOutputStream(filePath, false);
			if(offlieFile){
				byte offLineData[] = new byte[8];
				Utility.long2Byte(offLineData, System.currentTimeMillis());
				fout.write(offLineData);
			}
	    	fout.write(writeData);
	    	fout.close();
		} catch (Exception ex) {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
			retcd = -1;
		}
		return retcd;
    }

	/**
	 * Write to a file (local). Returns 0 on success, -1 on failure.
	 *
	 * @param fileName
	 * @param binByte
	 * @return result
	 */
	public static int writePrivateFile(Context mContext, String fileName, byte[] binByte ) {
		// Like the first constructor, this clears every private file before writing, and the
		// stream is closed in finally even if the write fails.
		int result = -1;

		if (fileName == null || "".equals(fileName)){
			result = -1;
    		return result;
		}

		try {
			FileOutputStream out;

			String[] files = mContext.fileList();
			for (int i = 0; i < files.length; i++) {
				mContext.deleteFile(files[i]);
			}

			out = mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);

			try {
				out.write(binByte);
			} finally {
				out.close();
			}

			result = 0;
		} catch (Exception ex) {
			result = -1;
		}

		return result;
	}

}
