/*
 * Runtime annotation pairing a required exp string with text lines; its LOCAL_VARIABLE target
 * leaves it used mainly as a nested value in checks arrays.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Check {
    String[] text();
    String exp();
}
