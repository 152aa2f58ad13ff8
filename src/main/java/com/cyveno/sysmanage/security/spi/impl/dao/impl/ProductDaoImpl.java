/*
 * Reads and writes products kept in two tables: a product row in TAB_PRODUCT and its location rows
 * in TAB_PRODUCT_LOCATION, joined on product_no. Every method works on a caller-supplied
 * Connection, and none of them calls commit or rollback, so the caller sets the transaction
 * boundaries. Statements and result sets are released through DBUtil in finally blocks. addProduct
 * and updateProduct call loadByNo and loadByName on the same connection to reject duplicates
 * before writing. The read methods map each joined row into a Product from the same six columns.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.Product;
import com.cyveno.sysmanage.security.spi.impl.dao.ProductDao;
import com.cyveno.sysmanage.security.utils.TypeCastUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品DAO实现类
 */

public class ProductDaoImpl implements ProductDao
{
    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#addProduct(com.cyveno.sysmanage.security.om.Product, java.sql.Connection)
     */
    @Override
    public void addProduct(Product product, Connection con) throws FLException
    {
        // Validates first, then inserts the TAB_PRODUCT row and then one TAB_PRODUCT_LOCATION row
        // for it. Both inserts share the caller's connection, so a failure in the second insert
        // leaves the first pending in the caller's transaction. A productNo of 0 means "assign
        // one": the duplicate-number check above is skipped for it and a sequence supplies the
        // number.
        PreparedStatement stmt=null;
        String sql="";
        try
        {
            //校验编号
            if(product.getProductNo()!=0&&this.loadByNo(product.getProductNo(), con)!=null)
                throw new AppException("产品编号重复，新建失败");
            //校验名称
            if(this.loadByName(product.getProductName(), con)!=null)
                throw new AppException("产品名称重复，新建失败");

            //新建产品
            String proNo=null;
            // Zero chooses the sequence. For example, productNo 0 takes the next value of
            // tab_product_seq, while productNo 105 is written literally as "105" after the
            // loadByNo check found no existing row.
            if(product.getProductNo()==0)
                proNo=DBUtil.getNextVal("tab_product_seq", con);//从序列中取产品编号
            else
                proNo=product.getProductNo()+"";//指定的产品编号
            // The number goes into the SQL text and only the name is bound. proNo is reused in the
            // second insert so the location row points at the same product.
            sql="insert into TAB_PRODUCT(PRODUCT_NO,PRODUCT_NAME)"+
            "values("+proNo+",?)";
            stmt=con.prepareStatement(sql);
            stmt.setString(1, product.getProductName());
            stmt.executeUpdate();
            //新建产品地址
            String effDateStr=null;
            // Without an effective date the database clock (sysdate) is used, so the product is
            // effective from the moment of insert. A given date is turned into text by
            // TypeCastUtil and parsed back with the 'YYYY-MM-DD HH24:MI:SS' mask, so that mask has
            // to match the text changeDateToString produces.
            if(product.getEffDate()!=null)
                effDateStr="to_date('"+TypeCastUtil.changeDateToString(product.getEffDate())+"','YYYY-MM-DD HH24:MI:SS')";//指定的生效时间
            else
                effDateStr="sysdate";
            // With no ineffective date the variable stays null, and string concatenation writes
            // the word null into the SQL. That stores NULL, which getAllEffProducts treats as
            // never expiring.
            String ineffDateStr=null;
            if(product.getIneffDate()!=null)
                ineffDateStr="to_date('"+TypeCastUtil.changeDateToString(product.getIneffDate())+"','YYYY-MM-DD HH24:MI:SS')";
            // The location row takes its own key from a separate sequence; it is not derived from
            // the product number.
            String locNo=DBUtil.getNextVal("tab_product_location_seq", con);
            sql="insert into TAB_PRODUCT_LOCATION(location_no,product_no,version,url,eff_date,ineff_date)"+
                "values("+locNo+","+proNo+",?,?,"+effDateStr+","+ineffDateStr+")";
            // The first statement is freed before the variable is reused, because the finally
            // block frees only the statement the variable holds at that point.
            DBUtil.freeStatement(stmt);
            stmt=con.prepareStatement(sql);
            stmt.setString(1, product.getVersion());
            stmt.setString(2, product.getUrl());
            stmt.executeUpdate();
        }
        catch(FLException ex)
        {
            // FLException instances are rethrown as they are, so callers see their specific
            // message; any other failure is replaced by the generic SysException below.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new SysException("新增产品，数据库异常");
        }
        finally
        {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#setProductIneff(int, java.sql.Connection)
     */
    @Override
    public void setProductIneff(int proNo, Connection con) throws FLException
    {
        // Expires every location row of the product by setting ineff_date one second before now:
        // 1/(3600*24) is 1/86400 of a day, and Oracle date arithmetic counts in days.
        // getAllEffProducts requires ineff_date > sysdate, so the product leaves that list at
        // once. The TAB_PRODUCT row itself is left unchanged.
        Statement stmt=null;
        String sql="";
        try
        {
            //失效产品地址
            sql="update TAB_PRODUCT_LOCATION set ineff_date=sysdate-1/(3600*24)"+
            " where product_no="+proNo;
            stmt=con.createStatement();
            stmt.executeUpdate(sql);
        }
        catch(Exception ex)
        {
            throw new SysException("失效产品，数据库异常");
        }
        finally
        {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#loadByNo(int, java.sql.Connection)
     */
    @Override
    public Product loadByNo(int proNo, Connection con) throws FLException
    {
        // Returns null when no joined row exists. Because of the inner join, a product without any
        // location row also reads as absent. When several location rows match, only the first row
        // returned is mapped. addProduct relies on a non-null result to detect a duplicate number.
        Statement stmt=null;
        ResultSet rs=null;
        String sql="";
        Product product=null;
        try
        {
            sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date "+
                " from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b "+
                " where a.product_no=b.product_no"+
                " and a.product_no="+proNo;
            stmt=con.createStatement();
            rs=stmt.executeQuery(sql);
            if(rs.next())
            {
                product=new Product();
                product.setProductNo(rs.getInt("product_no"));
                product.setProductName(rs.getString("product_name"));
                product.setVersion(rs.getString("version"));
                product.setUrl(rs.getString("url"));
                product.setEffDate(rs.getDate("eff_date"));
                product.setIneffDate(rs.getDate("ineff_date"));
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
        // Stays null unless rs.next() found a row.
        return product;
    }

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#loadByName(java.lang.String, java.sql.Connection)
     */
    @Override
    public Product loadByName(String proName, Connection con) throws FLException
    {
        // Works the same way as loadByNo but matches the name as a bound parameter. addProduct and
        // updateProduct use it to test whether a name is already taken.
        PreparedStatement stmt=null;
        ResultSet rs=null;
        String sql="";
        Product product=null;
        try
        {
            sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date "+
            " from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b "+
            " where a.product_no=b.product_no"+
            " and a.product_name=?";
            stmt=con.prepareStatement(sql);
            stmt.setString(1, proName);
            rs=stmt.executeQuery();
            if(rs.next())
            {
                product=new Product();
                product.setProductNo(rs.getInt("product_no"));
                product.setProductName(rs.getString("product_name"));
                product.setVersion(rs.getString("version"));
                product.setUrl(rs.getString("url"));
                product.setEffDate(rs.getDate("eff_date"));
                product.setIneffDate(rs.getDate("ineff_date"));
            }
        }
        catch(Exception ex)
        {
            throw new SysException("根据产品名称加载产品对象，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }
        return product;
    }

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#updateProduct(com.cyveno.sysmanage.security.om.Product, java.sql.Connection)
     */
    @Override
    public void updateProduct(Product product, Connection con) throws FLException
    {
        // Renames the product and overwrites version and url on its location rows. Both updates go
        // through the caller's connection.
        PreparedStatement stmt=null;
        String sql="";
        try
        {
            Product pro=this.loadByName(product.getProductName(), con);
            // A name match on the same product number is allowed. For example, saving product 7
            // under a name already held by product 7 passes, while a name held by product 9
            // throws.
            if(pro!=null&&product.getProductNo()!=pro.getProductNo())
                throw new AppException("产品名称重复，修改失败");
            // If no row has this number, zero rows are updated and no error is raised.
            sql="update TAB_PRODUCT set product_name=?"+
                " where product_no="+product.getProductNo();
            stmt=con.prepareStatement(sql);
            stmt.setString(1, product.getProductName());
            stmt.executeUpdate();
            // Every location row of the product gets the new version and url. The eff_date and
            // ineff_date columns are left untouched, so expiry is changed only through
            // setProductIneff.
            sql="update TAB_PRODUCT_LOCATION set version=?,url=?"+
            " where product_no="+product.getProductNo();
            DBUtil.freeStatement(stmt);
            stmt=con.prepareStatement(sql);
            stmt.setString(1, product.getVersion());
            stmt.setString(2, product.getUrl());
            stmt.executeUpdate();
        }
        catch(FLException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new SysException("更新产品信息，数据库异常");
        }
        finally
        {
            DBUtil.freeStatement(stmt);
        }
    }

    /**
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#getAllProducts(java.sql.Connection)
     */
    @Override
    public Product[] getAllProducts(Connection con) throws FLException
    {
        // Returns one entry per joined row. A product with two location rows appears twice, and
        // one with none is left out. Dates are not filtered, so expired locations are included.
        Statement stmt=null;
        ResultSet rs=null;
        List lst=null;
        String sql="";
        try
        {
            sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date "+
            " from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b "+
            " where a.product_no=b.product_no ";
            stmt=con.createStatement();
            rs=stmt.executeQuery(sql);
            lst=new ArrayList();
            while(rs.next())
            {
                Product product=new Product();
                product.setProductNo(rs.getInt("product_no"));
                product.setProductName(rs.getString("product_name"));
                product.setVersion(rs.getString("version"));
                product.setUrl(rs.getString("url"));
                product.setEffDate(rs.getDate("eff_date"));
                product.setIneffDate(rs.getDate("ineff_date"));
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
        // The list is created before the loop, so an empty table gives an empty array rather than
        // null.
        return (Product[])lst.toArray(new Product[0]);
    }

    /**
     * 获取全部生效产品
     * @param con Connection
     * @return Product[]
     * @throws FLException
     */
    @Override
    public Product[] getAllEffProducts(Connection con) throws FLException
    {
        Statement stmt=null;
        ResultSet rs=null;
        List lst=null;
        String sql="";
        try
        {
            // A row counts as effective when eff_date <= now and ineff_date is either null or
            // later than now, both measured on the database clock. For example, eff_date yesterday
            // with a null ineff_date is included, while a row just passed through setProductIneff
            // is excluded.
            sql="select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date "+
            " from TAB_PRODUCT a,TAB_PRODUCT_LOCATION b "+
            " where a.product_no=b.product_no and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)";
            stmt=con.createStatement();
            rs=stmt.executeQuery(sql);
            lst=new ArrayList();
            while(rs.next())
            {
                Product product=new Product();
                product.setProductNo(rs.getInt("product_no"));
                product.setProductName(rs.getString("product_name"));
                product.setVersion(rs.getString("version"));
                product.setUrl(rs.getString("url"));
                product.setEffDate(rs.getDate("eff_date"));
                product.setIneffDate(rs.getDate("ineff_date"));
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
        return (Product[])lst.toArray(new Product[0]);
    }

    /* (non-Javadoc)
     * @see com.cyveno.sysmanage.security.spi.impl.dao.ProductDao#getEffProductsByType(java.lang.String, java.sql.Connection)
     */
    @Override
    public Product[] getEffProductsByType(String type, Connection con) throws FLException
    {
        // Lists products of one type that have a TAB_MENU row flagged is_product = 'Y'. Unlike
        // getAllEffProducts, this filters on the selling and service dates in TAB_PRODUCT instead
        // of the location's eff_date and ineff_date.
        PreparedStatement stmt=null;
        ResultSet rs=null;
        List lst=null;
        String sql="";
        try
        {
        	// show_order is selected only so the rows can be sorted and is not copied into
        	// Product. A product with several menu or location rows appears once per combination.
        	sql = "select a.product_no,a.product_name,b.version,b.url,b.eff_date,b.ineff_date,c.show_order "+
        		" from TAB_PRODUCT a, TAB_PRODUCT_LOCATION b, TAB_MENU c "+
        		" where  a.product_no = b.product_no "+
        		" and a.product_no = c.product_no "+
        		" and c.is_product = 'Y' "+
        		" and a.selling_date <= sysdate "+
        		" and (a.stop_selling_date is null or a.stop_selling_date > sysdate) "+
        		" and (a.stop_serving is null or a.stop_serving > sysdate) "+
        		" and a.product_type = ?"+
        		" order by c.show_order";
            stmt=con.prepareStatement(sql);
            stmt.setString(1, type);
            rs=stmt.executeQuery();
            lst=new ArrayList();
            while(rs.next())
            {
                Product product=new Product();
                product.setProductNo(rs.getInt("product_no"));
                product.setProductName(rs.getString("product_name"));
                product.setVersion(rs.getString("version"));
                product.setUrl(rs.getString("url"));
                product.setEffDate(rs.getDate("eff_date"));
                product.setIneffDate(rs.getDate("ineff_date"));
                lst.add(product);
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new SysException("获取全部产品，数据库异常");
        }
        finally
        {
            DBUtil.freeResource(stmt, rs);
        }
        // An empty array is returned when no row matches the type.
        return (Product[])lst.toArray(new Product[0]);
    }
}
