/*
 * Shows one Monday-to-Sunday week of schedules as a sectioned list. From it the user can page to
 * the previous or next week, filter down to their own entries, and create, edit or delete entries.
 * The first week arrives through the intent as seven date headers and seven per-day lists. Paging
 * computes a target date, a worker thread fetches each day from CommCoreSubUser, and a Handler
 * post back to the UI thread runs getUpWeek. getUpWeek fetches the week before the shown one so
 * that entries running into the shown week can be copied onto its days. Headers are strings of the
 * form year年month月day日 and are parsed back into numbers whenever a date is needed, and fields
 * carry state between threads and runnables: result holds the error code, while headerList,
 * scheuArray and the static scheArray hold the shown week.
 */
package asia.proxure.keepdata.newschedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.calendar.ScheduleInputView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.ScheduleInfo;

@SuppressLint("SimpleDateFormat")
public class ScheduleSectionListActivity extends Activity{
	
	private Button backBtn;
	private Button nextBtn;
	private TextView weekTitle;
	private ScheduleSectionListAdapter adapter;
	/**
	 * Day labels indexed from Monday; section row i takes label i, so the seven headers are
	 * expected in Monday-first order.
	 */
	private String [] oneWeek;
	private TextView dress;
	private ListView listView;
	private TextView cancelBtn;
	
	/**
	 * Month length read by getNextWeekTitle; loaded from the intent, then overwritten by the
	 * next-week handler and by refreshNextDayEventList.
	 */
	private int days;
	private int backDay;
	/**
	 * Target date for back/next paging; once the click handlers finish, jumpMonth is 0-based, as
	 * GetScheduleThread and the day-list builders expect.
	 */
	private int jumpDay;
	private int jumpMonth;
	private int jumpYear;
	/**
	 * Holds the intent's header list at index 0; prepareItems reads the initial week's dates from
	 * here rather than from headerList.
	 */
	private static ArrayList headArray;
	/**
	 * Static per-day lists of the initial week from the intent; every path that refetches empties
	 * it, so after paging or refreshing the shown data lives in scheuArray.
	 */
	private static ArrayList scheArray;
	/**
	 * Static date the first week title is built from, with a 1-based month.
	 */
	private static int currentDay;
	private static int currentMonth;
	private static int currentYear;
	private static int week;
	/**
	 * Start of the week before the shown one, month 0-based; set by getUpWeek and read by
	 * GetUpWeekScheduleThread.
	 */
	private int upDay;
	private int upMonth;
	private int upYear;
	/**
	 * Date shown in the week title, with a 1-based month; getNextWeekTitle and getUpWeekTitle move
	 * it by seven days per page.
	 */
	private int upNextDay;
	private int upNextMonth;
	private int upNextYear;
	private int curDay;
	private int curMonth;
	private int curYear;
	private String selectMontScduelString;
	/**
	 * Last choice in the entry dialog: 0 create, 1 edit, 2 delete.
	 */
	public int selectItemIndex = 0;
	/**
	 * Filter choice: 0 shows every entry, 1 only the entries dressWeekData keeps for the current
	 * user.
	 */
	public int selectFilterIndex = 0;
	private boolean clickTag;
	/**
	 * Today as year年month月day日 without zero padding, the same shape the headers are built in, so a
	 * plain equals marks today's section.
	 */
	private String todayDateStr;
	public ArrayList<ScheduleItem> arrayList = new ArrayList<ScheduleItem>();
	private CommCoreSubUser netSubUser = null;
    /**
     * Error code of the last fetch or delete, 0 meaning success; worker threads write it and the
     * runnables they post read it.
     */
    private int result = 0;
    
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and runnables
	 * posted from worker threads run where views may be touched.
	 */
	final Handler m_notify_handler = new Handler();
    /**
     * The one progress dialog; callers create it only when it is null, and each finishing runnable
     * dismisses it and sets it back to null.
     */
    private ProgressDialog m_dlgProg = null;
    /**
     * Seven date headers of the shown week, index 0 the first day and index 6 the last.
     */
    private List<String> headerList = new ArrayList<String>();
    /**
     * Per-day entry lists that line up with headerList after paging or refreshing.
     */
    private ArrayList scheuArray = new ArrayList();
    private boolean createTag;
    /**
     * Date used by refreshNewData and RefreshScheduleThread; the month is 0-based there.
     */
    private int refrehDay;
	private int refrehMonth;
    private int refrehYear;
    private CommPreferences mSharePrefs = null;
    /**
     * Headers and per-day lists of the week before the shown one, filled by getUpDayEventList.
     */
    private List<String> upHeaderList = new ArrayList<String>();
    private ArrayList upWeekScheuArray = new ArrayList();
    private ArrayList currentWeekScheuArray = new ArrayList();
    /**
     * Entries of the previous week whose end date falls after its last day; they are carried onto
     * the shown week's first day.
     */
    private List<ScheduleInfo> filterArray = new ArrayList<ScheduleInfo>();
    /**
     * True when run_getDataFinished follows a refresh after a create, edit or delete, so it
     * rebuilds rows without moving the title or scroll position.
     */
    private boolean backRefreshData = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		netSubUser = new CommCoreSubUser(this);
		mSharePrefs = new CommPreferences(this);
		
		curDay = Calendar.getInstance().get(Calendar.DATE);
		curMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		curYear = Calendar.getInstance().get(Calendar.YEAR);
		todayDateStr = new StringBuilder().append(curYear).append("年").append(curMonth).append("月").append(curDay).append("日").toString();
		
		backBtn = (Button) findViewById(R.id.backbtn);
		nextBtn = (Button) findViewById(R.id.nextbtn);
		weekTitle = (TextView) findViewById(R.id.weekTitleName);
		dress = (TextView) findViewById(R.id.dress);
		cancelBtn = (TextView) findViewById(R.id.cancleBtn);
		
		// The language resource picks the day labels; both arrays start at Monday.
		if(getResources().getString(R.string.language).equals("English")){
			oneWeek = new String[]{"(Mon)","(Tue)","(Wed)","(Thu)","(Fri)","(Sat)","(Sun)"};
		}else{
			oneWeek = new String[] {"(月)","(火)","(水)","(木)","(金)","(土)","(日)"};
		}

        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent extras carry the initial week: the seven per-day lists, the title date and a
		// month length.
		scheArray=bundle.getParcelableArrayList("scheArray");
		currentDay = bundle.getInt("currentDay");
		currentMonth = bundle.getInt("currentMonth");
		currentYear = bundle.getInt("currentYear");
		// The title date starts at the intent's current date; each page moves it by seven days.
		upNextDay = currentDay;
		upNextMonth = currentMonth;
		upNextYear = currentYear;
		days = bundle.getInt("days");
		
		if(getResources().getString(R.string.language).equals("English")){
			weekTitle.setText("Week of " + fixLanguage(currentMonth) + "." + currentDay + "," + currentYear);
		}else{
			weekTitle.setText(new StringBuilder().append(currentYear).append("年").append(currentMonth).append("月").append(currentDay).append("日").append("の週").toString());
		}
		headArray=bundle.getParcelableArrayList("headerList");
		// The intent's headerList is a list whose first element is the list of seven header
		// strings.
		headerList = (List<String>) headArray.get(0);
		// upHeaderList starts as a copy, so run_getDataFinished still has seven headers to read
		// when the previous-week fetch is skipped.
		for(String header:headerList){
			upHeaderList.add(header);
		}

