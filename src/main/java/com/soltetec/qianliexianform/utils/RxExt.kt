package com.soltetec.qianliexianform.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.RxUtils
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

// Work off the main thread, results on it, and the subscription disposed when the owner is destroyed.

fun <T> Observable<T>.transform(owner: LifecycleOwner): Observable<T> = on(Schedulers.io(), owner)

/** The message key of a successful answer (RxUtils.rxTranslateMsg); a failure arrives as an error. */
fun Observable<String>.transformMsg(owner: LifecycleOwner): Observable<String> = compose(RxUtils.rxTranslateMsg()).transform(owner)

fun <T> Observable<T>.transformCompute(owner: LifecycleOwner): Observable<T> = on(Schedulers.computation(), owner)

@JvmName("transformOf")
fun <T> transform(source: Observable<T>, owner: LifecycleOwner): Observable<T> = source.transform(owner)

@JvmName("transformMsgOf")
fun transformMsg(source: Observable<String>, owner: LifecycleOwner): Observable<String> = source.transformMsg(owner)

private fun <T> Observable<T>.on(scheduler: Scheduler, owner: LifecycleOwner): Observable<T> =
    subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { d ->
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) d.dispose() })
    }

// subscribeTo: the callers' several names for the (error, subscribe, value) callbacks. Errors arrive as
// ApiException.handleException(throwable). Only the first form takes a lone trailing lambda. Kotlin
// takes overloads that differ only in parameter names for conflicting, so the forms differ in
// parameter order or take an Rx Consumer for a callback.

private fun <T> Observable<T>.sub(error: (ApiException) -> Unit, start: (Disposable) -> Unit, next: (T) -> Unit, end: () -> Unit = {}): Disposable =
    subscribe({ next(it) }, { error(ApiException.handleException(it)); end() }, { end() }, { start(it) })

fun <T> Observable<T>.subscribeTo(onError: (ApiException) -> Unit = {}, onSubscribe: (Disposable) -> Unit = {}, onSuccess: (T) -> Unit = {}) =
    sub(onError, onSubscribe, onSuccess)

@JvmName("subscribeToNext")
fun <T> Observable<T>.subscribeTo(onNext: (T) -> Unit, onError: (ApiException) -> Unit, onSubscribe: (Disposable) -> Unit) =
    sub(onError, onSubscribe, onNext)

fun <T> Observable<T>.subscribeTo(onError: (ApiException) -> Unit, mOnSubscribe: (Disposable) -> Unit, mOnNext: Consumer<T>) =
    sub(onError, mOnSubscribe, mOnNext::accept)

@JvmName("subscribeToStart")
fun <T> Observable<T>.subscribeTo(onStart: (Disposable) -> Unit, onError: (ApiException) -> Unit, onSuccess: (T) -> Unit) =
    sub(onError, onStart, onSuccess)

@JvmName("subscribeToSuccess")
fun <T> Observable<T>.subscribeTo(onError: (ApiException) -> Unit, success: (T) -> Unit, start: (Disposable) -> Unit) =
    sub(onError, start, success)

/** onComplete receives the value. */
@JvmName("subscribeToLoading")
fun <T> Observable<T>.subscribeTo(onComplete: (T) -> Unit, onLoading: (Disposable) -> Unit, onError: (ApiException) -> Unit) =
    sub(onError, onLoading, onComplete)

fun <T> Observable<T>.subscribeTo(onError: (ApiException) -> Unit, doOnSubscribe: Consumer<Disposable>, success: (T) -> Unit) =
    sub(onError, doOnSubscribe::accept, success)

@JvmName("subscribeToDo")
fun <T> Observable<T>.subscribeTo(doOnSubscribe: (Disposable) -> Unit = {}, doOnNext: (T) -> Unit, doOnError: (ApiException) -> Unit = {}) =
    sub(doOnError, doOnSubscribe, doOnNext)

/** hideLoading runs when the call ends, either way. */
fun <T> Observable<T>.subscribeTo(showLoading: () -> Unit, hideLoading: () -> Unit) = sub({}, { showLoading() }, {}, hideLoading)

@JvmName("subscribeToSource")
fun <T> subscribeTo(source: Observable<T>, onError: (ApiException) -> Unit = {}, doStart: (Disposable) -> Unit = {}, next: (T) -> Unit = {}) =
    source.sub(onError, doStart, next)

private fun <T> ObservableSubscribeProxy<T>.sub(error: (ApiException) -> Unit, start: (Disposable) -> Unit, next: (T) -> Unit): Disposable =
    subscribe({ next(it) }, { error(ApiException.handleException(it)) }, {}, { start(it) })

fun <T> ObservableSubscribeProxy<T>.subscribeTo(onError: (ApiException) -> Unit = {}, onSubscribe: (Disposable) -> Unit = {}, onSuccess: (T) -> Unit = {}) =
    sub(onError, onSubscribe, onSuccess)

@JvmName("subscribeProxyNext")
fun <T> ObservableSubscribeProxy<T>.subscribeTo(onNext: (T) -> Unit, onError: (ApiException) -> Unit, onSubscribe: (Disposable) -> Unit) =
    sub(onError, onSubscribe, onNext)

fun <T> ObservableSubscribeProxy<T>.subscribeTo(onError: (ApiException) -> Unit, doOnSubscribe: Consumer<Disposable>, success: (T) -> Unit) =
    sub(onError, doOnSubscribe::accept, success)
