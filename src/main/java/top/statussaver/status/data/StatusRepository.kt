/*
 * Holds a shared status list and passes directory scans to the shared LocalStatusDataSource. One
 * instance is created on first request. The current list lives in a lazily created LiveData that
 * starts empty. addAt and removeAtIndex copy it, edit the copy and publish it, ignoring positions
 * out of range.
 */
package top.statussaver.status.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import top.statussaver.common.viewmodel.Resource
import top.statussaver.status.bean.StatusInfo

class StatusRepository private constructor() {
    companion object {
        private val localDataSource = LocalStatusDataSource.getInstance()
        private var instance: StatusRepository? = null

        fun getInstance(): StatusRepository {
            if (instance == null) {
                instance = StatusRepository()
            }
            return instance!!;
        }
    }

    private var currentPage: Int = 0;
    private var idList = ArrayList<Int>()
    private val idListLiveData: MutableLiveData<List<Int>> by lazy {
        MutableLiveData<List<Int>>().also { it.value = emptyList() }
    }
    private val currentStatusLiveData: MutableLiveData<List<StatusInfo>> by lazy {
        MutableLiveData<List<StatusInfo>>().also {
            currentPage = 0
            it.setValue(emptyList())
        }
    }

    fun getStatusListByPath(path: String, type: Int): LiveData<Resource<List<StatusInfo>>> {
        // Always passes 0 as the count and hands back the source's LiveData without storing the
        // result in currentStatusLiveData.
        return localDataSource.getStatusByPath(path, 0, type);
    }

    fun getCurrentStatusList(): List<StatusInfo> {
        return currentStatusLiveData.value ?: emptyList()
    }

    fun addAt(statusInfo: StatusInfo, position: Int) {
        val currentStatusList = getCurrentStatusList()
        // Position must lie in 0..size, so an item can also be appended at the end or inserted
        // into an empty list.
        if (position < 0 || position > currentStatusList.size) {
            return
        }

        // Publishing a new list leaves earlier readers' lists untouched; setValue requires the
        // main thread.
        ArrayList(currentStatusList).let { newStatusList ->
            newStatusList.add(position, statusInfo)
            currentStatusLiveData.value = newStatusList
        }
    }

    fun removeAtIndex(index: Int) {
        val currentStatusList = getCurrentStatusList()
        // Example: with three items, indexes 0 to 2 are removed, while 3 or -1 is ignored.
        if (currentStatusList.isEmpty() || index < 0 || index >= currentStatusList.size) {
            return
        }

        ArrayList(currentStatusList).let { newStatusList ->
            newStatusList.removeAt(index)
            currentStatusLiveData.value = newStatusList
        }
    }
}
