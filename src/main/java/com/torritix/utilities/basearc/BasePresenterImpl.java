package com.torritix.utilities.basearc;

/**
 * Holds the attached view. Written in Java so that Kotlin presenters can read it both as
 * {@code view} and as {@code getView()}; it is null before attachView and after detachView.
 */
public abstract class BasePresenterImpl<V> implements BasePresenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Drops the view, so replies arriving after this reach no screen.
     */
    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
