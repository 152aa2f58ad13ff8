/*
 * Checks PermissionQueryManager against the operators, roles and grants that
 * PermissionCheckManagerTest.makeData writes before each test. Each test asks about what an
 * operator or a role holds itself and expects grants reached only through a role or a parent role
 * not to count. Denied or ended grants are expected to count as not held either. The factory and
 * connection come from SecurityTestBase and are shared with the fixture.
 */
package com.cyveno.sysmanage.security.services;

import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.E1;
import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.E2;
import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.P;
import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.emp;
import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.role;
import static com.cyveno.sysmanage.security.services.PermissionCheckManagerTest.visit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.SecurityTestBase;

import org.junit.Before;
import org.junit.Test;

/** Permission queries on the data of PermissionCheckManagerTest: an operator's or a role's own grants only. */
public class PermissionQueryManagerTest extends SecurityTestBase {

    private PermissionQueryManager q;

    @Before
    public void data() throws Exception {
        // The fixture is built through this test's own factory and connection, so the queries
        // below read the same data.
        PermissionCheckManagerTest.makeData(factory, conn);
        q = factory.getPermissionQueryManager();
    }

    @Test
    public void roleNosOfTheOperatorItself() throws Exception {
        // assertArrayEquals checks both length and order, so any role beyond rChild in the result,
        // such as a role reached through it, fails the test.
        assertArrayEquals(new int[] {PermissionCheckManagerTest.rChild.getNo()}, q.getRoleNosInProductByOperatorSelf(emp(E1), P, conn));
    }

    @Test
    public void operatorSelfPermission() throws Exception {
        // E2 holds mDirect directly, while its grants on mDenied and mEnded are expected to read
        // as not held.
        assertTrue(q.checkOperatorSelfPermission(emp(E2), visit(PermissionCheckManagerTest.mDirect), conn));
        assertFalse("denied", q.checkOperatorSelfPermission(emp(E2), visit(PermissionCheckManagerTest.mDenied), conn));
        assertFalse("ended", q.checkOperatorSelfPermission(emp(E2), visit(PermissionCheckManagerTest.mEnded), conn));
        // E1 reaches mRole only through its role, so a self-only check must answer false.
        assertFalse("only through a role", q.checkOperatorSelfPermission(emp(E1), visit(PermissionCheckManagerTest.mRole), conn));
    }

    @Test
    public void roleSelfPermission() throws Exception {
        assertTrue(q.checkRoleSelfPermission(role(PermissionCheckManagerTest.rChild), visit(PermissionCheckManagerTest.mRole), conn));
        assertFalse("only its parent has it", q.checkRoleSelfPermission(role(PermissionCheckManagerTest.rChild), visit(PermissionCheckManagerTest.mParent), conn));
        RolePermissionManager grants = factory.getRolePermissionManager();
        // Granting and then denying the same permission on rChild must leave it not held, as
        // checked just below.
        grants.grantRolePermission(PermissionCheckManagerTest.OP, PermissionCheckManagerTest.rChild, visit(PermissionCheckManagerTest.mDenied), conn);
        grants.denyRolePermission(PermissionCheckManagerTest.OP, PermissionCheckManagerTest.rChild, visit(PermissionCheckManagerTest.mDenied), conn);
        assertFalse("granted, then denied", q.checkRoleSelfPermission(role(PermissionCheckManagerTest.rChild), visit(PermissionCheckManagerTest.mDenied), conn));
        // The deny on mDenied must not disturb rChild's separate grant on mRole.
        assertTrue("only granted", q.checkRoleSelfPermission(role(PermissionCheckManagerTest.rChild), visit(PermissionCheckManagerTest.mRole), conn));
        // A null role must raise FLException; the AssertionError thrown otherwise is not an
        // FLException, so it escapes the catch and fails the test.
        try {
            q.checkRoleSelfPermission(null, visit(PermissionCheckManagerTest.mRole), conn);
            throw new AssertionError("no role accepted");
        } catch (FLException e) {
            // 角色参数不能为空.
        }
    }
}
