/*
 * Base for presenters that hold their view only weakly, so getView returns null once the view is
 * collected; output must be assigned first or lateinit access throws.
 */
package com.dalrador.imerando.mvp

import java.lang.ref.WeakReference

abstract class BasePresenter<View> {
    lateinit var output : WeakReference<View>

    fun getView(): View? {
        return output.get()
    }
}
