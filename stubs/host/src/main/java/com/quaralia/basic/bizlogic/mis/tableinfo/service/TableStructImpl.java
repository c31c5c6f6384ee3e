/*
 * Stand-in for the host framework (not part of the tool): the designed fields of a table, read from
 * table_struct.
 */
package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import com.quaralia.database.jdbc.FrameJdbc;

import java.util.List;

public class TableStructImpl {

    public List<TableStruct> listTableStruct(String tableId) {
        return FrameJdbc.query("select * from table_struct where tableid = ? order by fieldid", TableStruct::new,
                tableId);
    }
}
