/*
 * Stores operation object types in TABF_OPOBJECT_TYPE and their permission values in
 * TAB_OPOBJECT_AUTH, where each type maps integer auth values, held as string keys, to display
 * names. Every method runs on a connection the caller supplies and neither commits nor closes it,
 * so transaction boundaries stay with the caller. Writes check first: type inserts and updates
 * look for name clashes through loadByName, permission inserts use isAuthValueDefined and
 * isAuthNameDefined, and permission deletes use isUsedAuth. That last check searches the role and
 * operator grant tables and their history tables. loadByNo and queryAll fill each type's actions
 * through getAction, while loadByName leaves them unset.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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
import java.util.Iterator;
import java.util.List;

/**
 * 操作对象类型相关
 */
public class OpObjectTypeDAOImpl implements OpObjectTypeDao {
    /**
     * log
     */
    private static final Log log = LogConfig.getLog(OpObjectTypeDAOImpl.class);

    /**
     * 判断在指定类型的操作对象下，权值定义是否重复
     *
     * @param typeNo 操作对象类型编号
     * @param auth   权值
     * @param conn   数据库连接
     * @return 重复-true/不重复-false
     * @throws FLException 数据库异常
     */
    private boolean isAuthValueDefined(int typeNo, int auth, Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql;
        boolean isExist = false;
        try {
            stmt = conn.createStatement();
            // Any row for this type and value means the value is already defined; the selected
            // auth_name is not read.
            sql = "select auth_name from TAB_OPOBJECT_AUTH where type_no=" + typeNo + " and auth=" + auth;
            rs = stmt.executeQuery(sql);
            if (rs.next()){
                isExist = true;
            }
        }
        catch (Exception e)
        {
            throw new SysException("判断权值定义是否重复，数据库异常");
        }
        finally {
            DBUtil.freeResource(stmt, rs);
        }
        return isExist;
    }

