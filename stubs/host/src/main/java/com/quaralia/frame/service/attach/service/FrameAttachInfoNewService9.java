/*
 * Stand-in for the host framework (not part of the tool): stores an uploaded attachment in the
 * frame database, its facts in frame_attachinfo and its content in frame_attachstorage (frame
 * 9.3.0+ package).
 */
package com.quaralia.frame.service.attach.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.FrameJdbc;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Timestamp;

public class FrameAttachInfoNewService9 {

    private final CommonDao dao = CommonDao.getInstance();

    /**
     * Stores the attachment and answers its info, the length taken from the info when set, else
     * from the storage.
     */
    public FrameAttachInfo addFrameAttach(FrameAttachStorage storage, FrameAttachInfo info) {
        info.setAttachGuid(storage.getAttachGuid());
        if (info.getAttachLength() == null) {
            info.setAttachLength(storage.getSize());
        }
        FrameJdbc.update("INSERT INTO frame_attachinfo (attachguid, attachfilename, contenttype, attachlength,"
                + " cliengguid, cliengtag, filepath, uploaddatetime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                storage.getAttachGuid(), storage.getAttachFileName(), storage.getContentType(), info.getAttachLength(),
                storage.getCliengGuid(), storage.getCliengTag(), storage.getFilePath(),
                new Timestamp(System.currentTimeMillis()));
        FrameJdbc.update("INSERT INTO frame_attachstorage (attachguid, content) VALUES (?, ?)", storage.getAttachGuid(),
                read(storage.getContent()));
        return info;
    }

    public CommonDao getDao() {
        return dao;
    }

    private static byte[] read(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
