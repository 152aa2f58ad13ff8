package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * Grants, requests, audits, removes and queries operator permissions, all on the caller's
 * Connection.
 */
public interface OperatorPermissionHandler {

    OperatorPermission loadByNo(int permissionNo, Connection conn)
        throws FLException;

    /**
     * Works by permission number, the same kind of int taken by audit and remove-by-number.
     */
    void transferToHistory(int permissionNo, Connection conn)
        throws FLException;

    /**
     * Returns nothing. Use requestGrantOperatorPermission when the caller needs a number back.
     */
    void grantOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        String authPerson, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    /**
     * Takes the same arguments as grantOperatorPermission but returns an int to the caller.
     */
    int requestGrantOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        String authPerson, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    /**
     * The remove methods are overloaded. This one removes by operator and permission, the next one
     * by permission number, and the later ones by operator, by operator container number plus
     * OpObject, by OpObject alone, or by operator, op object container and action.
     */
    void removeOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
              Date removeDate, Connection conn)
        throws FLException;

    void removeOperatorPermission (int permissionNo, Date removeDate, Connection conn)
        throws FLException;

    void removeOperatorPermissions(OperatorPrincipal operator, Connection conn)
        throws FLException;

    void removeOperatorPermissions(int operatorContainerNo, OpObject opObject, Connection conn)
        throws FLException;

    void removeOperatorPermissions(OpObject opObject, Connection conn)
        throws FLException;

    /**
     * Takes an authPerson but no dates, unlike the grant and request methods.
     */
    void denyOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        String authPerson, Connection conn)
        throws FLException;

    /**
     * Audit is keyed by permission number and records the flag, date and auditPerson together.
     */
    void auditOperatorPermission(int permissionNo, EnumAuditFlag auditFlag, Date auditDate,
        String auditPerson, Connection conn)
        throws FLException;

    /**
     * The cutoff date is passed in rather than read from a clock, so the caller sets the point in
     * time.
     */
    void cleanInactive(Date date, Connection conn)
        throws FLException;

    /**
     * The getOperatorPermission overloads accept the operator as an OperatorPrincipal or as an
     * operator container number, and the target as an InternalPermission or an OpObject. The last
     * overload selects by op object container number and domain number instead.
     */
    OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, OpObject opObject,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(int operatorContainerNo, InternalPermission permission,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(int opObjectContainerNo, int domainNo,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    /**
     * Filters by op object container, action and date rather than by audit flag.
     */
    OperatorPermission[] getEffOperatorPermission(OperatorPrincipal operator, int opObjectContainerNo,
        int action, Date date, Connection conn)
        throws FLException;

    /**
     * Unlike the other remove overloads, this one takes a remark and no removal date.
     */
    void removeOperatorPermissions(OperatorPrincipal operator, int opObjectContainerNo, int action,
        String remark, Connection conn)
        throws FLException;
}
