/*
 * Callbacks for playback state changes and named events with messages.
 */
package app.core;

public interface PlaybackListener {
    void onComplete();

    void onError();

    void onEvent(String type, String message);

    void onPause();

    void onPlay();

    void onPrepared();
}
