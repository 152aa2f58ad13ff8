/*
 * Pairs one resource with the operations allowed on it; the array is held by reference, so changes
 * a caller makes to it after setOperations show through getOperations.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

public class ResourcePermissions implements Serializable {

    private OpObject resource;
    private Operation[] operations;

    public ResourcePermissions() {
    }

    public ResourcePermissions(OpObject resource, Operation[] operations) {
        setResource(resource);
        setOperations(operations);
    }

    public OpObject getResource() {
        return resource;
    }

    public void setResource(OpObject resource) {
        this.resource = resource;
    }

    public Operation[] getOperations() {
        return operations;
    }

    public void setOperations(Operation[] operations) {
        this.operations = operations;
    }

    /**
     * False for both a null and a zero-length array, so callers need no separate null check.
     */
    public boolean hasOpreations() {
        return this.operations != null && this.operations.length > 0;
    }

}
