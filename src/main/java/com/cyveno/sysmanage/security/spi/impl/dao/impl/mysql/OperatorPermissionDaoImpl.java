/*
 * Reads and writes permission rows of the TAB_OPOBJECT_OPERATOR table through plain JDBC on a
 * Connection the caller supplies; no method here commits or closes it. Each row links an operation
 * object (container and object numbers) to an operator (container and operator numbers) in a
 * domain, with an action value in auth, an audit flag, and a window from eff_date to ineff_date,
 * where a null ineff_date means open-ended. Lookups share one fifteen-column SELECT whose rows
 * OperatorPermission.copy turns into objects. Row-keeping writes stamp update_date with now(),
 * which getAllUpdateOperatorPermission compares to find changes. Statement failures become
 * SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.util.Assert;

/**
 * <p>Title:操作对象操作员权限数据访问操作辅助类(Mysql版本) </p>
 *
 */

public class OperatorPermissionDaoImpl implements OperatorPermissionDao
{
	/**
	 * Used only to log the SQL text of write statements at debug level before they run; none of
	 * the read methods log.
	 */
	private static final Log log = LogConfig.getLog(OperatorPermissionDaoImpl.class);

	public OperatorPermissionDaoImpl()
	{
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#insert(com.cyveno.sysmanage.security.om.OperatorPermission, java.sql.Connection)
	 */
	public int insert(OperatorPermission record, Connection con)
			throws SysException
	{
		// pst stays null until prepareStatement succeeds, so the finally block may hand null to
		// DBUtil.freeStatement when preparing or building the SQL fails.
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			// The column list and the fourteen placeholders that follow must stay in the same
			// order as the bind calls below; update_date takes no placeholder because the database
			// fills it with now().
			sql.append("INSERT INTO ").append(this.getTablename());
			sql.append(" (opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date,update_date");
			sql.append(" ) VALUES (");
			sql.append("  ?,?,?,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?,?");
			sql.append("  ,?,?");
			sql.append("  ,?,?,now()");
			sql.append(" )");
			// Running parameter index: each bind uses it and then increments it, so adding or
			// removing a column means changing the SQL and the bind sequence together, with no
			// fixed positions to renumber.
			int seqNum = 1;

			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, record.getOpobjectContainerNo());
			pst.setInt(seqNum++, record.getOpobjectNo());
			pst.setInt(seqNum++, record.getOperatorContainerNo());
			pst.setInt(seqNum++, record.getOperatorNo());
			pst.setInt(seqNum++, record.getAuth());
			pst.setInt(seqNum++, record.getProductNo());
			pst.setInt(seqNum++, record.getDomainNo());
			// audit_flag is sent as the text form of the enum's integer, e.g. a toInt() of 2 is
			// bound as the string "2"; a null audit flag makes toInt() throw a
			// NullPointerException, which the catch block turns into a SysException.
			pst.setString(seqNum++, String.valueOf(record.getAuditFlag()
					.toInt()));
			pst.setString(seqNum++, record.getAuthPerson());
			// Spring's StatementCreatorUtils is used for the nullable columns because it calls
			// setNull with the given SQL type when the value is null, and converts a
			// java.util.Date to a JDBC timestamp when it is not.
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getAuthDate());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.VARCHAR),
					record.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getAuditDate());
			// A null eff date is stored as SQL NULL, and such a row never satisfies the
			// eff_date<=? tests used by the active-window queries in this class.
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getEffDate());
			// A null ineff date stores an open-ended row, which every "ineff_date is null OR
			// ineff_date>?" filter in this class treats as never expiring.
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getIneffDate());
			log.debug("preparing insertPermission,SQL==>" + sql);
			pst.executeUpdate();

			// The generated key is read after executeUpdate on the same connection and written
			// back into the record, so the passed object carries its new seq number afterwards;
			// nextId reads the id the connection last inserted, so it must run right after this
			// insert.
			record.setSeqNo(this.nextId(con));
			return record.getSeqNo();
		}
		catch (Exception ex)
		{
			// Any failure, including a NullPointerException from a null record or audit flag, is
			// wrapped with its cause kept; nothing is rolled back here, which is left to whoever
			// owns the connection.
			throw new SysException("保存操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#update(com.cyveno.sysmanage.security.om.OperatorPermission, java.sql.Connection)
	 */
	public void update(OperatorPermission record, Connection con)
			throws SysException
	{
		// Runs before the try, so a zero seq number fails with Spring's IllegalArgumentException
		// rather than a SysException and no statement is prepared. A seq number that matches no
		// row is not detected: the UPDATE simply changes zero rows.
		Assert.isTrue(record.getSeqNo() != 0, "要更新的权限记录id不能为0.");
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("UPDATE ").append(this.getTablename()).append(" SET ");
			// update_date is set by the database in the same statement, which lets
			// getAllUpdateOperatorPermission's update_date>=? query pick up the change; the
			// fourteen placeholders follow the insert's order, with seq_no as the fifteenth.
			sql.append(" update_date=now(), opobject_container_no=?,opobject_no=?");
			sql.append("  ,operator_container_no=?,operator_no=?");
			sql.append("  ,auth=?,product_no=?,domain_no=?");
			sql.append("  ,audit_flag=?,auth_person=?,auth_date=?");
			sql.append("  ,audit_person=?,audit_date=?");
			sql.append("  ,eff_date=?,ineff_date=?");
			sql.append(" WHERE ");
			sql.append(" seq_no=?");
			int seqNum = 1;

			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, record.getOpobjectContainerNo());
			pst.setInt(seqNum++, record.getOpobjectNo());
			pst.setInt(seqNum++, record.getOperatorContainerNo());
			pst.setInt(seqNum++, record.getOperatorNo());
			pst.setInt(seqNum++, record.getAuth());
			pst.setInt(seqNum++, record.getProductNo());
			pst.setInt(seqNum++, record.getDomainNo());
			pst.setString(seqNum++, String.valueOf(record.getAuditFlag()
					.toInt()));
			pst.setString(seqNum++, record.getAuthPerson());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getAuthDate());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.VARCHAR),
					record.getAuditPerson());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getAuditDate());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getEffDate());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					record.getIneffDate());
			// Bound last because the WHERE clause comes after every SET placeholder.
			pst.setInt(seqNum++, record.getSeqNo());

			log.debug("preparing updatePermission,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("保存操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#getByNo(int, java.sql.Connection)
	 */
	public OperatorPermission getByNo(int seqNo, Connection con)
			throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   seq_no=?");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, seqNo);

			rs = pst.executeQuery();
			// A seq number with no row yields null rather than an exception; only the first row of
			// the result is read.
			if (!rs.next())
				return null; //没找到

			// OperatorPermission.copy reads the current row of the result set, so the selected
			// column list must include every column it expects; each SELECT in this class lists
			// the same fifteen columns.
			return OperatorPermission.copy(rs);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			// Releases both the statement and the result set, on the null-return and exception
			// paths as well.
			DBUtil.freeResource(pst, rs);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#getAuditedRecords(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, java.util.Date, java.sql.Connection)
	 */
	public OperatorPermission[] getAuditedRecords(OperatorPrincipal operator,
			InternalPermission perm, Date effDate, Connection con)
			throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// Only expiry is checked, with no eff_date lower bound, so rows that start after
			// effDate are returned too. Example: with effDate 10:00, a row running 11:00 to 12:00
			// and an open-ended row both come back, while one ending at 10:00 does not, since
			// ineff_date must be strictly later.
			sql.append("  AND (ineff_date is null OR ineff_date>?)");
			// Sorted by start time so the rows come back in the order they take effect.
			sql.append("  ORDER BY eff_date");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			// Object numbers come from the permission's resource, operator numbers and the domain
			// from the principal, so domain_no is compared with the operator's domain, not the
			// resource's.
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			// Fixed to the PASSED flag, so rows in any other audit state never appear in this
			// result.
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					effDate);

			rs = pst.executeQuery();
			// A query with no matches gives an empty array, never null.
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
			.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsTheSameRecord(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsTheSameRecord(OperatorPrincipal operator,
			InternalPermission perm, EnumAuditFlag auditFlag, Date effDate,
			Date ineffDate, Connection con) throws SysException
	{
		// Checked before the try, so a null flag throws IllegalArgumentException directly; a null
		// operator or perm instead fails inside the try and surfaces as SysException.
		Assert.notNull(auditFlag, "审核标志不能为null.");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT COUNT(1) mycount FROM ").append(this
					.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// The start time is matched exactly, not as a range, so only a row with the very same
			// eff_date counts.
			sql.append("  AND eff_date=?");
			// An ineffDate of null must be matched with IS NULL, because "ineff_date = NULL" is
			// never true in SQL. The number of placeholders therefore depends on this branch, and
			// the binding below follows the same test.
			if (ineffDate != null)
			{
				sql.append(" AND ineff_date IS NOT NULL AND ineff_date=?");
			}
			else
			{
				sql.append(" AND ineff_date IS NULL");
			}

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			// A null effDate is bound as SQL NULL, and eff_date=NULL is never true, so a null
			// start time always makes this method return false.
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					effDate);
			if (ineffDate != null)
			{
				StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
						java.sql.Types.TIMESTAMP),
						ineffDate);
			}

			rs = pst.executeQuery();
			// COUNT returns one row whenever the query succeeds; any count of one or more, e.g. 2
			// duplicate rows, gives true.
			if (rs.next() && rs.getInt("mycount") > 0)
			{
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#getPermissionByAllCondition(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.util.Date, java.sql.Connection)
	 */
	public OperatorPermission getPermissionByAllCondition(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date effDate, Date ineffDate,
			Connection con) throws SysException
	{
		Assert.notNull(auditFlag, "审核标志不能为null.");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date=?");
			// This repeats the null handling of isExistsTheSameRecord. A null ineffDate matches
			// only open-ended rows.
			if (ineffDate != null)
			{
				sql.append(" AND ineff_date IS NOT NULL AND ineff_date=?");
			}
			else
			{
				sql.append(" AND ineff_date IS NULL");
			}

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					effDate);
			if (ineffDate != null)
			{
				StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
						java.sql.Types.TIMESTAMP),
						ineffDate);
			}

			rs = pst.executeQuery();
			// When several rows share all these values, only the first one the database returns is
			// copied; the query has no ORDER BY, so which one is not fixed.
			if (rs.next())
			{
				return OperatorPermission.copy(rs);
			}
			return null;
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordRightNow(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordRightNow(OperatorPrincipal operator,
			InternalPermission perm, EnumAuditFlag auditFlag, Date at,
			Connection con) throws SysException
	{
		Assert.notNull(auditFlag, "审核标志不能为null.");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT COUNT(1) mycount FROM ").append(this
					.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// The window test is eff_date <= at < ineff_date, with a null ineff_date treated as
			// open-ended. Example: at = 10:00 matches a row from 09:00 to 10:01 and a row from
			// 10:00 with no end, but not one ending exactly at 10:00 or starting at 10:01.
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			// The same instant is bound twice, once for each end of the window.
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);

			rs = pst.executeQuery();
			if (rs.next() && rs.getInt("mycount") > 0)
			{
				return true;
			}
			return false;
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOperatorsOfConatiner(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOperatorsOfConatiner(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// The operator number is replaced by the negated domain number, so the query looks for a
		// row whose operator_no holds that value inside the operator's own container; e.g. domain
		// 7 searches operator_no = -7. The change is made on the caller's object and remains after
		// the call returns.
		operator.setNo(-operator.getDomainNo());
		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOperatorsOfDomain(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOperatorsOfDomain(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// Both the operator container number and the operator number become the negated domain
		// number, e.g. domain 7 queries operator_container_no = -7 and operator_no = -7; the
		// principal and its container object keep these values afterwards.
		operator.getOperatorContainer().setNo(-operator.getDomainNo());
		operator.setNo(-operator.getDomainNo());
		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsOfProduct(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProduct(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// The object container number becomes the negated product number of that container and the
		// object number the negated domain number of the resource; e.g. product 5 and domain 2
		// query opobject_container_no = -5 and opobject_no = -2. The operator side stays as
		// passed, and the resource keeps the new numbers.
		perm.getResource().getOpObjectContainer().setNo(-perm.getResource()
				.getOpObjectContainer().getProductNo());
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsOfCotainer(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsOfCotainer(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// Only the object number is replaced, by the negated domain of the resource, so the real
		// object container is still matched; the resource object keeps the change after the call.
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsAndAllOperatorsOfContainer(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsAndAllOperatorsOfContainer(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// Combines the object-side change of isExistsRecordWithAllOpObjectsOfCotainer with the
		// operator-side change of isExistsRecordWithAllOperatorsOfConatiner; the two negated
		// values come from different domain numbers, the resource's and the operator's.
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		operator.setNo(-operator.getDomainNo());

		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfContainer(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfContainer(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// Object side as in isExistsRecordWithAllOpObjectsOfProduct and operator side as in
		// isExistsRecordWithAllOperatorsOfConatiner; the operator container number stays real.
		perm.getResource().getOpObjectContainer().setNo(-perm.getResource()
				.getOpObjectContainer().getProductNo());
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		operator.setNo(-operator.getDomainNo());

		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsOfContainerAndAllOperatorsOfDomain(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsOfContainerAndAllOperatorsOfDomain(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// The object number is negated from the resource's domain, and the operator container and
		// operator numbers from the operator's domain; all three changes stay on the passed
		// objects.
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		operator.getOperatorContainer().setNo(-operator.getDomainNo());
		operator.setNo(-operator.getDomainNo());

		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao#isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfDomain(com.cyveno.sysmanage.security.om.OperatorPrincipal, com.cyveno.sysmanage.security.om.InternalPermission, com.cyveno.sysmanage.security.om.EnumAuditFlag, java.util.Date, java.sql.Connection)
	 */
	public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfDomain(
			OperatorPrincipal operator, InternalPermission perm,
			EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		// Four of the six key numbers are replaced, leaving only auth and domain_no as passed.
		// Example: product 5, resource domain 2 and operator domain 2 query object container -5,
		// object -2, operator container -2 and operator -2.
		perm.getResource().getOpObjectContainer().setNo(-perm.getResource()
				.getOpObjectContainer().getProductNo());
		perm.getResource().setNo(-perm.getResource().getDomainNo());
		operator.getOperatorContainer().setNo(-operator.getDomainNo());
		operator.setNo(-operator.getDomainNo());

		return this.isExistsRecordRightNow(operator, perm, auditFlag, at, con);
	}

	/**
	 * 获取表名
	 * @return 表名字
	 */
	private String getTablename()
	{
		// Every statement in this class takes its table name from this method, so the table is
		// named in one place.
		return "TAB_OPOBJECT_OPERATOR";
	}

	/**
	 * 判断是否被拒绝
	 * @param operator
	 * @param perm
	 * @param at
	 * @param con
	 * @return boolean
	 */
	public boolean isDenied(OperatorPrincipal operator, InternalPermission perm,
			Date at, Connection con)
	throws SysException
	{
		//检查该权限是否被禁止
		Assert.isTrue(perm.getAction() > 0, "要检查的权限操作必须大于0");

		// The action is negated in place so the shared query looks for the deny row, then negated
		// back right after so the caller's perm returns with its original value; e.g. action 4 is
		// queried as auth = -4. The assertion above ensures the queried value is below zero.
		perm.setAction( -perm.getAction());
		boolean isDenied = this.isExistsRecordRightNow(operator, perm,
				EnumAuditFlag.PASSED, at, con);
		perm.setAction( -perm.getAction());
		return isDenied;
	}

	/**
	 * 判断是否被授予
	 * @param operator
	 * @param perm
	 * @param at
	 * @param con
	 * @return boolean
	 */
	public boolean isGranted(OperatorPrincipal operator, InternalPermission perm,
			Date at, Connection con)
	throws SysException
	{
		//检查该权限是否被授予
		Assert.isTrue(perm.getAction() > 0, "要检查的权限操作必须大于0");

		// Queries the action value as given, limited to PASSED rows active at the given moment;
		// deny rows are not consulted here, isDenied answers that separately.
		boolean isDenied = this.isExistsRecordRightNow(operator, perm,
				EnumAuditFlag.PASSED, at, con);
		return isDenied;

	}

	/**
	 * 将指定的生效权限的生效截至时间调整为当前时间-1秒
	 * @param operator OperatorPrincipal
	 * @param perm InternalPermission
	 * @param at Date
	 * @param con Connection
	 */
	public void makeInvalid(OperatorPrincipal operator, InternalPermission perm,
			Date at, Connection con)
	throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("UPDATE ").append(this.getTablename());
			// The new end time comes from the database clock, one second before now(), not from
			// at, which only chooses which rows are active. Example: run at 10:00:00 by the server
			// clock, a matching row gets ineff_date 09:59:59, so a query with any at from 09:59:59
			// on no longer finds it active.
			sql.append(" SET update_date=now(), ineff_date=(SELECT now() - INTERVAL 1 SECOND)");
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			// Only PASSED rows are ended; pending rows with the same keys are left untouched.
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);

			log.debug("preparing makeInvalid,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("修改操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 删除指定的未生效权限
	 * @param operator OperatorPrincipal
	 * @param perm InternalPermission
	 * @param at Date
	 * @param con Connection
	 */
	public void deleteInactivePermission(OperatorPrincipal operator,
			InternalPermission perm, Date at, Connection con)
	throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("DELETE FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			// Only rows starting strictly after at are deleted, and the audit flag is not checked,
			// so future rows in any audit state are removed while rows already running at at stay.
			// Example: at = 10:00 deletes a row starting 10:01 but keeps one starting 10:00.
			sql.append("  AND eff_date>?");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);

			log.debug("preparing deleteInactivePermission,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("删除操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 删除指定操作员的未生效权限
	 * @param operator OperatorPrincipal
	 * @param at Date
	 * @param con Connection
	 */
	public void deleteInactivePermissionByOperator(OperatorPrincipal operator,
			Date at, Connection con)
	throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("DELETE FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// Only the two operator numbers and the start time filter, so future rows of this
			// operator go across every object, action and domain.
			sql.append("  operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND eff_date>?");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);

			log.debug("preparing deleteInactivePermissionByOperator,SQL==>" +
					sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("删除操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 将指定操作员的所有生效权限的生效截至时间调整为当前时间-1秒
	 * @param operator OperatorPrincipal
	 * @param at Date
	 * @param con Connection
	 */
	public void makeInvalidByOperator(OperatorPrincipal operator, Date at,
			Connection con)
	throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("UPDATE ").append(this.getTablename());
			// Same end-time rule as makeInvalid, applied to every PASSED row of this operator
			// active at at, across all objects and actions; domain_no is not filtered.
			sql.append(" SET update_date=now(), ineff_date=(SELECT now() - INTERVAL 1 SECOND)");
			sql.append(" WHERE ");
			sql.append("  operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(
					java.sql.Types.TIMESTAMP),
					at);

			log.debug("preparing makeInvalidByOperator,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("修改操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 获取本事务连接刚才插入记录的id(MySQL版)
	 * @param con Connection
	 * @return int
	 */
	private int nextId(Connection con)
	throws SysException
	{
		// Delegates to DBUtil on the same connection; insert depends on this running right after
		// its executeUpdate.
		return DBUtil.getMySqlLastInsertID(con);
	}

	/**
	 *
	 * @param operator OperatorPrincipal
	 * @param perm InternalPermission
	 * @param auditFlag EnumAuditFlag
	 * @param effDate Date
	 * @param con Connection
	 * @return OperatorPermission
	 * @throws SysException
	 */
	public OperatorPermission getPermissionByUnqueCondition(OperatorPrincipal operator, InternalPermission perm, EnumAuditFlag auditFlag,Date effDate, Connection con)
		throws SysException
	{
		Assert.notNull(auditFlag, "审核标志不能为null.");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// Unlike getPermissionByAllCondition there is no ineff_date condition, so a row
			// matches on its start time alone whether it has ended or not; with several matches
			// the first row the database returns is used.
			sql.append("  AND eff_date=?");
			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer().getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);

			rs = pst.executeQuery();
			if (rs.next())
			{
				return OperatorPermission.copy(rs);
			}
			return null;
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 *
	 * @param sqlWhere String
	 * @param values Object[]
	 * @param con Connection
	 * @return OperatorPermission[]
	 * @throws SysException
	 */
	public OperatorPermission[] queryPermission(String sqlWhere, Object[] values, Connection con)
			throws SysException
	{
		// Both checks run before the try: a null, empty or whitespace-only condition or a null
		// array raises IllegalArgumentException directly. An empty values array is accepted, for a
		// condition with no placeholders.
		Assert.hasText(sqlWhere, "查询条件不能为空.");
		Assert.notNull(values, "参数数组不能为null.");
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			// The condition text is appended as given after WHERE and its ? placeholders are
			// filled from values in order, so their count must equal values.length; e.g.
			// "operator_no=? AND auth=?" needs two values.
			sql.append(" WHERE ").append(sqlWhere);

			pst = con.prepareStatement(sql.toString());
			// Binding starts at index 1 because the fixed part of the statement has no
			// placeholders.
			this.setValues(pst, values, 1);
			rs = pst.executeQuery();

			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * Binds each value at consecutive indexes from startSeqNum with an unknown SQL type, leaving
	 * Spring to pick the setter from the value's Java type; a null array binds nothing.
	 */
	private void setValues(PreparedStatement pst, Object[] values, int startSeqNum)
			throws SQLException
	{
		int seqNum = startSeqNum;
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				StatementCreatorUtils.setParameterValue(pst, seqNum++, SqlTypeValue.TYPE_UNKNOWN,
						null, values[i]);
			}
		}
	}

	/**
	 *
	 * @param seqNo int
	 * @param con Connection
	 */
	public void delete(int seqNo, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("DELETE FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   seq_no=?");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			// A seq number with no row deletes nothing and raises no error.
			pst.setInt(seqNum++, seqNo);

			log.debug("preparing delete,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("删除操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 *
	 * @param seqNo int
	 * @param auditFlag EnumAuditFlag
	 * @param auditPerson String
	 * @param auditDate Date
	 * @param con Connection
	 */
	public void audit(int seqNo,EnumAuditFlag auditFlag,String auditPerson,Date auditDate,Connection con) throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(this.getTablename());
			// Only the audit columns and update_date change, so the window and action stay as they
			// were; the update_date stamp lets getAllUpdateOperatorPermission pick up the new
			// flag.
			sql.append(" SET update_date=now(), audit_flag = ?,audit_person =?,audit_date =?");
			sql.append(" WHERE seq_no=?");
			int seqNum = 1;

			pst = con.prepareStatement(sql.toString());
			// A null auditFlag fails here with a NullPointerException inside the try and is
			// reported as SysException.
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			pst.setString(seqNum++, auditPerson);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),auditDate);
			pst.setInt(seqNum++, seqNo);

			log.debug("preparing audit,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("保存操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 多权限合并时，保存权限记录
	 * @param seqNo int
	 * @param auditFlag EnumAuditFlag
	 * @param effDate Date
	 * @param ineffDate Date
	 * @param authPerson String
	 * @param authDate Date
	 * @param con Connection
	 * @throws SysException
	 */
	public void mergeAudit(int seqNo,EnumAuditFlag auditFlag,Date effDate,Date ineffDate,String authPerson,Date authDate,Connection con) throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append(" UPDATE ").append(this.getTablename());
			// Overwrites the flag, the whole window and the authorising person and date in one
			// statement, leaving audit_person and audit_date as they were; a null ineffDate makes
			// the row open-ended.
			sql.append(" SET update_date=now(), audit_flag = ?,eff_date=?, ineff_date=?, auth_person =?,auth_date =?");
			sql.append(" WHERE seq_no=?");
			int seqNum = 1;

			pst = con.prepareStatement(sql.toString());
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),ineffDate);
			pst.setString(seqNum++, authPerson);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),authDate);
			pst.setInt(seqNum++, seqNo);

			log.debug("preparing mergeAudit,SQL==>" + sql);
			pst.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new SysException("合并-保存操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * 根据时间删除已经失效的权限
	 * @param date Date
	 * @param con Connection
	 */
	public void deleteInactive(Date date, Connection con)
		throws SysException
	{
		PreparedStatement pst = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("DELETE FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// Open-ended rows survive because NULL<=x is never true; the bound is inclusive, e.g.
			// date 10:00 removes a row ending exactly at 10:00.
			sql.append("   ineff_date<=?");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);
			pst.executeUpdate();

		}
		catch (Exception ex)
		{
			throw new SysException("删除无效的操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}

	}

	/**
	 * 根据当前时间确定有效的权限
	 * @param operator OperatorPrincipal
	 * @param perm InternalPermission
	 * @param date Date
	 * @param con Connection
	  * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getCurPermissions(OperatorPrincipal operator, InternalPermission perm,
			 Date date, Connection con)
		throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			// No auth or audit_flag condition: every action, positive or negative, in every audit
			// state that is active at date is returned for this object and operator.
			sql.append("  AND domain_no=?");
			sql.append("  AND eff_date<=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, operator.getDomainNo());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param operator OperatorPrincipal
	 * @param perm InternalPermission
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, InternalPermission perm,EnumAuditFlag flag,
			Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// Only the end of the window is checked, so rows starting after date are returned
			// alongside running ones.
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, perm.getAction());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param operator OperatorPrincipal
	 * @param opObject OpObject
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, OpObject opObject,EnumAuditFlag flag,
			Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("   opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND operator_container_no=?");
			sql.append("  AND operator_no=?");
			// Like the overload taking a permission but with no auth condition, so rows for every
			// action on this object come back.
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, opObject.getOpObjectContainer()
					.getNo());
			pst.setInt(seqNum++, opObject.getNo());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param operator OperatorPrincipal
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(OperatorPrincipal operator,EnumAuditFlag flag,
			Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// Filtered by operator alone: rows for every object and action of this operator in its
			// domain are returned.
			sql.append("  operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param operatorContainerNo int
	 * @param perm InternalPermission
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(int operatorContainerNo,InternalPermission perm,
			EnumAuditFlag flag, Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// No operator_no condition, so the rows of every operator in the given container are
			// returned; the domain comes from the permission's resource rather than from an
			// operator.
			sql.append("  operator_container_no=?");
			sql.append("  AND opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND auth=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operatorContainerNo);
			pst.setInt(seqNum++, perm.getResource().getOpObjectContainer().getNo());
			pst.setInt(seqNum++, perm.getResource().getNo());
			pst.setInt(seqNum++, perm.getResource().getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			pst.setInt(seqNum++, perm.getAction());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param operatorContainerNo int
	 * @param opObject OpObject
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(int operatorContainerNo,OpObject opObject,
			EnumAuditFlag flag, Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// As the overload taking a permission, but without an auth condition and with the
			// domain taken from the object.
			sql.append("  operator_container_no=?");
			sql.append("  AND opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operatorContainerNo);
			pst.setInt(seqNum++, opObject.getOpObjectContainer().getNo());
			pst.setInt(seqNum++, opObject.getNo());
			pst.setInt(seqNum++, opObject.getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取符合条件且未失效的记录
	 * @param opObject OpObject
	 * @param flag EnumAuditFlag
	 * @param date Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(OpObject opObject,
			EnumAuditFlag flag, Date date, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// No operator conditions, so every operator's rows for this object in its domain are
			// returned.
			sql.append("  opobject_container_no=?");
			sql.append("  AND opobject_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, opObject.getOpObjectContainer().getNo());
			pst.setInt(seqNum++, opObject.getNo());
			pst.setInt(seqNum++, opObject.getDomainNo());
			pst.setInt(seqNum++, flag.toInt());
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),date);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取所有生效的权限，operatorContainerNo大于0时包括适用于域内所有操作员容器的权限
	 * @param domainNo int
	 * @param operatorContainerNo int
	 * @param opObjectContainerNo int
	 * @param auth int
	 * @param currentDate Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getAllEffOperatorPermission(int domainNo,
			int operatorContainerNo, int opObjectContainerNo, int auth,
			Date currentDate, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// A positive container number also admits rows whose operator_container_no is the
			// negated domain number; e.g. domain 3 and container 12 match containers 12 and -3. A
			// zero or negative container number drops the operator filter entirely, leaving only
			// object container, domain, auth, PASSED and the window.
			if (operatorContainerNo > 0)
			{
				sql.append("  (operator_container_no=? OR operator_container_no=?) AND ");
			}
			sql.append("  opobject_container_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND auth=?");
			sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			// The same test decides whether the two extra placeholders exist, keeping SQL and
			// binding aligned; binding them in the other case would shift every later index.
			if (operatorContainerNo > 0)
			{
				pst.setInt(seqNum++, operatorContainerNo);
				pst.setInt(seqNum++, -domainNo);
			}
			pst.setInt(seqNum++, opObjectContainerNo);
			pst.setInt(seqNum++, domainNo);
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			pst.setInt(seqNum++, auth);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取权值为" + auth + "的所有生效的操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取指定域内所有生效的权限
	 * @param domainNo int
	 * @param currentDate Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getAllEffOperatorPermission(int domainNo,
			 Date currentDate, Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// All PASSED rows of the domain active at currentDate, across objects, operators and
			// actions.
			sql.append("  domain_no=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, domainNo);
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取所有生效的操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取所有生效的权限
	 * @param currentDate Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getAllEffOperatorPermission(Date currentDate,Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// No domain filter: every PASSED row in the table active at currentDate.
			sql.append("  audit_flag=?");
			sql.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),currentDate);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取所有生效的操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}

	}

	/**
	 * 获取自effDate起的所有与当前内存状态不一致的records基本类型
	 * @param effDate Date
	 * @param updateTime Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getAllUpdateOperatorPermission(Date effDate,Date updateTime,Connection con) throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			// The three queries append to this list in turn, so the array holds rows written since
			// updateTime first (ordered by update_date then seq_no), then unwritten rows still
			// active, then unwritten rows that ended in between; the update_date and ineff_date
			// conditions keep the three sets from overlapping.
			List list = new ArrayList();
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			// Shared base for all three queries: PASSED rows that started by effDate. Each query
			// copies it and adds its own conditions, so a placeholder added here must be bound
			// early in all three binding sequences.
			sql.append("  audit_flag=?");
			sql.append("  AND eff_date <= ?");

			//取新添加的
			StringBuffer sql2 = new StringBuffer(100);
			sql2.append(sql);
			// First set: rows written at or after updateTime, whatever their end, so a row ended
			// by makeInvalid since updateTime appears through its new update_date. Example: with
			// updateTime 10:00, a row changed at 10:02 is here.
			sql2.append("  AND update_date>=?");
			sql2.append("  order by update_date, seq_no"); //拉取更新记录时排序
			int seqNum = 1;
			pst = con.prepareStatement(sql2.toString());
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),updateTime);
			rs = pst.executeQuery();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			// Released before the variables are reused, because the finally block only sees the
			// last statement and result set.
			DBUtil.freeResource(pst, rs);

			//取更新失效的
			StringBuffer sql3 = new StringBuffer(100);
			sql3.append(sql);
			// Second set: rows not written since updateTime, or never stamped, that are still
			// active at effDate. Example: effDate 10:05, updateTime 10:00, a row last written at
			// 09:00 with no end is here.
			sql3.append("  AND (ineff_date>? OR ineff_date is null)");
			sql3.append("  AND (update_date<? OR update_date is null)");
			int seqNum2 = 1;
			pst = con.prepareStatement(sql3.toString());
			pst.setString(seqNum2++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum2++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum2++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum2++, new SqlParameter(java.sql.Types.TIMESTAMP),updateTime);
			rs = pst.executeQuery();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			DBUtil.freeResource(pst, rs);

			//取更新失效的
			StringBuffer sql4 = new StringBuffer(100);
			sql4.append(sql);
			// Third set: unwritten rows that started by updateTime and ended after updateTime but
			// no later than effDate, i.e. windows that closed on their own between the two times.
			// Example: updateTime 10:00, effDate 10:05, a row from 09:00 ending at 10:03 is here.
			sql4.append("  AND eff_date<=?");
			sql4.append("  AND ineff_date<=? AND ineff_date >?");
			sql4.append("  AND (update_date<? OR update_date is null)");
			int seqNum3 = 1;
			pst = con.prepareStatement(sql4.toString());
			// Bind order follows the SQL: the flag, effDate for the base eff_date test, then
			// updateTime, effDate, updateTime and updateTime for the four added conditions.
			pst.setString(seqNum3++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum3++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum3++, new SqlParameter(java.sql.Types.TIMESTAMP),updateTime);
			StatementCreatorUtils.setParameterValue(pst, seqNum3++, new SqlParameter(java.sql.Types.TIMESTAMP),effDate);
			StatementCreatorUtils.setParameterValue(pst, seqNum3++, new SqlParameter(java.sql.Types.TIMESTAMP),updateTime);
			StatementCreatorUtils.setParameterValue(pst, seqNum3++, new SqlParameter(java.sql.Types.TIMESTAMP),updateTime);
			rs = pst.executeQuery();

			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}

			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取所有变化的操作对象操作员权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取操作对象容器-操作员的有效权限
	 * @param opObjectContainerNo int
	 * @param domainNo int
	 * @param auditFlag EnumAuditFlag
	 * @param at Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermission(int opObjectContainerNo,  int domainNo, EnumAuditFlag auditFlag,
			Date at, Connection con)
		throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("  opobject_container_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND audit_flag=?");
			// Every object and operator under this object container; only the window end is
			// checked, so future rows are included.
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, opObjectContainerNo);
			pst.setInt(seqNum++, domainNo);
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),at);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取操作对象容器编号为" + opObjectContainerNo +"的权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取过滤后的Operator Permission
	 * @param operator OperatorPrincipal
	 * @param opObjectContainerNo int
	 * @param auth int
	 * @param at Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getEffOperatorPermission(OperatorPrincipal operator,int opObjectContainerNo, int auth,Date at, Connection con)
		throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql
			.append(
					" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("  operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND opobject_container_no=?");
			sql.append("  AND domain_no=?");
			sql.append("  AND auth=?");
			sql.append("  AND audit_flag=?");
			sql.append("  AND eff_date<=?");
			// Checks both ends of the window and the exact auth value only, so a deny row for the
			// same action is returned only when auth itself is passed negative.
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, opObjectContainerNo);
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setInt(seqNum++, auth);
			pst.setString(seqNum++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),at);
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),at);
			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

	/**
	 * 获取操作员的权授予/拒绝权
	 * @param operator OperatorPrincipal
	 * @param opObjectContainerNo int
	 * @param auth int
	 * @param auditFlag EnumAuditFlag
	 * @param at Date
	 * @param con Connection
	 * @throws SysException
	 * @return OperatorPermission[]
	 */
	public OperatorPermission[] getOperatorPermissionIncludeDenyAndGrant(OperatorPrincipal operator,
			int opObjectContainerNo, int auth,EnumAuditFlag auditFlag, Date at, Connection con)
			throws SysException
	{
		PreparedStatement pst = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(50);
			sql.append("SELECT ");
			sql.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
			sql.append("  ,auth,product_no,domain_no");
			sql.append("  ,audit_flag,auth_person,auth_date");
			sql.append("  ,audit_person,audit_date");
			sql.append("  ,eff_date,ineff_date");
			sql.append(" FROM ").append(this.getTablename());
			sql.append(" WHERE ");
			sql.append("  operator_container_no=?");
			sql.append("  AND operator_no=?");
			sql.append("  AND opobject_container_no=?");
			sql.append("  AND domain_no=?");
			// Matches the grant and the deny row of one action in a single query, e.g. auth 4
			// matches rows with auth 4 or -4; only the end of the window is checked, so future
			// rows are included.
			sql.append("  AND (auth=? or auth=?)");
			sql.append("  AND audit_flag=?");
			sql.append("  AND (ineff_date is null OR ineff_date>?)");

			int seqNum = 1;
			pst = con.prepareStatement(sql.toString());
			pst.setInt(seqNum++, operator.getOperatorContainer().getNo());
			pst.setInt(seqNum++, operator.getNo());
			pst.setInt(seqNum++, opObjectContainerNo);
			pst.setInt(seqNum++, operator.getDomainNo());
			pst.setInt(seqNum++, auth);
			pst.setInt(seqNum++, (-auth)); //负权限值表示拒绝
			pst.setString(seqNum++, String.valueOf(auditFlag.toInt()));
			StatementCreatorUtils.setParameterValue(pst, seqNum++, new SqlParameter(java.sql.Types.TIMESTAMP),at);

			rs = pst.executeQuery();
			List list = new ArrayList();
			while (rs.next())
			{
				list.add(OperatorPermission.copy(rs));
			}
			return (OperatorPermission[]) list
					.toArray(new OperatorPermission[0]);
		}
		catch (Exception ex)
		{
			throw new SysException("获取权限信息,数据库异常.", ex);
		}
		finally
		{
			DBUtil.freeResource(pst, rs);
		}
	}

}
