/*
 * Plain holder for one community list entry. Every field is a String, age and sex included. time
 * has a getter but no setter, so nothing in this class ever sets it.
 */
package com.bean;

/** 社区（用户电台）列表的一项 */
public class CommunityItem {
	private String communityId, username, userHead, summary, age, sex, time;

	public String getCommunityId() { return communityId; }
	public void setCommunityId(String communityId) { this.communityId = communityId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getUserHead() { return userHead; }
	public void setUserHead(String userHead) { this.userHead = userHead; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getAge() { return age; }
	public void setAge(String age) { this.age = age; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getTime() { return time; }
}
