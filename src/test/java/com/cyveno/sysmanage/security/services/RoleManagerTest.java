/*
 * Tests RoleManager on role trees and the rules around them. It covers full numbers (role numbers
 * joined by dots from the top), rename and reparent, the three delete tactics, ancestry and group
 * checks, the life of mutually exclusive pairs, and lookups from a role to its operators,
 * permissions and groups. Each test takes its own domain. Helpers add and reload roles, build
 * expected paths, register an employee operator over TAB_EMPLOYEE_ACCOUNT, and switch the impl's
 * delete tactic around a single removal.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.services.impl.RoleManagerImpl;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class RoleManagerTest extends SecurityTestBase {

    private static final int OP = 4404;
    private static final int PRODUCT = 8;
    /**
     * One day in milliseconds, 86,400,000, as a long for date arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Written into the employee's delete_time and parsed back when checking the operator's end
     * date.
     */
    private static final String END = "2099-12-31 00:00:00";
    private static int seq = 0;

    private int domain;
    private RoleManager rm;

    @Before
    public void setUp() {
        // Domains 41001, 41002 and so on; the static counter spans test instances.
        domain = 41000 + (++seq);
        rm = factory.getRoleManager();
    }

    /** Adds a role of PRODUCT in this test's domain and reads it back. */
    private RolePrincipal role(String name, int parentNo) throws Exception {
        RolePrincipal r = new RolePrincipal();
        r.setName(name);
        r.setProductNo(PRODUCT);
        r.setDomainNo(domain);
        r.setParentRoleNo(parentNo);
        rm.addRole(OP, r, conn);
        // The stored copy is returned, so tests compare the full number the store holds.
        return rm.loadByNo(r.getNo(), conn);
    }

    /**
     * Roles numbered 5, 6 and 7 give "5.6.7"; the first number gets no leading dot.
     */
    private static String path(RolePrincipal... roles) {
        StringBuilder sb = new StringBuilder();
        for (RolePrincipal r : roles) {
            sb.append(sb.length() == 0 ? "" : ".").append(r.getNo());
        }
        return sb.toString();
    }

    /**
     * Registers an operator type and a container over TAB_EMPLOYEE_ACCOUNT whose end date column is
     * delete_time, and adds employee empNo of this test's domain, whose account ends at END.
     */
    private OperatorPrincipal employee(int empNo) throws Exception {
        OperatorType type = new OperatorType();
        // The nanoTime suffix keeps type and container names distinct between calls.
        type.setName("员工-" + empNo + "-" + System.nanoTime());
        factory.getOperatorTypeManager().registerOperatorType(OP, type, conn);
        OperatorContainer container = new OperatorContainer();
        container.setOperatorType(type);
        container.setName("员工容器-" + empNo + "-" + System.nanoTime());
        container.setTableName("TAB_EMPLOYEE_ACCOUNT");
        container.setIdColName("emp_no");
        container.setNameColName("emp_name");
        container.setDomainColName("domain_no");
        container.setIneffDateColName("delete_time");
        factory.getOperatorContainerManager().registerOperatorContainer(OP, container, conn);
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("insert into TAB_EMPLOYEE_ACCOUNT(emp_no,emp_name,domain_no,status,delete_time) values("
                + empNo + ",'张三'," + domain + ",'1','" + END + "')");
        }
        // The principal points at the new container, so role lookups can resolve the name and
        // dates from the employee row.
        return new OperatorPrincipal(empNo, container.getNo(), domain);
    }

    /** Removes the role with the given delete tactic and puts the configured tactic 0 back. */
    private void remove(int tactic, RolePrincipal r) throws Exception {
        ((RoleManagerImpl) rm).setDelTactic(tactic);
        // finally restores tactic 0 even when removal throws, so later removals use the refusing
        // tactic.
        try {
            rm.removeRole(OP, r.getNo(), conn);
        } finally {
            ((RoleManagerImpl) rm).setDelTactic(0);
        }
    }

    @Test
    public void defineRoles() throws Exception {
        RolePrincipal top = role("top", -PRODUCT);
        RolePrincipal mid = role("mid", top.getNo());
        RolePrincipal leaf = role("leaf", mid.getNo());
        assertEquals(path(top, mid, leaf), leaf.getFullNo());
        // The inner role is expected under number 7321, the digits of 7 and 321 together, with
        // full number top.7321.
        rm.addInnerRole(OP, 7, top.getNo(), 321, domain, "inner", conn);
        assertEquals(top.getNo() + ".7321", rm.loadByNo(7321, conn).getFullNo());

        leaf.setName("leaf2");
        leaf.setParentRoleNo(top.getNo());
        // updateRole changes the name and moves leaf under top; changeParentRole then moves it
        // back under mid.
        rm.updateRole(OP, leaf, conn);
        assertEquals("leaf2", rm.loadByNo(leaf.getNo(), conn).getName());
        assertEquals(path(top, leaf), rm.loadByNo(leaf.getNo(), conn).getFullNo());
        leaf.setParentRoleNo(mid.getNo());
        rm.changeParentRole(OP, leaf, conn);
        assertEquals(path(top, mid, leaf), rm.loadByNo(leaf.getNo(), conn).getFullNo());

        // Four roles in the domain include the inner one, yet only three are expected for PRODUCT.
        assertEquals(4, rm.getDomainRole(domain, conn).length);
        assertEquals(3, rm.getDomainProductRole(domain, PRODUCT, conn).length);

        // An empty name is refused before anything else is checked, with the message below.
        RolePrincipal unnamed = new RolePrincipal();
        unnamed.setName("");
        unnamed.setProductNo(PRODUCT);
        unnamed.setParentRoleNo(top.getNo());
        try {
            rm.addRole(OP, unnamed, conn);
            fail("a role without a name was added");
        } catch (AppException e) {
            assertEquals("未正确传入角色名称", e.getMessage());
        }
    }

    @Test
    public void removeTacticsFollowTheWholeSubtree() throws Exception {
        RolePrincipal top = role("top", -PRODUCT);
        RolePrincipal a = role("a", top.getNo());
        RolePrincipal b = role("b", a.getNo());
        RolePrincipal c = role("c", b.getNo());

        // Tactic 0 refuses to remove b, because c is its child.
        try {
            rm.removeRole(OP, b.getNo(), conn);
            fail("tactic 0 removed a role with a child");
        } catch (AppException e) {
            assertEquals("角色有子角色,不能被删除", e.getMessage());
        }

        // Tactic 2 removes a and lifts b to top, and every full number below is rewritten: c
        // becomes top.b.c.
        remove(2, a);
        assertNull(rm.loadByNo(a.getNo(), conn));
        assertEquals(top.getNo(), rm.loadByNo(b.getNo(), conn).getParentRoleNo());
        assertEquals(path(top, b), rm.loadByNo(b.getNo(), conn).getFullNo());
        assertEquals(path(top, b, c), rm.loadByNo(c.getNo(), conn).getFullNo());

        // Tactic 1 removes b together with c; top is untouched.
        remove(1, b);
        assertNull(rm.loadByNo(b.getNo(), conn));
        assertNull(rm.loadByNo(c.getNo(), conn));
        assertNotNull(rm.loadByNo(top.getNo(), conn));
    }

    @Test
    public void ancestryAndGroupChecks() throws Exception {
        RolePrincipal top = role("top", -PRODUCT);
        RolePrincipal mid = role("mid", top.getNo());
        RolePrincipal leaf = role("leaf", mid.getNo());
        RolePrincipal other = role("other", -PRODUCT);

        // The ancestry check holds across two levels and with the arguments in either order.
        assertTrue(rm.isChildAndParent(top.getNo(), leaf.getNo(), conn));
        assertTrue(rm.isChildAndParent(leaf.getNo(), top.getNo(), conn));
        assertFalse(rm.isChildAndParent(leaf.getNo(), other.getNo(), conn));
        assertTrue(rm.hasSameAncestor(mid.getNo(), leaf.getNo(), conn));
        // leaf and other sit under different top roles, so they share no ancestor.
        assertFalse(rm.hasSameAncestor(leaf.getNo(), other.getNo(), conn));

        RoleGroup group = new RoleGroup();
        group.setGroupName("g");
        group.setDomainNo(domain);
        factory.getRoleGroupManager().add(OP, group, conn);
        factory.getRoleGroupManager().addRole(OP, group.getGroupNo(), leaf.getNo(), conn);
        factory.getRoleGroupManager().addRole(OP, group.getGroupNo(), other.getNo(), conn);
        assertTrue(rm.isInSameGroup(leaf.getNo(), other.getNo(), conn));
        // mid is not in the group, so it shares none with other.
        assertFalse(rm.isInSameGroup(mid.getNo(), other.getNo(), conn));
        // Members of one group must not be made exclusive, even though they share no ancestor.
        try {
            rm.setMutexRoles(OP, leaf.getNo(), other.getNo(), new Date(), null, conn);
            fail("roles of one group were made mutually exclusive");
        } catch (AppException e) {
            assertEquals("角色属于同一角色组，不能形成互斥关系", e.getMessage());
        }
    }

    @Test
    public void mutuallyExclusiveRoles() throws Exception {
        RolePrincipal a = role("a", -PRODUCT);
        RolePrincipal b = role("b", -PRODUCT);
        RolePrincipal c = role("c", -PRODUCT);
        RolePrincipal d = role("d", -PRODUCT);
        RolePrincipal aChild = role("aChild", a.getNo());
        Date now = new Date();
        // b, c and d can be made exclusive with a; aChild, as a descendant, is not a candidate.
        assertEquals(3, rm.getRoleCanBeMutex(a.getNo(), conn).length);

        // The pair starts yesterday with no end; the check below passes the two roles in the other
        // order.
        rm.setMutexRoles(OP, a.getNo(), b.getNo(), new Date(now.getTime() - DAY), null, conn);
        assertTrue(rm.isEffMutexRoles(b.getNo(), a.getNo(), conn));
        assertEquals(b.getNo(), rm.getEffMutexRoles(a.getNo(), conn)[0].getNo());
        rm.updateEffMutexRolesIneffDate(OP, a.getNo(), b.getNo(), new Date(now.getTime() + DAY), conn);
        assertTrue(rm.isEffMutexRoles(a.getNo(), b.getNo(), conn));
        // Removing an effective pair is expected to move it to the ineffective list, from which
        // setInEffMutexRolesToEff restores it.
        rm.removeMutexRoles(OP, a.getNo(), b.getNo(), conn);
        assertEquals(0, rm.getEffMutexRoles(a.getNo(), conn).length);
        assertEquals(b.getNo(), rm.getInEffMutexRoles(a.getNo(), conn)[0].getNo());
        rm.setInEffMutexRolesToEff(OP, a.getNo(), b.getNo(), new Date(now.getTime() - DAY), null, conn);
        assertEquals(b.getNo(), rm.getEffMutexRoles(a.getNo(), conn)[0].getNo());
        // Setting the pair again while it is effective must be refused.
        try {
            rm.setMutexRoles(OP, a.getNo(), b.getNo(), now, new Date(now.getTime() + DAY), conn);
            fail("a pair with no end was set again inside its period");
        } catch (AppException e) {
            assertEquals("互斥角色对已经存在，不能重复设置", e.getMessage());
        }

        // The a–c pair starts tomorrow; once b and c are paired, d is the only candidate left.
        rm.setMutexRoles(OP, a.getNo(), c.getNo(), new Date(now.getTime() + DAY), null, conn);
        assertEquals(d.getNo(), rm.getRoleCanBeMutex(a.getNo(), conn)[0].getNo());
        // The pending pair is updated with its roles reversed, and the row stored as a then c must
        // now carry an end date.
        rm.updatePrepMutexRolesEffTime(OP, c.getNo(), a.getNo(), new Date(now.getTime() + 2 * DAY),
            new Date(now.getTime() + 3 * DAY), conn);
        assertEquals(1, count("select count(*) from TAB_ROLE_MUTEX where role_no_1=" + a.getNo() + " and role_no_2=" + c.getNo()
            + " and ineff_date is not null"));
        // Unlike the effective pair above, removing a pending pair deletes its row outright.
        rm.removeMutexRoles(OP, a.getNo(), c.getNo(), conn);
        assertEquals(0, count("select count(*) from TAB_ROLE_MUTEX where role_no_1=" + a.getNo() + " and role_no_2=" + c.getNo()));

        try {
            rm.setMutexRoles(OP, aChild.getNo(), a.getNo(), now, null, conn);
            fail("a role and its parent were made mutually exclusive");
        } catch (AppException e) {
            assertEquals("互为祖先子孙关系的角色不能设置为互斥", e.getMessage());
        }
        // The offset 9100100 keeps this employee's number apart from the 9100000 range used in
        // lookUpsFromOneRole.
        OperatorPrincipal employee = employee(9100100 + seq);
        factory.getOperatorRoleManager().grantOperatorRole(OP, employee, a, conn);
        factory.getOperatorRoleManager().grantOperatorRole(OP, employee, d, conn);
        try {
            // Two roles already held by one operator must not be made exclusive; the message names
            // both roles and the operator.
            rm.setMutexRoles(OP, a.getNo(), d.getNo(), now, null, conn);
            fail("two roles of one operator were made mutually exclusive");
        } catch (AppException e) {
            assertEquals("角色a,d已经被同时授予操作员张三,不能设置成互斥关系！", e.getMessage());
        }
    }

    @Test
    public void lookUpsFromOneRole() throws Exception {
        RolePrincipal top = role("top", -PRODUCT);
        RolePrincipal leaf = role("leaf", top.getNo());

        OperatorPrincipal employee = employee(9100000 + seq);
        factory.getOperatorRoleManager().grantOperatorRole(OP, employee, leaf, conn);

        // The operator's name and end date come from the employee row through the container, and
        // no start date is expected.
        OperatorPrincipal[] operators = rm.getRoleOperators(leaf.getNo(), conn);
        assertEquals(1, operators.length);
        assertEquals("张三", operators[0].getName());
        assertEquals(employee.getOperatorContainer().getNo(), operators[0].getOperatorContainer().getNo());
        assertNull(operators[0].getEffDate());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(END), operators[0].getIneffDate());

        int firstNo = 9200000 + seq * 10;
        // The container holds objects numbered from firstNo; the step of 10 per test keeps each
        // test's numbers apart.
        int objects = RolePermissionManagerTest.opObjectContainer(factory, conn, firstNo);
        RolePermissionManager rpm = factory.getRolePermissionManager();
        // top gets action 1 on firstNo and leaf action 2 on firstNo + 1.
        rpm.grantRolePermission(OP, new RolePrincipal(top.getNo(), domain),
            new InternalPermission(new OpObject(firstNo, objects, domain), 1), conn);
        rpm.grantRolePermission(OP, new RolePrincipal(leaf.getNo(), domain),
            new InternalPermission(new OpObject(firstNo + 1, objects, domain), 2), conn);
        // Two permissions for leaf means the one from top is counted; the self-only lookup below
        // returns only leaf's own grant.
        assertEquals(2, rm.getRolePermissions(leaf.getNo(), conn).length);
        InternalPermission[] own = rm.getRoleSelfPermissions(leaf.getNo(), conn);
        assertEquals(1, own.length);
        assertEquals("p" + (firstNo + 1), own[0].getResource().getName());
        assertEquals("write", own[0].getActionName());

        RoleGroup group = new RoleGroup();
        group.setGroupName("g");
        group.setDomainNo(domain);
        factory.getRoleGroupManager().add(OP, group, conn);
        factory.getRoleGroupManager().addRole(OP, group.getGroupNo(), leaf.getNo(), conn);
        // Adding leaf to a group makes that group appear in the role's group lookup.
        assertEquals("g", rm.getRoleGroup(leaf.getNo(), conn)[0].getGroupName());
    }
}
