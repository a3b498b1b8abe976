package com.telteno.ms.push;

/**
 * Result of a subscription to the push backend.
 */
public interface PushResultCallback {

	/**
	 * @param pnsId - the id under which the backend knows this device
	 */
	void onSuccess(String pnsId);

	void onError(Throwable error);
}
