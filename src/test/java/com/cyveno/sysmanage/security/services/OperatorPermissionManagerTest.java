/*
 * Tests the operator-permission manager on the database. Each test makes an employee operator with
 * OperatorRoleManagerTest's static helpers and an op-object with newObject. It then grants,
 * requests, audits, denies, queries and removes permissions through
 * factory.getOperatorPermissionManager() on the connection inherited from SecurityTestBase. Every
 * call gets a new principal and permission from same, perm or fresh. Each step uses its own action
 * number (1, 2, 4 or 8) so its records can be told apart. Results are checked through the
 * manager's own queries and by counting rows in TAB_OPOBJECT_OPERATOR and its history table.
 */
package com.cyveno.sysmanage.security.services;

import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.DOMAIN;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.HOUR;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.newEmployee;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.next;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.same;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.om.OperatorPermission;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import org.junit.Test;

public class OperatorPermissionManagerTest extends SecurityTestBase {

    /**
     * Registers an op-object type and a container of product 8 over TAB_MEMBER_ACCOUNT (no date
     * columns) through their managers and adds one member account of DOMAIN as the object.
     */
    static OpObject newObject(SecurityConfigurationFactory factory, Connection conn) throws Exception {
        // One number from next() serves as the account's emp_no and in the type and container
        // names, so the returned OpObject matches the inserted row and the names don't clash
        // within one JVM.
        int no = next();
        OpObjectType type = new OpObjectType();
        type.setName("objtype-" + no);
        factory.getOpObjectTypeManager().registerOpObjectType(1, type, conn);
        OpObjectContainer container = new OpObjectContainer();
        container.setName("member-" + no);
        container.setOpObjectType(type);
        container.setTableName("TAB_MEMBER_ACCOUNT");
        container.setIdColName("emp_no");
        container.setNameColName("emp_name");
        container.setDomainColName("domain_no");
        container.setProductNo(8);
        // The number is read back from the container after this call, so registration must leave
        // the new number on the object passed in.
        factory.getOpObjectContainerManager().registerOpObjectContainer(1, container, conn);
        // The account row is written with plain JDBC on the test connection; the domain_no it gets
        // is the DOMAIN the returned object carries.
        try (PreparedStatement st = conn.prepareStatement(
                "insert into TAB_MEMBER_ACCOUNT(emp_no,emp_name,domain_no,status) values (?,?,?,'1')")) {
            st.setInt(1, no);
            st.setString(2, "m" + no);
            st.setInt(3, DOMAIN);
            st.executeUpdate();
        }
        return new OpObject(no, container.getNo(), DOMAIN);
    }

    /** A fresh permission on the same object: the managers load the object in place. */
    static InternalPermission perm(OpObject object, int action) {
        return new InternalPermission(fresh(object), action);
    }

    /**
     * Rebuilds the object from its number, its container's number and DOMAIN. Queries given this
     * object alone, with no action, match the records of every action on it.
     */
    static OpObject fresh(OpObject object) {
        return new OpObject(object.getNo(), object.getOpObjectContainer().getNo(), DOMAIN);
    }

    private OperatorPermissionManager manager() {
        return factory.getOperatorPermissionManager();
    }

    /**
     * Returns the operator's audited, passed records for one action on the object. Callers read
     * [0] when one record is expected and check for length 0 after a removal.
     */
    private OperatorPermission[] passed(OperatorPrincipal op, OpObject object, int action) throws Exception {
        return manager().getPassedAuditedOperatorPermission(same(op), perm(object, action), conn);
    }

    @Test
    public void grantsRequestsAuditsDeniesQueriesAndRemovesPermissionsOfAnOperator() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        OpObject object = newObject(factory, conn);
        int objects = object.getOpObjectContainer().getNo();
        // Both dates lie in the future: start is an hour from now and end an hour after that.
        // Stored dates come back to the second, so seconds() truncates them before comparing; for
        // example, 1234567 ms compares as 1234000.
        long start = System.currentTimeMillis() + HOUR, end = start + HOUR;

        // An undated grant comes back with a null ineffective date. The dated grant keeps both its
        // dates.
        manager().grantOperatorPermission(9, same(op), perm(object, 1), conn);
        manager().grantOperatorPermission(9, same(op), perm(object, 2), new Date(start), new Date(end), conn);
        assertNull(passed(op, object, 1)[0].getIneffDate());
        assertEquals(seconds(start), passed(op, object, 2)[0].getEffDate().getTime());
        assertEquals(seconds(end), passed(op, object, 2)[0].getIneffDate().getTime());

