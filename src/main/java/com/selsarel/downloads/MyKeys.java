/*
 * An immutable pair of strings, set once in the constructor. Neither is checked, so null values
 * pass through unchanged.
 */
package com.selsarel.downloads;

/**
 * The name and absolute path of one file found in the Downloads folder.
 */
public class MyKeys {
    private String fileName;
    private String absolutePath;

    public MyKeys(String fileName, String absolutePath){
        this.fileName = fileName;
        this.absolutePath = absolutePath;
    }

    public String getFileName(){
        return fileName;
    }

    public String getAbsolutePath(){
        return absolutePath;
    }
}
