/*
 * Copies operator permission records for operation objects into the history table
 * TAB_OPOBJECT_OPERATOR_HIS, using a JDBC connection the caller supplies. insert writes the fields
 * of one OperatorPermission through a parameterised INSERT. insertInactive copies every row of the
 * live table TAB_OPOBJECT_OPERATOR whose ineff_date is at or before a cutoff, in a single INSERT
 * ... SELECT. Both methods fill update_date with the database's now(), wrap any exception in
 * SysException, and free their statement in finally. Neither method commits or closes the
 * connection, so the caller owns the transaction.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionHistoryDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.Date;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * 操作对象操作员权限历史记录的操作类。
 */
public class OperatorPermissionHistoryDaoImpl implements
		OperatorPermissionHistoryDao {
	/**
	 * Used only by insert, to log the SQL text at debug level.
	 */
	private static final Log log = LogConfig
			.getLog(OperatorPermissionHistoryDaoImpl.class);

	public OperatorPermissionHistoryDaoImpl() {
	}

	/**
	 * 获得对应的表名称
	 */
	private String getTablename() {
		// Target table for both methods; insertInactive names its source table literally, so
		// changing this does not change where rows are read from.
		return "TAB_OPOBJECT_OPERATOR_HIS";
	}

	/**
	 * 保存操作对象操作员权限历史记录,数据库异常。
	 * 
	 * @param opop
	 *            操作对象操作员权限
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             保存操作对象操作员权限历史记录,数据库异常。
	 */
	@Override
	public void insert(OperatorPermission opop, Connection conn)
			throws SysException {
		// Declared outside the try so finally can free it; it is still null there if building or
		// preparing the statement throws.
		PreparedStatement ps = null;
		try {
			// 50 is only the starting capacity; the buffer grows to fit the full statement.
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql
					.append(" (seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sbSql.append("  ,auth,product_no,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			sbSql.append(" ) VALUES (");
			sbSql.append("  ?,?,?,?,?");
			sbSql.append("  ,?,?,?");
			sbSql.append("  ,?,?,?");
			sbSql.append("  ,?,?");
			// update_date takes the database's now() instead of a placeholder, so 16 columns are
			// filled from 15 bound values.
			sbSql.append("  ,?,?,now()");
			sbSql.append(" )");
			// Running 1-based placeholder index; the setter calls below must follow the column
			// order exactly.
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			ps.setInt(seq++, opop.getSeqNo());
			ps.setInt(seq++, opop.getOpobjectContainerNo());
			ps.setInt(seq++, opop.getOpobjectNo());
			ps.setInt(seq++, opop.getOperatorContainerNo());
			ps.setInt(seq++, opop.getOperatorNo());
			ps.setInt(seq++, opop.getAuth());
			ps.setInt(seq++, opop.getProductNo());
			ps.setInt(seq++, opop.getDomainNo());
			// The audit flag is stored as the text of its integer code, so a code of 1 is bound as
			// "1"; a null flag throws here and is rethrown as SysException.
			ps.setString(seq++, String.valueOf(opop.getAuditFlag().toInt()));
			ps.setString(seq++, opop.getAuthPerson());
			// These values go through StatementCreatorUtils with an explicit SQL type, so a null
			// date or audit person is bound as a typed SQL NULL.
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opop.getAuthDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.VARCHAR), opop.getAuditPerson());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opop.getAuditDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opop.getEffDate());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), opop.getIneffDate());
			log.debug("preparing insert,SQL==>" + sbSql);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作对象操作员权限历史记录,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 保存指定日期之前的无效的操作对象操作员的权限,数据库异常。
	 * 
	 * @param date
	 *            新增无效记录的日期
	 * @param conn
	 *            数据库连接
	 * @throws SysException
	 *             保存指定日期之前的无效的操作对象操作员的权限,数据库异常。
	 */
	@Override
	public void insertInactive(Date date, Connection conn) throws SysException {
		PreparedStatement ps = null;
		try {
			StringBuffer sbSql = new StringBuffer(50);
			sbSql.append("INSERT INTO ").append(this.getTablename());
			sbSql
					.append(" (seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sbSql.append("  ,auth,product_no,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			sbSql.append("  ,eff_date,ineff_date,update_date");
			// One INSERT ... SELECT copies the rows; the select list must keep the same order and
			// count as the insert column list.
			sbSql.append(" )  ( SELECT ");
			sbSql
					.append("  seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sbSql.append("  ,auth,product_no,domain_no");
			sbSql.append("  ,audit_flag,auth_person,auth_date");
			sbSql.append("  ,audit_person,audit_date");
			// All columns are copied unchanged except update_date, which records when the copy was
			// made.
			sbSql.append("  ,eff_date,ineff_date,now()");
			sbSql.append(" FROM ").append("TAB_OPOBJECT_OPERATOR");
			// Rows with a null ineff_date never match, because a comparison with NULL is not true;
			// the live rows are left in place.
			sbSql.append(" WHERE ineff_date<=?)");
			int seq = 1;
			ps = conn.prepareStatement(sbSql.toString());
			StatementCreatorUtils.setParameterValue(ps, seq++, new SqlParameter(
					Types.TIMESTAMP), date);
			// The affected-row count is ignored, so a cutoff that matches nothing is not an error.
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存无效的操作对象操作员权限历史记录,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}
}
