package com.google.android.gms.tasks;

/**
 * STAND-IN for the sign-in library's asynchronous result: either a result or the exception that
 * stopped it.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract TResult getResult();

    /**
     * The result, or the failure thrown as the given type when it is one.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        Exception e = getException();
        if (e != null && exceptionType.isInstance(e)) {
            throw exceptionType.cast(e);
        }
        return getResult();
    }
}
