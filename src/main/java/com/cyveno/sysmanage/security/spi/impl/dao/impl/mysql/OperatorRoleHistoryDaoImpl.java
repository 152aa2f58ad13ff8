/*
 * Copies operator-role rows from TAB_OPERATOR_ROLE into the history table named by getTablename()
 * using INSERT ... SELECT, and sets update_date to the database's now(). The methods choose rows
 * in different ways: by operator, role, domain and effective date; by seq_no; or by an ineff_date
 * cutoff. auditToHistory and transferToHistory(int, Connection) follow the copy with a DELETE of
 * the same seq_no from the live table, while the other methods leave the live rows in place. Every
 * statement runs on the caller's Connection, and nothing here commits, rolls back or closes it, so
 * the transaction scope belongs to the caller.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Date;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

public class OperatorRoleHistoryDaoImpl implements OperatorRoleHistoryDao{
	private static final Log log = LogConfig.getLog(OperatorRoleHistoryDaoImpl.class);
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao#transferToHistory(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.RolePrincipal, java.util.Date, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.sql.Connection)
	 */
	public void transferToHistory(OperatorPrincipal principal, RolePrincipal role,Date ageDate
			,EnumAuditFlag status,Connection conn) throws SysException {
		PreparedStatement ps = null;
		try {			
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			// The INSERT and SELECT column lists must stay in the same order, because the copy is
			// positional; only update_date is replaced, by now().
			sql.append("  seq_no,role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no,role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,now()");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql.append("  WHERE ");
			sql.append("    role_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			sql.append("   AND domain_no=?");
			// The audit_flag filter and its placeholder are added together only when status is
			// non-null; a null status copies rows of every flag.
			if (status != null){
				sql.append("   AND audit_flag=?");
			}
			// These two bounds select rows in force at ageDate: started on or before it, and
			// either open-ended or ending after it. The end bound is exclusive, so a row whose
			// ineff_date equals ageDate is skipped.
			sql.append("   AND eff_date<=?");
			sql.append("   AND (ineff_date IS NULL OR ineff_date>?)");
			// Parameters are bound in placeholder order. With a status, the two timestamps land at
			// indexes 6 and 7; without one, they land at 5 and 6.
			int paramIndex = 1;
			ps = conn.prepareStatement(sql.toString());
			// A null role, principal or operator container throws here, and the catch below wraps
			// it as SysException.
			ps.setInt(paramIndex++, role.getNo());
			ps.setInt(paramIndex++, principal.getOperatorContainer().getNo());
			ps.setInt(paramIndex++, principal.getNo());
			ps.setInt(paramIndex++, principal.getDomainNo());
			if (status != null)
				ps.setString(paramIndex++, String.valueOf(status.toInt()));
			// A null ageDate is bound as SQL NULL, which makes both date comparisons unknown, so
			// no row is copied.
			StatementCreatorUtils.setParameterValue(ps, paramIndex++, new SqlParameter(Types.TIMESTAMP), ageDate);
			StatementCreatorUtils.setParameterValue(ps, paramIndex++, new SqlParameter(Types.TIMESTAMP), ageDate);
			log.debug("preparing transferToHistory,SQL==>"+sql);
			ps.executeUpdate();
		} catch(Exception sqle) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.",sqle);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
	
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao#deleteToHistory(int, java.sql.Connection)
	 */
	public void deleteToHistory(int seqNo,Connection conn) throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no,role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no,role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			// The copied row gets an ineff_date one second before the database's current time, so
			// it reads as already ended when it is recorded. At now() 10:00:00 it stores
			// ineff_date 09:59:59 and update_date 10:00:00. The live row itself is not changed.
			sql.append("  ,eff_date,(SELECT now() - INTERVAL 1 SECOND),now()");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");
			int paramIndex = 1;
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(paramIndex++, seqNo);
			log.debug("preparing deleteToHistory,SQL==>"+sql);
			ps.executeUpdate();
		} catch(Exception sqle) {
			throw new SysException("删除操作对象角色权限信息,数据库异常.",sqle);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
	/**
	 * Only the target table comes from this method. The source table is written literally in every
	 * query, so overriding this in a subclass redirects the copies but not the reads or the
	 * deletes.
	 */
	protected String getTablename(){
		return "TAB_OPERATOR_ROLE_HIS";
	}
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao#auditToHistory(int, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.lang.String, java.util.Date, java.sql.Connection)
	 */
	public void auditToHistory(int seqNo,EnumAuditFlag status, String auditPerson, Date auditDate, Connection conn)
			throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			// Audit flag, audit person and audit date come from the parameters instead of the live
			// row, so the history row records the new audit result while every other column keeps
			// its live value.
			sql.append("  ,?,auth_person,auth_date");
			sql.append("  ,?,?");
			sql.append("  ,eff_date,ineff_date,now()");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");
			int paramIndex = 1;
			ps = conn.prepareStatement(sql.toString());
			// Unlike transferToHistory, there is no null branch for status; a null fails inside
			// the try and surfaces as SysException.
			ps.setString(paramIndex++, String.valueOf(status.toInt()));
			ps.setString(paramIndex++, auditPerson);
			StatementCreatorUtils.setParameterValue(ps, paramIndex++, new SqlParameter(Types.TIMESTAMP), auditDate);
			ps.setInt(paramIndex++, seqNo);
			log.debug("preparing auditToHistory,SQL==>"+sql);
			ps.executeUpdate();
			// The insert statement is closed before ps is reassigned, since the finally block
			// frees only the statement ps holds at the end.
			ps.close();
			StringBuffer sql2 = new StringBuffer(50);
			// The delete runs after the copy so the row is read while it still exists; if the copy
			// throws, the delete is skipped.
			sql2.append(" DELETE ");
			sql2.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql2.append("  WHERE ");
			sql2.append("    seq_no=?");
			int index = 1;
			ps = conn.prepareStatement(sql2.toString());
			ps.setInt(index++, seqNo);
			log.debug("preparing delete,SQL==>"+sql2);
			ps.executeUpdate();
		}catch(Exception sqle) {
			throw new SysException("删除操作员角色权限信息,数据库异常.",sqle);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao#transferToHistory(int, java.sql.Connection)
	 */
	public void transferToHistory(int seqNo, Connection conn) throws SysException {
		PreparedStatement ps = null;
		try{
			StringBuffer sql = new StringBuffer(50);
			// Copies the live row unchanged apart from update_date, then removes it from
			// TAB_OPERATOR_ROLE. An unknown seqNo copies and deletes nothing, without error.
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");			
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");			
			sql.append(" ) ");
			
			sql.append(" SELECT ");
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,now()");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql.append("  WHERE ");
			sql.append("    seq_no=?");			
			int paramIndex = 1;
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(paramIndex++, seqNo);
			log.debug("preparing transferToHistory,SQL==>"+sql);
			ps.executeUpdate();
			ps.close();
			
			StringBuffer sql2 = new StringBuffer(50);			
			sql2.append(" DELETE ");
			sql2.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql2.append("  WHERE ");
			sql2.append("    seq_no=?");			
			int index = 1;
			ps = conn.prepareStatement(sql2.toString());
			ps.setInt(index++, seqNo);
			log.debug("preparing delete,SQL==>"+sql2);
			ps.executeUpdate();
		} catch(Exception sqle) {
			throw new SysException("删除操作员角色权限信息,数据库异常.",sqle);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
	/**
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleHistoryDao#insertInactive(java.util.Date, java.sql.Connection)
	 */
	public void insertInactive(Date date, Connection conn)throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) ");
			sql.append(" SELECT ");
			sql.append("  seq_no, role_no,operator_container_no,operator_no");
			sql.append("  ,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,now()");
			sql.append("  FROM ").append("TAB_OPERATOR_ROLE");
			sql.append("  WHERE ");
			// A row with a NULL ineff_date never satisfies this comparison, so only rows whose end
			// has passed by date are copied. The live rows are left in place.
			sql.append("    ineff_date<=?");
			int paramIndex = 1;
			ps = conn.prepareStatement(sql.toString());
			StatementCreatorUtils.setParameterValue(ps, paramIndex++, new SqlParameter(Types.TIMESTAMP), date);
			ps.executeUpdate();
		}catch(Exception e) {
			throw new SysException("保存无效的操作员角色权限信息,数据库异常.",e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
}
