/*
 * Reads and writes rows of TAB_OPOBJECT_CONTAINER, each of which registers a database table
 * together with the names of its id, name, parent, domain and date columns, a limit condition and
 * a pass direction, and maps them to OpObjectContainer values. Most loaders join each row to
 * TABF_OPOBJECT_TYPE for its type. Every method works on a Connection supplied by the caller,
 * never commits or closes it, and releases only its own statements and result sets through DBUtil.
 * insert and update first reject a duplicate name and use ExistCheck to verify the table and each
 * non-empty column, then store the limit condition with its single quotes doubled; every loader
 * undoes that doubling. delete refuses a container still referenced by role or operator links, and
 * the two menu methods tie menus to the TAB_MENU container of their product.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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
 * Keeps no mutable fields, so all state a call touches lives in the Connection passed to it.
 */
public class OpObjectContainerDAOImpl implements OpObjectContainerDao
{
    private static final Log log = LogConfig
            .getLog(OpObjectContainerDAOImpl.class);

    /**
     * 判断操作对象容器是否被使用
     */
    private boolean isUsed(int container_no, Connection conn)
            throws FLException
    {
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean used = false;

        try
        {
            // The four lookups run in a fixed order: current role links, current operator links,
            // then the history copy of each. The first hit returns true at once, so later tables
            // are not queried.
            sql = "select opobject_container_no from TAB_OPOBJECT_ROLE where opobject_container_no="
                    + container_no;
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            if (rs.next())
            {
                return true;
            }

            sql = "select opobject_container_no from TAB_OPOBJECT_OPERATOR where opobject_container_no="
                    + container_no;
            // The same Statement is reused for every lookup; under JDBC, executing a new query on
            // it closes the ResultSet from the previous one.
            rs = stmt.executeQuery(sql);

            if (rs.next())
            {
                return true;
            }

            sql = "select opobject_container_no from TAB_OPOBJECT_ROLE_HIS where opobject_container_no="
                    + container_no;
            rs = stmt.executeQuery(sql);

            if (rs.next())
            {
                return true;
            }

            sql = "select opobject_container_no from TAB_OPOBJECT_OPERATOR_HIS where opobject_container_no="
                    + container_no;
            rs = stmt.executeQuery(sql);

            if (rs.next())
            {
                return true;
            }

        }
        catch (Exception ex)
        {
            // The original exception is not attached to the SysException, so only this message
            // reaches the caller.
            throw new SysException("判断操作对象容器是否被使用，数据库异常");
        }
        finally
        {
            // Runs on every exit, the early returns included, and closes the statement and the
            // last result set.
            DBUtil.freeResource(stmt, rs);
        }
        // Reached only when none of the four tables holds the number, and used still has its
        // initial false here.
        return used;
    }

