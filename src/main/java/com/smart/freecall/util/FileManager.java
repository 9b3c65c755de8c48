package com.smart.freecall.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.smart.freecall.domain.ModelParser;
import com.smart.freecall.exception.FreeCallException;

/**
 * 本地 JSON 文件存取基类
 */
public abstract class FileManager {

	/** 读出文件内容, 文件不存在返回 null */
	public abstract String read();

	/** 用 content 覆盖文件 */
	public abstract void write(String content);

	public abstract void append(Object object);

	/**
	 * 把 read() 的内容解析成 classType, 没有存储内容时返回 null
	 * @param name 文件名(read() 读的文件)
	 */
	public <T> T getLocalfromCacheJson(String name, Class<T> classType)
			throws JsonSyntaxException, FreeCallException {
		String json = read();
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		return ModelParser.getObjectfromJson(json, classType);
	}

	public String objectToJson(Object object) {
		return new Gson().toJson(object);
	}
}
