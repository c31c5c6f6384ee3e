package com.quaralia.check.plugin;

/**
 * 插件接口
 */
public interface IPlugin {

    /**
     * 插件必须实现的启动接口
     */
    boolean start();

    /**
     * 插件结束操作
     */
    boolean stop();

}
