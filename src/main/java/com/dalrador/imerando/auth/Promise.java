/*
 * Single-listener promise: resolve or reject stores the outcome and calls the listener if one is
 * waiting, and then() called after settling fires at once with the stored outcome.
 */
package com.dalrador.imerando.auth;

public class Promise<Res, Err> {

    public interface Listener<Res, Err> {
        void onSuccess(Res res);
        void onError(Err err);
    }

    private boolean succeeded, failed;
    private boolean loaded;
    private Res value;
    private Err error;
    private Listener<Res, Err> listener;

    /**
     * Only one pending listener is kept; a second then() before settling replaces the first.
     */
    public void then(Listener<Res, Err> listener) {
        if (succeeded) {
            listener.onSuccess(value);
        }
        else if (failed) {
            listener.onError(error);
        }
        else {
            this.listener = listener;
        }
    }

    /**
     * Package-private, so only this package, such as the fetchers, can resolve; reject is public.
     */
    void resolve(Res value) {
        this.succeeded = true;
        this.loaded = true;
        this.value = value;

        if (this.listener != null) {
            this.listener.onSuccess(value);
        }
    }

    public void reject(Err error) {
        this.failed = true;
        this.loaded = true;
        this.error = error;

        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

}
