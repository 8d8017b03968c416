/*
 * Holds START_SEASRCH-free constants: only START_SEARCH, the value SearchActivity resets lastIndex
 * to for paging.
 */
package com.selsarel.downloads;

public class SearchableValue {
    public static final int START_SEARCH = 10;
}
