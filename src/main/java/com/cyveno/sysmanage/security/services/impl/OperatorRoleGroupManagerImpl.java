/*
 * Manages the grants of role groups to operators. Each public operation validates its arguments,
 * reads the current time between TimeUtil.init(conn) and TimeUtil.releaseResource(), passes the
 * work to the injected OperatorRoleGroupHandler, and then writes a success BizLog entry through
 * the same connection. Requests create a record that waits for audit. Direct grants create a
 * record and audit it as PASSED straight away. Removals work by operator and role group, by
 * operator alone, or by record id. The handler must be set through setOperatorRoleGroupHandler
 * before any operation runs. The two queries share one private helper and write no log entry.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OperatorRoleGroupManager;
import com.cyveno.sysmanage.security.spi.OperatorRoleGroupHandler;
import com.cyveno.sysmanage.security.utils.AuthDataVerifyUtil;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

public class OperatorRoleGroupManagerImpl implements
        OperatorRoleGroupManager {

    /**
     * the log
     */
    private final static Log log = LogConfig
            .getLog(OperatorRoleGroupManagerImpl.class);

    /**
     * OperatorRoleGroup处理器
     */
    private OperatorRoleGroupHandler operatorRoleGroupHandler;

    /**
     * 设置OperatorRoleGroup处理器
     * 
     * @param operatorRoleGroupHandler
     *            OperatorRoleGroup处理器
     */
    public void setOperatorRoleGroupHandler(
            final OperatorRoleGroupHandler operatorRoleGroupHandler) {
        // Injection point for the handler that does all persistence. Every operation below
        // dereferences this field without a check, so it must be set before the first call.
        this.operatorRoleGroupHandler = operatorRoleGroupHandler;
    }

    /**
     * @see OperatorRoleGroupManager#
     *      requestGrantOperatorRoleGroup
     */
    @Override
    public int requestGrantOperatorRoleGroup(
            final int operatorId,
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final Date beginDate, final Date endDate, final Connection conn)
            throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        // Validation runs before TimeUtil.init, so a rejected argument throws before the time
        // resource is acquired, and the finally block that releases it is never entered.
        TimeUtil.init(conn);
        // Declared outside the try so the handler's result survives the finally block and can be
        // returned after the log entry is written.
        int recordId;
        try {
            // 获取当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色组
            recordId = operatorRoleGroupHandler
                    .requestGrantOperatorRoleGroup(operator, roleGroup, currDate,
                            String.valueOf(operatorId), beginDate, endDate, conn);
        } finally {
            // Released in finally so the time resource is freed even when the handler throws. In
            // that case the exception propagates past the logging below, so only completed
            // operations are logged as successes.
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员角色组");
        // Every write operation in this class uses the same fixed target id,
        // TAB_OPERATOR_ROLEGROUP.
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
        // The record id comes from the handler, and the caller can later pass it to
        // auditOperatorRoleGroup or to the record-id overload of removeOperatorRoleGroup.
        return recordId;
    }

    /**
     * @see OperatorRoleGroupManager#
     *      requestGrantOperatorRoleGroup
     */
    @Override
    public int requestGrantOperatorRoleGroup(
            final int operatorId,
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final Connection conn)
            throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        int recordId;
        // With no dates supplied, the same currDate is sent as both the request time and the begin
        // date, and the end date is null. A request made at 10:00 is therefore recorded as
        // starting at 10:00 with no end date.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色组
            recordId = operatorRoleGroupHandler
                    .requestGrantOperatorRoleGroup(operator, roleGroup, currDate,
                            String.valueOf(operatorId), currDate, null, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
        // Returns the id of the pending record, which stays unaudited until auditOperatorRoleGroup
        // is called with it.
        return recordId;

    }

    /**
     * @see OperatorRoleGroupManager#grantOperatorRoleGroup(
     *      int, OperatorPrincipal,
     *      RoleGroup, Connection)
     */
    @Override
    public void grantOperatorRoleGroup(
            final int operatorId,
            final OperatorPrincipal operator, final RoleGroup roleGroup,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        // Request and audit share one try block and one currDate, so the record is created and
        // marked PASSED with the same timestamp. The audit needs the recordId just returned, so
        // the two calls cannot be swapped.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色组
            int recordId = operatorRoleGroupHandler
                    .requestGrantOperatorRoleGroup(operator, roleGroup, currDate,
                            String.valueOf(operatorId), currDate, null, conn);

            // 审核角色组
            operatorRoleGroupHandler.auditOperatorRoleGroup(recordId,
                    EnumAuditFlag.PASSED, currDate, String.valueOf(operatorId),
                    conn);
        } finally {
            // If the audit step throws after the request succeeded, nothing here undoes the
            // request. The exception propagates and no log entry is written.
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        // This description tells direct grants apart from plain requests in the business log, even
        // though both use the same target id.
        blog.setDescription("直接授予操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * Follows the same request-then-audit sequence as the four-argument grant, but passes the
     * caller's beginDate and endDate to the handler unchanged instead of the current time and
     * null.
     */
    @Override
    public void grantOperatorRoleGroup(
            final int operatorId,
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final Date beginDate,
            final Date endDate, final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色组
            int recordId = operatorRoleGroupHandler
                    .requestGrantOperatorRoleGroup(operator, roleGroup, currDate,
                            String.valueOf(operatorId), beginDate, endDate, conn);
            // 审核角色组
            operatorRoleGroupHandler.auditOperatorRoleGroup(recordId,
                    EnumAuditFlag.PASSED, currDate, String.valueOf(operatorId),
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("直接授予操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * @see OperatorRoleGroupManager
     *      #removeOperatorRoleGroup
     */
    @Override
    public void removeOperatorRoleGroup(
            final int operatorId,
            final OperatorPrincipal operator, final RoleGroup roleGroup,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        // Removal is keyed by operator and role group rather than by record id. The handler also
        // receives the current time read here.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();
            // 回收角色组
            operatorRoleGroupHandler.removeOperatorRoleGroup(operator, roleGroup,
                    currDate, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * @param operatorId
     *            操作员Id
     * @param operator
     *            操作员
     * @param conn
     *            数据库连接
     * @throws FLException
     *             异常
     */
    @Override
    public void removeOperatorRoleGroup(final int operatorId, 
            final OperatorPrincipal operator,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        // Only the operator and connection are checked, because this overload removes every role
        // group of the operator and takes no role group argument.
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();
            // 回收操作员所有角色组
            operatorRoleGroupHandler.removeOperatorRoleGroup(operator, currDate, 
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员所有角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
    }

    /**
     * Audits an existing record by id with the caller's flag. Only the flag and the connection are
     * validated here. The operatorId goes to the handler as a string and also becomes the log's
     * operator field.
     */
    @Override
    public void auditOperatorRoleGroup(
            final int operatorId, final int recordId,
            final EnumAuditFlag auditFlag, final Connection conn)
            throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyAuditFlag(auditFlag);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 获得当前系统时间
            Date currDate = TimeUtil.getTime();

            // 审核
            operatorRoleGroupHandler.auditOperatorRoleGroup(recordId, auditFlag,
                    currDate, String.valueOf(operatorId), conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("审核操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * Removes one record by the id that requestGrantOperatorRoleGroup returned. The connection is
     * the only argument validated.
     */
    @Override
    public void removeOperatorRoleGroup(final int operatorId, 
            final int recordId, final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 获得当前系统时间
            Date currDate = TimeUtil.getTime();

            // 删除
            operatorRoleGroupHandler.removeOperatorRoleGroup(recordId, currDate,
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员角色组");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * 获取产品号
     * 
     * @return 产品号
     */
    private String getProductDefNo() {
        // Reads the product number from the ProductDefine singleton on every call and turns
        // whatever getProductNo returns into a string with String.valueOf.
        return String.valueOf(ProductDefine.getInstance().getProductNo());
    }

    /**
     * There is no acting operator here, so the log entry is attributed to the integer value of
     * EnumSpecialNum.SYSTEM. The handler receives only the current time and the connection.
     */
    @Override
    public void cleanInactive(final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 获得当前系统时间
            Date currDate = TimeUtil.getTime();

            operatorRoleGroupHandler.cleanInactive(currDate, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(EnumSpecialNum.SYSTEM.toInt()), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("系统清理过期的操作员角色组记录");
        blog.setTargetId("TAB_OPERATOR_ROLEGROUP");
        blog.logSucc(conn);
        
    }

    /**
     * Returns records for this operator and role group whose audit flag is PASSED. Because it is
     * read-only, no business log entry is written.
     */
    @Override
    public OperatorRoleGroup[] getPassedAuditedOperatorRoleGroup(
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final Connection conn) throws FLException {
        return this.getOperatorRoleGroup(operator, roleGroup,
                EnumAuditFlag.PASSED, conn);
    }

    /**
     * Same lookup as the PASSED query, but filtered by NOTAUDITED, which selects requests still
     * waiting for auditOperatorRoleGroup.
     */
    @Override
    public OperatorRoleGroup[] getUnAuditedOperatorRoleGroup(
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final Connection conn) throws FLException {
        return this.getOperatorRoleGroup(operator, roleGroup,
                EnumAuditFlag.NOTAUDITED, conn);
    }

    /**
     * 获取操作员角色组信息。
     * 
     * @param operator 操作员
     * @param roleGroup 角色组
     * @param auditFlag 审核标识 
     * @param conn 数据库连接
     * @return 操作员角色组信息
     * @throws FLException 业务异常
     */
    private OperatorRoleGroup[] getOperatorRoleGroup(
            final OperatorPrincipal operator,
            final RoleGroup roleGroup,
            final EnumAuditFlag auditFlag,
            final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRoleGroup(roleGroup);
        AuthDataVerifyUtil.verifyConn(conn);
        // All three arguments are validated before the time resource is acquired, in the same
        // order as the write operations.
        TimeUtil.init(conn);
        OperatorRoleGroup[] operatorRoleGroups;
        try {
            // 获得当前系统时间
            Date cTime = TimeUtil.getTime();
            // The current time is passed to the handler together with the audit flag and the two
            // principals.
            operatorRoleGroups = operatorRoleGroupHandler
                    .getOperatorRoleGroup(operator,
                            roleGroup, auditFlag, cTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // Returned after the finally block, so the time resource is already released when the
        // caller gets the array. The array is passed through exactly as the handler produced it,
        // with no null or empty check here.
        return operatorRoleGroups;

    }
}
