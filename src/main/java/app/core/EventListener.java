/*
 * Callback contract for events with update info, errors, dialog messages, progress and state
 * changes.
 */
package app.core;

public interface EventListener {
	void onEvent(int code, UpdateInfo info);

	void onError(int code);

	void onMessage(AppDialogEvent event);

	void onProgress(int progress);

	void onStateChanged(int state);
}
