package com.quaralia.check.excel;

import java.io.Serializable;

/**
 * excel解析回调函数
 * 
 */
public interface  CheckExcelRowParserHandler extends Serializable {
    /**
     * 行解析回调函数
     * @param filename Excel文件名
     * @param sheetName Sheet页名
     * @param sheet Sheet页索引
     * @param curRow 当前行索引(即第curRow行被解析)
     * @param totalRows 总行数
     * @param data 每列值的数据（可能包含的图片）
     * @return 是否终止下面的解析
     */
    boolean parserExcelRowData(String filename, String sheetName, int sheet, int curRow, int totalRows, Object[] data);
}
