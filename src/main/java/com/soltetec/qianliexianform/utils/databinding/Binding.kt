package com.soltetec.qianliexianform.utils.databinding

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.lang.reflect.Method

/**
 * The binding class's static inflate(LayoutInflater), invoked with a null receiver.
 */
fun inflateMethod(bindingClass: Class<*>): Method = bindingClass.getMethod("inflate", LayoutInflater::class.java)

/**
 * Runs block once the lifecycle reaches ON_DESTROY, posted: that event comes before the owner's own
 * onDestroy, which may still read the binding (ReviewDetailActivity saves its draft there).
 */
fun Lifecycle.addObserver(block: () -> Unit) = addObserver(LifecycleEventObserver { _, event ->
    if (event == Lifecycle.Event.ON_DESTROY) Handler(Looper.getMainLooper()).post(block)
})
