/*
 * Nested reference settings: action and keyfield are required, while textfield, properties and
 * arguments are optional with empty defaults.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Reference {
    String action();
    String keyfield();
    String textfield() default "";
    String[] properties() default {};
    String[] arguments() default {};
}
