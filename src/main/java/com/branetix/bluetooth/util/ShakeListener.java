/*
 * start registers for the default accelerometer at game rate. Each later sample is checked against
 * the last accepted one, and a large enough scaled change calls the shake callback. The last x, y,
 * z values and the time are the only state carried between events.
 */
package com.branetix.bluetooth.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer shake detection: a change of speed above SPEED_SHRESHOLD between two readings at
 * least UPTATE_INTERVAL_TIME ms apart is a shake.
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_SHRESHOLD = 3000;
	private static final int UPTATE_INTERVAL_TIME = 70;

	private Context mContext;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	private ShakeListener(Context context) {
		mContext = context;
	}

	public static ShakeListener newInstance(Context context) {
		return new ShakeListener(context);
	}

	public void start() {
		SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing registers, and no shake is ever reported.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = SystemClock.uptimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Early samples are dropped without moving the baseline, so the next one is compared with
		// the same reading.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Change in reading per ms, times 10000: a change of 25 over 80 ms gives 25 / 80 * 10000 =
		// 3125, which counts as a shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
