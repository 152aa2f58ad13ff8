package com.cyveno.sysmanage.security.services;

/**
 * Both methods take a dotted full id string such as "1.2.3" and return int arrays;
 * resolveAncestors asks for the ancestors.
 */
public interface HierarchyResolver {
    public int[] resolve(String fullId);

    public int[] resolveAncestors(String fullId);
}
