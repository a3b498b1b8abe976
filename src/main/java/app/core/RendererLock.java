package app.core;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises the rendering of one banner.
 */
public final class RendererLock extends ReentrantLock {
}
