/*
 * Decides a single role's permission on a resource and its related resources, with deny taking
 * priority. The InternalPermission overload loads the deny set, checks each of its resources for
 * DENY, then loads the related set and looks for any ALLOWED. The array overload runs the same two
 * passes on sets the caller supplies. Each single-resource test goes to
 * SingleRoleWithSingleResource, and both collaborators are fixed at construction.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.permission.RelatedObjectsLoader;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

public class SingleRoleWithResource implements PermissionChecker {

    /**
     * Gives the result for one role, one resource and one action, and is reused in both passes.
     */
    private final SingleRoleWithSingleResource singleRoleWithSingleResourceChecker;

    private final RelatedObjectsLoader relatedObjectsLoader;

    /**
     * Both dependencies are final and set only here, so they cannot be replaced after
     * construction.
     */
    public SingleRoleWithResource(RelatedObjectsLoader relatedObjectsLoader,
                                  SingleRoleWithSingleResource singleRoleWithSingleResourceChecker){

        this.relatedObjectsLoader = relatedObjectsLoader;
        this.singleRoleWithSingleResourceChecker = singleRoleWithSingleResourceChecker;
    }

    /**
     *
     * @param rp RolePrincipal
     * @param denyResources OpObject[] only check deny
     * @param relatedResources OpObject[]
     * @param action int
     * @param date Date
     * @param conn Connection
     * @return PermissionCheckResult
     * @throws FLException
     */
    public PermissionCheckResult check(RolePrincipal rp,
                                 OpObject[] denyResources,
                                 OpObject[] relatedResources,
                                 int action,
                                 Date date,
                                 Connection conn) throws FLException {

        //check是DENY的
        PermissionCheckResult isDeny = checkIsDeny(rp, denyResources, action, date, conn);
        // The deny pass runs before the grant pass, so a deny anywhere in the deny set overrides
        // any grant.
        if(isDeny.isDeny()){
            return PermissionCheckResult.DENY;
        }
        //会有两种情况，返回NOT_ALLOWED或 ALLOWED
        //check GRANT
        PermissionCheckResult isGrant = checkIsGrant(rp, relatedResources, action, date, conn);
        // The result is ALLOWED or NOT_ALLOWED. A DENY met only in the related set just counts as
        // not allowed.
        return isGrant;
    }


    /**
     * Returns DENY at the first denied resource; otherwise it returns NOT_ALLOWED, which only
     * means no deny was found. An empty array gives NOT_ALLOWED.
     */
    private PermissionCheckResult checkIsDeny(RolePrincipal rp,
            OpObject[] resources,
            int action,
            Date date,
            Connection conn) throws FLException {
        for(int i=0; i<resources.length; i++){
            InternalPermission permission = new InternalPermission();
            permission.setAction(action);
            permission.setResource(resources[i]);

            PermissionCheckResult result = singleRoleWithSingleResourceChecker.check(rp, permission, date, conn);
            if(result.isDeny()){
                return PermissionCheckResult.DENY;
            }
        }
        return PermissionCheckResult.NOT_ALLOWED;
    }

    /**
     * Returns ALLOWED at the first allowed resource, and skips DENY and NOT_ALLOWED results. An
     * empty array gives NOT_ALLOWED.
     */
    private PermissionCheckResult checkIsGrant(RolePrincipal rp,
            OpObject[] resources,
            int action,
            Date date,
            Connection conn) throws FLException {
        for(int i=0; i<resources.length; i++){
            InternalPermission permission = new InternalPermission();
            permission.setAction(action);
            permission.setResource(resources[i]);

            PermissionCheckResult result = singleRoleWithSingleResourceChecker.check(rp, permission, date, conn);
            if(result.isAllowed()){
                return PermissionCheckResult.ALLOWED;
            }
        }
        return PermissionCheckResult.NOT_ALLOWED;
    }

    /**
     *
     * @param rp RolePrincipal
     * @param permission InternalPermission
     * @param date Date
     * @param conn Connection
     * @return PermissionCheckResult
     * @throws FLException
     */
    public PermissionCheckResult check(RolePrincipal rp,
            InternalPermission permission, Date date, Connection conn) throws FLException {
        // A null role fails here with IllegalArgumentException, before either resource set is
        // loaded.
        Assert.notNull(rp, "角色不能为null.");

        OpObject resource = permission.getResource();
        OpObjectContainer oc = resource.getOpObjectContainer();
        int action = permission.getAction();

        // Only the deny set is loaded before the deny pass, so a denied role never triggers the
        // related-set load.
        OpObject[] denyResources = relatedObjectsLoader.getAllConsiderDenyResources(oc, resource, conn);

        //check是DENY的
        PermissionCheckResult isDeny = checkIsDeny(rp, denyResources, action, date, conn);
        if(isDeny.isDeny()){
            return PermissionCheckResult.DENY;
        }

        // Loaded only after the deny pass finds nothing.
        OpObject[] relatedResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(oc, resource, conn);
        //会有两种情况，返回NOT_ALLOWED或 ALLOWED
        //check GRANT
        PermissionCheckResult isGrant = checkIsGrant(rp, relatedResources, action, date, conn);
        return isGrant;

    }

}
