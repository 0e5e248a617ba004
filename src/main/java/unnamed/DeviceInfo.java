/*
 * Process-wide holder for two device identifiers read through TelephonyManager. getInstance
 * creates the single instance once but replaces the stored context on every call, and
 * loadDeviceIds must run before the getters return anything but null. Loading first tries a method
 * that takes a SIM slot index, then falls back to getDeviceId with an int argument, both found by
 * reflection, so a missing method ends in a logged DeviceIdException rather than a crash.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceInfo {
	
    private static final String TAG = DeviceInfo.class.getSimpleName();
    
    private static DeviceInfo instance;
    private String imei;
    private String imsi;
    private static Context appContext;
    
    private DeviceInfo() {
    }
    
    public static synchronized DeviceInfo getInstance(Context ctx) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        appContext = ctx;
        return instance;
    }
    
    public String getImei() {
        return imei;
    }
    
    public String getImsi() {
    	return imsi;
    }
    
    public void loadDeviceIds() {        
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The plain getDeviceId value is the baseline; it remains only if the slot-0 reflective
        // calls below fail.
        instance.imei = tm.getDeviceId();
        instance.imsi = null;
        
        try {
            instance.imei = readDeviceId(appContext, "getDeviceIdGemini", 0);
            instance.imsi = readDeviceId(appContext, "getDeviceIdGemini", 1);
        }
        catch (DeviceIdException e1) {
            Logger.e(e1.getMessage());
            // If both attempts fail, imei keeps whichever value was set last, either the baseline
            // or a slot-0 result from the first attempt.
            try {
                instance.imei = readDeviceId(appContext, "getDeviceId", 0);
                instance.imsi = readDeviceId(appContext, "getDeviceId", 1);
            }
            catch (DeviceIdException e2) {
                Logger.e(e2.getMessage());
            }
        }
        
    }

	// calls the named TelephonyManager method with a SIM slot index
	private static String readDeviceId(Context context, String method, int id) throws DeviceIdException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
		try {
			// Looks up a one-int-parameter method on the manager's runtime class; any failure,
			// including an exception thrown by the invoked method, becomes DeviceIdException
			// carrying the method name.
			Method m = Class.forName(tm.getClass().getName()).getMethod(method, new Class[]{int.class});
			Object ret = m.invoke(tm, id);
			return ret != null ? ret.toString() : null; 
		} catch (Exception e) {
			throw new DeviceIdException(method);
		}
	}
	
	static class DeviceIdException extends Exception {
	    public DeviceIdException(String method) {
	        super(method);
	    }
	}

}
