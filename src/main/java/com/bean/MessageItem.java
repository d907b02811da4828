/*
 * Plain holder for one message. The message text is kept in the field named context. The read flag
 * starts false until setIsreaded is called.
 */
package com.bean;

/** 消息：id、发送者（标题）、内容、时间、是否已读 */
public class MessageItem {
	private String id, title, context, time;
	private boolean isreaded;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public boolean isIsreaded() { return isreaded; }
	public void setIsreaded(boolean isreaded) { this.isreaded = isreaded; }
}
