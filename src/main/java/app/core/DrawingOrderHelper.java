package app.core;

import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls ViewGroup.setChildrenDrawingOrderEnabled() through reflection.
 */
class DrawingOrderHelper {
	private static Method setDrawingOrderMethod;

	public static void setChildrenDrawingOrder(final ViewGroup owner, final boolean enabled) {
		if (setDrawingOrderMethod == null) {
			try {
				// setChildrenDrawingOrderEnabled() is a protected method.
				setDrawingOrderMethod = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", Boolean.TYPE);
			} catch (NoSuchMethodException e) {
				// The method is not available, so there is nothing to call.
				return;
			}
			setDrawingOrderMethod.setAccessible(true);
		}
		try {
			setDrawingOrderMethod.invoke(owner, enabled);
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}
	}
}
