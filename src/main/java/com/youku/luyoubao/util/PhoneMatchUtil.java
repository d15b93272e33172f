/*
 * Resolves a device label from a MAC address using the phone string array resource, and turns a
 * name into a drawable resource id by reflection.
 */
package com.youku.luyoubao.util;

import android.content.Context;
import android.content.res.Resources;

import com.youku.assistant.R;

import java.lang.reflect.Field;

public class PhoneMatchUtil {
	
	private Context context;
	
	private Resources res ;
	private String [] array = new String[0]; 
	private int size ;
	
	public PhoneMatchUtil(Context context){
		this.context = context;
		res = context.getResources();
		array = res.getStringArray(R.array.phone);
		size = array.length;
	}
	
	public String GetPhone(String macinto , String name) {
		for (int i = 0; i < size; i++) {
			// Each entry must contain '#'. The part before it is compared with macinto ignoring
			// case, and the first match returns the part after it.
			String[] item = array[i].split("#");
			String mac = item[0];
			String phone = item[1];
			if (macinto.equalsIgnoreCase(mac)) {
				return phone;
			}
		}
		// Without a match, a name containing "PC" or "notebook" yields "pc"; anything else,
		// including null, yields "".
		if (name == null) {
			return "";
		}else if(name.contains("PC") || name.contains("notebook")){
			return "pc";
		}
		return "";
	}
	public int getDrawablel(String name){
		int id = 0;
		if(name != null && !"".equals(name)){
			try {
				// Looks up a static field of R.drawable by name, so the object passed to getInt is
				// ignored; a missing field or a 0 value falls back to R.drawable.unknow.
				Field field = R.drawable.class.getDeclaredField(name);
				id = field.getInt(context);
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} 
			if(id == 0){
				id = R.drawable.unknow;
			}
		}else{
			id = R.drawable.unknow;
		}
		return id;
	}
	

}
