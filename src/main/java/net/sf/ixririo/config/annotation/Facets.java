/*
 * Groups value facets: four bound strings, an enums list, and five integer limits on length and
 * digits, all optional.
 */
package net.sf.ixririo.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Facets {
    // Bounds are Strings defaulting to "0_LZK_0", so an explicit empty bound stays distinguishable
    // from an omitted one.
    String minExclusive() default "0_LZK_0";
    String minInclusive() default "0_LZK_0";
    String maxInclusive() default "0_LZK_0";
    String maxExclusive() default "0_LZK_0";
    String[] enums() default {};

    // Integer limits default to -1, below any real length or digit count, so 0 stays a usable
    // value.
    int length() default -1;
    int minLength() default -1;
    int maxLength() default -1;
    int totalDigits() default -1;
    int fractionDigits() default -1;

}
