// Stand-in for the maker's com.cyveno.pub library (not served by any registry): JDBC helpers.
package com.cyveno.pub.util;

import com.cyveno.pub.base.SysException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBUtil {

    public static void freeResource(Statement st, ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
        }
        freeStatement(st);
    }

    public static void freeStatement(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
        } catch (Exception e) {
        }
    }

    public static int getMySqlLastInsertID(Connection conn) throws SysException {
        return Integer.parseInt(queryOne("select LAST_INSERT_ID()", conn));
    }

    /** Next value of an Oracle sequence. */
    public static String getNextVal(String sequence, Connection conn) throws SysException {
        return queryOne("select " + sequence + ".nextval from dual", conn);
    }

    public static String DateToMySQLDateTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String queryOne(String sql, Connection conn) throws SysException {
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            rs.next();
            return rs.getString(1);
        } catch (Exception e) {
            throw new SysException("数据库查询出错:" + sql, e);
        } finally {
            freeResource(st, rs);
        }
    }
}