    /**
     * 判断权限名称是否重复
     *
     * @param typeNo   操作对象类型编号
     * @param authName 权限名称
     * @param conn   数据库连接
     * @return 重复-true/不重复-false
     * @throws FLException 数据库异常
     */
    private boolean isAuthNameDefined(int typeNo, String authName, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql;
        boolean isExist = false;
        try {
            // The name is bound as a parameter, so any quotes or wildcards in it are matched
            // literally, while typeNo is an int concatenated into the text.
            sql = "select auth from TAB_OPOBJECT_AUTH where type_no=" + typeNo + " and auth_name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, authName);
            rs = stmt.executeQuery();
            if (rs.next()){
                isExist = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new SysException("判断权限名称是否重复，数据库异常");
        }
        finally {
            DBUtil.freeResource(stmt, rs);
        }
        return isExist;
    }

    /**
     * 获得该操作对象类型下的所有权值名称 key是auth，value是auth_name
     *
     * @param typeNo 类型编号
     * @param conn 数据库连接
     * @return 权值与权限名称的映射
     * @throws FLException 数据库异常
     */
    private HashMap getAction(int typeNo, Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        HashMap actions = null;
        try {
            stmt = conn.createStatement();
            // Only auth and auth_name are read from the selected columns. Because auth is read as
            // a string, the map keys are strings such as "4", not Integers.
            sql = "select * from TAB_OPOBJECT_AUTH where type_no=" + typeNo;
            log.debug("getAction sql==>" + sql);
            rs = stmt.executeQuery(sql);
            // The map is created only after the query succeeds, so a type without permissions
            // yields an empty map. Failures throw instead of returning, so this method never
            // returns null.
            actions = new HashMap();
            while (rs.next()) {
                actions.put(rs.getString("auth"),rs.getString("auth_name"));
            }
        } catch (Exception e) {
            throw new SysException("获得操作对象类型权限，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return actions;
    }

    /**
     * 根据操作对象类型编号加载操作对象类型
     *
     * @param typeNo 操作对象类型编号
     * @param conn 数据库连接
     * @return 操作对象类型 OpObjectType
     * @throws FLException 数据库异常
     */
    @Override
    public OpObjectType loadByNo(int typeNo, Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        OpObjectType OpObjType = null;
        try {
            stmt = conn.createStatement();
            // Unlike the other queries, typeNo is written as a quoted literal, e.g. type_no='3'
            // for typeNo 3.
            sql = "select type_no,type_name from TABF_OPOBJECT_TYPE where type_no='" + typeNo + "'" ;
            log.debug("loadByNo sql==>" + sql);
            rs = stmt.executeQuery(sql);
            // If no row matches, OpObjType stays null, and that null is what callers receive for
            // an unknown number.
            if (rs.next()) {
                OpObjType = new OpObjectType();
                OpObjType.setNo(rs.getInt("type_no"));
                OpObjType.setName(rs.getString("type_name"));
                // getAction opens a second statement on the same connection while this result set
                // is still open, and it uses the type_no just read from the row.
                HashMap actions = getAction(rs.getInt("type_no"), conn);
                // getAction either returns a map or throws, so this guard always passes, and even
                // an empty map is set.
                if (actions != null) {
                    OpObjType.setActions(actions);
                }
            }
        } catch (Exception e) {
            throw new SysException("加载操作对象类型，数据库异常", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return OpObjType;
    }

    /**
     * 根据操作对象类型名称加载操作对象类型
     *
     * @param typeName 操作对象类型名称
     * @param conn 数据库连接
     * @return 操作对象类型 OpObjectType
     * @throws FLException 数据库异常
     */
    @Override
    public OpObjectType loadByName(String typeName, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        OpObjectType OpObjType = null;
        try {
            sql = "select * from TABF_OPOBJECT_TYPE where type_name=?";
            log.debug("loadByName sql==>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, typeName);
            rs = stmt.executeQuery();
            // Only the number and name are filled; actions stay unset. That is enough for the
            // duplicate-name checks in insertOpObjectType and updateOpObjectType.
            if (rs.next()) {
                OpObjType = new OpObjectType();
                OpObjType.setNo(rs.getInt("type_no"));
                OpObjType.setName(rs.getString("type_name"));
            }
        } catch (Exception e) {
            throw new SysException("根据操作对象中文名称构建对象，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return OpObjType;
    }

    /**
     * 新建操作对象类型
     *
     * @param OpObjType 操作对象类型
     * @param conn 数据库连接
     * @throws FLException 数据库异常或者重复定义异常
     */
    @Override
    public void insertOpObjectType(OpObjectType OpObjType, Connection conn)
            throws FLException {
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            //操作对象类型重复定义
            OpObjectType tmpOpObjType = this.loadByName(OpObjType.getName(), conn);
            if (tmpOpObjType != null){
                throw new AppException("操作对象类型名称重复，请重新输入");
            }
            // type_no is not supplied, so the table generates it.
            sql = "insert into TABF_OPOBJECT_TYPE (type_name) values(?)";
            log.debug("insertOpObjectType sql==>" + sql);
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, OpObjType.getName());
            pstmt.executeUpdate();
            // 取本连接最近一次自增生成的编号
            stmt = conn.createStatement();
            rs=stmt.executeQuery("SELECT LAST_INSERT_ID()");
            // Stays 0 if the query returns no row, and that 0 would then be written into the
            // object.
            int typeNo=0;
            if(rs.next()){
                typeNo=rs.getInt(1);
            }
            // The generated number is written back into the caller's object. The object-based
            // insertOpObjectTypeAuth reads getNo() from that same object, so for a new type this
            // insert must run first.
            OpObjType.setNo(typeNo);
        }
        catch (FLException e){ throw e;}
        catch (Exception e) {
            throw new SysException("新建操作对象类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(pstmt);
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 新建操作对象类型权限
     *
     * @param OpObjType 操作对象类型
     * @param conn 数据库连接
     * @throws FLException 数据库异常或者重复定义异常
     */
    public void insertOpObjectTypeAuth(OpObjectType OpObjType, Connection conn)
            throws FLException {
        PreparedStatement stmt = null;
        try {
            String sql = "insert into TAB_OPOBJECT_AUTH(type_no,auth,auth_name) values(?,?,?)";
            stmt = conn.prepareStatement(sql);
            // Every entry of the object's actions map is inserted under OpObjType.getNo(). Keys
            // must be decimal strings, because Integer.parseInt throws NumberFormatException
            // otherwise; that ends as SysException before executeBatch, and no row is sent.
            Iterator it = OpObjType.getActions().keySet().iterator();
            String auth_name = null;
            int authInt;
            // batchNames catches two entries in this batch that share a display name. The database
            // check cannot see such a pair, because none of these rows exists until executeBatch.
            HashSet batchNames = new HashSet();
            while (it.hasNext()) {
                String auth = (String) it.next();
                auth_name = (String) OpObjType.getActions().get(auth);
                authInt = Integer.parseInt(auth);
                //判断权值定义是否重复
                if (this.isAuthValueDefined(OpObjType.getNo(), authInt, conn)){
                    throw new AppException("权限名称定义重复，新建失败");
                }
                // add returns false when the name was already seen in this batch. Because of
                // short-circuit evaluation, the database lookup is skipped in that case.
                if (!batchNames.add(auth_name) || this.isAuthNameDefined(OpObjType.getNo(), auth_name, conn)){
                    throw new AppException("权值定义重复，新建失败");
                }
                stmt.setInt(1, OpObjType.getNo());
                // The value is stored as the string form of the parsed int, so a map key "07" is
                // stored as "7".
                stmt.setString(2, String.valueOf(authInt));
                stmt.setString(3, auth_name);
                log.debug("insertOpObjectTypeAuth sql==>" + sql);
                stmt.addBatch();
            }
            // All rows go to the database together, and only after every entry has passed both
            // checks; an empty actions map adds no rows.
            stmt.executeBatch();
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("新建操作对象类型权限,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 修改操作对象类型
     *
     * @param OpObjType   操作对象类型
     * @param conn 数据库连接
     * @throws FLException 数据库异常或者重复定义异常
     */
    @Override
    public void updateOpObjectType(OpObjectType OpObjType, Connection conn)
            throws FLException {
        PreparedStatement stmt = null;
        try {
            //操作对象类型重复定义
            OpObjectType tmpOpObjType = this.loadByName(OpObjType.getName(), conn);
            // Finding its own name is allowed; only a row with the same name but a different
            // number counts as a clash. For example, renaming type 3 to a name held by type 5
            // fails, while saving type 3 under its current name passes.
            if (tmpOpObjType != null && tmpOpObjType.getNo() != OpObjType.getNo()){
                throw new AppException("操作对象类型名称重复，请重新输入");
            }
            // The new name is bound as a parameter and the number is concatenated as an int. An
            // unknown number updates no row and raises nothing.
            String sql = "update TABF_OPOBJECT_TYPE set type_name=?"
                    + " where type_no=" + OpObjType.getNo();
            log.debug("updateOpObjectType sql==>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, OpObjType.getName());
            stmt.executeUpdate();
        } catch (FLException e) {
            throw e;
        } catch (Exception e) {
            throw new SysException("修改操作对象类型,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 删除操作对象类型
     *
     * @param typeNo   操作对象类型编号
     * @param conn 数据库连接
     * @throws FLException 数据库异常或者被引用异常
     */
    @Override
    public void deleteOpObjectType(int typeNo, Connection conn)
            throws FLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            String sql = "delete from TABF_OPOBJECT_TYPE where type_no=" + typeNo;
            log.debug("deleteOpObjectType sql==>" + sql);
            stmt.executeUpdate(sql);
        }
        catch (SQLException ex) {
            // Only error code 1451 (a foreign-key refusal) is reported as the type being in use;
            // every other SQL error becomes SysException.
            if (ex.getErrorCode() == 1451){
                // The message includes the type number so the caller can show which type is still
                // in use.
                throw new AppException("编号为" + typeNo + "的操作对象类型在使用中，不能被删除");
            }
            throw new SysException("删除操作对象类型,数据库异常",ex);
        }
        catch (Exception e) {
            throw new SysException("删除操作对象类型,数据库异常",e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 查询全部操作对象类型
     *
     * @param conn   数据库连接
     * @return 操作对象类型数组
     * @throws FLException 数据库异常
     */
    @Override
    public OpObjectType[] queryAll(Connection conn)
            throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        List OpObjTypeList = null;
        HashMap actions = null;
        try {
            stmt = conn.createStatement();
            sql = "select * from TABF_OPOBJECT_TYPE";
            log.debug("queryAll sql==>" + sql);
            rs = stmt.executeQuery(sql);
            OpObjTypeList = new ArrayList();
            while (rs.next()) {
                // getAction opens another statement per type while this result set is still open,
                // so n types cost n+1 queries on the one connection.
                actions = getAction(rs.getInt("type_no"), conn);
                OpObjectType OpObjType = new OpObjectType();
                OpObjType.setNo(rs.getInt("type_no"));
                OpObjType.setName(rs.getString("type_name"));
                if (actions != null) {
                    OpObjType.setActions(actions);
                }
                OpObjTypeList.add(OpObjType);
            }
        } catch (Exception e) {
            throw new SysException("查询操作对象类型，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        // With no rows in the table the result is an empty array, never null.
        return (OpObjectType[]) OpObjTypeList.toArray(new OpObjectType[0]);
    }

    /**
     * 指定权值是否已经分配
     *
     * @param typeNo 操作对象类型编号
     * @param auth   权值
     * @param conn 数据库连接
     * @return true 已经被分配，被引用 / false 没有被引用。
     * @throws FLException 数据库异常
     */
    @Override
    public boolean isUsedAuth(int typeNo, int auth, Connection conn) throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        boolean isUsed = false;
        try {
            stmt = conn.createStatement();
            //查询角色权限表
            sql = "select a.auth from TAB_OPOBJECT_ROLE a,TAB_OPOBJECT_CONTAINER b " +
                    "where a.auth=" + auth +
                    " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
            log.debug("isUsedAuth sql1==>" + sql);
            rs = stmt.executeQuery(sql);
            // The four tables are checked in order and the first hit returns at once; the finally
            // block still frees the statement and the current result set.
            if (rs.next()) {
                isUsed = true;
                return isUsed;
            }
            //查询角色权限历史表
            sql = "select a.auth from TAB_OPOBJECT_ROLE_HIS a,TAB_OPOBJECT_CONTAINER b " +
                    "where a.auth=" + auth +
                    " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
            log.debug("isUsedAuth sql2==>" + sql);
            // Reassigning rs relies on JDBC closing a statement's previous result set when the
            // statement executes again, so only the last one needs freeing in finally.
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                isUsed = true;
                return isUsed;
            }
            //查询操作员权限表
            sql = "select a.auth from TAB_OPOBJECT_OPERATOR a,TAB_OPOBJECT_CONTAINER b " +
                    "where a.auth=" + auth +
                    " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
            log.debug("isUsedAuth sql3==>" + sql);
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                isUsed = true;
                return isUsed;
            }
            //查询操作员权限历史表
            sql = "select a.auth from TAB_OPOBJECT_OPERATOR_HIS a,TAB_OPOBJECT_CONTAINER b " +
                    "where a.auth=" + auth +
                    " and a.opobject_container_no=b.container_no and b.type_no=" + typeNo;
            log.debug("isUsedAuth sql4==>" + sql);
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                // If no row appears in any of the four tables, isUsed stays false and the method
                // reports the value as free.
                isUsed = true;
            }
        } catch (Exception e) {
            throw new SysException("判断权限是否已经被使用，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return isUsed;
    }

    /**
     * 新建指定类型的操作对象权限定义
     *
     * @param typeNo   操作对象类型编号
     * @param auth     权值
     * @param authName 权限名称
     * @param conn   数据库连接
     * @throws FLException 数据库异常或者重复定义异常
     */
    @Override
    public void insertOpObjectTypeAuth(int typeNo, int auth, String authName, Connection conn) throws FLException {
        PreparedStatement stmt = null;
        String sql = null;
        try {
            //判断权值定义是否重复
            if (this.isAuthValueDefined(typeNo, auth, conn)){
                throw new AppException("权值定义重复，新建失败");
            }
            if (this.isAuthNameDefined(typeNo, authName, conn)){
                throw new AppException("权限名称定义重复，新建失败");
            }
            // auth is written as a quoted string, matching the string form that the batch insert
            // stores; typeNo goes in as a bare number and authName is bound as the parameter.
            sql = "insert into TAB_OPOBJECT_AUTH(type_no,auth,auth_name) values(" + typeNo + "," + "'" + auth + "',?)";
            log.debug("insertOpObjectTypeAuth sql==>" + sql);
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, authName);
            stmt.executeUpdate();
        }
        catch (FLException e){throw e;}
        catch (Exception e) {
            throw new SysException("新建操作对象类型权限,数据库异常", e);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 删除指定的操作对象类型权限
     *
     * @param typeNo   操作对象类型编号
     * @param auth 权值
     * @param conn 数据库连接
     * @throws FLException 数据库异常或者权限已被使用
     */
    @Override
    public void deleteOpObjectTypeAuth(int typeNo, int auth, Connection conn)
            throws FLException {
        Statement stmt = null;
        try {
            //判读定义是否已经被使用
            if (this.isUsedAuth(typeNo, auth, conn)){
                throw new AppException("权限已经被使用，不能删除");
            }
            stmt = conn.createStatement();
            String sql = "delete from TAB_OPOBJECT_AUTH where type_no=" + typeNo +
                    " and auth=" + auth;
            log.debug("deleteOpObjectTypeAuth sql==>" + sql);
            // Deleting a value that is not defined affects no row and raises nothing.
            stmt.executeUpdate(sql);
        }
        catch (FLException e){ throw e;}
        catch (Exception e) {
            throw new SysException("删除权限定义，数据库异常");
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 获得操作对象全部权限定义 key是auth , value是auth_name
     *
     * @param typeNo 操作对象类型编号
     * @param conn 数据库连接
     * @return 权限列表
     * @throws FLException 数据库异常
     */
    @Override
    public HashMap getOpObjAllAuth(int typeNo, Connection conn)
            throws FLException {
        Statement stmt = null;
        ResultSet rs = null;
        String sql = null;
        HashMap auths = null;
        try {
            stmt = conn.createStatement();
            // Gives the same mapping as getAction, from the same table and filter, but selects
            // only the two columns. A type without permissions gives an empty map, not null.
            sql = "select auth,auth_name from  TAB_OPOBJECT_AUTH where type_no=" + typeNo;
            log.debug("getOpObjAllAuth sql==>" + sql);
            rs = stmt.executeQuery(sql);
            auths = new HashMap();
            while (rs.next()) {
                auths.put(rs.getString("auth"),rs.getString("auth_name"));
            }
        } catch (Exception e) {
            throw new SysException("获得操作对象全部权限定义，数据库异常");
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
        return auths;
    }
}
