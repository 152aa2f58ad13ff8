// Stand-in for the maker's com.cyveno.pub library (not served by any registry): its configuration
// files, on the class path under /forbsm as in productdef/EnumConfigFile.
package com.cyveno.pub;

public abstract class EnumConfigFile {

    private static final String configFilePath = "forbsm";

    /** 数据库配置文件: db_type and the JDBC settings of ConnectionPoolManager. */
    public static final EnumConfigFile DB_CONFIG_FILE = new EnumConfigFile() {
        public String fileName() {
            return "dbpool.properties";
        }
    };

    private EnumConfigFile() {
    }

    public abstract String fileName();

    public String fileNameWithPath() {
        return "/" + configFilePath + "/" + fileName();
    }
}
