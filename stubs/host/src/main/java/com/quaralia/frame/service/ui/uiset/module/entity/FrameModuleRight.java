/*
 * Stand-in for the host framework (not part of the tool): a grant of a module to a user, unit or role,
 * or to all (a row of frame_moduleright).
 */
package com.quaralia.frame.service.ui.uiset.module.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FrameModuleRight {

    private final String moduleGuid;

    private final String allowTo;

    private final String allowType;

    private final String rightType;

    public FrameModuleRight(ResultSet rs) throws SQLException {
        moduleGuid = rs.getString("moduleguid");
        allowTo = rs.getString("allowto");
        allowType = rs.getString("allowtype");
        rightType = rs.getString("righttype");
    }

    public String getModuleGuid() {
        return moduleGuid;
    }

    /** The guid of the user, unit or role. */
    public String getAllowTo() {
        return allowTo;
    }

    /** "User", "Ou", "Role" or "All". */
    public String getAllowType() {
        return allowType;
    }

    public String getRightType() {
        return rightType;
    }
}
