package app.core;

/**
 * One item of the round quick-controls menu, with its resting offset and its animated one.
 */
final class AnimatedBar {
    float baseOffset;
    float currentOffset;
    final TabAnimationItem item;

    AnimatedBar(TabAnimationItem item, float baseOffset) {
        this.item = item;
        this.baseOffset = baseOffset;
    }
}
