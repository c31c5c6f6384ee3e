/*
 * Stand-in for the host framework (not part of the tool): the frame's list of designed tables, read
 * from table_basicinfo.
 */
package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import com.quaralia.database.jdbc.FrameJdbc;

import java.util.List;

public class TableBasicInfoImpl {

    public List<TableBasicInfo> getTableBasicInfoList() {
        return FrameJdbc.query("select * from table_basicinfo order by tableid", TableBasicInfo::new);
    }
}
