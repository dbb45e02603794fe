/*
 * Signals that the device-info or usage-time upload has finished.
 */
package com.obdera.frame.update;

public interface UploadCallBack {
    void uploadIphoneComplete();

	void uploadTotalTimeComplete();
}
