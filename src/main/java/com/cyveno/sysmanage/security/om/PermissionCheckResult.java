/*
 * Carries the outcome of a permission check as two flags: granted, explicitly denied, or neither.
 * The constructor refuses both flags true, and equality compares the flags, so a freshly built
 * result equals the matching shared constant.
 */
package com.cyveno.sysmanage.security.om;

import org.apache.commons.lang.builder.ToStringBuilder;

public class PermissionCheckResult {

    private boolean allowed;
    private boolean deny;

    public final static PermissionCheckResult DENY = new PermissionCheckResult(
                false, true);

    public final static PermissionCheckResult ALLOWED = new PermissionCheckResult(
                true, false);

    /**
     * Neither flag set: nothing granted but nothing explicitly denied; the no-argument constructor
     * yields an equal value.
     */
    public final static PermissionCheckResult NOT_ALLOWED = new PermissionCheckResult(
                false, false);

    public PermissionCheckResult() {
        this(false, false);
    }

    public PermissionCheckResult(boolean allowed, boolean deny) {
        if (allowed && deny) {
            throw new IllegalStateException("权限检查结果设置不正确,不能同时为allowed和deny.");
        }

        this.allowed = allowed;
        this.deny = deny;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isDeny() {
        return deny;
    }

    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses; for ALLOWED this gives
        // 31*1+1231=1262, then 31*1262+1237=40359.
        result = PRIME * result + (allowed ? 1231 : 1237);
        result = PRIME * result + (deny ? 1231 : 1237);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class match means a subclass instance never equals a base one.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final PermissionCheckResult other = (PermissionCheckResult) obj;

        if (allowed != other.allowed) {
            return false;
        }

        if (deny != other.deny) {
            return false;
        }

        return true;
    }

    public String toString() {
        return new ToStringBuilder(this).append("allowed", allowed).append(
                    "deny", deny).toString();
    }
}
