/*
 * Stand-in for the host framework (not part of the tool): organisation units from frame_ou.
 */
package com.quaralia.basic.bizlogic.orga.ou.service;

import com.quaralia.database.jdbc.FrameJdbc;

import java.util.List;

public class FrameOuService9 {

    /** The unit, or null when there is none. */
    public FrameOu getOuByOuGuid(String ouGuid) {
        List<FrameOu> ous = FrameJdbc.query("select * from frame_ou where ouguid = ?", FrameOu::new, ouGuid);
        return ous.isEmpty() ? null : ous.get(0);
    }
}
