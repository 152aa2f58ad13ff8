/*
 * Declares a no-Connection check of a role and permission pair that reports a breach only by
 * throwing FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.RolePrincipal;

public interface RolePermissionConstrainHandler {

    void checkConstrain(RolePrincipal role, InternalPermission permission)
    throws FLException;
}
