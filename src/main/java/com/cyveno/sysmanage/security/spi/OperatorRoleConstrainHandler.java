/*
 * Declares a no-Connection check of an operator and role pair, reporting a breach only by throwing
 * FLException.
 */
package com.cyveno.sysmanage.security.spi;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RolePrincipal;

public interface OperatorRoleConstrainHandler {

    void checkConstrain(OperatorPrincipal operator, RolePrincipal role)
    throws FLException;
}
