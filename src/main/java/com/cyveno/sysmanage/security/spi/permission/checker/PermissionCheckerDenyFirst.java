package com.cyveno.sysmanage.security.spi.permission.checker;

/**
 * Declares no methods, so callers must use the concrete class's check.
 */
public interface PermissionCheckerDenyFirst {
  //人； 人集合；角色；角色集合；
  //    不考虑上下级关系；考虑上下级关系&Deny
}
