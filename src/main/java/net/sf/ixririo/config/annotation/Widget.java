/*
 * Nested widget choice with a required value and optional params; defaults elsewhere pass
 * "0_LZK_0" as the value.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Widget {
    String value();
    String[] params() default {};

}
