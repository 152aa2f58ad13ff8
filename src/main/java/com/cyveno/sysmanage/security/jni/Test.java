/*
 * Runs the native register-info check once from main, ignoring its result.
 */
package com.cyveno.sysmanage.security.jni;

public class Test
{
	public Test()
	{
		RegisterJNI jni=new RegisterJNI();
		jni.checkRegisterInfo("2a5b18609e39934986cf9a5434488d94");
	}
	public static void main(String arg[])
	{
		new Test();
	}
}
