/*
 * Process-wide cart of MeiRongcp items held in memory and mirrored to the private preference file
 * cart. setContext must come first: it stores the context and loads saved items, and save, which
 * destory calls, writes the whole list back.
 */
package com.app.meiye.library.logic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.meiye.library.logic.request.model.MeiRongcp;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public  class CartManager {
	
	private  CartManager(){
		
	}
	private      ArrayList<MeiRongcp>  meiRongcps= new ArrayList<MeiRongcp>();
	
	private Context  context;
	static  CartManager  manager=null;
	public static CartManager   getInstance(){
		if(manager==null)manager=new CartManager();
		return manager;
	}
	
	public  void  setContext(Context context){
		this.context=context;
		start();
	}
	
	public void start(){
		loadCache();
	}
	public void  destory(){
		save();
	}
	public void    addCart(MeiRongcp  meiRongcp){
		meiRongcps.add(meiRongcp);		
	}
	public void   remove(MeiRongcp  meiRongcp){
		meiRongcps.remove(meiRongcp);
	}	
	
	/**
	 * Matches on productId with ==, not on the object, so a different instance of the same product
	 * counts as contained.
	 */
	public boolean  contains(MeiRongcp  meiRongcp){
		for(MeiRongcp  c:meiRongcps){
			if(c.productId==meiRongcp.productId){
				return true;
			}
		}
		return false;
	}
	
	public void save(){
		SharedPreferences   sp= context.getSharedPreferences("cart", Context.MODE_PRIVATE);
		SharedPreferences.Editor  editor=sp.edit();
		ArrayList<String>  list=new ArrayList<String>();
		for(MeiRongcp  meiRongcp:meiRongcps){
			list.add(meiRongcp.toJson());
		}		
		// Each item becomes one JSON string element of a single array under key list; commit
		// writes synchronously and replaces the previous list.
		editor.putString("list",new JSONArray(list).toString());
		editor.commit();
	}
	
	/**
	 * Appends to the current list without clearing it, so calling setContext again adds the saved
	 * items a second time; stored text that is not a JSON array is swallowed and adds nothing.
	 */
	public void  loadCache(){
		SharedPreferences   sp= context.getSharedPreferences("cart", Context.MODE_PRIVATE);
		String cart=sp.getString("list", "");
		if(!TextUtils.isEmpty(cart)){
			try {
				Gson gson=new Gson();
				JSONArray  array=new JSONArray(cart);			
				for(int i=0;i<array.length();i++){
					String json=array.getString(i);
					MeiRongcp  meiRongcp =gson.fromJson(json, MeiRongcp.class);
					meiRongcps.add(meiRongcp);
				}
			} catch (JSONException e) {
				
			}		
		}
	}
}
