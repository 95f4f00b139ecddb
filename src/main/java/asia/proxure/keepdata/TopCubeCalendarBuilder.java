/*
 * Draws a 256×256 ARGB bitmap showing a Calendar's day of the month and weekday by decoding digit
 * and weekday drawables and painting them on an off-screen Canvas. Each image comes from either
 * the small or the big table, depending on whether the display height from Utility.getDisplaySize
 * is at most 480. The constructor keeps the activity and its Resources, and generateBitmap is the
 * only public entry point.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import asia.proxure.keepdata.util.Utility;

import java.util.Calendar;

import jp.co.fendelia.R;

/**
 * カレンダ画像を作成するクラス。
 */ 
public class TopCubeCalendarBuilder {
	private Resources mResource;
	private Activity mActivity;
    /**
     * Indexed directly by a decimal digit 0–9; the entry for 0 is used for the tens digit of days
     * 1–9, although that image is not drawn.
     */
    private final int[] bitmapNumberTbl = {
            R.drawable.topnum_0,
            R.drawable.topnum_1,
            R.drawable.topnum_2,
            R.drawable.topnum_3,
            R.drawable.topnum_4,
            R.drawable.topnum_5,
            R.drawable.topnum_6,
            R.drawable.topnum_7,
            R.drawable.topnum_8,
            R.drawable.topnum_9,
    };

    private final int[] bitmapNumberBigTbl = {
            R.drawable.topnumb_0,
            R.drawable.topnumb_1,
            R.drawable.topnumb_2,
            R.drawable.topnumb_3,
            R.drawable.topnumb_4,
            R.drawable.topnumb_5,
            R.drawable.topnumb_6,
            R.drawable.topnumb_7,
            R.drawable.topnumb_8,
            R.drawable.topnumb_9,
    };

    /**
     * Slot 0 is a placeholder so that Calendar.DAY_OF_WEEK, which runs from 1 (SUNDAY) to 7
     * (SATURDAY), can index the table directly.
     */
    private final int[] bitmapDayOfWeekTbl = {
            0, /* 0 */
            R.drawable.topdow_sun, /* Calendar.SUNDAY */
            R.drawable.topdow_mon, /* Calendar.MONDAY */
            R.drawable.topdow_tue, /* Calendar.TUESDAY */
            R.drawable.topdow_wed, /* Calendar.WEDNESDAY */
            R.drawable.topdow_thu, /* Calendar.THURSDAY */
            R.drawable.topdow_fri, /* Calendar.FRIDAY */
            R.drawable.topdow_sat /* Calendar.SATURDAY */
    };

    private final int[] bitmapDayOfWeekBigTbl = {
            0, /* 0 */
            R.drawable.topdowb_sun, /* Calendar.SUNDAY */
            R.drawable.topdowb_mon, /* Calendar.MONDAY */
            R.drawable.topdowb_tue, /* Calendar.TUESDAY */
            R.drawable.topdowb_wed, /* Calendar.WEDNESDAY */
            R.drawable.topdowb_thu, /* Calendar.THURSDAY */
            R.drawable.topdowb_fri, /* Calendar.FRIDAY */
            R.drawable.topdowb_sat /* Calendar.SATURDAY */
    };
    
    /**
     * コンストラクタ。
     * @param activity アクティビティ
     */ 
    public TopCubeCalendarBuilder(Activity activity) {
        mActivity = activity;
        mResource = activity.getResources();
    }

    /**
     * 指定日付のカレンダー画像の作成。
     * @param date 日付データ
     * @return カレンダー画像
     */ 
    public Bitmap generateBitmap(Calendar date) {
        // DATE is the day of the month, 1 to 31, so day / 10 is 0 to 3 and day % 10 is 0 to 9,
        // which stays inside the digit tables.
        int day = date.get(Calendar.DATE);
        int dow = date.get(Calendar.DAY_OF_WEEK);
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

        Bitmap bitmapDow = getBitmapDayOfWeek(dow);
        // For example, day 23 splits into a tens digit of 2 and a ones digit of 3, while day 7
        // gives 0 and 7.
        Bitmap bitmapTenth = getBitmapNumber(day / 10);
        Bitmap bitmapOneth = getBitmapNumber(day % 10);

        // Two-digit days draw the tens digit at (68,73) and the ones digit at (108,97);
        // single-digit days draw one digit at (89,89). The weekday image is always drawn at
        // (140,50).
        if (day / 10 != 0) {
            Canvas offScreen = new Canvas(bitmap); 
            offScreen.drawBitmap(bitmapDow, 140, 50, null);
            offScreen.drawBitmap(bitmapTenth, 68, 73, null);
            offScreen.drawBitmap(bitmapOneth, 108, 97, null);
        } else {
            Canvas offScreen = new Canvas(bitmap); 
            offScreen.drawBitmap(bitmapDow, 140, 50, null);
            offScreen.drawBitmap(bitmapOneth, 89, 89, null);
        }

        return bitmap;
    }

    /**
     * 数字の画像取得。
     * @param number 数字
     * @return 数字の画像
     */ 
    private Bitmap getBitmapNumber(int number) {
        Bitmap bitmap;
        // The display size is read on every call, so each image picks its table separately; a
        // height of 480 or less uses the small images.
        if (Utility.getDisplaySize(mActivity).y <= 480){
            bitmap = BitmapFactory.decodeResource(mResource, bitmapNumberTbl[number]);
        }else{
            bitmap = BitmapFactory.decodeResource(mResource, bitmapNumberBigTbl[number]);
        }
        return bitmap;
    }
    
    /**
     * 曜日の画像取得。
     * @param dow 曜日
     * @return 曜日の画像
     */ 
    private Bitmap getBitmapDayOfWeek(int dow) {
        Bitmap bitmap;
        // The weekday image uses the same 480 threshold, so it matches the digit size picked on
        // the same display.
        if (Utility.getDisplaySize(mActivity).y <= 480){
            bitmap = BitmapFactory.decodeResource(mResource, bitmapDayOfWeekTbl[dow]);
        }else{
            bitmap = BitmapFactory.decodeResource(mResource, bitmapDayOfWeekBigTbl[dow]);
        }
        return bitmap;
    }
}
