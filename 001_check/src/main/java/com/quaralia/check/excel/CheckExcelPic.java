/*
 * Holds one picture from a workbook: the row and column of the cell under its top-left corner, its
 * file name and its raw bytes, all fixed at construction.
 */
package com.quaralia.check.excel;

/**
 * Excel中的图片，以其左上角所在单元格定位
 */
public class CheckExcelPic {

    // 行索引
    private int row;

    // 列索引
    private int col;

    // 图片名称（含扩展名）
    private String picName;

    // 图片内容
    private byte[] picData;

    public CheckExcelPic(int row, int col, String picName, byte[] picData) {
        this.row = row;
        this.col = col;
        this.picName = picName;
        this.picData = picData;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getPicName() {
        return picName;
    }

    public byte[] getPicData() {
        // Returns the stored array itself, so changes a caller makes are seen by every other
        // holder.
        return picData;
    }
}
