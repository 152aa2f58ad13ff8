/*
 * Tests RoleGroupManager: adding, renaming, listing and removing role groups in a domain, adding
 * roles to them, and refusing changes that would break a rule. A group with members must not be
 * removed until its roles are taken out, and a role that is mutually exclusive with a member must
 * not join. Each test takes a fresh domain number, so per-domain counts see only its own rows.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class RoleGroupManagerTest extends SecurityTestBase {

    private static final int OP = 4406;
    private static final int PRODUCT = 8;
    /**
     * Static so the counter survives JUnit's new instance per test, giving domains 42001, 42002
     * and so on.
     */
    private static int seq = 0;

    private int domain;
    private RoleGroupManager rgm;

    @Before
    public void setUp() {
        domain = 42000 + (++seq);
        rgm = factory.getRoleGroupManager();
    }

    /**
     * Parent -PRODUCT puts the role at the top of PRODUCT's tree, as RoleManagerTest does for its
     * top roles; the number addRole assigns is returned.
     */
    private int role(String name) throws Exception {
        RolePrincipal r = new RolePrincipal();
        r.setName(name);
        r.setProductNo(PRODUCT);
        r.setDomainNo(domain);
        r.setParentRoleNo(-PRODUCT);
        factory.getRoleManager().addRole(OP, r, conn);
        return r.getNo();
    }

    /**
     * The group object is returned after add has given it its number.
     */
    private RoleGroup group(String name) throws Exception {
        RoleGroup g = new RoleGroup();
        g.setGroupName(name);
        g.setDomainNo(domain);
        rgm.add(OP, g, conn);
        return g;
    }

    @Test
    public void defineRoleGroups() throws Exception {
        RoleGroup g = group("g");
        group("h");
        g.setGroupName("g2");
        rgm.update(OP, g, conn);
        assertEquals("g2", rgm.loadByNo(g.getGroupNo(), conn).getGroupName());
        // Two groups, because the domain is new to this test.
        assertEquals(2, rgm.getAllRoleGroupUnderDomain(domain, conn).length);

        int a = role("a");
        int b = role("b");
        rgm.addRole(OP, g.getGroupNo(), a, conn);
        rgm.addRole(OP, g.getGroupNo(), b, conn);
        assertEquals(2, rgm.getAllRolesUnderGroup(g.getGroupNo(), conn).length);
        // Removal while the group has members must be refused with this message; it succeeds only
        // after both roles are removed.
        try {
            rgm.remove(OP, g.getGroupNo(), conn);
            fail("a group with roles was removed");
        } catch (AppException e) {
            assertEquals("该角色组被使用不能被删除", e.getMessage());
        }
        rgm.removeRole(OP, g.getGroupNo(), a, conn);
        rgm.removeRole(OP, g.getGroupNo(), b, conn);
        assertEquals(0, rgm.getAllRolesUnderGroup(g.getGroupNo(), conn).length);
        rgm.remove(OP, g.getGroupNo(), conn);
        assertEquals(null, rgm.loadByNo(g.getGroupNo(), conn));
    }

    @Test
    public void mutuallyExclusiveRoleIsRefused() throws Exception {
        RoleGroup g = group("g");
        int a = role("a");
        int b = role("b");
        int c = role("c");
        rgm.addRole(OP, g.getGroupNo(), a, conn);
        // a and b have been exclusive for an hour, while c and a become exclusive only in an hour
        // and are given in the other order. Both b and c must still be refused.
        factory.getRoleManager().setMutexRoles(OP, a, b, new Date(System.currentTimeMillis() - 3600000L), null, conn);
        factory.getRoleManager().setMutexRoles(OP, c, a, new Date(System.currentTimeMillis() + 3600000L), null, conn);
        for (int r : new int[] {b, c}) {
            try {
                rgm.addRole(OP, g.getGroupNo(), r, conn);
                fail("a role exclusive with a member was added");
            } catch (AppException e) {
                // After each refusal the group must still hold only a.
                assertEquals(1, rgm.getAllRolesUnderGroup(g.getGroupNo(), conn).length);
            }
        }
    }
}
