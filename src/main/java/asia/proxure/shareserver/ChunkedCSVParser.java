/*
 * Bridges chunked response data to the Android UI: each chunk handed to parseChunkedCSV is parsed
 * into a folder-status list and posted to the supplied Handler as a message.
 */
package asia.proxure.shareserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class ChunkedCSVParser implements CommCoreSendRequest.ChunkedResponseCallback {
	XmlAndCsvParser csvParser = null;

	private Handler resultHandler;

	public ChunkedCSVParser(Handler resultHandler) {
		this.resultHandler = resultHandler;
		this.csvParser = new XmlAndCsvParser();
	}

	/**
	 * Posts nothing when the handler is null or the parser returns null; otherwise the list goes
	 * into the message Bundle under "FILE_LIST", and the Handler delivers it on its own thread.
	 */
	public void parseChunkedCSV(byte[] responseByte) {
		if (resultHandler != null) {
			ArrayList<CommFolderStatusHDP> listCommFolder = csvParser.currCsvDataParser(responseByte);
			
			if (listCommFolder != null) {
				Message msg = resultHandler.obtainMessage();
				
				Bundle data = new Bundle();
				data.putParcelableArrayList("FILE_LIST", listCommFolder);

				msg.setData(data);
				resultHandler.sendMessage(msg);
			}
		}
	}
}
