/*
 * Inline type definition nested in Field.type and SuperField.type. It mirrors Type, but base is
 * optional, there is no name, and format is present.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldType {
    String base() default "";

    String[] label() default {};

    String[] metas() default {};
    String[] flags() default {};

    String defaultValue() default "";
    String[] defaultText() default {};
    // defaultAlways defaults to "0" here, unlike the empty default in Field.
    String defaultAlways() default "0";
    Severity severity() default @Severity(exp="0_LZK_0");
    Facets facets() default @Facets;
    Pattern pattern() default @Pattern(text="0_LZK_0",regex="0_LZK_0");
    String[] unit() default {};
    Reference reference() default @Reference(action="0_LZK_0",keyfield="0_LZK_0");
    String[] placeholder() default {};
    String[] format() default {};

    Widget widget() default @Widget("0_LZK_0");

    Check[] checks() default {};

    // Each Subtype is named and repeats this annotation's value settings, but it has no subtypes
    // of its own.
    Subtype[] subtypes() default {};
}
