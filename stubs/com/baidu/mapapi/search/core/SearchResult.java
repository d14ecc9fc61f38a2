/*
 * Stand-in for the Baidu map SDK's SearchResult (closed, device-only library): the error of a
 * search, NO_ERROR or RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
