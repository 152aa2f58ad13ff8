/*
 * Serializable bean of an operator type's number and name; copy overwrites both fields from the
 * given object, and a null argument throws NullPointerException.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

/**
 * 操作员类型
 */
public class OperatorType implements Serializable {
	private int no;
	private String name;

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
	/**
	 * 把参数的内容复制到本对象
	 */
	public void copy(OperatorType orginType) {
		this.setNo(orginType.getNo());
		this.setName(orginType.getName());
	}
}
