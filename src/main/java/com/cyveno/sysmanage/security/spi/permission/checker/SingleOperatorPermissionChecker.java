/*
 * Decides whether an operator may perform an action on a resource, using the operator's own grants
 * first and then the grants of each of its roles. The InternalPermission overload asks
 * RelatedObjectsLoader for a deny set and a related set, then passes both to the array overload.
 * That overload asks SingleOperatorSelfPermissionChecker, then walks the operator's role numbers,
 * loading each role's data and asking RolePermissionChecker. Only an allowed result ends the
 * search early, so the outcome is ALLOWED or NOT_ALLOWED. Every collaborator is injected by a
 * setter and must be set before check is called.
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
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.permission.AuthDataLoader;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

/**
 * <p>判断一个操作员在某个资源上拥有的某种权限：</p>
 *
 * <ol>
 *   <li>如果操作员上有某种权限，则拥有</li>
 *   <li>如果操作员上无某种权限，判断操作员的每个角色的权限，只要有一个角色有权限，则拥有</li>
 * </ol>
 */
public class SingleOperatorPermissionChecker implements PermissionChecker {
    //~ Static fields/initializers =============================================

    private static final Log log = LogConfig.getLog(OperatorPermissionChecker.class);

    //~ Instance fields ========================================================

    private RelatedObjectsLoader relatedObjectsLoader;
    /**
     * Checks only the operator's own grants over the deny and related sets; it does not look at
     * roles.
     */
    private SingleOperatorSelfPermissionChecker singleOperatorSelfPermissionChecker;
    private SecurityCacheHandler securityCacheHandler;
    private AuthDataLoader authDataLoader;
    /**
     * Judges a single role against the same deny and related sets once that role's data has been
     * loaded.
     */
    private RolePermissionChecker rolePermissionChecker;
    //~ Methods ================================================================

    public void setSingleOperatorSelfPermissionChecker(SingleOperatorSelfPermissionChecker singleOperatorSelfPermissionChecker) {
        this.singleOperatorSelfPermissionChecker = singleOperatorSelfPermissionChecker;
    }

    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
    }

    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }

    public void setRolePermissionChecker(RolePermissionChecker rolePermissionChecker) {
        this.rolePermissionChecker = rolePermissionChecker;
    }

    public void setAuthDataLoader(AuthDataLoader authDataLoader) {
        this.authDataLoader = authDataLoader;
    }

    public PermissionCheckResult check(OperatorPrincipal op,
                                 OpObject[] denyResources,
                                 OpObject[] relativeResources,
                                 int action,
                                 int productNo,
                                 Date date,
                                 Connection conn) throws FLException {

        // The operator's own grants are tried first, so an allowed result here skips every role
        // lookup and every role data load. Any other result, including DENY, falls through to the
        // roles.
        PermissionCheckResult opResult = singleOperatorSelfPermissionChecker.check(op, denyResources, relativeResources, action, date, conn);
        if(opResult.isAllowed())
            return PermissionCheckResult.ALLOWED;

        // Role numbers come from the cache, scoped by product number. An empty array skips the
        // loop and gives NOT_ALLOWED.
        int[] roleNos = securityCacheHandler.getOperatorRoleNos(op, productNo);

        for(int i=0; i<roleNos.length; i++){
            //加载角色的权限数据后再检查角色权限
            RolePrincipal rp = new RolePrincipal(roleNos[i], op.getDomainNo());
            // Each role takes the operator's domain number, so roles are always looked up in the
            // operator's own domain.
            authDataLoader.loadRole(rp, conn);

            // The first role that allows returns at once; later roles are neither loaded nor
            // checked. A role that returns DENY does not stop the loop.
            PermissionCheckResult rpResult = rolePermissionChecker.check(rp, denyResources, relativeResources, action, date, conn);
            if(rpResult.isAllowed())
                return PermissionCheckResult.ALLOWED;
        }

        // Reached when neither the operator nor any role allows, even if some of those checks
        // returned DENY.
        return PermissionCheckResult.NOT_ALLOWED;
    }

    /**
     *
     * @param op OperatorPrincipal
     * @param permission InternalPermission
     * @param date Date 权限的检测时间
     * @param conn Connection
     * @return PermissionCheckResult
     * @throws FLException
     */
    public PermissionCheckResult check(OperatorPrincipal op, InternalPermission permission, Date date, Connection conn) throws FLException {

        OpObject resource = permission.getResource();
        OpObjectContainer oc = resource.getOpObjectContainer();
        int action = permission.getAction();

        // This is the same container product number as oc.getProductNo(); it scopes the role
        // lookup in the array overload.
        int productNo = permission.getResource().getOpObjectContainer().getProductNo();

        // The deny set is only checked for DENY, and the related set is only checked for ALLOWED.
        // Both are loaded up front, even when the first pass would settle the result.
        OpObject[] denyResources = relatedObjectsLoader.getAllConsiderDenyResources(oc, resource, conn);
        OpObject[] relativeResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(oc, resource, conn);

        return this.check(op, denyResources, relativeResources, action, productNo, date, conn);
    }
}
