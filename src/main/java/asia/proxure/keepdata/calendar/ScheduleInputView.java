/*
 * Lets the user add, edit or view one schedule entry and send it to the server. onCreate reads the
 * open mode and a ScheduleInfo from the intent, fills the widgets, wires their listeners and asks
 * FilesCopyThread for the department list that feeds three department spinners. The start and end
 * Calendars are shared by the picker dialog, the all-day checkbox, saveRecord and isValueChanged.
 * saveRecord validates, copies the inputs into the ScheduleInfo and starts SchAddThread, which
 * adds or updates off the UI thread and posts run_procAddSchFinished back through the handler to
 * close the screen or show the error.
 */
package asia.proxure.keepdata.calendar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.FilesCopyThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.ScheduleInfo;

import java.util.Calendar;
import java.util.List;

import jp.co.fendelia.R;

/*
 * スケジュール情報追加画面
 */
public class ScheduleInputView extends BaseActivity
{

    //日時FORMAT
    private static final String FOMART = "yyyy/MM/dd HH:mm";

    //処理モード（0:新規、2:編集、3:他ユーザ登録、4:参照のみ）
    private int mOpenMode = 0;
    //スケジュール情報
    private ScheduleInfo mSchInfo = null;
    //更新の場合
    private Calendar mOrgStartDate = null;
    //開始日時
    private Calendar calStartTime = null;
    //終了日時
    private Calendar calEndTime = null;

    //時間設定部品
    private DatePicker datePicker;
    /**
     * Both pickers are replaced each time showTimePickerDialog inflates a new dialog, and that
     * dialog's OK handler reads them, so these fields only ever hold the widgets of the most
     * recent dialog.
     */
    private TimePicker timePicker;

    //日程追加画面部品
    private Button btnStartTime;
    private Button btnEndTime;
    /**
     * When checked, its listener pins the start to 00:00 and the end to 23:59 on their current
     * dates and disables both time buttons.
     */
    private CheckBox cbAllDay;
    private EditText etEvent;
    private EditText etPlace;
    /**
     * Positions 0, 1 and 2 stand for the share-range strings "0", "1" and "2"; saveRecord writes
     * the position back as a string and isValueChanged compares it as a string.
     */
    private Spinner spShareRange;
    /**
     * The three department spinners share one adapter whose position 0 is an empty entry meaning
     * no department; position n maps to entry n-1 of mBusyoList.
     */
    private Spinner spBusyo1;
    private Spinner spBusyo2;
    private Spinner spBusyo3;
    /**
     * Shows the stored share-range text and takes the spinner's place in modes 3 and 4, where the
     * range cannot be changed.
     */
    private TextView tvShareRange;
    /**
     * Hidden and forced on while the share range is 0; visible and restored from the schedule for
     * the other ranges.
     */
    private CheckBox cbPermission;

    private Button btnSave;
    private Button btnClose;

    //時間設定のダイアログ部品
    private AlertDialog timePickerDialog = null;

    //部署リスト
    private List<CommFolderStatusHDP> mBusyoList;

    //DB部署初期表示位置1
    private int initBusyo1Index = 0;
    //DB部署初期表示位置2
    private int initBusyo2Index = 0;
    //DB部署初期表示位置3
    private int initBusyo3Index = 0;

    //編集権限の初期表示
    private boolean initCheckEdit = true;

    //進捗ダイアログ
    private ProgressDialog m_dlgProg = null;

    //処理の戻り値
    private int result = 0;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The custom title feature has to be requested before setContentView; the window rejects
        // feature requests once content has been set.
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        //レイアウト設定
        setContentView(R.layout.scheduleinput);

        //マイアクションバーセットタイトル
        MyActionBar obMyBar = new MyActionBar(window);
        obMyBar.dispActionBar(R.string.sch_input_title, false);

        // The extras carry OPEN_MODE and a serialized ScheduleInfo under SCH_DATA; mOrgStartDate
        // keeps the start as it was on entry so an update can send it alongside the edited info.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            //処理モード取得
            mOpenMode = bd.getInt("OPEN_MODE");

