/*
 * Reads and writes products across two MySQL tables. TAB_PRODUCT holds the number and name, and
 * TAB_PRODUCT_LOCATION holds the version, URL and effective and ineffective dates; the two are
 * joined on product_no. Every method works on the caller's Connection and never commits or closes
 * it, so transaction boundaries stay with the caller. addProduct and updateProduct call loadByNo
 * and loadByName on that same connection to check for clashes before they write. All reads use the
 * same column list and map each joined row into a Product, and JDBC failures come out as
 * SysException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.Product;
import com.cyveno.sysmanage.security.spi.impl.dao.ProductDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ProductDaoImpl implements ProductDao{

	/**
	 * Inserts the TAB_PRODUCT row first and the TAB_PRODUCT_LOCATION row second, because the
	 * second needs the product number, which may only exist once the first insert has drawn it.
	 */
	@Override
	public void addProduct(Product product,Connection con)throws FLException{
		PreparedStatement sta=null;
		try{
			// A zero number skips the number check because zero means "assign one"; the name is
			// checked in every case.
			if(product.getProductNo()!=0&&loadByNo(product.getProductNo(),con)!=null){
				throw new AppException("产品编号重复，新建失败");
			}
			if(loadByName(product.getProductName(),con)!=null){
				throw new AppException("产品名称重复，新建失败");
			}
			// The number is spliced in as an int, while the name goes through a bind parameter.
			String sql="insert into TAB_PRODUCT(PRODUCT_NO,PRODUCT_NAME)"
					+"values("+product.getProductNo()+",?)";
			sta=con.prepareStatement(sql);
			sta.setString(1,product.getProductName());
			sta.executeUpdate();
			// A product number of 0 lets TAB_PRODUCT's AUTO_INCREMENT draw one, which is written back
			// into the product.
			if(product.getProductNo()==0){
				// This is read straight after the TAB_PRODUCT insert and before the location
				// insert, so the id fetched is the one drawn for the product row.
				product.setProductNo(DBUtil.getMySqlLastInsertID(con));
			}
			// With no effective date the database's now() is used; otherwise the text from DBUtil
			// is spliced into the SQL in quotes.
			String sql_date=null;
			if(product.getEffDate()!=null){
				sql_date="'"+DBUtil.DateToMySQLDateTimeString(product.getEffDate())+"'";
			}
			else{
				sql_date="now()";
			}
			// Left null when there is no ineffective date; string concatenation then writes the
			// word null into the SQL, which stores SQL NULL. For example, number 42 with neither
			// date gives values(42,?,?,now(),null).
			String sql_ineffDate=null;
			if(product.getIneffDate()!=null){
				sql_ineffDate="'"+DBUtil.DateToMySQLDateTimeString(product.getIneffDate())+"'";
			}
			// The first statement is released before sta is reassigned; the finally block releases
			// only the statement sta holds at the end.
			DBUtil.freeStatement(sta);
			sta=con.prepareStatement("insert into TAB_PRODUCT_LOCATION(product_no,version,url,eff_date,ineff_date)"
					+"values("+product.getProductNo()+",?,?,"+sql_date+","+sql_ineffDate+")");
			sta.setString(1,product.getVersion());
			sta.setString(2,product.getUrl());
			sta.executeUpdate();
		}catch(FLException e){
			// FLException thrown inside the try passes out unchanged instead of being wrapped by
			// the next catch.
			throw e;
		}catch(Exception e){
			// Any other exception comes out as this SysException without the original message or
			// cause.
			throw new SysException("新增产品，数据库异常");
		}finally{
			DBUtil.freeStatement(sta);
		}
	}
	// Marks the product as no longer effective, as of one second ago
	@Override
	public void setProductIneff(int productNo,Connection con)throws FLException{
		Statement sta=null;
		try{
			// Updates every location row of the product. Setting the date one second in the past
			// makes ineff_date>now() false at once, so getAllEffProducts and getEffProductsByType
			// stop returning the product. An unknown number matches no row and raises nothing.
			String sql="update TAB_PRODUCT_LOCATION set ineff_date=(SELECT now() - INTERVAL 1 SECOND) "
					+"where product_no="+productNo;
			sta=con.createStatement();
			sta.executeUpdate(sql);
		}catch(Exception e){
			throw new SysException("失效产品，数据库异常");
		}finally{
			DBUtil.freeStatement(sta);
		}
	}
	/**
	 * Returns null when no joined row exists, which includes a TAB_PRODUCT row with no location
	 * row. If several location rows match, only the first one the database returns is used.
	 */
	@Override
	public Product loadByNo(int productNo,Connection con)throws FLException{
		Statement sta=null;
		ResultSet rs=null;
		Product product=null;
		try{
			String sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date from" +
					" TAB_PRODUCT a,TAB_PRODUCT_LOCATION b " +
					" where a.product_no=b.product_no and a.product_no="+productNo;
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			if (rs.next()){
				product=new Product();
				product.setProductNo(rs.getInt("product_no"));
				product.setProductName(rs.getString("product_name"));
				product.setVersion(rs.getString("version"));
				product.setUrl(rs.getString("url"));
				product.setEffDate(rs.getDate("eff_date"));
				// getDate yields null for a NULL ineff_date, so a product with no end date carries
				// a null ineffDate.
				product.setIneffDate(rs.getDate("ineff_date"));
			}
		}catch(Exception e){
			throw new SysException("根据产品编号加载产品对象，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return product;
	}

	/**
	 * Same lookup and mapping as loadByNo, but matched on the name through a bind parameter;
	 * addProduct and updateProduct use it to detect name clashes.
	 */
	@Override
	public Product loadByName(String productName,Connection con)throws FLException{
		PreparedStatement sta=null;
		ResultSet rs=null;
		Product product=null;
		try{
			String sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date " +
					" from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b " +
					" where a.product_no=b.product_no and a.product_name=?";
			sta=con.prepareStatement(sql);
			sta.setString(1,productName);
			rs=sta.executeQuery();
			if (rs.next()){
				product=new Product();
				product.setProductNo(rs.getInt("product_no"));
				product.setProductName(rs.getString("product_name"));
				product.setVersion(rs.getString("version"));
				product.setUrl(rs.getString("url"));
				product.setEffDate(rs.getDate("eff_date"));
				product.setIneffDate(rs.getDate("ineff_date"));
			}
		}catch(Exception e){
			throw new SysException("根据产品名称加载产品对象，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return product;
	}
	@Override
	public void updateProduct(Product product,Connection con)throws FLException{
		PreparedStatement sta=null;
		try{
			// A clash exists only when the name belongs to a different number. Renaming product 7
			// to a name held by 7 passes; renaming it to a name held by 9 fails.
			Product p=loadByName(product.getProductName(),con);
			if(p!=null&&product.getProductNo()!=p.getProductNo())
				throw new AppException("产品名称重复，修改失败");
			String sql="update TAB_PRODUCT set product_name=? where product_no="
				+product.getProductNo();
			sta=con.prepareStatement(sql);
			sta.setString(1,product.getProductName());
			sta.executeUpdate();
			
			// Only version and URL change here, on every location row of the product; the
			// effective and ineffective dates are left as stored.
			String sql2="update TAB_PRODUCT_LOCATION set version=?,url=? where product_no="+product.getProductNo();
			DBUtil.freeStatement(sta);
			sta=con.prepareStatement(sql2);
			sta.setString(1,product.getVersion());
			sta.setString(2,product.getUrl());
			sta.executeUpdate();
		}catch(FLException e){
			throw e;
		}catch(Exception e){
			throw new SysException("更新产品信息，数据库异常");
		}finally{
			DBUtil.freeStatement(sta);
		}
	}
	
	@Override
	public Product[] getAllProducts(Connection con)throws FLException{
		Statement sta=null;
		ResultSet rs=null;
		// The result is an empty array, not null, when nothing matches; products without a
		// location row are left out by the join.
		List list=new ArrayList();
		try{
			String sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date " +
					" from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b " +
					" where a.product_no=b.product_no ";
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			while (rs.next()){
				Product product=new Product();
				product.setProductNo(rs.getInt("product_no"));
				product.setProductName(rs.getString("product_name"));
				product.setVersion(rs.getString("version"));
				product.setUrl(rs.getString("url"));
				product.setEffDate(rs.getDate("eff_date"));
				product.setIneffDate(rs.getDate("ineff_date"));
				list.add(product);
			}
		}catch(Exception e){
			throw new SysException("获取全部产品，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return (Product[])list.toArray(new Product[0]);
	}
	@Override
	public Product[] getAllEffProducts(Connection con)throws FLException{
		Statement sta=null;
		ResultSet rs=null;
		List list=new ArrayList();
		try{
			// A row counts as effective when it has started (eff_date<=now()) and has either no
			// end or an end still in the future. A NULL eff_date makes the first test unknown, so
			// such rows are excluded. A row ended by setProductIneff fails the second test.
			String sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date " +
					" from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b " +
					" where a.product_no=b.product_no and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			sta=con.createStatement();
			rs=sta.executeQuery(sql);
			while (rs.next()){
				Product product=new Product();
				product.setProductNo(rs.getInt("product_no"));
				product.setProductName(rs.getString("product_name"));
				product.setVersion(rs.getString("version"));
				product.setUrl(rs.getString("url"));
				product.setEffDate(rs.getDate("eff_date"));
				product.setIneffDate(rs.getDate("ineff_date"));
				list.add(product);
			}
		}catch(Exception e){
			throw new SysException("获取全部产品，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return (Product[])list.toArray(new Product[0]);
	}
	@Override
	public Product[] getEffProductsByType(String productType, Connection con)
			throws FLException {
		PreparedStatement sta=null;
		ResultSet rs=null;
		List list=new ArrayList();
		try{
			// Uses the same effectiveness filter as getAllEffProducts plus a.product_type; the
			// type is only filtered on and is not copied into the returned Product objects.
			String sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date " +
					" from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b " +
					" where a.product_no=b.product_no and eff_date<=now() and (ineff_date is null or ineff_date>now()) and a.product_type=?";
			sta=con.prepareStatement(sql);
			sta.setString(1,productType);
			rs=sta.executeQuery();
			while (rs.next()){
				Product product=new Product();
				product.setProductNo(rs.getInt("product_no"));
				product.setProductName(rs.getString("product_name"));
				product.setVersion(rs.getString("version"));
				product.setUrl(rs.getString("url"));
				product.setEffDate(rs.getDate("eff_date"));
				product.setIneffDate(rs.getDate("ineff_date"));
				list.add(product);
			}
		}catch(Exception e){
			throw new SysException("获取全部产品，数据库异常");
		}finally{
			DBUtil.freeResource(sta,rs);
		}
		return (Product[])list.toArray(new Product[0]);
	}


}
