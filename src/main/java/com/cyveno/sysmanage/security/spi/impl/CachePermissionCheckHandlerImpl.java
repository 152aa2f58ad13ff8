/*
 * Answers permission and role questions by first loading the principal and resource data through
 * authDataLoader, then handing the decision to a checker or comparing role numbers taken from
 * securityCacheHandler. Each permission check reads a request time from TimeUtil before any
 * loading, and the loads come before the checker calls that use that data. User-level and
 * operator-menu checks expand a user number or an operator into a list of operators, abstract ones
 * included. They compute the resource's deny-relevant set and its relative chain once, then try
 * each operator until one is allowed. Menu checks build a VISIT permission on the menu's container
 * and reuse the user or operator path.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumMenuAuth;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.OrgModelInterface;
import com.cyveno.sysmanage.security.spi.PermissionCheckHandler;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;
import com.cyveno.sysmanage.security.spi.permission.checker.OperatorPermissionChecker;
import com.cyveno.sysmanage.security.spi.permission.checker.RolePermissionChecker;
import com.cyveno.sysmanage.security.spi.permission.checker.SingleOperatorPermissionChecker;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

/**
 * 主要是在需要连续判断很多权限的时候 可以用到缓存  但是不同权限的缓存不同
 */
public class CachePermissionCheckHandlerImpl implements PermissionCheckHandler {

     private static final Log log = LogConfig.getLog(CachePermissionCheckHandlerImpl.class);

     /**
      * Gives each operator's role numbers within a product and the container that a menu number
      * belongs to.
      */
     private SecurityCacheHandler              securityCacheHandler;
     /**
      * Decides a whole-operator permission; checkOperatorPermission uses it, and so does
      * checkIfDomainCanVisitiMenu through that method.
      */
     private OperatorPermissionChecker         operatorPermissionChecker;
     /**
      * Decides for one operator against resource sets worked out beforehand; used in the
      * per-operator loops of checkUserPermission and checkIfOperatorCanVisitMenu.
      */
     private SingleOperatorPermissionChecker   singleOperatorPermissionChecker;
     private RolePermissionChecker             rolePermissionChecker;
     private OrgModelInterface                 orgModelInterface;
     /**
      * Loads role, operator and resource data; every check calls it before the checker or cache
      * lookup that works on that data.
      */
     private AuthDataLoader                    authDataLoader;
     /**
      * Expands a resource, operator or role into related objects: deny-relevant resources,
      * relatives including the object itself, and role numbers including the role's own.
      */
     private RelatedObjectsLoader              relatedObjectsLoader;

     /**
      * requestTime is taken before the loads, so the role checker judges the permission at that
      * single instant.
      */
     @Override
     public boolean checkRolePermission(RolePrincipal role,
               InternalPermission permission, Connection conn) throws FLException {
          Date requestTime = TimeUtil.getTime();
          authDataLoader.loadRole(role, conn);
          authDataLoader.loadOpObject(permission.getResource(), conn);

          return rolePermissionChecker.check(role, permission, requestTime, conn)
                    .isAllowed();
     }

     /**
      * Same shape as checkRolePermission, but it loads the operator instead of the role and asks
      * the operator checker.
      */
     @Override
     public boolean checkOperatorPermission(OperatorPrincipal operator,
               InternalPermission permission, Connection conn) throws FLException {
          Date requestTime = TimeUtil.getTime();
          authDataLoader.loadOperator(operator, conn);
          authDataLoader.loadOpObject(permission.getResource(), conn);

          return operatorPermissionChecker.check(operator, permission, requestTime, conn)
                    .isAllowed();
     }

