/*
 * Looks up the Oracle catalog views tab and col to tell whether a table, or a column within a
 * table, exists. Each method binds upper-cased names as parameters and frees its own statement and
 * result set.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExistCheck {

	/**
	 * Counts only entries whose type is TABLE, so a view or synonym with the same name yields
	 * false.
	 */
	public static boolean isTableExist(String table, Connection dbc) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExist = false;
        try {
            stmt = dbc.prepareStatement("select tname from tab where tname = ? and tabtype='TABLE'");
            // Unquoted Oracle identifiers are stored in upper case, so input such as "user_info"
            // is looked up as "USER_INFO". A null name throws inside the try and reaches the
            // caller as SysException.
            table = table.toUpperCase();
            stmt.setString(1, table);
            rs = stmt.executeQuery();
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            throw new SysException("判断表是否存在，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return isExist;
    }

    /**
     * Both names are upper-cased before binding. A column name that exists only in another table
     * returns false, because the match requires both cname and tname.
     */
    public static boolean isColExist(String table, String cname, Connection dbc) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExist = false;
        try {
            stmt = dbc.prepareStatement("select cname from col where cname = ? and tname = ?");
            table = table.toUpperCase();
            cname = cname.toUpperCase();
            stmt.setString(1, cname);
            stmt.setString(2, table);
            rs = stmt.executeQuery();
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            throw new SysException("判断指定表中字段是否存在,数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return isExist;
    }
}
