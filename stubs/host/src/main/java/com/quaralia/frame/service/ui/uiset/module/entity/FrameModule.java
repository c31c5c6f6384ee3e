/*
 * Stand-in for the host framework (not part of the tool): a menu module (a row of frame_module).
 */
package com.quaralia.frame.service.ui.uiset.module.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FrameModule {

    private final String moduleGuid;

    private final String moduleCode;

    private final String moduleName;

    private final String moduleUrl;

    public FrameModule(ResultSet rs) throws SQLException {
        moduleGuid = rs.getString("moduleguid");
        moduleCode = rs.getString("modulecode");
        moduleName = rs.getString("modulename");
        moduleUrl = rs.getString("moduleurl");
    }

    public String getModuleGuid() {
        return moduleGuid;
    }

    /** Four characters a level, e.g. "00010002" below "0001". */
    public String getModuleCode() {
        return moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** The module's pages, separated by ";". */
    public String getModuleUrl() {
        return moduleUrl;
    }
}
