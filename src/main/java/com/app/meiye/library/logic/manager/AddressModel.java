/*
 * Location record where -1 marks unset coordinates; valide requires both coordinates plus
 * non-empty provice and city, ignoring region.
 */
package com.app.meiye.library.logic.manager;

import android.text.TextUtils;

public class AddressModel {
	public AddressModel(){}
	public String  provice="";	
	public String city="";
	public String region="";
	public double lon=-1;
	public double lat=-1;
	
	public boolean  valide(){
		return (!(lon==-1||lat==-1))&&(!TextUtils.isEmpty(city))&&(!TextUtils.isEmpty(provice));
	}
}
