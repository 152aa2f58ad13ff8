/*
 * Exercises MenuManager against menus of a product number each test picks. The first test walks a
 * menu through adding, renaming checks, updating, publishing from preset, removal and restoring.
 * The second builds a product with normal, page, button, preset and ended menus and checks each
 * tree query's selection. The third checks how full_no paths change when a menu is removed from
 * the middle of a chain or moved. All writes stay uncommitted and roll back after each test.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.EnumMenuType;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.Menu;
import com.cyveno.sysmanage.security.om.Product;

import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class MenuManagerTest extends SecurityTestBase {

    private static final int OP = 1;
    /**
     * Parent number given to top-level menus.
     */
    private static final int TOP = EnumSpecialNum.NONE.toInt();

    private MenuManager menus;
    /**
     * Each test sets this first, because menu() copies it into both product fields.
     */
    private int productNo;

    @Before
    public void setUpMenus() {
        menus = factory.getMenuManager();
    }

    private static Date days(int n) {
        // The long constant keeps the product from overflowing int; days(30) is 2,592,000,000 ms,
        // above Integer.MAX_VALUE.
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /** A normal menu of the test's product: number 0 lets the library draw one. */
    private Menu menu(int no, int parent, String name, Date eff, Date ineff, String... urls) {
        Menu m = new Menu();
        m.setMenuNo(no);
        m.setProductNo(productNo);
        m.setRelatedProductNo(productNo);
        m.setParentMenuNo(parent);
        m.setMenuName(name);
        m.setType(EnumMenuType.EXEMENU);
        m.setEffDate(eff);
        m.setIneffDate(ineff);
        // No urls becomes null, not an empty array.
        m.setFilterUrls(urls.length > 0 ? urls : null);
        return m;
    }

    private Menu add(Menu m) throws Exception {
        menus.add(OP, m, conn);
        return m;
    }

    private static TreeSet<Integer> numbers(Menu[] ms) {
        // Compares menus by number only, ignoring the order the manager returns them in.
        TreeSet<Integer> s = new TreeSet<Integer>();
        for (Menu m : ms) {
            s.add(m.getMenuNo());
        }
        return s;
    }

    private static TreeSet<Integer> set(Integer... nos) {
        return new TreeSet<Integer>(Arrays.asList(nos));
    }

    private static String[] sorted(String[] a) {
        // Sorts a copy so the tests do not depend on the order in which urls are stored.
        String[] c = a.clone();
        Arrays.sort(c);
        return c;
    }

    // Define and publish menus with filter URLs, start and end dates.
    @Test
    public void definesAndPublishesMenus() throws Exception {
        productNo = 7100;
        Menu root = add(menu(0, TOP, "发布根", days(-1), null));
        Menu a = add(menu(0, root.getMenuNo(), "甲", days(-1), days(30), "/a2.do", "/a1.do"));
        Menu loaded = menus.loadByNo(a.getMenuNo(), conn);
        // The root's number was drawn by add, and full_no is the root's number, a dot, and then
        // a's number.
        assertEquals(root.getMenuNo() + "." + a.getMenuNo(), loaded.getFullNo());
        assertNotNull(loaded.getIneffDate());
        assertArrayEquals(new String[] {"/a1.do", "/a2.do"}, sorted(loaded.getFilterUrls()));
        try {
            menus.add(OP, menu(0, root.getMenuNo(), "", days(-1), null), conn);
            fail("empty name accepted");
        } catch (AppException e) {
            assertEquals("未正确传入菜单名称", e.getMessage());
        }
        try {
            add(menu(0, root.getMenuNo(), "甲", days(-1), null));
            fail("same name accepted by add");
        } catch (AppException e) {
            // expected: add refuses a sibling's name, addWithSameName takes it
        }
        // The twin sits under a, not under root, so removing a with its children later also ends
        // it.
        Menu twin = menu(0, a.getMenuNo(), "甲", days(-1), null);
        menus.addWithSameName(OP, twin, conn);

        a.setIneffDate(days(60));
        a.setFilterUrls(new String[] {"/a3.do"});
        // The update replaces a's filter urls rather than adding to them, so only /a3.do remains.
        menus.updateEffMenu(OP, a, conn);
        assertArrayEquals(new String[] {"/a3.do"}, menus.getFilterUrls(a.getMenuNo(), conn));
        assertNull("no url stays no url", menus.loadByNo(a.getMenuNo(), conn).getUrl());

        // Starting in 10 days makes it a preset menu; moving its start to yesterday through
        // updatePrepMenu puts it in effect.
        Menu prep = add(menu(0, root.getMenuNo(), "乙", days(10), days(20)));
        assertTrue(menus.isPrepMenu(prep.getMenuNo(), conn));
        prep.setEffDate(days(-1));
        prep.setIneffDate(days(40));
        menus.updatePrepMenu(OP, prep, conn);
        assertTrue(menus.isEffMenu(prep.getMenuNo(), conn));

        menus.removeMenuIncludeChildren(OP, a.getMenuNo(), conn);
        assertFalse(menus.isEffMenu(a.getMenuNo(), conn));
        assertFalse(menus.isEffMenu(twin.getMenuNo(), conn));
        // Restoring a brings back only a; its urls from before the removal are kept.
        menus.setIneffMenuToEff(OP, a.getMenuNo(), days(-1), days(90), conn);
        assertTrue(menus.isEffMenu(a.getMenuNo(), conn));
        assertArrayEquals(new String[] {"/a3.do"}, menus.getFilterUrls(a.getMenuNo(), conn));
    }

    // Read the menu tree of a product with a location.
    @Test
    public void readsTheMenuTree() throws Exception {
        productNo = 7200;
        Product p = new Product();
        p.setProductNo(productNo);
        p.setProductName("菜单树产品");
        p.setVersion("1.0");
        p.setUrl("/shop");
        factory.getProductManager().addProduct(OP, p, conn);
        // The product's root menu takes the product number itself, so r equals productNo below.
        Menu root = menu(productNo, TOP, "商城", days(-1), null);
        root.setIsProduct(true);
        root.setUrl("/index.do");
        add(root);
        Menu page = menu(0, productNo, "页面", days(-1), null, "/page/*");
        page.setMenuClass(EnumMenuClass.PAGEMENU);
        add(page);
        Menu button = menu(0, page.getMenuNo(), "按钮", days(-1), null);
        button.setMenuClass(EnumMenuClass.BUTTON);
        add(button);
        Menu prep = add(menu(0, productNo, "预设", days(10), null));
        Menu gone = add(menu(0, productNo, "失效", days(-10), days(-1)));

        assertEquals("/page/*", menus.loadByNo(page.getMenuNo(), conn).getFilterUrls()[0]);
        assertArrayEquals(new String[] {"/page/*"}, menus.getFilterUrls(page.getMenuNo(), conn));
        assertTrue(menus.isEffMenu(button.getMenuNo(), conn));
        assertTrue(menus.isPrepMenu(prep.getMenuNo(), conn));
        assertFalse(menus.isEffMenu(gone.getMenuNo(), conn));
        assertTrue(menus.hasEffProductMenu(productNo, conn));
        int r = productNo, pg = page.getMenuNo(), b = button.getMenuNo(), pr = prep.getMenuNo(), g = gone.getMenuNo();
        assertEquals(set(r, pg, b, pr, g), numbers(menus.getAllProductMenu(productNo, conn)));
        // Only menus in effect today count: prep starts later and gone has ended.
        assertEquals(set(r, pg, b), numbers(menus.getProductEffMenus(productNo, conn)));
        // Only r, because page and button carry the PAGEMENU and BUTTON classes.
        assertEquals(set(r), numbers(menus.getProductEffNormalMenus(productNo, conn)));
        assertEquals(set(pg), numbers(menus.getProductEffPageMenus(productNo, r, conn)));
        assertEquals(set(b), numbers(menus.getProductEffButtonMenus(productNo, pg, conn)));
        assertEquals(set(g), numbers(menus.getProductIneffMenus(productNo, conn)));
        // Everything except the ended menu, so the future prep is included.
        assertEquals(set(r, pg, b, pr), numbers(menus.getProductNotIneffMenus(productNo, conn)));
        // A button's location is its product's url, reached through its ancestors.
        assertEquals("/shop", menus.getMenuProductLocation(b, conn));
        assertTrue(numbers(menus.getAllEffMenus(conn)).containsAll(set(r, pg, b)));
        assertTrue(numbers(menus.getEffProduct(conn)).contains(r));
        Menu located = null;
        for (Menu m : menus.getEffProductsIncludeLocationPath(conn)) {
            located = m.getMenuNo() == r ? m : located;
        }
        // The product's url followed by its root menu's url: /shop plus /index.do.
        assertEquals("/shop/index.do", located.getUrl());
        // Direct children of r that have not ended: page and prep; button is a grandchild, and
        // gone has ended.
        assertEquals(set(pg, pr), numbers(menus.getDirectChildrenMenus(r, conn)));
        // All descendants of r except the ended gone.
        assertEquals(set(pg, b, pr), numbers(menus.getAllChildrenMenus(r, conn)));
    }

    // full_no runs from the root down, a moved menu takes its new parent's path, and removing a
    // menu between others cuts only its own segment (125 out of "7125.125.7126.7127", not "125."
    // out of "7125."); descendants stay reachable through full_no.
    @Test
    public void pathsFollowTheTreeThroughMovesAndRemovals() throws Exception {
        productNo = 7300;
        // A four-level chain 7125, 125, 7126, 7127, where 125 also appears as the start of the
        // string 7125.
        add(menu(7125, TOP, "根", days(-1), null));
        add(menu(125, 7125, "中", days(-1), null));
        add(menu(7126, 125, "子", days(-1), null));
        add(menu(7127, 7126, "孙", days(-1), null));
        assertEquals("7125.125.7126.7127", menus.loadByNo(7127, conn).getFullNo());
        assertEquals(set(7126, 7127), numbers(menus.getAllChildrenMenus(125, conn)));

        menus.removeMenuWithoutChildren(OP, 125, conn);
        // 7126 moves up to its removed parent's parent, and its descendants follow.
        assertEquals(7125, menus.loadByNo(7126, conn).getParentMenuNo());
        assertEquals("7125.7126", menus.loadByNo(7126, conn).getFullNo());
        assertEquals("7125.7126.7127", menus.loadByNo(7127, conn).getFullNo());
        assertEquals(set(7126, 7127), numbers(menus.getAllChildrenMenus(7125, conn)));
        // The moved menu's path becomes the new parent's path plus its own number.
        menus.changeParent(OP, 7127, 7125, conn);
        assertEquals("7125.7127", menus.loadByNo(7127, conn).getFullNo());
    }
}
