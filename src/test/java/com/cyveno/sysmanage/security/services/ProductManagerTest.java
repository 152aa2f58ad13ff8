/*
 * Exercises ProductManager and ProductOrderManager on the test database. The tests register
 * products with a given number or with 0 so that a number is drawn, then update them, filter them
 * by type and by effective dates, and end one. They also check the messages for a taken name or
 * number, and read a domain's effective and ended product orders. The helpers build products with
 * dates relative to now, compare names as sorted sets so that order does not matter, and run raw
 * SQL for columns and rows the managers are not asked to write.
 */
package com.cyveno.sysmanage.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyveno.pub.base.AppException;
import com.cyveno.sysmanage.security.SecurityTestBase;
import com.cyveno.sysmanage.security.om.Product;
import com.cyveno.sysmanage.security.om.ProductOrder;

import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class ProductManagerTest extends SecurityTestBase {

    /**
     * Acting operator number passed to every write.
     */
    private static final int OP = 1;

    private ProductManager products;

    @Before
    public void setUpProducts() {
        products = factory.getProductManager();
    }

    /**
     * The long constant keeps the arithmetic in long: days(30) is 2,592,000,000 ms, past the int
     * limit of 2,147,483,647.
     */
    private static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /**
     * Number 0 asks addProduct to draw a number; version and url are fixed, and null dates leave
     * the period open.
     */
    private Product product(int no, String name, Date eff, Date ineff) {
        Product p = new Product();
        p.setProductNo(no);
        p.setProductName(name);
        p.setVersion("1.0");
        p.setUrl("/" + name);
        p.setEffDate(eff);
        p.setIneffDate(ineff);
        return p;
    }

    /**
     * A TreeSet makes comparisons ignore result order and duplicates.
     */
    private static TreeSet<String> names(Product[] ps) {
        TreeSet<String> s = new TreeSet<String>();
        for (Product p : ps) {
            s.add(p.getProductName());
        }
        return s;
    }

    /**
     * getAllProducts is scanned because it still lists ended products; 0 comes back when no name
     * matches.
     */
    private int numberOf(String name) throws Exception {
        for (Product p : products.getAllProducts(conn)) {
            if (p.getProductName().equals(name)) {
                return p.getProductNo();
            }
        }
        return 0;
    }

    /**
     * try-with-resources closes the statement even when the update fails.
     */
    private void sql(String sql) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    // Products and their locations, with and without a number and dates.
    @Test
    public void registersUpdatesAndEndsProducts() throws Exception {
        // 8101 started yesterday and ends in 30 days; 8102 starts in 10 days, so it is not yet
        // effective and stays out of the effective list below.
        products.addProduct(OP, product(8101, "p8101", days(-1), days(30)), conn);
        products.addProduct(OP, product(8102, "p8102", days(10), null), conn);
        // The object is kept so the test can see addProduct write the drawn number back into it.
        Product drawn = product(0, "drawn1", null, null);
        products.addProduct(OP, drawn, conn);
        products.addProduct(OP, product(0, "drawn2", null, null), conn);
        int drawn1 = numberOf("drawn1"), drawn2 = numberOf("drawn2");
        assertEquals("the drawn number is written back", drawn1, drawn.getProductNo());
        assertEquals("drawn1", products.loadByNo(drawn1, conn).getProductName());
        assertEquals("drawn2", products.loadByNo(drawn2, conn).getProductName());
        assertNotNull(products.loadByNo(8101, conn).getIneffDate());

        // Null dates here test that an update with new name and version is still read back, as
        // 2.0.
        Product changed = product(8101, "p8101b", null, null);
        changed.setVersion("2.0");
        products.updateProduct(OP, changed, conn);
        assertEquals("2.0", products.loadByNo(8101, conn).getVersion());
        // product_type is set by SQL because the helper gives products no type; only 8101 and
        // drawn1 get it.
        sql("update TAB_PRODUCT set product_type='commercial' where product_no in (8101, " + drawn1 + ")");
        assertEquals(new TreeSet<String>(Arrays.asList("drawn1", "p8101b")),
            names(products.getEffProductsByType("commercial", conn)));

        // The deleted product leaves the effective list but, as asserted below, is still returned
        // by getAllProducts.
        products.deleteProduct(OP, drawn1, conn);
        TreeSet<String> eff = names(products.getAllEffProducts(conn));
        assertTrue(eff.contains("p8101b") && eff.contains("drawn2"));
        assertFalse(eff.contains("drawn1") || eff.contains("p8102"));
        assertTrue(names(products.getAllProducts(conn)).contains("drawn1"));
    }

    // A taken name or number is refused with the DAO's own AppException, on add and on update.
    @Test
    public void takenNameOrNumberIsAnAppException() throws Exception {
        products.addProduct(OP, product(8201, "p8201", null, null), conn);
        products.addProduct(OP, product(8202, "p8202", null, null), conn);
        // A refusal that does not happen leaves null here, so the joined string holds "null" and
        // the final assert fails.
        String[] refused = new String[3];
        try {
            // Same number as p8201, new name.
            products.addProduct(OP, product(8201, "other", null, null), conn);
        } catch (AppException e) {
            refused[0] = e.getMessage();
        }
        try {
            // Drawn number, taken name.
            products.addProduct(OP, product(0, "p8201", null, null), conn);
        } catch (AppException e) {
            refused[1] = e.getMessage();
        }
        try {
            // Renaming 8202 to the name 8201 already holds.
            products.updateProduct(OP, product(8202, "p8201", null, null), conn);
        } catch (AppException e) {
            refused[2] = e.getMessage();
        }
        assertEquals("产品编号重复，新建失败|产品名称重复，新建失败|产品名称重复，修改失败",
            refused[0] + "|" + refused[1] + "|" + refused[2]);
    }

    // A domain's product orders, one effective and one ended.
    @Test
    public void readsADomainsOrders() throws Exception {
        ProductOrderManager orders = factory.getProductOrderManager();
        // The third row swaps the domain and product numbers of the first, so loadByNo must keep
        // its domain and product arguments apart; rows are timed with MySQL interval arithmetic.
        sql("insert into TAB_PRODUCT_ORDER(domain_no,product_no,product_name_show,show_location,eff_date,ineff_date)"
            + " values (8301, 8311, '订购一', 1, now() - interval 1 day, null),"
            + " (8301, 8312, '订购二', 2, now() - interval 2 day, now() - interval 1 day),"
            + " (8311, 8301, '别的域', 1, now() - interval 1 day, null)");
        ProductOrder order = orders.loadByNo(8301, 8311, conn);
        assertEquals("订购一", order.getProductNameShow());
        assertEquals(8301, order.getDomainNo());
        // A domain and product pair with no order gives null rather than an exception.
        assertNull(orders.loadByNo(8301, 8399, conn));
        // Both of domain 8301's orders count here, the ended one included; the row of domain 8311
        // does not.
        assertEquals(2, orders.getAllOrderProducts(8301, conn).length);
        // Only 8311 remains effective, since 8312 ended a day ago.
        ProductOrder[] eff = orders.getAllEffOrderProducts(8301, conn);
        assertEquals(1, eff.length);
        assertEquals(8311, eff[0].getProductNo());
    }
}