        // A request returns the sequence number of its pending record, which the unaudited query
        // then shows.
        int rejected = manager().requestGrantOperatorPermission(9, same(op), perm(object, 4), conn);
        assertEquals(rejected, manager().getUnAuditedOperatorPermission(same(op), perm(object, 4), conn)[0].getSeqNo());
        // The rejected request is checked in the history table, where exactly one row with this
        // sequence number carries the UNPASSED flag.
        manager().auditOperatorPermission(9, rejected, EnumAuditFlag.UNPASSED, conn);
        assertEquals(1, count("select count(*) from TAB_OPOBJECT_OPERATOR_HIS where audit_flag=" + EnumAuditFlag.UNPASSED.toInt() + " and seq_no=" + rejected));
        // A second request for action 4 gives only a start date. Right after it, one unaudited
        // record is left on the object, because the first request was already rejected.
        int accepted = manager().requestGrantOperatorPermission(9, same(op), perm(object, 4), new Date(start), null, conn);
        assertEquals(1, manager().getUnAuditedOperatorPermission(same(op), fresh(object), conn).length);
        manager().auditOperatorPermission(9, accepted, EnumAuditFlag.PASSED, conn);
        // The denial counts among the passed records. The four found below are actions 1 and 2,
        // the accepted action 4 and this action 8.
        manager().denyOperatorPermission(9, same(op), perm(object, 8), conn);

        // The record queries: by operator and object, by operator container and permission, by
        // object container and domain, and those in force by operator, object container and action.
        assertEquals(4, manager().getPassedAuditedOperatorPermission(same(op), fresh(object), conn).length);
        // Only the action-4 record matches the operator container and that permission. The count
        // of 4 by object container follows from the container holding this one object only.
        assertEquals(1, manager().getPassedAuditedOperatorPermission(op.getOperatorContainer().getNo(), perm(object, 4), conn).length);
        assertEquals(4, manager().getPassedAuditedOperatorPermission(objects, DOMAIN, conn).length);
        assertEquals(1, manager().getPassedAuditedOperatorPermission(same(op), objects, 1, conn).length);

        // Removal works three ways in turn: by operator and permission, by sequence number, and
        // everything the operator holds.
        manager().removeOperatorPermission(9, same(op), perm(object, 1), conn);
        assertEquals(0, passed(op, object, 1).length);
        manager().removeOperatorPermission(9, accepted, conn);
        assertEquals(0, passed(op, object, 4).length);
        manager().removeOperatorPermissions(9, same(op), conn);
        assertEquals(0, manager().getPassedAuditedOperatorPermission(same(op), fresh(object), conn).length);
        // The queries now return nothing, yet two of the operator's rows stay in the table, so
        // removal ends some records rather than deleting them.
        assertEquals(2, count("select count(*) from TAB_OPOBJECT_OPERATOR where operator_no=" + op.getNo()));
    }

    @Test
    public void removesTheGrantAndTheDenialOfAnActionAndAllOnAnObject() throws Exception {
        // A second operator holds a grant on the same object. This shows that removal by object
        // reaches operators besides op.
        OperatorPrincipal op = newEmployee(factory, conn), other = newEmployee(factory, conn);
        OpObject object = newObject(factory, conn);
        manager().grantOperatorPermission(9, same(op), perm(object, 1), conn);
        // Action 1 is both granted and denied, so the removal below by container and action must
        // take both records.
        manager().denyOperatorPermission(9, same(op), perm(object, 1), conn);
        manager().grantOperatorPermission(9, same(op), perm(object, 2), conn);
        manager().grantOperatorPermission(9, same(other), perm(object, 2), conn);

        // Only op's records for action 1 in this object container go. The action-2 grant is left,
        // as getAuth() shows.
        manager().removeOperatorPermissions(9, same(op), object.getOpObjectContainer().getNo(), 1, conn);
        OperatorPermission[] left = manager().getPassedAuditedOperatorPermission(same(op), fresh(object), conn);
        assertEquals(1, left.length);
        assertEquals(2, left[0].getAuth());

        // Removal by object alone clears every operator's records on it, op's and other's alike.
        manager().removeOperatorPermissions(9, fresh(object), conn);
        assertEquals(0, manager().getPassedAuditedOperatorPermission(same(other), fresh(object), conn).length);
        assertEquals(0, manager().getPassedAuditedOperatorPermission(same(op), fresh(object), conn).length);
    }

    @Test
    public void aRequestWithoutDatesLogsTheProductNumber() throws Exception {
        OperatorPrincipal op = newEmployee(factory, conn);
        // A fresh user id makes the log count below match only this call's entry.
        int userId = next();
        manager().requestGrantOperatorPermission(userId, same(op), perm(newObject(factory, conn), 1), conn);
        // The undated request logs the id passed as its first argument and product 8, the product
        // that newObject set on the object's container.
        assertEquals(1, count("select count(*) from bsm_log where operator_id='" + userId
            + "' and product_no='8' and description='请求授予操作员权限'"));
    }
}
