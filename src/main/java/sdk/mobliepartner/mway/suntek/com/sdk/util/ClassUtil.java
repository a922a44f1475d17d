package sdk.mobliepartner.mway.suntek.com.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Makes an instance of a type argument of an object's generic superclass.
 */
public class ClassUtil {

    /** A new instance of the i-th type argument, or null when the superclass names none (a raw subclass). */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (i >= args.length || !(args[i] instanceof Class)) {
            return null;
        }
        try {
            return (T) ((Class<?>) args[i]).newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
