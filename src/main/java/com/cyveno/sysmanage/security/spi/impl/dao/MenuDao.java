/*
 * Data-access contract for menu records, with every method working on a Connection passed in by
 * the caller and reporting failure as FLException. Boolean checks by menu number, single-menu
 * loads and Menu-array queries read data, while the insert, update, delete, path and parent
 * methods write it. No method here opens or closes a connection.
 */
package com.cyveno.sysmanage.security.spi.impl.dao;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.Menu;

import java.sql.Connection;

public interface MenuDao {

	/**
	 * 测试一个东东的主键是否在目标集合中。
	 * 
	 * @param no
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public boolean isEffMenu(int no, Connection conn) throws FLException;

	/**
	 * Separate from isEffMenu and isPrepMenu, so each state is checked by its own call.
	 */
	public boolean isInEffMenu(int no, Connection conn) throws FLException;

	public boolean isPrepMenu(int no, Connection conn) throws FLException;

	public boolean hasEffProductMenu(int productNo, Connection conn)
			throws FLException;

	public Menu loadByNo(int no, Connection conn) throws FLException;

	public void insert(Menu menu, Connection conn) throws FLException;
	
	public void insertWithSameName(Menu menu, Connection conn) throws FLException;

	/**
	 * The final on menu binds nothing in implementations; Java lets them leave it off.
	 */
	public void updateEffMenu(final Menu menu, Connection conn)
			throws FLException;

	public void updatePrepMenu(Menu menu, Connection conn) throws FLException;

	public void deletePrepMenu(int no, Connection conn) throws FLException;

	public void setEffMenuInEff(int no, Connection conn) throws FLException;

	public void changFullPath(int no, String fullPath, Connection conn)
			throws FLException;

	/**
	 * Takes two menu numbers: the menu to move first, then its new parent.
	 */
	public void changeParent(int menuNo, int newParentMenuNo, Connection conn)
			throws FLException;

	/**
	 * 取得当前生效的右键菜单
	 * 
	 * @param productNo
	 * @return
	 */
	public Menu[] getProductEffMenusByClass(int productNo, int parentMenuNo,
			EnumMenuClass menuClass, Connection conn) throws FLException;

	/**
	 * 给出指定产品下所有的一般菜单（菜单分为：一般菜单和右键菜单） 排除的包括生效、未生效和失效待生效三种菜单测量状态的菜单
	 * 
	 * @param productNo
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public Menu[] getProductEffNormalMenus(int productNo, Connection conn)
			throws FLException;

	/**
	 * Keyed by parent menu number, as are the direct and not-direct variants below; all three
	 * return Menu arrays.
	 */
	public Menu[] getAllChildrenMenus(int parentMenuNo, Connection conn)
			throws FLException;

	public Menu[] getDirectChildrenMenus(int parentMenuNo, Connection conn)
			throws FLException;

	public Menu[] getNotDirectChildrenMenus(int parentMenuNo, Connection conn)
			throws FLException;

	public Menu[] getAllProductMenu(int productNo, Connection conn)
			throws FLException;

	/**
	 * 给出指定产品下所有生效的菜单（包括一级菜单和二级菜单）
	 * 
	 * @param productNo
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public Menu[] getProductEffMenu(int productNo, Connection conn)
			throws FLException;

	/**
	 * 给出指定产品下所有失效或者状态未生效并待生效的菜单（包括一级菜单和二级菜单）
	 * 
	 * @param productNo
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public Menu[] getProductIneffMenus(int productNo, Connection conn)
			throws FLException;

	/**
	 * 给出指定产品下状态不为失效的菜单（包括一级菜单和二级菜单）
	 * 
	 * @param productNo
	 * @param conn
	 * @return
	 * @throws FLException
	 */
	public Menu[] getProductNotIneffMenus(int productNo, Connection conn)
			throws FLException;

	/**
	 * Returns Menu objects, not a separate product type, and needs no product number.
	 */
	public Menu[] getEffProduct(Connection conn) throws FLException;

	public Menu[] getEffProductsIncludeLocationPath(Connection conn)
			throws FLException;

	public String getMenuProductLocation(int menuNo, Connection conn)
			throws FLException;

	/**
	 * Unlike the product queries above, takes no product or parent filter.
	 */
	public Menu[] getAllEffMenus(Connection conn) throws FLException;

	/**
	 * Returns only the URLs for one menu number.
	 */
	public String[] getFilterUrls(int menuNo, Connection conn)
			throws FLException;
}
