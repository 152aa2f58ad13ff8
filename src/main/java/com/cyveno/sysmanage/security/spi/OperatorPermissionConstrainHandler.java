/*
 * Declares a no-Connection check of an operator and permission pair that reports a breach by
 * throwing FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

public interface OperatorPermissionConstrainHandler {

    void checkConstrain(OperatorPrincipal operator, InternalPermission permission)
    throws FLException;
}
