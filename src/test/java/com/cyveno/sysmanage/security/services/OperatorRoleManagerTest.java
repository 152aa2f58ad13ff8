/*
 * Tests the operator-role manager and holds the static helpers the other operator grant tests
 * import. These are next for unique numbers, newEmployee for an operator over
 * TAB_EMPLOYEE_ACCOUNT, same for new principals, newRole for roles and seconds for comparing
 * dates. The tests cover four things: the grant, request, audit and remove cycle; merging of
 * overlapping dated grants into one record; refusal of a mutually exclusive role within its time
 * frame; and refusal of a null role and of an audit to NOTAUDITED. All data goes through the
 * factory's managers on the inherited connection, except the account rows, which are written with
 * JDBC.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.MutuxRoleAlreadyExistsException;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.OperatorRole;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class OperatorRoleManagerTest extends SecurityTestBase {

    /** Domain of every operator, role and object made by the operator grant tests. */
    static final int DOMAIN = 60;
    /**
     * One hour in milliseconds (60 × 60 × 1000); the tests place dates whole hours from now.
     */
    static final long HOUR = 3600000L;
    /** Unique numbers and names for the operator grant tests (the clean-up test commits its data). */
    private static final AtomicInteger SEQ = new AtomicInteger(6000000);

    static int next() {
        // Numbers are handed out atomically and the first is 6000001, since the counter is
        // incremented before it is read.
        return SEQ.incrementAndGet();
    }

    /**
     * Shared set-up of the operator grant tests: registers an operator type and a container over
     * TAB_EMPLOYEE_ACCOUNT through their managers and adds one employee account of DOMAIN.
     */
    static OperatorPrincipal newEmployee(SecurityConfigurationFactory factory, Connection conn) throws Exception {
        // The same number becomes the account's emp_no, the principal's number and part of the
        // type and container names.
        int no = next();
        OperatorType type = new OperatorType();
        type.setName("type-" + no);
        factory.getOperatorTypeManager().registerOperatorType(1, type, conn);
        OperatorContainer container = new OperatorContainer();
        container.setName("emp-" + no);
        container.setOperatorType(type);
        container.setTableName("TAB_EMPLOYEE_ACCOUNT");
        container.setIdColName("emp_no");
        container.setNameColName("emp_name");
        container.setDomainColName("domain_no");
        // The container's number, read afterwards for the principal, must have been set on this
        // object by registration.
        factory.getOperatorContainerManager().registerOperatorContainer(1, container, conn);
        // The account row is written with plain JDBC on the test connection, with status '1' and
        // domain DOMAIN.
        try (PreparedStatement st = conn.prepareStatement(
                "insert into TAB_EMPLOYEE_ACCOUNT(emp_no,emp_name,emp_acct,domain_no,status) values (?,?,?,?,'1')")) {
            st.setInt(1, no);
            st.setString(2, "e" + no);
            st.setString(3, "a" + no);
            st.setInt(4, DOMAIN);
            st.executeUpdate();
        }
        return new OperatorPrincipal(no, container.getNo(), DOMAIN);
    }

    /** A fresh principal for the same operator: the managers load principals in place. */
    static OperatorPrincipal same(OperatorPrincipal op) {
        // Rebuilds the principal from its number, its container's number and DOMAIN, so each
        // manager call gets an object no earlier call has loaded.
        return new OperatorPrincipal(op.getNo(), op.getOperatorContainer().getNo(), DOMAIN);
    }

    /** Adds a top-level role of product 8 in DOMAIN through RoleManager and returns its number. */
    static int newRole(SecurityConfigurationFactory factory, Connection conn) throws Exception {
        RolePrincipal role = new RolePrincipal();
        role.setName("role-" + next());
        role.setParentRoleNo(-1);
        role.setProductNo(8);
        role.setDomainNo(DOMAIN);
        factory.getRoleManager().addRole(1, role, conn);
        // The number is read back from the role, so addRole must leave it set there.
        return role.getNo();
    }

    /** A date to the second, as the DATETIME columns keep it. */
    static long seconds(long millis) {
        // Integer division drops the milliseconds: 1234567 becomes 1234, then 1234000. This
        // matches the dates read back from the columns.
        return millis / 1000 * 1000;
    }

    private OperatorRoleManager manager() {
        return factory.getOperatorRoleManager();
    }

    private OperatorRole[] passed(OperatorPrincipal op, int roleNo) throws Exception {
        return manager().getPassedAuditedOperatorRole(same(op), new RolePrincipal(roleNo, DOMAIN), conn);
    }

    private OperatorRole[] unAudited(OperatorPrincipal op, int roleNo) throws Exception {
        return manager().getUnAuditedOperatorRole(same(op), new RolePrincipal(roleNo, DOMAIN), conn);
    }

    @Test
    public void grantsRequestsAuditsAndRemovesTheRolesOfAnOperator() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        int r1 = newRole(factory, conn), r2 = newRole(factory, conn), r3 = newRole(factory, conn);
        // Start is an hour ahead and end an hour later, so the dated grant has not begun when the
        // removals run.
        long start = System.currentTimeMillis() + HOUR, end = start + HOUR;

        manager().grantOperatorRole(9, same(op), new RolePrincipal(r1, DOMAIN), conn);
        manager().grantOperatorRole(9, same(op), new RolePrincipal(r2, DOMAIN), new Date(start), new Date(end), conn);
        assertNull(passed(op, r1)[0].getIneffDate());
        assertEquals(seconds(start), passed(op, r2)[0].getEffDate().getTime());
        assertEquals(seconds(end), passed(op, r2)[0].getIneffDate().getTime());

        // The rejected request is checked in the history table, where one row with its sequence
        // number carries the UNPASSED flag.
        int rejected = manager().requestGrantOperatorRole(9, same(op), new RolePrincipal(r3, DOMAIN), conn);
        assertEquals(rejected, unAudited(op, r3)[0].getSeqNo());
        manager().auditOperatorRole(9, rejected, EnumAuditFlag.UNPASSED, conn);
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLE_HIS where audit_flag=" + EnumAuditFlag.UNPASSED.toInt() + " and seq_no=" + rejected));
        // The accepted request has only a start date. After the PASSED audit it leaves the
        // unaudited list and shows as a passed record with its sequence number.
        int accepted = manager().requestGrantOperatorRole(9, same(op), new RolePrincipal(r3, DOMAIN), new Date(start), null, conn);
        manager().auditOperatorRole(9, accepted, EnumAuditFlag.PASSED, conn);
        assertEquals(0, unAudited(op, r3).length);
        assertEquals(accepted, passed(op, r3)[0].getSeqNo());

        // One role (started: ended now), one record (not started yet: deleted), then all the rest.
        manager().removeOperatorRole(9, same(op), new RolePrincipal(r1, DOMAIN), conn);
        assertEquals(0, passed(op, r1).length);
        manager().removeOperatorRole(9, accepted, conn);
        assertEquals(0, passed(op, r3).length);
        manager().removeOperatorRole(9, same(op), conn);
        assertEquals(0, passed(op, r2).length);
        // The single row left is r1's, which had already started. The records of r3 and r2 had not
        // started, so they went.
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLE where operator_no=" + op.getNo()));
    }

    @Test
    public void mergesOverlappingTimeFramesIntoOneRecord() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        int role = newRole(factory, conn);
        long now = System.currentTimeMillis();

        // The frames [now+1h, now+3h] and [now+2h, now+5h] overlap. They must come back as one
        // record spanning now+1h to now+5h, with a single history row for the operator.
        manager().grantOperatorRole(9, same(op), new RolePrincipal(role, DOMAIN), new Date(now + HOUR), new Date(now + 3 * HOUR), conn);
        manager().grantOperatorRole(9, same(op), new RolePrincipal(role, DOMAIN), new Date(now + 2 * HOUR), new Date(now + 5 * HOUR), conn);

        OperatorRole[] records = passed(op, role);
        assertEquals(1, records.length);
        assertEquals(seconds(now + HOUR), records[0].getEffDate().getTime());
        assertEquals(seconds(now + 5 * HOUR), records[0].getIneffDate().getTime());
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLE_HIS where operator_no=" + op.getNo()));
    }

    @Test
    public void refusesMutuallyExclusiveRolesAndBadArguments() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        int held = newRole(factory, conn), exclusive = newRole(factory, conn);
        long now = System.currentTimeMillis();
        // The exclusion is in force from an hour ago with no end. The held role runs from now to
        // now+1h.
        factory.getRoleManager().setMutexRoles(1, held, exclusive, new Date(now - HOUR), null, conn);
        manager().grantOperatorRole(9, same(op), new RolePrincipal(held, DOMAIN), new Date(now), new Date(now + HOUR), conn);

        try {
            // An undated grant starts now, inside the held role's frame, so it must throw
            // MutuxRoleAlreadyExistsException and leave no passed record.
            manager().grantOperatorRole(9, same(op), new RolePrincipal(exclusive, DOMAIN), conn);
            fail("a role exclusive with a held one was granted");
        } catch (MutuxRoleAlreadyExistsException e) {
            assertEquals(0, passed(op, exclusive).length);
        }
        // Outside the held role's time frame the same role may be granted.
        manager().grantOperatorRole(9, same(op), new RolePrincipal(exclusive, DOMAIN), new Date(now + 2 * HOUR), null, conn);
        assertEquals(1, passed(op, exclusive).length);

        try {
            // A null role must throw SysException.
            manager().grantOperatorRole(9, same(op), null, conn);
            fail("a grant without a role was taken");
        } catch (SysException e) {
            // refused by the manager's argument check
        }
        // The request is made for the held role, so its unaudited record can be looked up after
        // the refused audit.
        int request = manager().requestGrantOperatorRole(9, same(op), new RolePrincipal(held, DOMAIN), new Date(now), new Date(now + HOUR), conn);
        try {
            // NOTAUDITED is not a valid audit result; the call must throw AppException and leave
            // the request unaudited.
            manager().auditOperatorRole(9, request, EnumAuditFlag.NOTAUDITED, conn);
            fail("an audit to NOTAUDITED was taken");
        } catch (AppException e) {
            assertEquals(request, unAudited(op, held)[0].getSeqNo());
        }
    }
}
