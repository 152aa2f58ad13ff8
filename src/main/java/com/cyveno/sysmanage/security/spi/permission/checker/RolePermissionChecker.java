/*
 * Checks a role's permission by consulting the role and its related roles, where a single allowing
 * role is enough. The four-argument check resolves the considered-deny and related resources for
 * the target, then delegates to the six-argument check. That method loads the related role
 * numbers, rebuilds a RolePrincipal for each with the original domain number, and asks
 * SingleRoleWithResource about it. The first allowed result returns ALLOWED, and a deny from one
 * role does not end the loop.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 角色权限检查，考虑本角色及相关角色
 */
public class RolePermissionChecker implements PermissionChecker {
  private static final Log log=LogConfig.getLog(RolePermissionChecker.class);
  private RelatedObjectsLoader relatedObjectsLoader;
  private SingleRoleWithResource singleRoleWithResource;

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader){
    this.relatedObjectsLoader=relatedObjectsLoader;
  }
  public void setSingleRoleWithResource(SingleRoleWithResource singleRoleWithResource){
    this.singleRoleWithResource=singleRoleWithResource;
  }

  /**
   * 逐个检查相关角色，任一角色允许即允许
   */
  public PermissionCheckResult check(RolePrincipal rolePrincipal,OpObject[] resourcesConsiderDeny,
      OpObject[] resourcesRelated,
      int checkingAction,
      Date curDate,
      Connection con) throws FLException {

    // 本角色及上级角色
    int[] relatedRoleNos = relatedObjectsLoader.getAllRelativeRoleNosIncludeSelfNos(rolePrincipal,con);

    // Related role numbers [3, 7], with role 3 not allowed and role 7 allowed, give ALLOWED after
    // two checks. An empty array gives NOT_ALLOWED.
    for(int i = 0; i < relatedRoleNos.length; ++i){
      int roleNo = relatedRoleNos[i];
      // Only the number and the domain number are carried over; no loadRole call is made for this
      // principal.
      RolePrincipal relatedRolePrincipal = new RolePrincipal(roleNo, rolePrincipal.getDomainNo());

      PermissionCheckResult result = singleRoleWithResource.check(relatedRolePrincipal,
          resourcesConsiderDeny,
          resourcesRelated,
          checkingAction,
          curDate,
          con);
      if(result.isAllowed()) return PermissionCheckResult.ALLOWED;
    }

    return PermissionCheckResult.NOT_ALLOWED;
  }

  /**
   * Entry point that takes a whole permission. Both resource arrays are resolved once here so the
   * per-role loop reuses them.
   */
  public PermissionCheckResult check(RolePrincipal rolePrincipal,InternalPermission checkingPermission, Date curDate,
      Connection con) throws FLException {
    // 获得各种相关资源

    return check(rolePrincipal,
        relatedObjectsLoader.getAllConsiderDenyResources(checkingPermission.getResource().getOpObjectContainer(), checkingPermission.getResource(), con),
        relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(checkingPermission.getResource().getOpObjectContainer(), checkingPermission.getResource(), con),
        checkingPermission.getAction(),
        curDate,
        con);
  }
}
