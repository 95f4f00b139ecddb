/*
 * Comparators for sorting file entries, offline folder items and schedule entries. FileList puts
 * the parent-folder entry first, then five fixed folders, then folders ahead of files. Folders
 * sort by name, and files sort by the chosen size, time, owner or name order. OfflineList sorts by
 * resolved folder name, ignoring case after half-width conversion. ScheduleList puts all-day items
 * first, then orders by start and then by end time.
 */
package asia.proxure.keepdata;

import android.content.Context;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import jp.co.ixberix.shareserver.ScheduleInfo;

public class ListComparator {

	/**
	 * Sort ids given to FileList. SML ids sort ascending and LRG ids descending; an id matching
	 * none of them falls back to ascending name order.
	 */
	private static final int SORTID_NAME = 101;

	private static final int SORTID_SIZESML = 102;

	private static final int SORTID_SIZELRG = 103;

	private static final int SORTID_TIMESML = 104;

	private static final int SORTID_TIMELRG = 105;

	private static final int SORTID_OWNERSML = 106;

	private static final int SORTID_OWNERLRG = 107;
	
	public static class FileList implements Comparator<PictureFolderStatus> {	
		
		/**
		 * Display name that marks the parent-folder entry; any item with this name sorts to the
		 * top.
		 */
		String parentFolderName = "";
		int sortId = 0;

	    public FileList(final String _parentFolderName, final int _sortId) {
	    	parentFolderName = _parentFolderName;
	    	sortId = _sortId;
		}
		
	    /**
	     * Fixed folders lead in this order: BackupFolder, .Favorite., Memo, Photos, Recorder. The
	     * parent-folder entry sorts ahead of every other entry.
	     */
	    public int compare(final PictureFolderStatus item1,
	    		final PictureFolderStatus item2)
		{
    	    // Each branch below overwrites this default before returning.
    	    int result = 1;
    	    
    	    // Two parent entries compare equal, so the comparator stays consistent when both sides
    	    // match.
    	    if (item1.getDispName().equals(parentFolderName)) {
    	    	result = item2.getDispName().equals(parentFolderName) ? 0 : -1;
    	    	return result;
    	    }
    	    if (item2.getDispName().equals(parentFolderName)) {
    	    	result = 1;
    	    	return result;
    	    }
    	    // Removing the first "/LOCALFOLDER" makes local and server copies of a fixed folder
    	    // match the same id; for example, "/LOCALFOLDER/FOLDER/Memo" becomes "/FOLDER/Memo".
    	    String strFolderId1 = item1.getFolderId().replaceFirst("/LOCALFOLDER", "");
    		String strFolderId2 = item2.getFolderId().replaceFirst("/LOCALFOLDER", "");
    		
    		// ソースフォルダが「BackupFolder」ならリストの先頭に表示
    		if ("/FOLDER/BackupFolder".equals(strFolderId1)) {
    			result = strFolderId1.equals(strFolderId2) ? 0 : -1;
    	    	return result;
    		}
    		// データフォルダが「BackupFolder」なら
    		if ("/FOLDER/BackupFolder".equals(strFolderId2)) {
    			result = 1;
    	    	return result;
    		}
    		// ソースフォルダが「.Favorite.」
    		if ("/FOLDER/.Favorite.".equals(strFolderId1)) {
    			result = strFolderId1.equals(strFolderId2) ? 0 : -1;
    	    	return result;
    		}
    		// データフォルダが「.Favorite.」なら
    		if ("/FOLDER/.Favorite.".equals(strFolderId2)) {
    			result = 1;
    	    	return result;
    		}
    		// メモフォルダが「Memo」なら
    		if ("/FOLDER/Memo".equals(strFolderId1)) {
    			result = strFolderId1.equals(strFolderId2) ? 0 : -1;
    	    	return result;
    		}
    		if ("/FOLDER/Memo".equals(strFolderId2)) {
    			result = 1;
    	    	return result;
    		}
    		// データフォルダが「Photos」なら
    		if ("/FOLDER/Photos".equals(strFolderId1)) {
    			result = strFolderId1.equals(strFolderId2) ? 0 : -1;
    	    	return result;
    		}
    		if ("/FOLDER/Photos".equals(strFolderId2)) {
    			result = 1;
    	    	return result;
    		}
    		// データフォルダが「Recorder」なら
    		if ("/FOLDER/Recorder".equals(strFolderId1)) {
    			result = strFolderId1.equals(strFolderId2) ? 0 : -1;
    	    	return result;
    		}
    		if ("/FOLDER/Recorder".equals(strFolderId2)) {
    			result = 1;
    	    	return result;
    		}

    		// 文字列比較用にNAMEの文字列を変換します。
    		String strSrc = Utility.toHankaku(item1.getDispName());
    		String strDest = Utility.toHankaku(item2.getDispName());

    		if (item1.isFolder() && item2.isFolder()) {
    			// 名前の昇順・降順
    			if (sortId == SORTID_NAME) {
    				// SORTID_NAME negates the comparison, so folders sort by descending name; for
    				// example, "b" comes before "a". Every other id sorts ascending.
    				result = -1 * ((String) strSrc).compareToIgnoreCase(strDest);
    			} else {
    				result = ((String) strSrc).compareToIgnoreCase(strDest);
    			}
    		} else {
    			// With mixed kinds, a folder always sorts ahead of a file, whatever the sort id.
    			if (item1.isFolder() && item2.isFolder() == false) {
            		result = -1;
    			} else if (item1.isFolder() == false && item2.isFolder()) {
    				result = 1;
    			} else {
     				if (sortId == SORTID_SIZESML) {
     					// サイズが小さな順
     	    			long sz1 = 0;
     	    	       	// Sizes are compared as longs with explicit branches, not by subtraction,
     	    	       	// so large differences cannot overflow the int result.
     	    	       	sz1 = item1.getFileSize4Req();
     	    			long sz2 = 0;
     	    			sz2 = item2.getFileSize4Req();
     	    			if (sz1 > sz2) {
     	        			result = 1;
     	    			} else if (sz1 < sz2) {
     	        			result = -1;
     	    			} else {
     	        			result = 0;
     	    			}
     				} else if (sortId == SORTID_SIZELRG) {
     					// サイズが大きな順
     	    			long sz1 = 0;
     	    	       	sz1 = item1.getFileSize4Req();
     	    			long sz2 = 0;
     	    			sz2 = item2.getFileSize4Req();
     	    			if (sz1 > sz2) {
     	        			result = -1;
     	    			} else if (sz1 < sz2) {
     	        			result = 1;
     	    			} else {
     	        			result = 0;
     	    			}
     				} else if (sortId == SORTID_TIMESML) {
     					// アップロード日時が古い順
     					Calendar time1 = Calendar.getInstance();
     					Calendar time2 = Calendar.getInstance();
     					// If building a Date throws, the exception is printed and that Calendar
     					// keeps the current time from getInstance, so the item sorts as if dated
     					// now.
     					try {
	     					time1.setTime(new Date(item1.getGMTDate()));
	     					time2.setTime(new Date(item2.getGMTDate()));
     					} catch (Exception e) {
     						e.printStackTrace();
     					}
     	        		result = time1.compareTo(time2);
     				} else if (sortId == SORTID_TIMELRG) {
     					// アップロード日時が新しい順
     					Calendar time1 = Calendar.getInstance();
     					Calendar time2 = Calendar.getInstance();
     					try {
	     					time1.setTime(new Date(item1.getGMTDate()));
	     					time2.setTime(new Date(item2.getGMTDate()));
     					} catch (Exception e) {
     						e.printStackTrace();
     					}
     	        		// Negating the ascending comparison gives newest first.
     	        		result = -1 * time1.compareTo(time2);
     				} else if (sortId == SORTID_OWNERSML && 
    						strFolderId1.startsWith("/SHAREFILE/")) {
        	           	// オーナーの昇順
    					result = item1.getOwnerName().compareTo(item2.getOwnerName());
     				} else if (sortId == SORTID_OWNERLRG && 
    						strFolderId1.startsWith("/SHAREFILE/")) {
        	           	// オーナーの降順
    					result = -1 * item1.getOwnerName().compareTo(item2.getOwnerName());
     				} else {
     					// 名前の昇順・降順
     					if (sortId == SORTID_NAME) {
        					// Files reach this branch for SORTID_NAME, for an owner sort whose
        					// first item's folder id is not under "/SHAREFILE/", and for any other
        					// id; as with folders, SORTID_NAME gives descending names.
        					result = -1 * ((String) strSrc).compareToIgnoreCase(strDest);
    	    			} else {
	    	    			result = ((String) strSrc).compareToIgnoreCase(strDest);
    	    	    	}
    				}
    			}
    		}
    	    return result;
		}
	}	
	
