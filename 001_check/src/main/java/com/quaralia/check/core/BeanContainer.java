/*
 * Holds one process-wide registry, reached through getInstance, of objects found by scanning
 * packages: controller singletons, basic-info check implementations, rule methods, product info
 * implementations and custom MVC handlers. Each load method scans the named package via
 * CheckClassUtil, keeps only concrete top-level classes sorted by name, and adds the matches to
 * its own collection. Callers must run the load methods before using the getters, which return the
 * live collections. Controller, basic-info and rule-method loads skip entries already present;
 * product-info and handler loads add new instances every time they run. None of the collections is
 * synchronized.
 */
package com.quaralia.check.core;

import com.quaralia.check.api.BasicInfoApi;
import com.quaralia.check.api.ProductInfoApi;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.mvc.handle.Handler;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckClassUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean容器：按包扫描controller、基础信息检测接口、规则方法、产品信息接口及自定义mvc处理类，各只实例化一次
 */
public class BeanContainer {

    private static final Logger logger = LoggerFactory.getLogger(BeanContainer.class);

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BeanContainer INSTANCE = new BeanContainer();

    /** controller类 → 单例 */
    private final Map<Class<?>, Object> beanMap = new LinkedHashMap<>();

    /**
     * Keyed by fully qualified class name; as a TreeMap it iterates in name order.
     */
    private final Map<String, BasicInfoApi> basicapiList = new TreeMap<>();

    /**
     * Holds Method objects only; no instance of the declaring class is created here.
     */
    private final List<Method> loadRuleMethods = new ArrayList<>();

    private final List<ProductInfoApi> productInfoApiList = new ArrayList<>();

    private final List<Handler> personalizedMvcHandleList = new ArrayList<>();

    public static BeanContainer getInstance() {
        return INSTANCE;
    }

    /**
     * 加载包下所有@CheckController类的实例
     */
    public void loadBeans(String packageName) {
        for (Class<?> clazz : concreteClasses(packageName)) {
            // The containsKey check makes repeated calls over the same or overlapping packages
            // keep the first instance.
            if (clazz.isAnnotationPresent(CheckController.class) && !beanMap.containsKey(clazz)) {
                beanMap.put(clazz, newInstance(clazz));
            }
        }
    }

    /**
     * 加载包下所有基础信息检测接口实现
     */
    public void loadBasicInfoApis(String packageName) {
        for (Class<?> clazz : concreteClasses(packageName)) {
            if (BasicInfoApi.class.isAssignableFrom(clazz) && !basicapiList.containsKey(clazz.getName())) {
                basicapiList.put(clazz.getName(), (BasicInfoApi) newInstance(clazz));
            }
        }
    }

    /**
     * 加载包（含子包）下所有@CheckRule方法
     */
    public void loadRuleMethods(String packageName) {
        for (Class<?> clazz : concreteClasses(packageName)) {
            for (Method method : clazz.getDeclaredMethods()) {
                // contains relies on Method.equals, so the same method found by a second scan is
                // not added twice.
                if (method.isAnnotationPresent(CheckRule.class) && !loadRuleMethods.contains(method)) {
                    loadRuleMethods.add(method);
                }
            }
        }
    }

    /**
     * 加载包下所有产品信息接口实现
     */
    public void loadProductInfoApi(String packageName) {
        for (Class<?> clazz : concreteClasses(packageName)) {
            if (ProductInfoApi.class.isAssignableFrom(clazz)) {
                // No duplicate check here, so loading the same package twice adds a second
                // instance of each implementation.
                productInfoApiList.add((ProductInfoApi) newInstance(clazz));
            }
        }
    }

    /**
     * 加载包下所有自定义mvc处理类
     */
    public void loadPersonalizedMvcHandle(String packageName) {
        for (Class<?> clazz : concreteClasses(packageName)) {
            if (Handler.class.isAssignableFrom(clazz)) {
                // As with product info, each call appends fresh instances even for classes already
                // loaded.
                personalizedMvcHandleList.add((Handler) newInstance(clazz));
            }
        }
    }

    public Set<Class<?>> getClasses() {
        // Returns the live key set in insertion order, which follows class name order within each
        // loadBeans call.
        return beanMap.keySet();
    }

    public Object getBean(Class<?> clazz) {
        // Null for a class that was never loaded or lacks the controller annotation.
        return beanMap.get(clazz);
    }

    public Map<String, BasicInfoApi> getBasicapiList() {
        return basicapiList;
    }

    public List<Method> getLoadRuleMethods() {
        return loadRuleMethods;
    }

    public List<ProductInfoApi> getProductInfoApiList() {
        return productInfoApiList;
    }

    public List<Handler> getPersonalizedMvcHandleList() {
        return personalizedMvcHandleList;
    }

    /**
     * 包下可实例化的类，按类名排序
     */
    private List<Class<?>> concreteClasses(String packageName) {
        // Interfaces, abstract, anonymous, member and local classes are dropped, so a nested
        // handler class is never picked up. Sorting by name keeps the load order fixed whatever
        // order the scan returns.
        return CheckClassUtil.getPackageClass(packageName).stream()
                .filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers()) && !c.isAnonymousClass()
                        && !c.isMemberClass() && !c.isLocalClass())
                .sorted(Comparator.comparing(Class::getName)).collect(Collectors.toList());
    }

    private Object newInstance(Class<?> clazz) {
        try {
            // Requires an accessible no-argument constructor. Otherwise the failure is logged and
            // rethrown unchecked, which ends the current load call partway, with earlier entries
            // already added.
            return clazz.newInstance();
        }
        catch (ReflectiveOperationException e) {
            logger.error("实例化失败：" + clazz.getName(), e);
            throw new RuntimeException(e);
        }
    }
}
