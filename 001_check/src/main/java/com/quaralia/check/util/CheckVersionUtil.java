/*
 * Finds a version string for the jar or directory a class was loaded from. It tries the package's
 * manifest versions first, then a version in the jar file name, then the jar info map in
 * CheckJarInfoUtil for classes loaded outside a jar. The two getters apply this to a class of the
 * check module and to a framework class.
 */
package com.quaralia.check.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本信息获取工具类
 * @Dscription: 获取系统版本相关工具类
 */
public class CheckVersionUtil 
{
	/**
	 * Captures a hyphen, a digit and version characters just before .jar: in
	 * "lib/db-core-2.1.0-sp1.jar" it matches "-2.1.0-sp1.jar", which getVersion trims to
	 * "2.1.0-sp1".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("(-[0-9][0-9a-zA-Z_\\.\\-]*)\\.jar");
    
    /**
     * 检测包版本信息
     * @return
     */
    public static String getCheckVersion()
    {
        return getVersion(CheckClassUtil.loadClass("com.quaralia.check.servlet.CheckServlet"));
    }
    /**
     * 获取框架版本包含小版本信息
     * @return
     */
    public static String getFrameVersion() {
    	return getVersion(CheckClassUtil.loadClass("com.quaralia.database.jdbc.impl.DBImpl"));
    }
    /**
     * 获取框架版本不包含小版本信息
     * @return
     */
    public static String getFrameVersionWithoutSP() {
        String frameVersion = getFrameVersion();
    	// Example: "2.1.0-sp1" becomes "2.1.0"; a version without "-sp" is returned as is.
    	if(CheckStringUtil.isNotEmpty(frameVersion) && frameVersion.indexOf("-sp") != -1) {
    		frameVersion = frameVersion.substring(0, frameVersion.indexOf("-sp"));
    	}
    	return frameVersion;
    }
    
    public static String getVersion(Class cls) {
    	String version = "";
        try {
        	version = cls.getPackage().getImplementationVersion();
        	if(CheckStringUtil.isEmpty(version)) {
        		version = cls.getPackage().getSpecificationVersion();
        	}
            if (CheckStringUtil.isEmpty(version)) {
                String file = cls.getProtectionDomain().getCodeSource().getLocation().getFile();
                if(CheckStringUtil.isNotEmpty(file)) {
                    if(file.endsWith(".jar")) {
                        Matcher matcher = VERSION_PATTERN.matcher(file);
                        // If the path holds several matches, the last one wins.
                        while (matcher.find() && matcher.groupCount() > 0) {
                            version = matcher.group(0);
                            version = version.substring(1, version.length() - 4);
                        }
                    } else {
                        // 开发环境下版本获取
                        if(CheckJarInfoUtil.jarInfos != null) {
                            // For a path such as "/work/db-core/target/classes/", the cut and
                            // split leave "db-core", which is the key looked up in the jar info
                            // map.
                            if(file.indexOf("target") != -1) {
                                file = file.substring(0,file.indexOf("target"));
                            }
                            String[] packageNameSplit = file.replace("\\", "/").split("/");
                            String packageName = packageNameSplit[packageNameSplit.length - 1];
                            if(CheckJarInfoUtil.jarInfos.get(packageName) != null) {
                                version = CheckJarInfoUtil.jarInfos.get(packageName).get("version");
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        	
        }
    	return version;
    }
}
