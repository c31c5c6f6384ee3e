/*
 * Scans the application's log files for the last seven days and counts lines that contain known
 * error phrases. checkLog builds one result map per day it finds, with file name, size and a count
 * per phrase. It caches each map as JSON under its yyyyMMdd date in an Ehcache cache reached only
 * through reflection, so later calls reuse a cached day instead of rereading its file. Keys for
 * dates outside the window are removed after each scan, and refreshCheckLog removes the whole
 * cache before scanning again.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 日志检测服务
 * 
 */
public class LogCheckService
{
    /**
     * 日志工具类
     */
    private static Logger log = Logger.getLogger(LogCheckService.class);
    /**
     * Bytes per mebibyte, used to turn File.length into the size shown and compared with
     * MAXLOGSIZE.
     */
    private static final int M = 1048576;
    private static final int LOGDAYRANGE = 7;// 检测的日志范围7天
    private static final int MAXLOGSIZE = 200;// 单次检测日志文件限制大小，200M
    /**
     * Maps each result key to the text searched for; a value holding ';' is split into phrases
     * that are each counted on their own.
     */
    private static Map<String, String> identifyMap = new HashMap<String, String>();
    static {
        // 此处定义需要识别的因子，key值对应内容为一致性特征因子
        identifyMap.put("resultset", "查询结果集size超过");
        identifyMap.put("lockwait", "Lock wait timeout exceeded");
        identifyMap.put("abandonConnect", "abandon connection");
        identifyMap.put("redisconnect", "Could not get a resource from the pool");
        // The two phrases here are counted separately, so one line containing both adds 2 to
        // jvmexit.
        identifyMap.put("jvmexit", "JVM appears hung;JVM exited unexpectedly");
    }

    /**
     * 重新检测日志
     * 
     * @return
     */
    public List<Map<String, Object>> refreshCheckLog() {
        try
        {
            // Removes the named cache before rescanning; a ClassNotFoundException is logged and
            // the scan still runs.
            removeCache("checklog");
        }
        catch (ClassNotFoundException e) {
            log.error("日志检测出现错误：", e);
        }
        return checkLog();
    }

