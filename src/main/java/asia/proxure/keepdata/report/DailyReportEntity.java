/*
 * Holds one daily-report item: a name and type, its default value, and separate string, date and
 * int values. It also links the layout and control found for it. The string fields start as "" and
 * the int fields start as 0, so only the name, layout and control can be null.
 */
package asia.proxure.keepdata.report;

/**
 * 日報の1項目(dailyreport_eti または保存済み日報の entityDefine)。
 * 名前の一致するレイアウトとコントロールを持つ。
 */
public class DailyReportEntity {

	/**
	 * Null until set; this is the key that is matched against the layout and control names.
	 */
	private String name = null;
	private int type = 0;
	private String defaultValue = "";
	/**
	 * Each kind of value has its own field, and setting one leaves the others unchanged.
	 */
	private String value = "";
	private String dateValue = "";
	private int intValue = 0;
	/**
	 * Both links stay null until set, so code that reads them must handle null.
	 */
	private DailyReportLayout layout = null;
	private DailyReportControl control = null;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDateValue() {
		return dateValue;
	}
	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}
	public int getIntValue() {
		return intValue;
	}
	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
	public DailyReportLayout getLayout() {
		return layout;
	}
	public void setLayout(DailyReportLayout layout) {
		this.layout = layout;
	}
	public DailyReportControl getControl() {
		return control;
	}
	public void setControl(DailyReportControl control) {
		this.control = control;
	}
}
