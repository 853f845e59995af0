/*
 * Turns clicks on a View into an RxJava Observable that emits the string "OK" once per click.
 * Subscribing installs a click listener and registers a cancellable that removes it on dispose. A
 * view holds one click listener, so each new subscription replaces the previous one.
 */
package com.belvalin.android.module.utils

import android.view.View
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object RxUtils {

    fun clickView(view: View): Observable<String> {
        checkNotNull(view)

        return Observable.create(ViewClickOnSubscribe(view))
    }

    private fun <T> checkNotNull(value: T?) {
        if (value == null) {
            throw NullPointerException("object is null!")
        }
    }

    private class ViewClickOnSubscribe(private val view: View) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            val listener = ViewClickListener(emitter)
            view.setOnClickListener(listener)
            // Disposing clears the listener so the view stops referring to the emitter; this also
            // removes any listener set after this subscription.
            emitter.setCancellable { view.setOnClickListener(null) }
        }

        private class ViewClickListener(private val emitter: ObservableEmitter<String>) : View.OnClickListener {

            override fun onClick(v: View) {
                // Guards against emitting after dispose.
                if (!emitter.isDisposed) {
                    emitter.onNext("OK")
                }
            }
        }
    }
}
