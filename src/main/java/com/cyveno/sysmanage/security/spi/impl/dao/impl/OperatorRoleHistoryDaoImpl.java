/*
 * Copies operator-role assignment rows from TAB_OPERATOR_ROLE into the history table returned by
 * getTablename(). Each method uses INSERT ... SELECT, so the history row takes its values straight
 * from the live row, and update_date is stamped with the database's SYSDATE.
 * transferToHistory(operator, role, ...), deleteToHistory and insertInactive only copy.
 * auditToHistory and transferToHistory(int) copy and then delete the live row by seq_no. Every
 * method works on a Connection the caller supplies and never commits or closes it, so the
 * transaction boundary belongs to the caller. Any failure is wrapped in SysException, and the last
 * statement is released in finally.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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

/**
 * 操作员角色历史表DAO实现.
 */
public class OperatorRoleHistoryDaoImpl implements OperatorRoleHistoryDao {

    private static final Log log = LogConfig.getLog(OperatorRoleHistoryDaoImpl.class);

    /**
     * 将指定操作员、角色在指定日期有效的角色记录复制到历史表
     *
     * @param operator
     * @param role
     * @param modifyDate
     * @param auditFlag
     * @param connection
     */
    @Override
    public void transferToHistory(OperatorPrincipal operator, RolePrincipal role,
                                  Date modifyDate, EnumAuditFlag auditFlag, Connection connection) throws SysException {

        // Starts as null so the finally block can release it even when prepareStatement itself
        // fails.
        PreparedStatement ps = null;
        try {
            StringBuffer insertSql = new StringBuffer(50);
            // The target table comes from getTablename(), but the source table is fixed, so a
            // subclass override changes only where rows are written.
            insertSql.append("INSERT INTO ").append(getTablename());
            insertSql.append("(");
            insertSql.append("  seq_no,role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,update_date");
            insertSql.append(" ) ");
            insertSql.append(" SELECT ");
            insertSql.append("  seq_no,role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            // SYSDATE fills update_date, so the history row records the database clock at copy
            // time, not modifyDate.
            insertSql.append("  ,eff_date,ineff_date,SYSDATE");
            insertSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            insertSql.append("  WHERE ");
            insertSql.append("    role_no=?");
            insertSql.append("   AND operator_container_no=?");
            insertSql.append("   AND operator_no=?");
            insertSql.append("   AND domain_no=?");
            // The audit flag filter is optional; when auditFlag is null, rows with any flag match
            // and this placeholder is left out.
            if (auditFlag != null)
                insertSql.append("   AND audit_flag=?");
            insertSql.append("   AND eff_date<=?");
            // Matches rows valid at modifyDate; with eff_date 10:00, ineff_date 12:00 and
            // modifyDate 12:00 the row is excluded because 12:00 is not greater than 12:00, while
            // a null ineff_date counts as open-ended.
            insertSql.append("   AND (ineff_date IS NULL OR ineff_date>?)");

            // The running index keeps parameter positions aligned with the optional clause: seven
            // placeholders with an audit flag, six without.
            int sequence = 1;
            ps = connection.prepareStatement(insertSql.toString());
            ps.setInt(sequence++, role.getNo());
            // A null operator container, like a null operator or role, raises
            // NullPointerException, which the catch below turns into SysException.
            ps.setInt(sequence++, operator.getOperatorContainer().getNo());
            ps.setInt(sequence++, operator.getNo());
            ps.setInt(sequence++, operator.getDomainNo());
            if (auditFlag != null)
                ps.setString(sequence++, String.valueOf(auditFlag.toInt()));
            // The same modifyDate fills both date placeholders as a TIMESTAMP, keeping the time of
            // day; a null modifyDate binds SQL NULL, so no row can match.
            StatementCreatorUtils.setParameterValue(ps, sequence++, new SqlParameter(Types.TIMESTAMP), modifyDate);
            StatementCreatorUtils.setParameterValue(ps, sequence++, new SqlParameter(Types.TIMESTAMP), modifyDate);

            log.debug("preparing transferToHistory,SQL==>" + insertSql);
            // The row count is not checked; when nothing matches, nothing is inserted and no error
            // is raised.
            ps.executeUpdate();



        } catch (Exception e) {
            throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
        } finally {

            DBUtil.freeStatement(ps);
        }
    }

    /**
     * 将指定序号的角色记录复制到历史表，失效日期设为当前时间前一秒
     *
     * @param seqNo
     * @param connection
     * @throws SysException
     */
    @Override
    public void deleteToHistory(int seqNo, Connection connection) throws SysException {

        PreparedStatement ps = null;
        try {
            StringBuffer insertSql = new StringBuffer(50);
            insertSql.append("INSERT INTO ").append(getTablename());
            insertSql.append("(");
            insertSql.append("  seq_no,role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,update_date");
            insertSql.append(" ) ");
            insertSql.append(" SELECT ");
            insertSql.append("  seq_no,role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            // ineff_date is set one second before the database time that also fills update_date,
            // so the copied row shows its validity ending just before it was archived.
            insertSql.append("  ,eff_date,SYSDATE - INTERVAL '1' SECOND,SYSDATE");
            insertSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            insertSql.append("  WHERE ");
            // Copies at most the one row with this seq_no and leaves the live row in place; an
            // unknown seq_no inserts nothing.
            insertSql.append("    seq_no=?");

            int sequence = 1;
            ps = connection.prepareStatement(insertSql.toString());
            ps.setInt(sequence++, seqNo);


            log.debug("preparing deleteToHistory,SQL==>" + insertSql);
            ps.executeUpdate();



        } catch (Exception e) {
            throw new SysException("删除操作对象角色权限信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(ps);
        }
    }

    /**
     * History table that every insert in this class targets, while the DELETE statements always
     * use TAB_OPERATOR_ROLE.
     */
    protected String getTablename() {
        return "TAB_OPERATOR_ROLE_HIS";
    }

    /**
     * 以审核信息将记录写入历史表，并删除原记录
     *
     * @param seqNo
     * @param auditFlag
     * @param auditPerson
     * @param auditDate
     * @param connection
     * @throws SysException
     */
    @Override
    public void auditToHistory(int seqNo, EnumAuditFlag auditFlag,
                               String auditPerson, Date auditDate, Connection connection)
            throws SysException {


        PreparedStatement ps = null;
        try {
            StringBuffer insertSql = new StringBuffer(50);
            insertSql.append("INSERT INTO ").append(getTablename());
            insertSql.append("(");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,update_date");
            insertSql.append(" ) ");
            insertSql.append(" SELECT ");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            // audit_flag is replaced by the supplied flag, while auth_person and auth_date are
            // kept from the live row.
            insertSql.append("  ,?,auth_person,auth_date");
            // audit_person and audit_date come from the arguments rather than the live row.
            insertSql.append("  ,?,?");
            insertSql.append("  ,eff_date,ineff_date,SYSDATE");
            insertSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            insertSql.append("  WHERE ");
            insertSql.append("    seq_no=?");

            int sequence = 1;
            ps = connection.prepareStatement(insertSql.toString());
            // Bind order follows the placeholders: flag, person, audit date, then seq_no; a null
            // auditFlag fails here and surfaces as SysException.
            ps.setString(sequence++, String.valueOf(auditFlag.toInt()));
            ps.setString(sequence++, auditPerson);
            StatementCreatorUtils.setParameterValue(ps, sequence++, new SqlParameter(Types.TIMESTAMP), auditDate);
            ps.setInt(sequence++, seqNo);

            log.debug("preparing auditToHistory,SQL==>" + insertSql);
            ps.executeUpdate();

            // The insert statement is closed before ps is reused, because finally frees only
            // whatever ps refers to last.
            ps.close();

            StringBuffer delSql = new StringBuffer(50);

            // The delete runs only after the copy, so the row reaches history before it is
            // removed; whether both steps commit together depends on the caller's transaction.
            delSql.append(" DELETE ");
            delSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            delSql.append("  WHERE ");
            delSql.append("    seq_no=?");

            int idx = 1;
            ps = connection.prepareStatement(delSql.toString());
            ps.setInt(idx++, seqNo);

            log.debug("preparing delete,SQL==>" + delSql);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除操作员角色权限信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(ps);
        }

    }

    /**
     * Archives the live row with seq_no unchanged, then deletes it; like auditToHistory, but
     * without overwriting the audit columns.
     */
    @Override
    public void transferToHistory(int seqNo, Connection conn)
            throws SysException {
        PreparedStatement ps = null;
        try {
            StringBuffer insertSql = new StringBuffer(50);
            insertSql.append("INSERT INTO ").append(getTablename());
            insertSql.append("(");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,update_date");
            insertSql.append(" ) ");
            insertSql.append(" SELECT ");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,SYSDATE");
            insertSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            insertSql.append("  WHERE ");
            insertSql.append("    seq_no=?");

            int sequence = 1;
            ps = conn.prepareStatement(insertSql.toString());
            ps.setInt(sequence++, seqNo);

            log.debug("preparing transferToHistory,SQL==>" + insertSql);
            ps.executeUpdate();

            // Closed here because ps is reassigned to the delete statement below.
            ps.close();

            StringBuffer delSql = new StringBuffer(50);

            delSql.append(" DELETE ");
            delSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            delSql.append("  WHERE ");
            delSql.append("    seq_no=?");

            int idx = 1;
            ps = conn.prepareStatement(delSql.toString());
            ps.setInt(idx++, seqNo);

            log.debug("preparing delete,SQL==>" + delSql);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new SysException("删除操作员角色权限信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(ps);
        }
    }


    // 将失效日期不晚于指定日期的角色记录插入历史表
    @Override
    public void insertInactive(Date curdate, Connection conn)
            throws SysException {


        PreparedStatement ps = null;
        try {
            StringBuffer insertSql = new StringBuffer(50);
            insertSql.append("INSERT INTO ").append(getTablename());
            insertSql.append("(");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,update_date");
            insertSql.append(" ) ");
            insertSql.append(" SELECT ");
            insertSql.append("  seq_no, role_no,operator_container_no,operator_no");
            insertSql.append("  ,product_no,domain_no");
            insertSql.append("  ,audit_flag,auth_person,auth_date");
            insertSql.append("  ,audit_person,audit_date");
            insertSql.append("  ,eff_date,ineff_date,SYSDATE");
            insertSql.append("  FROM ").append("TAB_OPERATOR_ROLE");
            insertSql.append("  WHERE ");
            // Only rows whose ineff_date is set and not later than curdate are copied; null
            // ineff_date never matches. Live rows are not deleted here.
            insertSql.append("    ineff_date<=?");

            int sequence = 1;
            ps = conn.prepareStatement(insertSql.toString());
            StatementCreatorUtils.setParameterValue(ps, sequence++, new SqlParameter(Types.TIMESTAMP), curdate);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new SysException("保存无效的操作员角色权限信息,数据库异常.", e);
        } finally {
            DBUtil.freeStatement(ps);
        }
    }

}
