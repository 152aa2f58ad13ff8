/*
 * Reads and writes menu rows in the MySQL table TAB_MENU and their filter URLs in TAB_MENU_URL,
 * using a Connection that each caller passes in. A menu's state comes from its dates compared with
 * now(). It is preset while eff_date lies ahead, effective from eff_date until ineff_date (a null
 * ineff_date means no end), and ineffective once ineff_date has passed. Many methods filter on one
 * of these states. New rows take their number from getMenuNo unless the caller supplies one, and
 * their dotted full_no path from recursiveMakePath, which walks parent links upward; the
 * descendant queries then match on that path prefix. Database errors become SysException, or
 * AppException in three lookups, while broken rules such as a duplicate sibling name or a wrong
 * state raise AppException.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.StatementCreatorUtils;

/**
 * 
 * 菜单数据访问的MySQL实现
 * 
 */
public class MenuDAOImpl implements MenuDao{
	/**
	 * Used only by getEffProductsIncludeLocationPath, which sends its SQL to the debug log before
	 * running it.
	 */
	static private Log log = LogConfig.getLog(MenuDAOImpl.class);

	

	/**
	 * 获得菜单唯一编号
	 * 
	 * @throws FLException
	 */
	private int getMenuNo(Connection conn) throws FLException {
		// Returns a new menu number from the TABF_MENU_NO counter table. Any failure, including an
		// empty result, ends in a SysException.
		Statement ps = null;
		ResultSet rs = null;
		try {
			// Inserting an empty row into TABF_MENU_NO draws the next auto-increment value; the row
			// carries no data and serves only as a number source.
			String sQL = "insert into TABF_MENU_NO() VALUES()";
			ps = conn.createStatement();
			ps.executeUpdate(sQL);
			// In MySQL, LAST_INSERT_ID() reports the last auto-increment value made on this same
			// connection, so inserts from other sessions do not change it. Both statements must
			// therefore run on conn, one after the other.
			sQL = "SELECT LAST_INSERT_ID()";
			rs = ps.executeQuery(sQL);
			if(rs.next()){
				return rs.getInt(1);
			}else{
				// An empty result raises an error rather than returning 0, because 0 is the value
				// insert treats as "no number yet".
				throw new SysException("获得菜单自增编号出错");
			}

		} catch (FLException e) {
			// An FLException raised inside the try is passed on as it is; only other exceptions
			// are replaced by the generic SysException below.
			throw e;
		} catch (Exception e) {
			throw new SysException("获得菜单自增编号出错");
		} finally {
			DBUtil.freeResource(ps, rs);
		}
	}

