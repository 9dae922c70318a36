/*
 * Walks a directory tree recursively and passes each file ending in the suffix and modified after
 * the threshold to the visitor; it returns the newest such time for use as the next threshold.
 */
package net.sf.ixririo.util;

import java.io.File;

public class FileFinder {

    public static long findFileByExt(String baseDir, long last, String ext, FileVisitor vis) {
        // holds the latest modification time among the visited files
        long[] max = new long[] { last };
        findFileByExt(last, new File(baseDir), ext, vis, max);
        return max[0];
    }

    private static void findFileByExt(long last, File dir, String ext, FileVisitor vis, long[] max) {
        File[] files = dir.listFiles();
        // listFiles gives null for non-directories or I/O errors, and these are skipped.
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                if (files[i].getName().endsWith(ext)) {
                    // Only strictly later files count, so files stamped exactly at the threshold
                    // are not visited again.
                    if (files[i].lastModified() > last) {
                        if (files[i].lastModified() > max[0]) max[0] = files[i].lastModified();
                        vis.visit(files[i]);
                    }
                }
            } else if (files[i].isDirectory()) {
                findFileByExt(last, files[i], ext, vis, max);
            }
        }
    }

}
