package asia.proxure.keepdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OfflineDBConfig {
	/**
	 * Shared by every instance through getInstance, and built once from the first context passed
	 * in.
	 */
	private static OfflineDBHelper helper = null;

	// DB object
	private SQLiteDatabase db = null;

	/** コンストラクター */
	public OfflineDBConfig(Context _context) {
		try {
			helper = getInstance(_context);
			synchronized(helper) {
				// Synchronizing on the shared helper keeps two constructors from opening the
				// database at the same time. If opening fails, the error is only printed and db
				// stays null.
				db = helper.getWritableDatabase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * DataBaseHelperを取得する。
	 * @param context
	 * @return DataBaseHelper
	 */
	public static OfflineDBHelper getInstance(Context context) {
	    // The outer test skips the lock once the helper exists. The inner test stops two threads
	    // that both saw null from each building a helper.
	    if(helper == null) {
	        synchronized (OfflineDBHelper.class) {
	            if(helper == null) {
	                // Later calls ignore their context argument and get this first helper.
	                OfflineDBHelper temp = new OfflineDBHelper(context);
	                helper = temp;
	            }
	        }
	    }
	    return helper;
	}

	/**
	 * DB開放
	 */
	public void dbClose()
	{
        try {
        	// Releases the handle opened by the constructor. This instance should not be used
        	// after the call.
        	db.close();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
	}


	/**
	 * Insert Item
	 * @param folderID
	 * @param objectJSON
	 * @throws Exception
	 */
	public void insertItem(String folderID, String objectJSON) throws Exception {

		// 落ちつくまでwait
		while(db.isDbLockedByCurrentThread()) {
			try {
				// Polls every 10 ms. isDbLockedByCurrentThread reports only locks held by this
				// same thread, such as an open transaction, so locks held by other threads cause
				// no wait.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			ContentValues values = new ContentValues();
			values.put(OfflineDBHelper.REC_KEY_FolderID, folderID);
			values.put(OfflineDBHelper.REC_KEY_ObjectJSON, objectJSON);

			// Each call adds a new row, so one folderID can have several rows. updateItem and
			// deleteItem then act on all of them.
			db.insert(OfflineDBHelper.TBL_NAME_MainFolderTable, null, values);
		}
		catch (Exception ex) {
			throw ex;
		}

	}


	/**
	 * Update Item
	 * @param folderID
	 * @param objectJSON
	 * @throws Exception
	 */
	public void updateItem(String folderID, String objectJSON) throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			ContentValues values = new ContentValues();
			values.put(OfflineDBHelper.REC_KEY_ObjectJSON, objectJSON);
			// Rewrites the JSON of every row with this folderID. If no row matches, nothing
			// changes and nothing is inserted.
			db.update( OfflineDBHelper.TBL_NAME_MainFolderTable , values , " folderID = ? " , new String[]{folderID} );
		}
		catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Delete Item
	 * @param folderID
	 * @throws Exception
	 */
	public void deleteItem(String folderID) throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// Removes all main-table rows for the folder.
			db.delete(
					OfflineDBHelper.TBL_NAME_MainFolderTable,
					" folderID = ? ",
					new String[] { folderID });
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Insert Done Item
	 * @param folderID
	 * @param objectJSON
	 * @throws Exception
	 */
	public void replaceDone(String folderID, String objectJSON) throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			ContentValues values = new ContentValues();
			values.put(OfflineDBHelper.REC_KEY_FolderID, folderID);
			values.put(OfflineDBHelper.REC_KEY_ObjectJSON, objectJSON);

			// Each call adds a row to the done table, so a folder can collect several done
			// entries. getALLDoneListFrom reads them back, and deleteDone removes them together.
			db.insert(OfflineDBHelper.TBL_NAME_DoneListTable, null, values);
		}
		catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Delete Done Items
	 * @param folderID
	 * @throws Exception
	 */
	public void deleteDone(String folderID) throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			db.delete(
					OfflineDBHelper.TBL_NAME_DoneListTable,
					" folderID = ? ",
					new String[] { folderID });
		}
		catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * Get All Items from Table
	 * @return
	 * @throws Exception
	 */
	public ArrayList<String> getALLListMainFolderTable() throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Cursor c;
		try {
			ArrayList<String> list = new ArrayList<String>();
			// Only the JSON column is selected, so index 0 below is that JSON. No order is given,
			// so rows come in whatever order SQLite returns. An empty table gives an empty list.
			c = db
					.query(OfflineDBHelper.TBL_NAME_MainFolderTable, new String[] {
							OfflineDBHelper.REC_KEY_ObjectJSON },
							null, null, null, null, null);

			while (c.moveToNext()) {
				String xx = c.getString(0);
				list.add(xx);
			}
			c.close();
			return list;
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Get All Done Items from Table
	 * @return
	 * @throws Exception
	 */
	public ArrayList<String> getALLDoneListFrom(String folderID) throws Exception {

		while(db.isDbLockedByCurrentThread()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Cursor c;
		try {
			ArrayList<String> list = new ArrayList<String>();
			// Same read as above, limited to the rows of one folderID in the done table.
			c = db
					.query(OfflineDBHelper.TBL_NAME_DoneListTable, new String[] {
							OfflineDBHelper.REC_KEY_ObjectJSON },
							" folderID = ? ", new String[]{folderID}, null, null, null);

			while (c.moveToNext()) {
				String xx = c.getString(0);
				list.add(xx);
			}
			c.close();
			return list;
		}
		catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * Delete All
	 * @throws Exception
	 */
	public void deleteALLTable() throws Exception {

		// できる場所は、排他ロックがかけられているので、とりあえずwaitする
		while(db.isDbLockedByCurrentThread()) {
			try {
				// Waits 100 ms per check here, not 10.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// The three deletes run as separate statements. If one fails, the tables before it are
			// already empty and the exception goes to the caller.
			db.execSQL("delete from " + OfflineDBHelper.TBL_NAME_MainFolderTable);
			db.execSQL("delete from " + OfflineDBHelper.TBL_NAME_TodoListTable);
			db.execSQL("delete from " + OfflineDBHelper.TBL_NAME_DoneListTable);
		}
		catch (Exception ex) {
			throw ex;
		}
	}

}
