package com.quaralia.check.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.check.plugin.DruidPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.servlet.CheckServlet;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The limited column types of DM and Kingbase, read from the dictionary view user_tab_columns that
 * the stand-in database (MariaDB) carries for them.
 */
public class DomesticDbLimitTypeServiceTest {

    private static DruidPlugin druidPlugin;

    private static RecordPlugin recordPlugin;

    @BeforeClass
    public static void start() {
        druidPlugin = new DruidPlugin("jdbc:mysql://127.0.0.1:3307/checkhost?useSSL=false&allowPublicKeyRetrieval=true",
                "check", "check");
        recordPlugin = new RecordPlugin(druidPlugin);
        druidPlugin.start();
        recordPlugin.start();
        // without the host, the database type is the record plugin's
        CheckServlet.getPLUGINS().add(recordPlugin);
    }

    @AfterClass
    public static void stop() {
        CheckServlet.getPLUGINS().remove(recordPlugin);
        druidPlugin.stop();
    }

    private static Map<String, List<Map<String, String>>> limitTypes(String databaseName) {
        recordPlugin.setDatebaseName(databaseName);
        return new DomesticDbLimitTypeService().checkLimitType();
    }

    @Test
    public void dateColumnsAreLimitedOnDmAndKingbaseOnly() {
        // frame_ou.createdate is a DATE column
        Map<String, List<Map<String, String>>> dm = limitTypes("dm");
        assertEquals("CREATEDATE", dm.get("FRAME_OU").get(0).get("colname"));
        assertEquals("DATE", dm.get("FRAME_OU").get(0).get("datatype"));
        assertEquals(dm, limitTypes("kingbase8"));
        assertTrue(limitTypes("mysql").isEmpty());
    }
}
