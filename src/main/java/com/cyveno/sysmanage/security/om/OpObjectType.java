/*
 * Holds an op-object type's number, name and actions map; copy takes over all three fields from
 * another instance.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 操作对象类型，actions 为权值（十进制字符串）到权限名称的映射
 */
public class OpObjectType implements Serializable {
	private int no;
	private String name;
	private HashMap actions = new HashMap();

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
	public HashMap getActions() {
		return actions;
	}
	public void setActions(HashMap actions) {
		this.actions = actions;
	}
	/**
	 * 把参数的内容复制到本对象
	 */
	public void copy(OpObjectType orginType) {
		this.setNo(orginType.getNo());
		this.setName(orginType.getName());
		// The map is assigned, not cloned, so after copy both objects share one HashMap and a
		// change made through either shows in the other.
		this.setActions(orginType.getActions());
	}
}
