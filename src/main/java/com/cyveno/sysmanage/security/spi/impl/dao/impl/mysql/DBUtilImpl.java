/*
 * Reads the database server's current time with one plain query on the caller's connection,
 * converting every failure into an unchecked RuntimeException and freeing the statement and result
 * set in the finally block.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.spi.impl.dao.DBUtilInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class DBUtilImpl implements DBUtilInterface {

    /**
     * 取得数据库时间
     *
     * @param conn 数据库连接
     * @return 数据库当前时间
     */
    @Override
    public Date getDBDateTime(Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        String sql;
        try {
            stmt = conn.createStatement();
            // now() is evaluated by the MySQL server, so the result follows the database clock,
            // not the JVM's; the alias mydate is the column name that getTimestamp reads below.
            sql = "select now() mydate";
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                return rs.getTimestamp("mydate");
            }
            // Reached only if the query returns no row, so a missing row is reported the same way
            // as a database error.
            throw new RuntimeException("取得当前数据库时间信息,数据库异常.");
        } catch (RuntimeException e) {
            // Rethrown unchanged so the no-row exception above is not wrapped a second time by the
            // generic handler below.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("取得当前数据库时间信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }
}
