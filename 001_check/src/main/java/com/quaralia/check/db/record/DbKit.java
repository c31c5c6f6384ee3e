/*
 * Process-wide registry of data source configurations, keyed by name and by entity class, plus one
 * main configuration. Configurations must be registered before any DbPro is built, because DbPro
 * rejects a null configuration.
 */
package com.quaralia.check.db.record;

import com.quaralia.check.db.CheckDataSourceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据源配置登记处：主配置、按名称的配置以及实体类对应的配置
 */
public class DbKit {

    /**
     * 主配置名
     */
    public static final String MAIN_CONFIG_NAME = "main";

    /**
     * volatile so that a main configuration set on one thread is visible to threads that run
     * queries.
     */
    private static volatile CheckDataSourceConfig mainConfig;

    private static final Map<String, CheckDataSourceConfig> CONFIG_MAP = new ConcurrentHashMap<>();

    private static final Map<Class<?>, CheckDataSourceConfig> MODEL_CONFIG_MAP = new ConcurrentHashMap<>();

    private DbKit() {
    }

    /**
     * 登记配置。第一个登记的或名为 main 的配置作为主配置；同名配置再次登记时替换旧的。
     *
     * @param config 数据源配置
     */
    public static void addConfig(CheckDataSourceConfig config) {
        // The name must not be null, since ConcurrentHashMap rejects null keys with
        // NullPointerException.
        CONFIG_MAP.put(config.getName(), config);
        // The first registered configuration stays main until one named "main" arrives; later
        // configurations with other names never displace it.
        if (mainConfig == null || MAIN_CONFIG_NAME.equals(config.getName())) {
            mainConfig = config;
        }
    }

    /**
     * 登记实体类使用的配置
     *
     * @param modelClass 实体类
     * @param config     数据源配置
     */
    public static void addModelToConfigMapping(Class<?> modelClass, CheckDataSourceConfig config) {
        MODEL_CONFIG_MAP.put(modelClass, config);
    }

    /**
     * 主配置，未登记时为 null
     */
    static CheckDataSourceConfig getConfig() {
        return mainConfig;
    }

    /**
     * 实体类使用的配置：按其登记配置的名称取当前配置，未登记时为主配置
     */
    static CheckDataSourceConfig getConfig(Class<?> modelClass) {
        CheckDataSourceConfig config = MODEL_CONFIG_MAP.get(modelClass);
        if (config == null) {
            return mainConfig;
        }
        // Looks the name up again, so a configuration re-registered under the same name reaches
        // entity classes that were mapped to the old object.
        CheckDataSourceConfig current = CONFIG_MAP.get(config.getName());
        return current != null ? current : config;
    }
}
