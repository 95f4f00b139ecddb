/*
 * Binds a list of schedule rows and date-section headers to recycled list cells for a
 * pinned-section schedule list. Each position is either an item, drawn with its time range, title,
 * sharing icon, owner and companions, or a section header drawn as a short gray bar with a
 * localized date. Colors depend on the row's weekday marker. Taps and long presses on a row are
 * handed back to the owning activity to create, edit or show a menu for a schedule.
 */
package asia.proxure.keepdata.newschedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.Utility;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;
import asia.proxure.shareserver.ScheduleInfo;

public class ScheduleSectionListAdapter extends ArrayAdapter<ScheduleItem> implements ScheduleSectionListView.PinnedSectionListAdapter {
	  private LayoutInflater _inflater;
	  /**
	   * Same list passed to the superclass, so positions used here match getItem.
	   */
	  private List<ScheduleItem> dateTitle;
	  /**
	   * Holds the text of the most recently bound section header.
	   */
	  String headTitle;
	  private boolean isTab = false;
	  private ScheduleSectionListActivity sectionListActivity;
	  private Context adapContext;
	  /**
	   * Color resources chosen by index below: 0–1 item and header backgrounds, 2–3 today's, 4–5
	   * Saturday and Sunday headers, 6 today's text, 7–8 normal text.
	   */
	  @SuppressLint("InlinedApi")
	private static final int[] COLORS = new int[] { 
			  R.color.holo_other_schedule, 
	          R.color.holo_other_day, 
	          R.color.holo_today_schedule,
	          R.color.holo_today_day,
	          R.color.holo_sta_day, 
	          R.color.holo_sun_day, 
	          R.color.holo_today_content,
	          R.color.c_black,
	          R.color.holo_read };

