/*
 * Defines the offline SQLite database file, its version and three tables of the same shape: an
 * autoincrement tid key, a folderID text and a JSON text, both not null. SQLiteOpenHelper calls
 * onCreate only when the database file does not yet exist, and each CREATE statement comes from
 * its own builder method. Table and column names are public, so OfflineDBConfig builds its queries
 * from them. onUpgrade is empty, so raising the version runs no migration.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBHelper
 */
public class OfflineDBHelper extends SQLiteOpenHelper {
	// #作成するDBファイル
	private static final String DATABASE_NAME = "OfflineDBdata";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing here.
	 */
	private static final int DATABASE_VERSION = 1;

	// メインフォルダDB =================================================================================================================
	public static final String TBL_NAME_MainFolderTable = "MainFolderTable";

	// フィールド名の定義
	public static final String REC_KEY_tid = "tid";
	/**
	 * Not unique in any table, so several rows may share one folderID.
	 */
	public static final String REC_KEY_FolderID = "folderID";// DB DFD IDNO
	public static final String REC_KEY_ObjectJSON = "ObjectJSON";

	//TODOリストDB ====================================================================================================================
	public static final String TBL_NAME_TodoListTable = "TodoListTable";

	//完了済みリストDB =================================================================================================================
	public static final String TBL_NAME_DoneListTable = "DoneListTable";

	public OfflineDBHelper(Context context) {
		// A null factory means default cursors. The file is opened only on the first
		// getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/* （非 Javadoc）
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// テーブル作成のDDL発行
		db.execSQL(createMainFolderListSql());
		// All three tables are created in the same onCreate call.
		db.execSQL(createToDoListSql());
		db.execSQL(createDoneListSql());
	}


	/**
	 * メインフォルダテーブル作成SQL
	 * @return
	 */
	private String createMainFolderListSql() {

		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ");
		createSql.append(TBL_NAME_MainFolderTable);
		createSql.append(" (");
		// The finished statement reads: create table MainFolderTable (tid integer primary key
		// autoincrement,folderID text not null,ObjectJSON text not null).
		createSql.append(REC_KEY_tid + " integer primary key autoincrement,");	// KEY
		createSql.append(REC_KEY_FolderID + " text not null,");					// ID
		createSql.append(REC_KEY_ObjectJSON + " text not null");				// JSONの内容
		createSql.append(")");
		return createSql.toString();
	}

	/**
	 * ToDoテーブル作成SQL
	 * @return
	 */
	private String createToDoListSql() {

		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ");
		createSql.append(TBL_NAME_TodoListTable);
		createSql.append(" (");
		// Same columns as the main folder table, so rows can be moved between the tables without
		// conversion.
		createSql.append(REC_KEY_tid + " integer primary key autoincrement,");	// KEY
		createSql.append(REC_KEY_FolderID + " text not null,");					// ID
		createSql.append(REC_KEY_ObjectJSON + " text not null");				// JSONの内容
		createSql.append(")");
		return createSql.toString();
	}

	/**
	 * DoneListDB
	 * @return
	 */
	private String createDoneListSql() {

		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ");
		createSql.append(TBL_NAME_DoneListTable);
		createSql.append(" (");
		// Done rows use the same three columns, and OfflineDBConfig filters them by folderID.
		createSql.append(REC_KEY_tid + " integer primary key autoincrement,");	// KEY
		createSql.append(REC_KEY_FolderID + " text not null,");					// ID
		createSql.append(REC_KEY_ObjectJSON + " text not null");				// JSONの内容
		createSql.append(")");
		return createSql.toString();
	}

	/* （非 Javadoc）
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
