/*
 * Runtime-retained annotation for types and parameters, holding a name that defaults to empty and
 * a required flag that defaults to true.
 */
package com.quaralia.check.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RequestParam controller参数注解.
 * 
 */
@Target({ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckRequestParam {
    String value() default "";

    boolean required() default true;
}
