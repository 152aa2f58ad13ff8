/*
 * Validates arguments for menu administration and hands each lookup or change to a MenuHandler.
 * After every change it writes a success BizLog entry on the same caller-supplied Connection.
 * Deletion comes in two forms. Removing with children deletes every descendant, then the menu
 * itself. Removing without children moves direct children to the deleted menu's parent, rewrites
 * the full paths of deeper descendants, then deletes the menu. The handler must be injected
 * through setMenuHandler before any call, and zero is rejected as "not supplied" for operator,
 * menu and product numbers.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.Menu;
import com.cyveno.sysmanage.security.productdef.ProductDefine;
import com.cyveno.sysmanage.security.services.MenuManager;
import com.cyveno.sysmanage.security.spi.MenuHandler;

import java.sql.Connection;
import java.util.Date;

/**
 * 描述：权限菜单管理接口
 */
public class MenuManagerImpl implements MenuManager {

	/**
	 * Performs all persistence and lookups. It stays null until setMenuHandler is called, so every
	 * operation that gets past validation needs it wired first.
	 */
	private MenuHandler menuHandler;

	/**
	 * Takes no arguments, so the object can be built before the handler is injected through the
	 * setter.
	 */
	public MenuManagerImpl() {

	}

	/**
	 * Injection point for the handler. Calling it again replaces the handler used by all later
	 * calls.
	 */
	public void setMenuHandler(MenuHandler menuHandler) {
		this.menuHandler = menuHandler;
	}

