/*
 * Stand-in for the host framework (not part of the tool): a table's anti-tamper (secret) setting, a
 * row of frame_antitamper.
 */
package com.quaralia.frame.service.organ.secret.tamper.entity;

public class AntiTamper {

    private String rowGuid;

    private String tableName;

    private Boolean isMj;

    private String antiColumns;

    private Integer status;

    private Integer secretLevel;

    public String getRowGuid() {
        return rowGuid;
    }

    public void setRowGuid(String rowGuid) {
        this.rowGuid = rowGuid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getIsMj() {
        return isMj;
    }

    public void setIsMj(Boolean isMj) {
        this.isMj = isMj;
    }

    public String getAntiColumns() {
        return antiColumns;
    }

    public void setAntiColumns(String antiColumns) {
        this.antiColumns = antiColumns;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(Integer secretLevel) {
        this.secretLevel = secretLevel;
    }
}
