// Stands in for the DLNA controller library's IController: the renderer calls the app makes.
package com.charon.dmc.inter;

import org.cybergarage.upnp.Device;

public interface IController {

	boolean play(Device device);

	boolean pause(Device device);

	boolean next(Device device);

	boolean previous(Device device);

	/** targetPosition 形如 HH:MM:SS */
	boolean seek(Device device, String targetPosition);

	/** PLAYING, PAUSED_PLAYBACK, STOPPED ...; 失败返回 null */
	String getTransportState(Device device);

	/** {RelTime, TrackDuration, TrackURI}; 失败返回 null */
	String[] getPositionInfo(Device device);

	/** REPEAT_ALL, REPEAT_ONE, SHUFFLE ...; 失败返回 null */
	String getPlayMode(Device device);

	boolean setPlayMode(Device device, String mode);

	/** 0..100; 失败返回 null */
	String getVoice(Device device);

	boolean setVoice(Device device, int value);

	/** 玩具播放队列的 PlayList XML; 失败返回 null */
	String getQueue(Device device);

	boolean setQueue(Device device, String queue);

	/** 播放队列中第 index 首 (从 0 起) */
	boolean playQueue(Device device, int index);
}
