/*
 * Checks that each of the factory's sixteen manager getters returns a non-null object on a fully
 * set-up connection.
 */
package com.cyveno.sysmanage.security.config;

import static org.junit.Assert.assertNotNull;

import com.cyveno.sysmanage.security.SecurityTestBase;

import org.junit.Test;

public class SecurityConfigurationFactoryTest extends SecurityTestBase {

    @Test
    public void everyGetterReturnsItsManager() {
        Object[] managers = {factory.getRoleManager(), factory.getRoleGroupManager(), factory.getPermissionQueryManager(),
            factory.getRolePermissionManager(), factory.getOperatorPermissionManager(), factory.getOperatorRoleManager(),
            factory.getOperatorRoleGroupManager(), factory.getPermissionCheckManager(), factory.getRunTimePermissionCheckManager(),
            factory.getMenuManager(), factory.getProductManager(), factory.getProductOrderManager(),
            factory.getOperatorContainerManager(), factory.getOperatorTypeManager(), factory.getOpObjectContainerManager(),
            factory.getOpObjectTypeManager()};
        for (int i = 0; i < managers.length; i++) {
            // The message carries the array index, so a failure points at the getter in that
            // position of the list above.
            assertNotNull("manager " + i, managers[i]);
        }
    }
}
