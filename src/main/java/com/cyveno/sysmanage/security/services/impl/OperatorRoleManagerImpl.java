/*
 * Manages the grants of single roles to operators, with the same shape as the role-group manager.
 * Each public operation validates its arguments, reads the current time between
 * TimeUtil.init(conn) and TimeUtil.releaseResource(), delegates to the injected
 * OperatorRoleHandler, and then logs a success through the caller's connection. Requests leave a
 * record unaudited. Direct grants request and then audit as PASSED in one step. Records can be
 * removed by operator and role, by operator alone, or by id. The handler must be injected before
 * use, and the two read-only queries share one private helper that logs nothing.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OperatorRoleManager;
import com.cyveno.sysmanage.security.spi.OperatorRoleHandler;
import com.cyveno.sysmanage.security.utils.AuthDataVerifyUtil;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

public class OperatorRoleManagerImpl implements
        OperatorRoleManager {

    /**
     * the log
     */
    private final static Log log = LogConfig
            .getLog(OperatorRoleManagerImpl.class);

    /**
     * OperatorRole处理器
     */
    private OperatorRoleHandler operatorRoleHandler;

    /**
     * 设置OperatorRole处理器
     * 
     * @param operatorRoleHandler
     *            OperatorRole处理器
     */
    public void setOperatorRoleHandler(
            final OperatorRoleHandler operatorRoleHandler) {
        // Every operation dereferences this handler without a check, so the setter must be called
        // before the first operation.
        this.operatorRoleHandler = operatorRoleHandler;
    }

    /**
     * @see OperatorRoleManager#
     *      requestGrantOperatorRole
     */
    @Override
    public int requestGrantOperatorRole(
            final int operatorId,
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Date beginDate, final Date endDate, final Connection conn)
            throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        // Arguments are checked before TimeUtil.init, so a validation failure throws before
        // anything needs releasing.
        TimeUtil.init(conn);
        // Declared outside the try so the value assigned inside it is still in scope when it is
        // returned after logging.
        int id;
        try {
            // 获取当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色
            id = operatorRoleHandler
                    .requestGrantOperatorRole(operator, rolePrincipal, currDate,
                            String.valueOf(operatorId), beginDate, endDate, conn);
        } finally {
            // Runs whether or not the handler returned normally. A handler exception propagates, and no
            // success entry is logged.
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
        // The caller receives the handler's record id, which auditOperatorRole and the record-id
        // removeOperatorRole take as recordId.
        return id;
    }

    /**
     * @see OperatorRoleManager#
     *      requestGrantOperatorRole
     */
    @Override
    public int requestGrantOperatorRole(
            final int operatorId,
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Connection conn)
            throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        int id;
        // Without explicit dates, currDate serves as both request time and begin date, and the end
        // date is null. A request at 09:30 starts at 09:30 with no end.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色
            id = operatorRoleHandler
                    .requestGrantOperatorRole(operator, rolePrincipal, currDate,
                            String.valueOf(operatorId), currDate, null, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
        // Returns the id of a record that stays unaudited until auditOperatorRole is called with
        // it.
        return id;

    }

    /**
     * @see
     *      OperatorRoleManager#grantOperatorRole(
     *      int, OperatorPrincipal,
     *      RolePrincipal, Date, Date, Connection)
     */
    @Override
    public void grantOperatorRole(
            final int operatorId,
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Date beginDate,
            final Date endDate, final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        // The record id returned by the request feeds straight into the PASSED audit, so the
        // request must come first. Both calls reuse one currDate, so request and audit carry the
        // same time.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色
            int id = operatorRoleHandler
                    .requestGrantOperatorRole(operator, rolePrincipal, currDate,
                            String.valueOf(operatorId), beginDate, endDate, conn);
            // 审核角色
            operatorRoleHandler.auditOperatorRole(id,
                    EnumAuditFlag.PASSED, currDate, String.valueOf(operatorId),
                    conn);
        } finally {
            // If auditing throws after the request succeeded, the request is not reversed here and
            // no success log is written.
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        // This description marks direct grants, as opposed to the request-only description used
        // above.
        blog.setDescription("直接授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * @see OperatorRoleManager#grantOperatorRole(
     *      int, OperatorPrincipal,
     *      RolePrincipal, Connection)
     */
    @Override
    public void grantOperatorRole(
            final int operatorId,
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        // Identical to the dated grant, except that the begin date is currDate and the end date is
        // null.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();

            // 请求授予角色
            int id = operatorRoleHandler
                    .requestGrantOperatorRole(operator, rolePrincipal, currDate,
                            String.valueOf(operatorId), currDate, null, conn);

            // 审核角色
            operatorRoleHandler.auditOperatorRole(id,
                    EnumAuditFlag.PASSED, currDate, String.valueOf(operatorId),
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("直接授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * @see OperatorRoleManager
     *      #removeOperatorRole
     */
    @Override
    public void removeOperatorRole(
            final int operatorId,
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        // The role to remove is identified by operator and role principal. Both are validated
        // above, and the handler also receives the current time.
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();
            // 回收角色
            operatorRoleHandler.removeOperatorRole(operator,
                    rolePrincipal, currDate, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * 删除操作员所有角色。
     * 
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
    public void removeOperatorRole(final int operatorId, 
            final OperatorPrincipal operator,
            final Connection conn) throws FLException {
        // 数据验证
        AuthDataVerifyUtil.verifyOperator(operator);
        // The role is not validated, because this overload takes none and removes every role of
        // the operator.
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 当前系统时间
            Date currDate = TimeUtil.getTime();
            // 回收操作员所有角色
            operatorRoleHandler.removeOperatorRole(operator, currDate, 
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除授予操作员所有角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
    }

    /**
     * Only the audit flag and the connection are validated. The record id is passed on as given,
     * and operatorId reaches the handler as a string such as "42" for 42.
     */
    @Override
    public void auditOperatorRole(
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
            operatorRoleHandler.auditOperatorRole(recordId, auditFlag,
                    currDate, String.valueOf(operatorId), conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("审核授予操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * Deletes a single record by the id returned from requestGrantOperatorRole. The connection is
     * the only argument validated.
     */
    @Override
    public void removeOperatorRole(final int operatorId, 
            final int recordId, final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 获得当前系统时间
            Date currDate = TimeUtil.getTime();

            // 删除
            operatorRoleHandler.removeOperatorRole(recordId, currDate,
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(operatorId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员角色");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * 获取产品号
     * 
     * @return 产品号
     */
    private String getProductDefNo() {
        // Each call asks the ProductDefine singleton for the product number and converts the
        // result to a string with String.valueOf.
        return String.valueOf(ProductDefine.getInstance().getProductNo());
    }

    /**
     * With no caller id available, the log entry uses the integer value of EnumSpecialNum.SYSTEM
     * as its operator. The handler receives only the current time and the connection.
     */
    @Override
    public void cleanInactive(final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // 获得当前系统时间
            Date currDate = TimeUtil.getTime();

            operatorRoleHandler.cleanInactive(currDate, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // 记录日志
        BizLog blog = new BizLog(String.valueOf(EnumSpecialNum.SYSTEM.toInt()), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("系统清理过期的操作员角色记录");
        blog.setTargetId("TAB_OPERATOR_ROLE");
        blog.logSucc(conn);
        
    }

    /**
     * Looks up this operator's records for the given role whose audit flag is PASSED. Being
     * read-only, it writes no log entry.
     */
    @Override
    public OperatorRole[] getPassedAuditedOperatorRole(
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Connection conn) throws FLException {
        return this.getOperatorRole(operator,
                rolePrincipal, EnumAuditFlag.PASSED, conn);
    }

    /**
     * Same lookup filtered by NOTAUDITED, returning requests that no audit has handled yet.
     */
    @Override
    public OperatorRole[] getUnAuditedOperatorRole(
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final Connection conn) throws FLException {
        return this.getOperatorRole(operator,
                rolePrincipal, EnumAuditFlag.NOTAUDITED, conn);
    }

    /**
     * 获取操作员角色信息。
     * 
     * @param operator 操作员
     * @param rolePrincipal 角色
     * @param auditFlag 审核标识 
     * @param conn 数据库连接
     * @return 操作员角色信息
     * @throws FLException 业务异常
     */
    private OperatorRole[] getOperatorRole(
            final OperatorPrincipal operator,
            final RolePrincipal rolePrincipal,
            final EnumAuditFlag auditFlag,
            final Connection conn) throws FLException {
        // 验证参数
        AuthDataVerifyUtil.verifyOperator(operator);
        AuthDataVerifyUtil.verifyRole(rolePrincipal);
        AuthDataVerifyUtil.verifyConn(conn);
        // Operator, role and connection are all validated before the time resource is acquired.
        TimeUtil.init(conn);
        OperatorRole[] operatorRoles;
        try {
            // 获得当前系统时间
            Date cTime = TimeUtil.getTime();
            // The handler receives the current time along with the audit flag and both principals.
            operatorRoles = operatorRoleHandler
                    .getOperatorRole(operator,
                            rolePrincipal, auditFlag, cTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        
        // Returned once the finally block has released the time resource. The array is passed
        // through exactly as the handler returned it, with no null or empty check here.
        return operatorRoles;

    }
}
