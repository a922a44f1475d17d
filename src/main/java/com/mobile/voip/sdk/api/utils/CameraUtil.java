/*
 * Opens a camera by id while spacing opens apart: if under a second has passed since the last
 * open, the caller sleeps one second first, which includes the very first call.
 */
package com.mobile.voip.sdk.api.utils;

import android.hardware.Camera;

public class CameraUtil {
	private static long lastTime = 0;
	/**
	 * 打开摄像头
	 * @param id 摄像头id
	 */
	public static Camera open(int id) {
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		if (now - lastTime < 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastTime = System.currentTimeMillis();
		return Camera.open(id);
	}

}
