/*
 * Stand-in for the host framework (not part of the tool): the anti-tamper (secret) settings of the
 * frame's tables, kept in frame_antitamper.
 */
package com.quaralia.basic.bizlogic.orga.secret.tamper.service;

import com.quaralia.database.jdbc.FrameDao;
import com.quaralia.database.peisistence.crud.impl.model.PageData;
import com.quaralia.frame.service.organ.secret.tamper.entity.AntiTamper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameAntiTamperService {

    /**
     * One page of the settings whose table name contains tableName (all for ""), ordered by
     * sortField (table name when empty) and sortOrder ("desc" or ascending).
     */
    public PageData<AntiTamper> paginatorAntiTamper(String tableName, int first, int pageSize, String sortField,
            String sortOrder) {
        String order = sortField == null || !sortField.matches("\\w+") ? "tablename" : sortField;
        String sql = "SELECT rowguid, tablename, ismj, anticolumns, status, secretlevel FROM frame_antitamper"
                + " WHERE tablename LIKE ? ORDER BY " + order + ("desc".equalsIgnoreCase(sortOrder) ? " DESC" : "")
                + " LIMIT ?, ?";
        List<AntiTamper> list = new ArrayList<>();
        try (FrameDao dao = new FrameDao()) {
            for (Map<String, Object> row : dao.find(sql, "%" + (tableName == null ? "" : tableName) + "%", first,
                    pageSize)) {
                AntiTamper antiTamper = new AntiTamper();
                antiTamper.setRowGuid((String) row.get("rowguid"));
                antiTamper.setTableName((String) row.get("tablename"));
                Object isMj = row.get("ismj");
                antiTamper.setIsMj(isMj instanceof Number ? ((Number) isMj).intValue() == 1 : Boolean.TRUE.equals(isMj));
                antiTamper.setAntiColumns((String) row.get("anticolumns"));
                antiTamper.setStatus(row.get("status") == null ? null : ((Number) row.get("status")).intValue());
                antiTamper.setSecretLevel(
                        row.get("secretlevel") == null ? null : ((Number) row.get("secretlevel")).intValue());
                list.add(antiTamper);
            }
        }
        return new PageData<>(list);
    }

    /** Whether a setting for that table exists (names ignore case), other than the row rowGuid. */
    public boolean isExistTableName(String tableName, String rowGuid) {
        try (FrameDao dao = new FrameDao()) {
            return !dao.find("SELECT rowguid FROM frame_antitamper WHERE UPPER(tablename) = UPPER(?)"
                    + " AND rowguid <> COALESCE(?, '')", tableName, rowGuid).isEmpty();
        }
    }

    public void insertAntiTamper(AntiTamper antiTamper) {
        try (FrameDao dao = new FrameDao()) {
            dao.execute("INSERT INTO frame_antitamper (rowguid, tablename, ismj, anticolumns, status, secretlevel)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", antiTamper.getRowGuid(), antiTamper.getTableName(),
                    Boolean.TRUE.equals(antiTamper.getIsMj()) ? 1 : 0, antiTamper.getAntiColumns(),
                    antiTamper.getStatus(), antiTamper.getSecretLevel());
        }
    }

    public void deleteAntiTamper(AntiTamper antiTamper) {
        try (FrameDao dao = new FrameDao()) {
            dao.execute("DELETE FROM frame_antitamper WHERE rowguid = ?", antiTamper.getRowGuid());
        }
    }
}
