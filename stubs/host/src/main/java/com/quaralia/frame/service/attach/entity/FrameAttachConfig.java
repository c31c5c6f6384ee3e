/*
 * Stand-in for the host framework (not part of the tool): an attachment data source of
 * frame_attachconfig (frame 9.3.0+ package).
 */
package com.quaralia.frame.service.attach.entity;

public class FrameAttachConfig {

    private final String databaseType;

    public FrameAttachConfig(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getDatabaseType() {
        return databaseType;
    }
}
