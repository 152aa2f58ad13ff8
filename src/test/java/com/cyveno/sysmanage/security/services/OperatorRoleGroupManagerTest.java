/*
 * Tests the operator-role-group manager. Operators, roles and unique numbers come from
 * OperatorRoleManagerTest's static helpers, and newGroup adds role groups through
 * RoleGroupManager. The first test runs a full cycle for one operator: direct and dated grants, a
 * rejected and an accepted request, then three kinds of removal. It checks each step with the
 * manager's passed and unaudited queries and with row counts in TAB_OPERATOR_ROLEGROUP and its
 * history table. The second test checks that a group is refused when it holds a role mutually
 * exclusive with one the operator already has.
 */
package com.cyveno.sysmanage.security.services;

import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.DOMAIN;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.HOUR;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.newEmployee;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.newRole;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.same;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRoleGroup;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.util.Date;

import org.junit.Test;

public class OperatorRoleGroupManagerTest extends SecurityTestBase {

    /** Adds a role group of DOMAIN holding the given roles through RoleGroupManager. */
    static int newGroup(SecurityConfigurationFactory factory, Connection conn, int... roleNos) throws Exception {
        // Groups are named from the shared sequence, so groups made in one JVM don't share a name.
        RoleGroup group = new RoleGroup();
        group.setGroupName("group-" + OperatorRoleManagerTest.next());
        group.setDomainNo(DOMAIN);
        factory.getRoleGroupManager().add(1, group, conn);
        // With no role numbers the group stays empty, as in the first test.
        for (int roleNo : roleNos) {
            factory.getRoleGroupManager().addRole(1, group.getGroupNo(), roleNo, conn);
        }
        // The number is read back from the group object, so add must set it there.
        return group.getGroupNo();
    }

    private OperatorRoleGroupManager manager() {
        return factory.getOperatorRoleGroupManager();
    }

    private OperatorRoleGroup[] passed(OperatorPrincipal op, int groupNo) throws Exception {
        // Each query gets a new RoleGroup built from the number and DOMAIN.
        return manager().getPassedAuditedOperatorRoleGroup(same(op), new RoleGroup(groupNo, DOMAIN), conn);
    }

    private OperatorRoleGroup[] unAudited(OperatorPrincipal op, int groupNo) throws Exception {
        return manager().getUnAuditedOperatorRoleGroup(same(op), new RoleGroup(groupNo, DOMAIN), conn);
    }

    @Test
    public void grantsRequestsAuditsAndRemovesTheRoleGroupsOfAnOperator() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        // Each of the three empty groups has its own use: g1 takes an undated grant, g2 a future
        // dated grant and g3 the requests.
        int g1 = newGroup(factory, conn), g2 = newGroup(factory, conn), g3 = newGroup(factory, conn);
        // Start is an hour ahead and end an hour later; seconds() truncates both to match the
        // stored precision.
        long start = System.currentTimeMillis() + HOUR, end = start + HOUR;

        manager().grantOperatorRoleGroup(9, same(op), new RoleGroup(g1, DOMAIN), conn);
        manager().grantOperatorRoleGroup(9, same(op), new RoleGroup(g2, DOMAIN), new Date(start), new Date(end), conn);
        assertNull(passed(op, g1)[0].getIneffDate());
        assertEquals(seconds(start), passed(op, g2)[0].getEffDate().getTime());
        assertEquals(seconds(end), passed(op, g2)[0].getIneffDate().getTime());

        // The request's sequence number is the key for the unaudited lookup, the audit and the
        // history count.
        int rejected = manager().requestGrantOperatorRoleGroup(9, same(op), new RoleGroup(g3, DOMAIN), conn);
        assertEquals(rejected, unAudited(op, g3)[0].getSeqNo());
        manager().auditOperatorRoleGroup(9, rejected, EnumAuditFlag.UNPASSED, conn);
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLEGROUP_HIS where audit_flag=" + EnumAuditFlag.UNPASSED.toInt() + " and seq_no=" + rejected));
        // The second request for g3 has a start date and no end. Once audited as PASSED it leaves
        // the unaudited list and shows as a passed record with the same sequence number.
        int accepted = manager().requestGrantOperatorRoleGroup(9, same(op), new RoleGroup(g3, DOMAIN), new Date(start), null, conn);
        manager().auditOperatorRoleGroup(9, accepted, EnumAuditFlag.PASSED, conn);
        assertEquals(0, unAudited(op, g3).length);
        assertEquals(accepted, passed(op, g3)[0].getSeqNo());

        // Three kinds of removal follow: by operator and group, by sequence number, and all of the
        // operator's groups. One row of the operator stays in the table afterwards.
        manager().removeOperatorRoleGroup(9, same(op), new RoleGroup(g1, DOMAIN), conn);
        assertEquals(0, passed(op, g1).length);
        manager().removeOperatorRoleGroup(9, accepted, conn);
        assertEquals(0, passed(op, g3).length);
        manager().removeOperatorRoleGroup(9, same(op), conn);
        assertEquals(0, passed(op, g2).length);
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLEGROUP where operator_no=" + op.getNo()));
    }

    @Test
    public void refusesAGroupHoldingARoleExclusiveWithAHeldRole() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        int held = newRole(factory, conn), exclusive = newRole(factory, conn);
        // The exclusion starts an hour ago and has no end, so it is in force when the grants below
        // are made.
        factory.getRoleManager().setMutexRoles(1, held, exclusive, new Date(System.currentTimeMillis() - HOUR), null, conn);
        // The held role goes to the operator directly through the role manager, not through a
        // group.
        factory.getOperatorRoleManager().grantOperatorRole(9, same(op), new RolePrincipal(held, DOMAIN), conn);
        int group = newGroup(factory, conn, exclusive);

        // The grant must throw AppException and write no row for the operator in the role-group
        // table.
        try {
            manager().grantOperatorRoleGroup(9, same(op), new RoleGroup(group, DOMAIN), conn);
            fail("a group with a role exclusive with a held one was granted");
        } catch (AppException e) {
            assertEquals(0, count("select count(*) from TAB_OPERATOR_ROLEGROUP where operator_no=" + op.getNo()));
        }
    }
}
