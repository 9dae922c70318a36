/*
 * Marks a class field as a form field and carries its whole configuration, kept at runtime for
 * reflection. Flags such as readonly, required and reserved are Strings with empty defaults, not
 * booleans. Nested settings reuse Severity, Widget, Check, Reference, Facets, Pattern and
 * FieldType.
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
public @interface Field {
    String key() default "";
    String readonly() default "";
    String required() default "";
    String reserved() default "";
    String textfield() default "";

    String[] label() default {};

    String[] metas() default {};
    String[] flags() default {};
    String minoccurs() default "";
    String maxoccurs() default "";

    String defaultValue() default "";
    String[] defaultText() default {};
    String defaultAlways() default "";
    // Severity, Widget, Reference and Pattern have members without defaults, so each default here
    // must supply them, always with the same literal.
    Severity severity() default @Severity(exp="0_LZK_0");
    Widget widget() default @Widget("0_LZK_0");
    Check[] checks() default {};
    String[] infections() default {};
    Reference reference() default @Reference(action="0_LZK_0",keyfield="0_LZK_0");
    String[] relations() default {};

    String[] unit() default {};
    String[] placeholder() default {};
    String[] format() default {};
    Facets facets() default @Facets;
    Pattern pattern() default @Pattern(text="0_LZK_0",regex="0_LZK_0");

    String typename() default "";
    // base is set to "0_LZK_0" here, although FieldType's own default for base is empty, so this
    // default differs from a bare @FieldType.
    FieldType type() default @FieldType(base = "0_LZK_0");
}
