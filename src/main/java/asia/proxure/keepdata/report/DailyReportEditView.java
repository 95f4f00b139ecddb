/*
 * Builds a daily-report entry form at runtime from entries that DailyReportXmlParse reads from
 * report XML, in new, edit, view or copy mode. onCreate parses the data, builds the widgets, fills
 * the default times for new and copy, takes a snapshot of the initial values and only then
 * attaches the listeners. Start and end times are chosen in a date/time dialog and kept in two
 * HourTime holders. Attachments and phonebook names are passed to and from other screens through
 * static lists and static widget references. Saving turns the form back into XML, writes and
 * uploads it on a background thread, and may delete the original file; the result comes back to
 * the UI thread through a Handler.
 */
package asia.proxure.keepdata.report;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.CommShowDialog.OnDialogClickListener;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyActionBar.MenuClickListener;
import asia.proxure.keepdata.MyActionBar.MyPopupMenu;
import asia.proxure.keepdata.MyActionBar.MyPopupMenu.OnPopupSelectionListener;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.phone.PhonebookActivity;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.UploadFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.fendelia.R;

public class DailyReportEditView extends BaseActivity {

	// モード：ＮＥＷ（新規）
	public static final int MODE_NEW = 0;
	// モード：ＥＤＩＴ（修正）
	public static final int MODE_EDIT = 1;
	// モード：ＶＩＥＷ（参照)
	public static final int MODE_VIEW = 2;
	// モード：ＣＯＰＹ（コピー）
	public static final int MODE_COPY = 3;

	/**
	 * Replaced in onCreate by the runtime simple class name; every ActivityManager.finishActivty
	 * call passes it as the key.
	 */
	private String mClassName = "DailyReportEditView";

	// 添付ファイル
	private final int ATTACHED_FILE = 1;
	// 開始時刻BTN ID
	private static final int BTN_START_ID = 0;
	// 終了時刻BTN ID
	private static final int BTN_END_ID = 1;

	/**
	 * Static so onActivityResult and onDestroy can reach it; onDestroy clears it only while it
	 * still belongs to this instance, so a newer screen's button is left in place.
	 */
	private static Button fileBtn;

	// datepicker
	private DatePicker datePicker;
	// timepicker
	private TimePicker timePicker;
	// date/time ダイアログ
	private AlertDialog timePickerDialog = null;
	// 開始時刻BTN
	private Button btnStartTime;
	// 終了時刻BTN
	private Button btnEndTime;
	// セットボタン
	private Button btnSetting;
	// キャンセルボタン
	private Button btnCancel;
	// カスタムボタン
	private ImageButton imageBtn;

	/**
	 * Entries parsed from the report XML, in display order; null means parsing failed, and
	 * makeDailyReportView then finishes the activity.
	 */
	private List<DailyReportEntity> drEntityList;

	// 参照先ラジオボタン
	RadioButton radioBtn1;
	RadioButton radioBtn2;

	/**
	 * Static so setPbNameList can write the chosen names into the field of whichever instance is
	 * alive.
	 */
	private static EditText txtCustomAddr;
	private EditText txtPurpose;
	private EditText txtDetail;

	/**
	 * Static list of address names that mirrors the comma-separated text of txtCustomAddr;
	 * onCreate recreates it before the form is built.
	 */
	private static List<String> mPbNameList = null;

	/**
	 * Keeps mPbNameList in step with every edit of the address field; it is attached after the
	 * field's initial text is set, so loading the form does not trigger it.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The list is rebuilt from the whole text each time, for example "A,B" gives
			// ["A","B"]; an empty text gives one empty string, because splitting "" returns a
			// single element.
			String strSche = s.toString();
			String[] pbs = strSche.split(",");
			mPbNameList.clear();
			for (int i = 0; i < pbs.length; i++) {
				mPbNameList.add(pbs[i]);
			}
		}
	};

	// 形式：年/月/日　時：分
	private final static String SEPARATOR = "|";
	/**
	 * Separates year, month and day in the displayed date text; regRecord swaps it for "-" to
	 * compare dates.
	 */
	private final static String SLASH = "/";
	private final static String EMPTY = "";
	/**
	 * Values confirmed in the picker dialog; newMonth keeps DatePicker's zero-based month, so one
	 * is added wherever it is shown or stored.
	 */
	private int newYear;
	private int newMonth;
	private int newDay;
	private int newHour;
	private int newMinute;

	/**
	 * Guard set when a picker dialog opens and cleared by its buttons or by a configuration
	 * change, so a second tap cannot open a second dialog.
	 */
	private boolean progress = false;
	/**
	 * Becomes true the first time the end picker is confirmed; from then on, changing the start no
	 * longer moves the end.
	 */
	private boolean isEndTimeEdit = false;
	/**
	 * Set by regRecord in edit mode when the date part of the start differs from the loaded one;
	 * FileWriteThread uses it to pick the upload target and to decide whether to delete the
	 * original.
	 */
	private boolean isStartDateChange = false;;

	/**
	 * Hold the chosen times with a one-based month; recordCheck and the picker dialog convert back
	 * to Calendar's zero-based month.
	 */
	private HourTime startHourTime;
	private HourTime endHourTime;

	// 画面初期値用の変数
	private String btnStartText;
	/**
	 * Snapshot taken by saveDisplayValue; isDisplayValueChanged compares the live widgets against
	 * it.
	 */
	private String btnEndText;
	private String customAddrText;
	private String purposeText;
	private String detailText;
	private boolean blnRadio1;
	private boolean blnRadio2;

