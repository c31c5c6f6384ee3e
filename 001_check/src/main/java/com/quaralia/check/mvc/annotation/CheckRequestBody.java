/*
 * Runtime-retained marker for controller method parameters; required defaults to true when the
 * annotation omits it.
 */
package com.quaralia.check.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CheckRequestBody Controller参数注解.
 * 
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckRequestBody {
    boolean required() default true;
}
