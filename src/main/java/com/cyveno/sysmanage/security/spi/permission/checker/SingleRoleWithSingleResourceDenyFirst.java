/*
 * Maps a role's cached action codes on a single resource to DENY, ALLOWED or NOT_ALLOWED,
 * returning as soon as a deny code is found. Before the lookup, it asserts that the resource, its
 * number, its container number and its domain number are all set, and that the action is positive.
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

public class SingleRoleWithSingleResourceDenyFirst implements PermissionCheckerDenyFirst {
    private SecurityCacheHandler securityCacheHandler;

    public SingleRoleWithSingleResourceDenyFirst(SecurityCacheHandler securityCacheHandler){
        this.securityCacheHandler = securityCacheHandler;
    }

    public PermissionCheckResult check(RolePrincipal rp,
                                 InternalPermission permission,
                                 Date date,
                                 Connection conn) throws FLException {

        OpObject resource = permission.getResource();

        Assert.notNull(resource, "操作对象不能为空");
        // The resource number and domain number are also required to be non-zero. The
        // SingleRoleWithSingleResource check does not make these two assertions.
        Assert.isTrue(resource.getNo() != 0, "操作对象编号不能为空.");
        Assert.isTrue(permission.getAction() > 0, "权限代号必须大于0.");
        Assert.isTrue(resource.getOpObjectContainer().getNo() != 0, "操作对象容器编号不能为空.");
        Assert.isTrue(resource.getDomainNo() != 0, "操作对象所在域编号不能为空.");

        int[] actions = securityCacheHandler.getRoleAuth(resource, rp);

        PermissionCheckResult rtn = PermissionCheckResult.NOT_ALLOWED;
        if(actions != null && actions.length > 0){
            for(int i=0; i<actions.length; i++){
                //负的权限代号表示deny
                if(actions[i] == -permission.getAction()){
                    // Returning here gives the same result as breaking out of the loop. A deny
                    // wins even after an earlier match has set ALLOWED.
                    return PermissionCheckResult.DENY;
                }
                if(actions[i] == permission.getAction()){
                    // A grant keeps scanning, because a later negated code must still be able to
                    // return DENY.
                    rtn = PermissionCheckResult.ALLOWED;
                }
            }
        }
        return rtn;

    }
}
