/*
 * Abstract TextureView that defines the contract for a video player surface. Subclasses must
 * supply the source (path and mime type), a controller, volume, and the playback controls. They
 * must also report position, duration, buffering and video width.
 */
package app.core;

import android.content.Context;
import android.view.TextureView;

public abstract class TextureVideoView extends TextureView {
    public TextureVideoView(Context context) {
        super(context);
    }

    public abstract int getBufferPercentage();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract String getVideoPath();

    /**
     * Pauses playback.
     */
    public abstract void pause();

    public abstract void play();

    /**
     * Seeks to the given position.
     */
    public abstract void seekTo(int position);

    public abstract void release();

    public abstract void prepareAsync();

    public abstract void setController(VideoController videoController);

    public abstract void setMimeType(String mimeType);

    public abstract void setVideoPath(String path);

    public abstract void setVolume(float volume);

    public abstract void stop();
}