    /**
     * 检测日志
     * 
     * @return
     */
    public List<Map<String, Object>> checkLog() {
        List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
        try
        {
            String logpath = getLogPath();
            log.info("日志文件存放文件夹路径：" + logpath);
            List<String> datelist = new ArrayList<String>();

            // 获取缓存
            Object checklogcache = createCache("checklog");
            // Without a cache nothing is scanned and an empty list is returned.
            if (checklogcache == null) {
                return datalist;// 缓存为空直接返回
            }
            // i counts days back from today, so i = 0 is today and i = 6 is six days ago; datelist
            // collects all seven keys for the cleanup below.
            for (int i = 0; i < LOGDAYRANGE; i++) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -i);
                String datestr = getDateString(c.getTime(), "yyyyMMdd");// 近7日日期字符串
                datelist.add(datestr);
                // 查询缓存中是否已对该日期文件检测过，若已检测过直接取出缓存值
                boolean isInCache = isKeyInCache(checklogcache, datestr);
                if (!isInCache) {
                    // The default name is wrapper.<yyyyMMdd>.log inside the log folder.
                    String filepath = logpath + File.separator + "wrapper." + datestr + ".log";// 日志文件路径
                    if (!CheckSysFileUtil.isExist(filepath, false)) {
                        // 使用通配符结尾格式再次尝试查找文件
                        List<File> logFiles = CheckSysFileUtil.getFileListByDirectory(logpath, ".log", null);
                        Boolean isExist = false;
                        if (logFiles != null && !logFiles.isEmpty()) {
                            for (File file : logFiles) {
                                // Hyphens are dropped before matching, so a name with the date
                                // written as year-month-day still matches; the first matching file
                                // wins.
                                if (file.getName().replace("-", "").contains(datestr)) {
                                    filepath = file.getPath();
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        // When no file matches, or there is no log file at all, the day is skipped
                        // and gets no entry.
                        if (!isExist || !CheckSysFileUtil.isExist(filepath, false)) {
                            continue;// 再次尝试没有符合条件文件直接查验下一天
                        }
                    }
                    File logfile = CheckSysFileUtil.createFile(filepath);
                    log.info("检测日志文件路径：" + filepath);
                    Map<String, Object> checkMap = newLogCheckMap();
                    // Size in MB with two decimals in the root locale, so the decimal mark is a
                    // dot and parseDouble can read it back; e.g. 314572800 bytes gives 300.00.
                    String size = String.format(Locale.ROOT, "%.2f", (logfile.length() * 1.0 / M));

                    checkMap.put("logsize", size + "M");// 日志文件大小设置
                    checkMap.put("logname", logfile.getName());// 日志文件名称设置
                    // Files of 200 MB or more get their name and size but keep every count at 0.
                    if (Double.parseDouble(size) < MAXLOGSIZE) {// 限定检测日志文件大小范围
                        readFileByLines(logfile, identifyMap, checkMap);// 对日志关键字集中检测
                    }
                    // 设置缓存
                    Object element = newElement(datestr, JSON.toJSONString(checkMap));
                    putCacheValue(checklogcache, element);
                    datalist.add(checkMap);
                }
                else {
                    // 查询缓存中返回对应日期因子对象，以集合方式返回
                    Object element = getCacheValue(checklogcache, datestr);
                    Object logdata = getElementValue(element);
                    // The cached JSON is parsed back into a map for the result list.
                    datalist.add((Map<String, Object>)JSON.parse(logdata.toString()));
                }
            }
            // 日志检测缓存中只包含LOGDAYRANGE天日志因子对象，避免缓存集合轮询时超过总天数数量，因此需要及时移除过期日期日志
            List<String> checklogCachelist = getCacheKeys(checklogcache);
            if (checklogCachelist != null && !checklogCachelist.isEmpty()) {
                for (String keycache : checklogCachelist) {
                    if (!datelist.contains(keycache)) {
                        removeCacheValue(checklogcache, keycache);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and the days gathered so far are returned.
            log.error("日志检测出现错误：", e);
        }

        return datalist;
    }

    /**
     * 获取日志文件目录
     * 
     * @return
     */
    public String getLogPath() {
        String logPath = "";// 日志文件存放文件夹路径
        // catalina.base is checked first, so a Tomcat setting wins over the WebLogic properties.
        String tomcat = System.getProperty("catalina.base");
        String weblogicDomain = System.getProperty("user.dir");
        String weblogicName = System.getProperty("weblogic.Name");
        if (CheckStringUtil.isNotEmpty(tomcat)) {
            // 容器为tomcat的日志读取环境（获取正常服务情况下），windows,linux均可实现
            logPath = tomcat + File.separator + "logs";
        }
        else if (CheckStringUtil.isNotEmpty(weblogicDomain) && CheckStringUtil.isNotEmpty(weblogicName)) {
            // 容器为weblogic的日志读取环境（获取正常服务情况下），windows,linux均可实现
            logPath = weblogicDomain + File.separator + "servers" + File.separator + weblogicName + File.separator
                    + "logs";
        }
        else {
            // linux或window命令行内启动，不提供，只能使用默认路径
            logPath = ".." + File.separator + "logs";
        }
        // Without either container's properties the path is ../logs, relative to the process
        // working directory.
        return logPath;
    }

    /**
     * 新建检测log数据档
     * 
     * @return
     */
    public Map<String, Object> newLogCheckMap() {
        // readFileByLines casts each phrase key's value to Integer, so every key from identifyMap
        // must be seeded here with 0.
        Map<String, Object> logCheckMap = new HashMap<String, Object>();
        logCheckMap.put("logname", "");
        logCheckMap.put("logsize", "");
        for (Map.Entry<String, String> entry : identifyMap.entrySet()) {
            String key = entry.getKey();
            logCheckMap.put(key, 0);
        }
        return logCheckMap;
    }

    /**
     * 逐行读取日志文件（java.io.BufferedReader读取）
     * 
     * @param file
     *            日志文件
     * @param identifyMap
     *            需要检测的一致性因子
     * @param result
     *            json格式整理
     */
    public Map<String, Object> readFileByLines(File file, Map<String, String> identifyMap,
            Map<String, Object> result) {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // Each line is tested against every phrase, ignoring case; a phrase counts once per
            // line however often it appears, e.g. a line with the lockwait text twice adds 1.
            while ((tempString = reader.readLine()) != null) {
                // 匹配关键字因子
                for (Map.Entry<String, String> entry : identifyMap.entrySet()) {
                    String keyWord = entry.getValue();
                    String key = entry.getKey();
                    if (keyWord.contains(";")) {
                        String[] words = keyWord.split(";");
                        for (String word : words) {
                            if (tempString.toLowerCase().contains(word.toLowerCase())) {
                                int count = (Integer)result.get(key);
                                count++;
                                result.put(key, count);
                            }
                        }
                    }
                    else {
                        if (tempString.toLowerCase().contains(keyWord.toLowerCase())) {
                            int count = (Integer)result.get(key);
                            count++;
                            result.put(key, count);
                        }
                    }
                }
            }
            // FileReader decodes with the platform default charset. Read errors are logged and the
            // counts found so far are kept; the finally block closes the reader in every case.
            reader.close();
        }
        catch (Exception e) {
            log.error("日志文件读写错误：", e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception e1) {
                    log.error("日志文件读写错误：", e1);
                }
            }
        }
        return result;
    }

    /**
     * 将当前日期转换为格式化字符串
     * 
     * @param format:转换的标准
     * @return:格式化后的字符串
     */
    public String getDateString(String format) {
        // Formats the current time with the given pattern.
        return getDateString(new Date(), format);
    }

    /**
     * 将指定日期转换为格式化字符串
     * 
     * @param date:指定日期
     * @param format:转换的标准
     * @return:格式化后的字符串
     */
    public String getDateString(Date date, String format) {
        // With yyyyMMdd this gives the eight-digit strings used as cache keys and in log file
        // names.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    private static Object createCache(String cacheName)
        throws ClassNotFoundException {
        // Looks for a static createCache(String, Long, Long, Long, Boolean, Boolean, Boolean) on
        // EHCacheUtil and, if present, calls it with the name and nulls for the other arguments.
        boolean isExist = CheckReflectUtil.isStaticMethodExist("com.quaralia.core.utils.memory.EHCacheUtil",
                "createCache", String.class, Long.class, Long.class, Long.class, Boolean.class, Boolean.class,
                Boolean.class);
        if (isExist) {
            return CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.memory.EHCacheUtil",
                    "createCache", new Object[] {cacheName, null, null, null, null, null, null},
                    new Class[] {String.class, Long.class, Long.class, Long.class, Boolean.class, Boolean.class,
                            Boolean.class});
        }
        else {
            // Otherwise the cache manager is used: getCache, then addCache when the cache is
            // absent, then getCache again to return the cache just added.
            Object cacheManager = getCacheManager();
            if (cacheManager != null) {
                Object cacheObj = getCacheObj(cacheManager, cacheName);
                if (cacheObj == null) {
                    addCacheObj(cacheManager, cacheName);
                }
                cacheObj = getCacheObj(cacheManager, cacheName);
                return cacheObj;
            }
        }
        // A null manager gives null, which checkLog treats as having no cache.
        return null;

    }

    private static Object getCacheManager()
        throws ClassNotFoundException {
        return CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.memory.EHCacheUtil",
                "getCacheManager", new Object[] {});
    }

    private static Object getCacheObj(Object cacheManager, String cacheName) {
        return CheckReflectUtil.invokeMethodWithObjHasParame(cacheManager, "getCache",
                new Object[] {cacheName});
    }

    private static Object addCacheObj(Object cacheManager, String cacheName) {
        return CheckReflectUtil.invokeMethodWithObjHasParame(cacheManager, "addCache",
                new Object[] {cacheName});
    }

    private static void removeCache(String cacheName)
        throws ClassNotFoundException {
        CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.memory.EHCacheUtil", "remove",
                new Object[] {cacheName}, new Class[] {String.class});
    }

