/*
 * Plain holder for an id, a callback string, a numeric index and a yyuid string. The constructor
 * sets all four, and each field can be read or replaced through its accessor.
 */
package com.yy.android.udbopensdk.entity;

public class Info {
	private String id;
	private String callback;
	private long index;
	private String yyuid;
	
	public Info(String id, String callback, long index,String yyuid) {
		super();
		this.id = id;
		this.callback = callback;
		this.index = index;
		this.yyuid = yyuid;
	}

	public String getYyuid() {
		return yyuid;
	}

	public void setYyuid(String yyuid) {
		this.yyuid = yyuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public long getIndex() {
		return index;
	}

	/**
	 * Takes an int that widens into the long field, so this setter only stores values within int
	 * range, while the constructor accepts any long.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
