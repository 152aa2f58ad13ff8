/*
 * Checks the two permission-check managers, the cached one and the run-time one, against one data
 * set. makeData builds that set, commits it and loads it into the cache with an incremental
 * update. The @Before hook calls makeData before every test, and the made flag, read inside the
 * synchronized method, stops a second build. assertChecks holds the answers both managers must
 * agree on. Other tests add data, commit it and run a cache task through runTask before asking the
 * cached manager, since the cache changes only when a task runs. runTask reaches the cache handler
 * by reflection. Every grant is a VISIT permission on a menu in container mc unless a test makes
 * its own container.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.EnumMenuAuth;
import com.cyveno.sysmanage.security.om.EnumMenuType;
import com.cyveno.sysmanage.security.om.InternalPermission;
import com.cyveno.sysmanage.security.om.Menu;
import com.cyveno.sysmanage.security.om.OpObjectContainer;
import com.cyveno.sysmanage.security.om.OpObjectType;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorPrincipal;
import com.cyveno.sysmanage.security.om.RoleGroup;
import com.cyveno.sysmanage.security.om.RolePrincipal;
import com.cyveno.sysmanage.security.spi.SecurityCacheHandler;
import com.cyveno.sysmanage.security.spi.impl.RunTimePermissionCheckHandlerDenyFirstImpl;
import com.cyveno.sysmanage.security.spi.impl.SecurityCacheFullUpdateHandlerImpl;
import com.cyveno.sysmanage.security.spi.impl.SecurityCacheIncrementalUpdateHandlerImpl;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

/**
 * Cached (permissionCheckManager) and run-time (runTimePermissionCheckManager) checks, the org
 * model behind the user checks and the permission cache, on one data set made once per JVM.
 */
public class PermissionCheckManagerTest extends SecurityTestBase {

    /**
     * OP goes as the first argument of every manager call. D and P share the number 880: D is the
     * domain of all data, P the product of its menus and roles.
     */
    static final int OP = 1, D = 880, P = 880, VISIT = EnumMenuAuth.VISIT.toInt();
    /** Employee accounts (container 1) and a member account (container 2). */
    static final int E1 = 880101, E2 = 880102, E3 = 880103, E4 = 880104, E5 = 880105, M1 = 880201;

    /**
     * The flag turns true only as makeData's last step, so a build that throws leaves it false.
     */
    static boolean made = false;
    /** Menu container of product P, domain container, menus. */
    static int mc, dc, mParent, mRole, mGroup, mDirect, mDenied, mEnded, mContainer, mDomain, mDomainOp, mProduct;
    /** Parent role, its child, a role in role group g. */
    static RolePrincipal rParent, rChild, rInGroup;
    /**
     * After add, g is replaced by the group loaded back from domain D. It is taken as [0], the
     * group just added.
     */
    static RoleGroup g;

