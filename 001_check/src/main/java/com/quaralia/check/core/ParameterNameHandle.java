package com.quaralia.check.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 参数名称解析接口
 * 
 */
public interface ParameterNameHandle {
    /**
     * 构造方法参数名称解析
     * @param constructor
     * @return
     */
    String[] getParameterNames(Constructor<?> constructor);

    /**
     * 普通方法参数名称解析
     * @param method
     * @return
     */
    String[] getParameterNames(Method method);
}
