/*
 * Answers whether a domain currently holds an active order for a product, by checking whether any
 * matching row exists in the product order table.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.spi.impl.dao.DomainProductDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DomainProductDaoImpl implements DomainProductDao {

	@Override
	public boolean checkIfDomainHasProductPermission(int domainNo, int productNo, Connection dbc)throws SysException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbc.createStatement();
            // A row counts only if its effective date has passed and its ineffective date is
            // either null or still ahead. The selected columns are never read, because the result
            // depends only on whether a row exists.
            String sql =
                    "select domain_no, product_no, product_name_show, show_location, img_url, logo_url, pay_time, of_scheme_id, ffee_scheme_id, ufee_scheme_id, eff_date, ineff_date, remark from TAB_PRODUCT_ORDER where domain_no = " + domainNo + " and product_no = " + productNo + " and (INEFF_DATE is null or INEFF_DATE>sysdate) and EFF_DATE < sysdate";
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, including a closed connection, is wrapped in SysException with its
            // cause, so callers never see a raw SQLException.
            throw new SysException("查询域订购产品信息失败", e);
        } finally {
            DBUtil.freeResource(stmt, rs);
        }
    }

}