	/**
	 * 递归建立起菜单的完整路径的菜单对象数组
	 * 
	 * @param parentMenuNo
	 *            直接父菜单编号
	 * @param menuList
	 *            返回的满足条件的数据
	 */
	private void recursiveMakePath(String parentMenuNo, List menuList,
			Connection conn) throws FLException {
		// Walks from parentMenuNo up the parent_menu_no links and appends each menu it finds to
		// menuList, so the list holds the nearest ancestor first and the root last. The walk ends
		// at the first number with no TAB_MENU row. Example: with 57 under 3, and 3 under a parent
		// number that has no row, starting at 57 gives [57, 3]. Parent links must not loop back on
		// themselves, because only a missing row stops the recursion. Each level keeps its own
		// statement open until the deeper levels return.
		Statement ps = null;
		ResultSet rset = null;
		try {
			ps = conn.createStatement();
			String sql = "select menu_no,menu_name,product_no,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where menu_no="
					+ parentMenuNo;
			
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				
				// type, class and show_location are stored as integers and converted to their enum
				// types. is_product holds 'Y' for true, and any other value, NULL included, reads
				// as false.
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				// The menu is added before the recursive call, which is what puts the list in
				// nearest-first order.
				menuList.add(menu);
				recursiveMakePath(menu.getParentMenuNo() + "", menuList, conn);
			}
		} catch (Exception e) {
			throw new SysException("递归建立菜单完整路径,数据库异常", e);
		} finally {
			DBUtil.freeResource(ps, rset);
		}
	}

	/**
	 * 判断是否存在该菜单
	 */
	private boolean isExistMenu(int menuNo, Connection conn) throws FLException {
		// Checks only whether a row with this number exists, whatever its dates. isEffMenu and
		// isInEffMenu call it before their date checks.
		Statement ps = null;
		ResultSet rs = null;
		boolean isExist = false;//默认不存在
		try {
			String sql = "select menu_no from TAB_MENU where menu_no="
					+ menuNo;
			ps = conn.createStatement();
			rs = ps.executeQuery(sql);		
			if(rs.next()){
				isExist =  true;
			}
		
		} catch (Exception e) {
			throw new SysException("判断菜单编号是否存在，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rs);
		}
		
		return isExist;
	}

	/**
	 * 判断同级菜单中是否有重名的. 忽略未生效和失效菜单
	 * 
	 * @throws FLException
	 */
	private boolean hasSameNameBrother(int parentMenuNo, int menuNo,
			String menuName, Connection conn) throws FLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			// Counts only effective siblings: rows under the same parent with the same name and a
			// different number, whose eff_date has been reached and whose ineff_date is null or
			// still ahead. Preset and ineffective siblings never clash. Passing the menu's own
			// number keeps an existing menu from matching itself. insert passes the caller's
			// number, which is 0 when a number is still to be drawn.
			String sql = "select menu_no from TAB_MENU where parent_menu_no="
					+ parentMenuNo
					+ " and menu_name=?"
					+ " and menu_no<>"
					+ menuNo
					+ " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			ps = conn.prepareStatement(sql);
			// String.valueOf turns a null name into the text "null", so the lookup compares
			// against that word rather than SQL NULL.
			ps.setString(1, String.valueOf(menuName));
			rs = ps.executeQuery();
			if (rs.next())
				flag = true;
		} catch (Exception e) {
			throw new SysException("判断菜单是否重名，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rs);
		}
		return flag;
	}

	/**
	 * 添加菜单过滤url的子方法
	 */
	private void addFilterUrls(int menuNo, String[] filterUrls, Connection conn)
			throws FLException {
		PreparedStatement ps = null;
		try {
			String sql = "insert into TAB_MENU_URL(menu_no,url)values(?,?)";
			ps = conn.prepareStatement(sql);
			// menu_no is bound once and kept for every execution, while url is bound again for
			// each element. Each element gives one TAB_MENU_URL row, and an empty array gives
			// none. A null array fails at filterUrls.length, so callers in this class test for
			// null before calling.
			ps.setInt(1, menuNo);
			for (int i = 0; i < filterUrls.length; i++) {
				ps.setString(2, filterUrls[i]);
				ps.execute();
			}
		} catch (Exception e) {
			throw new SysException("添加菜单过滤urls,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 删除菜单过滤url的子方法
	 * 
	 * @throws FLException
	 */
	private void removeFilterUrls(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		try {
			// Deletes every URL row of the menu. Both update methods call it before addFilterUrls,
			// so the stored list is replaced rather than added to.
			String sql = "delete from TAB_MENU_URL where menu_no=" + menuNo;
			ps = conn.createStatement();
			ps.executeUpdate(sql);
		} catch (Exception e) {
			throw new SysException("删除菜单过滤urls,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	// 判断是否是生效的菜单
	public boolean isEffMenu(int menuNo, Connection conn) throws FLException {
		Statement ps = null;
		String sql = null;
		boolean right = false;
		try {
			//判断菜单编号是否存在
			if(isExistMenu(menuNo,conn)){
				// Effective means eff_date has been reached and ineff_date is null or still ahead.
				// A number with no row returns false without running this query.
				sql = "select menu_no from TAB_MENU where menu_no=" + menuNo
						+ " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
				ps = conn.createStatement();
				ResultSet rs = ps.executeQuery(sql);
				if (rs.next())
					right = true;
			}
		} catch (Exception e) {
			throw new SysException("判断是否是生效菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
		return right;
	}

	// 判断是否是预设的菜单
	public boolean isPrepMenu(int menuNo, Connection conn) throws FLException {
		Statement ps = null;
		String sql = null;
		boolean right = false;
		try {
			// Preset means eff_date is still in the future. There is no existence check here, so
			// an unknown number gives false, and a row with a null eff_date never counts as
			// preset.
			sql = "select menu_no from TAB_MENU where menu_no=" + menuNo
					+ " and eff_date>now() ";
			ps = conn.createStatement();
			ResultSet rs = ps.executeQuery(sql);
			if (rs.next())
				right = true;
		} catch (Exception e) {
			throw new SysException("判断是否是预设菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
		return right;
	}

	// 判断是否是失效的菜单
	public boolean isInEffMenu(int menuNo, Connection conn) throws FLException {
		Statement ps = null;
		String sql = null;
		boolean right = false;
		try {
			//判断菜单编号是否存在
			if(!isExistMenu(menuNo,conn))
				throw new AppException("菜单编号不存在！请检查");
			
			// Ineffective means ineff_date has been reached. A null ineff_date makes the
			// comparison unknown in SQL, so an open-ended menu gives false. Unlike isEffMenu, an
			// unknown number raises an AppException instead of returning false.
			sql = "select menu_no from TAB_MENU where menu_no=" + menuNo
					+ " and ineff_date<=now()";
			ps = conn.createStatement();
			ResultSet rs = ps.executeQuery(sql);
			if (rs.next())
				right = true;
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("判断是否是失效菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
		return right;
	}

	// 判断是否含有生效的产品根菜单
	public boolean hasEffProductMenu(int ProductNo, Connection conn)
			throws FLException {
		Statement ps = null;
		String sql = null;
		boolean right = false;
		try {
			// True when the product has at least one effective row flagged is_product='Y', that is
			// an effective product root menu.
			sql = "select menu_no from TAB_MENU where is_product='Y' and product_no="
					+ ProductNo + " and eff_date<=now() "+"and (ineff_date is null or ineff_date>now())";
			ps = conn.createStatement();
			ResultSet rs = ps.executeQuery(sql);
			if (rs.next())
				right = true;
		} catch (Exception e) {
			throw new SysException("判断是否存在产品根菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
		return right;
	}

	/**
	 * 根据菜单编号读取菜单信息
	 */
	public Menu loadByNo(int menuNo, Connection conn) throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		Menu rmenu = null;
		try {
			// Reads the row with this number whatever its dates. When no row exists the method
			// returns null, and when several rows match only the first is used.
			ps = conn.createStatement();
			String sql = "select menu_no,menu_name,product_no,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where menu_no="
					+ menuNo;
			
			rset = ps.executeQuery(sql);

			if (rset.next()) {
				
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				// getInt returns 0 for a NULL column, so a missing parent or related product reads
				// back as 0.
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));
				rmenu = menu;		
			}
		} catch (Exception e) {
			throw new SysException("查询菜单信息,数据库异常", e);
		} finally {
			DBUtil.freeResource(ps, rset);
		}
		return rmenu;
	}

	/**
	 * 新建菜单(通过生效日期判断是预设还是生效)
	 * 
	 * @param menu
	 * @throws FLException
	 */
	public void insert(Menu menu, Connection conn) throws FLException {
		PreparedStatement ps = null;
		try {

			// The name check runs before a number is drawn, so a rejected insert consumes no value
			// from TABF_MENU_NO.
			if (hasSameNameBrother(menu.getParentMenuNo(), menu.getMenuNo(),
					menu.getMenuName(), conn)) {
				throw new AppException("同级菜单中有重名，新建失败");
			}
			int menuno = 0;
			// A nonzero menu number from the caller is used as given; 0 means a new one is drawn
			// from getMenuNo.
			if (menu.getMenuNo() != 0) {
				menuno = menu.getMenuNo();
			} else {
				menuno = getMenuNo(conn);
			}
			// Holds 'N' or 'Y', written into the SQL as a quoted character.
			char isProduct = 'N';
			if (menu.getIsProduct())
				isProduct = 'Y';
			List menuList = new ArrayList();
			String fullNo = null;
			recursiveMakePath(String.valueOf(menu.getParentMenuNo()), menuList,
					conn);
			// full_no is the dotted list of the numbers found by recursiveMakePath, root first, then
			// this menu's own number, which is why the number must be known first. Example: a new
			// menu 57 under top-level menu 3 (whose parent has no row) gets "3.57"; a top-level
			// menu 57 gets "57".
			fullNo = "";
			// Each ancestor is put in front of the string built so far. The nearest-first list
			// therefore becomes a root-first path that ends in a dot before the new number is
			// appended.
			Iterator it = menuList.iterator();
			while (it.hasNext()) {
				Menu tmp = (Menu) it.next();
				fullNo = tmp.getMenuNo() + "." + fullNo;
			}
			fullNo = fullNo + menuno;
			String sql = "insert into TAB_MENU";
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer1 = new StringBuffer();
			buffer
					.append("menu_no,product_no,menu_name,type,class,parent_menu_no,is_product,related_product_no,show_order,show_location,full_no,eff_date,update_date");
			// Column names and values are built side by side. Numbers and the Y/N flag go in as
			// literals, and the type, class and show_location codes as quoted numbers. The name
			// and eff_date are left as ? placeholders.
			buffer1
					.append(menuno + "," + menu.getProductNo() + ",?,'"
							+ menu.getType().toInt() + "','"
							+ menu.getMenuClass().toInt() + "',"
							+ menu.getParentMenuNo() + ",'" + isProduct
							+ "'," + menu.getRelatedProductNo() + ","
							+ menu.getShowOrder() + ",'"
							+ menu.getShowLocation().toInt() + "','" + fullNo
							+ "',?"+", now()");

			// url, img_url and ineff_date get a column and a placeholder only when set. An empty
			// url or img_url is treated like null, and the column is left out so the database
			// default applies.
			if (menu.getUrl() != null && menu.getUrl().length() > 0) {
				buffer.append(",url");
				buffer1.append(",?");
			}

			if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0) {
				buffer.append(",img_url");
				buffer1.append(",?");
			}
			if(menu.getIneffDate()!=null){
				buffer.append(",ineff_date");
				buffer1.append(",?");
			}
			// With only a url set, the statement takes the shape insert into TAB_MENU
			// (...,eff_date,update_date,url) values (...,'3.57',?, now(),?).
			sql = sql + " (" + buffer + ") values (" + buffer1 + ")";
			
			// Parameters must be bound in the order their placeholders were appended: name,
			// eff_date, then url, img_url and ineff_date as present. Example: with a url, no
			// img_url and an ineff_date, the url takes position 3 and ineff_date position 4.
			int iParam = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(iParam++, String.valueOf(menu.getMenuName()));
			// Spring's helper binds the date as a TIMESTAMP and sends SQL NULL when the value is
			// null. The same helper is used for ineff_date below.
			StatementCreatorUtils.setParameterValue(ps, iParam++,
					new SqlParameter(Types.TIMESTAMP), menu.getEffDate());
			if (menu.getUrl() != null && menu.getUrl().length() > 0)
				ps.setString(iParam++, menu.getUrl());
			if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0)
				ps.setString(iParam++, menu.getImgUrl());
			if(menu.getIneffDate()!=null)
				StatementCreatorUtils.setParameterValue(ps, iParam++,
						new SqlParameter(Types.TIMESTAMP), menu.getIneffDate());
			
			ps.executeUpdate();
			// Filter URLs are written only after the menu row exists, under the same number.
			if (menu.getFilterUrls() != null) {
				addFilterUrls(menuno, menu.getFilterUrls(), conn);
			}
			// Writing the number back lets a caller that passed 0 read the number that was drawn.
			menu.setMenuNo(menuno);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("新建菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}

	}
	
	/**
	 * 新建菜单,不检查同级菜单重名
	 * 
	 * @throws FLException
	 */
	public void insertWithSameName(Menu menu, Connection conn) throws FLException {
		PreparedStatement ps = null;
		try {

			// Follows the same steps and SQL as insert but skips the sibling-name check, so an
			// effective sibling with the same name does not stop the insert. The number is still
			// taken from the caller, or drawn when it is 0.
			int menuno = 0;
			if (menu.getMenuNo() != 0) {
				menuno = menu.getMenuNo();
			} else {
				menuno = getMenuNo(conn);
			}
			char isProduct = 'N';
			if (menu.getIsProduct())
				isProduct = 'Y';
			List menuList = new ArrayList();
			String fullNo = null;
			// full_no is built exactly as in insert, from the ancestors found above the parent,
			// followed by this menu's number.
			recursiveMakePath(String.valueOf(menu.getParentMenuNo()), menuList,
					conn);
			fullNo = "";
			Iterator it = menuList.iterator();
			while (it.hasNext()) {
				Menu tmp = (Menu) it.next();
				fullNo = tmp.getMenuNo() + "." + fullNo;
			}
			fullNo = fullNo + menuno;
			String sql = "insert into TAB_MENU";
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer1 = new StringBuffer();
			buffer
					.append("menu_no,product_no,menu_name,type,class,parent_menu_no,is_product,related_product_no,show_order,show_location,full_no,eff_date,update_date");
			buffer1
					.append(menuno + "," + menu.getProductNo() + ",?,'"
							+ menu.getType().toInt() + "','"
							+ menu.getMenuClass().toInt() + "',"
							+ menu.getParentMenuNo() + ",'" + isProduct
							+ "'," + menu.getRelatedProductNo() + ","
							+ menu.getShowOrder() + ",'"
							+ menu.getShowLocation().toInt() + "','" + fullNo
							+ "',?"+", now()");

			if (menu.getUrl() != null && menu.getUrl().length() > 0) {
				buffer.append(",url");
				buffer1.append(",?");
			}

			if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0) {
				buffer.append(",img_url");
				buffer1.append(",?");
			}
			if(menu.getIneffDate()!=null){
				buffer.append(",ineff_date");
				buffer1.append(",?");
			}
			sql = sql + " (" + buffer + ") values (" + buffer1 + ")";
			
			// The placeholder order matches insert: name, eff_date, then the optional url, img_url
			// and ineff_date.
			int iParam = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(iParam++, String.valueOf(menu.getMenuName()));
			StatementCreatorUtils.setParameterValue(ps, iParam++,
					new SqlParameter(Types.TIMESTAMP), menu.getEffDate());
			if (menu.getUrl() != null && menu.getUrl().length() > 0)
				ps.setString(iParam++, menu.getUrl());
			if (menu.getImgUrl() != null && menu.getImgUrl().length() > 0)
				ps.setString(iParam++, menu.getImgUrl());
			if(menu.getIneffDate()!=null)
				StatementCreatorUtils.setParameterValue(ps, iParam++,
						new SqlParameter(Types.TIMESTAMP), menu.getIneffDate());
			
			ps.executeUpdate();
			if (menu.getFilterUrls() != null) {
				addFilterUrls(menuno, menu.getFilterUrls(), conn);
			}
			// The drawn or given number is written back to the caller's Menu.
			menu.setMenuNo(menuno);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("新建菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}

	}

	/**
	 * 更新菜单(生效)
	 * 
	 * @throws FLException
	 */
	public void updateEffMenu(Menu menu, Connection conn) throws FLException {
		PreparedStatement ps = null;
		try {
			// name, url and img_url are always written; String.valueOf stores a null name as the
			// text "null", while a null url or img_url clears the column.
			String sql = "update TAB_MENU set update_date=now(), menu_name=?"
					+ ",url=?"
					+ ",img_url=?,show_order="
					+ menu.getShowOrder() + ",show_location="
					+ menu.getShowLocation().toInt() + " ";

			// related_product_no is written only when nonzero, so 0 leaves the stored value as it
			// was. In the same way, a null ineff date leaves ineff_date unchanged.
			if (menu.getRelatedProductNo() != 0)
				sql = sql + ",related_product_no=" + menu.getRelatedProductNo();

			if(menu.getIneffDate()!=null)
				sql +=",ineff_date=?";
			// Only an effective row is updated. Product, type, class, parent, full_no and eff_date
			// are not changed by this statement.
			sql = sql + " where menu_no=" + menu.getMenuNo()
					+ " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			
			int iParam = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(iParam++, String.valueOf(menu.getMenuName()));
			ps.setString(iParam++, menu.getUrl());
			ps.setString(iParam++, menu.getImgUrl());
			if(menu.getIneffDate()!=null)
				StatementCreatorUtils.setParameterValue(ps, iParam++,
					new SqlParameter(Types.TIMESTAMP), menu.getIneffDate());
			
			ps.executeUpdate();
			// The filter URLs are replaced after the update whatever its row count: all old rows
			// are deleted, then the new list is added if one is given. A null list leaves the menu
			// with no URLs.
			removeFilterUrls(menu.getMenuNo(), conn);
			if (menu.getFilterUrls() != null) {
				addFilterUrls(menu.getMenuNo(), menu.getFilterUrls(), conn);
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("修改菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 改变相应菜单的菜单路径
	 * 
	 * @throws FLException
	 */
	public void changFullPath(int menuNo, String fullPath, Connection conn)
			throws FLException {
		PreparedStatement ps = null;
		try {
			// Overwrites only this menu's full_no. Descendants keep their stored paths, and the
			// child queries match on full_no prefixes. A null path is stored as the text "null".
			String sql = "update TAB_MENU set update_date=now(), full_no=?"
					+ " where menu_no=" + menuNo;
			ps = conn.prepareStatement(sql);
			ps.setString(1, String.valueOf(fullPath));
			ps.executeUpdate();
		} catch (Exception e) {
			throw new SysException("改变菜单路径,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 更新菜单(预设)
	 * 
	 * @throws FLException
	 */
	public void updatePrepMenu(Menu menu, Connection conn) throws FLException {
		PreparedStatement ps = null;
		try {
			// Unlike updateEffMenu, related_product_no is always written here, so 0 is stored as
			// 0. eff_date and ineff_date are written only when set.
			String sql = "update TAB_MENU set update_date=now(), menu_name=?"
					+ ",url=?"
					+ ",related_product_no=" + menu.getRelatedProductNo()
					+ ",img_url=?,show_order="
					+ menu.getShowOrder() + ",show_location="
					+ menu.getShowLocation().toInt() + " ";
			if(menu.getEffDate()!=null)
			 sql += ", eff_date=? ";
			if(menu.getIneffDate()!=null)
			 sql += ", ineff_date=? ";
			// The eff_date>now() condition limits the update to a preset row.
			sql = sql + " where menu_no=" + menu.getMenuNo() + " and eff_date>now()";

			// Binding order is name, url and img_url, then eff_date and ineff_date when present.
			// Example: with only an ineff date set, it takes position 4.
			int iParam = 1;
			ps = conn.prepareStatement(sql);
			ps.setString(iParam++, String.valueOf(menu.getMenuName()));
			ps.setString(iParam++, menu.getUrl());
			ps.setString(iParam++, menu.getImgUrl());
			if(menu.getEffDate()!=null)
				StatementCreatorUtils.setParameterValue(ps, iParam++,
						new SqlParameter(Types.TIMESTAMP), menu.getEffDate());
			if(menu.getIneffDate()!=null)
				StatementCreatorUtils.setParameterValue(ps, iParam++,
						new SqlParameter(Types.TIMESTAMP), menu.getIneffDate());
			
			// No matching preset row means zero updated rows, which raises the AppException before
			// any filter URL is touched.
			if (ps.executeUpdate() == 0)
				throw new AppException("菜单不是预设状态,修改失败");
			removeFilterUrls(menu.getMenuNo(), conn);
			if (menu.getFilterUrls() != null) {
				addFilterUrls(menu.getMenuNo(), menu.getFilterUrls(), conn);
			}
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("修改菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 将生效的菜单置为失效 设置为当前时间前一秒
	 * 
	 * @param menuNo
	 * @throws FLException
	 */
	public void setEffMenuInEff(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		try {
			// Setting ineff_date one second before now() makes the row fail the effective test
			// (ineff_date>now()) and pass isInEffMenu (ineff_date<=now()) at once. Example: run at
			// 10:00:00, ineff_date becomes 09:59:59.
			String sql = "update TAB_MENU set update_date=now(), ineff_date=(SELECT now() - INTERVAL 1 SECOND) where menu_no="
					+ menuNo + " and eff_date<=now() and (ineff_date is null or ineff_date>now())";
			ps = conn.createStatement();
			// Zero updated rows means no effective row had this number, because it is preset,
			// already ineffective or missing. That case is reported as an AppException.
			if (ps.executeUpdate(sql) == 0)
				throw new AppException("菜单不是生效状态，更新失败");
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("将生效菜单置为失效,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 删除预设菜单
	 * 
	 * @throws FLException
	 */
	public void deletePrepMenu(int menuNo, Connection conn) throws FLException {
		Statement ps = null;
		try {
			// Only a preset row can be deleted. For an effective, ineffective or unknown menu
			// nothing is removed and the AppException below is raised.
			String sql = "delete from TAB_MENU where menu_no=" + menuNo +" and eff_date>now()";

			ps = conn.createStatement();
			if(ps.executeUpdate(sql)==0)
				throw new AppException("菜单不是预设状态，删除失败");
			// Filter URLs are deleted only after the row was removed, so a refused delete keeps
			// them.
			removeFilterUrls(menuNo, conn);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("删除菜单,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 改变父子关系
	 * 
	 * @throws FLException
	 */
	public void changeParent(int menuNo, int parentMenuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		try {
			// The menu's name is checked against the effective children of the new parent, with
			// the menu itself excluded by its number.
			Menu menu = loadByNo(menuNo, conn);
			if (hasSameNameBrother(parentMenuNo, menu.getMenuNo(), menu
					.getMenuName(), conn))
				throw new AppException("同级菜单中重名，改变父子关系失败");

			List menuList = new ArrayList();
			String fullPath = null;
			// The new path is built from the ancestors above the new parent, as in insert.
			// Example: moving 70 under 57, where 57 sits under 3 and 3 is top-level, collects [57,
			// 3] and gives "3.57.70".
			recursiveMakePath(String.valueOf(parentMenuNo), menuList,
					conn);
			fullPath = "";
			Iterator it = menuList.iterator();
			while (it.hasNext()) {
				Menu tmp = (Menu) it.next();
				fullPath = tmp.getMenuNo() + "." + fullPath;
			}
			fullPath = fullPath + menuNo;
			// Parent and full_no change in one statement. Children of the moved menu keep their
			// old full_no values, which changFullPath writes one menu at a time.
			String sql = "update TAB_MENU set update_date=now(), parent_menu_no=" + parentMenuNo
					+ ",full_no='" + fullPath + "' where menu_no=" + menuNo;
			ps = conn.createStatement();
			ps.executeUpdate(sql);
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("改变菜单父子关系,数据库异常", e);
		} finally {
			DBUtil.freeStatement(ps);
		}
	}

	/**
	 * 获取某菜单的所有生效或者预设的子菜单
	 */
	public Menu[] getAllChildrenMenus(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		String sql = null;
		List menuList = null;
		try {
			Menu menu = loadByNo(menuNo, conn);
			ps = conn.createStatement();
			sql = "select * from TAB_MENU where full_no like '"
					+ menu.getFullNo() + ".%' and menu_no<>" + menuNo
					+ " and (ineff_date is null or ineff_date>now())"+" order by show_order";
			
			rset = ps.executeQuery(sql);

			menuList = new ArrayList();
			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
		
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setMenuClass(clazz);
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));
				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询子菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		// An empty array is returned when nothing matches.
		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 获取第一级生效和预设子菜单
	 * 
	 * @param menuNo
	 * @throws FLException
	 */
	public Menu[] getDirectChildrenMenus(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		String sql = null;
		List menuList = null;
		try {
			ps = conn.createStatement();
			// Direct children are matched by parent_menu_no rather than by path, with the same
			// not-yet-ineffective filter and show_order ordering.
			sql = "select * from TAB_MENU where parent_menu_no=" + menuNo
					+ " and (ineff_date is null or ineff_date>now())"+" order by show_order";

			rset = ps.executeQuery(sql);

			menuList = new ArrayList();
			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setMenuClass(clazz);
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));
				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询子菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 获取非第一级的生效和预设子菜单
	 * 
	 * @param menuNo
	 * @throws FLException
	 */
	public Menu[] getNotDirectChildrenMenus(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		String sql = null;
		List menuList = null;
		try {
			Menu menu = loadByNo(menuNo, conn);
			ps = conn.createStatement();
			sql = "select * from TAB_MENU where full_no like '"
					+ menu.getFullNo() + ".%' and menu_no<>" + menuNo +" and parent_menu_no<>"+menuNo
					+ " and (ineff_date is null or ineff_date>now())"+" order by show_order";
			
			rset = ps.executeQuery(sql);

			menuList = new ArrayList();
			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
		
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setMenuClass(clazz);
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));
				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询子菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}


		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 查询某产品下的所有生效菜单(包括产品式菜单)
	 * 
	 * @throws FLException
	 */
	public Menu[] getProductEffMenu(int productNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			
			ps = conn.createStatement();
			// Effective menus of the product, its product root included. Because menu_no sorts
			// first, show_order only orders rows that share a menu_no.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where product_no="
					+ productNo + " and eff_date<=now() and (ineff_date is null or ineff_date>now()) order by menu_no,show_order";
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 查询某产品下的所有失效菜单
	 * 
	 * @throws FLException
	 */
	public Menu[] getProductIneffMenus(int productNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			ps = conn.createStatement();
			// ineff_date<now() is strict, so a row whose ineff_date equals the current moment is
			// not listed here, while isInEffMenu already counts it. Rows with a null ineff_date
			// never match. Rows come back ordered by parent_menu_no.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where product_no="
					+ productNo + " and ineff_date<now() order by parent_menu_no";
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品失效菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 查询当前产品下除了失效的菜单(包括生效和预设菜单)
	 * 
	 * @throws FLException
	 */
	public Menu[] getProductNotIneffMenus(int productNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			ps = conn.createStatement();
			// The OR keeps both effective rows and preset rows, and preset rows are kept whatever
			// their ineff_date. The parentheses around the OR make the product_no filter apply to
			// both branches.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where product_no="
					+ productNo
					+ " and (eff_date<=now() and (ineff_date is null or ineff_date>now()) or eff_date>now()) "+" order by parent_menu_no";
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品失效菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 获得某一产品的所有菜单(失效，预设，生效)
	 * 
	 * @throws FLException
	 */
	public Menu[] getAllProductMenu(int productNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			// No date filter and no ORDER BY, so preset, effective and ineffective menus come back
			// in whatever order the database returns.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where product_no="
					+ productNo;
			ps = conn.createStatement();
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 获得所有生效产品
	 */
	public Menu[] getEffProduct(Connection conn) throws FLException{
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			// Lists the effective product roots (is_product='Y') of all products, ordered by
			// show_order. Failures surface here as AppException rather than SysException.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where is_product='Y' "+
				" and eff_date<=now() and (ineff_date is null or ineff_date>now()) order by show_order";
			ps = conn.createStatement();
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));
				
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new AppException("获得产品，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
		
	}
	
	/**
	 * 获得所有生效产品,
	 * 且返回的菜单地址包括产品安装路径
	 */
	public Menu[] getEffProductsIncludeLocationPath(Connection conn) throws FLException{
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			// Joins each product root to TAB_PRODUCT_LOCATION by matching the menu's menu_no to
			// the location's product_no, and requires both the menu and the location row to be
			// effective. A menu with several effective location rows appears once per row.
			String sql = "select a.menu_no,a.product_no,a.menu_name,a.type,a.parent_menu_no,a.is_product,a.url, "
				+"a.related_product_no,a.img_url,a.show_order,a.class,a.show_location,a.full_no,a.eff_date,a.ineff_date,a.`key`, "
				+" b.url as location_url  from TAB_MENU a,TAB_PRODUCT_LOCATION b  where a.menu_no=b.product_no and a.is_product='Y' "
				+" and a.eff_date<=now()  and (a.ineff_date is null or a.ineff_date>now()) and b.eff_date<=now()  "
				+"and (b.ineff_date is null or b.ineff_date>now())"
				+" order by a.show_order";
			log.debug(sql);
			ps = conn.createStatement();
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));
				
				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				// The location url is put in front of the menu url with no separator added: "/ctx"
				// and "/main.do" give "/ctx/main.do". A null on either side becomes the text
				// "null" in the result.
				menu.setUrl(rset.getString("location_url")+rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new AppException("获得有效产品级菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
		
	}
	
	/**
	 * 获得指定菜单所在产品的安装路径
	 * 
	 * @param menuNo
	 */
	public String getMenuProductLocation(int menuNo, Connection conn) throws FLException{
		Statement ps = null;
		ResultSet rset = null;
		String url = null;
		try {
			// Here the join goes through the menu's product_no, not its menu_no, and the
			// location's dates are not checked. The first matching url is returned, or null when
			// the menu or its product has no location row.
			String sql = "select b.url from TAB_MENU a,TAB_PRODUCT_LOCATION b  where a.product_no=b.product_no and a.menu_no="+menuNo;
			ps = conn.createStatement();
			rset = ps.executeQuery(sql);
			if(rset.next()){
				 url=rset.getString("url");
			}
		} catch (Exception e) {
			throw new AppException("获得菜单所在产品的安装路径，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return url;
		
	}
	
	
	/***
	 * 取得所有的有效菜单
	 * 
	 * @throws FLException
	 */
	public Menu[] getAllEffMenus(Connection conn) throws FLException{
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			// Every effective menu in the table, across all products, with no ordering.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where eff_date<=now() and (ineff_date is null or ineff_date>now())";
			ps = conn.createStatement();
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询所有生效菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 获得菜单过滤url
	 * 
	 * @throws FLException
	 */
	public String[] getFilterUrls(int menuNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List urlList = new ArrayList();
		try {
			ps = conn.createStatement();
			// Returns the URLs stored for the menu, with no ORDER BY. A menu with none gives an
			// empty array.
			String sql = "select url from TAB_MENU_URL where menu_no=" + menuNo;
			rset = ps.executeQuery(sql);
			while (rset.next()) {
				urlList.add(rset.getString("url"));
			}
		} catch (Exception e) {
			throw new SysException("查询菜单过滤url，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (String[]) urlList.toArray(new String[0]);
	}
	/**
	 * 查询某产品下某个父菜单下的所有生效某类别的菜单
	 */
	public Menu[] getProductEffMenusByClass(int productNo,int parentMenuNo,EnumMenuClass emc,Connection conn)
	throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			ps = conn.createStatement();
			// Product, class and direct parent filters all apply, together with the effective
			// test. The class is compared as a quoted number.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where eff_date<=now() and (ineff_date is null or ineff_date>now())  and product_no="
				+ productNo + " and class='"+emc.toInt() +"' and parent_menu_no="+parentMenuNo+" order by menu_no,show_order";
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				// The WHERE clause already fixed the class, so the argument is stored instead of
				// converting the column.
				menu.setMenuClass(emc);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}

	/**
	 * 查询某产品下的生效普通菜单(包括产品式菜单)
	 * 
	 * @throws FLException
	 */
	public Menu[] getProductEffNormalMenus(int productNo, Connection conn)
			throws FLException {
		Statement ps = null;
		ResultSet rset = null;
		List menuList = new ArrayList();
		try {
			ps = conn.createStatement();
			// Works like getProductEffMenu limited to class NORMALMENU, compared as a quoted
			// number. Product root rows are included when they carry that class.
			String sql = "select menu_no,product_no,menu_name,type,parent_menu_no,is_product,url,related_product_no,img_url,"+
					"show_order,class,show_location,full_no,eff_date,ineff_date,`key` from TAB_MENU where eff_date<=now() and (ineff_date is null or ineff_date>now())  and product_no="
					+ productNo + " and class='"+EnumMenuClass.NORMALMENU.toInt()+"' order by menu_no,show_order";
			rset = ps.executeQuery(sql);

			while (rset.next()) {
				EnumMenuType type = EnumMenuType.valueOf(rset.getInt("type"));
				EnumMenuClass clazz = EnumMenuClass.valueOf(rset
						.getInt("class"));
				EnumShowLocation showLocation = EnumShowLocation.valueOf(rset
						.getInt("show_location"));

				boolean isProduct = false;
				if ("Y".equals(rset.getString("is_product")))
					isProduct = true;

				Menu menu = new Menu();
				menu.setMenuNo(rset.getInt("menu_no"));
				menu.setMenuName(rset.getString("menu_name"));
				menu.setProductNo(rset.getInt("product_no"));
				menu.setType(type);
				menu.setParentMenuNo(rset.getInt("parent_menu_no"));
				menu.setIsProduct(isProduct);
				menu.setUrl(rset.getString("url"));
				menu.setRelatedProductNo(rset.getInt("related_product_no"));
				menu.setImgUrl(rset.getString("img_url"));
				menu.setShowOrder(rset.getInt("show_order"));
				menu.setMenuClass(clazz);
				menu.setShowLocation(showLocation);
				menu.setFullNo(rset.getString("full_no"));
				menu.setEffDate(rset.getDate("eff_date"));
				menu.setIneffDate(rset.getDate("ineff_date"));

				menuList.add(menu);
			}
		} catch (Exception e) {
			throw new SysException("查询产品菜单，数据库异常");
		} finally {
			DBUtil.freeResource(ps, rset);
		}

		return (Menu[]) menuList.toArray(new Menu[0]);
	}
}