    @Override
    public OpObjectContainer loadByNo(int container_no, Connection conn)
            throws FLException
    {
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        OpObjectContainer container = null;

        try
        {
            stmt = conn.createStatement();

            // The int number is concatenated into the SQL, so this part of the text is digits and
            // an optional sign only. The inner join means a container whose type_no has no row in
            // the type table is not found.
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.product_no,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where container_no="
                    + container_no + " and a.type_no=b.type_no";

            rs = stmt.executeQuery(sql);

            // Only the first row is read, and with no match the method returns null instead of
            // throwing; insert relies on this when it probes candidate numbers.
            if (rs.next())
            {
                OpObjectType type = new OpObjectType();
                type.setNo(rs.getInt("type_no"));
                type.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");

                // A null or empty condition skips the unescaping and is passed to the container as
                // it was read.
                if (limitCondition != null && limitCondition.length() > 0)
                {
                    if (limitCondition.indexOf("''") != -1)
                    {
                        // Collapses every doubled single quote into one. For example, a stored
                        // name=''A'' becomes name='A'. insert and update double each quote, and the
                        // same unescaping is repeated in every loader, so the caller sees the
                        // condition as it was given.
                        limitCondition = limitCondition.replaceAll("''", "'");
                    }
                }

                // The stored integer becomes the enum through EnumAuthPassDirection.valueOf;
                // insert and update write it back with toInt, so the two conversions must stay
                // paired.
                EnumAuthPassDirection direction = EnumAuthPassDirection
                        .valueOf(rs.getInt("auth_pass_direction"));

                container = new OpObjectContainer();
                container.setNo(rs.getInt("container_no"));
                container.setName(rs.getString("container_name"));
                container.setOpObjectType(type);
                // Table names are upper-cased on read as well as on write, so callers always see
                // one case. A null table_name throws here and surfaces as the SysException below.
                container.setTableName(rs.getString("table_name").toUpperCase());
                container.setIdColName(rs.getString("id_col_name"));
                container.setNameColName(rs.getString("name_col_name"));
                container.setPidColName(rs.getString("pid_col_name"));
                container.setDomainColName(rs.getString("domain_col_name"));
                container.setLimitCondition(limitCondition);
                container.setAuthPassDirection(direction);
                // getInt returns 0 for a SQL NULL, so a row without a product number loads with
                // product number 0.
                container.setProductNo(rs.getInt("product_no"));

                container.setEffDateColName(rs.getString("eff_date_col_name"));
                container.setIneffDateColName(rs
                        .getString("ineff_date_col_name"));
                container.setUpdateDateColName(rs
                        .getString("update_date_col_name"));
            }
        }
        catch (Exception ex)
        {
            throw new SysException("加载操作对象容器，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        return container;
    }

    /**
     * Builds the same object as loadByNo, but keyed by name. insert and update use it for their
     * duplicate-name check.
     */
    @Override
    public OpObjectContainer loadByName(String container_name, Connection conn)
            throws FLException
    {
        String sql = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        OpObjectContainer container = null;

        try
        {
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.product_no,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where container_name=?"
                    + " and a.type_no=b.type_no";

            stmt = conn.prepareStatement(sql);
            // The name is bound as a parameter, so a name that contains quotes needs no escaping
            // here.
            stmt.setString(1, container_name);

            rs = stmt.executeQuery();

            // If several rows share the name, only the first one the database returns is used.
            if (rs.next())
            {
                OpObjectType type = new OpObjectType();
                type.setNo(rs.getInt("type_no"));
                type.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");

                if (limitCondition != null && limitCondition.length() > 0)
                {
                    if (limitCondition.indexOf("''") != -1)
                    {
                        // Same quote unescaping as in loadByNo, so a container reads back
                        // identically whichever loader fetched it.
                        limitCondition = limitCondition.replaceAll("''", "'");
                    }
                }

                EnumAuthPassDirection direction = EnumAuthPassDirection
                        .valueOf(rs.getInt("auth_pass_direction"));

                container = new OpObjectContainer();
                container.setNo(rs.getInt("container_no"));
                container.setName(rs.getString("container_name"));
                container.setOpObjectType(type);
                container.setTableName(rs.getString("table_name").toUpperCase());
                container.setIdColName(rs.getString("id_col_name"));
                container.setNameColName(rs.getString("name_col_name"));
                container.setPidColName(rs.getString("pid_col_name"));
                container.setDomainColName(rs.getString("domain_col_name"));
                container.setLimitCondition(limitCondition);
                container.setAuthPassDirection(direction);

                container.setProductNo(rs.getInt("product_no"));

                container.setEffDateColName(rs.getString("eff_date_col_name"));
                container.setIneffDateColName(rs
                        .getString("ineff_date_col_name"));
                container.setUpdateDateColName(rs
                        .getString("update_date_col_name"));
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null table name or a bad direction value, is reported under
            // one message without its cause.
            throw new SysException("加载操作对象容器，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        return container;
    }

    /**
     * Validates the container, draws an unused number, inserts the row and only then writes that
     * number into the passed object. A failure at any earlier step leaves the object's number
     * unchanged.
     */
    @Override
    public void insert(OpObjectContainer container, Connection conn)
            throws FLException
    {
        String sql = null;
        PreparedStatement stmt = null;
        String container_no = null;

        try
        {
            // Any row with the same name blocks the insert, whatever its number.
            OpObjectContainer dbOpObjectContainer = this.loadByName(container
                    .getName(), conn);

            if (dbOpObjectContainer != null)
            {
                throw new AppException("操作对象容器名称重复，新建失败");
            }

            // 判断表是否在数据库中存在
            if (ExistCheck
                    .isTableExist(container.getTableName(), conn) == false)
            {
                // The table is checked before any column, so a wrong table name yields this
                // message rather than a missing-column one.
                throw new AppException(container.getTableName()
                        + "表不存在，请重新输入");
            }

            // 判断主键列是否在数据库表中存在
            if (ExistCheck.isColExist(container.getTableName(), container
                    .getIdColName(), conn) == false)
            {
                // The id and name columns are required: they are checked whatever their value,
                // whereas every column after them is checked only when given.
                throw new AppException(container.getTableName() + "表中不存在"
                        + container.getIdColName() + "字段，请重新输入");
            }

            // 判断名称字段是否在数据库表中存在
            if (ExistCheck.isColExist(container.getTableName(), container
                    .getNameColName(), conn) == false)
            {
                throw new AppException(container.getTableName() + "表中不存在"
                        + container.getNameColName() + "字段，请重新输入");
            }

            // 判断域字段是否在数据库表中存在
            String domainColName = container.getDomainColName();

            // An optional column is checked only when it is non-empty. Both null and the empty
            // string become "", so the row stores an empty string rather than null; the same rule
            // repeats for the parent, effective, ineffective and update date columns.
            if (domainColName != null && domainColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getDomainColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getDomainColName() + "字段，请重新输入");
                }
            }
            else
            {
                domainColName = "";
            }

            // 判断上级主键字段是否在数据库表中存在
            String pidColName = container.getPidColName();

            if (pidColName != null && pidColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getPidColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getPidColName() + "字段，请重新输入");
                }
            }
            else
            {
                pidColName = "";
            }

            // 判断生效日期字段是否在数据库表中存在
            String effDateColName = container.getEffDateColName();

            if (effDateColName != null && effDateColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getEffDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getEffDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                effDateColName = "";
            }

            // 判断失效日期字段是否在数据库表中存在
            String ineffDateColName = container.getIneffDateColName();

            if (ineffDateColName != null && ineffDateColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getIneffDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getIneffDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                ineffDateColName = "";
            }

            // 判断更新日期字段是否在数据库表中存在
            String updateDateColName = container.getUpdateDateColName();

            if (updateDateColName != null && updateDateColName.length() > 0)
            {
                if (ExistCheck
                        .isColExist(container.getTableName(), container
                                .getUpdateDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getUpdateDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                updateDateColName = "";
            }

            // 限制条件为空时按空串保存
            String limitCondition = container.getLimitCondition();

            // A missing condition is stored as "", which also lets the quote doubling below run
            // without a null check.
            if (limitCondition == null || limitCondition.length() == 0)
            {
                limitCondition = "";
            }

            // Numbers come from TAB_OPERATOR_TYPE_SEQ as a string. If it yields "5" and container
            // 5 already exists, another value is drawn and tested the same way until loadByNo
            // returns null for it.
            container_no = DBUtil.getNextVal("TAB_OPERATOR_TYPE_SEQ", conn);

            // A value that is not numeric makes parseInt throw, and the catch below turns that
            // into a SysException.
            while (loadByNo(Integer.parseInt(container_no), conn) != null)
            {
                container_no = DBUtil.getNextVal("TAB_OPERATOR_TYPE_SEQ", conn);
            }

            // Column order here fixes the placeholder indexes 1 to 14 that are bound below.
            sql = "insert into TAB_OPOBJECT_CONTAINER (container_no,type_no,"
                    + "container_name,table_name,id_col_name,name_col_name,pid_col_name,domain_col_name,"
                    + "limit_condition,auth_pass_direction,product_no,eff_date_col_name,"
                    + "ineff_date_col_name, update_date_col_name) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, Integer.parseInt(container_no));
            stmt.setInt(2, container.getOpObjectType().getNo());
            stmt.setString(3, container.getName());
            // Upper-casing on write matches the upper-casing done by every loader.
            stmt.setString(4, container.getTableName().toUpperCase());
            stmt.setString(5, container.getIdColName());
            stmt.setString(6, container.getNameColName());
            stmt.setString(7, pidColName);
            stmt.setString(8, domainColName);
            // Each single quote is doubled before binding; the loaders collapse the pairs again,
            // so any other code reading limit_condition directly sees the doubled form.
            stmt.setString(9, limitCondition.replaceAll("'", "''"));
            // A container without a pass direction throws here, and the error is wrapped as a
            // SysException.
            stmt.setInt(10, container.getAuthPassDirection().toInt());
            // product_no is written only on insert; update leaves it as stored here.
            stmt.setInt(11, container.getProductNo());
            stmt.setString(12, effDateColName);
            stmt.setString(13, ineffDateColName);
            stmt.setString(14, updateDateColName);

            stmt.executeUpdate();

            // Set only after executeUpdate succeeds, so the object carries a number only once its
            // row exists.
            container.setNo(Integer.parseInt(container_no));
        }
        catch (FLException ex)
        {
            // Errors of type FLException, such as the validation failures above, pass through with
            // their own messages instead of being wrapped.
            throw ex;
        }
        catch (Exception ex)
        {
            // Any other failure is wrapped with its cause attached, unlike the loaders.
            throw new SysException("新建操作对象容器注册信息,数据库异常", ex);
        }
        finally
        {
            // Only a statement needs releasing here, because no result set is opened directly.
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * Rewrites every column except container_no and product_no for the row numbered
     * container.getNo(). A number that matches no row updates nothing and raises no error, because
     * the update count is ignored.
     */
    @Override
    public void update(OpObjectContainer container, Connection conn)
            throws FLException
    {
        String sql = null;
        PreparedStatement stmt = null;

        try
        {
            OpObjectContainer dbOpObjectContainer = this.loadByName(container
                    .getName(), conn);

            // A name clash is allowed only with the row being updated. Keeping the current name
            // passes, while taking another container's name fails.
            if (dbOpObjectContainer != null
                    && dbOpObjectContainer.getNo() != container.getNo())
            {
                throw new AppException("操作对象容器名称重复，修改操作失败");
            }

            // 判断表是否在数据库中存在
            if (ExistCheck
                    .isTableExist(container.getTableName(), conn) == false)
            {
                throw new AppException(container.getTableName()
                        + "表不存在，请重新输入");
            }

            // 判断主键列是否在数据库表中存在
            if (ExistCheck.isColExist(container.getTableName(), container
                    .getIdColName(), conn) == false)
            {
                throw new AppException(container.getTableName() + "表中不存在"
                        + container.getIdColName() + "字段，请重新输入");
            }

            // 判断名称字段是否在数据库表中存在
            if (ExistCheck.isColExist(container.getTableName(), container
                    .getNameColName(), conn) == false)
            {
                throw new AppException(container.getTableName() + "表中不存在"
                        + container.getNameColName() + "字段，请重新输入");
            }

            // 判断域字段是否在数据库表中存在
            String domainColName = container.getDomainColName();

            if (domainColName != null && domainColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getDomainColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getDomainColName() + "字段，请重新输入");
                }
            }
            else
            {
                domainColName = "";
            }

            // 判断上级主键字段是否在数据库表中存在
            String pidColName = container.getPidColName();

            if (pidColName != null && pidColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getPidColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getPidColName() + "字段，请重新输入");
                }
            }
            else
            {
                pidColName = "";
            }

            // 判断生效日期字段是否在数据库表中存在
            String effDateColName = container.getEffDateColName();

            if (effDateColName != null && effDateColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getEffDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getEffDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                effDateColName = "";
            }

            // 判断失效日期字段是否在数据库表中存在
            String ineffDateColName = container.getIneffDateColName();

            if (ineffDateColName != null && ineffDateColName.length() > 0)
            {
                if (ExistCheck.isColExist(container.getTableName(), container
                        .getIneffDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getIneffDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                ineffDateColName = "";
            }

            // 判断更新日期字段是否在数据库表中存在
            String updateDateColName = container.getUpdateDateColName();

            if (updateDateColName != null && updateDateColName.length() > 0)
            {
                if (ExistCheck
                        .isColExist(container.getTableName(), container
                                .getUpdateDateColName(), conn) == false)
                {
                    throw new AppException(container.getTableName() + "表中不存在"
                            + container.getUpdateDateColName() + "字段，请重新输入");
                }
            }
            else
            {
                updateDateColName = "";
            }

            // 限制条件为空时按空串保存
            String limitCondition = container.getLimitCondition();

            if (limitCondition == null || limitCondition.length() == 0)
            {
                limitCondition = "";
            }

            // Placeholders 1 to 12 set the columns in this order, and 13 is the key in the where
            // clause.
            sql = "update TAB_OPOBJECT_CONTAINER set type_no=?,"
                    + "container_name=?,"
                    + "table_name=?," + "id_col_name=?,"
                    + "name_col_name=?,"
                    + "pid_col_name=?,"
                    + "domain_col_name=?,"
                    + "limit_condition=?,"
                    + "auth_pass_direction=?,"
                    + "eff_date_col_name=?,"
                    + "ineff_date_col_name=?,"
                    + "update_date_col_name=?"
                    + " where container_no=?";

            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, container.getOpObjectType().getNo());
            stmt.setString(2, container.getName());
            stmt.setString(3, container.getTableName().toUpperCase());
            stmt.setString(4, container.getIdColName());
            stmt.setString(5, container.getNameColName());
            stmt.setString(6, pidColName);
            stmt.setString(7, domainColName);
            // Same quote doubling as insert, so updated and inserted conditions read back the same
            // way.
            stmt.setString(8, limitCondition.replaceAll("'", "''"));
            stmt.setInt(9, container.getAuthPassDirection().toInt());
            stmt.setString(10, effDateColName);
            stmt.setString(11, ineffDateColName);
            stmt.setString(12, updateDateColName);
            // The key comes from the object itself, so it must hold the number of an existing row.
            stmt.setInt(13, container.getNo());

            stmt.executeUpdate();
        }
        catch (FLException ex)
        {
            // Validation errors keep their own messages; other failures become the SysException
            // below with their cause.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new SysException("更新操作员容器注册信息,数据库异常", ex);
        }
        finally
        {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * Runs isUsed on the same connection before deleting, so a container still linked to any role
     * or operator, current or historical, cannot be removed.
     */
    @Override
    public void delete(int container_no, Connection conn) throws FLException
    {
        String sql = null;
        Statement stmt = null;

        try
        {
            if (isUsed(container_no, conn) == true)
            {
                throw new AppException("操作对象容器已被使用，不能删除");
            }

            stmt = conn.createStatement();

            // The number is an int, so the concatenated text is digits only. A number that matches
            // no row deletes nothing and raises no error.
            sql = "delete TAB_OPOBJECT_CONTAINER where container_no="
                    + container_no;

            stmt.executeUpdate(sql);
        }
        catch (FLException ex)
        {
            // The in-use AppException reaches the caller unchanged.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new SysException("删除操作对象容器注册信息,数据库异常", ex);
        }
        finally
        {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * Returns every container whose type exists in the type table. The array is empty, never null,
     * when nothing matches, because any failure throws before the return.
     */
    @Override
    public OpObjectContainer[] queryAllOpObjContainer(Connection conn)
            throws FLException
    {
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        List list = null;

        try
        {
            stmt = conn.createStatement();
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.product_no,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where a.type_no=b.type_no";
            rs = stmt.executeQuery(sql);

            // The list is filled with the same per-row mapping as loadByNo, in the order the
            // database returns the rows, since no ordering is requested.
            list = new ArrayList();

            while (rs.next())
            {
                OpObjectType type = new OpObjectType();
                type.setNo(rs.getInt("type_no"));
                type.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");

                if (limitCondition != null && limitCondition.length() > 0)
                {
                    if (limitCondition.indexOf("''") != -1)
                    {
                        limitCondition = limitCondition.replaceAll("''", "'");
                    }
                }

                EnumAuthPassDirection direction = EnumAuthPassDirection
                        .valueOf(rs.getInt("auth_pass_direction"));

                OpObjectContainer container = new OpObjectContainer();
                container.setNo(rs.getInt("container_no"));
                container.setName(rs.getString("container_name"));
                container.setOpObjectType(type);
                container.setTableName(rs.getString("table_name").toUpperCase());
                container.setIdColName(rs.getString("id_col_name"));
                container.setNameColName(rs.getString("name_col_name"));
                container.setPidColName(rs.getString("pid_col_name"));
                container.setDomainColName(rs.getString("domain_col_name"));
                container.setLimitCondition(limitCondition);
                container.setAuthPassDirection(direction);
                container.setProductNo(rs.getInt("product_no"));

                container.setEffDateColName(rs.getString("eff_date_col_name"));
                container.setIneffDateColName(rs
                        .getString("ineff_date_col_name"));
                container.setUpdateDateColName(rs
                        .getString("update_date_col_name"));

                list.add(container);
            }
        }
        catch (Exception ex)
        {
            // Unlike the other loaders, this one prints the stack trace to standard error before
            // wrapping the failure.
            ex.printStackTrace();
            throw new SysException("查询操作对象容器，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        // toArray with a zero-length array yields an array sized to the list.
        return (OpObjectContainer[]) list.toArray(new OpObjectContainer[0]);
    }

    /**
     * Same as queryAllOpObjContainer but limited to one product number. A product with no
     * containers gives an empty array.
     */
    @Override
    public OpObjectContainer[] queryProductOpObjContainer(int productNo,
            Connection conn) throws FLException
    {
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        List list = null;

        try
        {
            stmt = conn.createStatement();

            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.product_no,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPOBJECT_CONTAINER a,TABF_OPOBJECT_TYPE b where a.product_no="
                    + productNo + " and a.type_no=b.type_no";

            rs = stmt.executeQuery(sql);

            list = new ArrayList();

            while (rs.next())
            {
                // The direction is read before the type here; the order does not matter because
                // every column is fetched by name.
                EnumAuthPassDirection direction = EnumAuthPassDirection
                        .valueOf(rs.getInt("auth_pass_direction"));

                OpObjectType type = new OpObjectType();
                type.setNo(rs.getInt("type_no"));
                type.setName(rs.getString("type_name"));

                String limitCondition = rs.getString("limit_condition");

                if (limitCondition != null && limitCondition.length() > 0)
                {
                    if (limitCondition.indexOf("''") != -1)
                    {
                        limitCondition = limitCondition.replaceAll("''", "'");
                    }
                }

                OpObjectContainer container = new OpObjectContainer();
                container.setNo(rs.getInt("container_no"));
                container.setName(rs.getString("container_name"));
                container.setOpObjectType(type);
                container.setTableName(rs.getString("table_name").toUpperCase());
                container.setIdColName(rs.getString("id_col_name"));
                container.setNameColName(rs.getString("name_col_name"));
                container.setPidColName(rs.getString("pid_col_name"));
                container.setDomainColName(rs.getString("domain_col_name"));
                container.setLimitCondition(limitCondition);
                container.setAuthPassDirection(direction);

                container.setProductNo(rs.getInt("product_no"));

                container.setEffDateColName(rs.getString("eff_date_col_name"));
                container.setIneffDateColName(rs
                        .getString("ineff_date_col_name"));
                container.setUpdateDateColName(rs
                        .getString("update_date_col_name"));

                list.add(container);
            }
        }
        catch (Exception ex)
        {
            // Failures use the same message as loadByNo, so the two are not distinguishable by
            // message alone.
            throw new SysException("加载操作对象容器，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        return (OpObjectContainer[]) list.toArray(new OpObjectContainer[0]);
    }
    
    /**
     * 得到某个菜单所在的容器
     */
    @Override
    public OpObjectContainer getMenuContainer(int menuNo, Connection conn) throws FLException
    {
        // Finds the container whose table is TAB_MENU within the product the menu belongs to: the
        // menu row supplies product_no, and the container must match it and have that upper-cased
        // table name. Returns null when the menu does not exist or its product has no such
        // container.
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        OpObjectContainer container = null;

        try
        {
            stmt = conn.createStatement();

            // The table name is compared after upper-casing, so a stored name in any case matches.
            sql = "select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.product_no,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,a.type_no from TAB_OPOBJECT_CONTAINER a,TAB_MENU b where a.product_no=b.product_no  and upper(a.table_name)=" +
                  "'" + "TAB_MENU" + "' and b.menu_no=" + menuNo;

            rs = stmt.executeQuery(sql);

            // If a product has several TAB_MENU containers, only the first row returned is used.
            if (rs.next())
            {
                // type_name is not selected and the type table is not joined, so the returned type
                // carries only its number, unlike the other loaders.
                OpObjectType type = new OpObjectType();
                type.setNo(rs.getInt("type_no"));

                String limitCondition = rs.getString("limit_condition");

                if (limitCondition != null && limitCondition.length() > 0)
                {
                    if (limitCondition.indexOf("''") != -1)
                    {
                        limitCondition = limitCondition.replaceAll("''", "'");
                    }
                }

                // Same integer-to-enum conversion as the other loaders.
                EnumAuthPassDirection direction = EnumAuthPassDirection
                        .valueOf(rs.getInt("auth_pass_direction"));

                container = new OpObjectContainer();
                container.setNo(rs.getInt("container_no"));
                container.setName(rs.getString("container_name"));
                container.setOpObjectType(type);
                container.setTableName(rs.getString("table_name").toUpperCase());
                container.setIdColName(rs.getString("id_col_name"));
                container.setNameColName(rs.getString("name_col_name"));
                container.setPidColName(rs.getString("pid_col_name"));
                container.setDomainColName(rs.getString("domain_col_name"));
                container.setLimitCondition(limitCondition);
                container.setAuthPassDirection(direction);
                container.setProductNo(rs.getInt("product_no"));

                container.setEffDateColName(rs.getString("eff_date_col_name"));
                container.setIneffDateColName(rs
                        .getString("ineff_date_col_name"));
                container.setUpdateDateColName(rs
                        .getString("update_date_col_name"));
            }
        }
        catch (Exception ex)
        {
            throw new SysException("加载菜单容器，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        // Null when no container row matched.
        return container;
    }

    /**
     * 得到所有的有效菜单和容器的映射
     */
    @Override
    public HashMap getAllEffMenuContainerMapping(Connection conn) throws FLException
    {
        String sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Created before the try, so a query with no rows returns an empty map rather than null.
        HashMap map = new HashMap();

        try
        {
            stmt = conn.createStatement();

            // Keeps only menus in effect now, meaning eff_date is not later than the database
            // clock and ineff_date is either empty or later. sysdate is Oracle's current date and
            // time.
            sql = "select a.menu_no, b.container_no " +
                  "from TAB_MENU a, TAB_OPOBJECT_CONTAINER b " +
                  " where a.product_no=b.product_no  and a.eff_date <= sysdate and (ineff_date is null or ineff_date > sysdate) " +
                  " and upper(b.table_name)=" + "'" + "TAB_MENU" + "'";

            rs = stmt.executeQuery(sql);

            while (rs.next())
            {
                // Keys and values are the strings read from the numeric columns; for example, menu
                // 12 in a product whose TAB_MENU container is 3 maps "12" to "3". With several
                // such containers in one product, put keeps the last row returned for each menu.
                map.put(rs.getString("menu_no"), rs.getString("container_no"));                
            }
        }
        catch (Exception ex)
        {
            throw new SysException("加载菜单容器映射，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }

        // The map is a fresh instance built by this call, so the caller can modify it.
        return map;
    }
}
