/*
 * Stand-in for the host framework (not part of the tool): the security jar's checks of the frame's
 * modules (frame_module, codes of a fixed length a level) and their grants (frame_moduleright).
 */
package com.quaralia.frame.security.util;

import com.quaralia.database.jdbc.FrameJdbc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityModuleUtil {

    /**
     * lowmdauth: the lowest-level modules (no module one level below) that nobody is granted;
     * allmdauth: the modules granted to all. Each "" when there is none, or when there is no
     * database (jdbcExists false).
     */
    public Map<String, String> getModuleMsg(boolean jdbcExists, int codeLength) {
        Map<String, String> msg = new HashMap<>();
        List<String> ungranted = new ArrayList<>();
        List<String> grantedToAll = new ArrayList<>();
        if (jdbcExists) {
            // each module as {code, name (code), grants, grants to all}
            List<Object[]> modules = FrameJdbc.query("SELECT m.modulecode, m.modulename,"
                    + " (SELECT COUNT(*) FROM frame_moduleright r WHERE r.moduleguid = m.moduleguid) AS grants,"
                    + " (SELECT COUNT(*) FROM frame_moduleright r WHERE r.moduleguid = m.moduleguid"
                    + " AND LOWER(r.allowtype) = 'all') AS toall FROM frame_module m ORDER BY m.modulecode",
                    rs -> new Object[] {rs.getString(1), rs.getString(2) + "(" + rs.getString(1) + ")", rs.getInt(3),
                            rs.getInt(4) });
            for (Object[] module : modules) {
                String code = (String) module[0];
                boolean lowest = true;
                for (Object[] other : modules) {
                    String otherCode = (String) other[0];
                    if (otherCode.length() == code.length() + codeLength && otherCode.startsWith(code)) {
                        lowest = false;
                    }
                }
                if (lowest && (Integer) module[2] == 0) {
                    ungranted.add((String) module[1]);
                }
                if ((Integer) module[3] > 0) {
                    grantedToAll.add((String) module[1]);
                }
            }
        }
        msg.put("lowmdauth", ungranted.isEmpty() ? "" : "未授权的末级模块：" + String.join("、", ungranted));
        msg.put("allmdauth", grantedToAll.isEmpty() ? "" : "授权给所有人的模块：" + String.join("、", grantedToAll));
        return msg;
    }

    /** Modules that share a URL, one URL a line ("</br>"); "" when none or without a database. */
    public String getRepeatUrlModule(boolean jdbcExists) {
        if (!jdbcExists) {
            return "";
        }
        Map<String, List<String>> byUrl = new LinkedHashMap<>();
        for (String[] module : FrameJdbc.query("SELECT moduleurl, modulename, modulecode FROM frame_module"
                + " WHERE moduleurl IS NOT NULL AND moduleurl <> '' ORDER BY moduleurl, modulecode",
                rs -> new String[] {rs.getString(1), rs.getString(2) + "(" + rs.getString(3) + ")" })) {
            byUrl.computeIfAbsent(module[0], url -> new ArrayList<>()).add(module[1]);
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, List<String>> url : byUrl.entrySet()) {
            if (url.getValue().size() > 1) {
                lines.add(url.getKey() + "：" + String.join("、", url.getValue()));
            }
        }
        return String.join("</br>", lines);
    }
}
