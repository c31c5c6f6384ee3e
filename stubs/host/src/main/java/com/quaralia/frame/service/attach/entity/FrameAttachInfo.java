/*
 * Stand-in for the host framework (not part of the tool): an attachment's row in frame_attachinfo
 * (frame 9.3.0+ package).
 */
package com.quaralia.frame.service.attach.entity;

public class FrameAttachInfo {

    private String attachGuid;

    private Long attachLength;

    public String getAttachGuid() {
        return attachGuid;
    }

    public void setAttachGuid(String attachGuid) {
        this.attachGuid = attachGuid;
    }

    public Long getAttachLength() {
        return attachLength;
    }

    public void setAttachLength(Long attachLength) {
        this.attachLength = attachLength;
    }
}
