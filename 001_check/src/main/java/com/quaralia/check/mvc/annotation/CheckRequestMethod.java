/*
 * Lists the two HTTP methods a mapping can name.
 */
package com.quaralia.check.mvc.annotation;

/**
 * http method .
 * 
 */
public enum CheckRequestMethod {
    GET, POST
}
