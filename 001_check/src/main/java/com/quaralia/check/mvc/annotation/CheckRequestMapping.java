/*
 * Runtime-retained annotation for types and methods, carrying a request path that defaults to
 * empty and an HTTP method that defaults to GET.
 */
package com.quaralia.check.mvc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckRequestMapping {
    /**
     * http请求的路径
     * 
     * @return 路径
     */
    String value() default "";

    /**
     * http请求的方法
     * 
     * @return http请求方法
     */
    CheckRequestMethod method() default CheckRequestMethod.GET;
}