    private static boolean isKeyInCache(Object cacheObj, String datestring) {
        CheckReflectUtil.invokeMethodWithObjHasParame(cacheObj, "isKeyInCache", new Object[] {datestring},
                new Class[] {Object.class});
        // Returns the cache's isKeyInCache(Object) answer for the date string, unboxed from the
        // reflective result.
        return (Boolean)CheckReflectUtil.invokeMethodWithObjHasParame(cacheObj, "isKeyInCache",
                new Object[] {datestring}, new Class[] {Object.class});
    }

    private static void putCacheValue(Object cacheObj, Object value) {
        // The parameter type is loaded by name as net.sf.ehcache.Element so that the reflective
        // lookup finds put(Element).
        CheckReflectUtil.invokeMethodWithObjHasParame(cacheObj, "put", new Object[] {value},
                new Class[] {CheckClassUtil.loadClass("net.sf.ehcache.Element")});
    }

    private static void removeCacheValue(Object cacheObj, String key) {
        CheckReflectUtil.invokeMethodWithObjHasParame(cacheObj, "remove", new Object[] {key}, new Class[] {Object.class});
    }

    private static Object getCacheValue(Object cacheObj, String key) {
        return CheckReflectUtil.invokeMethodWithObjHasParame(cacheObj, "get", new Object[] {key},
                new Class[] {Object.class});
    }

    private static List<String> getCacheKeys(Object cacheObj) {
        // The result of getKeys is cast to List<String>, since checkLog puts only date strings as
        // keys.
        return (List<String>)CheckReflectUtil.invokeMethodWithObj(cacheObj, "getKeys");
    }

    private static Object newElement(String datestr, String checkRes) {
        // Builds an Element with the date as key and the JSON text as value through its
        // two-argument constructor.
        return CheckReflectUtil.getObjByClassNameAndParameter("net.sf.ehcache.Element", new Object[] {datestr,checkRes});
    }

    private static Object getElementValue(Object elementObj) {
        // getObjectValue returns the JSON text stored by newElement.
        return CheckReflectUtil.invokeMethodWithObj(elementObj, "getObjectValue");
    }

    public LogCheckService() {
    }

}
