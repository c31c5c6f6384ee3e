/*
 * Rebuilds this tool's data source plugins and reads values from the frame_config table through
 * Db.
 */
package com.quaralia.check.util;

import com.quaralia.check.db.record.Db;
import com.quaralia.check.plugin.IPlugin;
import com.quaralia.check.servlet.CheckServlet;

import java.util.List;

/**
 * 检查工具自身数据源的工具类：重建数据源、读取系统参数 frame_config
 */
public class CheckDBUtil {

    private CheckDBUtil() {
    }

    /**
     * 按 CheckServlet.initDB 的方式重建数据源：停止并移除已有插件，重新创建后启动
     */
    public static void initDataSource() {
        // The shared plugin list is locked for the whole rebuild, so other code synchronizing on
        // it never sees it half-stopped or empty; only plugins present after initDB returns are
        // started.
        List<IPlugin> plugins = CheckServlet.getPLUGINS();
        synchronized (plugins) {
            for (IPlugin plugin : plugins) {
                plugin.stop();
            }
            plugins.clear();
            new CheckServlet().initDB();
            for (IPlugin plugin : plugins) {
                plugin.start();
            }
        }
    }

    /**
     * 读取系统参数值
     *
     * @param configName 参数名
     * @return 参数值，没有该参数时为 null
     */
    public static String getFrameConfig(String configName) {
        return Db.queryStr("select configvalue from frame_config where configname = ?", configName);
    }

    /**
     * 系统参数是否存在
     *
     * @param configName 参数名
     * @return 存在时为 true
     */
    public static boolean checkFrameConfigIsExist(String configName) {
        Long count = Db.queryLong("select count(1) from frame_config where configname = ?", configName);
        // A null count is treated the same as zero, so the result is true only for a positive
        // count.
        return count != null && count > 0;
    }
}
