/*
 * Both methods ask StatFs for the block size and a block count and return their product in bytes
 * as a long.
 */
package unnamed;

import android.os.StatFs;

/**
 * Provides the available and total size of the storage holding a path.
 */
public class StorageInfo {

    public static long getAvailableBytes(String path) {
        // A leading "file:/" is cut off before StatFs sees the path.
        if (path.startsWith("file:/"))
            path = path.substring(6);
        else if (path.startsWith("file://"))
            path = path.substring(7);
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalBytes(String path) {
        // A trailing slash is dropped, so "/sdcard/" is queried as "/sdcard".
        if (path.endsWith("/"))
            path = path.substring(0, path.length()-1);
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
}
