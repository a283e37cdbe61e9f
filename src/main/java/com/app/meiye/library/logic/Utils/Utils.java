/*
 * Hashes a UTF-8 string with MD5 to lowercase hex; any exception, null input included, yields an
 * empty string.
 */
package com.app.meiye.library.logic.Utils;

import java.security.MessageDigest;

public class Utils {
	public static  String  MD5(String origin){
	 String 	 sResult="";
		try {
			byte[]  bytes=origin.getBytes("UTF-8");
			MessageDigest  messageDigest=MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			byte[]  result=messageDigest.digest();
			// %032x restores the leading zeros BigInteger drops, so the output is always 32 hex
			// characters.
			sResult = String.format("%032x", new java.math.BigInteger(1, result));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}
}
