/*
 * Finds and calls methods and constructors by reflection, with the invoke and create paths turning
 * failures into unchecked exceptions. Two lookups exist: findMethod compares exact parameter-type
 * arrays across declared methods, then the superclass chain, then interfaces, while matchMethod
 * with accepts takes the first public method whose parameter count and runtime argument types fit.
 * Every invoke path ends in invokeMethod, which forces access where allowed and sends exceptions
 * through unchecked; a missing class or method becomes an UndeclaredThrowableException from
 * classForName or noSuchMethod. isStaticMethodExist instead answers false on any failure.
 */
package com.quaralia.check.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;

/**
 * 反射相关的公共工具类。
 * <p>
 * invoke、getObj开头的方法在类或方法不存在、调用出错时抛出非受检异常：运行时异常原样抛出，受检异常包装为
 * UndeclaredThrowableException。
 * </p>
 */
public class CheckReflectUtil {

    /**
     * 在类、父类及接口中查找方法
     *
     * @param clazz
     *            类，为null时返回null
     * @param name
     *            方法名
     * @param types
     *            参数类型，为null时只按方法名匹配
     * @return Method，找不到时返回null
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... types) {
        // Ends the recursion once the superclass chain runs past Object or an interface, which has
        // no superclass.
        if (clazz == null) {
            return null;
        }
        // Declared methods of any access are searched here. If several match by name alone, which
        // one is returned follows the array order, which Java does not fix.
        for (Method method : clazz.getDeclaredMethods()) {
            // Only an explicit null skips the type check. Calling with no varargs passes an empty
            // array, so findMethod(c, "x") matches only a zero-parameter x.
            if (method.getName().equals(name) && (types == null || Arrays.equals(method.getParameterTypes(), types))) {
                return method;
            }
        }
        // The superclass is searched before this class's interfaces, and that call searches its
        // own interfaces too, so an inherited body wins over an interface default.
        Method method = findMethod(clazz.getSuperclass(), name, types);
        if (method != null) {
            return method;
        }
        for (Class<?> face : clazz.getInterfaces()) {
            method = findMethod(face, name, types);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * 调用方法
     *
     * @param method
     *            方法，为null时返回null
     * @param target
     *            对象，静态方法传null
     * @param args
     *            参数
     * @return 方法返回值
     */
    public static Object invokeMethod(Method method, Object target, Object... args) {
        if (method == null) {
            return null;
        }
        // Access is forced before the call so private or package-private methods found by
        // findMethod can be invoked.
        makeAccessible(method);
        try {
            return method.invoke(target, args);
        }
        catch (Exception e) {
            throw unchecked(e);
        }
    }

    /**
     * 调用对象的无参方法
     *
     * @param obj
     *            对象
     * @param methodName
     *            方法名
     * @return 方法返回值
     */
    public static Object invokeMethodWithObj(Object obj, String methodName) {
        // No types are passed, so the empty varargs array limits the match to methods with no
        // parameters.
        Method method = findMethod(obj.getClass(), methodName);
        if (method == null) {
            throw noSuchMethod(obj.getClass(), methodName);
        }
        return invokeMethod(method, obj);
    }

    /**
     * 调用对象的有参方法，按方法名、参数个数及参数值类型选取公共方法
     *
     * @param obj
     *            对象
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @return 方法返回值
     */
    public static Object invokeMethodWithObjHasParame(Object obj, String methodName, Object[] args) {
        // matchMethod throws rather than returning null, so a null method never reaches
        // invokeMethod here.
        Method method = matchMethod(obj.getClass(), methodName, args, false);
        return invokeMethod(method, obj, args);
    }

    /**
     * 调用对象的有参方法，按参数类型查找方法
     *
     * @param obj
     *            对象
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @param types
     *            参数类型
     * @return 方法返回值
     */
    public static Object invokeMethodWithObjHasParame(Object obj, String methodName, Object[] args,
            Class<?>[] types) {
        // Passing null for types matches the first method with that name whatever its parameters.
        Method method = findMethod(obj.getClass(), methodName, types);
        if (method == null) {
            throw noSuchMethod(obj.getClass(), methodName);
        }
        return invokeMethod(method, obj, args);
    }

