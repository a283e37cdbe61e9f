/*
 * Base entry for grouped lists; type defaults to ITEM_TYPE_NORMAL, with ITEM_TYPE_INDEX as the
 * other value.
 */
package com.app.meiye.library.utils;

/**
 * 分组下的排序数据基类
 */
public class SortData {
    public String name;
    public int type = ITEM_TYPE_NORMAL;
    public final static int ITEM_TYPE_NORMAL = 0x00000000;
    public final static int ITEM_TYPE_INDEX = 0x00000001;
}
