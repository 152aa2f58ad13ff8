/*
 * Serializable bean carrying an operator's number, name and domain number, with one getter and
 * setter per field and nothing more.
 */
package com.cyveno.sysmanage.security.orgmodel;

import java.io.Serializable;

/**
 * 组织模型返回的操作员信息
 */
public class OperatorInfo implements Serializable {
	private int no;
	private String name;
	private int domainNo;

	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDomainNo() {
		return domainNo;
	}
	public void setDomainNo(int domainNo) {
		this.domainNo = domainNo;
	}
}
