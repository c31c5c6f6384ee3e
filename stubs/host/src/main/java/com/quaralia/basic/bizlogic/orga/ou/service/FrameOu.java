/*
 * Stand-in for the host framework (not part of the tool): an organisation unit (a row of frame_ou).
 */
package com.quaralia.basic.bizlogic.orga.ou.service;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FrameOu {

    private final String ouguid;

    private final String ouname;

    private final String baseOuguid;

    private final String parentOuguid;

    private final String oucodeLevel;

    public FrameOu(ResultSet rs) throws SQLException {
        ouguid = rs.getString("ouguid");
        ouname = rs.getString("ouname");
        baseOuguid = rs.getString("baseouguid");
        parentOuguid = rs.getString("parentouguid");
        oucodeLevel = rs.getString("oucodelevel");
    }

    public String getOuguid() {
        return ouguid;
    }

    public String getOuname() {
        return ouname;
    }

    public String getBaseOuguid() {
        return baseOuguid;
    }

    /** Empty for a top-level unit. */
    public String getParentOuguid() {
        return parentOuguid;
    }

    public String getOucodeLevel() {
        return oucodeLevel;
    }
}
