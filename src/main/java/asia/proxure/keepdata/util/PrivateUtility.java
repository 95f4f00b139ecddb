/*
 * Groups Android helpers bound to one Context. They check running processes and services, and
 * build version and user-agent strings from the package manager and Build fields. They also clear
 * cached files and cached database rows, validate a file name typed by the user and write any
 * error to a TextView, and strip the company ID prefix from a phone number. Each method reads
 * system state or preferences afresh on every call; only the Context is kept between calls.
 */
package asia.proxure.keepdata.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.db.DataBaseConfig;

import java.util.List;
import java.util.Locale;

public class PrivateUtility {
	/** サービス情報一括読み込み時、最大取得件数 */
	private static final int SERVICE_NUM_LIMIT = 1000;
	
	/**
	 * Source of system services, the package manager, preferences and the application object;
	 * deleteCacheFiles casts the application context to AppBean.
	 */
	private Context mContext;
	
	public PrivateUtility(Context context) {
		mContext = context;
	}
	
	/**
	 * プロセスは実行中かのチェックを行う。
	 * @param processName - チェック対象のプロセス名
	 * @return 対象プロセスは実行中の場合、trueを返す。でなかた場合、falseを返す。
	 */
	public boolean isRunningProcess(String processName) {
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApp =
				activityManager.getRunningAppProcesses();
		
		// A null process list is treated as no match.
		if (runningApp != null) {
			for (ActivityManager.RunningAppProcessInfo runningInfo : runningApp) {
				// Matching is by substring, so a name given as "sync" also matches a process named
				// "app:sync".
				if (runningInfo.processName.contains(processName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * サービスの起動状態を確認します。
	 * @param serviceName - 確認対象サービス名
	 * @return 起動していれば true
	 */
	public boolean isServiceStarted(String serviceName) {
		boolean ret = false;
		
		// A null or empty serviceName returns false without querying the system.
		if (serviceName != null) {
			if (!"".equals(serviceName)) {
				ActivityManager am = (ActivityManager)
						mContext.getSystemService(Context.ACTIVITY_SERVICE);
				// サービス一覧を取得
				List<ActivityManager.RunningServiceInfo> serviceInfos =
						am.getRunningServices(SERVICE_NUM_LIMIT);
				
				// Only the first SERVICE_NUM_LIMIT running services are returned, so any beyond
				// that are never compared.
				for (ActivityManager.RunningServiceInfo info : serviceInfos) {
					// Only services of the fixed package are considered, and serviceName must
					// equal the service's full class name.
					if ("jp.co.fendelia".equals(
							info.service.getPackageName())) {
						// 既に起動済み
						if (serviceName.equals(info.service.getClassName())) {
							ret = true;
							break;
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns "Unkown" when the jp.co.fendelia package is not installed.
	 */
	public String getAppVersion() {
		PackageManager packageManager = mContext.getPackageManager();
		String versionName = "Unkown";
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo("jp.co.fendelia", 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionName;
	}
	
	public String getAppVersionCode() {
		PackageManager packageManager = mContext.getPackageManager();
		// Returns "0" when the package is not found, because versionCode keeps its initial value.
		int versionCode = 0;
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo("jp.co.fendelia", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return String.valueOf(versionCode);
	}
	
	
	public String getUserAgent() {
		String strOs;
		String model;
		String product;
		StringBuffer sbUAgent = new StringBuffer();
		
		// Produces "Android (release; model product) <app name>ForAndroid/<version>", for example
		// "Android (4.4; M P) AppForAndroid/1.0"; any Build field that is null or empty becomes
		// "Unkown".
		sbUAgent.append("Android ");// Android x.x
		// OSのバージョン名取得
		strOs = Build.VERSION.RELEASE;
		if (strOs == null || "".equals(strOs))// 取得できない場合
			strOs = "Unkown";
		sbUAgent.append("(" + strOs + "; ");
		
		// 機種名取得
		model = Build.MODEL;
		if (model == null || "".equals(model))// 取得できない場合
			model = "Unkown";
		
		// デバイス名取得
		product = Build.PRODUCT;
		if (product == null || "".equals(product))// 取得できない場合
			product = "Unkown";
		sbUAgent.append(model + " " + product + ") ");
		
		// アプリ名、アプリバージョン取得
		sbUAgent.append(ResouceValue.appName(mContext) +
				"ForAndroid/" + getAppVersion());
		
		return sbUAgent.toString();
	}
	
	public void deleteCacheFiles() {
		// Files are removed first and then the cached rows; the path comes from the AppBean
		// application object.
		AppBean appBean = (AppBean)mContext.getApplicationContext();
		
		//キャッシュフォルダ内のファイル削除
		Utility.deleteDirOrFiles(appBean.getPathCacheFile());
		
		//キャッシュDBのデータ削除
		DataBaseConfig dbConfig = new DataBaseConfig(mContext);
		dbConfig.deleteCacheData();
	}
	
	/**
	 * ファイル名チェック
	 * @param inFileName ファイル名
	 * @param txtErrMsg エラーメッセージの表示先
	 * @param showID 空白時メッセージの種別
	 * @return チェックOKならtrue
	 */
	public boolean checkFileName(
			String inFileName, TextView txtErrMsg, CommShowDialog.AlertShowId showID) {
		String strFileName;
		
		// ファイル名再設定
		if (FileTypeAnalyzer.isShortCut(inFileName)) {
			//「ファイル名」.fvrt.拡張子　→　「ファイル名」
			strFileName = inFileName.replace(".fvrt", "");
			int pos = strFileName.lastIndexOf(".");
			if (pos != -1) {
				strFileName = strFileName.substring(0, pos);
			}
			inFileName = strFileName;
		} else {
			// For other names only the base is stripped: "report.pdf" gives the base "report", and
			// inFileName keeps ".pdf". A name such as ".txt" gives an empty base and fails as
			// blank.
			int pos = inFileName.lastIndexOf(".");
			strFileName = inFileName;
			if (pos != -1) {
				strFileName = strFileName.substring(0, pos);
			}
		}
		
		// 必須チェック
		if ("".equals(strFileName)) {
			// Each failing branch sets its message and falls through to the final return false;
			// the forbidden-character branch returns directly.
			txtErrMsg.setText(ResouceValue.fileNameBlankInt(showID));
		// 使用禁則語チェック
		} else if(containsForbidCode(inFileName)) {
			txtErrMsg.setText(ResouceValue.fileNameCheckMsg(mContext));
			return false;
		// 「.」or「 」の終了チェック
		} else if (inFileName.endsWith(".") || inFileName.endsWith(" ")) {
			txtErrMsg.setText(
					ResouceValue.fileNameEndInt());
		} else if (isKeyword(strFileName)) {
			txtErrMsg.setText(ResouceValue.fileNameKeyInt());// 予約語を指定されました。ファイル名を変更してください。
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 使用禁則語かを判断する
	 * @param strFileName
	 * @return 使用禁則語ならtrue
	 */
	private boolean containsForbidCode(String strFileName) {
		// Backslash, slash, double quote, colon, asterisk, question mark, angle brackets and
		// vertical bar; one occurrence of any of them rejects the name.
		String[] forbidCode = new String[]{"\\" ,"/" ,"\"" ,":" ,"*" ,"?" ,"<",">" ,"|" };
		for( int i = 0; i < forbidCode.length ; i++) {
			String code = forbidCode[i];
			if(strFileName.contains(code)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 予約語かを判断する
	 * @param fileName
	 * @return 予約語ならtrue
	 */
	private boolean isKeyword(String fileName) {
		// 予約語チェック
		boolean flg = false;
		// 予約語チェックは大文字小文字区別しないので
		fileName = fileName.toUpperCase(Locale.getDefault());
		// A name equal to a reserved device name, or starting with one followed by a dot, matches.
		// "con" and "Con.log" are rejected but "CONSOLE" is not. Since the caller strips only the
		// last extension, "aux.tar.gz" reaches here as "AUX.TAR" and matches.
		if (fileName.equals("AUX")
				|| fileName.startsWith("AUX.")
				|| fileName.equals("CLOCK$")
				|| fileName.startsWith("CLOCK$.")
				|| fileName.equals("COM1")
				|| fileName.startsWith("COM1.")
				|| fileName.equals("COM2")
				|| fileName.startsWith("COM2.")
				|| fileName.equals("COM3")
				|| fileName.startsWith("COM3.")
				|| fileName.equals("COM4")
				|| fileName.startsWith("COM4.")
				|| fileName.equals("COM5")
				|| fileName.startsWith("COM5.")
				|| fileName.equals("COM6")
				|| fileName.startsWith("COM6.")
				|| fileName.equals("COM7")
				|| fileName.startsWith("COM7.")
				|| fileName.equals("COM8")
				|| fileName.startsWith("COM8.")
				|| fileName.equals("COM9")
				|| fileName.startsWith("COM9.")
				|| fileName.equals("COM10")
				|| fileName.startsWith("COM10.")
				|| fileName.equals("CON")
				|| fileName.startsWith("CON.")
				|| fileName.equals("CONFIG$")
				|| fileName.startsWith("CONFIG$.")
				|| fileName.equals("LPT1")
				|| fileName.startsWith("LPT1.")
				|| fileName.equals("LPT2")
				|| fileName.startsWith("LPT2.")
				|| fileName.equals("LPT3")
				|| fileName.startsWith("LPT3.")
				|| fileName.equals("LPT4")
				|| fileName.startsWith("LPT4.")
				|| fileName.equals("LPT5")
				|| fileName.startsWith("LPT5.")
				|| fileName.equals("LPT6")
				|| fileName.startsWith("LPT6.")
				|| fileName.equals("LPT7")
				|| fileName.startsWith("LPT7.")
				|| fileName.equals("LPT8")
				|| fileName.startsWith("LPT8.")
				|| fileName.equals("LPT9")
				|| fileName.startsWith("LPT9.")
				|| fileName.equals("LPT10")
				|| fileName.startsWith("LPT10.")
				|| fileName.equals("NUL")
				|| fileName.startsWith("NUL.")
				|| fileName.equals("PRN")
				|| fileName.startsWith("PRN.")) {
			flg = true;
		}
		return flg;
	}
	
	/**
	 * IPフォンの電話番号の場合
	 * @param targetNumber - チェック対象番号
	 * @return　検索結果
	 */
	public String getIpPbxNuber(String targetNumber) {
		String searchNumber;
		
		CommPreferences sharePrefs = new CommPreferences(mContext);
		// The trimmed company ID is stripped only when the number starts with it: with ID "12",
		// "12345" becomes "345", while "51234" is returned unchanged.
		String corpId = sharePrefs.getCorpId().trim();
		
		if (targetNumber.indexOf(corpId) == 0) {
			searchNumber = targetNumber.substring(corpId.length());
		} else {
			searchNumber = targetNumber;
		}
		
		return searchNumber;
	}
}
