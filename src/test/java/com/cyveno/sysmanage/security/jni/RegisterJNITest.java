/*
 * Checks that a new RegisterJNI answers "unregistered" from checkRegisterInfo for each of the two
 * inputs the test passes.
 */
package com.cyveno.sysmanage.security.jni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegisterJNITest {

    @Test
    public void theStandInRefusesEveryInput() {
        RegisterJNI jni = new RegisterJNI();
        assertEquals("unregistered", jni.checkRegisterInfo("2a5b18609e39934986cf9a5434488d94"));
        assertEquals("unregistered", jni.checkRegisterInfo(""));
    }
}
