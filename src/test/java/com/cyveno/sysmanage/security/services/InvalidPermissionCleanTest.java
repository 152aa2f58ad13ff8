/*
 * Each test gives a new operator three grants that were made and then withdrawn, plus one role
 * that stays. It runs the clean-up and checks that the withdrawn grants left the live tables and
 * each left exactly one history row. The kept role must stay live. The first test calls each
 * manager's cleanInactive directly on the test connection. The second test builds the scheduled
 * Spring task and runs it once on its own connection, so the data must be committed first.
 */
package com.cyveno.sysmanage.security.services;

import static com.cyveno.sysmanage.security.services.OperatorPermissionManagerTest.newObject;
import static com.cyveno.sysmanage.security.services.OperatorPermissionManagerTest.perm;
import static com.cyveno.sysmanage.security.services.OperatorRoleGroupManagerTest.newGroup;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.DOMAIN;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.newEmployee;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.newRole;
import static com.cyveno.sysmanage.security.services.OperatorRoleManagerTest.same;
import static org.junit.Assert.assertEquals;

import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Statement;
import java.util.TimerTask;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class InvalidPermissionCleanTest extends SecurityTestBase {

    /**
     * Gives the operator a role, a role group and a permission that have ended (granted, then
     * removed) and a role that goes on.
     */
    private OperatorPrincipal operatorWithEndedGrants() throws Exception {
        // newEmployee, newRole, newGroup and newObject come from other tests of this package and
        // write on the same connection.
        OperatorPrincipal op = newEmployee(factory, conn);
        int ended = newRole(factory, conn), kept = newRole(factory, conn);
        RoleGroup group = new RoleGroup(newGroup(factory, conn), DOMAIN);
        OpObject object = newObject(factory, conn);
        factory.getOperatorRoleManager().grantOperatorRole(9, same(op), new RolePrincipal(kept, DOMAIN), conn);
        // Granting and then removing the same role leaves one ended row, which clean-up is
        // expected to move to history.
        factory.getOperatorRoleManager().grantOperatorRole(9, same(op), new RolePrincipal(ended, DOMAIN), conn);
        factory.getOperatorRoleManager().removeOperatorRole(9, same(op), new RolePrincipal(ended, DOMAIN), conn);
        factory.getOperatorRoleGroupManager().grantOperatorRoleGroup(9, same(op), group, conn);
        // The group and the permission follow the same grant-then-remove pattern, so each should
        // end up as one history row.
        factory.getOperatorRoleGroupManager().removeOperatorRoleGroup(9, same(op), conn);
        factory.getOperatorPermissionManager().grantOperatorPermission(9, same(op), perm(object, 1), conn);
        factory.getOperatorPermissionManager().removeOperatorPermissions(9, same(op), conn);
        return op;
    }

    /**
     * Expects one live kept role, one role history row, and no live group or permission rows with
     * one history row each.
     */
    private void assertArchived(OperatorPrincipal op) throws Exception {
        String operator = " where operator_no=" + op.getNo();
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLE" + operator + " and ineff_date is null"));
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLE_HIS" + operator));
        assertEquals(0, count("select count(*) from TAB_OPERATOR_ROLEGROUP" + operator));
        assertEquals(1, count("select count(*) from TAB_OPERATOR_ROLEGROUP_HIS" + operator));
        assertEquals(0, count("select count(*) from TAB_OPOBJECT_OPERATOR" + operator));
        assertEquals(1, count("select count(*) from TAB_OPOBJECT_OPERATOR_HIS" + operator));
    }

    @Test
    public void cleanInactiveMovesEndedGrantsToHistory() throws Exception {
        OperatorPrincipal op = operatorWithEndedGrants();
        String operator = " where operator_no=" + op.getNo();
        try (Statement st = conn.createStatement()) {
            // Back-dates the group row's start and end so the history row can later be matched on
            // this exact end date.
            st.executeUpdate("update TAB_OPERATOR_ROLEGROUP set eff_date='2000-01-01', ineff_date='2000-01-02'" + operator);
        }
        // Each manager cleans its own table, so all three calls are needed before assertArchived
        // holds.
        factory.getOperatorRoleManager().cleanInactive(conn);
        factory.getOperatorRoleGroupManager().cleanInactive(conn);
        factory.getOperatorPermissionManager().cleanInactive(conn);
        assertArchived(op);
        // The history row must keep the end date set above instead of taking a new one.
        assertEquals("the group's own end is kept", 1, count("select count(*) from TAB_OPERATOR_ROLEGROUP_HIS" + operator + " and ineff_date='2000-01-02'"));
    }

    /**
     * The Spring file schedules the bean invalidPermissionCleanHandler; a plain bean factory over
     * the same file makes that bean (and what it needs, not the scheduler) and the test calls its
     * run(), as the scheduler does, on the task's own connection.
     */
    @Test
    public void theScheduledCleanTaskDoesTheSameOnItsOwnConnection() throws Exception {
        OperatorPrincipal op = operatorWithEndedGrants();
        // The task works on its own connection and sees only committed rows; these rows therefore
        // stay in the database after this test's rollback.
        conn.commit();
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions("classpath:forbsm/forlink-security-services-config.xml");
        // Calling run directly performs one pass now instead of waiting for the timer.
        beans.getBean("invalidPermissionCleanHandler", TimerTask.class).run();
        assertArchived(op);
    }
}
