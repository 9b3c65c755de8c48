/*
 * Contact record stored by ORMLite: only fields marked @DatabaseField (id, name, key, isIndex,
 * numbers) become table columns, while tels, simp_number and iscollect live only in memory.
 * setNumbers() with no arguments flattens tels into the stored numbers string, so it has to run
 * after tels is filled and before the contact is saved for the numbers to be kept.
 */
package com.smart.freecall.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
@DatabaseTable
public class Linkman implements Serializable{
	private static final long serialVersionUID = 1L;
	public Linkman(){
		
	}
	/**
	 * Primary key column, and the sole basis of equals and hashCode.
	 */
	@DatabaseField(id = true)
	/**
	 * ID
	 */
	public String id;
	@DatabaseField
	/**
	 * 姓名
	 */
	public String name="";
	
	//简拼
	public String simp_number="";
	
	/**
	 * 电话号码
	 */
	public List<String> tels = new ArrayList<String>();

	@DatabaseField
	public String key="";
	
	
	public boolean iscollect = false;
	
	@DatabaseField
	public boolean isIndex=false;
	
	@DatabaseField	
	private String numbers="";
	
	/**
	 * 重写equals
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o) {
		// Equality rests on id alone and ignores every other field; a contact without an id equals
		// only itself.
		return this == o || o instanceof Linkman && id != null && id.equals(((Linkman)o).id); 
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getNumbers() {
		return numbers;
	}
	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}
	
	/**
	 * Joins each trimmed number with ";" and drops the final separator, e.g. tels [" 138 ", "139"]
	 * gives "138;139"; an empty list gives "".
	 */
	public void setNumbers() {
		StringBuilder buf=new StringBuilder();
		for (int i = 0; i < tels.size(); i++) {
			buf.append(tels.get(i).trim()+";");
		}
		if(buf.length()>0)
		buf.deleteCharAt(buf.length()-1);
		numbers=buf.toString();
	}
	public boolean isIndex() {
		return isIndex;
	}
	public void setIndex(boolean isIndex) {
		this.isIndex = isIndex;
	}
	
}
