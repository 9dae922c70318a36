/*
 * One entry of Severity.levels; key, value and texts have no defaults, so every level must give
 * all three.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SeverityLevel {
    String key();
    String value();
    String[] texts();
}
