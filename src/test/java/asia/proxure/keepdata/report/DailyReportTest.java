package asia.proxure.keepdata.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.calendar.ScheduleFlickActivity;
import asia.proxure.keepdata.util.AppCommon;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 23, off in this build (AppCommon.REPORT_ADD false): its screens, opened as the calendar would open them. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class DailyReportTest extends StandInTest {

	private static void edits(View v, List<EditText> out) {
		if (v instanceof EditText) out.add((EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
	}

	private static Button button(DailyReportEditView a, String text) {
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString() + ((Button) v).getHint())) return (Button) v;
		}
		throw new AssertionError(text);
	}

	@Test
	public void reportFormBuildsFromItsXmlIsSavedAndListedForTheDay() throws Exception {
		assertFalse(AppCommon.REPORT_ADD);
		// Every entity of the form has its layout and its control (the edit screen dereferences both).
		List<DailyReportEntity> form = DailyReportXmlParse.getDailyReportEntity(ctx, 0, null);
		assertNotNull(form);
		boolean[] types = new boolean[DailyReportControl.CTRLTYPE_TAG.values().length];
		for (DailyReportEntity e : form) {
			assertNotNull(e.getName(), e.getLayout());
			assertNotNull(e.getName(), e.getControl());
			types[e.getControl().getControlType()] = true;
		}
		for (boolean t : types) assertTrue(t);  // each kind of widget the screen wires up is there

		// New report for today (CalendarView menu 12): the detail is required, then it is saved under /FILE/Report.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		DailyReportEditView edit = Robolectric.buildActivity(DailyReportEditView.class,
				new Intent(ctx, DailyReportEditView.class).putExtra("MODE", 0).putExtra("DATE", today)).setup().get();
		String shown = Screens.texts(edit.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[Daily report]") && shown.contains("[Visit]") && shown.contains("[Office work]"));
		List<EditText> fields = new ArrayList<EditText>();
		edits(edit.getWindow().getDecorView(), fields);  // purpose, detail, send to
		Button save = button(edit, edit.getString(R.string.btn_com_save) + "null");
		// Its file button opens the attachment list (nothing attached yet).
		button(edit, "Attach files").performClick();  // the control's input tip
		SelectAttachedFileView files = Robolectric.buildActivity(SelectAttachedFileView.class,
				shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(0, files.getListView().getAdapter().getCount());
		save.performClick();
		assertEquals(edit.getString(R.string.rpt_detail_error), ShadowToast.getTextOfLatestToast());
		fields.get(0).setText("Client visit");
		fields.get(1).setText("Agreed on the spring order.");
		save.performClick();
		waitFor(edit::isFinishing);
		File[] saved = new File(tmp.getRoot(), "storage/files/my/Report/" + today).listFiles();
		assertEquals(1, saved.length);
		String xml = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
		assertTrue(xml, xml.contains("Agreed on the spring order."));

		// The day's report list (the report panel of the day's list) reads it back.
		MyPanelSwitcher.VIEW_INDEX = 1;
		ScheduleFlickActivity day = Robolectric.buildActivity(ScheduleFlickActivity.class).setup().get();
		ReportListView reports = (ReportListView) day.findViewById(R.id.reportlist);
		waitFor(() -> reports.getAdapter() != null && reports.getAdapter().getCount() == 1);  // read, then shown
		ReportStatus r = reports.getRptList().get(0);
		assertEquals("Client visit", r.getPurpose());
		assertEquals("Agreed on the spring order.", r.getDailyDetail());

		// Long press, delete, confirm: the report leaves the list.
		reports.getOnItemLongClickListener().onItemLongClick(reports, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> reports.getAdapter().getCount() == 0);
	}
}
