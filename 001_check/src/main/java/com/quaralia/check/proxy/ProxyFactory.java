/*
 * Creates an instance of the given class through its no-argument constructor, wrapping any
 * reflection failure in RuntimeException.
 */
package com.quaralia.check.proxy;

/**
 * 对象工厂，按类创建实例
 */
public class ProxyFactory {

    public <T> T get(Class<T> target) {
        try {
            return target.newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
