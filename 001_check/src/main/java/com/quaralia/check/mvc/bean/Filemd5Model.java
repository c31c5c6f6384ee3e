/*
 * Holds one recorded file hash pairing a file name with its hash string. Both values are plain
 * text, set and read only through the accessors below.
 */
package com.quaralia.check.mvc.bean;

/**
 * 文件md5记录bean（check/md5/md5.csv中的一行）
 */
public class Filemd5Model {

    /**
     * 文件名，如 WEB-INF/lib/a.jar
     */
    private String filename;

    /**
     * 记录的哈希值
     */
    private String md5;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
