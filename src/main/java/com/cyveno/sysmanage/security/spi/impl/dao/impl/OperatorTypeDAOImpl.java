/*
 * Reads and maintains operator types, each a type_no and type_name in TABF_OPERATOR_TYPE. The
 * three load methods return the first matching row as an OperatorType, or null when none matches.
 * insert and update use loadByName to keep names unique, and insert uses loadByNo to skip sequence
 * values whose number is already taken. delete reports a still-referenced type as AppException.
 * Every method uses the caller's Connection without closing it.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorTypeDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class OperatorTypeDAOImpl implements OperatorTypeDao {

    private static final Log log = LogConfig.getLog(OperatorTypeDAOImpl.class);

    /**
     * Filters on type_id but fills only number and name; null when no row matches.
     */
    public OperatorType loadById(String id, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        OperatorType operatorType = null;
        try {
            String sql = "select type_no,type_name from TABF_OPERATOR_TYPE where type_id=?";
            log.debug("loadById sql=====>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            rs = stmt.executeQuery();
            // Only the first row is read; any further matches are ignored.
            if (rs.next()) {
                operatorType = new OperatorType();
                operatorType.setNo(rs.getInt("type_no"));
                operatorType.setName(rs.getString("type_name"));
            }
        } catch (Exception e) {
            throw new SysException("加载操作员类型，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return operatorType;
    }

    @Override
    public OperatorType loadByNo(int no, Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        OperatorType operatorType = null;
        try {
            stmt = conn.createStatement();
            String sql = "select type_no,type_name from TABF_OPERATOR_TYPE where type_no=" + no;
            log.debug("loadByNo sql=====>" + sql);
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                operatorType = new OperatorType();
                operatorType.setNo(rs.getInt("type_no"));
                operatorType.setName(rs.getString("type_name"));
            }
        } catch (Exception e) {
            throw new SysException("加载操作员类型，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return operatorType;
    }

    @Override
    public OperatorType loadByName(String name, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        OperatorType operatorType = null;
        try {
            String sql = "select type_no,type_name from TABF_OPERATOR_TYPE where type_name=?";
            log.debug("loadByName sql=====>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            if (rs.next()) {
                operatorType = new OperatorType();
                operatorType.setNo(rs.getInt("type_no"));
                operatorType.setName(rs.getString("type_name"));
            }
        } catch (Exception e) {
            throw new SysException("加载操作员类型，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return operatorType;
    }

    @Override
    public void insert(OperatorType operatorType, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        try {
            // The name check runs before any sequence value is drawn, so a rejected duplicate
            // consumes no number.
            if (loadByName(operatorType.getName(), conn) != null)
                throw new AppException("操作员中文名称重复，请重新输入");
            // 跳过已被占用的序列值
            String no = DBUtil.getNextVal("TAB_OPERATOR_TYPE_SEQ", conn);
            // Skips numbers that already exist; if the sequence yields 5 while type_no 5 exists
            // and 6 is free, 6 is used.
            while (loadByNo(Integer.parseInt(no), conn) != null)
                no = DBUtil.getNextVal("TAB_OPERATOR_TYPE_SEQ", conn);
            String sql = "insert into TABF_OPERATOR_TYPE (type_no,type_name) values("
                    + no + ",?)";
            log.debug("insert sql=====>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, operatorType.getName());
            stmt.executeUpdate();
            // The new number is written back to the caller's object only after the insert
            // succeeds.
            operatorType.setNo(Integer.parseInt(no));
        } catch (FLException e) {
            // FLException and its subtypes pass through unwrapped so the caller sees the original
            // message; any other exception becomes SysException.
            throw e;
        } catch (Exception e) {
            throw new SysException("新建操作员类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    @Override
    public void update(OperatorType operatorType, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        try {
            OperatorType oldOperatorType = loadByName(operatorType.getName(), conn);
            // A name held by the same number is allowed, so saving a type under its current name
            // succeeds.
            if (oldOperatorType != null && oldOperatorType.getNo() != operatorType.getNo())
                throw new AppException("操作员类型名称重复,请重新输入");
            String sql = "update TABF_OPERATOR_TYPE set type_name=?"
                    + " where type_no=" + operatorType.getNo();
            log.debug("update sql=====>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, operatorType.getName());
            // A type_no with no row updates nothing and raises no error.
            stmt.executeUpdate();

        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("修改操作员类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    @Override
    public void delete(int no, Connection conn) throws FLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // Deleting a number that does not exist removes nothing and raises no error.
            String sql = "delete TABF_OPERATOR_TYPE where type_no=" + no;
            log.debug("delete sql=====>" + sql);
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            // 2292: 违反外键约束，记录仍被引用
            if (e.getErrorCode() == 2292)
                throw new AppException("编号为" + no + "的操作员类型在使用中，不能被删除");
            else
                throw new SysException("删除操作员类型,数据库异常", e);
        } catch (Exception e) {
            // Non-SQL failures, such as an unusable connection object, are also reported as
            // SysException.
            throw new SysException("删除操作员类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    @Override
    public OperatorType[] queryAll(Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        List opTypes = null;
        try {
            stmt = conn.createStatement();
            // Selects all columns, but only type_no and type_name are copied into each
            // OperatorType.
            String sql = "select * from TABF_OPERATOR_TYPE";
            log.debug("queryAll sql=====>" + sql);
            rs = stmt.executeQuery(sql);
            opTypes = new ArrayList();
            while (rs.next()) {
                OperatorType opType = new OperatorType();
                opType.setNo(rs.getInt("type_no"));
                opType.setName(rs.getString("type_name"));
                opTypes.add(opType);
            }
        } catch (Exception e) {
            throw new SysException("查询操作员类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
        // The zero-length typed array makes toArray return OperatorType[], which the raw List
        // needs for the cast.
        return (OperatorType[]) opTypes.toArray(new OperatorType[0]);
    }
}
