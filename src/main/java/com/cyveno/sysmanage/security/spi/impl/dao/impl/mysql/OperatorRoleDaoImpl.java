/*
 * Stores and queries operator-to-role grant rows in one table through JDBC on a connection the
 * caller supplies, building each SQL string and binding values by position. A row ties a role to
 * an operator identified by container, operator and domain numbers. It carries an audit flag
 * written as the text of its integer code, and it is in force from eff_date until ineff_date,
 * where a null ineff_date means no end. Inserts and updates set update_date from the database's
 * now(), which getAllUpdateOperatorRole compares against. Each method frees its own statements and
 * result sets but leaves the connection and its transaction to the caller.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorRoleDao;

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
 * Holds no instance state apart from the shared static logger. All data flows through the
 * arguments and the connection that each call receives.
 */
public class OperatorRoleDaoImpl implements OperatorRoleDao {
    private static final Log log = LogConfig.getLog(OperatorRoleDaoImpl.class);

    public OperatorRoleDaoImpl() {
    }

    /**
     * Writes one new grant row from the object, then reads the generated seq_no back, stores it on
     * the same object and returns it. A null audit flag fails on toInt(). Any exception inside the
     * try block, SQL or not, comes back wrapped in SysException, so a caller sees one exception
     * type for every failure after the statement starts being built.
     */
    public int insert(OperatorRole operatorRole, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append("INSERT INTO ").append(getTablename());
            stringBuffer.append("(");
            stringBuffer.append(" role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append(",update_date");
            stringBuffer.append(" ) VALUES (");
            stringBuffer.append("  ?");
            stringBuffer.append(",?");
            stringBuffer.append("  ,?");
            stringBuffer.append(",?");
            stringBuffer.append("  ,?");
            stringBuffer.append(",?");
            stringBuffer.append(",?");
            stringBuffer.append("  ,?");
            stringBuffer.append(",?");
            stringBuffer.append("  ,?");
            stringBuffer.append(",?");
            stringBuffer.append(",?");
            // The thirteenth column, update_date, is filled by now() and has no placeholder, so
            // exactly twelve values are bound below, in positions 1 to 12.
            stringBuffer.append(",now()");
            stringBuffer.append(" )");
            // Each bind uses parameterIndex++ so positions stay in step with the placeholders.
            // Adding a column means adding a name, a placeholder and a bind at the same relative
            // place in all three lists.
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, operatorRole.getRoleNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getOperatorContainerNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getOperatorNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getProductNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getDomainNo());
            // The flag is stored as the decimal text of its code: a flag whose toInt() is 1 is
            // written as "1". The filtering queries below bind the flag the same way, so a stored
            // row and a lookup compare equal.
            preparedStatement.setString(parameterIndex++, String.valueOf(operatorRole.getAuditFlag().toInt()));
            preparedStatement.setString(parameterIndex++, operatorRole.getAuthPerson());
            // Spring converts the java.util.Date to a timestamp and writes a null value as a typed
            // SQL NULL.
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuthDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.VARCHAR), operatorRole.getAuditPerson());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuditDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getEffDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getIneffDate());
            // Only the SQL text is logged; the bound values do not appear in the message.
            log.debug("preparing saveMapping,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
            // nextId has to run on this connection directly after executeUpdate, before anything
            // else is inserted on it, so that the key it reads belongs to this row.
            operatorRole.setSeqNo(nextId(connection));
        } catch (Exception exception) {
            throw new SysException("保存操作员-角色信息,数据库异常.", exception);
        } finally {
            // Only the statement is released here. The connection stays open and uncommitted for
            // the caller.
            DBUtil.freeStatement(preparedStatement);
        }
        // This line is reached only when no exception was thrown, so the value returned is the key
        // just assigned.
        return operatorRole.getSeqNo();
    }

    /**
     * Most statements in this class take the table name from this method, so an override changes
     * which table they use. deleteTransferdRecord writes the same name out directly.
     */
    protected String getTablename() {
        return "TAB_OPERATOR_ROLE";
    }

    /**
     * Answers whether the operator holds the role at the given date. Two or more matching rows
     * still give true, since only a count above zero is tested.
     */
    public boolean hasGranted(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date date, Connection connection) throws SysException {
        // Only PASSED rows in force at date count, using the window of getGrantedRecordCount.
        // product_no is not checked.
        int grantedRecordCounter = getGrantedRecordCount(operatorPrincipal, rolePrincipal, date, EnumAuditFlag.PASSED, connection);
        return grantedRecordCounter > 0;
    }

    /**
     * Looks for a row with the same role, the same operator key and exactly the same eff_date,
     * optionally limited to one audit flag. A null auditFlag drops the flag condition, so a row
     * with any flag counts. The date test is equality, not a window, so a row starting on any
     * other instant is not treated as the same record.
     */
    public boolean isExistTheSameRecord(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date effectiveDate, EnumAuditFlag auditFlag, Connection connection) throws SysException {
        // The check sits outside the try block, so a null effectiveDate raises Spring's
        // IllegalArgumentException directly instead of a SysException.
        Assert.notNull(effectiveDate, "生效时间不能为null.");
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append("SELECT COUNT(1) mycount FROM ").append(getTablename());
            stringBuffer.append(" WHERE ");
            stringBuffer.append("  role_no=?");
            stringBuffer.append("  AND operator_container_no=?");
            stringBuffer.append("  AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            // This clause and its bind below are guarded by the same null test, which keeps the
            // count of placeholders equal to the count of bound values.
            if (auditFlag != null) {
                stringBuffer.append("  AND audit_flag=?");
            }
            stringBuffer.append("  AND eff_date=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            if (auditFlag != null) {
                preparedStatement.setString(parameterIndex++, String.valueOf(auditFlag.toInt()));
            }
            // eff_date is always the last placeholder: position 5 when no flag is given, position
            // 6 when one is.
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectiveDate);
            resultSet = preparedStatement.executeQuery();
            // COUNT returns a single row, so next() only guards against an empty result. Any count
            // above zero means a matching record exists.
            if (!resultSet.next() || resultSet.getInt("mycount") <= 0) {
                return false;
            }
            return true;
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Counts the rows for this role and operator key that are in force at date, optionally for one
     * audit flag only, where hasGranted passes PASSED. A row with eff_date on day 3 and a null
     * ineff_date counts for a date on day 3 or later, and not for day 2.
     */
    private int getGrantedRecordCount(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date date, EnumAuditFlag auditFlag, Connection connection) throws SysException {
        // As in isExistTheSameRecord, this check runs before the try block, so a null date fails
        // with IllegalArgumentException rather than SysException.
        Assert.notNull(date, "当前时间不能为null.");
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append("SELECT COUNT(1) mycount FROM ").append(getTablename());
            stringBuffer.append(" WHERE");
            stringBuffer.append("  role_no=?");
            stringBuffer.append("  AND operator_container_no=?");
            stringBuffer.append("  AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            if (auditFlag != null) {
                stringBuffer.append("  AND audit_flag=?");
            }
            stringBuffer.append("  AND eff_date<=?");
            // A row counts if ineff_date is null or after date, as in the list queries: a row whose
            // eff_date equals date counts, one whose ineff_date equals date has ended.
            stringBuffer.append("  AND (ineff_date IS NULL OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            if (auditFlag != null) {
                preparedStatement.setString(parameterIndex++, String.valueOf(auditFlag.toInt()));
            }
            // The same date fills both bounds of the window: first eff_date<=?, then ineff_date>?.
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            resultSet = preparedStatement.executeQuery();
            // An empty result is read as a count of zero.
            if (!resultSet.next()) {
                return 0;
            }
            return resultSet.getInt("mycount");
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Removes the rows for this role and operator key whose window covers date, under the same
     * conditions as getGrantedRecordCount. A null auditFlag removes rows of any flag. The date is
     * not checked for null: a null binds as SQL NULL, both date comparisons are then unknown, and
     * nothing is deleted. The affected row count from executeUpdate is discarded, so the caller
     * cannot tell whether any row went.
     */
    public void deleteTransferdRecord(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date date, EnumAuditFlag auditFlag, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" DELETE ");
            stringBuffer.append("  FROM ").append("TAB_OPERATOR_ROLE");
            stringBuffer.append("  WHERE ");
            stringBuffer.append("    role_no=?");
            stringBuffer.append("   AND operator_container_no=?");
            stringBuffer.append("   AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            if (auditFlag != null) {
                stringBuffer.append("   AND audit_flag=?");
            }
            // Positions after the key columns shift by one when a flag clause is present; the two
            // date binds always come last and in this order.
            stringBuffer.append("   AND eff_date<=?");
            stringBuffer.append("   AND (ineff_date IS NULL OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            if (auditFlag != null) {
                preparedStatement.setString(parameterIndex++, String.valueOf(auditFlag.toInt()));
            }
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            log.debug("preparing deleteTransferdRecord,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("删除操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Deletes the rows with the given flag whose eff_date is strictly after date, which are grants
     * that have not started yet. For a date on day 10, a row starting on day 11 is removed and one
     * starting on day 10 is kept. Rows already in force or ended are never touched here. Both null
     * checks run before the try block.
     */
    public void deleteInactiveRecord(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date date, EnumAuditFlag auditFlag, Connection connection) throws SysException {
        Assert.notNull(date, "当前时间不能为null.");
        Assert.notNull(auditFlag, "审核标志不能为null.");
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" DELETE FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("   role_no=?");
            stringBuffer.append("   AND operator_container_no=?");
            stringBuffer.append("   AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            stringBuffer.append("   AND eff_date>?");
            // The date is bound before the flag here because eff_date>? comes before audit_flag=?
            // in this statement, unlike the other queries in this class.
            stringBuffer.append("   AND audit_flag=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            preparedStatement.setString(parameterIndex++, String.valueOf(auditFlag.toInt()));
            log.debug("preparing delete tab_operator_role,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("删除操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Drops every NOTAUDITED row for this role and operator key whatever its dates. Rows with any
     * other flag survive.
     */
    public void deleteUnAuditedRecord(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" DELETE FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("   role_no=?");
            stringBuffer.append("   AND operator_container_no=?");
            stringBuffer.append("   AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            stringBuffer.append("   AND audit_flag=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.NOTAUDITED.toInt()));
            log.debug("preparing delete tab_operator_role,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("删除未审核的操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Removes the one row with this seq_no. An unknown seqNo deletes nothing and raises no error.
     */
    public void delete(int seqNo, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" DELETE FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("    seq_no=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, seqNo);
            log.debug("preparing delete tab_operator_role,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("删除操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Returns null when no row has this seq_no; otherwise OperatorRole.copy builds the object from
     * the current row. update_date is not in the column list, so it is not available to copy.
     */
    public OperatorRole loadByNo(int seqNo, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE seq_no=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, seqNo);
            log.debug("preparing loadByNo" + seqNo + " SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            // seq_no is the lookup key, so at most one row is read; the result set is not advanced
            // again.
            if (!resultSet.next()) {
                return null;
            }
            return OperatorRole.copy(resultSet);
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Lists the PASSED rows for this role and operator key that have not ended by date. eff_date
     * has no lower bound, so grants that start after date are included. For a date on day 10, a
     * row running from day 12 to day 20 is returned alongside one running from day 1 with no end.
     */
    public OperatorRole[] getAuditedRecords(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, Date date, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("   role_no=?");
            stringBuffer.append("   AND operator_container_no=?");
            stringBuffer.append("   AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            stringBuffer.append("  AND audit_flag=?");
            stringBuffer.append("  AND (ineff_date is null OR ineff_date>?)");
            // ORDER BY eff_date puts the earliest start first. Rows with equal eff_date come back
            // in no fixed order.
            stringBuffer.append("  ORDER BY eff_date");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            // The flag is fixed to PASSED here rather than taken from the caller.
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            log.debug("preparing getAuditedRecords SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            // toArray with a zero-length array returns a correctly typed OperatorRole[]. When
            // nothing matches, the result is an empty array, not null.
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Takes only the connection, not a table, so the key it returns is tied to the last insert
     * made on that connection rather than to this table. This is why insert calls it straight
     * after its own executeUpdate.
     */
    private int nextId(Connection connection) throws SysException {
        return DBUtil.getMySqlLastInsertID(connection);
    }

    /**
     * Sets one row to PASSED and records who audited it and when, leaving its window and
     * authorisation columns as they were. update_date moves to the database's now(). The row's
     * current flag is not checked, so auditing a row that has already passed just overwrites
     * audit_person and audit_date.
     */
    public void audit(int seqNo, String auditOperator, Date auditDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" UPDATE ").append(getTablename());
            stringBuffer.append(
                    " set update_date=now(), audit_flag = ?,audit_person =?,audit_date =?");
            stringBuffer.append(" WHERE seq_no=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            // Positions follow the SET list: flag, audit person, audit date, then seq_no for the
            // WHERE clause.
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            preparedStatement.setString(parameterIndex++, auditOperator);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), auditDate);
            preparedStatement.setInt(parameterIndex++, seqNo);
            log.debug("preparing audit,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("保存操作员-角色审核信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Sets one row to PASSED and rewrites its window in the same statement. auditOperator and
     * auditDate are written into auth_person and auth_date; audit_person and audit_date are left
     * as they were. A null expireDate binds as SQL NULL, which leaves the grant with no end.
     */
    public void mergeAudit(int seqNo, String auditOperator, Date effectDate, Date expireDate, Date auditDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" UPDATE ").append(getTablename());
            stringBuffer
                    .append(" set update_date=now(), audit_flag = ?,auth_person =?,auth_date =?, eff_date=?, ineff_date=?");
            stringBuffer.append(" WHERE seq_no=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            preparedStatement.setString(parameterIndex++, auditOperator);
            // The binds follow the SET list (auditDate, then effectDate, then expireDate), not the
            // order in which the method receives its parameters.
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), auditDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), expireDate);
            preparedStatement.setInt(parameterIndex++, seqNo);
            log.debug("preparing combineAudit,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("保存合并操作员-角色审核信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Overwrites every stored column of the row named by the object's seqNo and sets update_date
     * to now(); seq_no itself is only used to find the row. If seqNo does not exist, nothing
     * changes and no error is raised.
     */
    public void update(OperatorRole operatorRole, Connection connection) throws SysException {
        // An object that was never saved still has seqNo 0. It is rejected here, before the try
        // block, so the failure is an IllegalArgumentException rather than a SysException.
        Assert.isTrue(operatorRole.getSeqNo() != 0, "要更新的权限记录id不能为0.");
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append("UPDATE ").append(getTablename()).append(" SET ");
            stringBuffer.append("  update_date=now()");
            // The SET list starts with container, operator, role, which differs from the column
            // order in insert. The binds below follow this order, so the two lists must be
            // reordered together.
            stringBuffer.append(", operator_container_no=?");
            stringBuffer.append(",operator_no=?");
            stringBuffer.append(",role_no=?");
            stringBuffer.append("  ,product_no=?");
            stringBuffer.append(",domain_no=?");
            stringBuffer.append("  ,audit_flag=?");
            stringBuffer.append(",auth_person=?");
            stringBuffer.append(",auth_date=?");
            stringBuffer.append("  ,audit_person=?");
            stringBuffer.append(",audit_date=?");
            stringBuffer.append("  ,eff_date=?");
            stringBuffer.append(",ineff_date=?");
            stringBuffer.append(" WHERE ");
            stringBuffer.append(" seq_no=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, operatorRole.getOperatorContainerNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getOperatorNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getRoleNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getProductNo());
            preparedStatement.setInt(parameterIndex++, operatorRole.getDomainNo());
            preparedStatement.setString(parameterIndex++, String.valueOf(operatorRole.getAuditFlag().toInt()));
            preparedStatement.setString(parameterIndex++, operatorRole.getAuthPerson());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuthDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.VARCHAR), operatorRole.getAuditPerson());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuditDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getEffDate());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), operatorRole.getIneffDate());
            // seq_no is bound last because the WHERE clause follows all thirteen SET expressions.
            preparedStatement.setInt(parameterIndex++, operatorRole.getSeqNo());
            log.debug("preparing updateOperatorRole,SQL==>" + stringBuffer);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("保存操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Purges rows of every operator and role whose ineff_date is at or before the cutoff. Rows
     * with a null ineff_date never match and are kept. A row that ended exactly at maxInavtiveDate
     * is removed, in line with the list queries, which already treat such a row as no longer in
     * force. A null cutoff binds as SQL NULL and removes nothing.
     */
    public void deleteInactive(Date maxInavtiveDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append("DELETE FROM ").append(getTablename());
            stringBuffer.append(" WHERE ");
            stringBuffer.append("   ineff_date<=?");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), maxInavtiveDate);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            throw new SysException("删除无效的操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeStatement(preparedStatement);
        }
    }

    /**
     * Selects like getAuditedRecords, but the audit flag is chosen by the caller and there is no
     * ORDER BY, so rows come back in whatever order the database returns. A null auditFlag fails
     * on toInt() and surfaces as SysException.
     */
    public OperatorRole[] getOperatorRole(OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal, EnumAuditFlag auditFlag, Date date, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("   role_no=?");
            stringBuffer.append("   AND operator_container_no=?");
            stringBuffer.append("   AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            stringBuffer.append("  AND audit_flag=?");
            stringBuffer.append("  AND (ineff_date is null OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, rolePrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            preparedStatement.setString(parameterIndex++, String.valueOf(auditFlag.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            log.debug("preparing getOperatorRole SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Returns the PASSED rows in force at effectDate for one domain. A positive
     * operatorContainerNo narrows the result to that container plus rows stored under the negated
     * domain number; zero or a negative number drops the container filter altogether. For domainNo
     * 3 and container 7, rows with container 7 or -3 are kept. For container 0, every container in
     * domain 3 is kept.
     */
    public OperatorRole[] getAllEffOperatorRole(int domainNo, int operatorContainerNo, Date effectDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            // This test matches the one guarding the binds below, so the two extra placeholders
            // exist exactly when they are filled.
            if (operatorContainerNo > 0) {
                stringBuffer.append("  (operator_container_no=? OR operator_container_no=?) AND ");
            }
            stringBuffer.append("  domain_no=?");
            stringBuffer.append("  AND audit_flag=?");
            // Both bounds take effectDate, so a row counts if it has started by that moment and
            // has not yet ended.
            stringBuffer.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            if (operatorContainerNo > 0) {
                preparedStatement.setInt(parameterIndex++, operatorContainerNo);
                // The second container value is the domain number negated: domainNo 3 binds -3.
                preparedStatement.setInt(parameterIndex++, -domainNo);
            }
            preparedStatement.setInt(parameterIndex++, domainNo);
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            log.debug("preparing getOperatorRole SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取所有生效的操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Uses the same selection as the domain-wide getAllEffOperatorRole, further narrowed to one
     * productNo. The product bind follows the domain bind to match the clause order. The container
     * filter and the negated-domain match work in the same way.
     */
    public OperatorRole[] getProductAllEffOperatorRole(int domainNo, int operatorContainerNo, int productNo, Date effectDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            if (operatorContainerNo > 0) {
                stringBuffer.append("  (operator_container_no=? OR operator_container_no=?) AND ");
            }
            stringBuffer.append("  domain_no=?");
            stringBuffer.append("  AND product_no=?");
            stringBuffer.append("  AND audit_flag=?");
            stringBuffer.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            if (operatorContainerNo > 0) {
                preparedStatement.setInt(parameterIndex++, operatorContainerNo);
                preparedStatement.setInt(parameterIndex++, -domainNo);
            }
            preparedStatement.setInt(parameterIndex++, domainNo);
            preparedStatement.setInt(parameterIndex++, productNo);
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            log.debug("preparing getOperatorRole SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取产品中所有生效的操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Returns every PASSED row in force at effectDate across all domains, containers and products.
     * No key column limits the result, so its size grows with the whole table.
     */
    public OperatorRole[] getAllEffOperatorRole(Date effectDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append("  WHERE ");
            stringBuffer.append("  audit_flag=?");
            stringBuffer.append("  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effectDate);
            log.debug("preparing getOperatorRole SQL==>" + stringBuffer);
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取所有生效的操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Gathers PASSED rows that started by effDate through three queries sharing one base clause,
     * adding each pass's rows to a single list in pass order. Only the first pass is sorted.
     * Together the passes cover rows changed since updateDate, unchanged rows still in force after
     * effDate, and unchanged rows that ended between updateDate and effDate.
     */
    public OperatorRole[] getAllUpdateOperatorRole(Date effDate, Date updateDate, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            List operatorRoleList = new ArrayList();
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append(" WHERE ");
            stringBuffer.append("  audit_flag=?");
            stringBuffer.append("  AND eff_date <= ?");
            // Pass one takes rows whose update_date is at or after updateDate. It has no
            // ineff_date condition, so rows that have already ended are returned as well, ordered
            // by update_date and then seq_no.
            StringBuffer stringBuffer1 = new StringBuffer(100);
            // Copying the base clause into a new buffer leaves stringBuffer unchanged, so the
            // second and third passes can reuse it.
            stringBuffer1.append(stringBuffer);
            stringBuffer1.append("  AND update_date>=?");
            stringBuffer1.append("  order by update_date, seq_no");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer1.toString());
            preparedStatement.setString(parameterIndex++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), updateDate);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                operatorRoleList.add(OperatorRole.copy(resultSet));
            }
            // The first statement is released before preparedStatement is reassigned. The finally
            // block only sees the last statement held, so without this call the first one would
            // stay open.
            DBUtil.freeResource(preparedStatement, resultSet);
            // Pass two takes rows not updated since updateDate (update_date before it, or null)
            // that are still in force after effDate. Its update_date test is the opposite of pass
            // one's, so no row is returned by both passes.
            StringBuffer stringBuffer5 = new StringBuffer(100);
            stringBuffer5.append(stringBuffer);
            stringBuffer5.append("  AND (ineff_date>? OR ineff_date is null)");
            stringBuffer5.append("  AND (update_date<? OR update_date is null)");
            int parameterIndex1 = 1;
            preparedStatement = connection.prepareStatement(stringBuffer5.toString());
            preparedStatement.setString(parameterIndex1++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex1++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex1++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex1++, new SqlParameter(Types.TIMESTAMP), updateDate);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                operatorRoleList.add(OperatorRole.copy(resultSet));
            }
            // The same release as after pass one, this time for the second statement and result
            // set.
            DBUtil.freeResource(preparedStatement, resultSet);
            // Pass three keeps pass two's update_date test but requires ineff_date at or before
            // effDate, the opposite of pass two's ineff_date>effDate. Because of this, the three
            // passes never return the same row twice.
            StringBuffer stringBuffer9 = new StringBuffer(100);
            stringBuffer9.append(stringBuffer);
            stringBuffer9.append("  AND eff_date<=?");
            stringBuffer9.append("  AND ineff_date<=? AND ineff_date >?");
            stringBuffer9.append("  AND (update_date<? OR update_date is null)");
            // Third pass binds in SQL order: effDate, updateDate, effDate, updateDate, updateDate.
            // It takes rows that ended after updateDate and no later than effDate. With updateDate
            // at day 10 and effDate at day 12, an ineff_date of day 11 or 12 matches and day 10
            // does not.
            int parameterIndex2 = 1;
            preparedStatement = connection.prepareStatement(stringBuffer9.toString());
            preparedStatement.setString(parameterIndex2++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex2++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex2++, new SqlParameter(Types.TIMESTAMP), updateDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex2++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex2++, new SqlParameter(Types.TIMESTAMP), updateDate);
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex2++, new SqlParameter(Types.TIMESTAMP), updateDate);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                operatorRoleList.add(OperatorRole.copy(resultSet));
            }
            // Pass one's rows come first, in update order, followed by passes two and three in
            // database order.
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取所有变化的操作员角色信息,数据库异常.", exception);
        } finally {
            // Releases whichever statement and result set are held when the method leaves, which
            // after a full run are those of pass three.
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }

    /**
     * Lists every role held by one operator with the given flag that has not ended by date,
     * whatever the role number, with no ordering. As in the other list queries, rows starting
     * after date are included, and a null auditFlag fails on toInt() and surfaces as SysException.
     */
    public OperatorRole[] getOperatorRole(OperatorPrincipal operatorPrincipal, EnumAuditFlag auditFlag, Date date, Connection connection) throws SysException {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuffer stringBuffer = new StringBuffer(50);
            stringBuffer.append(" SELECT");
            stringBuffer.append(" seq_no,role_no");
            stringBuffer.append(",operator_container_no");
            stringBuffer.append(",operator_no");
            stringBuffer.append(" ,product_no");
            stringBuffer.append(",domain_no");
            stringBuffer.append("  ,audit_flag");
            stringBuffer.append(",auth_person");
            stringBuffer.append(",auth_date");
            stringBuffer.append("  ,audit_person");
            stringBuffer.append(",audit_date");
            stringBuffer.append("  ,eff_date");
            stringBuffer.append(",ineff_date");
            stringBuffer.append("  FROM ").append(getTablename());
            stringBuffer.append(" WHERE ");
            stringBuffer.append("  operator_container_no=?");
            stringBuffer.append("  AND operator_no=?");
            stringBuffer.append("  AND domain_no=?");
            stringBuffer.append("  AND audit_flag=?");
            stringBuffer.append("  AND (ineff_date is null OR ineff_date>?)");
            int parameterIndex = 1;
            preparedStatement = connection.prepareStatement(stringBuffer.toString());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getOperatorContainer().getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getNo());
            preparedStatement.setInt(parameterIndex++, operatorPrincipal.getDomainNo());
            preparedStatement.setInt(parameterIndex++, auditFlag.toInt());
            StatementCreatorUtils.setParameterValue(preparedStatement, parameterIndex++, new SqlParameter(Types.TIMESTAMP), date);
            // An operator with no matching rows gets an empty array rather than null.
            resultSet = preparedStatement.executeQuery();
            List operatorRoleList = new ArrayList();
            while (resultSet.next()) {
                OperatorRole operatorRole = OperatorRole.copy(resultSet);
                operatorRoleList.add(operatorRole);
            }
            return (OperatorRole[]) operatorRoleList.toArray(new OperatorRole[0]);
        } catch (Exception exception) {
            throw new SysException("获取操作员角色信息,数据库异常.", exception);
        } finally {
            DBUtil.freeResource(preparedStatement, resultSet);
        }
    }
}
