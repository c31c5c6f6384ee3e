/*
 * Holds one row of a line-by-line text comparison: row number, old and new line text, and a
 * difference label. All values are set in the constructor, and the type is the only one that can
 * be reassigned afterwards.
 */
package com.quaralia.check.service;

/**
 * 文件内容比对的一行结果
 */
public class CompareMo {

    /**
     * 行号，从1开始
     */
    private int rowNo;

    /**
     * 原文件内容
     */
    private String oldText;

    /**
     * 新文件内容
     */
    private String newText;

    /**
     * 差异类型，如 EQUAL、INSERT、DELETE、CHANGE
     */
    private String type;

    public CompareMo(int rowNo, String oldText, String newText, String type) {
        this.rowNo = rowNo;
        this.oldText = oldText;
        this.newText = newText;
        this.type = type;
    }

    public String getOldText() {
        return oldText;
    }

    public String getNewText() {
        return newText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
