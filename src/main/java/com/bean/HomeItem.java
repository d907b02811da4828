/*
 * Holds one row for the home, category or story lists: a title, a row ID, and three parallel
 * program slots. Slot n is described by idn, namen, pathn, imagen and iconn.
 */
package com.bean;

/** 首页/分类/故事列表的一行：标题加三个节目（id、名称、路径、封面、歌词） */
public class HomeItem {
	/**
	 * The digit ties the fields into a slot, so id2, name2, path2, image2 and icon2 all describe
	 * the second program. Code that fills a slot must set all five together to keep them matched.
	 */
	private String title, ID, id1, id2, id3, name1, name2, name3, path1, path2, path3, image1, image2, image3, icon1, icon2, icon3;

	/**
	 * Leaves every field null for the setters to fill.
	 */
	public HomeItem() {
	}

	/**
	 * Arguments are grouped by field, not by slot: all three ids, then all three names, then
	 * paths, images and icons. Every parameter is a String, so swapping two of them still compiles
	 * but silently mixes up programs.
	 */
	public HomeItem(String title, String ID, String id1, String id2, String id3, String name1, String name2, String name3,
			String path1, String path2, String path3, String image1, String image2, String image3, String icon1, String icon2,
			String icon3) {
		this.title = title;
		this.ID = ID;
		this.id1 = id1; this.id2 = id2; this.id3 = id3;
		this.name1 = name1; this.name2 = name2; this.name3 = name3;
		this.path1 = path1; this.path2 = path2; this.path3 = path3;
		this.image1 = image1; this.image2 = image2; this.image3 = image3;
		this.icon1 = icon1; this.icon2 = icon2; this.icon3 = icon3;
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getID() { return ID; }
	public void setID(String ID) { this.ID = ID; }
	public String getId1() { return id1; }
	public void setId1(String id1) { this.id1 = id1; }
	public String getId2() { return id2; }
	public void setId2(String id2) { this.id2 = id2; }
	public String getId3() { return id3; }
	public void setId3(String id3) { this.id3 = id3; }
	public String getName1() { return name1; }
	public void setName1(String name1) { this.name1 = name1; }
	public String getName2() { return name2; }
	public void setName2(String name2) { this.name2 = name2; }
	public String getName3() { return name3; }
	public void setName3(String name3) { this.name3 = name3; }
	public String getPath1() { return path1; }
	public void setPath1(String path1) { this.path1 = path1; }
	public String getPath2() { return path2; }
	public void setPath2(String path2) { this.path2 = path2; }
	public String getPath3() { return path3; }
	public void setPath3(String path3) { this.path3 = path3; }
	public String getImage1() { return image1; }
	public void setImage1(String image1) { this.image1 = image1; }
	public String getImage2() { return image2; }
	public void setImage2(String image2) { this.image2 = image2; }
	public String getImage3() { return image3; }
	public void setImage3(String image3) { this.image3 = image3; }
	public String getIcon1() { return icon1; }
	public void setIcon1(String icon1) { this.icon1 = icon1; }
	public String getIcon2() { return icon2; }
	public void setIcon2(String icon2) { this.icon2 = icon2; }
	public String getIcon3() { return icon3; }
	public void setIcon3(String icon3) { this.icon3 = icon3; }
}
