/*
 * Nested severity holding a required exp string plus optional SeverityLevel entries, each with a
 * key, value and texts.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Severity {
    String exp();
    SeverityLevel[] levels() default {};
}
