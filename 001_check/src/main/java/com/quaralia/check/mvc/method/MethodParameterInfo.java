/*
 * Describes one parameter of a reflected method and works out its type, annotations and name only
 * when first asked. Type and annotations are read through reflection once and cached in volatile
 * fields. The name comes from a ParameterNameHandle, which must be supplied through
 * initParameterNameHandle beforehand. An index below zero stands for the method's return value
 * rather than a parameter. Resolvers use the annotation lookups to decide whether they support a
 * parameter, and the type and name to build its value.
 */
package com.quaralia.check.mvc.method;

import com.quaralia.check.core.ParameterNameHandle;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 获取想要解析的方法参数信息
 */
public class MethodParameterInfo {
    /**
     * 参数所属的方法
     */
    private final Method method;

    private final Constructor<?> constructor;
    /**
     * 方法中对应请求的参数索引
     */
    private final int parameterIndex;
    /**
     * 参数所在类
     */
    private volatile Class<?> containingClass;
    /**
     * 参数的类型
     */
    private volatile Class<?> parameterType;
    /**
     * 参数的注解
     */
    private volatile Annotation[] parameterAnnotations;

    /**
     * Stays null until initParameterNameHandle receives a non-null handle; while it is null,
     * getParameterName returns only the stored name.
     */
    private volatile ParameterNameHandle parameterNameHandle;
    /**
     * 参数名
     */
    private volatile String parameterName;

    /**
     * 初始化一个参数属性
     *
     * @param method         处理的方法
     * @param parameterIndex 该方法参数索引
     */
    public MethodParameterInfo(Method method, int parameterIndex) {
        this.method = method;
        this.parameterIndex = parameterIndex;
        this.constructor = null;
    }

    /**
     * 获取解析该参数的方法
     *
     * @return Method
     */
    public Method getMethod() {
        return this.method;
    }

    /**
     * 获取该方法的构造器
     *
     * @return Constructor
     */
    public Constructor<?> getConstructor() {
        return this.constructor;
    }

    /**
     * 获取该参数在方法参数中的索引
     *
     * @return 索引
     */
    public int getParameterIndex() {
        return parameterIndex;
    }

    /**
     * 获取参数名
     * <p>
     * 通过ParameterNameHandle操作获取
     *
     * @return 参数名
     */
    public String getParameterName() {
        // Each call with a handle asks it again and overwrites the stored name; if the handle
        // returns null, the last stored name (or null) is returned. A negative index, such as -1
        // for the return value, throws ArrayIndexOutOfBoundsException here.
        if (this.parameterNameHandle != null) {
            String[] parameterNames = this.method != null ?
                    this.parameterNameHandle.getParameterNames(this.method) :
                    this.parameterNameHandle.getParameterNames(this.constructor);
            if (parameterNames != null) {
                this.parameterName = parameterNames[this.parameterIndex];
            }
        }
        return this.parameterName;
    }

    /**
     * 获取包含此参数的类
     *
     * @return 类
     */
    public Class<?> getContainingClass() {
        return this.containingClass;
    }

    /**
     * 手动设置该参数所在类
     *
     * @param containingClass 包含此参数的类
     */
    public void setContainingClass(Class<?> containingClass) {
        this.containingClass = containingClass;
    }

    /**
     * 获取参数的类型
     *
     * @return 类型
     */
    public Class<?> getParameterType() {
        // Computed once and cached; the field is volatile so other threads see the cached class,
        // and concurrent first calls just compute the same value twice. Example: for a method
        // declared String f(int), index -1 yields String and index 0 yields int.
        if (parameterType == null) {
            if (parameterIndex < 0) {
                parameterType = method != null ? method.getReturnType() : null;
            } else {
                parameterType = method != null ? method.getParameterTypes()[parameterIndex] :
                        constructor.getParameterTypes()[parameterIndex];
            }
        }
        return parameterType;
    }

    /**
     * 初始化定义的参数名操作器
     *
     * @param parameterNameHandle 操作器
     */
    public void initParameterNameHandle(ParameterNameHandle parameterNameHandle) {
        // A null argument is ignored, so a handle that is already set cannot be cleared through
        // this method.
        if (parameterNameHandle != null) {
            this.parameterNameHandle = parameterNameHandle;
        }
    }

    /**
     * 获取注解集合
     *
     * @return 注解集合
     */
    public Annotation[] getParameterAnnotations() {
        // Callers receive the cached array itself, so changing its elements changes what later
        // calls return.
        if (parameterAnnotations == null) {
            Annotation[][] annotations = method != null ?
                    method.getParameterAnnotations() :
                    constructor.getParameterAnnotations();
            if (parameterIndex >= 0 && parameterIndex < annotations.length) {
                parameterAnnotations = annotations[parameterIndex];
            } else {
                // 返回值（-1）或越界的索引没有参数注解
                parameterAnnotations = new Annotation[0];
            }
        }
        return parameterAnnotations;
    }

    /**
     * 根据指定类型获取参数中的注解
     *
     * @param annotationType 注解类型
     */
    public <T extends Annotation> T getParameterAnnotation(Class<T> annotationType) {
        Annotation[] annotations = getParameterAnnotations();
        // Returns the first annotation that is an instance of the requested type; the unchecked
        // cast holds because of that isInstance check, and null means no match.
        for (Annotation annotation : annotations) {
            if (annotationType.isInstance(annotation)) {
                return (T) annotation;
            }
        }
        return null;
    }

    /**
     * 判断该参数中是否存在指定的注解
     *
     * @param annotationType 注解类型
     */
    public <T extends Annotation> boolean hasParameterAnnotation(Class<T> annotationType) {
        return getParameterAnnotation(annotationType) != null;
    }

}
