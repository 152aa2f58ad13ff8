/*
 * Decides one operator's permission on one resource by combining the operator's own codes with the
 * results of all of its roles, with deny taking priority. The operator's codes are scanned first:
 * a negated action returns DENY at once, and a matching action sets the allow flag. Otherwise the
 * operator's role numbers for the product go to RolesWithSingleResourceDenyFirst, and a role DENY
 * overrides an operator grant. The final result is built from the allow flag; both collaborators
 * are set through setters.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

/**
 * <p>判断一个操作员在某个资源上是否有某种权限</p>
 *
 * <ol>
 *   <li>如果operator上为deny，则deny</li>
 *   <li>否则检查operator上所有角色在该资源上的权限
 *      <ol>
 *         <li>if 只要有一个角色是deny, 则deny</li>
 *         <li>else operator或任一角色是allow, 则allow</li>
 *      </ol>
 *   </li>
 * </ol>
 */
public class SingleOperatorWithSingleResourceDenyFirst implements PermissionCheckerDenyFirst {
    //~ Static fields/initializers =============================================

    private static final Log log = LogConfig.getLog(SingleOperatorWithSingleResourceDenyFirst.class);
    //~ Instance fields ========================================================

    private SecurityCacheHandler securityCacheHandler;
    /**
     * Judges a set of role numbers against a single resource, with deny taking priority.
     */
    private RolesWithSingleResourceDenyFirst rolesWithSingleResource;
    //~ Methods ================================================================

    /**
     *
     * @param op OperatorPrincipal
     * @param permission InternalPermission
     * @param date Date
     * @param conn Connection
     * @return PermissionCheckResult
     * @throws FLException
     */
    public PermissionCheckResult check(OperatorPrincipal op,
                                 InternalPermission permission,
                                 Date date,
                                 Connection conn) throws FLException {

        // This flag collects grants from both the operator's codes and the combined role result.
        boolean allow = false;

        OpObject resource = permission.getResource();
        int action = permission.getAction();

        Assert.notNull(resource);
        // Throws IllegalArgumentException for a null resource or action 0. Action 0 would make the
        // deny test and the grant test match the same code.
        Assert.isTrue(action != 0, "权限代号不能为0.");

        int productNo = permission.getResource().getOpObjectContainer().getProductNo();


        int[] auths = securityCacheHandler.getOperatorAuth(resource, op, productNo);
        if(auths != null && auths.length > 0){
            for(int i=0; i<auths.length; i++){
                //负的权限代号表示deny
                if(auths[i] == -permission.getAction()){
                    // Returns at once, so the role numbers are never fetched when the operator
                    // itself is denied.
                    return PermissionCheckResult.DENY;
                }
                if(auths[i] == permission.getAction()){
                    // There is no return on a grant, because a role deny checked below can still
                    // override it.
                    allow = true;
                }
            }
        }

        // This reads the same container product number as productNo, so the role numbers are
        // scoped to the resource's product.
        int[] roleNos = securityCacheHandler.getOperatorRoleNos(op, resource.getOpObjectContainer().getProductNo());

        // All role numbers are judged in one call, with the caller's permission passed through
        // unchanged.
        PermissionCheckResult resultForAllRole = rolesWithSingleResource.check(roleNos, permission, date, conn);
        // For example, operator codes {3} with action 3 set allow, but a role that denies action 3
        // still makes the result DENY here.
        if(resultForAllRole.isDeny())
            return PermissionCheckResult.DENY;

        if(resultForAllRole.isAllowed())
            allow = true;

        // For example, an operator with no codes whose role allows the action gives allow true. If
        // neither the operator nor any role grants it, allow stays false.
        return new PermissionCheckResult(allow, false);
    }

    public void setRolesWithSingleResource(RolesWithSingleResourceDenyFirst rolesWithSingleResource) {
        this.rolesWithSingleResource = rolesWithSingleResource;
    }

    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }
}
