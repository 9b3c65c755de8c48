/*
 * Holds a status code, a string-keyed map and a list; both collections start empty, so neither is
 * null on a new instance.
 */
package com.smart.freecall.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultInfo implements Serializable {

	// 实现序列化
	private static final long serialVersionUID = 1L;
	
	private int status;
	// 存放返回对象
	private Map<String, Object> obj = new HashMap<String, Object>();
	// 存放object对象列表
	private List<Object> objs = new ArrayList<Object>();
}
