/*
 * Typed record for the frame_config table. Each accessor reads or writes one lower-case column key
 * through the get and set methods inherited from CheckModel, so values live in the base record and
 * not in fields of this class. Column keys must match the table's names exactly, since the
 * accessors pass them as literal strings.
 */
package com.quaralia.check.model;

import com.quaralia.check.db.annotation.TableEntity;
import com.quaralia.check.db.record.CheckModel;

/**
 * The annotation value names the table whose columns the keys below refer to.
 */
@TableEntity("frame_config")
public class CheckFrameConfig extends CheckModel
{

    /**
     * A single shared instance, created once when the class loads and exposed as a static
     * constant.
     */
    public static final CheckFrameConfig dao = new CheckFrameConfig();

    public String getSysGuid() {
        return super.getStr("sysguid");
    }

    public void setSysGuid(String sysGuid) {
        super.set("sysguid", sysGuid);
    }

    public String getDescription() {
        return super.getStr("description");
    }

    public void setDescription(String description) {
        super.set("description", description);
    }

    public String getConfigName() {
        return super.getStr("configname");
    }

    public void setConfigName(String configName) {
        super.set("configname", configName);
    }

    /**
     * rowid is read through getLong and written as a Long, so a caller that sets it with another
     * numeric type gets it back through the base record's conversion.
     */
    public Long getRowId() {
        return super.getLong("rowid");
    }

    public void setRowId(Long rowId) {
        super.set("rowid", rowId);
    }

    public String getConfigValue() {
        return super.getStr("configvalue");
    }

    public void setConfigValue(String configValue) {
        super.set("configvalue", configValue);
    }

    public String getClientTag() {
        return super.getStr("clienttag");
    }

    public void setClientTag(String clientTag) {
        super.set("clienttag", clientTag);
    }

    public String getCateGoryGuid() {
        return super.getStr("categoryguid");
    }

    public void setCateGoryGuid(String cateGoryGuid) {
        super.set("categoryguid", cateGoryGuid);
    }

    public Integer getOrderNumber() {
        return super.getInt("ordernumber");
    }

    public void setOrderNumber(Integer orderNumber) {
        super.set("ordernumber", orderNumber);
    }

    /**
     * 是否自动加载至JsBoot
     */
    public Integer getIsRestJsBoot() {
        return super.getInt("isrestjsboot");
    }

    public void setIsRestJsBoot(Boolean isrestjsboot) {
        super.set("isrestjsboot", isrestjsboot);
    }

    /**
     * 是否专属于当前用户
     */
    public Boolean getUserConfig() {
        return super.getBoolean("userconfig");
    }

    public void setUserConfig(Boolean userconfig) {
        super.set("userconfig", userconfig);
    }

    /**
     * 是否存在附件
     */
    public Boolean getFileConfig() {
        // Unlike the other getters, a missing value is read as false, so callers always get a
        // non-null Boolean.
        Boolean result = super.getBoolean("fileconfig");
        if (result == null) {
            result = false;
        }
        return result;
    }

    /**
     * Storing null is allowed; getFileConfig then reports false.
     */
    public void setFileConfig(Boolean fileconfig) {
        super.set("fileconfig", fileconfig);
    }
}
