package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.util.CommPreferences;

public class SettingViewTest extends StandInTest {

	@Test
	public void changedSettingsSurviveReopeningAndTakeEffect() throws Exception {
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		runStartedServices();
		assertEquals(1, ((GridView) top.findViewById(R.id.mainGrid)).getNumColumns());
		Folders.menu(top, "Settings");
		Intent open = shadowOf(top).getNextStartedActivity();
		SettingView set = Robolectric.buildActivity(SettingView.class, open).setup().get();
		assertEquals(R.id.rbMenuTypeList, ((RadioGroup) set.findViewById(R.id.rgMenuType)).getCheckedRadioButtonId());
		assertEquals(R.id.rbFromMonday, ((RadioGroup) set.findViewById(R.id.rgCalStart)).getCheckedRadioButtonId());
		set.findViewById(R.id.rbMenuTypeTile).performClick();
		set.findViewById(R.id.rbFromSunday).performClick();
		set.findViewById(R.id.ckAutoLock).performClick();
		set.findViewById(R.id.checkLog).performClick();
		set.finish();
		set = Robolectric.buildActivity(SettingView.class, new Intent(open).putExtra("TOP_MENU_TYPE", 0)).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.llCubeInfo).getVisibility());
		((Spinner) set.findViewById(R.id.spinnerTop)).setSelection(5);
		waitFor(() -> new CommPreferences(ctx).getCubeTop() == 5);
		set.finish();

		set = Robolectric.buildActivity(SettingView.class, open).setup().get();
		assertEquals(R.id.rbMenuTypeTile, ((RadioGroup) set.findViewById(R.id.rgMenuType)).getCheckedRadioButtonId());
		assertEquals(R.id.rbFromSunday, ((RadioGroup) set.findViewById(R.id.rgCalStart)).getCheckedRadioButtonId());
		assertTrue(((CheckBox) set.findViewById(R.id.ckAutoLock)).isChecked());
		assertTrue(((CheckBox) set.findViewById(R.id.checkLog)).isChecked());

		top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		assertEquals(2, ((GridView) top.findViewById(R.id.mainGrid)).getNumColumns());
		CalendarView cal = Robolectric.buildActivity(CalendarView.class, new Intent(ctx, CalendarView.class)).setup().get();
		assertEquals(R.drawable.cal_sun, shadowOf(((ImageView) cal.findViewById(R.id.ivWeek01)).getDrawable()).getCreatedFromResId());
	}
}
