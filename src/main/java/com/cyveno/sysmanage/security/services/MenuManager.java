package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Menu;

import java.sql.Connection;

//该接口负责管理外层树状菜单模块树.
public interface MenuManager {
  //加载某菜单.
  public Menu loadByNo(int menuNo, Connection conn) throws FLException;

  //增加菜单至某一产品/菜单下, 同一产品同一parent下菜单名称应不同.
  public void add(int operatorNo, Menu menu, Connection conn) throws FLException;

  //增加菜单至某一产品/菜单下, 同一产品同一parent下菜单名称可以相同.
  public void addWithSameName(int operatorNo, Menu menu, Connection conn) throws
      FLException;

  //更新一菜单, 此为同步更新. 上级菜单和菜单名称不能改变.
  public void updateEffMenu(int operatorNo, Menu menu, Connection conn) throws
      FLException;

  //更新一菜单(准备中状态). 上级菜单和菜单名称不能改变.
  public void updatePrepMenu(int operatorNo, Menu menu, Connection conn) throws
      FLException;

  //删除一菜单及其所有孩子.
  public void removeMenuIncludeChildren(int operatorNo, int menuNo, Connection
                                        conn) throws FLException;

  //删除一菜单, 如果此菜单有孩子, 则抛出异常.
  public void removeMenuWithoutChildren(int operatorNo, int menuNo, Connection
                                        conn) throws FLException;

  //设置一准备中菜单为有效, 有效时间可以自定义.
  public void setIneffMenuToEff(int operatorNo, int menuNo, java.util.Date
                                startTime, java.util.Date endTime, Connection
                                conn) throws FLException;

  //当有效时, 改变事项的父菜单(涉及该事项的菜单权限的授予及回收, 以及trigger的调用(?)).
  public void changeParent(int operatorNo, int menuNo, int newParentNo,
                           Connection conn) throws FLException;

  //查询一有效菜单 or not?.
  public boolean isEffMenu(int menuNo, Connection conn) throws FLException;

  //查询一准备状态菜单 or not?.
  public boolean isPrepMenu(int menuNo, Connection conn) throws FLException;

  //是否存在某产品的菜单.
  public boolean hasEffProductMenu(int prodNo, Connection conn) throws
      FLException;

  //返回某产品(所有产品)下的全部菜单, 包括有效(status:0),失效(1),准备中(2)三类状态菜单以及特定菜单(ID:0).
  public Menu[] getAllProductMenu(int prodNo, Connection conn) throws
      FLException;

  //返回某产品(所有产品)下的所有有效菜单, 包括特定菜单(ID:0).
  public Menu[] getProductEffMenus(int prodNo, Connection conn) throws
      FLException;

  //返回某产品(所有产品)下的所有有效发布菜单, 不包括特定菜单(ID:0).
public Menu[] getProductEffNormalMenus(int prodNo, Connection conn) throws
     FLException;


/**
 * 此方法同getProductEffNormalMenus(int prodNo, Connection conn).
 * 不同的是, 此方法返回的不是此目录菜单下的所有菜单,
 * 而只是页面型MenuType(menu_type_id:5)的菜单.
 * 按照菜单表menu中的'order'(排序字段)来排序.
 * @param productNo int
 * @param topMenuNo int
 * @param conn Connection
 * @return Menu[]
 */
public Menu[] getProductEffPageMenus(int productNo, int topMenuNo, Connection
                                     conn) throws FLException;

  //返回某产品(所有产品)下的所有有效按钮型菜单, 不包括特定菜单(ID:0).
  public Menu[] getProductEffButtonMenus(int productNo, int topMenuNo,
                                         Connection conn) throws FLException;

  //返回某产品(所有产品)下的所有失效菜单.
  public Menu[] getProductIneffMenus(int prodNo, Connection conn) throws
      FLException;

  //返回某产品(所有产品)下的所有未失效(有效和待发布)菜单.
  public Menu[] getProductNotIneffMenus(int prodNo, Connection conn) throws
      FLException;

  //给出菜单编号, 返回其承载产品的信息.
  public String getMenuProductLocation(int menuNo, Connection conn) throws
      FLException;

  //给出所有的有效菜单编号.
  public Menu[] getAllEffMenus(Connection conn) throws FLException;

  //给出所有有效的产品的菜单编号, 同时也给出产品路径.
  public Menu[] getEffProductsIncludeLocationPath(Connection conn) throws
      FLException;

  //返回某有效菜单所有映射的url.
  public String[] getFilterUrls(int menuNo, Connection conn) throws FLException;

  //返回某有效菜单的直接孩子菜单.
  public Menu[] getDirectChildrenMenus(int menuNo, Connection conn) throws
      FLException;

  //返回某有效菜单的所有直接或间接孩子菜单.
  public Menu[] getAllChildrenMenus(int menuNo, Connection conn) throws FLException;

  //返回所有有效产品(唯一).
  public Menu[] getEffProduct(Connection conn) throws FLException;

}
