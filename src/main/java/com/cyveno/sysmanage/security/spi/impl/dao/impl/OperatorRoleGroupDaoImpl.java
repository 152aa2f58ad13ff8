/*
 * Reads and writes rows of TAB_OPERATOR_ROLEGROUP. Each row links an operator (container number,
 * operator number, domain number) to a role group, and carries an audit flag, authorizer and
 * auditor details, and an eff_date/ineff_date validity window. Every method builds its SQL in a
 * StringBuffer, binds placeholders in text order with a running index, and runs on the caller's
 * Connection without committing or closing it. Every method wraps any exception in SysException
 * and frees its statement and result set in finally. Most lookups treat a row as valid when
 * eff_date<=curDate and ineff_date is null or later, and some match numbers against a negated
 * domain number.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleGroupDao;
import com.cyveno.sysmanage.security.utils.ArrayUtils;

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

public class OperatorRoleGroupDaoImpl implements OperatorRoleGroupDao {

	private static final Log log = LogConfig.getLog(OperatorRoleGroupDaoImpl.class);

	
	/**
	 * Draws seq_no from the table's sequence, stores it on the passed object and returns it.
	 * update_date is set by the database's SYSDATE rather than bound. The twelve placeholders are
	 * bound in column order, so a new column must go into the column list, the VALUES list and the
	 * binding sequence at the same position.
	 */
	public int insert(OperatorRoleGroup operatorRoleGroup, Connection conn)
			throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("INSERT INTO ").append(getTablename());
			sql.append("(");
			sql.append(" seq_no, role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");// 授权人
			sql.append("  ,audit_person,audit_date");// 审核人
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) VALUES (");
			sql.append("  ?,?,?,?");
			sql.append("  ,?");
			sql.append("  ,?,?,?");// 授权人
			sql.append("  ,?,?");// 审核人
			sql.append("  ,?,?,SYSDATE");
			sql.append(" )");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			// The sequence value is taken after the statement is prepared and before execution. If
			// executeUpdate then fails, that value is used up and stays on the object, and the
			// failure surfaces as SysException.
			operatorRoleGroup.setSeqNo(nextId(conn));
			stmt.setInt(index++, operatorRoleGroup.getSeqNo());
			stmt.setInt(index++, operatorRoleGroup.getRoleGroupNo());
			stmt.setInt(index++, operatorRoleGroup.getOperatorContainerNo());
			stmt.setInt(index++, operatorRoleGroup.getOperatorNo());
			stmt.setInt(index++, operatorRoleGroup.getDomainNo());
			
			// The flag is stored as the decimal string of its int code. A null audit flag throws
			// at toInt and reaches the caller as SysException.
			stmt
					.setString(index++, String.valueOf(operatorRoleGroup
							.getAuditFlag().toInt()));// 审核标志
			stmt.setString(index++, operatorRoleGroup.getAuthPerson());// 授权人
			// Spring binds through the given SQL type, so a null date becomes a typed NULL and a
			// java.util.Date is turned into a Timestamp before binding.
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getAuthDate());
			
			// A record with no auditor yet is written with audit_person as a VARCHAR NULL.
			StatementCreatorUtils.setParameterValue(stmt,index++,new SqlParameter(Types.VARCHAR),operatorRoleGroup.getAuditPerson());
			
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getAuditDate());
			
			
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getEffDate());
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getIneffDate());
			
			
			log.debug("preparing insert OperatorRoleGroup,SQL==>" + sql);
			stmt.executeUpdate();
			return operatorRoleGroup.getSeqNo();
		} catch (Exception e) {
			throw new SysException("保存操作员-角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Counts one operator's rows for one role group that are valid at curDate, optionally limited
	 * to one audit flag; a null flag counts rows with any flag. Both window bounds are inclusive
	 * here, so a row whose ineff_date equals curDate still counts, while the role-group number
	 * lookups below use ineff_date>curDate and leave it out.
	 */
	public int getGrantedRecordCount(OperatorPrincipal principal,
			RoleGroup roleGroup, Date curDate, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		// Spring's Assert throws IllegalArgumentException before the try block, so a null curDate
		// reaches the caller unwrapped rather than as SysException. The same holds for every
		// Assert in this class.
		Assert.notNull(curDate, "当前时间不能为null.");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT COUNT(1) mycount FROM ").append(getTablename());
			sql.append(" WHERE ");
			sql
					.append("    role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");
			// The optional audit_flag placeholder sits between domain_no and eff_date. The binding
			// under the matching if must stay in that position or every later parameter shifts by
			// one.
			if (auditFlag != null)
				sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>=?)");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			
			// A principal without an operator container throws here, and the error is wrapped as
			// SysException.
			stmt.setInt(index++, roleGroup.getGroupNo());
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			if (auditFlag != null)
				stmt.setString(index++, String.valueOf(auditFlag.toInt()));
			// curDate is bound twice, once for each end of the validity window.
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			rs = stmt.executeQuery();
			// COUNT without GROUP BY returns one row even when nothing matches, so the usual zero
			// result comes from mycount. The empty branch also maps a missing row to 0.
			if (!rs.next()) {
				return 0;
			} else {
				return rs.getInt("mycount");
			}
		} catch (Exception e) {
			throw new SysException("获取操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	
	/**
	 * Only PASSED rows count as a grant. Two passed rows valid at curDate give a count of 2 and so
	 * true, while rows still waiting for audit give 0 and false.
	 */
	public boolean hasGranted(OperatorPrincipal principal, RoleGroup roleGroup,
			Date curDate, Connection conn) throws SysException {
		if (getGrantedRecordCount(principal, roleGroup, curDate,
				EnumAuditFlag.PASSED, conn) > 0) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Deletes the operator's rows for one role group that are in force at curDate
	 * (eff_date<=curDate and ineff_date null or strictly later), optionally only those with the
	 * given flag. curDate is not asserted: a null binds NULL, eff_date<=NULL is never true, and no
	 * row is deleted.
	 */
	public void deleteTransferdRecord(OperatorPrincipal principal,
			RoleGroup roleGroup, Date curDate, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE ");
			sql.append("  FROM ").append(getTablename());
			sql.append("  WHERE ");
			sql.append("    role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			sql.append("   AND domain_no=?");
			
			// As in the count query, the conditional placeholder must be bound at the matching
			// position below.
			if (auditFlag != null)
				sql.append("   AND audit_flag=?");
			sql.append("   AND eff_date<=?");
			sql.append("   AND (ineff_date IS NULL OR ineff_date>?)");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, roleGroup.getGroupNo());
			
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			if (auditFlag != null)
				stmt.setString(index++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			
			log.debug("preparing deleteTransferdRecord,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Deletes the operator's rows for one role group with the given flag whose eff_date is
	 * strictly after curDate, that is, rows that have not started yet. Rows already in force are
	 * kept. With curDate the 10th and rows starting the 10th and the 11th, only the second is
	 * deleted.
	 */
	public void deleteInactiveRecord(OperatorPrincipal principal,
			RoleGroup roleGroup, Date curDate, EnumAuditFlag auditFlag,
			Connection conn) throws SysException {
		Assert.notNull(curDate, "当前时间不能为null.");
		Assert.notNull(auditFlag, "审核标志不能为null.");
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE FROM ").append(getTablename());
			sql.append("  WHERE ");
			sql.append("    role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			
			sql.append("   AND domain_no=?");
			
			sql.append("   AND eff_date>?");
			sql.append("   AND audit_flag=?");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, roleGroup.getGroupNo());
			
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			// Binding order is eff_date then audit_flag, matching this WHERE text, which puts the
			// flag last unlike the other queries.
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			stmt.setString(index++, String.valueOf(auditFlag.toInt()));
			
			log.debug("preparing delete tab_operator_rolegroup,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作员角色信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * Every statement in this class takes its main table name from here, so a subclass overriding
	 * it redirects them all. The sequence name in nextId and the TAB_ROLEGROUP table in the two
	 * EXISTS queries are fixed and do not follow.
	 */
	protected String getTablename() {
		return "TAB_OPERATOR_ROLEGROUP";
	}

	/**
	 * DBUtil returns the next sequence value as text. parseInt throws NumberFormatException if
	 * that text is not a decimal that fits in an int, and insert wraps the error as SysException.
	 */
	private int nextId(Connection conn) throws SysException {
		String seq = "TAB_OPERATOR_ROLEGROUP_SEQ";
		return Integer.parseInt(DBUtil.getNextVal(seq, conn));
	}

	
	/**
	 * Returns null when no row has this seq_no. Otherwise OperatorRoleGroup.copy maps the current
	 * row of the twelve selected columns; update_date is not selected, and only the first row is
	 * read.
	 */
	public OperatorRoleGroup loadByNo(int seqNo, Connection conn)
			throws SysException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql
					.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(getTablename());

			sql.append("  WHERE seq_no=?");
			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, seqNo);

			rs = stmt.executeQuery();

			if (!rs.next())
				return null;
			else {
				return OperatorRoleGroup.copy(rs);
			}
		} catch (Exception e) {
			throw new SysException("获取操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	
	/**
	 * Returns PASSED rows for the operator and role group that have not expired at curDate, sorted
	 * by eff_date ascending. There is no eff_date bound, so rows starting after curDate come back
	 * alongside those in force. No match gives an empty array, not null.
	 */
	public OperatorRoleGroup[] getAuditedRecords(OperatorPrincipal principal,
			RoleGroup roleGroup, Date curDate, Connection conn)
			throws SysException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql
					.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(getTablename());

			sql.append("  WHERE ");
			sql
					.append("  role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");
			sql.append("  ORDER BY eff_date");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, roleGroup.getGroupNo());
			
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);

			rs = stmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(OperatorRoleGroup.copy(rs));
			}

			return (OperatorRoleGroup[]) result.toArray(new OperatorRoleGroup[0]);
		} catch (Exception e) {
			throw new SysException("获取操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	
	/**
	 * Marks one row PASSED, records the auditor and audit date, and sets update_date to SYSDATE;
	 * the auth columns are untouched. The update count is not checked, so a seqNo with no row
	 * changes nothing and raises no error.
	 */
	public void audit(int seqNo, String auditPerson, Date auditDate,
			Connection conn) throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(getTablename());
			sql
					.append(" set audit_flag = ?,audit_person =?,audit_date =?,update_date=SYSDATE");

			sql.append(" WHERE seq_no=?");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));
			stmt.setString(index++, auditPerson);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), auditDate);
			stmt.setInt(index++, seqNo);
			
			log.debug("preparing audit,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作员-角色组审核信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * Marks one row PASSED like audit, but writes the authorizer instead: auth_person, auth_date
	 * taken from curDate, and a new eff_date/ineff_date window. audit_person and audit_date are
	 * left as they are. Bind order is flag, authPerson, curDate, effDate, ineffDate, seqNo.
	 */
	public void mergeAudit(int seqNo, String authPerson, Date effDate,
			Date ineffDate, Date curDate, Connection conn) throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(getTablename());
			sql
					.append(" set audit_flag = ?,auth_person =?,auth_date =?, eff_date=?, ineff_date=?,update_date=SYSDATE");

			sql.append(" WHERE seq_no=?");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));
			stmt.setString(index++, authPerson);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), effDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), ineffDate);
			stmt.setInt(index++, seqNo);
			
			log.debug("preparing combineAudit,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存合并操作员-角色组审核信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	/**
	 * Returns role group numbers from this operator's PASSED rows in force at curDate.
	 * role_group_no>0 drops zero and negative values, such as the negated domain numbers read by
	 * getRoleGroupNosByOperatorOfAllRoleGroup. There is no DISTINCT, so a group with two valid
	 * rows appears twice.
	 */
	public int[] getRoleGroupNosByOperator(OperatorPrincipal principal,
			Date curDate, Connection conn) throws SysException {
		Assert.notNull(curDate, "当前时间不能为null.");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" role_group_no");
			sql.append(" FROM ").append(getTablename());
			sql.append(" WHERE ");
			sql.append("  role_group_no>0");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			
			sql.append("  AND domain_no=?");
			
			sql.append("  AND audit_flag=?");

			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int index = 1;

			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));

			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			
			rs = stmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				
				// The numbers are collected as strings and handed to
				// ArrayUtils.stringlistToIntArray for the int[] result.
				result.add(rs.getString("role_group_no"));
				
			}
			return ArrayUtils.stringlistToIntArray(result);
		} catch (Exception e) {
			throw new SysException("获取操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	
    /**
     * Returns role group numbers from PASSED, in-force rows whose container and operator numbers
     * both equal the negated domain number and whose domain_no is domainNo itself. No real
     * operator is named in the query: for domainNo 7 it matches operator_container_no -7,
     * operator_no -7 and domain_no 7.
     */
    public int[] getRoleGroupNosOfAllOperator(int domainNo, Date curDate,
            Connection conn) throws SysException {
        Assert.notNull(curDate, "当前时间不能为null.");
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" role_group_no");
            sql.append(" FROM ").append(getTablename());
            sql.append(" WHERE ");
            sql.append("  role_group_no>0");
            // The SQL negates the bound value, so domainNo is bound as given in all three places
            // below.
            sql.append("  AND operator_container_no=-?");
            sql.append("  AND operator_no=-?");
            
            sql.append("  AND domain_no=?");
            
            sql.append("  AND audit_flag=?");
            sql.append("  AND eff_date<=?");
            sql.append("  AND (ineff_date is null OR ineff_date>?)");

            int index = 1;

            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(index++, domainNo); // 操作员组号

            stmt.setInt(index++, domainNo); // 操作员号

            stmt.setInt(index++, domainNo);
            
            stmt
                    .setString(index++, String
                            .valueOf(EnumAuditFlag.PASSED.toInt()));

            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);

            rs = stmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(rs.getString("role_group_no"));
            }
            return ArrayUtils.stringlistToIntArray(result);
        } catch (Exception e) {
            throw new SysException("获取操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

	
    /**
     * Returns the number of every TAB_ROLEGROUP row whose domain_no is the principal's domain.
     * This happens only when the principal has at least one PASSED row in force at curDate whose
     * role_group_no is that domain negated. With domain 7, a valid row with role_group_no -7
     * returns every role group of domain 7, and without such a row the result is empty.
     */
    public int[] getRoleGroupNosByOperatorOfAllRoleGroup(
            OperatorPrincipal principal, Date curDate, Connection conn)
            throws SysException {
        Assert.notNull(curDate, "当前时间不能为null.");
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" a.role_group_no");
            sql.append(" FROM ").append("TAB_ROLEGROUP").append(" a");
            sql.append(" WHERE ");
            sql.append("   EXISTS( ");
            sql.append("      SELECT 1 FROM ").append(getTablename()).append(
                    " b");

            sql.append("        WHERE b.operator_container_no=?"); // 操作员组号
            sql.append("          AND b.operator_no=?"); // 操作员号
            
            sql.append("          AND b.role_group_no=-?");
            
            // Together with b.role_group_no=-domainNo, this forces a.domain_no to equal the
            // principal's domain. The subquery links to a only through domain_no, so it holds for
            // all groups of that domain or for none, and b.domain_no is not filtered.
            sql.append("          AND -a.domain_no=b.role_group_no");
            
            sql.append("          AND b.audit_flag=?");
            sql.append("          AND b.eff_date<=?");
            sql.append("          AND (b.ineff_date is null OR b.ineff_date>?)");
            sql.append("   )");

            log.debug(sql.toString());

            int index = 1;

            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(index++, principal.getOperatorContainer().getNo()); // 操作员组号

            stmt.setInt(index++, principal.getNo()); // 操作员号

            stmt.setInt(index++, principal.getDomainNo());
            
            stmt
                    .setString(index++, String
                            .valueOf(EnumAuditFlag.PASSED.toInt()));

            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);

            rs = stmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(rs.getString("role_group_no"));
            }
            return ArrayUtils.stringlistToIntArray(result);
        } catch (Exception e) {
            throw new SysException("获取操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

	
    /**
     * Same shape as the previous query, but the marker row names no operator either: its
     * container, operator and role group numbers must all equal the negated domain number. For
     * domainNo 7, a PASSED row holding -7, -7, -7 in force at curDate brings in every
     * TAB_ROLEGROUP row of domain 7.
     */
    public int[] getRoleGroupNosOfAllOperatorAndRoleGroup(int domainNo,
            Date curDate, Connection conn) throws SysException {
        Assert.notNull(curDate, "当前时间不能为null.");
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuffer sql = new StringBuffer(50);
            sql.append("SELECT ");
            sql.append(" a.role_group_no");
            sql.append(" FROM ").append("TAB_ROLEGROUP").append(" a ");
            sql.append(" WHERE ");
            sql.append("   EXISTS( ");
            sql.append("      SELECT 1 FROM ").append(getTablename()).append(
                    " b ");
            sql.append("        WHERE b.operator_container_no=-?"); // 操作员组号
            sql.append("          AND b.operator_no=-?"); // 操作员号
            
            sql.append("          AND b.role_group_no=-?");
            
            sql.append("          AND -a.domain_no=b.role_group_no");
            sql.append("          AND b.audit_flag=?");
            sql.append("          AND b.eff_date<=?");
            sql.append("          AND (b.ineff_date is null OR b.ineff_date>?)");
            sql.append("   )");

            int index = 1;

            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(index++, domainNo); // 操作员组号

            stmt.setInt(index++, domainNo); // 操作员号

            stmt.setInt(index++, domainNo);
            
            stmt
                    .setString(index++, String
                            .valueOf(EnumAuditFlag.PASSED.toInt()));

            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);

            rs = stmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(rs.getString("role_group_no"));
            }
            return ArrayUtils.stringlistToIntArray(result);
        } catch (Exception e) {
            throw new SysException("获取操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

	
	/**
	 * Runs the four lookups one after another on the same connection and curDate, and joins their
	 * results in call order. Duplicates are kept: {3,5} from the first and {5} from the second
	 * start the result as {3,5,5}. The second and fourth lookups use only the principal's domain
	 * number, not its container or operator.
	 */
	public int[] getAllRoleGroupNosByOperator(OperatorPrincipal principal,
			Date curDate, Connection conn) throws SysException {
		int[] result1 = getRoleGroupNosByOperator(principal, curDate, conn);

		int[] result2 = getRoleGroupNosOfAllOperator(principal.getDomainNo(),
				curDate, conn);

		int[] result3 = getRoleGroupNosByOperatorOfAllRoleGroup(principal,
				curDate, conn);

		int[] result4 = getRoleGroupNosOfAllOperatorAndRoleGroup(principal.getDomainNo(),
				curDate, conn);

		// commons-lang addAll returns a new array holding the first array's elements followed by
		// the second's.
		int[] result5 = org.apache.commons.lang.ArrayUtils
				.addAll(result1, result2);
		int[] result6 = org.apache.commons.lang.ArrayUtils
				.addAll(result5, result3);
		return org.apache.commons.lang.ArrayUtils
				.addAll(result6, result4);
	}

	
	/**
	 * Deletes one row by seq_no; a missing row is not an error because the update count is
	 * ignored.
	 */
	public void delete(int seqNo, Connection conn) throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE FROM ").append(getTablename());
			sql.append("  WHERE ");
			sql.append("    seq_no=?");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, seqNo);
			
			log.debug("preparing delete tab_operator_rolegroup,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除操作员角色信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Rewrites every column of the row with this seq_no, including the operator, role group and
	 * domain keys, and sets update_date to SYSDATE. A seqNo of 0 is rejected by the Assert before
	 * any SQL runs. Columns here start with container, operator, role group, unlike insert, so
	 * bindings must follow this method's own list.
	 */
	public void update(OperatorRoleGroup operatorRoleGroup, Connection conn)
			throws SysException {
		Assert.isTrue(operatorRoleGroup.getSeqNo() != 0, "要更新的权限记录id不能为0.");
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("UPDATE ").append(getTablename()).append(" SET ");
			sql
					.append("  operator_container_no=?,operator_no=?,role_group_no=?");
			sql.append("  ,domain_no=?");
			sql.append("  ,audit_flag=?,auth_person=?,auth_date=?");// 授权人
			sql.append("  ,audit_person=?,audit_date=?");// 审核人
			sql.append("  ,eff_date=?,ineff_date=?,update_date=SYSDATE");

			sql.append(" WHERE ");
			sql.append(" seq_no=?");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			
			stmt.setInt(index++, operatorRoleGroup.getOperatorContainerNo());
			stmt.setInt(index++, operatorRoleGroup.getOperatorNo());
			stmt.setInt(index++, operatorRoleGroup.getRoleGroupNo());
			stmt.setInt(index++, operatorRoleGroup.getDomainNo());
			
			stmt
					.setString(index++, String.valueOf(operatorRoleGroup
							.getAuditFlag().toInt()));// 审核标志
			stmt.setString(index++, operatorRoleGroup.getAuthPerson());// 授权人
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getAuthDate());

			StatementCreatorUtils.setParameterValue(stmt,index++,new SqlParameter(Types.VARCHAR),operatorRoleGroup.getAuditPerson());
			
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getAuditDate());

			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getEffDate());
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), operatorRoleGroup
							.getIneffDate());
			stmt.setInt(index++, operatorRoleGroup.getSeqNo());
			
			log.debug("preparing updateOperatorRoleGroup,SQL==>" + sql);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("保存操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Deletes rows of every operator whose ineff_date is on or before date. Rows with a null
	 * ineff_date never match and are kept. A null date makes the comparison unknown, so nothing is
	 * deleted.
	 */
	public void deleteInactive(Date date, Connection conn) throws SysException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append("DELETE FROM ").append(getTablename());
			sql.append(" WHERE ");
			sql.append("   ineff_date<=?");
			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), date);
			log.debug("deleteInactive:" + sql.toString());
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除无效的操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Like getAuditedRecords, but the audit flag comes from the caller, and a null flag throws at
	 * toInt and becomes SysException. Rows starting after curDate are included, sorted by
	 * eff_date.
	 */
	public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal principal,
			RoleGroup roleGroup, EnumAuditFlag auditFlag, Date curDate,
			Connection conn) throws SysException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql
					.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(getTablename());

			sql.append("  WHERE ");
			sql
					.append("  role_group_no=? AND operator_container_no=? AND operator_no=? AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");
			sql.append("  ORDER BY eff_date");

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, roleGroup.getGroupNo());
			
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			stmt.setString(index++, String
					.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);

			rs = stmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(OperatorRoleGroup.copy(rs));
			}

			return (OperatorRoleGroup[]) result.toArray(new OperatorRoleGroup[0]);
		} catch (Exception e) {
			throw new SysException("获取操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

	
	/**
	 * Removes the operator's NOTAUDITED rows for one role group regardless of their dates; rows
	 * with any other flag stay.
	 */
	public void deleteUnAuditedRecord(OperatorPrincipal principal, RoleGroup roleGroup,
			Connection conn) throws SysException {
		PreparedStatement stmt = null;
		
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" DELETE FROM ").append(getTablename());
			sql.append("  WHERE ");
			sql.append("   role_group_no=?");
			sql.append("   AND operator_container_no=?");
			sql.append("   AND operator_no=?");
			
			sql.append("  AND domain_no=?");
			
			sql.append("   AND audit_flag=?");
			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(index++, roleGroup.getGroupNo());
			
			stmt.setInt(index++, principal.getOperatorContainer().getNo());

			stmt.setInt(index++, principal.getNo());
			stmt.setInt(index++,principal.getDomainNo());
			
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.NOTAUDITED.toInt()));
			
			log.debug("preparing delete tab_operator_role,SQL==>" + sql);
			
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new SysException("删除未审核的操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	
	/**
	 * Lists PASSED rows in force at curDate for one domain. A containerNo above zero limits them
	 * to that container or to container -domainNo; zero or negative drops the container filter.
	 * With domainNo 7 and containerNo 3, the query matches operator_container_no 3 or -7 with
	 * domain_no 7. operator_no is never filtered.
	 */
	public OperatorRoleGroup[] getAllEffOperatorRoleGroup(int domainNo,int containerNo, Date curDate, Connection conn)
			throws SysException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer(50);
			sql.append(" SELECT");
			sql
					.append(" seq_no,role_group_no,operator_container_no,operator_no");
			sql.append(" ,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append("  FROM ").append(getTablename());

			sql.append("  WHERE ");
			
			if (containerNo > 0) {
				sql.append("  (operator_container_no=? OR operator_container_no=?) AND ");
			}
			
			sql.append("  domain_no=?");
			
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			
			// The container placeholders exist only when containerNo>0, so this test must match
			// the one that built the SQL.
			if (containerNo > 0) {
			    stmt.setInt(index++, containerNo);
			    stmt.setInt(index++,-domainNo);
			}
			stmt.setInt(index++,domainNo);
			
			stmt.setString(index++, String
					.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);
			StatementCreatorUtils.setParameterValue(stmt, index++,
					new SqlParameter(Types.TIMESTAMP), curDate);

			rs = stmt.executeQuery();
			List result = new ArrayList();
			while (rs.next()) {
				result.add(OperatorRoleGroup.copy(rs));
			}

			return (OperatorRoleGroup[]) result.toArray(new OperatorRoleGroup[0]);
		} catch (Exception e) {
			throw new SysException("获取所有生效的操作员角色组信息,数据库异常.", e);
		} finally {
			DBUtil.freeResource(stmt, rs);
		}
	}

    
    /**
     * Lists PASSED rows in force at curDate across all domains, containers and operators, with no
     * ORDER BY.
     */
    public OperatorRoleGroup[] getAllEffOperatorRoleGroup(Date curDate,
            Connection conn) throws SysException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuffer sql = new StringBuffer(50);
            sql.append(" SELECT");
            sql
                    .append(" seq_no,role_group_no,operator_container_no,operator_no");
            sql.append(" ,domain_no");
            sql.append("  ,audit_flag,auth_person,auth_date");
            sql.append("  ,audit_person,audit_date");
            sql.append("  ,eff_date,ineff_date");
            sql.append("  FROM ").append(getTablename());

            sql.append("  WHERE ");

            

            sql.append("  audit_flag=?");
            sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
            int index = 1;
            stmt = conn.prepareStatement(sql.toString());


            stmt.setString(index++, String
                    .valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);

            rs = stmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(OperatorRoleGroup.copy(rs));
            }

            return (OperatorRoleGroup[]) result
                    .toArray(new OperatorRoleGroup[0]);
        } catch (Exception e) {
            throw new SysException("获取所有生效的操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

    
    /**
     * Collects PASSED rows with eff_date<=effDate by running three queries into one list. The
     * first takes rows updated at or after updateDate, the second rows not updated since then that
     * remain valid after effDate, and the third rows not updated since then whose ineff_date lies
     * after updateDate and on or before effDate. By their update_date and ineff_date conditions
     * the three sets do not overlap.
     */
    public OperatorRoleGroup[] getAllUpdateOperatorRoleGroup(
            Date effDate, Date updateDate, Connection conn)
            throws SysException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            List result = new ArrayList();
            StringBuffer sql = new StringBuffer(50);

            sql.append(" SELECT");
            sql
                    .append(" seq_no,role_group_no,operator_container_no,operator_no");
            sql.append(" ,domain_no");
            sql.append("  ,audit_flag,auth_person,auth_date");
            sql.append("  ,audit_person,audit_date");
            sql.append("  ,eff_date,ineff_date");
            sql.append("  FROM ").append(getTablename());

            sql.append(" WHERE ");
            sql.append("  audit_flag=?");
            sql.append("  AND eff_date <= ?");

            // In the first set, only this part of the list is sorted, by update_date then seq_no.
            // It has no ineff_date test, so changed rows come back even if already expired.
            StringBuffer effAndUpd = new StringBuffer(100);
            effAndUpd.append(sql);
            effAndUpd.append("  AND update_date>=?");

            effAndUpd.append("  order by update_date, seq_no");

            int index = 1;
            stmt = conn.prepareStatement(effAndUpd.toString());
            stmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED
                    .toInt()));
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), updateDate);
            rs = stmt.executeQuery();

            while (rs.next())
                result.add(OperatorRoleGroup.copy(rs));
            
            // Each statement and result set is freed before the variables are reused; the finally
            // block frees only the last pair.
            DBUtil.freeResource(stmt, rs);
            
            // The second set binds effDate twice (for eff_date and ineff_date) and then
            // updateDate. A null update_date counts as not updated.
            StringBuffer effAndInfBefore = new StringBuffer(100);
            effAndInfBefore.append(sql);
            effAndInfBefore.append("  AND (ineff_date>? OR ineff_date is null)");
            effAndInfBefore.append("  AND (update_date<? OR update_date is null)");

            index = 1;
            stmt = conn.prepareStatement(effAndInfBefore.toString());
            stmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED
                    .toInt()));
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), updateDate);
            rs = stmt.executeQuery();

            while (rs.next())
                result.add(OperatorRoleGroup.copy(rs));

            DBUtil.freeResource(stmt, rs);
            
            // The third set binds flag, effDate, updateDate, effDate, updateDate, updateDate,
            // giving eff_date<=both dates and updateDate<ineff_date<=effDate. It can match only
            // when updateDate is before effDate. With updateDate the 1st and effDate the 5th, a
            // row that started by the 1st and ends on the 3rd is returned.
            StringBuffer indAndUpd = new StringBuffer(100);
            indAndUpd.append(sql);
            indAndUpd.append("  AND eff_date<=?");

            indAndUpd
                    .append("  AND ineff_date<=? AND ineff_date >?");

            indAndUpd.append("  AND (update_date<? OR update_date is null)");

            index = 1;
            stmt = conn.prepareStatement(indAndUpd.toString());
            stmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED
                    .toInt()));
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), updateDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), updateDate);
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), updateDate);
            rs = stmt.executeQuery();

            while (rs.next())
                result.add(OperatorRoleGroup.copy(rs));
            return (OperatorRoleGroup[]) result
                    .toArray(new OperatorRoleGroup[0]);

        } catch (Exception e) {
            throw new SysException("获取所有变化的操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

    
    /**
     * Lists every row of the operator with the given flag that has not expired at curDate, across
     * all role groups, with no eff_date lower bound and no ORDER BY.
     */
    public OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal principal,
            EnumAuditFlag auditFlag, Date curDate, Connection conn)
            throws SysException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuffer sql = new StringBuffer(50);
            sql.append(" SELECT");
            sql
                    .append(" seq_no,role_group_no,operator_container_no,operator_no");
            sql.append(" ,domain_no");
            sql.append("  ,audit_flag,auth_person,auth_date");
            sql.append("  ,audit_person,audit_date");
            sql.append("  ,eff_date,ineff_date");
            sql.append("  FROM ").append(getTablename());

            sql.append(" WHERE ");
            sql.append("  operator_container_no=?"); // 操作员组号
            sql.append("  AND operator_no=?"); // 操作员号
            
            sql.append("  AND domain_no=?");
            
            sql.append("  AND audit_flag=?");
            sql.append("  AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            stmt = conn.prepareStatement(sql.toString());
            stmt.setInt(index++, principal.getOperatorContainer().getNo()); // 操作员组号

            stmt.setInt(index++, principal.getNo()); // 操作员号

            stmt.setInt(index++, principal.getDomainNo());
            
            // The flag is bound with setInt here, while the other methods bind the same number as
            // a string. A null flag throws at toInt and is wrapped as SysException.
            stmt.setInt(index++, auditFlag.toInt());
            StatementCreatorUtils.setParameterValue(stmt, index++,
                    new SqlParameter(Types.TIMESTAMP), curDate);

            rs = stmt.executeQuery();
            List result = new ArrayList();
            while (rs.next()) {
                result.add(OperatorRoleGroup.copy(rs));
            }

            return (OperatorRoleGroup[]) result
                    .toArray(new OperatorRoleGroup[0]);
        } catch (Exception e) {
            throw new SysException("获取操作员角色组信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }
}
