/*
 * Reports on customised classes in the deployed application. One method returns a stored JSON
 * description. Another reads the scan result that maps annotation types to implementing class
 * names, and turns each group into inheritance trees with the recursive getPersonalizeImplLink. A
 * third finds class files under the classes folder that the context class loader can also find at
 * other locations, and returns those as JSON.
 */
package com.quaralia.check.service;

import com.alibaba.fastjson.JSON;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalizeStateService {

    private static final Logger logger = LoggerFactory.getLogger(PersonalizeStateService.class);

    public String getPersonalizeState(HttpServletRequest request) {
        // An empty string is returned when the JSON file does not exist, so callers get no content
        // instead of an error.
        String jsonPath = CheckFileUtil.getFilePath("/个性化类.json");
        if (CheckSysFileUtil.isExist(jsonPath, false)) {
            return CheckSysFileUtil.getContentFromSystemByReader(jsonPath);
        }
        return "";
    }

    @SuppressWarnings("rawtypes")
    public void getPersonalizeInterface() {
        Map<String, List<Map<String, Object>>> pMap = new HashMap<String, List<Map<String, Object>>>();
        // Reads the static field fitCls of the SpringScan class by reflectively calling the core
        // ReflectUtil.getStaticField with two String arguments; the result is cast to a map from
        // annotation types to class-name lists.
        HashMap<Class<? extends Annotation>, List<String>> map = (HashMap<Class<? extends Annotation>, List<String>>) CheckReflectUtil
                .invokeStaticMethod("com.quaralia.core.utils.reflect.ReflectUtil", "getStaticField",
                        new Object[] { "com.quaralia.core.utils.web.SpringScan", "fitCls" },
                        new Class[] { String.class, String.class });
        Set<Entry<Class<? extends Annotation>, List<String>>> entrys = map.entrySet();
        for (Entry<Class<? extends Annotation>, List<String>> item : entrys) {
            // Annotation types with no classes are skipped, and each list is copied so the tree
            // builder works on its own list.
            if (!item.getValue().isEmpty()) {
                List<String> newImplList = new ArrayList<String>();
                newImplList.addAll(item.getValue());
                // The trees are keyed by the annotation type's class name.
                pMap.put(item.getKey().getName(), getPersonalizeImplLink(newImplList, ""));
            }
        }
    }

    /**
     * Example: given [A, B, C] where B extends A, C extends B, and A's superclass is outside the
     * list, only A is a root. Recursing with [B, C] under A picks B, and recursing with [C] under
     * B picks C. The result is [{classname: A, link: [{classname: B, link: [{classname: C}]}]}].
     */
    @SuppressWarnings("rawtypes")
    public static List<Map<String, Object>> getPersonalizeImplLink(List<String> implList, String superClass) {
        List<Map<String, Object>> personalizeImplLinkList = new ArrayList<Map<String, Object>>();
        for (Iterator<String> it = implList.iterator(); it.hasNext();) {
            Map<String, Object> personalizeImplLink = new HashMap<String, Object>();
            String className = it.next();
            Class clazz = null;
            try {
                // Names that do not resolve to a class are skipped; the ClassNotFoundException
                // branch only prints the stack trace.
                if (CheckClassUtil.isExistClass(className)) {
                    clazz = Class.forName(className);
                }
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (clazz != null) {
                boolean isNeed = false;
                // With a parent given, a class is a child only when its direct superclass is that
                // parent; with an empty parent, a class is a root when its direct superclass is
                // not itself in the list.
                if (CheckStringUtil.isNotEmpty(superClass)) {
                    if (superClass.equals(clazz.getSuperclass().getName())) {
                        isNeed = true;
                    }
                }
                else {
                    if (!implList.contains(clazz.getSuperclass().getName())) {
                        isNeed = true;
                    }
                }

                if (isNeed) {
                    List<String> newImplList = new ArrayList<String>();
                    newImplList.addAll(implList);
                    // The class is removed before recursing so it cannot appear in its own
                    // subtree, and the list shrinks by one per level, which bounds the recursion
                    // depth by the list size.
                    newImplList.remove(className);
                    personalizeImplLink.put("classname", clazz.getName());
                    List<Map<String, Object>> linkList = getPersonalizeImplLink(newImplList, clazz.getName());
                    // The "link" key is added only for a non-empty child list, so leaves carry
                    // just "classname".
                    if (linkList != null && !linkList.isEmpty()) {
                        personalizeImplLink.put("link", linkList);
                    }
                    personalizeImplLinkList.add(personalizeImplLink);
                }
            }
        }
        return personalizeImplLinkList;
    }

    public String getDuplicateClassPath(HttpServletRequest request) {
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        // Takes the parent of the classpath root directory and appends "/classes", so a root
        // "/app/classes/" gives "/app/classes".
        String path = CheckSysFileUtil.createFile(CheckFileUtil.class.getResource("/").getFile()).getParent();
        String classFoldPath = path + "/classes";

        try {
            List<File> classFiles = CheckSysFileUtil.getFileListByDirectory(classFoldPath, "class", null);
            if (CheckStringUtil.isNotEmpty(classFiles)) {
                for (File clazz : classFiles) {
                    String clazzPath = clazz.getPath().replace("\\", "/");
                    String clazzPartPath = "";
                    if (clazzPath.indexOf("classes/") != -1) {
                        // The resource name is taken relative to the classes folder, so
                        // "/app/classes/a/B.class" gives "a/B.class", the name that getResources
                        // looks up.
                        clazzPartPath = clazzPath.substring(clazzPath.indexOf("classes/") + "classes/".length(),
                                clazzPath.length());
                    }
                    // getResources returns every classpath location that holds this name,
                    // including the file itself.
                    Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(clazzPartPath);
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<String> duplicateClassPathList = new ArrayList<String>();
                    while (urls.hasMoreElements()) {
                        // A "+" is escaped to "%2B" before decoding, because URLDecoder turns "+"
                        // into a space and a path containing a plus sign would otherwise fail to
                        // match.
                        URL url = urls.nextElement();
                        // The URL path is decoded (%20 is a space) and a slash before a drive letter
                        // is dropped before comparing, so "/C:/x/classes/a/B.class" matches
                        // "C:/x/classes/a/B.class" and "/x/classes/a/B.class" stays as it is. Every
                        // other location counts as a duplicate.
                        if (!clazzPath.equals(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")
                                .replaceFirst("^/(?=[A-Za-z]:)", ""))) {
                            // The undecoded URL path is stored, so a space appears as "%20" in the
                            // output.
                            duplicateClassPathList.add(url.getPath());
                        }
                    }
                    // Only classes found at one or more other locations are reported.
                    if (!duplicateClassPathList.isEmpty()) {
                        map.put("classPath", clazzPath);
                        map.put("duplicateClassPath", duplicateClassPathList);
                        res.add(map);
                    }
                }
            }

        }
        catch (IOException e) {
            // An IOException ends the scan, and the entries found before it are still returned.
            logger.error(e.getMessage(), e);
        }

        // The output is a JSON array of objects with classPath and duplicateClassPath, or "[]"
        // when nothing is found.
        return JSON.toJSONString(res);
    }
}
