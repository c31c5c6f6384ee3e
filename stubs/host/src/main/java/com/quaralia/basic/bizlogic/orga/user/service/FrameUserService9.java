/*
 * Stand-in for the host framework (not part of the tool): the frame's users (frame_user) and the
 * view view_frame_user the pages read them through.
 */
package com.quaralia.basic.bizlogic.orga.user.service;

import com.quaralia.database.jdbc.FrameJdbc;

public class FrameUserService9 {

    /**
     * Rebuilds view_frame_user: in secret (涉密) mode the users' names are masked in the view
     * (first character kept), otherwise shown as stored.
     */
    public void createViewFrameUser(boolean isMj) {
        String displayName = isMj ? "CONCAT(LEFT(displayname, 1), '**')" : "displayname";
        FrameJdbc.update("CREATE OR REPLACE VIEW view_frame_user AS SELECT userguid, loginid, " + displayName
                + " AS displayname, ouguid FROM frame_user");
    }
}
