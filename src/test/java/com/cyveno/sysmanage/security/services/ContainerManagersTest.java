/*
 * Each test builds its own rows through helpers that register through the managers on the test's
 * connection. It then checks loading, updating, listing and removal, or that a refused call raises
 * AppException with an exact message. Nothing is committed, so SecurityTestBase's rollback removes
 * every row afterwards. unique keeps names apart between tests and runs, and each menuContainer
 * call takes its own block of ten menu numbers, so containers never see one another's menus.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.OpObject;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.Test;

/**
 * Operator types, operator containers, op-object types and op-object containers, through the
 * managers the factory hands out. Operators are registered over TAB_EMPLOYEE_ACCOUNT, op-objects
 * over TAB_MENU (a tree: a top menu's parent is -1), each container limited to its own menus.
 */
public class ContainerManagersTest extends SecurityTestBase {

    /**
     * Operator number passed first to every manager write call in this class.
     */
    private static final int OPERATOR = 1;
    /**
     * Domain used for object listing, role rows and permission checks.
     */
    private static final int DOMAIN = 3;

    /**
     * Added to nanoTime so two calls in the same nanosecond still get different names.
     */
    private static int seq = 0;
    /** Menu numbers of this class: far above those TABF_MENU_NO hands out. */
    private static int nextMenuNo = 950000;

    private static String unique(String prefix) {
        // Yields names such as optype-<nanos>-1, optype-<nanos>-2, with seq counting calls across
        // all tests in the JVM.
        return prefix + "-" + System.nanoTime() + "-" + (++seq);
    }

