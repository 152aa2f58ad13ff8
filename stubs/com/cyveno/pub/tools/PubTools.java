// Stand-in for the maker's com.cyveno.pub library (not served by any registry).
package com.cyveno.pub.tools;

import java.io.File;

public class PubTools {

    public static boolean isFileExist(String fileName) {
        return fileName != null && new File(fileName).isFile();
    }
}
