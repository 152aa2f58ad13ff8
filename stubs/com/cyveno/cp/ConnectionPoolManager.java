// Stand-in for the maker's com.cyveno.cp library (not served by any registry): opens plain JDBC
// connections from the database settings file; no pooling.
package com.cyveno.cp;

import com.cyveno.pub.EnumConfigFile;
import com.cyveno.pub.base.SysException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class ConnectionPoolManager {

    private static final ConnectionPoolManager instance = new ConnectionPoolManager();

    private final Properties props = new Properties();

    private ConnectionPoolManager() {
        try (InputStream in = ConnectionPoolManager.class.getResourceAsStream(EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath())) {
            props.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath(), e);
        }
    }

    public static ConnectionPoolManager getInstance() {
        return instance;
    }

    public Connection getConnection() throws SysException {
        try {
            return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password", ""));
        } catch (Exception e) {
            throw new SysException("获取数据库连接失败", e);
        }
    }

    public void freeConnection(Connection conn) {
        try {
            conn.close();
        } catch (Exception e) {
        }
    }
}
