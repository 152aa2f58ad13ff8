package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.om.Product;

import java.sql.Connection;

/**
 * Products are the top-level menus here. Every write takes the acting operator number first, and
 * new products start in the prepared state.
 */
public interface ProductManager {
  //增加一顶层菜单(产品),默认为准备中, 产品名全局唯一,最多50个字符;创建者必须为系统管理员, 否则抛类型错异常.
  // store in the db tables: product,account_product, product_order, menu, menu_filter
       //1,create the product's webapp
       //2,add the product (the intralocation will change before this)
       //3,add the account_product
       //4,add the product_order ----depend on type


  public void addProduct(int operatorNo, Product product, Connection conn) throws
      FLException;

  //修改一产品结点, 同一域下, 产品名称不能相同; 产品的有效时间不能超过该域的该产品的有效时间, 否则抛参数错异常.
  //update the table product

  
  public void updateProduct(int operatorNo, Product product, Connection conn) throws
	FLException;


  public void deleteProduct(int operatorNo, int productNo, Connection conn) throws
	FLException;


  public Product loadByNo(int productNo,Connection conn) throws FLException;
  public Product[]   getAllProducts(Connection conn) throws FLException;
  public Product[]   getAllEffProducts(Connection conn) throws FLException;
  /**
   * Filters effective products by a type string. addProduct notes that its product_order row
   * depends on the product type.
   */
  public Product[]   getEffProductsByType(String type,Connection conn) throws FLException;


}
