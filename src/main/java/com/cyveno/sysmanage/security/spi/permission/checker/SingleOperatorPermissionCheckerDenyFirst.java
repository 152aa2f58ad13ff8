/*
 * Checks an operator against a resource and all of its related resources in deny-first mode. The
 * resources come from RelatedObjectsLoader, and each one is wrapped in its own permission with the
 * same action. Each permission is passed to SingleOperatorWithSingleResourceDenyFirst, which
 * combines the operator's codes with its roles. The first DENY ends the walk with DENY; otherwise
 * the result is allowed if any resource allowed it. Both collaborators are set through setters
 * before use.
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
 * <p>判断一个操作员在资源上是否有某种权限</p>
 * <p>其中相关资源分别进行校验，如果任一个为DENY则结果为DENY,否则如果任一个为ALLOWED,则结果为ALLOWED,否则为NOT_ALLOWED</p>
 *
 * <ol>
 *   <li>如果operator上有某种权限，返回该权限</li>
 *   <li>如果operator上无某种权限，返回operator上每个角色的权限
 *     <ol>
 *       <li>只要有一个角色为DENY，则DENY</li>
 *       <li>只要有一个角色为ALLOW, 则ALLOW</li>
 *     </ol>
 *   </li>
 * </ol>
 */
public class SingleOperatorPermissionCheckerDenyFirst implements PermissionCheckerDenyFirst {
    //~ Static fields/initializers =============================================

    private static final Log log = LogConfig.getLog(OperatorPermissionCheckerDenyFirst.class);
    //~ Instance fields ========================================================

    private RelatedObjectsLoader relatedObjectsLoader;
    /**
     * Checks one resource against the operator and all of its roles, with deny taking priority.
     */
    private SingleOperatorWithSingleResourceDenyFirst singleOperatorWithSingleResource;
    //~ Methods ================================================================

    public void setSingleOperatorWithSingleResource(SingleOperatorWithSingleResourceDenyFirst singleOperatorWithSingleResource) {
        this.singleOperatorWithSingleResource = singleOperatorWithSingleResource;
    }

    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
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

        // This flag collects grants across resources. The loop cannot return on a grant, because a
        // DENY on a later resource still overrides it.
        boolean allow = false;

        OpObject[] relatedResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(oc, resource, conn);

        int action = permission.getAction();
        for(int i=0; i<relatedResources.length; i++){
            // A new permission is built for each resource, so the caller's permission is never
            // modified.
            InternalPermission p = new InternalPermission();
            p.setAction(action);
            p.setResource(relatedResources[i]);

            PermissionCheckResult singleResult = singleOperatorWithSingleResource.check(op, p, date, conn);

            // The first DENY returns at once, and the remaining resources are not checked.
            if(singleResult.isDeny()){
                if(log.isDebugEnabled())
                    log.info("操作员权限 " + p.getAction() + " 为deny");
                return PermissionCheckResult.DENY;
            }

            if(singleResult.isAllowed()){
                allow = true;
            }
        }
        // For example, three resources that give NOT_ALLOWED, ALLOWED and NOT_ALLOWED leave allow
        // true, so the result is allowed; if the third were DENY, the loop would have returned
        // DENY there. An empty resource array gives allow false.
        return new PermissionCheckResult(allow, false);
    }
}
