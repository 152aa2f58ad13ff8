/*
 * Holds the build numbers of the security framework as constants and formats them into one version
 * string, which println and main print to standard output.
 */
package com.cyveno.sysmanage.security.productdef;

/**
 * 定义了BSM安全框架程序的管理信息
 * 
 */
public final class Version
{
    private static final int majorVersion = 0;
    
    private static final int middleVersion = 2;
    
    private static final int minorVersion = 1;
    
    private static final int patchNUm = 0;
    
    private static final int buildNUm = 1;
    
    public static int getMajorNumber()
    {
        return majorVersion;
    }
    
    public static int getMiddleVersion()
    {
        return middleVersion;
    }
    
    public static int getMinorVersion()
    {
        return minorVersion;
    }
    
    public static int getPatchNum()
    {
        return patchNUm;
    }
    
    public static int getBuildNum()
    {
        return buildNUm;
    }
    
    public static String getVersionString()
    {
        // With the current numbers, the text ends in (build 0.2.1_P0-1): major.middle.minor, then
        // _P and the patch number, then a dash and the build number.
        return "Forlink bsmSecurity Edition (build " + majorVersion + "." + middleVersion + "."
                + minorVersion + "_P" + patchNUm + "-" + buildNUm + ")";
    }
    
    public static void println()
    {
        System.out.println(getVersionString());
    }
    
    public static void main(String[] args) throws Exception
    {
        println();
    }
}
