/*
 * Performs a deny-first check for a set of role numbers, such as all the roles an operator holds.
 * For each number it builds a RolePrincipal with the resource's domain number, loads it through
 * AuthDataLoader, and asks RoleWithSingleResourceDenyFirst about it. The first DENY ends the
 * check; otherwise the result is allowed if any role was allowed. Both collaborators are set
 * through setters and must be present before check.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 用户具有多个角色时
 */
public class RolesWithSingleResourceDenyFirst implements
    PermissionCheckerDenyFirst {
  private static final Log log=LogConfig.getLog(RolesWithSingleResourceDenyFirst.class);
  private RoleWithSingleResourceDenyFirst roleWithSingleResource;
  private AuthDataLoader authDataLoader;

  public void setRoleWithSingleResource(RoleWithSingleResourceDenyFirst roleWithSingleResource){
    this.roleWithSingleResource=roleWithSingleResource;
  }

  public void setAuthDataLoader(AuthDataLoader authDataLoader){
    this.authDataLoader=authDataLoader;
  }

  public PermissionCheckResult check(int[] roleNos, InternalPermission checkingPermission, Date curDate,
                                     Connection con) throws FLException {
    boolean allowed = false;
    for (int i = 0; i < roleNos.length; i++) {
      RolePrincipal rolePrincipal = new RolePrincipal();
      rolePrincipal.setNo(roleNos[i]);
      // The domain is taken from the checked resource, so every role is checked within that
      // resource's domain.
      rolePrincipal.setDomainNo(checkingPermission.getResource()
          .getDomainNo());
      // Each role is populated before it is checked, so every role costs one loadRole call plus
      // the related-role lookup inside the delegate.
      authDataLoader.loadRole(rolePrincipal, con);
      PermissionCheckResult result = this.roleWithSingleResource
          .check(rolePrincipal, checkingPermission, curDate, con);
      // Roles [1 allowed, 2 deny] give DENY.
      if (result.isDeny()) {
        return PermissionCheckResult.DENY;
      }// Deny First
      if (result.isAllowed()) {
        allowed = true;
      }
    }
    // An empty roleNos array gives not allowed.
    return new PermissionCheckResult(allowed, false);
  }
}
