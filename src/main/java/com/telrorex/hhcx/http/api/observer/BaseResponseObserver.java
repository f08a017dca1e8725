/*
 * Turns a Retrofit/RxJava stream of BaseResponse into onSuccess and onFailure calls. It keeps the
 * subscription in disposable for callers, and hides the progress dialog once the result or error
 * has been handled.
 */
package com.telrorex.hhcx.http.api.observer;

import com.telrorex.hhcx.base.BaseView;
import com.telrorex.hhcx.model.BaseResponse;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Shows a progress dialog on subscribe and hides it after the first result or error, but only when
 * isShowLoading and isHideLoading are both true.
 * (Java, so that its ~100 callers may override with nullable or non-null parameters alike.)
 */
public abstract class BaseResponseObserver<T> implements Observer<BaseResponse<T>> {

    private final BaseView view;
    private final Boolean isShowLoading;
    private final Boolean isHideLoading;

    public Disposable disposable;

    /**
     * Without a view, no dialog is shown or hidden, whatever the flags.
     */
    public BaseResponseObserver() {
        this(null, true, true);
    }

    public BaseResponseObserver(BaseView view) {
        this(view, true, true);
    }

    public BaseResponseObserver(BaseView view, Boolean isShowLoading) {
        this(view, isShowLoading, true);
    }

    /**
     * The flags are boxed Booleans, so a null flag counts as false.
     */
    public BaseResponseObserver(BaseView view, Boolean isShowLoading, Boolean isHideLoading) {
        this.view = view;
        this.isShowLoading = isShowLoading;
        this.isHideLoading = isHideLoading;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (Boolean.TRUE.equals(isShowLoading) && view != null) view.showProDialog();
        this.disposable = d;
    }

    @Override
    public void onNext(BaseResponse<T> resBean) {
        // onSuccess runs before the dismissal, so the dialog stays up while the result is handled;
        // when isShowLoading is false, nothing is dismissed either.
        onSuccess(resBean);
        if (Boolean.TRUE.equals(isShowLoading) && Boolean.TRUE.equals(isHideLoading) && view != null) view.dismissProDialog();
    }

    @Override
    public void onError(Throwable e) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        onFailure(e);
        if (Boolean.TRUE.equals(isShowLoading) && Boolean.TRUE.equals(isHideLoading) && view != null) view.dismissProDialog();
    }

    @Override
    public void onComplete() {
        // Relies on onSubscribe having set disposable, which RxJava calls before any other method.
        if (!disposable.isDisposed()) disposable.dispose();
    }

    public abstract void onSuccess(BaseResponse<T> resBean);

    public abstract void onFailure(Throwable e);
}
