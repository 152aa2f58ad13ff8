/*
 * Manages menus by passing reads and writes to a MenuDao, with one check of its own: before a menu
 * is added, updated or moved, verifyParentMenu checks its parent. Deleting an effective menu does
 * not remove it but marks it ineffective, while a prepared menu is deleted through the DAO.
 * changeParent loads the menu, returns early when the parent is unchanged, and checks the new
 * parent on the loaded copy before writing. setMenuDao must be called before any other method.
 */
package com.cyveno.sysmanage.security.spi.impl;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.om.EnumMenuClass;
import com.cyveno.sysmanage.security.om.EnumSpecialNum;
import com.cyveno.sysmanage.security.om.Menu;
import com.cyveno.sysmanage.security.spi.MenuHandler;
import com.cyveno.sysmanage.security.spi.impl.dao.MenuDao;

import java.sql.Connection;

public class MenuHandlerImpl implements MenuHandler {

     /**
      * Every method works through this DAO, using the connection the caller passes in.
      */
     private MenuDao menuDao;

     public void setMenuDao(MenuDao menuDao) {
          this.menuDao = menuDao;
     }

     @Override
     public Menu loadByNo(int menuNo, Connection conn) throws FLException {
          return menuDao.loadByNo(menuNo, conn);
     }

     @Override
     public boolean isEffMenu(int menuNo, Connection conn) throws FLException {
          return menuDao.isEffMenu(menuNo, conn);
     }

     @Override
     public boolean isIneffMenu(int menuNo, Connection conn) throws FLException {
          return menuDao.isInEffMenu(menuNo, conn);
     }

     @Override
     public boolean isPrepMenu(int menuNo, Connection conn) throws FLException {
          return menuDao.isPrepMenu(menuNo, conn);
     }

     @Override
     public boolean hasEffProductMenu(int productNo, Connection conn) throws FLException {
          return menuDao.hasEffProductMenu(productNo, conn);
     }

     /**
      * 验证父菜单是否正确: 父菜单必须存在且不能是按钮; 普通菜单的父菜单必须是普通菜单。
      */
     private void verifyParentMenu(Menu menu, Connection conn) throws FLException {
          // No check is made when the parent number equals EnumSpecialNum.NONE.
          if (menu.getParentMenuNo() != EnumSpecialNum.NONE.toInt()) {
               Menu parentMenu = menuDao.loadByNo(menu.getParentMenuNo(), conn);
               if (parentMenu == null) {
                    throw new SysException("父菜单不存在");
               }
               // A missing parent raises SysException, while the class rules below raise
               // AppException, so callers can tell the two kinds of failure apart.
               if (parentMenu.getMenuClass() == EnumMenuClass.BUTTON) {
                    throw new AppException(EnumMenuClass.BUTTON.toDescString() + "下不能有菜单");
               }
               // Example: a NORMALMENU under a BUTTON parent fails at the check above, and a
               // NORMALMENU under any other parent that is not NORMALMENU fails here. Menus of
               // other classes may sit under any parent that is not a button.
               if (menu.getMenuClass() == EnumMenuClass.NORMALMENU
                         && parentMenu.getMenuClass() != EnumMenuClass.NORMALMENU) {
                    throw new AppException(menu.getMenuClass().toDescString() + "的父菜单必须是"
                              + EnumMenuClass.NORMALMENU.toDescString());
               }
          }
     }

     @Override
     public void add(Menu menu, Connection conn) throws FLException {
          // The check throws before the insert, so a menu with a rejected parent is never written.
          verifyParentMenu(menu, conn);
          menuDao.insert(menu, conn);
     }

     @Override
     public void addWithSameName(Menu menu, Connection conn) throws FLException {
          verifyParentMenu(menu, conn);
          menuDao.insertWithSameName(menu, conn);
     }

     @Override
     public void updatePrepMenu(Menu menu, Connection conn) throws FLException {
          verifyParentMenu(menu, conn);
          menuDao.updatePrepMenu(menu, conn);
     }

     @Override
     public void deletePrepMenu(int menuNo, Connection conn) throws FLException {
          // No parent check is made here, since only the menu number is given.
          menuDao.deletePrepMenu(menuNo, conn);
     }

