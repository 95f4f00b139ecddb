/*
 * Maps app beans to rows in local Android SQLite tables and back. The outer class has shared
 * delete and drop helpers, and each nested DAO subclass is bound to one table through its
 * TABLE_NAME and COLUMNS constants. Writes copy bean getters into ContentValues, and reads copy
 * Cursor columns back into new beans by position. Nothing is stored between calls: the caller
 * passes an open SQLiteDatabase each time and owns its lifetime and any transaction. Exceptions
 * reach the caller unchanged, because each catch block rethrows what it caught.
 */
package asia.proxure.keepdata.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import asia.proxure.keepdata.db.DTBean.CacheInfoTb;
import asia.proxure.keepdata.db.DTBean.CallLogTb;
import asia.proxure.keepdata.db.DTBean.FileNameTb;
import asia.proxure.keepdata.db.DTBean.OfflineLogTb;
import asia.proxure.keepdata.db.DTBean.SettingTb;
import asia.proxure.keepdata.db.DTBean.UploadFolderTb;
import asia.proxure.keepdata.db.DTBean.UploadTb;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of every DAO below; it holds only the table-neutral delete and drop helpers that the
 * subclasses call with their own TABLE_NAME.
 */
public class DataTableAdapter {

	public static final int FIXED_ID = 1;

