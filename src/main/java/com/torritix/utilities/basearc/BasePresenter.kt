package com.torritix.utilities.basearc

/**
 * Base of every contract's presenter. V has no upper bound, so a nullable view type is allowed.
 */
interface BasePresenter<V> {
    fun attachView(view: V)

    fun detachView()
}
