/*
 * Declares how StatusInfo items of one media type are loaded from a directory path as LiveData
 * resources.
 */
package top.statussaver.status.data

import androidx.lifecycle.LiveData
import top.statussaver.common.viewmodel.Resource
import top.statussaver.status.bean.StatusInfo

interface StatusDataSource {

    fun getStatusByPath(
        path: String, count: Int,
        type: Int
    ): LiveData<Resource<List<StatusInfo>>>

}
