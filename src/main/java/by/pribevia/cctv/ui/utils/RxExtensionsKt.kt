package by.pribevia.cctv.ui.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Works on the io scheduler, delivers on the main thread.
 */
fun <T> Observable<T>.subsIoObsMain(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("subsIoObsMainOf")
fun <T> subsIoObsMain(observable: Observable<T>): Observable<T> = observable.subsIoObsMain()

fun <T> Observable<T>.obsMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.obsIO(): Observable<T> = observeOn(Schedulers.io())

/**
 * Adds the subscription to the holder that disposes of it with the screen.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable =
    apply { compositeDisposable.add(this) }