	/**
	 * 删除一个菜单
	 * 
	 * @param operator
	 *            操作员工号
	 * @param menuNo
	 *            菜单编号
	 * @param conn
	 *            数据库连接
	 * @throws FLException
	 *             系统异常
	 */
	private void removeMenu(int operator, int menuNo, Connection conn) throws FLException {
		// The checks run in a fixed order: operator, then menu number, then connection. The first
		// failing check decides the AppException message.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// When the lookup yields null, the method returns without deleting anything and without
		// writing a log entry, so repeating a removal for a number that no longer loads does
		// nothing.
		Menu menu = this.loadByNo(menuNo, conn);
		if (menu == null) {
			return;
		}

		/**
		 * 调用删除生效或者预设菜单的接口方法
		 */
		if (menuHandler.isEffMenu(menuNo, conn)) {
			// The effective state is tested first; the preset state is only tested when the menu
			// is not effective, so at most one delete runs. A menu in neither state is not deleted
			// by either branch, yet the success entry below is still written.
			menuHandler.deleteEffMenu(menuNo, conn);
		} else if (menuHandler.isPrepMenu(menuNo, conn)) {
			menuHandler.deletePrepMenu(menuNo, conn);
		}

		// The log records the operator number as text. Its product number comes from the
		// ProductDefine singleton, not from the deleted menu's own product. The entry targets
		// TAB_MENU and is written through the caller's connection, alongside the change.
		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("删除菜单" + menuNo + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/**
	 * 调用接口修改菜单的完整路径
	 */
	private void changeFullPath(int operator, int menuNo, String fullNo, Connection conn)
			throws FLException {
		// Only the operator, menu number and connection are checked; fullNo goes to the handler as
		// given, including null.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}

		// Writes the new path for this single menu. Its descendants are not touched here;
		// removeMenuWithoutChildren calls this once for each affected descendant.
		menuHandler.changeFullPath(menuNo, fullNo, conn);
		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("改变菜单" + menuNo + "完整路径成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#removeMenuIncludeChildren(int, int, java.sql.Connection)
	 */
	@Override
	public void removeMenuIncludeChildren(int operator, int menuNo, Connection conn)
			throws FLException {
		// Validation happens here before the descendant query, and then again inside each
		// removeMenu call.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Each descendant returned by the handler is removed through removeMenu, so each gets its
		// own state check and log entry. A null or empty array skips the loop.
		Menu[] children = menuHandler.getAllChildrenMenus(menuNo, conn);
		if (children != null && children.length > 0) {
			Menu tempMenu = null;
			for (int i = 0; i < children.length; i++) {
				tempMenu = children[i];
				/** 删除子菜单 */
				this.removeMenu(operator, tempMenu.getMenuNo(), conn);
			}
			tempMenu = null;
		}
		// The menu itself is removed only after its descendants. If it no longer loads, removeMenu
		// returns silently even though the descendants are already gone.
		this.removeMenu(operator, menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#removeMenuWithoutChildren(int, int, java.sql.Connection)
	 */
	@Override
	public void removeMenuWithoutChildren(int operator, int menuNo, Connection conn)
			throws FLException {
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// The menu is loaded before any change so that its parent number and its own number are
		// available for the re-parenting and path rewriting below.
		Menu menu = this.loadByNo(menuNo, conn);
		// Direct children are moved under the deleted menu's parent through the public
		// changeParent. That method rejects a parent of 0, so when the deleted menu's parent
		// number is 0 and it has direct children, an AppException stops the removal partway.
		Menu[] childs = menuHandler.getDirectChildrenMenus(menuNo, conn);
		Menu temp = null;
		if (childs != null && childs.length > 0) {
			for (int i = 0; i < childs.length; i++) {
				temp = childs[i];
				/** 将直属子菜单挂到被删菜单的父菜单下 */
				this.changeParent(operator, temp.getMenuNo(), menu.getParentMenuNo(), conn);
			}
			temp = null;
		}
		/** 修改非直属子菜单的完整路径 */
		childs = menuHandler.getNotDirectChildrenMenus(menuNo, conn);
		// This second query replaces the direct-children array. It covers deeper descendants,
		// whose paths still contain the deleted menu's number.
		if (childs != null && childs.length > 0) {
			String fullno = null;
			for (int i = 0; i < childs.length; i++) {
				temp = childs[i];
				// The path is used as returned and must not be null, because indexOf is called on
				// it directly.
				fullno = temp.getFullNo();
				// indexOf is a plain substring test, so menu 12 also matches a path such as
				// "1.112.40". The dot-bounded replace below removes only a whole segment, so that
				// path comes out unchanged.
				if (fullno.indexOf(String.valueOf(menu.getMenuNo())) != -1) {
					fullno = ("." + fullno).replace("." + menu.getMenuNo() + ".", ".").substring(1);
				}
				/** 修改完整路径 */
				this.changeFullPath(operator, temp.getMenuNo(), fullno, conn);
			}
			fullno = null;
			temp = null;
		}
		/** 删除菜单 */
		this.removeMenu(operator, menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#loadByNo(int, java.sql.Connection)
	 */
	@Override
	public Menu loadByNo(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// The menu and its filter URLs come from two separate handler calls and are merged into a
		// single object.
		Menu menu = menuHandler.loadByNo(menuNo, conn);
		String[] fileterUrls = this.menuHandler.getFilterUrls(menuNo, conn);
		// The handler must return an array rather than null, since length is read directly. An
		// empty array leaves the menu's filter URL field as the handler set it.
		if (fileterUrls.length > 0) {
			menu.setFilterUrls(fileterUrls);
		}
		return menu;
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#add(int, com.cyveno.sysmanage.security.om.Menu, java.sql.Connection)
	 */
	@Override
	public void add(int operator, Menu menu, Connection conn) throws FLException {
		// Every required field is checked before the handler runs: operator, product, name, type,
		// parent, related product, effective date and connection. The menu number is not checked.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menu == null) {
			throw new AppException("菜单对象为空");
		}
		if (menu.getProductNo() == 0) {
			throw new AppException("未正确传入菜单所属产品号");
		}
		if (menu.getMenuName() == null || menu.getMenuName().length() <= 0) {
			throw new AppException("未正确传入菜单名称");
		}
		if (menu.getType() == null) {
			throw new AppException("未正确传入菜单类型");
		}
		if (menu.getParentMenuNo() == 0) {
			throw new AppException("未正确传入父菜单编号");
		}
		if (menu.getRelatedProductNo() == 0) {
			throw new AppException("未正确传入关联产品编号");
		}
		if (menu.getEffDate() == null) {
			throw new AppException("未正确传入生效时间");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}

		// The log description reads the menu number after the handler has run, so it shows
		// whatever number the menu holds at that point.
		menuHandler.add(menu, conn);
		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("新建菜单" + menu.getMenuNo() + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);

	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#addWithSameName(int, com.cyveno.sysmanage.security.om.Menu, java.sql.Connection)
	 */
	@Override
	public void addWithSameName(int operator, Menu menu, Connection conn) throws FLException {
		// Applies the same checks as add. The two methods differ only in which handler method
		// stores the menu.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menu == null) {
			throw new AppException("菜单对象为空");
		}
		if (menu.getProductNo() == 0) {
			throw new AppException("未正确传入菜单所属产品号");
		}
		if (menu.getMenuName() == null || menu.getMenuName().length() <= 0) {
			throw new AppException("未正确传入菜单名称");
		}
		if (menu.getType() == null) {
			throw new AppException("未正确传入菜单类型");
		}
		if (menu.getParentMenuNo() == 0) {
			throw new AppException("未正确传入父菜单编号");
		}
		if (menu.getRelatedProductNo() == 0) {
			throw new AppException("未正确传入关联产品编号");
		}
		if (menu.getEffDate() == null) {
			throw new AppException("未正确传入生效时间");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}

		// Storage goes through the handler's same-name variant. The log line is identical to
		// add's.
		menuHandler.addWithSameName(menu, conn);
		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("新建菜单" + menu.getMenuNo() + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);

	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#updateEffMenu(int, com.cyveno.sysmanage.security.om.Menu, java.sql.Connection)
	 */
	@Override
	public void updateEffMenu(int operator, Menu menu, Connection conn) throws FLException {
		// The menu number is required because the state check and the update both key on it.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menu == null) {
			throw new AppException("未正确传入菜单对象");
		}
		if (menu.getMenuNo() == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// 先检查menu是否是生效状态
		if (!menuHandler.isEffMenu(menu.getMenuNo(), conn)) {
			throw new AppException("菜单不是生效状态，不能做此操作");
		}
		// Only menus the handler reports as effective reach this update. Preset and ineffective
		// ones fail with AppException before any change or log entry.
		menuHandler.updateEffMenu(menu, conn);

		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改生效菜单" + menu.getMenuNo() + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#updatePrepMenu(int, com.cyveno.sysmanage.security.om.Menu, java.sql.Connection)
	 */
	@Override
	public void updatePrepMenu(int operator, Menu menu, Connection conn) throws FLException {
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menu == null) {
			throw new AppException("未正确传入菜单对象");
		}
		if (menu.getMenuNo() == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// 先检查menu是否是预设状态
		if (!menuHandler.isPrepMenu(menu.getMenuNo(), conn)) {
			throw new AppException("菜单不是预设状态，不能做此操作");
		}
		// Only menus the handler reports as preset reach this update. Any other state fails before
		// any change or log entry.
		menuHandler.updatePrepMenu(menu, conn);

		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改预设菜单" + menu.getMenuNo() + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#setIneffMenuToEff(int, int, java.util.Date, java.util.Date, java.sql.Connection)
	 */
	@Override
	public void setIneffMenuToEff(int operator, int menuNo, Date effDate, Date ineffDate,
			Connection conn) throws FLException {
		// An effective date is required, but an ineffective date is optional.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (effDate == null) {
			throw new AppException("未正确传入菜单生效时间");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// The menu is loaded, including its filter URLs, before the state check, so a number that
		// does not load fails here first.
		Menu menu = loadByNo(menuNo, conn);
		// 只有无效菜单才能复效，复效时重新新增该菜单
		if (menuHandler.isIneffMenu(menuNo, conn)) {
			// Reactivation does not update a status. It stores the loaded menu again through
			// handler.add, with the new effective date applied.
			menu.setEffDate(effDate);
			// Its filter URLs are still stored under its number, so they are not added again.
			menu.setFilterUrls(null);
			// A null ineffective date keeps whatever ineffective date the loaded menu already
			// carries.
			if (ineffDate != null) {
				menu.setIneffDate(ineffDate);
			}
			menuHandler.add(menu, conn);
		} else {
			// Effective and preset menus both land here, so this call only reactivates menus the
			// handler reports as ineffective.
			throw new AppException("编号为" + menuNo + "的菜单不是无效菜单，不能作复效操作");
		}

		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("复效菜单" + menuNo + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#changeParent(int, int, int, java.sql.Connection)
	 */
	@Override
	public void changeParent(int operator, int menuNo, int parent, Connection conn)
			throws FLException {
		// All three numbers and the connection must be set. removeMenuWithoutChildren relies on
		// these checks when it reattaches children.
		if (operator == 0) {
			throw new AppException("未正确传入操作员工号");
		}
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (parent == 0) {
			throw new AppException("未正确传入父菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Only the single menu's parent is changed here. Any path changes for descendants are left
		// to the handler or to callers such as removeMenuWithoutChildren.
		menuHandler.changeParent(menuNo, parent, conn);

		BizLog log = new BizLog(String.valueOf(operator), null, null, null);
		log.setProductNo(String.valueOf(ProductDefine.getInstance().getProductNo()));
		log.setDescription("修改菜单" + menuNo + "父菜单为" + parent + "成功");
		log.setTargetId("TAB_MENU");
		log.logSucc(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#isEffMenu(int, java.sql.Connection)
	 */
	@Override
	public boolean isEffMenu(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// This is a read-only pass-through; only the arguments are checked.
		return menuHandler.isEffMenu(menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#isPrepMenu(int, java.sql.Connection)
	 */
	@Override
	public boolean isPrepMenu(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.isPrepMenu(menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#hasEffProductMenu(int, java.sql.Connection)
	 */
	@Override
	public boolean hasEffProductMenu(int productNo, Connection conn) throws FLException {
		// The product number must be non-zero. The query itself is done entirely by the handler.
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.hasEffProductMenu(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductEffMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductEffMenus(int productNo, Connection conn) throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Delegates to the handler's getProductEffMenu lookup, which returns the array as given.
		return menuHandler.getProductEffMenu(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductIneffMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductIneffMenus(int productNo, Connection conn) throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getProductIneffMenus(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductNotIneffMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductNotIneffMenus(int productNo, Connection conn) throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getProductNotIneffMenus(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getAllProductMenu(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getAllProductMenu(int productNo, Connection conn) throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getAllProductMenu(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getEffProduct(java.sql.Connection)
	 */
	@Override
	public Menu[] getEffProduct(Connection conn) throws FLException {
		// Takes only a connection, so this is the only validation.
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getEffProduct(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getMenuProductLocation(int, java.sql.Connection)
	 */
	@Override
	public String getMenuProductLocation(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Returns the handler's location string unchanged.
		return menuHandler.getMenuProductLocation(menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getFilterUrls(int, java.sql.Connection)
	 */
	@Override
	public String[] getFilterUrls(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Unlike loadByNo, this returns the handler's array as is, without attaching it to a menu.
		return menuHandler.getFilterUrls(menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getAllEffMenus(java.sql.Connection)
	 */
	@Override
	public Menu[] getAllEffMenus(Connection conn) throws FLException {
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getAllEffMenus(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getEffProductsIncludeLocationPath(java.sql.Connection)
	 */
	@Override
	public Menu[] getEffProductsIncludeLocationPath(Connection conn) throws FLException {
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getEffProductsIncludeLocationPath(conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductEffButtonMenus(int, int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductEffButtonMenus(int productNo, int topMenuNo, Connection conn)
			throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		// Button lookups require a top menu number.
		if (topMenuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Restricting the class to BUTTON is what separates this lookup from the page-menu one;
		// both share the same handler query.
		return menuHandler.getProductEffMenusByClass(productNo, topMenuNo, EnumMenuClass.BUTTON,
				conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductEffNormalMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductEffNormalMenus(int productNo, Connection conn) throws FLException {
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		return menuHandler.getProductEffNormalMenus(productNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getProductEffPageMenus(int, int, java.sql.Connection)
	 */
	@Override
	public Menu[] getProductEffPageMenus(int productNo, int topMenuNo, Connection conn)
			throws FLException {
		// Unlike the button lookup, topMenuNo is not checked here, so 0 is passed through to the
		// handler.
		if (productNo == 0) {
			throw new AppException("未正确传入产品编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// Uses the same class-filtered query as the button lookup, with PAGEMENU as the class.
		return menuHandler.getProductEffMenusByClass(productNo, topMenuNo, EnumMenuClass.PAGEMENU,
				conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getAllChildrenMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getAllChildrenMenus(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// This returns the same descendant set that removeMenuIncludeChildren deletes.
		return menuHandler.getAllChildrenMenus(menuNo, conn);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.sysmanage.security.services.MenuManager#getDirectChildrenMenus(int, java.sql.Connection)
	 */
	@Override
	public Menu[] getDirectChildrenMenus(int menuNo, Connection conn) throws FLException {
		if (menuNo == 0) {
			throw new AppException("未正确传入菜单编号");
		}
		if (conn == null) {
			throw new AppException("数据库连接为空");
		}
		// This returns the direct children that removeMenuWithoutChildren moves under the former
		// parent.
		return menuHandler.getDirectChildrenMenus(menuNo, conn);
	}
}
