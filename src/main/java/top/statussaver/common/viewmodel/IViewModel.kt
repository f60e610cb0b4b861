/*
 * Contract for ViewModels exposing a Resource LiveData and loading, error and empty hooks.
 */
package top.statussaver.common.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 所有VM类都必须实现的接口，增加一套加载方式的规范。
 */
interface IViewModel {

    fun getResource(): MutableLiveData<Resource<Any>>

    fun onLoading()

    fun onLoadError(throwable: Throwable)

    fun onLoadEmpty()

}