	private int mode = MODE_NEW;
	private AppBean bean;
	/**
	 * Attachments as loaded from the entry, compared with SelectAttachedFileView.selectFileList to
	 * see whether the selection changed.
	 */
	private List<PictureFolderStatus> fileList;

	/**
	 * Given by the intent in edit mode and rebuilt by regRecord before each save; FileWriteThread
	 * uses only the part after the last slash.
	 */
	private String m_strFullPath = "";
	/**
	 * Report XML produced by regRecord and written to disk by FileWriteThread.
	 */
	private String m_strText = "";

	private ProgressDialog m_dlgProg;
	/**
	 * Created on the UI thread, so runnables posted from FileWriteThread run where widgets may be
	 * touched.
	 */
	final Handler m_notify_handler = new Handler();

	/**
	 * Given only in edit mode; it is the upload target when the start date is kept and the delete
	 * target when the date moves.
	 */
	private String strFolderID = "";
	/**
	 * Default sent with the upload when the intent supplies none, replaced from the intent in edit
	 * mode.
	 */
	private String permission = "1";
	private String editXml = "";

	/**
	 * Original start date as yyyy-MM-dd, filled only in edit and view mode and compared in
	 * regRecord.
	 */
	private String startDate = "";
	private String targetDate;

	/**
	 * Mutable date-time holder with a one-based month, filled from a Calendar or from the picker
	 * and read when formatting and validating.
	 */
	private class HourTime {

		private int mYear;
		private int mMonth;
		private int mDay;
		private int mHour;
		private int mMinute;

		public int getYear() {
			return mYear;
		}

		public void setYear(int mYear) {
			this.mYear = mYear;
		}

		public int getMonth() {
			return mMonth;
		}

		public void setMonth(int mMonth) {
			this.mMonth = mMonth;
		}

		public int getDay() {
			return mDay;
		}

		public void setDay(int mDay) {
			this.mDay = mDay;
		}

		public void setHour(int hour) {
			mHour = hour;
		}

		public int getHour() {
			return mHour;
		}

		public void setMinute(int mMinute) {
			this.mMinute = mMinute;
		}