    /**
     * 调用静态方法，按方法名、参数个数及参数值类型选取公共静态方法
     *
     * @param className
     *            类全名
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @return 方法返回值
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) {
        // The class is loaded and initialised first, so its static initialiser runs before
        // matching even if no method fits.
        Method method = matchMethod(classForName(className), methodName, args, true);
        return invokeMethod(method, null, args);
    }

    /**
     * 调用静态方法，按参数类型查找方法
     *
     * @param className
     *            类全名
     * @param methodName
     *            方法名
     * @param args
     *            参数
     * @param types
     *            参数类型
     * @return 方法返回值
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] types) {
        Class<?> clazz = classForName(className);
        Method method = findMethod(clazz, methodName, types);
        if (method == null) {
            throw noSuchMethod(clazz, methodName);
        }
        // A null target works only for static methods; an instance method found here fails inside
        // invoke and is rethrown by unchecked.
        return invokeMethod(method, null, args);
    }

    /**
     * 按类名以无参构造创建对象
     *
     * @param className
     *            类全名
     * @return 对象
     */
    public static Object getObjByClassName(String className) {
        try {
            // getDeclaredConstructor also finds a private no-argument constructor, which
            // makeAccessible then opens; a missing one raises a checked exception that unchecked
            // wraps.
            Constructor<?> constructor = classForName(className).getDeclaredConstructor();
            makeAccessible(constructor);
            return constructor.newInstance();
        }
        catch (Exception e) {
            throw unchecked(e);
        }
    }

    /**
     * 按类名及构造参数创建对象，按参数个数及参数值类型选取公共构造方法
     *
     * @param className
     *            类全名
     * @param args
     *            构造参数
     * @return 对象
     */
    public static Object getObjByClassNameAndParameter(String className, Object[] args) {
        Class<?> clazz = classForName(className);
        // Only public constructors are tried, in array order, and the first whose parameters
        // accept the arguments is used. args must be non-null because accepts reads its length.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                try {
                    return constructor.newInstance(args);
                }
                catch (Exception e) {
                    throw unchecked(e);
                }
            }
        }
        // "<init>" names the constructor in the exception message, giving for example
        // "com.x.Foo.<init>".
        throw noSuchMethod(clazz, "<init>");
    }

    /**
     * 类是否存在
     *
     * @param className
     *            类全名
     * @return boolean
     */
    public static boolean exist(String className) {
        return CheckClassUtil.isExistClass(className);
    }

    /**
     * 静态方法是否存在，不抛出异常
     *
     * @param className
     *            类全名
     * @param methodName
     *            方法名
     * @param types
     *            参数类型
     * @return boolean
     */
    public static boolean isStaticMethodExist(String className, String methodName, Class<?>... types) {
        try {
            // Loading goes through CheckClassUtil.loadClass, and the catch of Throwable turns
            // class-loading errors into false as well.
            Method method = findMethod(CheckClassUtil.loadClass(className), methodName, types);
            return method != null && Modifier.isStatic(method.getModifiers());
        }
        catch (Throwable e) {
            return false;
        }
    }

    private static Class<?> classForName(String className) {
        try {
            // The class is initialised on load and resolved through CheckClassUtil's default class
            // loader.
            return Class.forName(className, true, CheckClassUtil.getDefaultClassLoader());
        }
        catch (ClassNotFoundException e) {
            throw new UndeclaredThrowableException(e);
        }
    }

    /**
     * 按方法名、参数个数及参数值类型选取公共方法（isStatic为true时只选静态方法），null参数可匹配任意非原生类型
     */
    private static Method matchMethod(Class<?> clazz, String methodName, Object[] args, boolean isStatic) {
        // getMethods returns public methods including inherited ones, in no fixed order, so with
        // overloads that all accept the arguments the pick is not defined.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && (!isStatic || Modifier.isStatic(method.getModifiers()))
                    && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw noSuchMethod(clazz, methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            // A null argument fits any parameter except a primitive one. Otherwise the wrapped
            // type must accept the value, so an int parameter accepts Integer 5 but not Long 5L,
            // since no widening is applied.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        // void is the only primitive left at this point.
        return Void.class;
    }

    private static void makeAccessible(AccessibleObject object) {
        try {
            object.setAccessible(true);
        }
        catch (RuntimeException e) {
            // 模块限制时按原访问权限调用
        }
    }

    private static UndeclaredThrowableException noSuchMethod(Class<?> clazz, String methodName) {
        return new UndeclaredThrowableException(new NoSuchMethodException(clazz.getName() + "." + methodName));
    }

    /**
     * The exception is returned so callers can write throw unchecked(e). An
     * InvocationTargetException is unwrapped first, so a called method's IllegalStateException
     * reaches the caller unchanged, an Error is thrown from here directly, and a checked cause
     * such as IOException is wrapped.
     */
    private static RuntimeException unchecked(Exception e) {
        Throwable cause = e;
        if (e instanceof InvocationTargetException) {
            cause = ((InvocationTargetException) e).getTargetException();
        }
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new UndeclaredThrowableException(cause);
    }
}
