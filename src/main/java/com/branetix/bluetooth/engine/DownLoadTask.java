package com.branetix.bluetooth.engine;

/**
 * Holds the listener of a download; nothing here starts one.
 */
public class DownLoadTask {

	public interface DownlaodListener {
		void downLoadError(int type);

		void downLoadFinish(int totalSucess);

		void update(int total, int len, int threadid);
	}
}
