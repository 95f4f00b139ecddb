package asia.proxure.keepdata.util;

import java.io.FileOutputStream;

public class Log {
	private static boolean isEnable = false;
	private static boolean isEnableThumbnail = false;
	
	private static StringBuffer sbLog = null;
	
	public static void setEnable(boolean enable) {
		isEnable = enable;
	}
	
	public static void e(String tag, String msg) {
		if (isEnable) android.util.Log.e(tag, msg);
	}
	
	/**
	 * Uses its own switch, so thumbnail errors stay silent even after setEnable(true).
	 */
	public static void et(String tag, String msg) {
		if (isEnableThumbnail) android.util.Log.e(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if (isEnable) android.util.Log.w(tag, msg);
	}
	
	public static void d(String tag, String msg) {
		if (isEnable) android.util.Log.d(tag, msg);
	}
	
	public static void v(String tag, String msg) {
		if (isEnable) android.util.Log.v(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if (isEnable) android.util.Log.i(tag, msg);
	}
	
	/**
	 * The buffer is only taken while logging is enabled. Otherwise addLogValue and logToFile do
	 * nothing.
	 */
	public static void setSbCallLog(StringBuffer sbLog) {
		if (isEnable) Log.sbLog = sbLog;
	}
	
	public static void addLogValue(String logValue) {
		if (sbLog != null) sbLog.append(logValue);
	}
	
	/**
	 * Appends the buffer to a per-day file, log_yyyyMMdd.txt, under the FendeLia folder on the SD
	 * card. The buffer is dropped after the write, and also when the write fails, so each batch is
	 * written at most once.
	 */
	public static void logToFile() {
		if (sbLog != null) {
			if (Utility.hasSDCard()) {
				FileOutputStream outStream = null;
				try {
					String fileName =
						Utility.getSDCardPath() + "FendeLia" + "/log_"
						+ Utility.getDateStr("yyyyMMdd") + ".txt";
					
					outStream = new FileOutputStream(fileName, true);
					sbLog.append("\n\n");
					outStream.write(sbLog.toString().getBytes());
					outStream.close();
					sbLog = null;
				} catch (Exception e) {
					sbLog = null;
					try {
						outStream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
