package com.telrorex.hhcx.http.api.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each value of a stream (a permission request's answer, say) to onSuccess and its error to
 * onFailure. Java, so that callers may override with nullable or non-null parameters alike.
 */
public abstract class BaseObjectObserver<T> implements Observer<T> {

    /**
     * Set in onSubscribe and null before it. The caller uses it to dispose the stream.
     */
    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    /**
     * Completion is ignored. Subclasses hear only of values and errors.
     */
    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);
}
