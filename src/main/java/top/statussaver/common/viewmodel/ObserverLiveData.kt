/*
 * Adapts an RxJava Observable into LiveData of Resource. Becoming active subscribes and posts
 * loading, each item is posted as success and an error is posted as error. Becoming inactive
 * disposes the current subscription, which is held weakly and guarded by mLock because the Rx
 * callbacks may run on other threads. Each activation subscribes again, so the Observable runs
 * once per active period.
 */
package top.statussaver.common.viewmodel

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.LiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import top.statussaver.common.utils.LogUtil

class ObserverLiveData<T>(private val mObservable: Observable<T>) : LiveData<Resource<T>>() {
    private var mDisposableRef: WeakReference<Disposable>? = null
    private val mLock = Any()

    @SuppressLint("CheckResult")
    public override fun onActive() {
        super.onActive()
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "ObserverLiveData onActive ")
        }
        mObservable.subscribe(Consumer<T> {
            if (LogUtil.DEBUG) {
                Log.d(LogUtil.TAG, "ObserverLiveData onNext $it")
            }
            // A null item is posted as empty, and any other item as success.
            if (it == null) {
                postValue(Resource.empty())
            } else {
                postValue(Resource.success(it))
            }
        }, Consumer<Throwable> {
            //error
            if (LogUtil.DEBUG) {
                Log.d(LogUtil.TAG, "ObserverLiveData onError $it")
            }
            it.printStackTrace()
            synchronized(mLock) {
                // Clearing the reference after an error or completion leaves a later onInactive
                // nothing to dispose.
                mDisposableRef = null
            }
            postValue(Resource.error(it))
        }, Action {
            synchronized(mLock) {
                mDisposableRef = null
                //onComplete
            }
        }, Consumer<Disposable> {
            synchronized(mLock) {
                // Runs at subscription time, before any item, so loading is posted first and the
                // handle is ready for onInactive to dispose.
                mDisposableRef = WeakReference(it)
            }
            postValue(Resource.loading())
        })
    }

    public override fun onInactive() {
        super.onInactive()
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "ObserverLiveData onInactive ")
        }
        //当不再活跃状态时取消请求
        synchronized(mLock) {
            if (mDisposableRef != null) {
                // The weak reference may already be cleared, in which case nothing is disposed.
                val disposable = mDisposableRef!!.get()
                if (disposable != null) {
                    disposable.dispose()
                }

                mDisposableRef = null
            }
        }
    }

}
