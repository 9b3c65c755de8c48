/*
 * Parses JSON text into the requested class with one shared static Gson.
 */
package com.smart.freecall.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.smart.freecall.exception.FreeCallException;

public class ModelParser {

	private static GsonBuilder builder = new GsonBuilder();

	private static Gson gson = builder.create();

	public static <T> T getObjectfromJson(String jsonStr, Class<T> classType)
			throws JsonSyntaxException, FreeCallException {
		T obj;
		// Only text starting with {" is parsed, so an array, leading whitespace or "{}" raises
		// FreeCallException; jsonStr must not be null.
		if (jsonStr.startsWith("{\"")) {
			obj = gson.fromJson(jsonStr, classType);
		} else {
			throw new FreeCallException("数据解析异常");
		}
		return obj;
	}

}
