package com.cyveno.sysmanage.security.services;

/**
 * Both methods take a provider name and return int arrays; resolveAncestors asks for the
 * ancestors.
 */
public interface HierarchyResolver {
    public int[] resolve(String provider);

    public int[] resolveAncestors(String provider);
}
