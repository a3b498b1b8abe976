package app.core;

import android.os.Binder;
import android.os.IBinder;

/**
 * Carries a local object as a binder, so that it can go where a binder or an image handle goes,
 * and gives the object back in the same process.
 */
public final class BinderWrapper<T> extends Binder implements ImageHandle {
    private final T wrapped;

    public BinderWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    public static BinderWrapper<Object> wrap(Object object) {
        return new BinderWrapper<Object>(object);
    }

    /** The object itself when it is a binder, null for no object, otherwise this wrapper. */
    @Override
    public IBinder asBinder() {
        if (wrapped == null || wrapped instanceof IBinder) {
            return (IBinder) wrapped;
        }
        return this;
    }

    /** The object that the handle carries. */
    public static Object unwrap(ImageHandle handle) {
        IBinder binder = handle instanceof BinderWrapper ? (IBinder) handle : handle.asBinder();
        if (binder instanceof BinderWrapper) {
            return ((BinderWrapper<?>) binder).wrapped;
        }
        throw new IllegalArgumentException("The handle carries no local object");
    }
}
