/*
 * Wraps a native register-info check from the checkMac library.
 */
package com.cyveno.sysmanage.security.jni;

public class RegisterJNI
{
	static
	{
		System.loadLibrary("checkMac");
	}
	public native String checkRegisterInfo(String arg);
}
