/*
 * Shows a month calendar as a grid of 42 day cells, marks which days carry morning or afternoon
 * schedules, and lists the events of the selected day, with navigation by arrow buttons, taps,
 * D-pad keys and a popup menu. Date changes end in setCalDate, which stores the date in the static
 * currentYear, currentMonth (0-based) and currentDay fields and starts CalDateThread. That thread
 * fills the cells, fetches month schedules for the shown previous, current and next months, and
 * posts run_load_procFinished to the main-thread handler. That runnable calls dispEvent, whose
 * ReadThread fetches the selected day's schedules into schList and posts run_procFinished, which
 * fills the event rows through dispEventEnd. The two threads report failure through the shared
 * result field, and one progress dialog held in m_dlgProg spans both loads until the second
 * finishes or an error is shown.
 */
package asia.proxure.keepdata.calendar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPictureFolderView;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.report.DailyReportEditView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.ScheduleInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

/** カレンダー View */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CalendarView extends BaseActivity {

	/** 画像縮小の基準となる表示高さ */
	private static final int BASE_DISPLAY_HEIGHT = 365;

	/** 現在の日付_年 */
	public static int		currentYear			= 0;

	/** 現在の日付_月 */
	public static int		currentMonth		= 0;

	/** 現在の日付_日 */
	public static int		currentDay			= 0;

	/** 当月の末日 */
	private int				currMonthLastDay;

	/** 当月1日の表示位置 */
	private int				startOffset;

	/** 年月のTitle */
	private TextView		yearMonTitle;

	/** 年月日のTitle */
	private TextView		monDayTitle;

	/** 曜日のImage */
	private ImageView[]		ivWeeks;

	/** 日付のButton */
	private CalDateView[]	dayButtons;

	/** イベント名 */
	private TextView[]		eventTexts;
	// Default text colors of the first fixed event row, captured in onCreate so rows can be given
	// these colors again after the no-event message sets the first row to gray or black.
	private ColorStateList	eventTextColor;

	/** スケジュールリスト */
	private List<ScheduleInfo>	schList;

	// Panel indexes handed to MyPanelSwitcher.VIEW_INDEX by startFlickScheduleListView;
	// REQUEST_LIST has the same value 2 as VIEW_INDEX_SCH, so calls that pass REQUEST_LIST open
	// the schedule panel.
	private final int	VIEW_INDEX_LOG		= 0;
	private final int	VIEW_INDEX_RPT		= 1;
	private final int	VIEW_INDEX_SCH		= 2;

	/** 予定入力リクエストコード */
	private final int			REQUEST_SCH			= 0;
	/** 月選択リクエストコード */
	private final int			REQUEST_MON			= 1;
	/** 予定リストリクエストコード */
	private final int			REQUEST_LIST		= 2;

	/** イベント数最大値 */
	private final int			EVENTDATAMAX		= 9;
	/** カレンダー最大値 */
	private final int			CALBTN_MAX			= 42;

	/** 現在の日付ボタン */
	private CalDateView			currentBtn			= null;

	/** イベント追加分TextView */
	private TextView[]			addEventTexts =		null;

	/** イベント追加分、区切り線(image) */
	private ImageView[]			addEventLines =		null;

	/** 現在のカーソル位置 */
	private int					currentIndex		= 0;
	
	// Progress dialog shared by the calendar load and the event load; setCalDate and dispEvent
	// only create one when this is null, so one dialog stays up across both steps until a
	// finishing runnable or dispEventEnd dismisses it and resets it to null.
	private ProgressDialog		m_dlgProg			= null;
	// Created during field initialization on the thread that builds the activity, so runnables
	// posted from CalDateThread and ReadThread run on the main thread.
	final Handler				m_notify_handler	= new Handler();
	// Error code of the last fetch, written by the worker threads and read by the finishing
	// runnables; 0 means success, and 404 answers are turned into empty lists instead of being
	// stored here.
	private int					result				= 0;

	// Server client used by the worker threads, through getSchedule for one day and
	// getScheduleMonth for one month.
	private CommCoreSubUser		netSubUser			= null;

	/** 設定保持 */
	private CommPreferences		sharePrefs			= null;

	/**
	 * onCreateメソッド.
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		// The custom title feature has to be requested before setContentView, or the window
		// rejects it; MyActionBar then draws into that title area.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.calendar);

		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.topapp_calendar, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		// Registers the handler that reacts when the calendar function becomes restricted;
		// onDestroy clears it again.
		asia.proxure.keepdata.CommHandler.setCalendarFuncHandler(mCalendarFuncHandler);
		this.sharePrefs = new CommPreferences(getApplicationContext());
		
		netSubUser = new CommCoreSubUser(this);

		// 月選択ボタン
		yearMonTitle = (TextView) findViewById(R.id.txtYearMon);
		// Size 18 is also the portrait size that reloadImgSize restores; changeImgSize lowers it
		// to 14 when it scales the screen down.
		yearMonTitle.setTextSize(18);
		yearMonTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent
				Intent intent = new Intent(CalendarView.this
										 , CalMonthSelectDialog.class);
				// Passes the shown year and 0-based month so the picker opens on them; the chosen
				// value comes back through the SELECT_RESULT preferences read in onActivityResult.
				intent.putExtra("YEAR", currentYear);
				intent.putExtra("MONTH", currentMonth);
				// 月選択の表示
				startActivityForResult(intent, REQUEST_MON);
			}
		});
		
		// 月選択ボタン
		LinearLayout llWeekTitle = (LinearLayout) findViewById(R.id.llWeekTitle);
		// The weekday header row opens the same month picker as the title.
		llWeekTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intent
				Intent intent = new Intent(CalendarView.this
										 , CalMonthSelectDialog.class);
				intent.putExtra("YEAR", currentYear);
				intent.putExtra("MONTH", currentMonth);
				// 月選択の表示
				startActivityForResult(intent, REQUEST_MON);
			}
		});

		// 前月ボタン
		ImageButton beforeMonth = (ImageButton) findViewById(R.id.beforeMon);
		if(AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
			beforeMonth.setImageResource(R.drawable.ic_arrow_left);
		}else {
			beforeMonth.setImageResource(R.drawable.ic_arrow_left_2);
		}
		beforeMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View before) {
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
					// ※ネットワーク有効化ダイアログの表示
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					// Wraps January back into the previous year before stepping: month 0 of 2024
					// becomes month 12 of 2023, so the call below shows December (11) of 2023. The
					// day is reset to 1 so it exists in any month.
					if (currentMonth == 0) {
						currentMonth += 12;
						currentYear--;
					}
					// カレンダー表示
					setCalDate(currentYear, currentMonth - 1, 1);
				}
			}
		});

		// 次月ボタン
		ImageButton afterMonth = (ImageButton) findViewById(R.id.afterMon);
		if(AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
			afterMonth.setImageResource(R.drawable.ic_arrow_right);
		}else {
			afterMonth.setImageResource(R.drawable.ic_arrow_right_2);
		}
		afterMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View after) {
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
					// ※ネットワーク有効化ダイアログの表示
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					// Wraps December forward: month 11 of 2024 becomes -1 of 2025, so the call
					// below shows January (0) of 2025.
					if (currentMonth == 11) {
						currentMonth -= 12;
						currentYear++;
					}
					// カレンダー表示
					setCalDate(currentYear, currentMonth + 1, 1);
				}
			}
		});

		// 曜日ボタン
		ivWeeks = new ImageView[7];
		ivWeeks[0] = (ImageView) findViewById(R.id.ivWeek01);
		ivWeeks[1] = (ImageView) findViewById(R.id.ivWeek02);
		ivWeeks[2] = (ImageView) findViewById(R.id.ivWeek03);
		ivWeeks[3] = (ImageView) findViewById(R.id.ivWeek04);
		ivWeeks[4] = (ImageView) findViewById(R.id.ivWeek05);
		ivWeeks[5] = (ImageView) findViewById(R.id.ivWeek06);
		ivWeeks[6] = (ImageView) findViewById(R.id.ivWeek07);
		// 週の開始曜日に合わせて曜日画像を切り替え
		TypedArray imgWeeks = getResources().obtainTypedArray(R.array.cal_image_weeks);
		// Column i takes the image at position getCalStart() + i, wrapping past Saturday, so the
		// weekday headers shift with the configured week start.
		for(int i = 0; i < ivWeeks.length; i++) {
			// The Sunday image is the fallback when the array entry has no resource id.
			ivWeeks[i].setImageResource(imgWeeks.getResourceId(
					(sharePrefs.getCalStart() + i) % imgWeeks.length(), R.drawable.cal_sun));
		}
		// A TypedArray has to be recycled once its values are read.
		imgWeeks.recycle();

		// 日付ボタン
		dayButtons      = new CalDateView[CALBTN_MAX];
		// Six rows of seven cells cover any month, since at most 6 leading days plus 31 days are
		// needed.
		dayButtons[0]   = (CalDateView) findViewById(R.id.CalDate01);
		dayButtons[1]   = (CalDateView) findViewById(R.id.CalDate02);
		dayButtons[2]   = (CalDateView) findViewById(R.id.CalDate03);
		dayButtons[3]   = (CalDateView) findViewById(R.id.CalDate04);
		dayButtons[4]   = (CalDateView) findViewById(R.id.CalDate05);
		dayButtons[5]   = (CalDateView) findViewById(R.id.CalDate06);
		dayButtons[6]   = (CalDateView) findViewById(R.id.CalDate07);
		dayButtons[7]   = (CalDateView) findViewById(R.id.CalDate08);
		dayButtons[8]   = (CalDateView) findViewById(R.id.CalDate09);
		dayButtons[9]   = (CalDateView) findViewById(R.id.CalDate10);
		dayButtons[10]  = (CalDateView) findViewById(R.id.CalDate11);
		dayButtons[11]  = (CalDateView) findViewById(R.id.CalDate12);
		dayButtons[12]  = (CalDateView) findViewById(R.id.CalDate13);
		dayButtons[13]  = (CalDateView) findViewById(R.id.CalDate14);
		dayButtons[14]  = (CalDateView) findViewById(R.id.CalDate15);
		dayButtons[15]  = (CalDateView) findViewById(R.id.CalDate16);
		dayButtons[16]  = (CalDateView) findViewById(R.id.CalDate17);
		dayButtons[17]  = (CalDateView) findViewById(R.id.CalDate18);
		dayButtons[18]  = (CalDateView) findViewById(R.id.CalDate19);
		dayButtons[19]  = (CalDateView) findViewById(R.id.CalDate20);
		dayButtons[20]  = (CalDateView) findViewById(R.id.CalDate21);
		dayButtons[21]  = (CalDateView) findViewById(R.id.CalDate22);
		dayButtons[22]  = (CalDateView) findViewById(R.id.CalDate23);
		dayButtons[23]  = (CalDateView) findViewById(R.id.CalDate24);
		dayButtons[24]  = (CalDateView) findViewById(R.id.CalDate25);
		dayButtons[25]  = (CalDateView) findViewById(R.id.CalDate26);
		dayButtons[26]  = (CalDateView) findViewById(R.id.CalDate27);
		dayButtons[27]  = (CalDateView) findViewById(R.id.CalDate28);
		dayButtons[28]  = (CalDateView) findViewById(R.id.CalDate29);
		dayButtons[29]  = (CalDateView) findViewById(R.id.CalDate30);
		dayButtons[30]  = (CalDateView) findViewById(R.id.CalDate31);
		dayButtons[31]  = (CalDateView) findViewById(R.id.CalDate32);
		dayButtons[32]  = (CalDateView) findViewById(R.id.CalDate33);
		dayButtons[33]  = (CalDateView) findViewById(R.id.CalDate34);
		dayButtons[34]  = (CalDateView) findViewById(R.id.CalDate35);
		dayButtons[35]  = (CalDateView) findViewById(R.id.CalDate36);
		dayButtons[36]  = (CalDateView) findViewById(R.id.CalDate37);
		dayButtons[37]  = (CalDateView) findViewById(R.id.CalDate38);
		dayButtons[38]  = (CalDateView) findViewById(R.id.CalDate39);
		dayButtons[39]  = (CalDateView) findViewById(R.id.CalDate40);
		dayButtons[40]  = (CalDateView) findViewById(R.id.CalDate41);
		dayButtons[41]  = (CalDateView) findViewById(R.id.CalDate42);

		// イベント名表示TextView
		eventTexts      = new TextView[EVENTDATAMAX];
		// Nine fixed rows hold the first events; dispEventEnd adds rows at runtime for any event
		// beyond EVENTDATAMAX.
		eventTexts[0]   = (TextView) findViewById(R.id.tvEvent1);
		eventTexts[1]   = (TextView) findViewById(R.id.tvEvent2);
		eventTexts[2]   = (TextView) findViewById(R.id.tvEvent3);
		eventTexts[3]   = (TextView) findViewById(R.id.tvEvent4);
		eventTexts[4]   = (TextView) findViewById(R.id.tvEvent5);
		eventTexts[5]   = (TextView) findViewById(R.id.tvEvent6);
		eventTexts[6]   = (TextView) findViewById(R.id.tvEvent7);
		eventTexts[7]   = (TextView) findViewById(R.id.tvEvent8);
		eventTexts[8]   = (TextView) findViewById(R.id.tvEvent9);
		eventTextColor = eventTexts[0].getTextColors();
		// 画面サイズ取得
		Point vPoint = getDisplaySize();
		Configuration config = getResources().getConfiguration();
		// In landscape the calendar and event panel sit side by side and images may be shrunk to
		// fit; in portrait the event panel gets a 30-pixel top margin only when the display height
		// exceeds 480.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.CalendarView);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			changeImgSize(vPoint);
		}else{
			// 初期化()
			LinearLayout.LayoutParams params 
					= new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT
										  , LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout rightPanel = (LinearLayout) findViewById(R.id.RightOrBottomPanel);
			if(vPoint.y > 480){
				params.topMargin = 30;
				rightPanel.setLayoutParams(params);
			}else{
				params.topMargin = 0;
				rightPanel.setLayoutParams(params);
			}
		}

		// 本日を表示カレンダーにする
		Calendar today = Calendar.getInstance();
		// The date fields are static and outlive this activity within the same process, so only
		// the first opening starts at today and later openings return to the last shown date.
		if(currentYear == 0) {
			currentYear       = today.get(Calendar.YEAR);
			currentMonth      = today.get(Calendar.MONTH);
			currentDay        = today.get(Calendar.DATE);
		}
		// カレンダー表示
		setCalDate(currentYear, currentMonth, currentDay);

		// イベント
		for(int calIndex = 0; calIndex < this.dayButtons.length; calIndex++) {
			// １回タップ
			this.dayButtons[calIndex].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ネットワーク接続の確認
					if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
						// ※ネットワーク有効化ダイアログの表示
						CommShowDialog.netWorkDialog(CalendarView.this);
					}else {
						// The tapped cell's date becomes the current date first, so the following
						// setCalDate or dispEvent works on it.
						currentBtn = (CalDateView)v;
						currentYear  = currentBtn.getYear();
						currentMonth = currentBtn.getMonth();
						currentDay   = currentBtn.getDay();
						
						int newIndex = currentBtn.getIndex();
						// Cells from startOffset to startOffset + currMonthLastDay - 1 hold the
						// shown month; with offset 3 and 30 days that is cells 3 to 32.
						int firstDayIndex = startOffset;
						int lastDayIndex = startOffset + currMonthLastDay - 1;
						
						// リセットする
						dayButtons[currentIndex].setActive(false);
						dayButtons[currentIndex].invalidate();
						
						currentIndex  = newIndex;
						currentBtn	  = dayButtons[currentIndex];
		
						// 当月の場合はイベントリストを表示
						// 当月以外の場合はカレンダー表示
						if (newIndex <= lastDayIndex && newIndex >= firstDayIndex) {
							currentBtn.setActive(true);
							currentBtn.invalidate();
							// イベント表示
							dispEvent(currentBtn.getYear(),
									  currentBtn.getMonth(),
									  currentBtn.getDay());
		
						} else {
							// カレンダー表示
							setCalDate(currentBtn.getYear(), currentBtn.getMonth(), currentBtn.getDay());
						}
					}
				}
			});
			// 長押し
			this.dayButtons[calIndex].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press acts only on days of the shown month: it highlights that cell
					// and opens the schedule list for it.
					currentBtn = (CalDateView)v;
					int newIndex = currentBtn.getIndex();
					int firstDayIndex = startOffset;
					int lastDayIndex = startOffset + currMonthLastDay - 1;

					// 当月以外は処理しない
					if (newIndex <= lastDayIndex && newIndex >= firstDayIndex) {
						dayButtons[currentIndex].setActive(false);
						dayButtons[currentIndex].invalidate();
						
						currentIndex = currentBtn.getIndex();
	
						currentBtn.setActive(true);
						currentBtn.invalidate();
						startFlickScheduleListView(REQUEST_LIST);
					}
					return false;
				}
			});
		}
		
		// Tapping the event panel opens the schedule list for the selected day.
		LinearLayout al = (LinearLayout)findViewById(R.id.eventLayoutInfo);
		al.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFlickScheduleListView(REQUEST_LIST);
			}
		});
	}
	/**
	 * onActivityResultメソッド.
	 *
	 * @param requestCode int
	 * @param resultCode int
	 * @param data Intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 成功した場合
		if(resultCode != RESULT_CANCELED) {
			// カレンダー表示
			switch(requestCode) {
				// 予定入力画面
				case REQUEST_SCH:
					// After the schedule input screen returns, the same date is reloaded so new
					// marks and events appear.
					setCalDate(currentYear, currentMonth, currentDay);
					break;
				
				// 月選択
				case REQUEST_MON:
					// データ取得
					SharedPreferences prefs = getSharedPreferences(
																"SELECT_RESULT",
																MODE_PRIVATE);
					// The picker's choice is read from the SELECT_RESULT preferences, not from the
					// returned Intent; a missing key yields 0, and the values go straight into
					// setCalDate, which expects a 0-based month.
					int year = prefs.getInt("YEAR", 0);
					int month = prefs.getInt("MONTH", 0);
					// カレンダー表示
					setCalDate(year, month, 1);
					break;
				
				case REQUEST_LIST:
					// Returning from the schedule list reloads as well, since entries may have
					// been changed there.
					setCalDate(currentYear, currentMonth, currentDay);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * onKeyDownメソッド.
	 *
	 * @param  keyCode Int
	 * @param  event KeyEvent
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen through ActivityManager and returns without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 画面を終了する
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * キーイベント
	 * 
	 * @param event キーイベント
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key releases are acted on, so each press moves the cursor once; key downs and other
		// keys fall through to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// トグル
			switch (event.getKeyCode()) {
				// Down and up move by one row of seven cells, left and right by one cell;
				// moveCursor may switch months, and the events of the cell then held in currentBtn
				// are shown.
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// 一週間分
    				moveCursor(7);
    				// イベント表示
					dispEvent(currentBtn.getYear(),
							  currentBtn.getMonth(),
							  currentBtn.getDay());
					return true;

				case KeyEvent.KEYCODE_DPAD_UP:
					moveCursor(-7);
					// イベント表示
					dispEvent(currentBtn.getYear(),
							  currentBtn.getMonth(),
							  currentBtn.getDay());
					return true;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					// 一日分
    				moveCursor(-1);
    				// イベント表示
					dispEvent(currentBtn.getYear(),
							  currentBtn.getMonth(),
							  currentBtn.getDay());
					return true;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// 一日分
    				moveCursor(1);
    				// イベント表示
					dispEvent(currentBtn.getYear(),
							  currentBtn.getMonth(),
							  currentBtn.getDay());
					return true;

				// Center opens the schedule list for the selected cell.
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// リスト画面表示
					startFlickScheduleListView(REQUEST_LIST);
					return true;

				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	// Moves the selection by value cells within the 42-cell grid. A target before cell 0 or past
	// cell 41 is turned into a day of the previous or next month and the grid is rebuilt there; a
	// target inside the grid on a neighbor-month cell also rebuilds the grid, while one inside the
	// shown month only moves the highlight.
	private void moveCursor(int value) {
		int newIndex = currentIndex + value;
		int firstDayIndex = startOffset;
		int lastDayIndex = startOffset + currMonthLastDay - 1;
		
		// Example: with startOffset 3, cell 5 holds day 3; moving up gives -2, and if the previous
		// month has 31 days the day becomes 31 - 2 - 3 + 1 = 27, which is 7 days before the 3rd.
		if(newIndex < 0) {
			// 前月
			Calendar calendar = Calendar.getInstance();
			// 現在の年月日
			calendar.set(currentYear
					   , currentMonth
					   , currentDay);

			// Calendar.add clamps the day, so stepping back from March 31 yields the last day of
			// February; only year, month and month length are taken from it.
			calendar.add(Calendar.MONTH, -1);
			
			// 月年
			int year     = calendar.get(Calendar.YEAR);
			int month    = calendar.get(Calendar.MONTH);
			
			// 前月の月の最終日付
			int lastDayPrev = calendar.getActualMaximum(Calendar.DATE);
			// 移動先の前月の日付
			int i = (lastDayPrev + newIndex - startOffset + 1);
			// 前月
			setCalDate(year, month, i);
		} else if(newIndex >= 42) {
			// Example: startOffset 3 and a 30-day month put day 1 of the next month in cell 33, so
			// cell 38 holds day 6; moving down gives 45 and the day becomes 45 - 3 - 30 + 1 = 13.
			Calendar calendar = Calendar.getInstance();
			// 現在の年月日
			calendar.set(currentYear
					   , currentMonth
					   , currentDay);

			// 当月の最終日付
			int lastDay = calendar.getActualMaximum(Calendar.DATE);
			
			// The current month's length is read before this add, since afterwards the calendar
			// points at the next month.
			calendar.add(Calendar.MONTH, 1);
			
			// 月年
			int year     = calendar.get(Calendar.YEAR);
			int month    = calendar.get(Calendar.MONTH);
			
			int day = newIndex - startOffset - lastDay + 1;
			setCalDate(year, month, day);
		} else {
			dayButtons[currentIndex].setActive(false);
			dayButtons[currentIndex].invalidate();
			
			currentIndex = newIndex;
			
			currentBtn = dayButtons[currentIndex];
			
			// Inside the shown month only currentDay changes, because year and month stay the
			// same.
			if (newIndex <= lastDayIndex && newIndex >= firstDayIndex) {
				currentDay = currentBtn.getDay();
				currentBtn.setActive(true);
				currentBtn.invalidate();
			} else {
				// A neighbor-month cell carries its own year and month, which become the new shown
				// month.
				int year  = currentBtn.getYear();
				int month = currentBtn.getMonth();
				setCalDate(year, month, currentBtn.getDay());
			}
		}
	}
	
	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		// Unregisters the restriction handler so it no longer points at this destroyed activity.
		asia.proxure.keepdata.CommHandler.setCalendarFuncHandler(null);
		super.onDestroy();
	}

	/**
	 * displayOptionsMenu.
	 *
	 */
	private void displayOptionsMenu(View v) {
		// Items are added in display order; their numeric indexes, not their positions, decide the
		// action, because the report and week items may be left out.
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

		menuItems.add(getMenuItem(10));

		// Report entries appear only when AppCommon.REPORT_ADD is set.
		if (AppCommon.REPORT_ADD) {
			menuItems.add(getMenuItem(12));
		}

		menuItems.add(getMenuItem(1));

		menuItems.add(getMenuItem(19));

		if (AppCommon.REPORT_ADD) {
			menuItems.add(getMenuItem(20));
		}
		
		menuItems.add(getMenuItem(21));

		menuItems.add(getMenuItem(22));
		menuItems.add(getMenuItem(23));
		menuItems.add(getMenuItem(24));

		menuItems.add(getMenuItem(999));

		// The week view entry appears only when AppCommon.dispWeekCalendar() returns true.
		if(AppCommon.dispWeekCalendar()) {
			menuItems.add(getMenuItem(25));
		}
		
		// 编辑菜单
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();

		// 编辑菜单动作
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				// Maps the chosen position back to the item's index, since positions shift with
				// the optional items.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	/**
	 * getMenuItem
	 *
	 * @param menuIndex int
	 * @return DialogItemBean
	 */

	private DialogItemBean getMenuItem(int menuIndex) {
		// The label is chosen by index; an index with no case keeps its index but gets no label.
		DialogItemBean menuItem = new DialogItemBean();
		
		menuItem.setIndex(menuIndex);
		switch(menuIndex) {
			case 1:
				menuItem.setItemName(getString(R.string.sch_home));
				break;
			case 10:
				menuItem.setItemName(getString(R.string.btn_com_new_event));
				break;
			case 12:
				menuItem.setItemName(getString(R.string.add_rpt));
				break;
			case 19:
				menuItem.setItemName(getString(R.string.menu_event));
				break;
			case 20:
				menuItem.setItemName(getString(R.string.menu_rpt));
				break;
			case 21:
				menuItem.setItemName(getString(R.string.menu_log));
				break;
			case  22:
				menuItem.setItemName(getString(R.string.topapp_album));
				break;
			case  23:
				menuItem.setItemName(getString(R.string.topapp_audio));
				break;
			case  24:
				menuItem.setItemName(getString(R.string.topapp_memo));
				break;
				
			case  25:
				menuItem.setItemName(getString(R.string.btn_com_week));
				break;
			case 999:
				menuItem.setItemName(getString(R.string.btn_com_home));
				break;
		}

		// 返回對象
		return menuItem;
	}

	/**
	 * menuItemSelected.
	 *
	 */
	private void menuItemSelected(int menuIndex) {
		// フォルダ情報
		AppBean bean = (AppBean)getApplication();
		// 選択されたメニューの処理
		switch(menuIndex) {
			// Jumps back to today, after the same network check as the other date changes.
			case 1:
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)){
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					// 今日表示の場合
					Calendar today = Calendar.getInstance();
					setCalDate(today.get(Calendar.YEAR),
							   today.get(Calendar.MONTH),
							   today.get(Calendar.DATE));
				}
				break;

			case 10:
				// オフライン機能制限チェック
				if(sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
					// コンテンツ機能制限ダイアログ表示
					CommShowDialog.funcLimiterDialog(CalendarView.this);
				}else {
					// 予定
					ScheduleInfo schItem = new ScheduleInfo();
					// The new schedule is prefilled with the selected cell's date and the current
					// hour; Calendar months are 0-based, so 1 is added and month index 2 is sent
					// as month 3.
					schItem.setStartYear(Utility.FormatInt4(currentBtn.getYear()));
					schItem.setStartMonth(Utility.FormatInt2(currentBtn.getMonth() + 1));
					schItem.setStartDay(Utility.FormatInt2(currentBtn.getDay()));
					schItem.setBeginHour(Utility.FormatInt2(
							Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
					// 日程入力画面
					Intent intent = new Intent(this, ScheduleInputView.class);
					intent.putExtra("OPEN_MODE", 0);
					intent.putExtra("SCH_DATA", schItem);
					startActivityForResult(intent, REQUEST_SCH);
				}
				break;

			case 12:
				// Daily report creation is blocked while the calendar function is restricted.
				if(sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
					CommShowDialog.funcLimiterDialog(CalendarView.this);
				}else {
					// ネットワーク接続の確認
					if(!CommShowDialog.isNetworkConnected(CalendarView.this)){
						CommShowDialog.netWorkDialog(CalendarView.this);
					}else {
						// 现在期を取得する。
						String strDate = Utility.FormatInt4(currentBtn.getYear()) + "/";
						strDate += Utility.FormatInt2(currentBtn.getMonth()+1) + "/" ;
						strDate += Utility.FormatInt2(currentBtn.getDay());
						Intent intent = new Intent(this, DailyReportEditView.class);
						intent.putExtra("MODE", 0);
						intent.putExtra("DATE", strDate);
						startActivity(intent);
					}
				}
				break;

			case 19:
				// Each list entry opens the schedule list on the panel given by its VIEW_INDEX
				// constant.
				startFlickScheduleListView(VIEW_INDEX_SCH);
				break;

			case 20:
				startFlickScheduleListView(VIEW_INDEX_RPT);
				break;

			case 21:
				startFlickScheduleListView(VIEW_INDEX_LOG);
				break;

			case 22:
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					Intent intent_pic	= new Intent(CalendarView.this
												, AlbumPictureFolderView.class);
					intent_pic.putExtra("OPEN_MODE", 1);
					intent_pic.putExtra("MODE_TYPE",ConstUtils.ALBUM_LIST_ID);
					// The folder path ends in the shown date: %4d pads the year with spaces to
					// width 4 and %02d pads month and day with zeros, so year 2024, month index 2
					// and day 5 give .../2024/03/05. The static date fields are used here, not
					// currentBtn.
					intent_pic.putExtra("CURRENT_FOLDERID", 
									String.format("/FOLDER/%s/%4d/%02d/%02d", 
											bean.getFolderPicture()
										,currentYear, (currentMonth + 1), currentDay));
					startActivity(intent_pic);
				}
				break;
	
			case 23:
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					Intent intent_pic	= new Intent(CalendarView.this
												,AlbumPictureFolderView.class);
					intent_pic.putExtra("OPEN_MODE",1);
					intent_pic.putExtra("MODE_TYPE",ConstUtils.AUDIO_LIST_ID);
					// Same path format as the album entry, rooted at the audio folder.
					intent_pic.putExtra("CURRENT_FOLDERID", 
									String.format("/FOLDER/%s/%4d/%02d/%02d", bean.getFolderAudio()
								  	,currentYear,(currentMonth + 1), currentDay));
					startActivity(intent_pic);
				}
				break;
			case 24:
				// ネットワーク接続の確認
				if(!CommShowDialog.isNetworkConnected(CalendarView.this)) {
					CommShowDialog.netWorkDialog(CalendarView.this);
				}else {
					Intent intent_pic	= new Intent(CalendarView.this
											,AlbumPictureFolderView.class);
					intent_pic.putExtra("OPEN_MODE",1);
					intent_pic.putExtra("MODE_TYPE",ConstUtils.MEMO_LIST_ID);
					// Same path format again, rooted at the memo folder.
					intent_pic.putExtra("CURRENT_FOLDERID", 
												String.format("/FOLDER/%s/%4d/%02d/%02d", 
														bean.getFolderMemo(),currentYear,
														(currentMonth + 1),currentDay));
					startActivity(intent_pic);
				}
				break;
				
			case 999:
				// メインに戻る
				ActivityManager.finishActivty(getClass().getSimpleName(), this);
				break;
		}
	}

	/**
	 * dispEvent.
	 *
	 */
	private void dispEvent(int year,
							int month,
							int day) {
		// 日付TextView
		monDayTitle = (TextView) findViewById(R.id.TextViewInfoTitle);

		// 選択日付
		Calendar cal = Calendar.getInstance();
		// This calendar only formats the title; the fetch in ReadThread reads the static
		// currentYear, currentMonth and currentDay, not these parameters.
		cal.set(year, month, day);
		
		// 表示日付
		String format = getString(R.string.sch_event_title_format);
		// May (month index 4) uses its own title format string.
		if(((month + 1) == 5)) {
			format = getString(R.string.sch_event_title_format_may);
		}
		
		monDayTitle.setText(Utility.getDateStr(format
				, cal.getTimeInMillis()));

		// Reuses the dialog already shown by setCalDate, so the calendar load and this event load
		// share one dialog.
		if(m_dlgProg == null){
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		
		// 取得中
		Thread thread = new ReadThread();
		thread.start();
	}

	/**
	 * dispEventEnd.
	 *
	 */
	private void dispEventEnd() {
		// Rebuilds the event panel from schList on the main thread: clears the nine fixed rows,
		// removes the rows added by the previous call, then writes one row per event and adds
		// views for events beyond the ninth.
		int i = 0;
		// クリアー
		for(i = 0; i < EVENTDATAMAX; i++) {
			// TextView
			eventTexts[i].setText("");
		}
		// addEventTexts and addEventLines are always allocated together with the same length, so
		// both can be indexed by i.
		if(addEventTexts != null){
			LinearLayout eventLayout = (LinearLayout)findViewById(R.id.eventLayoutInfo);
			for(i = 0; i < addEventTexts.length; i++){
				eventLayout.removeView(addEventTexts[i]);
				eventLayout.removeView(addEventLines[i]);
		}
		}

		int startIndex = 0;
		int maxCount = 0;
		// 事件数为零
		if(schList.size() == 0) {
			if(AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
				eventTexts[0].setTextColor(Color.GRAY);
			}else {
				eventTexts[0].setTextColor(Color.BLACK);
			}
			eventTexts[0].setText(getString(R.string.sch_no_event));
		// 事件数在预题数以下 
		}else if(schList.size() <= EVENTDATAMAX){
			startIndex = 0;
			maxCount = schList.size();
		// 事件数在预题数以上 
		}else{
			startIndex = 0;
			maxCount = schList.size();
		}
		
		i=startIndex;
		for(int j = 0; j < maxCount; j++){
			ScheduleInfo schItem = schList.get(i);
			// Events past the ninth get new rows: with 12 events, j = 9, 10 and 11 give m = 0, 1
			// and 2, and arrays of length 3 are allocated when m is 0.
			if(j + 1 > EVENTDATAMAX){
				int m = j - EVENTDATAMAX;
				if(m == 0){
					addEventTexts = new TextView[maxCount - EVENTDATAMAX];
					addEventLines = new ImageView[maxCount - EVENTDATAMAX];
				}
				LinearLayout eventLayout = (LinearLayout)findViewById(R.id.eventLayoutInfo);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT
										, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.gravity = Gravity.START;
				layoutParam.leftMargin = 20;
				addEventTexts[m] = new TextView(this);
				addEventTexts[m].setId(0);
				addEventTexts[m].setTextColor(getResources().getColor(R.color.text_color));
				addEventTexts[m].setSingleLine(true);
				addEventTexts[m].setTextColor(eventTextColor);
				// The text is trimmed by cutString, measured at this view's text size.
				String strEvent = cutString(schItem.getEventDetail(), addEventTexts[m]);
				// 終日
				if (schItem.isAllDay()){
					String strAllday = getString(R.string.schedule_checkbox);
					addEventTexts[m].setText(strAllday + "  " + strEvent);
				} else {
					addEventTexts[m].setText(
							getSchTime(schItem.getStartDateTime(), schItem.getEndDateTime())
						  + "  " + strEvent);
				}
				// Each added text row is followed by a separator line image.
				eventLayout.addView(addEventTexts[m], layoutParam);
				addEventLines[m] = new ImageView(this);
				LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT
										, LinearLayout.LayoutParams.WRAP_CONTENT);
				addEventLines[m].setScaleType(ImageView.ScaleType.FIT_START);
				addEventLines[m].setImageResource(R.drawable.line);
				eventLayout.addView(addEventLines[m], layoutParam1);
			}else{
				eventTexts[j].setTextColor(eventTextColor);
				String strEvent = cutString(schItem.getEventDetail(),eventTexts[j]);
				// 終日
				if (schItem.isAllDay()) {
					String strAllday = getString(R.string.schedule_checkbox);
					eventTexts[j].setText(strAllday + "  " + strEvent);
				} else {
					eventTexts[j].setText(getSchTime(schItem.getStartDateTime(),
							schItem.getEndDateTime()) + "  " + strEvent);
				}
			}
			i++;
		}

		// The selected cell's marks are recomputed from this day's events: each event sets the
		// morning mark when isMorning is true and the afternoon mark otherwise.
		currentBtn.setAfternoon(false);
		currentBtn.setMorning(false);
		
		for(i = 0; i < schList.size(); i++){
			if(schList.get(i).isMorning()) {
				currentBtn.setMorning(true);
			}else {
				currentBtn.setAfternoon(true);
			}
			currentBtn.invalidate();
		}
		// run_procFinished clears the dialog before calling this method, so this check normally
		// finds null.
		if(m_dlgProg != null){
			m_dlgProg.dismiss();
			m_dlgProg = null;
		}
	}
	
	/**
	 * 表示幅に収まるよう文字列の末尾を切り詰める。
	 *
	 * @param baseString 元の文字列
	 * @param base 文字サイズの基準となるTextView
	 * @return 切り詰めた文字列
	 */
	private String cutString(String baseString, TextView base){
		String retString = baseString;
		// getTextSize returns pixels, so the widths measured below and the limit of 170 are pixels
		// too; characters are dropped from the end until the text fits, and an empty string
		// measures 0 and comes back unchanged.
		float textSize = base.getTextSize();
		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		
		// 计算文字长度
		float textWidth = textPaint.measureText(retString);
		
		// 判断是否超过规定长度，若超过则去掉最后一个字符
		while(textWidth > 170){
			retString = retString.substring(0, retString.length() - 1);
			textWidth = textPaint.measureText(retString);
		}
		
		return retString;
	}
	
	/**
	 * 非同期2．
	 * 当日イベント取得
	 *
	 */

	private class ReadThread extends Thread {
		@Override
		public void run() {
			// A fresh list and a cleared result are set before any branch, so a restricted
			// calendar ends with result 0 and an empty list, which dispEventEnd shows as no
			// events.
			schList = new ArrayList<ScheduleInfo>();
			result = 0;
			// When restricted, the server is skipped and the finish is posted at once.
			if(sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
				m_notify_handler.post(run_procFinished);
			}
			else {
				// Fetches the day held in the static fields, with the month made 1-based.
				schList  = netSubUser.getSchedule(currentYear, (currentMonth + 1),
						currentDay);
				// An error arrives as a single entry carrying a nonzero code: 404 means no data
				// and becomes an empty list, while any other code is stored in result and shown as
				// a toast by run_procFinished, with no sorting.
				if(schList.size() == 1) {
					int errCode = schList.get(0).getErrorCode();
					if(errCode != 0) {
						if(errCode == 404) {
							schList.clear();
						}
						else {
							// 取得失敗
							result = errCode;
							m_notify_handler.post(run_procFinished);
							return;
						}
					}
				}
				//List内のScheduleList情報を開始日付順でソートする
				Collections.sort(schList, new ListComparator.ScheduleList());
				m_notify_handler.post(run_procFinished);
			}
			}
		}

	// Lays out all 42 cells for the static current month, fetches month marks for the three months
	// visible on the grid, and posts run_load_procFinished.
	private class CalDateThread extends Thread {
		@Override
		public void run() {
			// 現在時刻
			Calendar calCurrent = Calendar.getInstance();

			// 現在の年月日
			calCurrent.set(CalendarView.currentYear
					     , CalendarView.currentMonth
					     , CalendarView.currentDay);
			
			// 指定年月月一日
			Calendar calTemp = Calendar.getInstance();
			// The first of the month gives the weekday used for the leading offset.
			calTemp.set(CalendarView.currentYear
					   ,CalendarView.currentMonth
					   ,1);
	
			// 指定年月月一日（日曜日 ＝ 1 月曜日 ＝ 2)
			int dayOfWeek1st = calTemp.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK counts Sunday as 1, so getCalStart() + 1 is the weekday of the first
			// column; a month starting on Wednesday (4) gets offset (4 - 1 + 7) % 7 = 3 when
			// getCalStart() is 0 and (4 - 2 + 7) % 7 = 2 when it is 1, always in 0 to 6.
			CalendarView.this.startOffset = (dayOfWeek1st - (sharePrefs.getCalStart() + 1) + 7) % 7;
			
			// 当月の末日
			CalendarView.this.currMonthLastDay = calCurrent.getActualMaximum(Calendar.DATE);
			
			// 前月
			Calendar calPrev = Calendar.getInstance();

			// 現在の年月日
			calPrev.set(CalendarView.currentYear
						, CalendarView.currentMonth
						, CalendarView.currentDay);

			// Stepping back one month clamps the day, so only the previous month's year, month and
			// length are used.
			calPrev.add(Calendar.MONTH, -1);
			
			// 月年
			int yearPrev  = calPrev.get(Calendar.YEAR);
			// Example for the leading cells: a 31-day previous month and offset 3 give
			// startDayPrev 29, so cells 0 to 2 show 29, 30 and 31; with offset 0 no leading cell
			// is filled.
			int monthPrev = calPrev.get(Calendar.MONTH);

			// 前月の表示開始日付
			int startDayPrev = calPrev.getActualMaximum(Calendar.DATE) - startOffset + 1;
			
			// 次月
			Calendar calNext = Calendar.getInstance();

			// 現在の年月日
			calNext.set(CalendarView.currentYear, CalendarView.currentMonth, CalendarView.currentDay);

			calNext.add(Calendar.MONTH, 1);
			
			// 月年
			int yearNext  = calNext.get(Calendar.YEAR);
			int monthNext = calNext.get(Calendar.MONTH);
			
			// リセットする
			if (currentBtn != null) {
				// Clears the old highlight; the loop below sets the new one on the cell matching
				// currentDay.
				currentBtn.setActive(false);
			}
			
			// 先月の日付を設定
			int i = startDayPrev;
			int j;
			for(j = 0; j < startOffset; j++) {
				dayButtons[j].setText(String.valueOf(i));
				// 対象月が前月
				dayButtons[j].setYear(yearPrev);
				dayButtons[j].setMonth(monthPrev);
				dayButtons[j].setDay(i);
				dayButtons[j].setIndex(j);
				// Kind 4 is given to each cell outside the shown month, leading and trailing
				// alike.
				dayButtons[j].setKind(4);
				dayButtons[j].setAfternoon(false);
				dayButtons[j].setMorning(false);
				i++;
			}
			
			// 指定月の日付を設定
			i = 0;
			j = startOffset;

			// For each day the kind starts at 0 and is overwritten by the Sunday, Saturday and
			// today checks in that order, so today's kind wins over a weekend kind.
			for ( ; i < currMonthLastDay; i++, j++) {
				calCurrent.set(CalendarView.currentYear,
							   CalendarView.currentMonth, (i + 1));
				dayButtons[j].setText(String.valueOf(i + 1));
				// 対象月が当月
				dayButtons[j].setYear(CalendarView.currentYear);
				dayButtons[j].setMonth(CalendarView.currentMonth);
				dayButtons[j].setDay(i + 1);
				dayButtons[j].setIndex(j);
				dayButtons[j].setKind(0);
				dayButtons[j].setAfternoon(false);
				dayButtons[j].setMorning(false);
				int dayOfWeek = calCurrent.get(Calendar.DAY_OF_WEEK);
				// 日曜日
				if (dayOfWeek == Calendar.SUNDAY) {
					dayButtons[j].setKind(2);
				}

				// 土曜日
				if (dayOfWeek == Calendar.SATURDAY) {
					dayButtons[j].setKind(1);
				}
				Calendar today = Calendar.getInstance();

				// 今日
				if ((calCurrent.get(Calendar.YEAR)
						  == today.get(Calendar.YEAR))
						&& (calCurrent.get(Calendar.MONTH)
								== today.get(Calendar.MONTH))
						&& ((i + 1) == today.get(Calendar.DATE))) {
					dayButtons[j].setKind(3);
				}
				// カーソル
				if (CalendarView.currentDay == (i + 1)) {
					dayButtons[j].setActive(true);
					currentBtn = dayButtons[j];
					currentIndex = j;
				}
			}
			// 来月分
			int nextStartIndex = j;
			// j now equals startOffset + currMonthLastDay, the first trailing cell: offset 3 and
			// 30 days give 33, so cells 33 to 41 show days 1 to 9 of the next month.
			i = 0;
			// 来月の日付を設定
			for ( ; j < dayButtons.length; j++, i++) {
				dayButtons[j].setText(String.valueOf(i + 1));
				// 対象月が次月
				dayButtons[j].setYear(yearNext);
				dayButtons[j].setMonth(monthNext);
				dayButtons[j].setDay(i + 1);
				dayButtons[j].setIndex(j);
				dayButtons[j].setKind(4);
				dayButtons[j].setAfternoon(false);
				dayButtons[j].setMorning(false);
			}
			// 指定月の予定を取得
			int yearList[] 
				  = new int[]{yearPrev , currentYear , yearNext };
			// Positions 0, 1 and 2 of these arrays stand for the previous, shown and next month;
			// addCalBtnsMark relies on that order to map dates to cells.
			int monthList[] 
				  = new int[]{monthPrev , currentMonth , monthNext };
			// カレンダーマークの表示
			addCalBtnsMark(yearList, monthList, startDayPrev, nextStartIndex);
			// Posted even after a fetch error; result tells the runnable whether to load events or
			// show an error toast.
			m_notify_handler.post(run_load_procFinished);
		}
	}

	/**
	 * setCalDate.
	 *
	 * @param pcurrentYear 現在期_年
	 * @param pcurrentMonth 現在期_月
	 * @param pcurrentDay 現在期_日
	 */
	private void setCalDate(int pcurrentYear, int pcurrentMonth, int pcurrentDay){
		// The date is stored first so CalDateThread and ReadThread can read it from the static
		// fields; the month stays 0-based and is shown 1-based in the title.
		currentYear     = pcurrentYear;

		currentMonth    = pcurrentMonth;

		currentDay      = pcurrentDay;

		yearMonTitle.setText(getYearMonTitle(currentYear, currentMonth + 1));

		// ログインしていない場合は処理しない
		if (!"".equals(AppCommon.getUserId())) {
			// A dialog already showing is reused rather than stacked.
			if(m_dlgProg == null){
				m_dlgProg = CommShowDialog.showProgDialog(CalendarView.this);
			}
			new CalDateThread().start();
		}
	}

	/**
	 * addCalBtnsMark.
	 *
	 */
	private void addCalBtnsMark(int[] yearList, int[] monthList
								, int startDayPrev, int nextStartIndex) {
		
		// Month marks are fetched only while the calendar function is not restricted; otherwise
		// the cells keep the marks cleared by CalDateThread.
		if(!sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())){
			for (int j = 0; j < yearList.length; j++) {
				// result is cleared for each month, and the first failing month ends the loop with
				// its code left for run_load_procFinished; marks already set for earlier months
				// remain.
				result = 0;
				// 取得
				List<ScheduleInfo> amPmList = netSubUser
						.getScheduleMonth(yearList[j], (monthList[j] + 1));
				// As in ReadThread, an error arrives as a single entry with a nonzero code, and
				// 404 counts as no schedules.
				if (amPmList.size() == 1) {
					int errCode = amPmList.get(0).getErrorCode();
					if (errCode != 0) {
						if (errCode == 404) {
							amPmList.clear();
						} else { // 取得失敗
							result = errCode;
							return;
						}
					}
				}

				for (int i = 0; i < amPmList.size(); i++) {
					// 取得
					ScheduleInfo amPm = amPmList.get(i);
					// 取得日付
					int targetDate = amPm.getDayOfMonth();
					// 対象indexの計算
					int index = 0;
					// Maps a day of month to its cell: previous-month days start at startDayPrev
					// in cell 0 (day 30 with startDayPrev 29 goes to cell 1), shown-month days
					// start at startOffset, and next-month days start at nextStartIndex; days not
					// on the grid give an index outside 0 to 41 and are skipped.
					if (j == 0) {
						index = targetDate - startDayPrev;
					} else if (j == 1) {
						index = startOffset + targetDate - 1;
					} else if (j == 2)
						index = nextStartIndex + targetDate - 1;
					if (index < 0 || index >= dayButtons.length)
						continue;
					// カレンダーにマーク表示
					if (amPm.isAm()) {
						dayButtons[index].setMorning(true);
					}
					if (amPm.isPm()) {
						dayButtons[index].setAfternoon(true);
					}
				}
			}
		}
	}
	
	/**
	 * getYearMonTitle.
	 *
	 * @return String
	 */
	private String getYearMonTitle(int year, int month) {
		// The month argument is 1-based here; Japanese locales join year and month with their
		// resource suffixes, others use the English month name from Utility followed by the year.
		return Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage()) ?
					 year + getString(R.string.year) + month + getString(R.string.month) :
					Utility.convMonthToEn(month) + " " + year;
	}

	// Switches the layout between side by side and stacked and resizes the images for the new
	// orientation.
	public void onConfigurationChanged(Configuration newConfig) {
		// 親クラス
		super.onConfigurationChanged(newConfig);

		// 画面サイズ取得
		Point vPoint = getDisplaySize();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.CalendarView);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			changeImgSize(vPoint);
		}else{
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			reloadImgSize(vPoint);
		}	
	}

	// Used in landscape: gives the event panel a 30-pixel top margin and, when the available
	// height is below BASE_DISPLAY_HEIGHT, scales arrows, weekday images, day cells and header
	// backgrounds by one ratio.
	private void changeImgSize(Point vPoint){
		// 初期化()
		LinearLayout.LayoutParams params 
				= new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT
									  , LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout rightPanel = (LinearLayout) findViewById(R.id.RightOrBottomPanel);
		params.topMargin = 30;
		rightPanel.setLayoutParams(params);
		// 表示可能な高さ
		float dispHeight = (float)vPoint.y
					/ sharePrefs.getScaledDensity() - 48 * sharePrefs.getScaledDensity();
		// Example: a height of 720 pixels at scaled density 2 gives 720 / 2 - 48 * 2 = 264, below
		// 365, so the ratio is 264 / 365, about 0.72; at 365 or above nothing is scaled.
		if (!(dispHeight >= BASE_DISPLAY_HEIGHT)) {
			// 比率計算
			float ratio = dispHeight / BASE_DISPLAY_HEIGHT;
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);

			yearMonTitle.setTextSize(14);
			// The arrow buttons are capped at the scaled width of the arrow bitmap, with
			// adjustViewBounds keeping their aspect ratio.
			float monthWidth = BitmapFactory.decodeResource(
				  getResources(), R.drawable.ic_arrow_right_on)
				  .getWidth();
			
			ImageButton afterMonth  = (ImageButton) findViewById(R.id.afterMon);
			afterMonth.setAdjustViewBounds(true);
			afterMonth.setMaxWidth((int)Math.floor(ratio * monthWidth));
			ImageButton beforMonth  = (ImageButton) findViewById(R.id.beforeMon);
			beforMonth.setAdjustViewBounds(true);
			beforMonth.setMaxWidth((int)Math.floor(ratio * monthWidth));
			
			float dayWidth = BitmapFactory.decodeResource(
					  getResources(), R.drawable.cal_mon)
					  .getWidth();
			for(ImageView dayOfWeekButton : ivWeeks) {
				dayOfWeekButton.setAdjustViewBounds(true);
				dayOfWeekButton.setMaxWidth((int)Math.floor(ratio * dayWidth));
			}
			for(CalDateView dayButton : dayButtons) {
				dayButton.setAdjustViewBounds(true);
				dayButton.setMaxWidth((int)Math.floor(ratio * dayWidth));
				// The matrix is handed to each cell so it can draw at the reduced size.
				dayButton.setChangeSizeMatrix(matrix);
			}

			FrameLayout title = (FrameLayout) findViewById(R.id.flYearMonTitle);
			Bitmap bmpBG =
					BitmapFactory.decodeResource(getResources(), R.drawable.ym_back);
			// The header backgrounds become scaled copies of their bitmaps, with filtering turned
			// on for the scaling.
			bmpBG = Bitmap.createBitmap(bmpBG
							, 0
							, 0
							, bmpBG.getWidth()
							, bmpBG.getHeight()
							, matrix
							, true);
			BitmapDrawable drawableBG = new BitmapDrawable(getResources(), bmpBG);
			title.setBackground(drawableBG);
			
			LinearLayout subTitle = (LinearLayout) findViewById(R.id.llWeekTitle);
			bmpBG =
					BitmapFactory.decodeResource(getResources(), R.drawable.cal_back);
			bmpBG = Bitmap.createBitmap(bmpBG
							, 0
							, 0
							, bmpBG.getWidth()
							, bmpBG.getHeight()
							, matrix
							, true);
			BitmapDrawable drawableBG1 = new BitmapDrawable(getResources(), bmpBG);
			subTitle.setBackground(drawableBG1);
		}
	}

	// Undoes changeImgSize for portrait: restores the margin rule used in onCreate, title size 18,
	// unlimited maximum widths, no cell matrix and the original background drawables.
	private void reloadImgSize(Point vPoint){
		LinearLayout.LayoutParams params 
				= new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT
									  , LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout rightPanel = (LinearLayout) findViewById(R.id.RightOrBottomPanel);
		if(vPoint.y > 480){
			params.topMargin = 30;
			rightPanel.setLayoutParams(params);
		}else{
			params.topMargin = 0;
			rightPanel.setLayoutParams(params);
		}
		
		yearMonTitle.setTextSize(18);
		ImageButton afterMonth  = (ImageButton) findViewById(R.id.afterMon);
		afterMonth.setMaxWidth(Integer.MAX_VALUE);
		ImageButton beforMonth  = (ImageButton) findViewById(R.id.beforeMon);
		beforMonth.setMaxWidth(Integer.MAX_VALUE);
		for(ImageView dayOfWeekButton : ivWeeks) {
			dayOfWeekButton.setMaxWidth(Integer.MAX_VALUE);
		}
		for(CalDateView dayButton : dayButtons) {
			dayButton.setMaxWidth(Integer.MAX_VALUE);
			dayButton.setChangeSizeMatrix(null);
		}

		FrameLayout title = (FrameLayout) findViewById(R.id.flYearMonTitle);
		title.setBackgroundResource(R.drawable.ym_back);
		
		LinearLayout subTitle = (LinearLayout) findViewById(R.id.llWeekTitle);
		subTitle.setBackgroundResource(R.drawable.cal_back);
	}
	// Opens the schedule list for the selected cell after the restriction and network checks; the
	// static MyPanelSwitcher.VIEW_INDEX is set before the launch to pick its panel, and
	// REQUEST_LIST makes the return reload the calendar.
	private void startFlickScheduleListView(int viewIndex) {
		if(sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())){
			// コンテンツ機能制限ダイアログ表示
			CommShowDialog.funcLimiterDialog(CalendarView.this);
		}else {
			// ネットワーク接続の確認
			if(!CommShowDialog.isNetworkConnected(CalendarView.this)){
				CommShowDialog.netWorkDialog(CalendarView.this);
			}else {
				// 予定リスト画面へ
				Intent intent = new Intent(this, ScheduleFlickActivity.class );
				ScheduleInfo schItem = new ScheduleInfo();
				// The date is passed with a 1-based month.
				schItem.setStartYear(Utility.FormatInt4(currentBtn.getYear()));
				schItem.setStartMonth(Utility.FormatInt2(currentBtn.getMonth() + 1));
				schItem.setStartDay(Utility.FormatInt2(currentBtn.getDay()));
				intent.putExtra("SCHEDULE", schItem);
				MyPanelSwitcher.VIEW_INDEX = viewIndex;
				startActivityForResult(intent, REQUEST_LIST);
			}
		}
	}
	
	/**
	 * 予定の開始時間、終了時間までの時間を取得する。
	 */
	private String getSchTime(Calendar sDateTime, Calendar eDateTime){
		// 始業時間取得
		String startTime = Utility.getDateStr("HH:mm", sDateTime.getTimeInMillis());
		// The end time shows only hours and minutes when both ends fall on the same day; otherwise
		// it includes the date, and the year as well when the years differ. In a Japanese locale,
		// 22:00 on March 31 to 01:00 on April 1 of the same year gives "22:00 - 04/01 01:00".
		String endDateFormat = "HH:mm";
		String endTime;
		// 年が異なる場合
		if(sDateTime.get(Calendar.YEAR) != eDateTime.get(Calendar.YEAR)){
			if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				endDateFormat = "yyyy/MM/dd HH:mm";
			} else {
				endDateFormat = "MMM dd, yyyy HH:mm";
			}
		}
		// 月が異なる場合
		else if(sDateTime.get(Calendar.MONTH) != eDateTime.get(Calendar.MONTH)) {
			if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				endDateFormat = "MM/dd HH:mm";
			} else {
				endDateFormat = "MMM dd HH:mm";
			}
		}
		// 日が異なる場合
		else if(sDateTime.get(Calendar.DATE) != eDateTime.get(Calendar.DATE)) {
			if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				endDateFormat = "MM/dd HH:mm";
			} else {
				endDateFormat = "MMM dd HH:mm";
			}
		}
		endTime = Utility.getDateStr(endDateFormat, eDateTime.getTimeInMillis());
		
		// 返回
		return startTime + " - " + endTime;
	}
	
	// Receives messages through CommHandler while this screen exists; when the calendar function
	// has become restricted it reloads the current date if off-function use is allowed, or leaves
	// the screen through ActivityManager. Messages that arrive while the function is enabled are
	// ignored.
	private Handler mCalendarFuncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
				if (AppCommon.useOffFunction()) {
					// 再読み込み
					setCalDate(currentYear, currentMonth, currentDay);
				}
				else {
					// 機能制限により画面を戻す
					ActivityManager.backCubeByFunLimit();
				}
			}
		}
	};
	/**
	 * イベント読み込み完了通知
	 */
	final Runnable run_procFinished = new Runnable() {
		// Runs on the main thread after ReadThread: always dismisses the dialog, then shows an
		// error toast for a nonzero result or fills the event rows.
		public void run() {
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if(result != 0) {
				CommShowDialog dialog =
					new CommShowDialog(CalendarView.this.getApplicationContext());
				// 繋がらない場合
				dialog.comErrorToast(result);
			}
			else {
				dispEventEnd();
			}
		}
	};
	/**
	 * カレンダー読み込み完了通知
	 */
	final Runnable run_load_procFinished = new Runnable() {
		// Runs on the main thread after CalDateThread: redraws each cell with its new text, kind
		// and marks, then loads the selected day's events with the dialog still open, or dismisses
		// the dialog and shows the error.
		public void run() {
			// 再描画
			for(int i = 0; i < CALBTN_MAX; i ++){
				dayButtons[i].invalidate();
			}
			// 結果が正しいイベント表示
			if(result == 0) {
				// イベント表示
				dispEvent(currentBtn.getYear(),
						  currentBtn.getMonth(),
						  currentBtn.getDay());
			}
			// 結果が正しくない表示
			else {
				if(m_dlgProg != null){
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
				CommShowDialog dialog =
					new CommShowDialog(CalendarView.this.getApplicationContext());
				// エラー表示
				dialog.comErrorToast(result);
			}
		}
	};
}