		public int getMinute() {
			return mMinute;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay first.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		ScrollView scrollView = new ScrollView(this);
		setContentView(scrollView);

		// Set Action Bar display
		MyActionBar actionBar = new MyActionBar(window);
		actionBar.dispActionBar(R.string.daily_report_title, true);

		// Set menu OnClickListener
		actionBar.setOnMenuClickListener(new MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		scrollView.setVerticalScrollBarEnabled(false);

		startHourTime = new HourTime();
		endHourTime = new HourTime();

		// The shared selection list would otherwise keep the previous report's attachments;
		// makeDailyReportView then adds the ones that belong to this entry.
		if (SelectAttachedFileView.selectFileList != null) {
			SelectAttachedFileView.selectFileList.clear();
		}

		// Must exist before makeDailyReportView, which adds the loaded address names to it.
		mPbNameList = new ArrayList<String>();

		bean = (AppBean) this.getApplication();

		// activity名取得
		mClassName = this.getClass().getSimpleName();
		// activityパラメータ取得
		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no mode or data, so the screen closes before any widget is
		// built.
		if (bundle == null) {
			// パラメータ取得不正：画面終了
			ActivityManager.finishActivty(mClassName, this);
		} else {
			// モード取得
			mode = bundle.getInt("MODE");
			if (mode != MODE_NEW) {
				// 編集データの取得
				editXml = bundle.getString("DATA");
				if (mode == MODE_EDIT) {
					// フルパス(EDITの場合、必要）
					m_strFullPath = bundle.getString("PATH");
					strFolderID = bundle.getString("FOLDERID");
					permission = bundle.getString("PERMISSION");
				}

				// Edit, view and copy all parse the XML passed in the intent; only edit also gets
				// the path, folder ID and permission used when saving.
				drEntityList = DailyReportXmlParse.getDailyReportEntity(this,
						mode, editXml);

				// 表示画面を作成する。
				makeDailyReportView(scrollView);
				// makeDailyReportView has already asked for the activity to finish; returning here
				// avoids touching widgets that were never created.
				if (drEntityList == null) {
					return;
				}
				// A copy keeps the entered text but gets fresh default times on the target date,
				// like a new report.
				if (mode == MODE_COPY) {
					setDateByTarget(bundle);
				}
				// View mode keeps the loaded values but disables every input and the save button;
				// the menu's save item is disabled separately in getMenuItem.
				if (mode == MODE_VIEW) {
					// 入力ウィジェット無効化
					btnStartTime.setEnabled(false);
					btnEndTime.setEnabled(false);
					imageBtn.setEnabled(false);
					txtCustomAddr.setEnabled(false);
					txtCustomAddr.setFocusable(false);
					txtPurpose.setEnabled(false);
					txtPurpose.setFocusable(false);
					txtDetail.setEnabled(false);
					txtDetail.setFocusable(false);
					radioBtn1.setEnabled(false);
					radioBtn2.setEnabled(false);
					btnSetting.setEnabled(false);
				}
			} else {
				// In new mode editXml is still the empty string, so the parser supplies the
				// template entries.
				drEntityList = DailyReportXmlParse.getDailyReportEntity(this,
						mode, editXml);
				makeDailyReportView(scrollView);
				if (drEntityList == null) {
					return;
				}
				setDateByTarget(bundle);
			}

			// 編集前画面パラメータ保存
			saveDisplayValue();
			// Dereferences every widget created by makeDailyReportView, so it must come after the
			// form is built.
			buttonClick(); // クリックリスナーを追加する。
		}
	}

	/**
	 * 新規・コピーの場合、Targetの日を設定する。
	 * 
	 * @param bundle
	 */
	private void setDateByTarget(Bundle bundle) {
		// The target day comes from the "DATE" extra; the hour comes from the current clock and
		// the minutes are set to zero.
		targetDate = bundle.getString("DATE");
		Calendar sDate = Utility.stringToDate(targetDate); // 例： 2014/01/31
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		sDate.set(Calendar.HOUR_OF_DAY, hour);
		Calendar eDate = Utility.stringToDate(targetDate);
		eDate.set(Calendar.HOUR_OF_DAY, hour);
		// Example: opened at 14:37, the start becomes 14:00 and the end 15:00 on the target day;
		// at hour 23 both stay at 23:00, so the end never moves to the next day.
		if (hour < 23) {
			eDate.set(Calendar.HOUR_OF_DAY, hour + 1);
		}

		startHourTime.setYear(sDate.get(Calendar.YEAR));
		// Calendar months run from zero, HourTime months from one.
		startHourTime.setMonth(sDate.get(Calendar.MONTH) + 1);
		startHourTime.setDay(sDate.get(Calendar.DATE));
		startHourTime.setHour(sDate.get(Calendar.HOUR_OF_DAY));
		startHourTime.setMinute(0);

		endHourTime.setYear(eDate.get(Calendar.YEAR));
		endHourTime.setMonth(eDate.get(Calendar.MONTH) + 1);
		endHourTime.setDay(eDate.get(Calendar.DATE));
		endHourTime.setHour(eDate.get(Calendar.HOUR_OF_DAY));
		endHourTime.setMinute(0);

		String strStartDate = makeYmdHm(startHourTime.getYear(),
				startHourTime.getMonth(), startHourTime.getDay(),
				startHourTime.getHour(), startHourTime.getMinute());

		btnStartTime.setText(strStartDate);

		String strEndDate = makeYmdHm(endHourTime.getYear(),
				endHourTime.getMonth(), endHourTime.getDay(),
				endHourTime.getHour(), endHourTime.getMinute());

		btnEndTime.setText(strEndDate);
	}

	/**
	 * 画面を作成する。
	 * 
	 * @param scrollView
	 */
	private void makeDailyReportView(ScrollView scrollView) {
		// Creates one widget per named entry, chosen by control type; each type stores its widget
		// in a field, so if the XML holds two entries of the same type, the field keeps the later
		// one.
		if (drEntityList == null) {
			// パラメータ取得不正：画面終了
			ActivityManager.finishActivty(mClassName, this);
			return;
		}
		LinearLayout base = new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(base);

		for (int i = 0; i < drEntityList.size(); i++) {
			DailyReportEntity drEntity = drEntityList.get(i);
			if (drEntity != null) {
				// Entries without a name are not shown, but they stay in drEntityList, which
				// regRecord passes back to the XML writer.
				if (drEntity != null && drEntity.getName() == null) {
					// 名前なしの要素はスキップする
					continue;
				}
				DailyReportLayout layout = drEntity.getLayout();
				DailyReportControl control = drEntity.getControl();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins in pixels, shared by every row built from this entry.
				param.leftMargin = 10;
				param.rightMargin = 10;

				// UI要素を作成
				if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_LABEL
						.ordinal()) {
					TextView lbl = new TextView(this);
					lbl.setText(drEntity.getValue());
					lbl.setTextSize(layout.getFontsize());
					lbl.setTextColor(Color.BLACK);
					base.addView(lbl, param);
				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_TEXT
						.ordinal()) {
					txtPurpose = new EditText(this);
					txtPurpose.setHint(control.getInputTip());
					txtPurpose.setText(drEntity.getValue());
					txtPurpose.setTextSize(layout.getFontsize());
					txtPurpose.setSingleLine(true);
					// An editable value of zero enables the field; any other value disables it.
					if (control.getEditable() == 0) {
						txtPurpose.setEnabled(true);
					} else {
						txtPurpose.setEnabled(false);
					}
					// The field cannot take focus until editTouchListener makes it focusable on
					// the first touch, so no field grabs focus when the screen opens.
					txtPurpose.setFocusable(false);
					txtPurpose.setOnTouchListener(editTouchListener);
					base.addView(txtPurpose, param);
				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_DATE
						.ordinal()) {

					String timeValueStr = "";
					Calendar cal = Calendar.getInstance();
					// Only saved entries carry a stored time; new and copy leave the text empty
					// here, and setDateByTarget fills it afterwards.
					if ((mode == MODE_EDIT || mode == MODE_VIEW)
							&& drEntity.getDateValue() != null
							&& !"".equals(drEntity.getDateValue())) {
						cal = Utility.stringToDate(drEntity.getDateValue());
						timeValueStr = Utility.getDateStr(
								"yyyy/MM/dd HH:mm",
								cal.getTimeInMillis());
					}

					// 選択コントロール（日時選択）
					if ("startBtn".equals(drEntity.getName())) {
						btnStartTime = new Button(this);
						// The date buttons use twice the font size given by the layout.
						btnStartTime.setTextSize(layout.getFontsize() * 2);
						btnStartTime.setText(timeValueStr);
						// The fixed IDs let the picker dialog find the button again with
						// findViewById(btnID).
						btnStartTime.setId(BTN_START_ID);
						base.addView(btnStartTime, param);
						if (mode == MODE_EDIT || mode == MODE_VIEW) {
							startHourTime.setYear(cal.get(Calendar.YEAR));
							startHourTime
									.setMonth(cal.get(Calendar.MONTH) + 1);
							startHourTime.setDay(cal.get(Calendar.DATE));
							startHourTime
									.setHour(cal.get(Calendar.HOUR_OF_DAY));
							startHourTime.setMinute(cal.get(Calendar.MINUTE));
							// 修正モードの場合：開始時間を保管する。
							startDate = Utility.getDateStr(
									"yyyy-MM-dd",
									cal.getTimeInMillis());
						}
					} else if ("endBtn".equals(drEntity.getName())) {
						btnEndTime = new Button(this);
						btnEndTime.setTextSize(layout.getFontsize() * 2);
						btnEndTime.setText(timeValueStr);
						btnEndTime.setId(BTN_END_ID);
						base.addView(btnEndTime, param);
						if (mode == MODE_EDIT || mode == MODE_VIEW) {
							endHourTime.setYear(cal.get(Calendar.YEAR));
							endHourTime.setMonth(cal.get(Calendar.MONTH) + 1);
							endHourTime.setDay(cal.get(Calendar.DATE));
							endHourTime.setHour(cal.get(Calendar.HOUR_OF_DAY));
							endHourTime.setMinute(cal.get(Calendar.MINUTE));
						}
					}
				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SEG
						.ordinal()) {
					LinearLayout subLayout = new LinearLayout(this);
					subLayout.setOrientation(LinearLayout.HORIZONTAL);
					base.addView(subLayout, param);

					RadioGroup radioGroup = new RadioGroup(this);
					radioGroup.setOrientation(RadioGroup.HORIZONTAL);
					subLayout.addView(radioGroup, param);

					// Narrower parameters for the two radio buttons; the row itself was already
					// added with full width.
					param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					radioBtn1 = new RadioButton(this);
					if (control.getTitleList() != null
							&& control.getTitleList().length > 0) {
						radioBtn1.setText(control.getTitleList()[0]);
					}
					radioBtn1.setTextSize(layout.getFontsize());
					radioBtn1.setTextColor(Color.BLACK);
					radioGroup.addView(radioBtn1, param);

					radioBtn2 = new RadioButton(this);
					if (control.getTitleList() != null
							&& control.getTitleList().length > 1) {
						radioBtn2.setText(control.getTitleList()[1]);
					}
					radioBtn2.setTextSize(layout.getFontsize());
					radioBtn2.setTextColor(Color.BLACK);
					radioGroup.addView(radioBtn2, param);

					// An int value of 0 checks the first choice, 1 the second, and any other value
					// leaves both unchecked.
					if (drEntity.getIntValue() == 0) {
						radioBtn1.setChecked(true);
					} else if (drEntity.getIntValue() == 1) {
						radioBtn2.setChecked(true);
					}
				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_MULTILINE_TEXT
						.ordinal()) {
					txtDetail = new EditText(this);
					txtDetail.setHint(control.getInputTip());
					txtDetail.setText(drEntity.getValue());
					txtDetail.setTextSize(layout.getFontsize());
					txtDetail.setLines(3);
					txtDetail.setSingleLine(false);
					if (control.getEditable() == 0) {
						txtDetail.setEnabled(true);
					} else {
						txtDetail.setEnabled(false);
					}
					txtDetail.setFocusable(false);
					txtDetail.setOnTouchListener(editTouchListener);
					base.addView(txtDetail, param);
				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SELECT_FILE
						.ordinal()) {
					// 添付ファイルボタン
					fileBtn = new Button(this);
					fileBtn.setHint(control.getInputTip());
					fileBtn.setHintTextColor(getResources().getColor(
							R.color.text_color));
					fileBtn.setTextSize(layout.getFontsize());
					if (control.getEditable() == 0) {
						fileBtn.setEnabled(true);
					} else {
						fileBtn.setEnabled(false);
					}
					base.addView(fileBtn, param);
					fileList = new ArrayList<PictureFolderStatus>();
					if (mode != MODE_NEW) {
						if (drEntity.getValue() != null
								&& !"".equals(drEntity.getValue())) {
							// Stored as entries split by ";", each with fields split by "|" in the
							// order folder ID, name, size, update date, time stamp; for example
							// "F1|a.jpg|120" fills only the first three fields and leaves the rest
							// at their defaults.
							String[] files = drEntity.getValue().split(";");
							for (int j = 0; j < files.length; j++) {
								PictureFolderStatus selectFile = new PictureFolderStatus();
								// "|" is a regex metacharacter, so it is escaped before split.
								String[] fileStatus = files[j]
										.split("\\" + SEPARATOR);
								for (int k = 0; k < fileStatus.length; k++) {
									if (k == 0) {
										selectFile.setFolderId(fileStatus[k]);
									} else if (k == 1) {
										selectFile.setName(fileStatus[k]);
									} else if (k == 2) {
										// The size field is parsed as a long; non-numeric text
										// throws here.
										selectFile.setFileSize4Req(Long
												.valueOf(fileStatus[k]));
									} else if (k == 3) {
										selectFile.setUpdateDate(fileStatus[k]);
									} else if (k == 4) {
										selectFile.setTimeStamp(fileStatus[k]);
									}
								}
								fileList.add(selectFile);
								// 添付ファイル選択リスト
								SelectAttachedFileView.selectFileList
										.add(selectFile);
							}
						}
						// 添付ファイル表示
						fileBtn.setText(getString(R.string.attached_file,
								SelectAttachedFileView.selectFileList.size()));
					}

				} else if (control.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SELECT_ADDR
						.ordinal()) {
					// The frame overlays the phonebook button on the end of the address field.
					FrameLayout subLayout = new FrameLayout(this);
					base.addView(subLayout, param);

					LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					txtCustomAddr = new EditText(this);
					txtCustomAddr.setHint(control.getInputTip());
					txtCustomAddr.setText(drEntity.getValue());
					txtCustomAddr.setTextSize(layout.getFontsize());
					txtCustomAddr.setLines(1);
					txtCustomAddr.setSingleLine(true);
					txtCustomAddr.addTextChangedListener(watcher);
					txtCustomAddr.setFocusable(false);
					txtCustomAddr.setOnTouchListener(editTouchListener);
					if (control.getEditable() == 0) {
						txtCustomAddr.setEnabled(true);
					} else {
						txtCustomAddr.setEnabled(false);
					}
					subLayout.addView(txtCustomAddr, frameParam);

					FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					btnParam.gravity = Gravity.END;

					imageBtn = new ImageButton(this, null,
							android.R.style.Widget_Button_Inset);
					imageBtn.setBackgroundResource(R.drawable.btn_custom);
					subLayout.addView(imageBtn, btnParam);

					// The field's initial text is set before the watcher is attached, so the names
					// are split into mPbNameList here instead.
					if ((mode == MODE_EDIT || mode == MODE_VIEW)
							&& drEntity.getValue() != null
							&& !"".equals(drEntity.getValue())) {
						String[] phoneBooks = drEntity.getValue().split(",");
						for (int j = 0; j < phoneBooks.length; j++) {
							mPbNameList.add(phoneBooks[j]);
						}
					}

				}
			}
		}

		// Bottom row with save and cancel; both get weight 1, so each takes half the width.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll_settings = new LinearLayout(this);
		ll_settings.setOrientation(LinearLayout.HORIZONTAL);
		base.addView(ll_settings, param);

		param.weight = 1.0f;

		btnSetting = new Button(this);
		btnSetting.setText(R.string.btn_com_save);
		btnSetting.setTextSize(20);
		btnSetting.setTextColor(Color.WHITE);
		btnSetting.setTypeface(Typeface.DEFAULT_BOLD);
		ll_settings.addView(btnSetting, param);

		btnCancel = new Button(this);
		btnCancel.setText(R.string.btn_com_cancel);
		btnCancel.setTextSize(20);
		btnCancel.setTypeface(Typeface.DEFAULT_BOLD);
		ll_settings.addView(btnCancel, param);
	}

