/*
 * Performs a deny-first check of one role against one permission that also consults the role's
 * related roles. Its two collaborators come through the constructor and are held in final fields.
 * check rejects a null role and loads the related role numbers. It rebuilds a principal for each
 * number with the original domain number and asks SingleRoleWithSingleResourceDenyFirst about it.
 * The first deny is returned as is; otherwise the answer is allowed if any role allowed it.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

/**
 * 检查1个角色对1个资源的权限,Deny First
 */
public class RoleWithSingleResourceDenyFirst implements PermissionCheckerDenyFirst {
  private final SingleRoleWithSingleResourceDenyFirst singleRoleWithSingleResourceChecker;
  private final RelatedObjectsLoader relatedObjectsLoader;

  public RoleWithSingleResourceDenyFirst(SingleRoleWithSingleResourceDenyFirst singleRoleWithSingleResourceChecker,RelatedObjectsLoader relatedObjectsLoader) {
    this.singleRoleWithSingleResourceChecker = singleRoleWithSingleResourceChecker;
    this.relatedObjectsLoader = relatedObjectsLoader;
  }

  /**
   * 坚持Deny优先的规则，逐个检查，直到遇到Deny或直到结束时都没有遇到Deny
   */
  public PermissionCheckResult check(RolePrincipal rolePrincipal,
      InternalPermission permission, Date curDate,Connection con)
      throws FLException {
    // Spring's Assert.notNull throws IllegalArgumentException with this message for a null role,
    // before any lookup is made.
    Assert.notNull(rolePrincipal,"角色不能为null.");
    boolean allowed = false;
    // 本角色及上级角色
    int[] relatedRoleNos = relatedObjectsLoader
        .getAllRelativeRoleNosIncludeSelfNos(rolePrincipal,con);
    for (int i = 0; i < relatedRoleNos.length; i++) {
      int roleNo = relatedRoleNos[i];
      RolePrincipal relatedRolePrincipal = new RolePrincipal(roleNo,
          rolePrincipal.getDomainNo());
      PermissionCheckResult result = this.singleRoleWithSingleResourceChecker
          .check(relatedRolePrincipal, permission, curDate, con);
      // Returns the single-role checker's own deny result object rather than the DENY constant.
      if (result.isDeny())
        return result; // Deny First
      if (result.isAllowed()) allowed=true;
    }

    // An empty role list, or no allowing role, gives not allowed.
    return new PermissionCheckResult(allowed, false);
  }

}
