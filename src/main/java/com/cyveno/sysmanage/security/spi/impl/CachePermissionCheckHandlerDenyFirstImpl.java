/*
 * Answers permission and role-membership questions for roles, operators and users. Each check
 * first loads the principals and the operation object it needs through the auth data loader, then
 * hands the decision to a deny-first checker. User and menu checks walk every operator linked to
 * the subject: one deny returns false at once, and otherwise a single allow is enough.
 * Role-membership checks widen both the operators and the role to their related ones and succeed
 * on the first match. Menu checks build a VISIT permission from the menu's container and throw
 * SysException when no container is configured.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumMenuAuth;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.OrgModelInterface;
import com.cyveno.sysmanage.security.spi.PermissionCheckHandler;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;
import com.cyveno.sysmanage.security.spi.permission.checker.OperatorPermissionCheckerDenyFirst;
import com.cyveno.sysmanage.security.spi.permission.checker.RolePermissionCheckerDenyFirst;
import com.cyveno.sysmanage.security.spi.permission.checker.SingleOperatorPermissionCheckerDenyFirst;
import com.cyveno.sysmanage.security.utils.TimeUtil;

import java.sql.Connection;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public class CachePermissionCheckHandlerDenyFirstImpl implements PermissionCheckHandler {

    private static final Log log = LogConfig.getLog(CachePermissionCheckHandlerDenyFirstImpl.class);
    /**
     * Decides a permission for one operator at a given time; used by checkOperatorPermission and,
     * through it, by checkIfDomainCanVisitiMenu.
     */
    private OperatorPermissionCheckerDenyFirst operatorPermissionChecker;
    /**
     * Judges one operator at a time; the user and menu loops below merge its per-operator results
     * themselves, giving a deny priority.
     */
    private SingleOperatorPermissionCheckerDenyFirst singleOperatorPermissionChecker;
    /**
     * Used only by checkRolePermission.
     */
    private RolePermissionCheckerDenyFirst rolePermissionChecker;
    /**
     * Expands a user number or an operator into the operators it maps to within a domain, abstract
     * operators included.
     */
    private OrgModelInterface orgModelInterface;
    /**
     * Supplies the role numbers an operator holds in a product, and the container for a menu
     * number.
     */
    private SecurityCacheHandler securityCacheHandler;
    /**
     * Each check calls it before a checker runs, so that the principal and the operation object it
     * needs are loaded.
     */
    private AuthDataLoader authDataLoader;
    /**
     * Expands an operator or a role to its related ones, the object itself included.
     */
    private RelatedObjectsLoader relatedObjectsLoader;

    /**
     * 检查角色权限，角色权限检查要受到当前时间的影响:
     * 1. 时间有效性(角色在指定的时间段是允许还是禁止该权限)
     *
     * @throws com.cyveno.pub.base.FLException
     */
    public boolean checkRolePermission(RolePrincipal role, InternalPermission perm, Connection conn) throws FLException {
        // The time is read once, so every time window in this check is judged against the same
        // instant.
        Date currentTime = TimeUtil.getTime();

        //装载角色
        authDataLoader.loadRole(role, conn);

        //装载操作对象
        authDataLoader.loadOpObject(perm.getResource(), conn);

        // 根据当前时间判断角色的权限
        PermissionCheckResult result = rolePermissionChecker.check(role, perm, currentTime, conn);

        // Only the allowed flag is returned, so a denied result and a result that grants nothing
        // both give false.
        return result.isAllowed();
    }


    /**
     * 检查操作员权限
     *
     * @param operator Operator
     * @param perm     Permission
     * @param conn     Connection
     * @return boolean
     * @throws FLException
     *
     */
    public boolean checkOperatorPermission(OperatorPrincipal operator, InternalPermission perm, Connection conn) throws FLException {

        // One timestamp serves the whole check, as in checkRolePermission.
        Date currentTime = TimeUtil.getTime();

        //装载操作员
        authDataLoader.loadOperator(operator, conn);

        //装载操作对象
        authDataLoader.loadOpObject(perm.getResource(), conn);

        // The checker relies on the two loads above, which must come first.
        boolean isAllowed = operatorPermissionChecker.check(operator, perm, currentTime, conn).isAllowed();

        //结果
        return isAllowed;

    }

    /**
     * 检查用户是否有某个权限
     *
     * @param userNo
     * @param perm
     * @param userType
     * @param conn
     * @throws FLException
     */
    public boolean checkUserPermission(int userNo, InternalPermission perm, String userType, Connection conn) throws FLException {
        Date currentTime = TimeUtil.getTime();
        // Starts false, so a user with no operators, or whose operators all give neutral results,
        // is refused.
        boolean checkRes = false;
        //装载opObject
        authDataLoader.loadOpObject(perm.getResource(), conn);

        //判断操作结果；
        //1、禁止超越允许
        //2、允许次之
        OperatorPrincipal[] operators = orgModelInterface.getUserAllOperatorsIncludeAbstarctOperators(userNo, perm.getResource().getDomainNo(), userType, conn);
        // Operators come from the domain of the permission's resource, so a user is checked only
        // within that domain.
        int opLen = operators.length;
        for (int i = 0; i < opLen; i++) {
            OperatorPrincipal operator = operators[i];
            //装载操作员
            authDataLoader.loadOperator(operator, conn);

            // Each operator is loaded inside the loop, because the loop reaches operators that no
            // earlier load covered.
            PermissionCheckResult checkResult = singleOperatorPermissionChecker.check(operator, perm, currentTime, conn);
            // A deny wins at once: with results allow then deny, the method returns false even
            // though an allow came first.
            if (checkResult.isDeny()) {
                return false;
            }
            // An allow is only recorded here; the loop keeps going so that a later operator's deny
            // can still override it.
            if (checkResult.isAllowed()) {
                checkRes = true;
            }
        }
        // With results neutral, allow, neutral this returns true; with every result neutral it
        // returns false.
        return checkRes;
    }

    /**
     * 检查指定操作员是否含有某个角色
     *
     * @param operator
     * @param role
     * @return boolean
     */
    public boolean checkIfOperatorHasRole(OperatorPrincipal operator, RolePrincipal role, Connection conn) throws FLException {

        //装载操作员
        authDataLoader.loadOperator(operator, conn);

        //装载角色
        authDataLoader.loadRole(role, conn);

        //包括继承关系的操作员和角色
        OperatorPrincipal[] operators = relatedObjectsLoader.getAllRelativeOperatorsIncludeSelf(operator.getOperatorContainer(), operator, conn);
        // The role numbers include the role itself and its related roles, so holding any related
        // role counts as a match.
        int[] roleNos = relatedObjectsLoader.getAllRelativeRoleNosIncludeSelfNos(role, conn);

        // Operators include the given one and its related ones, and the first operator found
        // holding any of the role numbers ends the search with true.
        for (int i = 0; i < operators.length; i++) {
            //任意一个继承的Operator有这些角色即可
            int[] roleNoArray = securityCacheHandler.getOperatorRoleNos(operators[i], role.getProductNo());
            // roleNoArray lists only roles in the role's product, so role numbers from other
            // products cannot match.
            for (int j = 0; j < roleNos.length; j++) {
                if (ArrayUtils.contains(roleNoArray, roleNos[j])) {
                    return true;
                }
            }
        }

        // Reached when no operator holds any of the numbers, which includes the case where either
        // list is empty.
        return false;
    }

    /**
     * 判断用户是否含有某个角色
     *
     * @param userNo
     * @param role
     * @param userType
     * @param conn
     * @return
     * @throws FLException
     */
    public boolean checkIfUserHasRole(int userNo, RolePrincipal role, String userType, Connection conn) throws FLException {


        //装载角色
        authDataLoader.loadRole(role, conn);

        //包括继承关系的操作员和角色
        OperatorPrincipal[] operators = orgModelInterface.getUserAllOperatorsIncludeAbstarctOperators(userNo, role.getDomainNo(), userType, conn);
        // Unlike checkIfOperatorHasRole, the operators come from the user number through the org
        // model, within the role's domain.
        int[] roleNos = relatedObjectsLoader.getAllRelativeRoleNosIncludeSelfNos(role, conn);

        for (int i = 0; i < operators.length; i++) {
            //任意一个继承的Operator有这些角色即可
            int[] roleNoArray = securityCacheHandler.getOperatorRoleNos(operators[i], role.getProductNo());
            for (int j = 0; j < roleNos.length; j++) {
                if (ArrayUtils.contains(roleNoArray, roleNos[j])) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Builds a VISIT permission on the menu, in its menu container and the given domain, then runs
     * the deny-first user check.
     */
    public boolean checkIfUserCanVisitiMenu(int userNo, int domainNo, int menuNo, String userType, Connection conn) throws FLException {
        // The menu number alone selects the container; the domain passed in by the caller goes
        // into the permission.
        OpObjectContainer opObjectContainer = securityCacheHandler.getMenuContainer(menuNo);

        // A null container means none is configured for this menu, so the check stops with
        // SysException instead of returning false.
        if (opObjectContainer == null) {
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        }

        // The permission targets object menuNo in that container and domain domainNo, with the
        // VISIT action code.
        InternalPermission perm = InternalPermission.createConcretePermission(menuNo,
                opObjectContainer.getNo(), domainNo, EnumMenuAuth.VISIT.toInt());

        //判断是否有访问权限
        return checkUserPermission(userNo, perm, userType, conn);
    }


    /**
     * Checks the menu for a concrete operator built from the domain and the operator container,
     * rather than for a user.
     */
    public boolean checkIfDomainCanVisitiMenu(int domainNo, int operatorContainerNo, int menuNo, Connection conn) throws FLException {
        OpObjectContainer opObjectContainer = securityCacheHandler.getMenuContainer(menuNo);

        if (opObjectContainer == null) {
            throw new SysException("无法获取产品菜单容器，请先在容器表中进行配置!");
        }

        InternalPermission perm = InternalPermission.createConcretePermission(menuNo,
                opObjectContainer.getNo(), domainNo, EnumMenuAuth.VISIT.toInt());

        // domainNo is passed as both the first and the third argument, with operatorContainerNo
        // between them.
        OperatorPrincipal operatorPrincipal = OperatorPrincipal.createConcreteOperator(domainNo, operatorContainerNo, domainNo);

        //判断是否有访问权限
        return checkOperatorPermission(operatorPrincipal, perm, conn);
    }

    /**
     * Uses the same deny-first loop as checkUserPermission, but takes its operators from an
     * operator principal and receives the menu permission already built.
     */
    public boolean checkIfOperatorCanVisitMenu(OperatorPrincipal opPrincipal, int productNo, InternalPermission menuPermission, String userType, Connection conn) throws FLException {
        Date currentTime = TimeUtil.getTime();
        boolean checkRes = false;
        //装载opObject
        authDataLoader.loadOpObject(menuPermission.getResource(), conn);

        // Operators are looked up in the domain of the menu permission's resource.
        OperatorPrincipal[] operators = orgModelInterface.getAllOperatorsIncludeAbstarctOperators(opPrincipal, menuPermission.getResource().getDomainNo(), userType, conn);
        int opLen = operators.length;
        for (int i = 0; i < opLen; i++) {
            OperatorPrincipal operator = operators[i];
            //装载操作员
            authDataLoader.loadOperator(operator, conn);

            // Each operator is loaded just before its own check, because the checker needs that
            // operator's data.
            PermissionCheckResult checkResult = singleOperatorPermissionChecker.check(operator, menuPermission, currentTime, conn);
            // Any deny ends the method with false, and allows only accumulate until the loop
            // finishes.
            if (checkResult.isDeny()) {
                return false;
            }
            if (checkResult.isAllowed()) {
                checkRes = true;
            }
        }
        // True only when at least one operator allowed and none denied.
        return checkRes;
    }


    /**
     * @param operatorPermissionChecker The operatorPermissionChecker to set.
     */
    public void setOperatorPermissionChecker(OperatorPermissionCheckerDenyFirst operatorPermissionChecker) {
        this.operatorPermissionChecker = operatorPermissionChecker;
    }

    /**
     * @param rolePermissionChecker The rolePermissionChecker to set.
     */
    public void setRolePermissionChecker(RolePermissionCheckerDenyFirst rolePermissionChecker) {
        this.rolePermissionChecker = rolePermissionChecker;
    }

    /**
     * Collaborators are injected through setters, and no check tests for a missing one, so all of
     * them must be set before the first call.
     */
    public void setOrgModelInterface(OrgModelInterface orgModelInterface) {
        this.orgModelInterface = orgModelInterface;
    }

    /**
     * @param authDataLoader The authDataLoader to set.
     */
    public void setAuthDataLoader(AuthDataLoader authDataLoader) {
        this.authDataLoader = authDataLoader;
    }

    /**
     * @param securityCacheHandler The securityCacheHandler to set.
     */
    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }

    /**
     * @param relatedObjectsLoader The relatedObjectsLoader to set.
     */
    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
    }

    /**
     * @param singleOperatorPermissionChecker The singleOperatorPermissionChecker to set.
     */
    public void setSingleOperatorPermissionChecker(SingleOperatorPermissionCheckerDenyFirst singleOperatorPermissionChecker) {
        this.singleOperatorPermissionChecker = singleOperatorPermissionChecker;
    }

}
