/*
 * Reads the database server's current time with one query against dual and returns it as a
 * timestamp. A missing row or any checked failure becomes a RuntimeException, and the statement
 * and result set are freed in finally.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.spi.impl.dao.DBUtilInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class DBUtilImpl implements DBUtilInterface {

	@Override
	public Date getDBDateTime(Connection dbc) {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbc.createStatement();
            rs = stmt.executeQuery("SELECT sysdate mydate FROM dual");
            if (rs.next()) {
                return rs.getTimestamp("mydate");
            } else {
                throw new RuntimeException("取得当前数据库时间信息,数据库异常.");
            }
        } catch (RuntimeException re) {
            // Rethrows the no-row RuntimeException unchanged so the catch below does not wrap it a
            // second time.
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("取得当前数据库时间信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

}
