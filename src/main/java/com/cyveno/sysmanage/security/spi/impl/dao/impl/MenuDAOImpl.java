/*
 * Reads and writes menu rows in TAB_MENU and their filter URLs in TAB_MENU_URL, always through a
 * Connection supplied by the caller. None of these methods commits, rolls back or closes that
 * connection. A menu's state comes from its eff_date and ineff_date compared with the database
 * sysdate: preset rows have eff_date in the future, effective rows have eff_date at or before now
 * and no ineff_date or a later one, and ineffective rows have an ineff_date that has passed. The
 * tree is stored twice, as parent_menu_no and as a dotted full_no path, which makePath builds and
 * the descendant queries match by prefix. Write methods first reject a name already used by an
 * effective sibling.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.EnumMenuType;
import com.cyveno.sysmanage.security.om.EnumShowLocation;
import com.cyveno.sysmanage.security.om.Menu;
import com.cyveno.sysmanage.security.spi.impl.dao.MenuDao;
import com.cyveno.sysmanage.security.utils.TypeCastUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MenuDAOImpl implements MenuDao
{

	/**
	 * Only getEffProductsIncludeLocationPath writes to this logger, at debug level, to record its
	 * joined SQL.
	 */
	private static final Log log = LogConfig
			.getLog(MenuDAOImpl.class);

	// 转义SQL字符串常量中的单引号，null原样返回
	private static String escapeSql(String value)
	{
		// Doubling the quote is how SQL string literals hold one quote, so "it's" becomes "it''s"
		// and callers must still add the outer quotes. A null result joined into a quoted literal
		// becomes the text null, which is why the update methods test url and img_url for null
		// themselves and write SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}

	private String makePath(String parentNo, String sonNo, Connection con)
			throws FLException
	{
		Statement statement = null;
		ResultSet resultSet = null;

		try
		{
			statement = con.createStatement();
			resultSet = statement
					.executeQuery("select menu_no from TAB_MENU CONNECT BY PRIOR parent_menu_no=menu_no start with menu_no="
							+ parentNo);
			// Starts empty so that the first number added ends with the dot that divides it from
			// sonNo.
			String s = "";
			while (resultSet.next())
			{
				s = resultSet.getString("menu_no") + "." + s;
			}

			return s + sonNo;
		}
		catch (Exception e)
		{
			// Any failure, SQL or otherwise, is reported as SysException with the cause attached.
			throw new SysException("建立菜单完整路径,数据库异常",e);
		}
		finally
		{
			DBUtil.freeResource(statement, resultSet);
		}
	}

	/**
	 * True when any row has this number, whatever its dates; isEffMenu and isInEffMenu use it as
	 * their first step.
	 */
	private boolean isExistMenu(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sql = "select menu_no from TAB_MENU where menu_no="
					+ menuNo;
			st = con.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next())
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			// The cause is not attached here, so the underlying SQL error text is not carried in
			// the SysException.
			throw new SysException("判断菜单编号是否存在，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * 查询同级菜单中是否有重名菜单
	 * 
	 * @param parentMenuNo
	 *            int
	 * @param menuNo
	 *            int
	 * @param menuName
	 *            String
	 * @param con
	 *            Connection
	 * @throws FLException
	 * @return boolean
	 */
	private boolean hasSameNameBrother(int parentMenuNo, int menuNo,
			String menuName, Connection con) throws FLException
	{

		Statement st = null;
		ResultSet rs = null;
		boolean result = false;
		try
		{
			// Only effective siblings under the same parent count, so a preset or expired sibling
			// with the same name does not block. Excluding menuNo lets an update keep its own
			// name. For an insert, menuNo is still 0 when this runs, so the exclusion matches no
			// real menu. The name is matched exactly as the database compares strings.
			String sql = "select menu_no from TAB_MENU where parent_menu_no="
					+ parentMenuNo + " and menu_name='" + escapeSql(menuName)
					+ "' and menu_no<>" + menuNo
					+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)";
			st = con.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next())
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			throw new SysException("判断菜单是否重名，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * Writes one TAB_MENU_URL row for each array element, duplicates included. An empty array
	 * inserts nothing. A null array would fail on urls.length and surface as SysException, which
	 * is why every caller tests for null first. Rows inserted before a failure stay unless the
	 * caller rolls back.
	 */
	private void addFilterUrls(int menuNo, String[] urls, Connection con)
			throws FLException
	{
		PreparedStatement pst = null;
		try
		{
			// One prepared insert is reused for the whole loop. The menu number bound at index 1
			// stays bound while only index 2 changes for each URL.
			pst = con
					.prepareStatement("insert into TAB_MENU_URL(menu_no,url)values(?,?)");
			pst.setInt(1, menuNo);
			for (int i = 0; i < urls.length; i++)
			{
				pst.setString(2, urls[i]);
				pst.execute();
			}
		}
		catch (Exception e)
		{
			throw new SysException("添加菜单过滤urls,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(pst);
		}
	}

	/**
	 * Deletes every filter URL of the menu. Finding no rows is not an error, so callers can run it
	 * before adding a fresh set.
	 */
	private void removeFilterUrls(int menuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		try
		{
			String sql = "delete TAB_MENU_URL where menu_no=" + menuNo;
			st = con.createStatement();
			st.executeUpdate(sql);
		}
		catch (Exception e)
		{
			throw new SysException("删除菜单过滤urls,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * Returns false, rather than throwing, for a number that does not exist, because the date
	 * query runs only after isExistMenu finds the row.
	 */
	public boolean isEffMenu(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		boolean result = false;
		try
		{
			if (isExistMenu(menuNo, con))
			{
				st = con.createStatement();
				rs = st
						.executeQuery("select menu_no from TAB_MENU where menu_no="
								+ menuNo
								+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)");
				if (rs.next())
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			throw new SysException("判断是否是生效菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
		return result;
	}

	/**
	 * Preset means eff_date is still in the future. No existence check is made, so an unknown
	 * number simply returns false.
	 */
	public boolean isPrepMenu(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sql = "select menu_no from TAB_MENU where menu_no="
					+ menuNo + " and eff_date>sysdate ";
			st = con.createStatement();
			if (st.executeQuery(sql).next())
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			throw new SysException("判断是否是预设菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
		return result;
	}

	/**
	 * Unlike isEffMenu, an unknown number raises AppException. A row whose ineff_date is null
	 * never satisfies ineff_date<=sysdate, so a menu with no end date reports false.
	 */
	public boolean isInEffMenu(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			if (isExistMenu(menuNo, con))
			{
				String sql = "select menu_no from TAB_MENU where menu_no="
						+ menuNo + " and ineff_date<=sysdate";
				st = con.createStatement();
				if (st.executeQuery(sql).next())
				{
					result = true;
				}
			}
			else
			{
				throw new AppException("菜单编号不存在！请检查");
			}
		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("判断是否是失效菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
		return result;
	}

	/**
	 * True when at least one effective row for this product_no is flagged is_product='Y'. Preset
	 * or expired product rows do not count.
	 */
	public boolean hasEffProductMenu(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sql = "select menu_no from TAB_MENU where is_product='Y' and product_no="
					+ productNo
					+ " and eff_date<=sysdate "
					+ "and (ineff_date is null or ineff_date>sysdate)";
			st = con.createStatement();
			if (st.executeQuery(sql).next())
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			throw new SysException("判断是否存在产品根菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
		return result;
	}

	/**
	 * Returns null when no row has this number; changeParent and the descendant queries
	 * dereference the result, so for them an unknown number ends in a NullPointerException that
	 * their generic catch reports as SysException. Numeric codes become enums through
	 * valueOf(int). Only the exact string "Y" sets isProduct. Following JDBC, a NULL numeric
	 * column reads as 0, while NULL dates stay null.
	 */
	public Menu loadByNo(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		Menu result = null;

		try
		{
			st = con.createStatement();
			rs = st
					.executeQuery("select menu_no,menu_name,product_no,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where menu_no="
							+ menuNo);
			if (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}
				result = new Menu();
				result.setMenuNo(rs.getInt("menu_no"));
				result.setMenuName(rs.getString("menu_name"));
				result.setProductNo(rs.getInt("product_no"));
				result.setType(type);
				result.setParentMenuNo(rs.getInt("parent_menu_no"));
				result.setIsProduct(isProduct);
				result.setUrl(rs.getString("url"));
				result.setRelatedProductNo(rs.getInt("related_product_no"));
				result.setImgUrl(rs.getString("img_url"));
				result.setShowOrder(rs.getInt("show_order"));
				result.setMenuClass(mclass);
				result.setShowLocation(ems);
				result.setFullNo(rs.getString("full_no"));
				result.setEffDate(rs.getDate("eff_date"));
				result.setIneffDate(rs.getDate("ineff_date"));

			}
		}
		catch (Exception e)
		{
			throw new SysException("查询菜单信息,数据库异常",e);
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * The steps run in this order: the same-name check, choosing the number, building full_no from
	 * that number, inserting the row, adding the filter URLs, and finally writing the number back
	 * into menu. full_no ends with the menu's own number, so the number must be known before
	 * makePath runs. If any step fails, menu keeps the number it came in with.
	 */
	public void insert(Menu menu, Connection con) throws FLException
	{
		Statement st = null;
		String sql = null;
		try
		{
			String effStr;
			String ineffStr;

			// 查看同级菜单是否重名
			boolean existSameName = hasSameNameBrother(menu.getParentMenuNo(),
					menu.getMenuNo(), menu.getMenuName(), con);
			if (existSameName)
			{
				throw new AppException("同级菜单中有重名，新建失败");
			}
			// 获取菜单号
			int menuNo = 0;
			// A menu number of 0 means none has been assigned yet, and the next TAB_MENU_SEQ
			// value, returned as a string, is parsed to int. A non-zero number from the caller is
			// used as given.
			if (menu.getMenuNo() == 0)
			{
				menuNo = Integer.parseInt(DBUtil.getNextVal(
						"TAB_MENU_SEQ", con));
			}
			else
			{
				menuNo = menu.getMenuNo();
			}
			// Y or N
			char isProductChar = 'N';
			if (menu.getIsProduct())
			{
				isProductChar = 'Y';
			}
			// to_date below parses this string with the mask 'YYYY-MM-DD HH24:MI:SS', so the
			// string changeDateToString returns has to follow that mask.
			effStr = TypeCastUtil.changeDateToString(menu.getEffDate());
			st = con.createStatement();
			String fullNo = makePath(String.valueOf(menu.getParentMenuNo()),
					String.valueOf(menuNo), con);
			sql = "insert into TAB_MENU";
			String s = "menu_no,product_no,menu_name,type,class,parent_menu_no,is_product," +
					"related_product_no,show_order,show_location,full_no,eff_date,update_date";
	        // The values must stay in the same order as the column list in s. type, class and
	        // show_location are written as quoted numbers such as '1', while update_date always
	        // takes the database SYSDATE.
	        String v = menuNo + "," + menu.getProductNo() + ",'" + escapeSql(menu.getMenuName()) + "','"
                    + menu.getType().toInt()  + "','" + menu.getMenuClass().toInt() + "'," 
                    + menu.getParentMenuNo() + ",'" + isProductChar  + "'," 
                    + menu.getRelatedProductNo() +  "," 
                    + menu.getShowOrder() + ",'" + menu.getShowLocation().toInt() + "','" + fullNo + "',"
					+ "to_date('"
					+ effStr 
					+ "', 'YYYY-MM-DD HH24:MI:SS'), SYSDATE";
			// url and img_url are added only when they are non-empty, so an empty or null value
			// leaves the column NULL. ineff_date is added only when it is set, so the new menu has
			// no end date.
			if (menu.getUrl() != null && menu.getUrl().length() > 0)
			{
				s += ",url";
				v += ",'" + escapeSql(menu.getUrl()) + "'";
			}
			if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0)
			{
				s += ",img_url";
				v += ",'" + escapeSql(menu.getImgUrl()) + "'";
			}
			if (menu.getIneffDate() != null)
			{
				ineffStr = TypeCastUtil.changeDateToString(menu
						.getIneffDate());
					s += ",ineff_date";
				v += ",to_date('"
						+ ineffStr + "', 'YYYY-MM-DD HH24:MI:SS')";
			}
			sql += " (" + s + ") values (" + v +")";
			System.out.println("--------------"+sql);
			st.executeUpdate(sql);
			// 添加菜单过滤的url;
			if (menu.getFilterUrls() != null)
			{
				addFilterUrls(menuNo, menu.getFilterUrls(), con);
			}
			// The number is written back only after every insert has succeeded.
			menu.setMenuNo(menuNo);
		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("新建菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * 新建同名菜单
	 * @param menu
	 * @param con
	 * @throws FLException
	 */
    public void insertWithSameName(Menu menu, Connection con) throws FLException
    {
        // Follows the same steps as insert, but skips hasSameNameBrother, so it can create a
        // second effective sibling with a name already in use.
        Statement st = null;
        String sql = null;
        try
        {
            String effStr;
            String ineffStr;

            // 获取菜单号
            int menuNo = 0;
            if (menu.getMenuNo() == 0)
            {
                menuNo = Integer.parseInt(DBUtil.getNextVal(
                        "TAB_MENU_SEQ", con));
            }
            else
            {
                menuNo = menu.getMenuNo();
            }
            // Y or N
            char isProductChar = 'N';
            if (menu.getIsProduct())
            {
                isProductChar = 'Y';
            }
            effStr = TypeCastUtil.changeDateToString(menu.getEffDate());
            st = con.createStatement();
            String fullNo = makePath(String.valueOf(menu.getParentMenuNo()),
                    String.valueOf(menuNo), con);
            sql = "insert into TAB_MENU";
            String s = "menu_no,product_no,menu_name,type,class,parent_menu_no,is_product," +
                    "related_product_no,show_order,show_location,full_no,eff_date,update_date";
            String v = menuNo + "," + menu.getProductNo() + ",'" + escapeSql(menu.getMenuName()) + "','"
                    + menu.getType().toInt()  + "','" + menu.getMenuClass().toInt() + "'," 
                    + menu.getParentMenuNo() + ",'" + isProductChar  + "'," 
                    + menu.getRelatedProductNo() +  "," 
                    + menu.getShowOrder() + ",'" + menu.getShowLocation().toInt() + "','" + fullNo + "',"
                    + "to_date('"
                    + effStr 
                    + "', 'YYYY-MM-DD HH24:MI:SS'), SYSDATE";
            if (menu.getUrl() != null && menu.getUrl().length() > 0)
            {
                s += ",url";
                v += ",'" + escapeSql(menu.getUrl()) + "'";
            }
            if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0)
            {
                s += ",img_url";
                v += ",'" + escapeSql(menu.getImgUrl()) + "'";
            }
            if (menu.getIneffDate() != null)
            {
                ineffStr = TypeCastUtil.changeDateToString(menu
                        .getIneffDate());
                    s += ",ineff_date";
                v += ",to_date('"
                        + ineffStr + "', 'YYYY-MM-DD HH24:MI:SS')";
            }
            sql += " (" + s + ") values (" + v +")";
            st.executeUpdate(sql);
            // 添加菜单过滤的url;
            if (menu.getFilterUrls() != null)
            {
                addFilterUrls(menuNo, menu.getFilterUrls(), con);
            }
            menu.setMenuNo(menuNo);
        }
        catch (FLException fe)
        {
            throw fe;
        }
        catch (Exception e)
        {
            throw new SysException("新建菜单,数据库异常",e);
        }
        finally
        {
            DBUtil.freeStatement(st);
        }
    }

	public void updateEffMenu(Menu menu, Connection con) throws FLException
	{
		Statement st = null;
		try
		{
			// 判断同级菜单是否重名
			if (hasSameNameBrother(menu.getParentMenuNo(), menu.getMenuNo(),
					menu.getMenuName(), con))
			{
				throw new AppException("同级菜单中有重名，新建失败");
			}

			// The row changes only while it is effective. Its product, parent, full_no, is_product
			// flag and eff_date are not changed here.
			st = con.createStatement();
			// A null url or img_url is written as SQL NULL and clears the stored value; a non-null
			// one replaces it.
			String sql = "update TAB_MENU set update_date=SYSDATE, menu_name='"
					+ escapeSql(menu.getMenuName())
					+ "',type='"
					+ menu.getType().toInt()
					+ "',class='"
					+ menu.getMenuClass().toInt()
					+ "',url="
					+ (menu.getUrl() == null ? "null" : "'" + escapeSql(menu.getUrl()) + "'")
					+ ",img_url="
					+ (menu.getImgUrl() == null ? "null" : "'" + escapeSql(menu.getImgUrl()) + "'")
					+ ",show_order="
					+ menu.getShowOrder()
					+ ",show_location="
					+ menu.getShowLocation().toInt() + " ";
			// A related product number of 0 leaves the stored value alone, and ineff_date is set
			// only when one is given, so neither can be cleared by this method.
			if (menu.getRelatedProductNo() != 0)
			{
				sql += ",related_product_no=" + menu.getRelatedProductNo();
			}
			if (menu.getIneffDate() != null)
			{
				String ineffStr = TypeCastUtil.changeDateToString(menu
						.getIneffDate());
				sql += ",ineff_date=to_date('" + ineffStr
						+ "','YYYY-MM-DD HH24:MI:SS')";
			}
			sql += " where menu_no=" + menu.getMenuNo()
					+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)";
			int rowCount = st.executeUpdate(sql);
			// Zero rows means the number is unknown or the menu is preset or expired; both cases
			// give the same AppException.
			if (rowCount == 0)
			{
				throw new AppException("菜单不是生效状态，修改失败！");
			}
			// 删除菜单过滤url
			removeFilterUrls(menu.getMenuNo(), con);
			// 添加菜单过滤urls
			if (menu.getFilterUrls() != null)
			{
				addFilterUrls(menu.getMenuNo(), menu.getFilterUrls(), con);
			}
		}
		catch (FLException fle)
		{
			throw fle;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new SysException("修改菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * Sets full_no on this one row only, without checking the row count, so an unknown number
	 * silently changes nothing. Paths of descendant rows are left as they are.
	 */
	public void changFullPath(int menuNo, String fullPath, Connection con)
			throws FLException
	{
		Statement st = null;
		try
		{
			st = con.createStatement();
			st.executeUpdate("update TAB_MENU set update_date=SYSDATE, full_no='" + escapeSql(fullPath)
					+ "' where menu_no=" + menuNo);
		}
		catch (Exception e)
		{
			throw new SysException("改变菜单路径,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * Only preset rows change. Unlike updateEffMenu, this method also rewrites eff_date,
	 * ineff_date and related_product_no, even when the related number is 0, but it does not change
	 * type or class.
	 */
	public void updatePrepMenu(Menu menu, Connection con) throws FLException
	{
		Statement st = null;
		try
		{
			// 判断是否同级重名
			if (hasSameNameBrother(menu.getParentMenuNo(), menu.getMenuNo(),
					menu.getMenuName(), con))
			{
				throw new AppException("同级菜单中有重名，新建失败");
			}
			String effStr = TypeCastUtil.changeDateToString(menu
					.getEffDate());
			String ineffStr = TypeCastUtil.changeDateToString(menu
					.getIneffDate());
			st = con.createStatement();
			String sql = "update TAB_MENU set update_date=SYSDATE, menu_name='" + escapeSql(menu.getMenuName())
					+ "',url=" + (menu.getUrl() == null ? "null" : "'" + escapeSql(menu.getUrl()) + "'") + ",related_product_no=" + menu.getRelatedProductNo()
					+ ",img_url=" + (menu.getImgUrl() == null ? "null" : "'" + escapeSql(menu.getImgUrl()) + "'") + ",show_order=" + menu.getShowOrder() + ",show_location=" 
					+ menu.getShowLocation().toInt() + ",eff_date=to_date('" + effStr
					+ "','YYYY-MM-DD HH24:MI:SS'),ineff_date=to_date('" + ineffStr
					+ "','YYYY-MM-DD HH24:MI:SS') " + " where menu_no=" + menu.getMenuNo()
					+ " and eff_date>sysdate";
			// Zero rows means the menu is not preset, for example because it has already taken
			// effect or does not exist.
			int rowCount = st.executeUpdate(sql);
			if (rowCount == 0)
			{
				throw new AppException("菜单不是预设状态,修改失败");
			}
			// 删除菜单过滤urls
			removeFilterUrls(menu.getMenuNo(), con);
			// 添加菜单过滤的urls
			if (menu.getFilterUrls() != null)
			{
				addFilterUrls(menu.getMenuNo(), menu.getFilterUrls(), con);
			}

		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("修改菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * Oracle date arithmetic counts in days, so 1/(3600*24) is one second. ineff_date becomes one
	 * second before now, which makes isInEffMenu's ineff_date<=sysdate true at once and the
	 * effective filter ineff_date>sysdate false. Filter URLs and child menus are not touched.
	 */
	public void setEffMenuInEff(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		try
		{
			st = con.createStatement();
			int rowCount = st
					.executeUpdate("update TAB_MENU set update_date=SYSDATE, ineff_date=sysdate-1/(3600*24) where menu_no="
							+ menuNo
							+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)");
			if (rowCount == 0)
			{
				throw new AppException("菜单不是生效状态，更新失败");
			}

		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("将生效菜单置为失效,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	/**
	 * Deletes the row only while it is still preset, then removes its filter URLs. Child rows are
	 * not touched. Oracle accepts the form "delete TAB_MENU" without FROM.
	 */
	public void deletePrepMenu(int menuNo, Connection con) throws FLException
	{
		Statement st = null;
		try
		{
			st = con.createStatement();
			int rowCount = st
					.executeUpdate("delete TAB_MENU where menu_no=" + menuNo
							+ " and eff_date>sysdate");
			if (rowCount == 0)
			{
				throw new AppException("菜单不是预设状态，删除失败");
			}
			// 删除菜单过滤urls
			removeFilterUrls(menuNo, con);
		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("删除菜单,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	public void changeParent(int menuNo, int newParentMenuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		try
		{
			// The name check uses the new parent, because that is where the menu's siblings will
			// be after the move.
			Menu menu = loadByNo(menuNo, con);
			// 查询是否是重名
			boolean existSameName = hasSameNameBrother(newParentMenuNo, menu
					.getMenuNo(), menu.getMenuName(), con);
			if (existSameName)
			{
				throw new AppException("同级菜单中重名，改变父子关系失败");
			}
			else
			{
				// The path is rebuilt from the new parent's ancestors and ends with this menu's
				// own number. Only this row's parent_menu_no and full_no are updated here, and no
				// row-count check is made.
				String fullPath = makePath(String.valueOf(newParentMenuNo),
						String.valueOf(menuNo), con);
				String sql = "update TAB_MENU set update_date=SYSDATE, parent_menu_no=" + newParentMenuNo
						+ ",full_no='" + fullPath + "' where menu_no="
						+ menuNo;
				st = con.createStatement();
				st.executeUpdate(sql);
			}
		}
		catch (FLException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new SysException("改变菜单父子关系,数据库异常",e);
		}
		finally
		{
			DBUtil.freeStatement(st);
		}
	}

	public Menu[] getAllChildrenMenus(int menuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		Menu[] result = null;
		try
		{
			Menu m0 = loadByNo(menuNo, con);
			st = con.createStatement();
			// Rows that are already ineffective are left out, but preset ones are kept, since
			// eff_date is not checked. The result is sorted only by show_order, across all levels
			// together.
			rs = st
					.executeQuery("select * from TAB_MENU where full_no like '"
							+ m0.getFullNo() + ".%' and menu_no<>" + menuNo
							+ " and (ineff_date is null or ineff_date>sysdate)" +
                            " order by show_order");
			List l = new ArrayList();

			while (rs.next())
			{
				EnumMenuType tmpType = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass tmpClass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}
				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setProductNo(rs.getInt("product_no"));

				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setType(tmpType);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setMenuClass(tmpClass);
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				tmpMenu.setShowLocation(ems);
				l.add(tmpMenu);
			}
			result = (Menu[]) l.toArray(new Menu[0]);
		}
		catch (Exception e)
		{
			throw new SysException("查询子菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * Searches by parent_menu_no, so only one level is returned, with no loadByNo call; an unknown
	 * number gives an empty array. The date rule is the same as in getAllChildrenMenus.
	 */
	public Menu[] getDirectChildrenMenus(int menuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		Menu[] result = null;
		try
		{
			st = con.createStatement();
			rs = st
					.executeQuery("select * from TAB_MENU where parent_menu_no=" + menuNo
							+ " and (ineff_date is null or ineff_date>sysdate)" +
                            " order by show_order");
			List l = new ArrayList();
			while (rs.next())
			{
				EnumMenuType tmpType = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}
				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setProductNo(rs.getInt("product_no"));

				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setType(tmpType);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				tmpMenu.setShowLocation(ems);
				l.add(tmpMenu);
			}
			result = (Menu[]) l.toArray(new Menu[0]);
		}
		catch (Exception e)
		{
			throw new SysException("查询子菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * Returns descendants two or more levels down: the full_no prefix takes in the whole subtree,
	 * and parent_menu_no<>menuNo then removes the direct children.
	 */
	public Menu[] getNotDirectChildrenMenus(int menuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		Menu[] result = null;
		try
		{
			Menu m0 = loadByNo(menuNo, con);
			st = con.createStatement();
			rs = st
					.executeQuery("select * from TAB_MENU where full_no like '"
							+ m0.getFullNo() + ".%' and menu_no<>" + menuNo +
                            " and parent_menu_no<>" + menuNo + 
                            " and (ineff_date is null or ineff_date>sysdate)" +
                            " order by show_order");
			List l = new ArrayList();
			while (rs.next())
			{
				EnumMenuType tmpType = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}
				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setProductNo(rs.getInt("product_no"));

				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setType(tmpType);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				tmpMenu.setShowLocation(ems);
				l.add(tmpMenu);
			}
			result = (Menu[]) l.toArray(new Menu[0]);
		}
		catch (Exception e)
		{
			throw new SysException("查询子菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}
		return result;
	}

	/**
	 * Sorting by parent_menu_no and then show_order keeps each group of siblings together and in
	 * display order. No match gives an empty array, never null.
	 */
	public Menu[] getProductEffMenu(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where product_no="
							+ productNo
							+ " and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate) order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	/**
	 * The comparison is strictly less than, so a null ineff_date is excluded and so is one equal
	 * to the current instant, although isInEffMenu, which uses <=, would count that row as
	 * ineffective.
	 */
	public Menu[] getProductIneffMenus(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where product_no="
							+ productNo
							+ " and ineff_date<sysdate order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品失效菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	public Menu[] getProductNotIneffMenus(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			// The parentheses make product_no apply to both branches of the OR, so the result
			// holds this product's effective and preset rows, and leaves out only those that have
			// ended.
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date " +
                            "from TAB_MENU where product_no="
							+ productNo
							+ " and (eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)" +
                            " or eff_date>sysdate)  order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品失效菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	/**
	 * No date filter is applied, so preset, effective and ended rows are all returned.
	 */
	public Menu[] getAllProductMenu(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location" +
		        ",full_no,eff_date,ineff_date from TAB_MENU where product_no="+ productNo 
		        + " order by parent_menu_no,show_order";
			st = con.createStatement();

			rs = st.executeQuery(sql);
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	/**
	 * Selects effective product-level rows across all products. Unlike the other queries, a
	 * failure here is reported as AppException.
	 */
	public Menu[] getEffProduct(Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url," +
                    "related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date " +
                    "from TAB_MENU " +
                    "where is_product='Y'  and eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)" +
                    " order by show_order";
			st = con.createStatement();

			rs = st.executeQuery(sql);
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new AppException("获得产品，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);

	}

	public Menu[] getEffProductsIncludeLocationPath(Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			// Joins each product row to its location rows where the product's menu_no equals the
			// location's product_no, and both rows must be inside their date windows. A product
			// with no effective location row is left out, and one with several location rows
			// appears once per row.
			String sql = "select a.menu_no,a.product_no,a.menu_name,a.type,a.parent_menu_no," +
					"a.is_product,a.url, a.related_product_no,a.img_url,a.show_order,a.class" +
		            ",a.show_location,a.full_no,a.eff_date,a.ineff_date," +
		            "  b.url as location_url " +
		            " from TAB_MENU a,TAB_PRODUCT_LOCATION b " +
		            " where a.menu_no=b.product_no" +
		            " and a.is_product='Y'  and a.eff_date<=sysdate  and (a.ineff_date is null or a.ineff_date>sysdate)" +
		            " and b.eff_date<=sysdate  and (b.ineff_date is null or b.ineff_date>sysdate)" +
		            " order by a.show_order";
			log.debug(sql);
			st = con.createStatement();

			rs = st.executeQuery(sql);
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				// The menu URL is prefixed with the location URL: location "/app" and url
				// "/index.jsp" give "/app/index.jsp". A null on either side is joined in as the
				// text null.
				tmpMenu.setUrl(rs.getString("location_url") + rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new AppException("获得有效产品级菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	public String getMenuProductLocation(int menuNo,Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		String l = null;
		try
		{
			// Here the join is on the menu's product_no, not its menu_no, and no date filter is
			// applied to either table. Only the first matching row is read, and null is returned
			// when there is none.
			String sql = "select b.url from TAB_MENU a,TAB_PRODUCT_LOCATION b " +
		            " where a.product_no=b.product_no" +
		            " and a.menu_no="+ menuNo ;
			st = con.createStatement();

			rs = st.executeQuery(sql);
			if (rs.next())
			{
				l = rs.getString("url");
			}
		}
		catch (Exception e)
		{
			throw new AppException("获得菜单所在产品的安装路径，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return l;
	}    
	
	/**
	 * Returns the effective menus of every product in a single array, ordered by parent and then
	 * show_order.
	 */
	public Menu[] getAllEffMenus(Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate) order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询所有生效菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	public String[] getFilterUrls(int menuNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			// The query has no ORDER BY, so the URLs come back in whatever order the database
			// returns them. A menu with no URLs gives an empty array.
			rs = st
					.executeQuery("select url from TAB_MENU_URL where menu_no="
							+ menuNo);
			while (rs.next())
			{
				l.add(rs.getString("url"));
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询菜单过滤url，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (String[]) l.toArray(new String[0]);
	}

	public Menu[] getProductEffMenusByClass(int productNo, int parentNo,
			EnumMenuClass menuClass, Connection con) throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List l = new ArrayList();
		try
		{
			st = con.createStatement();
			// Narrows effective rows to one product, one class and one parent. Every row returned
			// has the class that was asked for, so the argument is set on each Menu instead of
			// reading the class column.
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)  and product_no="
							+ productNo
							+ " and class='"
							+ menuClass.toInt()
							+ "' and parent_menu_no=" + parentNo
							+ " order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(menuClass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				l.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) l.toArray(new Menu[0]);
	}

	public Menu[] getProductEffNormalMenus(int productNo, Connection con)
			throws FLException
	{
		Statement st = null;
		ResultSet rs = null;
		List lst = new ArrayList();
		try
		{
			st = con.createStatement();
			// Like getProductEffMenu, but limited to the NORMALMENU class, across all parents of
			// the product.
			rs = st
					.executeQuery("select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date from TAB_MENU where eff_date<=sysdate and (ineff_date is null or ineff_date>sysdate)" +
		            "  and product_no="
							+ productNo
							+ " and class='" + EnumMenuClass.NORMALMENU.toInt() +
							"' order by parent_menu_no,show_order");
			while (rs.next())
			{
				EnumMenuType type = EnumMenuType.valueOf(rs.getInt("type"));
				EnumMenuClass mclass = EnumMenuClass.valueOf(rs.getInt("class"));
				EnumShowLocation ems = EnumShowLocation.valueOf(rs.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rs.getString("is_product")))
				{
					isProduct = true;
				}

				Menu tmpMenu = new Menu();
				tmpMenu.setMenuNo(rs.getInt("menu_no"));
				tmpMenu.setMenuName(rs.getString("menu_name"));
				tmpMenu.setProductNo(rs.getInt("product_no"));
				tmpMenu.setType(type);
				tmpMenu.setParentMenuNo(rs.getInt("parent_menu_no"));
				tmpMenu.setIsProduct(isProduct);
				tmpMenu.setUrl(rs.getString("url"));
				tmpMenu.setRelatedProductNo(rs.getInt("related_product_no"));
				tmpMenu.setImgUrl(rs.getString("img_url"));
				tmpMenu.setShowOrder(rs.getInt("show_order"));
				tmpMenu.setMenuClass(mclass);
				tmpMenu.setShowLocation(ems);
				tmpMenu.setFullNo(rs.getString("full_no"));
				tmpMenu.setEffDate(rs.getDate("eff_date"));
				tmpMenu.setIneffDate(rs.getDate("ineff_date"));
				lst.add(tmpMenu);
			}
		}
		catch (Exception e)
		{
			throw new SysException("查询产品菜单，数据库异常");
		}
		finally
		{
			DBUtil.freeResource(st, rs);
		}

		return (Menu[]) lst.toArray(new Menu[0]);
	}
}
