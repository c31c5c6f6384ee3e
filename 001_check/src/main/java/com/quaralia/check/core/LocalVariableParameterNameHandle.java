/*
 * Supplies parameter names for constructors and methods by reading java.lang.reflect.Parameter
 * through one shared stateless instance. Both interface methods delegate to a single helper that
 * works on any Executable.
 */
package com.quaralia.check.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Parameter;

/**
 * 通过反射读取参数名称（编译时需带-parameters，否则为arg0、arg1……）
 */
public class LocalVariableParameterNameHandle implements ParameterNameHandle {

    private static final LocalVariableParameterNameHandle INSTANCE = new LocalVariableParameterNameHandle();

    public static LocalVariableParameterNameHandle getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getParameterNames(Constructor<?> constructor) {
        return getNames(constructor);
    }

    @Override
    public String[] getParameterNames(java.lang.reflect.Method method) {
        return getNames(method);
    }

    private String[] getNames(Executable executable) {
        if (executable == null) {
            // A null executable gives null rather than an empty array, so callers must handle
            // both.
            return null;
        }
        Parameter[] parameters = executable.getParameters();
        // One name per declared parameter in declaration order; a no-argument method yields an
        // empty array.
        String[] names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }
}
