/*
 * Builds two views of the jar data gathered by CheckJarInfoUtil. The first is a list sorted by
 * name holding the name, version and hash of each entry in getAllJarInfo. The second is one
 * combined hash over every entry in CheckJarInfoUtil.jarlist. Both read static state held by
 * CheckJarInfoUtil, and jarlist is read only after getAllJarInfo has been called.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckJarInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 依赖jar包信息，取自CheckJarInfoUtil已扫描的WEB-INF/lib
 */
public class JarFileService
{

    /**
     * 去重后的jar包列表：同名（去掉版本号后的名称）的jar只保留最高版本，按名称排序（不区分大小写）。
     * 每项含 jarname（不带版本号和.jar的名称）、version、md5。
     */
    public List<Map<String, String>> jarListWithoutDuplicate() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> info : CheckJarInfoUtil.getAllJarInfo().values()) {
            // Each entry is copied into a new LinkedHashMap, so callers get just these three keys
            // in a fixed order and the source maps are not exposed.
            Map<String, String> jar = new LinkedHashMap<String, String>();
            jar.put("jarname", info.get("jarname"));
            jar.put("version", info.get("version"));
            jar.put("md5", info.get("md5"));
            list.add(jar);
        }
        Collections.sort(list, new Comparator<Map<String, String>>()
        {
            @Override
            public int compare(Map<String, String> s1, Map<String, String> s2) {
                // Case-insensitive order, e.g. ant, Commons, zeta; an entry without a jarname
                // would make this comparison throw.
                return s1.get("jarname").compareToIgnoreCase(s2.get("jarname"));
            }
        });
        return list;
    }

    /**
     * 所有依赖jar包（含同名不同版本）的总md5：各jar包md5排序后拼接，再取md5。
     * 与jar包文件名和扫描顺序无关，只随jar包内容变化；没有jar包时为空串的md5。
     */
    public String getAllJarMd5() {
        // 确保已扫描
        CheckJarInfoUtil.getAllJarInfo();
        List<String> md5List = new ArrayList<String>();
        for (Map<String, String> info : CheckJarInfoUtil.jarlist) {
            md5List.add(info.get("md5"));
        }
        // Duplicates are kept, so two identical jars add the same hash twice to the joined string
        // and change the result.
        Collections.sort(md5List);
        StringBuilder all = new StringBuilder();
        for (String md5 : md5List) {
            all.append(md5);
        }
        return DigestUtils.md5Hex(all.toString());
    }
}
