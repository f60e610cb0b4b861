/*
 * Base ViewModel that publishes load status through one MutableLiveData of Resource. onLoading,
 * onLoadError and onLoadEmpty replace its value, and loadState exposes only the state of each
 * value.
 */
package top.statussaver.common.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/**
 * VM的基类，实现IViewModel接口。
 */
open class BaseViewModel : ViewModel(), IViewModel {

    /**
     * 将 ViewModel 持有的数据通过 LiveData 透传出去，用于数据更新。
     */
    var resourceLiveData: MutableLiveData<Resource<Any>> = MutableLiveData()


    /**
     * 关注数据加载的状态。
     */
    val loadState: LiveData<Resource.LoadState> = Transformations.map(resourceLiveData) {
        // Runs for each value of the LiveData passed to map at construction; assigning a new
        // object to resourceLiveData later does not rewire loadState.
        it.state
    }

    override fun getResource(): MutableLiveData<Resource<Any>> {
        return resourceLiveData
    }


    override fun onLoading() {
        // Uses setValue, so these callbacks must run on the main thread.
        resourceLiveData.value = Resource.loading()
    }

    override fun onLoadError(throwable: Throwable) {
        resourceLiveData.value = Resource.error(throwable)
    }

    override fun onLoadEmpty() {
        resourceLiveData.value = Resource.empty()
    }
}
