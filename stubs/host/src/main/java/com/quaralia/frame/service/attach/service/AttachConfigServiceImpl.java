/*
 * Stand-in for the host framework (not part of the tool): the attachment data source settings of
 * frame_attachconfig (frame 9.3.0+ package).
 */
package com.quaralia.frame.service.attach.service;

import com.quaralia.database.jdbc.FrameDao;
import com.quaralia.frame.service.attach.entity.FrameAttachConfig;

import java.util.List;
import java.util.Map;

public class AttachConfigServiceImpl {

    /**
     * The attachment data source in use: the stand-in's table holds no switch, so the first one
     * configured (by rowguid) is taken; null when none is configured (the frame database is used).
     */
    public FrameAttachConfig getEnableAttachConfig() {
        try (FrameDao dao = new FrameDao()) {
            List<Map<String, Object>> rows = dao.find("SELECT databasetype FROM frame_attachconfig ORDER BY rowguid");
            if (rows.isEmpty()) {
                return null;
            }
            return new FrameAttachConfig((String) rows.get(0).get("databasetype"));
        }
    }
}
