/*
 * Plain serializable bean of three fields: an int weight, its name and an available flag, each
 * with one getter and one setter and no other logic.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;

/**
 * 操作对象上的一个权限（权值、权限名称、是否允许）
 */
public class Operation implements Serializable {
	private int auth;
	private String authName;
	private boolean available;

	public int getAuth() {
		return auth;
	}
	public void setAuth(int auth) {
		this.auth = auth;
	}
	public String getAuthName() {
		return authName;
	}
	public void setAuthName(String authName) {
		this.authName = authName;
	}
	public boolean isAvailable() {
		return available;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
}
