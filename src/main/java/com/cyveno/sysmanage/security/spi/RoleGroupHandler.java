/*
 * Declares maintenance of RoleGroup records and their role membership: add, update and remove a
 * group, add or remove one role number in a group, list groups in a domain, list a group's roles,
 * and load one group. Each call uses the caller's Connection and throws FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

public interface RoleGroupHandler {

    void add(RoleGroup roleGroup, Connection conn)
        throws FLException;

    void update(RoleGroup roleGroup, Connection conn)
        throws FLException;

    void remove(int roleGroupNo, Connection conn)
        throws FLException;

    void addRole(int roleGroupNo, int roleNo, Connection conn)
        throws FLException;

    void removeRole(int roleGroupNo, int roleNo, Connection conn)
        throws FLException;

    RoleGroup[] getAllRoleGroupUnderDomain(int domainNo, Connection conn)
        throws FLException;

    RolePrincipal[] getAllRolesUnderGroup(int roleGroupNo, Connection conn)
        throws FLException;

    RoleGroup loadByNo(int roleGroupNo, Connection conn)
        throws FLException;
}
