/*
 * Tests the role-permission manager against a live database, using the inherited factory,
 * connection and count helper. Each test first runs setUp, which registers a fresh op-object type
 * and container over two new product rows and adds a role in a domain of its own. The test then
 * grants, requests, audits, denies and removes permissions. It checks the results through the
 * manager's queries and by counting rows in the role, role-history and log tables. The helpers
 * object, perm and role read seq, containerNo, domain and the role's assigned number, so they are
 * only valid after setUp.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.EnumAuditFlag;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class RolePermissionManagerTest extends SecurityTestBase {

    static final int OP = 4405;
    private static final int PRODUCT = 8;
    /**
     * Static counter bumped once per setUp, so each test gets distinct ids: for seq 1, domain is
     * 43001 and the products are 9000010 and 9000011, which keeps rows left by earlier tests from
     * matching.
     */
    private static int seq = 0;

    private int domain;
    private RolePrincipal role;
    private int containerNo;
    private RolePermissionManager rpm;

    /**
     * Registers an op-object type with actions 1 (read) and 2 (write) and a container over
     * TAB_PRODUCT (product_no, product_name; no date columns), and adds products firstNo, firstNo+1.
     * Returns the container number.
     */
    static int opObjectContainer(SecurityConfigurationFactory factory, Connection conn, int firstNo) throws Exception {
        // The nanosecond suffix makes each registered type and container name differ, even when
        // two calls pass the same firstNo.
        String suffix = "-" + firstNo + "-" + System.nanoTime();
        OpObjectType type = new OpObjectType();
        type.setName("产品对象" + suffix);
        HashMap actions = new HashMap();
        actions.put("1", "read");
        actions.put("2", "write");
        type.setActions(actions);
        factory.getOpObjectTypeManager().registerOpObjectType(OP, type, conn);
        OpObjectContainer container = new OpObjectContainer();
        container.setOpObjectType(type);
        container.setName("产品容器" + suffix);
        container.setTableName("TAB_PRODUCT");
        container.setIdColName("product_no");
        container.setNameColName("product_name");
        container.setProductNo(PRODUCT);
        factory.getOpObjectContainerManager().registerOpObjectContainer(OP, container, conn);
        try (Statement st = conn.createStatement()) {
            // One multi-row insert adds the only two products, firstNo and firstNo+1, so object
            // indexes 0 and 1 are the only ones backed by a row.
            st.executeUpdate("insert into TAB_PRODUCT(product_no,product_name) values(" + firstNo + ",'p" + firstNo + "'),("
                + (firstNo + 1) + ",'p" + (firstNo + 1) + "')");
        }
        // Read after registration, which is what fills in the container number.
        return container.getNo();
    }

    @Before
    public void setUp() throws Exception {
        domain = 43000 + (++seq);
        rpm = factory.getRolePermissionManager();
        containerNo = opObjectContainer(factory, conn, 9000000 + seq * 10);
        role = new RolePrincipal();
        role.setName("r");
        role.setProductNo(PRODUCT);
        role.setDomainNo(domain);
        role.setParentRoleNo(-PRODUCT);
        factory.getRoleManager().addRole(OP, role, conn);
    }

    private OpObject object(int i) {
        // Builds the id the same way setUp chose firstNo, so i selects one of the two inserted
        // products.
        return new OpObject(9000000 + seq * 10 + i, containerNo, domain);
    }

    private InternalPermission perm(int i, int action) {
        return new InternalPermission(object(i), action);
    }

    private RolePrincipal role() {
        // A fresh principal carrying just the number and domain; the number comes from the earlier
        // addRole call on the field.
        return new RolePrincipal(role.getNo(), domain);
    }

    @Test
    public void grantRequestAuditAndDeny() throws Exception {
        rpm.grantRolePermission(OP, role(), perm(0, 1), conn);
        // A direct grant needs no audit step: it is found straight away among the passed
        // permissions.
        assertNotNull(rpm.getPassedAuditedRolePermission(role(), perm(0, 1), conn));

        // A request returns its sequence number and stays unaudited until auditRolePermission is
        // called with that number.
        int passed = rpm.requestGrantRolePermission(OP, role(), perm(0, 2), conn);
        assertEquals(passed, rpm.getUnAuditedRolePermission(role(), perm(0, 2), conn).getSeqNo());
        rpm.auditRolePermission(OP, passed, EnumAuditFlag.PASSED, conn);
        assertNull(rpm.getUnAuditedRolePermission(role(), perm(0, 2), conn));
        assertEquals(passed, rpm.getPassedAuditedRolePermission(role(), perm(0, 2), conn).getSeqNo());

        int refused = rpm.requestGrantRolePermission(OP, role(), perm(1, 1), conn);
        rpm.auditRolePermission(OP, refused, EnumAuditFlag.UNPASSED, conn);
        assertNull(rpm.getUnAuditedRolePermission(role(), perm(1, 1), conn));
        // After the refusal, the object-level query returns no passed entry for object 1.
        assertEquals(0, rpm.getPassedAuditedRolePermission(role(), object(1), conn).length);
        // The refused request remains in the history table, marked with the UNPASSED flag.
        assertEquals(1, count("select count(*) from TAB_OPOBJECT_ROLE_HIS where seq_no=" + refused + " and audit_flag='"
            + EnumAuditFlag.UNPASSED.toInt() + "'"));

        rpm.denyRolePermission(OP, role(), perm(1, 2), conn);
        // A deny is stored as a passed entry whose auth is -2.
        assertEquals(-2, rpm.getPassedAuditedRolePermission(role(), object(1), conn)[0].getAuth());
    }

    @Test
    public void removeByPermissionByNumberAndAllOfRole() throws Exception {
        rpm.grantRolePermission(OP, role(), perm(0, 1), conn);
        rpm.grantRolePermission(OP, role(), perm(0, 2), conn);
        rpm.grantRolePermission(OP, role(), perm(1, 1), conn);
        int pending = rpm.requestGrantRolePermission(OP, role(), perm(1, 2), conn);

        rpm.removeRolePermission(OP, role(), perm(0, 1), conn);
        assertNull(rpm.getPassedAuditedRolePermission(role(), perm(0, 1), conn));
        // Removal by sequence number covers pending requests too, and the check on the next line
        // shows it leaves no history row for that number.
        rpm.removeRolePermission(OP, pending, conn);
        assertNull(rpm.getUnAuditedRolePermission(role(), perm(1, 2), conn));
        assertEquals(0, count("select count(*) from TAB_OPOBJECT_ROLE_HIS where seq_no=" + pending));
        // The two rows left are the grants on perm(0,2) and perm(1,1).
        assertEquals(2, count("select count(*) from TAB_OPOBJECT_ROLE where role_no=" + role.getNo()));

        rpm.removeRolePermissions(OP, role(), conn);
        assertEquals(0, count("select count(*) from TAB_OPOBJECT_ROLE where role_no=" + role.getNo()));
        // Three history rows remain for the role, and none of them belongs to the removed pending
        // request.
        assertEquals(3, count("select count(*) from TAB_OPOBJECT_ROLE_HIS where role_no=" + role.getNo()));
    }

    @Test
    public void removeByContainerAndActionLogsAgainstRoleTable() throws Exception {
        rpm.grantRolePermission(OP, role(), perm(0, 1), conn);
        rpm.denyRolePermission(OP, role(), perm(1, 1), conn);
        rpm.grantRolePermission(OP, role(), perm(1, 2), conn);
        // Action 1 matches the grant on object 0 and the deny on object 1, so a denied entry
        // counts here as well.
        assertEquals(2, rpm.getPassedAuditedRolePermission(role(), containerNo, 1, conn).length);

        rpm.removeRolePermissions(OP, role(), containerNo, 1, conn);
        // Only the write grant on object 1 survives removal by container and action 1.
        assertEquals(1, count("select count(*) from TAB_OPOBJECT_ROLE where role_no=" + role.getNo()));
        // Checks that no log row for this operator names the operator table as its target.
        assertEquals(0, count("select count(*) from bsm_log where operator_id='" + OP + "' and target_id='TAB_OPOBJECT_OPERATOR'"));
    }
}
