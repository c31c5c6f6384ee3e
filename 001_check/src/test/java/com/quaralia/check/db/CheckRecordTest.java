/*
 * Tests the record layer against a live database: a class setup starts a connection pool and the
 * record plugin on it, then seeds one frame_config row that every test reads. The tests cover
 * case-insensitive column lookup on Db results, mapping that row through CheckFrameConfig and
 * CheckDBUtil, and SQL errors surfacing as runtime exceptions. The class teardown removes the
 * seeded rows and stops the pool.
 */
package com.quaralia.check.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.model.CheckFrameConfig;
import com.quaralia.check.plugin.DruidPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.util.CheckDBUtil;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record layer against the stand-in database (stubs/db/start-db.sh), started the way
 * CheckServlet.initDB starts it.
 */
public class CheckRecordTest {

    private static DruidPlugin druidPlugin;

    @BeforeClass
    public static void start() {
        druidPlugin = new DruidPlugin("jdbc:mysql://127.0.0.1:3307/checkhost?useSSL=false&allowPublicKeyRetrieval=true",
                "check", "check");
        RecordPlugin recordPlugin = new RecordPlugin(druidPlugin);
        recordPlugin.setDatebaseName("mysql");
        druidPlugin.start();
        recordPlugin.start();
        // Removing leftover "recordtest" rows first keeps a previous interrupted run from leaving
        // two rows with that name.
        Db.update("delete from frame_config where configname like 'recordtest%'");
        Db.update("insert into frame_config (configname, configvalue, ordernumber) values ('recordtest_a', 'on', 3)");
    }

    @AfterClass
    public static void stop() {
        Db.update("delete from frame_config where configname like 'recordtest%'");
        druidPlugin.stop();
    }

    @Test
    public void columnsMatchIgnoringCase() {
        List<CheckRecord> indexes = Db.find("show index from frame_config");
        // The lookup names differ in case from the server's labels, so these checks show getStr
        // matching columns regardless of case.
        assertEquals("PRIMARY", indexes.get(0).getStr("key_name"));
        assertEquals("rowid", indexes.get(0).getStr("COLUMN_NAME"));

        // The alias ConfigName is read back as CONFIGNAME, and the integer ordernumber is read as
        // the string "3" through getStr.
        CheckRecord record = Db.find("select configname as ConfigName, ordernumber from frame_config where configname = ?",
                "recordtest_a").get(0);
        assertEquals("recordtest_a", record.getStr("CONFIGNAME"));
        assertEquals("3", record.getStr("OrderNumber"));
        // The lookup must still resolve after the record's own columns are passed back through
        // setColumnsMap.
        record.setColumnsMap(record.getColumns());
        assertEquals("recordtest_a", record.getStr("configname"));
    }

    @Test
    public void frameConfigIsReadByName() {
        @SuppressWarnings("unchecked")
        List<CheckFrameConfig> configs = CheckFrameConfig.dao.find("select * from frame_config where configname = 'recordtest_a'");
        CheckFrameConfig config = configs.get(0);
        assertEquals("on", config.getConfigValue());
        // The numeric column comes back as Integer 3 through the model getter.
        assertEquals(Integer.valueOf(3), config.getOrderNumber());
        assertEquals("on", CheckDBUtil.getFrameConfig("recordtest_a"));
        // A name with no row gives null, not an exception.
        assertNull(CheckDBUtil.getFrameConfig("recordtest_missing"));
        assertTrue(CheckDBUtil.checkFrameConfigIsExist("recordtest_a"));
    }

    @Test(expected = RuntimeException.class)
    public void sqlErrorsThrow() {
        // The query on a missing table must raise an unchecked exception, which the expected
        // attribute checks.
        Db.find("select * from no_such_table");
    }
}
