/*
 * Static helpers shared across the app for formatting numbers, dates and sizes, converting bytes
 * and hex, encoding URLs, encrypting strings, copying and pruning files under the app root,
 * checking external storage, and finding the device's IP address. The getDateStr overloads all end
 * in getDateStr(format, long), and convDate parses a space-separated timestamp of the shape
 * getGMTDate produces, using convMonthToInt for the month. clearRootFolder walks the app root and,
 * for each child, picks deleteDirOrFiles, deleteFolder or deleteSendFolders. Two pieces of static
 * state are shared: mOfflineConfig, loaded lazily by getOfflineConfig and updated by
 * setMyFolderTimeToCurrentTime, and mOldClickTime, which isClickEvent uses to throttle repeated
 * clicks.
 */
package asia.proxure.keepdata.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.view.Display;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.OfflineConfig;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.shareserver.CommCoreSubUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class Utility {
	
	/** 暗号化アルゴリズム */
	private static final String CRYPER_ALGORITM = "AES/CBC/PKCS5Padding";
	/**
	 * Its getBytes() result is the IV given to the AES cipher in aesEncrypt.
	 */
	private static final String INITAIL_VECTOR = "";
	/**
	 * Cached offline settings; null means not loaded yet, so getOfflineConfig reads them from disk
	 * on demand.
	 */
	private static OfflineConfig mOfflineConfig = null;
    /**
     * Time in ms of the last click accepted by isClickEvent; starting at 0 means the first call is
     * accepted.
     */
    private static long mOldClickTime = 0;
	
	/**
	 * ディスプレイサイズを取得します。
	 * @param activity
	 * @return
	 */
	public static Point getDisplaySize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point pt = new Point();
		// getSize fills the point with the display width in x and the height in y, in pixels.
		display.getSize(pt);
		return pt;
	}
	
    public static String FormatInt2(int value) {
        String ret = null;
        // Pattern "00" pads to at least two digits but never cuts: 7 gives "07", 123 gives "123",
        // and -5 gives "-05".
        DecimalFormat retFormat = new DecimalFormat("00");
        ret = retFormat.format(value);
        return ret;
    }

    public static String FormatInt4(int value) {
        String ret = null;
        // Pads to at least four digits, so 42 gives "0042"; wider values are kept whole.
        DecimalFormat retFormat = new DecimalFormat("0000");
        ret = retFormat.format(value);
        return ret;
    }
    
    public static String FormatInt5(int value) {
        String ret = null;
        // Pads to at least five digits, so 42 gives "00042".
        DecimalFormat retFormat = new DecimalFormat("00000");
        ret = retFormat.format(value);
        return ret;
    }
    
    /**
     * 文字列の先頭にゼロを付与します
     * @param target
     * @return
     */
    public static String addZeroHead(String target,int col) {
    	String ret = target;
    	if ( ret == null) {
    		ret = "";
    	}
    	
        // The loop prepends one "0" per missing character until the length reaches col; a target
        // already col long or longer gives j of zero or less and stays as it is, e.g. "42" with
        // col 5 gives "00042".
        int j = col - target.length();
        for (int i = 0; i < j; i++) {
            ret = "0" + ret;
        }
    	return ret;
    }
    
    /**
     * 前後のスペースを取り除きます
     * すべてスペースのときには取り除かない
     * @param inValue
     * @return
     */
    public static String trimSpace(String inValue){
    	String outValue = "";
    	if(inValue == null){
    		return outValue;
    	}
    	outValue = inValue.trim();
    	// When trimming leaves nothing (the input is empty or all whitespace), the untouched input
    	// is returned instead, so "   " stays "   ".
    	if("".equals(outValue)){
    		outValue = inValue;
    	}
    	return outValue;
    }
    
    public static String toHankaku(String value) {
        // A null value makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(value);
        for(int i=0;i<sb.length();i++){
            int c = sb.charAt(i);
            /* 0xFF01-0xFF5Eの範囲だったら */
            if(c >= 0xFF01 && c <= 0xFF5E){
                /* それから0xFEE0引いたものが半角の文字コードなので、ここでcastする */
                char c2 = (char)(c - 0xFEE0);
                /* 置換する */
                sb.setCharAt(i,c2);
            }
        }
        return sb.toString();
    }

    /**
     * 表示日付を取得します。
     * @return 表示日付
     */
    public static String getDatePath(){
    	// Defaults to including the day, giving yyyy/MM/dd.
    	return getDatePath(true);
    }

    /**
     * 表示日付を取得します。
     * @param isDay  日の有無
     * @return 表示日付
     */
    public static String getDatePath(boolean isDay){
        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1..12 for the path; the date is taken
        // in the device default time zone.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DATE);

        String datePath = (FormatInt4(year) + "/" + FormatInt2(month));
        if(isDay){
        	datePath += ("/" + FormatInt2(day));
        }
        return datePath;
    }
    
    /**
     * ***yyyyMMddHHmmss***形式のファイル名を取得します
     * @param prefix  先頭文字列
     * @param suffix  末尾文字列
     * @return "prefix***yyyyMMddHHmmss***suffix"
     */
	public static String makeFileName(String prefix, String suffix) {
		// Every field is read from this one Calendar, so all parts describe the same instant; the
		// middle part is always 14 digits, yyyyMMddHHmmss on a 24-hour clock.
		Calendar today = Calendar.getInstance();
		
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int date = today.get(Calendar.DATE);
        int hour = today.get(Calendar.HOUR_OF_DAY);
        int minute = today.get(Calendar.MINUTE);
        int second = today.get(Calendar.SECOND);
        
        return (prefix + FormatInt4(year) + FormatInt2(month) + FormatInt2(date) + 
        		FormatInt2(hour) + FormatInt2(minute) + FormatInt2(second) + suffix);
	}

    /**
     * バイトデータ結合処理
     * @param data1 byte[]
     * @param data2 byte[]
     * @param count int 
     * @return byte[]
     */
    public static byte[] arrayadd(byte[] data1,byte[] data2,int count){
        byte[] retByte = null;
        
        try{
            int count2 = data1.length;
            // The result holds all of data1 followed by the first count bytes of data2. A null
            // array, a negative count or a count larger than data2.length makes the allocation or
            // arraycopy throw, which is caught here and gives null.
            retByte = new byte[count2 + count];
            System.arraycopy(data1, 0, retByte, 0,count2);
            System.arraycopy(data2, 0, retByte, count2,count);
        }catch(Exception e){
            e.printStackTrace();
            retByte = null;
        }
        return retByte;
    }
    /**
     * Return an HexCharacterString if given a byte array
     * 
     * @param bArray
     * @return
     */
    public static final String bytesToHexString(byte[] bArray){
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) 
        {
            // Masking with 0xFF turns negative bytes into 0..255, and a single hex digit gets a
            // leading "0", so each byte becomes two uppercase characters, e.g. {0x0A, (byte)0xFF}
            // gives "0AFF".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2){
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase(Locale.getDefault()));
         }
        return sb.toString();
    }
    
    /**
     * バイト配列を16進数の文字列で返す
     * @param bytes
     * @return
     */
    public static String asHex (byte bytes[]) 
    {
        StringBuffer     strbuf = new StringBuffer(bytes.length * 2);
        int                 i;        
        for (i = 0; i < bytes.length; i++)
        {
            // Produces the lowercase form of bytesToHexString, e.g. {0x0A, (byte)0xFF} gives
            // "0aff"; getStringMD5 relies on this for its 32-character digest text.
            int            bt = bytes[i] & 0xff;
            if (bt < 0x10) {
                strbuf.append("0");
            }
            strbuf.append(Integer.toHexString(bt));
        }
        return strbuf.toString();
    }
    


    /**
     *  16進数テキストを、バイト配列に変換
     * @param hex String
     * @return byte[]
     */
    public static byte[] asByteArray (String hex){
	    // Each output byte comes from two hex digits; length/2 rounds down, so an odd final digit
	    // is ignored. For example, "0aff" gives {10, -1}, because 0xff parses to 255 and the byte
	    // cast wraps it. Non-hex text throws NumberFormatException.
	    byte bytes[] = new byte[hex.length() / 2];
	    int i;
	    for (i = 0; i < bytes.length; i++){
	        bytes[i] =  (byte) Integer.parseInt(hex.substring(2*i, 2*(i+1)), 16);
	    }
	    return bytes;
    }
    
    /**
     * 月→英語文字列
     * @param month 1～12
     * @return
     */
    public static String convMonthToEn(int month){
		String strMonth = "";
		// Expects 1..12; any other number returns "".
		switch (month){
			case 1:	strMonth = "January";
			        break;
		    case 2:	strMonth = "February";
		            break;
		    case 3:	strMonth = "March";
		            break;
		    case 4:	strMonth = "April";
		            break;
		    case 5:	strMonth = "May";
		            break;
		    case 6:	strMonth = "June";
		            break;
		    case 7:	strMonth = "July";
		    		break;
		    case 8:	strMonth = "August";
		    		break;
		    case 9:	strMonth = "September";
		    		break;
		    case 10:strMonth = "October";
		    		break;
		    case 11:strMonth = "November";
		    		break;
		    case 12:strMonth = "December";
	    		break;
            default:
                break;
		}
		return strMonth;
    }

	/**
	 * 月文字列→カレンダ月(0～11)変換
	 * @return
	 */
    private static int convMonthToInt(String month){
		// Matches three-letter English abbreviations regardless of case and returns Calendar's
		// zero-based month. "jan", null, empty and any unrecognised text all give 0, which is
		// January.
		int monthNum = 0;
		if (month != null && !month.equalsIgnoreCase("")){
			if (month.equalsIgnoreCase("feb"))
				monthNum = 1;
			else if (month.equalsIgnoreCase("mar"))
				monthNum = 2;
			else if (month.equalsIgnoreCase("apr"))
				monthNum = 3;
			else if (month.equalsIgnoreCase("may"))
				monthNum = 4;
			else if (month.equalsIgnoreCase("jun"))
				monthNum = 5;
			else if (month.equalsIgnoreCase("jul"))
				monthNum = 6;
			else if (month.equalsIgnoreCase("aug"))
				monthNum = 7;
			else if (month.equalsIgnoreCase("sep"))
				monthNum = 8;
			else if (month.equalsIgnoreCase("oct"))
				monthNum = 9;
			else if (month.equalsIgnoreCase("nov"))
				monthNum = 10;
			else if (month.equalsIgnoreCase("dec"))
				monthNum = 11;
		} else {
			monthNum = 0;
		}
		return monthNum;
    }
	
    /**
     * 文字列時刻→時刻変換
     * @param gmtDate 文字列時刻
     * @param strFormat 書式
     */
    public static String convDate(String gmtDate, String strFormat){
    	// Uses the normal format even when the date is today.
    	return convDate(gmtDate, strFormat, false);
    }
    
    
    /**
     * 文字列時刻→時刻変換
     * @param gmtDate 文字列時刻
     * @param strFormat 書式
     * @param bScheduleFlg 日付が本日と同じ場合は別の書式で返す
     */
    @SuppressLint("SimpleDateFormat")
	public static String convDate(String gmtDate, String strFormat, boolean bScheduleFlg) {
        String strRet = "";
        int valDay = 0;
        int valMon = 0;
        int valYear = 0;
        int valHour = 0;
        int valMin = 0;
        int valSec = 0;
        TimeZone timeZone = null;
        String frmDate;	//時刻表示書式
        
        if ("".equals(gmtDate)){
        	strRet = "";
        } else {
	        if ("".equals(strFormat)){
	        	strFormat = "yyyy-MM-dd HH:mm:ss";
	        }
	        try {
	            // The input is split on single spaces and needs at least six tokens: weekday
	            // (ignored), day, month abbreviation, year, HH:mm:ss and a time zone ID, e.g.
	            // "Tue, 05 Mar 2024 10:00:00 GMT". Too few tokens, non-numeric parts or a null
	            // gmtDate throw inside this try, so the method returns "".
	            String[] strWk = gmtDate.split(" ");
	            valDay = Integer.parseInt(strWk[1]);
	            valMon = convMonthToInt(strWk[2]);
	            valYear = Integer.parseInt(strWk[3]);
	            valHour = Integer.parseInt(strWk[4].split(":", 0)[0]);
	            valMin = Integer.parseInt(strWk[4].split(":", 0)[1]);
	            valSec = Integer.parseInt(strWk[4].split(":", 0)[2]);
	            // TimeZone.getTimeZone falls back to GMT for an unknown ID, so an odd zone token
	            // does not fail; it is read as GMT.
	            timeZone = TimeZone.getTimeZone(strWk[5]);
	            Calendar cal = Calendar.getInstance(timeZone);
	            // The parsed day is compared with today in that same zone; with bScheduleFlg set
	            // and a match, only HH:mm is shown.
	            if(bScheduleFlg && valYear == cal.get(Calendar.YEAR) && valMon == cal.get(Calendar.MONTH) && valDay == cal.get(Calendar.DATE)){
	            	frmDate = "HH:mm";
	            }else{
	            	frmDate = strFormat;
	            }
	            // Milliseconds keep the value they had at getInstance, which the second-precision
	            // formats below do not show.
	            cal.set(valYear, valMon, valDay, valHour, valMin, valSec);
	            // No zone is set on the formatter, so the instant is rendered in the device
	            // default zone: 10:00:00 in zone GMT shows as 19:00:00 on a device at UTC+9. A
	            // null strFormat makes this constructor throw, and the catch then returns "".
	            SimpleDateFormat format = new SimpleDateFormat(frmDate,Locale.US);
	            Date date1 = cal.getTime();
	            strRet = format.format(date1);
	       } catch (Exception e) {
	    	   e.printStackTrace();
	    	   strRet = "";
	       }
        }
        return strRet;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMillisecond(long millisecond){
        String frmDate = "mm:ss";

        // Lengths of up to one hour show as mm:ss, e.g. 125,000 ms gives "02:05"; longer ones add
        // hours, e.g. 3,725,000 ms gives "01:02:05".
        if(millisecond > 1 * 60 * 60 * 1000){
            frmDate = "HH:mm:ss";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(frmDate,Locale.US);
        // A length, not a time of day: no time zone offset is added to it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(millisecond);
    }

    public static String getDateStr(String year,String month,String day,String format){

        Calendar currYmd = Calendar.getInstance();
        try{
            // Moves the calendar to the first day of the given year and month, with the 1-based
            // month text changed to Calendar's 0-based value; the time of day stays the current
            // time. If either string is not a number, the exception is swallowed and the calendar
            // stays at now.
            currYmd.set(Integer.valueOf(year),Integer.valueOf(month) - 1, 1);
        }catch(Exception e){
        }

        return getDateStr(format,currYmd.getTimeInMillis());
    }

    public static String getDateStr(String format){
        // Formats the current instant; an empty format selects the default pattern in the overload
        // below.
        return getDateStr(format,System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateStr(String format,long date) {

        if("".equals(format)){
        	format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdformat = new SimpleDateFormat(format,Locale.US);
        // DateFormat.format accepts a Number as milliseconds since the epoch, so the long is boxed
        // and rendered in the device default time zone.
        return sdformat.format(date);
    }

    /**
     * 文字列を日付型に変換
     * @param strDate
     * @return
     */
    public static Calendar stringToDate(String strDate){
    	Calendar calDate = Calendar.getInstance();
        try{
            // Date.parse reads text such as "Tue, 05 Mar 2024 10:00:00 GMT". If it cannot parse
            // the text, the exception is swallowed and the returned calendar holds the current
            // time, so callers cannot tell a failure from a real value.
            calDate.setTimeInMillis(Date.parse(strDate));
        }catch(Exception e){
        }
        return calDate;
    }
    
    /**
     * 日付文字列をDateに変換
     * @param dateStr 日付文字列
     * @param format 日付形式文字列
     * @return Date型、dateStrが処理できない場合はnullを返す
     */
	public static Date stringToDate(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.US);

        Date date = null;
        try {
            // Only ParseException is caught here, which gives null; a null dateStr or format
            // throws out of the method.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        return date; 
    }

    /**
     * GMTの現在日時を取得
     * @return "E, dd MMM yyyy HH:mm:ss z"
     */
    public static String getCurrentGMTDate(){
        Calendar today = Calendar.getInstance();
        // The current instant comes from the calendar, and getGMTDate renders it in GMT whatever
        // the device zone is.
        return getGMTDate(today.getTimeInMillis());
    }
    
    /**
     * long型の日時をGMT時刻のLocale.US形式に変換
     * @param timstamp
     * @return "E, dd MMM yyyy HH:mm:ss z"
     */
    
    @SuppressLint("SimpleDateFormat")
	public static String getGMTDate(long timstamp) {
        SimpleDateFormat strDateFormat = 
            new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // With the formatter in GMT, the "zzz" part renders as the GMT zone name, so the result
        // reads like "Tue, 05 Mar 2024 10:00:00 GMT".
        strDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strDate = strDateFormat.format(timstamp);
        // If the zone text carries an offset such as "GMT+00:00", everything from the "+" on is
        // cut away, leaving only "GMT".
        if (strDate.indexOf("+") != -1) {
            strDate = strDate.substring(0, strDate.indexOf("+"));
        }
        return strDate;
    }

 	public static String sizeString(BigDecimal size){
        BigDecimal tmpSize = new BigDecimal(0);
        String unit = "";
		// Each pair of compareTo tests means "at least", and the thresholds are binary
		// (1024-based). Values at or above 1 GiB are divided to one decimal place, and if that GB
		// figure is 1024 or more it is divided once more to give TB, e.g. 2,199,023,255,552 bytes
		// is 2048.0 GB, which becomes "2.0 TB".
		if(size.compareTo(new BigDecimal(1024*1024*1024)) == 1 || size.compareTo(new BigDecimal(1024*1024*1024)) == 0){
			size = size.divide(new BigDecimal(1024*1024*1024),1,BigDecimal.ROUND_HALF_UP);
			tmpSize = size.divide(new BigDecimal(1024),1,BigDecimal.ROUND_HALF_UP);
			if(tmpSize.compareTo(new BigDecimal(1)) == 1 || tmpSize.compareTo(new BigDecimal(1)) == 0){
				unit = "TB";
				size = tmpSize;
			}else{
				unit = "GB";
			}
		}else if(size.compareTo(new BigDecimal(1024*1024)) == 1 || size.compareTo(new BigDecimal(1024*1024)) == 0){
			size = size.divide(new BigDecimal(1024*1024),1,BigDecimal.ROUND_HALF_UP);
			unit = "MB";
		}else if(size.compareTo(new BigDecimal(1024)) == 1 || size.compareTo(new BigDecimal(1024)) == 0){
			size = size.divide(new BigDecimal(1024),1,BigDecimal.ROUND_HALF_UP);
			unit = "KB";
		}
		
		String ret = size.toString();
		return ret + " " + unit;
    }

    /**
     * フォルダーサイズを計算する
     * @param directory
     * @return
     */
    public static long calDirectorySize(File directory){
		long directorySize = 0;
		// A null argument or a path that is not a directory gives 0. The directory's own entry
		// length is not counted, but each subdirectory's entry length is added along with
		// everything found inside it by recursion.
		if (directory != null && directory.isDirectory()) {
		    File[] files = directory.listFiles();
		    for (File file : files) {
		        if (file.isFile()) {
		        	directorySize += file.length();
		        } else if (file.isDirectory()) {
		        	directorySize += file.length();
		            directorySize += calDirectorySize(file);
		        }
		    }
		}else {
			return 0;
		}
		return directorySize;
    }

    /**
     * DESにより暗号化し、Base64文字列で返す
     * @param str 暗号化する文字列
     * @param _secretKey 暗号化キー
     * @return 暗号化後の文字列、失敗時はnull
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String str,String _secretKey)
	{
		byte[] tokenBase64Bytes = null;
		
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[]{}); 
        SecretKeySpec sKey = new SecretKeySpec(_secretKey.getBytes(), "DES");
        Cipher c = null;
        try {
			c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}
        try {
			c.init(Cipher.ENCRYPT_MODE, sKey, paramSpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}       

        try {
			// The plaintext is converted to bytes with the platform default charset, and decrypt
			// turns bytes back with the same default, so both ends must share it.
			byte[] outputdata = c.doFinal(str.getBytes());
    		char[] encodeData = Base64Coder.encode(outputdata);
    		// The Base64 characters are made into a String and then into bytes, and the return
    		// turns those bytes back into a String, so the caller receives the Base64 text. If
    		// doFinal fails, tokenBase64Bytes stays null and the method returns null.
    		tokenBase64Bytes  = String.valueOf(encodeData).getBytes();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return tokenBase64Bytes == null ? null : new String(tokenBase64Bytes);
	}
    /**
     *  暗号解読処理
     * @param str String
     * @return String
     */
    public static String decrypt(String str, String _secretKey){
    	byte[] decodeData;
		try{
		    // Mirrors encrypt: the Base64 text is decoded, then decrypted with
		    // DES/CBC/PKCS5Padding using the same key bytes. A failure at any stage returns null,
		    // including bad Base64, which is caught as a generic Exception here. A wrong key
		    // usually shows up as BadPaddingException.
		    decodeData = Base64Coder.decode(str);
		}catch(Exception e){
			return null;
		}
		
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[]{});
        SecretKeySpec sKey = new SecretKeySpec(_secretKey.getBytes(), "DES");
        Cipher c = null;
        try {
			c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}
        try {
			c.init(Cipher.DECRYPT_MODE, sKey, paramSpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return null;
		}
		byte[] decryptedBytes;
        try {
			decryptedBytes = c.doFinal(decodeData);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return null;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return null;
		}
        
		return new String(decryptedBytes);
    }
    /**
     *  暗号化処理
     * @param srcData String
     * @param strCrid String
     * @return byte[]
     */
	public static byte[] aesEncrypt(String srcData, String strCrid) {
		byte[] ciphertext = null;
		try {
			// The key is taken from the MD5 hex of strCrid.
			String secretKey = getStringMD5(strCrid);
			// asHex of a 16-byte MD5 digest is 32 characters, so only the first 16 hex characters
			// are kept; their 16 bytes make an AES-128 key.
			if (secretKey.length() > 16) {
				secretKey = secretKey.substring(0, 16);
			}

			Cipher cipher = Cipher.getInstance(CRYPER_ALGORITM);
			SecretKeySpec newKey = new SecretKeySpec(secretKey.getBytes(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(INITAIL_VECTOR.getBytes()));
			// The method returns the raw ciphertext bytes, not Base64. Every checked crypto
			// exception is swallowed, which leaves ciphertext null.
			ciphertext = cipher.doFinal(srcData.getBytes());
			
			String.valueOf(Base64Coder.encode(ciphertext));
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
		} catch (InvalidAlgorithmParameterException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}
		return ciphertext;
	}
	
    /**
     * 対象ディレクトリが空の時削除します。
     * @param tmpPath
     */
	public static void deleteFolder(String tmpPath) {
		File localFolder;
		localFolder = new File(tmpPath);
	   	// Only an empty directory is removed; a path that holds files, or that is not a directory,
	   	// is left alone.
	   	if((localFolder.isDirectory()) && (localFolder.listFiles().length <= 0)){
	   		localFolder.delete();
		}
	}

	/**
	 * ファイルを削除します
	 * @param path オブジェクトの完全なパス
	 */
	public static void deleteFile(String path) {
		// A null or empty path is ignored, and a missing file is skipped without error.
		if (path != null && !"".equals(path)) {
			try {
				File localFile = new File(path);
				if (localFile != null
						&& localFile.exists()) {
					localFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ディレクトリまたはファイルを削除します。
	 * @param objFile
	 */
	private static void deleteDirOrFiles(File objFile){
		if (objFile != null && objFile.exists()) {
            // Deletion is depth-first, so children go before their directory, because File.delete
            // only removes empty directories.
            if (objFile.isDirectory()) {
                File[] children = objFile.listFiles();
                for (int i=0; i<children.length; i++) {
                	deleteDirOrFiles(children[i]);
                }
            }
            objFile.delete();
		}
	}
	
	/**
	 * ディレクトリまたはファイルを削除します。
	 * @param strDir 
	 */
	public static void deleteDirOrFiles(String strDir){
		// Keeps the root folder itself and only empties it.
		deleteDirOrFiles(strDir, false);
	}
	
	/**
	 * ディレクトリまたはファイルを削除します。
	 * @param strDir
	 * @param isDelRoot(ルートフォルダを削除するか)
	 */
	public static void deleteDirOrFiles(String strDir, boolean isDelRoot){
		try{
			File cacheFile = new File(strDir);
			if (cacheFile.exists()) {
				// Subdirectories go through the recursive File overload, and plain files are
				// deleted directly. If strDir names a plain file, listFiles returns null, so
				// nothing is removed unless isDelRoot is true.
				File[] objFiles = cacheFile.listFiles();
				if (objFiles != null) {
					for (int i=0; i < objFiles.length; i++) {
						if(objFiles[i].isDirectory()){
							deleteDirOrFiles(objFiles[i]);
						}else{
							objFiles[i].delete();
						}
					}
				}
				if(isDelRoot){
					cacheFile.delete();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 不要な送信メールフォルダを削除します。
	 * @param sendPath String パス
	 * @param time int N時間経過した時間を削除する
	 */
	@SuppressLint("SimpleDateFormat")
	public static void deleteSendFolders(String sendPath,int time){
		if (sendPath == null || "".equals(sendPath)) {
			return;
		}
		
		//SendフォルダPathファイルオブジェクト
		File objFile = new File(sendPath);
		//Sendフォルダが存在し、その中にファイルが存在するとき
		if (objFile.exists() && objFile.isDirectory()) {
			String folderName;	//yyyyMMddHH
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH",Locale.US);
			File[] objFiles = objFile.listFiles();
			if (objFiles != null) {
				for (int i=0; i < objFiles.length; i++) {
					//Sendフォルダ下のフォルダ名
					folderName = objFiles[i].getName();	//フォルダ名yyyyMMddHH
					try{
						// Each child name is read as yyyyMMddHH; a name that does not parse is
						// logged and the child is kept.
						Date dateObj = format.parse(folderName);
						Date nowDate = new Date();
						// The cutoff is now minus time hours in local time, and Date wraps a
						// negative hour back into the previous day. With time 1 at 14:30, a folder
						// for hour 13 (13:00) is before 13:30 and is deleted, while a folder for
						// hour 14 stays.
						nowDate.setHours(nowDate.getHours() - time);
						if(dateObj.compareTo(nowDate) < 0){
							File sendFile = new File(sendPath + "/" + folderName);
							deleteDirOrFiles(sendFile);
						}
					}catch(ParseException e){
						e.printStackTrace();
					}
				}
			}			
		}
	}
	
	/**
	 * キャッシュフォルダの削除
	 * @param upCnt 0:アップロード履歴削除
	 * @param isCache true:キャッシュフォルダを残す
	 * @param bean AppBean
	 */
	public static void clearRootFolder(int upCnt, boolean isCache, AppBean bean) {
		if(bean == null || bean.getPathAppRoot() == null || "".equals(bean.getPathAppRoot())){
			return;
		}else{
			// Each child of the app root is matched to the bean's paths by exact getPath text, so
			// those paths must be written the way File builds child paths, for example without a
			// trailing slash. The cache folder is emptied unless isCache is set, the offline
			// folder is kept, the upload folder is cleared only when upCnt is 0, and the send
			// folder has subfolders older than one hour pruned.
			File rootFolder = new File(bean.getPathAppRoot());
			File[] objFiles = rootFolder.listFiles();
			if (objFiles != null) {
				for (int i=0; i < objFiles.length; i++) {					
					if(objFiles[i].getPath().equals(bean.getPathCacheFile())){
						//キャッシュフォルダ
						if(!isCache){
							deleteDirOrFiles(objFiles[i].getPath());
						}
	        		
					}else if(objFiles[i].getPath().equals(bean.getPathOffline())){
						//ダウンロードフォルダ
						
					}else if(objFiles[i].getPath().equals(bean.getPathUpload())){
						//アップロード履歴フォルダ
						if(upCnt == 0){
							deleteDirOrFiles(objFiles[i].getPath());
							// After emptying, the upload folder itself is removed if nothing in it
							// was left behind.
							deleteFolder(objFiles[i].getPath());
						}
					}else if(objFiles[i].getPath().equals(bean.getPathSend())){
						//送信フォルダ
						deleteSendFolders(objFiles[i].getPath(), 1);	//1時間
					}else{
						// Any other child is emptied but the folder itself stays; a plain file at
						// the root stays too, since listFiles on a file returns null.
						deleteDirOrFiles(objFiles[i].getPath());
					}
				}
			}
		}
	}
	

	/**
	 * 不要なアップロードフォルダを削除します。
	 * @param fullPath  ファイルの完全なパス
	 */
	public static void deleteUpLoadFolders(String fullPath) {
		if (fullPath == null || "".equals(fullPath)) {
			return;
		}
		File localFolder;
		// Starting at the file's parent directory, up to three ancestors are removed one level at
		// a time. The walk stops at the first one that is missing, not a directory or not empty;
		// for "/a/b/c/f.txt" it tries /a/b/c, then /a/b, then /a.
		String tmpPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
		for (int i=0; i < 3; i++) {
			localFolder = new File(tmpPath);
			if((localFolder.exists()) && (localFolder.isDirectory()) && (localFolder.listFiles().length <= 0)){
				localFolder.delete();
				tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf("/"));
			} else {
				break;
			}
		}		
	}

	public static boolean isPhoneNumber(String phoneNumber){
		char[] num = phoneNumber.toCharArray();
		String checked = "";
		for(int i=0;i<num.length;i++){
			if(!checked.contains(String.valueOf(num[i]))){
				return false;
			}
		}
		return true;
	}

	public static boolean isUrl(String url){
	    //空文字、またはhttp/https/ftpで始まる場合はtrue
	    return "".equals(url)||url.startsWith("http://")||url.startsWith("https://")||url.startsWith("ftp://");
	}
	

	/**
	 * 半角英数字だけなのかチェックします。
	 * @param str
	 * @return
	 */
	public static boolean isHankakuOnly(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		// The range 0x20..0x7E is printable ASCII including the space, and matches() must cover
		// the whole string, so a tab, a newline or any non-ASCII character gives false.
		String regText = "[\\x20-\\x7E]+";
		Pattern pattern = Pattern.compile(regText);
		return pattern.matcher(str).matches();
	}
	
	/** 
	 * SSLチェックが正しいか確認 
	 *  
	 * @return SSLチェックがONの場合のみIPアドレスが正しいか判定し、不正な場合はtrueを返す 
	 */  
	public static boolean isCheckSsl(String ipAddress) {
		boolean result = false;
		// The do-while(false) block lets each break jump straight to the return. When
		// AppCommon.checkSsl() is false, no check runs and the method returns false.
		do {
			// IPアドレスチェックが設定ONの場合
			if (AppCommon.checkSsl()) {
				Pattern pattern;
				// IPアドレスチェック用の正規表現インスタンス生成
				pattern = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
				Matcher matcher = pattern.matcher(ipAddress);
				// IPアドレス思われる値ではなかった場合
				if(!matcher.matches()) {
					result = true;
					break;
				}
				
				String[] ipValue = {};
				ipValue = ipAddress.split("\\.");			
		        if(ipValue.length != 4){
		        	result = true;
		        	break;
		        }
		        for(int i = 0;i < ipValue.length;i++){
		        	int intValue = Integer.valueOf(ipValue[i]);
		        	if(intValue < 0 || intValue > 255){
		        		result = true;
		        		break;
		        	}
		        }
			}
		} while (false);
		return result;
	}  
	
	/** 
	 * 拡張区画のルートディレクトリまでのパスを取得 
	 *  
	 * @return ルートディレクトリまでのパス文字列(最後に/を付ける) 
	 */  
	public static String getSDCardPath() {  
	    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();  
	    // The returned path always ends with "/", so callers can append a file name directly.
	    return sdPath + "/";  
	}

	/** 
	 * 拡張区画の有無をtrue/falseで返す。 
	 *  
	 * @return 拡張外部ストレージが存在すればtrue、なければfalseを返す 
	 */  
	public static boolean hasSDCard() {  
	    // Only the MEDIA_MOUNTED state counts; storage mounted read-only reports a different state
	    // and is treated as absent.
	    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  
	    return sdCardExist;  
	}
	
	/**
	 *  外部ストレージの残りサイズが指定したパーセント以下になったかどうかチェック
	 * @param remainPercent：残りサイズ(%)
	 * @return 0:条件を満たさない、13:パーセント以下になった、14:外部ストレージがない
	 */
	@SuppressWarnings("deprecation")
	public static int sdOversizeByPercent(int remainPercent) {
		int status = 0;
		if(!hasSDCard()){
			status = 14;
		} else {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			//总块数
			double nTotalBlocks  = statfs.getBlockCount();
			//空闲块数
			double nAvailaBlock  = statfs.getAvailableBlocks();
			
			// The block counts are doubles so the ratio is not cut to a whole number: with 80 of
			// 1,000 blocks free the ratio is 8.0%, and remainPercent 10 gives 13. A total of zero
			// blocks makes the ratio NaN, the comparison false, and the status 0.
			if((nAvailaBlock / nTotalBlocks * 100) < remainPercent){
				status = 13;
			}
		}
		
		return status;
	}
	/**
	 * 外部ストレージの容量チェック
	 * @param fileSize
	 * @return 0:容量あり　13:容量不足 14:外部ストレージがない
	 */
	@SuppressWarnings("deprecation")
	public static int sdCarsStatus(long fileSize) {
		int status = 0;
		
		if(!hasSDCard()){
			status = 14;
		
		} else {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			long nBlocSize = statfs.getBlockSize();
	        long nAvailaBlock = statfs.getAvailableBlocks();
	        
	        // Free bytes are the product of available blocks and block size in long arithmetic,
	        // e.g. 250,000 × 4,096 = 1,024,000,000. A fileSize equal to the free size still passes
	        // with 0.
	        long nFreeSize  = nAvailaBlock * nBlocSize ;
	
	        if(nFreeSize < fileSize){
	        	status = 13;
	        }
		}
		
        return status;
    }
	
    public static String pathUrlEncode(String str){ 
    	String rtnStr = str;
    	try {
        	rtnStr = URIUtil.encodePathQuery(str);
        	// After path/query encoding, any "$" left in the result is turned into "%24". If
        	// encoding throws, the input is returned unchanged.
        	rtnStr =rtnStr.replace("$", "%24");
		} catch (URIException e) {
			e.printStackTrace();
		}
        return rtnStr;
    }
    
    /**
     * URLエンコード
     * @param str
     * @return
     */
 	public static String encodeAll(String str){
 		String rtnStr = str;
 		try {
 			// URLEncoder gives form encoding: a space becomes "+", "*" is kept and "~" becomes
 			// "%7E". The replaces below turn that into plain percent encoding: "a b*~" gives
 			// "a+b*%7E" and then "a%20b%2A~". A literal "+" in the input is already "%2B" at this
 			// point, so the final replace only affects spaces.
 			rtnStr = URLEncoder.encode(str, "UTF-8");
 			rtnStr = rtnStr.replace("*", "%2A");
 			rtnStr = rtnStr.replace("%7E", "~");
 			rtnStr =rtnStr.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rtnStr;
    }
  
 	 /**
 	  * URLデコード
     * @param str
     * @return
     */
 	public static String decodeAll(String str){
 		String rtnStr = str;
 		try {
 			// "+" decodes to a space. A malformed "%" sequence makes URLDecoder throw
 			// IllegalArgumentException, which is not caught here.
 			rtnStr = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rtnStr;
    }
  
 	/**
 	  * 拡張子取得
     * @param fileName
     * @return
     */
 	public static String getFileExpName(String fileName){
 		int pos;
 		boolean isShortCut = false;
 		// For shortcut names the marker is removed before the last dot is searched for, then
 		// appended to the result. The extension includes the dot and only the last dot counts:
 		// "photo.jpg" gives ".jpg", "a.tar.gz" gives ".gz", and a name without a dot gives "".
 		if(FileTypeAnalyzer.isShortCut(fileName)){
 			//ショートカットの場合はファイル名を置換します。
 			fileName = fileName.replace(FileTypeAnalyzer.FILE_TYPE_FVRT, "");
 			isShortCut = true;
 		}
 		String expName = ""; 
 		pos = fileName.lastIndexOf(".");
	    if (pos != -1) {
	    	expName = fileName.substring(pos);
	    	if(isShortCut){
	        	expName += FileTypeAnalyzer.FILE_TYPE_FVRT;
	        }
	    }
		return expName;
 	}
	public static void copyTransfer(String current, String destination) throws IOException {
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    try {
		    fis = new FileInputStream(current);
		    // Opening the output stream creates or truncates the destination.
		    fos = new FileOutputStream(destination);
		
	      FileChannel c1 = fis.getChannel();
	      FileChannel c2 = fos.getChannel();
	      // The whole source is copied from position 0 straight between the two channels; closing
	      // the streams in finally also closes these channels.
	      c1.transferTo(0, c1.size(), c2);
	
	    }catch (Exception e) {
			e.printStackTrace();
			// Rethrowing the caught Exception compiles under a throws IOException clause only
			// because the try body throws no other checked exceptions, so adding such a call here
			// changes what must be declared.
			throw e;
	    } finally {
	    	try{
		    if (fis != null) fis.close();
	    	} catch (Exception e) {
			}
		    try{
		    if (fos != null) fos.close();
	    	} catch (Exception e) {
			}
	    }
	}
	/**
	 *  暗号化ファイルの復号化処理
	 * @return  int エラー検知
	 * @param srcFPath  暗号化ファイル
	 * @param newFPath  保存先復号化済ファイル
	 * @param isDispProgress  進捗表示フラグ
	 */
	public static int decryptFile(String srcFPath ,String newFPath, boolean isDispProgress){
		int result = -1;
		try {
			// Result codes: 0 on success, 8 when cancelled, 404 when the source is missing, and -1
			// on any exception.
			result = 0;
			InputStream inStream = null;
			File srcfile = new File(srcFPath);
			if(srcfile.exists()){
				File newFile = new File(newFPath);
				// The parent directories are created only when the target does not exist yet; a
				// target path with no parent makes getParentFile return null, and the catch then
				// gives -1.
				if(!newFile.exists()){
					File newFParent = newFile.getParentFile();
					//親ディレクトリがなければ作成
					if (!newFParent.exists()){
						newFParent.mkdirs();
					}
				}
				inStream = new FileInputStream(srcfile);
				
				//先頭8バイトを読み飛ばす
				byte[] bytes = new byte[8];
				// The first 8 bytes of the source are read and discarded, so they never reach the
				// output; the remaining bytes are written to the new file unchanged.
				inStream.read(bytes);
				
				// false means an existing target is overwritten rather than appended to.
				FileOutputStream fos = new FileOutputStream(newFPath,false);
				byte[] buffer = new byte[65536];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					// The shared cancel flag is checked before each chunk of up to 64 KiB is
					// written; a cancel leaves a partly written file, and the stream is still
					// flushed and closed below.
					if(CommCoreSubUser.isCancelFlg){
						result = 8;
						break;
					}
					fos.write(buffer, 0, len);
					//進捗更新
					if ((CommHandler.getProgressHandler()!=null) && (isDispProgress)){
						CommCoreSubUser.downLoadedsize += len;
						Message message = new Message();
			                CommHandler.getProgressHandler().sendMessage(message);
					}  
				}
				fos.flush();
				fos.close();
				inStream.close();
			}else{
				result = 404;
			}
		} catch (Exception e) {
			result = -1;
		}
	return result;
	}
	public static void rename(String dir, String srcName, String dstName) {
		try {
			// Both names are resolved inside dir. A missing source does nothing, and the boolean
			// returned by renameTo is ignored.
			File srcFile = new File(dir, srcName);
			File dstFile = new File(dir, dstName);
			if (srcFile.exists()) {
				srcFile.renameTo(dstFile);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * UUID作成
	 * @param uuidPrefix UUIDプレフィックス
	 * @return uuidPrefix＋UUIDと現在時刻から算出したハッシュ値
	 */
	public static String createUUID(String uuidPrefix){
		String uuid =  UUID.randomUUID().toString();
		
		// An empty format selects getDateStr's default pattern, yyyy-MM-dd HH:mm:ss.
		String strNowTime = getDateStr("");
		
		// The random UUID, the current time and a fixed literal are hashed together, so the result
		// is the prefix followed by 32 lowercase hex characters.
		return uuidPrefix + getStringMD5(uuid + strNowTime + "KeepDataClient");
	}
	
	/**
	 * 文字列のハッシュ値を算出、返却する
	 * @param strValue 任意の文字列
	 * @return 任意の文字列のハッシュ値
	 */
	private static String  getStringMD5(String strValue) {
		// The string is converted to bytes with the platform default charset before hashing; the
		// method returns "" if MD5 is unavailable.
		byte[] deviceIdBytes = strValue.getBytes();
		MessageDigest algorithm;
	
		String result = "";
		
        try {
            algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(deviceIdBytes);
            byte[] messageDigest = algorithm.digest();
            result = asHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
        }
        
        return result;
	}

	public static void copyToClipboard(Context context, String inStr){
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// For shortcut names, the marker and then the last extension are stripped, so only the
		// base name is copied, e.g. "report.pdf" becomes "report".
		if(FileTypeAnalyzer.isShortCut(inStr)){
			inStr = inStr.replace(FileTypeAnalyzer.FILE_TYPE_FVRT, "");
			int pos = inStr.lastIndexOf(".");
			if (pos != -1) {
				inStr = inStr.substring(0, pos);
			}
		}
		cm.setText(inStr);
	}

	/**
	 *  オンライン動作中に、オフラインディレクトリに含まれる問合せオンリーデータにアクセスした場合に
	 *  サーバに問合せしなくてもよい期間を代入している静的フィールドへアクセス
	 * @return
	 */
	public static OfflineConfig getOfflineConfig() {
	    // Locking on OfflineService.class makes concurrent first callers share a single disk load,
	    // and it shares the lock with any other code synchronized on that class. If loading
	    // returns null, the next call tries again.
	    synchronized (OfflineService.class) {
			if (mOfflineConfig == null) {
				mOfflineConfig = OfflineConfig.loadConfigFromDisk();
			}
			return mOfflineConfig;
	    }
	}
	public static void setOfflineConfig(OfflineConfig offlineConfig){
		mOfflineConfig = offlineConfig;
	}

	public static void setMyFolderTimeToCurrentTime(int result) {
		// Nothing changes for results 401 or 403, in online mode, or when no config is loaded.
		// Otherwise the time is set to now plus the expiry in hours, with the 60L literals keeping
		// the arithmetic in long: an expiry of 2 gives now + 7,200,000 ms.
		if ((result != 401) && (result != 403) && AppCommon.OFFLINE && getOfflineConfig() != null) {
			getOfflineConfig().setMyfoldertime(System.currentTimeMillis() + (getOfflineConfig().getDisableUsecacheExpire() * 60L * 60L * 1000L));
		}
	}

	/**
	 *  long値を上位バイトから順に8バイトへ格納する
	 * @param bb
	 * @param x
	 */
	public static void long2Byte(byte[] bb, long x) {
		// A null array or one shorter than 8 bytes is ignored silently; bytes past index 7 are
		// left untouched.
		if(bb == null || bb.length < 8)
			return;
	    // Big-endian order, most significant byte first: x = 258 gives 0 in bb[0]..bb[5], then
	    // 0x01 and 0x02.
	    bb[0] = (byte) (x >> 56);
	    bb[1] = (byte) (x >> 48);
	    bb[2] = (byte) (x >> 40);
	    bb[3] = (byte) (x >> 32);
	    bb[4] = (byte) (x >> 24);
	    bb[5] = (byte) (x >> 16);
	    bb[6] = (byte) (x >> 8);
	    bb[7] = (byte) (x >> 0);
	}
	/**
	 *  オフラインファイルがオンライン/オフライン双方でアクセスする場所にあるかの判別
	 * @param appBean
	 * @param filepath
	 * @return
	 */
	public static boolean isOfflineFile(AppBean appBean, String filepath) {
		// The path counts as offline when it starts with the offline folder path and is not an
		// ".item" file.
		return filepath.startsWith(appBean.getPathOffline()) && !filepath.endsWith(".item");
	}
	
	public static boolean isClickEvent(long clickDelay){
        long ts = System.currentTimeMillis();
        // Less than clickDelay ms after the last accepted click, the method returns false and
        // keeps the old timestamp. Otherwise it stores the current time and returns true, since
        // any current time is above 0. With a delay of 500, a click at t is accepted, one at t+300
        // is rejected and one at t+600 is accepted.
        return (ts - mOldClickTime < clickDelay) ? false : ((mOldClickTime = ts)>0);
	}
	/**
	 * チャット専用のリクエストパスを取得する
	 * 現在の年月を付加する。
	 */
	public static String getChatRequestPath(String requestPrefix,String chatRoomPath) {
		String aChatPath = requestPrefix + chatRoomPath + "/.CHAT." + "/";
		// The current year and month are appended as yyyy/MM after the "/.CHAT./" folder.
		aChatPath += Utility.getDatePath(false);
		return aChatPath;
	}
	/** 
	 * チャット専用のリクエストパスを取得する。年月を引数で受け取る 
	 *  
	 * @param chatRoomPath チャットルームのパス 
	 * @param year 年(yyyy) 
	 * @param month 月(MM) 
	 * @return 年からはじまる指定のパス。年、月がない場合はチャットフォルダのパスのみ返す。 
	 */  
	public static String getChatRequestPath(String requestPrefix, String chatRoomPath, String year, String month) {  
	    String aChatPath = requestPrefix + chatRoomPath + "/.CHAT." + "/";  
	      
	    String datePath = "";  
	      
	    // With both year and month null, the result is the chat folder path ending in "/".
	    if(year != null){  
	        datePath += year;  
	    }  
	    if(month != null){  
	        datePath += "/" + month;  
	    }  
	    aChatPath += datePath;  
	    return aChatPath;  
	} 
	
	 public static String getSystemCurrentDate(Context context) {
			Format dateFormat = DateFormat.getDateFormat(context.getApplicationContext());
			// The user's short date format is cast to SimpleDateFormat to read its pattern, which
			// is then applied to the current time through getDateStr.
			String pattern = ((SimpleDateFormat)dateFormat).toLocalizedPattern();
			// An empty pattern returns "" rather than reaching getDateStr, which would treat "" as
			// a request for its default full format.
			if (pattern != null && !pattern.equals("")) {
				return getDateStr(pattern);
			} else {
				return "";
			}
		}
		
		public static String getSystemCurrentTime(Context context) {
			Format dateFormat = DateFormat.getTimeFormat(context.getApplicationContext());
			// Same as getSystemCurrentDate but with the user's time format, which follows the
			// device's 12- or 24-hour setting.
			String pattern = ((SimpleDateFormat)dateFormat).toLocalizedPattern();
			if (pattern != null && !pattern.equals("")) {
				return getDateStr(pattern);
			} else {
				return "";
			}
		}

		public static String getIpAddress() {
		    try {
		    	String wifiIpAddress = "";
		    	String lteIpAddress = "";
		    	
		        for (Enumeration<NetworkInterface> netIFs  = NetworkInterface.getNetworkInterfaces(); netIFs.hasMoreElements();) {
		        	NetworkInterface netIF = netIFs.nextElement();
		        	
		        	if (netIF.getName().equals("wlan0")) {
		        		List<InterfaceAddress> interfaceAddressList = netIF.getInterfaceAddresses();
		        		if (interfaceAddressList.size() >= 2) {
		        			// On wlan0 the second entry of the interface's address list is used,
		        			// and only when there are at least two entries.
		        			wifiIpAddress = interfaceAddressList.get(1).getAddress().getHostAddress();
		        		}
		        	} else {
		        		for (InetAddress addr: Collections.list(netIF.getInetAddresses())) {
		        			if (!addr.isLoopbackAddress()) {
		        				String sAddr = addr.getHostAddress();
		        				// A host address containing no ':' is taken as IPv4. Each IPv4
		        				// address found on a non-loopback address of another interface
		        				// overwrites the previous one, so the last one in enumeration
		        				// order is kept.
		        				boolean isIPv4 = sAddr.indexOf(':')<0;
		        				
		        				if (isIPv4) {
		        					lteIpAddress = sAddr;
		        				}
		                    }
		                }
		            }
		        }
		        
		        // A Wi-Fi address is preferred and any other IPv4 address is the fallback; "" is
		        // returned when neither is found or when listing the interfaces throws
		        // SocketException.
		        if ("".equals(wifiIpAddress)) {
		        	if ("".equals(lteIpAddress)) {
		        		wifiIpAddress = "";
		        	} else {
		        		wifiIpAddress = lteIpAddress;
		        	}
		        }
		   
		        	return wifiIpAddress;
		    } catch (SocketException ex) {
		        ex.printStackTrace();
		    } 
		    return "";
		}
    
}
