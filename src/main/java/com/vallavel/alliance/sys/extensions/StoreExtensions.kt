package com.vallavel.alliance.sys.extensions

import android.os.Handler
import android.os.Looper
import com.vallavel.alliance.sys.redux.state.AppState
import org.rekotlin.Action
import org.rekotlin.Store

/** Dispatches on the main thread: at once when already there, else posted to it. */
fun Store<AppState>.dispatchMainThread(action: Action) {
    if (Looper.myLooper() == Looper.getMainLooper()) dispatch(action)
    else Handler(Looper.getMainLooper()).post { dispatch(action) }
}

@JvmName("dispatchOnMainThread")
fun dispatchMainThread(store: Store<AppState>, action: Action) = store.dispatchMainThread(action)
