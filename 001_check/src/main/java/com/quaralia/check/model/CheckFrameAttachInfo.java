/*
 * Serializable bean that carries one attached document's metadata: id, file name, content type,
 * size, connection-string name, the cliengTag and cliengGuid values and a file path. It uses plain
 * getters and setters with no validation.
 */
package com.quaralia.check.model;

import java.io.Serializable;

/**
 * 文档管理实体类
 */
public class CheckFrameAttachInfo implements Serializable  {

	private String attachGuid;

    // 文档名称
    private String attachFileName;

    // 文档类型
    private String contentType;

    // 文档大小
    private Long attachLength;

    // 文档数据库关联
    private String attach_connectionStringName;

    private String cliengTag;

    private String cliengGuid;

    // 文档路径
    private String filePath;


    public String getAttachGuid() {
        return this.attachGuid;
    }

    public void setAttachGuid(String attachGuid) {
        this.attachGuid = attachGuid;
    }

    public String getAttachFileName() {
        return this.attachFileName;
    }

    public void setAttachFileName(String attachFileName) {
        this.attachFileName = attachFileName;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The size is a boxed Long that stays null until set, so unboxing an unset size throws
     * NullPointerException.
     */
    public Long getAttachLength() {
        return this.attachLength;
    }

    public void setAttachLength(Long attachLength) {
        this.attachLength = attachLength;
    }

    /**
     * The accessor name drops the underscore of attach_connectionStringName, so bean tools see the
     * property as attachConnectionStringName.
     */
    public String getAttachConnectionStringName() {
        return this.attach_connectionStringName;
    }

    public void setAttachConnectionStringName(String attach_connectionStringName) {
        this.attach_connectionStringName = attach_connectionStringName;
    }

    /**
     * These accessors keep the cliengTag and cliengGuid spelling, so bean property names follow it
     * exactly.
     */
    public String getCliengTag() {
        return this.cliengTag;
    }

    public void setCliengTag(String cliengTag) {
        this.cliengTag = cliengTag;
    }

    public String getCliengGuid() {
        return this.cliengGuid;
    }

    public void setCliengGuid(String cliengGuid) {
        this.cliengGuid = cliengGuid;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
