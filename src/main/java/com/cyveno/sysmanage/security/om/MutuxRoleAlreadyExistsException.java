/*
 * Application exception that passes its message, and optionally a cause, straight to
 * AppException's constructors.
 */
package com.cyveno.sysmanage.security.om;

import com.cyveno.pub.base.AppException;

/**
 * 不能与已有的不兼容的角色兼容的异常
 */
public class MutuxRoleAlreadyExistsException extends AppException{

	public MutuxRoleAlreadyExistsException(String msg){
		super(msg);
	}
	public MutuxRoleAlreadyExistsException(String msg,
			Throwable e){
		super(msg, e);	
	}	
}
