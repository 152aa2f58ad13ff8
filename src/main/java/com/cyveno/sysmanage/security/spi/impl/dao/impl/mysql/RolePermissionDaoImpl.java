/*
 * Stores and reads role permission rows in TAB_OPOBJECT_ROLE over a JDBC connection the caller
 * supplies. Each row holds an operation-object container number, an object number, a role number,
 * an auth value, product and domain numbers, and an audit flag bound as the string form of
 * EnumAuditFlag.toInt(). A positive auth is a grant and its negation is a deny, as isDeny shows.
 * The check methods (hasGranted, isDeny and the two "with all" variants) all go through
 * isExistsRecord, and the write methods insert, audit and delete stamp update_date with now(),
 * which getAllUpdateRolePermission later filters on. No method here commits or rolls back, so
 * transaction control stays with whoever owns the connection.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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
 * <code>RolePermissionDaoImpl</code> 描述:实现RolePermissionDao.
 * <p>
 * 与此文件相关的表： tab_opobject_role<br/>
 * 
 */
public class RolePermissionDaoImpl implements RolePermissionDao {

	/**
	 * Shared by every instance; only the write methods (insert, both delete variants that take a
	 * table key, deleteByRole and audit) log the generated SQL at debug level, and none of the
	 * queries do.
	 */
	private static final Log log = LogConfig
			.getLog(RolePermissionDaoImpl.class);

	@Override
	public void deleteInActivePermission(RolePrincipal principal,
			InternalPermission permission, Connection conn) throws SysException {
		// Removes both non-passed states for the exact container, object, role, auth and domain
		// key, while PASSED rows are left alone. These are two separate statements, so if the
		// second one fails the first has already run on the same connection, and whether it sticks
		// depends on how the caller handles the transaction.
		delete(principal, permission, EnumAuditFlag.NOTAUDITED, conn);
		delete(principal, permission, EnumAuditFlag.UNPASSED, conn);
	}

	@Override
	public boolean isExistsRecordWithAllRole(RolePrincipal principal,
			InternalPermission permission, EnumAuditFlag flag, Connection conn)
			throws SysException {
		// Keeps the permission unchanged but swaps the role for the one
		// RolePrincipal.createProductAbstractRole builds from this principal's product and domain
		// numbers, so the lookup finds rows that apply to every role of the product.
		return isExistsRecord(RolePrincipal.createProductAbstractRole(
				principal.getProductNo(), principal.getDomainNo()), permission,
				flag, conn);
	}

	@Override
	public boolean isExistsRecordWithAllOpObjectOfContainer(
			RolePrincipal principal, InternalPermission permission,
			EnumAuditFlag flag, Connection conn) throws SysException {
		// Keeps the role but swaps the permission for the container-wide one built from the
		// resource's container number, the resource's domain number and the same action, so a row
		// covering every object in the container is found.
		return isExistsRecord(
				principal,
				InternalPermission.createContainerAbstractPermission(permission
						.getResource().getOpObjectContainer().getNo(),
						permission.getResource().getDomainNo(), permission
								.getAction()), flag, conn);
	}

