/*
 * Gathers the single-sign-on exemption lists (pages, actions, methods and REST paths that skip
 * authentication) and flags entries that exempt too broadly. getNoNeedAuth reads the lists through
 * reflection from the SSO configuration class, but only when that class and all four of its static
 * getters exist. Otherwise it splits the values of a properties file on semicolons.
 * getIllegalNoNeedAuth then checks each list against the fixed set of broad entries built once in
 * the static initializer.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class NoNeedAuthService {
    /**
     * Entries treated as too broad are the bare "rest/" prefix and the web context followed by a
     * slash; the array is filled once when the class loads.
     */
    private static String[] illegalnoneedauthconfigs;

    private static final String SSOCONFIGENVIRONMENT_PATH = "com.quaralia.authenticator.asutils.SSOConfigEnvironment";

    static {
        String webContext = CheckClassPathUtil.getWebContext();
        illegalnoneedauthconfigs = new String[] { "rest/", webContext + "/" };
    }

    public Map<String, String[]> getNoNeedAuth() {
        Map<String, String[]> noNeedAuthMap = new HashMap<String, String[]>();
        String[] noNeedAuthPages = null;
        String[] noNeedAuthActions = null;
        String[] noNeedAuthMethods = null;
        String[] noNeedAuthRests = null;

        // All four getters must exist before any is called; if even one is missing, every list
        // comes from the properties file, so the lists never mix sources.
        if (CheckClassUtil.isExistClass(SSOCONFIGENVIRONMENT_PATH)
                && isSSOConfigEnvironmentMethodExist("getNoNeedAuthActions")
                && isSSOConfigEnvironmentMethodExist("getNoNeedAuthPages")
                && isSSOConfigEnvironmentMethodExist("getNoNeedAuthMethods")
                && isSSOConfigEnvironmentMethodExist("getNoNeedAuthRests")) {
            List<String> noNeedAuthPageList = getNoNeedAuthPages();
            List<String> noNeedAuthActionList = getNoNeedAuthActions();
            List<String> noNeedAuthMethodList = getNoNeedAuthMethods();
            List<String> noNeedAuthRestList = getNoNeedAuthRests();
            // The lists are turned into arrays so that both branches put the same String[] values
            // into the map.
            noNeedAuthPages = noNeedAuthPageList.toArray(new String[noNeedAuthPageList.size()]);
            noNeedAuthActions = noNeedAuthActionList.toArray(new String[noNeedAuthActionList.size()]);
            noNeedAuthMethods = noNeedAuthMethodList.toArray(new String[noNeedAuthMethodList.size()]);
            noNeedAuthRests = noNeedAuthRestList.toArray(new String[noNeedAuthRestList.size()]);
        }
        else {
            // When the properties file is not found, all four arrays stay null and the returned
            // map holds four null values rather than being empty.
            String path = CheckSysFileUtil.getWebResourcePath("EpointSSOClient.properties");
            if (CheckStringUtil.isNotEmpty(path)) {
                // Entries are separated by semicolons, so a value "a.jsp;login/" yields ["a.jsp",
                // "login/"].
                noNeedAuthPages = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthPages").split(";");
                noNeedAuthActions = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthActions").split(";");
                noNeedAuthMethods = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthMethods").split(";");
                noNeedAuthRests = CheckFileUtil.getConfigValue("EpointSSOClient", "NoNeedAuthRests").split(";");
            }
        }

        // All four keys are put into the map whichever branch ran.
        noNeedAuthMap.put("noNeedAuthPages", noNeedAuthPages);
        noNeedAuthMap.put("noNeedAuthActions", noNeedAuthActions);
        noNeedAuthMap.put("noNeedAuthMethods", noNeedAuthMethods);
        noNeedAuthMap.put("noNeedAuthRests", noNeedAuthRests);
        return noNeedAuthMap;
    }

    /**
     * Matching is exact equality on whole entries, so "rest/" is flagged but "rest/api" is not.
     * For example, if noNeedAuthRests is ["rest/", "x/y"], the result is {noNeedAuthRests:
     * ["rest/"]}. Null or empty categories are skipped, and categories with no match are absent
     * from the result.
     */
    public Map<String, String[]> getIllegalNoNeedAuth() {
        Map<String, String[]> allNoNeedAuthMap = getNoNeedAuth();
        // 免认证配置类型为key,其中不合规的配置项为value
        Map<String, String[]> illegalNoNeedAuth = new HashMap<>();
        for (Entry<String, String[]> map : allNoNeedAuthMap.entrySet()) {
            if (map.getValue() != null && map.getValue().length > 0) {
                for (String config : illegalnoneedauthconfigs) {
                    List<String> list = null;
                    if (Arrays.asList(map.getValue()).contains(config)) {
                        // The array for a key is rebuilt on each new match, so a category holding
                        // both broad entries ends with both, in the order of
                        // illegalnoneedauthconfigs.
                        if (illegalNoNeedAuth.get(map.getKey()) != null) {
                            list = new ArrayList<String>(Arrays.asList(illegalNoNeedAuth.get(map.getKey())));
                        }
                        else {
                            list = new ArrayList<String>();
                        }
                        list.add(config);
                        illegalNoNeedAuth.put(map.getKey(), list.toArray(new String[list.size()]));
                    }
                }
            }
        }
        return illegalNoNeedAuth;
    }

    /**
     * Each of these getters calls the same-named static method of the SSO configuration class
     * reflectively, with no arguments, and casts the result to a list of strings.
     */
    @SuppressWarnings("unchecked")
    public List<String> getNoNeedAuthActions() {
        return (List<String>) CheckReflectUtil.invokeStaticMethod(SSOCONFIGENVIRONMENT_PATH, "getNoNeedAuthActions",
                new Object[] {});
    }

    @SuppressWarnings("unchecked")
    public List<String> getNoNeedAuthPages() {
        return (List<String>) CheckReflectUtil.invokeStaticMethod(SSOCONFIGENVIRONMENT_PATH, "getNoNeedAuthPages",
                new Object[] {});
    }

    @SuppressWarnings("unchecked")
    public List<String> getNoNeedAuthMethods() {
        return (List<String>) CheckReflectUtil.invokeStaticMethod(SSOCONFIGENVIRONMENT_PATH, "getNoNeedAuthMethods",
                new Object[] {});
    }

    @SuppressWarnings("unchecked")
    public List<String> getNoNeedAuthRests() {
        return (List<String>) CheckReflectUtil.invokeStaticMethod(SSOCONFIGENVIRONMENT_PATH, "getNoNeedAuthRests",
                new Object[] {});
    }

    /**
     * Looks up a static method by name on the SSO configuration class; getNoNeedAuth uses this to
     * guard the reflective getters.
     */
    public boolean isSSOConfigEnvironmentMethodExist(String methodName) {
        return CheckReflectUtil.isStaticMethodExist(SSOCONFIGENVIRONMENT_PATH, methodName);
    }
}
