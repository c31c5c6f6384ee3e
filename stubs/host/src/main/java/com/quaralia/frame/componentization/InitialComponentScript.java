/*
 * Stand-in for the host framework (not part of the tool): the components the frame's jars carry
 * (classpath component/components.properties: name=display name; component/<name>/component.properties:
 * script.<version>= and data.<version>= descriptions; the SQL in component/<name>/script|data/<version>/
 * <dbtype>.sql and the indexes in component/<name>/index/<dbtype>_index.txt), and which script and
 * data versions ran on the frame database (frame_componentversion).
 */
package com.quaralia.frame.componentization;

import com.quaralia.database.jdbc.FrameJdbc;
import com.quaralia.database.jdbc.config.DataSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class InitialComponentScript {

    private static final String SCRIPT = "script";

    private static final String DATA = "data";

    /** Each component as {display name, name}. */
    public List<String[]> listComponentName() {
        List<String[]> list = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources("component/components.properties");
            while (urls.hasMoreElements()) {
                Properties components = load(urls.nextElement().openStream());
                for (String name : new TreeSet<>(components.stringPropertyNames())) {
                    list.add(new String[] {components.getProperty(name), name });
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    /** Each script version as {version, description, 已执行/未执行}, oldest first. */
    public List<String[]> listComponentScriptDetail(String componentName) {
        return listDetail(componentName, SCRIPT);
    }

    public String getComponentScript(String componentName, String version) {
        return read(componentName, SCRIPT, version);
    }

    public String getComponentScriptDescription(String componentName, String version) {
        return description(componentName, SCRIPT, version);
    }

    /** Runs the script of that version on the frame database and records it; the outcome as text. */
    public String doUpdate(String componentName, String version) {
        return run(componentName, SCRIPT, version);
    }

    /** The component's index file for the frame database's type, null when it has none. */
    public String getComponentIndex(String componentName) {
        return readResource("component/" + componentName + "/index/" + databaseType() + "_index.txt");
    }

    /** Each data version as {version, description, 已执行/未执行}, oldest first. */
    public List<String[]> listComponentDataDetail(String componentName) {
        return listDetail(componentName, DATA);
    }

    public String getComponentData(String componentName, String version) {
        return read(componentName, DATA, version);
    }

    public String getComponentDataDescription(String componentName, String version) {
        return description(componentName, DATA, version);
    }

    /** Runs the data script of that version on the frame database and records it; the outcome as text. */
    public String doUpdateData(String componentName, String version) {
        return run(componentName, DATA, version);
    }

    private List<String[]> listDetail(String componentName, String type) {
        List<String[]> list = new ArrayList<>();
        Properties descriptions = descriptions(componentName);
        TreeSet<String> versions = new TreeSet<>();
        for (String key : descriptions.stringPropertyNames()) {
            if (key.startsWith(type + ".")) {
                versions.add(key.substring(type.length() + 1));
            }
        }
        List<String> done = FrameJdbc.query("SELECT version FROM frame_componentversion WHERE componentname = ?"
                + " AND scripttype = ?", rs -> rs.getString(1), componentName, type);
        for (String version : versions) {
            list.add(new String[] {version, descriptions.getProperty(type + "." + version),
                    done.contains(version) ? "已执行" : "未执行" });
        }
        return list;
    }

    private String run(String componentName, String type, String version) {
        String sql = read(componentName, type, version);
        if (sql == null) {
            return "执行失败：没有" + componentName + "组件" + version + "版本的脚本";
        }
        try {
            for (String statement : sql.split(";\\s*(\\r?\\n|$)")) {
                if (!statement.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                    FrameJdbc.update(statement);
                }
            }
            FrameJdbc.update("DELETE FROM frame_componentversion WHERE componentname = ? AND scripttype = ?"
                    + " AND version = ?", componentName, type, version);
            FrameJdbc.update("INSERT INTO frame_componentversion (componentname, scripttype, version, updatedate)"
                    + " VALUES (?, ?, ?, ?)", componentName, type, version, new Timestamp(System.currentTimeMillis()));
            return "执行成功";
        }
        catch (RuntimeException e) {
            return "执行失败：" + e.getMessage();
        }
    }

    private String read(String componentName, String type, String version) {
        return readResource("component/" + componentName + "/" + type + "/" + version + "/" + databaseType() + ".sql");
    }

    private String description(String componentName, String type, String version) {
        return descriptions(componentName).getProperty(type + "." + version);
    }

    private Properties descriptions(String componentName) {
        InputStream in = loader().getResourceAsStream("component/" + componentName + "/component.properties");
        return in == null ? new Properties() : load(in);
    }

    private static Properties load(InputStream in) {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    private static String readResource(String path) {
        try (InputStream in = loader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The frame database's type, e.g. "mysql". */
    private static String databaseType() {
        return DataSourceFactory.getFrameDs().getDatabase();
    }

    private static ClassLoader loader() {
        return InitialComponentScript.class.getClassLoader();
    }
}
