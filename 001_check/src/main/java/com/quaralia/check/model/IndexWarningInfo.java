/*
 * Holds a warning status, a table row count and index SQL grouped under string keys. The no-arg
 * constructor leaves the defaults, and the three-argument one sets all three fields.
 */
package com.quaralia.check.model;

import java.util.Map;
import java.util.Set;

public class IndexWarningInfo
{
    /**
     * 预警（建议情况）状态
     */
    private int warnStatus;

    /**
     * Starts at 0, the same value int would default to, when the no-arg constructor is used.
     */
    private int tableRowCount = 0;

    /**
     * 包含需要补齐的索引sql map
     */
    private Map<String, Set<String>> sqlIndexMap;
    
    public IndexWarningInfo() {
        super();
    }

    public IndexWarningInfo(int warnStatus, int tableRowCount, Map<String, Set<String>> sqlIndexMap) {
        super();
        this.warnStatus = warnStatus;
        this.tableRowCount = tableRowCount;
        // The map is stored by reference, so later changes to the caller's map are visible through
        // getSqlIndexMap.
        this.sqlIndexMap = sqlIndexMap;
    }

    
    public int getWarnStatus() {
        return warnStatus;
    }

    public void setWarnStatus(int warnStatus) {
        this.warnStatus = warnStatus;
    }

    public Map<String, Set<String>> getSqlIndexMap() {
        return sqlIndexMap;
    }

    public void setSqlIndexMap(Map<String, Set<String>> sqlIndexMap) {
        this.sqlIndexMap = sqlIndexMap;
    }

    public int getTableRowCount() {
        return tableRowCount;
    }

    public void setTableRowCount(int tableRowCount) {
        this.tableRowCount = tableRowCount;
    }
    
}
