/*
 * Converts the size of a file or folder, as measured by AtyUtils.getFolderSize, into a chosen unit
 * rounded to two decimals.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileSizeUtils {

    /**
     * 文件或文件夹大小，sizeType：1 B，2 KB，3 MB，4 GB，保留两位小数
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = AtyUtils.getFolderSize(new File(path));
        // sizeType 3 divides twice by 1024, so 3145728 bytes becomes 3.0; sizeType 1 or lower
        // keeps bytes.
        for (int i = 1; i < sizeType; i++) {
            size /= 1024;
        }
        return BigDecimal.valueOf(size).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
