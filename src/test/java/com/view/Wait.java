/*
 * Up to 600 times, the helper sleeps 30 ms of real time so background threads can progress, then
 * advances the paused main looper by step ms so that due messages run. The condition is checked
 * once more after the loop, and the test fails if it is still false.
 */
package com.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 等后台线程和主线程消息：每步让主线程的时钟走 step 毫秒 */
public class Wait {
	public static void until(long step, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
		assertTrue(done.getAsBoolean());
	}
}