    /** Makes the data through the managers (accounts, domain and order rows have none), commits and runs an incremental update. */
    static synchronized void makeData(SecurityConfigurationFactory factory, Connection conn) throws Exception {
        if (made) {
            return;
        }
        // Plain SQL writes the rows no manager makes: domain D, five employee accounts, one member
        // account, and an order of product P for D in force since a day ago.
        try (Statement st = conn.createStatement()) {
            st.execute("insert into TAB_DOMAIN values (" + D + ")");
            for (int e : new int[] {E1, E2, E3, E4, E5}) {
                st.execute("insert into TAB_EMPLOYEE_ACCOUNT (emp_no, emp_name, domain_no, status) values (" + e + ", 'e', " + D + ", 'T')");
            }
            st.execute("insert into TAB_MEMBER_ACCOUNT (emp_no, emp_name, domain_no, status) values (" + M1 + ", 'm', " + D + ", 'T')");
            st.execute("insert into TAB_PRODUCT_ORDER (domain_no, product_no, eff_date) values (" + D + ", " + P + ", now() - interval 1 day)");
        }
        // Container 1 is loaded, renamed and pointed at TAB_DOMAIN with domain_no as id and name,
        // then registered. The container read back by the new name is dc, whose operators are rows
        // of TAB_DOMAIN.
        OperatorContainer c = factory.getOperatorContainerManager().loadByNo(1, conn);
        c.setName("TAB_DOMAIN880");
        c.setTableName("TAB_DOMAIN");
        c.setIdColName("domain_no");
        c.setNameColName("domain_no");
        factory.getOperatorContainerManager().registerOperatorContainer(OP, c, conn);
        dc = factory.getOperatorContainerManager().loadByName("TAB_DOMAIN880", conn).getNo();
        // mc has no update-date column. The menus below are all top-level menus of P, and only
        // mProduct is flagged as a product menu.
        mc = menuContainer(factory, conn, "菜单880", P, null);
        mParent = menu(factory, conn, P, -1, false);
        mRole = menu(factory, conn, P, -1, false);
        mGroup = menu(factory, conn, P, -1, false);
        mDirect = menu(factory, conn, P, -1, false);
        mDenied = menu(factory, conn, P, -1, false);
        mEnded = menu(factory, conn, P, -1, false);
        mContainer = menu(factory, conn, P, -1, false);
        mDomain = menu(factory, conn, P, -1, false);
        mDomainOp = menu(factory, conn, P, -1, false);
        mProduct = menu(factory, conn, P, -1, true);
        // rParent and rInGroup take -P as parent number; rChild takes rParent's number as its
        // parent.
        rParent = role(factory, conn, "父880", -P);
        rChild = role(factory, conn, "子880", rParent.getNo());
        rInGroup = role(factory, conn, "组内880", -P);
        g = new RoleGroup();
        g.setGroupName("组880");
        g.setDomainNo(D);
        factory.getRoleGroupManager().add(OP, g, conn);
        g = factory.getRoleGroupManager().getAllRoleGroupUnderDomain(D, conn)[0];
        factory.getRoleGroupManager().addRole(OP, g.getGroupNo(), rInGroup.getNo(), conn);

        // Role grants: rParent visits mParent, rChild visits mRole and mProduct, rInGroup visits
        // mGroup. E1 holds rChild directly and rInGroup through g; M1 holds rChild.
        factory.getRolePermissionManager().grantRolePermission(OP, rParent, visit(mParent), conn);
        factory.getRolePermissionManager().grantRolePermission(OP, rChild, visit(mRole), conn);
        factory.getRolePermissionManager().grantRolePermission(OP, rChild, visit(mProduct), conn);
        factory.getRolePermissionManager().grantRolePermission(OP, rInGroup, visit(mGroup), conn);
        factory.getOperatorRoleManager().grantOperatorRole(OP, emp(E1), rChild, conn);
        factory.getOperatorRoleManager().grantOperatorRole(OP, member(M1), rChild, conn);
        factory.getOperatorRoleGroupManager().grantOperatorRoleGroup(OP, emp(E1), g, conn);
        // E2 gets three kinds of record: mDirect granted, mDenied granted then denied, and mEnded
        // granted then removed.
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E2), visit(mDirect), conn);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E2), visit(mDenied), conn);
        factory.getOperatorPermissionManager().denyOperatorPermission(OP, emp(E2), visit(mDenied), conn);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E2), visit(mEnded), conn);
        factory.getOperatorPermissionManager().removeOperatorPermission(OP, emp(E2), visit(mEnded), conn);
        // Abstract and domain operators: all of container 2 in D visits mContainer, domain D
        // visits mDomain, and operator D of container dc visits mDomainOp.
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, OperatorPrincipal.createContainerAbstractOperator(2, D), visit(mContainer), conn);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, OperatorPrincipal.createDomainAbstractOperator(D), visit(mDomain), conn);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, OperatorPrincipal.createConcreteOperator(D, dc, D), visit(mDomainOp), conn);
        // The data is committed before the cache task runs, because the task is not given this
        // connection.
        conn.commit();
        runTask(factory, false);
        made = true;
    }

    /**
     * The op-object type is loaded back by name to get its number, and the VISIT auth is added to
     * it. Then a TAB_MENU container with a parent column is registered for the product, and its
     * number is returned, read back by name.
     */
    static int menuContainer(SecurityConfigurationFactory factory, Connection conn, String name, int productNo, String updateDateColName) throws Exception {
        OpObjectType type = new OpObjectType();
        type.setName(name);
        factory.getOpObjectTypeManager().registerOpObjectType(OP, type, conn);
        type = factory.getOpObjectTypeManager().loadByName(name, conn);
        factory.getOpObjectTypeManager().addAuth(OP, type.getNo(), VISIT, "访问", conn);
        OpObjectContainer c = new OpObjectContainer();
        c.setOpObjectType(type);
        c.setName(name);
        c.setTableName("TAB_MENU");
        c.setIdColName("menu_no");
        c.setNameColName("menu_name");
        c.setPidColName("parent_menu_no");
        c.setUpdateDateColName(updateDateColName);
        c.setProductNo(productNo);
        factory.getOpObjectContainerManager().registerOpObjectContainer(OP, c, conn);
        return factory.getOpObjectContainerManager().loadByName(name, conn).getNo();
    }

    /**
     * The menu name carries System.nanoTime() so that each call adds a distinct menu. Each menu is
     * in force from a day back and names its own product as related product.
     */
    static int menu(SecurityConfigurationFactory factory, Connection conn, int productNo, int parentNo, boolean isProduct) throws Exception {
        Menu m = new Menu();
        m.setProductNo(productNo);
        m.setMenuName("菜单" + System.nanoTime());
        m.setType(EnumMenuType.EXEMENU);
        m.setParentMenuNo(parentNo);
        m.setRelatedProductNo(productNo);
        m.setIsProduct(isProduct);
        m.setEffDate(new Date(System.currentTimeMillis() - 86400000L));
        factory.getMenuManager().add(OP, m, conn);
        return m.getMenuNo();
    }

    /**
     * After addRole, the role is found by name among D's roles of P. A role that isn't found fails
     * with AssertionError, so names must be unique there.
     */
    static RolePrincipal role(SecurityConfigurationFactory factory, Connection conn, String name, int parentNo) throws Exception {
        RolePrincipal r = new RolePrincipal();
        r.setName(name);
        r.setProductNo(P);
        r.setDomainNo(D);
        r.setParentRoleNo(parentNo);
        factory.getRoleManager().addRole(OP, r, conn);
        for (RolePrincipal x : factory.getRoleManager().getDomainProductRole(D, P, conn)) {
            if (name.equals(x.getName())) {
                return x;
            }
        }
        throw new AssertionError(name);
    }

    static InternalPermission visit(int menuNo) {
        // The permission is on a menu of container mc in domain D, with the VISIT action.
        return InternalPermission.createConcretePermission(menuNo, mc, D, VISIT);
    }

    static OperatorPrincipal emp(int no) {
        // emp builds operators of container 1 (employees) and member of container 2, both in D.
        return OperatorPrincipal.createConcreteOperator(no, 1, D);
    }

    static OperatorPrincipal member(int no) {
        return OperatorPrincipal.createConcreteOperator(no, 2, D);
    }

    static RolePrincipal role(RolePrincipal r) {
        return RolePrincipal.createConcreteRole(r.getNo(), D);
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Runs a new instance of one of the scheduled tasks on the singleton securityCacheHandler,
     * reached through the cached manager (the factory does not expose the Spring context).
     */
    static void runTask(SecurityConfigurationFactory factory, boolean full) throws Exception {
        // Two reflective hops: the cached manager's permissionCheckHandler field, then that
        // handler's securityCacheHandler field.
        SecurityCacheHandler handler = (SecurityCacheHandler) field(field(factory.getPermissionCheckManager(), "permissionCheckHandler"), "securityCacheHandler");
        if (full) {
            // Each branch sets the shared handler on a new task and calls run() on the calling
            // thread, so the cache is updated when this returns.
            SecurityCacheFullUpdateHandlerImpl task = new SecurityCacheFullUpdateHandlerImpl();
            task.setSecurityCacheHandler(handler);
            task.run();
        } else {
            SecurityCacheIncrementalUpdateHandlerImpl task = new SecurityCacheIncrementalUpdateHandlerImpl();
            task.setSecurityCacheHandler(handler);
            task.run();
        }
    }

    @Before
    public void data() throws Exception {
        makeData(factory, conn);
    }

    /** What both managers answer alike. */
    private void assertChecks(PermissionCheckManager m) throws Exception {
        // rChild visits mRole through its own grant but not mDirect, which only E2 holds as an
        // operator grant.
        assertTrue(m.checkRolePermission(role(rChild), visit(mRole), conn));
        assertFalse(m.checkRolePermission(role(rChild), visit(mDirect), conn));

        // E1 passes through its role and through its role group and E2 through a direct grant. The
        // denial blocks mDenied despite its grant, the removal ends mEnded, and E3, which holds
        // nothing, is refused.
        assertTrue("role", m.checkOperatorPermission(emp(E1), visit(mRole), conn));
        assertTrue("role group", m.checkOperatorPermission(emp(E1), visit(mGroup), conn));
        assertTrue("direct", m.checkOperatorPermission(emp(E2), visit(mDirect), conn));
        assertFalse("denied", m.checkOperatorPermission(emp(E2), visit(mDenied), conn));
        assertFalse("ended", m.checkOperatorPermission(emp(E2), visit(mEnded), conn));
        assertFalse("not granted", m.checkOperatorPermission(emp(E3), visit(mRole), conn));

        // The user checks take only a user number: M1 passes through the container-wide grant and
        // E3 through the domain-wide one. E3 still has no mRole.
        assertTrue("container", m.checkUserPermission(M1, visit(mContainer), conn));
        assertTrue("domain", m.checkUserPermission(E3, visit(mDomain), "10.0.0.1", conn));
        assertFalse(m.checkUserPermission(E3, visit(mRole), conn));

        // E1 holds rChild directly and rInGroup through g, but the parent role rParent is not
        // held.
        assertTrue(m.checkIfOperatorHasRole(emp(E1), role(rChild), conn));
        assertTrue("role group", m.checkIfOperatorHasRole(emp(E1), role(rInGroup), conn));
        assertFalse("child does not hold its parent", m.checkIfOperatorHasRole(emp(E1), role(rParent), conn));
        assertTrue(m.checkIfUserHasRole(E1, role(rChild), conn));
        assertFalse(m.checkIfUserHasRole(E3, role(rChild), "10.0.0.1", conn));

        // a product is visited as its product menu; a domain visits a menu as an operator of dc
        assertTrue(m.checkIfUserCanVisitProduct(E1, D, mProduct, conn));
        assertFalse(m.checkIfUserCanVisitProduct(E3, D, mProduct, "10.0.0.1", conn));
        assertTrue(m.checkIfUserCanVisitMenu(E1, D, mRole, conn));
        assertFalse(m.checkIfUserCanVisitMenu(E3, D, mRole, "10.0.0.1", conn));
        // As an operator of dc, domain D visits mDomainOp, which was granted to it, but not mRole.
        assertTrue(m.checkIfDomainCanVisitMenu(D, dc, mDomainOp, conn));
        assertFalse(m.checkIfDomainCanVisitMenu(D, dc, mRole, conn));
        // E1 visits mGroup through its role group; E3, with no grants, is refused.
        assertTrue(m.checkIfOperatorCanVisitMenu(emp(E1), P, visit(mGroup), null, conn));
        assertFalse(m.checkIfOperatorCanVisitMenu(emp(E3), P, visit(mGroup), null, conn));
    }

    @Test
    public void cachedChecks() throws Exception {
        PermissionCheckManager m = factory.getPermissionCheckManager();
        assertChecks(m);
        // a child role has what its parent role was granted (the run-time checks don't follow role parents)
        assertTrue(m.checkRolePermission(role(rChild), visit(mParent), conn));
        assertTrue(m.checkOperatorPermission(emp(E1), visit(mParent), conn));
        // no cache: straight to the domain's product orders, on the DAO of db_type
        assertTrue(m.checkIfDomainHasProductPermission(D, P, conn));
        assertFalse(m.checkIfDomainHasProductPermission(D, P + 1, conn));
    }

    @Test
    public void runTimeChecks() throws Exception {
        // The run-time manager must give the same answers as the cached one on the shared data.
        assertChecks(factory.getRunTimePermissionCheckManager());
    }

    @Test
    public void userOperatorsWhateverThePassDirection() throws Exception {
        OperatorContainer c1 = factory.getOperatorContainerManager().loadByNo(1, conn);
        // Container 1 is set to pass grants up and container 2 down; E1's and M1's user checks
        // must still pass on both managers.
        c1.setAuthPassDirection(EnumAuthPassDirection.UP);
        factory.getOperatorContainerManager().updateOperatorContainer(OP, c1, conn);
        OperatorContainer c2 = factory.getOperatorContainerManager().loadByNo(2, conn);
        c2.setAuthPassDirection(EnumAuthPassDirection.DOWN);
        factory.getOperatorContainerManager().updateOperatorContainer(OP, c2, conn);
        // the org model reads the containers on this connection (rolled back after the test)
        for (PermissionCheckManager m : new PermissionCheckManager[] {factory.getPermissionCheckManager(), factory.getRunTimePermissionCheckManager()}) {
            assertTrue(m.checkUserPermission(E1, visit(mGroup), conn));
            assertTrue(m.checkUserPermission(M1, visit(mRole), conn));
        }
        assertTrue(factory.getPermissionCheckManager().checkIfOperatorCanVisitMenu(emp(E1), P, visit(mGroup), null, conn));
    }

    @Test
    public void incrementalUpdateShowsGrantsAndRemovals() throws Exception {
        PermissionCheckManager m = factory.getPermissionCheckManager();
        int menuNo = menu(factory, conn, P, -1, false);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E4), visit(menuNo), conn);
        conn.commit();
        // The grant is committed, yet the cached manager refuses until an incremental update runs.
        assertFalse(m.checkOperatorPermission(emp(E4), visit(menuNo), conn));
        runTask(factory, false);
        assertTrue(m.checkOperatorPermission(emp(E4), visit(menuNo), conn));

        // The removal shows in the cache after the next incremental update.
        factory.getOperatorPermissionManager().removeOperatorPermission(OP, emp(E4), visit(menuNo), conn);
        conn.commit();
        runTask(factory, false);
        assertFalse(m.checkOperatorPermission(emp(E4), visit(menuNo), conn));
    }

    @Test
    public void fullUpdateReloadsTheCache() throws Exception {
        PermissionCheckManager m = factory.getPermissionCheckManager();
        // The new role is visible after an incremental update. Its removal is only checked after a
        // full reload.
        factory.getOperatorRoleManager().grantOperatorRole(OP, emp(E5), rChild, conn);
        conn.commit();
        runTask(factory, false);
        assertTrue(m.checkIfOperatorHasRole(emp(E5), role(rChild), conn));
        // the row is deleted, which only a full reload sees
        factory.getOperatorRoleManager().removeOperatorRole(OP, emp(E5), role(rChild), conn);
        conn.commit();
        runTask(factory, true);
        assertFalse(m.checkIfOperatorHasRole(emp(E5), role(rChild), conn));
    }

    /** Deny-first run-time checks, switched as the README says: a grant to a product's abstract role counts on each object it names. */
    @Test
    public void denyFirstAbstractRoleGrantsCountOnEachObject() throws Exception {
        // Both new menus are granted to P's abstract role in D, not to any concrete role.
        int m1 = menu(factory, conn, P, -1, false);
        int m2 = menu(factory, conn, P, -1, false);
        RolePrincipal all = RolePrincipal.createProductAbstractRole(P, D);
        factory.getRolePermissionManager().grantRolePermission(OP, all, visit(m1), conn);
        factory.getRolePermissionManager().grantRolePermission(OP, all, visit(m2), conn);
        // A separate Spring bean factory is built from the services config, with
        // runTimePermissionCheckHandler switched to the deny-first class. E1 must then visit both
        // menus.
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions("classpath:forbsm/forlink-security-services-config.xml");
        beans.getBeanDefinition("runTimePermissionCheckHandler").setBeanClassName(RunTimePermissionCheckHandlerDenyFirstImpl.class.getName());
        PermissionCheckManager m = beans.getBean("runTimePermissionCheckManager", PermissionCheckManager.class);
        assertTrue(m.checkOperatorPermission(emp(E1), visit(m1), conn));
        assertTrue(m.checkOperatorPermission(emp(E1), visit(m2), conn));
    }

    /** A root menu whose parent column holds its own number ends its child's path in the cache. */
    @Test(timeout = 10000)
    public void cachedPathEndsAtARootHoldingItsOwnNumber() throws Exception {
        // Root and child are menus of product P+2, with the child under the root. The update then
        // sets the root's parent column to its own number.
        int root = menu(factory, conn, P + 2, -1, false);
        int child = menu(factory, conn, P + 2, root, false);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E4), visit(child), conn);
        try (Statement st = conn.createStatement()) {
            st.execute("update TAB_MENU set parent_menu_no=menu_no where menu_no=" + root);
        }
        conn.commit();
        // A full reload must finish within the test's ten-second timeout, and the child's grant
        // must still pass in the cache.
        runTask(factory, true);
        assertTrue(factory.getPermissionCheckManager().checkOperatorPermission(emp(E4), visit(child), conn));
    }

    /**
     * A menu moved under a denied menu is denied: the cache sees the move in the incremental
     * update of a container with an update-date column that comes after one without; the run-time
     * check sees it in the menu's path.
     */
    @Test
    public void menuMovedUnderDeniedMenuIsDenied() throws Exception {
        // The container of product P+1 has an update_date column. Parent and child start as
        // top-level menus: the child is granted to E4 and the parent denied to E4.
        int p2 = P + 1;
        int container = menuContainer(factory, conn, "菜单881", p2, "update_date");
        int parent = menu(factory, conn, p2, -1, false);
        int child = menu(factory, conn, p2, -1, false);
        InternalPermission visitChild = InternalPermission.createConcretePermission(child, container, D, VISIT);
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, emp(E4), visitChild, conn);
        factory.getOperatorPermissionManager().denyOperatorPermission(OP, emp(E4), InternalPermission.createConcretePermission(parent, container, D, VISIT), conn);
        conn.commit();
        runTask(factory, false);
        assertTrue(factory.getPermissionCheckManager().checkOperatorPermission(emp(E4), visitChild, conn));

        // After changeParent and an incremental update, both the cached and the run-time manager
        // must refuse the child.
        factory.getMenuManager().changeParent(OP, child, parent, conn);
        conn.commit();
        runTask(factory, false);
        assertFalse(factory.getPermissionCheckManager().checkOperatorPermission(emp(E4), visitChild, conn));
        assertFalse(factory.getRunTimePermissionCheckManager().checkOperatorPermission(emp(E4), visitChild, conn));
    }

    /** A container passing grants down: a child operator has what its parent operator was granted (its path). */
    @Test
    public void operatorInheritsItsParentOperatorsGrant() throws Exception {
        // Container 1 is re-registered as a new container over TAB_ROLE, with parent_role_no as
        // parent column and grants passed down, so role rows act as operators.
        OperatorContainer c = factory.getOperatorContainerManager().loadByNo(1, conn);
        c.setName("TAB_ROLE880");
        c.setTableName("TAB_ROLE");
        c.setIdColName("role_no");
        c.setNameColName("role_name");
        c.setPidColName("parent_role_no");
        c.setDomainColName("domain_no");
        c.setAuthPassDirection(EnumAuthPassDirection.DOWN);
        factory.getOperatorContainerManager().registerOperatorContainer(OP, c, conn);
        c = factory.getOperatorContainerManager().loadByName("TAB_ROLE880", conn);
        // The grant goes to rParent as an operator. Only the run-time manager is asked, since no
        // cache task runs here, and rChild must pass through its parent.
        factory.getOperatorPermissionManager().grantOperatorPermission(OP, OperatorPrincipal.createConcreteOperator(rParent.getNo(), c.getNo(), D), visit(mDirect), conn);
        assertTrue(factory.getRunTimePermissionCheckManager().checkOperatorPermission(OperatorPrincipal.createConcreteOperator(rChild.getNo(), c.getNo(), D), visit(mDirect), conn));
    }
}
