/*
 * Exposes the status list for a folder path as LiveData, driven by path changes. A screen gets the
 * list once, then calls loadStatuses with a path. Each path starts a repository query whose
 * loading, error and empty states go to the base callbacks, and whose data becomes the list.
 */
package top.statussaver.status.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.viewmodel.BaseViewModel
import top.statussaver.common.viewmodel.Resource

class LocalStatusViewModel : BaseViewModel() {

    private val statusRepository = top.statussaver.status.data.StatusRepository.getInstance()

    /**
     * This is created on the first getLocalStatusLiveData call and reused after that, so the type
     * from that first call applies to every later path.
     */
    private var statusLiveData: LiveData<List<top.statussaver.status.bean.StatusInfo>>? = null

    private var pathLiveData: MutableLiveData<String>? = null

    fun getLocalStatusLiveData(type: Int): LiveData<List<top.statussaver.status.bean.StatusInfo>> {
        if (statusLiveData == null) {
            pathLiveData = MutableLiveData()
            // Each new path value runs a fresh repository query and swaps in its result. The result
            // follows the query only while it is observed, so a replaced query is let go.
            statusLiveData = Transformations.switchMap(pathLiveData!!, object : Function<String?, LiveData<List<top.statussaver.status.bean.StatusInfo>>?> {
                override fun apply(path: String?): LiveData<List<top.statussaver.status.bean.StatusInfo>>? {
                    val respLiveData = statusRepository.getStatusListByPath(path!!, type)
                    val resultLiveData = MediatorLiveData<List<top.statussaver.status.bean.StatusInfo>>()

                    resultLiveData.addSource(respLiveData) {
                        LogUtil.d("getStatusListByPath path:" + path + " " + it.state + " " + it.error + " " + it.data)
                        // Only a successful load changes the list; loading, error and empty states
                        // keep the last posted list.
                        when (it.state) {
                            Resource.LoadState.STATE_LOADING -> onLoading()
                            Resource.LoadState.STATE_LOAD_SUCCESS -> {
                                // postValue hands the value to the main thread later, so of
                                // several quick posts only the last may be seen.
                                resultLiveData.postValue(it.data)
                            }
                            Resource.LoadState.STATE_LOAD_ERROR -> onLoadError(it.error!!)
                            Resource.LoadState.STATE_LOAD_EMPTY -> onLoadEmpty()
                        }
                    }
                    return resultLiveData
                }

            })

        }

        return statusLiveData!!
    }

    fun loadStatuses(path: String) {
        // pathLiveData exists only after getLocalStatusLiveData has run, so that call must come
        // first, and setting value here must happen on the main thread.
        pathLiveData!!.value = path
    }
}
