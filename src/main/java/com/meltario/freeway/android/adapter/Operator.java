/*
 * Plain holder for an operator's name, id and numeric code. Name and id start as empty strings and
 * code starts at zero.
 */
package com.meltario.freeway.android.adapter;

public class Operator {
	private String name = "";
	private String id = "";
	private int code;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
