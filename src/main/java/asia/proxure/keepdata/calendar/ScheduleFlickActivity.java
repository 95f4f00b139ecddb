/*
 * Shows one day's data in three swipeable panels: call log at index 0, reports at 1 and schedule
 * at 2, kept in step with a matching tab bar. The day comes from the start of a ScheduleInfo
 * passed in the launching intent, or is the current date. Each panel fetches its list when first
 * shown; the call log is read on a background thread that posts to run_procFinished on the UI
 * thread through m_notify_handler. When AppCommon.REPORT_ADD is false the report panel is skipped
 * and its tab hidden. Closing by back key or menu returns RESULT_OK only if the schedule list was
 * changed.
 */
package asia.proxure.keepdata.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.phone.PbListView;
import asia.proxure.keepdata.report.DailyReportEditView;
import asia.proxure.keepdata.report.ReportListView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommLogStatus;
import asia.proxure.shareserver.PhonebookInfo;
import asia.proxure.shareserver.ScheduleInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.fendelia.R;

public class ScheduleFlickActivity extends BaseActivity {
	private MyActionBar actionBar;
	private ScheduleListView schListView;
	private ReportListView rptListView;
	private IntegratedListView logListView;

	private MyPanelSwitcher switcher;
	private int curViewIndex;

	private TabHost changeTab = null;

	private Calendar targetDate;

