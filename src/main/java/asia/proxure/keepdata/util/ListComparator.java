/*
 * Comparators that order list screens: binder, department and chat folder lists, folder contents,
 * offline items, schedules and slides. Several take a sortId from the caller; the codes used here
 * are 300 and 301 for name ascending and descending, 302 and 303 for size, 304 and 305 for date,
 * and 306 and 307 for owner. Names pass through Utility.toHankaku and compare ignoring case, and
 * date strings are parsed with the Date(String) constructor into Calendars.
 */
package asia.proxure.keepdata.util;

import android.content.Context;

import asia.proxure.keepdata.OfflineFolderItem;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.ScheduleInfo;
import asia.proxure.shareserver.SlideListInfo;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class ListComparator {
	/**
	 * Binder配下ソート	
	 */
	
	public static class BinderList implements Comparator<CommFolderStatusHDP>{
		/**
		 * Any id other than 300 or 301, including this default 305, sorts newest date first.
		 */
		int sortId = 305;
		
		public BinderList(int sortId) 
		{
			this.sortId = sortId;
		}
		
		public int compare(CommFolderStatusHDP item1, CommFolderStatusHDP item2) 
		{
			String item1Name =  Utility.toHankaku(item1.getName());
			String item2Name =  Utility.toHankaku(item2.getName());
			if(sortId == 300)
				return item1Name.compareToIgnoreCase(item2Name);
			if(sortId == 301)
				return item1Name.compareToIgnoreCase(item2Name) * -1;

			// 日付の新しい順
			int ret;
			// Null or empty dates sort last; two empty dates compare as equal.
			if(item2.getDate() == null || item2.getDate().equals(""))
				return (item1.getDate() == null || item1.getDate().equals("")) ? 0 : -1;
			if(item1.getDate() == null || item1.getDate().equals(""))
				ret = 1;
			else
			{
				Calendar itemTime1 = Calendar.getInstance();
				Calendar itemTime2 = Calendar.getInstance();
				
				// If either string fails to parse, the exception is printed and that Calendar
				// keeps the time it was created with, roughly now, which usually places it first.
				try 
				{
					itemTime1.setTime(new Date(item1.getDate()));
					itemTime2.setTime(new Date(item2.getDate()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Negating flips Calendar's ascending order: a later time against an earlier one
				// gives 1 * -1 = -1, so the later item comes first.
				ret = itemTime1.compareTo(itemTime2) * -1;
			}
			return ret;
		}
	}

	
	/**
	 * 部署配下ソート	
	 */
	public static class BusyoList implements Comparator<CommFolderStatusHDP>
	{
		/**
		 * Department entries sort by name only, ascending and case-insensitive, with no sortId.
		 */
		public int compare(CommFolderStatusHDP item1, CommFolderStatusHDP item2) 
		{
			String item1Name =  Utility.toHankaku(item1.getName());
			String item2Name =  Utility.toHankaku(item2.getName());
			return item1Name.compareToIgnoreCase(item2Name);
		}
	}
	
	/**
	 * チャット配下ソート	
	 */
	public static class ChatList implements Comparator<CommFolderStatusHDP>
	{
		public int compare(CommFolderStatusHDP item1, CommFolderStatusHDP item2) 
		{
			// Same newest-first date order as BinderList with no name option; e.g. an item with a
			// date against one with an empty date returns -1, placing the dated item first.
			int ret;
			if(item2.getDate() == null || item2.getDate().equals(""))
				return (item1.getDate() == null || item1.getDate().equals("")) ? 0 : -1;
			if(item1.getDate() == null || item1.getDate().equals(""))
				ret = 1;
			else
			{
				Calendar itemTime1 = Calendar.getInstance();
				Calendar itemTime2 = Calendar.getInstance();
				
				try 
				{
					itemTime1.setTime(new Date(item1.getDate()));
					itemTime2.setTime(new Date(item2.getDate()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				ret = itemTime1.compareTo(itemTime2) * -1;
			}
			return ret;
		}
	}
	
	/**
	 * フォルダ配下ソート	
	 */
	public static class FileList implements Comparator<PictureFolderStatus>
	{
		/**
		 * An entry whose name equals this value is treated as the parent folder link and sorts
		 * first.
		 */
		String parentFolderName = "";
		int sortId = 0;
		public FileList(String folderName, int sortId) 
		{
			parentFolderName = folderName;
			this.sortId = sortId;
		}
		
		public int compare(PictureFolderStatus item1, PictureFolderStatus item2) 
		{
			int ret;
			// The parent folder entry sorts ahead of every other entry.
			if(item1.getName().equals(parentFolderName))
				return item2.getName().equals(parentFolderName) ? 0 : -1;
			if(item2.getName().equals(parentFolderName))
				return 1;
			// Trash is pushed last only when both entries are folders; trash against a file falls
			// through to the folder-before-file rule and comes first.
			if(item1.isFolder() && item2.isFolder())
			{
				if("/.Trash.".equals("/"+item1.getName()))
					return 1;
				if("/.Trash.".equals("/"+item2.getName()))
					return -1;					
			}
			
			// replaceFirst takes a regex and strips the first "/LOCALFOLDER", so local copies of
			// the fixed folders get the same rank: BackupFolder, .Favorite., .MySlide., Memo,
			// Photos, Recorder, in that order, before all others.
			String item1FolderId = item1.getFolderId().replaceFirst("/LOCALFOLDER", "");
			String item2FolderId = item2.getFolderId().replaceFirst("/LOCALFOLDER", "");
			if("/FOLDER/BackupFolder".equals(item1FolderId))
				return -1;
			if("/FOLDER/BackupFolder".equals(item2FolderId))
				return 1;
			if("/FOLDER/.Favorite.".equals(item1FolderId))
				return -1;
			if("/FOLDER/.Favorite.".equals(item2FolderId))
				return 1;
			if("/FOLDER/.MySlide.".equals(item1FolderId))
				return -1;
			if("/FOLDER/.MySlide.".equals(item2FolderId))
				return 1;
			if("/FOLDER/Memo".equals(item1FolderId))
				return -1;
			if("/FOLDER/Memo".equals(item2FolderId))
				return 1;
			if("/FOLDER/Photos".equals(item1FolderId))
				return -1;
			if("/FOLDER/Photos".equals(item2FolderId))
				return 1;
			if("/FOLDER/Recorder".equals(item1FolderId))
				return -1;
			if("/FOLDER/Recorder".equals(item2FolderId))
				return 1;

			String item1Name =  Utility.toHankaku(item1.getName());
			String item2Name =  Utility.toHankaku(item2.getName());
			// After the fixed folders, two folders compare by name (descending only for 301), and
			// a folder always precedes a file.
			if(item1.isFolder() && item2.isFolder())
			{
				if(sortId == 301)
					ret = item1Name.compareToIgnoreCase(item2Name) * -1;
				else
					ret = item1Name.compareToIgnoreCase(item2Name);
			}
			else if(item1.isFolder() || item2.isFolder())
			{
				if(item1.isFolder())
					return -1;
				else
					return 1;
			}
			else if(sortId == 302)
			{
				// 302 places smaller files first and 303 reverses it; e.g. sizes 10 and 20 compare
				// as 1 under 303, so the size-20 file comes first.
				long item1Size = item1.getFileSize4Req();
				long item2Size = item2.getFileSize4Req();
				if(item1Size > item2Size)
					ret = 1;
				else if(item1Size < item2Size)
					ret = -1;
				else
					ret = 0;
			}
			else if(sortId == 303)
			{
				long item1Size = item1.getFileSize4Req();
				long item2Size = item2.getFileSize4Req();
				if(item1Size > item2Size)
					ret = -1;
				else if(item1Size < item2Size)
					ret = 1;
				else
					ret = 0;
			}
			else if(sortId == 304)
			{
				// 304 and 305 use the GMT date string; a parse failure leaves that Calendar at its
				// creation time, as in BinderList.
				Calendar itemTime1 = Calendar.getInstance();
				Calendar itemTime2 = Calendar.getInstance();
				
				try 
				{
					itemTime1.setTime(new Date(item1.getGMTDate()));
					itemTime2.setTime(new Date(item2.getGMTDate()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				ret = itemTime1.compareTo(itemTime2);
			}
			else if(sortId == 305)
			{
				Calendar itemTime1 = Calendar.getInstance();
				Calendar itemTime2 = Calendar.getInstance();
				
				try 
				{
					itemTime1.setTime(new Date(item1.getGMTDate()));
					itemTime2.setTime(new Date(item2.getGMTDate()));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				ret = itemTime1.compareTo(itemTime2) * -1;
			}
			else if(sortId == 306 && item1FolderId.startsWith("/SHAREFILE"))
			{
				// Owner sorting applies only when item1's folder id starts with "/SHAREFILE", and
				// owner names compare case-sensitively; otherwise 306 and 307 fall to the name
				// branch.
				ret = item1.getOwnerName().compareTo(item2.getOwnerName());
			}
			else if(sortId == 307 && item1FolderId.startsWith("/SHAREFILE"))
			{
				ret = item1.getOwnerName().compareTo(item2.getOwnerName()) * -1;
			}
			else 
			{
				// Files under any other id sort by name, descending only for 301.
				if(sortId == 301)
					ret = item1Name.compareToIgnoreCase(item2Name) * -1;
				else
					ret = item1Name.compareToIgnoreCase(item2Name);
			}
			return ret;
		}
	}

	/**
	 * オフラインに保存したフォルダ必要なものソート
	 */
	public static class OfflineList implements Comparator<OfflineFolderItem>
	{
    	/**
    	 * Kept only so getDispName can resolve display names during compare.
    	 */
    	private Context context = null;

    	public OfflineList(Context _context){
    		this.context = _context;
    	}
		
		public int compare(OfflineFolderItem item1, OfflineFolderItem item2) 
		{
			int ret;

			String item1FolderId = item1.getResourceName();
			String item2FolderId = item2.getResourceName();
			// Fixed order by resource name is BackupFolder, Memo, Photos, Recorder; unlike
			// FileList there is no Favorite or MySlide rank and no "/LOCALFOLDER" stripping, and
			// trash sorts last whether or not it is a folder.
			if("/FOLDER/BackupFolder".equals(item1FolderId))
				return -1;
			if("/FOLDER/BackupFolder".equals(item2FolderId))
				return 1;
			if("/FOLDER/Memo".equals(item1FolderId))
				return -1;
			if("/FOLDER/Memo".equals(item2FolderId))
				return 1;
			if("/FOLDER/Photos".equals(item1FolderId))
				return -1;
			if("/FOLDER/Photos".equals(item2FolderId))
				return 1;
			if("/FOLDER/Recorder".equals(item1FolderId))
				return -1;
			if("/FOLDER/Recorder".equals(item2FolderId))
				return 1;
			if("/.Trash.".equals("/"+item1.getName()))
				return 1;
			if("/.Trash.".equals("/"+item2.getName()))
				return -1;					
			String item1Name =  Utility.toHankaku(item1.getDispName(context));
			String item2Name =  Utility.toHankaku(item2.getDispName(context));
			ret = item1Name.compareToIgnoreCase(item2Name);
			
			return ret;
		}
	}	
	
	/**
	 * スケジュールソート	
	 */
	public static class  ScheduleList implements Comparator<ScheduleInfo>
	{
		/**
		 * All-day entries come before timed ones, and two all-day entries compare equal. Timed
		 * entries with the same begin hour and minute order by end date-time, e.g. two 9:00
		 * entries ending at 10:00 and 11:00 keep that order; otherwise they order by start
		 * date-time.
		 */
		public int compare(ScheduleInfo item1, ScheduleInfo item2) 
		{
			int ret;
			
			//両方とも終日
			if("1".equals(item1.getIsAllDay()) && "1".equals(item2.getIsAllDay()))
				ret = 0;
			else if("1".equals(item1.getIsAllDay()))
				ret = -1;
			else if("1".equals(item2.getIsAllDay()))
				ret = 1;
			else	//どっちとも終日でない
			{
				if(item1.getBeginHour().equals(item2.getBeginHour()) && item1.getBeginMin().equals(item2.getBeginMin()))
					ret = item1.getEndDateTime().compareTo(item2.getEndDateTime()) * 1;
				else        				
					ret = item1.getStartDateTime().compareTo(item2.getStartDateTime()) * 1;					
			}	
			
			return ret;
		}
	}
	
	/**
	 * スライド一覧ソート	
	 */
	public static class  SlideList implements Comparator<SlideListInfo>
	{
		int sortId = 0;
		
		public SlideList(int sortId) 
		{
			this.sortId = sortId;
		}
		
		public int compare(SlideListInfo item1, SlideListInfo item2) 
		{
			int ret;
			
			// 300 orders by full path, case-sensitively; any other id orders by slide number
			// ascending.
			if(sortId == 300)
			{
				String item1Path = item1.getFullPath();
				String item2Path = item2.getFullPath();
				ret = item1Path.compareTo(item2Path);
			}
			else
			{
				int sldNum1 = item1.getSlideNum();
				int sldNum2 = item2.getSlideNum();
				if(sldNum1 > sldNum2)
					ret = 1;
				else if(sldNum1 < sldNum2)
					ret = -1;
				else
					ret = 0;
			}
			
			return ret;
		}
	}
}
