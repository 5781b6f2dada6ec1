/*
 * Deserializes a JSON string into an instance of the given class with one shared Gson.
 */
package com.norvivik.qimi;

import com.google.gson.Gson;

public class JsonAPI {
	private static final Gson gson = new Gson();

	/**
	 * 将JSON填入DTO的公有字段（包括嵌套的DTO）
	 */
	public static Object parseJsonToObj(String json, Class<?> clazz){
		return gson.fromJson(json, clazz);
	}
}
