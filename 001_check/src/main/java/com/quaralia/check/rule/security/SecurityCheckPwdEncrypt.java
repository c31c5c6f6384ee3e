/*
 * Runs the database connection string encryption rule. On framework versions in the listed ranges,
 * it reads the main JDBC password from the persistence XML (9.1) or from the jdbc config. It then
 * reads each attachment connection string and each DataSource connection string, and asks
 * isEncrypt whether each looks encrypted. isEncrypt chooses its test by reflection: if the
 * framework's DataSourceConfig has isUseEncrypt(String), it asks the framework data source object
 * and its getDecrypt. Otherwise it tries DES through one of two framework utility classes, then
 * Druid's ConfigTools.decrypt. Failing items are gathered in one StringBuilder, written to
 * RulesCheckInfo as result detail, and make the rule return false.
 */
package com.quaralia.check.rule.security;

import com.alibaba.druid.filter.config.ConfigTools;
import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.drools.RulesCheckInfo;
import com.quaralia.check.scanrule.annotation.CheckRule;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckJdbcUrlUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密码加密检测
 * 
 *
 */
public class SecurityCheckPwdEncrypt {

    private static final Logger log = LoggerFactory.getLogger(SecurityCheckPwdEncrypt.class);
    /**
     * Fallback DES key passed to isDES when the jdbc config has no non-empty encryptKey value.
     */
    private static final String KEYFINAL = "keyFinal";

