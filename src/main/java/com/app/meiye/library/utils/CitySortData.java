/*
 * SortData entry that also carries a tag string.
 */
package com.app.meiye.library.utils;

public class CitySortData extends SortData{
    public String tag;
    public CitySortData(){
        super();
    }

}
