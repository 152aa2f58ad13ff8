/*
 * Declares boolean permission and membership tests. They ask whether a role or an operator holds
 * an InternalPermission and whether an operator holds a role. They ask the same of a user number
 * qualified by a String user type, and they test menu visits by user, domain or operator. Each
 * test runs on the caller's Connection and throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

public interface PermissionCheckHandler {

    boolean checkRolePermission(RolePrincipal role, InternalPermission permission, Connection conn)
        throws FLException;

    boolean checkOperatorPermission(OperatorPrincipal operator, InternalPermission permission,
        Connection conn)
        throws FLException;

    boolean checkUserPermission(int userNo, InternalPermission permission, String userType,
        Connection conn)
        throws FLException;

    boolean checkIfOperatorHasRole(OperatorPrincipal operator, RolePrincipal role, Connection conn)
        throws FLException;

    boolean checkIfUserHasRole(int userNo, RolePrincipal role, String userType, Connection conn)
        throws FLException;

    boolean checkIfUserCanVisitiMenu(int userNo, int domainNo, int menuNo, String userType,
        Connection conn)
        throws FLException;

    /**
     * The domain test also takes an operator container number alongside the domain and menu
     * numbers.
     */
    boolean checkIfDomainCanVisitiMenu(int domainNo, int operatorContainerNo, int menuNo, Connection conn)
        throws FLException;

    /**
     * Takes both a product number and an InternalPermission. The implementations do not use the
     * product number.
     */
    boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator, int productNo,
        InternalPermission permission, String userType, Connection conn)
        throws FLException;
}
