/*
 * Draws one day cell of a calendar as stacked bitmaps: a numbered day image picked by day of month
 * and kind, then an optional cursor and optional morning and afternoon markers. Callers set year,
 * month, day and kind through setters, and the layout supplies the size through onSizeChanged.
 * Once all six values hold something other than -1 and no base bitmap exists yet, createBaseBitmap
 * decodes the images. onDraw decodes them again on every pass, so the current day, kind and
 * scaling matrix are what appear. The cursor and marker flags are read only at draw time.
 */
package asia.proxure.keepdata.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.fendelia.R;

public class CalDateView extends ImageView {
  /**
   * Drawable ids for weekday cells, one per day of month, where entry i is day i + 1; all five
   * tables are indexed by day - 1 and so keep 31 entries in the same order.
   */
  private static final int[] normalTable = {
      R.drawable.c01_weekday,
      R.drawable.c02_weekday,
      R.drawable.c03_weekday,
      R.drawable.c04_weekday,
      R.drawable.c05_weekday,
      R.drawable.c06_weekday,
      R.drawable.c07_weekday,
      R.drawable.c08_weekday,
      R.drawable.c09_weekday,
      R.drawable.c10_weekday,
      R.drawable.c11_weekday,
      R.drawable.c12_weekday,
      R.drawable.c13_weekday,
      R.drawable.c14_weekday,
      R.drawable.c15_weekday,
      R.drawable.c16_weekday,
      R.drawable.c17_weekday,
      R.drawable.c18_weekday,
      R.drawable.c19_weekday,
      R.drawable.c20_weekday,
      R.drawable.c21_weekday,
      R.drawable.c22_weekday,
      R.drawable.c23_weekday,
      R.drawable.c24_weekday,
      R.drawable.c25_weekday,
      R.drawable.c26_weekday,
      R.drawable.c27_weekday,
      R.drawable.c28_weekday,
      R.drawable.c29_weekday,
      R.drawable.c30_weekday,
      R.drawable.c31_weekday
  }; 
  /**
   * Images chosen for KIND_SATURDAY, indexed the same way as normalTable.
   */
  private static final int[] saturdayTable = {
      R.drawable.c01_suturday,
      R.drawable.c02_suturday,
      R.drawable.c03_suturday,
      R.drawable.c04_suturday,
      R.drawable.c05_suturday,
      R.drawable.c06_suturday,
      R.drawable.c07_suturday,
      R.drawable.c08_suturday,
      R.drawable.c09_suturday,
      R.drawable.c10_suturday,
      R.drawable.c11_suturday,
      R.drawable.c12_suturday,
      R.drawable.c13_suturday,
      R.drawable.c14_suturday,
      R.drawable.c15_suturday,
      R.drawable.c16_suturday,
      R.drawable.c17_suturday,
      R.drawable.c18_suturday,
      R.drawable.c19_suturday,
      R.drawable.c20_suturday,
      R.drawable.c21_suturday,
      R.drawable.c22_suturday,
      R.drawable.c23_suturday,
      R.drawable.c24_suturday,
      R.drawable.c25_suturday,
      R.drawable.c26_suturday,
      R.drawable.c27_suturday,
      R.drawable.c28_suturday,
      R.drawable.c29_suturday,
      R.drawable.c30_suturday,
      R.drawable.c31_suturday
  };
  /**
   * Images chosen for KIND_HOLIDAY, indexed by day - 1.
   */
  private static final int[] holidayTable = {
      R.drawable.c01_sunday,
      R.drawable.c02_sunday,
      R.drawable.c03_sunday,
      R.drawable.c04_sunday,
      R.drawable.c05_sunday,
      R.drawable.c06_sunday,
      R.drawable.c07_sunday,
      R.drawable.c08_sunday,
      R.drawable.c09_sunday,
      R.drawable.c10_sunday,
      R.drawable.c11_sunday,
      R.drawable.c12_sunday,
      R.drawable.c13_sunday,
      R.drawable.c14_sunday,
      R.drawable.c15_sunday,
      R.drawable.c16_sunday,
      R.drawable.c17_sunday,
      R.drawable.c18_sunday,
      R.drawable.c19_sunday,
      R.drawable.c20_sunday,
      R.drawable.c21_sunday,
      R.drawable.c22_sunday,
      R.drawable.c23_sunday,
      R.drawable.c24_sunday,
      R.drawable.c25_sunday,
      R.drawable.c26_sunday,
      R.drawable.c27_sunday,
      R.drawable.c28_sunday,
      R.drawable.c29_sunday,
      R.drawable.c30_sunday,
      R.drawable.c31_sunday
  };
  /**
   * Images chosen for KIND_CURRENT, indexed by day - 1.
   */
  private static final int[] currentTable = {
      R.drawable.c01_today,
      R.drawable.c02_today,
      R.drawable.c03_today,
      R.drawable.c04_today,
      R.drawable.c05_today,
      R.drawable.c06_today,
      R.drawable.c07_today,
      R.drawable.c08_today,
      R.drawable.c09_today,
      R.drawable.c10_today,
      R.drawable.c11_today,
      R.drawable.c12_today,
      R.drawable.c13_today,
      R.drawable.c14_today,
      R.drawable.c15_today,
      R.drawable.c16_today,
      R.drawable.c17_today,
      R.drawable.c18_today,
      R.drawable.c19_today,
      R.drawable.c20_today,
      R.drawable.c21_today,
      R.drawable.c22_today,
      R.drawable.c23_today,
      R.drawable.c24_today,
      R.drawable.c25_today,
      R.drawable.c26_today,
      R.drawable.c27_today,
      R.drawable.c28_today,
      R.drawable.c29_today,
      R.drawable.c30_today,
      R.drawable.c31_today
  };
  /**
   * Images chosen for KIND_OTHER, indexed by day - 1.
   */
  private static final int[] otherTable = {
      R.drawable.c01_otherday,
      R.drawable.c02_otherday,
      R.drawable.c03_otherday,
      R.drawable.c04_otherday,
      R.drawable.c05_otherday,
      R.drawable.c06_otherday,
      R.drawable.c07_otherday,
      R.drawable.c08_otherday,
      R.drawable.c09_otherday,
      R.drawable.c10_otherday,
      R.drawable.c11_otherday,
      R.drawable.c12_otherday,
      R.drawable.c13_otherday,
      R.drawable.c14_otherday,
      R.drawable.c15_otherday,
      R.drawable.c16_otherday,
      R.drawable.c17_otherday,
      R.drawable.c18_otherday,
      R.drawable.c19_otherday,
      R.drawable.c20_otherday,
      R.drawable.c21_otherday,
      R.drawable.c22_otherday,
      R.drawable.c23_otherday,
      R.drawable.c24_otherday,
      R.drawable.c25_otherday,
      R.drawable.c26_otherday,
      R.drawable.c27_otherday,
      R.drawable.c28_otherday,
      R.drawable.c29_otherday,
      R.drawable.c30_otherday,
      R.drawable.c31_otherday
  };
  /**
   * Kind codes passed to setKind; each selects one of the five tables in getBitmapResourceId, and
   * any other value leaves the resource id at 0.
   */
  public static final int KIND_NORMAL = 0;
  public static final int KIND_SATURDAY = 1;
  public static final int KIND_HOLIDAY = 2;
  public static final int KIND_CURRENT = 3;
  public static final int KIND_OTHER  = 4;
  /**
   * -1 marks width, height, year, month, day and kind as not yet set; isInputCompleted waits until
   * none of them is -1.
   */
  private int width = -1;
  private int height = -1;
  private String mainText = null;
  private int year = -1;
  private int month = -1;
  private int day = -1;
  private boolean active = false;
  /**
   * Decoded images, replaced each time createBaseBitmap runs; baseBitmap being null is what lets
   * the setters and onSizeChanged trigger the first build.
   */
  private Bitmap baseBitmap;
  private Bitmap cursorBitmap;
  private Bitmap sceduleMorningBitmap;
  private Bitmap sceduleAfternoonBitmap;
  /**
   * Stored for callers; setting it can trigger the first build like the other setters, though its
   * value plays no part in choosing images.
   */
  private int index;
  /**
   * Flags for the morning and afternoon overlays, read only in onDraw.
   */
  private boolean morning = false;
  private boolean afternoon = false;
  private int kind = -1;
  /**
   * Optional transform applied to every decoded image; while null, images are drawn at their
   * resource size.
   */
  private Matrix mchangeSizeMatrix = null;
  
