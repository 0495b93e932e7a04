/*
 * Annotation holding one int for a field or type; runtime retention keeps it readable through
 * reflection.
 */
package cn.obbetor.android.client.util.viewUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.TYPE})
public @interface ViewMapping {

    int value();
}
