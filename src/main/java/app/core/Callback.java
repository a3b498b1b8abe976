package app.core;

/**
 * onSuccess receives the result of type T and onError receives the failure.
 */
public interface Callback<T>
{

    void onSuccess(T result);

    void onError(Throwable t);

    /** Holds the callback that it tells of its result. */
    interface Listener
    {
        void setCallback(Callback callback);
    }
}