            //スケジュール情報取得
            mSchInfo = (ScheduleInfo) bd.getSerializable("SCH_DATA");
            //更新の場合、初期開始日時を取得
            mOrgStartDate = mSchInfo.getStartDateTime();

            String strTitle = getString(R.string.sch_input_title);

            // Mode 3 appends the other-user label and the owner name to the normal title; mode 4
            // replaces the title with the read-only label plus the owner name.
            if (mOpenMode == 3) {
                strTitle = strTitle + " " + getString(R.string.input_otheruser)
                        + mSchInfo.getOwnerName();
            } else if (mOpenMode == 4) {
                strTitle = getString(R.string.input_readonly) + mSchInfo.getOwnerName();
            }

            obMyBar.setTitle(strTitle);
        }

        // All widget binding and listener setup below runs only when AppCommon reports a non-empty
        // user id; otherwise the layout stays unwired.
        if (!"".equals(AppCommon.getUserId())) {

            //画面部品取得
            findViewById();

            //処理モードにより、表示内容を判断
            if (mOpenMode != 0) {

                //処理モードが「新規」以外

                //終日の設定
                cbAllDay.setChecked(mSchInfo.isAllDay());

                //件名
                etEvent.setText(mSchInfo.getEventDetail());

                //場所
                etPlace.setText(mSchInfo.getPosition());

                //共有設定
                tvShareRange.setText(mSchInfo.getShareRangeDetail());

            } else {
                //処理モードが「新規」

                //渡された日付をスケジュール情報にセット
                Calendar cal = mSchInfo.getStartDateTime();
                // For a new entry only the passed-in start Calendar matters: its date and hour
                // become the start fields, the minutes start at 0, and the end takes the same
                // date.
                mSchInfo.setStartYear(Utility.FormatInt4(cal.get(Calendar.YEAR)));
                mSchInfo.setStartMonth(Utility.FormatInt2(cal.get(Calendar.MONTH) + 1));
                mSchInfo.setStartDay(Utility.FormatInt2(cal.get(Calendar.DATE)));

                mSchInfo.setBeginHour(Utility.FormatInt2(cal.get(Calendar.HOUR_OF_DAY)));
                mSchInfo.setBeginMin("0");

                mSchInfo.setEndYear(mSchInfo.getStartYear());
                mSchInfo.setEndMonth(mSchInfo.getStartMonth());
                mSchInfo.setEndDay(mSchInfo.getStartDay());

                // The end hour is one after the start hour unless the start is 23, where the end
                // keeps the same hour so the entry stays on one day; for example start 09 gives
                // end 10, start 23 gives end 23.
                if (Integer.valueOf(mSchInfo.getBeginHour()) < 23) {
                    mSchInfo.setEndHour(Utility.FormatInt2(cal.get(Calendar.HOUR_OF_DAY) + 1));
                } else {
                    mSchInfo.setEndHour(mSchInfo.getBeginHour());
                }

                mSchInfo.setEndMin("0");
            }

            //処理モードによるボタン制御
            setButtonEnable();

            //画面項目-開始時間の設定
            this.calStartTime = mSchInfo.getStartDateTime();
            // This button text, formatted with FOMART, is what isValueChanged compares with the
            // original schedule, so it must be refreshed whenever calStartTime changes.
            btnStartTime.setText(Utility.getDateStr(FOMART, calStartTime.getTimeInMillis()));
            // The listener reads calStartTime when clicked, so the picker opens at whatever value
            // the last edit or the all-day box left there.
            btnStartTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //ボタン「開始時間」をクリックの場合、現在選択した開始時間を設定のダイアログを出す
                    showTimePickerDialog(calStartTime, R.id.btnStartTime);
                }
            });

            //画面項目-終了時間の設定
            this.calEndTime = mSchInfo.getEndDateTime();
            btnEndTime.setText(Utility.getDateStr(FOMART, calEndTime.getTimeInMillis()));
            btnEndTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //ボタン「終了時間」をクリックの場合、現在選択した終了時間を設定のダイアログを出す
                    showTimePickerDialog(calEndTime, R.id.btnEndTime);
                }
            });

            //画面項目-チェックボックス「終日」のイベント設定
            cbAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    // Unchecking only re-enables the buttons; the 00:00 and 23:59 times set while
                    // checked stay until the user picks new ones.
                    if (isChecked) {
                        //「終日」がON
                        //初期開始時間を設定、且つButtonを無効にする
                        calStartTime.set(Calendar.HOUR_OF_DAY, 0);
                        calStartTime.set(Calendar.MINUTE, 0);
                        btnStartTime.setEnabled(false);
                        btnStartTime.setText(Utility.getDateStr(FOMART,
                                calStartTime.getTimeInMillis()));

                        //初期終了時間を設定、且つButtonを無効にする
                        calEndTime.set(Calendar.HOUR_OF_DAY, 23);
                        calEndTime.set(Calendar.MINUTE, 59);
                        btnEndTime.setEnabled(false);
                        btnEndTime.setText(Utility.getDateStr(FOMART,
                                calEndTime.getTimeInMillis()));

                    } else {
                        //「終日」がOFF
                        //Buttonを有効にする
                        btnStartTime.setEnabled(true);
                        btnEndTime.setEnabled(true);
                    }
                }
            });

            //画面項目-スピナ「共有範囲」の設定
            String[] spRange = new String[] {
                    ResouceValue.shareRange(this, "0"),
                    ResouceValue.shareRange(this, "1"),
                    ResouceValue.shareRange(this, "2")
            };
            ArrayAdapter<String> spPriRangeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spRange);
            spPriRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spShareRange.setAdapter(spPriRangeAdapter);
            // The stored share range is parsed as an integer index, so it has to be "0", "1" or
            // "2" to select one of the three entries.
            spShareRange.setSelection(Integer.valueOf(mSchInfo.getShareRange()));

            final LinearLayout llBusyo = (LinearLayout) findViewById(R.id.llBusyo);
            spShareRange.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
            {

                // Android also calls this once after layout for the initial selection, so these
                // visibility rules apply on opening as well as on every later change.
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
                {
                    //「共有範囲」選択変化時

                    if (position == 0) {
                        // Range 0 hides the permission box and forces it on, so saving in that
                        // range sends edit permission "1"; the other ranges restore the stored
                        // value, dropping any toggle made before the switch.
                        cbPermission.setVisibility(View.GONE);
                        cbPermission.setChecked(true);
                    } else {
                        cbPermission.setVisibility(View.VISIBLE);
                        cbPermission.setChecked(mSchInfo.isEditPermission());
                    }

                    // Only range 1 uses department targets, so the department row is visible for
                    // that position alone.
                    if (position == 1) {
                        //部署指定の場合、部署選択を表示する
                        llBusyo.setVisibility(View.VISIBLE);
                    } else {
                        llBusyo.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });

            // initCheckEdit remembers the starting permission so isValueChanged can tell whether
            // the user toggled it.
            cbPermission.setChecked(mSchInfo.isEditPermission());
            initCheckEdit = mSchInfo.isEditPermission();

            // Initial visibility follows the stored range in the same way as the spinner listener,
            // before that listener first fires.
            if ("0".equals(mSchInfo.getShareRange())) {
                cbPermission.setVisibility(View.GONE);
            } else {
                cbPermission.setVisibility(View.VISIBLE);
            }

            //画面更新ボタンのイベント設定
            btnSave.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    saveRecord();
                }
            });

            //画面閉じるボタンの設定
            btnClose.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    cancelEdit();
                }
            });

            //処理モードにより、自分の部署情報を取得する
            if (mOpenMode == 0 //処理モードが「新規」
                    || mOpenMode == 2 //処理モードが「編集」
                    || mOpenMode == 4
                    || mOpenMode == 3) {

                //部署リスト取得
                getBusyoList();
            }
        }
    }

    //部品の取得
    private void findViewById()
    {
        // This no-argument method overloads Activity.findViewById(int), which each call here
        // resolves to; it has to run before setButtonEnable and the listener setup in onCreate,
        // which dereference these fields.
        btnStartTime = (Button) findViewById(R.id.btnStartTime);
        btnEndTime = (Button) findViewById(R.id.btnEndTime);
        cbAllDay = (CheckBox) findViewById(R.id.ckAllday);

        // Both text fields start non-focusable, so they take no focus when the screen opens; the
        // first ACTION_DOWN makes the touched field focusable, and returning false lets normal
        // touch handling then focus it.
        View.OnTouchListener editTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View etView, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etView.setFocusable(true);
                    etView.setFocusableInTouchMode(true);
                }
                return false;
            }
        };

        this.etEvent = (EditText) findViewById(R.id.etEvent);
        this.etEvent.setFocusable(false);
        this.etEvent.setOnTouchListener(editTouchListener);

        this.etPlace = (EditText) findViewById(R.id.etPlace);
        this.etPlace.setFocusable(false);
        this.etPlace.setOnTouchListener(editTouchListener);

        spShareRange = (Spinner) findViewById(R.id.spinnerRange);
        spBusyo1 = (Spinner) findViewById(R.id.spinnerBusyo1);
        spBusyo2 = (Spinner) findViewById(R.id.spinnerBusyo2);
        spBusyo3 = (Spinner) findViewById(R.id.spinnerBusyo3);
        tvShareRange = (TextView) findViewById(R.id.shareRangeDetail);
        cbPermission = (CheckBox) findViewById(R.id.edit_permission);

        btnSave = (Button) findViewById(R.id.btnOK);
        btnClose = (Button) findViewById(R.id.btnCancel);
    }

    private void setButtonEnable()
    {
        // Called after onCreate has set the all-day box; an all-day schedule starts with both time
        // buttons disabled, matching what the checkbox listener does on later changes.
        if (mSchInfo.isAllDay()) {
            //「終日」がON
            //Buttonを無効にする
            btnStartTime.setEnabled(false);
            btnEndTime.setEnabled(false);
        }

        //他ユーザ登録・参照のみの場合、共有範囲スピナを非表示
        if (mOpenMode == 3 || mOpenMode == 4) {
            // In modes 3 and 4 the range is shown as text only and the permission box is locked,
            // and saveRecord also skips the share fields in these modes.
            spShareRange.setEnabled(false);
            spShareRange.setVisibility(View.GONE);
            tvShareRange.setVisibility(View.VISIBLE);

            cbPermission.setEnabled(false);
        } else {
            tvShareRange.setVisibility(View.GONE);
        }

        // Read-only mode locks every input and the save button, leaving only the close button
        // active.
        if (mOpenMode == 4) {
            btnSave.setEnabled(false);

            btnStartTime.setEnabled(false);
            btnEndTime.setEnabled(false);

            cbAllDay.setEnabled(false);

            etEvent.setEnabled(false);
            etEvent.setFocusable(false);
            etPlace.setEnabled(false);
            etPlace.setFocusable(false);

        }
    }

    //部署の取得
    private void getBusyoList()
    {
        // The two-argument callback receives the result code and the department list used to fill
        // the three spinners.
        FilesCopyThread c_copy = new FilesCopyThread(this);
        c_copy.commGetBusyoList();
        c_copy.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {
            public void onThreadEndListener(int result, List<CommFolderStatusHDP> busyoList)
            {
                mBusyoList = busyoList;

                CommPreferences obPreferences = new CommPreferences(getApplicationContext());
                // When preferences mark the calendar function as disabled, the screen closes with
                // RESULT_OK instead of filling the spinners.
                if (!obPreferences.isFuncDisable(obPreferences.getFuncCalendar())) {

                    int busyo1Index = 0;
                    int busyo2Index = 0;
                    int busyo3Index = 0;

                    // The array is one longer than the list because slot 0 is the empty entry;
                    // department i goes into slot i+1, so a list of 3 names yields 4 entries.
                    String[] arrArea = new String[busyoList.size() + 1];
                    arrArea[0] = "";

                    for (int i = 0; i < busyoList.size(); i++) {
                        arrArea[i + 1] = busyoList.get(i).getName();

                        // A department whose folder id equals a share target selects its slot; if
                        // several match, the last one wins, and with no match the spinner stays on
                        // the empty slot 0.
                        if (busyoList.get(i).getFolderId().equals(mSchInfo.getShareTarget1())) {
                            busyo1Index = i + 1;
                        }

                        if (busyoList.get(i).getFolderId().equals(mSchInfo.getShareTarget2())) {
                            busyo2Index = i + 1;
                        }

                        if (busyoList.get(i).getFolderId().equals(mSchInfo.getShareTarget3())) {
                            busyo3Index = i + 1;
                        }
                    }

                    ArrayAdapter<String> spAreaAdapter = new ArrayAdapter<String>(
                            ScheduleInputView.this, android.R.layout.simple_spinner_item, arrArea);
                    spAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spBusyo1.setAdapter(spAreaAdapter);
                    spBusyo2.setAdapter(spAreaAdapter);
                    spBusyo3.setAdapter(spAreaAdapter);

                    spBusyo1.setSelection(busyo1Index);
                    // The initial indexes are kept for isValueChanged, so any move away from them
                    // counts as an edit.
                    initBusyo1Index = busyo1Index;
                    spBusyo2.setSelection(busyo2Index);
                    initBusyo2Index = busyo2Index;
                    spBusyo3.setSelection(busyo3Index);
                    initBusyo3Index = busyo3Index;

                } else {
                    setResult(RESULT_OK);
                    ActivityManager.finishActivty(getClass().getSimpleName(), ScheduleInputView.this);
                }
            }

            public void onThreadEndListener(int okCnt)
            {
            }
        });
    }

    /**
     * Builds a modal date and time picker seeded from dateTime, and on OK writes the picked values
     * into calStartTime or calEndTime depending on btnID. The annotation covers setHour and
     * setMinute, which run only on API 23 and above through the version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
	private void showTimePickerDialog(Calendar dateTime, final int btnID)
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View cv = factory.inflate(R.layout.datetimepicker, null);

        LinearLayout llDateTime = (LinearLayout) cv.findViewById(R.id.llDateTime);

        Configuration cf = getResources().getConfiguration();
        // Orientation is chosen once when the dialog is built; after rotation
        // onConfigurationChanged dismisses the dialog, and the next one is built with the new
        // orientation.
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横の場合、DateTimeを横置きする
            llDateTime.setOrientation(LinearLayout.HORIZONTAL) ;
        } else {
            //縦の場合、DateTimeを縦置きする
            llDateTime.setOrientation(LinearLayout.VERTICAL) ;

        }

        datePicker = (DatePicker) cv.findViewById(R.id.DatePicker);
        // DatePicker and Calendar both count months from 0, so the month passes through without
        // adjustment.
        datePicker.init(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
                dateTime.get(Calendar.DAY_OF_MONTH),
                null);

        timePicker = (TimePicker) cv.findViewById(R.id.TimePicker);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older versions fall back to the deprecated
        // current-hour and current-minute setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(dateTime.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(dateTime.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(dateTime.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(dateTime.get(Calendar.MINUTE));
        }

        AlertDialog.Builder dlgBld = new AlertDialog.Builder(this);
        dlgBld.setIcon(R.drawable.titleicon);
        dlgBld.setTitle(btnID == R.id.btnStartTime ? R.string.sch_input_time
                : R.string.sch_input_end_time);
        dlgBld.setView(cv);

        dlgBld.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Clearing focus makes a picker commit a value still being typed into its text
                // field before the getters below read it.
                datePicker.clearFocus();
                timePicker.clearFocus();

                if (btnID == R.id.btnStartTime) {
                    //イベント「btnStartTime」の場合

                    calStartTime.set(datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());

                    btnStartTime.setText(Utility.getDateStr(FOMART,
                            calStartTime.getTimeInMillis()));

                    // The end moves only when the new start is later than it: it takes the start
                    // minute and is set one hour after the start. Example: start 14:30 on the 10th
                    // with an earlier end gives end 15:30 on the 10th.
                    if (calStartTime.compareTo(calEndTime) > 0) {
                        //「開始時間」> 「終了時間」の場合、開始時間よりも１時間遅い時間設定する

                        calEndTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        if (timePicker.getCurrentHour() < 23) {
                            calEndTime.set(datePicker.getYear(),
                                    datePicker.getMonth(),
                                    datePicker.getDayOfMonth());

                            calEndTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour() + 1);
                        } else {
                            // At hour 23 the end hour becomes 23 - 23 = 0 and the date moves
                            // forward; for example start 23:45 on the 10th gives end 00:45 on the
                            // 11th.
                            calEndTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour() - 23);
                            Calendar cal = Calendar.getInstance();
                            cal.set(datePicker.getYear(), datePicker.getDayOfMonth(), 1);

                            // If the picked day is below the helper calendar's maximum day count
                            // the end goes to the next day; otherwise it becomes day 1 of the next
                            // month, or of January in the next year when the picked month is 11.
                            if (datePicker.getDayOfMonth() < cal.getActualMaximum(Calendar.DATE)) {
                                calEndTime.set(datePicker.getYear(),
                                        datePicker.getMonth(),
                                        datePicker.getDayOfMonth() + 1);
                            } else {
                                calEndTime.set(Calendar.DATE, 1);
                                if (datePicker.getMonth() < 11) {
                                    calEndTime.set(Calendar.MONTH, datePicker.getMonth() + 1);
                                    calEndTime.set(Calendar.YEAR, datePicker.getYear());
                                } else {
                                    calEndTime.set(Calendar.MONTH, 0);
                                    calEndTime.set(Calendar.YEAR, datePicker.getYear() + 1);
                                }
                            }
                        }

                        btnEndTime.setText(Utility.getDateStr(FOMART,
                                calEndTime.getTimeInMillis()));
                    }
                } else {
                    //イベント「btnEndTime」の場合

                    calEndTime.set(datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());

                    // The end is taken as picked without comparing it to the start; saveRecord
                    // rejects an end before the start unless all-day is checked.
                    btnEndTime.setText(Utility.getDateStr(FOMART,
                            calEndTime.getTimeInMillis()));

                }
            }
        });

        // Cancel just closes the dialog; since it is not cancelable, Back and outside touches do
        // nothing, so the two buttons are the only exits.
        dlgBld.setNegativeButton(R.string.btn_com_cancel, null);

        dlgBld.setCancelable(false);

        // The dialog is kept in timePickerDialog so a configuration change can dismiss it.
        timePickerDialog = dlgBld.create();
        timePickerDialog.show();
    }

    /**
     * Maps a department spinner position back to a folder id: position 0 means none and returns
     * "", position n returns the id of entry n-1, so 3 gives entry 2; before the list has arrived
     * any position returns "".
     */
    private String getBusyoID(int spinnerIndex)
    {
        String strSyozokuId = "";
        if (spinnerIndex == 0) {
            //部署未選択
            strSyozokuId = "";
        } else {
            if (mBusyoList != null) {
                strSyozokuId = mBusyoList.get(spinnerIndex - 1).getFolderId();
            }
        }

        return strSyozokuId;
    }

    //スケジュール登録処理スレッド
    private class SchAddThread extends Thread
    {
        /**
         * The server call runs on this worker thread; its return code goes into the activity field
         * result, which run_procAddSchFinished reads after the post.
         */
        @Override
        public void run()
        {
            CommCoreSubUser netSubUser = new CommCoreSubUser(ScheduleInputView.this);

            // Mode 0 adds a new entry; every other mode that reaches a save sends an update
            // together with the start date captured when the screen opened.
            if (mOpenMode == 0) {
                //追加の場合
                result = netSubUser.addSchedule(mSchInfo);
            } else {
                //更新の場合
                result = netSubUser.updateSchedule(mOrgStartDate, mSchInfo);
            }

            // m_notify_handler is created with the activity on the UI thread, so the posted
            // runnable runs there and may touch widgets.
            m_notify_handler.post(run_procAddSchFinished);
        }
    }

    //ハンドラー
    final Handler m_notify_handler = new Handler();

    //日程登録処理完了
    final Runnable run_procAddSchFinished = new Runnable() {
        public void run()
        {

            // The field is cleared after dismissal so the next save creates a fresh progress
            // dialog.
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // Code 0 closes the screen with RESULT_OK; any other code goes to comErrorToast and
            // the screen stays open so the user can retry.
            if (result == 0) {
                //戻り値が「0：成功」の場合、画面を閉じる
                setResult(RESULT_OK);
                ActivityManager.finishActivty(getClass().getSimpleName(), ScheduleInputView.this);
            } else {
                //戻り値が「0：成功」ではない場合、エラーダイアログ出力する
                CommShowDialog dialog = new CommShowDialog(ScheduleInputView.this);
                dialog.comErrorToast(result);
            }
        }
    };

    //日程登録・変更
    private void saveRecord()
    {
        // Checks run in this order: network, start not after end unless all-day, non-empty
        // subject, and at least one department for range 1; the first failure shows a message and
        // returns before any server call.
        if (!CommShowDialog.isNetworkConnected(this)) {
            CommShowDialog.netWorkDialog(this);
        } else {

            if (cbAllDay.isChecked() == false && calStartTime.compareTo(calEndTime) > 0) {
                //「終日」の設定が「false」、且つ開始が終了時間より遅い場合
                //エラーを出力する
                Toast toast = Toast.makeText(this,
                        R.string.sch_input_date_error,
                        Toast.LENGTH_LONG);
                toast.show();

                return;
            }

            mSchInfo.setStartYear(Utility.FormatInt4(calStartTime.get(Calendar.YEAR)));
            // Months go back to 1-based here, so Calendar month 0 is stored as 0 + 1 = 1, the
            // inverse of what the ScheduleInfo fields hold.
            mSchInfo.setStartMonth(Utility.FormatInt2(calStartTime.get(Calendar.MONTH) + 1));
            mSchInfo.setStartDay(Utility.FormatInt2(calStartTime.get(Calendar.DATE)));

            mSchInfo.setBeginHour(Utility.FormatInt2(calStartTime.get(Calendar.HOUR_OF_DAY)));
            mSchInfo.setBeginMin(Utility.FormatInt2(calStartTime.get(Calendar.MINUTE)));

            mSchInfo.setEndYear(Utility.FormatInt4(calEndTime.get(Calendar.YEAR)));
            mSchInfo.setEndMonth(Utility.FormatInt2(calEndTime.get(Calendar.MONTH) + 1));
            mSchInfo.setEndDay(Utility.FormatInt2(calEndTime.get(Calendar.DATE)));

            mSchInfo.setEndHour(Utility.FormatInt2(calEndTime.get(Calendar.HOUR_OF_DAY)));
            mSchInfo.setEndMin(Utility.FormatInt2(calEndTime.get(Calendar.MINUTE)));
            // All-day and, below, edit permission are stored as "1" or "0" strings.
            mSchInfo.setIsAllDay(cbAllDay.isChecked() ? "1" : "0");

            String strEvent = etEvent.getText().toString();
            if ("".equals(strEvent)) {
                //「件名」が未設定の場合
                //エラーを出力する
                Toast toast = Toast.makeText(this,
                        R.string.sch_event_error,
                        Toast.LENGTH_LONG);
                toast.show();

                return;
            }

            mSchInfo.setEventDetail(strEvent);
            mSchInfo.setPosition(etPlace.getText().toString());

            // Share fields are written only in modes 0 and 2; in modes 3 and 4 the schedule keeps
            // the share settings it arrived with.
            if (mOpenMode == 0 || mOpenMode == 2) {

                String strShareRange = String.valueOf(spShareRange
                        .getSelectedItemPosition());
                // Range 1 must name at least one department, so all three spinners on the empty
                // position 0 are rejected.
                if ("1".equals(strShareRange)) {
                    if (spBusyo1.getSelectedItemPosition() == 0
                            && spBusyo2.getSelectedItemPosition() == 0
                            && spBusyo3.getSelectedItemPosition() == 0) {
                        Toast toast = Toast.makeText(this,
                                R.string.sch_input_busyo_error,
                                Toast.LENGTH_LONG);
                        toast.show();

                        return;
                    }

                }

                mSchInfo.setShareRange(strShareRange);
                // Each target becomes a folder id through getBusyoID, and an empty position gives
                // "".
                mSchInfo.setShareTarget1(getBusyoID(spBusyo1.getSelectedItemPosition()));
                mSchInfo.setShareTarget2(getBusyoID(spBusyo2.getSelectedItemPosition()));
                mSchInfo.setShareTarget3(getBusyoID(spBusyo3.getSelectedItemPosition()));
            }

            mSchInfo.setEditPermission(cbPermission.isChecked() ? "1" : "0");

            // A progress dialog is created only when none is showing; run_procAddSchFinished later
            // dismisses and clears it.
            if (m_dlgProg == null) {
                m_dlgProg = CommShowDialog.showProgDialog(this);
            }

            // The save then continues asynchronously; this method returns before the server
            // replies.
            new SchAddThread().start();
        }
    }

    //画面を閉じる
    private void cancelEdit()
    {
        // Read-only mode holds no edits, so it closes at once with RESULT_CANCELED and skips the
        // change check.
        if (mOpenMode == 4) {
            setResult(RESULT_CANCELED);
            ActivityManager.finishActivty(getClass().getSimpleName(), ScheduleInputView.this);
            return;
        }
        if (isValueChanged()) {
            //変更する項目がある場合、ダイアログを表示する
            CommShowDialog dialog = new CommShowDialog(this);
            // The listener closes the screen with RESULT_CANCELED whatever buttonId it receives.
            dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                public void OnClickListener(int buttonId) {
                    setResult(RESULT_CANCELED);
                    ActivityManager
                            .finishActivty(getClass().getSimpleName(), ScheduleInputView.this);
                }
            });
            dialog.disposeDialog(5);
        } else {
            setResult(RESULT_CANCELED);
            ActivityManager.finishActivty(getClass().getSimpleName(), ScheduleInputView.this);
        }
    }

    //項目変更かを判断
    private boolean isValueChanged()
    {
        boolean result = false;
        // && binds tighter than ||, so the range, department and permission checks count only in
        // modes 0 and 2, while all-day, dates, place and subject count in every mode. Dates are
        // compared as FOMART text, and the permission only when the range is not 0, since range 0
        // forces the box on.
        result = mSchInfo.isAllDay() != cbAllDay.isChecked()
                || !Utility.getDateStr(FOMART, mSchInfo.getStartDateTime().getTimeInMillis()).equals(
                        btnStartTime.getText().toString())
                || !Utility.getDateStr(FOMART, mSchInfo.getEndDateTime().getTimeInMillis()).equals(
                        btnEndTime.getText().toString())
                || !mSchInfo.getPosition().equals(etPlace.getText().toString())
                || !mSchInfo.getEventDetail().equals(etEvent.getText().toString())
                || (mOpenMode == 0 || mOpenMode == 2)
                && (!mSchInfo.getShareRange().equals(
                        String.valueOf(spShareRange.getSelectedItemPosition()))
                        || initBusyo1Index != spBusyo1.getSelectedItemPosition()
                        || initBusyo2Index != spBusyo2.getSelectedItemPosition()
                        || initBusyo3Index != spBusyo3.getSelectedItemPosition() || (spShareRange
                        .getSelectedItemPosition() != 0 && initCheckEdit != cbPermission
                        .isChecked()));

        return result;
    }

    //Backキーを押す
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        // Back is routed through cancelEdit and reported as handled, so the default finish never
        // runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEdit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    //画面回転の場合、ダイアログを閉じる
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Android calls this only for configuration changes the activity handles itself; the open
        // picker is dismissed, dropping any values picked but not confirmed.
        super.onConfigurationChanged(newConfig);

        if (timePickerDialog != null) {
            //ダイアログを閉じる
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }
    }
}
