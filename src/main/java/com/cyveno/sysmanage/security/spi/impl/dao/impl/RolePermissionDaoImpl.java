/*
 * Stores, audits, deletes and queries role permission rows in one table over a JDBC Connection
 * that the caller supplies. Each method builds its SQL, binds values by position, runs one
 * statement, and turns any exception into a SysException. It frees the statement and any result
 * set in a finally block, but never commits, rolls back or closes the connection. The sign of the
 * auth column separates grants (positive) from denials (negative): isDeny negates the action
 * before looking it up, and getOperationsForRole keeps only positive auths. Audit flags are stored
 * as the string form of their int value, and the only shared state is a static logger.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.Operation;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.RolePermissionDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.util.Assert;

/**
 * Stateless apart from the static logger, so one instance can serve many callers, each with its
 * own connection.
 */
public class RolePermissionDaoImpl implements RolePermissionDao {

	/**
	 * Used only to log the SQL text at debug level before updates; bound values are not logged.
	 */
	private final static Log log = LogConfig
			.getLog(RolePermissionDaoImpl.class);

	/**
	 * Deletes the NOTAUDITED and the UNPASSED row for this role and permission, so only a PASSED
	 * row can remain.
	 */
	public void deleteInActivePermission(RolePrincipal role,
			InternalPermission permission, Connection conn) throws SysException {
		// Two separate statements run here. If the second one fails, the first delete has already
		// run on the connection, and undoing it depends on the caller's transaction.
		delete(role, permission, EnumAuditFlag.NOTAUDITED, conn);
		delete(role, permission, EnumAuditFlag.UNPASSED, conn);
	}

	/**
	 * Same lookup as isExistsRecord, but the role is replaced by the one createProductAbstractRole
	 * builds from this role's product and domain numbers. The permission and the audit flag are
	 * passed through unchanged.
	 */
	public boolean isExistsRecordWithAllRole(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		// The caller's role is only used as a source of the product and domain numbers. Its own
		// role number plays no part in the lookup.
		RolePrincipal produtAbstractRole = RolePrincipal
				.createProductAbstractRole(role.getProductNo(), role
						.getDomainNo());
		return isExistsRecord(produtAbstractRole, permission, auditFlag, conn);
	}

	/**
	 * Same lookup as isExistsRecord, but the permission is replaced by the container-level one
	 * that createContainerAbstractPermission builds. It uses the resource's container number, the
	 * resource's domain number and the original action, so the resource and its container must be
	 * non-null.
	 */
	public boolean isExistsRecordWithAllOpObjectOfContainer(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		InternalPermission abstrctPermission = InternalPermission
				.createContainerAbstractPermission(permission.getResource()
						.getOpObjectContainer().getNo(), permission
						.getResource().getDomainNo(), permission.getAction());
		return isExistsRecord(role, abstrctPermission, auditFlag, conn);
	}

