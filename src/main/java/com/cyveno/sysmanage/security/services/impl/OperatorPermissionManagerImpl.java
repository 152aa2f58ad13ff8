/*
 * Implements the operator-permission service as a thin layer over an injected
 * OperatorPermissionHandler, which does the actual persistence work. Each permission operation
 * first validates its arguments through AuthDataVerifyUtil, then brackets the handler call between
 * TimeUtil.init(conn) and TimeUtil.releaseResource() in a finally block, reading the current time
 * from TimeUtil.getTime() where the handler needs one. Write operations then record a successful
 * BizLog entry on the same connection, tagged with the caller's userId, the product number and the
 * TAB_OPOBJECT_OPERATOR target. Query operations return the handler's array as-is and write no
 * log. The passed and not-audited query variants share private getOperatorPermission helpers that
 * differ only in the EnumAuditFlag supplied.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.OperatorPermissionManager;
import com.cyveno.sysmanage.security.spi.OperatorPermissionHandler;
import com.cyveno.sysmanage.security.utils.AuthDataVerifyUtil;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

public class OperatorPermissionManagerImpl implements OperatorPermissionManager {
    private static final Log log = LogConfig
            .getLog(OperatorPermissionManagerImpl.class);

    /**
     * Target of every grant, remove, deny, audit and query call; it must be injected through the
     * setter before any operation runs, because each method dereferences it with no null check.
     */
    private OperatorPermissionHandler operatorPermissionHandler;

    public void setOperatorPermissionHandler(
            OperatorPermissionHandler operatorPermissionHandler) {

        this.operatorPermissionHandler = operatorPermissionHandler
                ;
    }

    /**
     * @see OperatorPermissionManager#requestGrantOperatorPermission(int,OperatorPrincipal,InternalPermission,Connection)
     */
    @Override
    public int requestGrantOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        // Validation comes before TimeUtil.init, so an invalid principal, permission or connection
        // fails before any time resource is set up.
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        // init is called outside the try, so the finally block's releaseResource only runs once
        // init has returned normally; keep this init/try/finally shape when adding new operations.
        TimeUtil.init(conn);
        int rtn;
        try {
            // With no explicit window, the request starts at TimeUtil's current time and a null
            // end time is handed on; what null means is decided by the handler.
            Date curTime = TimeUtil.getTime();
            // The handler's int result is returned to the caller unchanged; userId travels to the
            // handler as its decimal String form, e.g. 42 becomes "42".
            rtn = operatorPermissionHandler.requestGrantOperatorPermission(
                    principal, permission, String.valueOf(userId), curTime, null,
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        // The log step sits after the finally block, so it runs only when the handler returned
        // normally; an FLException from the handler propagates and no success entry is written.
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        // The log entry is written through the caller's conn, not a separate connection.
        blog.logSucc(conn);
        return rtn;
    }

    /**
     * @see OperatorPermissionManager#requestGrantOperatorPermission(int,OperatorPrincipal,InternalPermission,Date,Date,Connection)
     */
    @Override
    public int requestGrantOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Date startTime, Date endTime, Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        // TimeUtil is set up and released here even though this overload takes its window from
        // startTime and endTime rather than from TimeUtil.getTime().
        TimeUtil.init(conn);
        int rtn;
        try {
            // startTime and endTime reach the handler exactly as given; this layer neither checks
            // them for null nor compares them.
            rtn = operatorPermissionHandler.requestGrantOperatorPermission(
                    principal, permission, String.valueOf(userId), startTime,
                    endTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("请求授予操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
        return rtn;
    }

    /**
     * @see OperatorPermissionManager#grantOperatorPermission(int,OperatorPrincipal,InternalPermission,Connection)
     */
    @Override
    public void grantOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        // Same bracket as the request variant, but the handler's direct-grant entry point is used
        // and nothing is returned.
        TimeUtil.init(conn);
        try {
            // A direct grant without a window starts now and carries a null end time, mirroring
            // requestGrantOperatorPermission.
            Date curTime = TimeUtil.getTime();
            operatorPermissionHandler.grantOperatorPermission(principal,
                    permission, String.valueOf(userId), curTime, null, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        // Only the description differs from the request variants' log entry; user, product number
        // and target table are the same.
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);

        blog.setProductNo(getProductDefNo());

        blog.setDescription("直接授予操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see OperatorPermissionManager#grantOperatorPermission(int,OperatorPrincipal,InternalPermission,Date,Date,Connection)
     */
    @Override
    public void grantOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Date startTime, Date endTime, Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // The caller-supplied window is forwarded unchanged, as in the windowed request
            // overload.
            operatorPermissionHandler.grantOperatorPermission(principal,
                    permission, String.valueOf(userId), startTime, endTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("直接授予操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see OperatorPermissionManager#removeOperatorPermission(int,OperatorPrincipal,InternalPermission,Connection)
     */
    @Override
    public void removeOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // The current time goes to the handler together with the principal and permission;
            // userId is not passed to the handler here and is used only for the log entry.
            Date curTime = TimeUtil.getTime();
            operatorPermissionHandler.removeOperatorPermission(principal,
                    permission, curTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see OperatorPermissionManager#denyOperatorPermission(int,OperatorPrincipal,InternalPermission,Connection)
     */
    @Override
    public void denyOperatorPermission(int userId,
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // Denial passes no time value, yet TimeUtil is still initialised and released around
            // the call like every other operation.
            operatorPermissionHandler.denyOperatorPermission(principal, permission,
                    String.valueOf(userId), conn);
        } finally {
            TimeUtil.releaseResource();
        }
        // Written only after the handler call completes without throwing.
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("禁止操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
	 * @see OperatorPermissionManager#removeOperatorPermissions(int,
	 *      OperatorPrincipal, Connection)
	 */
    @Override
    public void removeOperatorPermissions(int userId,
            OperatorPrincipal principal, Connection conn) throws FLException {
        // No permission is verified because this overload clears every permission held by the
        // principal.
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // Neither a time nor userId is handed to the handler; userId appears only in the log.
            operatorPermissionHandler.removeOperatorPermissions(principal, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        // Uses the same description as single-permission removal, so log entries alone do not tell
        // a bulk removal from a single one.
        blog.setDescription("删除操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);

    }

    /**
	 * @see OperatorPermissionManager#removeOperatorPermissions(int,
	 *      OperatorPrincipal, int, int, Connection)
	 */
    @Override
    public void removeOperatorPermissions(int userId,
            OperatorPrincipal principal, int opObjectContainerNo, int action,
            Connection conn) throws FLException {
        // Verify Operator
        AuthDataVerifyUtil.verifyOperator(principal);
        // opObjectContainerNo and action are passed to the handler unchecked; only the principal
        // and conn are validated.
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // Unlike the principal-only overload, this one forwards userId to the handler along
            // with the container number and action.
            operatorPermissionHandler.removeOperatorPermissions(principal,
                    opObjectContainerNo, action, String.valueOf(userId), conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);

    }

    /**
     * Clears, for every operator in the given operator container, the permissions on one operation
     * object; userId is used only to attribute the log entry, not passed to the handler.
     */
    @Override
    public void removeOperatorPermissions(int userId, int operatorContainerNo,
            OpObject op, Connection conn) throws FLException {
        // No principal is involved, so only op and conn are validated. operatorContainerNo is
        // passed to the handler unchecked.
        AuthDataVerifyUtil.verifyOpObject(op);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            operatorPermissionHandler.removeOperatorPermissions(operatorContainerNo, op,
                    conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员容器上的所有操作员在操作对象上的权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * Broadest removal by operation object: clears every operator's permissions on op regardless
     * of container, again forwarding only op and conn to the handler.
     */
    @Override
    public void removeOperatorPermissions(int userId, OpObject op,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOpObject(op);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            operatorPermissionHandler.removeOperatorPermissions(op, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除所有操作员在操作对象上的权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see OperatorPermissionManager#auditOperatorPermission(int,int,EnumAuditFlag,Connection)
     */
    @Override
    public void auditOperatorPermission(int userId, int permissionId,
            EnumAuditFlag auditFlag, Connection conn) throws FLException {
        // permissionId is not checked here; only the audit flag and connection are validated
        // before the handler sees them.
        AuthDataVerifyUtil.verifyAuditFlag(auditFlag);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // The audit is stamped with TimeUtil's current time and the caller's userId as a
            // String.
            Date curTime = TimeUtil.getTime();
            operatorPermissionHandler.auditOperatorPermission(permissionId,
                    auditFlag, curTime, String.valueOf(userId), conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("审核授予操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see OperatorPermissionManager#removeOperatorPermission(int,int,Connection)
     */
    @Override
    public void removeOperatorPermission(int userId, int permissionId,
            Connection conn) throws FLException {
        // Removal by id validates only the connection; permissionId is forwarded as given.
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            // As with the principal-based removal, the handler receives the current time rather
            // than userId.
            Date curTime = TimeUtil.getTime();
            operatorPermissionHandler.removeOperatorPermission(permissionId,
                    curTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        BizLog blog = new BizLog(String.valueOf(userId), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("删除操作员权限");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#cleanInactive(Connection)
     */
    @Override
    public void cleanInactive(Connection conn) throws FLException {
        // Only the connection is validated; the time read below is the cutoff the handler uses for
        // this clean-up.
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        try {
            Date curTime = TimeUtil.getTime();
            operatorPermissionHandler.cleanInactive(curTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        // There is no caller id in this operation, so the entry is attributed to the SYSTEM
        // special number, rendered as a String through toInt().
        BizLog blog = new BizLog(String.valueOf(EnumSpecialNum.SYSTEM
                .toInt()), null, null, null);
        blog.setProductNo(getProductDefNo());
        blog.setDescription("系统清理过期的操作员权限记录");
        blog.setTargetId("TAB_OPOBJECT_OPERATOR");
        blog.logSucc(conn);
    }

    /**
     * Looked up from the ProductDefine singleton on every call, so each log entry carries the
     * product number current at that moment, as a String.
     */
    private String getProductDefNo() {
        return String.valueOf(ProductDefine.getInstance().getProductNo());
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getPassedAuditedOperatorPermission(OperatorPrincipal,
     *      InternalPermission, Connection)
     */
    @Override
    public OperatorPermission[] getPassedAuditedOperatorPermission(
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        // Fixes the audit flag to PASSED and delegates to the principal-and-permission helper.
        return getOperatorPermission(principal, permission,
                EnumAuditFlag.PASSED, conn);
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getUnAuditedOperatorPermission(OperatorPrincipal,
     *      InternalPermission, Connection)
     */
    @Override
    public OperatorPermission[] getUnAuditedOperatorPermission(
            OperatorPrincipal principal, InternalPermission permission,
            Connection conn) throws FLException {
        // Same query as above with the NOTAUDITED flag.
        return getOperatorPermission(principal, permission,
                EnumAuditFlag.NOTAUDITED, conn);
    }

    private OperatorPermission[] getOperatorPermission(
            OperatorPrincipal principal, InternalPermission permission,
            EnumAuditFlag auditFlag, Connection conn) throws FLException {
        // Shared by both audit-flag variants; validation order is principal, permission, then
        // connection.
        AuthDataVerifyUtil.verifyOperator(principal);
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        OperatorPermission[] rtn;
        try {
            // The current time is passed so the handler can match against time windows at the
            // moment of the query.
            Date curTime = TimeUtil.getTime();
            rtn = this.operatorPermissionHandler
                    .getOperatorPermission(principal, permission, auditFlag,
                            curTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        // Returned exactly as the handler produced it; this layer neither copies nor filters the
        // array and writes no log.
        return rtn;
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getPassedAuditedOperatorPermission(OperatorPrincipal,
     *      OpObject, Connection)
     */
    @Override
    public OperatorPermission[] getPassedAuditedOperatorPermission(
            OperatorPrincipal principal, OpObject op, Connection conn)
            throws FLException {
        // Same as the permission-based query, but keyed by an operation object instead of an
        // internal permission.
        return getOperatorPermission(principal, op, EnumAuditFlag.PASSED, conn);
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getUnAuditedOperatorPermission(OperatorPrincipal,
     *      OpObject, Connection)
     */
    @Override
    public OperatorPermission[] getUnAuditedOperatorPermission(
            OperatorPrincipal principal, OpObject op, Connection conn)
            throws FLException {
        return getOperatorPermission(principal, op, EnumAuditFlag.NOTAUDITED,
                conn);
    }

    private OperatorPermission[] getOperatorPermission(
            OperatorPrincipal principal, OpObject op, EnumAuditFlag auditFlag,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyOperator(principal);
        // The operation object replaces the permission check used by the other principal-based
        // helper.
        AuthDataVerifyUtil.verifyOpObject(op);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        OperatorPermission[] rtn;
        try {
            Date curTime = TimeUtil.getTime();
            // The audit flag comes from the calling public method; the helper itself never chooses
            // one.
            rtn = this.operatorPermissionHandler
                    .getOperatorPermission(principal, op, auditFlag, curTime, conn);
        } finally {
            TimeUtil.releaseResource();
        }
        return rtn;
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getPassedAuditedOperatorPermission(int,
     *      InternalPermission, Connection)
     */
    @Override
    public OperatorPermission[] getPassedAuditedOperatorPermission(int operatorContainerNo,
            InternalPermission permission, Connection conn) throws FLException {

        // Keyed by operator container number rather than by principal.
        return getOperatorPermission(operatorContainerNo, permission,
                EnumAuditFlag.PASSED, conn);
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getUnAuditedOperatorPermission(int,
     *      InternalPermission, Connection)
     */
    @Override
    public OperatorPermission[] getUnAuditedOperatorPermission(int operatorContainerNo,
            InternalPermission permission, Connection conn) throws FLException {

        return getOperatorPermission(operatorContainerNo, permission,
                EnumAuditFlag.NOTAUDITED, conn);
    }

    /**
     * operatorContainerNo is the subject of this query and is not validated; only the permission
     * and conn are checked.
     */
    private OperatorPermission[] getOperatorPermission(int operatorContainerNo,
            InternalPermission permission, EnumAuditFlag auditFlag,
            Connection conn) throws FLException {
        AuthDataVerifyUtil.verifyPermission(permission);
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        OperatorPermission[] rtn;
        try {
            // Current time read inside the try so the resource is released even if the read
            // throws.
            Date curTime = TimeUtil.getTime();
            rtn = this.operatorPermissionHandler
                    .getOperatorPermission(operatorContainerNo, permission, auditFlag, curTime,
                            conn);
        } finally {
            TimeUtil.releaseResource();
        }
        return rtn;
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getPassedAuditedOperatorPermission(int,
     *      int, Connection)
     */
    @Override
    public OperatorPermission[] getPassedAuditedOperatorPermission(
            int opObjectContainerNo, int domainNo, Connection conn) throws FLException {
        // Keyed by operation-object container and domain number, with the PASSED flag.
        return getOperatorPermission(opObjectContainerNo, domainNo, EnumAuditFlag.PASSED,
                conn);
    }

    /**
     * @see com.cyveno.sysmanage.security.services.OperatorPermissionManager#getUnAuditedOperatorPermission(int,
     *      int, Connection)
     */
    @Override
    public OperatorPermission[] getUnAuditedOperatorPermission(int opObjectContainerNo,
            int domainNo, Connection conn) throws FLException {

        return getOperatorPermission(opObjectContainerNo, domainNo,
                EnumAuditFlag.NOTAUDITED, conn);
    }

    /**
     * Only the connection is validated. opObjectContainerNo and domainNo reach the handler as
     * given.
     */
    private OperatorPermission[] getOperatorPermission(int opObjectContainerNo,
            int domainNo, EnumAuditFlag auditFlag, Connection conn)
            throws FLException {
        AuthDataVerifyUtil.verifyConn(conn);
        TimeUtil.init(conn);
        OperatorPermission[] rtn;
        try {
            Date curTime = TimeUtil.getTime();
            // The handler receives both numbers, the flag and the current time; the result is
            // returned unchanged.
            rtn = this.operatorPermissionHandler
                    .getOperatorPermission(opObjectContainerNo, domainNo, auditFlag, curTime,
                            conn);
        } finally {
            TimeUtil.releaseResource();
        }
        return rtn;
    }

	/**
	 * Unlike the other passed-audited queries, this overload calls the handler's
	 * getEffOperatorPermission with no audit flag, and it verifies conn before the principal;
	 * opObjectContainerNo and action are forwarded unchecked.
	 */
	@Override
	public OperatorPermission[] getPassedAuditedOperatorPermission(
			OperatorPrincipal principal, int opObjectContainerNo, int action,
			Connection conn) throws FLException {
	    AuthDataVerifyUtil.verifyConn(conn);
	    AuthDataVerifyUtil.verifyOperator(principal);
	    TimeUtil.init(conn);
	    OperatorPermission[] rtn;
	    try {
	        Date curTime = TimeUtil.getTime();
		    // The current time is supplied here as well, so the handler evaluates the principal's
		    // permissions at the moment of the call.
		    rtn = this.operatorPermissionHandler.getEffOperatorPermission(principal, opObjectContainerNo, action, curTime, conn);
	    } finally {
	        TimeUtil.releaseResource();
	    }
		return rtn;
	}
}
