/*
 * Keeps the history of role permissions on operation objects in TAB_OPOBJECT_ROLE_HIS. Rows are
 * added one at a time from a RolePermission, or in bulk by copying matching rows of
 * TAB_OPOBJECT_ROLE with INSERT ... SELECT. Each row is stamped with the database SYSDATE in
 * update_date. getAllDeleteRolePermission reads history back by that stamp and returns rows with
 * the PASSED audit flag recorded at or after a given time. All statements run on the caller's
 * connection, and any failure is rethrown as SysException with the original cause attached.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * <p>Title:操作对象角色权限信息历史记录数据实现类 </p>
 */
public class RolePermissionHistoryDaoImpl implements RolePermissionHistoryDao {
    private static final Log log = LogConfig.getLog(
            RolePermissionHistoryDaoImpl.class);

    public RolePermissionHistoryDaoImpl() {
    }

    /**
     * 插入一条历史记录
     * @param obj RolePermission
     * @param conn Connection
     * @throws SysException
     */
    public void insert(RolePermission obj, Connection conn) throws SysException {
        PreparedStatement stmt = null;

        try {
            // Lists thirteen columns but binds only twelve placeholders, because update_date is
            // set by SYSDATE on the database side and not taken from the object.
            StringBuffer buffer = new StringBuffer(50);
            buffer.append("INSERT INTO ").append(getTablename()).append(" (");
            buffer.append("seq_no,opobject_container_no,opobject_no,role_no,auth");
            buffer.append("  ,product_no,domain_no");
            buffer.append("  ,audit_flag,auth_person,auth_date");
            buffer.append("  ,audit_person,audit_date,update_date");
            buffer.append(" ) VALUES (");
            buffer.append(" ?,?,?,?,?");
            buffer.append(" ,?,?");
            buffer.append(" ,?,?,?");
            buffer.append(" ,?,?,SYSDATE");
            buffer.append(" )");

            //为sql语句赋值
            int index = 1;
            stmt = conn.prepareStatement(buffer.toString());
            // The index starts at 1 and advances once per bind, so the order of these calls must
            // match the column order built above.
            stmt.setInt(index++, obj.getSeqNo());
            stmt.setInt(index++, obj.getOpobjectContainerNo());
            stmt.setInt(index++, obj.getOpobjectNo());
            stmt.setInt(index++, obj.getRoleNo());
            stmt.setInt(index++, obj.getAuth());
            stmt.setInt(index++, obj.getProductNo());
            stmt.setInt(index++, obj.getDomainNo());

            // The audit flag is stored as the decimal string of its int code. The transfer methods
            // and the reader match audit_flag in the same string form.
            stmt.setString(index++, String.valueOf(obj.getAuditFlag().toInt()));
            stmt.setString(index++, obj.getAuthPerson());
            // Spring's StatementCreatorUtils binds with an explicit SQL type, so a null authDate,
            // auditPerson or auditDate goes in as a SQL null of that type.
            StatementCreatorUtils.setParameterValue(stmt,
                                                    index++,
                                                    new SqlParameter(Types.TIMESTAMP),
                                                    obj.getAuthDate());
            StatementCreatorUtils.setParameterValue(stmt,
                                                    index++,
                                                    new SqlParameter(Types.VARCHAR),
                                                    obj.getAuditPerson());

            StatementCreatorUtils.setParameterValue(stmt,
                                                    index++,
                                                    new SqlParameter(Types.TIMESTAMP),
                                                    obj.getAuditDate());
            log.debug("preparing insert,SQL==>" + buffer);
            stmt.executeUpdate();
        } catch (Exception ex) {
            throw new SysException("保存操作对象角色权限信息,数据库异常.", ex);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * This one table name is shared by insert, both transfer methods and the reader, so they all
     * address the same history table.
     */
    private String getTablename() {
        return "TAB_OPOBJECT_ROLE_HIS";
    }

    /**
     * 根据操作对象,某一操作及角色纬度，将权限块数据移入历史记录表
     *
     * @param grantee RolePrincipal
     * @param permission InternalPermission
     * @param auditFlag EnumAuditFlag
     * @param conn Connection
     * @throws SysException
     */
    public void transferPermissionToHistory(RolePrincipal grantee,
                                            InternalPermission permission,
                                            EnumAuditFlag auditFlag,
                                            Connection conn) throws SysException {
        PreparedStatement stmt = null;

        try {
            // Copies matching rows from TAB_OPOBJECT_ROLE into history with update_date set to
            // SYSDATE. The source rows stay in place, and when nothing matches, no row is inserted
            // and no error is raised.
            StringBuffer buffer = new StringBuffer(50);
            buffer.append("INSERT INTO ").append(getTablename()).append(" (");
            buffer.append(
                    "seq_no, opobject_container_no,opobject_no,role_no,auth");
            buffer.append("  ,product_no,domain_no");
            buffer.append("  ,audit_flag,auth_person,auth_date");
            buffer.append("  ,audit_person,audit_date,update_date");
            buffer.append(" ) ");
            buffer.append(" SELECT ");
            buffer.append("   seq_no, opobject_container_no,opobject_no,role_no,auth");
            buffer.append("   ,product_no,domain_no");
            buffer.append("   ,audit_flag,auth_person,auth_date");
            buffer.append("   ,audit_person,audit_date,SYSDATE");
            buffer.append("  FROM ").append("TAB_OPOBJECT_ROLE");
            buffer.append("  WHERE ");
            buffer.append("    opobject_container_no=?");
            buffer.append("   AND opobject_no=?");
            buffer.append("   AND role_no=?");
            buffer.append("   AND auth=?");
            buffer.append("   AND domain_no=?");
            buffer.append("   AND audit_flag=?");

            //为sql语句赋值
            int index = 1;
            stmt = conn.prepareStatement(buffer.toString());
            // Binds the container number and object number from the permission's resource, then
            // the role number. The permission's action goes into the auth column.
            stmt.setInt(index++, permission.getResource().getOpObjectContainer().getNo());
            stmt.setInt(index++, permission.getResource().getNo());
            stmt.setInt(index++, grantee.getNo());
            stmt.setInt(index++, permission.getAction());
            // The domain comes from the grantee, not from the permission. Only rows with the given
            // audit flag are copied.
            stmt.setInt(index++, grantee.getDomainNo());
            stmt.setString(index++, String.valueOf(auditFlag.toInt()));

            log.debug("preparing transferPermissionToHistory,SQL==>" + buffer);
            stmt.executeUpdate();
        } catch (Exception ex) {
            throw new SysException("删除操作对象角色权限信息,数据库异常.", ex);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * 将某一角色在本域下的全部权限数据移入历史记录表
     *
     * @param grantee RolePrincipal
     * @param auditFlag EnumAuditFlag
     * @param conn Connection
     * @throws SysException
     */
    public void transferPermissionToHistoryByRole(RolePrincipal grantee,
                                                  EnumAuditFlag auditFlag,
                                                  Connection conn) throws
            SysException {
        PreparedStatement stmt = null;

        try {
            // Does the same copy as transferPermissionToHistory but with fewer filters, so every
            // operation-object row for this role in its domain with the given flag is copied. A
            // role with ten such rows adds ten history rows in one statement.
            StringBuffer buffer = new StringBuffer(50);
            buffer.append("INSERT INTO ").append(getTablename()).append(" (");
            buffer.append("seq_no,opobject_container_no,opobject_no,role_no,auth");
            buffer.append("  ,product_no,domain_no");
            buffer.append("  ,audit_flag,auth_person,auth_date");
            buffer.append("  ,audit_person,audit_date,update_date");
            buffer.append(" ) ");
            buffer.append(" SELECT ");
            buffer.append("   seq_no,opobject_container_no,opobject_no,role_no,auth");
            buffer.append("   ,product_no,domain_no");
            buffer.append("   ,audit_flag,auth_person,auth_date");
            buffer.append("   ,audit_person,audit_date,SYSDATE");
            buffer.append("  FROM ").append("TAB_OPOBJECT_ROLE");
            buffer.append("  WHERE ");
            buffer.append("   role_no=?");
            buffer.append("   AND domain_no=?");
            buffer.append("   AND audit_flag=?");

            //为sql语句赋值
            int index = 1;
            stmt = conn.prepareStatement(buffer.toString());
            // The three binds follow the WHERE order role_no, domain_no and audit_flag. The flag
            // uses the same string form as insert.
            stmt.setInt(index++, grantee.getNo());
            stmt.setInt(index++, grantee.getDomainNo());
            stmt.setString(index++, String.valueOf(auditFlag.toInt()));

            log.debug("roleNo:" + grantee.getNo() +
                      "domainNo:" + grantee.getDomainNo() +
                      "audit:" + auditFlag.toInt());

            log.debug("preparing transferPermissionToHistoryByRoleNo,SQL==>" +
                      buffer);
            stmt.executeUpdate();
        } catch (Exception ex) {
            throw new SysException("删除操作对象角色权限信息,数据库异常.", ex);
        } finally {
            DBUtil.freeStatement(stmt);
        }
    }
    /**
     * 获取某一时间点之后的所有已删除记录
     * @param date Date
     * @param conn Connection
     * @return RolePermission[]
     * @throws SysException
     */
    public RolePermission [] getAllDeleteRolePermission(Date date,Connection conn)
            throws SysException {
        PreparedStatement stmt = null;
        ResultSet rs=null;
        try {
            // Reads history rows but leaves out update_date, which is used only as the filter
            // below.
            StringBuffer buffer = new StringBuffer(50);
            buffer.append("SELECT ");
            buffer.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
            buffer.append("  ,product_no,domain_no");
            buffer.append("  ,audit_flag,auth_person,auth_date");
            buffer.append("  ,audit_person,audit_date");
            buffer.append(" FROM ").append(getTablename());
            buffer.append(" WHERE ");
            buffer.append("  audit_flag=?");
            buffer.append("  AND update_date>=?");

            //为sql语句赋值
            int index = 1;
            stmt = conn.prepareStatement(buffer.toString());

            // The audit flag is fixed to PASSED. The comparison update_date>=? is inclusive, so a
            // row stamped exactly at the given date is returned.
            stmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(stmt, index++, new SqlParameter(Types.TIMESTAMP), date);
            rs=stmt.executeQuery();
            List list=new ArrayList();
            while(rs.next()){
                // RolePermission.copy builds each object from the current row of the result set.
                list.add(RolePermission.copy(rs));
            }
            // When no rows match, the result is an empty array rather than null.
            return (RolePermission[]) list.toArray(new RolePermission[]{});
        } catch (Exception ex) {
            throw new SysException("获取所有删除的角色权限记录,数据库异常.", ex);
        } finally {
            DBUtil.freeResource(stmt,rs);
        }
    }
}
