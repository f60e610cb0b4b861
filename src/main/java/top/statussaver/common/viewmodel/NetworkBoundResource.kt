/*
 * Combines a local cache and a network source into one MediatorLiveData of Resource, which
 * asLiveData returns. Construction emits loading and waits for the first local value. It then asks
 * shouldFetchFromNetwork whether to publish the cache as success or to fetch. During a fetch the
 * cached data is shown as loading. The first success, empty or error from the network ends the
 * fetch, and all updates pass through setValue.
 */
package top.statussaver.common.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SystemUtil

/**
 * 缓存方案定制，定义了持久化存储的读写接口。为MediatorLiveData提供观察实例。
 */
abstract class NetworkBoundResource<ResultType : Any?> {

    val mediator = MediatorLiveData<Resource<ResultType>>()

    init {
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "NetworkBoundResource init")
        }
        mediator.value = Resource.loading()
        // Abstract methods are called from the constructor, before subclass property initializers
        // run, so overrides of loadFromLocal and shouldFetchFromNetwork must not rely on subclass
        // fields.
        val localSource = loadFromLocal()
        mediator.addSource(localSource, object : Observer<ResultType> {
            override fun onChanged(data: ResultType) {
                // Removed after the first value so the fetch decision is made once; re-adding the
                // same source later replays its latest value to the new observer.
                mediator.removeSource(localSource)
                //判断是否需要从网络更新数据，缓存中的数据不一定有效
                if (shouldFetchFromNetwork(data)) {
                    // 需要从网络更新数据，且Resource为loading
                    fetchFromNetwork(localSource)
                } else {
                    // 不需要从网络更新资源，并且没有loading
                    mediator.addSource(localSource) {
                        setValue(Resource.success(it))
                    }
                }
            }
        })
    }

    /**
     * 网络拉取
     */
    private fun fetchFromNetwork(localSource: LiveData<ResultType>) {
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "NetworkBoundResource fetchFromNetwork")
        }
        val networkSource = createNetworkDataSource()
        mediator.addSource(localSource) {
            // While the network call runs, each cached value is published as loading with that
            // data.
            setValue(Resource.loading(it))
        }
        mediator.addSource(networkSource) { resource ->
            mediator.removeSource(localSource)
            if (LogUtil.DEBUG) {
                Log.d(LogUtil.TAG, "NetworkBoundResource newWorkResponse ${resource.state}")
            }
            when (resource.state) {
                // Success needs non-null data, because resource.data!! throws otherwise; the saved
                // data is reread through a fresh loadFromLocal, so the success value is what the
                // cache holds.
                Resource.LoadState.STATE_LOAD_SUCCESS -> {
                    //有效的数据
                    SystemUtil.setTimeOut(Runnable {
                        //数据保存
                        saveToLocal(resource.data!!)
                        SystemUtil.setTimeOutOnMainThread(Runnable {
                            // 由于我们是从本地数据源获取数据，这样修改不会触发网络回调。
                            mediator.addSource(loadFromLocal()) {
                                setValue(Resource.success(it))
                            }
                        }, 0)
                    }, 0)
                    //Observe 只期望被观察一次,一次性移除掉
                    mediator.removeSource(networkSource)
                }
                //空数据
                Resource.LoadState.STATE_LOAD_EMPTY -> {
                    // An empty network result publishes whatever the cache holds as success,
                    // without saving anything.
                    mediator.addSource(loadFromLocal()) {
                        setValue(Resource.success(it))
                    }
                    mediator.removeSource(networkSource)
                }
                Resource.LoadState.STATE_LOAD_ERROR -> {
                    // The published error carries the network resource's data; the cached value
                    // only triggers each emission.
                    onFetchFailed()
                    mediator.addSource(localSource) {
                        setValue(Resource.error(resource.data, resource.error))
                    }
                    mediator.removeSource(networkSource)
                }
                else -> {
                }
            }
        }
    }

    /**
     * 创建网络数据源
     */
    abstract fun createNetworkDataSource(): LiveData<Resource<ResultType>>

    /**
     *需要接口重写，判断是否需要从网络获取数据
     */
    abstract fun shouldFetchFromNetwork(data: ResultType): Boolean

    abstract fun loadFromLocal(): LiveData<ResultType>

    abstract fun saveToLocal(data: ResultType)

    /**
     * Called on a network error before the error Resource is published; it does nothing by
     * default.
     */
    open fun onFetchFailed() {
    }

    fun asLiveData(): LiveData<Resource<ResultType>> {
        return mediator
    }


    /**
     * Compares with equals, so a Resource equal to the current value is dropped and observers are
     * not notified again.
     */
    fun setValue(newValue: Resource<ResultType>) {
        if (mediator.value != newValue) {
            mediator.value = newValue
        }
    }
}