    /**
     * Runs one statement, then asks for LAST_INSERT_ID on the same connection. After an insert
     * into an auto-increment table this is the new key; after any other statement it keeps
     * whatever the connection last inserted, so most callers ignore the result.
     */
    private int sql(String sql) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sql);
            try (ResultSet rs = st.executeQuery("SELECT LAST_INSERT_ID()")) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Later code reads t.getNo() as the stored number, so it relies on registration filling in the
     * object it was given.
     */
    private OperatorType operatorType() throws Exception {
        OperatorType t = new OperatorType();
        t.setName(unique("optype"));
        factory.getOperatorTypeManager().registerOperatorType(OPERATOR, t, conn);
        return t;
    }

    /**
     * Each container gets a new operator type of its own, so deleting one container's type never
     * touches another's.
     */
    private OperatorContainer employeeContainer() throws Exception {
        OperatorContainer c = new OperatorContainer();
        c.setOperatorType(operatorType());
        c.setName(unique("opcont"));
        c.setTableName("TAB_EMPLOYEE_ACCOUNT");
        c.setIdColName("emp_no");
        c.setNameColName("emp_name");
        c.setDomainColName("domain_no");
        factory.getOperatorContainerManager().registerOperatorContainer(OPERATOR, c, conn);
        return c;
    }

    private OpObjectType opObjectType() throws Exception {
        OpObjectType t = new OpObjectType();
        t.setName(unique("objtype"));
        HashMap actions = new HashMap();
        // Keys are decimal weight strings, not Integers; weight 2 as write is what the in-use and
        // duplicate tests rely on.
        actions.put("1", "read");
        actions.put("2", "write");
        t.setActions(actions);
        factory.getOpObjectTypeManager().registerOpObjectType(OPERATOR, t, conn);
        return t;
    }

    /** Menus root, root.mid and root.mid.leaf (numbers base+1..3) and a container over them. */
    private OpObjectContainer menuContainer() throws Exception {
        int base = nextMenuNo;
        // Worked example: the first call has base 950000, making menus 950001 (parent -1), 950002
        // (parent 950001) and 950003 (parent 950002), all with product_no 950000; the next call
        // starts at 950010.
        nextMenuNo += 10;
        String[] names = {"root", "mid", "leaf"};
        for (int i = 1; i <= 3; i++) {
            // Start dates are fixed in the past and end dates left null, so all three menus are in
            // effect at the check's date.
            sql("insert into TAB_MENU (menu_no, menu_name, product_no, parent_menu_no, eff_date) values ("
                + (base + i) + ", '" + names[i - 1] + "', " + base + ", " + (i == 1 ? -1 : base + i - 1) + ", '2000-01-01')");
        }
        OpObjectContainer c = new OpObjectContainer();
        c.setOpObjectType(opObjectType());
        c.setName(unique("objcont"));
        c.setTableName("TAB_MENU");
        c.setIdColName("menu_no");
        c.setNameColName("menu_name");
        c.setPidColName("parent_menu_no");
        c.setEffDateColName("eff_date");
        c.setIneffDateColName("ineff_date");
        c.setUpdateDateColName("update_date");
        // Limits the container to the three menus of this block, which is why getAllOpObject later
        // finds exactly three.
        c.setLimitCondition("product_no=" + base);
        c.setProductNo(base);
        // Grants then count for ancestors, which grantsPassUpTheDatedTree checks.
        c.setAuthPassDirection(EnumAuthPassDirection.UP);
        factory.getOpObjectContainerManager().registerOpObjectContainer(OPERATOR, c, conn);
        return c;
    }

    /**
     * Like Runnable, but may throw checked exceptions, so lambdas can wrap manager calls that
     * declare Exception.
     */
    private interface Call {
        void run() throws Exception;
    }

    /** The call must be refused with an AppException carrying this message. */
    private static void refused(String expected, Call call) throws Exception {
        try {
            call.run();
            fail("not refused: " + expected);
        } catch (AppException e) {
            assertEquals(expected, e.getMessage());
        }
    }

    @Test
    public void operatorTypes() throws Exception {
        OperatorTypeManager m = factory.getOperatorTypeManager();
        OperatorType t = operatorType();
        assertEquals(t.getName(), m.loadByNo(t.getNo(), conn).getName());
        t.setName(unique("renamed"));
        // Updates by number with the new name; the loadByName lookup below proves the rename was
        // stored under the same number.
        m.updateOperatorType(OPERATOR, t, conn);
        assertEquals(t.getNo(), m.loadByName(t.getName(), conn).getNo());
        boolean listed = false;
        for (OperatorType o : m.getAllOperatorType(conn)) {
            // Stays true once any listed type matches, whatever follows.
            listed |= o.getNo() == t.getNo();
        }
        assertTrue(listed);
        m.deleteOperatorType(OPERATOR, new int[] {t.getNo()}, conn);
        // A deleted number loads as null rather than throwing.
        assertNull(m.loadByNo(t.getNo(), conn));
    }

    @Test
    public void operatorContainers() throws Exception {
        OperatorContainerManager m = factory.getOperatorContainerManager();
        OperatorContainer c = employeeContainer();
        OperatorContainer loaded = m.loadByNo(c.getNo(), conn);
        assertEquals("TAB_EMPLOYEE_ACCOUNT", loaded.getTableName());
        assertEquals("emp_no", loaded.getIdColName());
        assertEquals(c.getOperatorType().getNo(), loaded.getOperatorType().getNo());
        // A container registered without a direction comes back as NOT.
        assertTrue(loaded.getAuthPassDirection() == EnumAuthPassDirection.NOT);
        c.setAuthPassDirection(EnumAuthPassDirection.UP);
        c.setLimitCondition("emp_name<>''");
        m.updateOperatorContainer(OPERATOR, c, conn);
        assertTrue(m.loadByName(c.getName(), conn).getAuthPassDirection() == EnumAuthPassDirection.UP);
        assertEquals(c.getLimitCondition(), m.loadByNo(c.getNo(), conn).getLimitCondition());
        boolean listed = false;
        for (OperatorContainer o : m.getAllOperatorContainer(conn)) {
            listed |= o.getNo() == c.getNo();
        }
        assertTrue(listed);
        m.removeOperatorContainer(OPERATOR, new int[] {c.getNo()}, conn);
        assertNull(m.loadByNo(c.getNo(), conn));
    }

    @Test
    public void opObjectTypesAndActions() throws Exception {
        OpObjectTypeManager m = factory.getOpObjectTypeManager();
        OpObjectType t = opObjectType();
        // Looked up with the string "2" because the keys are strings.
        assertEquals("write", m.loadByNo(t.getNo(), conn).getActions().get("2"));
        t.setName(unique("renamed"));
        m.updateOpObjectType(OPERATOR, t, conn);
        assertEquals(t.getNo(), m.loadByName(t.getName(), conn).getNo());
        m.addAuth(OPERATOR, t.getNo(), 4, "delete", conn);
        // After adding weight 4 and deleting weight 2, the map must be exactly {1=read, 4=delete}.
        m.deleteAuth(OPERATOR, t.getNo(), 2, conn);
        HashMap expected = new HashMap();
        expected.put("1", "read");
        expected.put("4", "delete");
        assertEquals(expected, m.loadByNo(t.getNo(), conn).getActions());
        boolean listed = false;
        for (OpObjectType o : m.getAllOpObjectType(conn)) {
            listed |= o.getNo() == t.getNo() && o.getActions().equals(expected);
        }
        assertTrue(listed);
        m.removeOpObjectType(OPERATOR, t.getNo(), conn);
        assertNull(m.loadByNo(t.getNo(), conn));
        // Removing the type must also remove its action rows.
        assertEquals(0, count("select count(*) from TAB_OPOBJECT_AUTH where type_no=" + t.getNo()));
    }

    @Test
    public void opObjectContainersAndTheirObjects() throws Exception {
        OpObjectContainerManager m = factory.getOpObjectContainerManager();
        OpObjectContainer c = menuContainer();
        int base = c.getProductNo();
        OpObjectContainer loaded = m.loadByNo(c.getNo(), conn);
        assertEquals("TAB_MENU", loaded.getTableName());
        assertEquals("parent_menu_no", loaded.getPidColName());
        assertTrue(loaded.getAuthPassDirection() == EnumAuthPassDirection.UP);
        c.setLimitCondition("product_no=" + base + " and menu_name<>'x' and menu_name<>''");
        m.updateOpObjectContainer(OPERATOR, c, conn);
        assertEquals(c.getLimitCondition(), m.loadByName(c.getName(), conn).getLimitCondition());
        // Exactly one container per product, because each menuContainer call uses a fresh base as
        // its product number.
        OpObjectContainer[] ofProduct = m.getProductOpObjectContainer(base, conn);
        assertEquals(1, ofProduct.length);
        assertEquals(c.getNo(), ofProduct[0].getNo());
        boolean listed = false;
        for (OpObjectContainer o : m.getAllOpObjectContainer(conn)) {
            listed |= o.getNo() == c.getNo();
        }
        assertTrue(listed);
        OpObject[] objects = m.getAllOpObject(c.getNo(), DOMAIN, conn);
        assertEquals(3, objects.length);
        HashMap paths = new HashMap();
        for (OpObject o : objects) {
            paths.put(o.getName(), o.getFullNo());
        }
        // full_no joins numbers from the root down with dots: for base 950000 the leaf is
        // 950001.950002.950003 and the root is just 950001.
        assertEquals((base + 1) + "." + (base + 2) + "." + (base + 3), paths.get("leaf"));
        assertEquals(String.valueOf(base + 1), paths.get("root"));
        m.deleteOpObjectContainer(OPERATOR, new int[] {c.getNo()}, conn);
        assertNull(m.loadByNo(c.getNo(), conn));
    }

    /** The schema's foreign keys on a container's type_no refuse the delete (MariaDB error 1451). */
    @Test
    public void typesOfARegisteredContainerAreRefused() throws Exception {
        OperatorContainer operators = employeeContainer();
        // The expected message embeds the type's number, so it must match the number registration
        // assigned.
        refused("编号为" + operators.getOperatorType().getNo() + "的操作员类型在使用中，不能被删除",
            () -> factory.getOperatorTypeManager().deleteOperatorType(OPERATOR, new int[] {operators.getOperatorType().getNo()}, conn));
        OpObjectContainer objects = menuContainer();
        refused("编号为" + objects.getOpObjectType().getNo() + "的操作对象类型在使用中，不能被删除",
            () -> factory.getOpObjectTypeManager().removeOpObjectType(OPERATOR, objects.getOpObjectType().getNo(), conn));
    }

    @Test
    public void containersAndActionsInUseAreRefused() throws Exception {
        OperatorContainer operators = employeeContainer();
        OpObjectContainer objects = menuContainer();
        sql("insert into TAB_OPERATOR_ROLE (role_no, operator_container_no, operator_no) values (1, " + operators.getNo() + ", 1)");
        // Both link rows point at the new containers, and the role row uses weight 2, which makes
        // deleteAuth(…, 2, …) below an action in use.
        sql("insert into TAB_OPOBJECT_ROLE (opobject_container_no, opobject_no, role_no, auth) values (" + objects.getNo() + ", 1, 1, 2)");
        refused("操作员容器已被使用，不能删除",
            () -> factory.getOperatorContainerManager().removeOperatorContainer(OPERATOR, new int[] {operators.getNo()}, conn));
        refused("操作对象容器已被使用，不能删除",
            () -> factory.getOpObjectContainerManager().deleteOpObjectContainer(OPERATOR, new int[] {objects.getNo()}, conn));
        refused("权限已经被使用，不能删除",
            () -> factory.getOpObjectTypeManager().deleteAuth(OPERATOR, objects.getOpObjectType().getNo(), 2, conn));
    }

    @Test
    public void badRegistrationsAreRefused() throws Exception {
        OperatorType empty = new OperatorType();
        empty.setName("");
        // A name that is empty is refused before anything is written.
        refused("未正确传入操作员类型名称", () -> factory.getOperatorTypeManager().registerOperatorType(OPERATOR, empty, conn));
        OperatorContainer c = new OperatorContainer();
        c.setOperatorType(operatorType());
        c.setName(unique("opcont"));
        c.setTableName("TAB_EMPLOYEE_ACCOUNT");
        c.setIdColName("emp_no");
        // Registration checks the named columns against the table, and the message names both the
        // table and the missing column.
        c.setNameColName("no_such_col");
        refused("TAB_EMPLOYEE_ACCOUNT表中不存在no_such_col字段，请重新输入",
            () -> factory.getOperatorContainerManager().registerOperatorContainer(OPERATOR, c, conn));
        OpObjectType t = opObjectType();
        // Weight 2 already exists, so it is refused even under a new name.
        refused("权值定义重复，新建失败", () -> factory.getOpObjectTypeManager().addAuth(OPERATOR, t.getNo(), 2, "other", conn));
        // write already exists, so it is refused even with an unused weight 8.
        refused("权限名称定义重复，新建失败", () -> factory.getOpObjectTypeManager().addAuth(OPERATOR, t.getNo(), 8, "write", conn));
    }

    /**
     * With the pass direction UP, a grant on an object counts for its ancestors: the dated tree
     * below the checked object is read at the check's date, and an expired object drops out.
     */
    @Test
    public void grantsPassUpTheDatedTree() throws Exception {
        OpObjectContainer c = menuContainer();
        int base = c.getProductNo();
        // A role row of the container's product, in the test domain, with parent -1; sql returns
        // its new auto-increment number.
        int role = sql("insert into TAB_ROLE (role_name, domain_no, product_no, parent_role_no, base) values ('"
            + unique("role") + "', " + DOMAIN + ", " + base + ", -1, 0)");
        // The grant is on the leaf (base+3) with weight 1, while the checks below ask about the
        // root (base+1).
        sql("insert into TAB_OPOBJECT_ROLE (opobject_container_no, opobject_no, role_no, auth, product_no, domain_no, audit_flag)"
            + " values (" + c.getNo() + ", " + (base + 3) + ", " + role + ", 1, " + base + ", " + DOMAIN + ", 1)");
        PermissionQueryManager q = factory.getPermissionQueryManager();
        assertTrue(q.checkRoleSelfPermission(new RolePrincipal(role, DOMAIN),
            new InternalPermission(new OpObject(base + 1, c.getNo(), DOMAIN), 1), conn));
        // Giving the leaf an end date in the past drops it from the tree read at the check's date,
        // so the grant no longer reaches the root.
        sql("update TAB_MENU set ineff_date='2001-01-01' where menu_no=" + (base + 3));
        assertFalse(q.checkRoleSelfPermission(new RolePrincipal(role, DOMAIN),
            new InternalPermission(new OpObject(base + 1, c.getNo(), DOMAIN), 1), conn));
    }
}
