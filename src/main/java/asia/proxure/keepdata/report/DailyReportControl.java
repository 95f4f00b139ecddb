/*
 * Holds the definition of one daily-report control: its type code, name, input hint, editable flag
 * and a list of titles. Each value stays at its default until it is set.
 */
package asia.proxure.keepdata.report;

/**
 * 日報コントロール定義(dailyreport_ctl の1要素)
 */
public class DailyReportControl {

	/** controlType の値はこの順序の ordinal */
	public enum CTRLTYPE_TAG {
		/**
		 * A controlType of n means values()[n]; for example, 2 is CT_DATE and 6 is CT_SELECT_ADDR.
		 */
		CT_LABEL, CT_TEXT, CT_DATE, CT_SEG, CT_MULTILINE_TEXT, CT_SELECT_FILE, CT_SELECT_ADDR
	}

	/**
	 * -1 means no type has been set and matches no enum constant.
	 */
	private int controlType = -1;
	private String name = null;
	private String inputTip = "";
	private int editable = 0;
	/**
	 * Stays null until set, so callers must check it before use.
	 */
	private String[] titleList = null;

	public int getControlType() {
		return controlType;
	}
	public void setControlType(int controlType) {
		this.controlType = controlType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInputTip() {
		return inputTip;
	}
	public void setInputTip(String inputTip) {
		this.inputTip = inputTip;
	}
	public int getEditable() {
		return editable;
	}
	public void setEditable(int editable) {
		this.editable = editable;
	}
	public String[] getTitleList() {
		return titleList;
	}
	public void setTitleList(String[] titleList) {
		this.titleList = titleList;
	}
}
