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
        String remark, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    /**
     * Takes the same arguments as grantOperatorPermission but returns an int to the caller.
     */
    int requestGrantOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        String remark, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    /**
     * The remove methods are overloaded. This one removes by operator and permission, the next one
     * by permission number, and the later ones by operator, by operator number plus OpObject, by
     * OpObject alone, or by operator, domain and product.
     */
    void removeOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
              Date removeDate, Connection conn)
        throws FLException;

    void removeOperatorPermission (int permissionNo, Date removeDate, Connection conn)
        throws FLException;

    void removeOperatorPermissions(OperatorPrincipal operator, Connection conn)
        throws FLException;

    void removeOperatorPermissions(int operatorNo, OpObject opObject, Connection conn)
        throws FLException;

    void removeOperatorPermissions(OpObject opObject, Connection conn)
        throws FLException;

    /**
     * Takes a remark but no dates, unlike the grant and request methods.
     */
    void denyOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        String remark, Connection conn)
        throws FLException;

    /**
     * Audit is keyed by permission number and records the flag, date and remark together.
     */
    void auditOperatorPermission(int permissionNo, EnumAuditFlag auditFlag, Date auditDate,
        String remark, Connection conn)
        throws FLException;

    /**
     * The cutoff date is passed in rather than read from a clock, so the caller sets the point in
     * time.
     */
    void cleanInactive(Date date, Connection conn)
        throws FLException;

    /**
     * The getOperatorPermission overloads accept the operator as an OperatorPrincipal or as an
     * int, and the target as an InternalPermission, an OpObject or an object number.
     */
    OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(OperatorPrincipal operator, OpObject opObject,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(int operatorNo, InternalPermission permission,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    OperatorPermission[] getOperatorPermission(int operatorNo, int objectNo,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;

    /**
     * Filters by domain, product and date rather than by audit flag.
     */
    OperatorPermission[] getEffOperatorPermission(OperatorPrincipal operator, int domainNo,
        int productNo, Date date, Connection conn)
        throws FLException;

    /**
     * Unlike the other remove overloads, this one takes a remark and no removal date.
     */
    void removeOperatorPermissions(OperatorPrincipal operator, int domainNo, int productNo,
        String remark, Connection conn)
        throws FLException;
}
