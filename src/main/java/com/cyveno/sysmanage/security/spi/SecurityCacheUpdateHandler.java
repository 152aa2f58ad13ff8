/*
 * Declares an interface with no members, so implementing it adds only the type.
 */
package com.cyveno.sysmanage.security.spi;

public interface SecurityCacheUpdateHandler
{
}
