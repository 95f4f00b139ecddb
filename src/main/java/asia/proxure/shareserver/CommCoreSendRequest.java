/*
 * Sends GET, POST, PUT and DELETE requests to the storage server through Commons HttpClient and
 * turns each non-success status into an Exception whose message is "status::detail". Every request
 * builds a fresh client in httpClientBuilder, copies the caller's header map onto the method,
 * executes it, then feeds the response headers to getHeaderInfo, which updates stored preferences
 * and notifies UI handlers. Bodies are returned as bytes (Get, optionally passed chunk by chunk to
 * a ChunkedResponseCallback), streamed into a file (GetToFile), or read as UTF-8 text (Post, Put,
 * Delete). Each path releases the connection before returning or throwing.
 */
package asia.proxure.shareserver;

import android.content.Intent;
import android.os.Message;

import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class CommCoreSendRequest {
	private final static String LOG_TAG = "CommCoreSendRequest";
	/**
	 * Read buffer of 100*1024*2 = 204800 bytes used for each read from a response stream.
	 */
	private final static int READ_BLOCK_SIZE = 100*1024*2;
	/**
	 * Timeouts are in milliseconds: 60 s for socket reads and foreground connects, and 180 s for
	 * connects on the background thread types chosen in Get, Post, Put and GetToFile.
	 */
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int FORE_CONNECTION_TIMEOUT = 60000;
	private static final int BACK_CONNECTION_TIMEOUT = 180000;
	
	/**
	 * Builds a new client for one request, with the given connect timeout and the fixed socket
	 * timeout. When Utility.isCheckSsl returns false for the storage server address, "https" is
	 * re-registered with MySSLSocketFactory on the storage server port. Protocol.registerProtocol
	 * is a static registry, so this affects every HttpClient in the process, not just this one.
	 * With a proxy configured, proxy credentials are sent preemptively rather than after a 407
	 * challenge.
	 */
	private static HttpClient httpClientBuilder(int connectionTimeout){
			
    	CommPreferences prefs = new CommPreferences(CommCore.mContext);
    	if(!Utility.isCheckSsl(prefs.getStorageServerIp())) {
    	    Protocol easyhttps = new Protocol("https", new MySSLSocketFactory(), prefs.getStorageServerPort());
    	    Protocol.registerProtocol("https", easyhttps);
    	}
    	HttpClient httpclient = new HttpClient();
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
		httpclient.getHttpConnectionManager().getParams().setSoTimeout(SOCKET_TIMEOUT);
		httpclient.getParams().setContentCharset("UTF-8");
    	if( prefs.useProxy() ) {
			httpclient.getHostConfiguration().setProxy(
					prefs.getProxyServerIp(),
					prefs.getProxyServerPort());            		    	            		    
			httpclient.getParams().setAuthenticationPreemptive(true);
			httpclient.getState().setProxyCredentials(
					new AuthScope(prefs.getProxyServerIp(), prefs.getProxyServerPort()),
					new UsernamePasswordCredentials(prefs.getProxyServerID(), prefs.getProxyServerPass()));
		}
		return httpclient;
	}
	
	/**
	 * Reads the whole stream as UTF-8 text, line by line. readLine drops each line terminator and
	 * a "\n" is added back, so "a\r\nb" comes out as "a\nb\n". Any non-empty result ends with a
	 * newline. available() only sizes the reader buffer, and 8192 is used when it reports 0.
	 */
	private static String inputStreamToString(InputStream inStream) throws IOException {
    	long size = inStream.available();
    	if(size<=0)size = 8192;
    	BufferedReader readerReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), (int)size);
    	StringBuffer buf = new StringBuffer();
    	String str = null;
    	while ((str = readerReader.readLine()) != null) {
			buf.append(str);
			buf.append("\n");
		}
    	return buf.toString();
    }
	
	/**
	 * Percent-encodes only the path part before joining it to baseUrl, then does a plain GET with
	 * no chunk callback.
	 */
	public static byte[] Get(String baseUrl, String subUrl, HashMap<String, String> addHeader, final int threadType) throws Exception{
		String urlGet = baseUrl + Utility.pathUrlEncode(subUrl);
		return Get(urlGet, addHeader, threadType, null);
	}
	
	/**
	 * Returns the whole response body as bytes and throws for any status outside 200..299. Thread
	 * type 4 gets the longer connect timeout. The header map must not be null, because it is
	 * logged and iterated before the request is sent.
	 */
	public static byte[] Get(String urlGet, HashMap<String, String> addHeader, final int threadType, ChunkedResponseCallback callback) throws Exception{
    	int connectionTimeout = FORE_CONNECTION_TIMEOUT;
    	if(threadType == 4) {
    		connectionTimeout = BACK_CONNECTION_TIMEOUT;
    	}
		HttpClient httpclient = httpClientBuilder(connectionTimeout);
	    GetMethod httpMethod = new GetMethod(urlGet);
	    
		try{
    		Log.addLogValue(Utility.getDateStr("")+ "\n●GetリクエストURL：" + urlGet + "\n");
	    	Log.addLogValue(Utility.getDateStr("")+ "\n●Getリクエストヘッダ：\n");
	    	Log.addLogValue(addHeader.toString() + "\n");
    		
	    	Iterator<?> iter = addHeader.entrySet().iterator();
		    while (iter.hasNext()) {
		    	@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
		    	httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
		    }
		    Log.i(LOG_TAG, "GET " + urlGet);
		    httpclient.executeMethod(httpMethod);
	    }
		catch(Exception e){
			httpMethod.releaseConnection();
			throw e;
	    }
		try {
		Header[] headerArray = httpMethod.getResponseHeaders();
		// Response headers are processed before the status check, so preferences and UI handlers
		// are updated even for error responses.
		getHeaderInfo(headerArray, threadType);
	    Log.i(LOG_TAG, httpMethod.getStatusLine().toString());
	    int statusCode = httpMethod.getStatusCode();
	    Utility.setMyFolderTimeToCurrentTime(statusCode);
	    Log.addLogValue(Utility.getDateStr("")+ "\n●Getステータス:" + statusCode + "\n");
	    // For example, a 404 whose body the XML parser reduces to a code X is thrown as "404::X".
	    // If reading the body itself fails, the message is "404:: ".
	    if(statusCode < 200 || statusCode >= 300) {
			String retMsg;
			try {
				retMsg = getErrorResult(statusCode, httpMethod.getResponseBodyAsStream());
			}catch(Exception e) {
				retMsg = String.valueOf(statusCode) +":: ";	
			}
			throw new Exception (retMsg);
		}
    	byte[] responseByte = new byte[0];
        InputStream resInStream;
		resInStream = httpMethod.getResponseBodyAsStream();
		boolean isempty = true;
    	int len;
    	byte[] readByte = new byte[READ_BLOCK_SIZE];
    	// Utility.arrayadd combines the buffer so far with the len bytes just read, and its result
    	// replaces the buffer. The callback therefore receives the full accumulated body after
    	// every read, not just the new chunk.
    	while ((len = resInStream.read(readByte)) != -1) {
    		isempty = false;
    		// Cancellation applies only to thread type 2 and is checked after a read, so the chunk
    		// just read is dropped and the partial body read so far is returned without an
    		// exception.
    		if((CommCoreSubUser.isCancelFlg) && (threadType == 2)){
				Log.e(LOG_TAG, "Is canceled");
				break;
			}
    		responseByte = Utility.arrayadd(responseByte, readByte, len);
    		if(callback != null) {
    			callback.parseChunkedCSV(responseByte);
    		}
    	}
    	// An empty body still gives the callback one call, with a zero-length array, so callers
    	// can finish their parsing.
    	if(isempty && callback != null) {
    		callback.parseChunkedCSV(responseByte);
    	}
	    return responseByte;
		} finally {
			httpMethod.releaseConnection();
		}
	}

	/**
	 * Streams a GET response into localPath and returns 0 on success or the non-zero code from
	 * DownloadInfo.writeFile. Thread type 6 gets the longer connect timeout. Thread type 5 can be
	 * cancelled and reports progress. Unlike Get, there is no finally block, so each exit path
	 * releases the connection itself.
	 */
	public static int GetToFile(String dlUrl, HashMap<String, String> addHeader, final int threadType, String localPath, boolean isAppend) throws Exception{

		int connectionTimeout = FORE_CONNECTION_TIMEOUT;
		if (threadType == 6) {
			connectionTimeout = BACK_CONNECTION_TIMEOUT;
		}
		HttpClient httpclient = httpClientBuilder(connectionTimeout);
		GetMethod httpMethod = new GetMethod(dlUrl);
		try{
			Iterator<?> iter = addHeader.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
			}
			Log.i(LOG_TAG, "Get File:" + dlUrl);
			httpclient.executeMethod(httpMethod);
		}
		catch(Exception e){
			httpMethod.releaseConnection();
			throw e;
		}
		Header[] headerArray = httpMethod.getResponseHeaders();
		getHeaderInfo(headerArray, threadType);
		Log.i(LOG_TAG, httpMethod.getStatusLine().toString());
		int statusCode = httpMethod.getStatusCode();
		Utility.setMyFolderTimeToCurrentTime(statusCode);

		// Any status outside 200..299 is thrown as "status::detail", built the same way as in Get,
		// after the connection is released.
		if(statusCode < 200 || statusCode >= 300) {
			String retMsg;
			try {
				retMsg = getErrorResult(statusCode, httpMethod.getResponseBodyAsStream());
			}catch(Exception e) {
				retMsg = String.valueOf(statusCode) +":: ";
			}
			httpMethod.releaseConnection();
			throw new Exception (retMsg);
		}
		InputStream resInStream;
		resInStream = httpMethod.getResponseBodyAsStream();
		int len;
		byte[] readByte = new byte[READ_BLOCK_SIZE];

		DownloadInfo downloadInfo = null;
		if (localPath != null) {
			downloadInfo = new DownloadInfo(localPath, isAppend);
		}
		try {
		// Each read is copied into a fresh array, so writeFile receives only the bytes of the
		// current read.
		while ((len = resInStream.read(readByte)) != -1) {
			// On cancellation the loop stops, and the file closes with whatever was written; the
			// method still returns 0.
			if((CommCoreSubUser.isCancelFlg) && (threadType == 5)){
				Log.e(LOG_TAG, "Is canceled");
				break;
			}
			byte[] responseByte = new byte[0];
			responseByte = Utility.arrayadd(responseByte, readByte, len);
			// With no local path the body is read and dropped.
			int ret = (downloadInfo == null) ? 0 : downloadInfo.writeFile(responseByte);
			// Following chunks are appended to the file
			if (!isAppend && downloadInfo != null) {
				// With isAppend false, the file is closed and reopened in append mode after every
				// chunk, so only the first write replaces existing content. The check repeats each
				// pass because isAppend itself never changes.
				downloadInfo.closeFile();
				downloadInfo = new DownloadInfo(localPath, true);
			}

			// write Error
			if (ret != 0) {
				// ret can be non-zero only when downloadInfo exists, so closing it here cannot
				// meet a null.
				downloadInfo.closeFile();
				httpMethod.releaseConnection();
				return ret;
			}
			// Progress is shared through the static CommCoreSubUser.downLoadedsize counter,
			// increased by len bytes, and each chunk sends an empty Message; the handler is
			// expected to read the counter itself.
			if ((CommHandler.getProgressHandler() != null) && (threadType == 5)) {
				CommCoreSubUser.downLoadedsize += len;
				Message message = new Message();
				CommHandler.getProgressHandler().sendMessage(message);
			}
		}
		} catch (IOException e) {
			if (downloadInfo != null)
				downloadInfo.closeFile();
			httpMethod.releaseConnection();
			throw e;
		}
		if (downloadInfo != null)
			downloadInfo.closeFile();

		httpMethod.releaseConnection();
		return 0;
	}

	/**
	 * POSTs the given bytes (named responseBody, but used as the request body) and returns the
	 * response text. Unlike Get, only status 200 counts as success, so a 201 or 204 is thrown as
	 * an error.
	 */
	public static String Post(String baseUrl, String subUrl, byte[] responseBody, HashMap<String, String> addHeader, final int threadType) throws Exception{
		int connectionTimeout;
	  	if(threadType == 4) {
    		connectionTimeout = BACK_CONNECTION_TIMEOUT;
    	}else {
    		connectionTimeout = FORE_CONNECTION_TIMEOUT;
    	}
	  	subUrl = Utility.pathUrlEncode(subUrl);
		HttpClient httpclient = httpClientBuilder(connectionTimeout);
	    PostMethod httpMethod = new PostMethod(baseUrl + subUrl);
	    try {
	    	Log.addLogValue(Utility.getDateStr("")+ "\n●PostリクエストURL：" + baseUrl + subUrl + "\n");
	    	Log.addLogValue(Utility.getDateStr("")+ "\n●Postリクエストヘッダ：\n");
	    	Log.addLogValue(addHeader.toString() + "\n");

	    	Iterator<?> iter = addHeader.entrySet().iterator();
		    while (iter.hasNext()) {
		    	@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
		    	httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
		    }
		    if(responseBody != null) {
		    	InputStream bais = new ByteArrayInputStream(responseBody);
		    	httpMethod.setRequestBody(bais);
		    	// Only the first 200 bytes of the body are hex-logged; a 500-byte body logs 200
		    	// bytes, and a 50-byte body logs all 50.
		    	int loglen = (responseBody.length < 200)? responseBody.length:200;
		    	byte[] buf = new byte[loglen];
		    	System.arraycopy(responseBody, 0, buf, 0, loglen);
		    	String logstr = Utility.bytesToHexString(buf);	
		    	Log.d(LOG_TAG, "Post RequestBody  : " + logstr );	
		    }
		    Log.i(LOG_TAG, "POST " + baseUrl + subUrl);
	    	httpclient.executeMethod(httpMethod);
	    }catch(Exception e){
			httpMethod.releaseConnection();
			throw e;
	    }
	    Log.i(LOG_TAG, httpMethod.getStatusLine().toString());
		int statusCode = httpMethod.getStatusCode();	
	    Utility.setMyFolderTimeToCurrentTime(statusCode);		
		Log.addLogValue(Utility.getDateStr("")+ "\n●Postステータス:" + statusCode + "\n");
		if(statusCode != HttpStatus.SC_OK ) {
			String retMsg;
		    // A 416 carries no parsed body. Its message is "416::" followed by the
		    // x-pps-offset-in-database header value, or "416::0" when that header is absent, so
		    // callers can resume from that offset.
		    if(statusCode == 416){
		    	Header[] headerArray = httpMethod.getResponseHeaders();
				String offsetInDatabase = getErrorHeader(headerArray);
				retMsg = String.valueOf(statusCode) + "::" + offsetInDatabase;
			}else {
				try {
				    retMsg = getErrorResult(statusCode, httpMethod.getResponseBodyAsStream());
				}catch(Exception e) {
					retMsg = String.valueOf(statusCode) +":: ";	
				}
			}	
			httpMethod.releaseConnection();
			throw new Exception (retMsg);
		}
		// In Post and Put, unlike Get, response headers are processed only after a 200 status.
		Header[] headerArray = httpMethod.getResponseHeaders();
		getHeaderInfo(headerArray, threadType);
	    String str;
	    InputStream resInStream;
		try {
			resInStream = httpMethod.getResponseBodyAsStream();
			str = inputStreamToString(resInStream);
	    } catch (IOException e) {
			httpMethod.releaseConnection();
	    	throw e;
		}
		httpMethod.releaseConnection();
	    return str;
	}	
	
	/**
	 * Same flow as Post, including the 200-only success rule and the 416 offset message. The
	 * difference is that the first 200 body bytes are logged as text decoded with the platform
	 * default charset instead of hex.
	 */
	public static String Put(String baseUrl, String subUrl, byte[] responseBody, HashMap<String, String> addHeader, final int threadType) throws Exception{
		int connectionTimeout;
	  	if(threadType == 4) {
    		connectionTimeout = BACK_CONNECTION_TIMEOUT;
    	}else {
    		connectionTimeout = FORE_CONNECTION_TIMEOUT;
    	}
	  	subUrl = Utility.pathUrlEncode(subUrl);
		HttpClient httpclient = httpClientBuilder(connectionTimeout);
	    PutMethod httpMethod = new PutMethod(baseUrl + subUrl);
	    try {
	    	Iterator<?> iter = addHeader.entrySet().iterator();
		    while (iter.hasNext()) {
		    	@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
		    	httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
		    }
		    if(responseBody != null) {
		    	InputStream bais = new ByteArrayInputStream(responseBody);
		    	httpMethod.setRequestBody(bais);
		      	int loglen = (responseBody.length < 200)? responseBody.length:200;
		    	byte[] buf = new byte[loglen];
		    	System.arraycopy(responseBody, 0, buf, 0, loglen);
		    	String logstr = new String(buf);
		    	Log.d(LOG_TAG, "Put RequestBody  : " + logstr );
		    }
		    Log.i(LOG_TAG, "PUT " + baseUrl + subUrl);
	    	httpclient.executeMethod(httpMethod);
	    }catch(Exception e){
			httpMethod.releaseConnection();
	    	throw e;
	    }
	    Log.i(LOG_TAG, httpMethod.getStatusLine().toString());
		int statusCode = httpMethod.getStatusCode();
	    Utility.setMyFolderTimeToCurrentTime(statusCode);			
		if(statusCode != HttpStatus.SC_OK ) {
        	String retMsg;
		    if(statusCode == 416){
				Header[] headerArray = httpMethod.getResponseHeaders();
				String offsetInDatabase = getErrorHeader(headerArray);
				retMsg = String.valueOf(statusCode) +"::" + offsetInDatabase;
			}else {
				try {
				    retMsg = getErrorResult(statusCode, httpMethod.getResponseBodyAsStream());
				}catch(Exception e) {
					retMsg = String.valueOf(statusCode) +":: ";	
				}
			}
			httpMethod.releaseConnection();
			throw new Exception (retMsg);
		}	
		Header[] headerArray = httpMethod.getResponseHeaders();
		getHeaderInfo(headerArray, threadType);
	    String str;
	    InputStream resInStream;
		try {
			resInStream = httpMethod.getResponseBodyAsStream();
			str = inputStreamToString(resInStream);
	    } catch (IOException e) {
			httpMethod.releaseConnection();
	    	throw e;
		}
		httpMethod.releaseConnection();
	    return str;
	}
	
	/**
	 * Always uses the foreground timeout, and passes thread type 1 to getHeaderInfo, so none of
	 * the thread-type branches there apply. The responseBody argument is not sent. Any status
	 * other than 200 is thrown as "status::detail".
	 */
	public static String Delete (String baseUrl, String subUrl, String responseBody, HashMap<String, String> addHeader) throws Exception{
	
	  	subUrl = Utility.pathUrlEncode(subUrl);
		HttpClient httpclient = httpClientBuilder(FORE_CONNECTION_TIMEOUT);
	    DeleteMethod httpMethod = new DeleteMethod(baseUrl + subUrl);
		try {
	    	Iterator<?> iter = addHeader.entrySet().iterator();
		    while (iter.hasNext()) {
		    	@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
		    	httpMethod.addRequestHeader(entry.getKey(), entry.getValue());
		    }
		    Log.i(LOG_TAG, "DELETE " + baseUrl + subUrl);
			httpclient.executeMethod(httpMethod);
	    }catch(Exception e){
			httpMethod.releaseConnection();
	    	throw e;
	    }
		Header[] headerArray = httpMethod.getResponseHeaders();
		getHeaderInfo(headerArray, 1);
		Log.i(LOG_TAG, httpMethod.getStatusLine().toString());
	    int statusCode = httpMethod.getStatusCode();
	    Utility.setMyFolderTimeToCurrentTime(statusCode);		
		if(statusCode != HttpStatus.SC_OK ) {
			String retMsg;
		    try {
			    retMsg = getErrorResult(statusCode, httpMethod.getResponseBodyAsStream());
			}catch(Exception e) {
				retMsg = String.valueOf(statusCode) +":: ";	
			}
			httpMethod.releaseConnection();
			throw new Exception (retMsg);
		}
	    String str;
	    InputStream resInStream;
		try {
			resInStream = httpMethod.getResponseBodyAsStream();
			str = inputStreamToString(resInStream);
	    } catch (IOException e) {
			httpMethod.releaseConnection();
	    	throw e;
		}
		httpMethod.releaseConnection();
	    return str;
	}

	/**
	 * Walks every response header and collects which feature flags changed, then notifies the UI
	 * once at the end so that several changed headers cause at most one message per handler.
	 * Header names are matched case-sensitively with equals.
	 */
	private static void getHeaderInfo(Header[] headerArray, final int threadType) {
		boolean isChangeFunc = false;
    	boolean isChangeShare = false;
    	boolean isChangeCal = false;
    	boolean isChangePbook = false;
		CommPreferences prefs = new CommPreferences(CommCore.mContext);
		for (int index = 0; index < headerArray.length; index++){
			Log.d(LOG_TAG,headerArray[index]+"");
			String value = headerArray[index].getValue();
			String name = headerArray[index].getName();
			if("x-pps-storage".equals(name)){
				prefs.saveCapacityInfo(value);
			}else if("x-pps-informationseq".equals(name)){
				
				// Information is fetched only when the sequence value differs from the stored one.
				// A broadcast goes out only when getInfomation returns 0, and its failures are
				// printed rather than thrown, so the request still succeeds.
				if(prefs.isChangedInfoSeq(value)){
					try {
						CommLisence lisence = new CommLisence(CommCore.mContext);
						int ret = lisence.getInfomation(value, prefs);
						if(ret == 0){
					    	Intent intent = new Intent("android.intent.action.CLOUD_NOTIFICATION");	
							CommCore.mContext.sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if("x-pps-access-time".equals(name) && (threadType == 10)){
				prefs.setChatLastAccessTime(value);
			}else {
				boolean isgetinfo = false;
				// For thread type 8, offline-info handling gets the header first; only headers it
				// does not consume reach CommCore.getHeaderInfo, whose true result marks the
				// matching feature group as changed.
				if(threadType == 8) {
					isgetinfo = CommCore.getOfflineInfo(value, name);
				}
				if(!isgetinfo) {	
					boolean isFunc = CommCore.getHeaderInfo(prefs, value, name);
					if (isFunc && "x-pps-disableCalendar".equals(name)) {
						isChangeCal = isFunc;
					}else if(isFunc && "x-pps-disablePhoneBookAndGroup".equals(name)){
						isChangePbook = isFunc;
					}else if(isFunc && ("x-pps-disableAlbum".equals(name) || "x-pps-disableMemo".equals(name)
							|| "x-pps-disableRecord".equals(name))) {
						isChangeFunc = isFunc;
					}else if(isFunc && "x-pps-disableShare".equals(name)){
						isChangeShare = isFunc;
					}			
				}
			}
		}
		updateViewByHandler(isChangeFunc, isChangeShare, isChangeCal, isChangePbook);
		
	}
	
	/**
	 * Sends one empty message per changed group whose handler is registered: code 0 for share,
	 * function, and calendar, and code 2 for the phone book handler.
	 */
	private static void updateViewByHandler(boolean isChangeFunc, boolean isChangeShare,boolean isChangeCal,boolean isChangePbook){		
		if(isChangeShare && (CommHandler.getShareFuncHandler() != null)){
			CommHandler.getShareFuncHandler().sendEmptyMessage(0);
		}
		if(isChangeFunc && (CommHandler.getFunctionHandler() != null)){
			CommHandler.getFunctionHandler().sendEmptyMessage(0);
		}
		if(isChangeCal && (CommHandler.getCalendarFuncHandler() != null)){
			CommHandler.getCalendarFuncHandler().sendEmptyMessage(0);
		}
		if(isChangePbook && (CommHandler.getPhoneBookHandler() != null)){
			CommHandler.getPhoneBookHandler().sendEmptyMessage(2);
		}
	}
	
	/**
	 * Returns the x-pps-offset-in-database value, or "0" if it is absent; the last matching header
	 * wins. The client-offset header is only logged.
	 */
	private static String getErrorHeader(Header[] headerArray) {
		String offsetInDatabase = "0";
		String offsetInClient = "";
		for (int index = 0; index < headerArray.length; index++){
			if(headerArray[index].getName().equals("x-pps-offset-in-database")){
				offsetInDatabase = headerArray[index].getValue(); 
				Log.e(LOG_TAG, "x-pps-offset-in-database:" + offsetInDatabase);
			}
			if(headerArray[index].getName().equals("x-pps-offset-in-client-argument")){
				offsetInClient = headerArray[index].getValue();   
				Log.e(LOG_TAG, "x-pps-offset-in-client: " + offsetInClient);
			}
		}
		return offsetInDatabase;
	}
	
	/**
	 * Builds "status::detail" from an error body. For example, a 409 whose XML parses to an
	 * ordinary code C gives "409::C". If parsing yields an empty code or one of the lock or
	 * updating status codes, the raw body text is used as the detail instead. If the body cannot
	 * be read, the result is just "409::".
	 */
	private static String getErrorResult(int statusCode, InputStream resInStream) {
		String str;
		try {
			str = inputStreamToString(resInStream);
		    Log.e(LOG_TAG, "Post Response : " + str);
		}catch(IOException e) {
			return  String.valueOf(statusCode) + "::"; 
		}
		String msgCode = new XmlAndCsvParser().xmlErrorParser(str,false);
		if(isRetMsg(msgCode)) msgCode = str;
		return	String.valueOf(statusCode) + "::" + msgCode;      					
	}

	private static boolean isRetMsg(String retmsg) {
		return (("".equals(retmsg))
				||"FileStatusError_locked".equals(retmsg)
				|| "FileStatusError_updating".equals(retmsg));
	}

	/**
	 * Callback for Get, called with the accumulated body after each read, and once with an empty
	 * array when the body is empty.
	 */
	public interface ChunkedResponseCallback {
		public void parseChunkedCSV(byte[] responseByte);
	}
	
}
