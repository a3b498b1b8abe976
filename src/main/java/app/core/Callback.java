package app.core;

/**
 * onSuccess receives the result of type T and onError receives the failure.
 */
public interface Callback<T>
{

    void onSuccess(T result);

    void onError(Throwable t);
}
