/*
 * Draws a month-and-year tile from images: a month picture chosen by zero-based month, then the
 * year's four decimal digits as separate digit images in a row, followed by one more fixed image.
 * Its size comes from the first month image, not from the layout's constraints. Setters only store
 * values; nothing is decoded until onDraw, which decodes every image on each pass.
 */
package asia.proxure.keepdata.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.fendelia.R;

public class CalYearMonthView extends ImageView {
  /**
   * Digit images indexed by digit value 0 to 9 in the first ten entries.
   */
  private static final int[] yearTable = {
      R.drawable.cal_year_00,
      R.drawable.cal_year_01,
      R.drawable.cal_year_02,
      R.drawable.cal_year_03,
      R.drawable.cal_year_04,
      R.drawable.cal_year_05,
      R.drawable.cal_year_06,
      R.drawable.cal_year_07,
      R.drawable.cal_year_08,
      R.drawable.cal_year_09,
      R.drawable.cal_year_11
  };
  /**
   * Twelve month images indexed by zero-based month, matching the month CalMonthSelectDialog
   * passes in.
   */
  private static final int[] monthTable = {
      R.drawable.cal_month_01,
      R.drawable.cal_month_02,
      R.drawable.cal_month_03,
      R.drawable.cal_month_04,
      R.drawable.cal_month_05,
      R.drawable.cal_month_06,
      R.drawable.cal_month_07,
      R.drawable.cal_month_08,
      R.drawable.cal_month_09,
      R.drawable.cal_month_10,
      R.drawable.cal_month_11,
      R.drawable.cal_month_12,
  };
  /**
   * Offset in pixels of the first year digit from the top-left corner.
   */
  private static final int Y_TOP = 10;
  private static final int Y_LEFT = 20;
  private String subText = null;
  private String mainText = null;
  private int year = 2010;
  private int month = 1;
  private int index;
  
  public CalYearMonthView(Context context) {
    super(context);
  }
  public CalYearMonthView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttribute(attrs);
  }
  private void initAttribute(AttributeSet attrs) {
    mainText = attrs.getAttributeValue(null, "mainText");
  }
  /**
   * Measures from the first month image regardless of the given specs, so every tile has the same
   * size; the decoded bitmap is recycled since only its dimensions are needed.
   */
  @Override protected void onMeasure(int widthSpec, int heightSpec) {
    Bitmap work = BitmapFactory.decodeResource(getResources(), monthTable[0]);
    setMeasuredDimension(work.getWidth(), work.getHeight());
    work.recycle();
  }
  @Override protected void onDraw(Canvas canvas) {
    Resources res = getResources();
    // month must be 0 to 11 here to stay inside monthTable.
    Bitmap bmp = BitmapFactory.decodeResource(res, monthTable[month]);
    canvas.drawBitmap(bmp, 0, 0, null);
    
    // Splits the year into digits: 2025 gives 2, 0, 2 and 5, drawn at x = 20, 20 + w, 20 + 2w and
    // 20 + 3w, where w is the width of the thousands digit image, so the digit images are spaced
    // as if they share that width.
    Bitmap y1000 = BitmapFactory.decodeResource(res, yearTable[year / 1000]);
    Bitmap y0100 = BitmapFactory.decodeResource(res, yearTable[(year % 1000) / 100]);
    Bitmap y0010 = BitmapFactory.decodeResource(res, yearTable[(year % 100) / 10]);
    Bitmap y0001 = BitmapFactory.decodeResource(res, yearTable[year % 10]);
    Bitmap y9999 = BitmapFactory.decodeResource(res, R.drawable.cal_year_11);
    int w = y1000.getWidth();
    canvas.drawBitmap(y1000, Y_LEFT, Y_TOP, null);
    canvas.drawBitmap(y0100, w + Y_LEFT, Y_TOP, null);
    canvas.drawBitmap(y0010, w * 2 + Y_LEFT, Y_TOP, null);
    canvas.drawBitmap(y0001, w * 3 + Y_LEFT, Y_TOP, null);
    // The last image follows the fourth digit at the same spacing.
    canvas.drawBitmap(y9999, w * 4 + Y_LEFT, Y_TOP, null);
  }
  
  public String getMainText() {
    return mainText;
  }
  public void setMainText(String value) {
    this.mainText = value;
  }
  public void setSubText(String value) {
    this.subText = value;
  }
  public String getSubText() {
    return this.subText;
  }
  public void setYear(int value) {
    this.year = value;
  }
  public int getYear() {
    return this.year;
  }
  public void setMonth(int value) {
    this.month = value;
  }
  public int getMonth() {
    return this.month;
  }
  public int getIndex() {
    return index;
  }
  public void setIndex(int value) {
    this.index = value;
  }
}
