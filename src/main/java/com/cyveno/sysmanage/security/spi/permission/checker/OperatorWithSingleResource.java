/*
 * Checks one permission, meaning one resource and one action, for an operator and every operator
 * related to it, with deny taking priority. It loads the related operators, self included, and
 * passes each one with the unchanged permission to SingleOperatorWithSingleResource. The first
 * DENY is returned at once; otherwise the result is allowed if any operator was allowed. Both
 * collaborators come from setters and must be set before check.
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
public class OperatorWithSingleResource implements PermissionChecker {
  private static final Log log=LogConfig.getLog(OperatorWithSingleResource.class);

  private SingleOperatorWithSingleResource singleOperatorWithSingleResource;
  private RelatedObjectsLoader relatedObjectsLoader;


  public PermissionCheckResult check(OperatorPrincipal operatorPrincipal,
                                     InternalPermission checkingPermission, Date curDate,
                                     Connection con) throws FLException {

    // 考虑所有相关操作员
    OperatorPrincipal[] relatedOperators = relatedObjectsLoader
        .getAllRelativeOperatorsIncludeSelf(operatorPrincipal
            .getOperatorContainer(), operatorPrincipal, con);
    boolean allowed = false;
    for (int j = 0; j < relatedOperators.length; j++) {
      PermissionCheckResult checkResult = singleOperatorWithSingleResource.check(relatedOperators[j], checkingPermission, curDate, con);
      // Returning on the first deny means later operators are not consulted. Operators [A allowed,
      // B deny] give DENY.
      if (checkResult.isDeny()) return PermissionCheckResult.DENY;
      if (checkResult.isAllowed()) allowed = true;
    }

    // An empty related-operator array leaves allowed false.
    return new PermissionCheckResult(allowed, false);
  }

  public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
    this.relatedObjectsLoader = relatedObjectsLoader;
  }

  public void setSingleOperatorWithSingleResource(
   SingleOperatorWithSingleResource singleOperatorWithSingleResource) {
    this.singleOperatorWithSingleResource = singleOperatorWithSingleResource;
  }
}
