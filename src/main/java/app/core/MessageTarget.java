package app.core;

import android.os.Message;

/**
 * Handles the messages of an OwnerMessageHandler; the fail-safe idle message resets it first.
 */
interface MessageTarget {
    void resetState();

    void dispatchMessage(Message message);
}