     @Override
     public boolean checkUserPermission(int userNo, InternalPermission permission,
               String userType, Connection conn) throws FLException {
          Date requestTime = TimeUtil.getTime();

          // The resource is loaded before its domain number, container and product number are read
          // further down.
          authDataLoader.loadOpObject(permission.getResource(), conn);

          // Abstract operators are included. The lookup is scoped to the resource's domain and the
          // user type. An empty result skips the loop and the call returns false.
          OperatorPrincipal[] operators = orgModelInterface.getUserAllOperatorsIncludeAbstarctOperators(
                    userNo, permission.getResource().getDomainNo(), userType, conn);

          // Both resource sets depend only on the permission, so they are computed once outside
          // the loop and reused for every operator.
          OpObject[] resources = relatedObjectsLoader.getAllConsiderDenyResources(permission
                    .getResource().getOpObjectContainer(), permission.getResource(), conn);
          OpObject[] ancestorResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(
                    permission.getResource().getOpObjectContainer(), permission
                              .getResource(), conn);

          // Operators are tried in the order returned, and the first allowed one ends the search.
          // Example: with three operators where the second is allowed, only the first two are
          // loaded and checked.
          for (int i = 0; i < operators.length; i++) {
               OperatorPrincipal operator = operators[i];
               authDataLoader.loadOperator(operator, conn);

               if (singleOperatorPermissionChecker.check(operator, resources, ancestorResources,
                         permission.getAction(), permission.getResource()
                                   .getOpObjectContainer().getProductNo(), requestTime, conn)
                         .isAllowed()) {
                    return true;
               }
          }

          return false;
     }

     /**
      * True when any operator among the given operator's relatives (itself included) holds, in the
      * role's product, any role among the role's relatives (itself included). Example: operator A
      * with relative B and role R with relative R0; if B's role numbers contain R0, the result is
      * true.
      */
     @Override
     public boolean checkIfOperatorHasRole(OperatorPrincipal operator, RolePrincipal role,
               Connection conn) throws FLException {

          authDataLoader.loadOperator(operator, conn);
          authDataLoader.loadRole(role, conn);

          OperatorPrincipal[] ancestorOperators = relatedObjectsLoader
                    .getAllRelativeOperatorsIncludeSelf(operator.getOperatorContainer(), operator,
                              conn);

          int[] ancestorRoleNos = relatedObjectsLoader
                    .getAllRelativeRoleNosIncludeSelfNos(role, conn);

          for (int i = 0; i < ancestorOperators.length; i++) {
               OperatorPrincipal cur_operator = ancestorOperators[i];

               // Role numbers are looked up by the role's product, so a matching role number held
               // under another product does not count.
               int[] u_roleNos = securityCacheHandler.getOperatorRoleNos(cur_operator, role
                         .getProductNo());

               for (int j = 0; j < ancestorRoleNos.length; j++) {
                    // ArrayUtils.contains returns false for a null array, so an operator with no
                    // role numbers is simply passed over.
                    if (ArrayUtils.contains(u_roleNos, ancestorRoleNos[j])) {
                         return true;
                    }
               }
          }

          return false;
     }

     /**
      * Like checkIfOperatorHasRole, but the operators come from the user number, the role's domain
      * and userType. They are not expanded to relatives and not loaded through authDataLoader.
      */
     @Override
     public boolean checkIfUserHasRole(int userNo, RolePrincipal role, String userType,
               Connection conn) throws FLException {

          authDataLoader.loadRole(role, conn);

          OperatorPrincipal[] operators = orgModelInterface
                    .getUserAllOperatorsIncludeAbstarctOperators(userNo, role.getDomainNo(),
                              userType, conn);

          int[] ancestorRoleNos = relatedObjectsLoader
                    .getAllRelativeRoleNosIncludeSelfNos(role, conn);

          for (int i = 0; i < operators.length; i++) {
               OperatorPrincipal operator = operators[i];
               int[] u_roleNos = securityCacheHandler.getOperatorRoleNos(operator, role
                         .getProductNo());

               for (int j = 0; j < ancestorRoleNos.length; j++) {
                    if (ArrayUtils.contains(u_roleNos, ancestorRoleNos[j])) {
                         return true;
                    }
               }
          }

          return false;
     }

