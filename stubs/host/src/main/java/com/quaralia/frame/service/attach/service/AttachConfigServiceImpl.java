/*
 * Stand-in for the host framework (not part of the tool): the attachment data source settings of
 * frame_attachconfig (frame 9.3.0+ package).
 */
package com.quaralia.frame.service.attach.service;

import com.quaralia.database.jdbc.FrameJdbc;
import com.quaralia.frame.service.attach.entity.FrameAttachConfig;

import java.util.List;

public class AttachConfigServiceImpl {

    /**
     * The attachment data source in use: the stand-in's table holds no switch, so the first one
     * configured (by rowguid) is taken; null when none is configured (the frame database is used).
     */
    public FrameAttachConfig getEnableAttachConfig() {
        List<FrameAttachConfig> configs = FrameJdbc.query("SELECT databasetype FROM frame_attachconfig ORDER BY rowguid",
                rs -> new FrameAttachConfig(rs.getString("databasetype")));
        return configs.isEmpty() ? null : configs.get(0);
    }
}