     @Override
     public void updateEffMenu(Menu menu, Connection conn) throws FLException {
          verifyParentMenu(menu, conn);
          menuDao.updateEffMenu(menu, conn);
     }

     @Override
     public void deleteEffMenu(int menuNo, Connection conn) throws FLException {
          // An effective menu is set ineffective through the DAO instead of being deleted.
          menuDao.setEffMenuInEff(menuNo, conn);
     }

     @Override
     public void changeParent(int menuNo, int parentMenuNo, Connection conn) throws FLException {
          // The stored menu is loaded so that verifyParentMenu sees its real class; only its
          // parent number is changed in memory.
          Menu menu = menuDao.loadByNo(menuNo, conn);
          if (menu == null) {
               throw new SysException("菜单已经不存在");
          }
          // Asking for the current parent does nothing: neither the check nor the write runs.
          if (menu.getParentMenuNo() == parentMenuNo) {
               return;
          }
          menu.setParentMenuNo(parentMenuNo);
          verifyParentMenu(menu, conn);
          // Only the two numbers reach the DAO; the loaded Menu object is used just for the check.
          menuDao.changeParent(menuNo, parentMenuNo, conn);
     }

     @Override
     public void changeFullPath(int menuNo, String fullPath, Connection conn) throws FLException {
          // The path is stored exactly as given; nothing here derives it from the parent chain,
          // and changeParent does not touch it.
          menuDao.changFullPath(menuNo, fullPath, conn);
     }

     @Override
     public Menu[] getAllChildrenMenus(int menuNo, Connection conn) throws FLException {
          // This and the following queries pass straight through to the DAO; what comes back for
          // an unknown number depends on the DAO.
          return menuDao.getAllChildrenMenus(menuNo, conn);
     }

     @Override
     public Menu[] getProductEffMenu(int productNo, Connection conn) throws FLException {
          return menuDao.getProductEffMenu(productNo, conn);
     }

     @Override
     public Menu[] getProductIneffMenus(int productNo, Connection conn) throws FLException {
          return menuDao.getProductIneffMenus(productNo, conn);
     }

     @Override
     public Menu[] getDirectChildrenMenus(int menuNo, Connection conn) throws FLException {
          return menuDao.getDirectChildrenMenus(menuNo, conn);
     }

     @Override
     public Menu[] getNotDirectChildrenMenus(int menuNo, Connection conn) throws FLException {
          return menuDao.getNotDirectChildrenMenus(menuNo, conn);
     }

     @Override
     public Menu[] getProductNotIneffMenus(int productNo, Connection conn) throws FLException {
          return menuDao.getProductNotIneffMenus(productNo, conn);
     }

     @Override
     public Menu[] getAllProductMenu(int productNo, Connection conn) throws FLException {
          return menuDao.getAllProductMenu(productNo, conn);
     }

     @Override
     public Menu[] getEffProduct(Connection conn) throws FLException {
          return menuDao.getEffProduct(conn);
     }

     @Override
     public String getMenuProductLocation(int menuNo, Connection conn) throws FLException {
          return menuDao.getMenuProductLocation(menuNo, conn);
     }

     @Override
     public String[] getFilterUrls(int menuNo, Connection conn) throws FLException {
          return menuDao.getFilterUrls(menuNo, conn);
     }

     @Override
     public Menu[] getAllEffMenus(Connection conn) throws FLException {
          return menuDao.getAllEffMenus(conn);
     }

     @Override
     public Menu[] getEffProductsIncludeLocationPath(Connection conn) throws FLException {
          return menuDao.getEffProductsIncludeLocationPath(conn);
     }

     @Override
     public Menu[] getProductEffMenusByClass(int productNo, int parentMenuNo, EnumMenuClass menuClass, Connection conn) throws FLException {
          return menuDao.getProductEffMenusByClass(productNo, parentMenuNo, menuClass, conn);
     }

     @Override
     public Menu[] getProductEffNormalMenus(int productNo, Connection conn) throws FLException {
          return menuDao.getProductEffNormalMenus(productNo, conn);
     }
}
