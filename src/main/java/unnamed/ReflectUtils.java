package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls methods and reads fields that the SDK has but hides or does not have on every version.
 * The result comes back as the given type; null when the member is missing or the call fails.
 */
public class ReflectUtils {

    /** Calls a public method of cls (or one it inherits) on target. */
    public static <T> T invoke(Class<T> resultType, Class<?> cls, String name, Class<?>[] types, Object target, Object[] args) {
        return invokeMethod(resultType, cls, name, types, target, args, false);
    }

    public static <T> T invokeMethod(Class<T> resultType, Class<?> cls, String name, Class<?>[] types, Object target, Object[] args) {
        return invokeMethod(resultType, cls, name, types, target, args, false);
    }

    /** With declared set, the method is one cls itself declares, of any access. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Class<T> resultType, Class<?> cls, String name, Class<?>[] types, Object target, Object[] args, boolean declared) {
        try {
            Method method = declared ? cls.getDeclaredMethod(name, types) : cls.getMethod(name, types);
            if (declared) {
                method.setAccessible(true);
            }
            return (T) method.invoke(target, args);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** Reads field name of target; with declared set, one cls itself declares, of any access. */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Class<T> resultType, Class<?> cls, String name, Object target, boolean declared) {
        try {
            Field field = declared ? cls.getDeclaredField(name) : cls.getField(name);
            if (declared) {
                field.setAccessible(true);
            }
            return (T) field.get(target);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
