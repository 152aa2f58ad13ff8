/*
 * Maps a role's cached action codes on a single resource to a result. The convention matches the
 * operator version: the action itself grants and its negation denies, and a deny overrides any
 * grant in the array.
 */
package com.cyveno.sysmanage.security.spi.permission.checker;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.PermissionCheckResult;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;

import java.sql.Connection;
import java.util.Date;

import org.springframework.util.Assert;

public class SingleRoleWithSingleResource implements PermissionChecker{
    private SecurityCacheHandler securityCacheHandler;

    public SingleRoleWithSingleResource(SecurityCacheHandler securityCacheHandler){
        this.securityCacheHandler = securityCacheHandler;
    }

    public PermissionCheckResult check(RolePrincipal rp,
                                 InternalPermission permission,
                                 Date date,
                                 Connection conn) throws FLException {

        OpObject resource = permission.getResource();

        Assert.notNull(resource, "操作对象不能为空");
        // The action must be positive. With a negative action, its negation would be a positive
        // code and the deny test would match grant codes.
        Assert.isTrue(permission.getAction() > 0, "权限代号必须大于0.");
        // The resource's container number must also be non-zero, checked through Spring's Assert.
        Assert.isTrue(resource.getOpObjectContainer().getNo() != 0, "操作对象容器编号不能为空.");

        // Unlike the operator lookup, the role lookup takes no product number; only the resource
        // and the role are passed.
        int[] actions = securityCacheHandler.getRoleAuth(resource, rp);

        // The result defaults to NOT_ALLOWED, so a null or empty code array gives NOT_ALLOWED and
        // never null.
        PermissionCheckResult rtn = PermissionCheckResult.NOT_ALLOWED;
        if(actions != null && actions.length > 0){
            for(int i=0; i<actions.length; i++){
                //负的权限代号表示deny
                if(actions[i] == -permission.getAction()){
                    // A deny replaces any ALLOWED set earlier and stops the scan. For example,
                    // codes {2, -2} with action 2 end with DENY.
                    rtn = PermissionCheckResult.DENY;
                    break;
                }
                if(actions[i] == permission.getAction()){
                    rtn = PermissionCheckResult.ALLOWED;
                }
            }
        }
        return rtn;

    }
}
