/*
 * Result holder for an index comparison. It carries a sync status number, the indexes currently in
 * the database as CheckRecord rows, index SQL grouped under string keys, and the set of SQL still
 * to run. It has a no-arg constructor and a three-argument one, plus getters and setters.
 */
package com.quaralia.check.model;

import com.quaralia.check.db.record.CheckRecord;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexCompareInfo
{
    /**
     * 同步状态
     */
    private int syncStatus;

    /**
     * 当前数据库中的索引
     */
    private List<CheckRecord> dbIndexList;

    /**
     * 包含需要补齐的索引sql map
     */
    private Map<String, Set<String>> sqlIndexMap;
    
    /**
     * 需要补齐的sql
     */
    private Set<String> needExecuteList;

    public IndexCompareInfo() {
        super();
    }

    /**
     * This constructor leaves sqlIndexMap null, so callers that need the map must call
     * setSqlIndexMap as well.
     */
    public IndexCompareInfo(int syncStatus, List<CheckRecord> dbIndexList, Set<String> needExecuteList) {
        super();
        this.syncStatus = syncStatus;
        // The list and the set are stored as passed without copying, so later changes to the
        // caller's collections show through here.
        this.dbIndexList = dbIndexList;
        this.needExecuteList = needExecuteList;
    }

    /**
     * Reads as 0 after the no-arg constructor until it is set.
     */
    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public List<CheckRecord> getDbIndexList() {
        return dbIndexList;
    }

    public void setDbIndexList(List<CheckRecord> dbIndexList) {
        this.dbIndexList = dbIndexList;
    }

    public Map<String, Set<String>> getSqlIndexMap() {
        return sqlIndexMap;
    }

    public void setSqlIndexMap(Map<String, Set<String>> sqlIndexMap) {
        this.sqlIndexMap = sqlIndexMap;
    }

    public Set<String> getNeedExecuteList() {
        return needExecuteList;
    }

    public void setNeedExecuteList(Set<String> needExecuteList) {
        this.needExecuteList = needExecuteList;
    }
}
