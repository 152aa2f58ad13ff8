/*
 * Performs a deny-first check of one permission across an operator and all its related operators;
 * OperatorPermissionCheckerDenyFirst calls it once per related resource. check loads the related
 * operators, self included, and asks SingleOperatorWithSingleResourceDenyFirst about each with the
 * same permission. The first DENY is returned at once; otherwise the answer is allowed when at
 * least one operator was allowed. The operators are looked up again on every call, so a check over
 * N resources makes up to N operator lookups.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 检查用户拥有的角色的权限、必要时还检查用户个人的权限
 */
public class OperatorWithSingleResourceDenyFirst implements
    PermissionCheckerDenyFirst {
  private static final Log log=LogConfig.getLog(OperatorWithSingleResourceDenyFirst.class);

  private SingleOperatorWithSingleResourceDenyFirst singleOperatorWithSingleResource;
  private RelatedObjectsLoader relatedObjectsLoader;



  public PermissionCheckResult check(OperatorPrincipal operatorPrincipal,
                                     InternalPermission checkingPermission, Date curDate,
                                     Connection con) throws FLException {

    // 考虑所有相关操作员
    boolean allowed = false;
    OperatorPrincipal[] relatedOperators = relatedObjectsLoader
        .getAllRelativeOperatorsIncludeSelf(operatorPrincipal
            .getOperatorContainer(), operatorPrincipal, con);

    for (int j = 0; j < relatedOperators.length; j++) {
      PermissionCheckResult result = singleOperatorWithSingleResource.check(relatedOperators[j], checkingPermission, curDate, con);
      // A deny from any related operator overrides the allows already collected from earlier ones.
      if (result.isDeny())
        return PermissionCheckResult.DENY; // Deny First
      if (result.isAllowed())
        allowed = true;
    }
    // Not allowed when the operator array is empty or when no operator was allowed.
    return new PermissionCheckResult(allowed, false);
  }

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
    this.relatedObjectsLoader = relatedObjectsLoader;
  }

  public void setSingleOperatorWithSingleResource(
      SingleOperatorWithSingleResourceDenyFirst singleOperatorWithSingleResource) {
    this.singleOperatorWithSingleResource = singleOperatorWithSingleResource;
  }


}
