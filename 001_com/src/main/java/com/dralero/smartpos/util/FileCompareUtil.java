/*
 * Reads both files whole into memory and compares them byte for byte.
 */
package com.dralero.smartpos.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class FileCompareUtil {

    /**
     * 比较两个文件的内容是否完全相同; 任一文件不存在或读取失败时返回 false.
     */
    public static boolean isSameFile(String path1, String path2) {
        try {
            return Arrays.equals(Files.readAllBytes(Paths.get(path1)), Files.readAllBytes(Paths.get(path2)));
        } catch (IOException e) {
            // Any read failure, including a missing file, gives false, so two missing paths are
            // not equal.
            return false;
        }
    }
}