	private List<CommLogStatus> mLogList = null;
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * log thread run on the UI thread.
	 */
	final Handler m_notify_handler = new Handler();
	/**
	 * Written by ReadLogListThread and read by run_procFinished; 0 means success, any other value
	 * is an error code shown as a toast.
	 */
	private int result = 0;
	/**
	 * Dismisses the progress dialog before anything else, then either fills the log panel or shows
	 * the error; exceptions are swallowed so a closing activity does not crash here.
	 */
	final Runnable run_procFinished = new Runnable() {
        public void run() {
            try {
                if ( m_dlgProg != null ) {
                    m_dlgProg.dismiss();
                    m_dlgProg = null;
                }
                if ( result == 0 ) {
                	logListView.setList(mLogList, false);
                } else {
                    CommShowDialog dialog = new CommShowDialog(getApplicationContext());
                    dialog.comErrorToast(result);
                }
            } catch (Exception e) {
            }
        }
    };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = this.getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.schedulelist);
		actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.sch_list_title, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		// Any extras are expected to carry the ScheduleInfo under "SCHEDULE"; its start date and
		// time becomes the day shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ScheduleInfo schItem = (ScheduleInfo) extras.getSerializable("SCHEDULE");
			targetDate = schItem.getStartDateTime();
		} else {
			// 日付指定なしの場合は現在日付
			targetDate = Calendar.getInstance();
		}

		// ユーザ情報読み込んでいない場合は処理しない
		if ("".equals(AppCommon.getUserId())) {
		} else {
			// Reached only when a user id is loaded; otherwise every view field stays null and
			// nothing is fetched.
			schListView = (ScheduleListView) findViewById(R.id.schedulelist);
			rptListView = (ReportListView) findViewById(R.id.reportlist);
			logListView = (IntegratedListView) findViewById(R.id.loglist);
			// Tapping a number in the log dials it, with the shown name put into the surname of a
			// new PhonebookInfo.
			logListView.setCallListener(new IntegratedListView.OnCallListener() {
				public void onCallListener(String number, String telName) {
					PhonebookInfo pbInfo = new PhonebookInfo();
					pbInfo.setNameSei(telName);
					PbListView.callByTelNumber(ScheduleFlickActivity.this, number, pbInfo);
				}
			});

			switcher = (MyPanelSwitcher) findViewById(R.id.panelswitch);
			curViewIndex = switcher.getCurrentIndex();
			setViewTitle(switcher.getCurrentIndex());
			switcher.setOnPanelSwitchListener(new MyPanelSwitcher.PanelSwitchListener() {
				public void PanelSwitchEnd(int dir, int index) {
					// With reports disabled, index 1 is skipped in the swipe direction: from 2
					// toward 1 lands on 0, from 0 toward 1 lands on 2.
					if (!AppCommon.REPORT_ADD) {
						if (curViewIndex == 2 && index == 1) {
							index = 0;
						} else if (curViewIndex == 0 && index == 1) {
							index = 2;
						}
					}

					curViewIndex = index;
					setViewTitle(index);
					// Keeps the tab bar on the same index as the panel after a swipe.
					changeTab.setCurrentTab(curViewIndex);
					// Each list is fetched only if not yet loaded, so swiping back to a panel does
					// not refetch.
					if (curViewIndex == 0) {
						if (mLogList == null) {
							loadLogList();
						}
					} else if (curViewIndex == 1) {
						if (rptListView.getRptList() == null) {
							rptListView.getReportList(targetDate);
						}
					} else {
						if (schListView.getSchList() == null) {
							schListView.getScheduleList(targetDate);
						}
					}
				}
			});

			// タブ設定
			createChangeTab();
			// Initial fetch for the panel the switcher starts on; curViewIndex was read before
			// createChangeTab so the tab bar opens on the same index.
			if (curViewIndex == 0) {
				loadLogList();
			} else if (curViewIndex == 1) {
				rptListView.getReportList(targetDate);
			} else if (curViewIndex == 2) {
				schListView.getScheduleList(targetDate);
			}
		}
	}

	/**
	 * タブ生成
	 */
	private void createChangeTab() {

		changeTab = (TabHost)findViewById(R.id.changeTab);
		changeTab.setup();

		// Tab tags "0", "1" and "2" equal the panel indices and are parsed back with
		// Integer.parseInt in onTabChanged; all tabs share one content view because the switcher
		// shows the data.
		TabHost.TabSpec tabLog = changeTab.newTabSpec("0");
		tabLog.setContent(R.id.tabListView);
		tabLog.setIndicator(getString(R.string.log_list_title),
				ResouceValue.getDrawable(this, R.drawable.ic_tab_loglist));
        changeTab.addTab(tabLog);

        TabHost.TabSpec tabReport = changeTab.newTabSpec("1");
        tabReport.setContent(R.id.tabListView);
        tabReport.setIndicator(getString(R.string.report_list_title),
        					   ResouceValue.getDrawable(this, R.drawable.ic_tab_eventlist));
        changeTab.addTab(tabReport);

        TabHost.TabSpec tabSchedule = changeTab.newTabSpec("2");
        tabSchedule.setContent(R.id.tabListView);
        tabSchedule.setIndicator(getString(R.string.sch_list_title),
        						 ResouceValue.getDrawable(this, R.drawable.ic_tab_eventlist));
        changeTab.addTab(tabSchedule);

		changeTab.setCurrentTab(curViewIndex);
		changeTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				switcher.switchToPage(Integer.parseInt(tabId));
			}
		});

		// Hides the report tab at child index 1, matching the swipe rule that skips panel 1.
		if (!AppCommon.REPORT_ADD) {
			changeTab.getTabWidget().getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * 画面タイトル設定
	 */
	private void setViewTitle(int index) {
		// May has its own title format, picked by comparing the zero-based month with
		// Calendar.MAY.
		String format = getString(R.string.sch_event_title_format);
		if (targetDate.get(Calendar.MONTH) == Calendar.MAY) {
			format = getString(R.string.sch_event_title_format_may);
		}
		actionBar.setTitle(Utility.getDateStr(format, targetDate.getTimeInMillis()));
	}

	/**
	 * コールログ取得
	 */
	private void loadLogList() {
		CommPreferences sharePrefs = new CommPreferences(this);
		// When the calendar function is disabled, the log panel gets an empty list and no network
		// read is made.
		if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
			// コールログ読み込み中画面の表示
			if ( m_dlgProg == null ) {
	            m_dlgProg = CommShowDialog.showProgDialog(this);
	        }
	        // コールログ読み込みスレッド起動
	        ReadLogListThread readthread = new ReadLogListThread();
	        readthread.start();
		} else {
			// 当機能制限されている場合
			mLogList = new ArrayList<CommLogStatus>();
			logListView.setList(mLogList, false);
		}
	}

	/**
	 * メニュー表示
	 */
	private void displayOptionsMenu(View v) {
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// The "new" entry (index 10) appears only on the report and schedule panels; entry 999 is
		// always added.
		if (curViewIndex == 1 || curViewIndex == 2) {
			menuItems.add(getMenuItem(10));
		}
		menuItems.add(getMenuItem(999));

		final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			public void onSelection(int positon, long id) {
				// Maps the popup position back to the menu index stored in the item bean.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	/**
     * メニュー項目設定
     */
    private DialogItemBean getMenuItem(int menuIndex) {
    	DialogItemBean menuItem = new DialogItemBean();
    	menuItem.setIndex(menuIndex);

		switch (menuIndex) {
			case 10:
				// Label follows the current panel: add report on panel 1, new event otherwise.
				if (curViewIndex == 1) {
					menuItem.setItemName(getString(R.string.add_rpt));
				} else {
					menuItem.setItemName(getString(R.string.btn_com_new_event));
				}
				break;
			case 999:
				menuItem.setItemName(getString(R.string.topapp_calendar));
				break;
			default:
				break;
		}
    	return menuItem;
    }

    /**
     * 選択されたメニュー項目を実行する
     */
	private void menuItemSelected(int menuIndex) {
		Intent intent;
		switch (menuIndex) {
		case 10:
			// Request code 9 opens a new report and 8 a new schedule; onActivityResult reloads the
			// matching list by these codes.
			CommPreferences sharePrefs = new CommPreferences(this);
			if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCalendar())) {
				if (curViewIndex == 1) {
					intent = new Intent(this, DailyReportEditView.class);
					intent.putExtra("MODE", 0);
					// The report editor takes the day as a "yyyy/MM/dd" string.
					intent.putExtra("DATE", Utility.getDateStr("yyyy/MM/dd", targetDate.getTimeInMillis()));
					startActivityForResult(intent, 9);
				} else {
					ScheduleInfo schItem = new ScheduleInfo();
					schItem.setStartYear(Utility.FormatInt4(targetDate.get(Calendar.YEAR)));
					// Calendar.MONTH is zero-based, so March (2) is passed as 3.
					schItem.setStartMonth(Utility.FormatInt2(targetDate.get(Calendar.MONTH) + 1));
					schItem.setStartDay(Utility.FormatInt2(targetDate.get(Calendar.DAY_OF_MONTH)));
					// The begin hour comes from the current clock time, not from the target day.
					schItem.setBeginHour(Utility.FormatInt2(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
					intent = new Intent(this, ScheduleInputView.class);
					intent.putExtra("OPEN_MODE", 0);
					intent.putExtra("SCH_DATA", schItem);
					startActivityForResult(intent, 8);
				}
			} else {
				CommShowDialog.funcLimiterDialog(this);
			}
			break;
		case 999:
			// RESULT_OK only if a schedule was changed; schListView is null when no user was
			// loaded, giving RESULT_CANCELED.
			setResult(schListView != null && schListView.isSchChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 4 and 5 clear the app's temp directory whatever the result code.
		if (requestCode == 4 || requestCode == 5) {
			AppBean application = (AppBean)getApplication();
			Utility.deleteDirOrFiles(application.getPathTemp());
		}

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 8) {
				// Marks the change so closing this screen later reports RESULT_OK to the caller.
				schListView.isSchChanged = true;
				schListView.getScheduleList(targetDate);
			} else if (requestCode == 9) {
				rptListView.getReportList(targetDate);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blnRtn = false;
		// Back closes the same way as menu entry 999, setting the result from isSchChanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(schListView != null && schListView.isSchChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
			blnRtn = true;
		} else {
			blnRtn = super.onKeyDown(keyCode, event);
		}
		return blnRtn;
	}

	@Override
    public void onDestroy(){
		super.onDestroy();
	}

	// コールログ取得処理スレッド
	private class ReadLogListThread extends Thread {
		/**
		 * Runs off the UI thread; it sets result and mLogList before posting, so run_procFinished
		 * reads finished values.
		 */
		public void run() {
			result = 0;
			CommCoreSubUser netSubUser = new CommCoreSubUser(ScheduleFlickActivity.this);
			mLogList = netSubUser.getLog(targetDate.get(Calendar.YEAR),
					targetDate.get(Calendar.MONTH) + 1,
					targetDate.get(Calendar.DAY_OF_MONTH));
			// A single-entry list may carry an error code: 404 is treated as no logs and cleared,
			// any other non-zero code is reported, and 0 is a real single entry.
			if (mLogList.size() == 1) {
				int errCode = mLogList.get(0).getErrorCode();
				if (errCode != 0 ) {
					if (errCode != 404) {
						result = errCode;
						m_notify_handler.post(run_procFinished);
						return;
					} else {
						mLogList.clear();
					}
				}
			}
			m_notify_handler.post(run_procFinished);
		}
	}
}
