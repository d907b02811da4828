/*
 * Runs a background one-second counter that, once started, counts up to twelve and then broadcasts
 * REFRESH_UI_COUNTDOWN to mark a timeout. startCountDown sets the count to one and clears the
 * timeout, which lets the loop thread resume sleeping and counting. The shared fields are volatile
 * or changed inside synchronized methods, so changes made by callers on other threads reach the
 * loop. destroyTask ends the loop after its current pass.
 */
package com.util;

import android.content.Context;
import android.content.Intent;

public class CountDownTimeTask extends Thread {
	
	Context context;
	public CountDownTimeTask(Context ctx){
		this.context = ctx;
	}
	
	volatile boolean isRunning = true;
	final long MAX_COUNT = 12;
	volatile boolean isTimeout=false;
	volatile long mAscTime=0;
	private final int mSleepTime= 1000 ;
	

	public static interface IRefreshUIAction{
		String REFRESH_UI_DEVICELIST="REFRESH_UI";
		String REFRESH_UI_COUNTDOWN="REFRESH_UI_COUNTDOWN";
	}
	
	public void startCountDown(){
		resetAscTime();
	}
	
	public void destroyTask(){
		isRunning = false;
	}
	
	synchronized void resetAscTime(){
		isTimeout=false;
		mAscTime = 1;
	}
	
	synchronized void doAscTime(){
		if(!isAscTimeEnd()){
			mAscTime++;
			System.out.println("------------------doAscTime()");
		}
	}
	
	public  boolean isCountMax(){
		if(mAscTime>=MAX_COUNT){
			return true;
		}
		else{
			return false;
		}
	}
	
	// Marks the timeout and notifies the UI once the maximum count is reached
	synchronized boolean isAscTimeEnd(){
		if(mAscTime>=MAX_COUNT){
			isTimeout=true;
			if(context!=null)
			context.sendBroadcast(new Intent(IRefreshUIAction.REFRESH_UI_COUNTDOWN));
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		super.run();

		// Trace from startCountDown: the count goes from 1 to 12 over eleven one-second sleeps,
		// and the check after the twelfth sleep finds 12, sets the timeout and broadcasts, about
		// twelve seconds in.
		while (isRunning()) {
			// 若超时则等待指令
			if (isTimeout || mAscTime == 0) {}
			else {
				try {
					// 等待一秒
					sleep(mSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 进行倒计时增加操作
				doAscTime();
			}
							
		}
	}

}
