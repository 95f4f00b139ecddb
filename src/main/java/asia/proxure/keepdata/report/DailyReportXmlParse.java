/*
 * Builds the daily report form model from XML and writes the edited form back out as XML.
 * getDailyReportEntity first loads layout definitions and then control definitions from app
 * resources. It then reads entity definitions from either a caller-supplied XML string or a
 * resource, and attaches to each named entity the layout and the control whose name matches.
 * writeDailyReportXml walks such an entity list and serializes each entity, taking the stored
 * value from the entity itself or from the form inputs passed in, depending on the attached
 * control's type. A null result from either public method signals that parsing or writing failed.
 */
package asia.proxure.keepdata.report;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ResouceValue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no instance state; every member is static, so the methods can be called without an object.
 */
public class DailyReportXmlParse {
	
	private static final String EMPTY = "";
	/**
	 * Field separator used only in the select-file branch of writeDailyReportXml.
	 */
	private static final String SEPARATOR = "|";
	
	/**
	 * Parses the layout resource into one DailyReportLayout per layoutDefine element, in document
	 * order. Returns null when the parser reports an XML or I/O error. A numeric child that fails
	 * Integer.parseInt or Float.parseFloat throws NumberFormatException out of the method instead,
	 * because only the two parser exceptions are caught.
	 */
	private static List<DailyReportLayout> getDailyReportLayout(Context context) {
		
		XmlResourceParser layoutXML = context.getResources().getXml(ResouceValue.rptLayoutXml());
		List<DailyReportLayout> drLayoutList = null;
		DailyReportLayout drLayout = null;
		// Holds the name of the most recently opened tag; it is not cleared at end tags.
		String oldNodeName = null;
		
		try {
			
			drLayoutList = new ArrayList<DailyReportLayout>();
			
			int eventType = layoutXML.getEventType();
			
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				
				// The pull parser gives no name for TEXT events, so the TEXT case relies on
				// oldNodeName saved at the preceding start tag.
				String nodeName = layoutXML.getName();
				
				switch (eventType) {
				
				case XmlResourceParser.START_DOCUMENT:
					break;
					
				case XmlResourceParser.START_TAG:
					oldNodeName = nodeName;
					if ("layoutDefine".equals(nodeName)) {
						// Child tags such as x or fontsize are expected inside a layoutDefine,
						// since their values are set on this object.
						drLayout = new DailyReportLayout();
					}
					break;
					
				// Text is routed by its enclosing tag: for <x>12</x> the text "12" arrives with
				// oldNodeName "x" and becomes setX(12). Text under tags not listed here is
				// ignored.
				case XmlResourceParser.TEXT:
					if ("x".equals(oldNodeName)) {
						drLayout.setX(Integer.parseInt(layoutXML.getText()));
					} else if ("y".equals(oldNodeName)) {
						drLayout.setY(Integer.parseInt(layoutXML.getText()));
					} else if ("width".equals(oldNodeName)) {
						drLayout.setWidth(Integer.parseInt(layoutXML.getText()));
					} else if ("height".equals(oldNodeName)) {
						drLayout.setHeight(Integer.parseInt(layoutXML.getText()));
					} else if ("fontsize".equals(oldNodeName)) {
						drLayout.setFontsize(Float.parseFloat(layoutXML.getText()));
					} else if ("name".equals(oldNodeName)) {
						drLayout.setName(layoutXML.getText());
					}
					break;
					
				case XmlResourceParser.END_TAG:
					if ("layoutDefine".equals(nodeName)) {
						
						// The object is added only when its closing layoutDefine tag is reached;
						// the reference is then dropped so the next layoutDefine starts a new one.
						drLayoutList.add(drLayout);
						drLayout = null;
					}
					break;
					
				default:
					break;
				}
				
				// next() advances to the following event, and the loop ends once END_DOCUMENT is
				// returned.
				eventType = layoutXML.next();
			}
			
		} catch (XmlPullParserException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 // Returning null rather than a partial list makes getDailyReportEntity abort.
			 drLayoutList = null;
			 
		} catch (IOException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 drLayoutList = null;
		} finally {
			
			// Runs on both success and failure, so the resource parser is released in every path.
			layoutXML.close();
		}
		
