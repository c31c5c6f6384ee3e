/*
 * Collects diagnostic data about the running JVM as string-keyed maps: a snapshot of the system
 * properties, and runtime facts read from one RuntimeMXBean that the class obtains once when it
 * loads.
 */
package com.quaralia.check.util;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CheckSystemUtil
{
    private static RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
  
    /**
     * 系统信息
     * @return
     */
    public static Map<String,Object> sysInfo() {
        Map<String,Object> map = new HashMap<>();
        Properties props = System.getProperties();
        Set<Object> keySet = props.keySet();
        for (Object key : keySet) {
            // Each key is turned into a string; a property whose value is not a String comes out
            // as null, because getProperty returns null for such entries.
            String property = props.getProperty(key.toString());
            map.put(key.toString(), property);
        }
        return map;
    }
    
    
    /**
     * jvm信息
     * @return
     */
    public static Map<String,Object> jvmInfo() {
        // Stays empty when the lookup below fails, so the BOOT-CLASS-PATH key is always present.
        String bootClassPath = "";
        try {
            bootClassPath = runtimeMXBean.getBootClassPath();
        } catch (Exception e) {
           //部分JVM不支持获取引导类路径，异常忽略
        }
        Map<String,Object> map = new HashMap<>();
        map.put("MACHINE-NAME",runtimeMXBean.getName());
        // The start time is formatted in the JVM's default time zone; INPUT-ARGUMENTS below is
        // stored as a List, not a String.
        map.put("JVM-START-TIME",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(runtimeMXBean.getStartTime())));
        map.put("MANAGEMENT-SPEC-VERSION",runtimeMXBean.getManagementSpecVersion());
        map.put("SPEC-NAME",runtimeMXBean.getSpecName());
        map.put("SPEC-VENDOR",runtimeMXBean.getSpecVendor());
        map.put("SPEC-VERSION",runtimeMXBean.getSpecVersion());
        map.put("VM-NAME",runtimeMXBean.getVmName());
        map.put("VM-VENDOR",runtimeMXBean.getVmVendor());
        map.put("VM-VERSION",runtimeMXBean.getVmVersion());
        map.put("INPUT-ARGUMENTS",runtimeMXBean.getInputArguments());
        map.put("CLASS-PATH",runtimeMXBean.getClassPath());
        map.put("BOOT-CLASS-PATH",bootClassPath);
        map.put("LIBRARY-PATH",runtimeMXBean.getLibraryPath());   
        return map; 
    }
}
