/*
 * Declares the lifecycle of operator-to-role assignments: a request returning an int, audit with a
 * flag, three removal overloads, a cleanup pass at a date, and a filtered query. Every call uses
 * the caller's Connection and throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

public interface OperatorRoleHandler {

    /**
     * The argument order is authDate, authPerson, effDate, ineffDate. The Dates are positional and
     * are easily swapped.
     */
    int requestGrantOperatorRole(OperatorPrincipal operator, RolePrincipal role, Date authDate,
        String authPerson, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    /**
     * removeOperatorRole is overloaded three ways: by operator and role, by operator alone, or by
     * record number, each with a remove date.
     */
    void removeOperatorRole(OperatorPrincipal operator, RolePrincipal role, Date removeDate,
        Connection conn)
        throws FLException;

    void removeOperatorRole(OperatorPrincipal operator, Date removeDate, Connection conn)
        throws FLException;

    void auditOperatorRole(int operatorRoleNo, EnumAuditFlag auditFlag, Date auditDate,
        String auditPerson, Connection conn)
        throws FLException;

    /**
     * Keyed by the int operatorRoleNo, the same key auditOperatorRole takes.
     */
    void removeOperatorRole(int operatorRoleNo, Date removeDate, Connection conn)
        throws FLException;

    void cleanInactive(Date currentDate, Connection conn)
        throws FLException;

    /**
     * Filters by operator, role, EnumAuditFlag and a Date together.
     */
    OperatorRole[] getOperatorRole(OperatorPrincipal operator, RolePrincipal role,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;
}
