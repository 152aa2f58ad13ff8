/*
 * Stores operation object types in TABF_OPOBJECT_TYPE and each type's auth definitions in
 * TAB_OPOBJECT_AUTH, where each auth pairs a value with a display name. Loading a type by number,
 * or listing all types, also fills its auth map through getAction; loading by name does not.
 * Inserts and updates first check names and values for duplicates with separate queries, raising
 * AppException for user-facing conflicts and SysException for database faults. Every method works
 * on the caller's Connection and frees only the statements and result sets it opens.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectTypeDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpObjectTypeDAOImpl implements OpObjectTypeDao {
    private static final Log log = LogConfig.getLog(OpObjectTypeDAOImpl.class);

    /** Checks whether the given auth value is already defined for the type. */
    private boolean isAuthValueDefined(int opObjectTypeNo, int actionNo, Connection dbc) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        boolean isExist = false;

        try {
            stmt = dbc.createStatement();
            // Any row for this type and auth value means the value is already taken.
            String sql = "select auth_name from TAB_OPOBJECT_AUTH where type_no=" + opObjectTypeNo + " and auth=" + actionNo;
            log.debug("isExistTypeAuth sql==>" + sql);

            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                isExist = true;
            }

        } catch (Exception e) {
            throw new SysException("判断权值定义是否重复，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return isExist;
    }

    /** Checks whether the given auth name is already defined for the type. */
    private boolean isAuthNameDefined(int opObjectTypeNo, String name, Connection dbc) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExist = false;

        try {
            // The type number is concatenated into the SQL while the name is bound, so a name
            // containing quotes still matches literally.
            String sql = "select auth from TAB_OPOBJECT_AUTH where type_no=" + opObjectTypeNo + " and auth_name=?";
            stmt = dbc.prepareStatement(sql);
            stmt.setString(1, name);
            log.debug("isExistTypeAuthName sql==>" + sql);

            rs = stmt.executeQuery();
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SysException("判断权限名称是否重复，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return isExist;
    }

    /**
     * Returns a map from auth value to auth name for one type. The map is empty when the type has
     * no auths and is never null when the method returns normally.
     */
    private HashMap getAction(int opObjectTypeNo, Connection dbc) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        HashMap actions;

        try {
            stmt = dbc.createStatement();
            String sql = "select * from TAB_OPOBJECT_AUTH where type_no=" + opObjectTypeNo;
            log.debug("getAction sql==>" + sql);

            rs = stmt.executeQuery(sql);
            actions = new HashMap();

            while (rs.next()) {
                // The auth value is read as a string, so keys look like "1";
                // insertOpObjectTypeAuth later parses these keys back with Integer.parseInt.
                actions.put(rs.getString("auth"), rs.getString("auth_name"));
            }
        } catch (Exception e) {
            throw new SysException("获得操作对象类型权限，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return actions;
    }

    @Override
    public OpObjectType loadByNo(int typeNo, Connection dbc) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        OpObjectType opObjectType = null;

        try {
            stmt = dbc.createStatement();
            String sql = "select type_no,type_name from TABF_OPOBJECT_TYPE where type_no='" + typeNo + "'";
            log.debug("loadByNo sql==>" + sql);

            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));
                // getAction opens its own statement on the same connection while this result set
                // is still open.
                HashMap actions = this.getAction(rs.getInt("type_no"), dbc);
                if (actions != null) {
                    opObjectType.setActions(actions);
                }
            }

        } catch (Exception e) {
            throw new SysException("加载操作对象类型，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return opObjectType;
    }

    @Override
    public OpObjectType loadByName(String opObjectTypeName, Connection dbc) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        OpObjectType result = null;

        try {
            String sql = "select * from TABF_OPOBJECT_TYPE where type_name=?";
            stmt = dbc.prepareStatement(sql);
            stmt.setString(1, opObjectTypeName);
            log.debug("loadByName sql==>" + sql);

            rs = stmt.executeQuery();
            if (rs.next()) {
                result = new OpObjectType();
                result.setNo(rs.getInt("type_no"));
                result.setName(rs.getString("type_name"));
            }

            return result;
        } catch (Exception e) {
            throw new SysException("根据操作对象中文名称构建对象，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

    @Override
    public void insertOpObjectType(OpObjectType opObjectType, Connection dbc) throws FLException {
        PreparedStatement stmt = null;

        try {
            // Type names must be unique, so an existing type with the same name aborts with
            // AppException before any sequence value is drawn.
            OpObjectType typeObj = this.loadByName(opObjectType.getName(), dbc);
            if (typeObj != null) {
                throw new AppException("操作对象类型名称重复，请重新输入");
            }

            // skip sequence values that are already taken
            String opObjectTypeNoStr;
            // Each pass draws a fresh sequence value and probes it with loadByNo. For example, if
            // the sequence yields 7 and type 7 exists, the loop draws 8 and stops at the first
            // number with no row.
            for (opObjectTypeNoStr = DBUtil.getNextVal("TAB_OPOBJECT_TYPE_SEQ", dbc); this.loadByNo(Integer.parseInt(opObjectTypeNoStr), dbc) != null; opObjectTypeNoStr = DBUtil.getNextVal("TAB_OPOBJECT_TYPE_SEQ", dbc)) {
                ;
            }

            String sql = "insert into TABF_OPOBJECT_TYPE (type_no,type_name) values(" + opObjectTypeNoStr + ",?)";
            stmt = dbc.prepareStatement(sql);
            stmt.setString(1, opObjectType.getName());
            log.debug("insertOpObjectType sql==>" + sql);

            stmt.executeUpdate();
            // The chosen number is written back into the caller's object only after the insert
            // succeeds.
            opObjectType.setNo(Integer.parseInt(opObjectTypeNoStr));
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("新建操作对象类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    /**
     * Inserts every entry of the type's action map as a single batch after checking each entry. It
     * reads getNo, so the type's number must already be set, as insertOpObjectType does once its
     * insert succeeds.
     */
    public void insertOpObjectTypeAuth(OpObjectType opObjectType, Connection dbc) throws FLException {
        PreparedStatement stmt = null;

        try {
            String sql = "insert into TAB_OPOBJECT_AUTH(type_no,auth,auth_name) values(" + opObjectType.getNo() + ",?,?)";
            stmt = dbc.prepareStatement(sql);
            String name = null;
            // Tracks the names seen in this batch, because the database lookup cannot see rows
            // that have not yet been executed.
            HashSet batchNames = new HashSet();

            for (String key : (Set<String>) opObjectType.getActions().keySet()) {
                name = (String) opObjectType.getActions().get(key);
                // A key that is not numeric throws NumberFormatException, which the catch-all
                // wraps as SysException.
                int actionInt = Integer.parseInt(key);
                if (this.isAuthValueDefined(opObjectType.getNo(), actionInt, dbc)) {
                    throw new AppException("权限名称定义重复，新建失败");
                }

                // HashSet.add returns false for a name already seen, so keys "1" and "2" both
                // mapped to "read" fail on the second key. Values need no such set because map
                // keys are already distinct.
                if (!batchNames.add(name) || this.isAuthNameDefined(opObjectType.getNo(), name, dbc)) {
                    throw new AppException("权值定义重复，新建失败");
                }

                stmt.setString(1, String.valueOf(actionInt));
                stmt.setString(2, name);
                log.debug("insertOpObjectTypeAuth sql==>" + sql);

                stmt.addBatch();
            }

            // The batch runs only after the loop, so a duplicate found on any entry aborts before
            // any row is inserted.
            stmt.executeBatch();
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("新建操作对象类型权限,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    @Override
    public void updateOpObjectType(OpObjectType opObjectType, Connection dbc) throws FLException {
        PreparedStatement stmt = null;

        try {
            OpObjectType typeObj = this.loadByName(opObjectType.getName(), dbc);
            // A name clash is accepted only with the type's own row, so saving a type under its
            // unchanged name passes.
            if (typeObj != null && typeObj.getNo() != opObjectType.getNo()) {
                throw new AppException("操作对象类型名称重复，请重新输入");
            }

            String sql = "update TABF_OPOBJECT_TYPE set type_name=? where type_no=" + opObjectType.getNo();
            stmt = dbc.prepareStatement(sql);
            stmt.setString(1, opObjectType.getName());
            log.debug("updateOpObjectType sql==>" + sql);

            stmt.executeUpdate();
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("修改操作对象类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    @Override
    public void deleteOpObjectType(int typeNo, Connection dbc) throws FLException {
        Statement stmt = null;

        try {
            stmt = dbc.createStatement();
            // Deleting a number that has no row affects zero rows and raises no error.
            String sql = "delete TABF_OPOBJECT_TYPE where type_no=" + typeNo;
            log.debug("deleteOpObjectType sql==>" + sql);

            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            // ORA-02292: child records still reference this type
            if (e.getErrorCode() == 2292) {
                throw new AppException("编号为" + typeNo + "的操作对象类型在使用中，不能被删除");
            }

            // Any other SQL error code falls through to a SysException that carries the cause.
            throw new SysException("删除操作对象类型,数据库异常", e);
        } catch (Exception e) {
            throw new SysException("删除操作对象类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    @Override
    public OpObjectType[] queryAll(Connection dbc) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        HashMap actions = null;
        List opObjectTypes = null;

        try {
            stmt = dbc.createStatement();
            String sql = "select * from TABF_OPOBJECT_TYPE";
            log.debug("queryAll sql==>" + sql);

            OpObjectType opObjectType;
            opObjectTypes = new ArrayList();
            // The for header runs the query once and advances one row per pass; the update clause
            // adds the type built in the body. getAction opens a further statement for every row.
            for (rs = stmt.executeQuery(sql); rs.next(); opObjectTypes.add(opObjectType)) {
                actions = this.getAction(rs.getInt("type_no"), dbc);
                opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));
                if (actions != null) {
                    opObjectType.setActions(actions);
                }
            }
        } catch (Exception e) {
            throw new SysException("查询操作对象类型，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        // An empty table yields a zero-length array, not null.
        return (OpObjectType[]) opObjectTypes.toArray(new OpObjectType[0]);
    }

    /** Checks role and operator grants, current and historical, for the given auth. */
    @Override
    public boolean isUsedAuth(int typeNo, int authNo, Connection dbc) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        boolean isUsed = false;

        try {
            stmt = dbc.createStatement();
            // Auths are scoped per type through the container table, so the join keeps only grants
            // on containers of typeNo.
            String sql1 = "select a.auth from TAB_OPOBJECT_ROLE a,TAB_OPOBJECT_CONTAINER b where a.auth=" + authNo + " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
            log.debug("isUsedAuth sql1==>" + sql1);

            rs = stmt.executeQuery(sql1);
            // The four queries run in turn on one statement and stop at the first hit: current
            // role grants, role history, current operator grants, then operator history.
            if (!rs.next()) {
                String sql2 = "select a.auth from TAB_OPOBJECT_ROLE_HIS a,TAB_OPOBJECT_CONTAINER b where a.auth=" + authNo + " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
                log.debug("isUsedAuth sql2==>" + sql2);

                // Executing again on the same Statement closes the previous ResultSet under JDBC
                // rules, so finally only has to free the last one.
                rs = stmt.executeQuery(sql2);
                if (rs.next()) {
                    return true;
                }

                String sql3 = "select a.auth from TAB_OPOBJECT_OPERATOR a,TAB_OPOBJECT_CONTAINER b where a.auth=" + authNo + " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
                log.debug("isUsedAuth sql3==>" + sql3);

                rs = stmt.executeQuery(sql3);
                if (rs.next()) {
                    return true;
                }

                String sql4 = "select a.auth from TAB_OPOBJECT_OPERATOR_HIS a,TAB_OPOBJECT_CONTAINER b where a.auth=" + authNo + " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
                log.debug("isUsedAuth sql4==>" + sql4);

                rs = stmt.executeQuery(sql4);
                if (rs.next()) {
                    return true;
                }

                return isUsed;
            }

            // Reached only when the first query found a row.
            isUsed = true;
        } catch (Exception e) {
            throw new SysException("判断权限是否已经被使用，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }

        return isUsed;
    }

    @Override
    public void insertOpObjectTypeAuth(int opObjectTypeNo, int authNo, String authName, Connection dbc) throws FLException {
        PreparedStatement stmt = null;

        try {
            if (this.isAuthValueDefined(opObjectTypeNo, authNo, dbc)) {
                throw new AppException("权限名称定义重复，新建失败");
            }

            if (this.isAuthNameDefined(opObjectTypeNo, authName, dbc)) {
                throw new AppException("权值定义重复，新建失败");
            }

            // The auth value is written as a quoted literal, just as the batch version binds it as
            // a string.
            String sql = "insert into TAB_OPOBJECT_AUTH(type_no,auth,auth_name) values(" + opObjectTypeNo + ",'" + authNo + "',?)";
            stmt = dbc.prepareStatement(sql);
            stmt.setString(1, authName);
            log.debug("insertOpObjectTypeAuth sql==>" + sql);

            stmt.executeUpdate();
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("新建操作对象类型权限,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    @Override
    public void deleteOpObjectTypeAuth(int typeNo, int authNo, Connection dbc) throws FLException {
        Statement stmt = null;

        try {
            // Refuses the deletion while any current or historical role or operator grant still
            // references this auth.
            if (this.isUsedAuth(typeNo, authNo, dbc)) {
                throw new AppException("权限已经被使用，不能删除");
            }

            stmt = dbc.createStatement();
            String sql = "delete TAB_OPOBJECT_AUTH where type_no=" + typeNo + " and auth=" + authNo;
            log.debug("deleteOpObjectTypeAuth sql==>" + sql);

            stmt.executeUpdate(sql);
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("删除权限定义，数据库异常");
        } finally {
            DBUtil.freeStatement(stmt);
        }

    }

    @Override
    public HashMap getOpObjAllAuth(int typeNo, Connection con) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        HashMap map;

        try {
            stmt = con.createStatement();
            String sql = "select auth,auth_name from  TAB_OPOBJECT_AUTH where type_no=" + typeNo;
            log.debug("getOpObjAllAuth sql==>" + sql);

            rs = stmt.executeQuery(sql);

            // The loop body is empty: each row is put in the update clause after rs.next()
            // succeeds, so an empty result returns an empty map.
            for (map = new HashMap(); rs.next(); map.put(rs.getString("auth"), rs.getString("auth_name"))) {
                ;
            }
        } catch (Exception e) {
            throw new SysException("获得操作对象全部权限定义，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return map;
    }
}
