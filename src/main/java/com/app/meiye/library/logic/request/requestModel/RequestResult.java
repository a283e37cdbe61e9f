/*
 * Holds the parsed envelope of a server response plus paging counters.
 */
package com.app.meiye.library.logic.request.requestModel;

/**
 * description：请求的返回结果
 */
public class RequestResult {
    public String message;
    public int resultCode;
    public Object object;
    public int startLine;
    public int totalCnt;
    public int totalPage;
    public boolean result;
    public static final int PER_PAGE = 10;

    /**
     * For example, totalCnt 25 with startLine 10 gives 15 >= 10, true; startLine 20 gives 5,
     * false.
     */
    public boolean hasMore(){
        return totalCnt - startLine >= PER_PAGE;
    }
}
