/*
 * Plain holder for one lock-list entry. The status is a string, and the id can only be written
 * here and may be null, since it is an Integer.
 */
package com.util;

/** 锁定列表中的一项：id、应用名、状态（"false" 表示停用） */
public class Application {
	private Integer id;
	private String name, status;

	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