	/**
	 * 判断此角色对此对象的权限，在指定审核标志上是否有记录
	 * 
	 * @param principal
	 *            角色对象
	 * @param permission
	 *            权限
	 * @param flag
	 *            审核标志
	 * @param conn
	 *            数据库连接
	 * @return 若存在，返回true
	 * @throws SysException
	 *             数据库异常
	 */
	@Override
	public boolean isExistsRecord(RolePrincipal principal,
			InternalPermission permission, EnumAuditFlag flag, Connection conn)
			throws SysException {
		// This check sits outside the try block, so a null flag raises IllegalArgumentException
		// directly instead of being wrapped in SysException.
		Assert.notNull(flag, "审核标志不能为null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT COUNT(1) mycount FROM ").append(
					this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   opobject_container_no=?");
			stmt.append("  AND opobject_no=?");
			stmt.append("  AND role_no=?");
			stmt.append("  AND auth=?");
			stmt.append("  AND domain_no=?");
			// All six columns must match exactly, so the abstract-role and abstract-container
			// variants only work because they pass principals or permissions whose numbers already
			// carry the catch-all values.
			stmt.append("  AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, permission.getResource().getOpObjectContainer()
					.getNo());
			pstmt.setInt(i++, permission.getResource().getNo());
			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, permission.getAction());
			pstmt.setInt(i++, principal.getDomainNo());
			// The flag is bound as text; for example, a flag whose toInt() is 2 is bound as the
			// string "2".
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			// COUNT(1) always returns one row, so the rs.next() test is only a guard; the answer
			// is true as soon as at least one matching row exists, whatever the number of
			// duplicates.
			if (!rs.next() || rs.getInt("mycount") <= 0) {
				return false;
			}

			return true;
		} catch (Exception e) {
			throw new SysException("获取操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}

	}

	@Override
	public boolean isDeny(RolePrincipal principal,
			InternalPermission permission, Connection conn) throws SysException {
		// Only positive actions may be checked here. A zero or negative action fails the assertion
		// before any query runs, and that failure is not wrapped in SysException.
		Assert.isTrue(permission.getAction() > 0, "要检查的权限操作必须大于0");

		InternalPermission denyPermission = new InternalPermission();
		denyPermission.copy(permission);
		// A copy is made so the caller's permission is not changed. For an action of 3 the deny
		// action becomes -3, and the asserted positive value makes Math.abs a plain negation.
		denyPermission.setAction(-Math.abs(permission.getAction()));
		EnumAuditFlag auditFlag = EnumAuditFlag.PASSED;
		// Deny rows count only once audited, and three forms are tried in order: the exact object
		// and role, the whole container for this role, then the product-wide role. The || operator
		// stops at the first hit, so at most three queries run.
		return isExistsRecord(principal, denyPermission, auditFlag, conn)
				|| isExistsRecordWithAllOpObjectOfContainer(principal,
						denyPermission, auditFlag, conn)
				|| isExistsRecordWithAllRole(principal, denyPermission,
						auditFlag, conn);
	}

	@Override
	public int insert(final RolePermission p, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("INSERT INTO ").append(this.getTablename());
			stmt.append(" (opobject_container_no,opobject_no,role_no,auth");
			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date,update_date");
			stmt.append(" ) VALUES (");

			stmt.append(" ?,?,?,?");
			stmt.append(" ,?,?");
			stmt.append(" ,?,?,?");
			// update_date is set by the database clock, not by the caller, and
			// getAllUpdateRolePermission depends on it to find changed rows.
			stmt.append(" ,?,?,now()");
			stmt.append(" )");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, p.getOpobjectContainerNo());
			pstmt.setInt(i++, p.getOpobjectNo());

			pstmt.setInt(i++, p.getRoleNo());
			pstmt.setInt(i++, p.getAuth());

			pstmt.setInt(i++, p.getProductNo());
			pstmt.setInt(i++, p.getDomainNo());

			// getAuditFlag() must not be null here, or the NullPointerException is wrapped into
			// the SysException below.
			pstmt.setString(i++, String.valueOf(p.getAuditFlag().toInt()));
			pstmt.setString(i++, p.getAuthPerson());
			// The Spring helper is used for values that may be null, so a null date or audit
			// person is bound as SQL NULL of the declared type instead of failing.
			StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(
					Types.TIMESTAMP), p.getAuthDate());
			StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(
					Types.VARCHAR), p.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pstmt, i++, new SqlParameter(
					Types.TIMESTAMP), p.getAuditDate());

			log.debug("preparing insert,SQL==>" + stmt);
			pstmt.executeUpdate();
			// The generated key is read back from the same connection right after the insert and
			// stored on the caller's object, which is changed as a side effect; the same number is
			// returned.
			p.setSeqNo(nextId(conn));
			return p.getSeqNo();
		} catch (Exception e) {
			throw new SysException("保存操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * 获取序号
	 * 
	 * @param conn
	 *            Connection
	 * @return int
	 * @throws NumberFormatException
	 * @throws SysException
	 */
	private int nextId(Connection conn) throws NumberFormatException,
			SysException {

		// Relies on the last insert ID the MySQL session reports, so it is only meaningful
		// straight after an insert on this same connection.
		return DBUtil.getMySqlLastInsertID(conn);
	}

	@Override
	public boolean hasGranted(RolePrincipal principal,
			InternalPermission permission, Connection conn) throws SysException {
		Assert.isTrue(permission.getAction() > 0, "要检查的权限操作必须大于0");

		// Only an exact, audited grant row counts here. Unlike isDeny, no container-wide or
		// product-wide row is consulted.
		return isExistsRecord(principal, permission, EnumAuditFlag.PASSED, conn);
	}

	@Override
	public void delete(RolePrincipal principal,
			InternalPermission permission, EnumAuditFlag flag, Connection conn)
			throws SysException {

		PreparedStatement pstmt = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append(" DELETE FROM ").append(this.getTablename());
			stmt.append("  WHERE ");
			stmt.append("    opobject_container_no=?");
			stmt.append("   AND opobject_no=?");
			stmt.append("   AND role_no=?");
			stmt.append("   AND auth=?");
			stmt.append("  AND domain_no=?");
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, permission.getResource().getOpObjectContainer()
					.getNo());
			pstmt.setInt(i++, permission.getResource().getNo());
			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, permission.getAction());
			pstmt.setInt(i++, principal.getDomainNo());
			// executeUpdate's row count is ignored, so deleting a key that has no matching row
			// finishes quietly without an error.
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			log.debug("preparing delete tab_opobject_role,SQL==>" + stmt);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	@Override
	public void delete(int seqNo, Connection conn) throws SysException {

		PreparedStatement pstmt = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("DELETE FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   seq_no=?");
			pstmt = conn.prepareStatement(stmt.toString());

			// Removes at most the single row with this sequence number; an unknown number deletes
			// nothing and is not reported.
			pstmt.setInt(1, seqNo);

			log.debug("preparing delete,SQL==>" + stmt);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	@Override
	public void deleteByRole(RolePrincipal principal, EnumAuditFlag flag,
			Connection conn) throws SysException {

		PreparedStatement pstmt = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append(" DELETE FROM ").append(this.getTablename());
			stmt.append("  WHERE ");
			stmt.append("   role_no=?");
			stmt.append("   AND domain_no=?");
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, principal.getDomainNo());
			// Clears every row of this role in its domain that carries the given flag, across all
			// containers, objects and auth values, including deny rows.
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			log.debug("preparing deleteByRoleNo tab_opobject_role,SQL==>"
					+ stmt);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	/**
	 * 获取角色权限对应的表名
	 * 
	 * @return 表名
	 */
	protected String getTablename() {
		// Every statement in this class takes its table name from here, so a subclass can send the
		// whole DAO to another table with the same columns by overriding this one method.
		return "TAB_OPOBJECT_ROLE";
	}

	@Override
	public void audit(int seqNo, EnumAuditFlag flag, String auditPerson,
			Date auditDate, Connection conn) throws SysException {

		PreparedStatement pstmt = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append(" UPDATE ").append(this.getTablename());
			// update_date is refreshed together with the audit fields so that the audit change
			// shows up in getAllUpdateRolePermission.
			stmt.append(" SET audit_flag = ?,audit_person =?,audit_date =?,update_date=now()");
			stmt.append(" WHERE seq_no=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setString(i++, String.valueOf(flag.toInt()));
			pstmt.setString(i++, auditPerson);
			StatementCreatorUtils.setParameterValue(pstmt, i++, 
					new SqlParameter(Types.TIMESTAMP), auditDate);
			// The row is found by sequence number only, so whatever flag it had before is
			// overwritten; no state transition is checked.
			pstmt.setInt(i++, seqNo);

			log.debug("preparing audit,SQL==>" + stmt);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作员权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(pstmt);
		}
	}

	@Override
	public RolePermission getByNo(int seqNo, Connection conn)
			throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");
			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");
			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");
			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   seq_no=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, seqNo);

			rs = pstmt.executeQuery();

			// A sequence number with no row yields null rather than an exception, so callers must
			// check for it.
			if (!rs.next()) {
				return null;
			}

			// RolePermission.copy builds the object from the current row, which is why every
			// SELECT in this class lists the same twelve columns.
			RolePermission p = RolePermission.copy(rs);
			return p;

		} catch (Exception e) {
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	/**
	 * Returns the grant operations a role holds on one object, taken from four kinds of row.
	 * Matching is on an object number or its negation and a role number or its negation, so a
	 * single query covers both the specific and the catch-all entries. Only PASSED rows with
	 * auth > 0 are read, so deny rows never show up here.
	 */
	@Override
	public Operation[] getOperationsForRole(RolePrincipal principal,
			OpObject object, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT a.opobject_no,a.role_no,a.auth,a.product_no,a.domain_no,b.auth_name");
			stmt.append(" FROM ").append(this.getTablename()).append(" a");

			// 关联TAB_OPOBJECT_AUTH以取得权限名称
			stmt.append(" LEFT JOIN ").append("TAB_OPOBJECT_AUTH")
					.append(" b");
			// The type number is in the ON clause, not the WHERE clause, so a row whose auth has
			// no name for this object type is still returned, with a null auth_name.
			stmt.append("   ON b.type_no=? AND b.auth=a.auth");

			stmt.append(" WHERE ");
			// The domain and PASSED filters apply to all four OR groups, and a.auth>0 keeps out
			// deny rows.
			stmt.append("     a.auth>0 and a.domain_no=? and a.audit_flag=?");
			stmt
					.append("    AND ((a.opobject_container_no=? AND a.opobject_no=? AND a.role_no=?)");
			stmt
					.append("      OR (a.opobject_container_no=-? AND a.opobject_no=-? AND a.role_no=?)");
			stmt
					.append("      OR (a.opobject_container_no=? AND a.opobject_no=? AND a.role_no=-?)");
			stmt
					.append("      OR (a.opobject_container_no=-? AND a.opobject_no=-? AND a.role_no=-?))");

			// The fifteen bindings follow the placeholder order exactly, including the type
			// number used in the JOIN and the domain and audit flag that come before the OR
			// groups. Reordering the SQL without reordering these calls silently changes which
			// rows match.
			int i = 1;

			pstmt = conn.prepareStatement(stmt.toString());

			pstmt.setInt(i++, object.getOpObjectContainer().getOpObjectType()
					.getNo());
			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			// Bindings 4 to 6 form the first group, which matches the exact container, object and
			// role.
			pstmt.setInt(i++, object.getOpObjectContainer().getNo());
			pstmt.setInt(i++, object.getNo());
			pstmt.setInt(i++, principal.getNo());
			// Bindings 7 to 9 form the second group, which matches rows whose container equals
			// minus the product number and whose object equals minus the domain number, for this
			// role number.
			pstmt.setInt(i++, principal.getProductNo());
			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setInt(i++, principal.getNo());
			// Bindings 10 to 12 form the third group: the exact container and object, with role_no
			// equal to minus the product number.
			pstmt.setInt(i++, object.getOpObjectContainer().getNo());
			pstmt.setInt(i++, object.getNo());
			pstmt.setInt(i++, principal.getProductNo());
			// Bindings 13 to 15 form the fourth group, in which container, object and role are
			// minus the product number, minus the domain number and minus the product number.
			pstmt.setInt(i++, principal.getProductNo());
			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setInt(i++, principal.getProductNo());

			rs = pstmt.executeQuery();

			// Rows are not merged, so an auth granted through more than one of the four groups
			// shows up more than once in the result.
			List operationList = new ArrayList();

			while (rs.next()) {
				Operation o = new Operation();
				o.setAuth(rs.getInt("auth"));
				o.setAuthName(rs.getString("auth_name"));
				// Every returned operation is marked available, since deny rows were filtered out
				// in SQL and are never weighed against grants here.
				o.setAvailable(true);

				operationList.add(o);
			}

			// With no matching rows this returns an empty array, not null.
			return (Operation[]) operationList.toArray(new Operation[0]);
		} catch (Exception e) {
			throw new SysException("取得操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission getRolePermission(RolePrincipal principal,
			InternalPermission permission, EnumAuditFlag flag, Connection conn)
			throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("    opobject_container_no=?");
			stmt.append("   AND opobject_no=?");
			stmt.append("   AND role_no=?");
			stmt.append("   AND auth=?");
			stmt.append("  AND domain_no=?");
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, permission.getResource().getOpObjectContainer()
					.getNo());
			pstmt.setInt(i++, permission.getResource().getNo());

			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, permission.getAction());

			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			// Only the first matching row is returned; any duplicates for the same key are
			// ignored, and no match gives null.
			if (!rs.next()) {
				return null;
			}

			RolePermission p = RolePermission.copy(rs);
			return p;

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getRolePermission(RolePrincipal principal,
			OpObject object, EnumAuditFlag flag, Connection conn)
			throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("    opobject_container_no=?");
			stmt.append("   AND opobject_no=?");
			stmt.append("   AND role_no=?");

			stmt.append("  AND domain_no=?");
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, object.getOpObjectContainer().getNo());
			pstmt.setInt(i++, object.getNo());

			pstmt.setInt(i++, principal.getNo());

			pstmt.setInt(i++, principal.getDomainNo());
			// No auth filter is applied, so both grant and deny rows for this object come back,
			// with their original signs.
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getRolePermission(RolePrincipal principal,
			EnumAuditFlag flag, Connection conn) throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   role_no=?");

			stmt.append("  AND domain_no=?");
			// Returns every row of the role in its domain with the given flag; no rows gives an
			// empty array.
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());

			pstmt.setInt(i++, principal.getNo());

			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getAllEffRolePermission(int domainNo,
			int containerNo, int auth, Connection conn) throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   opobject_container_no=?");

			stmt.append("  AND domain_no=?");
			stmt.append("   AND audit_flag=?");
			// Only PASSED rows with exactly this auth value are returned, across every role and
			// object in the container; a negative auth selects deny rows instead.
			stmt.append("   AND auth=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());

			pstmt.setInt(i++, containerNo);

			pstmt.setInt(i++, domainNo);
			// The flag is fixed to PASSED, and callers cannot ask for other audit states through
			// this method.
			pstmt.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			pstmt.setInt(i++, auth);

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限值为" + auth + "的所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getAllEffRolePermission(int domainNo, Connection conn)
			throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append(" domain_no=?");
			stmt.append("   AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());

			pstmt.setInt(i++, domainNo);
			// All audited rows of one domain, for every role, container and auth value.
			pstmt.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getAllEffRolePermission(Connection conn)
			throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("   audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());

			// Returns every audited row in the table with no other filter, so the result grows
			// with the whole table.
			pstmt.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有生效的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getAllUpdateRolePermission(Date d,
			Connection conn) throws SysException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("  audit_flag=?");
			// The comparison includes the boundary, so a row stamped exactly at d is returned.
			// Rows removed by a delete leave nothing behind and so never appear among the changes.
			stmt.append("  AND update_date>=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());

			pstmt.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			// A null d is bound as SQL NULL, and update_date>=NULL matches no row, so the result
			// is empty.
			StatementCreatorUtils.setParameterValue(pstmt, i++, 
					new SqlParameter(Types.TIMESTAMP), d);

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取所有变化的角色权限记录,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getRolePermission(RolePrincipal principal,
			int opobjectContainerNo, int auth, EnumAuditFlag flag,
			Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("  role_no=?");
			stmt.append("  AND opobject_container_no=?");
			stmt.append("  AND domain_no=?");
			// Matches one exact auth value across every object of the container for this role, so
			// grants and denies are not mixed unless the caller passes a negative auth.
			stmt.append("  AND auth=?");
			stmt.append("  AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, opobjectContainerNo);
			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setInt(i++, auth);
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

	@Override
	public RolePermission[] getRolePermissionIncludeDenyAndGrant(
			RolePrincipal principal, int opobjectContainerNo, int auth,
			EnumAuditFlag flag, Connection conn) throws SysException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			StringBuffer stmt = new StringBuffer(50);
			stmt.append("SELECT ");

			stmt
					.append(" seq_no,opobject_container_no,opobject_no,role_no,auth");

			stmt.append("  ,product_no,domain_no");
			stmt.append("  ,audit_flag,auth_person,auth_date");
			stmt.append("  ,audit_person,audit_date");

			stmt.append(" FROM ").append(this.getTablename());
			stmt.append(" WHERE ");
			stmt.append("  role_no=?");
			stmt.append("  AND opobject_container_no=?");
			stmt.append("  AND domain_no=?");
			// Fetches grant and deny rows together so the caller can weigh them against each
			// other.
			stmt.append("  AND (auth=? or auth=?)");
			stmt.append("  AND audit_flag=?");

			int i = 1;
			pstmt = conn.prepareStatement(stmt.toString());
			pstmt.setInt(i++, principal.getNo());
			pstmt.setInt(i++, opobjectContainerNo);
			pstmt.setInt(i++, principal.getDomainNo());
			pstmt.setInt(i++, auth);
			// For an auth of 5, rows with auth 5 or -5 match; an auth of 0 binds 0 twice and
			// matches only rows with auth 0.
			pstmt.setInt(i++, -auth);
			pstmt.setString(i++, String.valueOf(flag.toInt()));

			rs = pstmt.executeQuery();

			List pList = new ArrayList();

			while (rs.next()) {
				RolePermission p = RolePermission.copy(rs);
				pList.add(p);
			}
			return (RolePermission[]) pList.toArray(new RolePermission[0]);

		} catch (Exception e) {
			throw new SysException("获取权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(pstmt, rs);
		}
	}

}