		// The fetch runs on a worker thread and its result is handled by a post to the UI thread,
		// which cannot run before onCreate returns, so the adapter and listView set below exist by
		// then.
		getUpWeek();
		adapter = new ScheduleSectionListAdapter(this.getApplicationContext(),
                android.R.layout.simple_list_item_1,android.R.id.text1,arrayList,this);
		listView = (ScheduleSectionListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setSelected(true);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				finish();
			}
		});
		dress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String all = getResources().getString(R.string.select_all);
				String owner = getResources().getString(R.string.select_owner);
				final String [] selectArray = {all,owner};
				AlertDialog alertDialog = new AlertDialog.Builder(ScheduleSectionListActivity.this)
		        .setTitle(R.string.select)
		        .setSingleChoiceItems(selectArray, selectFilterIndex,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                 selectFilterIndex = which;
		               }
		           })
		        .setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both branches copy the initial week's lists while scheArray still
							// holds them, because refreshWeekData and dressWeekData read only
							// scheuArray; after paging, scheArray is empty and scheuArray already
							// holds the fetched week.
							if(selectFilterIndex == 0){
								//活动全部
								dress.setText(R.string.select_all);
								if(scheArray.size() != 0){
									if(scheuArray.size() != 0){
										scheuArray.clear();
									}
									for (int i = 0; i < scheArray.size(); i++) {
										// Each day gets a new list, so later additions to
										// scheuArray's day lists leave scheArray's lists
										// unchanged.
										List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
										list.addAll(((List<ScheduleInfo>)scheArray.get(i)));
										scheuArray.add(i,list);
									}
									refreshWeekData();
									adapter.notifyDataSetChanged();
								}else{
									refreshWeekData();
									adapter.notifyDataSetChanged();
								}
							}else if(selectFilterIndex == 1){
								//只看自己
								dress.setText(R.string.select_owner);
								if(scheArray.size() != 0){
									if(scheuArray.size() != 0){
										scheuArray.clear();
									}
									for (int i = 0; i < scheArray.size(); i++) {
										List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
										list.addAll(((List<ScheduleInfo>)scheArray.get(i)));
										scheuArray.add(i,list);
									}
									dressWeekData();
									adapter.notifyDataSetChanged();
								}else{
									dressWeekData();
									adapter.notifyDataSetChanged();
								}
							}
						}
				}).setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							}
				}).create();
				alertDialog.show();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    			// The filter label is reset from selectFilterIndex so that it matches what the
	    			// rebuilt week will show.
	    			if(selectFilterIndex == 0){
						//活动全部
						dress.setText(R.string.select_all);
					}else{
						//只看自己
						dress.setText(R.string.select_owner);
					}
	    			clickTag = true;
	    			if(m_dlgProg == null){
			            m_dlgProg = CommShowDialog.showProgDialog(ScheduleSectionListActivity.this);
	    			}
	    			
					// Emptying scheArray sends run_getDataFinished down its scheuArray branch,
					// which uses the freshly fetched week.
					if(scheArray.size() != 0){
						scheArray.clear();
					}
					
					if(scheuArray.size() != 0){
						scheuArray.clear();
					}
					
					// Example: for 2024年3月4日 the markers sit at 4, 6 and 8, so the substrings give
					// year 2024, month 3 and day 4.
					int year = headerList.get(0).toString().indexOf("年");
					int month = headerList.get(0).toString().indexOf("月");
					int day = headerList.get(0).toString().indexOf("日");
					jumpYear = Integer.parseInt(headerList.get(0).toString().substring(0, year));
					jumpMonth = Integer.parseInt(headerList.get(0).toString().substring(year+1, month));
					jumpDay = Integer.parseInt(headerList.get(0).toString().substring(month+1, day));
					// From here on jumpMonth is 0-based, as daysInMonth and dayOfWeek take it.
					jumpMonth = jumpMonth - 1;
					// The title date is moved back a week separately from jumpDay; the two dates
					// are tracked apart.
					getUpWeekTitle();
					// Example: for 2 January 2023, jumpMonth is 0 and daysInMonth(2023, -1) is
					// asked for the prior month, which gives 31. Then 2 + 31 - 7 = 26 with month
					// 11 of 2022, which is 26 December.
					if(jumpDay - 7 < 1){
						int days = daysInMonth(jumpYear, jumpMonth - 1);
						days = jumpDay + days;
						jumpDay = days - 7;
						if (jumpMonth - 1 < 0) {
							jumpMonth = 11;
							jumpYear = jumpYear - 1;
						} else {
							jumpMonth = jumpMonth - 1;
						}
					}else{
						jumpDay = jumpDay - 7;
					}
					
					// GetScheduleThread posts run_procFinished, which then loads the previous week
					// through getUpWeek before any rows are rebuilt.
					new GetScheduleThread().start();
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    			if(selectFilterIndex == 0){
						//活动全部
						dress.setText(R.string.select_all);
					}else{
						//只看自己
						dress.setText(R.string.select_owner);
					}
	    			clickTag = false;
	    			if(m_dlgProg == null){
			            m_dlgProg = CommShowDialog.showProgDialog(ScheduleSectionListActivity.this);
	    			}
	    			
					if(scheArray.size() != 0){
						scheArray.clear();
					}
					
					if(scheuArray.size() != 0){
						scheuArray.clear();
					}
					
					// Header 6 is the last day of the shown week; the next target is seven days
					// after it.
					int year = headerList.get(6).toString().indexOf("年");
					int month = headerList.get(6).toString().indexOf("月");
					int day = headerList.get(6).toString().indexOf("日");
					jumpYear = Integer.parseInt(headerList.get(6).toString().substring(0, year));
					jumpMonth = Integer.parseInt(headerList.get(6).toString().substring(year+1, month));
					jumpDay = Integer.parseInt(headerList.get(6).toString().substring(month+1, day));
					// getNextWeekTitle reads this same field, so days first holds the length of the
					// title's month. It is then set while jumpMonth is still 1-based, so
					// jumpMonth - 1 is the header's own month.
					days = daysInMonth(upNextYear, upNextMonth - 1);
					getNextWeekTitle();
					days = daysInMonth(jumpYear, jumpMonth - 1);
					jumpMonth = jumpMonth - 1;
					// Example: from 2024年3月31日, days is 31 and jumpMonth is 2; 31 + 7 > 31 gives
					// 38 - 31 = 7 in month 3, which is 7 April 2024.
					if(jumpDay + 7 > days){
						jumpDay = (jumpDay + 7) - days;
						if (jumpMonth + 1 >= 12) {
							jumpMonth = 0;
							jumpYear = jumpYear + 1;
						} else {
							jumpMonth = jumpMonth + 1;
						}
					}else{
						jumpDay = jumpDay + 7;
					}
					
					new GetScheduleThread().start();
			}
		});
	}

	/**
	 * Adds seven days to the title date, taking the month length from the days field, which the
	 * caller must set to the title's month first. Example: 28 with days 30 gives 35 - 30 = 5 in
	 * the next month; month 12 rolls to 1 of the next year.
	 */
	public void getNextWeekTitle(){
		if(upNextDay + 7 > days){
			upNextDay = (upNextDay + 7) - days;
			if (upNextMonth + 1 > 12) {
				upNextMonth = 1;
				upNextYear = upNextYear + 1;
			} else {
				upNextMonth = upNextMonth + 1;
			}
		}else{
			upNextDay = upNextDay + 7;
		}
		System.out.println(upNextYear+ upNextMonth+ upNextDay);
	}
	
	/**
	 * Subtracts seven days from the title date. upNextMonth is 1-based, so upNextMonth - 2 is the
	 * previous month 0-based: for 3 March 2023, daysInMonth(2023, 1) is 28 and 3 + 28 - 7 = 24,
	 * giving 24 February. For January the value passed is -1, which daysInMonth formats as month
	 * 0.
	 */
	public void getUpWeekTitle(){
		if(upNextDay - 7 < 1){
			int days = daysInMonth(upNextYear, upNextMonth - 2);
			days = upNextDay + days;
			upNextDay = days - 7;
			if (upNextMonth - 1 <= 0) {
				upNextMonth = 12;
				upNextYear = upNextYear - 1;
			} else {
				upNextMonth = upNextMonth - 1;
			}
		}else{
			upNextDay = upNextDay - 7;
		}
		System.out.println(upNextYear+ upNextMonth+ upNextDay);
	}
	
    /**
     * Finds the date seven days before the shown week's first header, keeping upMonth 0-based,
     * then fetches that week on a worker thread whose result lands in run_getDataFinished.
     * Example: 2024年3月4日 gives upMonth 2; since 4 - 7 < 1, it computes 4 + 29 - 7 = 26 in February
     * (29 days in 2024), which is 26 February.
     */
    public void getUpWeek() {
		
		if(m_dlgProg == null){
            m_dlgProg = CommShowDialog.showProgDialog(ScheduleSectionListActivity.this);
		}
		
		int year = headerList.get(0).toString().indexOf("年");
		int month = headerList.get(0).toString().indexOf("月");
		int day = headerList.get(0).toString().indexOf("日");
		upYear = Integer.parseInt(headerList.get(0).toString().substring(0, year));
		upMonth = Integer.parseInt(headerList.get(0).toString().substring(year+1, month));
		upDay = Integer.parseInt(headerList.get(0).toString().substring(month+1, day));
		upMonth = upMonth - 1;
		if(upDay - 7 < 1){
			int days = daysInMonth(upYear, upMonth - 1);
			days = upDay + days;
			upDay = days - 7;
			if (upMonth - 1 < 0) {
				upMonth = 11;
				upYear = upYear - 1;
			} else {
				upMonth = upMonth - 1;
			}
		}else{
			upDay = upDay - 7;
		}
		
		new GetUpWeekScheduleThread().start();
    }
	
	/**
	 * Fetches consecutive days from the up date into upHeaderList and upWeekScheuArray. With
	 * isMonday the loop runs i = 0 to point - 1, so point 7 covers the start day and the six after
	 * it; otherwise it runs i = 1 to point. One month rollover is handled: from 26 February 2024
	 * (29 days), i = 4 gives 30 > 29, so day 1 of month index 2.
	 */
	private void getUpDayEventList(int point, boolean isMonday) {
		if (upHeaderList.size() != 0) {
			upHeaderList.clear();
		}
		if (upWeekScheuArray.size() != 0) {
			upWeekScheuArray.clear();
		}
		int days = daysInMonth(upYear, upMonth);
		int startpoint = 1;
		int tempMonth;
		int tempYear;
		int tempDay;
		if (isMonday) {
			startpoint = 0;
			point = point - 1;
		}
		for (int i = startpoint; i < point + 1; i++) {
			String timeString;
			if (upDay + i > days) {
				tempDay = (upDay + i) - days;
				if (upMonth + 1 >= 12) {
					tempMonth = 0;
					tempYear = upYear + 1;
				} else {
					tempMonth = upMonth + 1;
					tempYear = upYear;
				}
			} else {
				tempDay = upDay + i;
				tempMonth = upMonth;
				tempYear = upYear;
			}
			timeString = new StringBuilder().append(tempYear).append("年")
					.append(tempMonth + 1).append("月").append(tempDay)
					.append("日").toString();
			upHeaderList.add(timeString);
			// getSchedule takes a 1-based month, hence tempMonth + 1.
			List<ScheduleInfo> mSchList = netSubUser.getSchedule(tempYear,
					tempMonth+1, tempDay);
			// A single entry with a nonzero error code marks a failed call. Code 404 counts as a
			// day with no entries. Any other code is kept in result and the loop stops, so the
			// lists hold only the days fetched so far.
			if (mSchList.size() == 1) { // エラーが発生した!!
				final int errCode = mSchList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode != 404) {
						result = errCode;
						return;
					}
					mSchList.clear();
				}
			}
			Collections.sort(mSchList, new ListComparator.ScheduleList());
			upWeekScheuArray.add(mSchList);
		}
	}
	
	/**
	 * Drops the time of day. The time is formatted through Utility.getDateStr with yyyy-MM-dd and
	 * parsed back, so the Calendar holds midnight of that date in the default time zone. If the
	 * parse fails, the result holds the current time instead.
	 */
	public Calendar getSchTime(Calendar eDateTime){
		final String endDateFormat = "yyyy-MM-dd";
		String endTime = Utility.getDateStr(endDateFormat, eDateTime.getTimeInMillis());

		String parseDate = endTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sdf.parse(parseDate);
		} catch (ParseException e) {
			e.printStackTrace();
	    }
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		return cal;
	}
	
	/**
	 * Spreads multi-day entries of scheuArray across the later days they cover and returns new
	 * per-day lists; scheuArray itself is only read. Example in a week starting Monday: an entry
	 * from Monday 10:00 to Wednesday 12:00 on day 0 is skipped at Monday (its start day), added to
	 * Tuesday, and added to Wednesday, where its end day stops the walk.
	 */
	public ArrayList refreshDataInMoreDay() {
		
		ArrayList temp = new ArrayList();
		boolean isBefore = false;
		// Each day list is copied first, so adding spread entries to temp does not change the
		// lists being iterated.
		for (int i = 0; i < scheuArray.size(); i++) {
			List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
			list.addAll(((List<ScheduleInfo>)scheuArray.get(i)));
			temp.add(i,list);
		}
		for (int i = 0; i < scheuArray.size(); i++) {
			List<ScheduleInfo> list = (List<ScheduleInfo>) scheuArray.get(i);
			for (int j = 0; j < list.size(); j++) {
				ScheduleInfo schItem = list.get(j);

				// The week's first day at midnight; an entry whose start date is earlier began
				// before this week, as entries carried from the previous week do.
				String parseDate = headerList.get(0).toString().replace("年", "-").replace("月", "-").replace("日", "");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				try {
					date = sdf.parse(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
			    }
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				Calendar currentDate = getSchTime(schItem.getStartDateTime());
				// isBefore marks such an entry so that the walk skips the day it already sits on;
				// it is cleared only when a header matches the start or end day or when that skip
				// happens.
				if(cal.compareTo(currentDate) == 1){
					isBefore = true;
				}
				
				int startDay = Integer.parseInt(schItem.getStartDay());
				int startMonth = Integer.parseInt(schItem.getStartMonth());
				int startYear = Integer.parseInt(schItem.getStartYear());
				int endDay = Integer.parseInt(schItem.getEndDay());
				int endMonth = Integer.parseInt(schItem.getEndMonth());
				int endYear = Integer.parseInt(schItem.getEndYear());
				
				// Only entries ending after they start are spread; Calendar.compareTo returns 1
				// when the end is later.
				if(schItem.getEndDateTime().compareTo(schItem.getStartDateTime())==1){
					for (int m = i; m < headerList.size(); m++) {
						int year = headerList.get(m).toString().indexOf("年");
						int month = headerList.get(m).toString().indexOf("月");
						int day = headerList.get(m).toString().indexOf("日");
						int subYear = Integer.parseInt(headerList.get(m).toString().substring(0, year));
						int subMonth = Integer.parseInt(headerList.get(m).toString().substring(year+1, month));
						int subDay = Integer.parseInt(headerList.get(m).toString().substring(month+1, day));
						// An entry that starts and ends on the same date stays on its own day
						// only.
						if(endYear == startYear && endMonth == startMonth && endDay == startDay){
							break;
						}else if(endYear == subYear && endMonth == subMonth && endDay == subDay){
							// On the end day the entry is added unless that is the day it already
							// sits on, and the walk stops.
							if(m != i){
								((ArrayList)temp.get(m)).add(schItem);
							}
							isBefore = false;
							break;
						}else if(startYear == subYear && startMonth == subMonth && startDay == subDay){
							isBefore = false;
						}else if(isBefore){
							isBefore = false;
						}else{
							((ArrayList)temp.get(m)).add(schItem);
						}
					}
				}
			}
		}
		return temp;
    }
	
	/**
	 * Returns the DAY_OF_YEAR of oDate minus that of fDate. Years are not compared, so the result
	 * is a day count only for two dates in the same year: 1 March to 5 March 2023 gives 64 - 60 =
	 * 4.
	 */
	public int daysOfTwo(Date fDate, Date oDate) {

	    Calendar aCalendar = Calendar.getInstance();

	    aCalendar.setTime(fDate);

	    int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);

	    aCalendar.setTime(oDate);

	    int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);

	    return day2 - day1;
	}
	
	/**
	 * Same spreading as refreshDataInMoreDay, applied to the intent's scheArray; the start-day
	 * test here compares only month and day.
	 */
	public ArrayList currentDataInMoreDay(){
		ArrayList temp = new ArrayList();
		boolean isBefore = false;
		for (int i = 0; i < scheArray.size(); i++) {
			List<ScheduleInfo> list = new ArrayList<ScheduleInfo>();
			list.addAll(((List<ScheduleInfo>)scheArray.get(i)));
			temp.add(i,list);
		}
		for (int i = 0; i < scheArray.size(); i++) {
			List<ScheduleInfo> list = (List<ScheduleInfo>) scheArray.get(i);
			for (int j = 0; j < list.size(); j++) {
				ScheduleInfo schItem = list.get(j);

				String parseDate = headerList.get(0).toString().replace("年", "-").replace("月", "-").replace("日", "");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				try {
					date = sdf.parse(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
			    }
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				Calendar currentDate = getSchTime(schItem.getStartDateTime());
				if(cal.compareTo(currentDate) == 1){
					isBefore = true;
				}
				
				int startDay = Integer.parseInt(schItem.getStartDay());
				int startMonth = Integer.parseInt(schItem.getStartMonth());
				int startYear = Integer.parseInt(schItem.getStartYear());
				int endDay = Integer.parseInt(schItem.getEndDay());
				int endMonth = Integer.parseInt(schItem.getEndMonth());
				int endYear = Integer.parseInt(schItem.getEndYear());
				
				if(schItem.getEndDateTime().compareTo(schItem.getStartDateTime())==1){
					for (int m = i; m < headerList.size(); m++) {
						int year = headerList.get(m).toString().indexOf("年");
						int month = headerList.get(m).toString().indexOf("月");
						int day = headerList.get(m).toString().indexOf("日");
						int subYear = Integer.parseInt(headerList.get(m).toString().substring(0, year));
						int subMonth = Integer.parseInt(headerList.get(m).toString().substring(year+1, month));
						int subDay = Integer.parseInt(headerList.get(m).toString().substring(month+1, day));
						if(endYear == startYear && endMonth == startMonth && endDay == startDay){
							break;
						}else if(endYear == subYear && endMonth == subMonth && endDay == subDay){
							if(m != i){
								((ArrayList)temp.get(m)).add(schItem);
							}
							isBefore = false;
							break;
						}else if(startMonth == subMonth && startDay == subDay){
							isBefore = false;
						}else if(isBefore){
							isBefore = false;
						}else{
							((ArrayList)temp.get(m)).add(schItem);
						}
					}
				}
			}
		}
		return temp;
	}
	
	/**
	 * Runs on the UI thread after the previous week is fetched. It takes that week's entries that
	 * end after its last day and appends them to the shown week's first day. It then spreads
	 * multi-day entries across the week and rebuilds the list rows. On an error it only shows a
	 * toast.
	 */
	final Runnable run_getDataFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			if (result != 0) {
				backRefreshData = false;
				CommShowDialog dialog = new CommShowDialog(
						getApplicationContext());
				dialog.comErrorToast(result);
				return;
			}
			// Index 6 of upHeaderList is the last day of the previous week.
			String parseDate = upHeaderList.get(6).toString().replace("年", "-").replace("月", "-").replace("日", "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			try {
				date = sdf.parse(parseDate);
			} catch (ParseException e) {
				e.printStackTrace();
		    }
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			if(filterArray.size() != 0){
				filterArray.clear();
			}
			
			for(int i = 0; i < upWeekScheuArray.size(); i++){
				List<ScheduleInfo> list = (List<ScheduleInfo>) upWeekScheuArray.get(i);
				for (ScheduleInfo schItem:list) {
					Calendar calenders = getSchTime(schItem.getEndDateTime());
					// Example: the previous week ends Sunday 3 March; an entry ending Monday 4
					// March 09:00 truncates to 4 March, which is later, so it is carried.
					if(calenders.compareTo(cal) == 1){
						filterArray.add(schItem);
					}
				}
			}
			
			// A non-empty scheArray means the initial week from the intent is still shown, since
			// every refetch empties it first.
			if(scheArray.size() != 0){
				List<ScheduleInfo> scheArrayFirst =(List<ScheduleInfo>) scheArray.get(0);
				for (ScheduleInfo schItem:filterArray) {
					scheArrayFirst.add(schItem);
				}
				// The spread lists replace the static scheArray, which prepareItems reads next.
				scheArray = currentDataInMoreDay();
				prepareItems();
			}else{
				List<ScheduleInfo> scheArrayFirst =(List<ScheduleInfo>) scheuArray.get(0);
				for (ScheduleInfo schItem:filterArray) {
					scheArrayFirst.add(schItem);
				}
				// The spread result replaces scheuArray, so later filter changes read the spread
				// lists.
				scheuArray = refreshDataInMoreDay();
				// After a refresh the title stays and refreshWeekData rebuilds in place; after
				// paging, nextWeekData also updates the title and scroll position. Filter 1 uses
				// dressWeekData in both cases.
				if(backRefreshData){
					backRefreshData = false;
					if(selectFilterIndex == 0){
						refreshWeekData();
					}else{
						dressWeekData();
					}
				}else{
					backRefreshData = false;
					if(selectFilterIndex == 0){
						nextWeekData();
					}else{
						dressWeekData();
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Finishes paging: on success it starts the previous-week fetch, whose runnable builds the new
	 * week's rows; on an error it shows a toast and arrayList keeps its rows.
	 */
	final Runnable run_procFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (result != 0) {
				CommShowDialog dialog = new CommShowDialog(
						getApplicationContext());
				dialog.comErrorToast(result);
			} else {
				getUpWeek();
			}
		}
	};
	
	/**
	 * Works like run_procFinished but sets backRefreshData, so run_getDataFinished rebuilds with
	 * refreshWeekData and leaves the title alone.
	 */
	final Runnable run_refreshFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (result != 0) {
				CommShowDialog dialog = new CommShowDialog(
						getApplicationContext());
				dialog.comErrorToast(result);
			} else {
				backRefreshData = true;
				getUpWeek();
			}
		}
	};
	
	/**
	 * Fetches the previous week only when its computed start is a Monday (DAY_OF_WEEK 2, so 2 - 1
	 * = 1). Otherwise upHeaderList and upWeekScheuArray keep their earlier contents.
	 * run_getDataFinished is posted in every case.
	 */
	private class GetUpWeekScheduleThread extends Thread {
		public void run() {
			result = 0;

			int dayOfWeek = dayOfWeek(upYear, upMonth,	upDay);
			switch (dayOfWeek - 1) {
			case 1:
				getUpDayEventList(7, true);
				break;
			}
			m_notify_handler.post(run_getDataFinished);
		}
	}
	
	/**
	 * Builds the target week according to jumpDay's weekday. dayOfWeek returns
	 * Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, so case 1 is Monday and case 0 is
	 * Sunday. A Monday fetches that day and the six after it, and a Sunday fetches that day and
	 * the six before it.
	 */
	private class GetScheduleThread extends Thread {
		public void run() {
			result = 0;
			// Snapshot taken so that a failed fetch can put back the headers of the week still on
			// screen.
			List<String> oldHeaderList = new ArrayList<String>(headerList);

			int dayOfWeek;
			if(clickTag){
				dayOfWeek = dayOfWeek(jumpYear, jumpMonth, jumpDay);
			}else{
				dayOfWeek = dayOfWeek(jumpYear, jumpMonth, jumpDay);
			}
			switch (dayOfWeek - 1) {
			case 1:
				getNextDayEventList(7, true);
				break;
			case 2:
				getFormerDayEventList(2);
				getNextDayEventList(5, false);
				break;
			case 3:
				getFormerDayEventList(3);
				getNextDayEventList(4, false);
				break;
			case 4:
				getFormerDayEventList(4);
				getNextDayEventList(3, false);
				break;
			case 5:
				getFormerDayEventList(5);
				getNextDayEventList(2, false);
				break;
			case 6:
				getFormerDayEventList(6);
				getNextDayEventList(1, false);
				break;
			// A Sunday target, as produced by the next-week handler, yields the seven days ending
			// on it: for 7 April 2024 that is 1 to 7 April.
			case 0:
				getFormerDayEventList(7);
				break;
			}
			if (result != 0) {
				headerList.clear();
				headerList.addAll(oldHeaderList);
			}
			m_notify_handler.post(run_procFinished);
		}
	}
	
	/**
	 * Fetches point days ending on jumpDay, oldest first, into headerList and scheuArray, both
	 * emptied first. i counts down from point to 1, giving jumpDay - (i - 1). Example: jumpDay 3
	 * in month index 3 (April) with point 7: i = 7 gives 3 - 6 < 1, so 3 + 31 - 6 = 28 in month
	 * index 2, which is 28 March.
	 */
	private void getFormerDayEventList(final int point) {
		headerList.clear();
		if (scheuArray.size() != 0) {
			scheuArray.clear();
		}
		int tempMonth;
		int tempYear;
		int tempDay;
		for (int i = point; i > 0; i--) {
			String timeString;
			if (jumpDay - (i - 1) < 1) {
				int days = daysInMonth(jumpYear, jumpMonth - 1);
				days = jumpDay + days;
				tempDay = days - (i- 1);
				if (jumpMonth-1< 0) {
					tempMonth = 11;
					tempYear = jumpYear - 1;
				} else {
					tempMonth = jumpMonth - 1;
					tempYear = jumpYear;
				}
			} else {
				tempDay = jumpDay - (i-1);
				tempMonth = jumpMonth;
				tempYear = jumpYear;
			}
			timeString = new StringBuilder().append(tempYear).append("年")
					.append(tempMonth+1).append("月").append(tempDay).append("日")
					.toString();
			headerList.add(timeString);
			List<ScheduleInfo> mSchList = netSubUser.getSchedule(tempYear,
					tempMonth+1, tempDay);
			if (mSchList.size() == 1) { 
				final int errCode = mSchList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode != 404) {
						result = errCode;
						return;
					}
					mSchList.clear();
				}
			}
			Collections.sort(mSchList, new ListComparator.ScheduleList());
			scheuArray.add(mSchList);
		}
	}
	
	/**
	 * Forward walk from jumpDay; it empties headerList and scheuArray before filling them. With
	 * isMonday it covers jumpDay and the next point - 1 days, otherwise the point days after
	 * jumpDay.
	 */
	private void getNextDayEventList(int point, boolean isMonday) {
		headerList.clear();
		if (scheuArray.size() != 0) {
			scheuArray.clear();
		}
		
		int days = daysInMonth(jumpYear, jumpMonth);
		int startpoint = 1;
		int tempMonth;
		int tempYear;
		int tempDay;
		if (isMonday) {
			startpoint = 0;
			point = point - 1;
		}
		
		for (int i = startpoint; i < point + 1; i++) {
			String timeString;
			if (jumpDay + i > days) {
				tempDay = (jumpDay + i) - days;
				if (jumpMonth + 1 >= 12) {
					tempMonth = 0;
					tempYear = jumpYear + 1;
				} else {
					tempMonth = jumpMonth + 1;
					tempYear = jumpYear;
				}
			} else {
				tempDay = jumpDay + i;
				tempMonth = jumpMonth;
				tempYear = jumpYear;
			}
			timeString = new StringBuilder().append(tempYear).append("年")
					.append(tempMonth + 1).append("月").append(tempDay)
					.append("日").toString();
			headerList.add(timeString);
			List<ScheduleInfo> mSchList = netSubUser.getSchedule(tempYear,
					tempMonth+1, tempDay);
			if (mSchList.size() == 1) {
				final int errCode = mSchList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode != 404) {
						result = errCode;
						return;
					}
					mSchList.clear();
				}
			}
			Collections.sort(mSchList, new ListComparator.ScheduleList());
			scheuArray.add(mSchList);
		}
	}
	
	/**
	 * Returns the length of a month given a 0-based month: it parses year/(month + 1) with yyyy/MM
	 * and reads getActualMaximum of DAY_OF_MONTH. Example: (2024, 1) parses 2024/2 and returns 29.
	 * If parsing throws, rightNow keeps the current date, so the current month's length is
	 * returned.
	 */
	@SuppressLint("SimpleDateFormat")
	private int daysInMonth(int dyear, int dmouth) {

		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
		Calendar rightNow = Calendar.getInstance();
		try {
			rightNow.setTime(simpleDate.parse(dyear + "/" + (dmouth + 1)));
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int dd = rightNow.get(Calendar.DAY_OF_WEEK);

		return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Parses the date the same way, with a 0-based month, and returns Calendar.DAY_OF_WEEK, where
	 * 1 is Sunday and 2 is Monday.
	 */
	private int dayOfWeek(int dyear, int dmouth, int dday) {

		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
		Calendar rightNow = Calendar.getInstance();
		try {
			rightNow.setTime(simpleDate.parse(dyear + "/" + (dmouth + 1) + "/"
					+ dday));
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int dd = rightNow.get(Calendar.DAY_OF_WEEK);
		return dd;
	}
	
	/**
	 * Opens the input screen in mode 0 for a new entry on the tapped header's date, starting at
	 * the current hour. The month parsed here stays 1-based; refreshNewData later takes its own
	 * date from headerList.
	 */
	public void popCreateView(String headTitle){
		createTag = true;
		int year = headTitle.indexOf("年");
		int month = headTitle.indexOf("月");
		int day = headTitle.indexOf("日");
		refrehYear = Integer.parseInt(headTitle.substring(0, year));
		refrehMonth = Integer.parseInt(headTitle.substring(year+1, month));
		refrehDay = Integer.parseInt(headTitle.substring(month+1, day));
		if (!CommShowDialog.isNetworkConnected(ScheduleSectionListActivity.this)) {
	        CommShowDialog.netWorkDialog(ScheduleSectionListActivity.this);
		} else {
			final ScheduleInfo newSch = new ScheduleInfo();
            newSch.setStartYear(Utility.FormatInt4(refrehYear));
            newSch.setStartMonth(Utility.FormatInt2(refrehMonth));
            newSch.setStartDay(Utility.FormatInt2(refrehDay));
            newSch.setBeginHour(Utility.FormatInt2(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            
            Intent intent = new Intent(this, ScheduleInputView.class);
            intent.putExtra("OPEN_MODE", 0);
            intent.putExtra("SCH_DATA", newSch);
            startActivityForResult(intent, 8);
		}
	}
	
	/**
	 * Offers create, edit and delete for a tapped entry. The single-choice callback stores the
	 * index in selectItemIndex, and the OK button acts on it: 0 create, 1 edit, 2 delete.
	 */
	public void popListView(final ScheduleInfo scheduleInfo,final int selectPosition,final String headTitle){
		String create = getResources().getString(R.string.create_scheduel);
		String delete = getResources().getString(R.string.delete_scheduel);
		String edit = getResources().getString(R.string.edit_scheduel);
		final String [] choseItem = {create,edit,delete};
		AlertDialog alertDialog = new AlertDialog.Builder(ScheduleSectionListActivity.this)
        .setTitle(R.string.select)
        .setSingleChoiceItems(choseItem, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                 selectItemIndex = which;
               }
           })
        .setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(selectItemIndex == 0){
						createTag = true;
						createNewScduel(scheduleInfo);
					}else if(selectItemIndex == 2){
						createTag = false;
						selectMontScduelString = headTitle;
						deleteSchedule(scheduleInfo);
					}else if(selectItemIndex == 1){
						createTag = false;
						selectMontScduelString = headTitle;
						editRecord(scheduleInfo, false);
					}
				}
		}).setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					}
		}).create();
		alertDialog.show();
	}
	
	/**
	 * Starts a new entry on the same start date as schItem, at the current hour. Request code 8 is
	 * passed, while onActivityResult switches only on the result code.
	 */
	public void createNewScduel(ScheduleInfo schItem){
		if (!CommShowDialog.isNetworkConnected(ScheduleSectionListActivity.this)) {
	        CommShowDialog.netWorkDialog(ScheduleSectionListActivity.this);
		} else {
			final ScheduleInfo newSch = new ScheduleInfo();
            newSch.setStartYear(Utility.FormatInt4(Integer.valueOf(schItem.getStartYear())));
            newSch.setStartMonth(Utility.FormatInt2(Integer.valueOf(schItem.getStartMonth())));
            newSch.setStartDay(Utility.FormatInt2(Integer.valueOf(schItem.getStartDay())));
            newSch.setBeginHour(Utility.FormatInt2(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            
            refrehYear = Integer.valueOf(schItem.getStartYear());
            refrehMonth = Integer.valueOf(schItem.getStartMonth());
            refrehDay = Integer.valueOf(schItem.getStartDay());
            
            Intent intent = new Intent(this, ScheduleInputView.class);
            intent.putExtra("OPEN_MODE", 0);
            intent.putExtra("SCH_DATA", newSch);
            startActivityForResult(intent, 8);
		}
	}
	
	/**
	 * Entry awaiting deletion; set before the confirmation dialog so that SchDeleteThread can read
	 * it.
	 */
	private ScheduleInfo delSchItem = null;
	/**
	 * Asks for confirmation; when the dialog's listener fires, it shows progress and deletes on a
	 * worker thread.
	 */
	private void deleteSchedule(ScheduleInfo schItem) {
		// ネットワーク接続チェック
		if (!CommShowDialog.isNetworkConnected(ScheduleSectionListActivity.this)) {
	        CommShowDialog.netWorkDialog(ScheduleSectionListActivity.this);
		} else {
			delSchItem = schItem;
			CommShowDialog dialog = new CommShowDialog(ScheduleSectionListActivity.this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener(){
				public void OnClickListener(int buttonId) {
					if(m_dlgProg == null){
			            m_dlgProg = CommShowDialog.showProgDialog(ScheduleSectionListActivity.this);
					}
					new SchDeleteThread().start();
				}
			});
			dialog.deleteDialog(delSchItem.getEventDetail(), 5);
		}
	}
	
	private class SchDeleteThread extends Thread {
        public void run() {
            // The return value of deleteSchedule is treated as an error code, 0 meaning success.
            result = netSubUser.deleteSchedule(delSchItem);
            m_notify_handler.post(run_procDeleteSchFinished);
        }
    }

    /**
     * On success the shown week is fetched again through refreshNewData; otherwise an error toast
     * is shown.
     */
    final Runnable run_procDeleteSchFinished = new Runnable() {
        public void run() {
            if(m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if(result == 0) {
            	refreshNewData();
            }
            else {
    			CommShowDialog dialog = new CommShowDialog(ScheduleSectionListActivity.this);
    			dialog.comErrorToast(result);
            }
        }
    };
	
	/**
	 * Opens the input screen for an existing entry. The mode comes from permissions checked in
	 * order: 4 when the calendar function is disabled, 2 for the owner, 3 with edit permission,
	 * otherwise 4.
	 */
	public void editRecord(ScheduleInfo schItem, boolean oldSchedule) {
		if(oldSchedule){
			// With oldSchedule set, selectMontScduelString gets the entry's start date in header
			// form.
			selectMontScduelString = new StringBuilder().append(schItem.getStartYear()).append("年").append(schItem.getStartMonth()).append("月").append(schItem.getStartDay()).append("日").toString();
		}
		if (!CommShowDialog.isNetworkConnected(ScheduleSectionListActivity.this)) {
	        CommShowDialog.netWorkDialog(ScheduleSectionListActivity.this);
	        return;
		}else {
			final int openMode;
			if(mSharePrefs.isFuncDisable(mSharePrefs.getFuncCalendar())) {
	            openMode = 4;
	        }
	        else if(schItem.isowner()) {
	            openMode = 2;
	        }
	        else if(schItem.isEditPermission()) {
	            openMode = 3;
	        }
	        else {
	            openMode = 4;
	        }
			Intent intent = new Intent(this, ScheduleInputView.class);
	        intent.putExtra("OPEN_MODE", openMode);
	        intent.putExtra("SCH_DATA", schItem);
	        startActivityForResult(intent, 0);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(resultCode){
        case 0:
        	refreshNewData();
            break;
        }
    }
	
    /**
     * Reloads the shown week from its first header. The date is parsed with a 0-based month, both
     * per-day stores are emptied, and RefreshScheduleThread fetches again; run_refreshFinished
     * then loads the previous week.
     */
    public void refreshNewData(){

		int year = headerList.get(0).toString().indexOf("年");
		int month = headerList.get(0).toString().indexOf("月");
		int day = headerList.get(0).toString().indexOf("日");
		refrehYear = Integer.parseInt(headerList.get(0).toString().substring(0, year));
		refrehMonth = Integer.parseInt(headerList.get(0).toString().substring(year+1, month));
		refrehDay = Integer.parseInt(headerList.get(0).toString().substring(month+1, day));

		refrehMonth = refrehMonth - 1;
		if(scheuArray.size() != 0){
			scheuArray.clear();
		}
		if(scheArray.size() != 0){
			scheArray.clear();
		}
		if(m_dlgProg == null){
            m_dlgProg = CommShowDialog.showProgDialog(ScheduleSectionListActivity.this);
		}
		
		new RefreshScheduleThread().start();
	}
    
	/**
	 * Same weekday switch as GetScheduleThread, but over the refresh date and calling the refresh
	 * builders; when the first header is a Monday, case 1 rebuilds all seven days.
	 */
	private class RefreshScheduleThread extends Thread {

		public void run() {
			result = 0;

			// refrehMonth is 0-based here, as refreshNewData leaves it.
			int dayOfWeek = dayOfWeek(refrehYear,refrehMonth, refrehDay);
			switch (dayOfWeek - 1) {
			case 0:
				refreshFormerDayEventList(7);
				break;
			case 1:
				refreshNextDayEventList(7, true);
				break;
			case 2:
				refreshFormerDayEventList(2);
				refreshNextDayEventList(5, false);
				break;
			case 3:
				refreshFormerDayEventList(3);
				refreshNextDayEventList(4, false);
				break;
			case 4:
				refreshFormerDayEventList(4);
				refreshNextDayEventList(3, false);
				break;
			case 5:
				refreshFormerDayEventList(5);
				refreshNextDayEventList(2, false);
				break;
			case 6:
				refreshFormerDayEventList(6);
				refreshNextDayEventList(1, false);
				break;
			}
			m_notify_handler.post(run_refreshFinished);
		}
	}
    
	/**
	 * Same backward date walk as getFormerDayEventList, over the refresh date. It empties
	 * headerList but appends to scheuArray without emptying it; refreshNewData clears scheuArray
	 * before the thread starts.
	 */
	private void refreshFormerDayEventList(final int point) {
		if (headerList.size() != 0) {
			headerList.clear();
		}
		int tempMonth;
		int tempYear;
		int tempDay;
		for (int i = point; i > 0; i--) {
			String timeString;
			if (refrehDay - (i - 1) < 1) {
				int days = daysInMonth(refrehYear, refrehMonth - 1);
				days = refrehDay + days;
				tempDay = days - (i - 1);
				if (refrehMonth - 1 < 0) {
					tempMonth = 11;
					tempYear = refrehYear - 1;
				} else {
					tempMonth = refrehMonth - 1;
					tempYear = refrehYear;
				}
			} else {
				tempDay = refrehDay - (i - 1);
				tempMonth = refrehMonth;
				tempYear = refrehYear;
			}
			timeString = new StringBuilder().append(tempYear).append("年")
					.append(tempMonth + 1).append("月").append(tempDay)
					.append("日").toString();
			headerList.add(timeString);
			List<ScheduleInfo> mSchList = netSubUser.getSchedule(tempYear,
					tempMonth + 1, tempDay);
			if (mSchList.size() == 1) { // エラーが発生した!!
				final int errCode = mSchList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode != 404) {
						result = errCode;
						return;
					}
					mSchList.clear();
				}
			}
			Collections.sort(mSchList, new ListComparator.ScheduleList());
			scheuArray.add(mSchList);
		}
	}
	
	/**
	 * Forward walk over the refresh date, like getNextDayEventList, emptying headerList but not
	 * scheuArray. The month length goes into the days field rather than a local, so the field
	 * holds the refresh month's length afterwards.
	 */
	private void refreshNextDayEventList(int point, boolean isMonday) {
		if (headerList.size() != 0) {
			headerList.clear();
		}
		
		days = daysInMonth(refrehYear, refrehMonth);
		int startpoint = 1;
		int tempMonth;
		int tempYear;
		int tempDay;
		if (isMonday) {
			startpoint = 0;
			point = point - 1;
		}
		for (int i = startpoint; i < point + 1; i++) {
			String timeString;
			if (refrehDay + i > days) {
				tempDay = (refrehDay + i) - days;
				if (refrehMonth + 1 >= 12) {
					tempMonth = 0;
					tempYear = refrehYear + 1;
				} else {
					tempMonth = refrehMonth + 1;
					tempYear = refrehYear;
				}
			} else {
				tempDay = refrehDay + i;
				tempMonth = refrehMonth;
				tempYear = refrehYear;
			}
			timeString = new StringBuilder().append(tempYear).append("年")
					.append(tempMonth + 1).append("月").append(tempDay)
					.append("日").toString();
			headerList.add(timeString);
			List<ScheduleInfo> mSchList = netSubUser.getSchedule(tempYear,
					tempMonth + 1, tempDay);
			if (mSchList.size() == 1) { 
				final int errCode = mSchList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode != 404) {
						result = errCode;
						return;
					}
					mSchList.clear();
				}
			}
			Collections.sort(mSchList, new ListComparator.ScheduleList());
			scheuArray.add(mSchList);
		}
	}
	
	/**
	 * Builds rows for the initial week, appending to arrayList without clearing it. For each of
	 * the seven days it adds a section row from headArray's headers and oneWeek, then one item row
	 * per entry in scheArray. Section rows test for today first, then index 6 and 5; item rows
	 * test index 6 and 5 before today. While adding, it scrolls once to the first entry on the
	 * title date.
	 */
	private ArrayList<ScheduleItem> prepareItems(){
		
		List<String> headList = (List<String>) headArray.get(0);
		// The title date in header form with a 1-based month, used to pick the scroll position.
		String currentMonthDay = new StringBuilder().append(currentYear).append("年").append(currentMonth).append("月").append(currentDay).append("日").toString();
		boolean selection = true;
		int m = 0;
		for(int i = 0;i < 7;i++){
			if(headList.get(i).toString().equals(todayDateStr)){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.TOD,headList.get(i).toString(),oneWeek[i]));
			}else if(i == 6){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.STA,headList.get(i).toString(),oneWeek[i]));
			}else if(i == 5){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.SUN,headList.get(i).toString(),oneWeek[i]));
			}else{
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.CUR,headList.get(i).toString(),oneWeek[i]));
			}
			
			List<ScheduleInfo> infos =(List<ScheduleInfo>) scheArray.get(i);
			for(int j = 0; j < infos.size(); j++) {
				m = m + 1;
				final ScheduleInfo scheduleInfo = infos.get(j);

				if(headList.get(i).toString().equals(currentMonthDay) && selection){
					// Worked position: with the matching header at index 2 and the first item on
					// it being the third item counted so far (m = 3), the selection is 2 + 3 - 1
					// = 4.
					listView.setSelection(i+m-1);
					selection = false;
				}
				
				if(i == 6){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.SUN,scheduleInfo,headList.get(i).toString()));
				}else if(i == 5){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.STA,scheduleInfo,headList.get(i).toString()));
				}else if(headList.get(i).toString().equals(todayDateStr)){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.TOD,scheduleInfo,headList.get(i).toString()));
				}else{
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.CUR,scheduleInfo,headList.get(i).toString()));
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Rebuilds rows for a paged week from headerList and scheuArray, updates the title from the
	 * upNext fields, and scrolls to the first entry on the title date. It also empties scheArray,
	 * which keeps run_getDataFinished on its scheuArray branch afterwards.
	 */
	private ArrayList<ScheduleItem> nextWeekData(){
		if(scheArray.size() != 0){
			scheArray.clear();
		}
		arrayList.clear();
		// The title's month is 1-based and headers print month + 1, so both give the same text for
		// the same date.
		String currentMonthDay = new StringBuilder().append(upNextYear).append("年").append(upNextMonth).append("月").append(upNextDay).append("日").toString();
		boolean selection = true;
		int m = 0;
		
		if(getResources().getString(R.string.language).equals("English")){
			weekTitle.setText("Week of " + fixLanguage(upNextMonth) + "." + upNextDay + "," + upNextYear);
		}else{
			weekTitle.setText(new StringBuilder().append(upNextYear).append("年").append(upNextMonth).append("月").append(upNextDay).append("日").append("の週").toString());
		}
		
		for(int i = 0;i < 7;i++){
			if(headerList.get(i).toString().equals(todayDateStr)){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.TOD,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 6){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.STA,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 5){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.SUN,headerList.get(i).toString(),oneWeek[i]));
			}else{
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.CUR,headerList.get(i).toString(),oneWeek[i]));
			}
			
			List<ScheduleInfo> infos =(List<ScheduleInfo>) scheuArray.get(i);
			for(int j = 0; j < infos.size(); j++) {
				ScheduleInfo scheduleInfo = infos.get(j);
				m = m + 1;
				if(headerList.get(i).toString().equals(currentMonthDay) && selection){
					listView.setSelection(i+m-1);
					selection = false;
				}
				
				if(i == 6){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.SUN,scheduleInfo,headerList.get(i).toString()));
				}else if(i == 5){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.STA,scheduleInfo,headerList.get(i).toString()));
				}else if(headerList.get(i).toString().equals(todayDateStr)){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.TOD,scheduleInfo,headerList.get(i).toString()));
				}else{
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.CUR,scheduleInfo,headerList.get(i).toString()));
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Rebuilds rows with every entry from headerList and scheuArray, leaving the title and scroll
	 * position as they are.
	 */
	private ArrayList<ScheduleItem> refreshWeekData(){
		if(arrayList != null){
			arrayList.clear();
		}
		
		
		for(int i = 0;i < 7;i++){
			if(headerList.get(i).toString().equals(todayDateStr)){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.TOD,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 6){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.STA,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 5){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.SUN,headerList.get(i).toString(),oneWeek[i]));
			}else{
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.CUR,headerList.get(i).toString(),oneWeek[i]));
			}
			
			List<ScheduleInfo> infos =(List<ScheduleInfo>) scheuArray.get(i);
			for(int j = 0; j < infos.size(); j++) {
				ScheduleInfo scheduleInfo = infos.get(j);

				if(i == 6){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.SUN,scheduleInfo,headerList.get(i).toString()));
				}else if(i == 5){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.STA,scheduleInfo,headerList.get(i).toString()));
				}else if(headerList.get(i).toString().equals(todayDateStr)){
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.TOD,scheduleInfo,headerList.get(i).toString()));
				}else{
					arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.CUR,scheduleInfo,headerList.get(i).toString()));
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Rebuilds rows like refreshWeekData but keeps only entries matched to AppCommon.getUserId,
	 * either through filterOwner or as a listed companion; section rows for all seven days are
	 * still added. It also rewrites the title from the upNext fields.
	 */
	private ArrayList<ScheduleItem> dressWeekData(){
		if(arrayList != null){
			arrayList.clear();
		}
		
		String key = AppCommon.getUserId();
		
		if(getResources().getString(R.string.language).equals("English")){
			weekTitle.setText("Week of " + fixLanguage(upNextMonth) + "." + upNextDay + "," + upNextYear);
		}else{
			weekTitle.setText(new StringBuilder().append(upNextYear).append("年").append(upNextMonth).append("月").append(upNextDay).append("日").append("の週").toString());
		}
		
		for(int i = 0;i < 7;i++){
			if(headerList.get(i).toString().equals(todayDateStr)){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.TOD,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 6){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.STA,headerList.get(i).toString(),oneWeek[i]));
			}else if(i == 5){
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.SUN,headerList.get(i).toString(),oneWeek[i]));
			}else{
				arrayList.add(new ScheduleItem(ScheduleItem.SECTION,ScheduleItem.CUR,headerList.get(i).toString(),oneWeek[i]));
			}
			
			List<ScheduleInfo> infos =(List<ScheduleInfo>) scheuArray.get(i);
			for(int j = 0; j < infos.size(); j++) {
				ScheduleInfo scheduleInfo = infos.get(j);
				if(filterOwner(scheduleInfo, key) || isHave(scheduleInfo.getSelectCompanion(),key)){
					
					if(i == 6){
						arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.SUN,scheduleInfo,headerList.get(i).toString()));
					}else if(i == 5){
						arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.STA,scheduleInfo,headerList.get(i).toString()));
					}else if(headerList.get(i).toString().equals(todayDateStr)){
						arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.TOD,scheduleInfo,headerList.get(i).toString()));
					}else{
						arrayList.add(new ScheduleItem(ScheduleItem.ITEM,ScheduleItem.CUR,scheduleInfo,headerList.get(i).toString()));
					}
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * True when any companion's user id equals key; a null list gives false.
	 */
	public static boolean isHave(List<ScheduleInfo.UserInfo> companionInfo,String key) {
		if(companionInfo!=null){
			Iterator<ScheduleInfo.UserInfo> iterator = companionInfo.iterator();
			while(iterator.hasNext()){
				ScheduleInfo.UserInfo companion = iterator.next();
				if(companion.getUser_id().equals(key)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * When the schedule has a companion, only that companion's user id is compared and getUserId
	 * is not consulted; otherwise the schedule's own user id is compared.
	 */
	public static boolean filterOwner(ScheduleInfo schedule,String key){
		if(schedule.getCompanion()!=null){
			if(schedule.getCompanion().getUser_id().equals(key)){
				return true;
			}
		}else if(schedule.getUserId().equals(key)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps a 1-based month to its English abbreviation for the title; any other value gives an
	 * empty string.
	 */
	public String fixLanguage(int date){
		String dateStr = "";
		switch(date){
		case 1:
			dateStr = "Jan";
			break;
		case 2:
			dateStr = "Feb";
			break;
		case 3:
			dateStr = "Mar";
			break;
		case 4:
			dateStr = "Apr";
			break;
		case 5:
			dateStr = "May";
			break;
		case 6:
			dateStr = "Jun";
			break;
		case 7:
			dateStr = "Jul";
			break;
		case 8:
			dateStr = "Aug";
			break;
		case 9:
			dateStr = "Sep";
			break;
		case 10:
			dateStr = "Oct";
			break;
		case 11:
			dateStr = "Nov";
			break;
		case 12:
			dateStr = "Dec";
			break;
		}
		return dateStr;
	}
	
	/**
	 * Back sets result code 8 for the caller, hands the activity to ActivityManager.finishActivty
	 * and returns false; other keys go to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bRet = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            setResult(8);
            ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
            bRet = false;
            break;
        default:
            bRet = super.onKeyDown(keyCode, event);
            break;
        }

        return bRet;
    }
}
