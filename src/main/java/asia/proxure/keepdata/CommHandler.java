/*
 * Keeps process-wide Android Handler references in static fields, so code that stores a Handler
 * and code that later reads it can share it without holding a reference to each other. Each slot
 * has a plain setter and getter with no other logic. A slot stays null until its setter runs, and
 * a later call replaces the earlier Handler, so callers of a getter must allow for null.
 */
package asia.proxure.keepdata;

import android.os.Handler;

public class CommHandler {
	/**
	 * Each field starts null. Because the fields are static, a stored Handler outlives the object
	 * that set it and stays referenced until it is overwritten or set to null.
	 */
	private static Handler progressHandler 	= null;
	private static Handler backKeyHandler 	= null;
	private static Handler calendarFuncHandler 	= null;
	private static Handler phoneBookHandler 	= null;
	private static Handler functionHandler 	= null;
	private static Handler shareFuncHandler 	= null;	

	private static Handler seviceHandler 	= null;

	/**
	 * 進捗ダイアログの表示・非表示のためのHandlerをセットする
	 * 
	 * @param handler
	 */
	public static void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}
	
	/**
	 * 進捗ダイアログの表示・非表示のためのHandlerを渡す。
	 * 
	 * @return Handler
	 */
	public static Handler getProgressHandler() {
		return progressHandler;
	}
	
	/**
	 * BackKeyのオーバライドのためのHandlerをSetする
	 * 
	 * @param handler
	 */
	public static void setBackKeyHandler(Handler handler) {
		backKeyHandler = handler;
	}
	
	/**
	 * BackKeyのオーバライドのためのHandlerを渡す。
	 * 
	 * @return Handler
	 */
	public static Handler getBackKeyHandler() {
		return backKeyHandler;
	}

	
	/**
	 * カレンダーの機能のためのHandlerをSetする
	 * 
	 * @param handler
	 */
	public static void setCalendarFuncHandler(Handler handler) {
		calendarFuncHandler = handler;
	}
	
	/**
	 * カレンダーの機能のためのHandlerを渡す。
	 * 
	 * @return Handler
	 */
	public static Handler getCalendarFuncHandler() {
		return calendarFuncHandler;
	}
	
	/**
	 * 連絡先の機能のためのHandlerをSetする
	 * 
	 * @param handler
	 */
	public static void setPhoneBookHandler(Handler handler) {
		phoneBookHandler = handler;
	}
	
	/**
	 * 連絡先の機能のためのHandlerを渡す。
	 * 
	 * @return Handler
	 */
	public static Handler getPhoneBookHandler() {
		return phoneBookHandler;
	}

	public static Handler getFunctionHandler() {
		return functionHandler;
	}
	public static void setFunctionHandler(Handler functionHandler) {
		// The parameter shadows the static field, so the class-name qualifier is what makes this
		// assignment reach the field rather than the parameter.
		CommHandler.functionHandler = functionHandler;
	}

	public static Handler getShareFuncHandler() {
		return shareFuncHandler;
	}
	public static void setShareFuncHandler(Handler shareFuncHandler) {
		// Same shadowing as setFunctionHandler, so the class-name qualifier is required here as
		// well.
		CommHandler.shareFuncHandler = shareFuncHandler;
	}
	
	
	/**
	 * The parameter name differs from the field, so no qualifier is needed for this assignment.
	 */
	public static void setSeviceHandler(Handler seviceCbHandler) {
		seviceHandler = seviceCbHandler;
	}

	public static Handler getSeviceHandler() {
		return seviceHandler;
	}

}
