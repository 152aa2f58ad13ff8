/*
 * Serializable bean for a product: its number, name, version, location url and start and end
 * dates, each with a plain getter and setter and no checks.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.Date;

/**
 * 产品及其位置
 */
public class Product implements Serializable {
	private int productNo;
	private String productName;
	private String version;
	private String url;
	/**
	 * The Date setters keep the reference they are given and the getters return it, so changing
	 * that Date object later also changes this product's date.
	 */
	private Date effDate;
	private Date ineffDate;

	public int getProductNo() {
		return productNo;
	}
	public void setProductNo(int productNo) {
		this.productNo = productNo;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Date getEffDate() {
		return effDate;
	}
	public void setEffDate(Date effDate) {
		this.effDate = effDate;
	}
	public Date getIneffDate() {
		return ineffDate;
	}
	public void setIneffDate(Date ineffDate) {
		this.ineffDate = ineffDate;
	}
}
