/*
 * Decides whether an operator may perform an action on a resource by spreading the check over
 * related operators. check loads three things once: the related operators (self included), the
 * resources whose denies must be considered, and the resources related to the target. It then asks
 * the single-operator checker about each operator in turn, passing the same arrays, the action and
 * the container's product number. Any allowed operator makes the answer ALLOWED. Both
 * collaborators must be injected through the setters before check runs.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * 检查用户拥有的角色的权限、必要时还检查用户个人的权限
 */
public class OperatorPermissionChecker implements PermissionChecker {
  private static final Log log=LogConfig.getLog(OperatorPermissionChecker.class);

  private SingleOperatorPermissionChecker singleOperatorPermissionChecker;
  private RelatedObjectsLoader relatedObjectsLoader;

  public void setSingleOperatorPermissionChecker(
      SingleOperatorPermissionChecker singleOperatorPermissionChecker) {
    this.singleOperatorPermissionChecker = singleOperatorPermissionChecker;
  }

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader){
    this.relatedObjectsLoader=relatedObjectsLoader;
  }

  public PermissionCheckResult check(OperatorPrincipal operatorPrincipal,
                                     InternalPermission checkingPermission, Date curDate,
                                     Connection con) throws FLException {


    // 考虑所有相关操作员
    OperatorPrincipal[] relatedOperators = relatedObjectsLoader
        .getAllRelativeOperatorsIncludeSelf(operatorPrincipal
            .getOperatorContainer(), operatorPrincipal, con);
    // Loaded before the loop so that every related operator is checked against the same resource
    // arrays, rather than reloading them for each operator.
    OpObject[] resourcesConsiderDeny = relatedObjectsLoader.getAllConsiderDenyResources(
        checkingPermission.getResource().getOpObjectContainer(),
        checkingPermission.getResource(),
        con);
    OpObject[] resourcesRelated=relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(
        checkingPermission.getResource().getOpObjectContainer(),
        checkingPermission.getResource(),
        con
        );

    for (int j = 0; j < relatedOperators.length; j++) {
      PermissionCheckResult checkResult = singleOperatorPermissionChecker.check(relatedOperators[j],
          resourcesConsiderDeny,
          resourcesRelated,
          checkingPermission.getAction(),
          checkingPermission.getResource().getOpObjectContainer().getProductNo(),
          curDate,
          con);
      // The first allowed result wins, and nothing here stops the loop on a deny. With related
      // operators [A not allowed, B allowed], two calls are made and the result is ALLOWED.
      if (checkResult.isAllowed()) return PermissionCheckResult.ALLOWED;
    }

    // Also reached when the related-operator array is empty.
    return PermissionCheckResult.NOT_ALLOWED;
  }
}