	/**
	 * Deletes the rows matching a raw SQL where clause, which is passed with no bind arguments,
	 * and returns the count from SQLiteDatabase.delete; the deleteAll methods pass null to match
	 * every row.
	 */
	protected int delete(SQLiteDatabase _db, String tableName, String where) throws Exception {
		try {

			int nRet = -1;
			nRet = _db.delete(tableName, where, null);
			return nRet;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * theme:Drop the given Data Table
	 * param: tableName
	 * @throws Exception
	 */
	protected void drop(SQLiteDatabase _db, String tableName) throws Exception {
		try {

			// The table name is joined straight into the statement, and there is no IF EXISTS, so
			// dropping a table that is not there makes execSQL throw an SQLException, which is
			// rethrown.
			_db.execSQL("drop table " + tableName + ";");

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * DAO for the camerafilename table, which is keyed by the rowid the caller supplies.
	 */
	public static class FileNameDao extends DataTableAdapter {
		public static final String TABLE_NAME = "camerafilename";

		public static final String COLUMN_ID = "rowid";
		public static final String COLUMN_NAME = "name";

		/**
		 * The query code reads columns by index, so index 0 must stay rowid and index 1 must stay
		 * name.
		 */
		private static final String[] COLUMNS = { COLUMN_ID, COLUMN_NAME };

		/**
		 * insert to camerafilename;
		 * @param _db
		 * @param dtFileName
		 * @return
		 * @throws Exception
		 */
		public long insert(SQLiteDatabase _db, FileNameTb dtFileName) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				// The caller's rowid is written explicitly rather than left for SQLite to assign,
				// so inserting an id that already exists fails, and insert then returns -1.
				values.put(COLUMN_ID, dtFileName.getRowid());
				values.put(COLUMN_NAME, dtFileName.getName());

				// SQLiteDatabase.insert returns the new row's id, or -1 when the insert fails.
				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update camerafilename;
		 * @param _db
		 * @param dtFileName
		 * @return
		 * @throws Exception
		 */
		public int update(SQLiteDatabase _db, FileNameTb dtFileName) throws Exception {
			try {

				int nRet = -1;
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, dtFileName.getName());
				// Only the name column is changed; the row is matched by rowid, so an id with no
				// row updates 0 rows, and 0 is returned.
				String where = COLUMN_ID + " = " + dtFileName.getRowid();

				nRet = _db.update(TABLE_NAME, values, where, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query by rowid
		 * @param _db
		 * @param id
		 * @return
		 * @throws Exception
		 */
		public FileNameTb query(SQLiteDatabase _db, int id) throws Exception {

			// Starts with an empty bean, so a rowid that matches nothing still gives a non-null
			// result with default field values.
			FileNameTb dtFileName = new FileNameTb();

			try {
				String selection = COLUMN_ID + " = " + id;

				Cursor c = _db.query(TABLE_NAME, COLUMNS, selection, null, null, null, null);
				// Each row replaces the bean, so if several rows matched, the last one read would
				// be returned.
				while (c.moveToNext()) {
					dtFileName = new FileNameTb();
					dtFileName.setRowid(c.getInt(0));
					dtFileName.setName(c.getInt(1));
				}
				c.close();
				return dtFileName;
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * delete from camerafilename
		 * @param	_db
		 * @param 	id
		 * @return
		 * @throws Exception
		 */
		public int delete(SQLiteDatabase _db, int id) throws Exception {
			try {

				int nRet = -1;

				String where = COLUMN_ID + " = " + id;
				// Delegates to the inherited three-argument helper; this overload only builds the
				// rowid condition.
				nRet = delete(_db, TABLE_NAME, where);
				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * theme:Delete  camerafilename
		 * @throws Exception
		 */
		public void drop(SQLiteDatabase _db) throws Exception {
			// Removes the whole table through the base helper; the table must be created again
			// before the other methods can work.
			drop(_db, TABLE_NAME);
		}
	}

	/**
	 * DAO for the loginsetting table, which holds one record of login, server and proxy settings
	 * per row id.
	 */
	public static class SettingDao extends DataTableAdapter {
		public static final String TABLE_NAME = "loginsetting";
		public static final String OLD_TABLE_NAME = "setting";

		public static final String COL_ID = "row_id";
		public static final String COL_CORP_CODE = "corp_code";
		public static final String COL_USER_ID = "user_id";
		public static final String COL_PASS = "password";
		public static final String COL_SERVER_IP = "server_ip";
		public static final String COL_SERVER_PORT = "server_port";
		public static final String COL_LOGIN_IP = "login_server_ip";
		public static final String COL_LOGIN_PORT = "login_server_port";
		public static final String COL_USEPROXY = "useProxy";
		public static final String COL_PROXY_SERVER_IP = "proxy_server_ip";
		public static final String COL_PROXY_SERVER_PORT = "proxy_server_port";
		public static final String COL_PROXY_USER = "proxy_user_id";
		public static final String COL_PROXY_PSW = "proxy_psw";
		public static final String COL_DEVICEID = "device_id";

		/**
		 * This order differs from the declaration order, because the login server ip and port come
		 * before the server ip and port; query reads by these positions, so index 4 is
		 * login_server_ip and index 6 is server_ip.
		 */
		private static final String[] COLUMNS = { COL_ID, COL_CORP_CODE, COL_USER_ID, COL_PASS, COL_LOGIN_IP, COL_LOGIN_PORT, COL_SERVER_IP, COL_SERVER_PORT, COL_USEPROXY, COL_PROXY_SERVER_IP, COL_PROXY_SERVER_PORT, COL_PROXY_USER, COL_PROXY_PSW, COL_DEVICEID };

		/**
		 * insert to loginsetting
		 * @param _db
		 * @param dtSetting
		 * @return
		 * @throws Exception
		 */

		public long insert(SQLiteDatabase _db, SettingTb dtSetting) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				// Writes every column, the row id included, so the caller decides which id the
				// settings row gets.
				values.put(COL_ID, dtSetting.getRowid());
				values.put(COL_CORP_CODE, dtSetting.getCorpId());
				values.put(COL_USER_ID, dtSetting.getUserId());
				values.put(COL_PASS, dtSetting.getPassword());
				values.put(COL_LOGIN_IP, dtSetting.getLoginServerIp());
				values.put(COL_LOGIN_PORT, dtSetting.getLoginServerPort());
				values.put(COL_SERVER_IP, dtSetting.getServerIp());
				values.put(COL_SERVER_PORT, dtSetting.getServerPort());
				values.put(COL_USEPROXY, dtSetting.getUseProxy());
				values.put(COL_PROXY_SERVER_IP, dtSetting.getProxyServerIp());
				values.put(COL_PROXY_SERVER_PORT, dtSetting.getProxyServerPort());
				values.put(COL_PROXY_USER, dtSetting.getProxyUId());
				values.put(COL_PROXY_PSW, dtSetting.getProxyPsw());
				values.put(COL_DEVICEID, dtSetting.getDeviceId());

				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update LoginSetting;
		 * @param _db
		 * @param dtSetting
		 * @return
		 * @throws Exception
		 */
		public int updateByServer(SQLiteDatabase _db, SettingTb dtSetting, boolean isInsertProxy) throws Exception {
			try {

				int nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COL_LOGIN_IP, dtSetting.getLoginServerIp());
				values.put(COL_LOGIN_PORT, dtSetting.getLoginServerPort());
				values.put(COL_SERVER_IP, dtSetting.getServerIp());
				values.put(COL_SERVER_PORT, dtSetting.getServerPort());
				// When isInsertProxy is false, the five proxy columns are left as stored and only
				// the login and server addresses change.
				if (isInsertProxy) {
					values.put(COL_USEPROXY, dtSetting.getUseProxy());
					values.put(COL_PROXY_SERVER_IP, dtSetting.getProxyServerIp());
					values.put(COL_PROXY_SERVER_PORT, dtSetting.getProxyServerPort());
					values.put(COL_PROXY_USER, dtSetting.getProxyUId());
					values.put(COL_PROXY_PSW, dtSetting.getProxyPsw());
				}
				// The match uses SQLite's rowid rather than the row_id column name; a non-matching
				// id updates 0 rows.
				String where = "rowid = " + dtSetting.getRowid();

				nRet = _db.update(TABLE_NAME, values, where, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update LoginSetting;
		 * @param _db
		 * @param dtSetting
		 * @return
		 * @throws Exception
		 */
		public int updateByUserInfo(SQLiteDatabase _db, SettingTb dtSetting, boolean isPass) throws Exception {
			try {

				int nRet = -1;

				ContentValues values = new ContentValues();
				// With isPass true, only the password is rewritten and the corporation code and
				// user id stay as they are; with false, all three are written.
				if (!isPass) {
					values.put(COL_CORP_CODE, dtSetting.getCorpId());
					values.put(COL_USER_ID, dtSetting.getUserId());
				}
				values.put(COL_PASS, dtSetting.getPassword());
				String where = "rowid = " + dtSetting.getRowid();

				nRet = _db.update(TABLE_NAME, values, where, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query by rowid
		 * @param _db
		 * @param rowid
		 * @return
		 * @throws Exception
		 */
		public SettingTb query(SQLiteDatabase _db, int rowid) throws Exception {

			// When no row matches, a fresh empty SettingTb is returned instead of null.
			SettingTb dtSetting = new SettingTb();

			try {
				String selection = "rowid = " + rowid;

				Cursor c = _db.query(TABLE_NAME, COLUMNS, selection, null, null, null, null);
				while (c.moveToNext()) {
					dtSetting = new SettingTb();
					dtSetting.setRowid(c.getInt(0));
					dtSetting.setCorpId(c.getString(1));
					dtSetting.setUserId(c.getString(2));
					dtSetting.setPassword(c.getString(3));
					dtSetting.setLoginServerIp(c.getString(4));
					// Ports and the proxy flag are read with getInt, while addresses, ids and
					// passwords are read as strings; each index follows COLUMNS.
					dtSetting.setLoginServerPort(c.getInt(5));
					dtSetting.setServerIp(c.getString(6));
					dtSetting.setServerPort(c.getInt(7));
					dtSetting.setUseProxy(c.getInt(8));
					dtSetting.setProxyServerIp(c.getString(9));
					dtSetting.setProxyServerPort(c.getInt(10));
					dtSetting.setProxyUId(c.getString(11));
					dtSetting.setProxyPsw(c.getString(12));
					dtSetting.setDeviceId(c.getString(13));
				}
				c.close();
				return dtSetting;
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * DAO for the cachetable table; rows are looked up by resource name or by local path rather
	 * than by rowid.
	 */
	public static class CacheInfoDao extends DataTableAdapter {
		public static final String TABLE_NAME = "cachetable";

		// cacheInfo table
		public static final String COLUMN_ID = "rowid";
		public static final String COLUMN_NAME = "resoucename";
		public static final String COLUMN_TIME = "resoucegettime";
		public static final String COLUMN_TIMESTAMP = "timestamp";
		public static final String COLUMN_SIZE = "resoucesize";
		public static final String COLUMN_LOCALPATH = "localpath";

		private static final String[] COLUMNS = { COLUMN_ID, COLUMN_NAME, COLUMN_TIME, COLUMN_TIMESTAMP, COLUMN_SIZE, COLUMN_LOCALPATH };

		/**
		 * insert to cacheInfo
		 * @param _db
		 * @param dtCacheInfo
		 * @return
		 * @throws Exception
		 */
		public long insert(SQLiteDatabase _db, CacheInfoTb dtCacheInfo) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				// No rowid is supplied, so SQLite assigns it, and insert returns that new id or
				// -1.
				values.put(COLUMN_NAME, dtCacheInfo.getResouceName());
				values.put(COLUMN_TIME, dtCacheInfo.getResouceGetTime());
				values.put(COLUMN_TIMESTAMP, dtCacheInfo.getTimeStamp());
				// The bean's srcNameAndSize value is stored in the resoucesize column and read
				// back from it by the query methods.
				values.put(COLUMN_SIZE, dtCacheInfo.getSrcNameAndSize());
				values.put(COLUMN_LOCALPATH, dtCacheInfo.getLocalPath());

				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update cacheInfo;
		 * @param _db
		 * @param dtCacheInfo
		 * @return
		 * @throws Exception
		 */
		public int update(SQLiteDatabase _db, CacheInfoTb dtCacheInfo) throws Exception {
			try {

				int nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COLUMN_TIME, dtCacheInfo.getResouceGetTime());
				values.put(COLUMN_TIMESTAMP, dtCacheInfo.getTimeStamp());
				values.put(COLUMN_SIZE, dtCacheInfo.getSrcNameAndSize());
				values.put(COLUMN_LOCALPATH, dtCacheInfo.getLocalPath());

				// The resource name is the key here and is never rewritten; every row with that
				// name gets the new time, timestamp, size and path.
				String where = COLUMN_NAME + " = ?";

				// String.valueOf turns a null name into the text "null", so a null key only
				// matches rows whose name is literally that text.
				nRet = _db.update(TABLE_NAME, values, where, new String[] { String.valueOf(dtCacheInfo.getResouceName()) });

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * Shared single-row lookup behind queryByResName and queryByPath; the selection uses ?
		 * placeholders that are filled from selectionArgs.
		 */
		private CacheInfoTb queryBySelection(SQLiteDatabase _db, String selection, String[] selectionArgs) throws Exception {

			// Stays null when nothing matches, so callers of this method receive null for a
			// missing row; when several rows match, the last one read wins.
			CacheInfoTb dtCacheInfo = null;

			try {

				Cursor c = _db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);

				while (c.moveToNext()) {
					dtCacheInfo = new CacheInfoTb();
					dtCacheInfo.setRowid(c.getInt(0));
					dtCacheInfo.setResouceName(c.getString(1));
					dtCacheInfo.setResouceGetTime(c.getString(2));
					dtCacheInfo.setTimeStamp(c.getString(3));
					dtCacheInfo.setSrcNameAndSize(c.getString(4));
					dtCacheInfo.setLocalPath(c.getString(5));
				}
				c.close();
				return dtCacheInfo;
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * query by resource name
		 * @param _db
		 * @param resName
		 * @return
		 * @throws Exception
		 */
		public CacheInfoTb queryByResName(SQLiteDatabase _db, String resName) throws Exception {

			String selection = COLUMN_NAME + " = ?";
			// The name is bound as an argument rather than joined into the SQL, so quotes in the
			// name need no escaping.
			return queryBySelection(_db, selection, new String[] { String.valueOf(resName) });

		}

		/**
		 * query by local path
		 * @param _db
		 * @param localPath
		 * @return
		 * @throws Exception
		 */
		public String queryByPath(SQLiteDatabase _db, String localPath) throws Exception {

			String selection = COLUMN_LOCALPATH + " = ?";

			String out = "";
			// Finds the cache row for a local file path and returns the source file name the bean
			// derives, rather than the whole row.
			CacheInfoTb dtCacheInfo = queryBySelection(_db, selection, new String[] { String.valueOf(localPath) });
			out = dtCacheInfo.getSrcFileName();

			return out;
		}

		/**
		 * query all from cacheInfo
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public List<CacheInfoTb> queryAll(SQLiteDatabase _db) throws Exception {
			List<CacheInfoTb> cacheInfoList = new ArrayList<CacheInfoTb>();
			try {
				// The times are sorted as stored text in ascending order, so the list follows the
				// string order of resoucegettime values.
				Cursor c = _db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_TIME + " ASC");
				while (c.moveToNext()) {
					CacheInfoTb dtCacheInfo = new CacheInfoTb();
					dtCacheInfo.setRowid(c.getInt(0));
					dtCacheInfo.setResouceName(c.getString(1));
					dtCacheInfo.setResouceGetTime(c.getString(2));
					dtCacheInfo.setTimeStamp(c.getString(3));
					dtCacheInfo.setSrcNameAndSize(c.getString(4));
					dtCacheInfo.setLocalPath(c.getString(5));

					cacheInfoList.add(dtCacheInfo);
				}
				c.close();
				return cacheInfoList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete all from cacheInfo
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public int deleteAll(SQLiteDatabase _db) throws Exception {
			try {

				int nRet = -1;

				// A null where clause matches every row, so the table is emptied but keeps its
				// structure.
				nRet = this.delete(_db, TABLE_NAME, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}

		}

		/**
		 * delete by resouce name
		 * @param _db
		 * @param resName
		 * @return
		 * @throws Exception
		 */
		public int deleteByResName(SQLiteDatabase _db, String resName) throws Exception {
			try {

				int nRet = -1;

				String where = COLUMN_NAME + " = ?";
				// Deletes every row with this resource name, using the same null-to-"null" binding
				// as update.
				nRet = _db.delete(TABLE_NAME, where, new String[] { String.valueOf(resName) });

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * theme:Delete cacheInfo
		 * @param _db
		 * @throws Exception
		 */
		public void drop(SQLiteDatabase _db) throws Exception {
			// Removes the whole cache table through the base helper.
			drop(_db, TABLE_NAME);
		}
	}

	/**
	 * DAO for the uploadtarget table; it has no rowid column in COLUMNS, and fileType serves as
	 * the key for update and queryByType.
	 */
	public static class UploadFolderDao extends DataTableAdapter {
		public static final String TABLE_NAME = "uploadtarget";

		public static final String COL_FILETYPE = "fileType";
		public static final String COL_ISTODAY = "istodayFolder";
		public static final String COL_FOLDER_PATH = "targetPath";
		public static final String COL_FOLDER_ID = "targetFolderId";
		public static final String COL_TEMP = "temp";

		/**
		 * Indices 0 to 4 follow this array in queryAll and queryByType, so fileType is index 0 and
		 * temp is index 4.
		 */
		private static final String[] COLUMNS = { COL_FILETYPE, COL_ISTODAY, COL_FOLDER_PATH, COL_FOLDER_ID, COL_TEMP };

		/**
		 * insert to uploadtarget;
		 * @param _db
		 * @param dtUploadFolder
		 * @return
		 * @throws Exception
		 */

		public long insert(SQLiteDatabase _db, UploadFolderTb dtUploadFolder) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				// The bean's upType is stored as fileType, and that value is later used to find
				// the row again.
				values.put(COL_FILETYPE, dtUploadFolder.getUpType());
				values.put(COL_ISTODAY, dtUploadFolder.getTodayFolder());
				values.put(COL_FOLDER_PATH, dtUploadFolder.getSpecifiedPath());
				values.put(COL_FOLDER_ID, dtUploadFolder.getSpecifiedFolderId());
				values.put(COL_TEMP, dtUploadFolder.getTemp());

				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update uploadtarget;
		 * @param _db
		 * @param dtUploadFolder
		 * @return
		 * @throws Exception
		 */
		public int update(SQLiteDatabase _db, UploadFolderTb dtUploadFolder) throws Exception {
			try {

				int nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COL_ISTODAY, dtUploadFolder.getTodayFolder());
				values.put(COL_FOLDER_PATH, dtUploadFolder.getSpecifiedPath());
				values.put(COL_FOLDER_ID, dtUploadFolder.getSpecifiedFolderId());
				values.put(COL_TEMP, dtUploadFolder.getTemp());
				// The file type is joined into the condition as a number; the type itself is not
				// changed, and all rows of that type are overwritten.
				String where = COL_FILETYPE + " = " + dtUploadFolder.getUpType();

				nRet = _db.update(TABLE_NAME, values, where, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query all from uploadtarget
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public List<UploadFolderTb> queryAll(SQLiteDatabase _db) throws Exception {
			List<UploadFolderTb> upFolderList = new ArrayList<UploadFolderTb>();
			try {
				// No sort order is given, so rows come back in whatever order SQLite returns them.
				Cursor c = _db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
				while (c.moveToNext()) {
					UploadFolderTb upFolder = new UploadFolderTb();
					upFolder.setUpType(c.getInt(0));
					upFolder.setTodayFolder(c.getInt(1));
					upFolder.setSpecifiedPath(c.getString(2));
					upFolder.setSpecifiedFolderId(c.getString(3));
					upFolder.setTemp(c.getString(4));
					upFolderList.add(upFolder);
				}
				c.close();

				return upFolderList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query by file type
		 * @param _db
		 * @param fileType
		 * @return
		 * @throws Exception
		 */
		public UploadFolderTb queryByType(SQLiteDatabase _db, int fileType) throws Exception {
			// One bean is created before the loop and filled in place, so no match returns it
			// empty, and several matches leave the fields of the last row.
			UploadFolderTb upFolder = new UploadFolderTb();
			try {

				String selection = COL_FILETYPE + " = " + fileType;

				Cursor c = _db.query(TABLE_NAME, COLUMNS, selection, null, null, null, null);

				while (c.moveToNext()) {
					upFolder.setUpType(c.getInt(0));
					upFolder.setTodayFolder(c.getInt(1));
					upFolder.setSpecifiedPath(c.getString(2));
					upFolder.setSpecifiedFolderId(c.getString(3));
					upFolder.setTemp(c.getString(4));
				}
				c.close();
				return upFolder;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete all from uploadtarget
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public int deleteAll(SQLiteDatabase _db) throws Exception {
			try {

				int nRet = -1;

				// Empties uploadtarget through the base helper with no condition.
				nRet = this.delete(_db, TABLE_NAME, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * DAO for the uploadready table, a queue of local files paired with their cloud destination
	 * paths, read back in rowid order.
	 */
	public static class UploadDao extends DataTableAdapter {
		public static final String TABLE_NAME = "uploadready";

		// UploadReady table
		public static final String COLUMN_ID = "rowid";
		public static final String COLUMN_LOCALPATH = "localpath";
		public static final String COLUMN_CLOUDPATH = "cloudpath";
		public static final String COLUMN_APPLYTYPE = "applytype";
		public static final String COLUMN_TIMESTAMP = "timestamp";
		public static final String COLUMN_UPTYPE = "uptype";

		private static final String[] COLUMNS = { COLUMN_ID, COLUMN_LOCALPATH, COLUMN_CLOUDPATH, COLUMN_APPLYTYPE, COLUMN_TIMESTAMP, COLUMN_UPTYPE };

		/**
		 * insert to UploadReady;
		 * @param _db
		 * @param dtUpload
		 * @return
		 * @throws Exception
		 */
		public long insert(SQLiteDatabase _db, UploadTb dtUpload) throws Exception {
			try {

				long nRet = -1;

				// Looks for an existing entry with the same cloud path so that one destination is
				// not queued twice; ordering by rowid makes the oldest such row the one chosen.
				String selection = COLUMN_CLOUDPATH + " = ?";

				Cursor c = _db.query(TABLE_NAME, COLUMNS, selection, new String[] { dtUpload.getCloudpath() }, null, null, COLUMN_ID);
				if (c.moveToNext()) {
					// an entry for this cloud path exists: only its local path is replaced
					ContentValues values = new ContentValues();
					values.put(COLUMN_LOCALPATH, dtUpload.getLocalpath());
					// The stored cloud path, apply type, timestamp and type values are written
					// back as they are, so only the local path really changes.
					values.put(COLUMN_CLOUDPATH, c.getString(2));
					values.put(COLUMN_APPLYTYPE, c.getString(3));
					values.put(COLUMN_TIMESTAMP, c.getString(4));
					values.put(COLUMN_UPTYPE, c.getString(5));

					// Example: a stored row with rowid 5 and cloudpath "/a" is matched, its
					// localpath is set to the new value, and update returns 1.
					String where = COLUMN_ID + " = " + c.getInt(0);
					nRet = _db.update(TABLE_NAME, values, where, null);
					// The cursor is closed only after its columns have been read, because values
					// and the where clause above still use it.
					c.close();
				}
				else {
					// The cursor is closed before the insert on this branch too, so it is released
					// on both paths.
					c.close();
					ContentValues values = new ContentValues();
					values.put(COLUMN_LOCALPATH, dtUpload.getLocalpath());
					values.put(COLUMN_CLOUDPATH, dtUpload.getCloudpath());
					values.put(COLUMN_APPLYTYPE, dtUpload.getApplytype());
					values.put(COLUMN_TIMESTAMP, dtUpload.getTimeStamp());
					values.put(COLUMN_UPTYPE, dtUpload.getUpTypeAndPermission());

					nRet = _db.insert(TABLE_NAME, null, values);
				}

				// The meaning of the result depends on the branch: a count of updated rows when an
				// entry existed, or the new rowid (or -1) when a row was inserted.
				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * update UploadReady;
		 * @param _db
		 * @param dtUpload
		 * @return
		 * @throws Exception
		 */
		public int update(SQLiteDatabase _db, UploadTb dtUpload) throws Exception {
			try {

				int nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COLUMN_LOCALPATH, dtUpload.getLocalpath());
				values.put(COLUMN_CLOUDPATH, dtUpload.getCloudpath());
				values.put(COLUMN_APPLYTYPE, dtUpload.getApplytype());
				values.put(COLUMN_TIMESTAMP, dtUpload.getTimeStamp());
				values.put(COLUMN_UPTYPE, dtUpload.getUpTypeAndPermission());

				// Unlike insert, this overwrites all five columns of the row with the caller's
				// rowid, whatever its cloud path is.
				String where = COLUMN_ID + " = " + dtUpload.getRowid();

				nRet = _db.update(TABLE_NAME, values, where, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query all from UploadReady
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public List<UploadTb> queryAll(SQLiteDatabase _db) throws Exception {
			List<UploadTb> uploadList = new ArrayList<UploadTb>();
			try {
				// Sorted by rowid, so the list follows the order in which entries were added, and
				// an upsert keeps the old position.
				Cursor c = _db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_ID);
				while (c.moveToNext()) {
					UploadTb uploadData = new UploadTb();
					uploadData.setRowid(c.getInt(0));
					uploadData.setLocalpath(c.getString(1));
					uploadData.setCloudpath(c.getString(2));
					uploadData.setApplytype(c.getString(3));
					uploadData.setTimeStamp(c.getString(4));
					uploadData.setUpTypeAndPermission(c.getString(5));
					uploadList.add(uploadData);
				}
				c.close();
				return uploadList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete from UploadReady
		 * @param _db
		 * @param id
		 * @return
		 * @throws Exception
		 */
		public int deleteById(SQLiteDatabase _db, int id) throws Exception {
			try {

				int nRet = -1;

				String where = COLUMN_ID + " = " + id;
				// Removes one queued entry by its rowid, for example after that entry has been
				// handled.
				nRet = this.delete(_db, TABLE_NAME, where);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete all from UploadReady
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public int deleteAll(SQLiteDatabase _db) throws Exception {
			try {

				int nRet = -1;

				nRet = this.delete(_db, TABLE_NAME, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * DAO for the callhistory table; the call type is stored as an integer flag and turned back
	 * into text when read.
	 */
	public static class CallLogDao extends DataTableAdapter {
		public static final String TABLE_NAME = "callhistory";

		public static final String COLUMN_ID = "rowid";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_NUMBER = "number";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_FLAG = "flag";

		private static final String[] COLUMNS = { COLUMN_ID, COLUMN_DATE, COLUMN_NUMBER, COLUMN_NAME, COLUMN_FLAG };

		/**
		 * insert to callhistory;
		 * @param _db
		 * @param dtHistory
		 * @return
		 * @throws Exception
		 */
		public long insert(SQLiteDatabase _db, CallLogTb dtHistory) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COLUMN_DATE, dtHistory.getTelDate());
				values.put(COLUMN_NUMBER, dtHistory.getTelNumber());
				values.put(COLUMN_NAME, dtHistory.getTelName());
				// The call type goes through Integer.valueOf so that the flag column holds a
				// number rather than text.
				values.put(COLUMN_FLAG, Integer.valueOf(dtHistory.getCallType()));

				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query all from callhistory
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public List<CallLogTb> queryAll(SQLiteDatabase _db) throws Exception {
			List<CallLogTb> historyList = new ArrayList<CallLogTb>();
			String rowType = "";
			try {
				// Rows are returned in rowid order, which matches the order they were inserted.
				Cursor c = _db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_ID);

				while (c.moveToNext()) {
					CallLogTb history = new CallLogTb();
					history.setRowid(c.getInt(0));
					history.setTelDate(c.getString(1));
					history.setTelNumber(c.getString(2));
					history.setTelName(c.getString(3));

					// stored flags 99 and 98 map back to the incoming call types
					rowType = c.getInt(4) + "";
					if (rowType.equals("99")) {
						rowType = "CALLIN";
					}
					else if (rowType.equals("98")) {
						rowType = "CALLIN_EXT";
					}

					// Any flag other than 99 or 98 is passed on as its decimal text, so a stored 3
					// becomes "3".
					history.setCallType(rowType);

					historyList.add(history);
				}
				c.close();

				return historyList;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete from callhistory
		 * @param	_db
		 * @param 	id
		 * @return
		 * @throws Exception
		 */
		public int deleteById(SQLiteDatabase _db, int id) throws Exception {
			try {

				int nRet = -1;

				String where = COLUMN_ID + " = " + id;
				// Uses the inherited helper with a rowid condition, like the other deleteById
				// methods.
				nRet = delete(_db, TABLE_NAME, where);
				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * delete all from callhistory
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public int deleteAll(SQLiteDatabase _db) throws Exception {
			try {

				int nRet = -1;

				nRet = this.delete(_db, TABLE_NAME, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

	}

	/**
	 * DAO for the offlinelog table, which records actions taken offline, each with a time, type,
	 * file and owner ids.
	 */
	public static class OfflineLogDao extends DataTableAdapter {
		public static final String TABLE_NAME = "offlinelog";

		public static final String COL_ID = "rowid";
		public static final String COL_ACT_TIME = "actTime";
		public static final String COL_TYPE = "type";
		public static final String COL_ACT = "act";
		public static final String COL_FILE_NAME = "fileName";
		public static final String COL_FULLPATH = "fullPath";
		public static final String COL_KIGYOU_ID = "kigyouId";
		public static final String COL_USER_ID = "userId";

		private static final String[] COLUMNS = { COL_ID, COL_ACT_TIME, COL_TYPE, COL_ACT, COL_FILE_NAME, COL_FULLPATH, COL_KIGYOU_ID, COL_USER_ID };

		/**
		 * insert to offlinelog;
		 * @param _db
		 * @param dtOffLog
		 * @return
		 * @throws Exception
		 */
		public long insert(SQLiteDatabase _db, OfflineLogTb dtOffLog) throws Exception {
			try {

				long nRet = -1;

				ContentValues values = new ContentValues();
				values.put(COL_ACT_TIME, dtOffLog.getActTime());
				values.put(COL_TYPE, dtOffLog.getType());
				values.put(COL_ACT, dtOffLog.getAct());
				values.put(COL_FILE_NAME, dtOffLog.getFileName());
				values.put(COL_FULLPATH, dtOffLog.getFullPath());
				// The bean's kigyouKey and userKey values are stored in the kigyouId and userId
				// columns, and queryAll reads them back from positions 6 and 7.
				values.put(COL_KIGYOU_ID, dtOffLog.getKigyouKey());
				values.put(COL_USER_ID, dtOffLog.getUserKey());

				nRet = _db.insert(TABLE_NAME, null, values);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}
		}

		/**
		 * query all from offlinelog
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public List<OfflineLogTb> queryAll(SQLiteDatabase _db) throws Exception {

			List<OfflineLogTb> logList = new ArrayList<OfflineLogTb>();

			try {

				// Sorted by rowid, so the logs come back in the order they were recorded.
				Cursor c = _db.query(TABLE_NAME, COLUMNS, null, null, null, null, COL_ID);
				while (c.moveToNext()) {
					OfflineLogTb log = new OfflineLogTb();
					log.setRowid(c.getInt(0));
					log.setActTime(c.getString(1));
					log.setType(c.getString(2));
					log.setAct(c.getString(3));
					log.setFileName(c.getString(4));
					log.setFullPath(c.getString(5));
					log.setKigyouKey(c.getString(6));
					log.setUserKey(c.getString(7));

					logList.add(log);

				}
				c.close();
				return logList;

			} catch (Exception ex) {
				throw ex;
			}

		}

		/**
		 * delete all from offlinelog
		 * @param _db
		 * @return
		 * @throws Exception
		 */
		public int deleteAll(SQLiteDatabase _db) throws Exception {
			try {

				int nRet = -1;

				// Clears every offline log row at once; deleteById removes a single entry instead.
				nRet = this.delete(_db, TABLE_NAME, null);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}

		}

		/**
		 * delete from offlinelog
		 * @param _db
		 * @param id
		 * @return
		 * @throws Exception
		 */
		public int deleteById(SQLiteDatabase _db, int id) throws Exception {
			try {

				int nRet = -1;

				String where = COL_ID + " = " + id;
				// Example: an id of 12 builds the condition "rowid = 12" and removes at most that
				// one row, and the count returned is 0 or 1.
				nRet = this.delete(_db, TABLE_NAME, where);

				return nRet;
			} catch (Exception ex) {
				throw ex;
			}

		}

	}

}
