/*
 * Field settings listed in Form.superFields and keyed by a required name instead of a class field.
 * It repeats Field's members except minoccurs, maxoccurs, unit, placeholder, format, facets and
 * pattern.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SuperField {
    String name();
    String key() default "";
    String readonly() default "";
    String required() default "";
    String reserved() default "";
    String textfield() default "";
    String[] label() default {};

    String[] metas() default {};
    String[] flags() default {};

    String defaultValue() default "";
    String[] defaultText() default {};
    String defaultAlways() default "";
    Severity severity() default @Severity(exp="0_LZK_0");
    Widget widget() default @Widget("0_LZK_0");
    Check[] checks() default {};
    String[] infections() default {};
    Reference reference() default @Reference(action="0_LZK_0",keyfield="0_LZK_0");
    String[] relations() default {};

    String typename() default "";
    // As in Field, the default type sets base to "0_LZK_0" instead of FieldType's empty default.
    FieldType type() default @FieldType(base = "0_LZK_0");
}
