/*
 * Runs a looper thread and publishes a Handler for it; the creator waits on the latch, which
 * counts down only after the volatile handler is set, so a getHandler call after that wait sees
 * it.
 */
package org.torbezo.taboo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class BackgroundThread extends Thread {
	private final CountDownLatch mLatch;
	private volatile Handler mHandler;

	public BackgroundThread(final String name, final CountDownLatch latch) {
		super(name);
		mLatch = latch;
	}

	/**
	 * Null until the thread's looper is prepared.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new Handler(Looper.myLooper());
		mLatch.countDown();
		Looper.loop();
	}
}