	public static class OfflineList implements Comparator<OfflineFolderItem> {
		
		/**
		 * Needed only to resolve display names through OfflineListAdapter.getFolderName.
		 */
		private Context context = null;
		

	    public OfflineList(final Context _context) {
	    	context = _context;
		}
    
	    /**
	     * Items are compared by resolved display name, not raw name, after half-width conversion
	     * and ignoring case, always in ascending order.
	     */
	    public int compare(final OfflineFolderItem item1,
	    		final OfflineFolderItem item2)
		{
	    	int result = 1;
	    	
    		// 文字列比較用にNAMEの文字列を変換します。
    		String strSrc = Utility.toHankaku(
    				OfflineListAdapter.getFolderName(context, item1.getName()));
    		String strDest = Utility.toHankaku(
    				OfflineListAdapter.getFolderName(context, item2.getName()));

    		// 名前の昇順
			result = ((String) strSrc).compareToIgnoreCase(strDest);
			
    	    return result;
		}
	}	

	/**
	 * If both items are all-day ("1"), they are equal. An all-day item comes first. Otherwise the
	 * earlier start wins, and when begin hour and minute match, the earlier end wins.
	 */
	public static class ScheduleList implements Comparator<ScheduleInfo> {
	    public int compare(final ScheduleInfo item1,
	    		final ScheduleInfo item2)
		{
    	    int result = 1;
    	    
           	if ("1".equals(item1.getIsAllDay()) &&
           			"1".equals(item2.getIsAllDay())) {
           		result = 0;
           	} else if ("1".equals(item1.getIsAllDay())) {
           		result = -1;
           	} else if ("1".equals(item2.getIsAllDay())) {
           		result = 1;
           	} else if (!item1.getBeginHour().equals(item2.getBeginHour()) ||
           			!item1.getBeginMin().equals(item2.getBeginMin())) {
					// The begin hour and minute only choose the branch; the order itself comes
					// from the full start date-time.
					result = 1 * item1.getStartDateTime().compareTo(item2.getStartDateTime());
           	} else {
				result = 1 * item1.getEndDateTime().compareTo(item2.getEndDateTime());
           	}
           	
    	    return result;
		}
	}
}
