/*
 * Holds one category's id, name, path, cover image, count, summary and lyric text as a plain
 * mutable bean. getClassImage swaps a missing image for placeholder text, and toString joins id,
 * name and path with a fixed delimiter.
 */
package com.bean;

public class ClassItem {
	private String ClassId;//分类ID
	private String ClassName;//分类名称
	private String ClassPath;//分类路径
	private String ClassImage;//专辑封面地址
	private int count;
	private String ClassSummary,ClassLrc;
		
	
	
	public String getClassSummary() {
		return ClassSummary;
	}
	
	public void setClassSummary(String classSummary) {
		ClassSummary = classSummary;
	}
	
	public String getClassLrc() {
		return ClassLrc;
	}
	public void setClassLrc(String classLrc) {
		ClassLrc = classLrc;
	}
	public String getClassPath() {
		return ClassPath;
	}
	public void setClassPath(String classPath) {
		ClassPath = classPath;
	}
	public ClassItem(){
		
	}
	/**
	 * Summary and lyric are not taken here, so they stay null until their setters run.
	 */
	public ClassItem(String classId, String className, String classPath,
			String classImage, int count) {
		super();
		ClassId = classId;
		ClassName = className;
		ClassPath = classPath;
		ClassImage = classImage;
		this.count = count;
	}
	
	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	/**
	 * Null and empty both become the four-letter text "null", so callers never get a real null
	 * here but must test for that string instead.
	 */
	public String getClassImage() {
		if (ClassImage==null || ClassImage.equals(""))
			return "null";
		return ClassImage;
	}
	public void setClassImage(String classImage) {
		ClassImage = classImage;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public String toString() {
		return ClassId+"#!~-!#"+ClassName+"#!~-!#"+ClassPath;
	}
	
}
