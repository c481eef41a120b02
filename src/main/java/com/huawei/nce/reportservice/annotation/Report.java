/*
 * Documented marker annotation for types, kept at runtime, carrying an optional string value that
 * defaults to empty.
 */
package com.huawei.nce.reportservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Report {
    String value() default "";
}
