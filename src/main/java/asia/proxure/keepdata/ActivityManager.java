/*
 * Keeps a static, app-wide registry of running activities keyed by name, which lets any screen
 * close others. addActivty registers an activity, finishActivty finishes one and drops its key,
 * and clearActivty finishes all of them. backCubeByFunLimit finishes everything except the top
 * entry, which it keeps registered. Static fields also hold the login and current activities and a
 * second package name.
 */
package asia.proxure.keepdata;

import android.app.Activity;

import asia.proxure.keepdata.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityManager {
	
	public final static String ACT_DEVICE_DLG = "CreateDeviceIdDialog";
	public final static String ACT_PUSH_MSG_DLG = "PushMsessageConfrimDialog";
	
	private final static String ACT_TOP = "TopMain";
	
	/**
	 * The map is created by the first addActivty and is null before that; backCubeByFunLimit reads
	 * it without checking, so that call needs a prior registration.
	 */
	private static Map<String, Activity> runActivty = null;
	
	public static Activity LoginActivity = null;
	
	public static Activity currentActivity = null;
	
	public static boolean isEnterNewApp = false;
	
	private static String packageNameOther;

	public static void addActivty(String name, Activity newActivity) {
		
		if (runActivty == null) {
			runActivty = new HashMap<String, Activity>();
		}
		
		// Registering a name that is already present replaces the old entry without finishing that
		// activity.
		runActivty.put(name, newActivity);
	}
	
	public static void finishActivty(String key,Activity activity) {
		
		if (activity != null) {
			activity.finish();
		}
		
		if (runActivty != null) {
			
			// The key is removed even when no activity was passed to finish.
			runActivty.remove(key);
		
		}
		
		Log.e("finishActivty", key);
		Log.e("runActivty", String.valueOf(runActivty));
	}
	
	/**
	 * Finishes only the push-message dialog entry and leaves it in the map, so a later
	 * finishActivty or clear still has to remove the key.
	 */
	public static void clearPreMsgActivty () {
		
		if (runActivty != null) {
			
			for(Iterator<Map.Entry<String, Activity>> it =  runActivty.entrySet().iterator(); it.hasNext(); ){
			  		
				Map.Entry<String, Activity> entry = it.next();
				
				String key = entry.getKey();
				
				if (ACT_PUSH_MSG_DLG.equals(key)) {
					
					Activity act = entry.getValue();
					
					act.finish();
					
				}
			  		
			}  
				
		}
		
	}
	
	public static void clearActivty () {
		
		if (runActivty != null) {
		
			for(Iterator<Map.Entry<String, Activity>> it =  runActivty.entrySet().iterator(); it.hasNext(); ){
		  		
				Map.Entry<String, Activity> entry = it.next();
				
				Activity act = entry.getValue();
				
				act.finish();
				
			}  
			
			runActivty.clear();
		
		}
		
	}
	
	public static void backCubeByFunLimit() {

		Activity actMain = null;
		
		for(Iterator<Map.Entry<String, Activity>> it =  runActivty.entrySet().iterator(); it.hasNext(); ){
	  		
			Map.Entry<String, Activity> entry = it.next();
			
			String key = entry.getKey();
			
			if(!ACT_TOP.equals(key)) {
				
				Activity act = entry.getValue();
				
				act.finish();
				
			} else {
				
				actMain = entry.getValue();
				
			}
	  		
		}
		
		// The map is emptied and then only the top activity is registered again, so afterwards it
		// is the single entry.
		runActivty.clear();
		
		if (null != actMain) {
			
			addActivty(ACT_TOP, actMain); 
		
		}

	}

	public static String getPackageNameOther() {
		return packageNameOther;
	}

	public static void setPackageNameOther(String packageNameOther) {
		ActivityManager.packageNameOther = packageNameOther;
	}

}
