/*
 * Static pass-throughs to KeyEvent's helpers for normalizing a meta state and testing which
 * modifier keys it holds.
 */
package app.core;

import android.view.KeyEvent;

class MetaStateHelper {

	public static boolean hasMetaModifiers(int normalizedMetaState, int check) {
		return KeyEvent.metaStateHasModifiers(normalizedMetaState, check);
	}

	public static boolean hasNoMetaModifiers(int normalizedMetaState) {
		return KeyEvent.metaStateHasNoModifiers(normalizedMetaState);
	}

	public static int normalizeMetaState(int metaState) {
		return KeyEvent.normalizeMetaState(metaState);
	}
}