	/**
	 * 日時を表示用文字列に変換する。
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @return
	 */
	private String makeYmdHm(int year, int month, int day, int hour, int minute) {
		// 形式：年/月/日　時：分”
		DecimalFormat retFormatYear = new DecimalFormat("0000");
		// Pads each part to a fixed width, for example month 3, day 7, hour 9 and minute 5 give
		// "03/07 09:05" after the four-digit year.
		DecimalFormat retFormat2 = new DecimalFormat("00");

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(retFormatYear.format(year)).append(SLASH);
		strBuilder.append(retFormat2.format(month)).append(SLASH);
		strBuilder.append(retFormat2.format(day)).append(" ");
		strBuilder.append(retFormat2.format(hour)).append(":");
		strBuilder.append(retFormat2.format(minute));

		String ret = strBuilder.toString();
		return ret;
	}

	/**
	 * The date comes from hourTime and the hour and minute from the arguments; on OK all five
	 * values are written back into hourTime and onto the button with ID btnID.
	 */
	@TargetApi(23)
	private void timePickerDialog(int hour, int minute, final int btnID,
			final HourTime hourTime) {
		LayoutInflater factory = LayoutInflater.from(DailyReportEditView.this);
		View cv = factory.inflate(R.layout.datetimepicker, null);
		LinearLayout llDateTime = (LinearLayout) cv
				.findViewById(R.id.llDateTime);

		Configuration cf = getResources().getConfiguration();
		// The picker layout is oriented once, when the dialog is built; onConfigurationChanged
		// dismisses the dialog rather than rearranging it.
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			llDateTime.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			llDateTime.setOrientation(LinearLayout.VERTICAL);
		}

