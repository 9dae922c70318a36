/*
 * Marks a class field as a nested subform, naming its form and setting occurrence limits,
 * insertability, widget and summary. Limits and insertable are Strings, not numbers or booleans.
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
public @interface Subform {
    String form() default "";
    String[] label() default {};

    String[] metas() default {};
    String[] flags() default {};
    String minoccurs() default "";
    String maxoccurs() default "";
    String insertable() default "";

    Widget widget() default @Widget("0_LZK_0");

    String summaryExp() default "";
    String summaryField() default "";
    //如果没有summary的值，是否一直显示
    boolean summaryAlways() default false;

}
