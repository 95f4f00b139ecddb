/*
 * Plain data holder for one row of a schedule list, tagged with a type code from the static
 * constants. Each constructor fills a different subset of fields for one kind of row: a text row,
 * a week-labelled row, a detail row with time, owner, detail and place, or a row carrying a
 * ScheduleInfo and its date. Fields a constructor does not set stay 0 or null.
 */
package asia.proxure.keepdata.newschedule;

import asia.proxure.shareserver.ScheduleInfo;

public class ScheduleItem {
	
	public String currentDate;
	
	public String getCurrentDate() {
		return this.currentDate;
	}

	public void setCurrentDate(String date) {
		this.currentDate = date;
	}

	/**
	 * The row-type codes are stored in type; they are public and non-final, so an assignment
	 * anywhere changes them for every user.
	 */
	public static  int ITEM = 0;
	
	public static  int SECTION = 1;
	
	public static  int SUN = 2;
	
	public static  int STA = 3;
	
	public static  int TOD = 4;
	
	/**今日**/
	public static  int CUR = 5;
	
	public String scheTime;
	
	public String scheOwner;
	
	public String scheDetail;
	
	public String schePlace;
	
	public int type;
	
	public int week;
	
	public String text;
	
	public String weekStr;
	
	public ScheduleInfo scheduleInfo;	
	
	public void setScheduleInfo(ScheduleInfo scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}
	
	/**
	 * week, weekStr and the schedule fields stay 0 or null with this constructor.
	 */
	public ScheduleItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

	public ScheduleItem(int type, int week,String text, String weekStr) {
		super();
		this.week = week;
        this.type = type;
        this.text = text;
        this.weekStr = weekStr;
    }

	public ScheduleItem(int type, String scheTime, String scheOwner,
			String scheDetail, String schePlace) {

		this.scheTime = scheTime;
		this.scheOwner = scheOwner;
		this.scheDetail = scheDetail;
		this.schePlace = schePlace;
		this.type = type;
	}
	
	public ScheduleItem(int type, int week,ScheduleInfo scheduleInfo, String currentDate) {
		super();
		this.week = week;
        this.type = type;
        this.scheduleInfo = scheduleInfo;
        this.currentDate = currentDate;
    }
	
	public ScheduleInfo getScheduleInfo() {
		return scheduleInfo;
	}

	/**
	 * Plain concatenation: text "3/5" and weekStr "(Mon)" give "3/5(Mon)"; a null weekStr appends
	 * the text "null".
	 */
	public String getText() {
		return text + this.weekStr;
	}
	
	public String getWeekStr() {
		return weekStr;
	}

	public void setWeekStr(String wkStr) {
		weekStr = wkStr;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * Returns text alone, without weekStr.
	 */
	public String getDateTime() {
		return text;
	}
}