		return drLayoutList;
	}
	
	/**
	 * Parses the control resource the same way as the layout resource, except that any of six
	 * container tag names starts a new DailyReportControl. Returns null on parser errors, which
	 * makes getDailyReportEntity return null as well.
	 */
	private static List<DailyReportControl> getDailyReportControl(Context context) {
		
		XmlResourceParser controlXML = context.getResources().getXml(ResouceValue.rptControlXml());
		List<DailyReportControl> drControlList = null;
		DailyReportControl drControl = null;
		String oldNodeName = null;
		// Element names that each open and close one control definition; a matching start tag
		// creates the object and the matching end tag appends it.
		List<String> ctlTypeList = new ArrayList<String>();
		ctlTypeList.add("labelCtrlDef");
		ctlTypeList.add("dateCtrlDef");
		ctlTypeList.add("textCtrlDef");
		ctlTypeList.add("multilineTextCtrlDef");
		ctlTypeList.add("segCtrlDef");
		ctlTypeList.add("selFileCtrlDef");
		
		try {
			
			drControlList = new ArrayList<DailyReportControl>();
			
			int eventType = controlXML.getEventType();
			
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				
				String nodeName = controlXML.getName();
				
				switch (eventType) {
				
				case XmlResourceParser.START_DOCUMENT:
					break;
					
				case XmlResourceParser.START_TAG:
					oldNodeName = nodeName;
					if (ctlTypeList.contains(nodeName)) {
						drControl = new DailyReportControl();
					}
					break;
					
				case XmlResourceParser.TEXT:
					if ("controlType".equals(oldNodeName)) {
						drControl.setControlType(Integer.parseInt(controlXML.getText()));
					} else if ("name".equals(oldNodeName)) {
						drControl.setName(controlXML.getText());
					} else if ("inputTip".equals(oldNodeName)) {
						drControl.setInputTip(controlXML.getText());
					} else if ("editable".equals(oldNodeName)) {
						drControl.setEditable(Integer.parseInt(controlXML.getText()));
					} else if ("titleList".equals(oldNodeName)) {
						// titleList text holds the choices separated by '$', so "A$B$C" splits
						// into the three titles A, B and C. The '$' is escaped because split takes
						// a regular expression.
						String str = controlXML.getText();
						String[] titleList = str.split("\\$");
						drControl.setTitleList(titleList);
					} else if ("name".equals(oldNodeName)) {
						drControl.setName(controlXML.getText());
					}
					break;
					
				case XmlResourceParser.END_TAG:
					if (ctlTypeList.contains(nodeName)) {
						
						drControlList.add(drControl);
						drControl = null;
					}
					break;
					
				default:
					break;
				}
				
				eventType = controlXML.next();
			}
			
		} catch (XmlPullParserException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 drControlList = null;
			 
		} catch (IOException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 drControlList = null;
		} finally {
			
			controlXML.close();
		}
		
		return drControlList;
	}
	
	/**
	 * Produces the form entities, each linked to its layout and control by name. Layouts are
	 * loaded before controls, and if either fails the call returns null before any entity parsing
	 * starts. mode chooses the entity source, and editXml is read only for modes 1 to 3.
	 */
	public static List<DailyReportEntity> getDailyReportEntity(Context context, int mode, String editXml) {
		
		List<DailyReportLayout> drLayoutList = getDailyReportLayout(context);
		
		if (drLayoutList == null) {
			
			return null;
		}
		
		List<DailyReportControl> drControlList = getDailyReportControl(context);
		
		if (drControlList == null) {
			
			return null;
		}
		
		XmlPullParser entityXML = null;
		List<DailyReportEntity> drEntityList = null;
		DailyReportEntity drEntity = null;
		String oldNodeName = null;
		
		try {
			
			drEntityList = new ArrayList<DailyReportEntity>();
			
			// modes 1-3 read the given XML, any other mode reads the default entity resource
			if (mode == 1 || mode == 2 || mode == 3) {
				
				entityXML = Xml.newPullParser();
				// Wraps the saved XML string so that the same event loop below handles both
				// sources.
				entityXML.setInput(new StringReader(editXml));
				
			} else {

				entityXML = context.getResources().getXml(ResouceValue.rptEntityXml());
			}
			
			
			int eventType = entityXML.getEventType();
			
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				
				String nodeName = entityXML.getName();
				
				switch (eventType) {
				
				case XmlResourceParser.START_DOCUMENT:
					break;
					
				case XmlResourceParser.START_TAG:
					oldNodeName = nodeName;
					if ("entityDefine".equals(nodeName)) {
						drEntity = new DailyReportEntity();
					}
					break;
					
				// As in the layout parser, text goes to the field named by the last opened tag.
				// type and intValue must hold integer text, or NumberFormatException escapes the
				// method.
				case XmlResourceParser.TEXT:
					if ("name".equals(oldNodeName)) {
						drEntity.setName(entityXML.getText());
					} else if ("type".equals(oldNodeName)) {
						drEntity.setType(Integer.parseInt(entityXML.getText()));
					} else if ("defaultValue".equals(oldNodeName)) {
						drEntity.setDefaultValue(entityXML.getText());
					} else if ("value".equals(oldNodeName)) {
						drEntity.setValue(entityXML.getText());
					} else if ("dateValue".equals(oldNodeName)) {
						drEntity.setDateValue(entityXML.getText());
					} else if ("intValue".equals(oldNodeName)) {
						drEntity.setIntValue(Integer.parseInt(entityXML.getText()));
					}
					break;
					
				case XmlResourceParser.END_TAG:
					if ("entityDefine".equals(nodeName)) {
						
						drEntityList.add(drEntity);
						drEntity = null;
					}
					break;
					
				default:
					break;
				}
				
				eventType = entityXML.next();
			}
			
			// This second pass joins each parsed entity to its definitions. It runs only after the
			// whole document has been read, so the list is complete.
			for (int i = 0; i < drEntityList.size(); i++) {
				
				drEntity = drEntityList.get(i);
				
				if (drEntity == null) {
					
					continue;
					
				} else if (drEntity != null && drEntity.getName() == null) {
					
					continue;
				}
				
				// Takes the first layout with an equal name; if none matches, setLayout is not
				// called for this entity.
				for (int j = 0; j < drLayoutList.size(); j++) {
					
					DailyReportLayout drLayout = drLayoutList.get(j);
					
					if (drEntity.getName().equals(drLayout.getName())) {
						
						drEntity.setLayout(drLayout);
						break;
					}
				}
				
				// The same first-match rule applies to controls. writeDailyReportXml calls
				// getControlType() on the control of every entity it writes, so each entity passed
				// there needs a control attached by this loop.
				for (int k = 0; k < drControlList.size(); k++) {
					
					DailyReportControl drControl = drControlList.get(k);
					
					if (drEntity.getName().equals(drControl.getName())) {
						
						drEntity.setControl(drControl);
						break;
					}
				}
			}
			
		} catch (XmlPullParserException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 drEntityList = null;
			 
		} catch (IOException e) {
			
			 e.printStackTrace();
			 Log.e("FendeLia", e.toString());
			 
			 drEntityList = null;
		} finally {
			
			// XmlPullParser itself has no close method, so only the resource-backed parser is
			// closed.
			if (entityXML instanceof XmlResourceParser) {
				((XmlResourceParser) entityXML).close();
			}
		}
		
		return drEntityList;
				
	}
	
	/**
	 * Serializes entities into a dailyreport document. Each entity becomes an entityDefine holding
	 * name, type and defaultValue, followed by value, dateValue and intValue elements whose source
	 * depends on the control type. The inputs strPurpose, strStartTime, strEndTime, rBtn1Checked,
	 * strDetail and strCustomAddr override entity values for the matching control types. Any
	 * exception, including a time that cannot be parsed, makes the method return null.
	 */
	public static String writeDailyReportXml(
											List<DailyReportEntity> drEntityList, 
											String strPurpose, 
											String strStartTime, 
											String strEndTime, 
											boolean rBtn1Checked, 
											String strDetail, 
											String strCustomAddr) {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			
			serializer.setOutput(writer);
			
			// Declares UTF-8 encoding and standalone="yes" in the XML header.
			serializer.startDocument("UTF-8", true);
				serializer.startTag(EMPTY, "dailyreport");
				
				for (int i = 0; i < drEntityList.size(); i++) {
					
					// ドキュメントの編集
					DailyReportEntity drEntity = drEntityList.get(i);
					// A null control throws NullPointerException at the type checks below, and the
					// catch turns that into a null result for the whole document.
					DailyReportControl drControl = drEntity.getControl();
					
					serializer.startTag(EMPTY, "entityDefine");
						serializer.startTag(EMPTY, "name");
						// Every child element carries a type attribute of either string or integer
						// that matches its content.
						serializer.attribute(EMPTY, "type", "string");
							serializer.text(drEntity.getName());
						serializer.endTag(EMPTY, "name");
						
						serializer.startTag(EMPTY, "type");
						serializer.attribute(EMPTY, "type", "integer");
							serializer.text(String.valueOf(drEntity.getType()));
						serializer.endTag(EMPTY, "type");
						
						serializer.startTag(EMPTY, "defaultValue");
						serializer.attribute(EMPTY, "type", "string");
							serializer.text(drEntity.getDefaultValue());
						serializer.endTag(EMPTY, "defaultValue");
						
				 	// Control types are compared against enum ordinals, so the integers stored in
				 	// the control definitions must follow the declaration order of CTRLTYPE_TAG. A
				 	// type that matches none of the branches writes only name, type and
				 	// defaultValue.
				 	if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_LABEL.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getValue());
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_TEXT.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						// For text controls, the entered purpose replaces the entity's stored
						// value.
						serializer.text(strPurpose);
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_DATE.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getValue());
						serializer.endTag(EMPTY, "value");
						
						Date tempDate;
						String strDate;
						// The input pattern uses the default locale, and both formats use the
						// default time zone. The written time therefore keeps the same wall-clock
						// value and is labelled with that zone's abbreviation and English day and
						// month names.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						SimpleDateFormat strDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
						
						// Only entities named startBtn and endBtn get a dateValue element; any
						// other date entity writes value and intValue only.
						if ("startBtn".equals(drEntity.getName())) {
							
							serializer.startTag(EMPTY, "dateValue");
							serializer.attribute(EMPTY, "type", "string");
							
							// The input is expected as yyyy/MM/dd HH:mm, and ":00" supplies the
							// seconds the pattern needs, so a time ending in 09:30 is parsed as
							// 09:30:00. Any other shape throws ParseException, which is caught
							// below and returns null.
							strDate = strStartTime + ":00";
							tempDate = dateFormat.parse(strDate);
							serializer.text(strDateFormat.format(tempDate));
							serializer.endTag(EMPTY, "dateValue");
							
						} else if ("endBtn".equals(drEntity.getName())) {
							
							serializer.startTag(EMPTY, "dateValue");
							serializer.attribute(EMPTY, "type", "string");
							strDate = strEndTime + ":00";
							tempDate = dateFormat.parse(strDate);
							serializer.text(strDateFormat.format(tempDate));
							serializer.endTag(EMPTY, "dateValue");
						}
												
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SEG.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getValue());
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						
						// rBtn1Checked true stores 0 and false stores 1, whatever intValue the
						// entity held.
						if (rBtn1Checked) {
							
							serializer.text(String.valueOf(0));
							
						} else {
							
							serializer.text(String.valueOf(1));
						}
						
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_MULTILINE_TEXT.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						// strDetail replaces the stored value for multi-line text controls.
						serializer.text(strDetail);
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SELECT_FILE.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						
						// each file as folderId|name|size|GMT date|timestamp, files separated by ';'
						StringBuffer fileName = new StringBuffer();
						// Reads the static selection list of SelectAttachedFileView at write time,
						// so that list must already hold the chosen attachments. An empty list
						// writes an empty value.
						for (int f = 0; f < SelectAttachedFileView.selectFileList.size(); f++) {
							
							PictureFolderStatus fileStatus = SelectAttachedFileView.selectFileList.get(f);
							
							fileName.append(fileStatus.getFolderId() + SEPARATOR);
							fileName.append(fileStatus.getName() + SEPARATOR);
							fileName.append(fileStatus.getFileSize4Req() + SEPARATOR);
							fileName.append(fileStatus.getGMTDate() + SEPARATOR);
							fileName.append(fileStatus.getTimeStamp());
							// The ';' is skipped after the last index, so two files yield exactly
							// one separator and no trailing one.
							if (f != SelectAttachedFileView.selectFileList.size() - 1) {
								
								fileName.append(";");
							}
						}
						
						serializer.text(fileName.toString());
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
						
					} else if(drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_SELECT_ADDR.ordinal()) {
						
						serializer.startTag(EMPTY, "value");
						serializer.attribute(EMPTY, "type", "string");
						// strCustomAddr replaces the stored value for address selection controls.
						serializer.text(strCustomAddr);
						serializer.endTag(EMPTY, "value");
						
						serializer.startTag(EMPTY, "dateValue");
						serializer.attribute(EMPTY, "type", "string");
						serializer.text(drEntity.getDateValue());
						serializer.endTag(EMPTY, "dateValue");
						
						serializer.startTag(EMPTY, "intValue");
						serializer.attribute(EMPTY, "type", "integer");
						serializer.text(String.valueOf(drEntity.getIntValue()));
						serializer.endTag(EMPTY, "intValue");
					}
					
					serializer.endTag(EMPTY, "entityDefine");
				}
				
				serializer.endTag(EMPTY, "dailyreport");
			serializer.endDocument();
			// Logs the complete document at info level before it is returned.
			Log.i("FendeLia", writer.toString());
			
		} catch (Exception e) {
			 
			 e.printStackTrace();
			 return null;
		}
		
		return writer.toString();
	}
}
