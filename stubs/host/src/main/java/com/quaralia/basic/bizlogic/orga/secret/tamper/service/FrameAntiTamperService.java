/*
 * Stand-in for the host framework (not part of the tool): the anti-tamper (secret) settings of the
 * frame's tables, kept in frame_antitamper.
 */
package com.quaralia.basic.bizlogic.orga.secret.tamper.service;

import com.quaralia.database.jdbc.FrameJdbc;
import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.frame.service.organ.secret.tamper.entity.AntiTamper;

public class FrameAntiTamperService {

    /**
     * One page of the settings whose table name contains tableName (all for ""), ordered by
     * sortField (table name when empty) and sortOrder ("desc" or ascending).
     */
    public PageData<AntiTamper> paginatorAntiTamper(String tableName, int first, int pageSize, String sortField,
            String sortOrder) {
        String order = sortField == null || !sortField.matches("\\w+") ? "tablename" : sortField;
        return new PageData<>(FrameJdbc.query("SELECT rowguid, tablename, ismj, anticolumns, status, secretlevel"
                + " FROM frame_antitamper WHERE tablename LIKE ? ORDER BY " + order
                + ("desc".equalsIgnoreCase(sortOrder) ? " DESC" : "") + " LIMIT ?, ?", rs -> {
                    AntiTamper antiTamper = new AntiTamper();
                    antiTamper.setRowGuid(rs.getString("rowguid"));
                    antiTamper.setTableName(rs.getString("tablename"));
                    antiTamper.setIsMj(rs.getBoolean("ismj"));
                    antiTamper.setAntiColumns(rs.getString("anticolumns"));
                    antiTamper.setStatus((Integer) rs.getObject("status"));
                    antiTamper.setSecretLevel((Integer) rs.getObject("secretlevel"));
                    return antiTamper;
                }, "%" + (tableName == null ? "" : tableName) + "%", first, pageSize));
    }

    /** Whether a setting for that table exists (names ignore case), other than the row rowGuid. */
    public boolean isExistTableName(String tableName, String rowGuid) {
        return !FrameJdbc.query("SELECT rowguid FROM frame_antitamper WHERE UPPER(tablename) = UPPER(?)"
                + " AND rowguid <> COALESCE(?, '')", rs -> rs.getString(1), tableName, rowGuid).isEmpty();
    }

    public void insertAntiTamper(AntiTamper antiTamper) {
        FrameJdbc.update("INSERT INTO frame_antitamper (rowguid, tablename, ismj, anticolumns, status, secretlevel)"
                + " VALUES (?, ?, ?, ?, ?, ?)", antiTamper.getRowGuid(), antiTamper.getTableName(),
                Boolean.TRUE.equals(antiTamper.getIsMj()), antiTamper.getAntiColumns(), antiTamper.getStatus(),
                antiTamper.getSecretLevel());
    }

    public void deleteAntiTamper(AntiTamper antiTamper) {
        FrameJdbc.update("DELETE FROM frame_antitamper WHERE rowguid = ?", antiTamper.getRowGuid());
    }
}
