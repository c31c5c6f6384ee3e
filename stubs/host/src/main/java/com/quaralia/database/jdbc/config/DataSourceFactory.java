/*
 * Stand-in for the host framework (not part of the tool): hands out the frame data source's
 * settings from jdbc.properties on the web app's class path.
 */
package com.quaralia.database.jdbc.config;

import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class DataSourceFactory {

    public static DataSourceConfig getFrameDs() {
        Properties properties = new Properties();
        try (InputStream in = DataSourceFactory.class.getClassLoader().getResourceAsStream("jdbc.properties")) {
            if (in != null) {
                properties.load(in);
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new DataSourceConfig(properties);
    }
}
