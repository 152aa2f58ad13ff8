/*
 * Maps operation-object container registrations between rows of TAB_OPOBJECT_CONTAINER and
 * OpObjectContainer objects, using a JDBC Connection that the caller passes in and that nothing
 * here commits or closes. Each read joins the container to its TABF_OPOBJECT_TYPE row, or to
 * TAB_MENU by product number for menu lookups, and rebuilds the object field by field, collapsing
 * doubled quotes in the limit condition. insert and update first reject a name that another
 * container already uses and check through ExistCheck that the table and each named column exist;
 * they then write with bound parameters, doubling quotes in the limit condition. delete refuses
 * any container that isUsed finds referenced in the four assignment tables. Validation problems
 * reach the caller as AppException, and database failures as SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.spi.impl.dao.OpObjectContainerDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state beyond the static logger, so every method works only on its arguments
 * and the Connection it is given.
 */
public class OpObjectContainerDAOImpl implements OpObjectContainerDao {
    private static final Log log = LogConfig.getLog(OpObjectContainerDAOImpl.class);

    /**
     * Checks whether the container is referenced by any current or historical
     * role or operator assignment.
     */
    private boolean isUsed(int no, Connection conn) throws FLException {
        // Stays false and is returned only when all four queries come back empty; any match
        // returns true at once, and the finally block still frees the statement.
        boolean isUsed = false;
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            // One Statement runs up to four queries in a fixed order: role, operator, role
            // history, operator history. A hit in an earlier table skips the later queries.
            sql = "select opobject_container_no from TAB_OPOBJECT_ROLE where opobject_container_no=" + no;
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            if (rs.next()) return true;
            rs = st.executeQuery("select opobject_container_no from TAB_OPOBJECT_OPERATOR where opobject_container_no=" + no);
            if (rs.next()) return true;
            rs = st.executeQuery("select opobject_container_no from TAB_OPOBJECT_ROLE_HIS where opobject_container_no=" + no);
            if (rs.next()) return true;
            rs = st.executeQuery("select opobject_container_no from TAB_OPOBJECT_OPERATOR_HIS where opobject_container_no=" + no);
            if (rs.next()) return true;
        } catch (Exception ex) {
            // Any failure, including one from a closed Connection, is reported as SysException
            // with this message.
            throw new SysException("判断操作对象容器是否被使用，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return isUsed;
    }

    /**
     * Returns null when no container has this number, or when its type_no has no row in
     * TABF_OPOBJECT_TYPE, because the inner join drops that container. Otherwise it builds the
     * object from the first row.
     */
    @Override
    public OpObjectContainer loadByNo(int no, Connection conn)
            throws FLException {
        OpObjectContainer opObjectContainer = null;
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            // The same column list is used in loadByName, queryAllOpObjContainer and
            // queryProductOpObjContainer. A column added to the table has to be added to each
            // select and mapped in each of their blocks.
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name," +
                    "a.pid_col_name,a.domain_col_name," +
                    "a.limit_condition,a.auth_pass_direction,a.product_no," +
                    "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
                    "b.type_no,b.type_name" +
                    " from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where container_no=" + no + " and a.type_no=b.type_no";
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            if (rs.next()) {
                OpObjectType opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));

                // Doubled single quotes in the stored condition are collapsed on read, for example
                // "code=''A''" becomes "code='A'". insert and update double each quote, so the
                // condition reads back as given.
                String limitCondition = rs.getString("limit_condition");
                if(limitCondition != null && limitCondition.length()>0 && limitCondition.indexOf("''") != -1)
                    limitCondition = limitCondition.replaceAll("''","'");
                // auth_pass_direction is stored as an int and turned into the enum here; insert
                // and update write it back with toInt().
                EnumAuthPassDirection authPassDirection = EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
                opObjectContainer = new OpObjectContainer();
                opObjectContainer.setNo(rs.getInt("container_no"));
                opObjectContainer.setName(rs.getString("container_name"));
                opObjectContainer.setOpObjectType(opObjectType);
                // The table name is upper-cased on read, which matches the form that insert and
                // update store. A null table_name would throw NullPointerException here, and the
                // catch turns that into SysException.
                opObjectContainer.setTableName(rs.getString("table_name").toUpperCase());
                opObjectContainer.setIdColName(rs.getString("id_col_name"));
                opObjectContainer.setNameColName(rs.getString("name_col_name"));
                opObjectContainer.setPidColName(rs.getString("pid_col_name"));
                opObjectContainer.setDomainColName(rs.getString("domain_col_name"));
                opObjectContainer.setLimitCondition(limitCondition);
                opObjectContainer.setAuthPassDirection(authPassDirection);
                // getInt returns 0 for a SQL NULL product_no, so a container with no product reads
                // back as product 0.
                opObjectContainer.setProductNo(rs.getInt("product_no"));
                opObjectContainer.setEffDateColName(rs.getString("eff_date_col_name"));
                opObjectContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
                opObjectContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
            }
        } catch (Exception ex) {
            throw new SysException("加载操作对象容器，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return opObjectContainer;
    }

    /**
     * Same mapping as loadByNo, but selected by container_name, which is bound as a parameter.
     * insert and update call this method to detect name clashes. It returns the first matching
     * row, or null.
     */
    @Override
    public OpObjectContainer loadByName(String name, Connection conn)
            throws FLException {
        OpObjectContainer opObjectContainer = null;
        String sql = "";
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name," +
                    "a.pid_col_name,a.domain_col_name," +
                    "a.limit_condition,a.auth_pass_direction,a.product_no," +
                    "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
                    "b.type_no,b.type_name" +
                    " from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where container_name=? and a.type_no=b.type_no";
            st = conn.prepareStatement(sql);
            st.setString(1, name);
            rs = st.executeQuery();
            if (rs.next()) {
                OpObjectType opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");
                // Collapses doubled quotes in the same way as loadByNo, so every loader returns
                // the condition in the form the caller supplied.
                if(limitCondition != null && limitCondition.length()>0 && limitCondition.indexOf("''") != -1)
                    limitCondition = limitCondition.replaceAll("''","'");
                EnumAuthPassDirection authPassDirection = EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
                opObjectContainer = new OpObjectContainer();
                opObjectContainer.setNo(rs.getInt("container_no"));
                opObjectContainer.setName(rs.getString("container_name"));
                opObjectContainer.setOpObjectType(opObjectType);
                opObjectContainer.setTableName(rs.getString("table_name").toUpperCase());
                opObjectContainer.setIdColName(rs.getString("id_col_name"));
                opObjectContainer.setNameColName(rs.getString("name_col_name"));
                opObjectContainer.setPidColName(rs.getString("pid_col_name"));
                opObjectContainer.setDomainColName(rs.getString("domain_col_name"));
                opObjectContainer.setLimitCondition(limitCondition);
                opObjectContainer.setAuthPassDirection(authPassDirection);
                opObjectContainer.setProductNo(rs.getInt("product_no"));
                opObjectContainer.setEffDateColName(rs.getString("eff_date_col_name"));
                opObjectContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
                opObjectContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
            }
        } catch (Exception ex) {
            throw new SysException("加载操作对象容器，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return opObjectContainer;
    }

    /**
     * Validates the object, inserts one row, then writes the generated container number back into
     * the argument. The caller's object is therefore changed when this method returns normally.
     */
    @Override
    public void insert(OpObjectContainer opObjectContainer, Connection conn) throws
            FLException {
        String sql = "";
        PreparedStatement ps = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            // Any container with the same name blocks the insert, whatever its number. The update
            // method allows a match only when it is the container being saved.
            OpObjectContainer aOpObjectContainer = this.loadByName(opObjectContainer.getName(), conn);
            if (aOpObjectContainer != null)
                throw new AppException("操作对象容器名称重复，新建失败");
            // The checks run in a fixed order: table, id column, name column, then domain, pid,
            // effective-date, ineffective-date and update-date columns. The first one that fails
            // decides the message. The table and the id and name columns are required.
            if(!ExistCheck.isTableExist(opObjectContainer.getTableName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表不存在，请重新输入");
            if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getIdColName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getIdColName() + "字段，请重新输入");
            if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getNameColName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getNameColName() + "字段，请重新输入");
            // Each optional column name is checked only when it is non-empty. A null or empty name
            // is stored as "", so a container saved with a null pid column later loads with pid
            // column "", not null.
            String domainColName = opObjectContainer.getDomainColName();
            if(domainColName != null && domainColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getDomainColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getDomainColName() + "字段，请重新输入");
            }else
                domainColName = "";
            String pidColName = opObjectContainer.getPidColName();
            if(pidColName != null && pidColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getPidColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getPidColName() + "字段，请重新输入");
            }else
                pidColName = "";
            String effDateColName = opObjectContainer.getEffDateColName();
            if(effDateColName != null && effDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getEffDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getEffDateColName() + "字段，请重新输入");
            }else
                effDateColName = "";
            String ineffDateColName = opObjectContainer.getIneffDateColName();
            if(ineffDateColName != null && ineffDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getIneffDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getIneffDateColName() + "字段，请重新输入");
            }else
                ineffDateColName = "";
            String updateDateColName = opObjectContainer.getUpdateDateColName();
            if(updateDateColName != null && updateDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getUpdateDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getUpdateDateColName() + "字段，请重新输入");
            }else
                updateDateColName = "";

            // A missing limit condition is stored as "" so that the replaceAll below never sees
            // null.
            String limitCondition = opObjectContainer.getLimitCondition();
            if(limitCondition == null || limitCondition.length()==0)
                limitCondition = "";
            sql = "insert into TAB_OPOBJECT_CONTAINER (type_no," +
                    "container_name,table_name,id_col_name,name_col_name,pid_col_name," +
                    "domain_col_name,limit_condition,auth_pass_direction,product_no," +
                    "eff_date_col_name,ineff_date_col_name, update_date_col_name)" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(sql);
            // getOpObjectType() and getAuthPassDirection() must not be null. A null one throws
            // NullPointerException here, which the catch reports as SysException.
            ps.setInt(1, opObjectContainer.getOpObjectType().getNo());
            ps.setString(2, opObjectContainer.getName());
            // The table name is stored upper-case, the same form the loaders return.
            ps.setString(3, opObjectContainer.getTableName().toUpperCase());
            ps.setString(4, opObjectContainer.getIdColName());
            ps.setString(5, opObjectContainer.getNameColName());
            ps.setString(6, pidColName);
            ps.setString(7, domainColName);
            // The quote pattern has no special meaning in a regex. The bound value is stored
            // exactly as passed, so "name='B'" lands in the row as "name=''B''".
            ps.setString(8, limitCondition.replaceAll("'", "''"));
            ps.setInt(9, opObjectContainer.getAuthPassDirection().toInt());
            ps.setInt(10, opObjectContainer.getProductNo());
            ps.setString(11, effDateColName);
            ps.setString(12, ineffDateColName);
            ps.setString(13, updateDateColName);
            ps.executeUpdate();
            // MySQL LAST_INSERT_ID() returns the auto-increment value generated on this connection
            // by its latest insert. It must therefore run on the same Connection, right after
            // executeUpdate.
            st = conn.createStatement();
            rs = st.executeQuery("SELECT LAST_INSERT_ID()");
            // If the query returns no row, the container number stays 0.
            int no = 0;
            if (rs.next())
                no = rs.getInt(1);
            opObjectContainer.setNo(no);
        } catch (FLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SysException("新建操作对象容器注册信息,数据库异常", ex);
        }finally {
            DBUtil.freeStatement(ps);
            DBUtil.freeStatement(st);
        }
    }

    /**
     * Runs the same validation as insert, then rewrites the row whose container_no equals the
     * object's number. If no row has that number, executeUpdate changes nothing and no error is
     * raised.
     */
    @Override
    public void update(OpObjectContainer opObjectContainer, Connection conn)
            throws FLException {
        String sql = "";
        PreparedStatement st = null;
        try {
            OpObjectContainer aOpObjectContainer = this.loadByName(opObjectContainer.getName(), conn);
            // For example, renaming container 5 to a name that container 7 holds is rejected.
            // Saving container 5 under its own current name passes, because both numbers are 5.
            if (aOpObjectContainer != null && aOpObjectContainer.getNo() != opObjectContainer.getNo())
                throw new AppException("操作对象容器名称重复，修改操作失败");
            if(!ExistCheck.isTableExist(opObjectContainer.getTableName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表不存在，请重新输入");
            if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getIdColName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getIdColName() + "字段，请重新输入");
            if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getNameColName(), conn))
                throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getNameColName() + "字段，请重新输入");
            // Optional column names follow the same rule as in insert: each is checked only when
            // non-empty, otherwise written as "".
            String domainColName = opObjectContainer.getDomainColName();
            if(domainColName != null && domainColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getDomainColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getDomainColName() + "字段，请重新输入");
            }else
                domainColName = "";
            String pidColName = opObjectContainer.getPidColName();
            if(pidColName != null && pidColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getPidColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getPidColName() + "字段，请重新输入");
            }else
                pidColName = "";
            String effDateColName = opObjectContainer.getEffDateColName();
            if(effDateColName != null && effDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getEffDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getEffDateColName() + "字段，请重新输入");
            }else
                effDateColName = "";
            String ineffDateColName = opObjectContainer.getIneffDateColName();
            if(ineffDateColName != null && ineffDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getIneffDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getIneffDateColName() + "字段，请重新输入");
            }else
                ineffDateColName = "";
            String updateDateColName = opObjectContainer.getUpdateDateColName();
            if(updateDateColName != null && updateDateColName.length()>0){
                if(!ExistCheck.isColExist(opObjectContainer.getTableName(), opObjectContainer.getUpdateDateColName(), conn))
                    throw new AppException(opObjectContainer.getTableName() + "表中不存在" + opObjectContainer.getUpdateDateColName() + "字段，请重新输入");
            }else
                updateDateColName = "";
            String limitCondition = opObjectContainer.getLimitCondition();
            if(limitCondition == null || limitCondition.length()==0)
                limitCondition = "";
            // product_no is not in the set list, so an update keeps the stored product and never
            // moves a container to another product.
            sql = "update TAB_OPOBJECT_CONTAINER set type_no=?," +
                    "container_name=?," +
                    "table_name=?," +
                    "id_col_name=?," +
                    "name_col_name=?," +
                    "pid_col_name=?," +
                    "domain_col_name=?," +
                    "limit_condition=?," +
                    "auth_pass_direction=?," +
                    "eff_date_col_name=?," +
                    "ineff_date_col_name=?," +
                    "update_date_col_name=?" +
                    " where container_no=?";
            st = conn.prepareStatement(sql);
            st.setInt(1, opObjectContainer.getOpObjectType().getNo());
            st.setString(2, opObjectContainer.getName());
            st.setString(3, opObjectContainer.getTableName().toUpperCase());
            st.setString(4, opObjectContainer.getIdColName());
            st.setString(5, opObjectContainer.getNameColName());
            st.setString(6, pidColName);
            st.setString(7, domainColName);
            // Quotes are doubled as in insert, so a condition read with loadByNo and saved again
            // is not doubled twice. Example: "x='1'" is read, stored as "x=''1''" and read back as
            // "x='1'".
            st.setString(8, limitCondition.replaceAll("'", "''"));
            st.setInt(9, opObjectContainer.getAuthPassDirection().toInt());
            st.setString(10, effDateColName);
            st.setString(11, ineffDateColName);
            st.setString(12, updateDateColName);
            // The thirteenth parameter is the key that picks the row to rewrite.
            st.setInt(13, opObjectContainer.getNo());
            st.executeUpdate();
        } catch (FLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SysException("更新操作员容器注册信息,数据库异常", ex);
        }finally {
            DBUtil.freeStatement(st);
        }
    }

    /**
     * Deletes only when isUsed finds no reference to the container. A number that matches no
     * container deletes zero rows without error.
     */
    @Override
    public void delete(int no, Connection conn) throws FLException {
        String sql = "";
        Statement st = null;
        try {
            // The reference check and the delete run as separate statements on the caller's
            // connection. AppException is raised before any row is touched.
            if (this.isUsed(no, conn))
                throw new AppException("操作对象容器已被使用，不能删除");
            sql = "delete from TAB_OPOBJECT_CONTAINER where container_no=" + no;
            st = conn.createStatement();
            st.executeUpdate(sql);
        } catch (FLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SysException("删除操作对象容器注册信息,数据库异常", ex);
        }finally {
            DBUtil.freeStatement(st);
        }
    }

    /**
     * Returns every container whose type_no has a matching type row, in whatever order the
     * database returns them. When there are none it returns an empty array; a successful call
     * never returns null.
     */
    @Override
    public OpObjectContainer[] queryAllOpObjContainer(Connection conn)
            throws FLException {
        OpObjectContainer opObjectContainer = null;
        List allOpObjContainers = null;
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name," +
                    "a.pid_col_name,a.domain_col_name," +
                    "a.limit_condition,a.auth_pass_direction,a.product_no," +
                    "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
                    "b.type_no,b.type_name" +
                    " from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where a.type_no=b.type_no";
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            // The list is created only after the query succeeds, so the return statement is
            // reached only with a non-null list.
            allOpObjContainers = new ArrayList();
            while (rs.next()) {
                OpObjectType opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");
                if(limitCondition != null && limitCondition.length()>0 && limitCondition.indexOf("''") != -1)
                    limitCondition = limitCondition.replaceAll("''","'");
                EnumAuthPassDirection authPassDirection = EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
                // Each row gets new OpObjectType and OpObjectContainer instances, so no two
                // returned elements share objects.
                opObjectContainer = new OpObjectContainer();
                opObjectContainer.setNo(rs.getInt("container_no"));
                opObjectContainer.setName(rs.getString("container_name"));
                opObjectContainer.setOpObjectType(opObjectType);
                opObjectContainer.setTableName(rs.getString("table_name").toUpperCase());
                opObjectContainer.setIdColName(rs.getString("id_col_name"));
                opObjectContainer.setNameColName(rs.getString("name_col_name"));
                opObjectContainer.setPidColName(rs.getString("pid_col_name"));
                opObjectContainer.setDomainColName(rs.getString("domain_col_name"));
                opObjectContainer.setLimitCondition(limitCondition);
                opObjectContainer.setAuthPassDirection(authPassDirection);
                opObjectContainer.setProductNo(rs.getInt("product_no"));
                opObjectContainer.setEffDateColName(rs.getString("eff_date_col_name"));
                opObjectContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
                opObjectContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
                allOpObjContainers.add(opObjectContainer);
            }
        } catch(Exception ex){
            // The stack trace is printed before wrapping, because the SysException below carries
            // only a message.
            ex.printStackTrace();
            throw new SysException("查询操作对象容器，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        // Passing a zero-length array makes toArray allocate one of the right type and size. The
        // cast is needed because the list is raw.
        return (OpObjectContainer[]) allOpObjContainers.toArray(new
                OpObjectContainer[0]);
    }

    /**
     * Same mapping as queryAllOpObjContainer, limited to containers whose product_no equals the
     * argument. It returns an empty array when the product has none.
     */
    @Override
    public OpObjectContainer[] queryProductOpObjContainer(int productNo, Connection conn)
            throws FLException {
        OpObjectContainer opObjectContainer = null;
        List productOpObjContainers = null;
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name," +
                    "a.pid_col_name,a.domain_col_name," +
                    "a.limit_condition,a.auth_pass_direction,a.product_no," +
                    "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name," +
                    "b.type_no,b.type_name" +
                    " from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where a.product_no=" +
                    productNo + " and a.type_no=b.type_no";
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            productOpObjContainers = new ArrayList();
            while (rs.next()) {
                // Columns are read by name, so reading the direction before the type makes no
                // difference to the result.
                EnumAuthPassDirection authPassDirection =
                        EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
                OpObjectType opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));
                opObjectType.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");
                if(limitCondition != null && limitCondition.length()>0 && limitCondition.indexOf("''") != -1)
                    limitCondition = limitCondition.replaceAll("''","'");
                opObjectContainer = new OpObjectContainer();
                opObjectContainer.setNo(rs.getInt("container_no"));
                opObjectContainer.setName(rs.getString("container_name"));
                opObjectContainer.setOpObjectType(opObjectType);
                opObjectContainer.setTableName(rs.getString("table_name").toUpperCase());
                opObjectContainer.setIdColName(rs.getString("id_col_name"));
                opObjectContainer.setNameColName(rs.getString("name_col_name"));
                opObjectContainer.setPidColName(rs.getString("pid_col_name"));
                opObjectContainer.setDomainColName(rs.getString("domain_col_name"));
                opObjectContainer.setLimitCondition(limitCondition);
                opObjectContainer.setAuthPassDirection(authPassDirection);
                opObjectContainer.setProductNo(rs.getInt("product_no"));
                opObjectContainer.setEffDateColName(rs.getString("eff_date_col_name"));
                opObjectContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
                opObjectContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
                productOpObjContainers.add(opObjectContainer);
            }
        } catch(Exception ex){
            throw new SysException("加载操作对象容器，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return (OpObjectContainer[])
                productOpObjContainers.toArray(new OpObjectContainer[0]);
    }

    /**
     * Finds the container registered on TAB_MENU for the product that owns the given menu. It
     * joins TAB_MENU on product_no and filters by menu_no. It returns null when the menu does not
     * exist or its product has no such container, and uses the first row when there are several.
     */
    @Override
    public OpObjectContainer getMenuContainer(int menuNo, Connection conn)
            throws FLException {
        OpObjectContainer opObjectContainer = null;
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        try {
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name," +
                    "a.pid_col_name,a.domain_col_name," +
                    "a.limit_condition,a.auth_pass_direction,a.product_no,"+
                    "a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,"+
                    "a.type_no "+
                    "from TAB_OPOBJECT_CONTAINER a,TAB_MENU b "+
                    "where a.product_no=b.product_no  and upper(a.table_name)='" + "TAB_MENU" +
                    "' and b.menu_no=" + menuNo;
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            if (rs.next()) {
                // Only type_no is selected here, so unlike the other loaders the returned type has
                // no name set.
                OpObjectType opObjectType = new OpObjectType();
                opObjectType.setNo(rs.getInt("type_no"));

                String limitCondition = rs.getString("limit_condition");
                if(limitCondition != null && limitCondition.length()>0 && limitCondition.indexOf("''") != -1)
                    limitCondition = limitCondition.replaceAll("''","'");
                EnumAuthPassDirection authPassDirection =
                        EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
                opObjectContainer = new OpObjectContainer();
                opObjectContainer.setNo(rs.getInt("container_no"));
                opObjectContainer.setName(rs.getString("container_name"));
                opObjectContainer.setOpObjectType(opObjectType);
                opObjectContainer.setTableName(rs.getString("table_name").toUpperCase());
                opObjectContainer.setIdColName(rs.getString("id_col_name"));
                opObjectContainer.setNameColName(rs.getString("name_col_name"));
                opObjectContainer.setPidColName(rs.getString("pid_col_name"));
                opObjectContainer.setDomainColName(rs.getString("domain_col_name"));
                opObjectContainer.setLimitCondition(limitCondition);
                opObjectContainer.setAuthPassDirection(authPassDirection);
                opObjectContainer.setProductNo(rs.getInt("product_no"));
                opObjectContainer.setEffDateColName(rs.getString("eff_date_col_name"));
                opObjectContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
                opObjectContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
            }
        } catch (Exception ex) {
            throw new SysException("加载菜单容器，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return opObjectContainer;
    }

    /**
     * Builds a new map from menu number to the number of the product's TAB_MENU container. Both
     * values are read with getString, so they are text, for example "12" mapped to "3". The map is
     * empty when nothing matches.
     */
    @Override
    public HashMap getAllEffMenuContainerMapping(Connection conn) throws FLException {
        String sql = "";
        Statement st = null;
        ResultSet rs = null;
        HashMap map = new HashMap();
        try {
            sql = "select a.menu_no, b.container_no "+
                  "from TAB_MENU a, TAB_OPOBJECT_CONTAINER b  "+
                  "where a.product_no=b.product_no "+
                  " and a.eff_date <= now() and (ineff_date is null or ineff_date > now()) "+
                  " and upper(b.table_name)='" + "TAB_MENU" + "'";
            st = conn.createStatement();
            rs = st.executeQuery(sql);
            // If a product has more than one TAB_MENU container, each of its menus appears in
            // several rows. The put that runs last wins, and the row order is not fixed.
            while (rs.next())
                map.put(rs.getString("menu_no"), rs.getString("container_no"));
        } catch (Exception ex) {
            throw new SysException("加载菜单容器映射，数据库异常");
        }finally {
            DBUtil.freeResource(st, rs);
        }
        return map;
    }

    /**
     * Nothing is initialized, because the class keeps no instance fields.
     */
    public OpObjectContainerDAOImpl() {
    }
}
