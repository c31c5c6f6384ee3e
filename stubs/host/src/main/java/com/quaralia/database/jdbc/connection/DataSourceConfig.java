/*
 * Stand-in for the host framework (not part of the tool): the frame data source's settings, read
 * from the web app's own WEB-INF/classes/jdbc.properties.
 */
package com.quaralia.database.jdbc.connection;

import java.util.Properties;

public class DataSourceConfig {

    private final Properties properties;

    public DataSourceConfig(Properties properties) {
        this.properties = properties;
    }

    /** Database type named by the URL, e.g. "mysql" for jdbc:mysql://… */
    public String getDatabase() {
        String url = getUrl();
        return url.startsWith("jdbc:") ? url.split(":")[1] : "";
    }

    public String getUrl() {
        return properties.getProperty("url", "").trim();
    }

    public String getUsername() {
        return properties.getProperty("username", "").trim();
    }

    public String getPassword() {
        return properties.getProperty("password", "").trim();
    }
}
