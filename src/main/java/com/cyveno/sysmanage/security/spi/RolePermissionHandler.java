package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.RolePermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

/**
 * 为角色授权(角色可继承)
 */
public interface RolePermissionHandler {

    /**
     * 直接为角色授权
     *
     * @param role
     * @param permission
     * @param whoIsOperating
     * @param conn
     * @throws FLException
     */
    void grantRolePermission(
            RolePrincipal role, InternalPermission permission, String whoIsOperating,
            Connection conn)
            throws FLException;

    /**
     * 为角色申请授权(需要审核)
     *
     * @param role
     * @param permission
     * @param whoIsOperating
     * @param conn
     * @return auditNo
     * @throws FLException
     */
    int requestGrantRolePermission(
            RolePrincipal role, InternalPermission permission, String whoIsOperating,
            Connection conn)
            throws FLException;

    /**
     * 移除角色在某个操作对象容器下某个操作的权限(包括授予和禁止)
     *
     * @param role
     * @param opObjectContainerNo
     * @param action
     * @param whoIsOperating
     * @param conn
     * @throws FLException
     */
    void removeRolePermissions(
            RolePrincipal role, int opObjectContainerNo, int action, String whoIsOperating, Connection conn)
            throws FLException;

    /**
     * 移除角色的权限
     *
     * @param role
     * @param permission
     * @param conn
     * @throws FLException
     */
    void removeRolePermission(
            RolePrincipal role, InternalPermission permission, Connection conn)
            throws FLException;

    /**
     * 移除角色的权限
     *
     * @param permissionNo
     * @param conn
     * @throws FLException
     */
    void removeRolePermission(int permissionNo, Connection conn) throws FLException;

    /**
     * 移除角色的全部权限
     *
     * @param role
     * @param conn
     * @throws FLException
     */
    void removeRolePermissions(RolePrincipal role, Connection conn) throws FLException;

    /**
     * 禁止角色的权限(新增禁止)
     *
     * @param role
     * @param permission
     * @param whoIsOperating
     * @param conn
     * @throws FLException
     */
    void denyRolePermission(
            RolePrincipal role, InternalPermission permission, String whoIsOperating,
            Connection conn)
            throws FLException;

    /**
     * 审核角色权限
     *
     * @param auditNo
     * @param auditFlag
     * @param auditDate
     * @param auditPerson
     * @param conn
     * @throws FLException
     */
    void auditRolePermission(int auditNo, EnumAuditFlag auditFlag, Date auditDate, String auditPerson, Connection conn)
            throws FLException;

    /**
     * 获取角色权限
     *
     * @param role
     * @param permission
     * @param auditFlag
     * @param conn
     * @throws FLException
     */
    RolePermission getRolePermission(
            RolePrincipal role, InternalPermission permission, EnumAuditFlag auditFlag, Connection conn)
            throws FLException;

    /**
     * 获取角色权限
     *
     * @param role
     * @param op       对象
     * @param auditFlag
     * @param conn
     * @throws FLException
     */
    RolePermission[] getRolePermission(
            RolePrincipal role, OpObject op, EnumAuditFlag auditFlag, Connection conn)
            throws FLException;


    /**
     * 获取角色在某个操作对象容器下某个操作的审核通过的权限(包括授予和禁止)
     *
     * @param role
     * @param opObjectContainerNo
     * @param action
     * @param conn
     * @throws FLException
     */
    RolePermission[] getPassedAuditedRolePermission(
            RolePrincipal role, int opObjectContainerNo, int action, Connection conn)
            throws FLException;

}
