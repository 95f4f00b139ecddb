/*
 * Holds one companion user's id, name and key plus an error code, with the strings starting empty
 * and the code at 0. exportSubXML renders the three strings as sibling XML elements, with no root
 * and no declaration, so they can be embedded in a larger document. The object is declared
 * Serializable so it can be passed between components as a whole.
 */
package asia.proxure.shareserver;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CompanionInfo implements Serializable {

	private static final long serialVersionUID = -3054882665534581861L;

	private String user_id = "";
	private String user_name = "";
	private String user_key = "";
	private int ErrorCode = 0;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String userId) {
		user_id = userId;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String userName) {
		user_name = userName;
	}

	public String getUser_key() {
		return user_key;
	}

	public void setUser_key(String userKey) {
		user_key = userKey;
	}

	/**
	 * Writes user_id, user_nm and user_key elements in that order through the Android
	 * XmlSerializer into a StringWriter, then cuts a fixed-length prefix that holds the
	 * declaration written by startDocument. Any exception is printed, and the method then returns
	 * the empty string that ret started with.
	 */
	public String exportSubXML(){
		XmlSerializer serialize = Xml.newSerializer();
		String ret = "";
		StringWriter sw = new StringWriter();
		try {
			serialize.setOutput(sw);
			serialize.startDocument("UTF-8", true);

			serialize.startTag("", "user_id");
			serialize.text(getUser_id());
			serialize.endTag("", "user_id");

			serialize.startTag("", "user_nm");
			serialize.text(getUser_name());
			serialize.endTag("", "user_nm");

			serialize.startTag("", "user_key");
			serialize.text(getUser_key());
			serialize.endTag("", "user_key");

			serialize.endDocument();

			// Strip the XML declaration
			ret = sw.toString().substring(56,sw.toString().length());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}
}
