/*
 * Splits a file on disk or an in-memory byte array into upload blocks of at most 1 MiB. It keeps
 * the next read offset (writePos) and the current block length (dataSize), and hashes the whole
 * content with MD5 once at construction. getData returns the block at writePos and moves writePos
 * forward by dataSize. next() returns false at the end and otherwise sizes the following block
 * from the bytes left. setWritePos moves the offset, and the next call to next() sizes the block
 * from that point. For 2,500,000 bytes the blocks are 1,048,576, 1,048,576 and 402,848 bytes.
 */
package asia.proxure.shareserver;

import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UploadFile {
	/**
	 * Bytes read per pass while hashing a file, so the whole file is never held in memory.
	 */
	private static final int MD5_BLOCK_SIZE = 524288;
	private static final int UPLOAD_BLOCK_SIZE = 1048576;

	private long fileSize = 0;
	private long fileDate = 0;
	private String fileName = "";
	private long writePos = 0;
	private int dataSize = 0;
	private int blockSize = UPLOAD_BLOCK_SIZE;
	private File uploadFile = null;
	private byte[] uploadData = null;
	private String md5;
	
	public UploadFile(String filename) throws Exception
	{
		try {
			uploadFile  = new File(filename);
			// java.io.File gives 0 for the length and date of a missing file; makeMd5 then returns
			// null, and that becomes the exception thrown below.
			fileDate = uploadFile.lastModified();
			fileSize = uploadFile.length();
			fileName = uploadFile.getName();
			blockSize = UPLOAD_BLOCK_SIZE;
			writePos = 0;
			
			// The first block is the whole content if it is smaller than a block; an empty file
			// gives dataSize 0.
			if ( blockSize > fileSize )
				dataSize = (int)fileSize;
			else
				dataSize = blockSize;
			
			// Hashed once here, so later changes to the file are not reflected in getMD5. A file
			// that cannot be read fails here rather than being sent with no checksum.
			md5 = makeMd5();
			if (md5 == null) {
				throw new IOException("cannot read " + filename);
			}
		} catch (Exception e) {
			// Any failure, the unreadable-file IOException included, reaches the caller wrapped in
			// a plain Exception.
			throw new Exception(e);
		}
	}
	
	public UploadFile(byte[] inUploadData)
	{
		uploadData = inUploadData;
		// A byte array has no timestamp, so creation time stands in for the file date, and
		// fileName stays "".
		fileDate = System.currentTimeMillis();
		fileSize = uploadData.length;
		blockSize = UPLOAD_BLOCK_SIZE;
		writePos = 0;
		if ( blockSize > fileSize )
			dataSize = (int)fileSize;
		else
			dataSize = blockSize;
		
		md5 = makeMd5();
	}
	
	public String getFileSize() 
	{
		return Long.toString(fileSize);
	}

	public long getFileSizeL()
	{
		return fileSize;
	}

	public String getFileDate() 
	{
		// Formats the date as an HTTP-style GMT string with English day and month names.
		SimpleDateFormat strDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		strDateFormat.setTimeZone(TimeZone.getTimeZone("GMT") );
		String strDate = strDateFormat.format( fileDate );
		// Cuts the text at the first "+", so any zone offset written after the zone name is
		// dropped.
		if(strDate.indexOf( "+" ) != -1 ){
			strDate = strDate.substring(0, strDate.indexOf( "+" ));
		}
		return strDate;
	}
	
	public String getFileName() 
	{
		return fileName;
	}

	public String getWritePos() 
	{
		return Long.toString(writePos);
	}
	
	public long getWritePosL()
	{
		return writePos;
	}

	public void setWritePos(long pwritePos) 
	{
		writePos = pwritePos;
	}

	public String getDataSize() 
	{
		return Integer.toString(dataSize);
	}

	public int getDataSizeInt()
	{
		return dataSize;
	}

	public byte[] getData() throws Exception
	{
		// The buffer is sized to the current block, so next() must have set dataSize for this
		// position.
		byte[] plane = new byte[dataSize];
		
		if ( uploadFile != null ){
			try {
				// The file is opened again on each call and closed in the finally block, so no
				// handle stays open between blocks.
				RandomAccessFile randomfile = new RandomAccessFile(uploadFile,"r");
				try {
					randomfile.seek(writePos);
					randomfile.read(plane);
				} finally {
					randomfile.close();
				}
			} catch (FileNotFoundException e) {
				throw new Exception(e);
			} catch (IOException e) {
				throw new Exception(e);
			}
			// The offset moves forward only after a successful read; on an exception it stays
			// where it was.
			writePos = writePos + dataSize;
		} else {
			
		    // Copies the current block from the array at writePos; the int cast is needed because
		    // System.arraycopy takes int offsets.
		    System.arraycopy(uploadData, (int)writePos, plane, 0, dataSize);
			writePos = writePos + dataSize;
		}
		return plane;
	}
	
	public boolean next()
	{
		boolean result=false;

		// At or past the end, dataSize is left as it was and false tells the caller to stop.
		if ( writePos >= fileSize )
			result = false;
		else {
			result = true;
			// The last block shrinks to the bytes left, so getData never reads past fileSize.
			if ( ( writePos + blockSize ) > fileSize ) 
				dataSize = (int)(fileSize - writePos);
			else
				dataSize = blockSize;
		}
			return result;
	}

	public String getMD5()
	{
		return md5;
	}

	private String makeMd5()
	{
		int byteCount;
		MessageDigest md;
		byte [] digest;
		String result = null;
		byte [] plane = new byte[MD5_BLOCK_SIZE];
		try {
			md = MessageDigest.getInstance("MD5");
			if ( uploadFile != null ){
				FileInputStream in = new FileInputStream(uploadFile);
			
				try {
					// read returns -1 at end of stream, and the loop stops on any count that is
					// not positive.
					while ( (byteCount = in.read(plane)) > 0 ) 
						md.update(plane, 0, byteCount);
				} finally {
					in.close();
				}
			} else {
				md.update(uploadData);
			}
			digest = md.digest();
			// The 16-byte MD5 digest is turned into text by Utility.asHex.
			result = Utility.asHex(digest);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e) {
		}
		// null if hashing failed, since every exception above is swallowed; the file constructor
		// turns that into an exception.
		return result;
	}
}
