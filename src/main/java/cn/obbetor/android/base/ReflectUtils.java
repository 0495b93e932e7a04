/*
 * Small reflection helpers: a null-tolerant subclass test, and instantiation through a class's own
 * no-argument constructor.
 */
package cn.obbetor.android.base;

public class ReflectUtils {

    public static boolean isSubclassOf(Class<?> cls, Class<?> parent) {
        // A null cls gives false, while parent must not be null; equal classes count, so
        // isSubclassOf(X, X) is true.
        return cls != null && parent.isAssignableFrom(cls);
    }

    /** Builds an instance through the no-argument constructor, private ones included. */
    public static <T> T newInstance(Class<T> cls) {
        try {
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot instantiate " + cls.getName(), e);
        }
    }
}
