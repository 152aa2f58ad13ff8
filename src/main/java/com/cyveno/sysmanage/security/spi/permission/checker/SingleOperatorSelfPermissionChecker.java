/*
 * Checks only the operator's own grants, not its roles, across several resources, with deny taking
 * priority. Both check overloads run two passes. The first pass walks the deny resources and
 * reports DENY if any of them is denied. The second pass walks the related resources and reports
 * ALLOWED if any of them is allowed, otherwise NOT_ALLOWED. Each pass wraps one resource and one
 * action in a permission and asks SingleOperatorWithSingleResource. The InternalPermission
 * overload loads the deny set itself, and loads the related set only if no deny was found.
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
 * 只检验operator(不检验角色)支持多资源
 * <p>判断一个操作员在资源上是否有某种权限</p>
 * <p>其中资源有两个，校验都是分别进行校验的，如果任一个为DENY则结果为DENY
 * <p>DENY优先，如果无DENY,则结果为GRANT</p>
 *
 * <ol>
 *   <li>如果operator上有某种权限，返回该权限</li>
 *   <li>如果operator上无某种权限，返回NOT_ALLOWED(注意不要返回null)</li>
 * </ol>
 * <p>这是对<code>SingleOperatorWithSingleResource</code>的封装，提供对多个资源的权限访问处理，其中任一个为DENY则结果为DENY,否则如果任一个为ALLOWED,则结果为ALLOWED,否则为NOT_ALLOWED</p>
 */
public class SingleOperatorSelfPermissionChecker implements PermissionChecker {
    //~ Static fields/initializers =============================================

    private static final Log log = LogConfig.getLog(SingleOperatorSelfPermissionChecker.class);
    //~ Instance fields ========================================================

    private RelatedObjectsLoader relatedObjectsLoader;
    /**
     * Reads the operator's cached action codes for one resource and turns them into DENY, ALLOWED
     * or NOT_ALLOWED.
     */
    private SingleOperatorWithSingleResource singleOperatorWithSingleResource;
    //~ Methods ================================================================

    public void setSingleOperatorWithSingleResource(SingleOperatorWithSingleResource singleOperatorWithSingleResource) {
        this.singleOperatorWithSingleResource = singleOperatorWithSingleResource;
    }

    public void setRelatedObjectsLoader(RelatedObjectsLoader relatedObjectsLoader) {
        this.relatedObjectsLoader = relatedObjectsLoader;
    }


    /**
     *
     * @param op OperatorPrincipal
     * @param denyResources OpObject[] only check deny
     * @param relatedResources OpObject[]
     * @param action int
     * @param date Date
     * @param conn Connection
     * @return PermissionCheckResult
     * @throws FLException
     */
    public PermissionCheckResult check(OperatorPrincipal op,
                                 OpObject[] denyResources,
                                 OpObject[] relatedResources,
                                 int action,
                                 Date date,
                                 Connection conn) throws FLException {

        //check是DENY的
        PermissionCheckResult isDeny = checkIsDeny(op, denyResources, action, date, conn);
        // The deny pass must come first so that a deny anywhere in the deny set overrides a grant
        // found in the related set.
        if(isDeny.isDeny()){
            return PermissionCheckResult.DENY;
        }

        //会有两种情况，返回NOT_ALLOWED或 ALLOWED
        //check GRANT
        PermissionCheckResult isGrant = checkIsGrant(op, relatedResources, action, date, conn);
        // The result is either ALLOWED or NOT_ALLOWED. A DENY on a resource that appears only in
        // the related set is not reported as DENY; that resource just does not count as allowed.
        return isGrant;
    }


    /**
     * Returns DENY at the first resource whose single check is DENY, and skips the rest. Otherwise
     * it returns NOT_ALLOWED, which callers read only as "no deny". An empty array gives
     * NOT_ALLOWED.
     */
    private PermissionCheckResult checkIsDeny(OperatorPrincipal op,
            OpObject[] resources,
            int action,
            Date date,
            Connection conn) throws FLException {
        for(int i=0; i<resources.length; i++){
            InternalPermission permission = new InternalPermission();
            permission.setAction(action);
            permission.setResource(resources[i]);

            PermissionCheckResult result = singleOperatorWithSingleResource.check(op, permission, date, conn);
            if(result.isDeny()){
                // The log line records the operator number and its container number.
                log.debug(op.getNo() + ":" + op.getOperatorContainer().getNo() + "上设置了deny");
                return PermissionCheckResult.DENY;
            }
        }
        return PermissionCheckResult.NOT_ALLOWED;
    }

    /**
     * Returns ALLOWED at the first resource whose single check allows. DENY and NOT_ALLOWED
     * results both move on to the next resource, and an empty array gives NOT_ALLOWED.
     */
    private PermissionCheckResult checkIsGrant(OperatorPrincipal op,
            OpObject[] resources,
            int action,
            Date date,
            Connection conn) throws FLException {
        for(int i=0; i<resources.length; i++){
            InternalPermission permission = new InternalPermission();
            permission.setAction(action);
            permission.setResource(resources[i]);

            PermissionCheckResult result = singleOperatorWithSingleResource.check(op, permission, date, conn);
            if(result.isAllowed()){
                return PermissionCheckResult.ALLOWED;
            }
        }
        return PermissionCheckResult.NOT_ALLOWED;
    }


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
            InternalPermission permission, Date date, Connection conn) throws FLException {

        OpObject resource = permission.getResource();
        OpObjectContainer oc = resource.getOpObjectContainer();
        int action = permission.getAction();

        // Only the deny set is loaded before the deny pass. If a deny is found, the related set is
        // never loaded.
        OpObject[] denyResources = relatedObjectsLoader.getAllConsiderDenyResources(oc, resource, conn);

        //check是DENY的
        PermissionCheckResult isDeny = checkIsDeny(op, denyResources, action, date, conn);
        if(isDeny.isDeny()){
            return PermissionCheckResult.DENY;
        }

        // Loaded only after the deny pass found nothing, so a denied request skips this loader
        // call.
        OpObject[] relatedResources = relatedObjectsLoader.getAllRelativeResourcesIncludeSelf(oc, resource, conn);
        //会有两种情况，返回NOT_ALLOWED或 ALLOWED
        //check GRANT
        PermissionCheckResult isGrant = checkIsGrant(op, relatedResources, action, date, conn);
        return isGrant;

    }

}
