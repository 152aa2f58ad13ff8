/*
 * Maps the operator's cached action codes on a single resource to a result, without looking at
 * roles. A code equal to the action grants it, and the negated action denies it; deny wins
 * whatever order the codes come in. The cache handler is injected by a setter.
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
 * <p>判断一个操作员上(不检验角色)是否有某种权限,只对应于一个资源</p>
 * <p>检查是DENY的</p>
 *
 * <ol>
 *   <li>如果operator上有某种权限，返回该权限</li>
 *   <li>如果operator上无某种权限，返回NOT_ALLOWED(注意不要返回null)</li>
 * </ol>
 */
public class SingleOperatorWithSingleResource implements PermissionChecker{
    //~ Static fields/initializers =============================================

    private static final Log log = LogConfig.getLog(SingleOperatorWithSingleResource.class);
    //~ Instance fields ========================================================

    private SecurityCacheHandler securityCacheHandler;

    //~ Methods ================================================================

    /**
     * 检查一个操作员是否有某种权限
     *
     * @param op OperatorPrincipal
     * @param permission InternalPermission
     * @param date Date
     * @param conn Connection
     * @return PermissionCheckResult 无权限时返回NOT_ALLOWED
     * @throws FLException
     */
    public PermissionCheckResult check(OperatorPrincipal op,
                                 InternalPermission permission,
                                 Date date,
                                 Connection conn) throws FLException {

        OpObject resource = permission.getResource();
        int action = permission.getAction();

        // Spring's Assert throws IllegalArgumentException if the resource is null or the action is
        // 0. With action 0, the deny test and the grant test would both match a code of 0.
        Assert.notNull(resource);
        Assert.isTrue(action != 0, "权限代号不能为0.");

        // The product number comes from the resource's container and scopes the cache lookup for
        // the operator's codes.
        int productNo = permission.getResource().getOpObjectContainer().getProductNo();


        // The result defaults to NOT_ALLOWED, so a null or empty code array gives NOT_ALLOWED and
        // never null.
        PermissionCheckResult rtn = PermissionCheckResult.NOT_ALLOWED;
        int[] auths = securityCacheHandler.getOperatorAuth(resource, op, productNo);
        if(auths != null && auths.length > 0){
            for(int i=0; i<auths.length; i++){
                //负的权限代号表示deny
                if(auths[i] == -permission.getAction()){
                    // A deny replaces any ALLOWED set earlier and stops the scan. For example,
                    // codes {5, -5} with action 5: index 0 sets ALLOWED, then index 1 sets DENY
                    // and breaks.
                    rtn = PermissionCheckResult.DENY;
                    break;
                }
                // A grant does not break the loop, so a negative code later in the array can still
                // turn the result into DENY.
                if(auths[i] == permission.getAction()){
                    rtn = PermissionCheckResult.ALLOWED;
                }
            }
        }
        return rtn;
    }

    public void setSecurityCacheHandler(SecurityCacheHandler securityCacheHandler) {
        this.securityCacheHandler = securityCacheHandler;
    }

}