     @Override
     public boolean checkIfUserCanVisitiMenu(int userNo, int domainNo, int menuNo,
               String userType, Connection conn) throws FLException {

          // menu_container
          OpObjectContainer container = securityCacheHandler.getMenuContainer(menuNo);
          // Without a configured menu container no permission can be built, so a SysException is
          // thrown before any loading.
          if (container == null) {
               throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
          }
          // get internal_permission
          InternalPermission permission = InternalPermission.createConcretePermission(
                    menuNo, container.getNo(), domainNo, EnumMenuAuth.VISIT.toInt());

          // This is a VISIT permission on menuNo within its menu container, checked
          // through the same path as any user permission.
          return checkUserPermission(userNo, permission, userType, conn);
     }

     @Override
     public boolean checkIfDomainCanVisitiMenu(int domainNo, int operatorContainerNo, int menuNo,
               Connection conn) throws FLException {
          // menu_container
          OpObjectContainer container = securityCacheHandler.getMenuContainer(menuNo);
          if (container == null) {
               throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
          }
          // get internal_permission
          InternalPermission permission = InternalPermission.createConcretePermission(
                    menuNo, container.getNo(), domainNo, EnumMenuAuth.VISIT.toInt());

          // Builds a concrete operator from domainNo and operatorContainerNo, with domainNo passed
          // as both its first and third argument, and checks the VISIT permission through
          // checkOperatorPermission.
          return checkOperatorPermission(OperatorPrincipal.createConcreteOperator(domainNo,
                    operatorContainerNo, domainNo), permission, conn);
     }

     /**
      * productNo 参数暂未使用, 产品号取自 permission.getResource().getOpObjectContainer().getProductNo()
      */
     @Override
     public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal operator, int productNo, InternalPermission permission,
               String userType, Connection conn)throws FLException {
          // Follows the flow of checkUserPermission, except that the operator list comes from
          // expanding the given operator instead of a user number.
          Date requestTime = TimeUtil.getTime();

          authDataLoader.loadOpObject(permission.getResource(), conn);

          // The expansion is scoped by the resource's domain and userType; an empty array skips
          // the loop and the result is false.
          OperatorPrincipal[] operators = orgModelInterface.getAllOperatorsIncludeAbstarctOperators(
                    operator, permission.getResource().getDomainNo(), userType, conn);

          OpObject[] resources = relatedObjectsLoader.getAllConsiderDenyResources(permission
                    .getResource().getOpObjectContainer(), permission.getResource(), conn);
          OpObject[] ancestorResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(
                    permission.getResource().getOpObjectContainer(), permission
                              .getResource(), conn);

          for (int i = 0; i < operators.length; i++) {
               OperatorPrincipal opp = operators[i];
               authDataLoader.loadOperator(opp, conn);

               if (singleOperatorPermissionChecker.check(opp, resources, ancestorResources,
                         permission.getAction(), permission.getResource()
                                   .getOpObjectContainer().getProductNo(), requestTime, conn)
                         .isAllowed()) {
                    return true;
               }
          }

          return false;
     }

     /**
      * The setters store collaborators without checks; the check methods dereference them, so all
      * of them must be set before first use.
      */
     public void setOperatorPermissionChecker(OperatorPermissionChecker operatorPermissionChecker) {
          this.operatorPermissionChecker = operatorPermissionChecker;
     }

     public void setRolePermissionChecker(RolePermissionChecker rolePermissionChecker) {
          this.rolePermissionChecker = rolePermissionChecker;
     }

     public void setOrgModelInterface(OrgModelInterface orgModelInterface) {
          this.orgModelInterface = orgModelInterface;
     }

     public void setAuthDataLoader(AuthDataLoader authDataLoader) {
          this.authDataLoader = authDataLoader;
     }

     public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
          this.securityCacheHandler = securityCacheHandler;
     }

     public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
          this.relatedObjectsLoader = relatedObjectsLoader;
     }

     public void setSingleOperatorPermissionChecker(
               SingleOperatorPermissionChecker singleOperatorPermissionChecker) {
          this.singleOperatorPermissionChecker = singleOperatorPermissionChecker;
     }

}
