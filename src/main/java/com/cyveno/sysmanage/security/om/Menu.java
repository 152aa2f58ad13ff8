package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.Date;

/**
 * Menu entry persisted through the hibernate tags on its fields. Fields without a tag keep their
 * Java defaults: 0 for numbers, NORMALMENU for menuClass and RIGHT for showLocation.
 */
public class Menu implements Serializable{
	/** 菜单编号 */
	private int menuNo = 0;
	/** 归属产品编号 */
	private int productNo = 0;
	/**
	 * @hibernate.property not-null="true" column="menu_name"
	 */
	private String menuName = null;
	
	/**
	 * @hibernate.property column="type"
	 * @hibernate.type type="com.cyveno.framework.hibernate.support.EnumUserTypeHibernate"
	 * 	parameters="com.cyveno.sysmanage.security.om.EnumMenuType"
	 * @hibernate.column name="menu_type"
	 */
	private EnumMenuType type = null;
	/**
	 * @hibernate.property
	 * @hibernate.column name="parent_menu_no"
	 */
	private int parentMenuNo = 0;
	/**
	 * @hibernate.property
	 * @hibernate.column name="is_product"
	 */
	private boolean isProduct = false;
	/**
	 * @hibernate.property
	 * @hibernate.column name="url"
	 */
	private String url = null;
	/**
	 * @hibernate.property
	 * @hibernate.column name="related_product_no"
	 */
	private int relatedProductNo = 0;
	
	/**
	 * @hibernate.property
	 * @hibernate.column name="img_url"
	 * */
	private String imgUrl = null;
	
	/** 显示顺序 */
	private int showOrder = 0;
	/** 菜单类别 */
	/**
	 * @hibernate.property column="menu_class"
	 * @hibernate.type type="com.cyveno.framework.hibernate.support.EnumUserTypeHibernate"
	 * 	parameters="com.cyveno.sysmanage.security.om.EnumMenuClass"
	 * @hibernate.column name="menu_class"
	 */
	private EnumMenuClass menuClass = EnumMenuClass.NORMALMENU;
	
	/**
	 * 显示位置
	 * @hibernate.property column="show_location"
	 * @hibernate.type type="com.cyveno.framework.hibernate.support.EnumUserTypeHibernate"
	 * 	parameters="com.cyveno.sysmanage.security.om.EnumShowLocation"
	 * @hibernate.column name="show_location"
	 */
	private EnumShowLocation showLocation = EnumShowLocation.RIGHT;

	/**
	 * 整个树的编号.
	 * 格式为:  XXXX/XXXX/.../XXXX
	 * @hibernate.property 
	 *  not-null="false"
	 * 
	 */
	private String fullNo = null;
	
	/**
	 * @hibernate.property not-null="true" column="eff_date"
	 */
	private Date effDate = null;
	
	/**
	 * @hibernate.property not-null="true" column="ineff_date"
	 */
	private Date ineffDate = null;
	/** 该菜单项对应的功能URLs */
	private String[] filterUrls = null;
	
	
	public String getFullNo() {
		return fullNo;
	}
	/**
	 * @param fullNo The fullNo to set.
	 */
	public void setFullNo(String fullNo) {
		this.fullNo = fullNo;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * @param imgUrl The imgUrl to set.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * isProduct has two setters, setIsProduct and setProduct, and both write this one field.
	 * Either bean property name therefore reaches it.
	 */
	public boolean getIsProduct() {
		return isProduct;
	}
	/**
	 * @param isProduct The isProduct to set.
	 */
	public void setIsProduct(boolean isProduct) {
		this.isProduct = isProduct;
	}
	public String getMenuName() {
		return menuName;
	}
	/**
	 * @param menuName The menuName to set.
	 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public int getMenuNo() {
		return menuNo;
	}
	/**
	 * @param menuNo The menuNo to set.
	 */
	public void setMenuNo(int menuNo) {
		this.menuNo = menuNo;
	}
	public int getParentMenuNo() {
		return parentMenuNo;
	}
	/**
	 * @param parentMenuNo The parentMenuNo to set.
	 */
	public void setParentMenuNo(int parentMenuNo) {
		this.parentMenuNo = parentMenuNo;
	}
	public EnumMenuClass getMenuClass() {
		return menuClass;
	}
	/**
	 * @param menuClass The menuClass to set.
	 */
	public void setMenuClass(EnumMenuClass menuClass) {
		this.menuClass = menuClass;
	}
	public int getProductNo() {
		return productNo;
	}
	/**
	 * @param productNo The productNo to set.
	 */
	public void setProductNo(int productNo) {
		this.productNo = productNo;
	}
	public int getRelatedProductNo() {
		return relatedProductNo;
	}
	/**
	 * @param relatedProductNo The relatedProductNo to set.
	 */
	public void setRelatedProductNo(int relatedProductNo) {
		this.relatedProductNo = relatedProductNo;
	}
	public EnumShowLocation getShowLocation() {
		return showLocation;
	}
	/**
	 * @param showLocation The showLocation to set.
	 */
	public void setShowLocation(EnumShowLocation showLocation) {
		this.showLocation = showLocation;
	}
	public int getShowOrder() {
		return showOrder;
	}
	/**
	 * @param showOrder The showOrder to set.
	 */
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
	public EnumMenuType getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(EnumMenuType type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The not-null mapping applies only when the menu is saved. This setter accepts null.
	 */
	public Date getEffDate() {
		return effDate;
	}
	public void setEffDate(Date effDate) {
		this.effDate = effDate;
	}
	/**
	 * As with effDate, null is accepted here and is only refused by the not-null mapping on save.
	 */
	public Date getIneffDate() {
		return ineffDate;
	}
	public void setIneffDate(Date ineffDate) {
		this.ineffDate = ineffDate;
	}
	/**
	 * This is the second writer of isProduct and does exactly what setIsProduct does.
	 */
	public void setProduct(boolean isProduct) {
		this.isProduct = isProduct;
	}
	public String[] getFilterUrls() {
		return filterUrls;
	}
	/**
	 * The array reference is kept as given. Later changes to the caller's array show through
	 * getFilterUrls.
	 */
	public void setFilterUrls(String[] filterUrls) {
		this.filterUrls = filterUrls;
	}
	
}
