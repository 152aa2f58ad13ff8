/*
 * Fills the role-permission history table TAB_OPOBJECT_ROLE_HIS and reads entries back from it.
 * Rows arrive either from an in-memory RolePermission (insert) or are copied straight from
 * TAB_OPOBJECT_ROLE by INSERT ... SELECT, matched per permission or for a whole role. Each row
 * gets update_date set from the database clock at the moment it is written.
 * getAllDeleteRolePermission then returns PASSED history rows whose update_date is at or after a
 * given time. All statements run on the caller's connection, and any failure is wrapped in
 * SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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

public class RolePermissionHistoryDaoImpl implements RolePermissionHistoryDao {

	private static final Log log = LogConfig.getLog(RolePermissionHistoryDaoImpl.class);

	public void insert(RolePermission permission, Connection connection)
			throws SysException {

		PreparedStatement statement = null;

		try {
			StringBuffer buf = new StringBuffer(50);
			buf.append("INSERT INTO ").append(getTablename());
			buf.append(" (seq_no,opobject_container_no,opobject_no,role_no,auth");
			buf.append("  ,product_no,domain_no");
			buf.append("  ,audit_flag,auth_person,auth_date");
			buf.append("  ,audit_person,audit_date,update_date");
			buf.append(" ) VALUES (");
			buf.append(" ?,?,?,?,?");
			buf.append(" ,?,?");
			buf.append(" ,?,?,?");
			// update_date comes from now() on the database, never from the permission object.
			buf.append(" ,?,?,now()");
			buf.append(" )");
			// paramsIndex advances with each bind, so the order of the set calls below must match
			// the twelve placeholders in the column list.
			int paramsIndex = 1;

			statement = connection.prepareStatement(buf.toString());
			statement.setInt(paramsIndex++, permission.getSeqNo());
			statement.setInt(paramsIndex++, permission.getOpobjectContainerNo());
			statement.setInt(paramsIndex++, permission.getOpobjectNo());
			statement.setInt(paramsIndex++, permission.getRoleNo());
			statement.setInt(paramsIndex++, permission.getAuth());

			statement.setInt(paramsIndex++, permission.getProductNo());
			statement.setInt(paramsIndex++, permission.getDomainNo());

			// The audit flag is stored as the string form of its integer value.
			statement.setString(paramsIndex++, String.valueOf(permission
					.getAuditFlag().toInt()));
			statement.setString(paramsIndex++, permission.getAuthPerson());
			// Binding through StatementCreatorUtils with an explicit SQL type lets a null date or
			// audit person be sent as a typed SQL null.
			StatementCreatorUtils.setParameterValue(statement, paramsIndex++,
					new SqlParameter(Types.TIMESTAMP), permission.getAuthDate());

			StatementCreatorUtils.setParameterValue(statement, paramsIndex++,
					new SqlParameter(Types.VARCHAR), permission
							.getAuditPerson());
			StatementCreatorUtils.setParameterValue(statement, paramsIndex++,
					new SqlParameter(Types.TIMESTAMP), permission
							.getAuditDate());

			log.debug("preparing insert,SQL==>" + buf);

			statement.executeUpdate();
		} catch (Exception ex) {
			throw new SysException("保存操作对象角色权限信息,数据库异常.", ex);
		} finally {
			DBUtil.freeStatement(statement);
		}

	}

	/**
	 * Single source of the history table name, used by all four statements in this class.
	 */
	private String getTablename() {
		return "TAB_OPOBJECT_ROLE_HIS";
	}

	public void transferPermissionToHistory(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Connection connection) throws SysException {

		PreparedStatement statement = null;

		try {
			StringBuffer buf = new StringBuffer(50);

			buf.append("INSERT INTO ").append(getTablename());
			buf.append(" (seq_no, opobject_container_no,opobject_no,role_no,auth");
			buf.append("  ,product_no,domain_no");
			buf.append("  ,audit_flag,auth_person,auth_date");
			buf.append("  ,audit_person,audit_date,update_date");	
			buf.append(" ) ");
			buf.append(" SELECT ");
			buf.append("   seq_no, opobject_container_no,opobject_no,role_no,auth");
			buf.append("   ,product_no,domain_no");
			buf.append("   ,audit_flag,auth_person,auth_date");
			// Every column is copied from the live row except update_date, which is stamped with
			// the transfer time.
			buf.append("   ,audit_person,audit_date,now()");			
			buf.append("  FROM ").append("TAB_OPOBJECT_ROLE");
			buf.append("  WHERE ");
			buf.append("    opobject_container_no=?");
			buf.append("   AND opobject_no=?");
			buf.append("   AND role_no=?");
			buf.append("   AND auth=?");
			buf.append("   AND domain_no=?");
			// Only rows matching all six conditions are copied. product_no is not filtered, and
			// zero matches inserts nothing without an error.
			buf.append("   AND audit_flag=?");

			int paramsIndex = 1;
			statement = connection.prepareStatement(buf.toString());

			// Container and object numbers come from the permission's resource, and its action is
			// matched against the auth column.
			statement.setInt(paramsIndex++, permission.getResource()
					.getOpObjectContainer().getNo());
			statement.setInt(paramsIndex++, permission.getResource().getNo());

			statement.setInt(paramsIndex++, role.getNo());
			statement.setInt(paramsIndex++, permission.getAction());

			statement.setInt(paramsIndex++, role.getDomainNo());
			statement.setString(paramsIndex++, String.valueOf(auditFlag
					.toInt()));

			log.debug("preparing transferPermissionToHistory,SQL==>" + buf);

			statement.executeUpdate();
		} catch (Exception ex) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", ex);
		} finally {
			DBUtil.freeStatement(statement);
		}
	}

	public void transferPermissionToHistoryByRole(RolePrincipal role,EnumAuditFlag auditFlag,
			Connection connection) throws SysException {

		PreparedStatement statement = null;

		try {
			StringBuffer buf = new StringBuffer(50);
			
			buf.append("INSERT INTO ").append(getTablename());
			buf.append(" (seq_no,opobject_container_no,opobject_no,role_no,auth");
			buf.append("  ,product_no,domain_no");
			buf.append("  ,audit_flag,auth_person,auth_date");
			buf.append("  ,audit_person,audit_date,update_date");	
			buf.append(" ) ");
			buf.append(" SELECT ");
			buf.append("   seq_no,opobject_container_no,opobject_no,role_no,auth");
			buf.append("   ,product_no,domain_no");
			buf.append("   ,audit_flag,auth_person,auth_date");
			buf.append("   ,audit_person,audit_date,now()");
			buf.append("  FROM ").append("TAB_OPOBJECT_ROLE");
			buf.append("  WHERE ");
			buf.append("   role_no=?");
			buf.append("   AND domain_no=?");
			// Copies every live row of the role within the role's own domain that carries the
			// given audit flag, whatever object or action it covers.
			buf.append("   AND audit_flag=?");

			int paramsIndex = 1;
			statement = connection.prepareStatement(buf.toString());

			statement.setInt(paramsIndex++, role.getNo());

			statement.setInt(paramsIndex++, role.getDomainNo());
			statement.setString(paramsIndex++, String.valueOf(auditFlag
					.toInt()));

			log.debug("roleNo:" + role.getNo() + "domainNo:" + role.getDomainNo() + "audit:" + auditFlag.toInt());
			log.debug("preparing transferPermissionToHistoryByRoleNo,SQL==>" + buf);

			statement.executeUpdate();
		} catch (Exception ex) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", ex);
		} finally {
			DBUtil.freeStatement(statement);
		}
		
		
	}

	public RolePermission[] getAllDeleteRolePermission(Date lastNewSynDate,
			Connection connection) throws SysException {

		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			StringBuffer buf = new StringBuffer(50);

			buf.append("SELECT ");
		buf.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			buf.append("  ,product_no,domain_no");
			buf.append("  ,audit_flag,auth_person,auth_date");
			buf.append("  ,audit_person,audit_date");

			buf.append(" FROM ").append(getTablename());
			buf.append(" WHERE ");
			buf.append("  audit_flag=?");
			// The comparison is inclusive, so a row stamped exactly at lastNewSynDate is returned
			// again on a later call that uses the same time.
			buf.append("  AND update_date>=?");

			int paramsIndex = 1;
			statement = connection.prepareStatement(buf.toString());

			// Only history rows with the PASSED flag are selected.
			statement.setString(paramsIndex++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));

			StatementCreatorUtils.setParameterValue(statement, paramsIndex++,
					new SqlParameter(Types.TIMESTAMP), lastNewSynDate);

			rs = statement.executeQuery();

			List<RolePermission> listResult = new ArrayList<RolePermission>();
			while (rs.next()) {
				// RolePermission.copy builds the object from the current row of the result set.
				RolePermission permission = RolePermission.copy(rs);
				listResult.add(permission);
			}
			// No matching rows yields an empty array.
			return listResult.toArray(new RolePermission[0]);
		} catch (Exception ex) {
			throw new SysException("获取所有删除的角色权限记录,数据库异常.", ex);
		} finally {
			DBUtil.freeResource(statement, rs);
		}

	}
}
