package com.youku.luyoubao.util;

public class RouterHost {
	public static String gethost(String hostName){
		int index = 0;
		String hostIp = null;
		int k = 0;
		for(;index < hostName.length(); index++){
			if(hostName.substring(index,index+1).equals(".")){
				k++;
				if(k == 3){
					hostIp = hostName.substring(0,index+1).trim();
					break;
				}
			}
		}
		
		// Stays null if fewer than three dots occur.
		return hostIp;
	}
}
