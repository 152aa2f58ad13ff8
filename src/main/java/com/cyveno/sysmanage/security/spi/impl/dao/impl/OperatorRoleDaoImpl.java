/*
 * Reads and writes the rows that grant a role to an operator within a domain and product. Each row
 * carries an audit flag and an effective window that runs from eff_date up to ineff_date. Every
 * method builds its SQL in a StringBuffer, binds values in strict placeholder order on a
 * Connection the caller passes in, wraps any failure in SysException and frees its statement and
 * result set in finally. A row counts as in effect at time t when eff_date <= t and ineff_date is
 * null or after t, and most queries also require the PASSED flag. Writes stamp update_date with
 * the database's SYSDATE, and getAllUpdateOperatorRole reads that column to find rows changed
 * since a client's last download.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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
 * Holds no per-instance state; every method gets all it needs, including the Connection, from its
 * arguments.
 */
public class OperatorRoleDaoImpl implements OperatorRoleDao {
    /**
     * Logs the SQL text at debug level before most statements run; bound values are not logged,
     * apart from the seq_no that loadByNo adds to its message.
     */
    private static final Log log = LogConfig.getLog(OperatorRoleDaoImpl.class);

    /**
     * Draws a new seq_no from the sequence, writes it into the passed object and also returns it,
     * so the caller can read the id either way. update_date is filled by SYSDATE on the database
     * side, so it follows the database clock rather than the JVM's.
     */
    @Override
    public int insert(OperatorRole operatorRole, Connection connection)
            throws SysException {
        // Starts as null so the finally block can still run when building or preparing the
        // statement throws before psmt is assigned.
        PreparedStatement psmt = null;

        try {
            StringBuffer insertTabOperatorRole = new StringBuffer(50);
            insertTabOperatorRole.append("INSERT INTO ").append(getTablename());
            insertTabOperatorRole.append("(");
            insertTabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            insertTabOperatorRole.append(" ,product_no,domain_no");
            insertTabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            insertTabOperatorRole.append("  ,audit_person,audit_date");
            insertTabOperatorRole.append("  ,eff_date,ineff_date,update_date");
            // The placeholders are grouped differently from the column lines above. Only their
            // count and order have to match the columns: thirteen placeholders plus SYSDATE for
            // update_date make fourteen values.
            insertTabOperatorRole.append(" ) VALUES (");
            insertTabOperatorRole.append("  ?,?,?");
            insertTabOperatorRole.append("  ,?,?");
            insertTabOperatorRole.append("  ,?,?,?");
            insertTabOperatorRole.append("  ,?,?");
            insertTabOperatorRole.append("  ,?,?,?,SYSDATE");
            insertTabOperatorRole.append(" )");

            int index = 1;
            psmt = connection.prepareStatement(insertTabOperatorRole.toString());
            // The id is fetched after the statement is prepared but before any binding. If
            // executeUpdate later fails, operatorRole already holds the new seq_no even though no
            // row was written.
            operatorRole.setSeqNo(nextId(connection));
            psmt.setInt(index++, operatorRole.getSeqNo());
            psmt.setInt(index++, operatorRole.getRoleNo());
            psmt.setInt(index++, operatorRole.getOperatorContainerNo());
            psmt.setInt(index++, operatorRole.getOperatorNo());
            psmt.setInt(index++, operatorRole.getProductNo());
            psmt.setInt(index++, operatorRole.getDomainNo());
            // audit_flag is stored as the decimal string of the enum's int, the same form the
            // queries below bind. A null audit flag throws here and leaves the method as
            // SysException.
            psmt.setString(index++, String.valueOf(operatorRole.getAuditFlag().toInt()));
            psmt.setString(index++, operatorRole.getAuthPerson());
            // Nullable columns go through StatementCreatorUtils with an explicit SQL type, so a
            // null date or auditor is sent as a SQL NULL of that type.
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuthDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.VARCHAR),operatorRole.getAuditPerson());
            StatementCreatorUtils.setParameterValue(psmt, index++,new SqlParameter(Types.TIMESTAMP), operatorRole.getAuditDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP),operatorRole.getEffDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), operatorRole.getIneffDate());

            log.debug("preparing saveMapping,SQL==>" + insertTabOperatorRole);
            psmt.executeUpdate();

            // Returns the in-memory id; the update count from executeUpdate is not checked.
            return operatorRole.getSeqNo();
        } catch (Exception e) {
            // Catches Exception, so a NullPointerException from a getter or a
            // NumberFormatException from nextId also leaves as SysException, with the cause kept.
            throw new SysException("保存操作员-角色信息,数据库异常.", e);
        } finally {
            // Runs on success and on failure. psmt is still null here if the statement was never
            // prepared.
            DBUtil.freeStatement(psmt);
        }
    }

    /**
     * Protected so a subclass can point the statements at another table. deleteTransferdRecord
     * names TAB_OPERATOR_ROLE literally, and nextId uses its own sequence name, so neither of them
     * follows such an override.
     */
    protected String getTablename() {
        return "TAB_OPERATOR_ROLE";
    }

    /**
     * Any positive count gives true, so several overlapping PASSED rows for the same operator,
     * role and domain still yield a single yes. product_no plays no part in the match. A null
     * currentDate fails the assertion in getGrantedRecordCount with IllegalArgumentException, not
     * SysException.
     */
    @Override
    public boolean hasGranted(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Date currentDate, Connection connection) throws SysException {
        // Only PASSED rows count, and only when currentDate falls between eff_date and ineff_date.
        // An open-ended row grants from its eff_date on.
        if (getGrantedRecordCount(operatorPrincipal, rolePrincipal, currentDate, EnumAuditFlag.PASSED, connection) > 0) {
            return true; // 操作员已经有了该角色的授权
        } else {
            return false; // 操作员还没有了该角色的授权
        }
    }

    /**
     * Matches eff_date by equality, not by range: a row starting at exactly currentDate is found,
     * but one starting a second earlier is not. A null auditFlag drops the flag condition and
     * matches rows in any audit state. The assertion runs before the try, so a null date throws
     * IllegalArgumentException directly.
     */
    @Override
    public boolean isExistTheSameRecord(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Date currentDate, EnumAuditFlag auditFlag, Connection connection)
        throws SysException {
        Assert.notNull(currentDate, "生效时间不能为null.");

        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer getGrantedRecordCount = new StringBuffer(50);
            getGrantedRecordCount.append("SELECT COUNT(1) mycount FROM ")
                .append(getTablename());
            getGrantedRecordCount.append(" WHERE ");
            getGrantedRecordCount.append("  role_no=?");
            getGrantedRecordCount.append("  AND operator_container_no=?");
            getGrantedRecordCount.append("  AND operator_no=?");
            getGrantedRecordCount.append("  AND domain_no=?");
            if(auditFlag != null)
            {
                getGrantedRecordCount.append("  AND audit_flag=?");
            }
            getGrantedRecordCount.append("  AND eff_date=?");

            // The running index keeps the bindings aligned whether or not the flag clause was
            // added: with a flag, eff_date is parameter 6; without one, it is parameter 5.
            int index = 1;
            psmt = connection.prepareStatement(getGrantedRecordCount.toString());
            psmt.setInt(index++, rolePrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            psmt.setInt(index++, operatorPrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getDomainNo());
            if(auditFlag != null)
            {
                psmt.setString(index++, String.valueOf(auditFlag.toInt()));
            }
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentDate);

            rs = psmt.executeQuery();

            // COUNT without GROUP BY yields one row; rs.next() still guards the read, and any
            // count above zero gives true however many duplicates exist.
            if (rs.next() && rs.getInt("mycount") > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
     * Counts rows in effect at currentDate for the operator's container, operator number and
     * domain and for the given role. A null auditFlag counts rows in any audit state. Example: a
     * row with eff_date 1 March and ineff_date null is counted for currentDate 1 March, because
     * eff_date<=? is inclusive.
     */
    private int getGrantedRecordCount(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Date currentDate, EnumAuditFlag auditFlag, Connection connection) throws SysException {
        Assert.notNull(currentDate, "当前时间不能为null.");

        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer getGrantedRecordCount = new StringBuffer(50);
            getGrantedRecordCount.append("SELECT COUNT(1) mycount FROM ")
                .append(getTablename());
            getGrantedRecordCount.append(" WHERE");
            getGrantedRecordCount.append("  role_no=?");
            getGrantedRecordCount.append("  AND operator_container_no=?");
            getGrantedRecordCount.append("  AND operator_no=?");
            getGrantedRecordCount.append("  AND domain_no=?");
            if(auditFlag != null)
            {
                getGrantedRecordCount.append("  AND audit_flag=?");
            }
            getGrantedRecordCount.append("  AND eff_date<=?");
            // Open-ended rows count here. As in the list queries below, a row whose ineff_date
            // equals currentDate has ended.
            getGrantedRecordCount.append(
                "  AND (ineff_date IS NULL OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(getGrantedRecordCount.toString());
            psmt.setInt(index++, rolePrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            psmt.setInt(index++, operatorPrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getDomainNo());
            if(auditFlag != null)
            {
                psmt.setString(index++, String.valueOf(auditFlag.toInt()));
            }
            // currentDate is bound twice: first for eff_date<=?, then for ineff_date>?.
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentDate);

            rs = psmt.executeQuery();

            // Falls back to 0 if the result set is somehow empty.
            if (rs.next()) {
                return rs.getInt("mycount");
            } else {
                return 0;
            }
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
     * Uses the same WHERE clause and bindings as getGrantedRecordCount, on TAB_OPERATOR_ROLE, so
     * for the same arguments it removes the rows that method would count. There is no null check
     * on currentDate: a null date is bound as SQL NULL, both date comparisons become unknown and
     * nothing is deleted. The number of deleted rows is not reported.
     */
    @Override
    public void deleteTransferdRecord(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Date currentDate, EnumAuditFlag auditFlag, Connection connection)
        throws SysException {
        PreparedStatement delete = null;

        try {
            StringBuffer deleteRecord = new StringBuffer(50);
            deleteRecord.append(" DELETE ");
            deleteRecord.append("  FROM ").append("TAB_OPERATOR_ROLE");
            deleteRecord.append("  WHERE ");
            deleteRecord.append("    role_no=?");
            deleteRecord.append("   AND operator_container_no=?");
            deleteRecord.append("   AND operator_no=?");
            deleteRecord.append("  AND domain_no=?");
            if(auditFlag != null)
            {
                deleteRecord.append("   AND audit_flag=?");
            }
            deleteRecord.append("   AND eff_date<=?");
            deleteRecord.append("   AND (ineff_date IS NULL OR ineff_date>?)");

            int index = 1;
            delete = connection.prepareStatement(deleteRecord.toString());
            delete.setInt(index++, rolePrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            delete.setInt(index++, operatorPrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getDomainNo());
            if(auditFlag != null)
            {
                delete.setString(index++, String.valueOf(auditFlag.toInt()));
            }
            // The two date values follow the optional flag, so currentDate lands at positions 5
            // and 6 without a flag, or 6 and 7 with one.
            StatementCreatorUtils.setParameterValue(delete, index++, new SqlParameter(Types.TIMESTAMP), currentDate);
            StatementCreatorUtils.setParameterValue(delete, index++, new SqlParameter(Types.TIMESTAMP), currentDate);


            log.debug("preparing deleteTransferdRecord,SQL==>" + deleteRecord);
            delete.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(delete);
        }
    }

    /**
         * 删除所有的生效日期大于当前时间,并且审核标志为指定值的角色信息.
                 * @param operatorPrincipal 操作员主体
                 * @param rolePrincipal 角色主体
                 * @param currentDate 当前时间
                 * @param auditFlag 审核标志
                 * @param connection
                 * @throws SysException
                 */
    @Override
    public void deleteInactiveRecord(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Date currentDate, EnumAuditFlag auditFlag, Connection connection)
        throws SysException {
        // Both checks run before the try, so a missing date or flag raises
        // IllegalArgumentException rather than SysException.
        Assert.notNull(currentDate, "当前时间不能为null.");
        Assert.notNull(auditFlag, "审核标志不能为null.");

        PreparedStatement delete = null;

        try {
            StringBuffer deleteRecord = new StringBuffer(50);
            deleteRecord.append(" DELETE FROM ").append(getTablename());
            deleteRecord.append("  WHERE ");
            deleteRecord.append("   role_no=?");
            deleteRecord.append("   AND operator_container_no=?");
            deleteRecord.append("   AND operator_no=?");
            deleteRecord.append("  AND domain_no=?");
            // The comparison is strict: a row whose eff_date equals currentDate is already in
            // effect and is kept. Example: with currentDate 10:00 and rows starting at 10:00 and
            // 10:01, only the 10:01 row is deleted.
            deleteRecord.append("   AND eff_date>?");
            deleteRecord.append("   AND audit_flag=?");

            int index = 1;
            delete = connection.prepareStatement(deleteRecord.toString());
            delete.setInt(index++, rolePrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            delete.setInt(index++, operatorPrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getDomainNo());
            // The date is bound before the flag because eff_date>? comes before audit_flag=? in
            // the SQL. Swapping these two steps would bind the timestamp to audit_flag and the
            // string to eff_date.
            StatementCreatorUtils.setParameterValue(delete, index++, new SqlParameter(Types.TIMESTAMP), currentDate);
            delete.setString(index++,
                String.valueOf(auditFlag.toInt())); //最重要的审核条件

            log.debug("preparing delete tab_operator_role,SQL==>" +
                deleteRecord);
            delete.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(delete);
        }
    }

    /**
         * 删除操作员没有审核的角色信息.
                 * @param operatorPrincipal
                 * @param rolePrincipal
                 * @param connection
                 * @throws SysException
                 */
    @Override
    public void deleteUnAuditedRecord(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, Connection connection)
        throws SysException {
        // Has no date condition. Every NOTAUDITED row for this operator, role and domain is
        // removed, whatever its effective window, and rows in other audit states stay.
        PreparedStatement delete = null;

        try {
            StringBuffer deleteRecord = new StringBuffer(50);
            deleteRecord.append(" DELETE FROM ").append(getTablename());
            deleteRecord.append("  WHERE ");
            deleteRecord.append("   role_no=?");
            deleteRecord.append("   AND operator_container_no=?");
            deleteRecord.append("   AND operator_no=?");
            deleteRecord.append("  AND domain_no=?");
            deleteRecord.append("   AND audit_flag=?");

            int index = 1;
            delete = connection.prepareStatement(deleteRecord.toString());
            delete.setInt(index++, rolePrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            delete.setInt(index++, operatorPrincipal.getNo());
            delete.setInt(index++, operatorPrincipal.getDomainNo());
            delete.setString(index++, String.valueOf(EnumAuditFlag.NOTAUDITED.toInt())); //最重要的审核条件

            log.debug("preparing delete tab_operator_role,SQL==>" +
                deleteRecord);
            delete.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除未审核的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(delete);
        }
    }

    /**
     * Removes the rows with this seq_no. An unknown id deletes nothing and raises no error,
     * because the update count is ignored.
     */
    @Override
    public void delete(int seqNo, Connection connection)
        throws SysException {
        PreparedStatement delete = null;

        try {
            StringBuffer deleteByNo = new StringBuffer(50);
            deleteByNo.append(" DELETE FROM ").append(getTablename());
            deleteByNo.append("  WHERE ");
            deleteByNo.append("    seq_no=?");

            int index = 1;
            delete = connection.prepareStatement(deleteByNo.toString());
            delete.setInt(index++, seqNo);

            log.debug("preparing delete tab_operator_role,SQL==>" +
                deleteByNo);
            delete.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(delete);
        }
    }

    /**
     * Returns null when no row matches. Otherwise it builds the object from the first row only,
     * through OperatorRole.copy, using the columns selected above; update_date is not among them.
     */
    @Override
    public OperatorRole loadByNo(int seqNo, Connection connection)
            throws SysException {
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append("  WHERE seq_no=?");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());
            psmt.setInt(index++, seqNo);

            log.debug("preparing loadByNo" + seqNo + " SQL==>" + tabOperatorRole);
            rs = psmt.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return OperatorRole.copy(rs);
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
         * 返回在某个时间点该操作员所拥有的指定角色的已审核且未失效的记录,按生效日期排序.
                 * @param operatorPrincipal 操作员
                 * @param rolePrincipal 操作员指定的角色
                 * @param currentTime 指定的时间点
                 * @param connection
                 * @throws SysException
                 */
    @Override
    public OperatorRole[] getAuditedRecords(
        OperatorPrincipal operatorPrincipal, RolePrincipal rolePrincipal,
        Date currentTime, Connection connection)
        throws SysException {
        // Always filters on PASSED and has no eff_date lower bound, so rows that start after
        // currentTime are returned too, sorted among the others by eff_date. A null currentTime
        // makes ineff_date>? unknown, which leaves only open-ended rows.
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer getAuditedRecords = new StringBuffer(50);
            getAuditedRecords.append(" SELECT");
            getAuditedRecords.append(" seq_no,role_no,operator_container_no,operator_no");
            getAuditedRecords.append(" ,product_no,domain_no");
            getAuditedRecords.append(
                "  ,audit_flag,auth_person,auth_date");
            getAuditedRecords.append("  ,audit_person,audit_date");
            getAuditedRecords.append("  ,eff_date,ineff_date");
            getAuditedRecords.append("  FROM ").append(getTablename());
            getAuditedRecords.append("  WHERE ");
            getAuditedRecords.append("   role_no=?");
            getAuditedRecords.append("   AND operator_container_no=?");
            getAuditedRecords.append("   AND operator_no=?");
            getAuditedRecords.append("  AND domain_no=?");
            getAuditedRecords.append("  AND audit_flag=?");
            getAuditedRecords.append(
                "  AND (ineff_date is null OR ineff_date>?)");
            getAuditedRecords.append("  ORDER BY eff_date");

            int index = 1;
            psmt = connection.prepareStatement(getAuditedRecords.toString());
            psmt.setInt(index++, rolePrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            psmt.setInt(index++, operatorPrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getDomainNo());
            psmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);

            log.debug("preparing getAuditedRecords SQL==>" + getAuditedRecords);
            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            // toArray with a zero-length OperatorRole array returns an array of that runtime type,
            // so the cast holds. When no rows match, the result is an empty array rather than
            // null.
            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
     * Asks DBUtil for the next value of TAB_OPERATOR_ROLE_SEQ as a string and parses it. A
     * non-numeric value, or one beyond int range, throws NumberFormatException, which insert wraps
     * in SysException.
     */
    private int nextId(Connection connection)
        throws SysException {
        return Integer.parseInt(DBUtil.getNextVal("TAB_OPERATOR_ROLE_SEQ", connection));
    }

    /**
     * Marks one row PASSED and records auditor and auditDate in audit_person and audit_date;
     * eff_date, ineff_date and the auth columns are left as they are. Because update_date is reset
     * to SYSDATE, the row afterwards matches the first query of getAllUpdateOperatorRole for a
     * lastDownloadTime up to that moment, once its eff_date has been reached.
     */
    @Override
    public void audit(int seqNo, String auditor, Date auditDate, Connection connection)
        throws SysException {
        PreparedStatement psmt = null;

        try {
            StringBuffer updateAuditedMark = new StringBuffer(50);
            updateAuditedMark.append(" UPDATE ").append(getTablename());
            updateAuditedMark.append(
                " set update_date=SYSDATE, audit_flag = ?,audit_person =?,audit_date =?");
            updateAuditedMark.append(" WHERE seq_no=?");

            int index = 1;
            psmt = connection.prepareStatement(updateAuditedMark.toString());
            psmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            psmt.setString(index++, auditor);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), auditDate);
            psmt.setInt(index++, seqNo);

            log.debug("preparing audit,SQL==>" + updateAuditedMark);
            psmt.executeUpdate();
        } catch (Exception e) {
            throw new SysException("保存操作员-角色审核信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(psmt);
        }
    }

    /**
     * Marks the row PASSED and rewrites its effective window in one statement. The auditor and
     * auditDate arguments land in auth_person and auth_date, and audit_person and audit_date are
     * not touched. A null ineffDate is written as SQL NULL, which the queries here treat as a
     * window with no end.
     */
    @Override
    public void mergeAudit(int seqNo, String auditor, Date effDate, Date ineffDate, Date auditDate,
        Connection connection) throws SysException {
        PreparedStatement psmt = null;

        try {
            StringBuffer updateAuditedMark = new StringBuffer(50);
            updateAuditedMark.append(" UPDATE ").append(getTablename());
            updateAuditedMark.append(
                " set update_date=SYSDATE, audit_flag = ?,auth_person =?,auth_date =?, eff_date=?, ineff_date=?");
            updateAuditedMark.append(" WHERE seq_no=?");

            int index = 1;
            psmt = connection.prepareStatement(updateAuditedMark.toString());
            // Binding follows the SET list: flag, auth_person, auth_date, eff_date, ineff_date,
            // then seq_no for the WHERE clause.
            psmt.setString(index++,
                String.valueOf(EnumAuditFlag.PASSED.toInt()));
            psmt.setString(index++, auditor);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), auditDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), effDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), ineffDate);
            psmt.setInt(index++, seqNo);

            log.debug("preparing combineAudit,SQL==>" + updateAuditedMark);
            psmt.executeUpdate();
        } catch (Exception e) {
            throw new SysException("保存合并操作员-角色审核信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(psmt);
        }
    }

    /**
     * Overwrites every column except seq_no from the object and stamps update_date. The assertion
     * sits outside the try, so seq_no 0 raises IllegalArgumentException. An unknown non-zero
     * seq_no updates nothing and raises no error.
     */
    @Override
    public void update(OperatorRole operatorRole, Connection connection)
            throws SysException {
        Assert.isTrue(operatorRole.getSeqNo() != 0, "要更新的权限记录id不能为0.");

        PreparedStatement psmt = null;

        try {
            StringBuffer updateTabOperatorRole = new StringBuffer(50);
            updateTabOperatorRole.append("UPDATE ").append(getTablename()).append(" SET ");
            updateTabOperatorRole.append(
                "  update_date=SYSDATE, operator_container_no=?,operator_no=?,role_no=?");
            updateTabOperatorRole.append("  ,product_no=?,domain_no=?");
            updateTabOperatorRole.append("  ,audit_flag=?,auth_person=?,auth_date=?");
            updateTabOperatorRole.append("  ,audit_person=?,audit_date=?");
            updateTabOperatorRole.append("  ,eff_date=?,ineff_date=?");
            updateTabOperatorRole.append(" WHERE ");
            updateTabOperatorRole.append(" seq_no=?");

            int index = 1;
            psmt = connection.prepareStatement(updateTabOperatorRole.toString());
            // The SET list starts with operator_container_no, operator_no, role_no, unlike insert,
            // which starts with role_no. The bind steps here follow this statement's order, not
            // insert's.
            psmt.setInt(index++, operatorRole.getOperatorContainerNo());
            psmt.setInt(index++, operatorRole.getOperatorNo());
            psmt.setInt(index++, operatorRole.getRoleNo());
            psmt.setInt(index++, operatorRole.getProductNo());
            psmt.setInt(index++, operatorRole.getDomainNo());
            psmt.setString(index++,
                String.valueOf(operatorRole.getAuditFlag().toInt()));
            psmt.setString(index++, operatorRole.getAuthPerson());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), operatorRole.getAuthDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.VARCHAR),operatorRole.getAuditPerson());
            StatementCreatorUtils.setParameterValue(psmt, index++,new SqlParameter(Types.TIMESTAMP), operatorRole.getAuditDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP),operatorRole.getEffDate());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), operatorRole.getIneffDate());
            psmt.setInt(index++, operatorRole.getSeqNo());

            log.debug("preparing updateOperatorRole,SQL==>" +
                updateTabOperatorRole);
            psmt.executeUpdate();
        } catch (Exception e) {
            throw new SysException("保存操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(psmt);
        }
    }

    /**
     * 删除所有失效的操作员角色信息.
     * @param currenctTime
     * @param connection
     * @throws SysException
     */
    @Override
    public void deleteInactive(Date currenctTime, Connection connection)
        throws SysException {
        // Deletes across all operators and domains. ineff_date<=? uses the same boundary as the
        // queries: a row ending exactly at currenctTime no longer counts as in effect there, and
        // it is removed here. Rows with a null ineff_date never match and are kept.
        PreparedStatement psmt = null;

        try {
            StringBuffer deleteInactive = new StringBuffer(50);
            deleteInactive.append("DELETE FROM ").append(getTablename());
            deleteInactive.append(" WHERE ");
            deleteInactive.append("   ineff_date<=?");

            int index = 1;
            psmt = connection.prepareStatement(deleteInactive.toString());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currenctTime);

            psmt.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除无效的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(psmt);
        }
    }

    /**
         * 返回在某个时间点,操作员所拥有的指定角色的记录信息,
         * @param rolePrincipal 角色
         * @param operatorPrincipal 操作员
         * @param queryDate 时间
         * @param auditFlag 审核标志
         * @param connection
         * @return 所有有效的信息.
         * @throws SysException
         */
    @Override
    public OperatorRole[] getOperatorRole(OperatorPrincipal operatorPrincipal,
        RolePrincipal rolePrincipal, EnumAuditFlag auditFlag, Date queryDate,
        Connection connection)
        throws SysException {
        // Unlike getAuditedRecords, the caller chooses the flag. There is no eff_date lower bound
        // and no ORDER BY, so rows that start later appear too, in whatever order the database
        // returns. auditFlag.toInt() runs inside the try, so a null flag comes back as
        // SysException.
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append("  WHERE ");
            tabOperatorRole.append("   role_no=?");
            tabOperatorRole.append("   AND operator_container_no=?");
            tabOperatorRole.append("   AND operator_no=?");
            tabOperatorRole.append("  AND domain_no=?");
            tabOperatorRole.append("  AND audit_flag=?");
            tabOperatorRole.append(
                "  AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());
            psmt.setInt(index++, rolePrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            psmt.setInt(index++, operatorPrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getDomainNo());
            psmt.setString(index++, String.valueOf(auditFlag.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);

            log.debug("preparing getOperatorRole SQL==>" + tabOperatorRole);
            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
         * 返回所有的当前有效的操作员角色信息.
                 * @param domainNo 域
                 * @param operatorContainerNo 操作员容器号
                 * @param currentTime 当前时间
                 * @param connection
                 * @throws SysException
                 */
    @Override
    public OperatorRole[] getAllEffOperatorRole(int domainNo,
        int operatorContainerNo, Date currentTime, Connection connection)
        throws SysException {
        // Returns PASSED rows in effect at currentTime for one domain. When operatorContainerNo is
        // above zero, rows are limited to that container or to container number -domainNo.
        // Example: domainNo 3 with operatorContainerNo 12 returns rows whose container is 12 or
        // -3. With zero or a negative number there is no container filter at all.
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append("  WHERE ");

            // The container clause comes first in the WHERE clause, so its two values have to be
            // bound first. The same condition guards both the SQL text here and the binding below,
            // which keeps the two in step.
            if (operatorContainerNo > 0) {
                tabOperatorRole.append(
                    "  (operator_container_no=? OR operator_container_no=?) AND ");
            }

            tabOperatorRole.append("  domain_no=?");
            tabOperatorRole.append("  AND audit_flag=?");
            tabOperatorRole.append(
                "  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());

            if (operatorContainerNo > 0) {
                psmt.setInt(index++, operatorContainerNo);
                psmt.setInt(index++, -domainNo);
            }

            psmt.setInt(index++, domainNo);
            psmt.setString(index++,
                String.valueOf(EnumAuditFlag.PASSED.toInt()));
            // currentTime fills both the eff_date<=? and the ineff_date>? placeholders.
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);

            log.debug("preparing getOperatorRole SQL==>" + tabOperatorRole);
            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取所有生效的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
         * 返回产品中所有的当前有效的操作员角色信息.
                 * @param domainNo 域
                 * @param operatorContainerNo 操作员容器号
                 * @param productNo 产品号
                 * @param currentTime 当前时间
                 * @param connection
                 * @throws SysException
                 */
    @Override
    public OperatorRole[] getProductAllEffOperatorRole(int domainNo,
        int operatorContainerNo, int productNo, Date currentTime,
        Connection connection) throws SysException {
        // Works like getAllEffOperatorRole, including the optional container pair, and is narrowed
        // further by product_no.
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append("  WHERE ");

            if (operatorContainerNo > 0) {
                tabOperatorRole.append(
                    "  (operator_container_no=? OR operator_container_no=?) AND ");
            }

            tabOperatorRole.append("  domain_no=?");
            tabOperatorRole.append("  AND product_no=?");
            tabOperatorRole.append("  AND audit_flag=?");
            tabOperatorRole.append(
                "  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());

            if (operatorContainerNo > 0) {
                psmt.setInt(index++, operatorContainerNo);
                psmt.setInt(index++, -domainNo);
            }

            psmt.setInt(index++, domainNo);
            // product_no is bound right after domain_no, matching the order of the clauses above.
            psmt.setInt(index++, productNo);
            psmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);

            log.debug("preparing getOperatorRole SQL==>" + tabOperatorRole);
            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取产品中所有生效的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
     * Returns every PASSED row in effect at currentTime across all domains, containers and
     * products, in no set order.
     */
    @Override
    public OperatorRole[] getAllEffOperatorRole(Date currentTime,
        Connection connection) throws SysException {
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append("  WHERE ");

            tabOperatorRole.append("  audit_flag=?");
            tabOperatorRole.append(
                "  AND eff_date<=? AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());

            psmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), currentTime);

            log.debug("preparing getOperatorRole SQL==>" + tabOperatorRole);
            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取所有生效的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
         * 获取所有在下载时间后有变化的操作员角色信息.有以下几种情况:
         * <br>1. 在下载日期内能生效的任何操作员角色信息变化.<br>
                 * @param queryDate
                 * @param lastDownloadTime
                 * @return 包括更新的角色信息,和失效的角色信息.
                 * @throws SysException
                 */
    @Override
    public OperatorRole[] getAllUpdateOperatorRole(Date queryDate,
        Date lastDownloadTime, Connection connection) throws SysException {
        // Runs three queries and appends their rows in turn. The first returns PASSED rows started
        // by queryDate and changed since lastDownloadTime, sorted by update_date then seq_no. The
        // second returns rows unchanged since then that are still in effect at queryDate. The
        // third returns rows unchanged since then that ended after lastDownloadTime but by
        // queryDate. The update_date and ineff_date conditions keep the three sets apart, so no
        // row is returned twice.
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            List list = new ArrayList();

            //更新成生效的.
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append(" WHERE ");
            tabOperatorRole.append("  audit_flag=?");
            tabOperatorRole.append("  AND eff_date <= ?");

            // tabOperatorRole is a shared prefix ending in eff_date <= ?, so each of the three
            // statements starts with the flag and queryDate bindings.
            StringBuffer pstmt = new StringBuffer(100);
            pstmt.append(tabOperatorRole);
            // update_date>=? is inclusive: a row stamped exactly at lastDownloadTime is treated as
            // changed. Rows with a null update_date never match here and are covered by the other
            // two queries.
            pstmt.append("  AND update_date>=?");
            pstmt.append("  order by update_date, seq_no");

            int index = 1;
            psmt = connection.prepareStatement(pstmt.toString());

            psmt.setString(index++,
                String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);
            // Three bindings in total: the flag, queryDate for the prefix, and lastDownloadTime
            // for update_date>=?.
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), lastDownloadTime);

            rs = psmt.executeQuery();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            // The first query's statement and result set are freed before psmt and rs are reused;
            // the finally block only frees the last pair.
            DBUtil.freeResource(psmt, rs);

            //移走生效的.
            pstmt = new StringBuffer(100);
            pstmt.append(tabOperatorRole);
            // Example: with lastDownloadTime 1 May and queryDate 10 May, a row effective since
            // April, last updated in April and ending 20 May is returned here as still in effect.
            pstmt.append("  AND (ineff_date>? OR ineff_date is null)");
            pstmt.append("  AND (update_date<? OR update_date is null)");

            index = 1;
            psmt = connection.prepareStatement(pstmt.toString());

            psmt.setString(index++, String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);
            // queryDate is bound twice, for the prefix's eff_date and for ineff_date>?, and then
            // lastDownloadTime is bound for update_date<?.
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), lastDownloadTime);

            rs = psmt.executeQuery();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            DBUtil.freeResource(psmt, rs);

            // 在上次下载后到查询时间之间失效的
            pstmt = new StringBuffer(100);
            pstmt.append(tabOperatorRole);

            // Binding order: flag and queryDate for the prefix, lastDownloadTime for this
            // eff_date<=?, queryDate and lastDownloadTime for the ineff_date range, then
            // lastDownloadTime for update_date. With the dates above, a row effective since April,
            // unchanged since April and ending 5 May is returned here.
            pstmt.append("  AND eff_date<=?");
            pstmt.append("  AND ineff_date<=? AND ineff_date >?");
            pstmt.append("  AND (update_date<? OR update_date is null)");

            index = 1;
            psmt = connection.prepareStatement(pstmt.toString());

            psmt.setString(index++,
                String.valueOf(EnumAuditFlag.PASSED.toInt()));
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), lastDownloadTime);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), lastDownloadTime);
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), lastDownloadTime);

            rs = psmt.executeQuery();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            // Gives an empty array when none of the three queries finds a row.
            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取所有变化的操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }

    /**
     * Returns the operator's rows with the given flag, across all roles and products in its
     * domain, that have not ended by queryDate, including those not yet started. The rows come in
     * no set order, and no debug log is written. A null auditFlag throws inside the try and
     * surfaces as SysException.
     */
    @Override
    public OperatorRole[] getOperatorRole(OperatorPrincipal operatorPrincipal,
        EnumAuditFlag auditFlag, Date queryDate, Connection connection)
        throws SysException {
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            StringBuffer tabOperatorRole = new StringBuffer(50);
            tabOperatorRole.append(" SELECT");
            tabOperatorRole.append(" seq_no,role_no,operator_container_no,operator_no");
            tabOperatorRole.append(" ,product_no,domain_no");
            tabOperatorRole.append(
                "  ,audit_flag,auth_person,auth_date");
            tabOperatorRole.append("  ,audit_person,audit_date");
            tabOperatorRole.append("  ,eff_date,ineff_date");
            tabOperatorRole.append("  FROM ").append(getTablename());
            tabOperatorRole.append(" WHERE ");
            tabOperatorRole.append("  operator_container_no=?");
            tabOperatorRole.append("  AND operator_no=?");
            tabOperatorRole.append("  AND domain_no=?");
            tabOperatorRole.append("  AND audit_flag=?");
            tabOperatorRole.append(
                "  AND (ineff_date is null OR ineff_date>?)");

            int index = 1;
            psmt = connection.prepareStatement(tabOperatorRole.toString());
            psmt.setInt(index++, operatorPrincipal.getOperatorContainer().getNo());
            psmt.setInt(index++, operatorPrincipal.getNo());
            psmt.setInt(index++, operatorPrincipal.getDomainNo());
            psmt.setInt(index++, auditFlag.toInt());
            StatementCreatorUtils.setParameterValue(psmt, index++, new SqlParameter(Types.TIMESTAMP), queryDate);

            rs = psmt.executeQuery();

            List list = new ArrayList();

            while (rs.next()) {
                list.add(OperatorRole.copy(rs));
            }

            return (OperatorRole[]) list.toArray(new OperatorRole[0]);
        } catch (Exception e) {
            throw new SysException("获取操作员角色信息,数据库异常.", e);
        } finally {
            DBUtil.freeResource(psmt, rs);
        }
    }
}
