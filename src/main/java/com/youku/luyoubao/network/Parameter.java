/*
 * One request field: a name and a value of any type, both public.
 */
package com.youku.luyoubao.network;

/**
 * 参数类
 * 封装参数字段和值
 */
public class Parameter {
	/**字段*/
	public String field;
	
	public Object value;
	
	public Parameter(String field,Object value){
		this.field = field;
		this.value = value;
	}
}
