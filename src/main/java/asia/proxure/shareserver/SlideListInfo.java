/*
 * Models a slide list in which each entry is either a picture or a PDF, and a PDF entry holds its
 * own nested list of SlideListInfo objects, one per page slide. creatSlideXml walks a list it is
 * given and uses FileTypeAnalyzer.isPdf on each full path to choose the branch. It writes a
 * Picture or PDF element for each entry under one SlideListInfo root; fields of the object it is
 * called on are not used. The slide number starts at 1 and grows through addSlideNum. The String
 * setters for the slide and page numbers store 0 when the text does not parse.
 */
package asia.proxure.shareserver;

import android.util.Xml;

import asia.proxure.keepdata.util.FileTypeAnalyzer;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SlideListInfo implements Serializable {

	/**
	 * The explicit serialVersionUID keeps Java serialization matching this class by a fixed value
	 * rather than a computed one.
	 */
	private static final long serialVersionUID = -4382328610473415296L;

	/**　フルパス */
	private String fullPath = "";

	/**　PDFのスライド情報 */
	private List<SlideListInfo> pdfSlideList = null;

	/**　スライド数　フライヤ用　--> ! ! ! ! ! ! ! W A R N I N G ! ! ! ! ! ! ! !
	 * この数を積み上げていくことで、フライヤで対応するページ数にする
	 * つまりこの変数に1足したりしていくことで番号振ります。*/
	private int slideNum = 1;

	/**　PDFページ番号	**/
	private int pdfPageNo = 0;

	/**　登録ユーザーID */
	private String registUserId = "";

	/**　オーナー名 */
	private String ownerName = "";

	/**　アクション */
	private int actionFlg = 0;

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public List<SlideListInfo> getPdfSlideList() {
		return pdfSlideList;
	}

	public void setPdfSlideList(List<SlideListInfo> pdfSlideList) {
		this.pdfSlideList = pdfSlideList;
	}

	public int getSlideNum() {
		return slideNum;
	}

	public void setSlideNum(int slideNum) {
		this.slideNum = slideNum;
	}

	/**
	 * Adds to the current value: with slideNum 1, addSlideNum(3) leaves 4. A negative argument
	 * lowers it.
	 */
	public void addSlideNum(int addNum) {
		this.slideNum = this.slideNum + addNum;
	}

	public void setSlideNum(String slideNum) {
		try{
			// "12" stores 12, while "", null, " 12" or "abc" make parseInt throw. The catch then
			// stores 0, not the initial 1.
			this.slideNum = Integer.parseInt(slideNum);
		}catch(Exception e){
			this.slideNum = 0;
		}
	}

	public int getPdfPageNo() {
		return pdfPageNo;
	}

	public void setPdfPageNo(int pdfPageNo) {
		this.pdfPageNo = pdfPageNo;
	}


	public void setPdfPageNo(String pdfPageNo) {
		try{
			// Same fallback as setSlideNum(String): text that does not parse stores 0.
			this.pdfPageNo = Integer.parseInt(pdfPageNo);
		}catch(Exception e){
			this.pdfPageNo = 0;
		}
	}

	public String getRegistUserId() {
		return registUserId;
	}

	public void setRegistUserId(String registUserId) {
		this.registUserId = registUserId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getActionFlg() {
		return actionFlg;
	}

	public void setActionFlg(int actionFlg) {
		this.actionFlg = actionFlg;
	}


	/**
	 * スライドリストをXML文字列にする
	 * @param sldInfoList
	 * @return XML文字列（エラー時は空文字）
	 */
	public String creatSlideXml(List<SlideListInfo> sldInfoList)
	{

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();


		try {
			serializer.setOutput(writer);
			// A null standalone value leaves the standalone attribute out of the XML declaration.
			serializer.startDocument("UTF-8", null );

			serializer.startTag("", "SlideListInfo");

			for( int p = 0 ; p < sldInfoList.size() ; p++ ){
				SlideListInfo fSldInfo = sldInfoList.get(p);

				// The branch is chosen from the path alone; the nested list is used only when the
				// path is a PDF.
				if (FileTypeAnalyzer.isPdf(fSldInfo.getFullPath())){
					serializer.startTag("", "PDF");

					serializer.startTag("", "FullPath");
					// cdsect writes the path and owner name as CDATA sections, so characters like
					// & and < appear unescaped inside them.
					serializer.cdsect(fSldInfo.getFullPath());
					serializer.endTag("", "FullPath");

					serializer.startTag("", "OwnerName");
					serializer.cdsect(fSldInfo.getOwnerName());
					serializer.endTag("", "OwnerName");


					// Each nested page slide writes its own SlideNum, PDFPageNo and RegistUsr. The
					// PDF entry's own slide number and user ID are not written.
					for( int q = 0 ; q < fSldInfo.getPdfSlideList().size() ; q++ ){
						SlideListInfo pdfSldInfo = fSldInfo.getPdfSlideList().get(q);
						serializer.startTag("", "Slide");
						serializer.startTag("", "SlideNum");
						serializer.text(String.valueOf(pdfSldInfo.getSlideNum()));
						serializer.endTag("", "SlideNum");

						serializer.startTag("", "PDFPageNo");
						serializer.text(String.valueOf(pdfSldInfo.getPdfPageNo()));
						serializer.endTag("", "PDFPageNo");

						serializer.startTag("", "RegistUsr");
						serializer.text(pdfSldInfo.getRegistUserId());
						serializer.endTag("", "RegistUsr");

						serializer.endTag("", "Slide");
					}

					serializer.endTag("", "PDF");

				} else {
					serializer.startTag("", "Picture");

					serializer.startTag("", "FullPath");
					serializer.cdsect(fSldInfo.getFullPath());
					serializer.endTag("", "FullPath");

					serializer.startTag("", "OwnerName");
					serializer.cdsect(fSldInfo.getOwnerName());
					serializer.endTag("", "OwnerName");


					// A picture writes its slide number and user directly with no page number,
					// unlike a PDF page slide.
					serializer.startTag("", "SlideNum");
					serializer.text(String.valueOf(fSldInfo.getSlideNum()));
					serializer.endTag("", "SlideNum");

					serializer.startTag("", "RegistUsr");
					serializer.text(fSldInfo.getRegistUserId());
					serializer.endTag("", "RegistUsr");

					serializer.endTag("", "Picture");
				}
			}


			serializer.endTag("", "SlideListInfo");

			serializer.endDocument();
		} catch (Exception e) {
			// Any failure returns "", so callers cannot tell an error from missing output except
			// by that empty string.
			e.printStackTrace();
			return "";
		}

		return writer.toString();
	}

}
