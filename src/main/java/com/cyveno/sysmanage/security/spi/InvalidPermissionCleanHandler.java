/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.cyveno.sysmanage.security.spi;

public interface InvalidPermissionCleanHandler {
}
