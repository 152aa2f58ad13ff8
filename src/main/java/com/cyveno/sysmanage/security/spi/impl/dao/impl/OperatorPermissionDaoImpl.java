/*
 * Reads and writes operator permission rows in the TAB_OPOBJECT_OPERATOR table through plain JDBC,
 * using a connection the caller supplies; no method here commits or closes that connection. A row
 * links an operation object (container number plus object number) to an operator (container number
 * plus operator number) for one action code in one domain. Each row also carries an audit flag and
 * a validity window that runs from eff_date inclusive to ineff_date exclusive, and a null
 * ineff_date leaves the window open. Denials are looked up under the negated action code, and the
 * wildcard checks replace operator, container or object numbers with negated domain or product
 * numbers before delegating to isExistsRecordRightNow. Statement work runs inside try blocks that
 * turn any exception into a SysException and free the statement and result set in finally. Rows
 * are mapped one at a time by OperatorPermission.copy.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.util.Assert;

/**
 * 操作员授权.
 *
 * @see com.cyveno.sysmanage.security.spi.impl.dao.OperatorPermissionDao
 */
public class OperatorPermissionDaoImpl
    implements OperatorPermissionDao {

  /**
   * Shared by all instances; writes the SQL text of most write statements at debug level just
   * before they run. No query is logged.
   */
  private static final Log log = LogConfig.getLog(OperatorPermissionDaoImpl.class);

  /**
   * Inserts one row with a fresh sequence number and returns that number. update_date takes the
   * database clock rather than a bound value.
   */
  public int insert(OperatorPermission operatorPermission,
                    Connection connection) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("INSERT INTO ").append(this.getTablename());
      SQL.append(" (seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date,update_date");
      SQL.append(" ) VALUES (");
      // There are fifteen placeholders, matching the first fifteen columns. The sixteenth column,
      // update_date, is filled by SYSDATE. The ps.setXxx calls below must follow exactly this
      // column order, or values land in the wrong columns.
      SQL.append("  ?,?,?,?,?");
      SQL.append("  ,?,?,?");
      SQL.append("  ,?,?,?");
      SQL.append("  ,?,?");
      SQL.append("  ,?,?,SYSDATE");
      SQL.append(" )");

      int i = 1;
      ps = connection.prepareStatement(SQL.toString());
      // The id is drawn from the sequence and stored on the caller's object before any binding
      // happens. If the insert later fails, the object still holds an id that was never written.
      operatorPermission.setSeqNo(nextId(connection));
      ps.setInt(i++, operatorPermission.getSeqNo());
      ps.setInt(i++, operatorPermission.getOpobjectContainerNo());
      ps.setInt(i++, operatorPermission.getOpobjectNo());
      ps.setInt(i++, operatorPermission.getOperatorContainerNo());
      ps.setInt(i++, operatorPermission.getOperatorNo());

      ps.setInt(i++, operatorPermission.getAuth());
      ps.setInt(i++, operatorPermission.getProductNo());
      ps.setInt(i++, operatorPermission.getDomainNo());

      // The audit flag is stored as the decimal text of the enum's integer. A null flag throws
      // inside the try, so it reaches the caller as a SysException.
      ps.setString(i++, String.valueOf(operatorPermission.getAuditFlag().toInt()));
      ps.setString(i++, operatorPermission.getAuthPerson());
      // Spring's helper turns a java.util.Date into a JDBC timestamp and writes a null value as
      // SQL NULL of the declared type, so optional dates may be null.
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getAuthDate());

      // The audit person goes through the same helper with an explicit VARCHAR type, so a row that
      // has not been audited yet can carry a null here.
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.VARCHAR),
        operatorPermission.getAuditPerson());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getAuditDate());

      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getEffDate());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getIneffDate());

      log.debug("preparing insertPermission,SQL==>" + SQL);
      ps.executeUpdate();
      // Returns the sequence value assigned at the start, not a key read back from the database.
      return operatorPermission.getSeqNo();
    }
    catch (Exception e) {
      // Any failure is wrapped, including a sequence value that cannot be parsed and a null getter
      // result.
      throw new SysException("保存操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      // Only the statement is released. The connection stays open for the caller's transaction.
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Rewrites every column except seq_no for the row identified by the object's seqNo, and stamps
   * update_date from the database clock. Matching no row is not reported.
   */
  public void update(OperatorPermission operatorPermission,
                     Connection connection) throws SysException {
    // This check runs outside the try block. A zero id therefore fails with Spring's
    // IllegalArgumentException rather than a SysException, and no statement is prepared.
    Assert.isTrue(operatorPermission.getSeqNo() != 0, "要更新的权限记录id不能为0.");

    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("UPDATE ").append(this.getTablename())
          .append(" SET ");
      // update_date uses SYSDATE, so the first placeholder is opobject_container_no. The fourteen
      // SET values come first, then the key.
      SQL.append(" update_date=SYSDATE, opobject_container_no=?,opobject_no=?");
      SQL.append("  ,operator_container_no=?,operator_no=?");
      SQL.append("  ,auth=?,product_no=?,domain_no=?");
      SQL.append("  ,audit_flag=?,auth_person=?,auth_date=?");
      SQL.append("  ,audit_person=?,audit_date=?");
      SQL.append("  ,eff_date=?,ineff_date=?");
      SQL.append(" WHERE ");
      SQL.append(" seq_no=?");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorPermission.getOpobjectContainerNo());
      ps.setInt(i++, operatorPermission.getOpobjectNo());
      ps.setInt(i++, operatorPermission.getOperatorContainerNo());
      ps.setInt(i++, operatorPermission.getOperatorNo());

      ps.setInt(i++, operatorPermission.getAuth());
      ps.setInt(i++, operatorPermission.getProductNo());
      ps.setInt(i++, operatorPermission.getDomainNo());

      ps.setString(i++, String.valueOf(operatorPermission.getAuditFlag().toInt()));
      ps.setString(i++, operatorPermission.getAuthPerson());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getAuthDate());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.VARCHAR),
        operatorPermission.getAuditPerson());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getAuditDate());

      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getEffDate());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operatorPermission.getIneffDate());

      // seq_no binds last, as the fifteenth parameter, matching the single WHERE placeholder.
      ps.setInt(i++, operatorPermission.getSeqNo());
      log.debug("preparing updatePermission,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("保存操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Loads one row by its sequence number. Returns null when no row matches.
   */
  public OperatorPermission getByNo(int no,
                                    Connection connection) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   seq_no=?");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, no);
      rs = ps.executeQuery();
      // Only the first row is read. A missing row yields null rather than an exception.
      if (!rs.next()) {
        return null;
      }
      else {
        // copy maps the row the cursor currently points at into a new permission object.
        return OperatorPermission.copy(rs);
      }
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists the approved rows for one operator, one object and one action in the operator's domain
   * that have not expired at currentDate. The results are sorted by start time.
   */
  public OperatorPermission[] getAuditedRecords(OperatorPrincipal operatorPrincipal,
                                                InternalPermission internalPermission,
                                                Date currentDate,
                                                Connection connection) throws
      SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      // There is no eff_date bound, so rows that only start later are included too. For example,
      // at time 10:00 a row with eff_date 11:00 and no ineff_date is returned, while one with
      // ineff_date 10:00 is not.
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      // Ascending eff_date puts the earliest-starting window first in the returned array.
      SQL.append("  ORDER BY eff_date");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      // Only approved rows qualify, whatever the flag on the passed objects. The flag is bound as
      // text, as on insert.
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        currentDate);

      rs = ps.executeQuery();
      List list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      // Returns an empty array, never null, when no row matches.
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Tells whether a row exists with exactly the same keys, action, domain, audit flag and validity
   * window. Both window ends must be equal, not merely overlapping.
   */
  public boolean isExistsTheSameRecord(OperatorPrincipal operatorPrincipal, InternalPermission internalPermission,
                                       EnumAuditFlag auditFlag, Date effDate, Date ineffDate,
                                       Connection connection) throws SysException {

    // A null audit flag is rejected before any statement is built.
    Assert.notNull(auditFlag, "审核标志不能为null.");

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT COUNT(1) mycount FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND eff_date=?");
      // A SQL equality test against NULL is never true, so an open-ended window has to be matched
      // with IS NULL instead of a bound parameter.
      if (ineffDate != null) {
        SQL.append(" AND ineff_date IS NOT NULL AND ineff_date=?");
      }
      else {
        SQL.append(" AND ineff_date IS NULL");
      }
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        effDate);
      // This must mirror the SQL branch above. With an ineffDate there are nine parameters;
      // without one there are eight, and a mismatch would leave a placeholder unbound.
      if (ineffDate != null) {
        StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          ineffDate);
      }

      rs = ps.executeQuery();
      // A COUNT query always returns one row. The result is true only when that count is at least
      // one.
      if (!rs.next()) {
        return false;
      }
      else {
        return (rs.getInt("mycount") > 0 ? true : false);
      }
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Same filter as isExistsTheSameRecord, but returns the matching row instead of a yes or no.
   */
  public OperatorPermission getPermissionByAllCondition(OperatorPrincipal operatorPrincipal, InternalPermission internalPermission, EnumAuditFlag auditFlag, Date effDate, Date ineffDate, Connection connection)
      throws SysException {
    Assert.notNull(auditFlag, "审核标志不能为null.");

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND eff_date=?");
      if (ineffDate != null) {
        SQL.append(" AND ineff_date IS NOT NULL AND ineff_date=?");
      }
      else {
        SQL.append(" AND ineff_date IS NULL");
      }
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        effDate);
      if (ineffDate != null) {
        StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          ineffDate);
      }

      rs = ps.executeQuery();
      // If several rows match, only the first one the database returns is mapped. The order is not
      // specified, since there is no ORDER BY.
      if (!rs.next()) {
        return null;
      }
      else {
        return OperatorPermission.copy(rs);
      }
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Core active-row test used by the wildcard checks, isGranted and isDenied. It counts rows whose
   * window contains currentDate, with the audit flag given by the caller.
   */
  public boolean isExistsRecordRightNow(OperatorPrincipal operatorPrincipal, InternalPermission internalPermission,
                                        EnumAuditFlag auditFlag, Date currentDate,
                                        Connection connection) throws SysException {
    Assert.notNull(auditFlag, "审核标志不能为null.");

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT COUNT(1) mycount FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      // The window is inclusive at the start and exclusive at the end. With eff_date 09:00 and
      // ineff_date 12:00, a check at 09:00 counts the row, but a check at 12:00 does not.
      SQL.append("  AND eff_date<=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      // The same instant is bound twice: once for the start bound and once for the end bound.
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        currentDate);

      rs = ps.executeQuery();
      if (!rs.next()) {
        return false;
      }
      else {
        return (rs.getInt("mycount") > 0 ? true : false);
      }
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Checks for a row that names the operator's container with the operator number replaced by the
   * negated domain number. For domain 5, the lookup uses operator_no -5.
   */
  public boolean isExistsRecordWithAllOperatorsOfConatiner(OperatorPrincipal principal,
                                                           InternalPermission internalPermission,
                                                           EnumAuditFlag auditFlag, Date currentDate,
                                                           Connection connection) throws SysException {
    // setNo changes the passed principal itself, and the negated number is still on it after this
    // method returns.
    principal.setNo(-principal.getDomainNo());

    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Checks for a row whose operator container and operator number are both the negated domain
   * number.
   */
  public boolean isExistsRecordWithAllOperatorsOfDomain(OperatorPrincipal principal,
                                                        InternalPermission internalPermission,
                                                        EnumAuditFlag auditFlag, Date currentDate,
                                                        Connection connection) throws SysException {
    // The container number is set first and the operator number second. Both use the same domain
    // value read from the principal.
    principal.getOperatorContainer().setNo(-principal.getDomainNo());
    principal.setNo( -principal.getDomainNo());

    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Checks for a row keyed by the negated product number of the object's container and the negated
   * domain number of the resource. The principal is used as given.
   */
  public boolean isExistsRecordWithAllOpObjectsOfProduct(OperatorPrincipal principal,
                                                         InternalPermission internalPermission,
                                                         EnumAuditFlag auditFlag, Date currentDate,
                                                         Connection connection) throws SysException {
    // With product 2 and resource domain 5, the lookup uses opobject_container_no -2 and
    // opobject_no -5. The domain compared against domain_no still comes from the principal.
    internalPermission.getResource().getOpObjectContainer().setNo( -
        internalPermission.getResource().getOpObjectContainer().getProductNo());
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());

    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Keeps the real object container but replaces the object number with the negated domain number
   * of the resource.
   */
  public boolean isExistsRecordWithAllOpObjectsOfCotainer(OperatorPrincipal principal,
                                                          InternalPermission internalPermission,
                                                          EnumAuditFlag auditFlag, Date currentDate,
                                                          Connection connection) throws
      SysException {
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());

    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Combines the object wildcard and the operator wildcard. The object number becomes the
   * resource's negated domain, and the operator number becomes the principal's negated domain,
   * while both container numbers stay real.
   */
  public boolean isExistsRecordWithAllOpObjectsAndAllOperatorsOfContainer(OperatorPrincipal principal,
                                                                          InternalPermission
                                                                          internalPermission,
                                                                          EnumAuditFlag auditFlag,
                                                                          Date currentDate,
                                                                          Connection connection) throws
      SysException {
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());
    principal.setNo( -principal.getDomainNo());

    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Uses the product-level object wildcard (container becomes -product, object becomes -domain)
   * together with the container-level operator wildcard (operator becomes -domain).
   */
  public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfContainer(OperatorPrincipal
      principal, InternalPermission internalPermission, EnumAuditFlag auditFlag, Date currentDate,
      Connection connection) throws SysException {
    internalPermission.getResource().getOpObjectContainer().setNo( -
        internalPermission.getResource().getOpObjectContainer().getProductNo());
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());

    principal.setNo( -principal.getDomainNo());
    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Uses the container-level object wildcard together with the domain-level operator wildcard,
   * where both the operator container and the operator number become the negated domain.
   */
  public boolean isExistsRecordWithAllOpObjectsOfContainerAndAllOperatorsOfDomain(OperatorPrincipal
      principal, InternalPermission internalPermission, EnumAuditFlag auditFlag, Date currentDate,
      Connection connection) throws SysException {
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());

    principal.getOperatorContainer().setNo( -principal.getDomainNo());
    principal.setNo( -principal.getDomainNo());
    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * The broadest combination: the product-level object wildcard and the domain-level operator
   * wildcard. After the rewrites, only the action and the domain number keep their real values in
   * the lookup.
   */
  public boolean isExistsRecordWithAllOpObjectsOfProductAndAllOperatorsOfDomain(OperatorPrincipal
      principal, InternalPermission internalPermission, EnumAuditFlag auditFlag, Date currentDate,
      Connection connection) throws SysException {
    internalPermission.getResource().getOpObjectContainer().setNo( -
        internalPermission.getResource().getOpObjectContainer().getProductNo());
    internalPermission.getResource().setNo( -internalPermission.getResource().getDomainNo());

    principal.getOperatorContainer().setNo( -principal.getDomainNo());
    principal.setNo( -principal.getDomainNo());
    return isExistsRecordRightNow(principal,
                                  internalPermission, auditFlag, currentDate, connection);
  }

  /**
   * Single table name used by every statement in this class. The sequence name used in nextId is
   * spelled out separately.
   */
  private String getTablename() {
    return "TAB_OPOBJECT_OPERATOR";
  }

  /**
   * Reports whether an approved denial row is active for a positive action. A denial is stored
   * under the negated action code.
   */
  public boolean isDenied( OperatorPrincipal principal,InternalPermission internalPermission,Date currentDate,Connection connection ) throws SysException {
    // Zero and negative actions are rejected, because negating them would not reach the denial
    // encoding.
    Assert.isTrue(internalPermission.getAction() > 0, "要检查的权限操作必须大于0");
    // For action 4, the lookup runs with auth -4.
    internalPermission.setAction( -internalPermission.getAction());
    boolean bln = isExistsRecordRightNow(principal, internalPermission, EnumAuditFlag.PASSED, currentDate, connection);
    // Negating again puts the caller's action back to its positive value. If the lookup throws,
    // this line is not reached.
    internalPermission.setAction( -internalPermission.getAction());
    return bln;
  }

  /**
   * Reports whether an approved grant row for the positive action is active at currentDate.
   * Wildcard rows are matched only through the dedicated methods.
   */
  public boolean isGranted(OperatorPrincipal principal,InternalPermission internalPermission,Date currentDate,Connection connection) throws SysException{
    Assert.isTrue(internalPermission.getAction() > 0, "要检查的权限操作必须大于0");
    return isExistsRecordRightNow(principal, internalPermission, EnumAuditFlag.PASSED, currentDate, connection);
  }

  /**
   * Ends every approved row that is active at operateDate for this exact object, operator, action
   * and domain. It does this by closing each row's window.
   */
  public void makeInvalid(OperatorPrincipal operatorPrincipal,
                          InternalPermission internalPermission, Date operateDate,
                          Connection connection) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("UPDATE ").append(this.getTablename());
      // The end time comes from the database clock minus one second, not from operateDate. Later
      // active-row checks at the database's current time require ineff_date to be strictly later,
      // so they stop counting the row at once.
      SQL.append(" SET update_date=SYSDATE, ineff_date=SYSDATE - INTERVAL '1' SECOND");
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      // Rows not yet started, and rows already ended, keep their windows. Only the row current at
      // operateDate is closed.
      SQL.append("  AND eff_date<=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());

      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      log.debug("preparing makeInvalid,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("修改操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Deletes this exact object, operator, action and domain's rows that have not started yet at
   * operateDate. Any audit flag qualifies.
   */
  public void deleteInactivePermission(OperatorPrincipal operatorPrincipal,
                                       InternalPermission internalPermission, Date operateDate,
                                       Connection connection) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("DELETE FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      // Strictly later than operateDate. A row starting exactly at operateDate is treated as
      // started and is kept.
      SQL.append("  AND eff_date>?");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      log.debug("preparing deleteInactivePermission,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("删除操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Deletes every not-yet-started row for one operator, across all objects, actions and domains,
   * and regardless of audit flag.
   */
  public void deleteInactivePermissionByOperator(OperatorPrincipal operatorPrincipal,
                                                 Date operateDate,
                                                 Connection connection) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("DELETE FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND operator_no=?");
      // Only the operator container and the operator number narrow the delete. There is no domain
      // condition.
      SQL.append("  AND eff_date>?");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      log.debug("preparing deleteInactivePermissionByOperator,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("删除操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Closes the window of every approved row that is active at operateDate for one operator, across
   * all objects and actions. Uses the same minus-one-second end time as makeInvalid.
   */
  public void makeInvalidByOperator(OperatorPrincipal operatorPrincipal, Date operateDate,
                                    Connection connection) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("UPDATE ").append(this.getTablename());
      SQL.append(" SET update_date=SYSDATE, ineff_date=SYSDATE - INTERVAL '1' SECOND");
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND operator_no=?");
      // Unapproved rows are left as they are. They can be removed with the delete methods instead.
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND eff_date<=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());

      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        operateDate);
      log.debug("preparing makeInvalidByOperator,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("修改操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * 从序列获取下一个编号
   *
   * @param con Connection
   * @return int
   * @throws SysException
   */
  private int nextId(Connection con) throws SysException {
    // DBUtil returns the next sequence value as a string. A value that is not an integer, or is
    // beyond int range, throws NumberFormatException, which insert wraps.
    return Integer.parseInt(DBUtil.getNextVal("TAB_OPOBJECT_OPERATOR_SEQ",con));
  }

  /**
   * Finds a row by keys, action, domain, audit flag and exact start time, ignoring when it ends.
   */
  public OperatorPermission getPermissionByUnqueCondition(OperatorPrincipal operatorPrincipal, InternalPermission internalPermission,
      EnumAuditFlag auditFlag, Date effDate,Connection con) throws SysException{
    Assert.notNull(auditFlag, "审核标志不能为null.");

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      // There is no ineff_date condition, so an expired row with this start time can be returned.
      // If several rows match, only the first is mapped.
      SQL.append("  AND eff_date=?");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
        effDate);

      rs = ps.executeQuery();
      if (!rs.next()) {
        return null;
      }
      else {
        return OperatorPermission.copy(rs);
      }
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Runs a caller-written condition against the same column list. The where text and parameters
   * are supplied together by the caller.
   */
  public OperatorPermission[] queryPermission(String where,Object[] parameters,Connection con) throws SysException{
    // A blank condition or a null parameter array is rejected outside the try block, as
    // IllegalArgumentException.
    Assert.hasText(where, "查询条件不能为空.");
    Assert.notNull(parameters, "参数数组不能为null.");

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      // The condition is appended as written. Its number of placeholders must equal
      // parameters.length, or execution fails and is wrapped.
      SQL.append(" WHERE ").append(where);
      ps = con.prepareStatement(SQL.toString());
      // Binding starts at index 1, because the fixed part of the statement has no placeholders.
      setValues(ps, parameters, 1);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Binds each array element in order, starting at startIndex. A null array binds nothing.
   */
  private void setValues(PreparedStatement ps, Object[] parameters, int startIndex) throws SQLException {
    int i = startIndex;
    if (parameters != null) {
      for (int j = 0; j < parameters.length; j = j + 1) {
        // With an unknown type, Spring picks the JDBC setter from each value's Java class. A null
        // element is written as SQL NULL.
        StatementCreatorUtils.setParameterValue(ps, i++, SqlTypeValue.TYPE_UNKNOWN, null,
            parameters[j]);
      }
    }
  }

  /**
   * Deletes one row by sequence number. No error is raised when no row has that number.
   */
  public void delete(int seqNo, Connection con) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("DELETE FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   seq_no=?");
      ps = con.prepareStatement(SQL.toString());
      ps.setInt(1, seqNo);
      log.debug("preparing delete,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("删除操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Records an audit decision on one row, setting the flag, the auditor and the audit time, and
   * stamps update_date.
   */
  public void audit(int seqNo, EnumAuditFlag auditFlag, String auditPerson, Date auditDate, Connection con)
      throws SysException {

    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append(" UPDATE ").append(this.getTablename())
          .append(" SET update_date=SYSDATE, audit_flag = ?,audit_person =?,audit_date =?");
      SQL.append(" WHERE seq_no=?");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      ps.setString(i++, auditPerson);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), auditDate);
      ps.setInt(i++, seqNo);

      log.debug("preparing audit,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("保存操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Updates one row's flag, validity window and authorizer data in a single statement, and stamps
   * update_date.
   */
  public void mergeAudit(int seqNo, EnumAuditFlag auditFlag, Date effDate, Date ineffDate, String authPerson,
      Date authDate, Connection con) throws SysException {

    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append(" UPDATE ").append(this.getTablename());
      // audit_person and audit_date are not touched, unlike in audit. A null ineffDate reopens the
      // window.
      SQL.append(" SET update_date=SYSDATE, audit_flag = ?,eff_date=?, ineff_date=?, auth_person =?,auth_date =?");
      SQL.append(" WHERE seq_no=?");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), effDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), ineffDate);
      ps.setString(i++, authPerson);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), authDate);
      ps.setInt(i++, seqNo);

      log.debug("preparing mergeAudit,SQL==>" + SQL);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("合并-保存操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Purges every row, whatever its flag or keys, whose window ended at or before the given date.
   */
  public void deleteInactive(Date date, Connection con) throws SysException {
    PreparedStatement ps = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("DELETE FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      // Rows with a null ineff_date never satisfy this comparison, so open-ended rows always
      // survive the purge.
      SQL.append("   ineff_date<=?");
      int i = 1;
      ps = con.prepareStatement(SQL.toString());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), date);
      ps.executeUpdate();
    }
    catch (Exception e) {
      throw new SysException("删除无效的操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeStatement(ps);
    }
  }

  /**
   * Returns the rows active at currentDate between one operator and one object in the operator's
   * domain, for every action and every audit flag.
   */
  public OperatorPermission[] getCurPermissions(OperatorPrincipal operatorPrincipal, InternalPermission internalPermission,
                                                Date currentDate, Connection connection) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      // There is no auth or audit_flag condition, so denials, grants and unapproved rows all
      // appear together.
      SQL.append("  AND domain_no=?");
      SQL.append("  AND eff_date<=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          currentDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists rows for one operator, one object and one action with the given flag, dropping only
   * those already ended at effDate. Later-starting rows are kept.
   */
  public OperatorPermission[] getOperatorPermission(OperatorPrincipal operatorPrincipal,
      InternalPermission internalPermission, EnumAuditFlag auditFlag, Date effDate, Connection connection)
      throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, internalPermission.getAction());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setInt(i++, auditFlag.toInt());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Same as the previous overload but for every action of the object, so grants and denials are
   * both returned.
   */
  public OperatorPermission[] getOperatorPermission(OperatorPrincipal operatorPrincipal,
      OpObject opObject, EnumAuditFlag auditFlag, Date effDate, Connection connection)
      throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("   opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, opObject.getOpObjectContainer().getNo());
      ps.setInt(i++, opObject.getNo());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setInt(i++, auditFlag.toInt());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists all of one operator's rows in its domain with the given flag that have not ended at
   * currentDate, covering every object and action.
   */
  public OperatorPermission[] getOperatorPermission(OperatorPrincipal operatorPrincipal,EnumAuditFlag effAuditFlag,Date currentDate,Connection con) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setInt(i++, effAuditFlag.toInt());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          currentDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists rows for one action on one object across every operator of a given operator container.
   * Rows that have ended at effDate are dropped.
   */
  public OperatorPermission[] getOperatorPermission(int operatorContainerNo,
      InternalPermission internalPermission, EnumAuditFlag auditFlag, Date effDate,
      Connection connection) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorContainerNo);
      ps.setInt(i++, internalPermission.getResource().getOpObjectContainer().getNo());
      ps.setInt(i++, internalPermission.getResource().getNo());
      // Here the domain comes from the resource, not from an operator. The parameter order follows
      // the WHERE clause, in which auth comes after audit_flag.
      ps.setInt(i++, internalPermission.getResource().getDomainNo());
      ps.setInt(i++, auditFlag.toInt());
      ps.setInt(i++, internalPermission.getAction());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists rows for every action on one object across one operator container. The domain is taken
   * from the object.
   */
  public OperatorPermission[] getOperatorPermission(int operatorContainerNo,
                                                    OpObject opObject,
                                                    EnumAuditFlag auditFlag, Date effDate,
                                                    Connection connection) throws SysException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorContainerNo);
      ps.setInt(i++, opObject.getOpObjectContainer().getNo());
      ps.setInt(i++, opObject.getNo());
      // This is the object's own domain, so the query needs no principal.
      ps.setInt(i++, opObject.getDomainNo());
      ps.setInt(i++, auditFlag.toInt());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next())
      {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e)
    {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally
    {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists every operator's rows on one object with the given flag that have not ended at effDate.
   */
  public OperatorPermission[] getOperatorPermission(OpObject opObject,
                                                    EnumAuditFlag auditFlag, Date effDate,
                                                    Connection connection) throws SysException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  opobject_container_no=?");
      SQL.append("  AND opobject_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, opObject.getOpObjectContainer().getNo());
      ps.setInt(i++, opObject.getNo());
      ps.setInt(i++, opObject.getDomainNo());
      ps.setInt(i++, auditFlag.toInt());
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
          effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next())
      {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e)
    {
      throw new SysException("获取操作对象操作员权限信息,数据库异常.", e);
    }
    finally
    {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists approved rows active at currentDate for one action in one object container and domain,
   * optionally narrowed to an operator container.
   */
  public OperatorPermission[] getAllEffOperatorPermission(int domainNo,int operatorContainerNo,int opObjectContainerNo,int action,Date currentDate,Connection con) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      // A positive container number adds the condition. Zero or a negative number leaves the
      // operator side unfiltered, and the bound parameters drop from eight to six.
      if(operatorContainerNo > 0){
        SQL.append("  (operator_container_no=? OR operator_container_no=?) AND ");
      }
      SQL.append("  opobject_container_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND auth=?");
      SQL.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      if(operatorContainerNo > 0){
        ps.setInt(i++, operatorContainerNo);
        // The second value admits rows whose container holds the negated domain. With domain 3 and
        // container 12, rows with operator_container_no 12 or -3 are returned.
        ps.setInt(i++, -domainNo);
      }
      ps.setInt(i++, opObjectContainerNo);
      ps.setInt(i++, domainNo);
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );
      ps.setInt(i++, action);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取权值为" + action + "的所有生效的操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists every approved row active at currentDate in one domain, across all objects, operators
   * and actions.
   */
  public OperatorPermission[] getAllEffOperatorPermission(int domainNo,Date currentDate,Connection con) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setInt(i++, domainNo);
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取所有生效的操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists every approved row active at currentDate in all domains. The size of the result depends
   * only on the table.
   */
  public OperatorPermission[] getAllEffOperatorPermission(Date currentDate,Connection con) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  audit_flag=?");
      SQL.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = con.prepareStatement(SQL.toString());
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取所有生效的操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Collects the approved rows that have started at currentDate and that a cache built at
   * lastCacheDate needs. Three queries each add to one list, in a fixed order.
   */
  public OperatorPermission[] getAllUpdateOperatorPermission(Date currentDate,Date lastCacheDate,Connection con) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ArrayList list = new ArrayList();

      // This shared prefix filters on the approved flag and on eff_date at or before currentDate.
      // Each query extends it and binds those two values first.
      StringBuffer SQL_becomeEffect = new StringBuffer(50);
      SQL_becomeEffect.append("SELECT ");
      SQL_becomeEffect.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL_becomeEffect.append("  ,auth,product_no,domain_no");
      SQL_becomeEffect.append("  ,audit_flag,auth_person,auth_date");
      SQL_becomeEffect.append("  ,audit_person,audit_date");
      SQL_becomeEffect.append("  ,eff_date,ineff_date");
      SQL_becomeEffect.append(" FROM ").append(this.getTablename());
      SQL_becomeEffect.append(" WHERE ");
      SQL_becomeEffect.append("  audit_flag=?");
      SQL_becomeEffect.append("  AND eff_date <= ?");

      // 上次缓存后有更新的
      StringBuffer SQL1 = new StringBuffer(100);
      SQL1.append(SQL_becomeEffect);
      // First batch: rows changed since lastCacheDate, whether active or ended. A row whose
      // update_date is null never matches here. They are ordered by change time and then id.
      SQL1.append("  AND update_date>=?");
      SQL1.append("  order by update_date, seq_no");

      int i = 1;
      ps = con.prepareStatement(SQL1.toString());
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );

      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), lastCacheDate);

      rs = ps.executeQuery();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      // The first pair is freed before the variables are reused. Only the last pair is left for
      // the finally block.
      DBUtil.freeResource(ps, rs);

      // 当前有效且上次缓存后未更新的
      StringBuffer SQL2 = new StringBuffer(100);
      SQL2.append(SQL_becomeEffect);
      // Second batch: rows still active at currentDate and unchanged since lastCacheDate, where a
      // null update_date counts as unchanged.
      SQL2.append("  AND (ineff_date>? OR ineff_date is null)");
      SQL2.append("  AND (update_date<? OR update_date is null)");

      i = 1;
      ps = con.prepareStatement(SQL2.toString());
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );

      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), lastCacheDate);

      rs = ps.executeQuery();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      DBUtil.freeResource(ps, rs);

      StringBuffer SQL3 = new StringBuffer(100);
      SQL3.append(SQL_becomeEffect);
      // Third batch: unchanged rows that started by lastCacheDate and ended after lastCacheDate
      // but by currentDate. With a cache built at 09:00 and now 10:00, a row ending at 09:30
      // appears here.
      SQL3.append("  AND eff_date<=?");
      SQL3.append("  AND ineff_date<=? AND ineff_date >?");  //过期的
      SQL3.append("  AND (update_date<? OR update_date is null)");

      i = 1;
      ps = con.prepareStatement(SQL3.toString());
      ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()) );

      // The binding order after the flag is currentDate, lastCacheDate, currentDate,
      // lastCacheDate, lastCacheDate. This follows the start, start, end, end and update
      // placeholders.
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), lastCacheDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), currentDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), lastCacheDate);
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP), lastCacheDate);

      rs = ps.executeQuery();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      // The batches do not overlap. The first needs update_date at or after lastCacheDate, while
      // the others need it earlier or null. The second needs ineff_date after currentDate or null,
      // and the third needs it at or before currentDate.
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取所有变化的操作对象操作员权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists rows in one object container and domain with the given flag that have not ended at
   * effDate, for every object, operator and action.
   */
  public OperatorPermission[] getOperatorPermission(int opobjectContainerNo,
                                                    int domainNo, EnumAuditFlag auditFlag,
                                                    Date effDate,
                                                    Connection connection) throws SysException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  opobject_container_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, opobjectContainerNo);
      ps.setInt(i++, domainNo);
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
                                              effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取操作对象容器编号为" + opobjectContainerNo + "的权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

  /**
   * Lists one operator's approved rows for one action in one object container that are active at
   * currentDate. Later-starting rows are excluded.
   */
  public OperatorPermission[] getEffOperatorPermission(OperatorPrincipal operatorPrincipal, int opobjectContainerNo,int auth, Date currentDate,Connection connection) throws SysException {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
        StringBuffer SQL = new StringBuffer(50);
        SQL.append("SELECT ");
        SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
        SQL.append("  ,auth,product_no,domain_no");
        SQL.append("  ,audit_flag,auth_person,auth_date");
        SQL.append("  ,audit_person,audit_date");
        SQL.append("  ,eff_date,ineff_date");
        SQL.append(" FROM ").append(this.getTablename());
        SQL.append(" WHERE ");
        SQL.append("  operator_container_no=?");
        SQL.append("  AND operator_no=?");
        SQL.append("  AND opobject_container_no=?");
        SQL.append("  AND domain_no=?");
        SQL.append("  AND auth=?");
        SQL.append("  AND audit_flag=?");
        SQL.append("  AND eff_date<=?");
        SQL.append("  AND (ineff_date is null OR ineff_date>?)");
        int i = 1;

        ps = connection.prepareStatement(SQL.toString());
        ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
        ps.setInt(i++, operatorPrincipal.getNo());
        ps.setInt(i++, opobjectContainerNo);
        ps.setInt(i++, operatorPrincipal.getDomainNo());
        ps.setInt(i++, auth);
        ps.setString(i++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
        StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
            currentDate);
        StatementCreatorUtils.setParameterValue(ps, i++, new SqlParameter(Types.TIMESTAMP),
            currentDate);

        rs = ps.executeQuery();
        ArrayList list = new ArrayList();
        while (rs.next()) {
          list.add(OperatorPermission.copy(rs));
        }
        return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
      }
      catch (Exception e) {
        throw new SysException("获取权限信息,数据库异常.", e);
      }
      finally {
        DBUtil.freeResource(ps, rs);
      }
  }

  /**
   * Lists one operator's rows in one object container carrying either the action or its negation,
   * with the given flag, dropping rows ended at effDate.
   */
  public OperatorPermission[] getOperatorPermissionIncludeDenyAndGrant(OperatorPrincipal
      operatorPrincipal,
      int opobjectContainerNo, int auth, EnumAuditFlag auditFlag, Date effDate,
      Connection connection) throws
      SysException {

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(50);
      SQL.append("SELECT ");
      SQL.append(" seq_no,opobject_container_no,opobject_no,operator_container_no,operator_no");
      SQL.append("  ,auth,product_no,domain_no");
      SQL.append("  ,audit_flag,auth_person,auth_date");
      SQL.append("  ,audit_person,audit_date");
      SQL.append("  ,eff_date,ineff_date");
      SQL.append(" FROM ").append(this.getTablename());
      SQL.append(" WHERE ");
      SQL.append("  operator_container_no=?");
      SQL.append("  AND operator_no=?");
      SQL.append("  AND opobject_container_no=?");
      SQL.append("  AND domain_no=?");
      SQL.append("  AND (auth=? or auth=?)");
      SQL.append("  AND audit_flag=?");
      SQL.append("  AND (ineff_date is null OR ineff_date>?)");
      int i = 1;

      ps = connection.prepareStatement(SQL.toString());
      ps.setInt(i++, operatorPrincipal.getOperatorContainer().getNo());
      ps.setInt(i++, operatorPrincipal.getNo());
      ps.setInt(i++, opobjectContainerNo);
      ps.setInt(i++, operatorPrincipal.getDomainNo());
      ps.setInt(i++, auth);
      // The negated code matches denial rows. For auth 4, rows with auth 4 or -4 are returned
      // together.
      ps.setInt(i++, -auth);
      ps.setString(i++, String.valueOf(auditFlag.toInt()));
      StatementCreatorUtils.setParameterValue(ps, i++,
                                              new SqlParameter(Types.TIMESTAMP),
                                              effDate);

      rs = ps.executeQuery();
      ArrayList list = new ArrayList();
      while (rs.next()) {
        list.add(OperatorPermission.copy(rs));
      }
      return (OperatorPermission[]) list.toArray(new OperatorPermission[0]);
    }
    catch (Exception e) {
      throw new SysException("获取权限信息,数据库异常.", e);
    }
    finally {
      DBUtil.freeResource(ps, rs);
    }
  }

}
