/*
 * Declares the data-access contract for roles keyed by an int role number. It covers load, query
 * by domain and product, add, update, delete, permission and operator listings, mutually exclusive
 * role pairs, parent and full-path changes, child-role queries and group membership. Every method
 * takes a Connection from the caller and throws FLException, so the caller owns transactions.
 * Mutex pairs are addressed by roleNo and mutexRoleNo, carry effective and ineffective Dates, and
 * have separate methods for the prep, eff and ineff cases named in them.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

public interface RoleHandler {

    RolePrincipal loadByNo(int roleNo, Connection conn)
        throws FLException;

    /**
     * Shares its parameter list with getDomainProductRoles at the end of this interface.
     */
    RolePrincipal[] queryDomainProductRole(int domainNo, int productNo, Connection conn)
        throws FLException;

    RolePrincipal[] queryDomainRole(int domainNo, Connection conn)
        throws FLException;

    void add(RolePrincipal role, Connection conn)
        throws FLException;

    void delete(int roleNo, Connection conn)
        throws FLException;

    void update(RolePrincipal role, Connection conn)
        throws FLException;

    /**
     * Both permission listings take only a role number and return InternalPermission arrays; they
     * differ only by name.
     */
    InternalPermission[] getRolePermissions(int roleNo, Connection conn)
        throws FLException;

    InternalPermission[] getRoleSelfPermissions(int roleNo, Connection conn)
        throws FLException;

    OperatorPrincipal[] getRoleOperators(int roleNo, Connection conn)
        throws FLException;

    RolePrincipal[] getEffMutexRoles(int roleNo, Connection conn)
        throws FLException;

    RolePrincipal[] getinEffMutexRoles(int roleNo, Connection conn)
        throws FLException;

    /**
     * Sets a pair with a validity window; effDate and ineffDate are positional, so swapping them
     * is not caught at compile time.
     */
    void setMutexRoles (int roleNo, int mutexRoleNo, Date effDate,
                        Date ineffDate, Connection conn)
        throws FLException;

    void removePrepMutexRoles(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    void updatePrepMutexRoleEffTime (int roleNo, int mutexRoleNo, Date effDate,
                                     Date ineffDate, Connection conn)
        throws FLException;

    /**
     * Changes only the ineffDate of an effective pair, while updatePrepMutexRoleEffTime above
     * takes both Dates for a prep pair.
     */
    void updateEffMutexRoleIneffDate(int roleNo, int mutexRoleNo, Date ineffDate,
                                     Connection conn)
        throws FLException;

    void setMutexRolesIneff(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    /**
     * The four pair tests share the same two role numbers, so the argument order matters for each.
     */
    boolean isExistMutexRoles(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    boolean isEffMutexRoles(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    boolean isPrepMutexRoles(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    boolean isInEffMutexRoles(int roleNo, int mutexRoleNo, Connection conn)
        throws FLException;

    /**
     * 通过角色号查询角色所属产品号
     * @param roleNo int
     * @param conn Connection
     * @throws FLException
     * @return int
     */
    int getProductNoByRoleNo(int roleNo, Connection conn)
        throws FLException;

    /**
     * changeParentRole takes the whole RolePrincipal, while changeFullPath below takes a role
     * number and a String path.
     */
    void changeParentRole(RolePrincipal role, Connection conn)
        throws FLException;

    void changeFullPath(int roleNo, String fullPath, Connection conn)
        throws FLException;

    /**
     * The three child queries take the same role number and differ only in which children they
     * name: all, direct, or non-direct.
     */
    RolePrincipal[] getAllChildrenRoles(int roleNo, Connection conn)
        throws FLException;

    RolePrincipal[] getDirectChildrenRoles(int roleNo, Connection conn)
        throws FLException;

    RolePrincipal[] getNonDirectChildrenRoles(int roleNo, Connection conn)
        throws FLException;

    RoleGroup[] getRoleGroup(int roleNo, Connection conn)
        throws FLException;

    RolePrincipal[] getDomainProductRoles(int domainNo, int productNo, Connection conn)
        throws FLException;
}
