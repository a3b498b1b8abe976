package app.core;

/**
 * The places a receiver of the internal push broadcast can take (FeatureSettings.registerReceiver);
 * the ordinal is the receiver's filter priority.
 */
public enum ReceiverPriority {
    PUSH_FOREGROUND
}
