/*
 * Holds a controller class and one of its reflected methods, and on construction builds one
 * MethodParameterInfo per declared parameter of that method. Each entry is an inner-class instance
 * bound to this object's method and its parameter position, and receives the shared
 * LocalVariableParameterNameHandle instance for resolving its name. The array is built once, so
 * the setters change only the stored references.
 */
package com.quaralia.check.mvc;

import com.quaralia.check.core.LocalVariableParameterNameHandle;
import com.quaralia.check.mvc.method.MethodParameterInfo;

import java.lang.reflect.Method;

/**
 * ControllerInfo.
 * 
 */
public class ControllerInfo {
    /** controller类 */
    private Class<?> controllerClass;

    /** 被调用的方法 */
    private Method invokeMethod;

    /** 此请求调用方法的参数信息 */
    private MethodParameterInfo[] methodParameterInfos;

    /**
     * 构造方法
     * 
     * @param controllerClass controller类
     * @param invokeMethod 被调用的方法
     */
    public ControllerInfo(Class<?> controllerClass, Method invokeMethod) {
        this.controllerClass = controllerClass;
        this.invokeMethod = invokeMethod;

        // Must stay after the invokeMethod assignment, because the builder and every inner
        // instance read that field, and a null method would fail at getParameterTypes.
        this.methodParameterInfos = initMethodParameterInfo();
    }

    public Class<?> getControllerClass() {
        return controllerClass;
    }

    public void setControllerClass(Class<?> controllerClass) {
        this.controllerClass = controllerClass;
    }

    public Method getInvokeMethod() {
        return invokeMethod;
    }

    public void setInvokeMethod(Method invokeMethod) {
        this.invokeMethod = invokeMethod;
    }

    /**
     * 初始化方法参数信息
     * 
     * @return MethodParameterInfo[]
     */
    private MethodParameterInfo[] initMethodParameterInfo() {
        // 参数数量
        int parameterCount = invokeMethod.getParameterTypes().length;
        // 返回对象
        MethodParameterInfo[] result = new MethodParameterInfo[parameterCount];

        // 遍历
        for (int i = 0; i < parameterCount; i++) {
            // 内部类
            result[i] = new ExtMethodParameterInfo(i);
            // 参数名称处理器
            result[i].initParameterNameHandle(LocalVariableParameterNameHandle.getInstance());
        }

        // A method with no parameters yields an empty array, never null.
        return result;
    }

    public MethodParameterInfo[] getMethodParameterInfos() {
        return methodParameterInfos;
    }

    /**
     * ExtMethodParameterInfo.
     * 
     */
    protected class ExtMethodParameterInfo extends MethodParameterInfo {
        /**
         * 构造方法
         * 
         * @param index 参数索引号
         */
        public ExtMethodParameterInfo(int index) {
            // Reads the enclosing object's invokeMethod, so each entry describes one position of
            // the method stored in the constructor.
            super(ControllerInfo.this.invokeMethod, index);
        }

        @Override
        public Class<?> getContainingClass() {
            // Returns the runtime class of the enclosing ControllerInfo object.
            return ControllerInfo.this.getClass();
        }
    }

}
