// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.core;

/** Either a success value or an error. */
public final class Result<S, E> {
    private final S successValue;
    private final E error;
    private final boolean success;

    private Result(S successValue, E error, boolean success) {
        this.successValue = successValue;
        this.error = error;
        this.success = success;
    }

    public static <S, E> Result<S, E> successResult(S value) {
        return new Result<>(value, null, true);
    }

    public static <S, E> Result<S, E> errorResult(E error) {
        return new Result<>(null, error, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success;
    }

    public S getSuccessValue() {
        if (!success) {
            throw new IllegalStateException("not a success result");
        }
        return successValue;
    }

    public E getError() {
        if (success) {
            throw new IllegalStateException("not an error result");
        }
        return error;
    }
}
