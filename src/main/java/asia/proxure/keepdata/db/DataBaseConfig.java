/*
 * Provides the app's SQLite access through one helper and a set of DAO classes. Each instance
 * method opens a writable database, runs one DAO call and closes it in finally. On an exception it
 * prints the stack trace and returns a default: an empty bean or list, null, false or "". The
 * static insert methods take a database the caller has open and do not close it. Queue inserts for
 * uploads, call logs and offline logs wake their threads only when the insert returns a row id
 * other than -1.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * アプリ内DB(設定、アップロード待ち、アップロード先、キャッシュ、発着信履歴、オフラインログ)のアクセスクラス
 * Every method opens the database and closes it again before returning, so an instance can be
 * reused after dbClose().
 */
public class DataBaseConfig {

	private Context mContext;
	private DatabaseHelper mDbHelper;

	public DataBaseConfig(Context context) {
		mContext = context;
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * The helper returns its open database until close is called, so several DAO calls within one
	 * method share a single handle.
	 */
	private SQLiteDatabase openDb() {
		return mDbHelper.getWritableDatabase();
	}

	/**
	 * Called from every method's finally block; a database obtained earlier cannot be used after
	 * this call.
	 */
	public void dbClose() {
		mDbHelper.close();
	}

	/*************************************************
	 * 初期データ登録(DatabaseHelperから呼ぶ)
	 *************************************************/

	// カメラファイル名の採番(1件のみ、0から)
	public static void insertFileName(SQLiteDatabase db) {
		// The counter starts at 0, so the first getJpgFileName call produces number 1.
		DTBean.FileNameTb dtFileName = new DTBean.FileNameTb();
		dtFileName.setRowid(DataTableAdapter.FIXED_ID);
		dtFileName.setName(0);
		try {
			// Exceptions are swallowed so that database creation goes on without the row.
			new DataTableAdapter.FileNameDao().insert(db, dtFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// アップロード先フォルダ(アルバム/メモ/ボイス/お気に入り)を本日フォルダで登録
	public static void insertUploadFolder(SQLiteDatabase db) {
		DataTableAdapter.UploadFolderDao dao = new DataTableAdapter.UploadFolderDao();
		try {
			// Inserts one row, with only the type set, for each type from UP_AULBUM to UP_FAVORITE
			// inclusive. The whole loop sits in one try, so a failure skips the remaining types.
			for (int upType = DTBean.UP_AULBUM; upType <= DTBean.UP_FAVORITE; upType++) {
				DTBean.UploadFolderTb upFolder = new DTBean.UploadFolderTb();
				upFolder.setUpType(upType);
				dao.insert(db, upFolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*************************************************
	 * 設定情報
	 *************************************************/

	public DTBean.SettingTb getSettingInfo() {
		try {
			// On failure the caller gets a new SettingTb rather than null.
			return new DataTableAdapter.SettingDao().query(openDb(), DataTableAdapter.FIXED_ID);
		} catch (Exception e) {
			e.printStackTrace();
			return new DTBean.SettingTb();
		} finally {
			dbClose();
		}
	}

	/**
	 * サーバ情報更新
	 * @param isInsertProxy false:プロキシ設定は変更しない
	 */
	public void updateServer(DTBean.SettingTb setting, boolean isInsertProxy) {
		// The settings table is a single row, so the id is forced to the fixed one before
		// updating.
		setting.setRowid(DataTableAdapter.FIXED_ID);
		try {
			new DataTableAdapter.SettingDao().updateByServer(openDb(), setting, isInsertProxy);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/**
	 * ユーザ情報更新。パスワードは暗号化して保存する。
	 * @param setting 保存する値。nullはサインアウト時のクリア
	 * @param updateType 1:企業ID・ユーザID・パスワード、2:パスワードのみ
	 * @param isSaveAccount クリア時、企業ID・ユーザIDを残す
	 * @param isSavePass クリア時、パスワードも残す
	 */
	public void updateUserInfo(DTBean.SettingTb setting, int updateType, boolean isSaveAccount, boolean isSavePass) {
		DTBean.SettingTb dtSetting = new DTBean.SettingTb();
		dtSetting.setRowid(DataTableAdapter.FIXED_ID);
		// updateType 2 updates the password only; any other value updates the IDs and the password
		// together.
		boolean isPass = (updateType == 2);
		if (setting == null) {
			// Everything is cleared, or only the password when the account is kept.
			if (isSaveAccount && isSavePass) {
				return;
			}
			// With setting null, only the row id is set on the new bean. When the account is kept,
			// it is written in password-only mode, so only the password is cleared. Otherwise all
			// three fields are cleared, even if isSavePass is true, because isSavePass matters
			// only together with isSaveAccount.
			isPass = isSaveAccount;
		} else {
			dtSetting.setCorpId(setting.getCorpId());
			dtSetting.setUserId(setting.getUserId());
			String password = setting.getPassword();
			// An empty password is stored as "" without encryption.
			if (!"".equals(password)) {
				password = Utility.encrypt(password, new CommPreferences(mContext).getSecretKey());
			}
			// encrypt gives null on failure; the column is not null.
			dtSetting.setPassword(password == null ? "" : password);
		}
		try {
			new DataTableAdapter.SettingDao().updateByUserInfo(openDb(), dtSetting, isPass);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/**
	 * カメラ画像のファイル名を採番する("DSC00001.jpg"...)。保存先に同名があれば次の番号にする。
	 */
	public String getJpgFileName(String folderPath) {
		// This name is returned unchanged if the database step throws before the loop assigns one.
		String fileName = Utility.makeFileName("DSC", ".jpg");
		try {
			SQLiteDatabase db = openDb();
			DataTableAdapter.FileNameDao dao = new DataTableAdapter.FileNameDao();
			DTBean.FileNameTb dtFileName = dao.query(db, DataTableAdapter.FIXED_ID);
			int fileNo = dtFileName.getName();
			// Example: with a stored counter of 4 and DSC00005.jpg already in folderPath, the loop
			// tries 5, then 6, and stores 6 when DSC00006.jpg is free.
			do {
				fileNo++;
				fileName = "DSC" + Utility.FormatInt5(fileNo) + ".jpg";
			} while (new File(folderPath, fileName).exists());
			dtFileName.setRowid(DataTableAdapter.FIXED_ID);
			dtFileName.setName(fileNo);
			// The number handed out is saved at once, so the next call starts after it even if the
			// file is never written.
			dao.update(db, dtFileName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
		return fileName;
	}

	/*************************************************
	 * アップロード先フォルダ
	 *************************************************/

	/**
	 * 種別のアップロード先パス("/"で終わる)
	 * @param upType 0:アルバム/1:メモ/2:ボイス/3:お気に入り
	 * @return 本日フォルダは "/FILE/Photos/yyyy/MM/dd/" など、お気に入りは "/FILE/.Favorite./"
	 */
	public String getCloudPath(int upType) {
		DTBean.UploadFolderTb upFolder = getUploadFolder(upType);
		String folderId = upFolder.getSpecifiedFolderId();
		// For a today-folder row, types 0 to 2 become their root prefix plus "/" and the date
		// path, and any other type becomes the favorites prefix. Other rows keep their specified
		// folder ID.
		if (upFolder.isTodayFolder()) {
			String[] todayRoots = { ConstUtils.PHO_FOLDER_PREFIX, ConstUtils.MEMO_FOLDER_PREFIX, ConstUtils.REC_FOLDER_PREFIX };
			if (upType >= 0 && upType < todayRoots.length) {
				folderId = todayRoots[upType] + "/" + Utility.getDatePath();
			} else {
				folderId = ConstUtils.FAV_FOLDER_PREFIX;
			}
		}
		return getUploadPath(folderId);
	}

	/**
	 * フォルダIDをアップロードパスにする。例："/FOLDER/a" → "/FILE/a/"、"/SHAREFOLDER/b" → "/SHAREFILE/b/"
	 */
	public String getUploadPath(String folderId) {
		String path = folderId;
		if (folderId.startsWith(ConstUtils.FOLDER_PREFIX)) {
			path = folderId.replaceFirst(ConstUtils.FOLDER_PREFIX, ConstUtils.FILE_PREFIX);
		} else if (folderId.startsWith(ConstUtils.SHAREFOLDER_PREFIX)) {
			path = folderId.replaceFirst(ConstUtils.SHAREFOLDER_PREFIX, ConstUtils.SHAREFILE_PREFIX);
		}
		// Adds a trailing "/" only when one is missing, so "/FILE/a/" stays as it is.
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * 上書きアップロード用のパス "PUT:<上書き対象>:<親フォルダのアップロードパス+ファイル名>"(UploadThreadで分解)
	 */
	public String getOverWritePath(String folderId, String fileName, String parentFolderId) {
		// Example: folderId "F1", fileName "b.txt" and parent "/FOLDER/a" give
		// "PUT:F1:/FILE/a/b.txt".
		return "PUT:" + folderId + ":" + getUploadPath(parentFolderId) + fileName;
	}

	public DTBean.UploadFolderTb getUploadFolder(int upType) {
		try {
			return new DataTableAdapter.UploadFolderDao().queryByType(openDb(), upType);
		} catch (Exception e) {
			e.printStackTrace();
			return new DTBean.UploadFolderTb();
		} finally {
			dbClose();
		}
	}

	public List<DTBean.UploadFolderTb> getAllUploadFolder() {
		try {
			return new DataTableAdapter.UploadFolderDao().queryAll(openDb());
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<DTBean.UploadFolderTb>();
		} finally {
			dbClose();
		}
	}

	// 種別の行がなければ追加する
	public void updateUploadFolder(DTBean.UploadFolderTb upFolder) {
		try {
			SQLiteDatabase db = openDb();
			DataTableAdapter.UploadFolderDao dao = new DataTableAdapter.UploadFolderDao();
			// update returns the number of rows changed; 0 means this type has no row yet, so one
			// is inserted.
			if (dao.update(db, upFolder) == 0) {
				dao.insert(db, upFolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	// 本日フォルダ以外が指定されている種別があるか
	public boolean hasSpecified() {
		// An empty list, including one returned after a query failure, gives false.
		for (DTBean.UploadFolderTb upFolder : getAllUploadFolder()) {
			if (!upFolder.isTodayFolder()) {
				return true;
			}
		}
		return false;
	}

	// 全種別を本日フォルダに戻す
	public void initUploadFolder() {
		try {
			SQLiteDatabase db = openDb();
			// The delete and the re-insert run on the same handle before it is closed.
			new DataTableAdapter.UploadFolderDao().deleteAll(db);
			insertUploadFolder(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/*************************************************
	 * アップロード待ち
	 *************************************************/

	/**
	 * アップロード待ちに登録し、アップロードスレッドに通知する
	 * @param applyType picture/memo/audio/slide/other_app
	 * @param upType "0":上書き、"2":新規
	 * @param permission 編集権限
	 */
	public void addUploadData(String localPath, String cloudPath, String applyType, String upType, String permission) {
		DTBean.UploadTb dtUpload = new DTBean.UploadTb();
		dtUpload.setLocalpath(localPath);
		dtUpload.setCloudpath(cloudPath);
		dtUpload.setApplytype(applyType);
		dtUpload.setTimeStamp(String.valueOf(System.currentTimeMillis()));
		// Stored as one "upType:permission" field, for example "2:" followed by the permission.
		dtUpload.setUpTypeAndPermission(upType + ":" + permission);
		try {
			// A row id of -1 means nothing was stored, so the upload thread is woken only for a
			// real row.
			if (new DataTableAdapter.UploadDao().insert(openDb(), dtUpload) != -1) {
				UploadThread.releaseUploadPermission();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	public List<DTBean.UploadTb> getUploadList() {
		try {
			return new DataTableAdapter.UploadDao().queryAll(openDb());
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<DTBean.UploadTb>();
		} finally {
			dbClose();
		}
	}

	public void updateUploadData(DTBean.UploadTb dtUpload) {
		try {
			new DataTableAdapter.UploadDao().update(openDb(), dtUpload);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	// rowid -1 は全件削除
	public void deleteUploadData(int rowid) {
		try {
			DataTableAdapter.UploadDao dao = new DataTableAdapter.UploadDao();
			if (rowid == -1) {
				dao.deleteAll(openDb());
			} else {
				dao.deleteById(openDb(), rowid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/*************************************************
	 * キャッシュ情報
	 *************************************************/

	private static boolean isPdfResource(String resName) {
		// Treats both personal and shared PDF resources as PDF by their name prefix.
		return resName.startsWith(ConstUtils.PDF_PREFIX) || resName.startsWith(ConstUtils.SHAREPDF_PREFIX);
	}

	/**
	 * ダウンロードしたファイルのキャッシュ情報を登録/更新する
	 * @param isNew true:同じリソースの既存行を置き換えて追加
	 */
	public void addCacheInfo(String resName, String localPath, String srcFName, long fileSize, String timeStamp, boolean isNew) {
		DTBean.CacheInfoTb dtCacheInfo = new DTBean.CacheInfoTb();
		dtCacheInfo.setResouceName(resName);
		dtCacheInfo.setResouceGetTime(String.valueOf(System.currentTimeMillis()));
		dtCacheInfo.setTimeStamp(timeStamp);
		// Stored as "name:size", or "name:size:pages" for PDF; for example, "a.pdf:2048:12".
		String srcNameAndSize = srcFName + ":" + fileSize;
		if (isPdfResource(resName)) {
			// PDFは受信したページ数も保存("name:size:pages")
			srcNameAndSize += ":" + new CommPreferences(mContext).getPdfTotalPage();
		}
		dtCacheInfo.setSrcNameAndSize(srcNameAndSize);
		dtCacheInfo.setLocalPath(localPath);
		try {
			SQLiteDatabase db = openDb();
			DataTableAdapter.CacheInfoDao dao = new DataTableAdapter.CacheInfoDao();
			// With isNew, every row for this resource is deleted before the insert, which leaves
			// one row per resource. Otherwise the existing row is updated.
			if (isNew) {
				dao.deleteByResName(db, resName);
				dao.insert(db, dtCacheInfo);
			} else {
				dao.update(db, dtCacheInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/**
	 * リソースのキャッシュ情報。同じローカルパスに保存したものがなければnull
	 */
	public DTBean.CacheInfoTb getCacheInfo(String resName, String localPath) {
		try {
			DTBean.CacheInfoTb dtCacheInfo = new DataTableAdapter.CacheInfoDao().queryByResName(openDb(), resName);
			// A cached row for the same resource saved at a different path counts as no cache. A
			// null localPath throws, is caught, and also returns null.
			if (dtCacheInfo != null && localPath.equals(dtCacheInfo.getLocalPath())) {
				return dtCacheInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
		return null;
	}

	/**
	 * キャッシュファイルが端末に残っているか。PDFはページ数が保存されていること。
	 */
	public boolean hasCacheFile(String resName, String pdfTotalPage) {
		// A PDF whose page count is "0" counts as not cached, without a database lookup.
		if (isPdfResource(resName) && "0".equals(pdfTotalPage)) {
			return false;
		}
		try {
			DTBean.CacheInfoTb dtCacheInfo = new DataTableAdapter.CacheInfoDao().queryByResName(openDb(), resName);
			// Needs both a database row and the file still on disk.
			return dtCacheInfo != null && new File(dtCacheInfo.getLocalPath()).exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbClose();
		}
	}

	/**
	 * キャッシュファイルの元のファイル名。見つからなければ""
	 */
	public String getCacheFileName(String localPath) {
		try {
			return new DataTableAdapter.CacheInfoDao().queryByPath(openDb(), localPath);
		} catch (Exception e) {
			// On failure this returns "" without printing the stack trace.
			return "";
		} finally {
			dbClose();
		}
	}

	public void deleteCacheData() {
		try {
			new DataTableAdapter.CacheInfoDao().deleteAll(openDb());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/*************************************************
	 * 発着信履歴
	 *************************************************/

	/**
	 * 発着信履歴を登録し、履歴アップロードスレッドに通知する
	 * @param telName 空でなければ番号として使われる(CallLogUploadThread)
	 * @param callType "CALLIN"/"CALLIN_EXT"/発信方法の番号
	 */
	public void addCallLog(String telNumber, String telName, String callType) {
		DTBean.CallLogTb dtCallLog = new DTBean.CallLogTb();
		dtCallLog.setTelDate(Utility.getCurrentGMTDate());
		dtCallLog.setTelNumber(telNumber);
		dtCallLog.setTelName(telName);
		dtCallLog.setCallType(callType);
		try {
			// The call-log upload thread is woken only when the insert returned a row id other
			// than -1.
			if (new DataTableAdapter.CallLogDao().insert(openDb(), dtCallLog) != -1) {
				CallLogUploadThread.releasePermission();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	public List<DTBean.CallLogTb> getCallLogList() {
		try {
			return new DataTableAdapter.CallLogDao().queryAll(openDb());
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<DTBean.CallLogTb>();
		} finally {
			dbClose();
		}
	}

	// rowid -1 は全件削除
	public void delCallLog(int rowid) {
		try {
			DataTableAdapter.CallLogDao dao = new DataTableAdapter.CallLogDao();
			if (rowid == -1) {
				dao.deleteAll(openDb());
			} else {
				dao.deleteById(openDb(), rowid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	/*************************************************
	 * オフラインログ
	 *************************************************/

	/**
	 * オフライン操作ログを登録し、ログアップロードスレッドに通知する
	 * @param isFolder true:フォルダ、false:ファイル
	 * @param act 操作("read"など)
	 */
	public void addOfflineLog(boolean isFolder, String act, String fileName, String fullPath) {
		CommPreferences sharePrefs = new CommPreferences(mContext);
		DTBean.OfflineLogTb dtOffLog = new DTBean.OfflineLogTb();
		dtOffLog.setActTime(Utility.getCurrentGMTDate());
		dtOffLog.setType(isFolder ? ConstUtils.APPTYPE_FOLDER : ConstUtils.APPTYPE_FILE);
		dtOffLog.setAct(act);
		dtOffLog.setFileName(fileName);
		dtOffLog.setFullPath(fullPath);
		// The keys are copied from preferences when the log is written, not when it is uploaded.
		dtOffLog.setKigyouKey(sharePrefs.getKigyoKey());
		dtOffLog.setUserKey(sharePrefs.getUserKey());
		try {
			if (new DataTableAdapter.OfflineLogDao().insert(openDb(), dtOffLog) != -1) {
				OfflineLogUploadThread.releasePermission();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}

	public List<DTBean.OfflineLogTb> getOfflineLogList() {
		try {
			return new DataTableAdapter.OfflineLogDao().queryAll(openDb());
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<DTBean.OfflineLogTb>();
		} finally {
			dbClose();
		}
	}

	/**
	 * Unlike delCallLog and deleteUploadData, -1 here is passed to deleteById as it is.
	 */
	public void delOfflineLog(int rowid) {
		try {
			new DataTableAdapter.OfflineLogDao().deleteById(openDb(), rowid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbClose();
		}
	}
}
