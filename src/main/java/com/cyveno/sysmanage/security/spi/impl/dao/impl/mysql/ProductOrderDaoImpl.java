/*
 * Reads a domain's product orders from TAB_PRODUCT_ORDER, and all three methods map each row's 18
 * columns into a ProductOrder the same way. loadByNo fetches one order by domain and product
 * number, getAllOrderProducts lists all of a domain's orders, and getAllEffOrderProducts keeps
 * only those in effect now. Each method uses the caller's Connection, releases its Statement and
 * ResultSet in finally, and turns any failure into a SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumShowLocation;
import com.cyveno.sysmanage.security.om.ProductOrder;
import com.cyveno.sysmanage.security.spi.impl.dao.ProductOrderDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ProductOrderDaoImpl implements ProductOrderDao {
	/**
	 * Returns null when the domain has no order for that product; if several rows match, only the
	 * first is mapped.
	 */
	@Override
	public ProductOrder loadByNo(int domainNo, int productNo, Connection con)
			throws FLException {
		Statement sta=null;
		ResultSet rs=null;
		ProductOrder product=null;
		try{
			String sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "
			+" from TAB_PRODUCT_ORDER where DOMAIN_NO = "+domainNo
			+" and PRODUCT_NO = "+productNo;
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			if (rs.next()){
				product=new ProductOrder();
				product.setDomainNo(rs.getInt("DOMAIN_NO"));
				product.setProductNo(rs.getInt("PRODUCT_NO"));
				product.setProductNameShow(rs.getString("PRODUCT_NAME_SHOW"));
				product.setLocationNo(rs.getInt("LOCATION_NO"));
				// The stored integer is turned into an EnumShowLocation through valueOf(int);
				// anything thrown there ends as the SysException below, like any other failure.
				product.setShowLocation(EnumShowLocation.valueOf(rs.getInt("SHOW_LOCATION")));
				product.setImgUrl(rs.getString("IMG_URL"));
				product.setLogoUrl(rs.getString("LOGO_URL"));
				product.setPayTime(rs.getDate("PAY_TIME"));
				// getInt yields 0 for a NULL column, so a missing scheme id reads as 0 rather than
				// null.
				product.setOfSchemeId(rs.getInt("OF_SCHEME_ID"));
				product.setFfeeSchemeId(rs.getInt("FFEE_SCHEME_ID"));
				product.setUfeeSchemeId(rs.getInt("UFEE_SCHEME_ID"));
				product.setEffDate(rs.getDate("EFF_DATE"));
				product.setIneffDate(rs.getDate("INEFF_DATE"));
				product.setRemark(rs.getString("REMARK"));
				// The capacity and user-count columns are read as strings, not numbers.
				product.setCapacity(rs.getString("CAPACITY"));
				product.setUserNumber(rs.getString("USER_NUMBER"));
				product.setCapacityUsed(rs.getString("CAPACITY_USED"));
				product.setUserNumberUsed(rs.getString("USER_NUMBER_USED"));
			}
		}catch(Exception e){
			throw new SysException("根据产品编号加载产品对象，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return product;
	}
	@Override
	public ProductOrder[] getAllOrderProducts(int domainNo, Connection con)
			throws FLException {
		Statement sta=null;
		ResultSet rs=null;
		// list is created only after the query succeeds. If the query fails, the catch throws, so
		// the return never sees a null list.
		List list=null;
		try{
			String sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "
				+" from TAB_PRODUCT_ORDER where DOMAIN_NO = "+domainNo;
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			list=new ArrayList();
			while (rs.next()){
				ProductOrder product=new ProductOrder();
				product.setDomainNo(rs.getInt("DOMAIN_NO"));
				product.setProductNo(rs.getInt("PRODUCT_NO"));
				product.setProductNameShow(rs.getString("PRODUCT_NAME_SHOW"));
				product.setLocationNo(rs.getInt("LOCATION_NO"));
				product.setShowLocation(EnumShowLocation.valueOf(rs.getInt("SHOW_LOCATION")));
				product.setImgUrl(rs.getString("IMG_URL"));
				product.setLogoUrl(rs.getString("LOGO_URL"));
				product.setPayTime(rs.getDate("PAY_TIME"));
				product.setOfSchemeId(rs.getInt("OF_SCHEME_ID"));
				product.setFfeeSchemeId(rs.getInt("FFEE_SCHEME_ID"));
				product.setUfeeSchemeId(rs.getInt("UFEE_SCHEME_ID"));
				product.setEffDate(rs.getDate("EFF_DATE"));
				product.setIneffDate(rs.getDate("INEFF_DATE"));
				product.setRemark(rs.getString("REMARK"));
				product.setCapacity(rs.getString("CAPACITY"));
				product.setUserNumber(rs.getString("USER_NUMBER"));
				product.setCapacityUsed(rs.getString("CAPACITY_USED"));
				product.setUserNumberUsed(rs.getString("USER_NUMBER_USED"));
				list.add(product);
			}
		}catch(Exception e){
			throw new SysException("获取全部产品，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		// An empty array comes back when the domain has no orders.
		return (ProductOrder[])list.toArray(new ProductOrder[0]);
	}
	@Override
	public ProductOrder[] getAllEffOrderProducts(int domainNo, Connection con)
			throws FLException {
		Statement sta=null;
		ResultSet rs=null;
		List list=null;
		try{
			// An order counts as effective when EFF_DATE has arrived and INEFF_DATE is NULL or
			// still ahead. An order with a past EFF_DATE and a NULL INEFF_DATE is kept, one whose
			// INEFF_DATE has passed is dropped, and a NULL EFF_DATE excludes the row.
			String sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "
				+" from TAB_PRODUCT_ORDER where DOMAIN_NO = "+domainNo
				+" and EFF_DATE<=now() and (INEFF_DATE is null or INEFF_DATE>now())";
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			list=new ArrayList();
			while (rs.next()){
				ProductOrder product=new ProductOrder();
				product.setDomainNo(rs.getInt("DOMAIN_NO"));
				product.setProductNo(rs.getInt("PRODUCT_NO"));
				product.setProductNameShow(rs.getString("PRODUCT_NAME_SHOW"));
				product.setLocationNo(rs.getInt("LOCATION_NO"));
				product.setShowLocation(EnumShowLocation.valueOf(rs.getInt("SHOW_LOCATION")));
				product.setImgUrl(rs.getString("IMG_URL"));
				product.setLogoUrl(rs.getString("LOGO_URL"));
				product.setPayTime(rs.getDate("PAY_TIME"));
				product.setOfSchemeId(rs.getInt("OF_SCHEME_ID"));
				product.setFfeeSchemeId(rs.getInt("FFEE_SCHEME_ID"));
				product.setUfeeSchemeId(rs.getInt("UFEE_SCHEME_ID"));
				product.setEffDate(rs.getDate("EFF_DATE"));
				product.setIneffDate(rs.getDate("INEFF_DATE"));
				product.setRemark(rs.getString("REMARK"));
				product.setCapacity(rs.getString("CAPACITY"));
				product.setUserNumber(rs.getString("USER_NUMBER"));
				product.setCapacityUsed(rs.getString("CAPACITY_USED"));
				product.setUserNumberUsed(rs.getString("USER_NUMBER_USED"));
				list.add(product);
			}
		}catch(Exception e){
			throw new SysException("获取全部产品，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return (ProductOrder[])list.toArray(new ProductOrder[0]);
	}

}
