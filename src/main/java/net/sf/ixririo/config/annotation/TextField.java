/*
 * Marks a class field with text-field settings: valuefield, defaults, widget, infections,
 * reference, placeholder and format. It has no label, checks or severity members.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TextField {
    String valuefield() default "";

    String[] metas() default {};
    String[] flags() default {};
    String defaultValue() default "";
    String[] defaultText() default {};
    // defaultAlways defaults to an empty string here, as in Field, not "0" as in the type
    // annotations.
    String defaultAlways() default "";

    Widget widget() default @Widget("0_LZK_0");

    String[] infections() default {};
    Reference reference() default @Reference(action="0_LZK_0",keyfield="0_LZK_0");
    String[] placeholder() default {};
    String[] format() default {};
}
