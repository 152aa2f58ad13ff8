/*
 * Answers whether a domain currently holds an active order for a product by querying
 * TAB_PRODUCT_ORDER on the caller's connection. Any failure is wrapped in SysException, and the
 * statement and result set are freed in finally.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.spi.impl.dao.DomainProductDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DomainProductDaoImpl implements DomainProductDao {

    /**
     * 检查域是否有指定产品的权限
     *
     * @param domainNo  域编号
     * @param productNo 产品编号
     * @param connection 数据库连接
     * @return 域是否有指定产品的权限
     * @throws SysException 数据库异常
     */
    @Override
    public boolean checkIfDomainHasProductPermission(int domainNo, int productNo, Connection connection)
            throws SysException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            // A row counts only while it is in force: EFF_DATE strictly before the server's now()
            // and INEFF_DATE either null (open-ended) or later than now(). The many selected
            // columns are never read; only the existence of a row matters.
            rs = stmt.executeQuery("select domain_no, product_no, product_name_show, show_location, img_url, "
                    + "logo_url, pay_time, of_scheme_id, ffee_scheme_id, ufee_scheme_id, eff_date, ineff_date, remark "
                    + "from TAB_PRODUCT_ORDER where domain_no = " + domainNo
                    + " and product_no = " + productNo
                    + " and (INEFF_DATE is null or INEFF_DATE>now()) and EFF_DATE < now()");
            // One matching row is enough, so several overlapping orders for the same pair still
            // give true.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new SysException("查询域订购产品信息失败", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }
}
