/*
 * Exercises the month calendar. Helpers walk the view tree for CalDateView cells, wait for the
 * reload progress dialog to close, pick popup menu entries and fill ScheduleInputView. add() then
 * hands each input screen's result back to CalendarView so that it reloads. The test adds two
 * schedules and checks the half-day marks and the XML files under storage/schedule. It edits and
 * deletes schedules through ScheduleFlickActivity, and moves one month ahead with
 * CalMonthSelectDialog. settled() runs before each click on a day, because the cells are read
 * while a reload may still be running.
 */
package asia.proxure.keepdata.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Utility;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CalendarTest extends StandInTest {

	// Depth-first, adding a view before its children, so cells come out in layout order; views of
	// other types are skipped but still searched.
	static void collect(View v, List<CalDateView> out) {
		if (v instanceof CalDateView) out.add((CalDateView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The month view's cells, in grid order. */
	static List<CalDateView> cells(Activity cal) {
		List<CalDateView> out = new ArrayList<CalDateView>();
		collect(cal.findViewById(android.R.id.content), out);
		return out;
	}

	/** The cell of day d of the month shown. */
	static CalDateView day(Activity cal, int d) {
		// KIND_OTHER cells show days of neighbouring months; skipping them keeps, say, day 1 of
		// the next month in the last row from matching d = 1.
		for (CalDateView c : cells(cal)) if (c.getKind() != CalDateView.KIND_OTHER && c.getDay() == d) return c;
		throw new AssertionError("no day " + d);
	}

	/** Waits until the calendar's reload (month marks, then the day's events) is over: its progress dialog is gone. */
	static void settled() throws InterruptedException {
		// Passes both when no dialog was ever shown and when the latest one has closed.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	// A day counts as marked when either its morning or its afternoon flag is set.
	static boolean marked(CalDateView c) {
		return c.isMorning() || c.isAfternoon();
	}

	/** Picks an entry of the popup menu shown last. */
	static void pick(Activity a, String entry) {
		// The latest popup's content is a ListView of DialogItemBean rows, matched by item name; a
		// missing entry fails with its name.
		ListView list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(((DialogItemBean) list.getAdapter().getItem(i)).getItemName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(entry);
	}

	/** Fills the schedule input screen opened with intent, presses save; returns the screen. */
	private ScheduleInputView input(Intent intent, String subject, int shareRange) throws Exception {
		ScheduleInputView in = Robolectric.buildActivity(ScheduleInputView.class, intent).setup().get();
		Spinner busyo = (Spinner) in.findViewById(R.id.spinnerBusyo1);
		// Three entries in the department spinner show its list has loaded; index 2 is Sales.
		waitFor(() -> busyo.getAdapter() != null && busyo.getAdapter().getCount() == 3);
		((EditText) in.findViewById(R.id.etEvent)).setText(subject);
		((Spinner) in.findViewById(R.id.spinnerRange)).setSelection(shareRange);
		// Share range 1 is the department range, which needs a department chosen; with 0 the
		// department spinner is left alone.
		if (shareRange == 1) busyo.setSelection(2);  // "", General, Sales
		in.findViewById(R.id.btnOK).performClick();
		return in;
	}

	/** Day d, then the menu's new event: the intent of the input screen. */
	private static Intent newEvent(CalendarView cal, int d) throws InterruptedException {
		settled();
		day(cal, d).performClick();
		cal.getWindow().findViewById(R.id.image_button3).performClick();
		pick(cal, cal.getString(R.string.btn_com_new_event));
		// Takes the started intent off the queue, so later calls see only later starts.
		return shadowOf(cal).getNextStartedActivityForResult().intent;
	}

	private void add(CalendarView cal, int d, String subject, int shareRange) throws Exception {
		Intent intent = newEvent(cal, d);
		ScheduleInputView in = input(intent, subject, shareRange);
		waitFor(in::isFinishing);
		// Hands the input screen's result code to the calendar as if it had returned, which is
		// what triggers the calendar's reload.
		shadowOf(cal).receiveResult(intent, shadowOf(in).getResultCode(), null);
	}

	private String[] stored() {
		File[] fs = new File(tmp.getRoot(), "storage/schedule").listFiles();
		// listFiles gives null while the folder does not exist, which yields an empty array here.
		String[] out = new String[fs == null ? 0 : fs.length];
		for (int i = 0; i < out.length; i++) {
			try {
				out[i] = new String(Files.readAllBytes(fs[i].toPath()), "UTF-8");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return out;
	}

	@Test
	public void monthViewShowsSchedulesAddedEditedAndDeleted() throws Exception {
		// With weeks starting on Sunday, day 1 sits in the cell at index DAY_OF_WEEK - 1; a month
		// starting on a Wednesday (DAY_OF_WEEK 4) puts it at index 3.
		new CommPreferences(ctx).setCalStart(0);  // Settings: weeks start on Sunday
		// currentYear is static, so a value left by an earlier test would open another month.
		CalendarView.currentYear = 0;  // a new process opens on today
		CalendarView cal = Robolectric.buildActivity(CalendarView.class, new Intent()).setup().get();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		waitFor(() -> cells(cal).get(first.get(Calendar.DAY_OF_WEEK) - 1).getDay() == 1);

		add(cal, 10, "Dentist", 0);
		add(cal, 20, "Sales review", 1);
		// Both days are marked only after the reloads that follow each add, while day 15 has
		// nothing.
		waitFor(() -> marked(day(cal, 10)) && marked(day(cal, 20)));
		assertFalse(marked(day(cal, 15)));
		String[] two = stored();
		assertEquals(2, two.length);
		// The department range keeps the chosen department's folder id.
		assertTrue(String.join("\n", two), String.join("", two).matches("(?s).*<shareRange>1</shareRange><shareTarget1>\\d+</shareTarget1>.*"));

		// An empty subject is refused with the screen's message; nothing is sent.
		ScheduleInputView refused = input(newEvent(cal, 15), "", 0);
		// The empty subject shows sch_event_error as a toast and keeps the input screen open.
		assertEquals(cal.getString(R.string.sch_event_error), ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());

		// The day's list (long press) edits one schedule and deletes the other day's.
		settled();
		day(cal, 10).performLongClick();
		Intent list = shadowOf(cal).getNextStartedActivityForResult().intent;
		ScheduleFlickActivity flick = Robolectric.buildActivity(ScheduleFlickActivity.class, list).setup().get();
		ListView rows = (ListView) flick.findViewById(R.id.schedulelist);
		// A count of 2 is the one schedule of day 10 plus the footer row.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);  // the schedule and the footer
		rows.performItemClick(null, 0, 0);
		Intent edit = shadowOf(flick).getNextStartedActivityForResult().intent;
		ScheduleInputView in = Robolectric.buildActivity(ScheduleInputView.class, edit).setup().get();
		((EditText) in.findViewById(R.id.etEvent)).setText("Orthodontist");
		in.findViewById(R.id.btnOK).performClick();
		waitFor(in::isFinishing);
		shadowOf(flick).receiveResult(edit, shadowOf(in).getResultCode(), null);
		waitFor(() -> "Orthodontist".equals(text(rows, 0, R.id.bottomtext)));
		// Back finishes the list with a result code, which the calendar receives next and reloads
		// on.
		flick.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(cal).receiveResult(list, shadowOf(flick).getResultCode(), null);
		settled();
		day(cal, 20).performLongClick();
		list = shadowOf(cal).getNextStartedActivityForResult().intent;
		ScheduleFlickActivity flick20 = Robolectric.buildActivity(ScheduleFlickActivity.class, list).setup().get();
		ListView rows20 = (ListView) flick20.findViewById(R.id.schedulelist);
		waitFor(() -> rows20.getAdapter() != null && rows20.getAdapter().getCount() == 2);
		// The middle text starts with "[" + the department range name + "] - ", which is the
		// name's length plus 5 characters.
		assertEquals("[" + cal.getString(R.string.share_range_busyo) + "] - ", text(rows20, 0, R.id.middletext).substring(0,
				cal.getString(R.string.share_range_busyo).length() + 5));
		rows20.getAdapter().getView(0, null, rows20).findViewById(R.id.llDropMenu).performClick();
		pick(flick20, cal.getString(R.string.action_del));
		// The delete entry asks for confirmation; the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the footer row is left.
		waitFor(() -> rows20.getAdapter().getCount() == 1);
		flick20.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(cal).receiveResult(list, shadowOf(flick20).getResultCode(), null);
		// Day 20 loses its mark while day 10 keeps its edited schedule.
		waitFor(() -> !marked(day(cal, 20)) && marked(day(cal, 10)));
		assertEquals(1, stored().length);
		assertTrue(stored()[0].contains("<eventDetail>Orthodontist</eventDetail>"));

		// The month picker jumps to another month.
		settled();
		cal.findViewById(R.id.txtYearMon).performClick();
		Intent months = shadowOf(cal).getNextStartedActivityForResult().intent;
		CalMonthSelectDialog dialog = Robolectric.buildActivity(CalMonthSelectDialog.class, months).setup().get();
		Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery);
		// The test clicks gallery position 12 plus the current month index plus one to reach next
		// month; for March (MONTH 2) that is position 15.
		int next = 12 + first.get(Calendar.MONTH) + 1;
		gallery.performItemClick(null, next, next);
		shadowOf(cal).receiveResult(months, shadowOf(dialog).getResultCode(), null);
		// first moves to the same month, so the header text and the cell of day 1 can be checked
		// against it.
		first.add(Calendar.MONTH, 1);
		assertEquals(Utility.convMonthToEn(first.get(Calendar.MONTH) + 1) + " " + first.get(Calendar.YEAR),
				((TextView) cal.findViewById(R.id.txtYearMon)).getText().toString());
		// Day 10 of the new month holds no schedule, so it must be unmarked.
		waitFor(() -> cells(cal).get(first.get(Calendar.DAY_OF_WEEK) - 1).getDay() == 1 && !marked(day(cal, 10)));
	}

	// Builds a fresh row view from the adapter rather than reading one on screen.
	static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}
}
