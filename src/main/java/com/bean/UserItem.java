/*
 * Holder for one radio user. The private fields are written only by the constructor, and the id is
 * an int while image and name are strings.
 */
package com.bean;

/** 电台用户：id、头像、名称 */
public class UserItem {
	private int userId;
	private String userImage, userName;

	public UserItem(int userId, String userImage, String userName) {
		this.userId = userId;
		this.userImage = userImage;
		this.userName = userName;
	}

	public int getUserId() { return userId; }
	public String getUserImage() { return userImage; }
	public String getUserName() { return userName; }
}
