package com.cyveno.sysmanage.security.productdef;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Starts Version's main in a separate JVM, using the running platform's java binary and
 * target/classes as the classpath. The compiled classes must already be there. It expects exit
 * code 0 and one exact banner line on the merged output.
 */
public class VersionTest {

    @Test
    public void mainPrintsTheVersion() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", "target/classes", Version.class.getName()).redirectErrorStream(true).start();
        String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
        assertEquals(0, p.waitFor());
        assertEquals("Forlink bsmSecurity Edition (build 0.2.1_P0-1)", out);
    }
}
