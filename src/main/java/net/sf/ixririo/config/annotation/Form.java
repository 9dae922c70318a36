/*
 * Applied to a class to declare a form, with captions, uniqueness keys, an optional removable
 * flag, and class-level field and subform entries through superFields and superSubforms.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Form {
    String name() default ""; //可为空
    String[] caption() default {};
    String[] metas() default {};
    String[] flags() default {};
    String removable() default "";
    String[] uniques() default {}; //可为空
    String[] excludeSuperFields() default {};
    Severity severity() default @Severity(exp="0_LZK_0");
    // SuperField and SuperSubform need a name member, unlike Field and Subform, which sit on class
    // fields.
    SuperField[] superFields() default {};
    SuperSubform[] superSubforms() default {};


}
