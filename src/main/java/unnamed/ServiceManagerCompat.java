/*
 * Reaches android.os.ServiceManager through reflection to fetch a system service binder by name.
 * The class and its getService(String) method are looked up once, at class load; if either lookup
 * fails, getServiceMethod stays null and every getService call returns null. Invocation errors are
 * logged and also yield null.
 */
package unnamed;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceManagerCompat {

	private static Method getServiceMethod;
	private static Class<?> serviceManagerClass;

	static {
		try {
			serviceManagerClass = Class.forName(
					"android.os.ServiceManager", false,
					Thread.currentThread().getContextClassLoader());
			getServiceMethod = serviceManagerClass.getMethod("getService",
					new Class[] { String.class });
		} catch (ClassNotFoundException e) {
			Logger.debug("ServiceManagerCompat", "unexpected", e);
		} catch (NoSuchMethodException e) {
			Logger.debug("ServiceManagerCompat", "unexpected", e);
		}
	}

	/**
	 * arg must be a String at runtime; any other type makes invoke throw, and the general handler
	 * turns that into null.
	 */
	public static IBinder getService(Object arg) {
		IBinder binder = null;
		if (getServiceMethod != null) {
			try {
				binder = (IBinder) getServiceMethod.invoke(null,
						new Object[] { arg });
			} catch (IllegalAccessException e) {
				Logger.debug("ServiceManagerCompat", "unexpected", e);
			} catch (InvocationTargetException e) {
				Logger.debug("ServiceManagerCompat", "unexpected", e);
			} catch (Exception e) {
				Logger.debug("ServiceManagerCompat", "unexpected", e);
			}
		}
		return binder;
	}

}
