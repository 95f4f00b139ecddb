/*
 * Plain holder for one layout element: a name, a position and size in whole units, and a float
 * font size. Only the name and font size can be read back here; x, y, width and height have
 * setters alone.
 */
package asia.proxure.keepdata.report;

/**
 * 日報レイアウト定義(dailyreport_lay の1要素)
 */
public class DailyReportLayout {

	private String name = null;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private float fontsize = 0;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public float getFontsize() {
		return fontsize;
	}
	public void setFontsize(float fontsize) {
		this.fontsize = fontsize;
	}
}