	/**
	 * Returns true when at least one row matches all six key columns exactly. The domain comes
	 * from the role, not from the permission's resource. The action is matched as given, sign
	 * included, so a negative action looks for a deny row.
	 */
	public boolean isExistsRecord(RolePrincipal role,
			InternalPermission permission, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		// Spring's Assert throws IllegalArgumentException here. Because this happens before the
		// try, it reaches the caller unwrapped rather than as a SysException.
		Assert.notNull(auditFlag, "审核标志不能为null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append("SELECT COUNT(1) mycount FROM ").append(
					this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   opobject_container_no=?");
			sqlBuffer.append("  AND opobject_no=?");
			sqlBuffer.append("  AND role_no=?");
			sqlBuffer.append("  AND auth=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("  AND audit_flag=?");

			// Bind order must follow the WHERE clause: container, object, role, auth, domain,
			// audit flag. The same order is used by delete and the single-row getRolePermission.
			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, permission.getResource()
					.getOpObjectContainer().getNo());
			pstmt.setInt(index++, permission.getResource().getNo());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, permission.getAction());
			pstmt.setInt(index++, role.getDomainNo());
			// The flag column is compared as text. For example, a flag whose toInt() is 2 is bound
			// as the string "2".
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			// COUNT always returns exactly one row, so the next() check is only a guard. The
			// answer rests on the count being above zero.
			if (rs.next()) {
				int count = rs.getInt("mycount");
				if (count > 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new SysException("获取操作对象角色权限信息,数据库异常.", e);
		} finally {
			// Releases both the statement and the result set on every path, including the early
			// return true.
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Answers whether a passed deny row exists for this permission, checking three scopes in order
	 * and stopping at the first hit. The action must be a positive grant code, or the assertion
	 * throws IllegalArgumentException.
	 */
	public boolean isDeny(RolePrincipal role, InternalPermission permission,
			Connection conn) throws SysException {
		Assert.isTrue(permission.getAction() > 0, "要检查的权限操作必须大于0");

		// 转换权限符号
		InternalPermission denyPermisson = new InternalPermission();
		denyPermisson.copy(permission);
		// Builds the deny form of the action on a copy, so the caller's permission keeps its
		// positive action. For example, action 3 becomes -3 and the lookups search auth = -3.
		denyPermisson.setAction(-Math.abs(permission.getAction()));

		// Only audited-and-passed deny rows count. Pending or rejected denials have no effect on
		// the answer.
		EnumAuditFlag passed = EnumAuditFlag.PASSED;

		// 检查直接对该对象是否禁止
		if (this.isExistsRecord(role, denyPermisson, passed, conn)) {
			return true;
		}

		// 检查容器内全部操作对象
		else if (this.isExistsRecordWithAllOpObjectOfContainer(role,
				denyPermisson, passed, conn)) {
			return true;
		}

		// 检查全部角色
		else if (this.isExistsRecordWithAllRole(role, denyPermisson, passed,
				conn)) {
			return true;
		}

		else {
			return false;
		}

	}

	/**
	 * Inserts one row and returns its new sequence number. The number is also written back into
	 * the passed RolePermission.
	 */
	public int insert(RolePermission permission, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append("INSERT INTO ").append(this.getTablename());
			sqlBuffer
					.append(" (seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date,update_date");
			sqlBuffer.append(" ) VALUES (");
			sqlBuffer.append(" ?,?,?,?,?");
			sqlBuffer.append(" ,?,?");
			sqlBuffer.append(" ,?,?,?");
			// update_date is filled by the database's SYSDATE rather than bound. The other twelve
			// placeholders are bound below in column order.
			sqlBuffer.append(" ,?,?,SYSDATE");
			sqlBuffer.append(" )");

			int index = 1;
			// The sequence value is taken before the statement is prepared and stored on the
			// object. If the insert then fails, the object still holds that number even though no
			// row was written.
			permission.setSeqNo(this.nextId(conn));
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, permission.getSeqNo());
			pstmt.setInt(index++, permission.getOpobjectContainerNo());
			pstmt.setInt(index++, permission.getOpobjectNo());
			pstmt.setInt(index++, permission.getRoleNo());
			pstmt.setInt(index++, permission.getAuth());
			pstmt.setInt(index++, permission.getProductNo());
			pstmt.setInt(index++, permission.getDomainNo());
			pstmt
					.setString(index++, String.valueOf(permission
							.getAuditFlag().toInt()));
			// auth_person is bound with plain setString. The next three values go through
			// StatementCreatorUtils with an explicit SQL type, so a null date or audit person is
			// sent as a typed SQL NULL.
			pstmt.setString(index++, permission.getAuthPerson());
			StatementCreatorUtils.setParameterValue(pstmt, index++,
					new SqlParameter(Types.TIMESTAMP), permission
							.getAuthDate());
			StatementCreatorUtils.setParameterValue(pstmt, index++,
					new SqlParameter(Types.VARCHAR), permission
							.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pstmt, index++,
					new SqlParameter(Types.TIMESTAMP), permission
							.getAuditDate());
			log.debug("preparing insert,SQL==>" + sqlBuffer);
			pstmt.executeUpdate();

			// Returns the same number that was stored on the object and written to seq_no.
			return permission.getSeqNo();
		} catch (Exception e) {
			throw new SysException("保存操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * Reads the next value of TAB_OPOBJECT_ROLE_SEQ as a string and parses it as an int. A
	 * non-numeric or out-of-range value throws NumberFormatException, which insert catches and
	 * wraps in SysException.
	 */
	private int nextId(Connection conn) throws NumberFormatException,
			SysException {
		String id = DBUtil.getNextVal("TAB_OPOBJECT_ROLE_SEQ", conn);
		return Integer.parseInt(id);
	}

	/**
	 * Checks only for an exact, passed grant row for this object and role. Unlike isDeny, there is
	 * no fallback to the container-level or product-level scopes.
	 */
	public boolean hasGranted(RolePrincipal role,
			InternalPermission permission, Connection conn) throws SysException {
		Assert.isTrue(permission.getAction() > 0, "要检查的权限操作必须大于0");
		// The action was asserted positive just above, so this lookup can only match grant rows,
		// never deny rows.
		return this.isExistsRecord(role, permission, EnumAuditFlag.PASSED, conn);
	}

	/**
	 * Deletes the rows matching the same six-column key as isExistsRecord. Matching no rows is not
	 * an error. A null auditFlag fails inside the try, so it surfaces as SysException.
	 */
	public void delete(RolePrincipal role, InternalPermission permission,
			EnumAuditFlag auditFlag, Connection conn) throws SysException {
		PreparedStatement pstmt = null;

		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append(" DELETE FROM ").append(this.getTablename());
			sqlBuffer.append("  WHERE ");
			sqlBuffer.append("    opobject_container_no=?");
			sqlBuffer.append("   AND opobject_no=?");
			sqlBuffer.append("   AND role_no=?");
			sqlBuffer.append("   AND auth=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, permission.getResource()
					.getOpObjectContainer().getNo());
			pstmt.setInt(index++, permission.getResource().getNo());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, permission.getAction());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			log
					.debug("preparing delete tab_opobject_role,SQL==>"
							+ sqlBuffer);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * Deletes the single row with this sequence number, whatever its audit flag. A missing number
	 * silently deletes nothing.
	 */
	public void delete(int seqNo, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append("DELETE FROM ").append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   seq_no=?");

			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(1, seqNo);

			log.debug("preparing delete,SQL==>" + sqlBuffer);

			pstmt.executeUpdate();

		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * Deletes every row of this role in the role's domain that carries the given flag, across all
	 * containers, objects and auth values.
	 */
	public void deleteByRole(RolePrincipal role, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {

		PreparedStatement pstmt = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append(" DELETE FROM ").append(this.getTablename());
			sqlBuffer.append("  WHERE ");
			sqlBuffer.append("   role_no=?");
			sqlBuffer.append("   AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			log.debug("preparing deleteByRoleNo tab_opobject_role,SQL==>"
					+ sqlBuffer);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * Every statement in this class takes its table name from here. A subclass that overrides it
	 * redirects all of them, as long as the other table has the same columns.
	 */
	protected String getTablename() {
		return "TAB_OPOBJECT_ROLE";
	}

	

	/**
	 * Sets the audit outcome on one row by sequence number and refreshes update_date through
	 * SYSDATE, so getAllUpdateRolePermission picks up the change. The affected row count is not
	 * checked, so an unknown seqNo silently changes nothing.
	 */
	public void audit(int seqNo, EnumAuditFlag auditFlag, String auditPerson,
			Date auditDate, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append(" UPDATE ").append(
					this.getTablename());
			sqlBuffer
					.append(" SET audit_flag = ?,audit_person =?,audit_date =?,update_date=SYSDATE");
			sqlBuffer.append(" WHERE seq_no=?");
			// 更新审核信息
			int index = 1;
			// 1 update audit flag
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));
			// 2 update audit person
			pstmt.setString(index++, auditPerson);
			// 3 update auditDate
			StatementCreatorUtils.setParameterValue(pstmt, index++,
					new SqlParameter(Types.TIMESTAMP), auditDate);
			// 4 where seqNo
			pstmt.setInt(index++, seqNo);

			log.debug("preparing audit,SQL==>" + sqlBuffer);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作员权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * Returns the row with this sequence number, or null when there is none.
	 */
	public RolePermission getByNo(int seqNo, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ").append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   seq_no=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, seqNo);

			rs = pstmt.executeQuery();
			if (rs.next()) {
				// seq_no identifies at most one row here, so only the first row is mapped.
				return RolePermission.copy(rs);
			}
			return null;
		} catch (Exception e) {
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Builds the list of operations, with display names, that passed grant rows give this role on
	 * this object. Rows are accepted if they match any of four combinations of plain and negated
	 * key values, as bound below.
	 */
	public Operation[] getOperationsForRole(RolePrincipal role, OpObject opObject,
			Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT a.opobject_no,a.role_no,a.auth,a.product_no,a.domain_no,b.auth_name");
			sqlBuffer.append(" FROM ").append(this.getTablename()).append(" a");
			sqlBuffer.append(" LEFT JOIN ").append(
					"TAB_OPOBJECT_AUTH").append(" b");
			// With a LEFT JOIN, an auth that has no name row for the object type still appears,
			// with a null auth_name. If several name rows share the same type_no and auth, that
			// auth is returned once per name row.
			sqlBuffer.append("   ON b.type_no=? AND b.auth=a.auth");

			sqlBuffer.append(" WHERE ");
			// auth>0 drops all deny rows, so the operations returned reflect grants only, with no
			// denial subtracted.
			sqlBuffer.append("     a.auth>0 and a.domain_no=? and a.audit_flag=?");
			sqlBuffer.append("    AND ((a.opobject_container_no=? AND a.opobject_no=? AND a.role_no=?)");

			// Writing -? makes the column match the negation of the bound value. For example,
			// binding 7 matches a stored -7.
			sqlBuffer.append("      OR (a.opobject_container_no=-? AND a.opobject_no=-? AND a.role_no=?)");

			sqlBuffer.append("      OR (a.opobject_container_no=? AND a.opobject_no=? AND a.role_no=-?)");

			sqlBuffer
					.append("      OR (a.opobject_container_no=-? AND a.opobject_no=-? AND a.role_no=-?))");

			int index = 1;
			// There are fifteen placeholders, bound strictly in SQL order: the join type_no
			// first, then a.domain_no and a.audit_flag, then three per OR branch. Reordering the
			// OR branches means reordering these bindings too.
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, opObject.getOpObjectContainer()
					.getOpObjectType().getNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			pstmt.setInt(index++, opObject.getOpObjectContainer().getNo());
			pstmt.setInt(index++, opObject.getNo());
			pstmt.setInt(index++, role.getNo());

			pstmt.setInt(index++, role.getProductNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setInt(index++, role.getNo());

			pstmt.setInt(index++, opObject.getOpObjectContainer().getNo());
			pstmt.setInt(index++, opObject.getNo());
			pstmt.setInt(index++, role.getProductNo());

			pstmt.setInt(index++, role.getProductNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setInt(index++, role.getProductNo());

			rs = pstmt.executeQuery();

			// One Operation is made per result row with no de-duplication. An auth matched by more
			// than one OR branch therefore appears more than once.
			List result = new ArrayList();
			while (rs.next()) {
				Operation operation = new Operation();
				operation.setAuth(rs.getInt("auth"));
				operation.setAuthName(rs.getString("auth_name"));
				// Every operation returned is marked available, because only passed grant rows
				// reach this loop.
				operation.setAvailable(true);
				result.add(operation);
			}

			// Returns an empty array, never null, when nothing matches.
			return (Operation[]) result.toArray(new Operation[0]);
		} catch (Exception e) {
			throw new SysException("取得操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns the row matching the exact six-column key, or null when there is none. If several
	 * rows match, only the first one returned by the database is used, and its order is not fixed
	 * by the query.
	 */
	public RolePermission getRolePermission(RolePrincipal role,
			 InternalPermission permission, EnumAuditFlag auditFlag, Connection conn) throws SysException{
    	
    	PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("    opobject_container_no=?");
			sqlBuffer.append("   AND opobject_no=?");
			sqlBuffer.append("   AND role_no=?");
			sqlBuffer.append("   AND auth=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, permission.getResource()
					.getOpObjectContainer().getNo());
			pstmt.setInt(index++, permission.getResource().getNo());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, permission.getAction());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			// No ORDER BY is used, so with duplicate keys which row comes back is up to the
			// database.
			if (rs.next()) {
				return RolePermission.copy(rs);
			}
			return null;

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}       
    	
    }
	
	/**
	 * Returns every row for this role on this object in the role's domain with the given flag.
	 * Grants and denials of all auth values are included, and an empty array means no match.
	 */
	public RolePermission[] getRolePermission(RolePrincipal role,
			OpObject opObject, EnumAuditFlag auditFlag, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("    opobject_container_no=?");
			sqlBuffer.append("   AND opobject_no=?");
			sqlBuffer.append("   AND role_no=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, opObject.getOpObjectContainer().getNo());
			pstmt.setInt(index++, opObject.getNo());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns every row of the role in its domain with the given flag, across all objects and auth
	 * values.
	 */
	public RolePermission[] getRolePermission(RolePrincipal role,
			EnumAuditFlag auditFlag, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   role_no=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
	/**
	 * Returns passed rows of every role in one domain and container whose auth equals the given
	 * value exactly. A negative auth therefore selects deny rows.
	 */
	public RolePermission[] getAllEffRolePermission(int domainNo, int containerNo, int auth, Connection conn)throws SysException{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   opobject_container_no=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");
			sqlBuffer.append("   AND auth=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, containerNo);
			pstmt.setInt(index++, domainNo);
			pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			pstmt.setInt(index++, auth);

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			// The auth value is put into the message so the failing query can be told apart from
			// the other getAllEffRolePermission overloads.
			throw new SysException("获取权限值为"+auth+"的所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
	/**
	 * Returns every passed row in one domain, for all roles, objects and auth values, grants and
	 * denials alike.
	 */
	public RolePermission[] getAllEffRolePermission(int domainNo, Connection conn)throws SysException{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append(" domain_no=?");
			sqlBuffer.append("   AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, domainNo);
			pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
	/**
	 * Returns every passed row in the table, with no domain filter, so the result grows with the
	 * whole table.
	 */
	public RolePermission[] getAllEffRolePermission(Connection conn)throws SysException{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("   audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
	/**
	 * Returns passed rows whose update_date is at or after the given time, where insert and audit
	 * set update_date through SYSDATE. Deleted rows cannot show up here, because they no longer
	 * exist.
	 */
	public RolePermission[] getAllUpdateRolePermission(Date lastUpdateDate, Connection conn)throws SysException{
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("  audit_flag=?");
			// The comparison is inclusive. A row stamped exactly at lastUpdateDate is returned
			// again if the same boundary is reused on the next call.
			sqlBuffer.append("  AND update_date>=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			// Bound as a typed TIMESTAMP. A null date compares as unknown in SQL, so no rows are
			// returned.
			StatementCreatorUtils.setParameterValue(pstmt, index++,
					new SqlParameter(Types.TIMESTAMP), lastUpdateDate);
			
			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有变化的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
	
	/**
	 * Returns the rows of this role, in its domain, on any object in the given container, whose
	 * auth equals the value exactly and whose flag matches.
	 */
	public RolePermission[] getRolePermission(RolePrincipal role, int opobjectContainerNo,
			int auth, EnumAuditFlag auditFlag, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("  role_no=?");
			sqlBuffer.append("  AND opobject_container_no=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("  AND auth=?");
			sqlBuffer.append("  AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, opobjectContainerNo);
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setInt(index++, auth);
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
		
	}
	
	/**
	 * Like the container query above, but returns the grant row and the deny row for the same
	 * action together, so the caller can weigh them against each other.
	 */
	public RolePermission[] getRolePermissionIncludeDenyAndGrant(RolePrincipal role, 
			int opobjectContainerNo, int auth, EnumAuditFlag auditFlag, Connection conn)
			throws SysException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			sqlBuffer
					.append("SELECT ");
			sqlBuffer
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			sqlBuffer.append("  ,product_no,domain_no");
			sqlBuffer
					.append("  ,audit_flag,auth_person,auth_date");
			sqlBuffer.append("  ,audit_person,audit_date");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(this.getTablename());
			sqlBuffer.append(" WHERE ");
			sqlBuffer.append("  role_no=?");
			sqlBuffer.append("  AND opobject_container_no=?");
			sqlBuffer.append("  AND domain_no=?");
			sqlBuffer.append("  AND (auth=? or auth=?)");
			sqlBuffer.append("  AND audit_flag=?");

			int index = 1;
			pstmt = conn.prepareStatement(sqlBuffer.toString());
			pstmt.setInt(index++, role.getNo());
			pstmt.setInt(index++, opobjectContainerNo);
			pstmt.setInt(index++, role.getDomainNo());
			pstmt.setInt(index++, auth);
			// Binds the opposite sign of auth. For auth 4, rows with auth 4 or -4 match. For auth
			// -4 the pair is the same, and for auth 0 both placeholders are 0.
			pstmt.setInt(index++, -auth);
			pstmt.setString(index++, String.valueOf(auditFlag.toInt()));

			rs = pstmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(RolePermission.copy(rs));
			}
			return (RolePermission[]) result.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}
}