    /**
     * 1.检查数据源连接是否对密码进行加密
     * 
     */
    @CheckRule(checkId = "EPCheck-SECURITY-CONF-021", checkName = "数据库连接串加密检测", checkDetail = "", checkType = "sec", firstLevelMenu = "整改检测", secondLevelMenu = "安全检测整改", thirdLevelMenu = "配置检测")
    public Object getPwdEncryptList() {
        // Holds one message per failing source; an empty buffer at the end means the rule passes,
        // so every failure path has to append here.
        StringBuilder checkPwdEncryptContent = new StringBuilder();
        // The remediation text is recorded before any check runs, so it appears whether the rule
        // passes or not; failure lines are added after it.
        RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-021", "数据库链接字符串加密配置,检测对象为jdbc.properties和附件数据源、数据源中的数据库连接信息, 查看<a href=\"https://oa.vendor.example/CSManage/ProjectTest/Loophole/lib/lib_Detail.aspx?RowGuid=b97c5804-c630-4184-b09b-4adbd30aa4c3\" target=\"_blank\">整改详情</a>。");
        // Outside all three version ranges nothing is scanned, the buffer stays empty and the
        // method returns true.
        if(CheckJarInfoUtil.isInFrameCheckVersionRange("9.1.14+", true)
                ||CheckJarInfoUtil.isInFrameCheckVersionRange("9.2.5+", true)
                ||CheckJarInfoUtil.isInFrameCheckVersionRange("9.3+")){
        try {
            String url = "";
            String username = "";
            String password = "";
            //读取数据库连接配置
            if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.1")) {
                Map<String, String> xmlMap = CheckJdbcUrlUtil.readPersistenceXml();
                url = xmlMap.get("url");
                username = xmlMap.get("username");
                password = xmlMap.get("password");
            } else {
                url = CheckFileUtil.getConfigValue("jdbc", "url");
                username = CheckFileUtil.getConfigValue("jdbc", "username");
                password = CheckFileUtil.getConfigValue("jdbc", "password");
            }
            // Only the password value is judged here, not the whole URL.
            if (!isEncrypt(password)) {
                checkPwdEncryptContent.append(" jdbc.properties数据库连接串密码加密检测不通过; ");
            }
            //查询主框架附件配置表附件连接串
            List<CheckRecord> listFrameAttachConfig = CheckSqlUtil
                    .find("select ATTACH_CONNECTIONSTRING,DATABASETYPE,ATTACH_CONNECTIONSTRINGNAME from Frame_AttachConfig");
            if (listFrameAttachConfig != null) {
                for (CheckRecord frameAttachConfig : listFrameAttachConfig) {
                    String strPwd = "";
                    String attachConnectionsString = frameAttachConfig.getStr("attach_connectionstring");
                    String attachConnectionsStringName = frameAttachConfig.getStr("attach_connectionstringname");

                    // The string is split on ';' and the first part starting with password= or
                    // pwd= (any case) gives the password, e.g. "Server=db;Pwd=abc" yields "abc". A
                    // row without a connection string has no password to check.
                    if (attachConnectionsString == null) {
                        continue;
                    }
                    String[] keys = attachConnectionsString.split(";");
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].toLowerCase().startsWith("password=") || keys[i].toLowerCase().startsWith("pwd=")) {
                            strPwd = keys[i].substring(keys[i].indexOf('=') + 1);
                            break;
                        }
                    }
                    // A row fails only when neither the whole string nor the extracted password is
                    // judged encrypted; if no password part was found, strPwd stays empty and the
                    // whole string decides.
                    if (!isEncrypt(attachConnectionsString) && !isEncrypt(strPwd)) {
                        checkPwdEncryptContent.append(" 附件数据源 【 " + attachConnectionsStringName + "】 连接串加密检测不通过; ");
                    }
                }
            }
            //查询主框架数据源实例表DB链接串
            List<CheckRecord> listDataSource = CheckSqlUtil.find("select ConnectionString,DsType,DsName from DataSource");
            if (listDataSource != null) {
                for (CheckRecord ds : listDataSource) {
                    String strPwd = "";
                    String connectionString = ds.getStr("connectionstring");
                    String dsName = ds.getStr("dsname");
                    if (connectionString == null) {
                        continue;
                    }

                    // Same password= / pwd= extraction as for attachment rows: the first matching
                    // part wins, and its value is everything after its first '='.
                    String[] keys = connectionString.split(";");
                    for (int i = 0; i < keys.length; i++) {
                        if (keys[i].toLowerCase().startsWith("password=") || keys[i].toLowerCase().startsWith("pwd=")) {
                            strPwd = keys[i].substring(keys[i].indexOf('=') + 1);
                            break;
                        }
                    }
                    // Same rule as for attachments: the data source is reported only if both the
                    // password part and the full string look unencrypted.
                    if (
                            !isEncrypt(strPwd) &&
                            !isEncrypt(connectionString))
                    {
                        checkPwdEncryptContent.append(" 数据源管理 【" + dsName + "】 连接串加密检测不通过; ");
                    }
                }
            }
        }
        catch (Exception e) {
            // One exception stops all remaining checks; messages appended before it are kept
            // alongside the error text.
            log.error("数据库连接串加密检测出错", e);
            // 检测出错时不能判为通过
            checkPwdEncryptContent.append(" 数据库连接串加密检测出错：" + e + "; ");
        }}
        // Any content fails the rule: a heading and then the joined messages are added as two
        // further detail entries.
        if (CheckStringUtil.isNotEmpty(checkPwdEncryptContent.toString())) {
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-021", "以下数据库连接加密检测不通过：");
            RulesCheckInfo.setResultDetail("EPCheck-SECURITY-CONF-021", checkPwdEncryptContent.toString());
            return false;
        }
        return true;

    }

    /**
     * 判断框架是否存在isUseEncrypt方法
     * 
     * @return 存在返回true
     */
    public static boolean isExistUseEncryptMethod() {
        // Starts true and is cleared when the class cannot be loaded or findMethod returns null
        // for isUseEncrypt(String).
        boolean isExistUseEncryptMethod = true;
        try {
            //用反射调用，防止框架包版本导致的指定类地址不存在
            Method method = CheckReflectUtil
                    .findMethod(Class.forName("com.quaralia.database.jdbc.connection.DataSourceConfig"), "isUseEncrypt", String.class);
            if (method == null) {
                isExistUseEncryptMethod = false;
            }
        }
        catch (ClassNotFoundException e) {
            isExistUseEncryptMethod = false;
        }
        return isExistUseEncryptMethod;
    }

    /**
     * isEncrypt[判断是否是加密串]
     * 
     * @param chiper
     * @return
     */
    public static boolean isEncrypt(String chiper) {
        boolean isEncrypt = false;
        //是否存在当前方法，不存在这个方法为版本不兼容
        if (isExistUseEncryptMethod()) {
            // If the framework data source cannot be obtained, the result stays false, so the
            // value counts as not encrypted.
            Object ds = getFrameDs();
            if (ds != null) {
                isEncrypt = (boolean) CheckReflectUtil.invokeMethodWithObjHasParame(ds, "isUseEncrypt",
                        new Object[] { chiper });
                // When isUseEncrypt says no, a value still counts as encrypted if getDecrypt
                // returns different text; a plain value that comes back unchanged stays false.
                if (!isEncrypt) {
                    isEncrypt = !chiper.equals(getDecrypt(ds, chiper));
                }
            }

        }
        else {
            //获取加密密钥
            String key = CheckStringUtil.isNotEmpty(CheckFileUtil.getConfigValue("jdbc", "encryptKey")) ? CheckFileUtil
                    .getConfigValue("jdbc", "encryptKey") : KEYFINAL;
            //判断是否是加密串
            if (isDES(chiper, key)) {
                isEncrypt = true;
            }
            else {
                // Fallback test: a value counts as encrypted when Druid's ConfigTools.decrypt
                // returns something different from the input; if decrypt throws, it counts as
                // plain.
                try {
                    if (!chiper.equals(ConfigTools.decrypt(chiper))) {
                        isEncrypt = true;
                    }
                }
                catch (Exception e) {
                    isEncrypt = false;
                }
            }
        }
        return isEncrypt;
    }

    /**
     * isDES[判断是否是DES加密串]
     * 
     * @param pwd
     * @param encryptKey
     * @return
     */
    public static boolean isDES(String pwd, String encryptKey) {
        // Tries the DESUtils class first; if that call throws anything, it tries the older DES
        // class; if both throw, the error is logged and false is returned.
        boolean res = false;
        try {
            res = newIsDES(pwd, encryptKey);
        }
        catch (Exception e) {
            try {
                res = oldIsDES(pwd, encryptKey);
            }
            catch (Exception ex) {
                log.error("当前框架版本判断是否是DES加密出现问题", ex);
            }
        }
        return res;
    }

    /**
     * newIsDES[通过DESUtils判断是否是DES加密串]
     * 
     * @param pwd
     * @param encryptKey
     * @return
     * @throws ClassNotFoundException
     */
    private static boolean newIsDES(String pwd, String encryptKey)
            throws ClassNotFoundException {
        // Static call by reflection with the parameter types given explicitly; a null result would
        // fail the unboxing cast and send isDES to its fallback.
        return (boolean) CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.security.crypto.DESUtils", "isDES",
                new Object[] { pwd, encryptKey }, new Class[] { String.class, String.class });
    }

    /**
     * oldIsDES[通过DES判断是否是DES加密串]
     * 
     * @param pwd
     * @param encryptKey
     * @return
     * @throws ClassNotFoundException
     */
    private static boolean oldIsDES(String pwd, String encryptKey)
            throws ClassNotFoundException {
        // Reached only when newIsDES throws; takes the same arguments in the same order.
        return (boolean) CheckReflectUtil.invokeStaticMethod("com.quaralia.core.utils.code.DES", "isDES",
                new Object[] { pwd, encryptKey }, new Class[] { String.class, String.class });
    }

    /**
     * getDecrypt[反射调用解密方法，用于版本兼容]
     * 
     * @return
     */
    private static String getDecrypt(Object ds, String cipher) {
        // Calls getDecrypt(cipher) on the framework data source object; isEncrypt compares the
        // result with the input.
        return (String) CheckReflectUtil.invokeMethodWithObjHasParame(ds, "getDecrypt", new Object[] { cipher });
    }

    /**
     * getFrameDs[反射获取主数据源对象]
     * 
     * @return
     */
    private static Object getFrameDs() {
        // Loads DataSourceFactory by name and calls its static getFrameDs with a null target;
        // returns null when the class or method is missing, which makes isEncrypt report false.
        Class<?> clazz = null;
        try {
            clazz = Class.forName("com.quaralia.database.jdbc.config.DataSourceFactory");
        }
        catch (ClassNotFoundException e) {
            log.error("数据库连接串加密检测获取框架数据源出现问题：" + e);
        }
        if (clazz != null) {
            Method method = CheckReflectUtil.findMethod(clazz, "getFrameDs");
            if (method != null) {
                return CheckReflectUtil.invokeMethod(method, null);
            }
        }
        return null;
    }

}