		datePicker = (DatePicker) cv.findViewById(R.id.DatePicker);
		// DatePicker takes a zero-based month, hence the minus one.
		datePicker.init(hourTime.getYear(), hourTime.getMonth() - 1,
				hourTime.getDay(), null);

		timePicker = (TimePicker) cv.findViewById(R.id.TimePicker);
		timePicker.setIs24HourView(true);

		// setHour and setMinute exist only from API 23; older devices use the deprecated
		// setCurrentHour and setCurrentMinute.
		if (Build.VERSION.SDK_INT >= 23) {
			timePicker.setHour(hour);
			timePicker.setMinute(minute);
		} else {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}

		timePickerDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.titleicon).setTitle("時刻入力")
				.setView(cv)
				.setPositiveButton(R.string.btn_com_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing focus makes the pickers commit any value still being
								// typed before it is read.
								datePicker.clearFocus();
								timePicker.clearFocus();

								progress = false;

								newYear = datePicker.getYear();
								newMonth = datePicker.getMonth();
								newDay = datePicker.getDayOfMonth();
								if (Build.VERSION.SDK_INT >= 23) {
									newHour = timePicker.getHour();
									newMinute = timePicker.getMinute();
								} else {
									newHour = timePicker.getCurrentHour();
									newMinute = timePicker.getCurrentMinute();
								}

								hourTime.setYear(newYear);
								hourTime.setMonth(newMonth + 1);
								hourTime.setDay(newDay);
								hourTime.setHour(newHour);
								hourTime.setMinute(newMinute);

								Button timeBtn = (Button) findViewById(btnID);
								timeBtn.setText(makeYmdHm(newYear,
										newMonth + 1, newDay, newHour,
										newMinute));

								if (!isEndTimeEdit && btnID == BTN_START_ID) {
									// 終了日時未修正の場合、終了日時を開始日時の1時間後に更新する
									endHourTime.setYear(newYear);
									endHourTime.setMonth(newMonth + 1);
									endHourTime.setDay(newDay);
									// The end time follows the start time one hour later only
									// until the user has confirmed the end picker once. Setting
									// the start to 10:30 gives an end of 11:30 on the same day.
									// As in setDateByTarget, a start at 23:xx keeps the end at
									// the same hour.
									int endHour = (newHour < 23) ? newHour + 1 : newHour;
									endHourTime.setHour(endHour);
									endHourTime.setMinute(newMinute);
									btnEndTime.setText(makeYmdHm(newYear,
											newMonth + 1, newDay, endHour,
											newMinute));
								} else {
									// Only a confirmed end selection marks the end as edited;
									// cancelling the dialog leaves the flag as it was.
									if (btnID == BTN_END_ID) {
										isEndTimeEdit = true;
									}
								}
							}
						})
				.setNegativeButton(R.string.btn_com_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								progress = false;
							}
						}).setCancelable(false).show();
	}

	private void buttonClick() {
		btnStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The progress flag blocks a second dialog while one is open; the same flag is
				// shared by both time buttons.
				if (!progress) {
					progress = true;
					timePickerDialog(startHourTime.getHour(),
							startHourTime.getMinute(), BTN_START_ID,
							startHourTime);
				}
			}
		});

		btnEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!progress) {
					progress = true;
					timePickerDialog(endHourTime.getHour(),
							endHourTime.getMinute(), BTN_END_ID, endHourTime);
				}
			}
		});

		imageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The phonebook screen is opened only while a network is connected; the chosen
				// names can come back through the static setPbNameList.
				if (!CommShowDialog.isNetworkConnected(DailyReportEditView.this)) {
					CommShowDialog.netWorkDialog(DailyReportEditView.this);
				} else {
					// 名簿を呼び出す。
					Intent intent = new Intent(DailyReportEditView.this,
							PhonebookActivity.class);
					intent.putExtra("OPEN_MODE", 2);
					MyPanelSwitcher.VIEW_INDEX = 2;
					startActivity(intent);
				}
			}
		});

		fileBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The picker works on the static SelectAttachedFileView.selectFileList;
				// onActivityResult refreshes the count when it returns.
				Intent intent = new Intent(DailyReportEditView.this,
						SelectAttachedFileView.class);
				intent.putExtra("MODE", mode);
				startActivityForResult(intent, ATTACHED_FILE);
			}
		});

		btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving needs the network because FileWriteThread uploads the report.
				if (!CommShowDialog.isNetworkConnected(DailyReportEditView.this)) {
					CommShowDialog.netWorkDialog(DailyReportEditView.this);
				} else {
					regRecord();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelEdit();
			}
		});
	}

	/**
	 * 初期画面のパラメータを保存
	 */
	private void saveDisplayValue() {
		// Reads every widget, so in new or copy mode it must run after setDateByTarget has filled
		// the times.
		btnStartText = btnStartTime.getText().toString();
		btnEndText = btnEndTime.getText().toString();
		customAddrText = txtCustomAddr.getText().toString();
		purposeText = txtPurpose.getText().toString();
		detailText = txtDetail.getText().toString();
		blnRadio1 = radioBtn1.isChecked();
		blnRadio2 = radioBtn2.isChecked();
	}

	/**
	 * 初期画面のパラメータから変更されたかを確認
	 */
	private boolean isDisplayValueChanged() {
		// Any difference in the text fields or radio buttons returns true at once, without looking
		// at attachments.
		boolean ret = true;

		if (!(btnStartText.equals(btnStartTime.getText().toString())
				&& btnEndText.equals(btnEndTime.getText().toString())
				&& customAddrText.equals(txtCustomAddr.getText().toString())
				&& purposeText.equals(txtPurpose.getText().toString())
				&& detailText.equals(txtDetail.getText().toString())
				&& blnRadio1 == radioBtn1.isChecked() && blnRadio2 == radioBtn2
					.isChecked())) {
			return ret;
		}

		// Both attachment lists are turned into the same "|" and ";" text and compared; the same
		// files in a different order count as a change.
		StringBuffer strFile = new StringBuffer();
		StringBuffer strSelectFile = new StringBuffer();
		for (int i = 0; i < fileList.size(); i++) {
			PictureFolderStatus file = fileList.get(i);
			strFile.append(file.getFolderId()).append(SEPARATOR);
			strFile.append(file.getName()).append(SEPARATOR);
			strFile.append(file.getFileSize4Req()).append(SEPARATOR);
			strFile.append(file.getGMTDate()).append(SEPARATOR);
			strFile.append(file.getTimeStamp());
			if (i != (fileList.size() - 1)) {
				strFile.append(";");
			}

		}

		for (int i = 0; i < SelectAttachedFileView.selectFileList.size(); i++) {
			PictureFolderStatus selectFile = SelectAttachedFileView.selectFileList
					.get(i);
			strSelectFile.append(selectFile.getFolderId()).append(SEPARATOR);
			strSelectFile.append(selectFile.getName()).append(SEPARATOR);
			strSelectFile.append(selectFile.getFileSize4Req()).append(SEPARATOR);
			strSelectFile.append(selectFile.getGMTDate()).append(SEPARATOR);
			strSelectFile.append(selectFile.getTimeStamp());
			if (i != (SelectAttachedFileView.selectFileList.size() - 1)) {
				strSelectFile.append(";");
			}
		}

		if (strFile.toString().equals(strSelectFile.toString())) {
			ret = false;
		}

		return ret;
	}

	/**
	 * 入力チェック
	 * 
	 * @return
	 */
	private boolean recordCheck() {
		// Returns true when there is an error, after showing a toast; an equal start and end pass,
		// a start after the end fails, and so does an empty detail field.
		boolean ret = false;

		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		// Calendar months are zero-based while HourTime months are one-based; seconds are set to
		// zero, but milliseconds keep whatever getInstance() gave.
		startTime.set(startHourTime.getYear(), startHourTime.getMonth() - 1,
				startHourTime.getDay(), startHourTime.getHour(),
				startHourTime.getMinute(), 0);
		endTime.set(endHourTime.getYear(), endHourTime.getMonth() - 1,
				endHourTime.getDay(), endHourTime.getHour(),
				endHourTime.getMinute(), 0);

		// 開始日時/終了日時 大小確認
		if (startTime.compareTo(endTime) > 0) {
			// 開始日時＞終了日時の場合エラー
			Toast.makeText(this, R.string.sch_input_date_error,
					Toast.LENGTH_LONG).show();
			ret = true;
		} else if ("".equals(txtDetail.getText().toString())) {
			// 詳細未入力場合エラー
			Toast.makeText(this, R.string.rpt_detail_error, Toast.LENGTH_LONG)
					.show();
			ret = true;
		}

		return ret;
	}

	/**
	 * 登録
	 */
	private void regRecord() {

		// recordCheck returns true on error, so saving goes on only when it returns false.
		boolean isCheckErr = recordCheck();
		if (!isCheckErr) {
			// 手入力処理
			m_strText = DailyReportXmlParse.writeDailyReportXml(drEntityList,
					txtPurpose.getText().toString(), btnStartTime.getText()
							.toString(), btnEndTime.getText().toString(),
					radioBtn1.isChecked(), txtDetail.getText().toString(),
					txtCustomAddr.getText().toString());

			if (m_strText == null) {
				Toast.makeText(this, R.string.rpt_save_error, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				if (mode == MODE_EDIT) {
					// 開始日付修正したかチェック
					String newStartDate = btnStartTime.getText().toString()
							.split(" ")[0].replace(SLASH, "-");
					if (!startDate.equals(newStartDate)) {
						isStartDateChange = true;
					}
				}
				// Every savable mode gets a new file name under year/month/day folders of the
				// start date; FileWriteThread uses only the name part.
				if (mode == MODE_NEW || mode == MODE_COPY || mode == MODE_EDIT) {
					String strFilePath = bean.getPathReport() + SLASH
							+ startHourTime.getYear() + SLASH
							+ String.format("%02d", startHourTime.getMonth())
							+ SLASH
							+ String.format("%02d", startHourTime.getDay());
					String strFileName = Utility.makeFileName("", ".rpt");
					m_strFullPath = strFilePath + "/" + strFileName;
				}

				// The progress dialog cannot be cancelled; only the runnable posted by
				// FileWriteThread dismisses it.
				m_dlgProg = ProgressDialog.show(DailyReportEditView.this,
						null, getString(R.string.proc_save), true, false);
				new FileWriteThread().start();
			}
		}
	}

	/**
	 * 入力キャンセル
	 */
	private void cancelEdit() {
		// Closing is confirmed only when something changed; either way the caller receives
		// RESULT_CANCELED.
		if (isDisplayValueChanged()) {
			// 編集データあり：メッセージ表示し、終了確認
			CommShowDialog dlg = new CommShowDialog(this);
			dlg.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void OnClickListener(int which) {
					setResult(RESULT_CANCELED);
					ActivityManager.finishActivty(mClassName,
							DailyReportEditView.this);
				}
			});
			dlg.disposeDialog(6);
		} else {
			// 編集データなし：画面を終了する
			setResult(RESULT_CANCELED);
			ActivityManager.finishActivty(mClassName, this);
		}
	}

	/**
	 * 選択オプションメニュー表示
	 */
	private void displayOptionsMenu(View v) {
		// メニュー項目を作成する
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// Indexes 11 and 999 are the keys that getMenuItem and menuItemSelected both switch on.
		menuItems.add(getMenuItem(11)); // 保存
		menuItems.add(getMenuItem(999)); // キャンセル

		MyPopupMenu popup = new MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				// The popup reports a position, which is mapped back to the item's index so the
				// handlers do not depend on the order of items.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
	}

	/**
	 * オプションメニューを生成する。
	 * 
	 * @param menuIndex
	 *            -- メニューインデックス
	 * @return DialogItemBean -- メニュー
	 */
	private DialogItemBean getMenuItem(int menuIndex) {
		// メニュー項目作成
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);

		switch (menuIndex) {
		case 11:
			menuItem.setItemName(getString(R.string.btn_com_save));
			// In view mode the save item is shown but disabled, matching the disabled save button.
			if (mode == MODE_VIEW) {
				menuItem.setEnabled(false);
			}
			break;
		case 999:
			menuItem.setItemName(getString(R.string.btn_com_cancel));
			break;
		default:
			break;
		}
		return menuItem;
	}

	/**
	 * オプションメニューアイテムが選択された時の処理
	 * 
	 * @param menuIndex
	 *            -- メニューインデックス
	 */
	private void menuItemSelected(int menuIndex) {
		switch (menuIndex) {
		case 11:
			// ネット接続チェック
			if (!CommShowDialog.isNetworkConnected(this)) {
				CommShowDialog.netWorkDialog(this);
			} else {
				regRecord(); // 登録処理
			}
			break;
		case 999:
			cancelEdit(); // 編集キャンセル
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 時間選択画面表示された場合
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
			timePickerDialog = null;
			progress = false;
		}
	}

	@Override
	public void onDestroy() {
		// The static fields are cleared only when they still belong to this instance, so another
		// screen's widgets are left alone.
		if (fileBtn != null && fileBtn.getContext() == this) {
			fileBtn = null;
		}
		if (txtCustomAddr != null && txtCustomAddr.getContext() == this) {
			txtCustomAddr = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The count is refreshed for any result code, because the picker changes the shared list
		// directly.
		if (requestCode == ATTACHED_FILE) {

			// 添付ファイル
			fileBtn.setText(getString(R.string.attached_file,
					SelectAttachedFileView.selectFileList.size()));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same change check as the cancel button, and the key is
			// consumed.
			cancelEdit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private OnTouchListener editTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View etView, MotionEvent event) {

			// Fields start out non-focusable; the first press makes them focusable, and returning
			// false lets the EditText handle the same touch normally.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 編集フォーカス
				etView.setFocusable(true);
				etView.setFocusableInTouchMode(true);
			}

			return false;
		}
	};

	/**
	 * Runs off the UI thread and reports only by posting run_procFinished or run_file_acc_err to
	 * m_notify_handler, which dismiss the progress dialog.
	 */
	private class FileWriteThread extends Thread {
		@Override
		public void run() {

			try {
				String fileName = m_strFullPath.substring(m_strFullPath
						.lastIndexOf("/") + 1);
				String localPath = bean.getPathUpload() + "/" + fileName;

				// The XML is written locally to the upload directory under the new file name, then
				// that local file is uploaded.
				ProcFile.writeFile(bean.getPathUpload(), fileName,
						m_strText);
				CommCoreSubUser netsubuser = new CommCoreSubUser(
						DailyReportEditView.this);
				UploadFile uploadfile = new UploadFile(localPath);
				int ret;
				// New, copy and edit with a moved start date upload under a date-based path below
				// /FILE/Report; an edit that keeps its date goes to strFolderID with the stored
				// permission.
				if (mode == MODE_NEW || mode == MODE_COPY
						|| (mode == MODE_EDIT && isStartDateChange)) {
					// 新規、複写、または修正して、さらに開始日付を修正する場合、業務フォルダにアップロードする
					String cloudPath = "/FILE/Report/" + Utility.getDatePath()
							+ "/" + fileName;
					ret = netsubuser.uploadFile(cloudPath, "2", "0",
							uploadfile, true);
				} else {
					// 既存のフォルダにアップロードする
					ret = netsubuser.uploadFile(strFolderID, "0", permission,
							uploadfile, false);
				}

				// A non-zero return from an upload or delete is treated as failure.
				if (ret != 0) {
					m_notify_handler.post(run_file_acc_err);
					return;
				}

				// 開始日付を修正していない場合、旧ファイルを削除しない。
				if (!(mode == MODE_EDIT && isStartDateChange)) {
					m_notify_handler.post(run_procFinished);
					return;
				}

				// 元ファイルを削除する
				ret = netsubuser.delete(strFolderID, false);
				if (ret != 0) {
					m_notify_handler.post(run_file_acc_err);
				} else {
					m_notify_handler.post(run_procFinished);
				}

			} catch (Exception e) {
				m_notify_handler.post(run_file_acc_err);
			}

		}

	};

	/**
	 * Success closes the editor with RESULT_OK so the caller knows the report changed.
	 */
	final Runnable run_procFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			setResult(RESULT_OK);
			ActivityManager.finishActivty(mClassName, DailyReportEditView.this);

		}
	};

	/**
	 * Failure keeps the screen open with the user's input, so the save can be tried again.
	 */
	final Runnable run_file_acc_err = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			Toast.makeText(DailyReportEditView.this,
					R.string.file_access_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * setter method for member variable<br>
	 * 
	 * 
	 * @param pbNameList
	 *            The pbNameList to set.
	 */
	public static void setPbNameList(List<String> pbNameList) {
		// Joins the names with commas, for example ["A","B"] gives "A,B"; setText then fires the
		// watcher, which rebuilds mPbNameList from that text.
		StringBuffer sbf = new StringBuffer();
		for (int i = 0; i < pbNameList.size(); i++) {
			sbf.append(pbNameList.get(i));
			if (i != (pbNameList.size() - 1)) {
				sbf.append(",");
			}
		}
		// With no live editor the names are dropped.
		if (txtCustomAddr != null) {
			txtCustomAddr.setText(sbf.toString());
		}
	}

	/**
	 * getter method for member variable<br>
	 * 
	 * 
	 * @return Returns the pbNameList.
	 */
	public static List<String> getPbNameList() {
		// Returns the live shared list, which the watcher clears and refills on each edit of the
		// address field.
		return mPbNameList;
	}
}
