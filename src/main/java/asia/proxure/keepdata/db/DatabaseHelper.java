/*
 * Creates and upgrades the app's SQLite database "data" at version 6 through SQLiteOpenHelper.
 * onCreate builds seven tables from the create*Sql string builders and seeds three of them:
 * camerafilename and uploadtarget through DataBaseConfig, and the settings row through
 * insertSetting. onUpgrade keeps data only when coming from version 4 or 5, adding the missing
 * tables and re-inserting the old setting row through SettingDao once loginsetting exists. Any
 * other old version drops everything and reruns onCreate.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this number is what makes SQLiteOpenHelper call onUpgrade, passing the stored
	 * version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 6;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is created before its seed call: camerafilename before insertFileName,
		// uploadtarget before insertUploadFolder, loginsetting before insertSetting. insertSetting
		// gets false here, so no migration is tried and the default row is written.
		String sql = null;
		sql = createUploadSql();
		db.execSQL(sql);

		// キャッシュテーブル作成
		sql = createCacheSql();
		db.execSQL(sql);

		// 履歴テーブル作成
		sql = createCallLogSql();
		db.execSQL(sql);

		// ファイル名採番テーブル作成

		sql = createFileNameSql();
		db.execSQL(sql);
		DataBaseConfig.insertFileName(db);

		// アップロード先フォルダテーブル作成
		// バージョン４追加用
		sql = createUploadFolderSql();
		db.execSQL(sql);
		DataBaseConfig.insertUploadFolder(db);

		// 設定値テーブル作成
		sql = createLoginSettingSql();
		db.execSQL(sql);
		insertSetting(db, false);
		
		//オフラインログテーブル作成
		sql = createOfflineLogSql();
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only versions 4 and 5 migrate in place and keep their rows. Version 4 first gets the
		// uploadtarget table and its seed, then takes the same 5-to-6 step. Any other old version,
		// e.g. 3, goes to default, where every known table is dropped and rebuilt empty.
		switch (oldVersion) {
		case 4:
			// バージョン４追加用
			// アップロード先フォルダテーブル作成
			db.execSQL(createUploadFolderSql());
			DataBaseConfig.insertUploadFolder(db);
			doUpgrade5to6(db);
			break;

		case 5:
			doUpgrade5to6(db);
			break;

		default:
			dropAllTable(db);
			onCreate(db);
			break;

		}

	}

	/**
	 * loginsetting is created before insertSetting(true), which reads the old setting table, drops
	 * it and inserts the migrated row.
	 */
	private void doUpgrade5to6(SQLiteDatabase db) {
		db.execSQL(createOfflineLogSql());
		db.execSQL(createLoginSettingSql());
		insertSetting(db, true);
	}
	
	/**
	 * Builds the single settings row and hands it to SettingDao.insert. On upgrade the values come
	 * from row 1 of the old setting table; if that query fails (for example, no such table), the
	 * exception is printed, dtSetting stays null and the defaults below are used. Insert failures
	 * are printed and swallowed so creation or upgrade still completes.
	 */
	private void insertSetting(SQLiteDatabase db, boolean isUpgrade) {
		// 設定値登録
		DTBean.SettingTb dtSetting = null;
		DataTableAdapter.SettingDao dao = new DataTableAdapter.SettingDao();
		if (isUpgrade) {
			// 設定マイグレーションを行う
			try {
				String[] colums = {
						"rowid", "aid", "password",
						"loginserverip", "loginserverport",
						"serverip", "serverport", "maxcachesize",
						"useProxy", "proxyserverip", "proxyserverport",
						"proxyaid", "proxypsw"
				};
				String select = "rowid = 1";
				Cursor cursor = db.query("setting", colums, select, null, null, null, null);
				// The selection is rowid 1, and rowid is unique, so this loop runs at most once.
				while (cursor.moveToNext()) {
					dtSetting = new DTBean.SettingTb();
					dtSetting.setRowid(cursor.getInt(0));
					try {
						// The old aid column holds corp code and user ID joined by "/": "c1/u1"
						// gives corp "c1" and user "u1". "c1" alone sets the corp and leaves the
						// user "" because index 1 throws and is caught. A null column leaves both
						// "".
						String corp_user[] = cursor.getString(1).split("/");
						// 存在しない場合は空文字列
						dtSetting.setCorpId(corp_user[0]);
						dtSetting.setUserId(corp_user[1]);
					} catch(Exception ex) {
					}
					dtSetting.setPassword(cursor.getString(2));
					dtSetting.setLoginServerIp((cursor.getString(3)));
					dtSetting.setLoginServerPort((cursor.getInt(4)));
					dtSetting.setServerIp((cursor.getString(5)));
					dtSetting.setServerPort((cursor.getInt(6)));
					// The old columns hold no device ID, so it starts empty.
					dtSetting.setDeviceId("");
					dtSetting.setUseProxy((cursor.getInt(8)));
					dtSetting.setProxyServerIp((cursor.getString(9)));
					dtSetting.setProxyServerPort((cursor.getInt(10)));
					dtSetting.setProxyUId((cursor.getString(11)));
					dtSetting.setProxyPsw((cursor.getString(12)));
				}
				cursor.close();
				// The drop runs only after the row was read; if anything above threw, control
				// jumps to the catch and the old table is kept.
				db.execSQL(dropTableSql("setting"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached on fresh creation, or when the upgrade found no row 1 or failed before building
		// one.
		if (dtSetting == null) {
			// 設定がなかったら初期値で登録
			dtSetting = new DTBean.SettingTb();
			// 設定は1件のみなので rowid は "1"
			dtSetting.setRowid(1);
			dtSetting.setCorpId("");
			dtSetting.setUserId("");
			dtSetting.setPassword("");
			dtSetting.setLoginServerIp("lic.service.example");
			dtSetting.setLoginServerPort(443);
			dtSetting.setServerIp("str.service.example");
			dtSetting.setServerPort(443);
			// プロキシは使用しない
			dtSetting.setUseProxy(0);
			dtSetting.setProxyServerIp("");
			dtSetting.setProxyServerPort(0);
			dtSetting.setProxyUId("");
			dtSetting.setProxyPsw("");
		}
		
		try {
			dao.insert(db, dtSetting);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	private String createFileNameSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table camerafilename (");
		createSql.append("rowid integer primary key,");
		createSql.append("name integer");
		createSql.append(")");
		return createSql.toString();
	}

	private String createCacheSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table cachetable (");
		createSql.append("rowid integer primary key autoincrement,");
		createSql.append("resoucename text not null,");
		createSql.append("resoucegettime text not null,");
		createSql.append("timestamp text not null,");
		createSql.append("resoucesize text not null,");
		createSql.append("localpath text not null");
		createSql.append(")");
		return createSql.toString();
	}

	private String createUploadSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table uploadready (");
		createSql.append("rowid integer primary key autoincrement,");
		createSql.append("localpath text not null,");
		createSql.append("cloudpath text not null,");
		createSql.append("applytype text not null,");
		createSql.append("timestamp text not null,");
		createSql.append("uptype text not null");
		createSql.append(")");
		return createSql.toString();
	}

	private String createUploadFolderSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table uploadtarget (");
		createSql.append("fileType integer primary key autoincrement,");
		createSql.append("istodayFolder integer,");
		createSql.append("targetPath text not null,");
		createSql.append("targetFolderId text not null,");
		createSql.append("temp text not null");
		createSql.append(")");
		return createSql.toString();
	}

	private String createCallLogSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table callhistory (");
		createSql.append("rowid integer primary key autoincrement,");
		createSql.append("date text not null,");
		createSql.append("number text not null,");
		createSql.append("name text,");
		createSql.append("flag integer default 0");
		createSql.append(")");
		return createSql.toString();
	}

	private String createOfflineLogSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table offlinelog (");
		createSql.append("rowid integer primary key autoincrement,");
		createSql.append("actTime text not null,");
		createSql.append("type text not null,");
		createSql.append("act text not null,");
		createSql.append("fileName text not null,");
		createSql.append("fullPath integer,");
		createSql.append("kigyouId text not null,");
		createSql.append("userId text not null");
		createSql.append(")");
		return createSql.toString();
	}

	private String createLoginSettingSql() {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table loginsetting (");
		createSql.append("row_id integer primary key,");
		createSql.append("corp_code text not null,");
		createSql.append("user_id text not null,");
		createSql.append("password text not null,");
		createSql.append("login_server_ip text not null,");
		createSql.append("login_server_port integer,");
		createSql.append("server_ip text not null,");
		createSql.append("server_port integer,");
		createSql.append("useProxy integer,");
		createSql.append("proxy_server_ip text not null,");
		createSql.append("proxy_server_port integer,");
		createSql.append("proxy_user_id text not null,");
		createSql.append("proxy_psw text not null,");
		createSql.append("device_id text not null");
		createSql.append(")");
		return createSql.toString();
	}

	/**
	 * "if exists" lets a drop succeed without an SQL error when a given old version never had that
	 * table.
	 */
	private String dropTableSql(String table_name) {
		return "drop table if exists " + table_name;
	}
	
	/**
	 * Drops the old setting table as well as every table onCreate makes, so the rebuild that
	 * follows starts from an empty schema.
	 */
	private void dropAllTable(SQLiteDatabase db) {
		db.execSQL(dropTableSql("setting"));
		db.execSQL(dropTableSql("uploadready"));
		db.execSQL(dropTableSql("callhistory"));
		db.execSQL(dropTableSql("camerafilename")); 
		db.execSQL(dropTableSql("cachetable"));
		db.execSQL(dropTableSql("uploadtarget")); 
		db.execSQL(dropTableSql("offlinelog"));
		db.execSQL(dropTableSql("loginsetting"));
	}


}
