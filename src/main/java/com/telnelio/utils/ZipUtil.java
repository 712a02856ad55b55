/*
 * Extracts a zip archive into a folder and rejects entries whose paths resolve outside it. unzip
 * walks the entries in order and checks each name with checkEntryPath. It then creates parent
 * folders and copies the file bytes, or creates directory entries through dirChecker. Any error,
 * including a rejected path, ends extraction and is only printed, so files written before it
 * remain.
 */
package com.telnelio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public  class ZipUtil {

    /**
     * Entry names are appended by plain concatenation, so destinationFolderPath needs a trailing
     * separator for files to land inside the folder.
     */
    public static void unzip(String zipFilePath,String destinationFolderPath) {
        ZipEntry ze;
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(fis);
            while ((ze = zis.getNextEntry()) != null) {
                checkEntryPath(destinationFolderPath, ze.getName());
                if (!ze.isDirectory()) {
                    // unzip to directory
                    File file = new File(destinationFolderPath + ze.getName().substring(0, ze.getName().lastIndexOf("/") + 1));
                    file.mkdirs();
                    FileOutputStream fout = new FileOutputStream(destinationFolderPath + ze.getName());
                    try {
                        for (int c = zis.read(); c != -1; c = zis.read()) {
                            fout.write(c);
                        }
                        zis.closeEntry();
                    } finally {
                        fout.close();
                    }
                } else {
                    dirChecker(destinationFolderPath, ze.getName());
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void checkEntryPath(String destination, String name) throws IOException {
        File baseFile = new File(destination);
        // Without a trailing separator the check uses the parent as its base, which matches where
        // concatenation puts files: destination /d/out and entry a.txt give /d/outa.txt, checked
        // against /d.
        if (destination.length() > 0 && !destination.endsWith("/") && !destination.endsWith(File.separator)) {
            baseFile = baseFile.getAbsoluteFile().getParentFile();
        }
        String base = baseFile.getCanonicalPath();
        String target = new File(destination + name).getCanonicalPath();
        // Canonical paths resolve .. segments, so with destination /d/out/ the entry ../x becomes
        // /d/x, fails the prefix test and is rejected.
        if (!target.equals(base) && !target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Zip entry is outside of the destination folder: " + name);
        }
    }

    private static void dirChecker(String destination, String dir) {
        File f = new File(destination + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
