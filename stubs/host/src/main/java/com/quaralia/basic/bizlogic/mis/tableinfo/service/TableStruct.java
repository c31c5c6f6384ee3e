/*
 * Stand-in for the host framework (not part of the tool): one designed field of a table (a row of
 * table_struct).
 */
package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableStruct {

    private final Integer fieldid;

    private final String fieldname;

    private final String fieldtype;

    private final Integer fieldlength;

    private final Boolean notnull;

    private final Integer fieldjd;

    private final String fielddisplaytype;

    private final Integer tableid;

    public TableStruct(ResultSet rs) throws SQLException {
        fieldid = rs.getObject("fieldid", Integer.class);
        fieldname = rs.getString("fieldname");
        fieldtype = rs.getString("fieldtype");
        fieldlength = rs.getObject("fieldlength", Integer.class);
        notnull = rs.getObject("notnull", Boolean.class);
        fieldjd = rs.getObject("fieldjd", Integer.class);
        fielddisplaytype = rs.getString("fielddisplaytype");
        tableid = rs.getObject("tableid", Integer.class);
    }

    public Integer getFieldid() {
        return fieldid;
    }

    public String getFieldname() {
        return fieldname;
    }

    public String getFieldtype() {
        return fieldtype;
    }

    public Integer getFieldlength() {
        return fieldlength;
    }

    public Boolean getNotnull() {
        return notnull;
    }

    /** 精度 */
    public Integer getFieldjd() {
        return fieldjd;
    }

    public String getFielddisplaytype() {
        return fielddisplaytype;
    }

    public Integer getTableid() {
        return tableid;
    }
}
