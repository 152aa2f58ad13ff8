/*
 * Two static probes of the MySQL schema. One tests whether a table exists with SHOW TABLES LIKE,
 * and the other tests whether a column exists with SHOW COLUMNS filtered on FIELD. Each returns
 * true as soon as the statement yields at least one row, and wraps any failure in SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class ExistCheck {
    public static boolean isTableExist(String tableName, Connection conn) throws FLException {
        ResultSet rs = null;
        Statement stmt = null;
        boolean isTableExist = false;
        try {
            String sql;
            // LIKE is a pattern match, so _ and % in tableName act as wildcards: a name such as
            // a_b also matches a table called axb.
            sql = "show tables like '" + tableName + "'";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                isTableExist = true;
            }
        } catch (Exception e) {
            throw new SysException("判断表是否存在，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return isTableExist;
    }

    public static boolean isColExist(String tableName, String colName, Connection conn)
            throws FLException {
        ResultSet rs = null;
        Statement stmt = null;
        boolean isColExist = false;
        try {
            String sql;
            // The table name is placed unquoted after FROM, so a table that does not exist makes
            // MySQL raise an error, which surfaces here as SysException rather than as false.
            sql = "show columns from " + tableName + " WHERE FIELD='" + colName + "'";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                // FIELD is the column-name column of SHOW COLUMNS output, so at most one row can
                // match a given name.
                isColExist = true;
            }
        } catch (Exception e) {
            throw new SysException("判断指定表中字段是否存在,数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return isColExist;
    }
}
