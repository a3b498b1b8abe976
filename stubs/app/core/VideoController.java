// Stand-in for the ads SDK's video controller (no reachable registry serves the SDK under these
// names): the object a video view reports playback to. The project only passes it to
// TextureVideoView.setController.
package app.core;

public interface VideoController {
}