	public ScheduleSectionListAdapter(Context context, int resource, int textViewResourceId,
			List<ScheduleItem> objects,ScheduleSectionListActivity activity) {
		super(context, resource, textViewResourceId, objects);
		// Tablet detection decides once whether item titles are shown in full or cut to eight
		// characters.
		isTab = isTablet(context);
		sectionListActivity = activity;
		this.dateTitle = objects;
		this.adapContext = context;
		_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if( convertView == null ) {
	          convertView = _inflater.inflate(R.layout.listitem, null);

		   }
		  // Every view is looked up on each bind; no holder is cached on the row.
		  TextView moning = (TextView)convertView.findViewById(R.id.monring);
		  TextView owener =(TextView)convertView.findViewById(R.id.owener);
		  TextView contentTitle = (TextView)convertView.findViewById(R.id.contenttitle);
		  TextView place =(TextView)convertView.findViewById(R.id.place);
		  ImageView line = (ImageView)convertView.findViewById(R.id.line);
		  ImageView linet = (ImageView)convertView.findViewById(R.id.linet);
		  ImageView lineth = (ImageView)convertView.findViewById(R.id.lineth);
		  TextView month = (TextView)convertView.findViewById(R.id.month);
		  TextView agent = (TextView)convertView.findViewById(R.id.agent);
		  TextView doppelganger = (TextView)convertView.findViewById(R.id.doppelganger);
		  ImageView tagImage = (ImageView)convertView.findViewById(R.id.tagimage);
		  ImageView cellBackground = (ImageView) convertView.findViewById(R.id.cellbackground);
		  int week =0;
		  if (getItem(position).type == ScheduleItem.ITEM) {
			String startTime = null;
        
			//SHOW SCHEDULE'S ITEM
			ScheduleInfo scheduleInfo = dateTitle.get(position).getScheduleInfo();
			String currentDate = dateTitle.get(position).getCurrentDate();
			// Drops the first five characters, then turns 月 into a slash and removes 日, so "6月5日"
			// becomes "6/5".
			currentDate = currentDate.substring(5, currentDate.length());
			currentDate = currentDate.replace("月", "/").replace("日", "");
			startTime = Utility.getDateStr("MM/dd", scheduleInfo.getStartDateTime().getTimeInMillis());//this is only MM/dd for ex: 06/26
			String endTime = Utility.getDateStr("MM/dd", scheduleInfo.getEndDateTime().getTimeInMillis());
			// Pads to the MM/dd form used for startTime and endTime: for "6/5", subNum is 3 - 2 =
			// 1 giving "6/05", and subFum is 1 giving "06/05".
			int subNum =  currentDate.length() - (currentDate.indexOf("/") + 1);
			int subFum = currentDate.indexOf("/");
			if(subNum == 1){
				currentDate = currentDate.replace("/", "/0");
			}
			if(subFum == 1){
				currentDate = "0"+currentDate;
			}
			// A multi-day schedule shows "all day" on middle days, "start~" on its first day and
			// "~end" on its last day.
			if (!currentDate.equals(endTime)) {
				// Not the last day of the schedule: show "all day" unless it starts on this day
				moning.setText(String.format(adapContext.getResources().getString(R.string.all_day)));
				if (currentDate.equals(startTime)) {
					startTime = Utility.getDateStr("HH:mm", scheduleInfo.getStartDateTime().getTimeInMillis());
					moning.setText(startTime+"~");//-->
				}
			} else {
				String endT = Utility.getDateStr("HH:mm", scheduleInfo.getEndDateTime().getTimeInMillis());
			moning.setText("~"+endT);//<--
			}
			// When start and end share the same MM/dd, getSchTime replaces the label with the full
			// range, such as "10:00 - 11:30".
			if(endTime.equals(startTime)){
				moning.setText(getSchTime(scheduleInfo.getStartDateTime(), scheduleInfo.getEndDateTime()));
			}
			
			if (isTab) {
				contentTitle.setText(scheduleInfo.getEventDetail());
			} else {
				
				// On phones the title is cut to its first eight characters.
				if(scheduleInfo.getEventDetail().length() > 8){
					contentTitle.setText(scheduleInfo.getEventDetail().substring(0, 8));
				}else{
					contentTitle.setText(scheduleInfo.getEventDetail());
				}
			}

			tagImage.setImageResource(getIconResId(scheduleInfo));

			// An empty companion name counts as no companion: the current user is shown as owner
			// and the agent is blank; otherwise the companion is the owner and the current user
			// the agent.
			if (scheduleInfo.getCompanion() != null) {
				if(scheduleInfo.getCompanion().getUser_name().equals("")){
					agent.setText("");
					owener.setText(AppCommon.getUserName());
				}else{
					owener.setText(scheduleInfo.getCompanion().getUser_name());
					agent.setText(AppCommon.getUserName());
				}
			} else {
				agent.setText("");
				owener.setText(AppCommon.getUserName());
			}
			
			if(scheduleInfo.getSelectCompanion() != null){
				String selectCompanion = "";
				// Joins the names with a trailing space after each, so two companions A and B give
				// "A B ".
				for(int i = 0; i < scheduleInfo.getSelectCompanion().size(); i ++){
					ScheduleInfo.UserInfo companion = scheduleInfo.getSelectCompanion().get(i);
					selectCompanion += companion.getUser_name()+" ";
				}
				
				doppelganger.setText(selectCompanion);
			}else{
				doppelganger.setText("");
			}

			week = dateTitle.get(position).getWeek();
			place.setText(scheduleInfo.getPosition());
			// Default text colors are set first; Saturday and Sunday rows change only the
			// background, while today's rows override every text color.
			moning.setTextColor(parent.getResources().getColor(COLORS[8]));
			owener.setTextColor(parent.getResources().getColor(COLORS[8]));
			contentTitle.setTextColor(parent.getResources().getColor(COLORS[7]));
			place.setTextColor(parent.getResources().getColor(COLORS[7]));
			if(week == ScheduleItem.STA){
				cellBackground.setBackgroundColor(parent.getResources().getColor(COLORS[0]));

			}else if(week == ScheduleItem.SUN){
				cellBackground.setBackgroundColor(parent.getResources().getColor(COLORS[0]));
			}else if(week == ScheduleItem.TOD){
				moning.setTextColor(parent.getResources().getColor(COLORS[6]));
				owener.setTextColor(parent.getResources().getColor(COLORS[6]));
				contentTitle.setTextColor(parent.getResources().getColor(COLORS[6]));
				place.setTextColor(parent.getResources().getColor(COLORS[6]));
				cellBackground.setBackgroundColor(parent.getResources().getColor(COLORS[2]));
			}else {
				moning.setTextColor(parent.getResources().getColor(COLORS[8]));
				owener.setTextColor(parent.getResources().getColor(COLORS[8]));
				contentTitle.setTextColor(parent.getResources().getColor(COLORS[7]));
				place.setTextColor(parent.getResources().getColor(COLORS[7]));
				cellBackground.setBackgroundColor(parent.getResources().getColor(COLORS[0]));
			}
		}
		// Header rows hide every item view and show only the month label.
		if (getItem(position).type == ScheduleItem.SECTION) {

		  // 4 is View.INVISIBLE, so hidden views still keep their layout space.
		  moning.setVisibility(4);
		  owener.setVisibility(4);
		  place.setVisibility(4);
		  contentTitle.setVisibility(4);
		  line.setVisibility(4);
		  linet.setVisibility(4);
		  lineth.setVisibility(4);
		  agent.setVisibility(4);
		  doppelganger.setVisibility(4);
		  tagImage.setVisibility(4);
		  RelativeLayout reLayout = (RelativeLayout)convertView.findViewById(R.id.cell);
		  ViewGroup.LayoutParams linearParams = reLayout.getLayoutParams();
		  // LayoutParams height is in raw pixels, so the header is 60 px tall on every screen
		  // density.
		  linearParams.height = 60;
		  reLayout.setBackgroundColor(0xffdcdcdc);
		  reLayout.setLayoutParams(linearParams);
		  // 0 is View.VISIBLE.
		  month.setVisibility(0);
		  headTitle = dateTitle.get(position).getText();

		  // Cuts the first five characters so only the month and day part stays for display or for
		  // fixLanguage.
		  headTitle = headTitle.substring(5,headTitle.length());	
		  if(adapContext.getResources().getString(R.string.language).equals("English"))
			  headTitle = fixLanguage(headTitle);
		  month.setText(" "+headTitle);
		  
		  week = dateTitle.get(position).getWeek();
		  if(week == ScheduleItem.TOD){
			  month.setBackgroundColor(parent.getResources().getColor(COLORS[3]));
		  }else if(week == ScheduleItem.STA){
			  month.setBackgroundColor(parent.getResources().getColor(COLORS[4]));
		  }else if(week == ScheduleItem.SUN){
			  month.setBackgroundColor(parent.getResources().getColor(COLORS[5]));
		  }else{
			  month.setBackgroundColor(parent.getResources().getColor(COLORS[1]));
		  }
		}
		// Listeners are built on each bind so they capture this call's position even when the view
		// is recycled.
		convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// ※ It's the SHORT Click
				if (getItem(position).type == ScheduleItem.SECTION) {
					// A header tap asks the activity to create a schedule for that header's date
					// text; an item tap opens it through editRecord with true.
					sectionListActivity.popCreateView(dateTitle.get(position).getText());
				} else {
					ScheduleInfo scheduleInfo = dateTitle.get(position).getScheduleInfo();
					sectionListActivity.editRecord(scheduleInfo,true);
				}
            }
        });
	    convertView.setOnLongClickListener(new View.OnLongClickListener()
	    {
	        @Override
	        public boolean onLongClick(View v)
	        {            	
	          	//※It's the LONG Click
	         if (getItem(position).type == ScheduleItem.ITEM) {
	        	//-> Show the menu.
	        	ScheduleInfo scheduleInfo = dateTitle.get(position).getScheduleInfo();
	            // The first list entry's text is passed along with the tapped schedule and its
	            // position.
	            sectionListActivity.popListView(scheduleInfo, position,dateTitle.get(0).getText());
	            return true;
	        } 
	          // For section rows, returning false leaves the long press unconsumed, so the release
	          // can also run the short-click handler.
	          return false;
	        }
	    });
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
	    // Two view types let the list recycle headers and items separately.
	    return 2;
	}

	@Override
	public int getItemViewType(int position) {
	       // The item's own type value is the view type, which keeps recycled views matched to
	       // their row kind.
	       return getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
	    // Only section headers stay pinned at the top while scrolling.
	    return viewType == ScheduleItem.SECTION;
	}
	/**
	 * Expects "M月D日" text: "6月5日" gives "June. 5". Without 月, substring(0, -1) throws, and a month
	 * outside 1–12 leaves an empty name, giving ". 5".
	 */
	public String fixLanguage(String date){
		String dateStr = "";
		  String day = "";
		  int month = date.indexOf("月");
		  int monthTime = Integer.parseInt(date.substring(0,month));
		  day = date.substring(month+1,date.length());
		  day = day.replace("日","");
		  switch(monthTime){
		  case 1:
			 dateStr = "January";
			 break;
		  case 2:
			  dateStr = "February";
			 break;
		  case 3:
			  dateStr = "March";
			 break;
		  case 4:
			  dateStr = "April";
			 break;
		  case 5:
			  dateStr = "May";
			  break;
		  case 6:
			  dateStr = "June";
			  break;
		  case 7:
			  dateStr = "July";
			  break;
		  case 8:
			  dateStr = "August";
			  break;
		  case 9:
			  dateStr = "September";
			  break;
		  case 10:
			  dateStr = "October";
			  break;
		  case 11:
			  dateStr = "November";
			  break;
		  case 12:
			  dateStr = "December";
			  break;
		  
		  }
		  dateStr = dateStr+". "+day;
		  return dateStr;
		
	}
	/**
	 * Shared range "0" always gives green; otherwise the owner gets green-yellow or green-red and
	 * others yellow or red, depending on edit permission.
	 */
	private int getIconResId(ScheduleInfo item) {
		return ("0".equals(item.getShareRange()) ? 
				R.drawable.ic_green :
					(item.isowner() ? (item.isEditPermission() ? 
							(R.drawable.ic_green_yellow) : 
								(R.drawable.ic_green_red)) : 
									(item.isEditPermission() ? 
											R.drawable.ic_yellow : R.drawable.ic_red)));
	}
	/**
	 * The start is always HH:mm, while the end format widens with the difference: a different year
	 * adds the full date and year, a different month or day adds month and day, and the same day
	 * keeps HH:mm. A Japanese default locale uses numeric dates, other locales use month
	 * abbreviations.
	 */
	public String getSchTime(Calendar sDateTime,Calendar eDateTime){
		String dateFormat = "HH:mm";
		String startTime = "";
		String endTime = "";
		
		startTime = Utility.getDateStr(dateFormat, sDateTime.getTimeInMillis());
		if (sDateTime.get(Calendar.YEAR) != eDateTime.get(Calendar.YEAR)) {
			if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				dateFormat = "yyyy/MM/dd HH:mm";
			} else {
				dateFormat = "MMM dd, yyyy HH:mm";
			}
		} else if (sDateTime.get(Calendar.MONTH) != eDateTime.get(Calendar.MONTH)) {
			if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				dateFormat = "MM/dd HH:mm";
			} else {
				dateFormat = "MMM dd HH:mm";
			}
		} else if (sDateTime.get(Calendar.DAY_OF_MONTH) != eDateTime.get(Calendar.DAY_OF_MONTH)) {
			if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				dateFormat = "MM/dd HH:mm";
			} else {
				dateFormat = "MMM dd HH:mm";
			}
		}
		endTime = Utility.getDateStr(dateFormat, eDateTime.getTimeInMillis());
		
		return (startTime + " - " + endTime);
	}

	public static boolean isTablet(Context context) {
	    // Masks out the screen-size bits, so both large and extra-large screens count as tablets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
