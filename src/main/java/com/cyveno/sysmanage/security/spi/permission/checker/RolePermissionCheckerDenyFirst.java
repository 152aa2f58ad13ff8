/*
 * Performs a deny-first role check that extends the target resource to its related resources.
 * check loads the resource and its related resources and wraps each one, with the requested
 * action, in a new InternalPermission. It asks RoleWithSingleResourceDenyFirst about each, and
 * that checker in turn walks the role's related roles. Any DENY returns at once; otherwise the
 * role is allowed if at least one resource was allowed. The loader and the role checker must both
 * be injected before check.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 角色拒绝优先
 */
public class RolePermissionCheckerDenyFirst implements PermissionCheckerDenyFirst{
  private static final Log log=LogConfig.getLog(RolePermissionCheckerDenyFirst.class);
  private RelatedObjectsLoader relatedObjectsLoader;
  private RoleWithSingleResourceDenyFirst roleWithSingleResource;

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader){
    this.relatedObjectsLoader=relatedObjectsLoader;
  }


  public void setRoleWithSingleResource(RoleWithSingleResourceDenyFirst roleWithSingleResource){
    this.roleWithSingleResource=roleWithSingleResource;
  }

  /**
   * 对资源的子集也一并考虑
   */
  public PermissionCheckResult check(RolePrincipal rolePrincipal, InternalPermission checkingPermission, Date curDate,
      Connection con) throws FLException {
    OpObject opObject = checkingPermission.getResource();
    OpObjectContainer opObjectContainer=opObject.getOpObjectContainer();
    boolean allowed = false;
    // Each entry is checked separately, so a deny recorded against any related resource blocks the
    // request on the target.
    OpObject[] relatedResources=relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(opObjectContainer,opObject,con);

    int action = checkingPermission.getAction();
    for (int i = 0; i < relatedResources.length; i++) {
      InternalPermission relatedPermission = new InternalPermission();
      relatedPermission.setAction(action);
      relatedPermission.setResource(relatedResources[i]);
      PermissionCheckResult result = this.roleWithSingleResource
          .check(rolePrincipal, relatedPermission, curDate, con);
      // Resources [R1 allowed, R2 deny] give DENY even though R1 was already allowed.
      if (result.isDeny()) {
        if (log.isDebugEnabled())
          log.info("角色权限 " + relatedPermission.getAction() + " 为deny"); //$NON-NLS-1$
        return PermissionCheckResult.DENY;
      }// Deny First
      if (result.isAllowed()) {
        allowed = true;
      }
    }
    // The final decision is logged only when debug logging is enabled.
    if (log.isDebugEnabled())
      log.info("角色权限 " + checkingPermission.getAction() + " 为" + allowed); //$NON-NLS-1$
    // An empty resource array leaves allowed false.
    return new PermissionCheckResult(allowed, false);
  }

}
