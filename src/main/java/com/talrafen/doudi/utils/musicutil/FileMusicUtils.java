/*
 * Reports whether a non-null path names an existing file or folder.
 */
package com.talrafen.doudi.utils.musicutil;

import java.io.File;

public class FileMusicUtils {

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
