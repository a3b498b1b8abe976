// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Told when an animation step changed the zoom state, so that the chart redraws.
package app.core;

public interface AnimationInvalidator {
    void onAnimationUpdate();
}
