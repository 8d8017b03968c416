/*
 * Walks the public Downloads directory and its subdirectories and gathers every file whose name
 * does not begin with a dot. Each file goes into a TreeMap keyed by its last-modified time, in
 * descending order, so iteration runs newest first. The constructor resolves the directory through
 * refresh, and refresh can be called again to resolve it anew. getExtension is the shared helper
 * that Displayer uses for icon choice.
 */
package com.selsarel.downloads;

import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class LinkFileDownload {
    private File downloadsDirectory;

    public LinkFileDownload(){
        refresh();
    }
    public Map<Long, MyKeys> getFilesFromDir() {
        Map<Long, MyKeys> collectionFiles = new TreeMap<Long, MyKeys>(Collections.reverseOrder());
        return getFilesFromDir(downloadsDirectory, collectionFiles);
    }
    /**
     * Recurses into each subdirectory and fills the same map it was given. When two files share a
     * last-modified time, the one found later replaces the earlier one.
     */
    private Map<Long, MyKeys> getFilesFromDir(File filesFromSD, Map<Long, MyKeys> fileNameAndPath) {
        File[] listAllFiles = filesFromSD.listFiles();
        // listFiles returns null for an unreadable or missing directory, and that directory is
        // skipped.
        if (listAllFiles != null && listAllFiles.length > 0) {
            for (File currentFile : listAllFiles) {
                if (currentFile.isDirectory()) {
                    getFilesFromDir(currentFile, fileNameAndPath);
                } else if(currentFile.getName().endsWith("")) {
                    MyKeys myKeys = new MyKeys(currentFile.getName(), currentFile.getAbsolutePath());
                    if (!startWithDot(currentFile.getName())) {
                        fileNameAndPath.put(currentFile.lastModified(), myKeys);
                    }
                }
            }
        }
        return fileNameAndPath;
    }
    public void refresh(){
        downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
    /**
     * Returns the text after the last dot, in lower case. A name with no dot comes back whole, in
     * lower case.
     */
    public static String getExtension(String fileName) {
        String[] nameParts = fileName.split("\\.");
        return nameParts[nameParts.length - 1].toLowerCase();
    }


    private static boolean startWithDot(String filename) {
        return filename.charAt(0) == '.';
    }


}
