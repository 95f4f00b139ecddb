/*
 * Shows a horizontally scrolling gallery of month tiles covering three years centred on a given
 * year, and returns the tapped month to the caller. onCreate takes year and zero-based month from
 * the intent extras, or today's date when there are none, and scrolls the gallery to that month in
 * the middle year. A tap, when the network is connected, writes the chosen year and month into the
 * SELECT_RESULT shared preferences, sets RESULT_OK and closes; the close button sets
 * RESULT_CANCELED. ImageAdapter and the click handler share one position-to-date mapping through
 * dispYear and DISP_YEARS.
 */
package asia.proxure.keepdata.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.util.Calendar;

import jp.co.fendelia.R;

public class CalMonthSelectDialog extends BaseActivity {
	private Gallery gallary;
	private String mClassName = "CalMonthSelectDialog";
	/**
	 * Number of years shown; the gallery holds 12 * DISP_YEARS tiles, and DISP_YEARS / 2 years
	 * (one, for 3) come before dispYear.
	 */
	private final int DISP_YEARS = 3;
	/**
	 * Year placed in the middle of the gallery; read by both the adapter and the click handler.
	 */
	private int dispYear;

	// ///////////////////////////////////////////////////
	// onCreate
	// ///////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.monsel);

		Calendar cal = Calendar.getInstance();
		dispYear = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, and the same zero-based month is used for gallery
		// positions and the stored result.
		int dispMonth = cal.get(Calendar.MONTH);

		Bundle bundle = this.getIntent().getExtras();

		// When extras exist both keys are read from them, and a missing key there yields 0 from
		// Bundle.getInt rather than today's value.
		if (bundle != null) {
			dispYear = bundle.getInt("YEAR");
			dispMonth = bundle.getInt("MONTH");
		}

		int dispWidth = Utility.getDisplaySize(this).x;

		mClassName = this.getClass().getSimpleName();

		gallary = (Gallery) findViewById(R.id.gallery);
		gallary.setAdapter(new ImageAdapter(this));
		gallary.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams param = gallary.getLayoutParams();
		// Stretches the gallery to the full display width.
		param.width = dispWidth;
		gallary.setLayoutParams(param);
		// With three years this is 12 + dispMonth, the given month within the middle year; for
		// example month 4 selects position 16.
		gallary.setSelection((DISP_YEARS / 2) * 12 + dispMonth);

		gallary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Without a connection the selection is discarded and the dialog stays open.
				if (!CommShowDialog.isNetworkConnected(CalMonthSelectDialog.this)) {
					CommShowDialog.netWorkDialog(CalMonthSelectDialog.this);
					return;
				}
				
				SharedPreferences setting = getSharedPreferences(
						"SELECT_RESULT", 0);
				SharedPreferences.Editor ed = setting.edit();

				// Position 27 with dispYear 2024 gives year offset 2 and month 3, stored as year
				// 2024 + 2 - 1 = 2025 and month index 3, the fourth month.
				int selectYear = (position / 12);
				int selectMonth = (position % 12);

				ed.putInt("YEAR", dispYear + selectYear - (DISP_YEARS / 2));
				ed.putInt("MONTH", selectMonth);
				// commit writes synchronously, so the values are in place before the caller
				// receives the result.
				ed.commit();

				setResult(Activity.RESULT_OK);

				Log.v("FendeLia", "position=" + String.valueOf(position));

				// close
				ActivityManager.finishActivty(mClassName,
						CalMonthSelectDialog.this);
			}
		});

		Button btn = (Button) findViewById(R.id.ButtonMonClose);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 閉じる
				setResult(Activity.RESULT_CANCELED);
				ActivityManager
						.finishActivty(mClassName, CalMonthSelectDialog.this);
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// Closes without setting a result and reports the key as not handled.
		case KeyEvent.KEYCODE_BACK:
			// 閉じる
			ActivityManager.finishActivty(mClassName, this);
			ret = false;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery1 style as the tile background and recycles
			// the TypedArray, which must be released after use.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		// ///////////////////////////////////////////////////
		// getCount
		// ///////////////////////////////////////////////////
		public int getCount() {
			return 12 * DISP_YEARS;
		}

		// ///////////////////////////////////////////////////
		// getItem
		// ///////////////////////////////////////////////////
		public Object getItem(int position) {
			return position;
		}

		// ///////////////////////////////////////////////////
		// getItemId
		// ///////////////////////////////////////////////////
		public long getItemId(int position) {
			return position;
		}

		// ///////////////////////////////////////////////////
		// getView
		// ///////////////////////////////////////////////////
		public View getView(int position, View convertView, ViewGroup parent) {

			// Relies on the adapter having been built with an Activity to reach its layout
			// inflater.
			Activity act = (Activity) mContext;
			CalYearMonthView dummy = (CalYearMonthView) act.getLayoutInflater()
					.inflate(R.layout.monsel_item, null);

			// Same mapping as the click handler: position / 12 years after the first shown year,
			// and position % 12 as the zero-based month, with the label adding 1 for display.
			int workYear = dispYear + (position / 12) - (DISP_YEARS / 2);
			int workMon = (position % 12);

			dummy.setMainText(String.valueOf(workMon + 1)
					+ getString(R.string.month));
			dummy.setSubText(String.valueOf(workYear) + getString(R.string.year));
			dummy.setYear(workYear);
			dummy.setMonth(workMon);

			dummy.setBackgroundResource(mGalleryItemBackground);
			return dummy;
		}
	}// ImageAdapter

}
