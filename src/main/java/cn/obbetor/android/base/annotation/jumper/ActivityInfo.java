/*
 * Kept at runtime so JumperInvokeHandler can read it when a jumper method is called; clz becomes
 * the intent's target class.
 */
package cn.obbetor.android.base.annotation.jumper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The activity that a jumper method opens. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActivityInfo {
    Class<? extends android.app.Activity> clz();
}