  public CalDateView(Context context) {
    super(context);
  }
  /**
   * Used when inflated from XML; reads the mainText attribute from the layout.
   */
  public CalDateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttribute(attrs);
  }
  private void initAttribute(AttributeSet attrs) {
    // Looks the attribute up with no namespace, so it must appear in the layout without a prefix;
    // an absent attribute leaves mainText null.
    mainText = attrs.getAttributeValue(null, "mainText");
  }
  /**
   * Records the laid-out size, which completes two of the six inputs isInputCompleted checks, and
   * builds the images if the other four were already set and nothing has been built.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.width = w;
    this.height = h;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  /**
   * Decodes the day image and the three overlays, then, if a matrix is set, replaces each with a
   * transformed copy, with the filter flag true smoothing the scaled result. All four go through
   * the same matrix so they keep matching sizes and line up when drawn at the origin.
   */
  private void createBaseBitmap() {
    baseBitmap = BitmapFactory.decodeResource(getResources(), getBitmapResourceId());
    cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_cursol);
    sceduleMorningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_event_morning);
    sceduleAfternoonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_event_afternoon);
    if(mchangeSizeMatrix != null){
      baseBitmap = Bitmap.createBitmap(baseBitmap,
                                       0, 0,
                                       baseBitmap.getWidth(), baseBitmap.getHeight(),
                                       mchangeSizeMatrix,
                                       true);
      cursorBitmap = Bitmap.createBitmap(cursorBitmap,
            0, 0,
            cursorBitmap.getWidth(), cursorBitmap.getHeight(),
            mchangeSizeMatrix,
            true);
      sceduleMorningBitmap = Bitmap.createBitmap(sceduleMorningBitmap,
            0, 0,
            sceduleMorningBitmap.getWidth(), sceduleMorningBitmap.getHeight(),
            mchangeSizeMatrix,
            true);
      sceduleAfternoonBitmap = Bitmap.createBitmap(sceduleAfternoonBitmap,
            0, 0,
            sceduleAfternoonBitmap.getWidth(), sceduleAfternoonBitmap.getHeight(),
            mchangeSizeMatrix,
            true);
    }
  }
  /**
   * Rebuilds the images from the current day, kind and matrix, then paints base, cursor, morning
   * and afternoon in that order at the origin, so each later layer covers the ones before it where
   * they overlap.
   */
  @Override protected void onDraw(Canvas canvas) {
    createBaseBitmap();
	  canvas.drawBitmap(baseBitmap, 0, 0, null);
    // Changing active or the morning and afternoon flags does not call invalidate, so the change
    // shows on the next redraw.
    if (active) {
      canvas.drawBitmap(cursorBitmap, 0, 0, null);
    }
    if (morning) {
      canvas.drawBitmap(sceduleMorningBitmap, 0, 0, null);
    }
    if (afternoon) {
      canvas.drawBitmap(sceduleAfternoonBitmap, 0, 0, null);
    }
  }
  /**
   * True once every input has a value other than -1; index, the flags and the matrix are not part
   * of this check.
   */
  private boolean isInputCompleted() {
    return !(year == -1
             || month == -1
             || day == -1
             || width == -1
             || height == -1
             || kind == -1);
  }
  /**
   * Limits the setter-triggered build to the first time; later changes to day or kind appear
   * through the rebuild in onDraw.
   */
  private boolean isNeedBitmapCreation() {
    return (baseBitmap == null);
  }
  /**
   * Maps day and kind to a drawable id; for example day 15 with KIND_SATURDAY reads
   * saturdayTable[14]. A day outside 1 to 31 or an unknown kind returns 0.
   */
  private int getBitmapResourceId() {
    int resourceId = 0;
    // The range test keeps day - 1 within the 31-entry tables.
    if ((0 < day) && (day < 32)) {
      switch (kind) {
        case KIND_NORMAL:
          resourceId = normalTable[day - 1];
          break;
        case KIND_SATURDAY:
          resourceId = saturdayTable[day - 1];
          break;
        case KIND_HOLIDAY:
          resourceId = holidayTable[day - 1];
          break;
        case KIND_CURRENT:
          resourceId = currentTable[day - 1];
          break;
        case KIND_OTHER:
          resourceId = otherTable[day - 1];
          break;
        default:
    }
	}
    return resourceId;
  }
  
  public void setActive(boolean value) {
    this.active = value;
  }
  public String getText() {
    return mainText;
  }
  public void setText(String value) {
    this.mainText = value;
  }
  public int getYear() {
    return year;
  }
  /**
   * Each of these setters stores its value and builds the images only if all inputs are now set
   * and none exist yet, so the order in which callers set year, month, day, kind and size does not
   * matter.
   */
  public void setYear(int value) {
    this.year = value;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  public int getMonth() {
    return month;
  }
  public void setMonth(int value) {
    this.month = value;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  public int getDay() {
    return day;
  }
  public void setDay(int value) {
    this.day = value;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  public int getIndex() {
    return index;
  }
  public void setIndex(int value) {
    this.index = value;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  public void setMorning(boolean flag) {
    morning = flag;
  }
  public boolean isMorning() {
    return morning;
  }
  public void setAfternoon(boolean flag) {
    afternoon = flag;
  }
  public boolean isAfternoon() {
    return afternoon;
  }
  public void setKind(int kind) {
    this.kind = kind;
    if (isInputCompleted() && isNeedBitmapCreation()) {
      createBaseBitmap();
    }
  }
  public int getKind() {
    return kind;
  }
  
  /**
   * Takes effect on the next createBaseBitmap, which onDraw runs on every pass.
   */
  public void setChangeSizeMatrix(Matrix matrix) {
    mchangeSizeMatrix = matrix;
  }
}
