/*
 * Passes each requested class to one shared ProxyFactory and returns its result.
 */
package com.quaralia.check.proxy;

public class Proxy
{
    static ProxyFactory proxyFactory = new ProxyFactory();
    
    public static <T> T get(Class<T> target) {
        return proxyFactory.get(target);
    }
}
