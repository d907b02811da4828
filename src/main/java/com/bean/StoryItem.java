/*
 * Read-only holder for one story album. It has no setters and no constructor arguments, so its
 * fields keep their defaults unless they are filled another way.
 */
package com.bean;

/** 故事专辑：id、名称、封面 */
public class StoryItem {
	private int storyId;
	private String storyName, storyImage;

	public int getStoryId() { return storyId; }
	public String getStoryName() { return storyName; }
	public String getStoryImage() { return storyImage; }
}
