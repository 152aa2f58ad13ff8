/*
 * Performs a deny-first permission check for an operator that also covers the resources related to
 * the target. check loads the target and its related resources. For each one it builds a fresh
 * InternalPermission with the same action and hands it to the injected
 * OperatorWithSingleResourceDenyFirst, which itself spreads the check over related operators. A
 * deny for any resource ends the check at once with DENY. Otherwise the result is allowed if any
 * resource was allowed.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 根据权限的拒绝性质、使用不同的检查器：操作员拒绝优先
 */
public class OperatorPermissionCheckerDenyFirst implements
    PermissionCheckerDenyFirst {
  private static final Log log=LogConfig.getLog(OperatorPermissionCheckerDenyFirst.class);
  /**
   * Must be set through its setter before check runs, since every related resource is checked
   * through it.
   */
  private OperatorWithSingleResourceDenyFirst operatorWithSingleResource;
  private RelatedObjectsLoader relatedObjectsLoader;

  public void setOperatorWithSingleResource(
      OperatorWithSingleResourceDenyFirst operatorWithSingleResource) {
    this.operatorWithSingleResource = operatorWithSingleResource;
  }

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader){
    this.relatedObjectsLoader=relatedObjectsLoader;
  }


  /**
   * 对资源的子集也一并考虑
   */
  public PermissionCheckResult check(OperatorPrincipal operatorPrincipal,
                                     InternalPermission checkingPermission, Date curDate,
                                     Connection con) throws FLException {
    OpObject opObject = checkingPermission.getResource();
    OpObjectContainer opObjectContainer=opObject.getOpObjectContainer();
    boolean allowed = false;
    OpObject[] relatedResources=relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(opObjectContainer,opObject,con);


    int action = checkingPermission.getAction();
    for (int i = 0; i < relatedResources.length; i++) {
      // A new permission object per resource leaves the caller's checkingPermission unchanged
      // while only the resource varies.
      InternalPermission relatedPermission = new InternalPermission();
      relatedPermission.setAction(action);
      relatedPermission.setResource(relatedResources[i]);
      PermissionCheckResult result = this.operatorWithSingleResource
          .check(operatorPrincipal, relatedPermission, curDate, con);
      // Allowed results found before a deny are discarded. Resources [R1 allowed, R2 deny] give
      // DENY, while [R1 allowed, R2 not allowed] give allowed.
      if (result.isDeny()) {
        if (log.isDebugEnabled())
          log.info("操作员权限 " + relatedPermission.getAction() + " 为deny"); //$NON-NLS-1$
        return PermissionCheckResult.DENY;
      }// Deny First
      if (result.isAllowed()) {
        allowed = true;
      }
    }
    // Reached only when no resource returned a deny. An empty resource array yields not allowed.
    return new PermissionCheckResult(allowed, false);
  }

}
