/*
 * Builds ParameterizedType values at runtime, standing for rawType applied to the given type
 * arguments.
 */
package cn.obbetor.android.client.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {

    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                // A null owner marks the type as top-level. Equality and hashCode stay the
                // object's own identity.
                return null;
            }
        };
    }
}
