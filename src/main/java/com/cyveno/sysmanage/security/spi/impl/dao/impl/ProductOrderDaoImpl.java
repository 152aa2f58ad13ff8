/*
 * Reads the per-domain product orders kept in TAB_PRODUCT_ORDER. All three methods select the same
 * eighteen columns and map them into ProductOrder the same way. They differ only in the WHERE
 * clause: domain plus product, the whole domain, or the domain limited to currently effective
 * rows. Each uses the caller's Connection, prints its SQL to standard output, releases its
 * statement and result set through DBUtil in finally, and replaces any failure with SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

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

public class ProductOrderDaoImpl implements ProductOrderDao
{
    /**
     * 根据产品编号和域编号载入订购产品对象
     * @param proNo int
     * @param domainNo int
     * @param con Connection
     * @return ProductOrder
     * @throws FLException
     */
    @Override
    public ProductOrder loadByNo(int proNo, int domainNo, Connection con) throws FLException
    {
        // Returns null when the domain has no order row for the product. If several rows match
        // both numbers, only the first one returned is mapped.
        Statement stmt=null;
        ResultSet rs=null;
        String sql="";
        ProductOrder product=null;
        try
        {
            sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , "+
				"LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , "+
				"REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "+
                "from TAB_PRODUCT_ORDER "+
                "where DOMAIN_NO = "+domainNo+
                " and PRODUCT_NO = "+proNo;
            // Prints the complete SQL, including the domain and product numbers, on every call.
            System.out.println("sql==="+sql);
            stmt=con.createStatement();
            rs=stmt.executeQuery(sql);
            if(rs.next())
            {
                product=new ProductOrder();
                product.setDomainNo(rs.getInt("DOMAIN_NO"));
                product.setProductNo(rs.getInt("PRODUCT_NO"));
                product.setProductNameShow(rs.getString("PRODUCT_NAME_SHOW"));
                product.setLocationNo(rs.getInt("LOCATION_NO"));
                // getInt returns 0 for SQL NULL, so a missing SHOW_LOCATION reaches
                // EnumShowLocation.valueOf as 0. The same holds for the scheme ids, where NULL and
                // a stored 0 cannot be told apart.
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
                // The capacity and user-number columns are read as strings, so any arithmetic on
                // them has to parse them first.
                product.setCapacity(rs.getString("CAPACITY"));
                product.setUserNumber(rs.getString("USER_NUMBER"));
                product.setCapacityUsed(rs.getString("CAPACITY_USED"));
                product.setUserNumberUsed(rs.getString("USER_NUMBER_USED"));
            }
        }
        catch(Exception ex)
        {
            throw new SysException("根据产品编号加载产品对象，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }
        // Null here means "not ordered in this domain", not an error; database failures end in the
        // SysException above instead.
        return product;
    }
    /**
     * 获取指定domain的所有产品
     * @param domainNo int
     * @param con Connection
     * @return ProductOrder[]
     * @throws FLException
     */
    @Override
    public ProductOrder[] getAllOrderProducts(int domainNo, Connection con) throws FLException
    {
    	// Returns every order row of the domain whatever its dates, so expired and
    	// not-yet-effective orders are included.
    	Statement stmt=null;
		ResultSet rs=null;
		List lst=null;
		String sql="";
		try
		{
            sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , "+
			"LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , "+
			"REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "+
            "from TAB_PRODUCT_ORDER "+
            "where DOMAIN_NO = "+domainNo;
            System.out.println("sql==="+sql);
			stmt=con.createStatement();
			rs=stmt.executeQuery(sql);
			lst=new ArrayList();
			while(rs.next())
			{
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
				lst.add(product);
			}
		}
		catch(Exception ex)
		{
			throw new SysException("获取全部产品，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(stmt, rs);
		}
		// The list exists before the loop runs, so a domain with no orders gives an empty array,
		// not null.
		return (ProductOrder[])lst.toArray(new ProductOrder[0]);
    }
	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductOrderDao#getAllEffOrderProducts(int, java.sql.Connection)
	 */
	@Override
	public ProductOrder[] getAllEffOrderProducts(int domainNo, Connection con)throws FLException {
		// Applies the same effectiveness rule as ProductDaoImpl.getAllEffProducts, but to the
		// order's own EFF_DATE and INEFF_DATE.
		Statement stmt=null;
		ResultSet rs=null;
		List lst=null;
		String sql="";
		try
		{
            // A row is kept when EFF_DATE <= now and INEFF_DATE is null or later, both measured on
            // the database clock. For example, an order with EFF_DATE tomorrow is left out until
            // then, and one with a null INEFF_DATE never drops out.
            sql="select DOMAIN_NO , PRODUCT_NO , PRODUCT_NAME_SHOW , LOCATION_NO , SHOW_LOCATION , IMG_URL , "+
			"LOGO_URL , PAY_TIME , OF_SCHEME_ID , FFEE_SCHEME_ID , UFEE_SCHEME_ID , EFF_DATE , INEFF_DATE , "+
			"REMARK , CAPACITY , USER_NUMBER , CAPACITY_USED , USER_NUMBER_USED "+
            "from TAB_PRODUCT_ORDER "+
            "where DOMAIN_NO = "+domainNo+
            " and EFF_DATE<=sysdate and (INEFF_DATE is null or INEFF_DATE>sysdate)";
            System.out.println("sql==="+sql);
			stmt=con.createStatement();
			rs=stmt.executeQuery(sql);
			lst=new ArrayList();
			while(rs.next())
			{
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
				lst.add(product);
			}
		}
		catch(Exception ex)
		{
			// Any failure, including one raised while converting SHOW_LOCATION, ends as this
			// SysException with the same message getAllOrderProducts uses.
			throw new SysException("获取全部产品，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(stmt, rs);
		}
		return (ProductOrder[])lst.toArray(new ProductOrder[0]);
	}
}
