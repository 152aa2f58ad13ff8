/*
 * Declares the lifecycle of operator-to-role-group assignments: a request that returns an int,
 * audit with a flag, removal by operator and group, by operator alone or by record number, a
 * cleanup pass at a date, and a filtered query. Every call takes the caller's Connection and
 * throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;

import java.sql.Connection;
import java.util.Date;

public interface OperatorRoleGroupHandler {

    /**
     * The argument order is authDate, authPerson, effDate, ineffDate. The authPerson sits between
     * authDate and effDate, so check each position, because the compiler cannot catch swapped
     * dates.
     */
    int requestGrantOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group, Date authDate,
        String authPerson, Date effDate, Date ineffDate, Connection conn)
        throws FLException;

    void removeOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group, Date removeDate,
        Connection conn)
        throws FLException;

    void removeOperatorRoleGroup(OperatorPrincipal operator, Date removeDate, Connection conn)
        throws FLException;

    /**
     * Keyed by the int operatorRoleGroupNo, while the remove overloads above are keyed by operator
     * and group objects.
     */
    void auditOperatorRoleGroup(int operatorRoleGroupNo, EnumAuditFlag auditFlag, Date auditDate,
        String auditPerson, Connection conn)
        throws FLException;

    void removeOperatorRoleGroup(int operatorRoleGroupNo, Date removeDate, Connection conn)
        throws FLException;

    void cleanInactive(Date currentDate, Connection conn)
        throws FLException;

    /**
     * Filters by operator, group, EnumAuditFlag and a Date together, returning an array.
     */
    OperatorRoleGroup[] getOperatorRoleGroup(OperatorPrincipal operator, RoleGroup group,
        EnumAuditFlag auditFlag, Date date, Connection conn)
        throws FLException;
}
