/*
 * Keeps the history table TAB_OPERATOR_ROLEGROUP_HIS for operator-to-role-group assignments held
 * in the live table TAB_OPERATOR_ROLEGROUP. insert writes the fields of one OperatorRoleGroup. The
 * other methods copy live rows with INSERT ... SELECT, choosing them by operator, role group and
 * domain at a given date, by seq_no, or by an ineff_date cutoff. auditToHistory and
 * transferToHistory(int, Connection) then delete the copied live row, running two statements in
 * order on the same connection; they are only atomic if the caller runs them inside a transaction,
 * since nothing here commits. Every method fills update_date with now(), wraps failures in
 * SysException and frees its statement in finally.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Date;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * 操作员角色组历史记录表操作类
 */
public class OperatorRoleGroupHistoryDaoImpl implements
		OperatorRoleGroupHistoryDao {
	/**
	 * Logs each statement's SQL text at debug level; bound values are not logged.
	 */
	private static final Log log = LogConfig
			.getLog(OperatorRoleGroupHistoryDaoImpl.class);

	/**
	 * 保存操作员-角色组历史记录信息,数据库异常。
	 * 
	 * @param opRoleGroup
	 *            操作员-角色组历史记录对象
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             保存操作员-角色组历史记录信息,数据库异常。
	 */
	@Override
	public void insert(OperatorRoleGroup opRoleGroup, Connection conn)
			throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql
					.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sbSql.append(" ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			// 13 columns are filled from 12 placeholders because update_date takes the database's
			// now().
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) VALUES (");
			sbSql.append("  ?,?,?,?");
			sbSql.append("  ,?");
			sbSql.append("  ,?,?,?");
			sbSql.append("  ,?,?");
			sbSql.append("  ,?,?,now()");
			sbSql.append(" )");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			// Bind order must match the column list: five integer keys first, then the audit
			// fields, then the two validity dates.
			ps.setInt(seq++, opRoleGroup.getSeqNo());
			ps.setInt(seq++, opRoleGroup.getRoleGroupNo());
			ps.setInt(seq++, opRoleGroup.getOperatorContainerNo());
			ps.setInt(seq++, opRoleGroup.getOperatorNo());
			ps.setInt(seq++, opRoleGroup.getDomainNo());
			// The audit flag is stored as the text of its integer code; a null flag throws here
			// and is rethrown as SysException.
			ps.setString(seq++, String.valueOf(opRoleGroup.getAuditFlag()
					.toInt()));
			ps.setString(seq++, opRoleGroup.getAuthPerson());
			// Typed binding lets a null date or audit person be stored as SQL NULL instead of
			// failing.
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opRoleGroup.getAuthDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.VARCHAR), opRoleGroup.getAuditPerson());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opRoleGroup.getAuditDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opRoleGroup.getEffDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opRoleGroup.getIneffDate());
			log.debug("preparing insert,SQL==>" + sbSql);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作员-角色组历史记录信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 转移操作员的角色信息到历史记录表中,数据库异常。
	 * 
	 * @param operatorPrincipal
	 *            操作员实体主体对象
	 * @param roleGroup
	 *            角色组
	 * @param date
	 *            转移信息的日期
	 * @param auditFlag
	 *            审核标志
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             转移操作员的角色信息到历史记录表中,数据库异常。
	 */
	@Override
	public void transferToHistory(OperatorPrincipal operatorPrincipal,
			RoleGroup roleGroup, Date date, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {

		PreparedStatement ps = null;
		try {
			// 指定了审核标志时,只转移该审核标志的记录
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) ");
			sbSql.append(" SELECT ");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,now()");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    role_group_no=?");
			sbSql.append("   AND operator_container_no=?");
			sbSql.append("   AND operator_no=?");
			sbSql.append("   AND domain_no=?");
			// This clause and the matching bind below must be added or skipped together; otherwise
			// every later placeholder index shifts by one.
			if (auditFlag != null) {
				sbSql.append("   AND audit_flag=?");
			}
			// Picks rows in force at date: started at or before it, and either open-ended or
			// ending after it; a row whose ineff_date equals date is not copied.
			sbSql.append("   AND eff_date<=?");
			sbSql.append("   AND (ineff_date IS NULL OR ineff_date>?)");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			// Placeholders are role group, operator container, operator, domain, the optional
			// flag, then date twice; with a flag the dates are parameters 6 and 7, without one
			// they are 5 and 6.
			ps.setInt(seq++, roleGroup.getGroupNo());
			ps.setInt(seq++, operatorPrincipal.getOperatorContainer().getNo());
			ps.setInt(seq++, operatorPrincipal.getNo());
			ps.setInt(seq++, operatorPrincipal.getDomainNo());
			if (auditFlag != null) {
				ps.setString(seq++, String.valueOf(auditFlag.toInt()));
			}
			// The same date fills both the eff_date and the ineff_date comparison.
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), date);
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), date);
			log.debug("preparing transferToHistory,SQL==>" + sbSql);
			// Only copies; the live rows stay, and matching no rows is not an error.
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}

	}

	/**
	 * 操作员角色组历史表名称。
	 */
	protected String getTablename() {
		// Protected, so a subclass can send every insert to another history table; the live source
		// table is named literally in each statement.
		return "TAB_OPERATOR_ROLEGROUP_HIS";
	}

	/**
	 * 转移审核信息,数据库异常。
	 * 
	 * @param seqNo
	 *            序号
	 * @param auditFlag
	 *            审核标记
	 * @param auditPerson
	 *            审核操作员
	 * @param date
	 *            审核日期
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             转移审核信息,数据库异常。
	 */
	@Override
	public void auditToHistory(int seqNo, EnumAuditFlag auditFlag,
			String auditPerson, Date date, Connection conn)
			throws SysException {

		PreparedStatement ps = null;
		try {
			// 1.把数据由原表转到历史表中
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) ");
			sbSql.append(" SELECT ");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			// The copied row takes audit_flag, audit_person and audit_date from the arguments
			// instead of from the live row; all other columns are copied.
			sbSql.append("  ,?,auth_person,auth_date");
			sbSql.append("  ,?,?");
			sbSql.append("  ,eff_date,ineff_date,now()");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    seq_no=?");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			// Bind order is flag, auditor, audit date, then seqNo; a null auditFlag throws here,
			// before either statement runs.
			ps.setString(seq++, String.valueOf(auditFlag.toInt()));
			ps.setString(seq++, auditPerson);
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), date);
			ps.setInt(seq++, seqNo);
			log.debug("preparing auditToHistory,SQL==>" + sbSql);
			ps.executeUpdate();
			// The first statement is closed before ps is reused, because finally only frees the
			// statement ps holds at the end.
			ps.close();
			// 2.删除原表指定的数据
			sbSql = new StringBuffer(50);
			// Deletes the same seq_no that was just copied; if no live row had that seq_no, both
			// statements affect zero rows and no error is raised.
			sbSql.append(" DELETE ");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    seq_no=?");
			seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			ps.setInt(seq++, seqNo);
			log.debug("preparing delete,SQL==>" + sbSql);
			// If this delete fails after the copy succeeded, the history row remains unless the
			// caller rolls back.
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作员角色组权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}

	}

	/**
	 * 转移无效的权限,数据库异常。
	 * 
	 * @param seqNo
	 *            序号
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             转移无效的权限,数据库异常。
	 */
	@Override
	public void transferToHistory(int seqNo, Connection conn)
			throws SysException {
		PreparedStatement ps = null;
		try {
			// 1.把无效的数据由原表转到历史表中
			StringBuffer sbSql = new StringBuffer(50);
			// Copies the row with seq_no unchanged, apart from stamping update_date.
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) ");
			sbSql.append(" SELECT ");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,now()");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    seq_no=?");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			ps.setInt(seq++, seqNo);
			log.debug("preparing transferToHistory,SQL==>" + sbSql);
			ps.executeUpdate();
			// Closed before ps points at the delete statement, so that only one statement is left
			// for finally to free.
			ps.close();
			//  2.删除原表中备份到历史表的无效的数据
			sbSql = new StringBuffer(50);
			// The copy must run before this delete; reversed, the row would be gone before it
			// could be copied.
			sbSql.append(" DELETE ");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    seq_no=?");
			seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			ps.setInt(seq++, seqNo);
			log.debug("preparing delete,SQL==>" + sbSql);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作员角色组权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 把指定序号的权限数据保存到历史表中,失效日期取当前时间前一秒。
	 * 
	 * @param seqNo
	 *            序号
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             把数据保存到历史表中,数据库异常.
	 */
	@Override
	public void deleteToHistory(int seqNo, Connection conn)
			throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) ");
			sbSql.append(" SELECT ");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			// ineff_date is recorded as one second before the database's current time, so a copy
			// made at 10:00:00 is stored as ending at 09:59:59 while update_date is 10:00:00; the
			// live row is not deleted here.
			sbSql.append("  ,eff_date,(SELECT now() - INTERVAL 1 SECOND),now()");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			sbSql.append("    seq_no=?");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			ps.setInt(seq++, seqNo);
			log.debug("preparing deleteToHistory,SQL==>" + sbSql);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 保存指定日期之前的无效的授权信息,数据库异常。
	 * 
	 * @param date
	 *            新增无效记录的日期
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             保存指定日期之前的无效的授权信息,数据库异常。
	 */
	@Override
	public void insertInactive(Date date, Connection conn) throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql.append("(");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) ");
			sbSql.append(" SELECT ");
			sbSql.append("  seq_no, role_group_no,operator_container_no,operator_no");
			sbSql.append("  ,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			// Only update_date differs from the live row; it marks when the copy was made.
			sbSql.append("  ,eff_date,ineff_date,now()");
			sbSql.append("  FROM ").append("TAB_OPERATOR_ROLEGROUP");
			sbSql.append("  WHERE ");
			// Picks live rows that ended at or before date, and a null date matches nothing. The
			// live rows are not deleted. ineff_date is copied from the live row.
			sbSql.append("    ineff_date<=?");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), date);
			// The number of copied rows is ignored, so an empty match is not an error.
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存无效的操作对象角色权限信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

}
